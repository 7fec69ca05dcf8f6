// Stand-in for the messenger SDK's send-message request: lets the app's code run; it only holds
// what the app sets.
package im.yixin.sdk.api;

/**
 * Holder of the request that sends a message.
 */
public class SendMessageToYX {

	/**
	 * Request to send a message: transaction tag, the message and the scene (1 is the friends'
	 * timeline).
	 */
	public static class Req {
		public String transaction;
		public YXMessage message;
		public int scene;
	}
}
