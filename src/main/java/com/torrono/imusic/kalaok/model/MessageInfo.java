package com.torrono.imusic.kalaok.model;

/**
 * A newest message: its text, parameter and type.
 */
public class MessageInfo
{
	public String m_msg;
	public String m_param;
	public String m_type;
}
