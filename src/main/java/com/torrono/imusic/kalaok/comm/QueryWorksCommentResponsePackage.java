package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageResponse;

import java.util.ArrayList;

/**
 * Response holder for a page of comments on one work.
 */
public class QueryWorksCommentResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public ArrayList<CommentInfo> m_comment_list;
}
