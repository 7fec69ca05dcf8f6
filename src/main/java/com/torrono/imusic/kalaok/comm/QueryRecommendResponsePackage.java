package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MobileRecommendInfo;

import java.util.ArrayList;

/**
 * Response holder for the mobile recommendation list.
 */
public class QueryRecommendResponsePackage
{
	public int result;
	public ArrayList<MobileRecommendInfo> recommend_infos;
}
