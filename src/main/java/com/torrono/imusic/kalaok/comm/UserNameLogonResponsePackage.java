package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;

/**
 * Response holder for a login by user name, with user info and player info.
 */
public class UserNameLogonResponsePackage
{
	public int result;
	public UserInfo m_userInfo;
	public PlayerInfo m_playerInfo;
}
