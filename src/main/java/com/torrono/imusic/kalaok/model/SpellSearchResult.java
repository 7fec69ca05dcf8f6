package com.torrono.imusic.kalaok.model;

/**
 * One result of a search by spelling: its name, type and id.
 */
public class SpellSearchResult
{
	public String m_name;
	public String m_type;
	public String m_id;
}
