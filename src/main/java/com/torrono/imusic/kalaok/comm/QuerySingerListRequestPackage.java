package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageRequest;

/**
 * Request holder for a singer list of one type and format, with its paging data.
 */
public class QuerySingerListRequestPackage
{
	public String m_user_id;
	public String m_format;
	public String m_spell_key;
	public String m_type;
	public PageRequest m_page_request;
	public int m_ifPage;
}
