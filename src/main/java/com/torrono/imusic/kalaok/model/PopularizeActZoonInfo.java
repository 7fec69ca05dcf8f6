package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * Serializable entry of an activity's zone list: codes, name, logo, address and ordering.
 */
public class PopularizeActZoonInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String activity_code;
	public String zone_code;
	public String zone_name;
	public String zone_logo;
	public String zone_url;
	public String activity_make;
	public String make_desc;
	public String board_order_type;
	public int group_count;
	public String group_code;
	public int order_type;
}
