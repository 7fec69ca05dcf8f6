package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageRequest;

/**
 * Request holder for a song search by type and spelling key, with its paging data.
 */
public class QuerySongListFromTypeRequestPackage
{
	public String m_user_id;
	public String m_spell_key;
	public String m_type;
	public String m_format;
	public PageRequest m_page_request;
}
