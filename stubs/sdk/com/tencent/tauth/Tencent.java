// Stand-in for the messenger's open SDK: shares without the messenger app. Every share is accepted
// and answered later on the main looper, as the real one answers when the app returns.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The messenger for one app id: shares a link or a piece of music to a chat or to the user's zone.
 */
public class Tencent {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Shares to a chat what the params describe (req_type, title, targetUrl, ...); accepted.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		accept(listener);
	}

	/**
	 * Shares to the user's zone what the params describe; accepted.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		accept(listener);
	}

	private void accept(final IUiListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{\"ret\":0}");
			}
		});
	}
}
