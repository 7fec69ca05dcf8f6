// Stand-in for the messenger SDK's send-message request: lets the app's code run; it only holds
// what the app sets.
package com.tencent.mm.sdk.openapi;

/**
 * Holder of the request that sends a message.
 */
public class SendMessageToWX {

	/**
	 * Request to send a message: transaction tag, the message and the scene (0 a chat, 1 the
	 * friends' timeline).
	 */
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
