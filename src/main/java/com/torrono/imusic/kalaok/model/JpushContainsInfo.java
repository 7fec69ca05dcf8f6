/*
 * Parses a push payload JSON string into its message text plus optional nested objects for a work,
 * an activity, a special collection, a recommended user and an MV. A nested field is filled only
 * when its key holds a non-empty string, so sections that are absent stay null. The activity
 * section is parsed here by parsePopularizeInfo, and the other sections go to the string
 * constructors of their own classes.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushContainsInfo implements Serializable {
	private static final long serialVersionUID = 4199132542845735171L;

	/**
	 * 推送的消息内容
	 */
	public String m_pushMeassage;

	/**
	 * 推送歌曲作品的信息
	 */
	public JpushWorksInfo works;

	/**
	 * 推送活动的信息
	 */
	public PopularizeInfo activity;

	/**
	 * 推送精选集的信息
	 */
	public JpushSpecialInfo special;

	/**
	 * 推送用户的信息
	 */
	public JpushUserInfo user;

	/**
	 * 推送mv的信息
	 */
	public JpushMvInfo mv;

	/**************************** 函数实现 *****************************/
	public JpushContainsInfo() {

	}

	/**
	 * A null argument leaves every field null, including the message text.
	 */
	public JpushContainsInfo(String strJpushContain) {
		if (strJpushContain != null) {
			try {
				JSONObject jsonObject = new JSONObject(strJpushContain);
				m_pushMeassage = jsonObject.optString("push_msgContent");
				if (m_pushMeassage == null || "".equals(m_pushMeassage)){
					// 这里用来兼容服务器没有传递推送消息的情况
					m_pushMeassage =strJpushContain;
			    }
				// 作品
				String jsondata_works = jsonObject.optString("push_works_info");
				// 活动
				String jsondata_activity = jsonObject
						.optString("activity_module");
				// 精选集
				String jsondata_special = jsonObject
						.optString("works_special");
				// 推荐明星
				String jsondata_user = jsonObject
						.optString("user_recommend_obj");
				// 推荐mv
				String jsondata_mv = jsonObject
						.optString("mv_recommend_obj");

				// optString gives an empty string for a missing key, and these checks treat that
				// as a section that is not present.
				if (jsondata_works != null && !jsondata_works.equals("")) {
					works = new JpushWorksInfo(jsondata_works);

				}
				if (jsondata_activity != null && !jsondata_activity.equals("")) {
					activity = parsePopularizeInfo(jsondata_activity);
				}
				if (jsondata_special != null && !jsondata_special.equals("")) {
					special = new JpushSpecialInfo(jsondata_special);
				}
				
				if (jsondata_user != null && !"".equals(jsondata_user)) {
					user = new JpushUserInfo(jsondata_user);
				}
				
				if (jsondata_mv != null && !"".equals(jsondata_mv)) {
					mv = new JpushMvInfo(jsondata_mv);
				}
			} catch (JSONException e) {
				// When the payload is not valid JSON, the raw string becomes the message text, so
				// a plain-text push still carries its content.
				m_pushMeassage = strJpushContain;
			}
		}
	}

	/**
	 * Always returns an object; if the JSON is invalid, its fields keep their defaults. Keys do
	 * not always match field names: activity_status fills act_make, activity_if_open fills
	 * isPublic, and activity_make fills zone_make.
	 */
	private static PopularizeInfo parsePopularizeInfo(String strPopularizeInfo) {
		PopularizeInfo popInfo = new PopularizeInfo();
		try {
			JSONObject jsonObject = new JSONObject(strPopularizeInfo);
			popInfo.act_code = jsonObject.optString("activity_code");
			popInfo.act_name = jsonObject.optString("activity_name");
			popInfo.act_logo = jsonObject.optString("activity_logo");
			popInfo.act_make = jsonObject.optInt("activity_status");
			popInfo.isPublic = jsonObject.optInt("activity_if_open");
			popInfo.zone_count = jsonObject.optInt("zone_count");
			popInfo.zone_code = jsonObject.optString("zone_code");
			popInfo.zone_make = jsonObject.optString("activity_make");
			popInfo.province_code = jsonObject.optString("province_code");
			popInfo.if_main_view = jsonObject.optInt("if_main_view");
			popInfo.main_view_logo = jsonObject.optString("main_view_logo");
			popInfo.module_type = jsonObject.optInt("module_type");
			popInfo.zone_url = jsonObject.optString("zone_url");
			popInfo.board_order_type = jsonObject.optString("board_order_type");
			popInfo.group_count = jsonObject.optInt("group_count");
			popInfo.group_code = jsonObject.optString("group_code");
			popInfo.rule_url = jsonObject.optString("rule_url");
			popInfo.order_type = jsonObject.optInt("order_type");
			popInfo.mActStart = jsonObject.optString("activity_start_time");
			popInfo.mActEnd = jsonObject.optString("activity_end_time");
			popInfo.mCollocatetJson = jsonObject.optString("elements_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return popInfo;
	}

}
