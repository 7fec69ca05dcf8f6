package com.torrono.imusic.kalaok.model;

/**
 * A work of an MV works list, with its author, scores and counts.
 */
public class MVWorksInfo
{
	public String m_works_id;
	public String m_works_name;
	public String m_user_id;
	public String m_user_nick_name;
	public String m_local_works_id;
	public int m_audit_flag;
	public String m_time_stamp;
	public String m_works_media_ur;
	public int m_works_score;
	public int m_comment_count;
	public int m_flowers_count;
	public String m_work_type;
	public int m_rank_no;
	public String m_icon_path;
	public String m_works_desc;
	public String m_works_province;
	public int m_vod_times;
}
