package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.CommentTrendsInfo;

import java.util.ArrayList;

/**
 * Response holder for the user's comment trends.
 */
public class QueryCommentTrendsResponsePackage
{
	public int result;
	public ArrayList<CommentTrendsInfo> m_commentTrendsList;
}
