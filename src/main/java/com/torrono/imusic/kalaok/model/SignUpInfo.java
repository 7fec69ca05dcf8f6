package com.torrono.imusic.kalaok.model;

/**
 * The details a user gave when signing up for a contest.
 */
public class SignUpInfo
{
	public String m_name;
	public int m_age;
	public String m_tel;
	public String m_address;
	public String m_province;
}
