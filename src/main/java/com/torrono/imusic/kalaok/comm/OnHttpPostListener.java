package com.torrono.imusic.kalaok.comm;

/**
 * Callbacks of an HttpComm request: the reply, or the exception that ended it.
 */
public interface OnHttpPostListener
{
	/**
	 * cmd is the request's command id and code the reply's status.
	 */
	void onHttpRespondContent(int cmd, int code, String content);

	void onException(int cmd, Exception e);
}
