// Stand-in for the microblog SDK's entry point: signs in and posts without the service. The
// sign-in is granted to the account named by the system property "kalaok.sina.uid" (default
// 1000000001) and every post is accepted; both answer later on the main looper, as the real one
// calls back once the service has answered.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * The microblog service: signs the user in and posts a status with the token it gave.
 */
public class Weibo {
	/** System property naming the account every sign-in grants. */
	private static final String UID_PROPERTY = "kalaok.sina.uid";
	private static final String DEFAULT_UID = "1000000001";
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
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{\"id\":" + System.currentTimeMillis() + ",\"text\":" + JSONObject.quote(status) + "}");
			}
		});
	}
}
