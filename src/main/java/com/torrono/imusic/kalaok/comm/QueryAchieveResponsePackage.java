package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.EncourageInfo;

import java.util.ArrayList;

/**
 * Response holder for a user's encouragement counts and achievements.
 */
public class QueryAchieveResponsePackage
{
	public int result;
	public ArrayList<EncourageInfo> m_list_encourage;
	public ArrayList<String> m_achieve_list;
}
