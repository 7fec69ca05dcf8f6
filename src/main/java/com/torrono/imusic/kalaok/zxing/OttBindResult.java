package com.torrono.imusic.kalaok.zxing;

/**
 * Body of a "bind_ack" code: the id and account type of the account to bind to.
 */
public class OttBindResult {
	private String mUUID;
	private String mAccountType;

	public String getmUUID() {
		return mUUID;
	}

	public void setmUUID(String mUUID) {
		this.mUUID = mUUID;
	}

	public String getmAccountType() {
		return mAccountType;
	}

	public void setmAccountType(String mAccountType) {
		this.mAccountType = mAccountType;
	}
}
