package com.torrono.imusic.kalaok.comm;

import org.apache.http.Header;

/**
 * Callbacks of an HttpComm request: the reply, or the exception that ended it. A listener of the
 * older screens is also handed to LightHttp requests: their callbacks come on to these.
 */
public interface OnHttpPostListener extends OnHttpResponseListener
{
	/**
	 * cmd is the request's command id and code the reply's status.
	 */
	void onHttpRespondContent(int cmd, int code, String content);

	void onException(int cmd, Exception e);

	default void onHttpRespondContent(int cmd, int code, String content, Header[] headers, Object obj)
	{
		onHttpRespondContent(cmd, code, content);
	}

	default void onException(int cmd, Exception e, Object obj)
	{
		onException(cmd, e);
	}
}
