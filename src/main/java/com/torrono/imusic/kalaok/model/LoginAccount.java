package com.torrono.imusic.kalaok.model;

/**
 * The logged-in account: type, id, name, password and its login, visitor and binding flags.
 */
public class LoginAccount
{
	public boolean m_isLogin;
	public boolean m_isVisitor;
	public boolean m_isBinding;
	public String m_accountType;
	public String m_userID;
	public String m_userName;
	public String m_userPassword;
}
