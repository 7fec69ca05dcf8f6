package com.torrono.imusic.kalaok.model;

import java.util.ArrayList;

/**
 * Reply of the daily star page: paging, the activity and its board of works.
 */
public class DailyStarInfo
{
	public int result;
	public int page_code;
	public int page_count;
	public String query_type;
	public DailyStarLogoInfo star_activity_info;
	public ArrayList<MainBoardInfo> board_list;
}
