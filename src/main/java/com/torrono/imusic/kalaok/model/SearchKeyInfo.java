package com.torrono.imusic.kalaok.model;

/**
 * A recommended search keyword and its search type.
 */
public class SearchKeyInfo
{
	public int mSearchType;
	public String mSearchContent;
}
