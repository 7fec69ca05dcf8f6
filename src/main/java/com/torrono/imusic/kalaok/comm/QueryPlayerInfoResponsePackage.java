package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PlayerInfo;

/**
 * Response holder for a user's player statistics.
 */
public class QueryPlayerInfoResponsePackage
{
	public int result;
	public PlayerInfo m_player_info;
}
