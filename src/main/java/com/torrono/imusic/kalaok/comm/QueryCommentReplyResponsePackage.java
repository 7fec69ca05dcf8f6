package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of replies to one comment, with the comment itself.
 */
public class QueryCommentReplyResponsePackage
{
	public int result;
	public PageResponse m_page_response;
	public CommentInfo m_comment_info;
	public ArrayList<ReplyCommentInfo> m_reply_list;
}
