package com.torrono.imusic.kalaok.model;

/**
 * A song topic: code, name, picture, description and detail.
 */
public class TopicInfo
{
	public String m_topic_code;
	public String m_topic_name;
	public String m_topic_picture;
	public String m_topic_desc;
	public String m_topic_detail;
}
