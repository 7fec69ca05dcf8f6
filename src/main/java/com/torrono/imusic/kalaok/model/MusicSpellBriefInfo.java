package com.torrono.imusic.kalaok.model;

/**
 * A song or singer in the spell index: id, name, spelling and a memo (singer name or singer type).
 */
public class MusicSpellBriefInfo
{
	public String m_id;
	public String m_name;
	public String m_spell;
	public String m_memo;
	public int m_is_singer;
	public String m_ex_spell;
}
