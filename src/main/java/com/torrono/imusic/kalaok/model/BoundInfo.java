package com.torrono.imusic.kalaok.model;

/**
 * An account bound to the user: the partner and the user id there.
 */
public class BoundInfo
{
	public String m_partner;
	public String m_uid;
}
