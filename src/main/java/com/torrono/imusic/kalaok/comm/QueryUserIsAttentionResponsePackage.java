package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for whether the viewer follows a user.
 */
public class QueryUserIsAttentionResponsePackage
{
	public int result;
	public int isFollow;
}
