package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;

/**
 * Response holder for a third-party or phone account registration, with credentials, user info
 * and player info.
 */
public class RegisteWeiboUserResponsePackage
{
	public int result;
	public String m_userID;
	public String m_userName;
	public String m_userPassword;
	public UserInfo m_userInfo;
	public PlayerInfo m_playerInfo;
}
