/*
 * Bean for one entry in a vote listing: phone ID, rank, player name, description, picture,
 * province, city, vote count and event ID. Each field has a plain getter and setter with no
 * checks.
 */
package com.torrono.imusic.kalaok.model;

public class VoterInfo {

	// 用户id
	private String mPhoneID;

	// 投票名次
	private int mRank;

	// 用户昵称
	private String mPlayerName;

	// 用户介绍
	private String mPlayerDes;

	// 用户照片
	private String mPlayerPicture;

	// 省
	private String mProvince;

	// 城市
	private String mCity;

	// 得票数
	private int mVote;

	// 投票ID
	private String mEventID;

	/**
	 * Rank is stored as given. Nothing here derives it from mVote or keeps the two consistent.
	 */
	public int getmRank() {
		return mRank;
	}

	public void setmRank(int mRank) {
		this.mRank = mRank;
	}

	public String getmEventID() {
		return mEventID;
	}

	public void setmEventID(String mEventID) {
		this.mEventID = mEventID;
	}

	public String getmPhoneID() {
		return mPhoneID;
	}

	public void setmPhoneID(String mPhoneID) {
		this.mPhoneID = mPhoneID;
	}

	public String getmPlayerName() {
		return mPlayerName;
	}

	public void setmPlayerName(String mPlayerName) {
		this.mPlayerName = mPlayerName;
	}

	public String getmPlayerDes() {
		return mPlayerDes;
	}

	public void setmPlayerDes(String mPlayerDes) {
		this.mPlayerDes = mPlayerDes;
	}

	public String getmPlayerPicture() {
		return mPlayerPicture;
	}

	public void setmPlayerPicture(String mPlayerPicture) {
		this.mPlayerPicture = mPlayerPicture;
	}

	public String getmProvince() {
		return mProvince;
	}

	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public int getmVote() {
		return mVote;
	}

	/**
	 * Any int is accepted, including a negative count.
	 */
	public void setmVote(int mVote) {
		this.mVote = mVote;
	}

}
