/*
 * Plain holder of public fields describing a work to upload: its file paths, video flags and
 * rotation, the uploader's profile, privacy and scoring results. It has no behaviour, so callers
 * set and read the fields directly.
 */
package com.torrono.imusic.kalaok.comm;

public class UploadWorksRequestPackage {
	public String m_works_name;
	public String m_works_type;
	public int m_isVideo;//是否是视频
	public String m_user_id;
	public String m_version_code;
	public String m_works_path;
	public String m_videoFilename;
	public String m_mv_id; //形象id
	public int m_is_open;//0：私密作品，1：公开作品
	public int  mDuration;//视频播放时长（毫秒）
	public int m_rotate;//视频旋转角度
	
	public String nick_name;//用户昵称
	public String logo;//用户头像
	
	public String m_defeat_count;//战胜人数
	public int m_avgMark; // 0 fail;1 ok;2 good;3 perfect
	public int m_mark = 0;
	public int  m_if_point=0;//是否是点赞
	
	public String m_file_name;
	
	public String m_local_works_id;

	public int m_isLocalWork;
}
