package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SpellSearchResult;

import java.util.ArrayList;

/**
 * Response holder for a page of spell search results.
 */
public class SpellSearhGeneralResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<SpellSearchResult> m_spell_value_list;
}
