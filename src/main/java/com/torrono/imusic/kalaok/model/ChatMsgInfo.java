/*
 * A serializable value holder for one chat message: a numeric id and type, the content text, a
 * duration, content type and status codes, a date kept as a string, a response value, a server id
 * and a user id. It has plain getters and setters and a toString that prints every field. The
 * integer constants give send status codes 0 to 3 and send type codes 0 to 2; no field in this
 * class is bound to them by code, so callers decide where those codes are stored.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

public class ChatMsgInfo implements Serializable {

    /**
     * Held fixed at 1L so that serialized instances stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final int SEND_STATUS_FAIL = 0;

    public static final int SEND_STATUS_DOING = 1;

    public static final int SEND_STATUS_SUCCESS = 2;

    public static final int SEND_STATUS_REFUSED = 3;

    public static final int SEND_TYPE_MESSAGE = 0;

    public static final int SEND_TYPE_AUDIO = 1;

    public static final int SEND_TYPE_IMAGE = 2;

    private long mMsgId;

    private int mMsgType;

    private String mMsgContent;

    /**
     * Stays 0 until it is set, because neither the no-argument constructor nor the setter enforces
     * a unit or a range.
     */
    private int mMsgDuration = 0;

    private int mContentType = 0;

    private int mContentStatus = 0;

    /**
     * Starts as the string "0" rather than null, so toString and callers see "0" until a real date
     * is set.
     */
    private String mMsgDate = "0";

    private int mResponseValue;

    private String mServerId;

    private String mUsrId;

    public ChatMsgInfo() {

	super();
    }

    /**
     * Copies all ten arguments straight into the fields in declaration order, without checks; null
     * strings are kept as given.
     */
    public ChatMsgInfo(long mMsgId, int mMsgType, String mMsgContent, int mMsgDuration, int mContentType,
	    int mContentStatus, String mMsgDate, int mResponseValue, String mServerId, String mUsrId) {

	super();
	this.mMsgId = mMsgId;
	this.mMsgType = mMsgType;
	this.mMsgContent = mMsgContent;
	this.mMsgDuration = mMsgDuration;
	this.mContentType = mContentType;
	this.mContentStatus = mContentStatus;
	this.mMsgDate = mMsgDate;
	this.mResponseValue = mResponseValue;
	this.mServerId = mServerId;
	this.mUsrId = mUsrId;
    }

    public long getmMsgId() {

	return mMsgId;
    }

    public void setmMsgId(long mMsgId) {

	this.mMsgId = mMsgId;
    }

    public int getmMsgType() {

	return mMsgType;
    }

    public void setmMsgType(int mMsgType) {

	this.mMsgType = mMsgType;
    }

    public String getmMsgContent() {

	return mMsgContent;
    }

    public void setmMsgContent(String mMsgContent) {

	this.mMsgContent = mMsgContent;
    }

    public int getmMsgDuration() {

	return mMsgDuration;
    }

    public void setmMsgDuration(int mMsgDuration) {

	this.mMsgDuration = mMsgDuration;
    }

    public int getmContentType() {

	return mContentType;
    }

    public void setmContentType(int mContentType) {

	this.mContentType = mContentType;
    }

    public int getmContentStatus() {

	return mContentStatus;
    }

    public void setmContentStatus(int mContentStatus) {

	this.mContentStatus = mContentStatus;
    }

    public String getmMsgDate() {

	return mMsgDate;
    }

    public void setmMsgDate(String mMsgDate) {

	this.mMsgDate = mMsgDate;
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

    public String getmUsrId() {

	return mUsrId;
    }

    public void setmUsrId(String mUsrId) {

	this.mUsrId = mUsrId;
    }

    @Override
    public String toString() {

	// String concatenation turns null fields into the text "null", so this is safe to log on a
	// partly filled object.
	return "ChatMsgInfo [mMsgId=" + mMsgId + ", mMsgType=" + mMsgType + ", mMsgContent=" + mMsgContent
		+ ", mMsgDuration=" + mMsgDuration + ", mContentType=" + mContentType + ", mContentStatus="
		+ mContentStatus + ", mMsgDate=" + mMsgDate + ", mResponseValue=" + mResponseValue + ", mServerId="
		+ mServerId + ", mUsrId=" + mUsrId + "]";
    }

}
