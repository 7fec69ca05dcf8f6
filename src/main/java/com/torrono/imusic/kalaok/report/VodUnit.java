/*
 * Plain data holder for one play record, with public fields read directly by VodRecorder. The
 * shorter constructors default the order type to "free", and the four-argument one also sets the
 * code to an empty string.
 */
package com.torrono.imusic.kalaok.report;

public class VodUnit {

	/**
	 * Leaves every field null; VodRecorder then omits them from the JSONArray or writes them as
	 * null in the string.
	 */
	public VodUnit() {
	}
	
	public VodUnit(String content_type, String content_id, String vod_datetime, Integer duration) {
		this.m_order_type = "free";
		this.m_code = "";
		this.m_content_type = content_type;
		this.m_content_id = content_id;
		this.m_vod_datetime = vod_datetime;
		this.m_duration = duration;
	}
	
	public VodUnit(String code, String content_type, String content_id, String vod_datetime, Integer duration) {
		this.m_order_type = "free";
		this.m_code = code;
		this.m_content_type = content_type;
		this.m_content_id = content_id;
		this.m_vod_datetime = vod_datetime;
		this.m_duration = duration;
	}
	
	
	public VodUnit(String order_type, String code, String content_type, String content_id, String vod_datetime, Integer duration) {
		this.m_order_type = order_type;
		this.m_code = code;
		this.m_content_type = content_type;
		this.m_content_id = content_id;
		this.m_vod_datetime = vod_datetime;
		this.m_duration = duration;
	}
	
	/**
	 * 订购类型：
		free：免费
		operate：需要订购
	 */
	public String m_order_type;
	
	/**
	 * 运营商商品代码
	 */
	public String m_code;
	
	/**
	 * 一级目录编号
	 */
	public String m_content_type;
	
	/**
	 * 歌曲编号
	 */
	public String m_content_id;
	
	/**
	 * 点播时间
	 */
	public String m_vod_datetime;
	
	/**
	 * 点播时间长度
	 */
	public Integer m_duration;
}
