/*
 * Adds MV media fields to the shared RecommendInfo recommendation record.
 */
package com.torrono.imusic.kalaok.model;

public class MvRecommendInfo extends RecommendInfo
{

	private static final long serialVersionUID = 1L;

	/**MV歌曲名*/
	public String m_mediaName; 
	
	/**MV URL*/
	public String m_mediaUrl;
	
}
