package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

/**
 * A topic class with its title and the topics under it.
 */
public class TopicClassNode
{
	public String m_topic_class;
	public String m_topic_class_title;
	public ArrayList<TopicInfo> m_topic_info_list;
}
