package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SingerInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of singers.
 */
public class QuerySingerListResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<SingerInfo> m_singer_info_list;
}
