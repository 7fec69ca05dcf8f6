/*
 * Holds one work activity entry: the user it belongs to, the work id and name, author details,
 * media code and URL, grade name, description, flower, listen and comment counts, and video
 * fields.
 */
package com.torrono.imusic.kalaok.model;

public class WorksTrendsInfo 
{	
	public String m_userID;
	public int  m_worksID;
	public String  m_addDatetime;
	public String  m_authorNickname;
	public String  m_authorUserlogo;
	public String  m_authorUserID;
	public String  m_worksname;
	public String  m_mediaCode;
	public String  m_mediaUrl;
	public String  grade_name;
	public String  works_instr;
	public int  flower_count;
	public int  listen_count;
	public int  comment_count;
	public int  m_isVideo;
	public String  m_remoteVideoUrl;
}
