/*
 * Serializable record of a locally recorded work; every field has a default, so a fresh instance
 * reads as an empty record that has not been uploaded.
 */
package com.torrono.imusic.kalaok.model;

public class RecordListStorageUnit implements java.io.Serializable 
{
	public long m_local_works_id = 0;
	public String m_works_id = "";
	public String m_media_code = "";
	public String m_song_name = "";
	public String m_singer_name = "";
	public String m_file_name = "";
	public String m_time_stamp = "";
	
	public int m_open_flag = 0;
	public int m_duration = 0;
	public int m_worksScore = 0;
	public int m_averScore = 0;
	
	public String m_video_filename = "";
	public int m_record_type = 0;
	public int m_is_video_updated = 0;
	public String m_ksc_filename = "";
	public int mRotate = 0;
	public String m_defeat_count = "";
	public String m_remote_filename = "";
	
	/**
	 * Counts the work as uploaded only when m_works_id holds a real value: null, empty, or the
	 * text "null" in any letter case all return false, so "NULL" gives false and "123" gives true.
	 */
	public boolean isUploaded()
	{
		if( m_works_id== null ||  m_works_id.length() == 0 || "null".equalsIgnoreCase(m_works_id) )
			return false;
		
		return true; 	
	}
}
