/*
 * Holds an MV recommendation's name and URL, which the string constructor reads from the
 * media_name and stero_media_url JSON keys. Invalid JSON leaves both fields null, and a missing
 * key gives an empty string.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mv推荐
 */
public class JpushMvInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * mv名称
	 */
	public String m_mediaName;
	
	/**
	 * mv 地址
	 */
	public String m_mediaUrl;

	public JpushMvInfo() {

	}

	public JpushMvInfo(String strJpushMvInfo) {
		
		JSONObject jsonObject;
		
		try {
			jsonObject = new JSONObject(strJpushMvInfo);
			
			m_mediaName = jsonObject.optString("media_name"); // mv名称
			m_mediaUrl = jsonObject.optString("stero_media_url"); // mv 地址
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
