package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.WorksTrendsInfo;

import java.util.ArrayList;

/**
 * Response holder for the works trends list.
 */
public class QueryWorksTrendsResponsePackage
{
	public int result;
	public ArrayList<WorksTrendsInfo> m_worksTrandsList;
}
