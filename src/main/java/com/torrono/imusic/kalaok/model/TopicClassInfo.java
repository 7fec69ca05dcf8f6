package com.torrono.imusic.kalaok.model;

/**
 * A topic class code with its title.
 */
public class TopicClassInfo
{
	public String m_topic_class;
	public String m_topic_class_title;
}
