/*
 * Carries the outcome of a song list query as public fields: an integer result, the list of song
 * media entries, paging data and topic information.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.TopicInfo;

import java.util.ArrayList;

public class QuerySongListResponsePackage 
{	
	public int result;
	public ArrayList<SongMediaInfo> m_song_list;
	public PageResponse m_page_response;
	public TopicInfo mTopicInfo;
}
