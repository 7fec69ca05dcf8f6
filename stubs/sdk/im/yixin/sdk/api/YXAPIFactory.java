// Stand-in for the messenger SDK's factory: lets the app's code run; the handle it returns sends
// nothing and reports false.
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
				return false;
			}

			@Override
			public boolean sendRequest(SendMessageToYX.Req req) {
				return false;
			}
		};
	}
}
