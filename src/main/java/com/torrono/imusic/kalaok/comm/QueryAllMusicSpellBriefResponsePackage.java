package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.util.ArrayList;

/**
 * Response holder for the spell index of all songs or all singers.
 */
public class QueryAllMusicSpellBriefResponsePackage
{
	public int result;
	public ArrayList<MusicSpellBriefInfo> m_spell_brief_list;
}
