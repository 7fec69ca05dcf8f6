package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HomeRecommendInfo;

import java.util.ArrayList;

/**
 * Response holder for the recording room recommendations.
 */
public class RoomRecommendResponse
{
	public int result;
	public ArrayList<HomeRecommendInfo> m_recommendList;
}
