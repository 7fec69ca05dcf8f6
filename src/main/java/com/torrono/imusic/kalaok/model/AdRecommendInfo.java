package com.torrono.imusic.kalaok.model;

/**
 * An advertisement recommendation: the address it opens.
 */
public class AdRecommendInfo extends RecommendInfo
{
	private static final long serialVersionUID = 1L;

	public String m_url;
}
