package com.torrono.imusic.kalaok.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the current screens: a support-v4 FragmentActivity that closes itself when it comes back
 * to the front while the app is being left.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Set when the user leaves the app; StartActivity clears it on the next start.
	 */
	static boolean m_isNeedLogout = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Every screen still on the stack finishes as it resumes, so the whole stack unwinds.
		if (m_isNeedLogout) {
			finish();
		}
	}
}
