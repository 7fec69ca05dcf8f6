/*
 * Sets a new password for an existing account: the user ID, name, security question and answer
 * arrive as intent extras, and the new password is typed twice. editUsernameAndPassword checks the
 * inputs and sends them, with the password MD5-hashed, through the Home interface.
 * onHttpRespondContent closes the screen when the reply parses. The global control is shown in
 * onResume and hidden in onPause.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.MD5Utils;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

/**
 * 重置用户名和密码
 * 
 */
public class AckResetPasswordAct extends BaseActivity implements
		View.OnClickListener, OnHttpResponseListener {

	/**
	 * Question and answer come from the extras; both must be non-empty, or the submit stops
	 * without sending or showing anything.
	 */
	String m_question;
	String m_answer;
	/**
	 * User ID and name are passed to the server unchanged from the extras.
	 */
	String m_userID;
	String m_username;
	String m_classGo;
	Bundle m_bundle;
	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Home.showGlobalControl();

		// Setup runs only on the first resume after onCreate, so the extras are read once.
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

		Home.hideGlobalControl();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// Without extras every field stays null, and a submit then stops silently at the question
		// check.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_bundle = bundle;
			m_classGo = bundle.getString("login_class_go");
			m_username = bundle.getString("key_username");
			m_userID = bundle.getString("key_user_id");
			m_question = bundle.getString("key_user_question");
			m_answer = bundle.getString("key_user_answer");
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
		CommonUI.setViewOnClick(this, R.id.tv_compelete, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;
		case R.id.tv_compelete:
			editUsernameAndPassword();
			break;
		default:
			break;
		}

	}

	/**
	 * 重置用户名和密码
	 */
	protected void editUsernameAndPassword() {

		String password = CommonUI.getEditTextString(this, R.id.edt_password);

		// Both entries must be non-empty and at least 6 characters long, and they must match; for
		// example "12345" is rejected for length before the comparison.
		if (password == null || "".equals(password)) {
			Home.showTost("亲，密码不能为空额~");
			return;
		} else if (password.length() < 6) {
			Home.showTost("亲，您的密码长度至少为6位额~");
			return;
		}

		String rePassword = CommonUI
				.getEditTextString(this, R.id.edt_new_password);

		if (rePassword == null || "".equals(rePassword)) {

			Home.showTost("亲，请再次输入您的密码额~");
			return;
		} else if (rePassword.length() < 6) {
			Home.showTost("亲，您的密码长度至少为6位额~");
			return;
		} else {
			if (!rePassword.equals(password)) {
				Home.showTost("亲，请确认两次密码是否输入一致额~");
				return;
			}
		}

		// These checks give no toast, so with missing extras the button seems to do nothing.
		if (m_question == null || "".equals(m_question)) {
			return;
		}

		if (m_answer == null || "".equals(m_answer)) {
			return;
		}

		Home.showProgressView(this);
		// The progress view shown here is hidden in both callbacks.
		Home.getInstance(this)
				.getHomeInterface()
				.editUsernameAndPassword(this, m_userID, m_username,
						MD5Utils.md5(rePassword), m_question, m_answer, 0,
						this);
	}

	/**
	 * http返回通知
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_EDIT_USERNAME_PASSWORD) {
			GeneralResponse value = new GeneralResponse();
			int error = JSONParser.parse(content, value);
			// Any reply that parses returns to the previous screen; the result field is not
			// examined.
			if (error == 0) {
				onBackPressed();
			} else {
				Home.showTost(R.string.system_error);
			}

		}

	}

	/**
	 * http请求失败通知
	 */
	@Override
	public void onException(int what, Exception e, Object tag) {
		// A failed request hides the progress view and shows the network error message.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}
}
