/*
 * Holds process-wide state. It pauses music when a call rings and resumes it afterwards, passes a
 * one-shot bundle between menu screens, and remembers a video position. It also collects
 * page-visit and tap statistics in public lists for other code to read. All statistics timestamps
 * come from one shared SimpleDateFormat, and the call listener is registered once in onCreate.
 */
package com.torrono.imusic.kalaok.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.StatisticsActionInfo;
import com.torrono.imusic.kalaok.model.StatisticsPageInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.view.ThreeHundredMBDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ACKApplication extends Application {
	/**
	 * Play status captured when the phone rings; only 1 leads to a later resume, so both -2 and
	 * 255 mean there is nothing to resume.
	 */
	private int m_callPhoneStatus = -2; // 来电话时播放状态
	// 在menu跳转过程中暂存用
	private Bundle mHoldBundle;
	private int mVideoLastPosition;
	
	public ArrayList<StatisticsPageInfo> mStatiPageList = new ArrayList<StatisticsPageInfo>();
	public ArrayList<StatisticsActionInfo> mStatiActionList = new ArrayList<StatisticsActionInfo>();
	private StatisticsPageInfo mStatisticsInfo;
	
	private SimpleDateFormat m_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static boolean isShowTag=false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		createPhoneListener();
	}
	
	public void setMenuBundle(Bundle bundle) {
		mHoldBundle = bundle;
	}
	
	/**
	 * Read once: the bundle is cleared when it is fetched, so a later menu jump does not reuse
	 * stale extras.
	 */
	public Bundle getMenuBundle() {
		Bundle bundle = mHoldBundle;
		mHoldBundle = null;
		return bundle;
	}
	
	public void setVideoLastPosition(int pos) {
		mVideoLastPosition = pos;
	}
	
	public int getVideoLastPosition() {
		return mVideoLastPosition;
	}

	public void createPhoneListener() {
		// 获取系统的电话服务
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(new OnePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}

	class OnePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 空闲状态
				if (MusicControllerServices.getInstance() != null) {
					// Resumes only if music was playing when the phone rang; the status then
					// becomes 255, so a repeated idle event does not resume again.
					if (m_callPhoneStatus == 1) { // 来电前正在播放
						MusicControllerServices.getInstance().controlPlayContinue();
						m_callPhoneStatus = 255;
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 通话

				break;
			case TelephonyManager.CALL_STATE_RINGING: // 响铃
				if (MusicControllerServices.getInstance() != null) {
					// The status is captured before pausing so the idle branch can tell whether
					// this listener paused playback.
					m_callPhoneStatus = MusicControllerServices.getInstance().getCurPlayStatus();
					if (m_callPhoneStatus == 1) {
						MusicControllerServices.getInstance().controlPlayPause();
					}
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	public void startStatistcsPages(String page_level,String page_code){
		
		// Only one page is tracked at a time, so starting a new page discards any record that was
		// not stopped.
		mStatisticsInfo = new StatisticsPageInfo();
		mStatisticsInfo.page_level = page_level;
		mStatisticsInfo.page_code = page_code;
		mStatisticsInfo.entry_datetime = m_df.format(new Date());

		
	}
	
	//页面离开
	public void stopStatisticsPages(String page_code){
		
		if(mStatisticsInfo==null) return;
		
		// Records the visit only when the code matches the open page, so a stop for a page that
		// has since been replaced is ignored.
		if(mStatisticsInfo.page_code!=null&&mStatisticsInfo.page_code.equals(page_code)){
			mStatisticsInfo.exit_datetime = m_df.format(new Date());
			mStatiPageList.add(mStatisticsInfo);
			mStatisticsInfo = null;
		}
		
	}
	
	//触屏行为  module_code 所在模块编码 site:第几个位置 site_code：栏目编码  site_info：基本信息
	public void startAction(String module_code,int site,String site_code,String site_info){
		// A null site code is stored as an empty string.
		if(site_code==null) site_code="";
		StatisticsActionInfo info = new StatisticsActionInfo();
		info.click_datetime=m_df.format(new Date());
		info.module_code=module_code;
		info.site=site;
		info.site_code=site_code;
		info.site_info=site_info;
		mStatiActionList.add(info);
	}
	
	public void initThreeHundredMB(Activity act){
		// The dialog is only constructed here and no reference to it is kept.
		new ThreeHundredMBDialog(act, R.style.noTitleDialog);
	}
}
