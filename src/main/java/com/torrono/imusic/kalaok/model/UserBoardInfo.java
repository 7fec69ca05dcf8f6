package com.torrono.imusic.kalaok.model;

/**
 * A user's place on a board: rank, grade, experience, counters and profile basics.
 */
public class UserBoardInfo
{
	public String gradeName;
	public String nickName;
	public int rankNO;
	public String userExp;
	public String userID;
	public String userLogo;
	public String userSex;
	public int userFans;
	public int follow_count;
	public int flower_count;
}
