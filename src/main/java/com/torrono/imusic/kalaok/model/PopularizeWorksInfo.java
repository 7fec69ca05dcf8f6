/*
 * Serializable record of one work in a promotion, with work and user ids, names, a logo, a media
 * code and URL, a vote count kept as a string, and a video flag with a remote URL.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class PopularizeWorksInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int works_id;
	public String user_id;
	public String name;
	public String logo;
	public String media_code;
	public String works_name;
	public String works_media_url;
	public String vote_count;
	public String phone_id;
	public int m_isVideo;
	public String m_remoteVideoUrl;
}
