package com.torrono.imusic.kalaok.download;

/**
 * A song in the download list: names, local and remote files, sizes, percent and status.
 */
public class LocalSongInfo
{
	public String m_media_code;
	public String m_song_name;
	public String m_singer_name;
	public String m_stereo_filename;
	public String m_single_filename;
	public String m_ksc_filename;
	public String m_single_remote_url;
	public String m_ksc_remote_url;
	public int m_down_size;
	public int m_total_size;
	public int m_percent;
	public int m_status;
}
