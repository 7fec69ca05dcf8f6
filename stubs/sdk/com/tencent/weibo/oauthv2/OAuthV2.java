// Stand-in for the microblog SDK's OAuth 2 state: lets the app's code run. A fresh one has not
// signed in (status 1); OAuthV2AuthorizeActivity fills it in when it grants the sign-in.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/**
 * State of a sign-in: the app's redirect page, status (0 is success), open id, access token and
 * its lifetime in seconds.
 */
public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	String redirectUri;
	int status = 1;
	String openid;
	String accessToken;
	String expiresIn;

	public OAuthV2() {
	}

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public int getStatus() {
		return status;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
