// Stand-in for the messenger SDK's factory: the handle it returns stands for an installed messenger
// app, which takes the app's registration and every message (it sends nothing).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Creates the handle on the messenger app for an app id.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return true;
			}
		};
	}
}
