// Stand-in for the microblog SDK's OAuth 2 result: lets the app's code run; nothing signs in, so a
// fresh one reports a failed sign-in.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/**
 * Result of a sign-in: status (0 is success), open id, access token and its lifetime in seconds.
 */
public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status = 1;
	private String openid;
	private String accessToken;
	private String expiresIn;

	public int getStatus() {
		return status;
	}

	public String getOpenid() {
		return openid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
