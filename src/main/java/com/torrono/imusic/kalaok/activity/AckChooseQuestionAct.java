/*
 * Lets the user pick one of five preset security questions and hands the chosen question text back
 * to the caller as the activity result under KEY_QUESTION. Setup runs only on the first onResume
 * after onCreate, while the global control is hidden on every resume. Backing out through the menu
 * icon sets no result, so the caller gets a null data intent.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

public class AckChooseQuestionAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Result extra key; AckEditAct reads the chosen question under this key in its
	 * onActivityResult.
	 */
	public static final String KEY_QUESTION = "key_question";

	/**
	 * Set in onCreate and cleared on the first onResume, so init and listener wiring happen once
	 * per instance and not on every return to the foreground.
	 */
	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_question);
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

	}

	protected void initView() {

		Home.setGlobalViewListener(this);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_birthday, this);
		CommonUI.setViewOnClick(this, R.id.tv_phone, this);
		CommonUI.setViewOnClick(this, R.id.tv_fruit, this);
		CommonUI.setViewOnClick(this, R.id.tv_idol, this);
		CommonUI.setViewOnClick(this, R.id.tv_pet, this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each question button puts its fixed text, sets RESULT_OK and finishes. An id not listed
		// falls to default, and the empty intent built above is then discarded.
		switch (v.getId()) {
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.tv_birthday:
				intent.putExtra(KEY_QUESTION, "我的生日是什么时候？");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_phone:
				intent.putExtra(KEY_QUESTION, "我的手机号码是多少？");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_fruit:
				intent.putExtra(KEY_QUESTION, "我最爱吃的水果？");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_idol:
				intent.putExtra(KEY_QUESTION, "我的偶像是谁？");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_pet:
				intent.putExtra(KEY_QUESTION, "我养的宠物叫什么名字？");
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

}
