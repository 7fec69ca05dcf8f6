// Stand-in for the messenger SDK's factory: the handle it returns stands for an installed messenger
// app, which takes the app's registration and every request (it sends nothing).
package im.yixin.sdk.api;

import android.content.Context;

/**
 * Creates the handle on the messenger app for an app id.
 */
public class YXAPIFactory {
	public static IYXAPI createYXAPI(Context context, String appId) {
		return new IYXAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMessageToYX.Req req) {
				return true;
			}
		};
	}
}
