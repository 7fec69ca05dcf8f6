package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.TopicClassNode;

import java.util.ArrayList;

/**
 * Response holder for the topic tree, one node per topic class.
 */
public class QueryAllTopicListResponsePackage
{
	public int result;
	public ArrayList<TopicClassNode> m_topic_class_node_list;
}
