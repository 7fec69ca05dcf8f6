/*
 * First step of password recovery. The user looks up an account through AckInputAccountAct
 * (request 1101), which returns the user ID, name, security question and expected answer. A
 * returned name reveals the question area and next button. On next, the typed answer is compared
 * locally with the expected one. On a match, the incoming extras plus these values open
 * AckResetPasswordAct.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

public class AckGetPasswordAct extends BaseActivity implements View.OnClickListener, OnHttpPostListener {

	String m_question;
	String m_answer;
	String m_username;
	String m_userID;
	String m_classGo;

	Bundle m_bundle;

	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password);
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
		// Exceptions from the default back handling are caught and printed instead of propagating.
		try {
			super.onBackPressed();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_bundle = bundle;
			// The incoming extras are kept whole so they are passed on unchanged to the reset
			// screen, together with the recovery values added in initToNext.
			m_classGo = bundle.getString("login_class_go");
		}

	}

	protected void initView() {
		Home.setGlobalViewListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.layout_account, this);
		CommonUI.setViewOnClick(this, R.id.tv_next, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.layout_account:
				Intent intent = new Intent(this, AckInputAccountAct.class);
				startActivityForResult(intent, 1101);
				break;
			case R.id.tv_next:
				initToNext();
				break;
			default:
				break;
		}
	}

	protected void initToNext() {
		// The account text view is filled only by onActivityResult, so a name here means a lookup
		// has returned.
		m_username = CommonUI.getTextViewString(this, R.id.tv_account);
		if (m_username == null || "".equals(m_username)) {
			Home.showTost("亲，账户名称不能为空额~");
			return;
		}

		String question = CommonUI.getTextViewString(this, R.id.tv_input_my_question);
		if (question == null || "".equals(question)) {
			Home.showTost("亲，还未选择您的问题哟~");
			return;
		}

		String answer = CommonUI.getEditTextString(this, R.id.edt_my_answer);
		if (answer == null || "".equals(answer)) {
			Home.showTost("请输入您的密保答案");
			return;
		}
		
		if (answer.length()<1) {
			Home.showTost("亲，还未输入您的答案哟~");
			return;
		}
		else if (!answer.equals(m_answer)) {
			Home.showTost("亲，您输入的答案不正确哟~");
			return;
		}
		if (m_bundle == null) {
			m_bundle = new Bundle();
		}
		m_bundle.putString(AckInputAccountAct.KEY_USER_NAME, m_username);
		m_bundle.putString(AckInputAccountAct.KEY_USER_ID, m_userID);
		// The question and answer forwarded are the lookup's values, not the text shown on screen.
		m_bundle.putString(AckInputAccountAct.KEY_USER_QUESTION, m_question);
		m_bundle.putString(AckInputAccountAct.KEY_USER_ANSWER, m_answer);
		Home.getInstance(this).getHomeView().showWindow(this, AckResetPasswordAct.class, m_bundle);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1101 && data != null) {
			m_userID = data.getStringExtra(AckInputAccountAct.KEY_USER_ID);
			m_username = data.getStringExtra(AckInputAccountAct.KEY_USER_NAME);
			m_question = data.getStringExtra(AckInputAccountAct.KEY_USER_QUESTION);
			m_answer = data.getStringExtra(AckInputAccountAct.KEY_USER_ANSWER);
			// The question area and next button stay hidden until a lookup returns a name.
			if (m_username != null) {
				CommonUI.setViewVisable(this, R.id.layout_questions, true);
				CommonUI.setViewVisable(this, R.id.tv_next, true);

				CommonUI.setTextViewString(this, R.id.tv_input_my_question, m_question);
				CommonUI.setTextViewString(this, R.id.tv_account, m_username);
			}
		}

	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {

	}

	@Override
	public void onException(int what, Exception e) {
		// Reports a network error only; there is no progress view to dismiss here.
		Home.showTost(R.string.net_error);
	}
}
