package com.torrono.imusic.kalaok.model;

/**
 * The activity a playing work takes part in: work id, activity and zone codes, name and votes.
 */
public class PlayingActInfo
{
	public int works_id;
	public String activity_code;
	public String zone_code;
	public String activity_make;
	public int vote_count;
	public String activity_name;
}
