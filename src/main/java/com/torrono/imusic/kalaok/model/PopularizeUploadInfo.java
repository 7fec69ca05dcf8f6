package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * Serializable activity entry a work is uploaded to: activity, zone and group codes with the share text.
 */
public class PopularizeUploadInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String activity_code;
	public String activity_name;
	public String zone_code;
	public String activity_make;
	public String share_info;
	public String group_code;
}
