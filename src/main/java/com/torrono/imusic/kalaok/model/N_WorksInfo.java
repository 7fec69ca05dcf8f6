/*
 * Plain data holder for one work of a song's works list: ids, author details, media address,
 * marks, counts and MV fields. It has no behavior, so whatever code builds it must set each field
 * itself.
 */
package com.torrono.imusic.kalaok.model;

/**
 * A work of a song's works list, with its author, marks and counts.
 */
public class N_WorksInfo
{
	public String mWorksID;
	public String mWorksName;
	public String mUserID;
	public String mMediaCode;
	public String mNickname;
	public String mLocalWorksID;
	public int mIsOpen;
	public String mTimeStamp;
	public String mMediaUrl;
	public int mListenCount;
	public int mCommentCount;
	public String mAuthorLogo;
	public int mMark;
	public String mDefeatPercent;
	public int mIsLocalUpLoad;
	public int mAvgMark;
	public String mSex;
	public String mGradeName;
	public String mWorksDesc;
	public int mFlowerCount;
	public int rankno;
	public int if_mv;
	public String works_mv_url;
}
