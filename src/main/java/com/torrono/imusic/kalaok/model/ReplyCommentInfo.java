/*
 * Holds one reply to a comment: the reply id, the replying user's id, nickname, sex and logo, a
 * timestamp, the text and the target's nickname.
 */
package com.torrono.imusic.kalaok.model;

public class ReplyCommentInfo 
{
	public String m_reply_id;
	public String m_reply_user_id;
	public String m_reply_user_nick_name;
	public String m_reply_user_sex;
	public String m_reply_user_logo;
	public String m_time_stamp;
	public String m_reply_text;
	public String m_reply_target_nickname;
}
