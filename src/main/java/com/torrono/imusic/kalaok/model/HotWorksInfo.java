package com.torrono.imusic.kalaok.model;

/**
 * A hot work with its author, listen count and comment count.
 */
public class HotWorksInfo
{
	public String m_author_id;
	public String m_author_nick_name;
	public String m_author_sex;
	public String m_author_logo;
	public String m_works_id;
	public String m_song_name;
	public int m_listen_count;
	public int m_comment_count;
}
