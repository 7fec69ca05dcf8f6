package com.torrono.imusic.kalaok.xmpp;

/**
 * Receipt of a sent chat message: the packet id of the message, its send result (0 delivered,
 * 2 refused by the peer, other failed) and the id the chat server gave it.
 */
public class ChatResponse {
	private long mPackageId;
	private int mSendResult;
	private String mServiceId;

	public long getmPackageId() {
		return mPackageId;
	}

	public void setmPackageId(long packageId) {
		mPackageId = packageId;
	}

	public int getmSendResult() {
		return mSendResult;
	}

	public void setmSendResult(int sendResult) {
		mSendResult = sendResult;
	}

	public void setmServiceId(String serviceId) {
		mServiceId = serviceId;
	}
}
