/*
 * Drives the screen shown after a recording ends. While a background transform service turns the
 * raw recording into an mp3, it plays the result back with scrolling lyrics and, for video
 * recordings, a synced video, and lets the user save it to the local record list. It can also
 * upload it (video file first, then the works request), share it to one of eleven targets, or
 * start the crbt cut flow after resolving a phone number. Actions pressed before the transform
 * ends are remembered in mCommond and replayed by mTransformHandler. A share first uploads, then
 * queries works info, then registers the share, and the share response re-enters the same click
 * method to publish.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.UploadFilePackage;
import com.torrono.imusic.kalaok.comm.UploadWorksRequestPackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppShare.IAuthListener;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.AsyncLoadImage.CallBack;
import com.torrono.imusic.kalaok.util.AutoTransformService;
import com.torrono.imusic.kalaok.util.AutoTransformService.ITransformCompleteListener;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.util.WaveRecord;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView.OnTimeChangerListener;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.torrono.imusic.kalaok.view.SharePopupWindow;
import com.tencent.weibo.oauthv2.OAuthV2;

import im.yixin.sdk.util.BitmapUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Registered as listener for clicks, seekbar drags, lyric timing, both HTTP callback styles,
 * third-party auth results, transform progress and async image loads. All results funnel back into
 * the handlers declared near the end so UI work runs on the main looper.
 */
public class N_RecordCompleteAct extends BaseActivity implements
		OnClickListener, OnTimeChangerListener, OnSeekBarChangeListener,
		OnHttpResponseListener, OnHttpPostListener, IAuthListener,
		ITransformCompleteListener, CallBack {
	private String m_mediaCode;						//歌曲ID
	private String m_songName;						//歌曲名
	private String m_singerName;					//歌手名
	private String m_worksFilename;					//合成后的mp3文件地址
	private String m_kscFilename;					//KSC文件地址
	/**
	 * Score, average score, duration and frequency are copied from the launch extras in initData.
	 * Duration is treated as milliseconds: getShowTime divides it by 1000, and it is the seekbar
	 * maximum and the cap for the playback position.
	 */
	private int m_worksScore = 0;
	private int m_averScore = 0;
	private int m_worksDuration = 0;
	private int m_frequency = 0;
	private String m_singleFilename;				//伴奏地址
	/**
	 * Set to the current time in initData. saveWorkImmi only replaces it when it is zero, so the
	 * stored unit, the upload request and saveRecordWork all share one id, and its formatted value
	 * becomes the unit's time stamp.
	 */
	private long m_local_works_id;					//本地唯一标识ID
	private String m_shareContent;					//分享内容
	private boolean m_isWiredOn = false;		//耳机是否可用
	private long m_startTime;
	private MusicPlayer m_player;					//MV播放器
	private MusicPlayer m_musicPlayer;				//音乐播放器
	private SurfaceHolder mSurfaceHolder;
	private LrcAutoScrollTextView mLrcAutoView;
	private boolean m_isMusicPlaying = false;		//音乐是否正在播放
	/**
	 * Cleared by saveWorkImmi only when the transform has already completed; gotoUpload passes it
	 * on so the upload screen knows whether the file still needs converting.
	 */
	private boolean m_isNeedTransform = true;		//是否需要转码
	/**
	 * Filled from the video file upload response; packageUploadWork sends an audio-only request
	 * while it is empty and attaches it as the video file once set.
	 */
	private String mRemoteFilename;
	/**
	 * Records which action was pressed while the transform was still running; the what==2 branch
	 * of mTransformHandler reads it and performs that action once the mp3 exists.
	 */
	private int mCommond = -1;						//0:save 1:music 2:crbt 3:upload 4:ack
	/**
	 * True while the finger is on the seekbar so m_MusicHandler stops overwriting the thumb
	 * position.
	 */
	private boolean m_isDrage = false;
	/**
	 * Set on seekbar release so the three-argument musicPlay seeks to the dragged position instead
	 * of toggling pause; cleared after one use.
	 */
	private boolean m_isDrageChange = false;
	private Timer m_timer;							//显示音乐进行时间定时器
	private MusicTimerTask m_timerTask;
	private SeekBar mSeekbar;
	private ProgressDialog mProgressDialog;
	private boolean mIsTransformCompleted;			//录制转码是否完成
	private boolean mIsTransformError;				//录制转码是否出现异常
	private boolean mIsWorksUpload;					//系统作品是否上传
	private boolean mIsVideoUpload;					//视频是否上传
	/**
	 * Ensures mProgressMax is computed once, from the first upload attempt, so a retry or the
	 * second phase of a video upload keeps the same total.
	 */
	private boolean mIsCountMax;					//是否已统计上传进度最大值
	/**
	 * mProgress and mPbCount drive the creeping transform progress in changePopWindowProgress;
	 * both hide methods reset them to zero.
	 */
	private int mProgress;							//进度条已经显示的大小
	private int mPbCount;
	private String mMvWorksFilename;				//MV视频文件地址
	private String from; 							// 从哪里跳过来的，主要用于返回哪里去
	private boolean mIsCheckBinding;				//只检查号码绑定状态，不进入彩铃设置
	private String m_defeatCount;
	private String mWorksID;
	private WorksInfo mWorksInfo;
	private String mUsePhone;
	/**
	 * Total bytes the upload bar measures against: the audio file alone, or audio plus video when
	 * the video still has to be sent.
	 */
	private long mProgressMax;
	private String mShareMD5;
	private String mShareUrl;
	/**
	 * Selects the share target: 0 goes to the upload screen, 1 to 10 match the clickTo methods in
	 * the order startClickShare tests them.
	 */
	private int mShareType;
	private ProgressDialog mUploadProgressDialog;
	private boolean mIsCreate = false;
	private boolean mIsSaved = false;				//当前作品是否已经保存
	private N_CustomPopView mSaveDialog;			//保存时输入作品名称
	private N_CustomPopView mExitDialog;
	private SharePopupWindow mSharePopupWindow;
	private AsyncLoadImage mLoad;
	private Bitmap mHeadBitmap;
	private AppShare mAppShare;
	private int m_rotate;
	private int mScreenWidth;
	/**
	 * Counts retries of the works upload; onException allows exactly one retry while it is zero
	 * and successful uploads reset it.
	 */
	private int mUploadCount = 0;
	private SurfaceView mSurfaceView;
	private int mRecordType = 0;					//录制类型 0:音频 1:视频
	/**
	 * 10000 is a sentinel meaning the gap between the top layout and a square video area has not
	 * been measured; showMvView and hideMvView do nothing while it holds.
	 */
	private int mDis = 10000;
	private boolean mIsSurfaceCreated = false;
	private boolean mHasShowVideoView = false;
	private OnePhoneStateListener mPhoneStateListener;
	/**
	 * Upload progress for the works request, reported as type 0; a non-positive max is ignored so
	 * the bar is not computed from an unknown total.
	 */
	private HttpComm.OnProgressListener mAudioProgressListener = new HttpComm.OnProgressListener() {
		// 音频上传
		@Override
		public void onProgressChange(int curSize, int max) {
			if (max > 0) {
				changeUploadDialogProgress(curSize, max, 0);
			}
		}
	};
	/**
	 * Upload progress for the video file, reported as type 1 so changeUploadDialogProgress
	 * measures it without adding the video length.
	 */
	private HttpComm.OnProgressListener mVideoProgressListener = new HttpComm.OnProgressListener() {
		// 视频上传
		@Override
		public void onProgressChange(int curSize, int max) {
			if (max > 0) {
				changeUploadDialogProgress(curSize, max, 1);
			}
		}
	};
	/**
	 * Distinguishes a dismiss made by hideUploadProgressDialog from one made by the user; only the
	 * latter stops the running connections.
	 */
	private boolean mIsHideDialog = false;
	public static final String KEY_WORKS_SCORE = "key_works_score";
	public static final String KEY_AVER_SCORE = "key_aver_score";
	public static final String KEY_WORKS_DURATION = "key_works_duration";
	public static final String KEY_WORKS_SAVE_FILE = "key_works_save_file";
	public static final String KEY_WORKS_IS_WIRED = "key_works_is_wired";

	/**
	 * Only marks the first creation; all setup runs in onResume so it happens once the window is
	 * ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_record_complete);
		Window window = this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.setGlobalControlIsLock(true);
		// Runs once per instance. initData must come first because the service extras and view
		// sizes read its fields, and initView must precede initListener because listeners are
		// attached to the views it prepares.
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			startServiceToTransform();
			initView();
			initListener();
			createPhoneListener();
		}
		// onPause detaches the transform listener, so each resume reattaches it while the
		// transform is neither finished nor failed. If the service instance does not exist yet, a
		// background thread polls for it.
		if (!mIsTransformCompleted && !mIsTransformError) {
			AutoTransformService ats = AutoTransformService.getInstance();
			if (ats != null) {
				ats.setTransformListener(this);
				if (!ats.isStartedTransform()) {
					ats.startTransform();
				}
			} else {
				threadSetTransformListener();
			}
		}
		loadHeadBitmap();
	}

	/**
	 * Polls every 500 ms on a new thread until AutoTransformService.getInstance returns an
	 * instance, then registers this activity and starts the transform if needed. The loop ends
	 * only on success or interruption. Callbacks arriving on other threads are safe to touch the
	 * UI because they post to mTransformHandler.
	 */
	private void threadSetTransformListener() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSet = false;
				while (!isSet) {
					try {
						Thread.sleep(500);
						AutoTransformService ats = AutoTransformService
								.getInstance();
						if (ats != null) {
							isSet = true;
							ats.setTransformListener(N_RecordCompleteAct.this);
							if (!ats.isStartedTransform()) {
								ats.startTransform();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

			}
		}).start();
	}

	@Override
	protected void onPause() {
		// Detaching the listener keeps a paused activity from receiving transform callbacks;
		// playback is also stopped so audio does not continue in the background.
		AutoTransformService ats = AutoTransformService.getInstance();
		if (ats != null) {
			ats.setTransformListener(null);
		}
		musicStop();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Unregisters the call-state listener, broadcasts the stop request to the transform service,
	 * and releases the dialogs, both players, the refresh timer and the lyric view.
	 */
	@Override
	protected void onDestroy() {
		Home.setGlobalViewIsLock(false);
		if (mPhoneStateListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			mPhoneStateListener = null;
		}
		stopServiceToTransform();
		super.onDestroy();
		hideProgressDialog();
		musicStop();
		releaseMusicTimer();
		if (mLrcAutoView != null) {
			mLrcAutoView.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key goes through eixtSystem, so an unsaved recording asks for confirmation
		// instead of finishing straight away; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			eixtSystem();
			handled = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Reads the launch extras and derives the final file names. A single timestamp T names both
	 * outputs, so the saved pair is always T.mp3 and T.mp4 in the record directory, keeping audio
	 * and video matched.
	 */
	private void initData() {
		DisplayMetrics dpm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dpm);
		mScreenWidth = dpm.widthPixels;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mRecordType = bundle.getInt("key_record_type");
			m_worksScore = bundle.getInt(KEY_WORKS_SCORE);
			m_averScore = bundle.getInt(KEY_AVER_SCORE);
			m_worksDuration = bundle.getInt(KEY_WORKS_DURATION);
			m_frequency = bundle.getInt("works_record_frequency");
			m_mediaCode = bundle.getString("media_code");
			m_songName = bundle.getString("song_name");
			m_singerName = bundle.getString("singer_name");
			m_kscFilename = bundle.getString("ksc_filename");
			m_isWiredOn = bundle.getBoolean("works_is_wired_headseton");
			m_singleFilename = bundle.getString("works_record_accompany");
			m_rotate = bundle.getInt("video_rotate");
			from = bundle.getString("from");
		}
		long timestamp = System.currentTimeMillis();
		m_worksFilename = HomeConstant.getRecordDir() + "/" + timestamp + ".mp3";
		mMvWorksFilename = HomeConstant.getRecordDir() + "/" + timestamp + ".mp4";
		m_startTime = System.currentTimeMillis();
		m_local_works_id = System.currentTimeMillis();
		// The music player is built here, before initView, so getShowTime already finds a player
		// when the timer text is first set.
		initMusicPlayer();
		initShare();
	}

	/**
	 * Sizes the lyric view as a square of the screen width and the play control at 108/720 of it;
	 * on a 1080 px wide screen the control becomes 1080*108/720 = 162 px square.
	 */
	private void initView() {
		mLrcAutoView = (LrcAutoScrollTextView) findViewById(R.id.lrc_auto_scroll);
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) mLrcAutoView
				.getLayoutParams();
		par.width = mScreenWidth;
		par.height = mScreenWidth;
		mLrcAutoView.setLayoutParams(par);
		ImageView view = (ImageView) findViewById(R.id.iv_control);
		par = (RelativeLayout.LayoutParams) view.getLayoutParams();
		par.width = mScreenWidth * 108 / 720;
		par.height = mScreenWidth * 108 / 720;
		view.setLayoutParams(par);
		CommonUI.setTextViewString(this, R.id.tv_songname, m_songName);
		// For this one fixed media code the score popup is hidden and no ranking is generated, so
		// m_defeatCount stays null; every other song shows the name, score, average and a ranking.
		if ("000100000001".equals(m_mediaCode)) {
			CommonUI.setViewVisable(this, R.id.layout_pop, false);
		} else {
			TextView textView = (TextView) findViewById(R.id.tv_song_info);
			textView.setSelected(true);
			textView.setText("《" + m_songName + "》");
			textView = (TextView) findViewById(R.id.tv_score);
			textView.setText("得分为 " + m_worksScore + "分");
			textView = (TextView) findViewById(R.id.tv_aver_score);
			textView.setText("平均分为 " + m_averScore + "分");
			initScoreRanking(m_worksScore);
		}
		setShareWords();
		// Logged-out users see the crbt entry only if a phone was already cached for the SIM IMSI.
		// Logged-in users trigger a silent binding check (mIsCheckBinding true) that only reveals
		// the entry.
		if (!Home.getInstance(this).getHomeModel().isLogin()) {
			String imsi = CommonTools.getImsi(this);
			if (!AppTools.isNull(imsi)) {
				JsonLocalCache jCache = JsonLocalCache.getInstance();
				String phone = null;
				if (jCache != null) {
					phone = jCache.getData(imsi);
				}
				if (!AppTools.isNull(phone)) {
					mUsePhone = phone;
					CommonUI.setViewVisable(this, R.id.tv_set_crbt, true);
				}
			}
		} else {
			mIsCheckBinding = true;
			queryAccountBound();
		}
		mSeekbar = (SeekBar) findViewById(R.id.n_seekbar);
		mSeekbar.setOnSeekBarChangeListener(this);
		initSurfaceView();
		initSharePopView();
		CommonUI.setTextViewString(this, R.id.tv_timer, getShowTime());
	}

	/**
	 * Inflates the share sheet and routes every icon, plus the more and cancel texts, to this
	 * activity's onClick.
	 */
	private void initSharePopView() {
		View sharePop = LayoutInflater.from(this).inflate(
				R.layout.upload_share_pop, null);
		CommonUI.setViewOnClick(sharePop, R.id.tv_more, this);
		CommonUI.setViewOnClick(sharePop, R.id.tv_cancel, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_ack, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_wxfd, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_zone, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_sina, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_renren, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_tencent, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_wx, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_qq, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_message, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_yx, this);
		CommonUI.setViewOnClick(sharePop, R.id.iv_share_pop_yxfd, this);
		mSharePopupWindow = new SharePopupWindow(sharePop,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mSharePopupWindow.setOnclickListener(this);
	}

	/**
	 * Each opening resets the sheet to the recommended icons so an earlier expansion by the more
	 * text does not persist.
	 */
	private void showSharePopView() {
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		if (bottomLayout != null && mSharePopupWindow != null) {
			showRecommendShareView();
			mSharePopupWindow.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
		}
	}

	private void hideSharePopView() {
		if (mSharePopupWindow != null) {
			mSharePopupWindow.dismiss();
		}
	}

	/**
	 * Pauses playback when the phone starts ringing; the listener is unregistered in onDestroy.
	 */
	public void createPhoneListener() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new OnePhoneStateListener();
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		CommonUI.setViewOnClick(this, R.id.iv_upload, this);
		CommonUI.setViewOnClick(this, R.id.iv_save, this);
		CommonUI.setViewOnClick(this, R.id.iv_control, this);
		CommonUI.setViewOnClick(this, R.id.iv_rerecord, this);
		CommonUI.setViewOnClick(this, R.id.tv_set_crbt, this);
	}

	@Override
	public void onClick(View v) {
		// 按钮单击
		long current = System.currentTimeMillis();
		// Clicks within the first 1000 ms after initData recorded m_startTime are ignored; a tap
		// after 800 ms does nothing, one after 1200 ms is handled.
		long span = current - m_startTime;
		if (span >= 1000) {
			switch (v.getId()) {
			case R.id.iv_back:
				eixtSystem();
				break;
			case R.id.tv_cancel:
				hideSharePopView();
				break;
			case R.id.iv_share_pop_ack:
				hideSharePopView();
				clickToAck();
				break;
			case R.id.iv_share_pop_sina:
				hideSharePopView();
				clickToSina();
				break;
			case R.id.iv_share_pop_renren:
				hideSharePopView();
				clickToRenRen();
				break;
			case R.id.iv_share_pop_qq:
				hideSharePopView();
				clickToQQ();
				break;
			case R.id.iv_share_pop_tencent:
				hideSharePopView();
				clickToTencentWeibo();
				break;
			case R.id.iv_share_pop_wx:
				hideSharePopView();
				clickToWeiXin();
				break;
			case R.id.iv_share_pop_wxfd:
				hideSharePopView();
				clickToWeiXinFriends();
				break;
			case R.id.iv_share_pop_zone:
				hideSharePopView();
				clickToTencentZone();
				break;
			case R.id.iv_share_pop_message:
				hideSharePopView();
				clickToMessage();
				break;
			case R.id.iv_share_pop_yx:
				hideSharePopView();
				clickToYiXin();
				break;
			case R.id.iv_share_pop_yxfd:
				hideSharePopView();
				clickToYiXinFriends();
				break;
			// Playback needs the transformed mp3. Before it exists the command is stored and the
			// progress dialog shown; after a transform error only a toast appears.
			case R.id.iv_control:
				mCommond = 1;
				if (mIsTransformCompleted) {
					initToMusic();
				} else if (!mIsTransformError) {
					showProgressDialog();
				} else {
					Home.showTost("转码出现异常，请返回重录");
				}
				break;
			case R.id.iv_save:
				mCommond = 0;
				if (mIsTransformCompleted) {
					if (mIsSaved) {
						Home.showTost("当前作品已经保存，无需重复保存!");
					} else {
						// The fixed media code asks for a works name first (dialog type 0); other
						// songs are saved at once under their song name.
						if ("000100000001".equals(m_mediaCode)) {
							showSaveDialog(0);
						} else {
							saveWorkImmi();
						}
					}
				} else if (!mIsTransformError) {
					showProgressDialog();
				} else {
					Home.showTost("转码出现异常，请返回重录");
				}
				break;
			// Sharing needs an account; logged-out users are sent to the login type screen and the
			// share sheet is not shown.
			case R.id.iv_upload:
				if (!Home.getInstance(this).getHomeModel().isLogin()) {
					Home.getInstance(this).getHomeView()
							.appShowWindow(this, LoginTypeActivity.class);
				} else {
					showSharePopView();
				}
				break;
			// Tells the recorder to cancel its pending file copy; any failure is only logged so
			// going back still happens.
			case R.id.iv_rerecord:
				try {
					WaveRecord wRecorder = WaveRecord.getInstance();
					wRecorder.setCancleCopyFle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				onBackPressed();
				break;
			case R.id.tv_set_crbt:
				checkCrbtInfo();
				break;
			case R.id.tv_more:
				showMoreShareView();
				break;
			default:
				break;
			}
		}
	}

	private void initShare() {
		mAppShare = new AppShare();
		mAppShare.initQQShare(this);
		mAppShare.initYXShare(this);
		mAppShare.registerAppToWX(this);
	}

	/**
	 * A bitmap already cached is used directly; otherwise onLoaded receives it later. The head
	 * image is later the thumbnail for some share targets.
	 */
	private void loadHeadBitmap() {
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		UserInfo info = Home.getInstance(this).getHomeModel().getUserInfo();
		String logo = null;
		if (info != null) {
			logo = info.m_logo;
		}
		if (logo != null) {
			String url = AppTools.getTagImageUrl(logo, 2);
			Bitmap tmp = mLoad.load(url, logo, 0, 0, this);
			if (tmp != null) {
				mHeadBitmap = tmp;
			}
		}
	}

	@Override
	public void onLoaded(Bitmap result, Object tag) {
		// Asynchronously loaded avatars are shrunk with a factor of 0.2 before being kept for
		// sharing.
		if (result != null && tag != null) {
			mHeadBitmap = CommonTools.smallBitmap(result, 0.2f);
		}
	}

	/**
	 * Shows only the recommended row and the more text, hiding the full grid and its page
	 * indicator.
	 */
	private void showRecommendShareView() {
		if (mSharePopupWindow != null) {
			View contentView = mSharePopupWindow.getContentView();
			if (contentView != null) {
				View layoutMore = contentView
						.findViewById(R.id.layout_share_center);
				View layoutPoint = contentView
						.findViewById(R.id.layout_share_point);
				View layoutRecommend = contentView
						.findViewById(R.id.layout_recommed_share);
				View tvMore = contentView.findViewById(R.id.tv_more);
				layoutMore.setVisibility(View.INVISIBLE);
				layoutPoint.setVisibility(View.INVISIBLE);
				layoutRecommend.setVisibility(View.VISIBLE);
				tvMore.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inverse of showRecommendShareView: reveals the full grid and indicator and hides the
	 * recommended row and the more text.
	 */
	private void showMoreShareView() {
		if (mSharePopupWindow != null) {
			View contentView = mSharePopupWindow.getContentView();
			if (contentView != null) {
				View layoutMore = contentView
						.findViewById(R.id.layout_share_center);
				View layoutPoint = contentView
						.findViewById(R.id.layout_share_point);
				View layoutRecommend = contentView
						.findViewById(R.id.layout_recommed_share);
				View tvMore = contentView.findViewById(R.id.tv_more);
				layoutMore.setVisibility(View.VISIBLE);
				layoutPoint.setVisibility(View.VISIBLE);
				layoutRecommend.setVisibility(View.INVISIBLE);
				tvMore.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Empty works ids are skipped; the response arrives as CMD_QUERY_WORKS_INFO and continues the
	 * share chain.
	 */
	private void queryWorksInfo(String worksID) {
		if (!AppTools.isNull(worksID)) {
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface()
					.queryWorksInfo(this, userID, worksID, this);
		}

	}

	/**
	 * Entry point for every share that needs the works online. Without a completed transform it
	 * stores command 3; otherwise it saves if needed (asking for a name for the fixed media code)
	 * and schedules the real upload.
	 */
	private void uploadWorks() {
		if (mIsTransformCompleted) {
			if (mIsSaved) {
				uploadForHandler();
			} else {
				if ("000100000001".equals(m_mediaCode)) {
					showSaveDialog(3);
				} else {
					saveWorkImmi();
					uploadForHandler();
				}
			}
		} else if (!mIsTransformError) {
			mCommond = 3;
			showProgressDialog();
		} else {
			Home.showTost("转码出现异常，请返回重录");
		}
	}

	// 延迟上传
	private void uploadForHandler() {
		if (mCommonHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 1;
			mCommonHandler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * Video recordings upload the video file first. On a non-wifi network with the video not yet
	 * sent, the user must confirm; the file is the renamed mp4 once saved, otherwise the temporary
	 * recording.
	 */
	private void uploadImme() {
		if (mRecordType == 1) {
			if (!mIsVideoUpload && !AppTools.isWifi(this)) {
				// 如果还没上传视频并且不是wifi
				showUploadHttpHint();
			} else {
				// 视频已上传或wifi环境
				if (mIsSaved) {
					uploadVideoFile(m_worksFilename, mMvWorksFilename);
				} else {
					uploadVideoFile(m_worksFilename,
							HomeConstant.getRecordVideofilename());
				}
			}
		} else {
			uploadWorks(m_worksFilename);
		}
	}

	// 在非wifi环境提示用户
	private void showUploadHttpHint() {
		// Confirmation dialog for uploading over a non-wifi network; only the sure button starts
		// the upload, both cancel controls just close it.
		final N_CustomPopView dialog = new N_CustomPopView(this,
				R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按钮单击
				switch (v.getId()) {
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
					// 重新上传视频和音频
					dialog.dismiss();
					if (mIsSaved) {
						uploadVideoFile(m_worksFilename, mMvWorksFilename);
					} else {
						uploadVideoFile(m_worksFilename,
								HomeConstant.getRecordVideofilename());
					}
					break;
				default:
					break;
				}
			}
		});
		dialog.setTitleString("网络提示");
		dialog.setSureTextString("继续上传");
		dialog.setCancelTextString("稍后上传");
		ArrayList<String> list = new ArrayList<String>();
		list.add("检测当前不是WIFI环境，为节省流量，");
		list.add("建议使用无线网络(WIFI)上传!");
		dialog.setHintString(list, 1);
		dialog.setIsShowControl(false);
		dialog.show();
	}

	/**
	 * Audio-only path: checks the file and account, fixes the progress total on first use, then
	 * sends the works request.
	 */
	private void uploadWorks(String filename) {
		if (mIsAbleToUpload(filename)) {
			if (!mIsCountMax) {
				countProgressMax(filename, null);
				mIsCountMax = true;
			}
			packageUploadWork(filename);
		}
	}

	/**
	 * When the video is already uploaded this skips straight to the works request. Otherwise it
	 * sends the video to a per-user remote path named by the current time. The CMD_UPLOAD_FILE
	 * response then stores mRemoteFilename and calls uploadWorks, so the two requests never
	 * overlap.
	 */
	private void uploadVideoFile(String audiofile, String videofile) {
		if (mIsAbleToUpload(audiofile)) {
			if (mIsVideoUpload) {
				if (!mIsCountMax) {
					countProgressMax(audiofile, null);
					mIsCountMax = true;
				}
				packageUploadWork(audiofile);
			} else if (!AppTools.isNull(videofile)) {
				String userID = Home.getInstance(this).getHomeModel()
						.getUserId();
				if (!AppTools.isNull(userID)) {
					File file = new File(videofile);
					// Video files shorter than 1000 bytes are treated as damaged; the same
					// threshold applies to the audio file in mIsAbleToUpload.
					if (videofile.length() > 0 && file.exists()
							&& file.length() >= 1000) {
						String remotePath = AppTools.getLocalData() + "/" + userID + "/"
								+ System.currentTimeMillis() + ".mp4";
						if (!mIsCountMax) {
							countProgressMax(audiofile, videofile);
							mIsCountMax = true;
						}
						showUploadProgressDialog();
						setUploadDialogTitle("正在为您上传，请稍后");
						// 显示一个进度条
						setUploadDialogProgress(1, 100);
						Home.getInstance(this).getHomeInterface()
								.upLoadFile(this, userID, videofile, remotePath,
										this, mVideoProgressListener);
					} else {
						String log = "";
						if (videofile.length() < 0) {
							log += "路径不对";
						}
						if (!file.exists()) {
							log += " 文件不存在";
						}
						if (file.length() < 1000) {
							log += " 文件长度不正确";
						}
						Log.i("info", log + "  filePath = " + videofile);
						Home.showTost("源文件已损坏,请返回重试");
					}
				}
			}
		}
	}

	/**
	 * Builds the works request from the recording's fields and the account. Null nickname and logo
	 * become empty strings. The remote mp3 path is the user folder plus the current time, and the
	 * request is visible (m_is_open 1) with m_if_point set to 1.
	 */
	private void packageUploadWork(String filename) {
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		UploadWorksRequestPackage req = new UploadWorksRequestPackage();
		req.m_file_name = filename;
		req.m_is_open = 1;
		req.m_local_works_id = String.valueOf(m_local_works_id);
		req.m_mv_id = m_mediaCode;
		req.m_user_id = userID;
		req.m_mark = m_worksScore;
		req.m_avgMark = m_averScore;
		req.m_works_name = m_songName;
		req.m_defeat_count = m_defeatCount;
		req.m_version_code = CommonTools.getVersionName(this);
		req.m_if_point = 1;
		req.m_works_path = AppTools.getLocalData() + "/" + userID + "/"
				+ System.currentTimeMillis() + ".mp3";
		req.mDuration = m_worksDuration;
		UserInfo info = Home.getInstance(this).getHomeModel().getUserInfo();
		if (info != null) {
			String nickName = info.m_nick_name;
			String logUrl = info.m_logo;
			if (nickName == null) {
				nickName = "";
			}
			if (logUrl == null) {
				logUrl = "";
			}
			req.nick_name = nickName;
			req.logo = logUrl;
		}
		// Without a remote video file the request is audio only and the bar restarts at 1; with
		// one, m_isVideo follows the record type and the dialog keeps the progress left by the
		// video upload.
		if (AppTools.isNull(mRemoteFilename)) {
			req.m_isVideo = 0;
			showUploadProgressDialog();
			setUploadDialogTitle("正在为您上传，请稍后");
			// 显示一个进度条
			setUploadDialogProgress(1, 100);
		} else {
			if (mRecordType == 1) {
				req.m_isVideo = 1;
				req.m_rotate = m_rotate;
			} else {
				req.m_isVideo = 0;
			}
			req.m_videoFilename = mRemoteFilename;
			showUploadProgressDialog();
			setUploadDialogTitle("正在为您上传，请稍后");
		}
		Home.getInstance(this).getHomeInterface()
				.uploadMyWorks(this, req, mAudioProgressListener, null, this);
	}

	/**
	 * Returns true only for an existing file of at least 1000 bytes and a non-empty user id. A
	 * missing or short file shows a toast, while a null or empty name or a missing user id fails
	 * silently.
	 */
	private boolean mIsAbleToUpload(String filename) {
		boolean result = false;
		if (!AppTools.isNull(filename)) {
			File file = new File(filename);
			if (file.exists() && file.length() >= 1000) {
				String userID = Home.getInstance(this).getHomeModel()
						.getUserId();
				if (!AppTools.isNull(userID)) {
					result = true;
				}
			} else {
				Home.showTost("源文件已损坏,请返回重试");
			}
		}
		return result;
	}

	/**
	 * A video recording whose video is still pending counts both file sizes; every other case
	 * counts the audio file only. Example: audio 1,000,000 and video 3,000,000 bytes give
	 * 4,000,000.
	 */
	private void countProgressMax(String audiofile, String videofile) {
		if (mRecordType == 1 && !AppTools.isNull(videofile)) {
			if (mIsVideoUpload) {
				mProgressMax = getAudioFileLength(audiofile);
			} else {
				mProgressMax = getAudioFileLength(audiofile)
						+ getVideoFileLength(videofile);
			}
		} else {
			mProgressMax = getAudioFileLength(audiofile);
		}
	}

	private long getAudioFileLength(String filename) {
		File file = new File(filename);
		return file.length();
	}

	private long getVideoFileLength(String filename) {
		File file = new File(filename);
		return file.length();
	}

	/**
	 * Converts byte counts to a percentage of mProgressMax. During the video phase it uses the
	 * bytes sent so far; in the audio phase of a video recording it adds the full video length.
	 * With 3 MB video, 1 MB audio and 0.5 MB audio sent, that is (0.5+3)/4*100 = 87. mProgressMax
	 * is at least 1000 here because shorter files were rejected first.
	 */
	private void changeUploadDialogProgress(int curSize, int max, int type) {
		int pos;
		if (mRecordType == 1) {
			if (type == 1 && !mIsVideoUpload) {
				pos = (int) (curSize * 1.0 / mProgressMax * 100);
			} else {
				long videoLength = getVideoFileLength(mMvWorksFilename);
				pos = (int) ((curSize + videoLength) * 1.0 / mProgressMax * 100);
			}
		} else {
			pos = (int) (curSize * 100L / mProgressMax);
		}
		// Capped at 98 so the bar never shows completion; the response handler closes the dialog
		// instead.
		if (pos >= 98) {
			pos = 98;
		}
		setUploadDialogProgress(pos, 100);
	}

	/**
	 * Reuses one dialog instance and resets mIsHideDialog so a dismissal made by the user while it
	 * shows stops both connections.
	 */
	private void showUploadProgressDialog() {
		mIsHideDialog = false;
		if (mUploadProgressDialog == null) {
			mUploadProgressDialog = new ProgressDialog(this,
					R.style.noTitleDialog);
		}
		if (!mUploadProgressDialog.isShowing()) {
			mUploadProgressDialog.setIsShowControl(false);
			mUploadProgressDialog.setTitleString("正在为您处理，请稍后");
			mUploadProgressDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!mIsHideDialog) {
						Home.getInstance(N_RecordCompleteAct.this)
								.getHomeInterface().stopConnect();
						Home.getInstance(N_RecordCompleteAct.this)
								.getHomeInterface().stopLightConect();
					}
				}
			});
			mUploadProgressDialog.show();
		}
	}

	/**
	 * Setting the flag before dismiss keeps the dismiss listener from cancelling the network work
	 * that has just finished.
	 */
	private void hideUploadProgressDialog() {
		mIsHideDialog = true;
		if (mUploadProgressDialog != null) {
			mUploadProgressDialog.dismiss();
		}
		mProgress = 0;
		mPbCount = 0;
	}

	private void setUploadDialogProgress(int progressValue, int max) {
		if (mUploadProgressDialog != null) {
			mUploadProgressDialog.setProgress(progressValue, max);
		}
	}

	private void setUploadDialogTitle(String title) {
		if (mUploadProgressDialog != null) {
			mUploadProgressDialog.setTitleString(title);
		}
	}

	/**
	 * The stored expiry is an absolute time in milliseconds in the weibo_info.dat preferences; a
	 * missing or empty value, an unknown type, or a time already passed all count as not
	 * authorised.
	 */
	private boolean isAuthed(String type) {
		String expires_in = null;
		String prefsFile = "weibo_info.dat";
		if ("sina_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("sina_weibo_expires_in",
					"", this, prefsFile);
		} else if ("renren_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("renren_weibo_expires_in",
					"", this, prefsFile);
		} else if ("qq_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("qq_weibo_expires_in", "",
					this, prefsFile);
		}

		if (expires_in != null && !"".equals(expires_in)) {
			long tempTime = Long.valueOf(expires_in);
			if (tempTime < System.currentTimeMillis()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Auth callback from the share helper: stores the token and expiry under the login type, then
	 * replays the pending share through startClickShare.
	 */
	@Override
	public void onComplete(Bundle values) {
		String uuid = values.getString("uid");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String loginType = values.getString("login_type");

		values.putString("uid", uuid);
		values.putString("access_token", token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", loginType);

		if (mAppShare == null) {
			initShare();
		}
		mAppShare.writeAuthInfo(this, loginType, values);
		startClickShare();

	}

	@Override
	public void onFail() {
		Home.showTost("授权失败,请稍候再试");
	}

	/**
	 * Publishes the uploaded works to the target in mShareType; type 0 and type 10 do nothing
	 * here. The works id with a suffix is passed to the share helpers, and results come back
	 * through mShareHandler or mQQHandler.
	 */
	private void appShare(String content) {
		if (mShareType != 0) {
			if (mAppShare == null) {
				initShare();
			}
			String worksID = mWorksID + "<>" + 3;
			String title = m_songName;
			if (mShareType == 1) {
				mAppShare.sinaShare(this, content, worksID, title,
						mShareHandler);
			} else if (mShareType == 3) {
				mAppShare.renrenShare(this, content, mShareUrl, worksID, title,
						mShareHandler);
			} else if (mShareType == 2) {
				mAppShare.tencentShare(this, content, worksID, title,
						mShareHandler);
			} else if (mShareType == 4 || mShareType == 5) {
				shareMessageToQQ();
			} else if (mShareType == 6) {
				mAppShare.sendMessageToWxSession(content, mWorksID + "<>2",
						m_songName);
			} else if (mShareType == 7) {
				UserInfo info = Home.getInstance(this).getHomeModel()
						.getUserInfo();
				// Falls back to the default nickname when no user info is loaded, and to the app
				// icon when no avatar bitmap was loaded.
				String nickName = "我";
				if (info != null) {
					nickName = info.m_nick_name;
				}
				if (mHeadBitmap == null) {
					mHeadBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.app);
				}
				boolean success = mAppShare.sendMusicToWx(mHeadBitmap,
						m_songName, nickName, mShareUrl, worksID, title);
				if (!success) {
					Home.showTost("微信分享失败");
				}
			} else if (mShareType == 8 || mShareType == 9) {
				if (mAppShare != null) {
					// Type 8 uses scene 1 and type 9 scene 0; the thumbnail bytes are sent only if
					// the avatar exists and has not been recycled.
					int scene = 0;
					if (mShareType == 8) {
						scene = 1;
					}
					byte[] bmpByte = null;
					if (mHeadBitmap != null && !mHeadBitmap.isRecycled()) {
						bmpByte = BitmapUtil.bmpToByteArray(mHeadBitmap, false);
					}
					// Prefers the media url from the queried works info and falls back to the
					// share url when the query returned nothing.
					if (mWorksInfo != null) {
						mAppShare.shareMusicToYX(scene, mShareUrl,
								mWorksInfo.m_works_media_url, m_songName,
								m_singerName, bmpByte, worksID, title);
					} else {
						mAppShare.shareMusicToYX(scene, mShareUrl, mShareUrl,
								m_songName, m_singerName, bmpByte, worksID,
								title);
					}
				}
			}
		}
	}

	/**
	 * Type 4 shares a music card using the works media url when known; type 5 builds a text
	 * message with the share url and at most one avatar image url.
	 */
	private void shareMessageToQQ() {
		String worksID = mWorksID + "<>2";
		String logUrl = null;
		UserInfo info = Home.getInstance(this).getHomeModel().getUserInfo();
		if (info != null) {
			logUrl = info.m_logo;
		}
		if (mShareType == 4) {
			Bundle params = new Bundle();
			if (mAppShare != null) {
				String url = mShareUrl;
				if (mWorksInfo != null) {
					url = mWorksInfo.m_works_media_url;
				}
				if (logUrl != null) {
					logUrl = AppTools.getTagImageUrl(logUrl, 1);
				} else {
					logUrl = "";
				}
				mAppShare.packageQQShareParams(2,
						params, m_songName, "http://ack.example/us",
						m_singerName, logUrl, "爱唱K", url, 0);
				mAppShare.shareToQQ(params, worksID, m_songName, this);
			}
		} else if (mShareType == 5) {
			Bundle params = new Bundle();
			if (mAppShare != null) {
				String shareMessage = m_singerName + "通过# "
						+ "爱唱K" + " #录制的# " + m_songName
						+ " #唱的不错哦,赶快来听听吧" + mShareUrl + " ";
				ArrayList<String> imageUrls = new ArrayList<String>();
				if (logUrl != null) {
					String url = AppTools.getTagImageUrl(logUrl, 1);
					imageUrls.add(url);
				}
				mAppShare.packageQQZoneShareParams(1, params,
						m_songName, shareMessage, "http://ack.example/us",
						imageUrls);
				mAppShare.shareToQQZone(params, worksID, m_songName, this,
						mQQHandler);
			}
		}
	}

	/**
	 * Maps mShareType back to its click method so an interrupted share (after auth) resumes on the
	 * same target; an upload is started first when the works is not online yet.
	 */
	private void startClickShare() {
		if (!mIsWorksUpload) {
			uploadWorks();
		}
		if (mShareType == 0) {
			clickToAck();
		} else if (mShareType == 1) {
			clickToSina();
		} else if (mShareType == 2) {
			clickToTencentWeibo();
		} else if (mShareType == 3) {
			clickToRenRen();
		} else if (mShareType == 4) {
			clickToQQ();
		} else if (mShareType == 5) {
			clickToTencentZone();
		} else if (mShareType == 6) {
			clickToWeiXin();
		} else if (mShareType == 7) {
			clickToWeiXinFriends();
		} else if (mShareType == 8) {
			clickToYiXin();
		} else if (mShareType == 9) {
			clickToYiXinFriends();
		} else if (mShareType == 10) {
			clickToMessage();
		}
	}

	/**
	 * Result of startQQAuth with request code 2. A status of 0 means success. The relative expiry
	 * in seconds becomes an absolute time in milliseconds, so 3600 gives now plus 3,600,000, the
	 * format isAuthed compares.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == 2) {
			Bundle extras = data.getExtras();
			OAuthV2 oAuthV2 = (OAuthV2) extras.getSerializable("oauth");
			if (oAuthV2.getStatus() == 0) {
				Bundle values = new Bundle();
				String uuid = oAuthV2.getOpenid();
				String access_token = oAuthV2.getAccessToken();
				String expires_in = (System.currentTimeMillis() + Long
						.valueOf(oAuthV2.getExpiresIn()) * 1000) + "";
				values.putString("uid", uuid);
				values.putString("access_token", access_token);
				values.putString("expires_in", expires_in);
				values.putString("login_type", "qq_weibo");
				if (mAppShare == null) {
					initShare();
				}
				mAppShare.writeAuthInfo(this, "qq_weibo", values);
				startClickShare();
			}
		}
	}

	// 点击听歌啦
	private void clickToAck() {
		mShareType = 0;
		if (mIsTransformCompleted) {
			if (!mIsSaved) {
				if ("000100000001".equals(m_mediaCode)) {
					showSaveDialog(1);
				} else {
					saveWorkImmi();
					gotoUpload();
				}
			} else {
				gotoUpload();
			}
		} else if (!mIsTransformError) {
			mCommond = 4;
			showProgressDialog();
		} else {
			Home.showTost("转码出现异常，请返回重录");
		}
	}

	/**
	 * The first call only starts the upload. After the upload, works info and share registration
	 * succeed, the CMD_SET_WORKS_SHARE response calls this again with mIsWorksUpload true, which
	 * then authorises or shares.
	 */
	private void clickToSina() {
		mShareType = 1;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			boolean isAuth = isAuthed("sina_weibo");
			if (!isAuth) {
				mAppShare.startSina(this, this);
			} else {
				appShare(m_shareContent);
			}
		}
	}

	/**
	 * Authorisation for this target returns through onActivityResult rather than onComplete.
	 */
	private void clickToTencentWeibo() {
		mShareType = 2;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			boolean isAuth = isAuthed("qq_weibo");
			if (!isAuth) {
				mAppShare.startQQAuth(this, 2);
			} else {
				appShare(m_shareContent);
			}
		}
	}

	private void clickToRenRen() {
		mShareType = 3;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			boolean isAuth = isAuthed("renren_weibo");
			if (!isAuth) {
				mAppShare.startRenren(this, this);
			} else {
				appShare(m_shareContent);
			}
		}
	}

	/**
	 * Types 4 to 9 need no stored authorisation; once uploaded they go straight to appShare.
	 */
	private void clickToQQ() {
		mShareType = 4;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			appShare(m_shareContent);
		}
	}

	private void clickToTencentZone() {
		mShareType = 5;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			appShare(m_shareContent);
		}
	}

	private void clickToWeiXin() {
		mShareType = 6;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			appShare(m_shareContent);
		}
	}

	private void clickToWeiXinFriends() {
		mShareType = 7;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			appShare(m_shareContent);
		}
	}

	private void clickToYiXin() {
		mShareType = 8;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			appShare(m_shareContent);
		}
	}

	private void clickToYiXinFriends() {
		mShareType = 9;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			appShare(m_shareContent);
		}
	}

	/**
	 * After upload it reports the share action to the application and opens the SMS composer with
	 * the share text and an empty address.
	 */
	private void clickToMessage() {
		mShareType = 10;
		if (!mIsWorksUpload) {
			uploadWorks();
		} else {
			ACKApplication app = (ACKApplication) getApplication();
			app.startAction("share", 8, mWorksID + "<>2", m_songName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", "");
			intent.putExtra("sms_body", m_shareContent);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		}
	}

	/**
	 * Resolves a phone number before the crbt flow. Logged-out users use the IMSI, first through
	 * the local cache and then a server lookup; logged-in users use their account bindings with
	 * mIsCheckBinding false so a missing binding shows a toast.
	 */
	private void checkCrbtInfo() {
		if (!Home.getInstance(this).getHomeModel().isLogin()) {
			String imsi = CommonTools.getImsi(this);
			if (imsi == null) {
				Home.showTost("亲,只有电信号码才能设置彩铃哦");
			} else {
				JsonLocalCache jCache = JsonLocalCache.getInstance();
				String phone = null;
				if (jCache != null) {
					phone = jCache.getData(imsi);
				}
				if (!AppTools.isNull(phone)) {
					checkCrbtIsSaved(phone);
				} else {
					findPhoneFromImsi(imsi);
				}
			}
		} else {
			mIsCheckBinding = false;
			queryAccountBound();
		}

	}

	private void findPhoneFromImsi(String imsi) {
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface()
				.findPhoneFromImsi(this, imsi, this);
	}

	/**
	 * A phone cached under the user id skips the network. Otherwise the bound list is requested,
	 * with a progress view only when the user asked for it. A null user id or login name ends the
	 * check silently.
	 */
	private void queryAccountBound() {
		UserInfo info = Home.getInstance(this).getHomeModel().getUserInfo();
		if (info != null) {
			String user_id = info.m_user_id;
			JsonLocalCache jCache = JsonLocalCache.getInstance();
			String phone = null;
			if (jCache != null) {
				phone = jCache.getData(user_id);
			}
			if (!AppTools.isNull(phone)) {
				if (!mIsCheckBinding) {
					checkCrbtIsSaved(phone);
				} else {
					mIsCheckBinding = false;
					CommonUI.setViewVisable(this, R.id.tv_set_crbt, true);
				}
			} else {
				String login_name = info.m_user_name;
				if (user_id == null || login_name == null) {
					return;
				}
				if (!mIsCheckBinding) {
					Home.showProgressView(this);
				}
				Home.getInstance(this).getHomeInterface()
						.queryBoundList(this, user_id, login_name, this);
			}
		}
	}

	/**
	 * Stores the phone for later and continues only once the mp3 exists; otherwise command 2 waits
	 * for the transform.
	 */
	private void checkCrbtIsSaved(String phone) {
		mUsePhone = phone;
		if (mIsTransformCompleted) {
			if (!mIsSaved) {
				if ("000100000001".equals(m_mediaCode)) {
					showSaveDialog(2);
				} else {
					saveWorkImmi();
					gotoCutAct(m_mediaCode, m_singerName, m_songName, null,
							m_worksFilename, phone);
				}
			} else {
				gotoCutAct(m_mediaCode, m_singerName, m_songName, null,
						m_worksFilename, phone);
			}
		} else {
			mCommond = 2;
			showProgressDialog();
		}
	}

	/**
	 * Opens the cut screen for the saved local mp3; the phone is added only when non-empty, so a
	 * null phone leaves it out.
	 */
	private void gotoCutAct(String mediaCode, String singerName,
			String songName, String remoteUrl, String localPath, String phone) {
		Bundle bundle = new Bundle();
		bundle.putString("meida_code", mediaCode);
		bundle.putString("singer_name", singerName);
		bundle.putString("song_name", songName);
		bundle.putString("remote_url", remoteUrl);
		bundle.putString("local_path", localPath);
		UserInfo info = Home.getInstance(this).getHomeModel().getUserInfo();
		String logo = null;
		if (info != null) {
			logo = info.m_logo;
		}
		if (!AppTools.isNull(phone)) {
			bundle.putString("user_phone", phone);
		}
		bundle.putString("singer_logo", logo);
		Home.getInstance(this).getHomeView()
				.appShowWindow(this, CrbtCutActivity.class, bundle);
	}

	/**
	 * Passes every field the upload screen needs. intent.putExtras copies the bundle first, so
	 * login_class_go added afterwards goes only to the login dialog, which uses it to reach the
	 * upload screen after signing in.
	 */
	private void gotoUpload() {
		Intent intent = new Intent(this, WorksUploadActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("key_works_local_url", m_worksFilename);
		bundle.putString("media_code", m_mediaCode);
		bundle.putString("song_name", m_songName);
		bundle.putString("singer_name", m_singerName);
		bundle.putInt("key_works_duration", m_worksDuration);
		bundle.putInt(KEY_WORKS_SCORE, m_worksScore);
		bundle.putInt("works_record_frequency", m_frequency);
		bundle.putBoolean("key_works_need_transform", m_isNeedTransform);
		bundle.putLong("key_works_local_id", m_local_works_id);
		bundle.putString("key_works_defeat_count", m_defeatCount);
		bundle.putString("key_video_file", mMvWorksFilename);
		bundle.putInt("key_record_type", mRecordType);
		bundle.putInt(KEY_AVER_SCORE, m_averScore);
		bundle.putString("ksc_filename", m_kscFilename);
		bundle.putInt("video_rotate", m_rotate);
		if (from != null) {
			bundle.putString("from", from);
		}
		intent.putExtras(bundle);
		if (!Home.getInstance(this).getHomeModel().isLogin()) {
			bundle.putString("login_class_go",
					WorksUploadActivity.class.getName());
			initAppBindingDialog(this, bundle);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * A saved recording returns to WorksRecordActivity at once. An unsaved one asks for
	 * confirmation, and a second press while that dialog is open is ignored.
	 */
	private void eixtSystem() {
		if (mIsSaved) {
			WorksRecordActivity.setFinish(true);
			Home.getInstance(this).getHomeView()
					.showWindow(this, WorksRecordActivity.class);
		} else {
			if (mExitDialog == null) {
				mExitDialog = new N_CustomPopView(this, R.style.noTitleDialog);
			} else if (mExitDialog.isShowing()) {
				return;
			}
			mExitDialog.setPopType(2);
			mExitDialog.setClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_cancel:
						mExitDialog.dismiss();
						break;
					case R.id.tv_cancel:
						mExitDialog.dismiss();
						break;
					case R.id.tv_sure:
						mExitDialog.dismiss();
						WorksRecordActivity.setFinish(true);
						Home.getInstance(N_RecordCompleteAct.this)
								.getHomeView()
								.showWindow(N_RecordCompleteAct.this,
										WorksRecordActivity.class);
						break;
					default:
						break;
					}
				}
			});
			mExitDialog.setTitleString("温馨提示");
			ArrayList<String> list = new ArrayList<String>();
			list.add("尚未保存，是否放弃当前录制？");
			mExitDialog.setHintString(list, 1);
			mExitDialog.setIsShowControl(false);
			mExitDialog.show();
		}
	}

	/**
	 * The video surface is sized to 640/480 of the screen width, so a 720 px screen gives 960 px
	 * of height, taller than the square top area.
	 */
	private void initSurfaceView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_media);
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) mSurfaceView
				.getLayoutParams();
		par.width = mScreenWidth;
		par.height = mScreenWidth * 640 / 480;
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mMvSurfaceCallBack);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * The first surface creation measures mDis. For video recordings it then resizes the layouts
	 * once and creates the video player bound to this holder.
	 */
	private SurfaceHolder.Callback mMvSurfaceCallBack = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mIsSurfaceCreated = false;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mIsSurfaceCreated = true;
			mSurfaceHolder = holder;
			if (mDis == 10000) {
				initDis();
			}
			if (mRecordType == 1 && !mHasShowVideoView) {
				showMvView();
				initMvPlayer();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	};

	// 初始化视频与主界面的偏差距离
	private void initDis() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_top);
		AppTools.measureView(layout);
		int preHeight = layout.getMeasuredHeight();
		if (preHeight > mScreenWidth) {
			int height = layout.getHeight();
			// Prefers the laid-out height over the measured one when it is real (more than 10) and
			// differs.
			if (height > 10 && height != preHeight) {
				preHeight = height;
			}
			mDis = preHeight - mScreenWidth;
		}
	}

	/**
	 * Runs once per instance: the top area becomes a square and the bottom layout grows by mDis.
	 * With mDis 380 and a bottom of 200 px the bottom becomes 580 px.
	 */
	private void showMvView() {
		if (mDis != 10000 && !mHasShowVideoView) {
			mHasShowVideoView = true;
			RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layout_top);
			RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) topLayout
					.getLayoutParams();
			par.width = mScreenWidth;
			par.height = mScreenWidth;
			LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
			AppTools.measureView(bottomLayout);
			int bottomHeight = bottomLayout.getMeasuredHeight();
			par = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			par.width = mScreenWidth;
			par.height = mDis + bottomHeight;
		}
	}

	private void showPopView() {
		CommonUI.setViewVisable(this, R.id.layout_score, true);
	}

	private void hidePopView() {
		CommonUI.setViewVisable(this, R.id.layout_score, false);
	}

	/**
	 * Reverses showMvView by moving mDis back from the bottom layout to the top one.
	 */
	private void hideMvView() {
		if (mDis != 10000) {
			RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layout_top);
			RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) topLayout
					.getLayoutParams();
			par.width = mScreenWidth;
			par.height = par.height + mDis;
			LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
			AppTools.measureView(bottomLayout);
			int bottomHeight = bottomLayout.getMeasuredHeight();
			par = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			par.width = mScreenWidth;
			par.height = bottomHeight - mDis;

		}
	}

	private void initMvPlayer() {
		m_player = new MusicPlayer();
		m_player.setHolder(mSurfaceHolder);
	}

	private void mvPlay(String mvUrl) {
		if (!AppTools.isNull(mvUrl) && m_player != null) {
			m_player.play(mvUrl);
			CommonUI.setViewVisable(this, R.id.iv_theme, false);
			hidePopView();
		}
	}

	/**
	 * Only acts while the music flag is set; musicPause calls it before clearing that flag.
	 */
	private void mvPause() {
		if (m_isMusicPlaying && m_player != null) {
			m_player.pause();
			showPopView();
		}
	}

	/**
	 * Stops the video only if it is prepared and playing, then restores the theme image and score
	 * popup.
	 */
	private void mvStop() {
		if (m_player != null && m_player.isPrepared() && m_player.isPlaying()) {
			m_player.stop();
			CommonUI.setViewVisable(this, R.id.iv_theme, true);
			showPopView();
		}
	}

	private void mvSeekPlay(int pos) {
		if (m_player != null) {
			m_player.seekTo(pos);
			m_player.start();
			CommonUI.setViewVisable(this, R.id.iv_theme, false);
			hidePopView();
		}
	}

	private void mvContinuePlay() {
		if (m_player != null) {
			m_player.continuePlay();
			CommonUI.setViewVisable(this, R.id.iv_theme, false);
			hidePopView();
		}
	}

	/**
	 * Shows a random beaten percentage chosen from the score's band. A score of 750 falls below
	 * 1000 and gets 30 to 49; 4000 and above gets 90 to 98. The value also goes into saves and
	 * uploads.
	 */
	private void initScoreRanking(int workScore) {
		TextView textView = (TextView) findViewById(R.id.tv_beat);
		Random random = new Random();
		int next = 0;
		if (workScore < 200) {
			next = random.nextInt(5) + 5;
		} else if (workScore < 500) {
			next = random.nextInt(20) + 10;
		} else if (workScore < 1000) {
			next = random.nextInt(20) + 30;
		} else if (workScore < 2000) {
			next = random.nextInt(20) + 50;
		} else if (workScore < 4000) {
			next = random.nextInt(20) + 70;
		} else {
			next = random.nextInt(9) + 90;
		}
		m_defeatCount = next + "%";
		textView.setText("击败了全国" + m_defeatCount + "的人");
	}

	/**
	 * Progress dialog for the transform; it is reused and shown only if not already visible.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, R.style.noTitleDialog);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setIsShowControl(false);
			mProgressDialog.setTitleString("正在为您处理，请稍后");
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgress = 0;
		mPbCount = 0;
	}

	private void setDialogProgress(int progressValue, int max) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progressValue, max);
		}
	}

	/**
	 * Login prompt used by gotoUpload; the bundle passed to the login screen carries all upload
	 * data so it can continue afterwards.
	 */
	private void initAppBindingDialog(Context context, final Bundle bundle) {
		final N_CustomPopView dialog = new N_CustomPopView(this,
				R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
					Home.getInstance(N_RecordCompleteAct.this).getHomeView()
							.appShowWindow(N_RecordCompleteAct.this,
									LoginTypeActivity.class, bundle);
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.setIsShowControl(false);
		dialog.setTitleString("请先登录");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您需要先登录爱唱K,");
		list.add("才能完成当前操作。");
		dialog.setHintString(list, 1);
		dialog.show();
	}

	/**
	 * While the service reports 0, every 11th report raises mProgress by one. Starting at zero,
	 * ten reports count mPbCount up to 10 and the eleventh resets it and makes mProgress 1. The
	 * shown value is that count, capped at 66. A real value that catches up resets the count and
	 * is shown as is.
	 */
	private void changePopWindowProgress(int progressValue, int max) {
		if (progressValue == 0) {
			if (mPbCount >= 10) {
				mPbCount = 0;
				mProgress++;
			} else {
				mPbCount++;
			}
		}
		if (mProgress > progressValue) {
			if (mProgress >= 66) {
				progressValue = 66;
			} else {
				progressValue = mProgress;
			}
		} else {
			mProgress = 0;
		}
		setDialogProgress(progressValue, max);
	}

	/**
	 * Before saving, playback uses the temporary mp3 path; after saving, the renamed file. The
	 * first call creates the lyric timer, and a missing file then stops before playing.
	 */
	private void initToMusic() {
		String filename = null;
		if (mIsSaved) {
			filename = m_worksFilename;
		} else {
			filename = HomeConstant.getRecordMp3filename();
		}
		if (m_timerTask == null) {
			createMusicTimer();
			if (!new File(filename).exists()) {
				return;
			}
		}
		musicPlay(filename, HomeConstant.getRecordVideofilename(), 0);
	}

	/**
	 * A press while playing pauses, unless it follows a drag. When paused, a drag position seeks
	 * and anything else resumes. When stopped, a drag seeks and a tap starts from the beginning. A
	 * position at or past m_worksDuration stops instead, so dragging to the end resets playback.
	 */
	private void musicPlay(String filename, String videoName, int progress) {
		if (m_isMusicPlaying && !m_isDrageChange) {
			musicPause();
		} else if (m_musicPlayer != null) {
			if (m_musicPlayer.getStatus() == MusicPlayer.STATUS_PAUSE) {
				if (m_isDrageChange && progress > 0) {
					if (progress >= m_worksDuration) {
						musicStop();
					} else {
						musicSeekPlay(progress);
					}
				} else {
					musicContinuePlay();
				}
			} else {
				if (progress > 0 && m_isDrageChange) {
					if (progress >= m_worksDuration) {
						musicStop();
					} else {
						musicSeekPlay(progress);
					}
				} else {
					musicPlay(filename);
				}
			}
			m_isDrageChange = false;
		}
	}

	/**
	 * Full volume on both channels; the completion handler resets controls when the track ends.
	 */
	private void initMusicPlayer() {
		m_musicPlayer = new MusicPlayer();
		m_musicPlayer.setVolume(1f, 1f);
		setHandlerForPlayer(m_musicPlayer);
	}

	private void releaseMusicPlayer() {
		if (m_musicPlayer != null) {
			musicStop();
			m_musicPlayer.release();
			m_musicPlayer = null;
		}
	}

	// 添加保存作品时的对话框,需要输入作品名称
	private void showSaveDialog(final int type) {
		if (mSaveDialog == null) {
			mSaveDialog = new N_CustomPopView(this, R.style.noTitleDialog);
		}
		if (mSaveDialog.isShowing()) {
			mSaveDialog.dismiss();
		}
		mSaveDialog.setPopType(6);
		mSaveDialog.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					mSaveDialog.dismiss();
					break;
				case R.id.tv_cancel:
					mSaveDialog.dismiss();
					break;
				case R.id.tv_sure:
					String str = mSaveDialog.getEditText();
					if (str == null || "".equals(str.trim())) {
						Home.showTost("不能输入空字符作为作品名!");
					} else {
						mSaveDialog.dismiss();
						// The entered name replaces the song name, so it is used by the saved
						// unit, the upload request and the share text.
						m_songName = str;
						saveWorkImmi();
						if (type == 1) {
							gotoUpload();
						} else if (type == 2) {
							gotoCutAct(m_mediaCode, m_singerName, m_songName,
									null, m_worksFilename, mUsePhone);
						} else if (type == 3) {
							uploadForHandler();
						} else if (type == 4) {
							initToMusic();
						}
					}
					break;
				default:
					break;
				}
			}
		});
		mSaveDialog.setIsShowControl(false);
		mSaveDialog.setTitleString("温馨提示");
		mSaveDialog.setEditTextHint("请输入作品名称");
		mSaveDialog.setEditText("五分钟清唱");
		mSaveDialog.setEditTextLength(8);
		mSaveDialog.show();
	}

	/**
	 * Moves the temporary recording to its timestamped name (and the video too for video
	 * recordings), then stores a local unit with open flag 0. Afterwards the temporary paths no
	 * longer hold the files, which is why playback and upload switch to the saved names once
	 * mIsSaved is true.
	 */
	private void saveWorkImmi() {
		RecordListStorage db = new RecordListStorage();
		RecordListStorageUnit unit = new RecordListStorageUnit();
		File file = new File(HomeConstant.getRecordMp3filename());
		file.renameTo(new File(m_worksFilename));
		unit.m_file_name = m_worksFilename;
		// 如果是视频,更名
		if (mRecordType == 1) {
			file = new File(HomeConstant.getRecordVideofilename());
			file.renameTo(new File(mMvWorksFilename));
			unit.m_video_filename = mMvWorksFilename;
		}
		// Keeps an id already in use so the later saveRecordWork and upload carry the same local
		// id.
		if (m_local_works_id == 0) {
			unit.m_local_works_id = m_local_works_id = System
					.currentTimeMillis();
		} else {
			unit.m_local_works_id = m_local_works_id;
		}
		unit.m_media_code = m_mediaCode;
		unit.m_open_flag = 0;
		unit.m_singer_name = m_singerName;
		unit.m_song_name = m_songName;
		unit.m_duration = m_worksDuration;
		unit.m_worksScore = m_worksScore;
		unit.m_averScore = m_averScore;
		unit.m_time_stamp = CommonTools.dataFormat(unit.m_local_works_id);
		unit.m_record_type = mRecordType;
		unit.m_ksc_filename = m_kscFilename;
		unit.mRotate = m_rotate;
		unit.m_defeat_count = m_defeatCount;
		db.save(unit);
		mIsSaved = true;
		if (mIsTransformCompleted) {
			m_isNeedTransform = false;
		}
		Toast toast = Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
		toast.show();
	}

	/**
	 * Passes the accompaniment, duration, frequency and output mp3 path to the service. The
	 * headset flag is sent only when there is accompaniment. getInstance may still be null right
	 * after startService, which onResume and threadSetTransformListener handle.
	 */
	private void startServiceToTransform() {
		Intent intent = new Intent(this, AutoTransformService.class);
		Bundle bundle = new Bundle();
		if (!AppTools.isNull(m_singleFilename)) {
			bundle.putBoolean("works_is_wired_headseton", m_isWiredOn);
		}
		bundle.putString("works_record_accompany", m_singleFilename);
		bundle.putInt("works_record_duration", m_worksDuration);
		bundle.putString("key_works_save_file",
				HomeConstant.getRecordMp3filename());
		bundle.putInt("works_record_frequency", m_frequency);
		intent.putExtras(bundle);
		startService(intent);
		Log.i("info", "start transform ");
		AutoTransformService ats = AutoTransformService.getInstance();
		if (ats != null) {
			ats.setTransformListener(this);
			if (!ats.isStartedTransform()) {
				ats.startTransform();
			}
		}
	}

	/**
	 * Sends a broadcast whose action is the service's class name rather than calling stopService.
	 */
	private void stopServiceToTransform() {
		Intent intent = new Intent(AutoTransformService.class.getName());
		sendBroadcast(intent);
	}

	/**
	 * Pauses lyrics, audio and video together only when playing, then shows the play icon.
	 */
	private void musicPause() {
		// 暂停音乐播放
		if (m_isMusicPlaying) {
			if (mLrcAutoView != null) {
				mLrcAutoView.pause();
			}
			if (m_musicPlayer != null) {
				m_musicPlayer.pause();
				mvPause();
			}
			m_isMusicPlaying = false;
			CommonUI.setViewBackground(this, R.id.iv_control,
					R.drawable.n_music_play_play);
		}
	}

	/**
	 * Starts audio from the beginning and the matching video (saved or temporary name) at the same
	 * time.
	 */
	private void musicPlay(String path) {
		// 播放音乐
		if (mLrcAutoView != null) {
			mLrcAutoView.continueI();
		}
		if (m_musicPlayer != null) {
			m_musicPlayer.play(path);
			if (mIsSaved) {
				mvPlay(mMvWorksFilename);
			} else {
				mvPlay(HomeConstant.getRecordVideofilename());
			}
			m_isMusicPlaying = true;
			CommonUI.setViewBackground(this, R.id.iv_control,
					R.drawable.n_music_play_pause);
		}
	}

	/**
	 * Seeks both players to the same millisecond position so audio and video stay aligned.
	 */
	private void musicSeekPlay(int pos) {
		if (mLrcAutoView != null) {
			mLrcAutoView.continueI();
		}
		if (m_musicPlayer != null) {
			m_musicPlayer.seekTo(pos);
			m_musicPlayer.start();
			mvSeekPlay(pos);
		}
		m_isMusicPlaying = true;
		CommonUI.setViewBackground(this, R.id.iv_control,
				R.drawable.n_music_play_pause);
	}

	private void musicContinuePlay() {
		// 继续播放音乐
		if (mLrcAutoView != null) {
			mLrcAutoView.continueI();
		}
		if (m_musicPlayer != null) {
			m_musicPlayer.continuePlay();
			mvContinuePlay();
		}
		m_isMusicPlaying = true;
		CommonUI.setViewBackground(this, R.id.iv_control,
				R.drawable.n_music_play_pause);
	}

	/**
	 * Safe to call repeatedly: the players are stopped only when prepared, while the flag, seekbar
	 * and icon are always reset.
	 */
	private void musicStop() {
		// 停止音乐
		if (mLrcAutoView != null) {
			mLrcAutoView.pause();
		}
		if (m_musicPlayer != null && m_musicPlayer.isPrepared()) {
			m_musicPlayer.stop();
			mvStop();
		}
		m_isMusicPlaying = false;
		if (mSeekbar != null) {
			mSeekbar.setProgress(0);
		}
		CommonUI.setViewBackground(this, R.id.iv_control,
				R.drawable.n_music_play_play);
	}

	/**
	 * Returns 0 without a player. An unknown player status is reported as the full duration, and
	 * any position beyond the duration is clamped to it, so the seekbar never exceeds its maximum.
	 */
	private int getMusicPosition() {
		int currentPosition = 0;
		if (m_musicPlayer != null) {
			if (m_musicPlayer.getStatus() != MusicPlayer.STATUS_UNKNOW) {
				currentPosition = m_musicPlayer.getCurrentTime();
				if (currentPosition > m_worksDuration) {
					currentPosition = m_worksDuration;
				}
			} else {
				currentPosition = m_worksDuration;
			}
		}
		return currentPosition;
	}

	private int getMusicDuration() {
		// 获取当前音乐总时间
		int duration = 0;
		if (m_musicPlayer != null) {
			duration = m_musicPlayer.getDuration();
		}
		return duration;
	}

	/**
	 * Formats position and total as mm:ss. Example: a 185,000 ms duration gives 03:05. Without a
	 * player it shows 00:00 for the position. A prepared player at position 0 returns null, and so
	 * does an existing player that is not prepared; callers skip null.
	 */
	private String getShowTime() {
		// 获取显示音乐播放时间
		String showTime = null;
		int oriDuration = 0;
		oriDuration = m_worksDuration / 1000;
		if (m_musicPlayer == null) {
			String sPos = "00:00";
			String sDur = String.format("%02d:%02d", oriDuration / 60,
					oriDuration % 60);
			showTime = String.format("%s/%s", sPos, sDur);
		} else if (m_musicPlayer.isPrepared()) {
			int musicPosition = getMusicPosition() / 1000;
			if (musicPosition > oriDuration) {
				oriDuration = musicPosition;
			}
			if (musicPosition == 0) {
				showTime = null;
			} else {
				String sPos = String.format("%02d:%02d", musicPosition / 60,
						musicPosition % 60);
				String sDur = String.format("%02d:%02d", oriDuration / 60,
						oriDuration % 60);
				showTime = String.format("%s/%s", sPos, sDur);
			}
		}
		return showTime;
	}

	/**
	 * The handler runs on the looper of the calling thread, the main one when called from
	 * initData. Playback completion resets the controls.
	 */
	private void setHandlerForPlayer(MusicPlayer player) {
		// Uses the looper of the calling thread, so the handler must be created on a thread that
		// has one.
		Looper currentLooper = Looper.myLooper();
		Handler handler = new Handler(currentLooper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MusicPlayer.STATUS_COMPLETION:
					m_isMusicPlaying = false;
					if (mSeekbar != null) {
						mSeekbar.setProgress(0);
					}
					if (mRecordType == 1) {
						CommonUI.setViewVisable(N_RecordCompleteAct.this,
								R.id.iv_theme, true);
						showPopView();
					}
					CommonUI.setTextViewString(N_RecordCompleteAct.this,
							R.id.tv_timer, "00:00/00:00");
					CommonUI.setViewBackground(N_RecordCompleteAct.this,
							R.id.iv_control, R.drawable.n_music_play_play);
					break;
				default:
					break;
				}
			}
		};
		if (player != null) {
			player.setHandler(handler);
		}
	}

	/**
	 * Loads the ksc lyrics in mode 1 and starts a 40 ms timer, about 25 refreshes per second, that
	 * drives the seekbar and time text.
	 */
	private void createMusicTimer() {
		mLrcAutoView.setLrcLocalUrl(m_kscFilename);
		mLrcAutoView.setOnTimeChangleListener(this);
		mLrcAutoView.setType(1);
		mLrcAutoView.start();
		m_timerTask = new MusicTimerTask();
		m_timer = new Timer();
		m_timer.schedule(m_timerTask, 40, 40);
	}

	/**
	 * Releases the music player and cancels the timer; the lyric view is released separately in
	 * onDestroy.
	 */
	private void releaseMusicTimer() {
		releaseMusicPlayer();
		if (m_timer != null) {
			m_timer.cancel();
		}
	}

	/**
	 * Polled by the lyric view to position lyrics on the current playback time in milliseconds.
	 */
	@Override
	public long getCurrentTime() {
		// 获取时间
		return getMusicPosition();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 正在滚动时回调
		m_isDrage = true;
	}

	/**
	 * Releasing the thumb seeks to its position through musicPlay; m_isDrageChange makes that call
	 * seek instead of pausing.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 停止滚动时回调
		m_isDrage = false;
		m_isDrageChange = true;
		musicPlay(m_worksFilename, HomeConstant.getRecordVideofilename(),
				seekBar.getProgress());
	}

	/**
	 * Runs on the Timer thread and only posts to m_MusicHandler, which does the view updates on
	 * the main thread.
	 */
	private class MusicTimerTask extends TimerTask {
		// 计时器任务，用于计时刷新页面等操作
		@Override
		public void run() {
			if (m_isMusicPlaying) {
				m_MusicHandler.sendEmptyMessage(0);
			}
		}
	}

	private class OnePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				musicPause();
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Skips updates while dragging or paused; otherwise sets the seekbar range to the duration,
	 * moves the thumb and refreshes the time text.
	 */
	private Handler m_MusicHandler = new Handler() {
		// 用于刷新播放时间
		@Override
		public void handleMessage(Message msg) {
			if (!m_isDrage && m_isMusicPlaying) {
				if (mSeekbar == null) {
					mSeekbar = (SeekBar) findViewById(R.id.n_seekbar);
				}
				mSeekbar.setMax(m_worksDuration);
				int progress = getMusicPosition();
				mSeekbar.setProgress(progress);
				String time = getShowTime();
				if (time != null) {
					CommonUI.setTextViewString(N_RecordCompleteAct.this,
							R.id.tv_timer, time);
				}
			}
		}
	};

	/**
	 * Handles the bound list, IMSI lookup, share registration and works info responses. The
	 * progress view is hidden first for every tag.
	 */
	@Override
	public void onHttpRespondContent(int tag, int status, String content,
			Header[] headers, Object param) {
		Home.hideProgressView();
		// Each binding whose partner is phone_number caches its uid under the user id. A silent
		// check only reveals the crbt entry. An active check continues with a null phone, so the
		// cut screen gets no user_phone, or shows a toast when no phone is bound.
		if (KalaOKProtocol.CMD_QUERY_BOUND_LIST == tag) {
			QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
			int parseErrCode = JSONParser.parse(content, rsp);
			if (parseErrCode == 0 && rsp.result == 0) {
				if (rsp.m_userBoundList != null) {
					boolean isphone = false;
					int size = rsp.m_userBoundList.size();
					for (int i = 0; i < size; i++) {
						BoundInfo info = rsp.m_userBoundList.get(i);
						if (info != null && "phone_number".equals(info.m_partner)) {
							JsonLocalCache jCache = JsonLocalCache
									.getInstance();
							if (jCache != null) {
								String user_id = Home
										.getInstance(N_RecordCompleteAct.this)
										.getHomeModel().getUserId();
								if (!AppTools.isNull(user_id)) {
									jCache.addData(user_id, info.m_uid);
								}
							}
							isphone = true;
						}
					}
					if (mIsCheckBinding) {
						if (isphone) {
							CommonUI.setViewVisable(N_RecordCompleteAct.this,
									R.id.tv_set_crbt, true);
						}
					} else {
						if (isphone) {
							checkCrbtIsSaved(null);
						} else {
							Home.showTost("亲,只有电信号码才能设置彩铃哦");
						}
					}
					// A successful response with a null list falls through without any message.
					return;
				}
			} else {
				Home.showTost("亲,只有电信号码才能设置彩铃哦");
			}
		} else if (KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI == tag) {
			FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
			int parseErrCode = JSONParser.parse(content, rsp);
			// A found phone is cached under the current IMSI so the next check needs no server
			// call.
			if (parseErrCode == 0 && rsp.result == 0
					&& !AppTools.isNull(rsp.phoneNumber)) {
				JsonLocalCache jCache = JsonLocalCache.getInstance();
				if (jCache != null && rsp.phoneNumber != null) {
					String imsi = CommonTools.getImsi(this);
					jCache.addData(imsi, rsp.phoneNumber);
				}
				mUsePhone = rsp.phoneNumber;
				checkCrbtIsSaved(rsp.phoneNumber);
			} else {
				Home.showTost("亲,只有电信号码才能设置彩铃哦");
			}
		} else if (KalaOKProtocol.CMD_SET_WORKS_SHARE == tag) {
			if (mShareType == 1) {
				clickToSina();
			} else if (mShareType == 2) {
				clickToTencentWeibo();
			} else if (mShareType == 3) {
				clickToRenRen();
			} else if (mShareType == 4) {
				clickToQQ();
			} else if (mShareType == 5) {
				clickToTencentZone();
			} else if (mShareType == 6) {
				clickToWeiXin();
			} else if (mShareType == 7) {
				clickToWeiXinFriends();
			} else if (mShareType == 8) {
				clickToYiXin();
			} else if (mShareType == 9) {
				clickToYiXinFriends();
			} else if (mShareType == 10) {
				clickToMessage();
			}
		} else if (KalaOKProtocol.CMD_QUERY_WORKS_INFO == tag) {
			QueryWorksInfoResponsePackage worksInfoRsp = new QueryWorksInfoResponsePackage();
			int parseErrCode = JSONParser.parse(content, worksInfoRsp);
			if (parseErrCode == 0 && worksInfoRsp.result == 0) {
				mWorksInfo = worksInfoRsp.m_works_info;
				if (mShareType != 0) {
					setWorksToShareForHandler();
				}
			} else {
				if (mShareType != 0) {
					setWorksToShareForHandler();
				}
			}
		}
	}

	/**
	 * A toast is shown only if a silent binding check was pending.
	 */
	@Override
	public void onException(int tag, Exception ex, Object param) {
		// Only the two phone lookups are handled here; network failures of other tags raised
		// through this callback are ignored.
		if (KalaOKProtocol.CMD_QUERY_BOUND_LIST == tag || KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI == tag) {
			Home.hideProgressView();
			if (mIsCheckBinding) {
				mIsCheckBinding = false;
				Home.showTost("亲,操作执行异常");
			}
		}
	}

	// 分享成功后返回来源页面
	private void gotoPrePage() {
		// With no source class this opens MainActivity with RECORD_ID. An unknown class name falls
		// back to plain back navigation.
		if (from == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("MENU_KEY", MainActivity.RECORD_ID);
			((ACKApplication) getApplication()).setMenuBundle(bundle);
			Home.getInstance(this).getHomeView()
					.appShowWindow(this, MainActivity.class, bundle);
		} else {
			try {
				Home.getInstance(this).getHomeView()
						.appShowWindow(this, Class.forName(from));
			} catch (ClassNotFoundException e) {
				onBackPressed();
			}
		}
	}

	// 记录我的作品数据
	private void saveRecordWork() {
		RecordListStorage db = new RecordListStorage();
		RecordListStorageUnit unit = new RecordListStorageUnit();
		unit.m_averScore = m_averScore;
		unit.m_duration = m_worksDuration;
		unit.m_file_name = m_worksFilename;
		unit.m_is_video_updated = mIsVideoUpload ? 1 : 0;
		unit.m_ksc_filename = m_kscFilename;
		unit.m_local_works_id = m_local_works_id;
		unit.m_media_code = m_mediaCode;
		unit.m_open_flag = 1;
		unit.m_record_type = mRecordType;
		unit.m_remote_filename = mRemoteFilename;
		unit.m_singer_name = m_singerName;
		unit.m_song_name = m_songName;
		unit.m_video_filename = mMvWorksFilename;
		unit.m_defeat_count = m_defeatCount;
		unit.m_works_id = mWorksID;
		unit.m_worksScore = m_worksScore;
		unit.m_time_stamp = CommonTools.dataFormat(unit.m_local_works_id);
		db.save(unit);
	}

	/**
	 * Posts what 2 so the registration request is sent from the main thread.
	 */
	private void setWorksToShareForHandler() {
		if (mCommonHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 2;
			mCommonHandler.sendMessageDelayed(msg, 0);
		}
	}

	/**
	 * Registers the share token for the uploaded works; the reply is CMD_SET_WORKS_SHARE, which
	 * resumes the share. Without a works id nothing is sent.
	 */
	private void setWorksToShare(String md5String, String shareContent) {
		if (mWorksID != null) {
			Home.getInstance(this)
					.getHomeInterface()
					.setWorksShare(this,
							Home.getInstance(this).getHomeModel().getUserId(),
							mWorksID, md5String, this);
		}
	}

	/**
	 * Keeps the 16 hex characters from index 7 to 22 of the MD5 digest. If the platform lacks MD5
	 * the input itself is returned.
	 */
	private String getMD5String(String input) {
		String mdString;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(input.getBytes());
			byte[] md5 = md.digest();
			mdString = toHexString(md5, "");
			mdString = mdString.substring(7, 23);
			return mdString;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * Each byte is masked to 0 to 255 before conversion so negative bytes do not become
	 * ffffff-prefixed values.
	 */
	private String toHexString(byte[] b, String separator) {
		StringBuilder sb = new StringBuilder();
		for (byte element : b) {
			sb.append(Integer.toHexString(element & 0xFF)).append(separator);
		}
		return sb.toString();
	}

	/**
	 * Builds the text used by the text-based targets; it is rebuilt after upload once mShareUrl
	 * holds the works link.
	 */
	private void setShareWords() {
		UserInfo info = Home.getInstance(this).getHomeModel().getUserInfo();
		String nickName = null;
		if (info != null) {
			nickName = info.m_nick_name;
		}
		if (nickName == null) {
			nickName = "我";
		}
		m_shareContent = nickName + "通过# " + "爱唱K" + " #录制的# "
				+ m_songName + " #"
				+ "唱的不错哦,赶快来听听吧。";
		m_shareContent += mShareUrl;
	}

	/**
	 * Upload results. A successful works upload saves locally if needed and marks the works
	 * online. It builds the share token and url, writes the second record, then either queries
	 * works info or registers the share directly.
	 */
	@Override
	public void onHttpRespondContent(int tag, int status, String content) {
		if (KalaOKProtocol.CMD_UPLOAD_WORKS == tag) {
			hideUploadProgressDialog();
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int parseErrCode = JSONParser.parse(content, rsp);
			if (parseErrCode == 0 && rsp.result == 0) {
				if (!mIsSaved) {
					saveWorkImmi();
				}
				mUploadCount = 0;
				PlayerInfo player = Home.getInstance(this).getHomeModel()
						.getPlayerInfo();
				if (player != null) {
					player.m_my_works_count++;
				}
				mIsWorksUpload = true;
				mWorksID = rsp.m_works_id;
				// The current time in the input makes each upload produce a different token even
				// for the same works.
				mShareMD5 = getMD5String(m_songName + "0" + mWorksID + "0"
						+ m_singerName + System.currentTimeMillis());
				String ulr = AppTools.getShareUrl("");
				// Share types 8 and 9 use their own base url; the leading space separates the link
				// from the preceding text.
				if (mShareType == 8 || mShareType == 9) {
					ulr = KalaOKProtocol.YX_SHARE_URL;
				}
				mShareUrl = " " + ulr + mShareMD5;
				setShareWords();
				saveRecordWork();
				if (mWorksInfo == null) {
					queryWorksInfo(mWorksID);
				} else {
					if (mShareType != 0) {
						setWorksToShareForHandler();
					}
				}
			} else {
				CommonUI.showMessage(this,
						getResources().getString(R.string.system_error));
			}
		} else if (KalaOKProtocol.CMD_UPLOAD_FILE == tag) {
			UploadFilePackage value = new UploadFilePackage();
			int parseErr = JSONParser.parse(content, value);
			if (parseErr == 0 && value.result == 0) {
				mIsVideoUpload = true;
				mRemoteFilename = value.mFilePath;
				saveRecordWork();
				uploadWorks(m_worksFilename);
			} else {
				CommonUI.showMessage(this,
						getResources().getString(R.string.system_error));
				hideUploadProgressDialog();
			}
		}
	}

	/**
	 * A failed works upload is retried once while mUploadCount is 0; a second failure, or a
	 * failure of any other request, shows the network error and closes the dialog.
	 */
	@Override
	public void onException(int what, Exception e) {
		// 上传作品失败时重试一次
		if (KalaOKProtocol.CMD_UPLOAD_WORKS == what && mUploadCount <= 0) {
			mUploadCount++;
			uploadWorks(m_worksFilename);
		} else {
			Home.showTost(R.string.net_error);
			hideUploadProgressDialog();
		}
	}

	/**
	 * Called from the service; converts to a percentage before posting to the main thread.
	 * Example: 30 of 120 gives 25.
	 */
	@Override
	public void onTransformChanged(int position, int total) {
		if (mTransformHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 1;
			msg.arg1 = position * 100 / total;
			msg.arg2 = 100;
			mTransformHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTransformCompleted() {
		if (mTransformHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 2;
			mTransformHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTransformError() {
		if (mTransformHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 3;
			mTransformHandler.sendMessage(msg);
		}
	}

	/**
	 * Main-thread side of the transform callbacks: what 1 is progress (100 or more closes the
	 * dialog, negative means failure), what 2 completion, what 3 error.
	 */
	private Handler mTransformHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					int progress = msg.arg1;
					int max = msg.arg2;
					if (progress >= 100) {
						hideProgressDialog();
					} else if (progress < 0) {
						hideProgressDialog();
						Home.showTost("录制失败，请返回录制页面重新录制");
					} else {
						changePopWindowProgress(progress, max);
					}
				} else if (msg.what == 2) {
					// The pending command runs once here. For the fixed media code every command
					// first asks for a name, the dialog type selecting the follow-up; other songs
					// save and continue directly.
					mIsTransformCompleted = true;
					if (mCommond == 0) {
						if (!mIsSaved) {
							if ("000100000001".equals(m_mediaCode)) {
								showSaveDialog(0);
							} else {
								saveWorkImmi();
							}
						}
					} else if (mCommond == 1) {
						if ("000100000001".equals(m_mediaCode)) {
							showSaveDialog(4);
						} else {
							initToMusic();
						}
					} else if (mCommond == 2) {
						if ("000100000001".equals(m_mediaCode)) {
							showSaveDialog(2);
						} else {
							saveWorkImmi();
							gotoCutAct(m_mediaCode, m_singerName, m_songName,
									null, m_worksFilename, mUsePhone);
						}
					} else if (mCommond == 3) {
						if ("000100000001".equals(m_mediaCode)) {
							showSaveDialog(3);
						} else {
							saveWorkImmi();
							uploadForHandler();
						}
					} else if (mCommond == 4) {
						if ("000100000001".equals(m_mediaCode)) {
							showSaveDialog(1);
						} else {
							saveWorkImmi();
							gotoUpload();
						}
					}
				} else if (msg.what == 3) {
					hideProgressDialog();
					mIsTransformError = true;
				}
			}
		}
	};

	/**
	 * what 1 runs the delayed upload and what 2 registers the share. what 3 saves the works and
	 * uploads afterwards when arg1 is 1.
	 */
	private Handler mCommonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					uploadImme();
				} else if (msg.what == 2) {
					setWorksToShare(mShareMD5, m_shareContent);
				} else if (msg.what == 3) {
					saveWorkImmi();
					int command = msg.arg1;
					if (command == 1) {
						uploadForHandler();
					}
				}
			}
		}
	};

	/**
	 * arg1 1 selects the first success text, any other value the second; what 1 returns to the
	 * source page, what 0 only reports failure.
	 */
	private Handler mQQHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				int type = msg.arg1;
				int what = msg.what;
				String error = "分享失败";
				String success = "耶！QQ分享成功";
				if (type == 1) {
					success = "耶！QQ分享成功";
				} else {
					success = "耶！QQ空间分享成功";
				}
				if (0 == what) {
					Home.showTost(error);
				} else if (1 == what) {
					Home.showTost(success);
					gotoPrePage();
				}
			}
		}
	};

	/**
	 * msg.obj carries the target's display name. Success returns to the source page, failure only
	 * shows a toast.
	 */
	private Handler mShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Home.showTost("耶!" + msg.obj.toString() + "分享成功");
				gotoPrePage();
				break;
			case 2:
				Home.showTost(msg.obj.toString() + "分享失败,请稍后再试");
				break;
			default:
				break;
			}
		}
	};

}
