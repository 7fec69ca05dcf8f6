// Stand-in for the messenger SDK's music body: lets the app's code run; it only holds the link.
package com.tencent.mm.sdk.openapi;

/**
 * A piece of music's body: the page that plays it.
 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
}
