package com.torrono.imusic.kalaok.comm;

/**
 * Request holder asking whether the given stages of an activity zone have started.
 */
public class FindSoundStartedRequest
{
	public String activity_code;
	public String zone_code;
	public String[] activity_make_list;
}
