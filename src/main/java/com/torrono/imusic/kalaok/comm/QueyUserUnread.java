package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for the user's unread comment count.
 */
public class QueyUserUnread
{
	public int result;
	public int count;
}
