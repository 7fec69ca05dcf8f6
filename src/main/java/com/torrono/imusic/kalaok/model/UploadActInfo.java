package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable activity a work can be uploaded to, with its zones.
 */
public class UploadActInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String activity_code;
	public String activity_name;
	public ArrayList<UploadZoonInfo> activity_zone_list;
}
