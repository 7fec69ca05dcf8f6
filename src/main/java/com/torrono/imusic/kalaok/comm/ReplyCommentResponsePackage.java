package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for replying to a comment, with the new reply id.
 */
public class ReplyCommentResponsePackage
{
	public int result;
	public String m_reply_id;
}
