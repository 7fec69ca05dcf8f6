/*
 * Turns each app-level request into a JSON body and starts an HTTP post for it. The method returns
 * only a start code; the reply comes back later through the listener the caller passes in. Most
 * methods build a JSONObject from their arguments and hand it to postLightHttp, which looks up the
 * command's URL through KalaOKProtocol and posts on the shared LightHttp2 client. File uploads go
 * through HttpComm instead, as a multipart post with the JSON in a "data" field. The get...Json
 * methods at the end only build AppMultMessageUnit entries, which appMultCmd sends together as one
 * batched post. Every JSONException is printed and swallowed, so the request still goes out with
 * whatever keys were set before the failure.
 */
package com.torrono.imusic.kalaok.controller;

import android.content.Context;

import com.torrono.imusic.kalaok.comm.AppMultCmdRequestPackage;
import com.torrono.imusic.kalaok.comm.FindSoundStartedRequest;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.LaunchChallengeRequestPackage;
import com.torrono.imusic.kalaok.comm.LightHttp2;
import com.torrono.imusic.kalaok.comm.LoginRequestPackage;
import com.torrono.imusic.kalaok.comm.ModifyUserRequestPackage;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QuerySingerListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListFromTypeRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.RegisterRequestPackage;
import com.torrono.imusic.kalaok.comm.UploadWorksRequestPackage;
import com.torrono.imusic.kalaok.model.AppMultMessageUnit;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.PopularizeUserJoinInfo;
import com.torrono.imusic.kalaok.model.StatisticsActionInfo;
import com.torrono.imusic.kalaok.model.StatisticsPageInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInterface {

	/**
	 * Client for the multipart uploads (uploadPicture, uploadMyWorks, upLoadUserCrbt and
	 * upLoadFile). It is built from the Context given to the constructor, handed out by
	 * getHttpClient and stopped by stopConnect.
	 */
	private HttpComm httpClient = null;
	/**
	 * Client behind postLightHttp and postLightHttpFile, and so behind nearly all the JSON
	 * requests in this class. stopLightConect is the method that stops it.
	 */
	private LightHttp2 lightHttp = null;
	
	/**
	 * Both clients are created here and no other code in this class assigns them. One instance
	 * therefore keeps the same pair of clients for its whole life, and every request made through
	 * the instance shares them.
	 */
	public HomeInterface(Context context) {
		httpClient = new HttpComm(context);
		lightHttp = new LightHttp2();
	}

	/**
	 * Returns the same HttpComm object the upload methods use, not a new one. Anything a caller
	 * does through it, such as stopping it, affects uploads started from this instance.
	 */
	public HttpComm getHttpClient() {
		return httpClient;
	}
	
	/**
	 * Stops only the HttpComm upload client. Requests posted through lightHttp keep running;
	 * stopping them needs stopLightConect.
	 */
	public void stopConnect() {
		if(httpClient != null) {
			httpClient.stopConnect();
		}
	}
	
	/**
	 * Stops the shared LightHttp2 client used by postLightHttp. Requests posted through a
	 * LightHttp2 that a caller passed into one of the overloads below are separate objects and are
	 * not reached by this call.
	 */
	public void stopLightConect() {
		if(lightHttp != null) {
			lightHttp.stopConnect();
		}
	}
	
	/**
	 * Central path for the JSON requests. The URL comes from KalaOKProtocol.getCommandURL(cmd);
	 * body, listener and tag go to lightHttp.post unchanged. The int result only says whether the
	 * post was handed over: 1 when lightHttp exists, 255 when it does not. Whether the request
	 * itself succeeds is reported later through onResultListener, so callers must not read 1 as a
	 * server-side success.
	 */
	public int postLightHttp(int cmd, String body, Object tag, OnHttpResponseListener onResultListener) {
		int isStartSuccess;
		if(lightHttp == null) {
			isStartSuccess = 255;
		} else {
			lightHttp.post(cmd, KalaOKProtocol.getCommandURL(cmd), body, onResultListener, tag);
			isStartSuccess = 1;
		}
		return isStartSuccess;
	}
	
	/**
	 * Same start-code contract as postLightHttp, but for the file form of the light client. The
	 * upload type, date string and user id go straight to LightHttp2.postFile together with the
	 * progress listener and tag. No argument is checked here before the call.
	 */
	public int postLightHttpFile(int cmd, String uploadType, String currDate, String userId, OnHttpResponseListener onResultListener, LightHttp2.OnProgressListener onProgressListener, Object tag) {
		int isStartSuccess;
		if(lightHttp == null) {
			isStartSuccess = 255;
		} else {
			lightHttp.postFile(cmd, KalaOKProtocol.getCommandURL(cmd), uploadType, currDate, userId, onResultListener, onProgressListener, tag);
			isStartSuccess = 1;
		}
		return isStartSuccess;
	}
	
	/**
	 * Sends several commands as a single post under CMD_APP_MULT_CMD. Each AppMultMessageUnit,
	 * usually built by one of the get...Json methods at the end of this class, becomes an object
	 * with url, cmd and body. The unit body is already JSON text, so it goes in as an escaped
	 * string value, not as a nested object. Returns -1 without posting when the package or its
	 * cmdList is null.
	 */
	public int appMultCmd(Context context, AppMultCmdRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		int isStartSuccess;
		
		if(requestPackage != null && requestPackage.cmdList != null) {
			JSONObject json = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				int cmdCount = requestPackage.cmdList.size();
				// A null entry is skipped, so a list of three units with one null yields a
				// two-element array. An empty cmdList still posts, with an empty
				// multi_request_list.
				for(int i=0; i<cmdCount;i++){
					AppMultMessageUnit unit = requestPackage.cmdList.get(i);
					if(unit == null) {
						continue;
					}
					JSONObject js = new JSONObject();
					js.put("url", unit.cmdUrl);
					js.put("cmd", unit.cmd);
					js.put("body", unit.body);
					jsonArray.put(js);
				}
				json.put("multi_request_list", jsonArray);
			} catch(JSONException e) {
				e.printStackTrace();
			}
			// The batch is posted with a null tag, so nothing here links a reply to a single unit.
			// The code from postLightHttp (1 or 255) is returned as is.
			isStartSuccess = postLightHttp(KalaOKProtocol.CMD_APP_MULT_CMD, json.toString(), null, onResultListener);
		} else {
			isStartSuccess = -1;
		}

		return isStartSuccess;
	}
	
	/**
	 * requestPackage must be non-null, since its fields are read with no check. A field left null
	 * drops its key from the body, because org.json's put removes a name when the value is null.
	 * With m_nick_name null, for example, no nick_name key is sent at all.
	 */
	public int registe(Context context, RegisterRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("user_name", requestPackage.m_user_name);
			json.put("user_pwd", requestPackage.m_user_pwd);
			json.put("sex", requestPackage.m_user_sex);
			json.put("nick_name", requestPackage.m_nick_name);
			json.put("reg_type",  requestPackage.m_reg_type);
			json.put("term_type", requestPackage.m_term_type);
			json.put("store_code", requestPackage.m_store_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_USER_REGISTE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Sends login name, password and login type exactly as given, with no trimming or hashing
	 * here. The result only tells whether the post started. The login outcome reaches the caller
	 * through onResultListener.
	 */
	public int login(LoginRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("login_name", requestPackage.m_login_name);
			json.put("login_pwd", requestPackage.m_login_pwd);
			json.put("login_type", requestPackage.m_login_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_USER_LOGIN, json.toString(), null, onResultListener);
	}
	
	/**
	 * The body is one user_id key. queryPlayerInfo and queryAchievement send the same body under
	 * other commands, and getQueryUserInfoJson builds this same body for use inside appMultCmd.
	 */
	public int queryUserInfo(Context context, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_USER_INFO, json.toString(), null, onResultListener);
	}
	
	/**
	 * Generic one-field request: the caller picks the command, and the body holds only user_id, or
	 * is empty when userId is null. postGeneralCommand builds the same body.
	 */
	public int queryByUserID(Context context, String userId, int cmd, OnHttpResponseListener onResultListener){
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(cmd, json.toString(), null, onResultListener);
	}
	
	/**
	 * Posts under CMD_QUERY_CHILDREN_MV_VOTE_PHONE with just user_id and telephone. The phone
	 * number is not checked for format here.
	 */
	public int commitPhoneNum(Context context, String userId, String telephone, OnHttpResponseListener onResultListener){
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("telephone", telephone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_CHILDREN_MV_VOTE_PHONE, json.toString(), null, onResultListener);
	}

	/**
	 * user_id and new_user_name are put unconditionally. Each other field is added only when
	 * non-null, so an unset field never appears in the body. For example, a package with only
	 * m_user_id, m_new_user_name and m_new_logo set produces exactly those three keys: user_id,
	 * new_user_name and new_logo.
	 */
	public int modifyUserInfo(Context context, ModifyUserRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("new_user_name", requestPackage.m_new_user_name);
			if(requestPackage.m_new_sex != null) {
				json.put("new_sex", requestPackage.m_new_sex);
			}
			if(requestPackage.m_new_nick_name != null) {
				json.put("new_nick_name", requestPackage.m_new_nick_name);
			}
			if(requestPackage.m_new_birth_date != null) {
				json.put("new_birth_date", requestPackage.m_new_birth_date);
			}
			if(requestPackage.m_new_local_city != null) {
				json.put("new_local_city", requestPackage.m_new_local_city);
			}
			if(requestPackage.m_new_logo != null) {
				json.put("new_logo", requestPackage.m_new_logo);
			}
			if(requestPackage.m_sign_text != null) {
				json.put("sign_text", requestPackage.m_sign_text);
			}
			if(requestPackage.m_telephone != null) {
				json.put("telephone", requestPackage.m_telephone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MODIFY_USER_INFO, json.toString(), null, onResultListener);
	}
	
	/**
	 * Single user_id body, posted under CMD_QUERY_PLAYER_INFO. getQueryPlayInfoJson builds the
	 * same body for batched use.
	 */
	public int queryPlayerInfo(Context context, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_PLAYER_INFO, json.toString(), null, onResultListener);
	}
	
	public int queryAchievement(Context context, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_ACHIEVEMENT, json.toString(), null, onResultListener);
	}
	
	/**
	 * operateType is sent as an int unchanged. Its allowed values belong to the server command and
	 * are not range-checked here.
	 */
	public int followUser(Context context, String userID, String followUserID, int operateType, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("follow_user_id", followUserID);
			json.put("operate_type", operateType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_FOLLOW_USER, json.toString(), null, onResultListener);
	}
	
	/**
	 * pageRequest must be non-null. Its page_code and page_row are copied unchanged; this is the
	 * same paging pair the other list queries in this class send.
	 */
	public int queryFollowList(Context context, String userID, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_FOLLOW_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * 热歌俱乐部用户列表
	 */
	public int queryHotTopList(Context context, String userID, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		// Same user_id plus paging body as queryFollowList and queryFansList; only the command
		// number differs.
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_HOT_TOP_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same body shape as queryFollowList, posted under CMD_QUERY_FANS_LIST. A null pageRequest
	 * throws NullPointerException, which the JSONException catch does not handle.
	 */
	public int queryFansList(Context context, String userID, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_FANS_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * nick_name is sent next to the paging pair as the search text. A null nickName drops that
	 * key, so the search then carries only user_id and paging.
	 */
	public int findPerson(Context context, String userID, String nickName, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("nick_name", nickName);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_FIND_PERSON, json.toString(), null, onResultListener);
	}

	/**
	 * Multipart upload through HttpComm rather than the light client. The JSON goes in a form
	 * field named "data" and the file is keyed by its own name. The progress listener is null, and
	 * the flag argument is false, as upLoadUserCrbt passes; uploadMyWorks and upLoadFile pass
	 * true. The start code comes straight from postHttp.
	 */
	public int uploadPicture(Context context, String userID, String type, String pictureFileName, OnHttpPostListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString(); 
		Map<String, String> params = new HashMap<String, String>();
		Map<String, File> files = new HashMap<String, File>();
		
		// File.getName keeps only the last path segment, so "/sdcard/a/p.jpg" is sent under the
		// key "p.jpg". Two uploads in one map would need different file names, but only one file
		// is added here.
		File file = new File(pictureFileName);
		params.put("data", body);
		
		files.put(file.getName(), file);
		
		return httpClient.postHttp(context, KalaOKProtocol.CMD_UPLOAD_PICTURE, KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_UPLOAD_PICTURE), null, params, files, false, null, onResultListener);
	}

	/**
	 * The tag passed to lightHttp.post is pictureID rather than the null that most methods here
	 * pass.
	 */
	public int deletePicture(Context context, String userID, String pictureID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("picture_id", pictureID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_DELETE_PICTURE, json.toString(), pictureID, onResultListener);
	}
	
	/**
	 * Same three keys that getQueryPictureListJson builds for use inside appMultCmd, posted here
	 * as a request of its own.
	 */
	public int queryPictureList(Context context, String userID, String type, String queryUserId, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("type", type);
			json.put("query_user_id", queryUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_PICTURE_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * space_background is sent as the given string, without any local lookup or check.
	 */
	public int queryChangeZoneBg(Context context, String userID, String spaceBackground, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("space_background", spaceBackground);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_ZONE_BG_CHANGED, json.toString(), null, onResultListener);
	}
	
	/**
	 * Just user_id and format are sent. A null format drops its key, leaving a body with only
	 * user_id.
	 */
	public int queryTopicClass(Context context, String userID, String format, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("format", format);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_TOPIC_CLASS, json.toString(), null, onResultListener);
	}
	
	/**
	 * topic_class is sent with the usual paging pair; pageRequest must be non-null.
	 */
	public int queryTopicList(Context context, String userID, String topicClass, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("topic_class", topicClass);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_TOPIC, json.toString(), null, onResultListener);
	}
	
	/**
	 * Reads the nested objects m_media_format and m_page_request, so those two must be non-null as
	 * well as requestPackage. A null there throws NullPointerException, which escapes the
	 * JSONException catch, so nothing is posted.
	 */
	public int querySongList(Context context, QuerySongListRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("topic_code", requestPackage.m_topic_code);
			json.put("spell_key", requestPackage.m_spell_key);
			json.put("code_speed", requestPackage.m_media_format.m_code_speed);
			json.put("format", requestPackage.m_media_format.m_format);
			json.put("page_code", requestPackage.m_page_request.m_page_code);
			json.put("page_row", requestPackage.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		return postLightHttp(KalaOKProtocol.CMD_QUERY_SONG_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same body and command as the Context overload above; only the parameter list differs.
	 */
	public int querySongList(QuerySongListRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("topic_code", requestPackage.m_topic_code);
			json.put("spell_key", requestPackage.m_spell_key);
			json.put("code_speed", requestPackage.m_media_format.m_code_speed);
			json.put("format", requestPackage.m_media_format.m_format);
			json.put("page_code", requestPackage.m_page_request.m_page_code);
			json.put("page_row", requestPackage.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		return postLightHttp(KalaOKProtocol.CMD_QUERY_SONG_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Posts on the caller's LightHttp2 instead of this instance's client, so stopLightConect does
	 * not cancel it. lightHttp must be non-null: unlike queryAllSongSpellBrief's overload there is
	 * no fallback. The method returns 1 once post returns.
	 */
	public int querySongList(LightHttp2 lightHttp, QuerySongListRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("topic_code", requestPackage.m_topic_code);
			json.put("spell_key", requestPackage.m_spell_key);
			json.put("code_speed", requestPackage.m_media_format.m_code_speed);
			json.put("format", requestPackage.m_media_format.m_format);
			json.put("page_code", requestPackage.m_page_request.m_page_code);
			json.put("page_row", requestPackage.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String body = json.toString();
		lightHttp.post(KalaOKProtocol.CMD_QUERY_SONG_LIST, KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_QUERY_SONG_LIST), body, onResultListener, null);
		
		return 1;
	}
	
	/**
	 * Spell-key search with paging under CMD_SPELL_SEARCH. spellKey is sent as given, with no
	 * trimming or case change.
	 */
	public int searchGeneral(Context context, String userID, String format, String spellKey, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("format", format);
			json.put("spell_key", spellKey);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_SPELL_SEARCH, json.toString(), null, onResultListener);
	}

	/**
	 * m_page_request must be non-null. singer_id and format are copied as they stand.
	 */
	public int querySingerSongList(Context context, QuerySingerSongListRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("singer_id", requestPackage.m_singer_id);
			json.put("format", requestPackage.m_format);
			json.put("page_code", requestPackage.m_page_request.m_page_code);
			json.put("page_row", requestPackage.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER, json.toString(), null, onResultListener);
	}
	
	/**
	 * page_code and page_row are sent whatever m_ifPage holds; if_page is one more key beside
	 * them.
	 */
	public int querySingerList(Context context, QuerySingerListRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("format", requestPackage.m_format);
			json.put("spell_key", requestPackage.m_spell_key);
			json.put("type", requestPackage.m_type);
			json.put("page_code", requestPackage.m_page_request.m_page_code);
			json.put("page_row", requestPackage.m_page_request.m_page_row);
			json.put("if_page", requestPackage.m_ifPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_SEARCH_SINGER, json.toString(), null, onResultListener);
	}
	
	/**
	 * Two-key body of user_id and format, posted on this instance's shared client.
	 */
	public int queryAllTopic(String userID, String format, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("format", format);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_ALL_TOPIC, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same body as queryAllTopic above, but posted on a caller-supplied LightHttp2, which must be
	 * non-null. The method returns 1 once post returns, without the 255 case.
	 */
	public int queryAllTopic(LightHttp2 lightHttp, String userID, String format, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("format", format);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String body = json.toString();
		lightHttp.post(KalaOKProtocol.CMD_QUERY_ALL_TOPIC, KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_QUERY_ALL_TOPIC), body, onResultListener, null);
		
		return 1;
		
	}
	
	/**
	 * m_media_code goes both into the body and in as the request tag. The body has one fixed key
	 * more than the batched form built by getQuerySongInfoJson. m_media_format must be non-null.
	 */
	public int querySongInfo(Context context, QuerySongInfoRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("media_code", requestPackage.m_media_code);
			json.put("code_speed", requestPackage.m_media_format.m_code_speed);
			json.put("format", requestPackage.m_media_format.m_format);
			json.put("torrono", "examplevendor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postLightHttp(KalaOKProtocol.CMD_QUERY_SONG_INFO, json.toString(), requestPackage.m_media_code, onResultListener);
	}

	/** The older screens' form. */
	public int querySongInfo(QuerySongInfoRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		// The null context goes straight through. The other overload builds its body only from
		// requestPackage, so the request is the same as the Context form's.
		return querySongInfo(null, requestPackage, onResultListener);
	}
	
	/**
	 * m_page_request must be non-null. The search is posted under CMD_SEARCH_SONG with type and
	 * format as given.
	 */
	public int querySongListFromType(Context context, QuerySongListFromTypeRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("spell_key", requestPackage.m_spell_key);
			json.put("type", requestPackage.m_type);
			json.put("format", requestPackage.m_format);
			json.put("page_code", requestPackage.m_page_request.m_page_code);
			json.put("page_row", requestPackage.m_page_request.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_SEARCH_SONG, json.toString(), null, onResultListener);
	}

	/**
	 * Builds a works description plus one entry per promotion activity, then uploads the file
	 * named by m_file_name as a multipart post through HttpComm, with the JSON in "data". The
	 * caller's progress listener and a true flag go to postHttp. requestPackage must be non-null,
	 * and m_file_name is read even when the JSON step fails.
	 */
	public int uploadMyWorks(Context context, UploadWorksRequestPackage requestPackage, HttpComm.OnProgressListener onProgressListener, ArrayList<PopularizeUploadInfo> uploadlist, OnHttpPostListener onResultListener) {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("local_works_id", requestPackage.m_local_works_id);
			json.put("mv_id", requestPackage.m_mv_id);
			json.put("works_name", requestPackage.m_works_name);
			json.put("is_open", requestPackage.m_is_open);
			json.put("mark", requestPackage.m_mark);
			json.put("defeat_persone", requestPackage.m_defeat_count);
			json.put("if_break_point", requestPackage.m_if_point);
			json.put("works_path", requestPackage.m_works_path);
			json.put("works_type_code", requestPackage.m_works_type);
			json.put("if_local_works", requestPackage.m_isLocalWork);
			json.put("nick_name", requestPackage.nick_name);
			json.put("logo", requestPackage.logo);
			json.put("avg_mark", requestPackage.m_avgMark);
			json.put("if_mv", requestPackage.m_isVideo);
			json.put("works_mv_url", requestPackage.m_videoFilename);
			json.put("revolve", requestPackage.m_rotate);
			json.put("duration", requestPackage.mDuration);
			// A null activity list is replaced by an empty one, so upload_activity_list is still
			// sent, as [] rather than left out.
			if(uploadlist == null) {
				uploadlist = new ArrayList<PopularizeUploadInfo>();
			}
			// Each PopularizeUploadInfo becomes one object with five keys, in list order. A null
			// element throws NullPointerException, which escapes the JSONException catch.
			for(PopularizeUploadInfo info : uploadlist){
				JSONObject js = new JSONObject();
				js.put("activity_code", info.activity_code);
				js.put("activity_name", info.activity_name);
				js.put("activity_make", info.activity_make);
				js.put("zone_code", info.zone_code);
				js.put("group_code", info.group_code);
				jsonArray.put(js);
			}
			json.put("upload_activity_list", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		int isStartSuccess;
		Map<String, File> files = new HashMap<String, File>();
		
		// The file check comes after the JSON is built. A body left partial by a JSONException is
		// therefore still uploaded if the file exists.
		File file = new File(requestPackage.m_file_name);
		if(!file.exists()) {
			// When the file is missing, nothing is posted, 255 is returned, and the listener's
			// onException is called synchronously from inside this method with code 0.
			isStartSuccess = 255;
			if(onResultListener != null) {
				onResultListener.onException(0, new Exception("file not exists!"));
			}
		} else {
			// The same body string goes in the "data" field that the server reads beside the file
			// part. The file is keyed by its name alone, for example "/sdcard/w/song.mp4" becomes
			// "song.mp4".
			params.put("data", body);
			files.put(file.getName(), file);
			isStartSuccess = httpClient.postHttp(context, KalaOKProtocol.CMD_UPLOAD_WORKS, KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_UPLOAD_WORKS), null, params, files, true, onProgressListener, onResultListener);
		}
		
		return isStartSuccess;
	}
	
	/**
	 * worksID is also the tag, as in deleteWorks and listenWorks. getQueryWorksInfoJson builds the
	 * same body for use inside appMultCmd.
	 */
	public int queryWorksInfo(Context context, String userID, String worksID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_WORKS_INFO, json.toString(), worksID, onResultListener);
	}
	
	/**
	 * Same keys as queryWorksDetail, but posted under CMD_QUERY_WORKS_LIST; pageRequest must be
	 * non-null.
	 */
	public int queryAuthorWorks(Context context, String userID, String authorID, String authorNickName, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("author_id", authorID);
			json.put("author_nick_name", authorNickName);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_WORKS_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * deleteWorks and deleteUserWorks send the same body, command and tag. They differ only in
	 * whether a Context is taken.
	 */
	public int deleteWorks(String userID, String worksID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_DELETE_WORKS, json.toString(), worksID, onResultListener);
	}
	
	/**
	 * Context form of deleteWorks; the JSON and the worksID tag match it exactly.
	 */
	public int deleteUserWorks(Context context, String userID, String worksID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_DELETE_WORKS, json.toString(), worksID, onResultListener);
	}
	
	
	/**
	 * nick_name, logo and sex are copied from userInfo into the body. userID is sent separately
	 * and is not compared with userInfo, so the two can describe different users if a caller
	 * passes them so.
	 */
	public int commentWorks(Context context, UserInfo userInfo, String userID, String worksId, String commentText, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksId);
			json.put("comment_text", commentText);
			String nickName = null;
			String logo = null;
			String sex = null;
			if(userInfo != null) {
				nickName = userInfo.m_nick_name;
				logo = userInfo.m_logo;
				sex = userInfo.m_sex;
				// Sex is reduced to one letter: any value starting with "m", such as "male",
				// becomes "m"; anything else, including null or "", becomes "f". This mapping runs
				// only when userInfo is non-null.
				if(sex != null && sex.startsWith("m")) {
					sex = "m";
				} else {
					sex = "f";
				}
			}
			// Logo and nick name get "" as a default instead of being dropped. Sex has no such
			// default, so with a null userInfo it stays null and the sex key is left out of the
			// body.
			if(logo == null) {
				logo = "";
			}
			if(nickName == null) {
				nickName = "";
			}
			json.put("nick_name", nickName);
			json.put("logo", logo);
			json.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_COMMENT_WORKS, json.toString(), null, onResultListener);
	}

	/** The older screens' form: the comment carries the logged-in user's info. */
	public int commentWorks(Context context, String userID, String worksId, String commentText, OnHttpResponseListener onResultListener) {
		// Looks the current user up through the Home singleton on each call, so the comment
		// carries the user info held at that moment. If that lookup returns null, the
		// null-userInfo path above applies: empty nick name and logo, and no sex key.
		return commentWorks(context, Home.getInstance(context).getHomeModel().getUserInfo(), userID, worksId, commentText, onResultListener);
	}

	/**
	 * Uses the same sender fields and sex rule as commentWorks, then adds the reply target.
	 * reply_reply_id is sent as an int, so 0 is sent as 0, not omitted.
	 */
	public int replyComment(Context context, UserInfo userInfo, String userID, String commentID, String replyText, String replyNickName, int replyReplyID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("comment_id", commentID);
			json.put("reply_text", replyText);
			String nickName = null;
			String logo = null;
			String sex = null;
			if(userInfo != null) {
				nickName = userInfo.m_nick_name;
				logo = userInfo.m_logo;
				sex = userInfo.m_sex;
				if(sex != null && sex.startsWith("m")) {
					sex = "m";
				} else {
					sex = "f";
				}
			}
			if(logo == null) {
				logo = "";
			}
			if(nickName == null) {
				nickName = "";
			}
			json.put("nick_name", nickName);
			json.put("logo", logo);
			json.put("sex", sex);
			// A null replyNickName drops reply_nick_name, while reply_reply_id is always present.
			json.put("reply_nick_name", replyNickName);
			json.put("reply_reply_id", replyReplyID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_COMMENT_REPLY, json.toString(), null, onResultListener);
	}

	/** The older screens' form: a reply to the comment itself (no reply of a reply). */
	public int replyComment(Context context, String userID, String commentID, String replyText, OnHttpResponseListener onResultListener) {
		// Passes null for the reply nick name and 0 for the reply id. The body therefore has
		// reply_reply_id 0 and no reply_nick_name key.
		return replyComment(context, Home.getInstance(context).getHomeModel().getUserInfo(), userID, commentID, replyText, null, 0, onResultListener);
	}
	
	/**
	 * Paged comment list for one work. pageRequest must be non-null, and worksID is sent as a
	 * string.
	 */
	public int queryWorksCommentList(Context context, String userID, String worksID, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_WORKS_COMMENT, json.toString(), null, onResultListener);
	}

	/**
	 * Same paging pattern as queryWorksCommentList, keyed by comment_id instead of works_id.
	 */
	public int queryCommentReplyList(Context context, String userID, String commentID, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("comment_id", commentID);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_COMMENT_REPLY, json.toString(), null, onResultListener);
	}
	
	/**
	 * encourageType is sent as an int with no range check here. No tag is attached, unlike
	 * listenWorks.
	 */
	public int encourageWorks(Context context, String userID, String worksID, int encourageType, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
			json.put("encourage_type", encourageType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_ENCOURAGE_WORKS, json.toString(), null, onResultListener);
	}
	
	/**
	 * type is sent as the given string beside user_id.
	 */
	public int queryHotWorksList(Context context, String userID, String type, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_HOT_WORKS, json.toString(), null, onResultListener);
	}
	
	/**
	 * Takes the paging pair as plain ints rather than a PageRequest, so there is no nested object
	 * that can be null. page_code 0 and page_row 0 are sent as given.
	 */
	public int queryDailyStar(Context context, String userID, String query_type, int page_code, int page_row, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("query_type", query_type);
			json.put("page_code", page_code);
			json.put("page_row", page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_DAILY_STAR, json.toString(), null, onResultListener);
	}
	
	/**
	 * Single user_id body, posted under CMD_QUERY_HOT_AUTHOR.
	 */
	public int queryHotAuthorList(Context context, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_HOT_AUTHOR, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same keys as queryAuthorWorks, posted under CMD_QUERY_WORKS_DETAIL_LIST.
	 */
	public int queryWorksDetail(Context context, String userID, String authorID, String authorNickName, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("author_id", authorID);
			json.put("author_nick_name", authorNickName);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * worksID is the tag here too. getListenWorksJson builds the same body for use inside a batch.
	 */
	public int listenWorks(Context context, String userID, String worksID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_LISTEN_WORKS, json.toString(), worksID, onResultListener);
	}
	
	/**
	 * md5 is passed through as given; nothing here computes it or checks it against the work.
	 */
	public int setWorksShare(Context context, String userID, String worksID, String md5, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
			json.put("md5", md5);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_SET_WORKS_SHARE, json.toString(), null, onResultListener);
	}
	
	/**
	 * background_image_id is sent as an int; share_content and md5 go as the given strings, under
	 * CMD_CHRISTMAS_SHARE.
	 */
	public int sharePostcard(Context context, String userID, String worksID, String md5, String share_content, int background_image_id, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
			json.put("md5", md5);
			json.put("share_content", share_content);
			json.put("background_image_id", background_image_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_CHRISTMAS_SHARE, json.toString(), null, onResultListener);
	}
	
	/**
	 * works_id is sent as a number parsed from the string. A non-numeric worksID throws
	 * NumberFormatException out of this method, since only JSONException is caught, and nothing is
	 * posted.
	 */
	public int setMVWorksShare(Context context, String userID, String worksID, String md5, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", Integer.parseInt(worksID));
			json.put("md5", md5);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_SET_WORKS_SHARE, json.toString(), null, onResultListener);
	}
	
	public int getRecommend(Context context, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_GET_RECOMMEND, json.toString(), null, onResultListener);
	}
	
	/**
	 * requestPackage must be non-null. The two works ids and the opponent's user id are copied
	 * unchanged.
	 */
	public int launchChallenge(Context context, LaunchChallengeRequestPackage requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("challenge_name", requestPackage.m_challenge_name);
			json.put("duration", requestPackage.m_duration);
			json.put("my_works_id", requestPackage.m_my_works_id);
			json.put("opponent_user_id", requestPackage.m_opponent_user_id);
			json.put("opponent_works_id", requestPackage.m_opponent_works_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_CHALLENGE_LAUNCH, json.toString(), null, onResultListener);
	}
	
	/**
	 * Two-key lookup of user_id and challenge_id, without a tag.
	 */
	public int queryChallengeInfo(Context context, String userID, String challengeID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("challenge_id", challengeID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_CHALLENGE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Current challenges for an author, paged; the history form below uses the same keys under
	 * another command.
	 */
	public int queryCurrentChallengeList(Context context, String userID, String authorID, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("author_id", authorID);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_CHALLENGE_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same body as queryCurrentChallengeList, posted under CMD_QUERY_HIS_CHALLENGE_LIST.
	 */
	public int queryHistoryChallengeList(Context context, String userID, String authorID, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("author_id", authorID);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_HIS_CHALLENGE_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * state is one more string key beside author and paging. A null state drops it, leaving the
	 * same shape as the current-list query.
	 */
	public int queryAllChallengeList(Context context, String userID, String authorID, String state, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("author_id", authorID);
			json.put("state", state);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_CHALLENGE_ALL_LIST, json.toString(), null, onResultListener);
	}

	/**
	 * Sends challenge_id and the works_id chosen by the voter. The return code says nothing about
	 * whether the vote counted.
	 */
	public int voteChallenge(Context context, String userID, String challengeID, String worksID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("challenge_id", challengeID);
			json.put("works_id", worksID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_CHALLENGE_VOTE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Arguments are renamed on the way into the body: weiboAccount becomes account_type, userID
	 * becomes uu_id and userPwd becomes request_token. registeWeiboUser uses the same account_type
	 * and uu_id keys.
	 */
	public int bindAccount(Context context, String userID, String userPwd, String weiboAccount, String userName,  OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("account_type", weiboAccount);
			json.put("uu_id", userID);
			json.put("request_token", userPwd);
			json.put("user_name", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_BIND_ACCOUNT, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same body and command as the Context form above.
	 */
	public int bindAccount(String userID, String userPwd, String weiboAccount, String userName, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("account_type", weiboAccount);
			json.put("uu_id", userID);
			json.put("request_token", userPwd);
			json.put("user_name", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_BIND_ACCOUNT, json.toString(), null, onResultListener);
	}
	
	/**
	 * find_key is sent as the search text with the paging pair; pageRequest must be non-null.
	 */
	public int findOpponentWorks(Context context, String userID, String findKey, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("find_key", findKey);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_FIND_OPPONENT_WORKS, json.toString(), null, onResultListener);
	}
	
	/**
	 * versionCode and platform are sent as the given strings; nothing here reads them from the
	 * device.
	 */
	public int upSuggestion(String userID, String versionCode, String content, String platform, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("version_code", versionCode);
			json.put("content", content);
			json.put("platform", platform);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_MESSAGE_SUGGESTION, json.toString(), null, onResultListener);
	}
	
	/**
	 * Single user_id body, posted under CMD_GET_RESPONSE_MESSAGE.
	 */
	public int getSuggestionResponse(Context context, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_GET_RESPONSE_MESSAGE, json.toString(), null, onResultListener);
	}
	
	/**
	 * position is sent as a string beside user_id.
	 */
	public int queryNewest(Context context, String userID, String position, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("position", position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_NEWEST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Lookup by song and singer name only; no user id is sent.
	 */
	public int queryRingID(Context context, String songName, String singerName, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("song_name", songName);
			json.put("singer_name", singerName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_FIND_RINGID, json.toString(), null, onResultListener);
	}
	
	/**
	 * The body carries only request_url, passed as given.
	 */
	public int queryPhoneNumber(Context context, String requestUrl, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("request_url", requestUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_FIND_PHONE_NUMBER, json.toString(), null, onResultListener);
	}
	
	/**
	 * Version and store code are sent for the server to compare; nothing here parses the reply.
	 */
	public int queryVersion(Context context, String verCode, String storeCode, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("ver_code", verCode);
			json.put("store_code", storeCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_UPDATE_VERSION, json.toString(), null, onResultListener);
	}
	
	/**
	 * age is a plain int here. mv_match_ModifySignUp takes an Integer instead, so there a null age
	 * drops the key.
	 */
	public int mv_match_SignUp(Context context, String user_id, String name, int age, String tel, String address, String province, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("name", name);
			json.put("age", age);
			json.put("tel", tel);
			json.put("address", address);
			json.put("province", province);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_SIGN_UP, json.toString(), null, onResultListener);
	}
	
	/**
	 * Takes boxed Integers, so any of them may be null. Each null one drops its key from the body;
	 * for example, a null order_type yields no order_type field while the others are still sent.
	 */
	public int mv_match_QueryWorksList(Context context,String user_id,String author_id,String author_nick_name,Integer order_type,
			Integer user_work_type, Integer page_code, Integer page_row, String work_classify ,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("author_id", author_id);
			json.put("author_nick_name", author_nick_name);
			json.put("order_type", order_type);
			json.put("user_work_type", user_work_type);
			json.put("page_code", page_code);
			json.put("page_row", page_row);
			json.put("work_classify", work_classify);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_QUERY_AUTHOR_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * works_id is parsed to a number, so a non-numeric string throws NumberFormatException before
	 * any post. vote_type stays a string.
	 */
	public int mv_match_Vote(Context context,String user_id,String works_id,String vote_type,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("vote_type", vote_type);
			json.put("works_id", Integer.parseInt(works_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_VOTE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same numeric parsing of works_id as mv_match_Vote.
	 */
	public int mv_match_Delete(Context context,String user_id,String works_id,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("works_id", Integer.parseInt(works_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_DELETE, json.toString(), null, onResultListener);
	}
	
	/**
	 * works_id is parsed to a number before comment_text is added; a parse failure means nothing
	 * is posted.
	 */
	public int mv_match_CommentWorks(Context context,String user_id,String works_id,String comment_text,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("works_id", Integer.parseInt(works_id));
			json.put("comment_text", comment_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_COMMENT_WORKS, json.toString(), null, onResultListener);
	}
	
	/**
	 * comment_id is parsed to a number here, while the general replyComment sends it as a string.
	 */
	public int mv_match_CommentReply(Context context,String user_id,String comment_id,String reply_text,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("comment_id", Integer.parseInt(comment_id));
			json.put("reply_text", reply_text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_COMMENT_REPLY, json.toString(), null, onResultListener);
	}
	
	/**
	 * Numeric works_id with boxed paging. A null page_code or page_row drops that key.
	 */
	public int mv_match_QueryWorksComment(Context context,String user_id,String works_id,Integer page_code,Integer page_row,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("works_id", Integer.parseInt(works_id));
			json.put("page_code", page_code);
			json.put("page_row", page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_QUERY_WORKS_COMMENT, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same as mv_match_QueryWorksComment, keyed by a numeric comment_id.
	 */
	public int mv_match_QueryCommentReply(Context context,String user_id,String comment_id,Integer page_code,Integer page_row,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("comment_id", Integer.parseInt(comment_id));
			json.put("page_code", page_code);
			json.put("page_row", page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_QUERY_COMMENT_REPLY, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same keys as mv_match_SignUp under the modify command. Because age is boxed, a null age is
	 * left out.
	 */
	public int mv_match_ModifySignUp(Context context, String user_id, String name,  Integer age, String tel, String address, String province, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("name", name);
			json.put("age", age);
			json.put("tel", tel);
			json.put("address", address);
			json.put("province", province);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_MODIFY_SIGN_UP, json.toString(), null, onResultListener);
	}
	
	public int mv_match_QuerySignUp(Context context, String user_id, String signup_id, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_QUERY_SIGN_UP, json.toString(), null, onResultListener);
	}
	
	
	/**
	 * Boxed paging pair; a null drops its key.
	 */
	public int mv_match_QueryRecommendWorks(Context context,String user_id, Integer page_code, Integer page_row,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("page_code", page_code);
			json.put("page_row", page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_QUERY_RECOMMEND_WORKS, json.toString(), null, onResultListener);
	}
	
	/**
	 * Single user_id body under CMD_MV_MATCH_QUERY_GAMEING_WORKS.
	 */
	public int mv_match_QueryGameingWorks(Context context,String user_id,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_QUERY_GAMEING_WORKS, json.toString(), null, onResultListener);
	}
	
	/**
	 * Sends login_name and user_pwd as given; the password is not transformed here.
	 */
	public int mv_match_Manager_Login(Context context,String user_id, String login_name, String user_pwd,OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("login_name", login_name);
			json.put("user_pwd", user_pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_MV_MATCH_MANAGER_LOGIN, json.toString(), null, onResultListener);
	}

	public int queryMainBoard(Context context, String user_id, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("board_type", user_id);
			json.put("page_code", page_index);
			json.put("page_row", page_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_MAIN_BOARD, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same three keys as queryMainBoard, posted under CMD_NEW_HOME.
	 */
	public int queryHomeNew(Context context, String user_id, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("board_type", user_id);
			json.put("page_code", page_index);
			json.put("page_row", page_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_NEW_HOME, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same three keys as queryMainBoard, posted under CMD_HOT_HOME.
	 */
	public int queryHomeHot(Context context, String user_id, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("board_type", user_id);
			json.put("page_code", page_index);
			json.put("page_row", page_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_HOT_HOME, json.toString(), null, onResultListener);
	}
	
	/**
	 * The search key is sent as condition, with int paging.
	 */
	public int searchHome(Context context, String key, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("condition", key);
			json.put("page_code", page_index);
			json.put("page_row", page_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_SEARCH_HOME, json.toString(), null, onResultListener);
	}
	
	public int querySubject(Context context, int user_id, String special_id, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("special_id", user_id);
			json.put("special_type", special_id);
			json.put("page_code", page_index);
			json.put("page_row", page_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_SUBJECT, json.toString(), null, onResultListener);
	}

	/** The older screens' form, with no special type. */
	public int querySubject(Context context, int special_id, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		// Forwards special_id into the int slot and null into the string slot, so the body has no
		// special_type key.
		return querySubject(context, special_id, null, page_index, page_number, onResultListener);
	}
	
	/**
	 * activity_make_list must be non-null. Each string is added in list order, so ["a","b"] is
	 * sent as ["a","b"], and an empty list still sends [].
	 */
	public int queryActMakeStarted(Context context, FindSoundStartedRequest requestPackage, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("activity_code", requestPackage.activity_code);
			json.put("zone_code", requestPackage.zone_code);
			JSONArray jsonArray = new JSONArray();
			for(String s : requestPackage.activity_make_list) {
				jsonArray.put(s);
			}
			json.put("activity_make_list", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_ACTIVITY_MAKE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Reports a batch of page visits in one request. infos must be non-null; an empty list sends
	 * an empty page_access_list. Each entry becomes one object, in list order.
	 */
	public int statisticsPage(Context context, ArrayList<StatisticsPageInfo> infos, String user_id, String dev_id, String store, String plateform, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("dev_id", dev_id);
			json.put("store_code", store);
			json.put("platform", plateform);
			JSONArray jsonArray = new JSONArray();
			for(StatisticsPageInfo info : infos) {
				JSONObject js = new JSONObject();
				js.put("page_level", info.page_level);
				js.put("page_code", info.page_code);
				js.put("entry_datetime", info.entry_datetime);
				js.put("exit_datetime", info.exit_datetime);
				jsonArray.put(js);
			}
			json.put("page_access_list", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_STATISTICS_PAGE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same pattern as statisticsPage, for click records sent in site_click_list. The four shared
	 * top-level keys are identical.
	 */
	public int statisticsAction(Context context, ArrayList<StatisticsActionInfo> infos, String user_id, String dev_id, String store, String plateform, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("dev_id", dev_id);
			json.put("store_code", store);
			json.put("platform", plateform);
			JSONArray jsonArray = new JSONArray();
			for(StatisticsActionInfo info : infos) {
				JSONObject js = new JSONObject();
				js.put("module_code", info.module_code);
				js.put("site", info.site);
				js.put("site_code", info.site_code);
				js.put("site_info", info.site_info);
				js.put("click_datetime", info.click_datetime);
				jsonArray.put(js);
			}
			json.put("site_click_list", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_STATISTICS_ACTION, json.toString(), null, onResultListener);
	}
	
	/**
	 * Two-key body of user_id and activity_code under CMD_POPULARIZE_ZONE.
	 */
	public int queryZoonList(Context context, String user_id, String activity_code, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("activity_code", activity_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_POPULARIZE_ZONE, json.toString(), null, onResultListener);
	}
	
	/**
	 * The caller picks the command, so one PopularizeRequest shape serves several listing
	 * commands. request.zone_make is sent under the key activity_make.
	 */
	public int queryPopuWorks(Context context, PopularizeRequest request, OnHttpResponseListener onResultListener, int cmd) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", request.user_id);
			json.put("activity_code", request.activity_code);
			json.put("zone_code", request.zone_code);
			json.put("activity_make", request.zone_make);
			json.put("order_type", request.order_type);
			json.put("condition", request.condition);
			json.put("page_code", request.page_code);
			json.put("page_row", request.page_row);
			json.put("board_order_type", request.board_order_type);
			json.put("group_code", request.group_code);
			json.put("teacher_code", request.teacher_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(cmd, json.toString(), null, onResultListener);
	}
	
	/**
	 * Reuses PopularizeRequest under other key names: zone_code is sent as province_code,
	 * condition as msg and group_code as event_id. The caller picks the command.
	 */
	public int queryChildrenMVWorks(Context context, PopularizeRequest request, OnHttpResponseListener onResultListener, int cmd){
		JSONObject json = new JSONObject();
		try {
			json.put("province_code", request.zone_code);
			json.put("msg", request.condition);
			json.put("page_code", request.page_code);
			json.put("page_row", request.page_row);
			json.put("event_id", request.group_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(cmd, json.toString(), null, onResultListener);
	}
	
	/**
	 * Paging comes as plain ints, and phone_id and province_name are sent as given.
	 */
	public int queryVoterList(Context context, String event_id, String phone_id, String province_name, String condition, int page_code, int page_row, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("event_id", event_id);
			json.put("phone_id", phone_id);
			json.put("province_name", province_name);
			json.put("condition", condition);
			json.put("page_code", page_code);
			json.put("page_row", page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_VOTER_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Four string keys under CMD_VOTER_VOTE; type is not checked here.
	 */
	public int voterVote(Context context, String event_id, String user_id, String phone_id, String type, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("event_id", event_id);
			json.put("user_id", user_id);
			json.put("phone_id", phone_id);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_VOTER_VOTE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Uses only five of PopularizeRequest's fields; its other fields are ignored here.
	 */
	public int queryPopuMusicList(Context context, PopularizeRequest request, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", request.user_id);
			json.put("activity_code", request.activity_code);
			json.put("zone_code", request.zone_code);
			json.put("page_code", request.page_code);
			json.put("page_row", request.page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_POPULARIZE_MUSIC_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Two-key check of user_id and activity_code.
	 */
	public int queryCheckUser(Context context, String user_id, String activity_code, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("activity_code", activity_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_CHECK_USER, json.toString(), null, onResultListener);
	}
	
	/**
	 * The body carries only activity_code.
	 */
	public int queryChristmas(Context context, String activity_code, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("activity_code", activity_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_CHRISTMAS, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same keys as queryAuthorWorks, posted under CMD_CHRISTMAS_WORKS.
	 */
	public int queryChristmasWorks(Context context, String user_id, String author_id, String author_nick_name, PageRequest pageRequest, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("author_id", author_id);
			json.put("author_nick_name", author_nick_name);
			json.put("page_code", pageRequest.m_page_code);
			json.put("page_row", pageRequest.m_page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_CHRISTMAS_WORKS, json.toString(), null, onResultListener);
	}

	/**
	 * Sends phone and code with the activity keys. The order of the put calls does not affect the
	 * request, since JSON object keys carry no order meaning.
	 */
	public int queryActivatUser(Context context, String user_id, String phone, String code, String zone_code, String activity_make, String activity_code, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("phone", phone);
			json.put("code", code);
			json.put("activity_code", activity_code);
			json.put("zone_code", zone_code);
			json.put("activity_make", activity_make);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_ACTIVED_USER, json.toString(), null, onResultListener);
	}
	
	/**
	 * The caller picks the command. works_id is an int, so no parsing step can fail here.
	 */
	public int queryPopuPoll(Context context, String user_id, int works_id, String activity_code, String zone_code, String activity_make, OnHttpResponseListener onResultListener, int cmd) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("works_id", works_id);
			json.put("activity_code", activity_code);
			json.put("zone_code", zone_code);
			json.put("activity_make", activity_make);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(cmd, json.toString(), null, onResultListener);
	}
	
	/**
	 * Four string keys under CMD_QUERY_CHILDREN_MV_VOTE.
	 */
	public int queryChildMVPoll(Context context, String user_id, String event_id, String phone_id, String type, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("event_id", event_id);
			json.put("phone_id", phone_id);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_CHILDREN_MV_VOTE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Three string keys under CMD_QUERY_SAY_STAR.
	 */
	public int querySayStar(Context context, String user_id, String activity_code, String activity_make, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("activity_code", activity_code);
			json.put("activity_make", activity_make);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_SAY_STAR, json.toString(), null, onResultListener);
	}
	
	/**
	 * info must be non-null; its nine fields are copied one to one into the body.
	 */
	public int queryUserJoin(Context context, PopularizeUserJoinInfo info, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", info.user_id);
			json.put("name", info.name);
			json.put("sex", info.sex);
			json.put("native_place", info.native_place);
			json.put("seat", info.seat);
			json.put("phone", info.phone);
			json.put("activity_code", info.activity_code);
			json.put("zone_code", info.zone_code);
			json.put("activity_make", info.activity_make);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_SING_UP_FOR, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same body and command as the Context form of queryMainBoard.
	 */
	public int queryMainBoard(String user_id, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("board_type", user_id);
			json.put("page_code", page_index);
			json.put("page_row", page_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_MAIN_BOARD, json.toString(), null, onResultListener);
	}
	
	/**
	 * Posts under CMD_QUERY_ALL_SONG_BY_SPELL_EX, the same command as queryAllSongBrief, with
	 * spell_type added.
	 */
	public int queryAllSongSpellBrief(String userID, String spellKey, String spellType, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("spell_key", spellKey);
			json.put("spell_type", spellType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL_EX, json.toString(), null, onResultListener);
	}
	
	/**
	 * Among the LightHttp2 overloads, only this one and the singer variant allow a null lightHttp.
	 * A null falls back to postLightHttp on this instance's client and returns its code. A given
	 * client is used directly, and 1 is returned.
	 */
	public int queryAllSongSpellBrief(LightHttp2 lightHttp, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String body = json.toString();
		int isStartSuccess;
		if(lightHttp == null) {
			isStartSuccess = postLightHttp(KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL, body, null, onResultListener);
		} else {
			lightHttp.post(KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL, KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL), body, onResultListener, null);
			isStartSuccess = 1;
		}

		return isStartSuccess;
	}
	
	/**
	 * Same pattern as the EX song query, with singer_type instead of spell_type.
	 */
	public int queryAllSingerSpellBrief(String userID, String spellKey, String singerType, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("spell_key", spellKey);
			json.put("singer_type", singerType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL_EX, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same null fallback as the song variant, for CMD_QUERY_ALL_SINGER_BY_SPELL.
	 */
	public int queryAllSingerSpellBrief(LightHttp2 lightHttp, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String body = json.toString();
		int isStartSuccess;
		if(lightHttp == null) {
			isStartSuccess = postLightHttp(KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL, body, null, onResultListener);
		} else {
			lightHttp.post(KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL, KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL), body, onResultListener, null);
			isStartSuccess = 1;
		}
		return isStartSuccess;
	}
	
	/**
	 * accountType is sent under the key login_name.
	 */
	public int queryBoundList(Context context, String userID, String accountType, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("login_name", accountType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_BOUND_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same body as queryByUserID and as the postGeneralCommand overload without a Context: only
	 * user_id, under the caller's command.
	 */
	public int postGeneralCommand(Context context, int cmd, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(cmd, json.toString(), null, onResultListener);
	}
	
	/**
	 * page_num is sent under the key board_type, posted under CMD_QUERY_USER_RANKING.
	 */
	public int postHotList(Context context, String userID, int page_num, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("board_type", page_num);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_USER_RANKING, json.toString(), null, onResultListener);
	}
	
	/**
	 * The caller picks the command, and activity_code is sent under the key media_code.
	 */
	public int queryPopularizeList(Context context, int cmd, String userID, String activity_code, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("media_code", activity_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(cmd, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same as the Context form above.
	 */
	public int postGeneralCommand(int cmd, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(cmd, json.toString(), null, onResultListener);
	}
	
	/**
	 * Generic user-id request on a caller-supplied LightHttp2. lightHttp must be non-null, there
	 * is no fallback, and 1 is returned once post returns.
	 */
	public int postCommandLight(LightHttp2 lightHttp, int cmd, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String body = json.toString();
		lightHttp.post(cmd, KalaOKProtocol.getCommandURL(cmd), body, onResultListener, null);

		return 1;
	}
	
	/**
	 * Two user ids, the requester and the author, under CMD_QUERY_TRENDS_NOREAD_COUNT.
	 */
	public int queryTrendsNoreadCount(Context context, String userId, String authorUserId, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("author_user_id", authorUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_TRENDS_NOREAD_COUNT, json.toString(), null, onResultListener);
	}
	
	/**
	 * infoId is sent under the key info_code.
	 */
	public int queryDelNotify(Context context, String userId, String infoId, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("info_code", infoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_DEL_NOTIFY, json.toString(), null, onResultListener);
	}
	
	/**
	 * Two-key body of user_id and song_code.
	 */
	public int queryReport(Context context, String user_id, String song_code, OnHttpResponseListener onResultListener){
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("song_code", song_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_REPORT, json.toString(), null, onResultListener);
	}
	
	/**
	 * Int paging with trends_user_id as the subject.
	 */
	public int queryTrendsWorksList(Context context, String userID, String trends_user_id, int page_code, int page_row, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("trends_user_id", trends_user_id);
			json.put("page_code", page_code);
			json.put("page_row", page_row);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postLightHttp(KalaOKProtocol.CMD_QUERY_TRENDS_WORKS_LIST, json.toString(), null, onResultListener);
	}
	
	/**
	 * Only the IMSI string is sent; no user id goes with it.
	 */
	public int findPhoneFromImsi(Context context, String imsi, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("imsi", imsi);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same command as the four-argument queryAllSongSpellBrief, but without spell_type.
	 */
	public int queryAllSongBrief(String userID, String spellKey, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("spell_key", spellKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL_EX, json.toString(), null, onResultListener);
	}
	
	/**
	 * Two-key body of user_id and topic_code under CMD_QUERY_ALL_TOPIC_SONG_CODE_EX.
	 */
	public int queryAllTopicSong(String userID, String topicCode, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("topic_code", topicCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_ALL_TOPIC_SONG_CODE_EX, json.toString(), null, onResultListener);
	}
	
	/**
	 * page_type is sent under board_type, beside int paging.
	 */
	public int queryUserBoardList(Context context, String userID, int page_type, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("board_type", page_type);
			json.put("page_code", page_index);
			json.put("page_row", page_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_USER_BOARD_LIST, json.toString(), null, onResultListener);
	}
	/**
	 * attentionuserID is sent under follow_user_id, the same key followUser uses.
	 */
	public int queryIsAttention(Context context, String userID, String attentionuserID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("follow_user_id", attentionuserID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_USER_IS_ATTENTION, json.toString(), null, onResultListener);
	}
	
	/**
	 * source_type is an int sent unchanged, with no range check.
	 */
	public int queryUserIsCrbted(Context context, String userId, String phone, int source_type, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("phone", phone);
			json.put("source_type", source_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_USER_IS_CRBTED, json.toString(), null, onResultListener);
	}
	
	/**
	 * subscribe_type is sent as subscriber_type and systemMent as user_level. None of the ints is
	 * range-checked here.
	 */
	public int setUserOpenCrbt(Context context, String userId, String phone, int phone_type, int subscribe_type,int systemMent,int source_type, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("phone", phone);
			json.put("phone_type", phone_type);
			json.put("subscriber_type", subscribe_type);
			json.put("user_level", systemMent);
			json.put("source_type", source_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_SET_USER_OPEN_CRBT, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same keys as setUserOpenCrbt without the subscription and level fields.
	 */
	public int setUserCloseCrbt(Context context, String userId, String phone, int phone_type, int source_type, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("phone", phone);
			json.put("phone_type", phone_type);
			json.put("source_type", source_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_SET_USER_CLOSE_CRBT, json.toString(), null, onResultListener);
	}

	/**
	 * Multipart upload with the same missing-file handling as uploadMyWorks. When the file is
	 * absent, onException(0, ...) is called before returning 255, and nothing is posted.
	 */
	public int upLoadUserCrbt(Context context, String userID, int opDeflt, String ring_name, String phone, HttpComm.OnProgressListener onProgressListener, String province_id, String song_code, String fileName, OnHttpPostListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("upload_op_deflt", opDeflt);
			json.put("ring_name", ring_name);
			json.put("phone", phone);
			json.put("province_id", province_id);
			json.put("song_code", song_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		int isStartSuccess;
		Map<String, File> files = new HashMap<String, File>();
		
		File file = new File(fileName);
		if(!file.exists()) {
			isStartSuccess = 255;
			if(onResultListener != null) {
				onResultListener.onException(0, new Exception("file not exists!"));
			}
		} else {
			params.put("data", body);
			files.put(file.getName(), file);
			// Passes false for the flag but still hands over the caller's progress listener. The
			// file is keyed by its bare name.
			isStartSuccess = httpClient.postHttp(context, KalaOKProtocol.CMD_UPLOAD_USER_CRBT, KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_UPLOAD_USER_CRBT), null, params, files, false, onProgressListener, onResultListener);
		}

		
		return isStartSuccess;
	}
	
	/**
	 * Only the phone and source_type are sent; the code itself is produced on the server side of
	 * this command.
	 */
	public int sendVirifyCode(Context context, String phone, int source_type, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("source_type", source_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_SEND_VERIFY_CODE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Sends phone and code for CMD_CHECK_VERIFY_CODE; nothing is compared locally.
	 */
	public int checkVirifyCode(Context context, String phone, String code, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_CHECK_VERIFY_CODE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Single user_id body under CMD_QUERY_NOREAD_COMMEND.
	 */
	public int queryNoreadCommendCount(Context context, String userID, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_NOREAD_COMMEND, json.toString(), null, onResultListener);
	}
	
	/**
	 * userID is sent under the key user_name, beside account_type.
	 */
	public int removeUserBind(Context context, String userID, String weiboAccount, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_name", userID);
			json.put("account_type", weiboAccount);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_USER_REMOVE_BIND, json.toString(), null, onResultListener);
	}
	
	/**
	 * 所有作品列表接口
	 */
	public int queryAllWorksList(Context context, String userID, int page_type, int page_index, int page_number, OnHttpResponseListener onResultListener) {
		// page_type is sent under order_type, beside int paging.
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("order_type", page_type);
			json.put("page_code", page_index);
			json.put("page_row", page_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postLightHttp(KalaOKProtocol.CMD_QUERY_ALL_WORKS_LISST, json.toString(), null, onResultListener);
	}

	/**
	 * Single user_id body under CMD_QUERY_BOARD_LOGO_LIST.
	 */
	public int queryBoardLogoList(Context context, String userID, OnHttpResponseListener onResultListener) {
	    JSONObject json = new JSONObject();
	    try {
	        json.put("user_id", userID);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }

	    return postLightHttp(KalaOKProtocol.CMD_QUERY_BOARD_LOGO_LIST, json.toString(), null, onResultListener);
	}
	/**
	 * Single user_id body under CMD_QUERY_WORKS_TYPE.
	 */
	public int queryWorksType(Context context, String userID, OnHttpResponseListener onResultListener) {
	    JSONObject json = new JSONObject();
	    try {
	        json.put("user_id", userID);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }

	    return postLightHttp(KalaOKProtocol.CMD_QUERY_WORKS_TYPE, json.toString(), null, onResultListener);
	}
	/**
	 * classify is sent as works_type_code with int paging; no user id is sent.
	 */
	public int queryWorksByType(Context context, String classify, int page_index, int page_number, OnHttpResponseListener onResultListener) {
	    JSONObject json = new JSONObject();
	    try {
	        json.put("works_type_code", classify);
	        json.put("page_code", page_index);
	        json.put("page_row", page_number);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }

	    return postLightHttp(KalaOKProtocol.CMD_QUERY_WORKS_BY_TYPE, json.toString(), null, onResultListener);
	}
	/**
	 * Two-key body of user_id and phone under CMD_QUERY_IS_CRBT_USER.
	 */
	public int queryIsCrbtUser(Context context, String userID, String phone, OnHttpResponseListener onResultListener) {
	    JSONObject json = new JSONObject();
	    try {
	        json.put("user_id", userID);
	        json.put("phone", phone);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }

	    return postLightHttp(KalaOKProtocol.CMD_QUERY_IS_CRBT_USER, json.toString(), null, onResultListener);
	}
	/**
	 * Same two keys as queryIsCrbtUser, posted under CMD_SEND_SUBSCRIBE_SMS.
	 */
	public int sendSubscribeSms(Context context, String userID, String phone, OnHttpResponseListener onResultListener) {
	    JSONObject json = new JSONObject();
	    try {
	        json.put("user_id", userID);
	        json.put("phone", phone);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }

	    return postLightHttp(KalaOKProtocol.CMD_SEND_SUBSCRIBE_SMS, json.toString(), null, onResultListener);
	}
	/**
	 * Adds random_key to the user_id and phone keys, sent as given.
	 */
	public int ordingSubscribe(Context context, String userID, String phone, String random_key, OnHttpResponseListener onResultListener) {
	    JSONObject json = new JSONObject();
	    try {
	        json.put("user_id", userID);
	        json.put("phone", phone);
	        json.put("random_key", random_key);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }

	    return postLightHttp(KalaOKProtocol.CMD_ORDING_SUBSCRIBE, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same keys as queryTrendsNoreadCount, posted under CMD_QUERY_WORKS_TRENDS.
	 */
	public int queryWorksTrends(Context context, String userId, String authorUserId, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("author_user_id", authorUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_WORKS_TRENDS, json.toString(), null, onResultListener);
	}
	
	/**
	 * Same keys again, posted under CMD_QUERY_COMMENT_TRENDS.
	 */
	public int queryCommentTrends(Context context, String userId, String authorUserId, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("author_user_id", authorUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_COMMENT_TRENDS, json.toString(), null, onResultListener);
	}
	
	/**
	 * The body is a single key field; a null key argument leaves the body as {}.
	 */
	public int queryParamterValue(Context context, String key, OnHttpResponseListener onResultListener) {
		
		JSONObject json = new JSONObject();
		try {
			json.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postLightHttp(KalaOKProtocol.CMD_QUERY_PARAMTER_VALUE, json.toString(), null, onResultListener);
	}
	
	/**
	 * flower_count is an int sent unchanged; nothing here checks it against a balance.
	 */
	public int queryExchangerFlower(Context context, String userID, int flowercount, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("flower_count", flowercount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_KB_EXCHANGER_FLOWER, json.toString(), null, onResultListener);
	}

	/**
	 * Two-key body of user_id and province.
	 */
	public int editUserProvince(Context context, String userID, String province, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("province", province);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_EDIT_USER_PROVINCE, json.toString(), null, onResultListener);
	}
	
    /**
     * No user id is sent; the device and store fields describe the install.
     */
    public int registeVisitor(Context context, String termType, String storeCode, String verCode,
                              String devId, OnHttpResponseListener onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("term_type", termType);
            json.put("store_code", storeCode);
            json.put("ver_code", verCode);
            json.put("dev_id", devId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postLightHttp(KalaOKProtocol.CMD_REGISTE_VISITOR, json.toString(), null, onResultListener);
    }

    /**
     * openID becomes uu_id and weiboAccount becomes account_type, the same keys bindAccount sends.
     */
    public int registeWeiboUser(Context context, String weiboAccount, String openID, String userId, String userName,
                                  String termType, String storeCode, String verCode, String province,
                                  String devId, OnHttpResponseListener onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("account_type", weiboAccount);
            json.put("uu_id", openID);
            json.put("user_id", userId);
            json.put("user_name", userName);
            json.put("term_type", termType);
            json.put("store_code", storeCode);
            json.put("ver_code", verCode);
            json.put("province", province);
            json.put("dev_id", devId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postLightHttp(KalaOKProtocol.CMD_REGISTE_WEIBO, json.toString(), null, onResultListener);
    }
    
    /**
     * logonType is sent as login_type together with the name and password as given.
     */
    public int userNameLogon(Context context, String logonType, String userId, String userName,
                              String userPwd, String verCode, String province, OnHttpResponseListener onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("login_type", logonType);
            json.put("user_id", userId);
            json.put("user_name", userName);
            json.put("user_pwd", userPwd);
            json.put("ver_code", verCode);
            json.put("province", province);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postLightHttp(KalaOKProtocol.CMD_USERNAME_LOGON, json.toString(), null, onResultListener);
    }
    
    /**
     * A works_id of 0 means no work: the key is left out, so a report not tied to a work sends
     * only user_id, tip_type and tip_desc.
     */
    public int kalaokInform(Context context, String userID, int works_id, int tip_type, String tip_desc, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
            if(works_id!=0){
            	json.put("works_id", works_id);
            }
            json.put("tip_type", tip_type);
            json.put("tip_desc", tip_desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postLightHttp(KalaOKProtocol.CMD_KALAOK_INFORM, json.toString(), null, onResultListener);
    }
    
    /**
     * Single user_id body under CMD_QUERY_HOME_RECOMMEND.
     */
    public int queryHomeRecommendInfo(Context context, String userID, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postLightHttp(KalaOKProtocol.CMD_QUERY_HOME_RECOMMEND, json.toString(), null, onResultListener);
    }
    
    /**
     * Sends the account fields together with the password question and answer, all as given
     * strings.
     */
    public int registAckUser(Context context, String termType, String storeCode, String verCode,
    								String devId, String province, String userName, String userPwd,
    								String pwdQustion, String pwdAnswer, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("term_type", termType);
			json.put("store_code", storeCode);
			json.put("ver_code", verCode);
			json.put("dev_id", devId);
			json.put("province", province);
			json.put("user_name", userName);
			json.put("user_pwd", userPwd);
			json.put("pwd_question", pwdQustion);
			json.put("pwd_answer", pwdAnswer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postLightHttp(KalaOKProtocol.CMD_REGIST_ACK_USER, json.toString(), null, onResultListener);
    }
    
    /**
     * The body carries only user_name.
     */
    public int queryQuestionAndAnswer(Context context, String userName, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("user_name", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_QUERY_QUESTION_ANSWER, json.toString(), null, onResultListener);
    }
    
    /**
     * ifEditUserName is an int sent unchanged beside the new name, password and question fields.
     */
    public int editUsernameAndPassword(Context context, String userID, String userName, String userPwd,
										String pwdQustion, String pwdAnswer, int ifEditUserName, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("user_name", userName);
			json.put("user_pwd", userPwd);
			json.put("pwd_question", pwdQustion);
			json.put("pwd_answer", pwdAnswer);
			json.put("if_edit_user_name", ifEditUserName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_EDIT_USERNAME_PASSWORD, json.toString(), null, onResultListener);
    }
    
    /**
     * The body carries only file_path, the same value upLoadFile sends under that key.
     */
    public int queryPathUploadLength(Context context, String filePath, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("file_path", filePath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_GET_FILE_LENGTH, json.toString(), null, onResultListener);
    }
    
    /**
     * Two-key body of media_code and user_id.
     */
    public int queryUserWorksBySongCode(Context context, String mediaCode, String userId, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("media_code", mediaCode);
			json.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_N_QUERY_USER_SONG_BY_CODE, json.toString(), null, onResultListener);
    }
    
    /**
     * Int ordering and paging beside media_code, with no user id.
     */
    public int queryWorksBySongCode(Context context, String mediaCode, int orderType, int pageCode, int pageRow, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("media_code", mediaCode);
			json.put("order_type", orderType);
			json.put("page_code", pageCode);
			json.put("page_row", pageRow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_N_QUERY_SONG_BY_CODE, json.toString(), null, onResultListener);
    }
    
    /**
     * worksId is the only body field and also the tag, boxed to an Integer for the tag. The caller
     * picks the command.
     */
    public int queryPlayingAct(Context context, int cmd, int worksId, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("works_id", worksId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(cmd, json.toString(), worksId, onResultListener);
    }
    
    /**
     * The body carries only recommend_type.
     */
    public int queryRecommendsByType(Context context, int recommend_type, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
    	try {
			json.put("recommend_type", recommend_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_N_QUERY_RECOMMEND_BY_TYPE, json.toString(), null, onResultListener);
	}
    
    /**
     * filePath is the local file that is read. file_path is the string sent in the JSON, put under
     * both file_path and works_path. Missing-file handling matches uploadMyWorks, and the flag is
     * true, as there.
     */
    public int upLoadFile(Context context, String userID, String filePath, String file_path, OnHttpPostListener onResultListener, HttpComm.OnProgressListener onProgressListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("file_path", file_path);
			json.put("works_path", file_path);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		String body = json.toString();
		
		Map<String, String> params = new HashMap<String, String>();
		int isStartSuccess;
		Map<String, File> files = new HashMap<String, File>();
		
		File file = new File(filePath);
		if(!file.exists()) {
			isStartSuccess = 255;
			if(onResultListener != null) {
				onResultListener.onException(0, new Exception("file not exists!"));
			}
		} else {
			params.put("data", body);
			files.put(file.getName(), file);
			isStartSuccess = httpClient.postHttp(context, KalaOKProtocol.CMD_UPLOAD_FILE, KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_UPLOAD_FILE), null, params, files, true, onProgressListener, onResultListener);
		}

		
		return isStartSuccess;
    }
    
    /**
     * search_type with int paging; no user id is sent.
     */
    public int searchKeyRecommend(Context context, int searchType, int pageIndex, int pageSize, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("search_type", searchType);
			json.put("page_code", pageIndex);
			json.put("page_row", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_SEACH_KEY_RECOMMEND, json.toString(), null, onResultListener);
    }
    
    /**
     * The search key is sent under relation_value.
     */
    public int addSearchLog(Context context, String userId, int searchType, String key, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("search_type", searchType);
			json.put("relation_value", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_INSEART_SEARCH_KEY, json.toString(), null, onResultListener);
    }
    
    /**
     * Single user_id body under CMD_GET_REMOTE_TIME.
     */
    public int getRemoteTime(Context context, String userId, OnHttpResponseListener onResultListener) {
    	JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postLightHttp(KalaOKProtocol.CMD_GET_REMOTE_TIME, json.toString(), null, onResultListener);
    }
    
    /**
     * Single user_id body under CMD_QUERY_CHAT_RULE.
     */
    public int queryChatRule(String userID, OnHttpResponseListener onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postLightHttp(KalaOKProtocol.CMD_QUERY_CHAT_RULE, json.toString(), null, onResultListener);
    }

    /**
     * flag is sent as rule_flag, unchanged.
     */
    public int updateChatRule(String userID, int flag, OnHttpResponseListener onResultListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userID);
            json.put("rule_flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postLightHttp(KalaOKProtocol.CMD_UPDATE_CHAT_RULE, json.toString(), null, onResultListener);
    }
    
    /**
     * type is sent under restrictType and provinceKey under restrictName.
     */
    public int querySystemProvince(int type, String provinceKey, OnHttpResponseListener onResultListener) {
		JSONObject json = new JSONObject();
		
		try {
			json.put("restrictType", type);
			json.put("restrictName", provinceKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return postLightHttp(KalaOKProtocol.CMD_QUERY_SYSTEM_PROVINCE, json.toString(), null, onResultListener);
	}
    
    public int queryUserWorks(Context context, String authorId, String authorNickName, int pageIndex, int pageSize, OnHttpResponseListener onResultListener){
    	JSONObject json = new JSONObject();
		try {
			json.put("user_id", authorId);				//这个位置设置 userId
			json.put("author_id", authorNickName);
			json.put("page_code", pageIndex);	
			json.put("page_row", pageSize);	
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return postLightHttp(KalaOKProtocol.CMD_QUERY_USER_WORKS, json.toString(), null, onResultListener);
    }

	/** 
	 * 构造AppMultCmd接口使用的AppMultMessageUnit对象
	 */
    public AppMultMessageUnit getListenWorksJson(String userID, String worksID) {
		// Builds one unit for appMultCmd instead of posting. The unit's cmdUrl is the last two
		// path segments of the full command URL; for example, a URL ending ".../works/listen"
		// gives "works/listen". String.split drops trailing empty strings, so a trailing slash
		// adds no empty segment. A URL with fewer than two segments would throw
		// ArrayIndexOutOfBoundsException.
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String body = json.toString();
		// Only cmd, cmdUrl and body are filled; these are exactly the three values appMultCmd
		// reads from each unit.
		AppMultMessageUnit messageUnit = new AppMultMessageUnit();
		messageUnit.cmd = KalaOKProtocol.CMD_LISTEN_WORKS;
		
		String[] url_arr = KalaOKProtocol.getCommandURL(messageUnit.cmd).split("/");
		messageUnit.cmdUrl = url_arr[url_arr.length - 2] + "/" + url_arr[url_arr.length - 1];
		messageUnit.body = body;
		
		return messageUnit;
	}
    
	/**
	 * Same body as queryUserInfo, wrapped as a unit with the same two-segment URL rule.
	 */
	public AppMultMessageUnit getQueryUserInfoJson(String userID) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		AppMultMessageUnit messageUnit = new AppMultMessageUnit();
		messageUnit.cmd = KalaOKProtocol.CMD_QUERY_USER_INFO;
		String[] url_arr = KalaOKProtocol.getCommandURL(messageUnit.cmd).split("/");
		messageUnit.cmdUrl = url_arr[url_arr.length - 2] + "/" + url_arr[url_arr.length - 1];
		messageUnit.body = body;
		
		return messageUnit;
	}
	
	/**
	 * Same body as queryPlayerInfo, as a batch unit.
	 */
	public AppMultMessageUnit getQueryPlayInfoJson(String userID) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		AppMultMessageUnit messageUnit = new AppMultMessageUnit();
		messageUnit.cmd = KalaOKProtocol.CMD_QUERY_PLAYER_INFO;
		String[] url_arr = KalaOKProtocol.getCommandURL(messageUnit.cmd).split("/");
		messageUnit.cmdUrl = url_arr[url_arr.length - 2] + "/" + url_arr[url_arr.length - 1];
		messageUnit.body = body;
		
		return messageUnit;
	}
	
	/**
	 * Same body as queryWorksInfo. A unit carries no tag, so the worksID tag of the direct form is
	 * not reproduced.
	 */
	public AppMultMessageUnit getQueryWorksInfoJson(String userID, String worksID) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("works_id", worksID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		AppMultMessageUnit messageUnit = new AppMultMessageUnit();
		messageUnit.cmd = KalaOKProtocol.CMD_QUERY_WORKS_INFO;
		String[] url_arr = KalaOKProtocol.getCommandURL(messageUnit.cmd).split("/");
		messageUnit.cmdUrl = url_arr[url_arr.length - 2] + "/" + url_arr[url_arr.length - 1];
		messageUnit.body = body;
		
		return messageUnit;
	}
	
	/**
	 * Same three keys as queryPictureList, as a batch unit.
	 */
	public AppMultMessageUnit getQueryPictureListJson(String userID, String type, String queryUserId) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userID);
			json.put("type", type);
			json.put("query_user_id", queryUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		AppMultMessageUnit messageUnit = new AppMultMessageUnit();
		messageUnit.cmd = KalaOKProtocol.CMD_QUERY_PICTURE_LIST;
		String[] url_arr = KalaOKProtocol.getCommandURL(messageUnit.cmd).split("/");
		messageUnit.cmdUrl = url_arr[url_arr.length - 2] + "/" + url_arr[url_arr.length - 1];
		messageUnit.body = body;
		
		return messageUnit;
	}
	
	/**
	 * Has the four keys of querySongInfo but not its extra fixed key. m_media_format must be
	 * non-null.
	 */
	public AppMultMessageUnit getQuerySongInfoJson(QuerySongInfoRequestPackage requestPackage) {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", requestPackage.m_user_id);
			json.put("media_code", requestPackage.m_media_code);
			json.put("code_speed", requestPackage.m_media_format.m_code_speed);
			json.put("format", requestPackage.m_media_format.m_format);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String body = json.toString();
		AppMultMessageUnit messageUnit = new AppMultMessageUnit();
		messageUnit.cmd = KalaOKProtocol.CMD_QUERY_SONG_INFO;
		String[] url_arr = KalaOKProtocol.getCommandURL(messageUnit.cmd).split("/");
		messageUnit.cmdUrl = url_arr[url_arr.length - 2] + "/" + url_arr[url_arr.length - 1];
		messageUnit.body = body;
		
		return messageUnit;
	}
	
	
}
