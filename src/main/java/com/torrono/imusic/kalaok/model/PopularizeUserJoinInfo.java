package com.torrono.imusic.kalaok.model;

/**
 * The details a user sends to join an activity zone.
 */
public class PopularizeUserJoinInfo
{
	public String user_id;
	public String name;
	public String sex;
	public String native_place;
	public String seat;
	public String phone;
	public String activity_code;
	public String zone_code;
	public String activity_make;
}
