// Stand-in for the messenger SDK's text body: lets the app's code run; it only holds the text.
package com.tencent.mm.sdk.openapi;

/**
 * A text message's body.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
