package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MVWorksInfo;
import com.torrono.imusic.kalaok.model.PageResponse;

import java.util.ArrayList;

/**
 * Response holder for a page of MV works.
 */
public class QueryMVWorksInfoListResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<MVWorksInfo> m_works_info_list;
}
