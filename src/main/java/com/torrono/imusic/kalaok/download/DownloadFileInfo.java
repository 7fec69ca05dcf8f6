package com.torrono.imusic.kalaok.download;

/**
 * One file of a song's download: its song, URL and downloaded and total sizes.
 */
public class DownloadFileInfo
{
	public String m_media_code;
	public String m_file_url;
	public int m_down_size;
	public int m_total_size;
}
