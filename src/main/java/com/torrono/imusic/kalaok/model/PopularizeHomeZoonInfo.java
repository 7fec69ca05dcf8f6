package com.torrono.imusic.kalaok.model;

/**
 * The zone details shown on an activity zone's home page: names, rules, agreement and progress.
 */
public class PopularizeHomeZoonInfo
{
	public String activity_code;
	public String zone_code;
	public String zone_name;
	public String activity_name;
	public String activity_make;
	public String rule_url;
	public String activity_infos;
	public String activity_agreement;
	public int if_allow_attend_zone;
	public String progress_desc;
	public String progress_url;
}
