/*
 * Serializable record of one saved work: author and works IDs, nickname, work name, an MV flag,
 * download URLs and a local ID. SongListStorage keys it by works ID and stores it as an
 * eight-position JSON array, and SimpleSongComParetor orders it by local ID.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * 作品收藏实体
 * 
 */
public class SimpleSong implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    private String mAuthorID; // 作者ID

    public long getmLocalID()
    {
        return mLocalID;
    }

    public void setmLocalID(long mLocalID)
    {
        this.mLocalID = mLocalID;
    }

    /**
     * Key in SongListStorage's table, so two songs with the same works ID cannot both be stored.
     */
    private String mWorksID; // 作品ID

    public String getmAuthorID()
    {
        return mAuthorID;
    }

    public void setmAuthorID(String mAuthorID)
    {
        this.mAuthorID = mAuthorID;
    }

    public String getmWorksID()
    {
        return mWorksID;
    }

    public void setmWorksID(String mWorkID)
    {
        this.mWorksID = mWorkID;
    }

    public String getmNickName()
    {
        return mNickName;
    }

    public void setmNickName(String mNickName)
    {
        this.mNickName = mNickName;
    }

    public String getmWorkName()
    {
        return mWorkName;
    }

    public void setmWorkName(String mWorkName)
    {
        this.mWorkName = mWorkName;
    }

    public int getmIsMV()
    {
        return mIsMV;
    }

    public void setmIsMV(int mIsMV)
    {
        this.mIsMV = mIsMV;
    }

    private String mNickName; // 昵称

    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    private String mWorkName; // 作品名

    private int mIsMV; // 是否是MV：1、是MV，0、不是

    private String mWorkUrl; // 作品下载地址

    private String mMvUrl; // mv下载地址

    /**
     * addOneSong in SongListStorage sets this to the current time in milliseconds for works not
     * yet stored. Larger values sort first.
     */
    private long mLocalID; // 歌曲本地ID

    public String getmWorkUrl()
    {
        return mWorkUrl;
    }

    public void setmWorkUrl(String mWorkUrl)
    {
        this.mWorkUrl = mWorkUrl;
    }

    public String getmMvUrl()
    {
        return mMvUrl;
    }

    public void setmMvUrl(String mMvUrl)
    {
        this.mMvUrl = mMvUrl;
    }

    /**
     * Object.clone copies each field into a new instance and shares the referenced strings. The
     * class implements Cloneable, so the declared exception is not thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
