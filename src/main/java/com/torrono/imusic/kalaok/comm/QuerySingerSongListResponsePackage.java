package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of one singer's songs.
 */
public class QuerySingerSongListResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<SongMediaInfo> m_song_list;
}
