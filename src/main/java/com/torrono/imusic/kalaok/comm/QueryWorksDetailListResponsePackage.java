package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.WorksDetail;

import java.util.ArrayList;

/**
 * Response holder for a page of works, each with its comments.
 */
public class QueryWorksDetailListResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<WorksDetail> m_lst_works_detail;
}
