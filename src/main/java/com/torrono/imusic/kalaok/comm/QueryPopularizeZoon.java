package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;

import java.util.ArrayList;

/**
 * Response holder for the zone list of an activity.
 */
public class QueryPopularizeZoon
{
	public int result;
	public ArrayList<PopularizeActZoonInfo> m_popularize_zoon_list;
}
