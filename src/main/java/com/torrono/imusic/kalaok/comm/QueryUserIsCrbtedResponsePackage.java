package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for whether a number has the ringback DIY package; only the status.
 */
public class QueryUserIsCrbtedResponsePackage
{
	public int result;
}
