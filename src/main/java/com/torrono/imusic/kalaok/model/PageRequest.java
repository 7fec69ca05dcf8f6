package com.torrono.imusic.kalaok.model;

/**
 * Paging data of a request: the page wanted and the rows per page.
 */
public class PageRequest
{
	public int m_page_code;
	public int m_page_row;
}
