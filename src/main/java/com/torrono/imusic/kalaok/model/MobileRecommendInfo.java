package com.torrono.imusic.kalaok.model;

/**
 * A recommendation entry: id, logo, type and link.
 */
public class MobileRecommendInfo
{
	public String recommend_id;
	public String recommend_logo;
	public String recommend_type;
	public String recommend_url;
}
