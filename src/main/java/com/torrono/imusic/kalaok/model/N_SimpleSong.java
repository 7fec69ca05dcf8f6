package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * A song of the play list: author, work, media code, addresses and MV flag.
 */
public class N_SimpleSong implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String mAuthorId;
	public String mWorkId;
	public String mMediaCode;
	public String mWorksUrl;
	public String mUserName;
	public String mWorksName;
	public int isMV;
	public String mMVUrl;
}
