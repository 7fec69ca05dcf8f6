// Stand-in for the social network SDK's entry point: signs in and publishes without the service.
// The sign-in is granted to the account named by the system property "kalaok.renren.uid" (default
// 200000001) and every feed is accepted; both answer later on the main looper, as the real one
// calls back once the service has answered.
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The social network for one app: signs the user in and publishes a feed with the token it gave.
 */
public class Renren {
	/** System property naming the account every sign-in grants. */
	private static final String UID_PROPERTY = "kalaok.renren.uid";
	private static final String DEFAULT_UID = "200000001";
	/** Lifetime of a granted token, in seconds. */
	private static final String EXPIRES_IN = "86400";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Result of a sign-in: onComplete gets uid, access_token and expires_in (seconds).
	 */
	public static interface AuthListener {
		void onComplete(Bundle values);

		void onError(String message);
	}

	/**
	 * Result of a request: the service's answer, or its error message.
	 */
	public static interface RequestListener {
		void onComplete(String response);

		void onError(String message);
	}

	public Renren(Context context) {
	}

	/**
	 * Signs the user in; the sign-in is granted.
	 */
	public void authorize(Activity activity, final AuthListener listener) {
		final String uid = System.getProperty(UID_PROPERTY, DEFAULT_UID);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", "renren-" + uid + "-" + System.currentTimeMillis());
				values.putString("expires_in", EXPIRES_IN);
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Publishes a feed (message and link) for the token's account; it is accepted.
	 */
	public void publishFeed(String accessToken, String message, String url, final RequestListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{\"post_id\":" + System.currentTimeMillis() + "}");
			}
		});
	}
}
