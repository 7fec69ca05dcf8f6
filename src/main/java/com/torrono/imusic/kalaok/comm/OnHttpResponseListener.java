package com.torrono.imusic.kalaok.comm;

import org.apache.http.Header;

/**
 * Callbacks of a LightHttp or LightHttp2 request: the reply, or the exception that ended it.
 */
public interface OnHttpResponseListener
{
	/**
	 * cmd is the request's command id, code the reply's status, obj the tag given with the
	 * request. headers is null for LightHttp2.
	 */
	void onHttpRespondContent(int cmd, int code, String content, Header[] headers, Object obj);

	void onException(int cmd, Exception e, Object obj);
}
