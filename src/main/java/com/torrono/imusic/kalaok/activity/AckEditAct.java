/*
 * Edits the logged-in user's account name, password and security question and answer. On the first
 * resume it loads the current name from the login account and asks the server for the stored
 * question and answer to prefill the form. The name is changed through AckInputAccountAct (request
 * 1102, name-only mode) and the question through AckChooseQuestionAct (request 1104). Submitting
 * validates the form and sends the edit. Both server replies come back through
 * onHttpRespondContent, told apart by the command code in what.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryQuestionAndAnswerResponsePackage;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.MD5Utils;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

public class AckEditAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

	String m_username;
	String m_password;
	String m_question;
	String m_answer;

	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_ack);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Global control is shown while this screen is in front and hidden again in onPause.
		Home.showGlobalControl();
		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
			// Must run after initData, because the query is sent with m_username. With no login
			// account the name is still null when sent.
			getQuestionAndAnswer();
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

	protected void initData() {
		LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
		if (account != null) {
			m_username = account.m_userName;
		}

	}

	protected void initView() {
		CommonUI.setTextViewString(this, R.id.tv_input_account, m_username);
		Home.setGlobalViewListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_complete, this);
		CommonUI.setViewOnClick(this, R.id.layout_my_question, this);
		CommonUI.setViewOnClick(this, R.id.layout_account, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.layout_account:
				Intent intent = new Intent(this, AckInputAccountAct.class);
				// Type 1 makes AckInputAccountAct return the typed name at once, with no server
				// lookup.
				intent.putExtra(AckInputAccountAct.KEY_INPUT_TYPE, 1);
				startActivityForResult(intent, 1102);
				break;
			case R.id.layout_my_question:
				Intent intentQuestion = new Intent(this, AckChooseQuestionAct.class);
				startActivityForResult(intentQuestion, 1104);
				break;
			case R.id.tv_complete:
				editUsernameAndPassword();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. The null-data test is what skips a backed-out child, since it
		// sets no result intent.
		if (requestCode == 1102 && data != null) {
			m_username = data.getStringExtra(AckInputAccountAct.KEY_USER_NAME);
			CommonUI.setTextViewString(this, R.id.tv_input_account, m_username);
		}
		else if (requestCode == 1104 && data != null) {
			m_question = data.getStringExtra(AckChooseQuestionAct.KEY_QUESTION);
			CommonUI.setTextViewString(this, R.id.tv_input_my_question, m_question);
		}
	}

	protected void getQuestionAndAnswer() {
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface().queryQuestionAndAnswer(this, m_username, this);
	}

	protected void editUsernameAndPassword() {
		// The name is read from the on-screen text view, which initView and onActivityResult keep
		// in step with m_username. Names under 6 characters are rejected; for example, "abc12" has
		// 5 characters and is stopped here.
		String username = CommonUI.getTextViewString(this, R.id.tv_input_account);
		if (username == null || "".equals(username)) {
			Home.showTost("亲，账户名称不能为空额~");
			return;
		}
		else if (username.length() < 6) {
			Home.showTost("亲，您的账户名称至少为6位额~");
			return;
		}

		String password = CommonUI.getEditTextString(this, R.id.edt_password);
		if (password == null || "".equals(password)) {
			Home.showTost("亲，密码不能为空额~");
			return;
		}
		else if (password.length() < 6) {
			Home.showTost("亲，您的密码长度至少为6位额~");
			return;
		}

		String rePassword = CommonUI.getEditTextString(this, R.id.edt_new_password);
		if (rePassword == null || "".equals(rePassword)) {
			Home.showTost("亲，请再次输入您的密码额~");
			return;
		}
		else if (rePassword.length() < 6) {
			Home.showTost("亲，您的密码长度至少为6位额~");
			return;
		}
		else if (!rePassword.equals(password)) {
			Home.showTost("亲，请确认两次密码是否输入一致额~");
			return;
		}

		m_question = CommonUI.getTextViewString(this, R.id.tv_input_my_question);
		if (m_question == null || "".equals(m_question)) {
			Home.showTost("亲，还未选择您的问题哟~");
			return;
		}

		m_answer = CommonUI.getEditTextString(this, R.id.edt_my_answer);
		if (m_answer == null || "".equals(m_answer)) {
			Home.showTost("亲，还未输入您的答案哟~");
			return;
		}

		// rePassword equals password at this point. The field keeps the entered text, and only the
		// MD5 form below is sent.
		m_password = rePassword;
		LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
		// The user ID comes from the login account when present, else from the home model. If both
		// are null, nothing is sent and no message is shown.
		String userID = null;
		if (account != null) {
			userID = account.m_userID;
		}
		else {
			userID = Home.getInstance(this).getHomeModel().getUserId();
		}
		if (userID != null) {
			int type = 0;
			// Type 1 tells the server the name differs from the logged-in account's name. When no
			// account exists the type stays 0.
			if (account != null && !username.equals(account.m_userName)) {
				type = 1;
			}
			Home.showProgressView(this);
			Home.getInstance(this).getHomeInterface().editUsernameAndPassword(this, userID, username, MD5Utils.md5(m_password), m_question, m_answer, type, this);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_EDIT_USERNAME_PASSWORD) {
			GeneralResponse obj = new GeneralResponse();
			int resError = JSONParser.parse(content, obj);
			// A non-zero parse result is an error. Result code 1 is reported as the name already
			// being registered, and any other code as a system error.
			if (resError != 0) {
				if (obj.result == 1) {
					Home.showTost("亲，此账户名称已被注册额~");
				}
				else {
					Home.showTost(getResources().getString(R.string.system_error));
				}
			}
			else {
				// On success the in-memory login account and cached user info take the new name
				// and entered password, but only when a login account exists. The screen then
				// closes.
				if (Home.getInstance(this).getHomeModel().m_login_account != null) {
					Home.getInstance(this).getHomeModel().m_login_account.m_userName = m_username;
					Home.getInstance(this).getHomeModel().m_login_account.m_userPassword = m_password;
					
					UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
					if (userInfo !=null) {
						userInfo.m_user_name = m_username;
						userInfo.m_user_pwd = m_password;
						AppTools.saveUserInfoToCache(userInfo);
					}
				}
				Home.showTost("亲，成功修改账户名密码~");
				onBackPressed();
			}
		}
		else if (what == KalaOKProtocol.CMD_QUERY_QUESTION_ANSWER) {
			QueryQuestionAndAnswerResponsePackage obj = new QueryQuestionAndAnswerResponsePackage();
			// JSON数据解析
			int resError = JSONParser.parse(content, obj);
			// The form is prefilled only when parsing succeeds and the server result is 0.
			// Otherwise a system error is shown and the fields are left as they are.
			if (resError == 0 && obj.result==0) {
				m_question = obj.m_question;
				m_answer = obj.m_answer;
				CommonUI.setTextViewString(this, R.id.tv_input_my_question, m_question);
				CommonUI.setEditTextString(this, R.id.edt_my_answer, m_answer);
			}
			else {
				Home.showTost(getResources().getString(R.string.system_error));
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Shared by both requests, so the progress view started by either one is always dismissed.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}

}
