// Stand-in for the messenger SDK's message: lets the app's code run; it only holds what the app
// sets.
package com.tencent.mm.sdk.openapi;

/**
 * A message to share: its body (text or music), title, description and thumbnail image bytes.
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/**
	 * The body of a message.
	 */
	public static interface IMediaObject {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
