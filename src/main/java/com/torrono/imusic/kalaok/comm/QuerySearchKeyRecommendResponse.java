package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.SearchKeyInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of search keyword suggestions.
 */
public class QuerySearchKeyRecommendResponse
{
	public int result;
	public int pageCode;
	public int pageCount;
	public ArrayList<SearchKeyInfo> mSearchInfos;
}
