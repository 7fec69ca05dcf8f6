// Stand-in for the messenger SDK's message: lets the app's code run; it only holds what the app
// sets.
package im.yixin.sdk.api;

/**
 * A message to share: its body, title, description and thumbnail image bytes.
 */
public class YXMessage {
	public String title;
	public String description;
	public byte[] thumbData;

	private final YXWebPageMessageData messageData;

	public YXMessage(YXWebPageMessageData messageData) {
		this.messageData = messageData;
	}
}
