package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.TopicInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of topics.
 */
public class QueryTopicListResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<TopicInfo> m_topic_list;
}
