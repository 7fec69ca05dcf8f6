package com.torrono.imusic.kalaok.comm;

/**
 * Request holder for a login with name, password and login type.
 */
public class LoginRequestPackage
{
	public String m_login_name;
	public String m_login_pwd;
	public String m_login_type;
}
