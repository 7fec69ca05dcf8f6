// Stand-in for the microblog SDK's sign-in screen: shows nothing and grants the sign-in to the
// account named by the system property "kalaok.tencent.openid" (default 000...001, 32 digits).
// Started for a result with the OAuthV2 as extra "oauth", it finishes at once with result code 2
// and the filled-in OAuthV2 under the same extra, as the app's onActivityResult reads it.
package com.tencent.weibo.oauthv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The sign-in page of the microblog service.
 */
public class OAuthV2AuthorizeActivity extends Activity {
	/** System property naming the account every sign-in grants. */
	private static final String OPENID_PROPERTY = "kalaok.tencent.openid";
	private static final String DEFAULT_OPENID = "00000000000000000000000000000001";
	/** The result code of a finished sign-in. */
	private static final int RESULT_SIGNED_IN = 2;
	/** Lifetime of a granted token, in seconds. */
	private static final String EXPIRES_IN = "86400";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		if (oAuth == null) {
			oAuth = new OAuthV2();
		}
		oAuth.openid = System.getProperty(OPENID_PROPERTY, DEFAULT_OPENID);
		oAuth.accessToken = "tencent-" + oAuth.openid + "-" + System.currentTimeMillis();
		oAuth.expiresIn = EXPIRES_IN;
		oAuth.status = 0;
		setResult(RESULT_SIGNED_IN, new Intent().putExtra("oauth", oAuth));
		finish();
	}
}
