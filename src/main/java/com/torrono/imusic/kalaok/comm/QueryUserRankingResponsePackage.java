package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for the user's own rank.
 */
public class QueryUserRankingResponsePackage
{
	public int result;
	public int rankNO;
}
