package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for posting a comment, with the new comment id.
 */
public class CommentResponsePackage
{
	public int result;
	public String m_comment_id;
}
