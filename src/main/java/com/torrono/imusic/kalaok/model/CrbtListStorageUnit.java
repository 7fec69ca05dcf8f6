package com.torrono.imusic.kalaok.model;

/**
 * A stored ringback tone record: id, duration, song, singer, file, time, use flag and name.
 */
public class CrbtListStorageUnit
{
	public long m_local_works_id;
	public int m_duration;
	public String m_songname;
	public String m_singername;
	public String m_filename;
	public String m_timeStamp;
	public String m_isUsing;
	public String m_crbtname;
}
