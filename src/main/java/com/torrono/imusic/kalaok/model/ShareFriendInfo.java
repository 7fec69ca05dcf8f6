package com.torrono.imusic.kalaok.model;

/**
 * A friend on a share platform: names, sex, picture and whether the user has checked them.
 */
public class ShareFriendInfo
{
	public int m_isCheck;
	public String m_nickname;
	public String m_name;
	public String m_sex;
	public String m_userLogo;
}
