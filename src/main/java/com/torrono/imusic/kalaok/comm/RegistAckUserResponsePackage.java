package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a registration, with the new account's credentials.
 */
public class RegistAckUserResponsePackage
{
	public int result;
	public String m_userID;
	public String m_username;
	public String m_password;
}
