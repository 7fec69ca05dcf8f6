/*
 * A mutable holder for one item: a local numeric id, a media code, song and singer names, a singer
 * logo string, a local file path and a remote URL. It exposes these only through getters and
 * setters, with no checks.
 */
package com.torrono.imusic.kalaok.model;

public class CrbtDiayUnit {
	
	/**
	 * Without a constructor, this is 0 and every string is null until set.
	 */
	private long    mLocalID;	
	private String	mMediaCode;	
	private String  mSongname;
	private String  mSingername;
	private String  mSingerLogo;
	private String  mLocalPath;
	private String  mRemoteUrl;
	
	public long getmLocalID() {
		return mLocalID;
	}
	public void setmLocalID(long mLocalID) {
		this.mLocalID = mLocalID;
	}
	public String getmMediaCode() {
		return mMediaCode;
	}
	public void setmMediaCode(String mMediaCode) {
		this.mMediaCode = mMediaCode;
	}
	public String getmSongname() {
		return mSongname;
	}
	public void setmSongname(String mSongname) {
		this.mSongname = mSongname;
	}
	public String getmSingername() {
		return mSingername;
	}
	public void setmSingername(String mSingername) {
		this.mSingername = mSingername;
	}
	public String getmSingerLogo() {
		return mSingerLogo;
	}
	public void setmSingerLogo(String mSingerLogo) {
		this.mSingerLogo = mSingerLogo;
	}
	public String getmLocalPath() {
		return mLocalPath;
	}
	public void setmLocalPath(String mLocalPath) {
		this.mLocalPath = mLocalPath;
	}
	public String getmRemoteUrl() {
		return mRemoteUrl;
	}
	public void setmRemoteUrl(String mRemoteUrl) {
		this.mRemoteUrl = mRemoteUrl;
	}
	
	
	

}
