/*
 * Adds a work's id, media URL, author user id and song code to the shared RecommendInfo
 * recommendation record.
 */
package com.torrono.imusic.kalaok.model;

public class WorksRecommendInfo extends RecommendInfo
{
	private static final long serialVersionUID = 1L;

	/**作品ID*/
	public String m_worksID;
	
	/**作品url*/
	public String m_worksMediaUrl;

	/**作品用户ID*/
	public String m_userID;
	
	/**作品歌曲Code*/
	public String m_mediaCode;
	
}
