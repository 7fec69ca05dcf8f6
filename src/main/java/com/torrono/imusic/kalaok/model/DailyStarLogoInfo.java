package com.torrono.imusic.kalaok.model;

/**
 * The daily star activity: code, name, logo, text and rule page.
 */
public class DailyStarLogoInfo
{
	public String star_activity_code;
	public String star_activity_name;
	public String star_activity_logo;
	public String star_activity_infos;
	public String star_activity_rule_url;
}
