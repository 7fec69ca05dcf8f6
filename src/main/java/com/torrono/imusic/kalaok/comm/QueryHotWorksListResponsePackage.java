package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HotWorksInfo;

import java.util.ArrayList;

/**
 * Response holder for the hot works list.
 */
public class QueryHotWorksListResponsePackage
{
	public int result;
	public ArrayList<HotWorksInfo> m_hot_works_list;
}
