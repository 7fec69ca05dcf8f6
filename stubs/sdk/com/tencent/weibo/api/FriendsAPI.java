// Stand-in for the microblog SDK's friends API: lists the friends of the account that signed in
// through OAuthV2AuthorizeActivity, from the system property "kalaok.tencent.friends" (name:sex,
// sex m or f, separated by commas), paged as the service pages them.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

/**
 * The friends of a signed-in account.
 */
public class FriendsAPI {

	/**
	 * reqnum friends of the account of oAuth from startindex on, as the service answers them:
	 * {ret, data:{hasnext (0 while more follow), info:[{nick, name, sex (1 m, 2 f), head}]}}, each
	 * friend counted (mode and install 0, as the app asks). Null for a token no sign-in gave.
	 */
	public String idollist(OAuthV2 oAuth, int reqnum, int startindex, int mode, int install) {
		String token = oAuth.getAccessToken();
		if (token == null || !token.startsWith("tencent-" + oAuth.getOpenid() + "-")) {
			return null;
		}
		String list = System.getProperty("kalaok.tencent.friends", "");
		String[] friends = list.isEmpty() ? new String[0] : list.split(",");
		StringBuilder info = new StringBuilder();
		for (int i = startindex; i < Math.min(startindex + reqnum, friends.length); i++) {
			String[] f = friends[i].split(":");
			info.append(i == startindex ? "" : ",").append("{\"nick\":").append(JSONObject.quote(f[0])).append(",\"name\":")
					.append(JSONObject.quote(f[0])).append(",\"sex\":").append("m".equals(f[1]) ? 1 : 2).append(",\"head\":\"\"}");
		}
		return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"hasnext\":" + (startindex + reqnum < friends.length ? 0 : 1)
				+ ",\"info\":[" + info + "]}}";
	}
}
