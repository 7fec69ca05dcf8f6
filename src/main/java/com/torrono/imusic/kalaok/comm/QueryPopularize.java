package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PopularizeInfo;

import java.util.ArrayList;

/**
 * Response holder for the activity module list.
 */
public class QueryPopularize
{
	public int result;
	public ArrayList<PopularizeInfo> m_popularize_list;
}
