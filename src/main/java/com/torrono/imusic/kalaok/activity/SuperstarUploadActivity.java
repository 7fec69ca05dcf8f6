/*
 * Lets the user record a spoken message of at least five seconds for a star, play it back, choose
 * share targets, and upload it. m_currentStatus drives both buttons: 0 initial, 1 recording, 2
 * recorded, 3 playing back. On upload, BaseTransformService is started if its static percent is
 * below 100. A worker thread polls that percent and then calls recordUpload through
 * m_saveWorksHandler. The upload response stores the work ID and builds the share URL. Then it
 * either registers sharing and shares to each selected target, or saves the work locally and
 * leaves. initData must run before initView and initListener. The volatile flags coordinate the
 * main thread with the timer and polling threads.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.UploadWorksRequestPackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.BaseTransformService;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.util.WaveRecord;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.Header;

public class SuperstarUploadActivity extends BaseActivity implements View.OnClickListener,AppShare.IAuthListener, OnHttpResponseListener,OnHttpPostListener,HttpComm.OnProgressListener,AsyncLoadImage.CallBack{
	/**
	 * Both come from the starting intent. initData finishes the activity when either is missing.
	 */
	private PopularizeInfo mPopuInfo;
	private FindSoundTeacherInfo mStarinfo;
	ImageButton m_btnReocrd;
	ImageButton m_btnPlay;
	WaveRecord m_wave_record;
	MusicPlayer m_musicPlayer;
	/**
	 * Setup is deferred to the first onResume, so returning from auth screens does not rebuild
	 * state.
	 */
	boolean m_isFirstCreate = false;
	PopupWindow m_popSpecalWindow;
	/**
	 * The transcoding percent read on the previous polling pass. It becomes the progress value of
	 * the next message.
	 */
	int transformPercent; // 作品转码的百分比
	String m_multContent;
	String m_shareContent;
	/**
	 * True stops the polling loop in transformRunnable. It starts true, so no loop runs until an
	 * upload begins.
	 */
	volatile boolean dismiss = true;
	boolean m_isSinaShare = false;
	boolean m_isRenrenShare = false;
	boolean m_isTencentShare = false;
	boolean m_isWXShare = false;
	/**
	 * 0 initial, 1 recording, 2 recorded but not playing, 3 playing back. onClick, the completion
	 * handler and isAuthed all move it.
	 */
	int m_currentStatus;
	AppShare m_appShare;
	String m_shareUrl;
	String m_shareMd5;
	/**
	 * Set from the upload response. appShare and setWorksToShare need it, so sharing only happens
	 * after a successful upload.
	 */
	String m_workID;
	AsyncLoadImage m_imageLoad;
	Bitmap m_headBitmap;
	/**
	 * m_startRecordTime is set when the recorder starts. m_recordDuration is set only by
	 * stopRecord, so it stays 0 until a recording is first stopped.
	 */
	long m_startRecordTime;
	long m_recordDuration;
	/**
	 * Path of the finished file, regenerated on every re-record. The transform service gets it as
	 * its output path and recordUpload requires it to exist.
	 */
	String m_workFilename;
	String m_singerName;
	long m_local_works_id;
	/**
	 * The flag stops the timer thread. The generation counter lets a newly started timer retire
	 * older threads even if the flag is set again quickly.
	 */
	volatile boolean m_isNeedRefreshTime = false;
	private volatile int m_refreshTimeGen = 0;
	/**
	 * The last requested share type, so onFail knows which selection to clear.
	 */
	private String m_authType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_superstar_upload);
		// Only the layout is set here; data, views and listeners are built on the first onResume.
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs setup once, in the order data, views, listeners, because initListener uses buttons
		// found by initView.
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

	@Override
	protected void onDestroy() {
		// Teardown order: close the popup, stop the player, end the polling loop, tell the
		// transform service to stop, then release the recorder.
		if (m_popSpecalWindow != null && m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.dismiss();
		}
		releaseMusicPlayer();
		
		dismiss = true;
		stopServiceToTransform();
		releaseRecord();
		
		m_popSpecalWindow = null;
		super.onDestroy();
	}
	
	/**
	 * 启动转码服务
	 * 
	 */
	protected void startServiceToTransform() {
		// Hands the service the current m_workFilename under "key_works_save_file", so each
		// re-record transcodes to a new path.
		Intent transformService = new Intent(this, BaseTransformService.class);
		Bundle bundle = new Bundle();
		bundle.putString("key_works_save_file", m_workFilename);
		transformService.putExtras(bundle);
		startService(transformService);
	}

	/**
	 * 关闭转码服务
	 * 
	 */
	protected void stopServiceToTransform() {
		// Sends a broadcast whose action is the service class name. It has effect only where a
		// receiver is registered for that action.
		Intent intent = new Intent();
		intent.setAction(BaseTransformService.class.getName());
		sendBroadcast(intent);
	}

	protected void initData() {
		 Intent intent = getIntent();
		 // Both extras are required; without either the screen closes before any state is built.
		 mPopuInfo = (PopularizeInfo)intent.getSerializableExtra("PopularizeInfo");
		 mStarinfo = (FindSoundTeacherInfo)intent.getSerializableExtra("super_star");
		if (mPopuInfo == null || mStarinfo == null) {
			this.finish();
		} else {
			// A timestamp-named mp3 under the record directory, such as <record dir>/<millis>.mp3.
			m_workFilename = HomeConstant.getRecordDir() + "/" + System.currentTimeMillis() + ".mp3";
			UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			m_singerName = userInfo != null ? userInfo.m_nick_name : null;
			m_local_works_id = System.currentTimeMillis();
			// The share text prefix; the share URL is appended once the upload returns.
			m_multContent = "我在#爱唱K#对" + mStarinfo.teacher_name + "明星说:";
			m_imageLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
			if (Home.getInstance(this).getHomeModel().getUserInfo() != null) {
				String logo = null;
				logo = Home.getInstance(this).getHomeModel().getUserInfo().m_logo;
				if (logo != null) {
					// This activity is also passed as the loader callback, so onLoaded can fill
					// m_headBitmap when the image arrives later.
					Bitmap bitmap = m_imageLoad.load(AppTools.getTagImageUrl(logo, 2), logo, 0, 0, this);
					if (bitmap != null) {
						m_headBitmap = bitmap;
					}
				}
			}
			// Created here because authFromType calls m_appShare without a null check.
			m_appShare = new AppShare();
			m_appShare.registerAppToWX(this);
		}
	}

	protected void initView() {
		m_btnReocrd = (ImageButton) findViewById(R.id.ib_record);
		m_btnPlay= (ImageButton) findViewById(R.id.ib_play);
		initPopupWindow();
		initMusicPlayer();
	}

	protected void initPopupWindow() {
		// Built only once. The full-screen, touchable but unfocusable window serves as the
		// progress overlay for both transcoding and uploading.
		if (m_popSpecalWindow == null) {
			View popView = LayoutInflater.from(this).inflate(
					R.layout.activity_progress_dialog, null);
			m_popSpecalWindow = new PopupWindow(popView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
			m_popSpecalWindow.setFocusable(false);
			m_popSpecalWindow.setTouchable(true);
		}
	}
	
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		m_btnReocrd.setOnClickListener(this);
		m_btnPlay.setOnClickListener(this);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_sina, this);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_renren, this);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_tencent, this);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_wx,this);
		CommonUI.setViewOnClick(this, R.id.ib_upload, this);
	}

	@Override
	public void onClick(View v) {
		// The record and play buttons step through the four states. The share toggles and the
		// upload button check the state before acting.
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ib_record:
			// Clears any pending completion message, so a late one cannot reset the state chosen
			// by this click back to 2.
			m_completeHandler.removeMessages(MusicPlayer.STATUS_COMPLETION);
			if (m_currentStatus == 0) {// 初始状态
				// 开始录音
				m_currentStatus = 1;
				startRecord();
			} else if (m_currentStatus == 1) {// 录音中
				// Recording continues and the state stays 1 until the user confirms a restart in
				// the dialog.
				eixtSystem();
			} else if (m_currentStatus == 2) {// 录制完成
				// From recorded or playing back, playback stops and a fresh recording starts with
				// a new output filename.
				m_currentStatus = 1;
				musicStop();
				reStartRecord();
			} else if (m_currentStatus == 3) {// 回放中
				m_currentStatus = 1;
				musicStop();
				reStartRecord();
			}
			changeBtnStatus();
			break;
		case R.id.ib_play:
			m_completeHandler.removeMessages(MusicPlayer.STATUS_COMPLETION);
			if (m_currentStatus == 0) {
				Home.showTost("请先录制一段留言");
				break;
			} else if (m_currentStatus == 1) {// 录音中
				// Stopping is refused under 5000 ms. For example, a press 3.2 s in only shows a
				// toast and recording goes on.
				if ((System.currentTimeMillis() - m_startRecordTime) < 5000) {
					Home.showTost("亲,留言需要5秒哦");
					break;
				}
				// 结束录音
				stopRecord();
				releaseRecord();
				m_currentStatus = 2;
			} else if (m_currentStatus == 2) {// 录制完成
				m_currentStatus = 3;
				// 开始播放音频
				initToMusic();
			} else if (m_currentStatus == 3) {// 播放中
				// 停止播放
				m_currentStatus = 2;
				musicStop();
			}
			changeBtnStatus();
			break;
		case R.id.iv_share_edit_sina:
			// Share targets can only be toggled when no recording is in progress.
			if (m_currentStatus == 1) {
				Home.showTost("请先完成录制");
				break;
			}
			if (m_isSinaShare) {
				m_isSinaShare = false;
				CommonUI.setViewBackground(this, R.id.iv_share_edit_sina,
						R.drawable.updata_option_weibo_1);
			} else {
				// The flag is set before authorization finishes. onFail clears it, and
				// changeShareStatus shows the selected icon on success.
				m_isSinaShare = true;
				authFromType("sina_weibo");
			}
			break;
		case R.id.iv_share_edit_renren:
			if (m_currentStatus == 1) {
				Home.showTost("请先完成录制");
				break;
			}
			if (m_isRenrenShare) {
				m_isRenrenShare = false;
				CommonUI.setViewBackground(this, R.id.iv_share_edit_renren,
						R.drawable.updata_option_renren_1);
			} else {
				m_isRenrenShare = true;
				authFromType("renren_weibo");
			}
			break;
		case R.id.iv_share_edit_tencent:
			if (m_currentStatus == 1) {
				Home.showTost("请先完成录制");
				break;
			}
			if (m_isTencentShare) {
				m_isTencentShare = false;
				CommonUI.setViewBackground(this, R.id.iv_share_edit_tencent,
						R.drawable.updata_option_tencent_1);
			} else {
				m_isTencentShare = true;
				authFromType("qq_weibo");
			}
			break;
		case R.id.iv_share_edit_wx:
			if (m_currentStatus == 1) {
				Home.showTost("请先完成录制");
				break;
			}
			if(m_isWXShare){
				m_isWXShare = false;
				CommonUI.setViewBackground(this, R.id.iv_share_edit_wx, R.drawable.share_option_weixin_1);
			} else {
				m_isWXShare = true;
				authFromType("qq_weixin");
			}
			break;
		case R.id.ib_upload:
			// Because m_recordDuration stays 0 until a recording is stopped, upload is refused
			// before any recording has been finished.
			if(m_recordDuration<5000){
				Home.showTost("亲,留言至少需要5秒钟哦");
				break;
			}
			if (m_currentStatus == 1) {// 录制中
				Home.showTost("请先录制完成留言再进行上传");
				break;
			} else if(m_currentStatus == 3){
				musicStop();
				// 停止播放
				m_currentStatus = 2;
				changeBtnStatus();
				stopRefreshTime();
			}
			// A percent of 100 or more means transcoding is already done, so upload starts at
			// once.
			if (BaseTransformService.percent >= 100) {
				recordUpload();
			} else {
				// 启动转码服务
				startServiceToTransform();
				showPopWindow(0);
				// dismiss must be false before the thread starts, or its loop would exit
				// immediately and upload without waiting.
				dismiss = false;
				new Thread(transformRunnable).start();
			}
			break;
		}
	}
	
	/**
	 * 停止刷新时间
	 */
	protected void stopRefreshTime(){
		// Only clears the flag; the timer thread notices on its next pass, within about 100 ms.
		m_isNeedRefreshTime = false;
	}
	
	/**
	 * 开始刷新时间
	 * 
	 * @param flag 0:录音 1：播放
	 */
	protected void startRefreshTime(final int flag){
		m_isNeedRefreshTime = true;
		// Incrementing the generation makes any earlier timer thread fail its loop check, so only
		// one thread keeps posting times.
		final int gen = ++m_refreshTimeGen;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Loops until m_isNeedRefreshTime is cleared or a newer timer starts, posting the time every 100 ms. Flag
				// 0 measures from m_startRecordTime and flag 1 reads the player position. For
				// example, 75 s is shown as "01:15".
				while(m_isNeedRefreshTime && gen == m_refreshTimeGen){
					int pos = 0;
					if(flag == 0){
						pos = (int) ((System.currentTimeMillis()-m_startRecordTime)/1000);
					}else if(flag == 1){
						pos = getPosition()/1000;
					}
					String time = String.format("%02d:%02d", pos/60, pos%60);
					Message msg = Message.obtain();
					msg.obj = time;
					m_refreshTimeHandler.sendMessage(msg);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 刷新时间显示
	 * @param time
	 */
	protected void refreshTime(String time){
		CommonUI.setTextViewString(this, R.id.iv_superstar_time, time);
	}
	
	/**
	 * Created with the activity on the main thread, so the time text is set on the UI thread.
	 */
	Handler m_refreshTimeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String time = (String) msg.obj;
			refreshTime(time);
		}
	};
	
	/**
	 * The player's completion message puts the screen back into state 2. Both record and play
	 * clicks remove any pending one first, so a late message cannot overwrite the state just
	 * chosen.
	 */
	Handler m_completeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == MusicPlayer.STATUS_COMPLETION){
				m_currentStatus = 2;
				changeBtnStatus();
			}
		}
	};
	
	/**
	 * The completion handler is given to the player, so the end of playback posts
	 * STATUS_COMPLETION and the screen returns to state 2.
	 */
	protected void initMusicPlayer() {
		m_musicPlayer = new MusicPlayer();
		m_musicPlayer.setVolume(0.9f, 0.9f);
		m_musicPlayer.setHandler(m_completeHandler);
	}
	/**
	 * Returns 0 when there is no player.
	 */
	protected int getPosition(){
		int result = 0;
		if (m_musicPlayer != null) {
			result = m_musicPlayer.getCurrentTime();
		}
		return result;
	}
	protected void releaseMusicPlayer() {
		// Stops playback and the timer before releasing, then drops the reference.
		if (m_musicPlayer != null) {
			musicStop();
		}
		m_musicPlayer.release();
		m_musicPlayer = null;
	}
	
	protected void initToMusic(){
		// Plays only when the temporary recording file exists.
		if(new File(HomeConstant.getRecordTmpfilename()).exists()){
			m_currentStatus = 3;
			musicPlay(HomeConstant.getRecordTmpfilename());
		}
	}
	
	protected void musicPause(){
		if (m_musicPlayer != null) {
			m_musicPlayer.pause();
		}
	}
	protected void musicStop(){
		if (m_musicPlayer != null) {
			m_musicPlayer.stop();
			stopRefreshTime();
		}
	}
	/**
	 * Stops the old timer and player before playing, then starts a timer in mode 1, which shows
	 * the playback position.
	 */
	protected void musicPlay(String url){
		if (m_musicPlayer != null) {
			stopRefreshTime();
			m_musicPlayer.stop();
			m_musicPlayer.play(url);
			startRefreshTime(1);
		}
	}
	
	/**
	 * 重新录制提示
	 */
	public void eixtSystem() {
		// The confirm button restarts recording and keeps state 1. Cancel leaves the current
		// recording running.
		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:
				case R.id.iv_cancel:// 取消
					dialog.dismiss();
					break;
				case R.id.tv_sure:// 重新录制
					reStartRecord();
					m_currentStatus = 1;
					dialog.dismiss();
					break;
				}
			}
		});
		dialog.setTitleString("温馨提示");
		ArrayList<String> list = new ArrayList<String>();
		list.add("正在录制，您确定重新开始？");
		dialog.setHintString(list, 1);
		dialog.show();
	}
	
	/**
	 * 开始录音
	 */
	protected void startRecord(){
		// Releases any previous recorder first, so only one instance writes to the temporary file.
		releaseRecord();
		try {
			stopRefreshTime();
			m_wave_record = WaveRecord.getInstance();
			m_wave_record.reset();
			m_wave_record.setOutputFile(HomeConstant.getRecordTmpfilename());
			m_wave_record.prepare();
			m_wave_record.start();
			// Taken right after start, so the on-screen timer and the five-second checks measure
			// from the real start of recording.
			m_startRecordTime = System.currentTimeMillis();
			
			startRefreshTime(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 结束录音
	 */
	protected void stopRecord(){
		if (m_wave_record != null) {
			m_wave_record.stop();
		}
		// For example, a stop 7300 ms after the start gives 7300, which passes the 5000 ms upload
		// check.
		m_recordDuration = System.currentTimeMillis()-m_startRecordTime;
		stopRefreshTime();
	}
	
	/**
	 * 重新开始录音
	 */
	protected void reStartRecord(){
		// The filename is renewed first, so a later transcode writes a new file. stopRecord also
		// resets m_recordDuration to the length of the discarded take.
		m_workFilename = HomeConstant.getRecordDir() + "/" + System.currentTimeMillis() + ".mp3";
		stopRecord();
		startRecord();
	}
	
	/**
	 * 释放录音资源
	 */
	protected void releaseRecord(){
		// Nulling the field makes repeated calls harmless, as onDestroy and startRecord both call
		// this.
		if(m_wave_record != null){
			m_wave_record.stop();
			m_wave_record.release();
			m_wave_record = null;
		}
	}
	
	/**
	 * 根据控件状态切换按钮
	 */
	protected void changeBtnStatus(){
		// Sets both button backgrounds for the current state.
		if (m_currentStatus == 0) {// 初始状态
			m_btnReocrd.setBackgroundResource(R.drawable.record);
			m_btnPlay.setBackgroundResource(R.drawable.recording_option_finish);
		} else if (m_currentStatus == 1) {// 录制中
			m_btnReocrd.setBackgroundResource(R.drawable.recording_option_chonglu);
			m_btnPlay.setBackgroundResource(R.drawable.recording_option_finish);
		} else if (m_currentStatus == 2) {// 录制完成，未试听
			m_btnReocrd.setBackgroundResource(R.drawable.recording_option_chonglu);
			m_btnPlay.setBackgroundResource(R.drawable.recording_option_replay);
		} else if (m_currentStatus == 3) {
			m_btnReocrd.setBackgroundResource(R.drawable.recording_option_chonglu);
			m_btnPlay.setBackgroundResource(R.drawable.recording_option_repause);
		}
	}
	
	protected void recordUpload(){
		// 上传作品
		String userid = Home.getInstance(this).getHomeModel().getUserId();
		// Nothing is sent unless a user ID exists and the transcoded file at m_workFilename is
		// present. Otherwise no request and no message follow.
		if ((null != userid) && (!"".equals(userid))) {
			// 如果存在，显示上传进度
			File fileOut = new File(m_workFilename);
			if (fileOut.exists()) {
				UploadWorksRequestPackage req = new UploadWorksRequestPackage();
				req.m_file_name = m_workFilename;
				req.m_is_open = 1;
				// A fresh timestamp, unlike m_local_works_id, which saveRecordWork stores locally.
				req.m_local_works_id = "" + System.currentTimeMillis();
				req.m_mv_id = "000100000001";
				req.m_user_id = userid;
				req.m_mark = 0;
				req.m_works_name = mStarinfo.teacher_name + ","
						+ "我想对你说";
				req.m_defeat_count = "0";
				req.m_version_code = CommonTools.getVersionName(this);
				req.m_if_point = 1;
				// The server path has the form <userid>/works/<millis>.mp3.
				req.m_works_path = userid + "/works/"
						+ System.currentTimeMillis() + ".mp3";
				req.nick_name = Home.getInstance(this).getHomeModel()
						.getUserInfo().m_nick_name;
				req.logo = Home.getInstance(this).getHomeModel().getUserInfo().m_logo;
				req.m_rotate = 0;
				// 默认为等待上传框
				showPopWindow(1);
				// A single entry ties the upload to the promotion's activity and zone and to the
				// star's code.
				ArrayList<PopularizeUploadInfo> list = new ArrayList<PopularizeUploadInfo>();
				PopularizeUploadInfo infos = new PopularizeUploadInfo();
				infos.activity_code = mPopuInfo.act_code;
				infos.activity_make = mPopuInfo.zone_make;
				infos.activity_name = mPopuInfo.act_name;
				infos.zone_code = mPopuInfo.zone_code;
				infos.group_code = mStarinfo.teacher_code ;
				list.add(infos);

				// This activity is passed as the listener arguments, so the response, progress and
				// error callbacks below receive the result.
				Home.getInstance(this)
						.getHomeInterface()
						.uploadMyWorks(this, req, this, list, this);
			}
		}
	}
	
	/**
	 * 显示作品转码水珠进度
	 * @param action 0-弹出转码框，1-弹出上传框
	 */
	protected void showPopWindow(int action) {
		if (m_popSpecalWindow != null) {
			LinearLayout layoutRecord = (LinearLayout) this
					.findViewById(R.id.layout_superstar);
			// Action 1 swaps the background for the upload style. In both cases the text is reset
			// to "0 %".
			if (1 == action) {
				CommonUI.setViewBackground(m_popSpecalWindow.getContentView(),
						R.id.tv_progress,
						R.drawable.activity_progress_dialog_1);
			}
			CommonUI.setTextViewString(m_popSpecalWindow.getContentView(),
					R.id.tv_progress, "0 %");
			m_popSpecalWindow.showAtLocation(layoutRecord, Gravity.CENTER,
					0, 0);
		}
	}
	/**
	 * 隐藏作品转码水珠进度
	 */
	protected void hidePopWindow() {
		if (m_popSpecalWindow != null && m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.dismiss();
		}
	}
	
	/**
	 * 根据授权类型开启授权
	 * 
	 * @param type  sina_weibo-新浪微博，renren_weibo-人人网，qq_weibo-腾讯微博，qq_weixin-微信
	 */
	protected void authFromType(String type) {
		// Remembered for onFail.
		m_authType = type;
		// An already valid authorization marks the target selected at once. Otherwise an auth flow
		// starts. For "sina_weibo" and "renren_weibo" it reports through onComplete or onFail, and
		// for "qq_weibo" through onActivityResult with request code 2. "qq_weixin" needs no auth.
		if ("sina_weibo".equals(type)) {// 新浪微博
			if (isAuthed("sina_weibo")) {// 微博已经授权
				changeShareStatus("sina_weibo");
			} else {
				m_appShare.startSina(this, this);
			}
		} else if ("renren_weibo".equals(type)) {// 人人
			if (isAuthed("renren_weibo")) {// 微博已经授权
				changeShareStatus("renren_weibo");
			} else {
				m_appShare.startRenren(this, this);
			}
		} else if ("qq_weibo".equals(type)) {// 腾讯微博
			if (isAuthed("qq_weibo")) {// 微博已经授权
				changeShareStatus("qq_weibo");
			} else {
				m_appShare.startQQAuth(this, 2);
			}
		} else if("qq_weixin".equals(type)){// 微信
			changeShareStatus("qq_weixin");
		}
	}

	
	/**
	 * 判断是否授权，未授权或已过期时停止回放
	 * 
	 * @param type 
	 *            sina_weibo-新浪微博，renren_weibo-人人网，qq_weibo-腾讯微博
	 * @return
	 */
	protected boolean isAuthed(String type) {
		String expires_in = null;
		boolean isAuthed = false;
		if ("sina_weibo".equals(type)) {
			// The stored value is an absolute expiry time in milliseconds, like the one
			// onActivityResult writes.
			expires_in = CommonTools.readPreference("sina_weibo_expires_in","", this, "weibo_info.dat");
		} else if ("renren_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("renren_weibo_expires_in","", this, "weibo_info.dat");
		} else if ("qq_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("qq_weibo_expires_in", "",this, "weibo_info.dat");
		}
		// Valid only when the expiry is non-empty and not before now. Any other type leaves
		// expires_in null and returns false.
		if ((expires_in != null) && (!"".equals(expires_in))
				&& Long.valueOf(expires_in) >= System.currentTimeMillis()) {
			isAuthed = true;
		} else {// 没授权或过期，停止回放
			// Because an auth screen is about to open, playback is stopped and the state goes back
			// to 2.
			if(m_currentStatus == 3){
				//停止播放
				musicStop();
				m_currentStatus = 2;
				changeBtnStatus();
				stopRefreshTime();
			}
		}
		return isAuthed;
	}
	
	/**
	 * 将对应的分享方式设为选中状态
	 * 
	 * @param type
	 *            sina_weibo-新浪微博，renren_weibo-人人网，qq_weibo-腾讯微博,
	 *            qq_weixin-微信
	 */
	protected void changeShareStatus(String type) {
		// Sets the matching flag and its selected icon; unknown types change nothing.
		if ("qq_weibo".equals(type)) {
			m_isTencentShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_tencent, R.drawable.updata_option_tencent_2);
		} else if ("renren_weibo".equals(type)) {
			m_isRenrenShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_renren,
					R.drawable.updata_option_renren_2);
		} else if ("sina_weibo".equals(type)) {
			m_isSinaShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_sina,
					R.drawable.updata_option_weibo_2);
		} else if("qq_weixin".equals(type)){
			m_isWXShare = true;
			CommonUI.setViewBackground(this, R.id.iv_share_edit_wx, R.drawable.share_option_weixin_2);
		}
	}

	protected void appShare(String shareType, String content) {
		if (shareType != null) {
			if (m_appShare == null) {
				m_appShare = new AppShare();
			}
			// Combines the work ID with a fixed suffix; for example, work ID "123" gives "123<>3".
			String site_code = m_workID+"<>"+3;
			String singerName = m_singerName;
			if ("sina_weibo".equals(shareType)) {
				// Results of these three shares come back asynchronously through m_shareHandler.
				m_appShare.sinaShare(this, content, site_code, singerName, m_shareHandler);
			} else if ("renren_weibo".equals(shareType)) {
				m_appShare.renrenShare(this, content, m_shareUrl, site_code,singerName, m_shareHandler);
			} else if ("qq_weibo".equals(shareType)) {
				m_appShare.tencentShare(this, content, site_code,singerName, m_shareHandler);
			} else if("qq_weixin".equals(shareType)){
				// The "qq_weixin" share runs synchronously. It falls back to the nickname "我" and
				// to the app icon when no head image was loaded.
				UserInfo model = Home.getInstance(this).getHomeModel().getUserInfo(); 
				String nickName = "我";
				if(model != null){
					nickName = model.m_nick_name;
				}
				if(m_headBitmap==null){
					m_headBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app);
				}
				boolean isSuc = m_appShare.sendMusicToWx(m_headBitmap, mStarinfo.teacher_name, nickName, m_shareUrl, site_code,singerName);
				if(isSuc){
					Home.showTost("耶!微信分享成功");
				} else{
					Home.showTost("微信分享失败");
				}
			}
		}
	}
	
	/**
	 * 计算字符串的md5，取十六进制串的第7到23位
	 * @param str 要计算的字符串
	 * @return 截取后的md5串，算法不可用时返回原字符串
	 */
	protected String getMD5String(String str) {
		try {
			// 生成一个MD5计算摘要
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(str.getBytes());
			// The substring keeps 16 characters, from index 7 up to but not including 23.
			str = toHexString(md.digest(),"").substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Each byte becomes lowercase hex without padding, so 0x0a gives "a" and 0xff gives "ff".
	 * strSplit is appended after every byte.
	 */
	private String toHexString(byte[] b, String strSplit) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(Integer.toHexString(b[i] & 0xFF)).append(strSplit);
		}
		return sb.toString();
	}
	
	protected void setWorksToShare(String md5, String shareContent) {
		// Registers the share with the server for the uploaded work. Its response arrives as
		// CMD_SET_WORKS_SHARE, where the actual sharing happens.
		if (m_workID != null) {
			Home.getInstance(this).getHomeInterface()
					.setWorksShare(this,
							Home.getInstance(this).getHomeModel().getUserId(),
							m_workID, md5,
							this);
		}
	}
	
	/**
	 * 绑定第三方账号
	 * @param uuid
	 * @param username
	 * @param password
	 * @param type
	 */
	protected void userBind(String uuid, String username, String password,String type) {
		Home.getInstance(this).getHomeInterface()
				.bindAccount(this, uuid, password, type, username, this);
	}
	protected void saveRecordWork() {
		// Moves the mp3 at the record file path to m_workFilename. It then stores a local list
		// entry using the ID from initData and the duration in milliseconds.
		RecordListStorage rls = new RecordListStorage();
		RecordListStorageUnit rlsu = new RecordListStorageUnit();
		File filein = new File(HomeConstant.getRecordMp3filename());
		File fileout = new File(m_workFilename);
		filein.renameTo(fileout);
		rlsu.m_file_name = m_workFilename;
		rlsu.m_local_works_id = m_local_works_id;
		rlsu.m_works_id = m_workID;
		rlsu.m_media_code = "000100000001";
		rlsu.m_open_flag = 0;
		rlsu.m_singer_name = m_singerName;
		rlsu.m_song_name = mStarinfo.teacher_name + ","
				+ "我想对你说";
		rlsu.m_duration = (int) m_recordDuration;
		rlsu.m_worksScore = 0;
		rlsu.m_time_stamp = CommonTools.dataFormat(rlsu.m_local_works_id);
		rls.save(rlsu);
	}
	/**
	 * 改变进度条进度
	 * @param progress
	 * @param max
	 */
	protected void changePopWindowProgress(int progress, int max) {
		// A max of 0 is skipped to avoid division by zero. For example, 45 of 100 shows "45 %".
		if ((max != 0) && (m_popSpecalWindow != null) && (m_popSpecalWindow.isShowing())) {
			CommonUI.setTextViewString(m_popSpecalWindow.getContentView(),
					R.id.tv_progress, "" + ((progress * 100) / max) + " %");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the startQQAuth call in authFromType.
		if (requestCode == 2) {
			// A cancelled or failed sign-in leaves the share off; a granted one sets it again below.
			m_isTencentShare = false;
		}
		// A result code of 2 with status 0 is the only success path.
		if (requestCode == 2 && resultCode == 2) {// qq微博授权
			Bundle bundle = null;
			bundle = data.getExtras();
			OAuthV2 mOAuthV2 = (OAuthV2) bundle.getSerializable("oauth");
			if (mOAuthV2.getStatus() == 0) {
				Bundle values = new Bundle();
				String uuid = mOAuthV2.getOpenid();
				String access_token = mOAuthV2.getAccessToken();
				// Converts a lifetime in seconds to an absolute time; 3600 gives now plus
				// 3,600,000 ms, which isAuthed later compares with the clock.
				String expires_in = (System.currentTimeMillis() + Long
						.valueOf(mOAuthV2.getExpiresIn()) * 1000) + "";
				values.putString("uid", uuid);
				values.putString("access_token", access_token);
				values.putString("expires_in", expires_in);
				values.putString("login_type", "qq_weibo");
				if (m_appShare == null) {
					m_appShare = new AppShare();
				}
				m_appShare.writeAuthInfo(this, "qq_weibo", values);
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				if (userInfo != null) {
					userBind(uuid, userInfo.m_user_name, userInfo.m_user_pwd, "qq_weibo");
				}
				changeShareStatus("qq_weibo");
			}
		}
	}
	
	/**
	 * what 1 means success and 2 failure; obj names the platform in the toast.
	 */
	protected Handler m_shareHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Home.showTost("耶!"+msg.obj.toString() + "分享成功");
				break;
			case 2:
				Home.showTost(msg.obj.toString() + "分享失败,请稍后再试");
				break;
			}
		}
	};
	
	protected Handler m_popWindowHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int progress = msg.arg1;
			int max = msg.arg2;
			// 100 closes the overlay. Lower values are capped at 98, so for example 99 shows "98
			// %" until transcoding is really done.
			if (progress == 100) {// 转码结束
				hidePopWindow();
			} else {// 正在转码
				if (progress >= 98) {
					progress = 98;
				}
				changePopWindowProgress(progress, max);
			}
		}
	};
	
	protected Runnable transformRunnable = new Runnable() {
		public void run() {
			// Polls once a second. Each message carries the percent read on the previous pass, so
			// the display trails by one poll.
			while (!dismiss) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				Message msg = new Message();
				msg.arg1 = transformPercent;
				msg.arg2 = 100;

				transformPercent = BaseTransformService.percent;
				m_popWindowHandler.sendMessage(msg);
				// At 100 the loop is ended and an explicit 100 is posted to close the overlay.
				if (transformPercent >= 100) {
					dismiss = true;
					Message doneMsg = new Message();
					doneMsg.arg1 = 100;
					m_popWindowHandler.sendMessage(doneMsg);
				}
			}
			// Sent on every exit, including when onDestroy sets dismiss.
			m_saveWorksHandler.sendEmptyMessage(0);
		}
	};
	
	protected Handler m_saveWorksHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// When the loop exits because of onDestroy, the popup has already been nulled by the
			// time this runs, so no upload starts.
			if (m_popSpecalWindow != null) {
				recordUpload();
			}
		}
	};

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap != null && tag != null) {
			// Keeps a copy scaled by 0.3 as the thumbnail used when sharing to "qq_weixin".
			m_headBitmap = CommonTools.smallBitmap(bitmap, 0.3f);
		}
	}

	@Override
	public void onProgressChange(int progress, int max) {
		// 进度显示代码
		if (max > 0) {
			// For example, 495 of 500 gives 99, which is capped to 98; only the upload response
			// closes the overlay.
			int pr = (progress * 100) / max;
			if (pr >= 98) {
				pr = 98;
			}
			changePopWindowProgress(pr, 100);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		String uuid = values.getString("uid");
		String token = values.getString("access_token");
		String expires = values.getString("expires_in");
		String type = values.getString("login_type");
		values.putString("uid", uuid);
		values.putString("access_token", token);
		values.putString("expires_in", expires);
		values.putString("login_type", type);
		if (m_appShare == null) {
			m_appShare = new AppShare();
		}
		m_appShare.writeAuthInfo(this, type, values);
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			userBind(uuid, userInfo.m_user_name, userInfo.m_user_pwd, type);
		}
		changeShareStatus(type);
	}

	@Override
	public void onFail() {
		Home.showTost("授权失败,请稍候再试");
		// Clears the selection for the type recorded by authFromType; the icon was never switched
		// to selected.
		if ("sina_weibo".equals(m_authType)) {
			m_isSinaShare = false;
		} else if ("renren_weibo".equals(m_authType)) {
			m_isRenrenShare = false;
		} else if ("qq_weibo".equals(m_authType)) {
			m_isTencentShare = false;
		}
	}

	@Override
	public void onHttpRespondContent(int func_request, int code,String streamData, Header[] arrHeader, Object tag) {
		// On success, the works count goes up and the share key is the MD5 of the star name, "0",
		// the work ID, "0" and the singer name. That key builds the share URL.
		if (KalaOKProtocol.CMD_UPLOAD_WORKS == func_request) {
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int ret = JSONParser.parse(streamData, rsp);
			if (ret == 0 && rsp.result == 0) {

				// 隐藏等待框
				hidePopWindow();
				PlayerInfo owner = Home.getInstance(this).getHomeModel().getPlayerInfo();
				if (owner != null) {
					owner.m_my_works_count++;
				}
				m_workID = rsp.m_works_id;
				m_shareMd5 = getMD5String(mStarinfo.teacher_name+"0"+m_workID+"0"+m_singerName);

				m_shareUrl = AppTools.getShareUrl(m_shareMd5);
				m_shareContent = m_multContent+m_shareUrl;//分享内容
				// With any target selected, saving and leaving wait for the share-registration
				// response. Otherwise the work is saved and the screen closes now.
				if (m_isRenrenShare || m_isSinaShare 
						|| m_isTencentShare
						|| m_isWXShare) {
					setWorksToShare(m_shareMd5, m_shareContent);
				} else{// 上传成功
					Home.showTost("亲，上传成功啦~~");
					saveRecordWork();
					onBackPressed();
				}
			} else {
				CommonUI.showMessage(this, getResources().getString(R.string.system_error));
				// 隐藏等待框
				hidePopWindow();
			}
		} else if (KalaOKProtocol.CMD_SET_WORKS_SHARE == func_request) {
			// Every selected target is shared, whatever the response content, and then the work is
			// saved and the screen closes.
			if (m_isSinaShare) {
				appShare("sina_weibo", m_shareContent);
			}
			if (m_isTencentShare) {
				appShare("qq_weibo", m_shareContent);
			}
			if (m_isRenrenShare) {
				appShare("renren_weibo", m_shareContent);
			}
			if(m_isWXShare){
				appShare("qq_weixin", m_shareContent);
				
			}
			Home.showTost("亲，上传成功啦~~");
			saveRecordWork();
			onBackPressed();
		}
	}

	@Override
	public void onException(int func_request, Exception e, Object tag) {
		// Any request failure shows a network error and closes the overlay, so the user can try
		// again.
		Home.showTost(R.string.net_error);
		hidePopWindow();
	}

	@Override
	public void onHttpRespondContent(int func_request,int code, String streamData) {
		// Handles a successful upload the same way as the five-argument overload. A
		// share-registration response is acted on only there.
		if (KalaOKProtocol.CMD_UPLOAD_WORKS == func_request) {
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int ret = JSONParser.parse(streamData, rsp);
			if (ret == 0 && rsp.result == 0) {
				// 隐藏等待框
				hidePopWindow();
				PlayerInfo owner = Home.getInstance(this).getHomeModel().getPlayerInfo();
				if (owner != null) {
					owner.m_my_works_count++;
				}
				m_workID = rsp.m_works_id;
				m_shareMd5 = getMD5String(mStarinfo.teacher_name+"0"+m_workID+"0"+m_singerName);
				m_shareUrl = AppTools.getShareUrl(m_shareMd5);
				m_shareContent = m_multContent+m_shareUrl;//分享内容
				if (m_isRenrenShare || m_isSinaShare 
						|| m_isTencentShare
						|| m_isWXShare) {
					setWorksToShare(m_shareMd5, m_shareContent);
				} else{// 上传成功
					Home.showTost("亲，上传成功啦~~");
					saveRecordWork();
					onBackPressed();
				}
			} else {
				CommonUI.showMessage(this, getResources().getString(R.string.system_error));
				// 隐藏等待框
				hidePopWindow();
			}
		} 
	}

	@Override
	public void onException(int func_request, Exception e) {
		// Same handling as the three-argument onException.
		Home.showTost(R.string.net_error);
		hidePopWindow();
	}
}
