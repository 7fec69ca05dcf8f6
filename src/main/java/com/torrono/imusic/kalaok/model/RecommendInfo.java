package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * Serializable base of a recommended item (activity, topic, user, work or MV), with the members its kinds share.
 */
public class RecommendInfo implements Serializable
{
	/**
	 * Keep fixed so earlier serialized copies still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**活动开始时间*/
	public String mActStart;

	/**活动结束时间*/
	public String mActEnd;

	/**活动元素列表（JSON文本）*/
	public String mCollocatetJson;

	/**专题类型*/
	public String mSpecialType;

	/**是否MV作品*/
	public int m_isVideo;

	/**MV作品URL*/
	public String m_remoteVideoUrl;

	/**歌曲Code*/
	public String media_code;
}
