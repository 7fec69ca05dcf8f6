package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * Serializable song or MV: names, media addresses and fee, with the download progress and local files of its accompaniment and lyrics.
 */
public class SongMediaInfo implements Serializable
{
	/**
	 * Keep fixed so earlier serialized copies still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**歌曲Code*/
	public String m_media_code;

	/**歌曲名*/
	public String m_media_name;

	/**歌手名*/
	public String m_singer_name;

	/**立体声（原唱/MV）URL*/
	public String m_stero_media_url;

	/**伴奏URL*/
	public String m_single_media_url;

	/**歌词URL*/
	public String m_song_word_url;

	/**缩略图URL*/
	public String m_song_thumb_url;

	/**资费*/
	public int m_fee_value;

	/**下载百分比*/
	public int m_percent;

	/**下载状态*/
	public int m_status;

	/**歌词已下载字节数*/
	public int m_kscDownloadSize;

	/**歌词总字节数*/
	public int m_kscTotalSize;

	/**歌词本地文件*/
	public String m_localKscWordUrl;

	/**伴奏已下载字节数*/
	public int m_mp3DownloadSize;

	/**伴奏总字节数*/
	public int m_mp3TotalSize;

	/**伴奏本地文件*/
	public String m_localSingleMediaUrl;
}
