package com.torrono.imusic.kalaok.comm;

/**
 * One dated entry of a user's achievement history.
 */
public class AchievementTime
{
	public String achievement_date;
	public String achievement_info;
}
