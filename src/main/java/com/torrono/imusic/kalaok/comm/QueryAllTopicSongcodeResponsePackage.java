package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.TopicMediacode;

import java.util.ArrayList;

/**
 * Response holder for the topic-to-song code list.
 */
public class QueryAllTopicSongcodeResponsePackage
{
	public int result;
	public ArrayList<TopicMediacode> m_lst_topic_media_code;
}
