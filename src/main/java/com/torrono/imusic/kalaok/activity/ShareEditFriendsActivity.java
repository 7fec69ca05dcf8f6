/*
 * A share screen where the user picks which friends to @-mention on Sina and Tencent microblogs.
 * On first resume it reads the current mention strings and counts from the launching intent and
 * shows the counts. Tapping a platform row uses a stored, unexpired token if there is one, or else
 * starts authorization; with a token it opens ShareFriendsListActivity under request code 1 (Sina)
 * or 3 (Tencent). onActivityResult saves the Tencent OAuth result (request 2) and takes updated
 * selections (requests 1 and 3). Leaving always returns RESULT_CANCELED, with the selections,
 * counts and auth flags packed into the result extras.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.apache.http.Header;

public class ShareEditFriendsActivity extends BaseActivity implements View.OnClickListener, AppShare.IAuthListener, OnHttpResponseListener {
	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final String KEY_SHARE_CONTENT = "key_share_content";
	public static final String KEY_SHARE_COUNT = "key_share_count";

	/**
	 * Makes initialization run only on the first onResume, not each time the screen resumes.
	 * Without it, returning from the list screen would reload the intent extras over the user's
	 * new selections.
	 */
	private boolean m_isFirstCreate = false;
	private AppShare m_appShare;

	private String m_friendSina; // 新浪微博上@的好友
	private String m_friendTencent; // 腾讯微博上@的好友

	private int m_sinaCount;
	private int m_tencentCount;

	private boolean m_isSinaAuth = false;
	private boolean m_isTencentAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friends);

		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The caller must read these extras even though the result code is RESULT_CANCELED. The auth
	 * keys are present, holding the string "true", only when the flag is set.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if (m_friendSina != null) {
			bundle.putString("key_friend_sina", m_friendSina);
		}
		bundle.putInt("key_count_sina", m_sinaCount);

		if (m_friendTencent != null) {
			bundle.putString("key_friend_tencent", m_friendTencent);
		}
		bundle.putInt("key_count_tencent", m_tencentCount);

		if (m_isSinaAuth) {
			bundle.putString("key_sina_friends_auth", "true");
		}
		if (m_isTencentAuth) {
			bundle.putString("key_tencent_friends_auth", "true");
		}

		intent.putExtras(bundle);
		this.setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Sends the hardware back key through onBackPressed so the result extras are always set before
	 * finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void initData() {
		m_appShare = new AppShare();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_friendSina = bundle.getString("key_friend_sina");
			m_sinaCount = bundle.getInt("key_count_sina");
			m_friendTencent = bundle.getString("key_friend_tencent");
			m_tencentCount = bundle.getInt("key_count_tencent");
		}
	}

	private void initView() {
		// 1 and 3 are the same codes used as request codes for the Sina and Tencent list screens,
		// so refreshTextView can take either.
		refreshTextView(1, this.m_sinaCount);
		refreshTextView(3, this.m_tencentCount);
	}

	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_back, this);
		CommonUI.setViewOnClick(this, R.id.layout_friends_sina, this);
		CommonUI.setViewOnClick(this, R.id.layout_friends_tencent, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share_edit_back:
			onBackPressed();
			break;
		case R.id.layout_friends_sina:
			// If there is no flag yet, a valid stored expiry sets it and falls through to open the
			// list. Otherwise authorization starts and the case breaks, so the user has to tap
			// again once onComplete has set the flag.
			if (!m_isSinaAuth) {
				if (isAuthed("sina_weibo")) {
					m_isSinaAuth = true;
				} else {
					m_appShare.startSina(this, this);
					break;
				}
			}
			Intent intent = new Intent(this, ShareFriendsListActivity.class);
			intent.putExtra(KEY_SHARE_TYPE, "key_friend_sina");
			intent.putExtra(KEY_SHARE_CONTENT, m_friendSina);
			this.startActivityForResult(intent, 1);
			break;
		case R.id.layout_friends_tencent:
			if (!m_isTencentAuth) {
				if (isAuthed("qq_weibo")) {
					m_isTencentAuth = true;
				} else {
					// Request code 2 sends the Tencent authorization result to the first branch of
					// onActivityResult.
					m_appShare.startQQAuth(this, 2);
					break;
				}
			}
			Intent tencent_intent = new Intent(this, ShareFriendsListActivity.class);
			tencent_intent.putExtra(KEY_SHARE_TYPE, "key_friend_tencent");
			tencent_intent.putExtra(KEY_SHARE_CONTENT, m_friendTencent);
			this.startActivityForResult(tencent_intent, 3);
			break;
		}
	}

	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Success means resultCode 2 plus a serialized OAuthV2 under "oauth" whose status is 0.
		if (requestCode == 2) { // 腾讯微博授权
			if (resultCode == 2 && data != null) {
				OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
				if (oAuth.getStatus() == 0) {
					String type = "qq_weibo";
					Bundle values = new Bundle();
					String uuid = oAuth.getOpenid();
					String access_token = oAuth.getAccessToken();
					// Turns the relative expiry in seconds into absolute epoch milliseconds, the
					// form isAuthed compares with the clock. For example, expiresIn "604800" at
					// now = 1,000,000 ms gives "605800000".
					String expires_in = (System.currentTimeMillis() + Long.valueOf(oAuth.getExpiresIn()) * 1000) + "";
					values.putString("uid", uuid);
					values.putString("access_token", access_token);
					values.putString("expires_in", expires_in);
					values.putString("login_type", type);

					if (m_appShare == null) {
						m_appShare = new AppShare();
					}
					m_appShare.writeAuthInfo(this, type, values);
					m_isTencentAuth = true;
				}
			}
		} else if (resultCode != RESULT_OK && data != null) {
			// Selections from the list screens are read only when resultCode is not RESULT_OK and
			// data is present. The mention text comes under the platform key, and the count under
			// "key_share_count".
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (requestCode == 1) {
					this.m_friendSina = bundle.getString("key_friend_sina");
					this.m_sinaCount = bundle.getInt("key_share_count");
					this.refreshTextView(requestCode, m_sinaCount);
				} else if (requestCode == 3) {
					this.m_friendTencent = bundle.getString("key_friend_tencent");
					this.m_tencentCount = bundle.getInt("key_share_count");
					this.refreshTextView(requestCode, m_tencentCount);
				}
			}
		}
	}

	/**
	 * type is request code 1 or 3, and any other value changes nothing. For count 2 the label
	 * becomes "（已@2位）".
	 */
	protected void refreshTextView(int type, int count) {
		if (type == 1) {
			CommonUI.setTextViewString(this, R.id.tv_friends_sina, "（" + "已@" + count + "位" + "）");
		} else if (type == 3) {
			CommonUI.setTextViewString(this, R.id.tv_friends_tencent, "（" + "已@" + count + "位" + "）");
		}

	}

	/**
	 * Repeats the check-or-authorize step from onClick for a named platform. For Renren it only
	 * starts authorization and sets no flag.
	 */
	protected void authFromType(String type) {
		if ("sina_weibo".equals(type)) {
			if (isAuthed("sina_weibo")) {
				m_isSinaAuth = true;
			} else {
				m_appShare.startSina(this, this);
			}
		} else if ("renren_weibo".equals(type)) {
			if (!isAuthed("renren_weibo")) {
				m_appShare.startRenren(this, this);
			}
		} else if ("qq_weibo".equals(type)) {
			if (isAuthed("qq_weibo")) {
				m_isTencentAuth = true;
			} else {
				m_appShare.startQQAuth(this, 2);
			}
		} else if ("qq_weixin".equals(type)) {

		}
	}

	/**
	 * Returns true only when the stored expiry for a known type is non-empty and not earlier than
	 * the current time in milliseconds. An unknown type or an empty preference gives false.
	 */
	protected boolean isAuthed(String type) {
		String expires_in = null;

		if ("sina_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("sina_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("renren_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("renren_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("qq_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("qq_weibo_expires_in", "", this, "weibo_info.dat");
		}

		if (expires_in != null && !"".equals(expires_in)) {
			long expires = Long.valueOf(expires_in);
			if (expires >= System.currentTimeMillis()) {
				return true;
			}
		}

		return false;
	}

	protected void userBind(String uuid, String nickName, String accessToken, String accountName) {
		// Passes the arguments in a different order from this method's parameters (accessToken,
		// accountName, nickName), with this activity as the HTTP listener.
		Home.getInstance(this).getHomeInterface().bindAccount(this, uuid, accessToken, accountName, nickName, this);
	}

	@Override
	public void onComplete(Bundle response) {
		String uuid = response.getString("uid");
		String access_token = response.getString("access_token");
		String expires_in = response.getString("expires_in");
		String type = response.getString("login_type");
		response.putString("uid", uuid);
		response.putString("access_token", access_token);
		response.putString("expires_in", expires_in);
		response.putString("login_type", type);
		if (m_appShare == null) {
			m_appShare = new AppShare();
		}
		m_appShare.writeAuthInfo(this, type, response);

		if (type.equals("sina_weibo")) {
			m_isSinaAuth = true;
		}
	}

	@Override
	public void onFail() {
		// Shown for any failed authorization; the auth flags stay unchanged, so a later tap
		// retries.
		Home.showTost("授权失败,请稍候再试");
	}

	@Override
	public void onHttpRespondContent(int requestType, int httpStatusCode, String respondContent, Header[] headers, Object extraObject) {

	}

	@Override
	public void onException(int requestType, Exception exception, Object extraObject) {

	}
}
