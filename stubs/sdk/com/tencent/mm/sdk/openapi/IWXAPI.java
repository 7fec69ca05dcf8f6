// Stand-in for the messenger SDK's API handle: lets the app's code run; the app only passes it on.
package com.tencent.mm.sdk.openapi;

/**
 * Handle on the messenger app, as returned by WXAPIFactory.
 */
public interface IWXAPI {
}
