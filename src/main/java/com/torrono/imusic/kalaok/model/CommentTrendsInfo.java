/*
 * Holds one comment activity entry with the owning user, a type code, a timestamp, the commenter's
 * details, the work name and the comment text.
 */
package com.torrono.imusic.kalaok.model;

public class CommentTrendsInfo 
{	
	public String m_userID;
	public int  m_trendsType;//评论消息类型
	public String  m_addDatetime;
	public String  m_commentID;
	public String  m_commentNickname;
	public String  m_commentUserID;
	public String  m_commentUserlogo;
	public String  m_worksname;
	public String  content_text;
}
