package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for the unread comment count.
 */
public class QueryNoreadCommentCountResonsePackage
{
	public int result;
	public int noReadCount;
}
