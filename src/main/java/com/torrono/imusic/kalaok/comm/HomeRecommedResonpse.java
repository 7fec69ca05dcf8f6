package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.HomeRecommendInfo;

import java.util.ArrayList;

/**
 * Response holder for the home page recommendations.
 */
public class HomeRecommedResonpse
{
	public int result;
	public ArrayList<HomeRecommendInfo> m_recommendList;
}
