// Stand-in for the microblog SDK's post API: posts nothing; every post is accepted and answered
// with ret 0, as the service answers a post it took.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Posts to the microblog for a signed-in account.
 */
public class TweetAPI {

	/**
	 * Posts the text for the account of oAuth; returns the service's JSON answer (ret 0 is
	 * success).
	 */
	public String add(OAuthV2 oAuth, String content) {
		return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + System.currentTimeMillis() + "\"}}";
	}
}
