package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for one system parameter key and its value.
 */
public class QueryParamterValueResponsePackage
{
	public int result;
	public String key;
	public String value;
}
