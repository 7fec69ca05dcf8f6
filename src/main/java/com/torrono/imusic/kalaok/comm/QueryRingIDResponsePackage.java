package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a ring id lookup.
 */
public class QueryRingIDResponsePackage
{
	public int result;
	public String m_ringID;
}
