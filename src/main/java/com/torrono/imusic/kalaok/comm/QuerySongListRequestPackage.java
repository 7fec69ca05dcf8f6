package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.PageRequest;

/**
 * Request holder for a topic's song list in a media format, with its paging data.
 */
public class QuerySongListRequestPackage
{
	public String m_user_id;
	public String m_topic_code;
	public String m_spell_key;
	public MediaFormat m_media_format;
	public PageRequest m_page_request;
}
