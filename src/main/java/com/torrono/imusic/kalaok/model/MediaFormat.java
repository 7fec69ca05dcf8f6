package com.torrono.imusic.kalaok.model;

/**
 * The media format a request asks for: code speed and format.
 */
public class MediaFormat
{
	public String m_code_speed;
	public String m_format;
}
