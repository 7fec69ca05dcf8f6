// Stand-in for the microblog SDK's error type: lets the app's code run.
package com.weibo.net;

/**
 * Error reported by the microblog service.
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
}
