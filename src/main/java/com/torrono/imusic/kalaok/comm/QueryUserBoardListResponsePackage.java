package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.UserBoardInfo;

import java.util.ArrayList;

/**
 * Response holder for a page of the user leaderboard.
 */
public class QueryUserBoardListResponsePackage
{
	public int result;
	public int pageCode;
	public int pageCount;
	public ArrayList<UserBoardInfo> boardUserList;
}
