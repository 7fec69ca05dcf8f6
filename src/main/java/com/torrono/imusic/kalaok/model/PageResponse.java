package com.torrono.imusic.kalaok.model;

/**
 * Paging data of a reply: the current page and the page count.
 */
public class PageResponse
{
	public int m_page_code;
	public int m_page_count;
}
