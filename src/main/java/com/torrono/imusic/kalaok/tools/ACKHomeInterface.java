/*
 * Sends four server requests for a work, identified by its works_id. Each method builds a JSON
 * object from its required string arguments and serializes it. It then posts the result through
 * the inherited postLightHttp with its own command constant and a caller listener, and returns
 * postLightHttp's result. If any required argument is empty, no request is sent and the method
 * returns 255.
 */
package com.torrono.imusic.kalaok.tools;

import android.content.Context;
import android.text.TextUtils;

import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.HomeInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ACKHomeInterface extends HomeInterface{

	/**
	 * Passes the context straight to HomeInterface.
	 */
	public ACKHomeInterface(Context paramContext)
    {
      super(paramContext);
    }

	public int queryDownloadById(String works_id, OnHttpResponseListener paramOnHttpResponseListener){
		JSONObject param = null;
		// param stays null when works_id is empty, or when put throws, so params is null and 255
		// is returned.
		if (!TextUtils.isEmpty(works_id)) {
			try {
				param = new JSONObject();
				param.put("works_id", works_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String params = (param != null) && (param.length() != 0) ? param.toString() : null;
		// The third argument to postLightHttp is always null in this class.
		return params != null ? postLightHttp(KalaOKProtocol.CMD_QUERY_DOWNLOAD_BY_ID, params, null, paramOnHttpResponseListener) : 255;
	}

	public int saveDownLoadCount(String works_id,String user_id, OnHttpResponseListener paramOnHttpResponseListener){
		JSONObject param = null;
		// Both works_id and user_id are required, and if either is empty the method returns 255
		// without a request.
		if ((!TextUtils.isEmpty(works_id)) && (!TextUtils.isEmpty(user_id))) {
			try {
				param = new JSONObject();
				param.put("works_id", works_id);
				param.put("user_id", user_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String params = (param != null) && (param.length() != 0) ? param.toString() : null;
		return params != null ? postLightHttp(KalaOKProtocol.CMD_SAVE_DOWNLOAD_COUNT, params, null, paramOnHttpResponseListener) : 255;
	}

	public int orderMusicById(String works_id,String phone, OnHttpResponseListener paramOnHttpResponseListener){
		JSONObject param = null;
		// Both works_id and phone are required, and a missing one gives 255.
		if ((!TextUtils.isEmpty(works_id)) && (!TextUtils.isEmpty(phone))) {
			try {
				param = new JSONObject();
				param.put("works_id", works_id);
				param.put("phone", phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String params = (param != null) && (param.length() != 0) ? param.toString() : null;
		return params != null ? postLightHttp(KalaOKProtocol.CMD_ORDER_MUSIC_BY_ID, params, null, paramOnHttpResponseListener) : 255;
	}

	/**
	 * Builds the same single-field body as queryDownloadById but sends it under
	 * CMD_QUERY_CRBT_BY_ID.
	 */
	public int queryCrbtById(String works_id, OnHttpResponseListener paramOnHttpResponseListener){
		JSONObject param = null;
		if (!TextUtils.isEmpty(works_id)) {
			try {
				param = new JSONObject();
				param.put("works_id", works_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String params = (param != null) && (param.length() != 0) ? param.toString() : null;
		return params != null ? postLightHttp(KalaOKProtocol.CMD_QUERY_CRBT_BY_ID, params, null, paramOnHttpResponseListener) : 255;
	}

}
