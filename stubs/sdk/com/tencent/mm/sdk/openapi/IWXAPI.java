// Stand-in for the messenger SDK's API handle: registers the app and sends requests to the
// messenger app (see WXAPIFactory for what the handle answers).
package com.tencent.mm.sdk.openapi;

/**
 * Handle on the messenger app, as returned by WXAPIFactory.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
