/*
 * Shows the chat settings screen, where the user can open the chat-type picker and clear local
 * chat history. On the first onResume it wires the click handlers and asks the server for the
 * current chat rule through Home's interface. The reply arrives in onHttpRespondContent, which
 * sets mCurType and the label and unblocks the picker. Until then, tapping the type row only shows
 * a toast. The picker is started with request code 1103, and the type it returns updates the label
 * through refreshType.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.N_CustomPopView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联聊设置
 *
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {
	
	private N_CustomPopView mClearDialog;// 提示对话框(清空聊天记录)
	/**
	 * Set in onCreate and cleared on the first onResume, so the setup and the server query run
	 * once per instance and not again on each return from the picker.
	 */
	private boolean mIsCreate = false;
	/**
	 * Gates goToChangeType; it stays false if the query fails, cannot be parsed, or returns a
	 * non-zero result.
	 */
	private boolean mIsTypeResponsed = false;// 有获取到服务端类型
	
	/**
	 * Sent to the picker as its current selection; only refreshType changes it, and only for the
	 * two known type values.
	 */
	private int mCurType = ChatSettingTypeActivity.VALUE_TYPE_ALL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting);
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
			queryChatRule();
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void initData(){
		
	}
	
	private void initView(){
		
	}
	
	private void initListener(){
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.layout_type, this);
		CommonUI.setViewOnClick(this, R.id.layout_clear, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.layout_type:
				goToChangeType();
				break;
			case R.id.layout_clear:
				showClearDialog();
				break;
			default:
				break;
		}
	}
	
	// 转到切换联聊对象页面
	private void goToChangeType(){
		if(mIsTypeResponsed){
			Intent intent = new Intent(this, ChatSettingTypeActivity.class);
			intent.putExtra(ChatSettingTypeActivity.KEY_CHAT_TYPE, mCurType);
			// 1103 must match the case handled in onActivityResult, or the returned type is
			// ignored.
			startActivityForResult(intent, 1103);
		}else{
			Home.showTost("亲,正在为您获取当前设置，请等待!");
		}
	}
	
	private void showClearDialog() {
		// hasNextPage(null, 0) serves as the "any records exist" check; when it is false, no
		// dialog is built and the "already cleared" toast is shown instead.
		boolean hasNext = ChatDBUtil.getInstance(this).hasNextPage(null, 0);
		if (hasNext) {
			// The dialog is built lazily once and reused; a second tap while it is showing returns
			// early, so its listener and hint are not reset mid-display.
			if (mClearDialog == null) {
				mClearDialog = new N_CustomPopView(this, R.style.noTitleDialog);
			} else if (mClearDialog.isShowing()) {
				return;
			}
			mClearDialog.setPopType(2);
			mClearDialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.iv_cancel:
					case R.id.tv_cancel:
						mClearDialog.dismiss();
						break;
					case R.id.tv_sure:
						// The dialog is dismissed before the delete runs, so it is gone whether or
						// not the delete is slow.
						mClearDialog.dismiss();
						clearAllList();
						break;
					default:
						break;
					}
				}
			});
			mClearDialog.setTitleString("温馨提示");
			ArrayList<String> strList = new ArrayList<String>();
			strList.add("亲,您真的要清空聊天记录吗?");
			mClearDialog.setHintString(strList, 1);
			mClearDialog.setIsShowControl(false);
			mClearDialog.show();
		} else {
			
			Home.showTost("亲，您的聊天记录已经清空了喔~~");
		}
	}
	
	private void clearAllList(){
		ChatDBUtil.getInstance(this).delAllMsgById(null);
		Home.showTost("清空成功");
	}

	// 查询联聊规则
	private void queryChatRule(){
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		// Without a user id no query is sent, so mIsTypeResponsed stays false and the picker
		// remains blocked.
		if (userID != null) {
			Home.getInstance(this).getHomeInterface().queryChatRule(userID, this);
		}
	}
	
	/**
	 * A flag of -1 only shows "loading..." and keeps mCurType; any other unknown value is ignored.
	 * Example: flag 1 sets mCurType to 1 and the label to "我关注的人".
	 */
	private void refreshType(int flag){
		if(flag == ChatSettingTypeActivity.VALUE_TYPE_ALL){
			mCurType = flag;
			CommonUI.setTextViewString(this, R.id.tv_type, "所有人");
		}else if(flag == ChatSettingTypeActivity.VALUE_TYPE_ATTENTION){
			mCurType = flag;
			CommonUI.setTextViewString(this, R.id.tv_type, "我关注的人");
		}else if(flag == -1){
			CommonUI.setTextViewString(this, R.id.tv_type, "loading...");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1103:
			if(data != null){
				// -1 is the default for a missing extra, so a result without the key leaves the
				// label unchanged.
				int flag = data.getIntExtra(ChatSettingTypeActivity.KEY_CHAT_TYPE, -1);
				if(flag != -1){
					refreshType(flag);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpRespondContent(int what, int rspCode, String rspContent, Header[] headers, Object tag) {
		if(what == KalaOKProtocol.CMD_QUERY_CHAT_RULE){
			JSONObject rootJson = null;
			// -1 marks "not received". Note that optInt returns 0 for a missing key, so a reply
			// without "result" counts as success and one without "rule_flag" reads as
			// VALUE_TYPE_ALL.
			int result = -1;
			int ruleFlag = -1;
			try {
				rootJson = new JSONObject(rspContent);
				result = rootJson.optInt("result");
				if(result == 0){
					ruleFlag = rootJson.optInt("rule_flag");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both values must have moved off -1. For example, {"result":0,"rule_flag":1} selects
			// attention, while {"result":3} leaves ruleFlag at -1 and changes nothing.
			if(!(result == -1 || ruleFlag == -1)){
				mIsTypeResponsed = true;
				refreshType(ruleFlag);
			}
		}
		
	}

	/**
	 * Network errors are dropped, so the type stays unloaded and the picker stays blocked.
	 */
	@Override
	public void onException(int what, Exception exception, Object tag) {
	}
}
