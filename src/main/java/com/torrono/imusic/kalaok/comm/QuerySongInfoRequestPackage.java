package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.MediaFormat;

/**
 * Request holder for one song's details in a given media format.
 */
public class QuerySongInfoRequestPackage
{
	public String m_user_id;
	public String m_media_code;
	public MediaFormat m_media_format;
}
