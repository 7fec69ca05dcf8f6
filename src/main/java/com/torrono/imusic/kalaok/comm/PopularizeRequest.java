package com.torrono.imusic.kalaok.comm;

/**
 * Request holder for an activity zone's works or songs, with filter, order and paging.
 */
public class PopularizeRequest
{
	public String user_id;
	public String activity_code;
	public String zone_code;
	public String zone_make;
	public int order_type;
	public String condition;
	public int page_code;
	public int page_row;
	public String board_order_type;
	public String group_code;
	public String teacher_code;
}
