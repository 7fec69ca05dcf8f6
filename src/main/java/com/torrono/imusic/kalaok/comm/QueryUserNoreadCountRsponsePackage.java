package com.torrono.imusic.kalaok.comm;

/**
 * Holds an integer result, an unread count and the related unread content text.
 */
public class QueryUserNoreadCountRsponsePackage
{
	public int result;
	public int noreadCount;
	public String mNoreadContent;
}
