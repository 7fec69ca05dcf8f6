// Stand-in for the microblog SDK's entry point: signs in, posts and lists friends without the
// service. The sign-in is granted to the account named by the system property "kalaok.sina.uid"
// (default 1000000001) and every post is accepted (logged under the tag "Weibo"); that account's
// friends are the system property "kalaok.sina.friends" (name:sex, sex m or f, separated by
// commas), paged and searched for a token of its sign-in. All answer later on the main looper, as
// the real one calls back once the service has answered.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * The microblog service: signs the user in and posts a status with the token it gave.
 */
public class Weibo {
	/** System property naming the account every sign-in grants. */
	private static final String UID_PROPERTY = "kalaok.sina.uid";
	private static final String DEFAULT_UID = "1000000001";
	/** System property listing that account's friends. */
	private static final String FRIENDS_PROPERTY = "kalaok.sina.friends";
	/** Lifetime of a granted token, in seconds. */
	private static final String EXPIRES_IN = "86400";

	private static Weibo sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Result of a sign-in: onComplete gets uid, access_token and expires_in (seconds).
	 */
	public static interface AuthListener {
		void onComplete(Bundle values);

		void onError(WeiboException e);
	}

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	/**
	 * Signs the user in for the app whose page is redirectUri; the sign-in is granted.
	 */
	public void authorize(Activity activity, String redirectUri, final AuthListener listener) {
		final String uid = System.getProperty(UID_PROPERTY, DEFAULT_UID);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", "sina-" + uid + "-" + System.currentTimeMillis());
				values.putString("expires_in", EXPIRES_IN);
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Posts the status for the token's account; the post is accepted and answered with it.
	 */
	public void update(Context context, String accessToken, final String status,
			final AsyncWeiboRunner.RequestListener listener) {
		Log.i("Weibo", "update: " + status);
		answer("{\"id\":" + System.currentTimeMillis() + ",\"text\":" + JSONObject.quote(status) + "}", listener);
	}

	/**
	 * The token's friends from the cursor on, count of them: {total_number, next_cursor (0 after
	 * the last), users:[{screen_name, gender, profile_image_url}]}; an error for a token it did not
	 * grant.
	 */
	public void friends(Context context, String accessToken, int cursor, int count,
			AsyncWeiboRunner.RequestListener listener) {
		String[] friends = friendsOf(accessToken);
		StringBuilder users = new StringBuilder();
		for (int i = cursor; friends != null && i < Math.min(cursor + count, friends.length); i++) {
			String[] f = friends[i].split(":");
			users.append(i == cursor ? "" : ",").append("{\"screen_name\":").append(JSONObject.quote(f[0]))
					.append(",\"gender\":\"").append(f[1]).append("\",\"profile_image_url\":\"\"}");
		}
		answer(friends == null ? null : "{\"total_number\":" + friends.length + ",\"next_cursor\":"
				+ (cursor + count < friends.length ? cursor + count : 0) + ",\"users\":[" + users + "]}", listener);
	}

	/**
	 * The token's friends whose names hold q: [{screen_name}]; an error for a token it did not grant.
	 */
	public void searchFriends(Context context, String accessToken, String q, AsyncWeiboRunner.RequestListener listener) {
		String[] friends = friendsOf(accessToken);
		StringBuilder users = new StringBuilder();
		for (int i = 0; friends != null && i < friends.length; i++) {
			String name = friends[i].split(":")[0];
			if (name.contains(q)) {
				users.append(users.length() == 0 ? "" : ",").append("{\"screen_name\":").append(JSONObject.quote(name)).append("}");
			}
		}
		answer(friends == null ? null : "[" + users + "]", listener);
	}

	/** The friends of the account whose sign-in gave the token, or null for another token. */
	private String[] friendsOf(String accessToken) {
		if (accessToken == null || !accessToken.startsWith("sina-" + System.getProperty(UID_PROPERTY, DEFAULT_UID) + "-")) {
			return null;
		}
		String friends = System.getProperty(FRIENDS_PROPERTY, "");
		return friends.isEmpty() ? new String[0] : friends.split(",");
	}

	/** Answers the listener on the main looper: the response, or an error when there is none. */
	private void answer(final String response, final AsyncWeiboRunner.RequestListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (response == null) {
					listener.onError(new WeiboException());
				} else {
					listener.onComplete(response);
				}
			}
		});
	}
}
