package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.AchievementInfo;

import java.util.ArrayList;

/**
 * Response holder for a user's achievement summary and dated entries.
 */
public class ResAchievementInfo
{
	public int result;
	public AchievementInfo achievement_info;
	public ArrayList<AchievementTime> achievement_list;
}
