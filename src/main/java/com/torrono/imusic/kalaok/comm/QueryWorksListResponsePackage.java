package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.WorksInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of works.
 */
public class QueryWorksListResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<WorksInfo> m_works_info_list;
}
