package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.SongMediaInfo;

/**
 * Response holder for one song's media info.
 */
public class QuerySongInfoResponsePackage
{
	public int result;
	public SongMediaInfo m_song_info;
}
