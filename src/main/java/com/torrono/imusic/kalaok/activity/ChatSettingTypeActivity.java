/*
 * Lets the user choose between everyone and followed people as chat partners, and saves that
 * choice on the server before returning it. It reads the current type from the launch intent and
 * marks that option. Tapping a different option sends updateChatRule behind a progress view, with
 * the requested value held in mTempType. On success it adopts the type and finishes with
 * RESULT_OK, carrying the type under KEY_CHAT_TYPE. On failure it shows a toast and stays open.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

/**
 * 联聊设置
 *
 */
public class ChatSettingTypeActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
	
	/**
	 * ChatSettingActivity uses this key both for the launch extra and for reading the result.
	 */
	public static final String KEY_CHAT_TYPE = "chat_type";
	public static final int VALUE_TYPE_ALL = 0;
	public static final int VALUE_TYPE_ATTENTION = 1;
	
	private boolean mIsCreate = false;
	private int mCurType = VALUE_TYPE_ALL;
	/**
	 * Holds the requested type while the update is in flight, so mCurType keeps the confirmed
	 * selection until the server reports success.
	 */
	private int mTempType = VALUE_TYPE_ALL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting_type);
		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mIsCreate){
			mIsCreate = false;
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
		super.onDestroy();
	}
	
	private void initData(){
		// A missing extra falls back to VALUE_TYPE_ALL.
		mCurType = getIntent().getIntExtra(KEY_CHAT_TYPE, VALUE_TYPE_ALL);
	}
	
	private void initView(){
		setSeletedType(mCurType);
	}
	
	private void initListener(){
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.layout_type_all, this);
		CommonUI.setViewOnClick(this, R.id.layout_type_attention, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.layout_type_all:
				updateChatRule(VALUE_TYPE_ALL);
				break;
			case R.id.layout_type_attention:
				updateChatRule(VALUE_TYPE_ATTENTION);
				break;
			default:
				break;
		}
	}
	
	private void setActivityResult(Intent data){
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Values other than 0 and 1 still update mCurType but leave both check marks unchanged.
	 */
	private void setSeletedType(int type){
		mCurType = type;
		
		if(mCurType == VALUE_TYPE_ALL){
			CommonUI.setViewVisable(this, R.id.iv_all_selected, true);
			CommonUI.setViewVisable(this, R.id.iv_attention_selected, false);
		}else if(mCurType == VALUE_TYPE_ATTENTION){
			CommonUI.setViewVisable(this, R.id.iv_all_selected, false);
			CommonUI.setViewVisable(this, R.id.iv_attention_selected, true);
		}
	}
	
	// 更新联聊规则
	private void updateChatRule(int type){
		// Tapping the option that is already selected sends nothing and keeps the screen open.
		if(mCurType != type){
			mTempType = type;
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			// With no user id, nothing is sent and no progress view appears.
			if(!AppTools.isNull(userID)){
				Home.showProgressView(this);
				Home.getInstance(this).getHomeInterface().updateChatRule(userID, type, this);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int rspCode, String rspContent, Header[] headers, Object tag) {
		// The progress view is hidden for every response, before the command check.
		Home.hideProgressView();
		if(what == KalaOKProtocol.CMD_UPDATE_CHAT_RULE){
			GeneralResponse generalResponse = new GeneralResponse();
			// A non-zero errCode is treated as a parse failure, and result is the server's status;
			// both must be 0 before the choice is accepted.
			int errCode = JSONParser.parse(rspContent, generalResponse);
			if(errCode == 0){
				if(generalResponse.result == 0){
					setSeletedType(mTempType);
					Intent data = new Intent();
					// mCurType now equals mTempType; the caller reads it in onActivityResult under
					// request code 1103.
					data.putExtra(KEY_CHAT_TYPE, mCurType);
					setActivityResult(data);
				}else{
					Home.showTost("亲,改变聊天规则未能成功~~");
				}
			}else{
				Home.showTost("亲,改变聊天规则未能成功~~");
			}
		}
	}

	@Override
	public void onException(int what, Exception exception, Object tag) {
		Home.hideProgressView();
		Home.showTost("亲,改变聊天规则未能成功~~");
	}
}
