package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.TopicClassInfo;

import java.util.ArrayList;

/**
 * Response holder for the topic class list.
 */
public class QueryTopicClassResponsePackage
{
	public int result;
	public ArrayList<TopicClassInfo> m_topic_class_list;
}
