// Stand-in for the microblog SDK's request runner: lets the app's code run; only its listener
// type is used.
package com.weibo.net;

import java.io.IOException;

/**
 * Runner of microblog requests; results come back through a RequestListener.
 */
public class AsyncWeiboRunner {

	/**
	 * Receives the outcome of one request: the response text, or an I/O or service error.
	 */
	public static interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
