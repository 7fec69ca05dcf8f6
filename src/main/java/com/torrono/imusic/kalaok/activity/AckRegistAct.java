/*
 * Registers a new account: the user types a name and a password twice, picks a security question
 * in AckChooseQuestionAct and types an answer, and registAckUser sends these with device and
 * version data. Control then passes through two HTTP replies in order. The registration reply
 * starts chat login and calls queryUserInfo, and the user-info reply stores the account and opens
 * SpaceEditInfoActivity. mPassWord carries the password from the first reply to the second. Setup
 * runs once, on the first onResume after onCreate.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.RegistAckUserResponsePackage;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.MD5Utils;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

/**
 * 账号注册
 * 
 */
public class AckRegistAct extends BaseActivity implements View.OnClickListener,
		OnHttpResponseListener {

	/**
	 * Launching extras, kept only when present and forwarded to SpaceEditInfoActivity; null when
	 * the activity was started without extras.
	 */
	private Bundle m_bundle;
	private String m_question;
	/**
	 * Password returned by the registration reply, stored because the later user-info reply is
	 * saved with this value as its m_user_pwd.
	 */
	private String mPassWord;
	private String m_classGo;
	private boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_ack);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Locks the global control on every resume, not only the first.
		Home.setGlobalControlIsLock(true);
		if (m_isFirstCreate == true) {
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

	@Override
	protected void onDestroy() {
		Home.setGlobalViewIsLock(false);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_bundle = bundle;
			m_classGo = bundle.getString("login_class_go");
		}

	}

	/**
	 * 初始化界面组件
	 */
	protected void initView() {
		Home.setGlobalViewListener(this);
	}

	/**
	 * 初始化监听事件
	 */
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_regist, this);
		CommonUI.setViewOnClick(this, R.id.layout_my_question, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;
		case R.id.layout_my_question:
			Intent intent = new Intent(this, AckChooseQuestionAct.class);
			// Request code 1103 is the one onActivityResult checks to accept the chosen question.
			startActivityForResult(intent, 1103);
			break;
		case R.id.tv_regist:
			registAckUser();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for 1103 that carry data are used; coming back without data leaves the
		// previously shown question.
		if (requestCode == 1103 && data != null) {
			m_question = data.getStringExtra("key_question");
			// The chosen question is shown in tv_my_question, and registAckUser reads it back from
			// that view rather than from m_question.
			CommonUI.setTextViewString(this, R.id.tv_my_question, m_question);
		}
	}

	/**
	 * 注册账号
	 */
	protected void registAckUser() {
		String username = CommonUI.getEditTextString(this, R.id.edt_account);
		// Checks run in order: name, password, repeated password, equality, question, answer. The
		// first failure shows a toast and returns before anything is sent.
		if (username == null || "".equals(username)) {

			Home.showTost("亲，账户名称不能为空额~");
			return;
		} else if (username.length() < 6) {
			Home.showTost("亲，您的账户名称至少为6位额~");
			return;
		}

		String password = CommonUI.getEditTextString(this,
				R.id.edt_set_password);

		if (password == null || "".equals(password)) {
			Home.showTost("亲，密码不能为空额~");
			return;
		} else if (password.length() < 6) {
			Home.showTost("亲，您的密码长度至少为6位额~");
			return;
		}

		String rePassword = CommonUI.getEditTextString(this,
				R.id.edt_reset_password);

		if (rePassword == null || "".equals(rePassword)) {
			Home.showTost("亲，请再次输入您的密码额~");
			return;
		}
		// The repeat must match exactly; for example "abc123" against "abc124" is rejected.
		if (!rePassword.equals(password)) {
			Home.showTost("亲，请确认两次密码是否输入一致额~");
			return;
		}

		String question = CommonUI.getTextViewString(this, R.id.tv_my_question);

		if (question == null || "".equals(question)) {
			Home.showTost("亲，还未选择您的问题哟~");
			return;
		}

		String answer = CommonUI.getEditTextString(this,
				R.id.edt_my_answer);

		if (answer == null || "".equals(answer)) {
			Home.showTost("亲，还未输入您的答案哟~");
			return;
		}else if (answer.length() < 1) {
			Home.showTost("请输入1-16位的答案");
			return;
		}

		// Machine ID, version name and the "user_province" preference (empty by default) are sent
		// along with the account data.
		String machineID = AppTools.getConfigCode(this);
		String version = CommonTools.getVersionName(this);
		String province = CommonTools.readPreference("user_province", "",
				this, "config.dat");
		//只用来获取imei
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		String devID = tm.getDeviceId();
		
		
		Home.showProgressView(this);
		// The hash of rePassword is sent, which equals the password by the check above;
		// "android_mobile" goes as the first field.
		Home.getInstance(this)
				.getHomeInterface()
				.registAckUser(this, "android_mobile", machineID, version,devID,province,
						username, MD5Utils.md5(rePassword), question, answer,
						this);
	}

	/**
	 * 获取用户资料
	 */
	protected void queryUserInfo(String query_user_id) {
		// With a null ID no query is sent, so the second reply never arrives and the edit screen
		// is not opened.
		if (query_user_id != null)
			Home.getInstance(this).getHomeInterface()
					.queryUserInfo(this, query_user_id, this);
	}

	/**
	 * http返回通知
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// Progress is hidden for either reply in the two-step chain.
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_REGIST_ACK_USER) {
			RegistAckUserResponsePackage value = new RegistAckUserResponsePackage();
			int error = JSONParser.parse(content, value);
			// A reply that parses counts as a successful registration; when parsing fails, result
			// 1 means the name is already taken and anything else is a system error.
			if (error == 0) {
				// Saved here because the user-info reply that arrives next needs this password
				// before the account is stored.
				mPassWord = value.m_password;
				// 登录聊天
				ChatDBUtil.getInstance(this).login(value.m_userID);

				Home.threadChatLogin(value.m_userID, value.m_password);
				// Starts the second request; its reply comes back to this method as
				// CMD_QUERY_USER_INFO.
				queryUserInfo(value.m_userID);
			} else if (value.result == 1) {
				Home.showTost("亲，此账户名称已被注册额~");
			} else {
				Home.showTost(R.string.system_error);
			}

		} else if (KalaOKProtocol.CMD_QUERY_USER_INFO == what) {
			QueryUserInfoResponsePackage userRsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, userRsp);
			if (error == 0) {
				// Only a result of 0 with user info present stores the account and opens the edit
				// screen; otherwise the screen stays as it is.
				if (userRsp.result == 0 && userRsp.m_user_info != null) {
					userRsp.m_user_info.m_user_pwd = mPassWord;
					Home.saveLoginAccount(this, userRsp.m_user_info);
					AppTools.saveUserInfoToCache(userRsp.m_user_info);
					Home.getInstance(this).getHomeView()
							.showWindow(this, SpaceEditInfoActivity.class, m_bundle);
				}
			}else{
				// When the user-info reply does not parse, the edit screen still opens, but no
				// account is stored.
				Home.getInstance(this).getHomeView()
				.showWindow(this, SpaceEditInfoActivity.class, m_bundle);
			}
		}
	}

	/**
	 * http请求失败通知
	 */
	@Override
	public void onException(int what, Exception e, Object tag) {
		// A failed request in either step hides the progress view and shows the network error
		// message.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}
}
