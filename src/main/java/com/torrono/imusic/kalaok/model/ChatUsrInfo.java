/*
 * A plain value holder for one chat contact row. It stores the user's id, name and logo string; a
 * summary of that user's last message (content, type, status, date string and id); a response
 * value; a server id; and an unread count. It offers getters, setters and a toString over all
 * eleven fields. Unlike ChatMsgInfo, this class does not implement Serializable, so it can't be
 * passed where a Serializable is required.
 */
package com.torrono.imusic.kalaok.model;

/**
 * ⽤户表
 * 
 */

public class ChatUsrInfo {

    private String mUsrId;

    private String mUsrName;

    private String mUsrLogo;

    private String mLastMsgContent;

    /**
     * The last-message type and status start at 0, and the class applies no named constants to
     * them.
     */
    private int mLastMsgType = 0;

    private int mLastMsgStatus = 0;

    /**
     * Defaults to the string "0" rather than null, matching the date default in ChatMsgInfo.
     */
    private String mLastMsgDate = "0";

    private long mLastMsgId;

    private int mResponseValue;

    private String mServerId;
    
    /**
     * Starts at 0; the setter stores any int, including negatives, so callers keep the count in
     * range.
     */
    private int mNotReadNum = 0;

    public ChatUsrInfo() {
        super();
    }

    /**
     * Takes eleven arguments in the same order as the field declarations and assigns them without
     * checks; swapping two same-typed arguments, such as the two int codes, compiles silently.
     */
    public ChatUsrInfo(String mUsrId, String mUsrName, String mUsrLogo, String mLastMsgContent, int mLastMsgType,
            int mLastMsgStatus, String mLastMsgDate, long mLastMsgId, int mResponseValue, String mServerId, int mNotReadNum) {

        super();
        this.mUsrId = mUsrId;
        this.mUsrName = mUsrName;
        this.mUsrLogo = mUsrLogo;
        this.mLastMsgContent = mLastMsgContent;
        this.mLastMsgType = mLastMsgType;
        this.mLastMsgStatus = mLastMsgStatus;
        this.mLastMsgDate = mLastMsgDate;
        this.mLastMsgId = mLastMsgId;
        this.mResponseValue = mResponseValue;
        this.mServerId = mServerId;
        this.mNotReadNum = mNotReadNum;
    }

    public String getmUsrId() {

        return mUsrId;
    }

    public void setmUsrId(String mUsrId) {

        this.mUsrId = mUsrId;
    }

    public String getmUsrName() {

        return mUsrName;
    }

    public void setmUsrName(String mUsrName) {

        this.mUsrName = mUsrName;
    }

    public String getmUsrLogo() {

        return mUsrLogo;
    }

    public void setmUsrLogo(String mUsrLogo) {

        this.mUsrLogo = mUsrLogo;
    }

    public String getmLastMsgContent() {

        return mLastMsgContent;
    }

    public void setmLastMsgContent(String mLastMsgContent) {

        this.mLastMsgContent = mLastMsgContent;
    }

    public int getmLastMsgType() {

        return mLastMsgType;
    }

    public void setmLastMsgType(int mLastMsgType) {

        this.mLastMsgType = mLastMsgType;
    }

    public int getmLastMsgStatus() {

        return mLastMsgStatus;
    }

    public void setmLastMsgStatus(int mLastMsgStatus) {

        this.mLastMsgStatus = mLastMsgStatus;
    }

    public String getmLastMsgDate() {

        return mLastMsgDate;
    }

    public void setmLastMsgDate(String mLastMsgDate) {

        this.mLastMsgDate = mLastMsgDate;
    }

    public long getmLastMsgId() {

        return mLastMsgId;
    }

    public void setmLastMsgId(long mLastMsgId) {

        this.mLastMsgId = mLastMsgId;
    }

    public int getmResponseValue() {

        return mResponseValue;
    }

    public void setmResponseValue(int mResponseValue) {

        this.mResponseValue = mResponseValue;
    }

    public String getmServerId() {

        return mServerId;
    }

    public void setmServerId(String mServerId) {

        this.mServerId = mServerId;
    }

    public int getmNotReadNum() {
        return mNotReadNum;
    }

    public void setmNotReadNum(int mNotReadNum) {
        this.mNotReadNum = mNotReadNum;
    }

    @Override
    public String toString() {

        // Prints every field, including the unread count; null strings appear as "null".
        return "ChatUsrInfo [mUsrId=" + mUsrId + ", mUsrName=" + mUsrName + ", mUsrLogo=" + mUsrLogo
                + ", mLastMsgContent=" + mLastMsgContent + ", mLastMsgType=" + mLastMsgType + ", mLastMsgStatus="
                + mLastMsgStatus + ", mLastMsgDate=" + mLastMsgDate + ", mLastMsgId=" + mLastMsgId
                + ", mResponseValue=" + mResponseValue + ", mServerId=" + mServerId + ", mNotReadNum=" +mNotReadNum+ "]";
    }

}
