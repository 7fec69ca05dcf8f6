package com.torrono.imusic.kalaok.util;

/**
 * One board's top logo: the board type and its logo URL.
 */
public class BoardLogo {
	public String m_type;
	public String m_logo;
}
