package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.UserInfo;

/**
 * Response holder for a login, with the user's info.
 */
public class LoginResponsePackage
{
	public int result;
	public UserInfo m_user_info;
}
