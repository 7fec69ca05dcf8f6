/*
 * Collects an account name of at least 6 characters and returns it to the caller as the activity
 * result. In mode 1 the typed name is returned straight away. Otherwise the server is asked for
 * that account's security data, and on success the user ID, name, question and answer are
 * returned. The KEY_ constants are the extras contract read by AckEditAct and AckGetPasswordAct.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryQuestionAndAnswerResponsePackage;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

public class AckInputAccountAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

	public static final String KEY_USER_NAME = "key_username";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_USER_QUESTION = "key_user_question";
	public static final String KEY_USER_ANSWER = "key_user_answer";
	/**
	 * Passed in by the caller. It is 1 for name-only return and defaults to 0 (server lookup) when
	 * absent.
	 */
	public static final String KEY_INPUT_TYPE = "key_input_type";

	String m_username;
	int m_type;

	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_account);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.hideGlobalControl();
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// With no such extra, getIntExtra yields 0, which selects the server lookup.
			m_type = intent.getIntExtra(KEY_INPUT_TYPE, 0);
		}
	}

	protected void initView() {
		Home.setGlobalViewListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_complete, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.tv_complete:
				getQuestionAndAnswer();
				break;
			default:
				break;
		}
	}

	protected void getQuestionAndAnswer() {
		m_username = CommonUI.getEditTextString(this, R.id.edt_account);
		if (m_username == null || "".equals(m_username)) {
			Home.showTost("亲，账户名称不能为空额~");
			return;
		}
		else if (m_username.length() < 6) {
			Home.showTost("亲，您的账户名称至少为6位额~");
			return;
		}

		// Name-only mode finishes without any network call.
		if (m_type == 1) {
			Intent intent = new Intent();
			intent.putExtra(KEY_USER_NAME, m_username);
			setResult(RESULT_OK, intent);
			finish();
		}
		else {
			Home.showProgressView(this);
			Home.getInstance(this).getHomeInterface().queryQuestionAndAnswer(this, m_username, this);
		}

	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_QUERY_QUESTION_ANSWER) {
			QueryQuestionAndAnswerResponsePackage obj = new QueryQuestionAndAnswerResponsePackage();
			// JSON数据解析
			int resError = JSONParser.parse(content, obj);
			// A non-zero parse result is a failure. Result code 1 means the name was not found,
			// and the screen stays open so the user can try another name.
			if (resError != 0) {
				if (obj.result == 1) {
					Home.showTost("亲,您输入的用户名不存在哦");
				}
				else {
					Home.showTost(R.string.system_error);
				}
			}
			else {
				// The user ID, question and answer come from the reply. The name is the one typed,
				// kept in m_username when the request was sent.
				Intent intent = new Intent();
				intent.putExtra(KEY_USER_ID, obj.m_userID);
				intent.putExtra(KEY_USER_NAME, m_username);
				intent.putExtra(KEY_USER_QUESTION, obj.m_question);
				intent.putExtra(KEY_USER_ANSWER, obj.m_answer);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Dismisses the progress view shown for the lookup before reporting the network error.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}

}
