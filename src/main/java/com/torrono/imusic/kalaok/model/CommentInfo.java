package com.torrono.imusic.kalaok.model;

/**
 * A comment on a work: its author, time, text and reply count.
 */
public class CommentInfo
{
	public String m_comment_id;
	public String m_comment_user_nick_name;
	public String m_comment_user_logo;
	public String m_time_stamp;
	public int m_reply_count;
	public String m_comment_text;
	public String m_comment_user_id;
	public String m_comment_user_sex;
}
