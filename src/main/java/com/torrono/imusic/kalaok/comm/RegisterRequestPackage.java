package com.torrono.imusic.kalaok.comm;

/**
 * Request holder for registering a new user account.
 */
public class RegisterRequestPackage
{
	public String m_user_id;
	public String m_user_name;
	public String m_user_pwd;
	public String m_user_sex;
	public String m_nick_name;
	public String m_reg_type;
	public String m_term_type;
	public String m_store_code;
}
