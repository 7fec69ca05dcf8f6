package com.torrono.imusic.kalaok.tools;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.report.ReportInformation;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.GrobalParamDatabase;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's session state: the login account, the user and player info, the report queue, the
 * sync stamps and the text-file cache.
 */
public class HomeModel {
	public LoginAccount m_login_account = null;
	public UserInfo m_user_info = null;
	public PlayerInfo m_player_info = null;

	private ReportInformation m_report_information = new ReportInformation();
	/** Time of the last successful data sync, keyed by its index ("song", "topic"...). */
	private HashMap<String, Long> m_cur_stamp = new HashMap<String, Long>();
	/** Stamps of the sync commands (HomeConstant.SYNC_*): the server's newest, and those of the data held. */
	private HashMap<Integer, Integer> m_newest_stamp = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> m_access_stamp = new HashMap<Integer, Integer>();

	/**
	 * The account's user id, visitors included; null when there is no account.
	 */
	public String getUserId() {
		if (m_login_account == null) {
			return null;
		}
		return m_login_account.m_userID;
	}

	public UserInfo getUserInfo() {
		return m_user_info;
	}

	public PlayerInfo getPlayerInfo() {
		return m_player_info;
	}

	public LoginAccount getLoginAccount() {
		return m_login_account;
	}

	/**
	 * True for a logged-in account that is not a visitor.
	 */
	public boolean isLogin() {
		return m_login_account != null && m_login_account.m_isLogin
				&& !m_login_account.m_isVisitor;
	}

	/**
	 * Forgets the account in memory and the one stored in config.dat and user_info.dat.
	 */
	public void logout(Context context) {
		m_login_account = null;
		m_user_info = null;
		m_player_info = null;
		AppTools.clearAccountInfo(context);
		AppTools.clearUserAccountFromCache();
	}

	public ReportInformation getReportInformation() {
		return m_report_information;
	}

	public String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		return tm.getDeviceId();
	}

	/**
	 * Stores the bundle in parameter.db under the class name.
	 */
	public void writeGrobalParam(Context context, String class_name, Bundle values) {
		GrobalParamDatabase database = new GrobalParamDatabase(context);
		database.write(class_name, values);
		database.closeDatabase();
	}

	public Bundle readGrobalParam(Context context, String class_name) {
		GrobalParamDatabase database = new GrobalParamDatabase(context);
		Bundle values = database.read(class_name);
		database.closeDatabase();
		return values;
	}

	/** A value of the app's profile (config.dat), or defValue. */
	public String readProfile(Context context, String key, String defValue) {
		return CommonTools.readPreference(key, defValue, context, "config.dat");
	}

	public void writeProfile(Context context, String key, String value) {
		CommonTools.writePreference(key, value, context, "config.dat");
	}

	/** Takes the server's newest stamps from its Command-Timestamp header text. */
	public void updateNewestStamp(String text) {
		m_newest_stamp.putAll(loadCommandStamp(text));
	}

	/** Records the stamp of the data now held for the sync command. */
	public void updateAccessStamp(int command, int stamp) {
		m_access_stamp.put(command, stamp);
	}

	/** True when the data held for the sync command is as new as the server's newest known. */
	public boolean isNewestCommand(int command) {
		Integer held = m_access_stamp.get(command);
		Integer newest = m_newest_stamp.get(command);
		return held != null && (newest == null || held >= newest);
	}

	/** The first sync command whose data is older than the server's, or 0 when none is. */
	public int getSyncCommand() {
		for (int command = HomeConstant.SYNC_RECOMMEND_SONG_LIST; command <= HomeConstant.SYNC_ALL_SONG; command++) {
			if (m_newest_stamp.containsKey(command) && !isNewestCommand(command)) {
				return command;
			}
		}
		return 0;
	}

	/** True once the data of app_index has been brought up to date in this run. */
	public boolean isLastCommand(String app_index) {
		return m_cur_stamp.containsKey(app_index);
	}

	/**
	 * Records now as the time the data of app_index was last brought up to date.
	 */
	public void updateCurStamp(String app_index) {
		m_cur_stamp.put(app_index, System.currentTimeMillis());
	}

	/**
	 * Parses the Command-Timestamp header text, e.g. "[[1,1],[2,1],[3,1]]", into {syncType: stamp}.
	 * Empty or malformed text gives an empty map.
	 */
	public HashMap<Integer, Integer> loadCommandStamp(String text) {
		HashMap<Integer, Integer> stamps = new HashMap<Integer, Integer>();
		if (text == null || text.trim().length() == 0) {
			return stamps;
		}
		try {
			JSONArray array = new JSONArray(text.trim());
			for (int i = 0; i < array.length(); i++) {
				JSONArray pair = array.getJSONArray(i);
				stamps.put(pair.getInt(0), pair.getInt(1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stamps;
	}

	/**
	 * A cache file is valid when it exists under the cache directory and is not empty.
	 */
	public boolean isValidTextFileCache(String filename) {
		File file = new File(getTextFileCachePath(filename));
		return file.isFile() && file.length() > 0;
	}

	/**
	 * The cached text, or null when the file is missing.
	 */
	public String ReadTextFileCache(String filename) {
		return CommonTools.loadTextfile(getTextFileCachePath(filename));
	}

	public void writeTextFileCache(String filename, String content) {
		CommonTools.saveTextfile(getTextFileCachePath(filename), content);
	}

	private String getTextFileCachePath(String filename) {
		return String.format("%s/%s", HomeConstant.getCacheDir(), filename);
	}
}
