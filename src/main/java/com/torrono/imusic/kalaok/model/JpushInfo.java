/*
 * Holds a push's type, title and content strings, which the string constructor reads from the
 * matching JSON keys. Invalid JSON leaves all three fields null, and a missing key gives an empty
 * string.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushInfo implements Serializable  {

	private static final long serialVersionUID = 1L;
	public String push_type;
	public String push_title;
	public String push_content;
	public JpushInfo(){
		
	}
	public JpushInfo(String strpushvalue){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strpushvalue);
			push_type = jsonObject.optString("push_type");
			push_title = jsonObject.optString("push_title");
			push_content = jsonObject.optString("push_content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
