package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.WorksInfo;

/**
 * Response holder for one work's details.
 */
public class QueryWorksInfoResponsePackage
{
	public int result;
	public WorksInfo m_works_info;
}
