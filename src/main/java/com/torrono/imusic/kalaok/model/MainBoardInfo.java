/*
 * Holds one board entry for a work: author details, flower and listen counts, song and media
 * codes, the work URL, a rank, and a video flag with a remote video URL.
 */
package com.torrono.imusic.kalaok.model;

public class MainBoardInfo 
{
	public String m_authorId;
	public String m_authorLogo;
	public String m_authorNickname;
	public String m_authorSex;
	public int m_flowerCount;
	public int m_listenCount;
	public String m_mediaCode;
	public String m_songname;
	public String time_stamp;
	public String m_workId;
	public String m_worksUrl;
	
	public int rank_no;
	public int m_isVideo;
	public String m_remoteVideoUrl;
}
