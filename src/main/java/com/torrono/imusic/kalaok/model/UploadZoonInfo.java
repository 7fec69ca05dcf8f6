package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable zone of an upload activity: code, name, state, share text and its groups.
 */
public class UploadZoonInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String zone_code;
	public String zone_name;
	public String zone_make;
	public String zone_share_info;
	public ArrayList<UploadGroupInfo> activity_make_groups;
}
