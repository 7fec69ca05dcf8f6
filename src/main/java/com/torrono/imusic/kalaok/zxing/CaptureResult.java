package com.torrono.imusic.kalaok.zxing;

/**
 * What a scanned code asks for: its forward type (e.g. "bind_ack") and the content for it.
 */
public class CaptureResult {
	private String mType;
	private Object mContent;

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public Object getmContent() {
		return mContent;
	}

	public void setmContent(Object mContent) {
		this.mContent = mContent;
	}
}
