package com.torrono.imusic.kalaok.model;

/**
 * Response holder for the unread trend counts: works and social.
 */
public class QueryTrendsNoReadCountPResponsePacakge
{
	public int result;
	public int mWorkNoReadCount;
	public int mSocialNoReadCount;
}
