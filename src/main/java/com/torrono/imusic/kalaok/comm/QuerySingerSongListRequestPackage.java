package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageRequest;

/**
 * Request holder for one singer's songs in a format, with its paging data.
 */
public class QuerySingerSongListRequestPackage
{
	public String m_user_id;
	public String m_singer_id;
	public String m_format;
	public PageRequest m_page_request;
}
