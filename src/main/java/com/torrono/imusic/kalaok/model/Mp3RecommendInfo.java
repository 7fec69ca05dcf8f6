package com.torrono.imusic.kalaok.model;

/**
 * A song topic recommendation: the topic code.
 */
public class Mp3RecommendInfo extends RecommendInfo
{
	private static final long serialVersionUID = 1L;

	public String m_topicCode;
}
