package com.torrono.imusic.kalaok.model;

/**
 * A person of a user list: profile and player counters.
 */
public class PersonAllInfo
{
	public UserInfo m_user_info;
	public PlayerInfo m_player_info;
}
