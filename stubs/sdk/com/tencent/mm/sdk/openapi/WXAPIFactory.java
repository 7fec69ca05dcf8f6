// Stand-in for the messenger SDK's factory: lets the app's code run; the handle it returns talks
// to nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Creates the handle on the messenger app for an app id.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
		};
	}
}
