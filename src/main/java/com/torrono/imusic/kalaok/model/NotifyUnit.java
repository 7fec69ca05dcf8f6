package com.torrono.imusic.kalaok.model;

/**
 * A system notice: code, title, content and time.
 */
public class NotifyUnit
{
	public String info_code;
	public String m_title;
	public String m_content;
	public String m_timestamp;
}
