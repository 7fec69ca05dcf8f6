package com.torrono.imusic.kalaok.model;

/**
 * A home recommendation: its type, logo and the recommended object.
 */
public class HomeRecommendInfo
{
	public int m_recommendType;
	public String m_logo;
	public RecommendInfo m_info;
}
