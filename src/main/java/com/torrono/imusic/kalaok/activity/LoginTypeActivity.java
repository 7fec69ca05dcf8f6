/*
 * Screen where the user picks how to log in or register: by phone number, by a third-party
 * weibo-style authorization, or by an in-app account. The two tabs set m_currentType (0 login, 1
 * register), and every later step reads it to choose between the logon and registration requests.
 * Authorization results arrive through onComplete or onActivityResult, which remember the account
 * type and id and send the request. All server replies return to onHttpRespondContent, which saves
 * the user on success or offers to switch mode when the server reports result 1. Initialization
 * waits for the first onResume.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;

import org.apache.http.Header;

public class LoginTypeActivity extends BaseActivity implements AppShare.IAuthListener, OnHttpResponseListener {

	public static final String KEY_LOGIN_CLASS_GO = "login_class_go";
	/**
	 * Current mode: 0 means login, 1 means register. It starts as login, but the title and button
	 * labels keep the layout's text until a tab is tapped.
	 */
	private int m_currentType = 0;
	/**
	 * Extras from the launching intent, or a new bundle, handed on to every window opened from
	 * here; initToLoginPhoneActivity writes login_phone_type into it, so later windows see that
	 * key too.
	 */
	private Bundle m_bundle;
	private AppShare m_appShare;
	/**
	 * Fully qualified class name to open after a successful logon; when null the screen just goes
	 * back.
	 */
	private String m_classGo;
	private boolean mIsFristCreate = false;
	/**
	 * Id and account type from the last authorization or phone lookup, kept so the reply handler
	 * can rebuild the switch-mode dialog.
	 */
	private String m_uuid;
	private String m_accountType;
	private String m_phonenumber;
	/**
	 * Created once and reused; it is only reconfigured while not showing.
	 */
	private N_CustomPopView mPhoneDialog;
	/**
	 * Set only by a tap on the phone button and cleared by any other tap, so a late phone-lookup
	 * reply is ignored once the user has chosen something else.
	 */
	private boolean mIsPhoneClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_login_type);
		// Setup is deferred to onResume; this flag makes it run once per instance rather than on
		// every resume.
		mIsFristCreate = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.setGlobalControlIsLock(true);
		if (mIsFristCreate) {
			mIsFristCreate = false;
			initData();
			initView();
			initListenter();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Home.setGlobalViewIsLock(false);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * With no IMSI the user goes straight to manual phone entry; otherwise the number is looked up
	 * on the server and the flow continues in the CMD_FIND_PHONE_FROM_IMSI branch of
	 * onHttpRespondContent.
	 */
	private void findPhone() {
		String imsi = CommonTools.getImsi(this);
		if (imsi == null) {
			initToLoginPhoneActivity();
		} else {
			findPhoneFromImsi(imsi);
		}
	}

	/**
	 * Tells the phone window which mode to open in: login_phone_type is 1 in register mode and 0
	 * otherwise.
	 */
	private void initToLoginPhoneActivity() {
		if (m_bundle == null) {
			m_bundle = new Bundle();
		}
		if (m_currentType == 1) {
			m_bundle.putInt("login_phone_type", 1);
		} else {
			m_bundle.putInt("login_phone_type", 0);
		}
		Home.getInstance(this).getHomeView().showWindow(this, LoginPhoneActivity.class, m_bundle);
	}

	private void initData() {
		// When the intent has no extras, m_bundle and m_classGo stay null and a successful logon
		// simply goes back.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_bundle = bundle;
			m_classGo = bundle.getString(KEY_LOGIN_CLASS_GO);
		}

	}

	protected void initView() {
		// m_appShare is created here, but the authorization callbacks also create it if it is
		// still null.
		m_appShare = new AppShare();
		CommonUI.setTextViewString(this, R.id.tv_options_left, getResources().getString(R.string.title_login_logon));
		CommonUI.setTextViewString(this, R.id.tv_options_right, getResources().getString(R.string.title_login_regist));

	}

	protected void initListenter() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.tv_options_left, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.tv_options_right, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_sina, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_tencent, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_renren, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_phone, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_login_type_ack, m_allViewOnClickListener);

	}

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reset on every tap; only the phone case sets it again.
			mIsPhoneClick = false;
			switch (v.getId()) {
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.tv_options_left:
				changeToLoginOptions();
				break;
			case R.id.tv_options_right:
				changeToReistOptions();
				break;
			case R.id.iv_login_type_phone:
				mIsPhoneClick = true;
				findPhone();
				break;
			case R.id.iv_login_type_sina:
				m_appShare.startSina(LoginTypeActivity.this, LoginTypeActivity.this);
				break;
			case R.id.iv_login_type_tencent:
				// Request code 2 is the value onActivityResult checks for this authorization's
				// result.
				m_appShare.startQQAuth(LoginTypeActivity.this, 2);
				break;
			case R.id.iv_login_type_renren:
				m_appShare.startRenren(LoginTypeActivity.this, LoginTypeActivity.this);
				break;
			case R.id.iv_login_type_ack:
				initToAckAct();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Switches to login mode: highlights the left tab and relabels the title and every login
	 * button.
	 */
	protected void changeToLoginOptions() {
		m_currentType = 0;
		changeTwoOptionsStatus(this, true);
		CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.title_login_logon));
		CommonUI.setTextViewString(this, R.id.tv_login_type_phone, getResources().getString(R.string.n_login_phone));
		CommonUI.setTextViewString(this, R.id.tv_login_type_sina, getResources().getString(R.string.n_login_sina));
		CommonUI.setTextViewString(this, R.id.tv_login_type_tencent, getResources().getString(R.string.n_login_tencent));
		CommonUI.setTextViewString(this, R.id.tv_login_type_renren, getResources().getString(R.string.n_login_renren));
		CommonUI.setTextViewString(this, R.id.tv_login_type_ack, getResources().getString(R.string.n_login_ack));

	}

	/**
	 * Switches to register mode, the mirror of changeToLoginOptions, with the right tab
	 * highlighted.
	 */
	protected void changeToReistOptions() {
		m_currentType = 1;
		changeTwoOptionsStatus(this, false);
		CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.title_login_regist));
		CommonUI.setTextViewString(this, R.id.tv_login_type_phone, getResources().getString(R.string.n_regist_phone));
		CommonUI.setTextViewString(this, R.id.tv_login_type_sina, getResources().getString(R.string.n_regist_sina));
		CommonUI.setTextViewString(this, R.id.tv_login_type_tencent, getResources().getString(R.string.n_regist_tencent));
		CommonUI.setTextViewString(this, R.id.tv_login_type_renren, getResources().getString(R.string.n_regist_renren));
		CommonUI.setTextViewString(this, R.id.tv_login_type_ack, getResources().getString(R.string.n_regist_ack));

	}

	/**
	 * The selected tab gets its rounded drawable and the normal text color; the other tab becomes
	 * transparent with red text.
	 */
	public void changeTwoOptionsStatus(Activity parent, boolean isLeft) {
		TextView tvLeft = (TextView) parent.findViewById(R.id.tv_options_left);
		TextView tvRight = (TextView) parent.findViewById(R.id.tv_options_right);
		if (isLeft) {
			tvLeft.setBackgroundResource(R.drawable.new_options_left);
			tvLeft.setTextColor(parent.getResources().getColor(R.color.new_text_color));
			tvRight.setBackgroundColor(Color.TRANSPARENT);
			tvRight.setTextColor(parent.getResources().getColor(R.color.new_text_red));
		} else {
			tvLeft.setBackgroundColor(Color.TRANSPARENT);
			tvLeft.setTextColor(parent.getResources().getColor(R.color.new_text_red));
			tvRight.setBackgroundResource(R.drawable.new_options_right);
			tvRight.setTextColor(parent.getResources().getColor(R.color.new_text_color));
		}

	}

	/**
	 * The progress view stays up until onHttpRespondContent or onException hides it.
	 */
	protected void findPhoneFromImsi(String imsi) {
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface().findPhoneFromImsi(this, imsi, this);

	}

	/**
	 * Confirm dialog for the number found from the IMSI. Confirming logs in or registers with
	 * account type phone_number, and the number is passed as the id argument; the other-phone
	 * button falls back to manual entry.
	 */
	private void phoneDialogLogin(final String openID, final String userID, final String username, final String password) {
		if (mPhoneDialog == null) {
			mPhoneDialog = new N_CustomPopView(this, R.style.noTitleDialog);
		}
		if (!mPhoneDialog.isShowing()) {
			mPhoneDialog.setPopType(3);
			mPhoneDialog.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_cancel:
						mPhoneDialog.dismiss();
						break;
					case R.id.tv_cancel:
						mPhoneDialog.dismiss();
						break;
					case R.id.tv_sure:
						if (m_currentType == 1) {
							registeWeiboUser("phone_number", openID, userID, username);
						} else {
							// Logon with this number in the third argument and an empty password.
							userLogin("phone_number", userID, openID, "");
						}
						mPhoneDialog.dismiss();
						break;

					case R.id.tv_other_phone:
						initToLoginPhoneActivity();
						mPhoneDialog.dismiss();
						break;

					}

				}
			});

			if (m_currentType == 1) {
				mPhoneDialog.setTitleString("注册提示");
			} else {
				mPhoneDialog.setTitleString("登录提示");
			}

			// The detected number is shown through setPhoneNumber next to this single hint line.
			ArrayList<String> list = new ArrayList<String>();
			list.add("已检测到您电信手机号码为");
			mPhoneDialog.setPhoneNumber(m_phonenumber);
			mPhoneDialog.setHintString(list, 1);
			mPhoneDialog.setIsShowControl(false);
			mPhoneDialog.show();

		}

	}

	/**
	 * Shown when the server answers with result 1: it offers to try the same account in the
	 * opposite mode. Confirming in register mode switches to login and logs in; in login mode it
	 * switches to register and registers. A new dialog is built on every call.
	 */
	protected void initCustomDialog(final String accountType, final String openID, final String userID, final String username,
			final String password) {
		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
					if (m_currentType == 1) {
						changeToLoginOptions();
						// The openID goes into userLogin's third argument, the one the
						// authorization callbacks also fill with the uid.
						userLogin(accountType, userID, openID, password);
					} else {
						changeToReistOptions();
						registeWeiboUser(accountType, openID, userID, username);
					}
					dialog.dismiss();
					break;
				}

			}
		});

		ArrayList<String> list = new ArrayList<String>();
		if (m_currentType == 1) {
			dialog.setTitleString("注册提示");
			list.add("该账号已被注册,是否使用此帐号");
			list.add("直接登录？");
		} else {
			dialog.setTitleString("登录提示");
			list.add("亲，该账号还没有注册，是否使用此账号");
			list.add("进行注册？");
		}
		dialog.setHintString(list, 1);
		dialog.setIsShowControl(false);
		dialog.show();
	}

	/**
	 * In-app account: login mode opens AckLoginAct, register mode opens AckRegistAct, both with
	 * m_bundle.
	 */
	private void initToAckAct() {
		if (m_currentType == 0) {
			Home.getInstance(this).getHomeView().showWindow(this, AckLoginAct.class, m_bundle);
		} else {
			Home.getInstance(this).getHomeView().showWindow(this, AckRegistAct.class, m_bundle);
		}

	}

	/**
	 * Sends the logon with the app version name and the stored province, which defaults to an
	 * empty string when unset; the reply comes back as CMD_USERNAME_LOGON.
	 */
	private void userLogin(String accountType, String userID, String userName, String userPassword) {
		String verionCode = CommonTools.getVersionName(this);
		String province = CommonTools.readPreference("user_province", "", this, "config.dat");
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface().userNameLogon(this, accountType, userID, userName, userPassword, verionCode, province, this);
	}

	// 注册接口
	private void registeWeiboUser(String accountType, String uuID, String userID, String userName) {
		String configCode = AppTools.getConfigCode(this);
		String verionCode = CommonTools.getVersionName(this);
		String province = CommonTools.readPreference("user_province", "", this, "config.dat");
		// The device id from TelephonyManager is sent with the registration, along with the fixed
		// client type android_mobile, the config code, the version and the province; the reply
		// comes back as CMD_REGISTE_WEIBO.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String devID = tm.getDeviceId();
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface().registeWeiboUser(this, accountType, uuID, userID, userName, "android_mobile", configCode, verionCode, province, devID, this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the authorization started with request code 2 is handled, and only when it also
		// returns result code 2 with status 0.
		if (requestCode == 2 && resultCode == 2) {
			OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			if (oAuth.getStatus() == 0) {
				Bundle values = new Bundle();
				String uuid = oAuth.getOpenid();
				String access_token = oAuth.getAccessToken();
				// Turns the lifetime in seconds into an absolute time in milliseconds, stored as
				// text: with expiresIn "3600" and a current time T it stores T + 3,600,000.
				String expires_in = System.currentTimeMillis() + 1000 * Long.valueOf(oAuth.getExpiresIn()) + "";
				values.putString("uid", uuid);
				values.putString("access_token", access_token);
				values.putString("expires_in", expires_in);
				values.putString("login_type", "qq_weibo");
				if (m_appShare == null) {
					m_appShare = new AppShare();
				}
				m_appShare.writeAuthInfo(this, "qq_weibo", values);
				m_uuid = uuid;
				m_accountType = "qq_weibo";
				// A stored account lends its user id with its password (login) or its name
				// (register); with none, empty strings are sent and only the authorized uid
				// identifies the user.
				LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
				if (m_currentType == 0) {
					if (account != null) {
						userLogin("qq_weibo", account.m_userID, uuid, account.m_userPassword);
					} else {
						userLogin("qq_weibo", "", uuid, "");
					}
				} else {
					if (account != null) {
						registeWeiboUser("qq_weibo", uuid, account.m_userID, account.m_userName);
					} else {
						registeWeiboUser("qq_weibo", uuid, "", "");
					}
				}
			}
		}
	}

	@Override
	public void onComplete(Bundle values) {
		String uuid = values.getString("uid");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String loginType = values.getString("login_type");
		values.putString("uid", uuid);
		values.putString("access_token", token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", loginType);
		if (m_appShare == null) {
			m_appShare = new AppShare();
		}
		// The authorization is stored before the request is sent, and m_uuid and m_accountType are
		// set so a result-1 reply can offer the mode switch for this same account.
		m_appShare.writeAuthInfo(this, loginType, values);
		m_uuid = uuid;
		m_accountType = loginType;
		LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
		if (m_currentType == 0) {
			if (account != null) {
				userLogin(loginType, account.m_userID, uuid, account.m_userPassword);
			} else {
				userLogin(loginType, "", uuid, "");
			}
		} else {
			if (account != null) {
				registeWeiboUser(loginType, uuid, account.m_userID, account.m_userName);
			} else {
				registeWeiboUser(loginType, uuid, "", "");
			}
		}
	}

	@Override
	public void onFail() {
		// Only a toast is shown; no request is sent and the mode is unchanged.
		Home.showTost("授权失败,请稍候再试");
	}

	/**
	 * Sends the province only when user info exists with a non-null, non-empty user id; otherwise
	 * it does nothing.
	 */
	private void editUserProvince(String province) {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String userID = userInfo.m_user_id;
			if (userID != null && !"".equals(userID)) {
				Home.getInstance(this).getHomeInterface().editUserProvince(this, userID, province, this);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// The progress view is hidden before any branch, including replies this method does not
		// handle.
		Home.hideProgressView();
		// A non-zero parse result with result 1 opens the switch dialog;
		// anything else non-zero only shows a toast.
		if (what == KalaOKProtocol.CMD_USERNAME_LOGON) {
			UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				if (rsp.result == 1) {
					// The stored account's id, name and password are passed to the dialog, or
					// empty strings when there is none.
					LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
					if (account != null) {
						initCustomDialog(m_accountType, m_uuid, account.m_userID, account.m_userName, account.m_userPassword);
					} else {
						initCustomDialog(m_accountType, m_uuid, "", "", "");

					}
				} else {
					Home.showTost("登录失败,请稍后再试");
				}
			} else {
				if (rsp.m_userInfo != null)// 保存用户信息
				{
					// Saves the account and player info, caches the user, opens the chat database
					// for this user id, and logs into chat with the returned id and password.
					Home.saveLoginAccount(this, rsp.m_userInfo);
					Home.savePlayerInfo(this, rsp.m_playerInfo);
					AppTools.saveUserInfoToCache(rsp.m_userInfo);
					ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
					Home.threadChatLogin(rsp.m_userInfo.m_user_id, rsp.m_userInfo.m_user_pwd);

				}
				// Where to go next: back when no target was given, otherwise the class named in
				// m_classGo.
				if (m_classGo == null) {
					onBackPressed();
				} else {
					try {
						Class<?> cls = Class.forName(m_classGo);
						// The main screen is special-cased: it is started fresh with a new task
						// flag and this activity finishes; other targets open as a window with
						// m_bundle.
						if (m_classGo.equals(MainActivity.class.getName())) {
							Intent intent = new Intent(this, MainActivity.class);
							Bundle bundle = new Bundle();
							if (m_bundle != null) {
								// getInt gives 0 when MENU_KEY is absent; when the key equals the
								// n_menu_7 drawable id, check_crbt=1 is added as well.
								int key = m_bundle.getInt("MENU_KEY");
								bundle.putInt("MENU_KEY", key);
								if (key == R.drawable.n_menu_7) {
									bundle.putInt("check_crbt", 1);
								}
							}
							ACKApplication application = (ACKApplication) getApplication();
							// The menu bundle is stored on the application object as well as in
							// the intent extras.
							application.setMenuBundle(bundle);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Home.getInstance(this).getHomeInterface().stopLightConect();
							startActivity(intent);
							finish();
						} else {
							Home.getInstance(this).getHomeView().showWindow(this, cls, m_bundle);
						}
					} catch (ClassNotFoundException e) {
						onBackPressed();
					}
				}
			}

		} else if (what == KalaOKProtocol.CMD_REGISTE_WEIBO) {
			RegisteWeiboUserResponsePackage rsp = new RegisteWeiboUserResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0) {
				if (rsp.result == 1) {
					LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
					if (account != null) {
						initCustomDialog(m_accountType, m_uuid, account.m_userID, account.m_userName, account.m_userPassword);
					} else {
						initCustomDialog(m_accountType, m_uuid, "", "", "");
					}
				} else {
					Home.showTost("注册失败,请稍后再试");
				}
			} else {
				if (rsp.m_userInfo != null)// 保存用户信息
				{
					// reportExit runs before the new user's data is saved.
					Home.getInstance(this).reportExit(this);
					Home.saveLoginAccount(this, rsp.m_userInfo);
					Home.savePlayerInfo(this, rsp.m_playerInfo);
					AppTools.saveUserInfoToCache(rsp.m_userInfo);
					ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
					Home.threadChatLogin(rsp.m_userInfo.m_user_id, rsp.m_userInfo.m_user_pwd);
				}
				// After a registration reply with no error code, the profile-edit window opens
				// even when no user info came back.
				Home.getInstance(this).getHomeView().showWindow(this, SpaceEditInfoActivity.class, m_bundle);
			}

		} else if (what == KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI) {
			FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// Only a clean parse, result 0 and a non-empty number count as found; any other reply
			// sends a phone-button tap to manual entry.
			if (error == 0 && rsp.result == 0 && !AppTools.isNull(rsp.phoneNumber)) {
				if (mIsPhoneClick) {
					// The trimmed number is both the displayed number and the id used for logon or
					// registration.
					m_uuid = m_phonenumber = rsp.phoneNumber.trim();
					m_accountType = "phone_number";
					LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
					if (account != null) {
						phoneDialogLogin(m_uuid, account.m_userID, account.m_userName, account.m_userPassword);
					} else {
						phoneDialogLogin(m_uuid, "", "", "");
					}
				}
			} else {
				if (mIsPhoneClick) {
					initToLoginPhoneActivity();
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI) {
			Home.showTost("本次没能获取到手机号码,请稍后再试");
		}
	}

}
