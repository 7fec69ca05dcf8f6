package com.torrono.imusic.kalaok.model;

/**
 * An activity zone the user has joined: its zone code, zone name and activity state.
 */
public class PopularizeUserInfo
{
	public String activity_make;
	public String zone_code;
	public String zone_name;
}
