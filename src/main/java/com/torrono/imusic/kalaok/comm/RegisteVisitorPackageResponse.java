package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a visitor registration, with the visitor account's credentials.
 */
public class RegisteVisitorPackageResponse
{
	public int result;
	public String m_userID;
	public String m_userName;
	public String m_userPassword;
}
