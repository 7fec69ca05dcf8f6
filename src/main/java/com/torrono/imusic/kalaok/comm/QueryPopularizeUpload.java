package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.UploadActInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable response holder for the upload options: the user's activities and the activity tree.
 */
public class QueryPopularizeUpload implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int result;
	public String share_info;
	public ArrayList<PopularizeUploadInfo> user_activity_list;
	public ArrayList<UploadActInfo> user_all_activity_list;
}
