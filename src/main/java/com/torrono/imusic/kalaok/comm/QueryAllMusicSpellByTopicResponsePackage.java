package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;

import java.util.ArrayList;

/**
 * Response holder for the songs of one topic in spell-brief form.
 */
public class QueryAllMusicSpellByTopicResponsePackage
{
	public int result;
	public ArrayList<MusicSpellBriefInfo> m_spell_brief_list;
}
