// Stand-in for the messenger SDK's API handle: lets the app's code run.
package im.yixin.sdk.api;

/**
 * Handle on the messenger app: registers the app and sends requests to it.
 */
public interface IYXAPI {
	boolean registerApp();

	boolean sendRequest(SendMessageToYX.Req req);
}
