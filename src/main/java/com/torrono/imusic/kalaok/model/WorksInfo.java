/*
 * Serializable description of one work, combining fields such as ids, name, media URL and counts
 * with local state like the local work id and the m_isLocalWork flag, plus a list of EncourageInfo
 * entries and video details.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WorksInfo implements Serializable
{
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds for as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -8675581776958699446L;

	public String m_works_id;
    public String m_media_code;
    public int m_isLocalWork;
    public int is_open;
    public String m_user_id;
    public String m_works_name;
    public String m_defeat;
    /**
     * Kept as a String here, while RecordListStorageUnit keeps its local work id as a long.
     */
    public String m_local_works_id;//本地作品id
    public String m_user_nick_name;
    public String m_works_media_url;
    public int m_listen_count;
    public String m_author_logo;
    public int m_mark;
    public int m_averMark;
    public String m_time_stamp;
    public int m_comment_count;
    public ArrayList<EncourageInfo> m_list_encourage;
    public int m_noread_commend_count;
    public int m_isVideo;
    public String m_remoteVideoUrl;
}
