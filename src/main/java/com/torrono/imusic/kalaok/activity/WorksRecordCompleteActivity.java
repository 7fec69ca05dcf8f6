/*
 * Runs the screen shown after a karaoke take: it shows the score and a randomly drawn "defeated"
 * percentage, and offers share, upload, save, replay and re-record. The first onResume reads the
 * intent extras, builds a new mp3 output path, creates the player and starts AutoTransformService
 * with that path. Save and replay act at once only when AutoTransformService.percent has reached
 * 100. Otherwise a background thread polls it every second and posts to m_popWindowHandler for the
 * progress popup, then to m_transformHandler, which runs saveWork or initToMusic according to
 * m_commond. During replay a 40 ms timer drives the progress bar and time text through
 * m_MusicHandler, the two lyric views pull the play position through lyricsExchange, and
 * onTouchEvent lets the user drag the bar thumb, with getPosition and getLastX converting between
 * thumb pixels and milliseconds.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AutoTransformService;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.KSCParser;
import com.torrono.imusic.kalaok.util.KSCParserItem;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.util.WaveRecord;
import com.torrono.imusic.kalaok.view.LyricsTextView;
import com.torrono.imusic.kalaok.view.WorksPlayBar;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * These fields are shared by the UI thread, the transform polling thread and the timer thread, and
 * the handlers carry the work back to the UI thread.
 */
public class WorksRecordCompleteActivity extends AplicationActivity {
	Bitmap m_bitmap_words;
	private LyricsTextView mLyricsViewOne;
	private LyricsTextView mLyricsViewTwo;
	
	KSCParser m_kscParser;
	String m_kscContent;
	long[] m_time_fragment;
	
	/**
	 * Set in initData; passed to the service as the save file, used as the rename target in
	 * saveWork and played on replay.
	 */
	String m_worksFilename;
	int m_worksScore = 0;
	int m_averScore = 0;
	int m_worksDuration = 0;
	String m_shareContent;
	/**
	 * Last value read from AutoTransformService.percent by the polling thread; -1 ends polling as
	 * a failure and 100 or more ends it as done.
	 */
	int transformPercent = 0;

	String m_defeatCount;
	String m_mediaCode;
	String m_songName;
	String m_singerName;
	String m_kscFilename;
	String m_singleFilename;
	private String from;
	
	int m_frequency = 0;
	private boolean isBigScreen;
	/**
	 * Read by m_transformHandler once polling finishes, to decide which action the user was
	 * waiting for.
	 */
	int m_commond = -1; //0-保存 1-回放

	/**
	 * Loop flag for transformRunnable, reset to false at the start of every run.
	 */
	boolean dismiss = false;
	boolean m_isWiredOn = false;
	/**
	 * Set in onCreate and cleared by the first onResume, so the init sequence runs once per
	 * instance and not on every resume.
	 */
	boolean m_isFristCreate = false;
	boolean m_isMusicPlaying = false;
	/**
	 * Cleared by saveWork and forwarded to the upload screen.
	 */
	boolean m_isNeedTransform = true;

	float m_density;
	/**
	 * Given the current time in ms at first resume; saveWork only makes a new one if it is still
	 * zero.
	 */
	long m_local_works_id;
	
	public static final String KEY_WORKS_SCORE = "key_works_score";
	public static final String KEY_AVER_SCORE = "key_aver_score";
	public static final String KEY_WORKS_DURATION = "key_works_duration";
	public static final String KEY_WORKS_SAVE_FILE = "key_works_save_file";
	
	public static final String KEY_WORKS_IS_WIRED = "key_works_is_wired";
		
	int m_displayWidth, m_displayHeight;
	
	MusicTimerTask m_timerTask;
	MusicPlayer m_musicPlayer = null;
	boolean m_isDrageChange = false;
	Timer m_timer;

	WorksPlayBar m_musicPlayProgress;
	/**
	 * m_startLastX is the thumb's current x in pixels, m_startInitX is its left limit (20 dp) and
	 * m_btnWidth is the thumb bitmap width, all set in initView.
	 */
	int m_startLastX, m_startInitX, m_btnWidth;
    protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		// Clicks within 1000 ms of m_startTime, which is set in the first onResume, are
    		// ignored, so the buttons do nothing during the first second.
    		if(System.currentTimeMillis() - m_startTime >= 1000) {
	    		switch(v.getId()) {
		    		case R.id.iv_works_record_back:
		    			onBackPressed();
	    				break;
	    				
		    		case R.id.iv_works_complete_share:
		    			Bundle shareBundle = new Bundle();
		    			shareBundle.putString("key_share_text_content", m_shareContent);
		    			// Playback is stopped, the replay icon reset and the drag position cleared
		    			// before leaving. A logged-in bound account goes straight to the share
		    			// editor; otherwise login_class_go names the editor to open after binding.
		    			musicStop();
		    			CommonUI.setImageViewSource(WorksRecordCompleteActivity.this, R.id.iv_works_complete_replay, R.drawable.recording_option_replay);
		    			m_dragPosition = 0;
	    				LoginAccount loginAccount= Home.getInstance(WorksRecordCompleteActivity.this).getHomeModel().getLoginAccount();
		    			if(loginAccount != null && loginAccount.m_isLogin && loginAccount.m_isBinding){
		    				Home.getInstance(WorksRecordCompleteActivity.this).getHomeView().appShowWindowOnLogin(WorksRecordCompleteActivity.this, ShareEditActivity.class, shareBundle);
		    			}else{
		    				shareBundle.putString("login_class_go",ShareEditActivity.class.getName());
		    				initAppBindingDialog(WorksRecordCompleteActivity.this, shareBundle);
		    			}
	    				break;
		    			
		    		case R.id.iv_works_complete_upload:
		    			Intent intent = new Intent(WorksRecordCompleteActivity.this, WorksUploadActivity.class);
		    			Bundle bundle = new Bundle();
		    			bundle.putString("key_works_local_url", m_worksFilename);
		    			bundle.putString("media_code", m_mediaCode);
		    			bundle.putString("song_name", m_songName);
		    			bundle.putString("singer_name", m_singerName);
		    			bundle.putInt("key_works_duration", m_worksDuration);
		    			bundle.putInt("key_works_score", m_worksScore);
			    		bundle.putInt("works_record_frequency", m_frequency);	    			
		    			bundle.putBoolean("key_works_need_transform", m_isNeedTransform);
		    			bundle.putLong("key_works_local_id", m_local_works_id);
		    			bundle.putString("key_works_defeat_count", m_defeatCount);
		    			bundle.putInt("key_aver_score", m_averScore);
		    			
		    			if (from != null) {
		    				bundle.putString("from", from);
						}		    			
		    			intent.putExtras(bundle);
			    		
	    				LoginAccount account = Home.getInstance(WorksRecordCompleteActivity.this).getHomeModel().getLoginAccount();
	    				
	    				// With no account or a visitor account, the binding dialog is shown with
	    				// the same bundle plus the upload screen's class as the login target;
	    				// otherwise the upload screen opens directly.
	    				if (account == null || account.m_isVisitor) {
	    				    bundle.putString("login_class_go",WorksUploadActivity.class.getName());
	    				        initAppBindingDialog(WorksRecordCompleteActivity.this, bundle);
	    				}else{
					    	startActivity(intent);
					    }
		    			break;
		    			
		    		case R.id.iv_works_complete_save:	
		    			// When conversion is already done the action runs now; otherwise the popup
		    			// is shown and the polling thread later runs the action stored in
		    			// m_commond.
		    			m_commond = 0;
		    			if (AutoTransformService.percent >= 100) {
		    				saveWork();
		    			}else {
		    				showPopWindow();
							new Thread(transformRunnable).start();
						}
		    			break;
		    			
		    		case R.id.iv_works_complete_replay:
		    			m_commond = 1;
		    			if (AutoTransformService.percent >= 100) {
		    				initToMusic();
		    			}else {
		    				showPopWindow();
		    				new Thread(transformRunnable).start();
						}
		    			break;
		    			
		    		case R.id.iv_works_complete_chonglu:
		    			// The WaveRecord singleton is told to cancel its copy before going back;
		    			// any exception is printed and ignored, so back is always reached.
		    			try {
							WaveRecord record = WaveRecord.getInstance();
							record.setCancleCopyFle();
						} catch (Exception e) {
							e.printStackTrace();
						}
		    			onBackPressed();
		    			break;
	    			}
    		}
    	}
	};
	
	/**
	 * Lower bound used by changePopWindowProgress to keep a shown 0 from staying at 0 %.
	 */
	protected int m_progressCount = 0;
	PopupWindow m_popSpecalWindow;
	/**
	 * Created on the UI thread, so the polling thread's messages are handled there. arg1 is the
	 * percent: 100 hides the popup, -1 hides it and shows the failure hint, and any other value
	 * updates the text.
	 */
	protected Handler m_popWindowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			int total = msg.arg2;
			if (position == 100) {
				hidePopWindow();
			}else if(position == -1){
				hidePopWindow();
				CommonUI.showHintShort(WorksRecordCompleteActivity.this, "录制失败，请返回录制页面重新录制");
			}else {
				changePopWindowProgress(position, total);
			}
		}
	};
	
	/**
	 * Each second it reads the service percent and sends it. At -1 the loop ends with no action.
	 * At 100 or more it sends an extra 100 to hide the popup, ends the loop, then posts to
	 * m_transformHandler.
	 */
	protected Runnable transformRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss = false;
			while (!dismiss) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				transformPercent = AutoTransformService.percent;
				Message msg = Message.obtain();
				msg.arg1 = transformPercent;
				msg.arg2 = 100;
				m_popWindowHandler.sendMessage(msg);
				if (transformPercent == -1) {
					dismiss = true;
				}
				if (transformPercent >= 100) {
					dismiss = true;
					msg = Message.obtain();
					msg.arg1 = 100;
					m_popWindowHandler.sendMessage(msg);
				}
			}
			
			if (transformPercent != -1) {
				m_transformHandler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Runs on the UI thread after successful polling; m_commond 0 saves and any other value
	 * replays.
	 */
	protected Handler m_transformHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (m_commond == 0) {
				saveWork();
			}else {
				initToMusic();
			}
		}
	};
	
	long m_startTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the screen on for the whole activity, including during playback and while waiting
        // on conversion.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_works_record_complete);
        m_isFristCreate = true;
        DisplayMetrics dpm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dpm);
        m_displayWidth = dpm.widthPixels;
        m_displayHeight = dpm.heightPixels;
        m_density = dpm.density;
        
        // Widths of 720 px or more count as a big screen.
        isBigScreen = false;
        if (m_displayWidth >= 720) {
			isBigScreen = true;
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reports entry code 10042 on every resume, paired with access_exit in onPause.
    	Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10042");
    	if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			m_startTime = System.currentTimeMillis();
			m_local_works_id = System.currentTimeMillis();
			// Started only after initData, so the output path, accompaniment file, duration and
			// frequency sent to the service are already set.
			startServiceToTransform();
		}
    }
    
	@Override
	protected void onPause() {
		// Pausing clears m_isMusicPlaying, so the next replay tap continues from the paused
		// stream.
		musicPause();
		CommonUI.setImageViewSource(this, R.id.iv_works_complete_replay, R.drawable.recording_option_replay);
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10042");
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Sends a broadcast whose action is the service class name before the normal back
		// handling.
		stopServiceToTransform();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// The popup is dismissed first, then playback is stopped. releaseMusicTimer releases the
		// player and cancels the timer.
		if (m_popSpecalWindow != null && m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.dismiss();
		}
        m_popSpecalWindow=null;
        musicStop();
        releaseMusicTimer();
        
        if (mLyricsViewOne != null && mLyricsViewTwo != null) {
            mLyricsViewOne.onDestroy();
            mLyricsViewTwo.onDestroy();
        }
		AsyncLoadImage asyncLoadImage = AsyncLoadImage
				.getAysncLoadImageInstance(this);
		asyncLoadImage.clear();
		super.onDestroy();
	}
	
	protected void initData() {
		// With no extras, every field keeps its default of 0, null or false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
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
				from = bundle.getString("from");
		}
		// The name comes from the current time in ms, so each instance gets its own file name.
		m_worksFilename = HomeConstant.getRecordDir() + "/" + System.currentTimeMillis() + ".mp3";
		initMusicPlayer();
	}
	
	protected void initPopupWindow(){

		View popView = LayoutInflater.from(this).inflate(R.layout.activity_progress_dialog, null);
		// A full-screen popup that does not take focus but does receive touches.
		m_popSpecalWindow=new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		m_popSpecalWindow.setFocusable(false);
		m_popSpecalWindow.setTouchable(true);
	}
	
	protected void initMusicPlayer(){
		m_musicPlayer = new MusicPlayer();
		// Full volume on both channels; the stop handler is bound to the looper of the calling
		// thread.
		m_musicPlayer.setVolume(1.0f, 1.0f);
		setHandlerForPlayer();
	}
	
	/**
	 * Returns early when there is no player; otherwise it stops playback, releases the player and
	 * nulls the reference, so repeated calls do nothing.
	 */
	protected void releaseMusicPlayer(){
		if (m_musicPlayer != null) {
			musicStop();
		}else {
			return;
		}
		m_musicPlayer.release();
		m_musicPlayer = null;
	}
	
	protected void saveWork(){
		RecordListStorage store = new RecordListStorage();
		RecordListStorageUnit recordListStorageUnit = new RecordListStorageUnit();
		// Moves the recorder's fixed mp3 file to this instance's timestamped name before recording
		// the entry.
		File oldFile = new File(HomeConstant.getRecordMp3filename());
    	oldFile.renameTo(new File(m_worksFilename));
    	
    	recordListStorageUnit.m_file_name = m_worksFilename;
    	// Zero only if the first onResume has not run; the id also feeds the formatted time stamp
    	// below.
    	if (0 == m_local_works_id) {
			recordListStorageUnit.m_local_works_id = m_local_works_id = System.currentTimeMillis();
		}else {
			recordListStorageUnit.m_local_works_id = m_local_works_id;
		}
    	recordListStorageUnit.m_media_code = m_mediaCode;
    	recordListStorageUnit.m_open_flag = 0;
    	recordListStorageUnit.m_singer_name = m_singerName;
    	recordListStorageUnit.m_song_name = m_songName;
    	recordListStorageUnit.m_duration = m_worksDuration;
    	recordListStorageUnit.m_worksScore = m_worksScore;
    	recordListStorageUnit.m_averScore = m_averScore;
		recordListStorageUnit.m_time_stamp = CommonTools
				.dataFormat(recordListStorageUnit.m_local_works_id);
        store.save(recordListStorageUnit);
        m_isNeedTransform = false;
        Toast toast=Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL,10,10);
		toast.show();
	}
	
	protected void initView() {
		ImageView iv_bg = (ImageView) findViewById(R.id.iv_worksk_record_bg);
		RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
		// The background height is set to the screen width in pixels; onTouchEvent uses this same
		// value to find the vertical band of the progress bar.
		laParams.height = m_displayWidth;
		
		// 作品信息
		CommonUI.setTextViewString(this, R.id.tv_works_complete_song_info, m_songName + "-" + m_singerName);
		// For this media code the score panel is hidden and initScoreRanking is not called, so
		// m_defeatCount and m_shareContent stay null.
		if ("000100000001".equals(m_mediaCode)) {
			CommonUI.setViewVisable(this, R.id.layout_works_complete_pop, false);
		}else {
			TextView tview = (TextView) findViewById(R.id.tv_works_comlete_song_name);
			tview.setSelected(true);
			tview.setText(m_songName);
			TextView tScoreView = (TextView) findViewById(R.id.tv_works_complete_song_score);
			tScoreView.setText("总分为 " + m_worksScore+"分");
			
			TextView scoreAver = (TextView) findViewById(R.id.tv_works_complete_aver_score);
			scoreAver.setText("平均分为 " + m_averScore+"分");
			initScoreRanking(m_worksScore);
		}

    	initPopupWindow();
    	// A 20 dp left margin; at density 2 this is 40 px.
    	m_startInitX = (int) (20 * m_density);
    	m_startLastX = m_startInitX;
    	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.player_progress_circle);
    	m_btnWidth = bmp.getWidth();
    	
    	// At this point the player is not prepared, so a duration of 185000 ms shows
    	// "00:00/03:05".
    	CommonUI.setTextViewString(this, R.id.tv_works_complete_time, getShowTime());
	}
	
    protected void initScoreRanking(int workScore) {
		TextView rankText = (TextView) findViewById(R.id.tv_works_complete_song_rank);
		Random random = new Random();
		int percent;
		
		// Each score band draws from its own range: below 200 gives 5–9, below 500 gives 10–29,
		// below 1000 gives 30–49, below 2000 gives 50–69, below 4000 gives 70–89, and anything
		// higher gives 90–99. For example, a score of 750 gives 30 to 49.
		if (workScore < 200) {
			percent = random.nextInt(5) + 5;
		}else if (workScore < 500) {
			percent = random.nextInt(20) + 10;
		}else if (workScore < 1000) {
			percent = random.nextInt(20) + 30;
		}else if (workScore < 2000) {
			percent = random.nextInt(20) + 50;
		}else if (workScore < 4000) {
			percent = random.nextInt(20) + 70;
		}else {
			percent = random.nextInt(10) + 90; 
		}
		m_defeatCount = percent+"%";
		rankText.setText("击败了全国" + m_defeatCount +"的人");
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		// Falls back to "我" when no user info is loaded.
		String username = userInfo != null ? userInfo.m_nick_name : "我";
    	m_shareContent = "-音随心动,有声有爱- 恭喜 # " + username + " #通过# 爱唱K # 录制的# " +
		        m_songName + " #总分为：" + m_worksScore + "分," + "平均分为：" + m_averScore + "分" + ", 击败了全国" + m_defeatCount + "的人";
    }
    
	/**
	 * The confirm button opens the login type screen with the given bundle, which carries
	 * login_class_go, then closes the dialog; cancel only closes it.
	 */
	public void initAppBindingDialog(final Context context,final Bundle bundle){
		final Dialog m_existDialog = new Dialog(context, R.style.noTitleDialog);
		LayoutInflater factory = LayoutInflater.from(context);
		final RelativeLayout view = (RelativeLayout) factory
				.inflate(R.layout.activity_app_bunding_dialog, null);
		m_existDialog.setContentView(view);
		CommonUI.setViewOnClick(view, R.id.ib_app_binding,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    
 					    Home.getInstance(WorksRecordCompleteActivity.this).getHomeView().appShowWindow(WorksRecordCompleteActivity.this, LoginTypeActivity.class, bundle);
						m_existDialog.dismiss();
					}
				});
		CommonUI.setViewOnClick(view, R.id.ib_app_cancel,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_existDialog.dismiss();
					}

				});

		m_existDialog.show();
	}
	
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_works_record_back, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_works_complete_upload, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_works_complete_save, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_works_complete_replay, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_works_complete_chonglu, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_works_complete_share, m_allViewOnClickListener);
		
	}

	protected void showPopWindow() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_works_record_complete);
		// Requires initPopupWindow, which is called from initView, to have run first.
		m_popSpecalWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);	
	}
	
	protected void hidePopWindow() {
		if (m_popSpecalWindow != null && m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.dismiss();
		}
	}

	protected void changePopWindowProgress(int position, int total) {
		// A position of 0 sets the floor to 1, so 0 is shown as 1 %. A later value above the floor
		// is shown as it is and resets the floor to 0. For example, 0 then 0 then 5 shows 1 %, 1
		// %, 5 %.
		if (position == 0) {
			m_progressCount = 1;
		}
		
		if (m_progressCount > position) {
			position = m_progressCount;
		}else {
			m_progressCount = 0;
		}
		if (m_popSpecalWindow != null && m_popSpecalWindow.isShowing()) {
			// total is 100 from the polling thread, so position*100/total shows the percent
			// unchanged.
			CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_progress, position*100/total + " %");
		}
	}
	
	ProgressDialog m_dialogProgress;
	/**
	 * A horizontal, non-cancelable dialog from 0 to 100; onProgressChange moves it and
	 * hideProgress dismisses it and clears the reference.
	 */
	public void showProgress(final String string) {
		m_dialogProgress = new ProgressDialog(this);
		m_dialogProgress
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_dialogProgress.setTitle("提示");
		m_dialogProgress.setIcon(R.drawable.image136);
		m_dialogProgress.setMessage(string);
		m_dialogProgress.setMax(100);
		m_dialogProgress.setProgress(0);
		m_dialogProgress.setIndeterminate(false);
		m_dialogProgress.setCancelable(false);
		m_dialogProgress.show();

	}

	public void hideProgress() {
		if (m_dialogProgress != null) {
			m_dialogProgress.dismiss();
			m_dialogProgress = null;
		}

	}
	
	public void onProgressChange(int progress,int total){
		if (m_dialogProgress != null) {
			m_dialogProgress.setMax(100);
			// The percent is lowered by 2 when above 2. For example, 50 of 200 is 25 and shows 23;
			// 2 of 100 stays 2.
			m_dialogProgress
					.setProgress((((progress * 100) / total) > 2) ? (((progress * 100) / total) - 2)
							: ((progress * 100) / total));
		}
	}
	
	protected void initToMusic() {
		// Lyrics and the timer are set up on the first call only; after that each call toggles
		// playback, and only if the output file exists.
		createMusicTimer();
		if (new File(m_worksFilename).exists()) {
			musicPlay(m_worksFilename);
		}
	}
	
	protected void musicPlay(String fileName) {
		// Acts as a toggle: a tap while playing pauses and shows the replay icon.
		if (m_isMusicPlaying) {
			m_musicPlayer.pause();
			CommonUI.setImageViewSource(this, R.id.iv_works_complete_replay, R.drawable.recording_option_replay);
			m_isMusicPlaying = false;
		}else {
			if (m_musicPlayer != null) {
				// When paused, the loaded stream is reused through seek or continuePlay; otherwise
				// the file is opened again.
				if (m_musicPlayer.getStatus() == MusicPlayer.STATUS_PAUSE) {
					// A pending drag inside the duration seeks the paused stream. A drag at or
					// past the end stops playback and clears the position. With no drag, playback
					// continues where it paused.
					if (m_isDrageChange && m_dragPosition > 0) {
						if (m_dragPosition >= m_worksDuration) {
							musicStop();
							CommonUI.setImageViewSource(this,
									R.id.iv_works_complete_replay,
									R.drawable.recording_option_replay);
							m_dragPosition = 0;
						} else {
							m_musicPlayer.seekTo(m_dragPosition);
							m_musicPlayer.start();
						}
					} else {
						m_musicPlayer.continuePlay();
					}
				} else {
					// From stop or the initial state, a pending drag starts the file at that
					// offset; otherwise the file plays from the start.
					if (m_dragPosition > 0 &&  m_isDrageChange) {
						if (m_dragPosition >= m_worksDuration) {
							musicStop();
							CommonUI.setImageViewSource(this, R.id.iv_works_complete_replay, R.drawable.recording_option_replay);
							m_dragPosition = 0;
						} else {
							m_musicPlayer.positionPlay(fileName, m_dragPosition);
						}
					}else {
						m_musicPlayer.play(fileName);
					}
				}
				// The drag is used up here, so later taps no longer seek to it.
				m_isDrageChange = false;
				CommonUI.setImageViewSource(this, R.id.iv_works_complete_replay, R.drawable.recording_option_repause);
				m_isMusicPlaying = true;
			}
		}
	}
	
	/**
	 * Passes the recording details and this instance's output path to the conversion service.
	 */
	protected void startServiceToTransform() {
		Intent intent = new Intent(this, AutoTransformService.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("works_is_wired_headseton", m_isWiredOn);
		bundle.putString("works_record_accompany", m_singleFilename);
		bundle.putInt("works_record_duration", m_worksDuration);
		bundle.putString(KEY_WORKS_SAVE_FILE, m_worksFilename);
		bundle.putInt("works_record_frequency", m_frequency);
		intent.putExtras(bundle);
		startService(intent);
	}

	protected void stopServiceToTransform() {
		Intent intent = new Intent(AutoTransformService.class.getName());
		sendBroadcast(intent);
	}
	
	protected void musicPause() {
		// Both pause and stop act only while the playing flag is set, and each clears it.
		if (m_isMusicPlaying && m_musicPlayer != null) {
			m_musicPlayer.pause();
			m_isMusicPlaying = false;
		}
	}
	
	protected void musicSeekPlay(int position) {
		if (m_musicPlayer != null) {
			m_musicPlayer.seekTo(position);
			m_musicPlayer.start();
		}
	}
	
	protected void musicStop() {
		if (m_isMusicPlaying && m_musicPlayer != null) {
			m_musicPlayer.stop();
			m_isMusicPlaying = false;
		}
	}
	
	protected int getMusicPosition() {
		int musicPosition = 0;
		if (m_musicPlayer != null) {
			// When stopped, the full duration is reported; otherwise the current time is clamped
			// to m_worksDuration.
			if (m_musicPlayer.getStatus() != MusicPlayer.STATUS_STOP) {
				musicPosition=m_musicPlayer.getCurrentTime();
				if(musicPosition>m_worksDuration){
					musicPosition=m_worksDuration;
				}
			}else{
				musicPosition=m_worksDuration;
			}
		}
		return musicPosition;
	}
	
	protected int getMusicDuration(){
		// Returns 0 when there is no player.
		int musicduration = 0;		
		if (m_musicPlayer != null) {
			musicduration=m_musicPlayer.getDuration();
		}		
		return musicduration;
	}
	
	protected String getShowTime() {
		String showTimeStr=null;
		int   min;
		int   second;
		// m_worksDuration is in ms, e.g. 185000 gives "03:05". Before the player exists or is
		// prepared the text is "00:00/03:05". When the player is prepared at 0 s, null is returned.
		int   working_duration = m_worksDuration / 1000;
		String formatposition;
		if (m_musicPlayer == null || !m_musicPlayer.isPrepared()) {
			min = working_duration / 60;
			second = working_duration % 60;
			showTimeStr = String.format("%s/%s", "00:00", String.format("%02d:%02d", min,second));
		}else{
			if (m_musicPlayer.isPrepared()) {
				int    tempSecondCurrent =  getMusicPosition()/1000;
				// getMusicPosition already clamps to m_worksDuration, so the total grows only when
				// the whole-second values differ.
				if(tempSecondCurrent > working_duration) {
					working_duration = tempSecondCurrent;
				}
				if(tempSecondCurrent!=0){
					formatposition = String.format("%02d:%02d",tempSecondCurrent/60,tempSecondCurrent%60);
					showTimeStr=String.format("%s/%s",formatposition,String.format("%02d:%02d",working_duration/60,working_duration%60));
				}
			}
		}
		return showTimeStr;
	}

	private void setHandlerForPlayer(){
		Looper looper = Looper.myLooper();
		// Bound to the calling thread's looper. The player's stop message marks playback ended and
		// resets the icon.
		Handler handlerLoader = new Handler(looper){
			@Override
			public void handleMessage(Message msg) {		
				switch(msg.what){		
				case MusicPlayer.STATUS_STOP: 
					m_isMusicPlaying = false;
					CommonUI.setImageViewSource(WorksRecordCompleteActivity.this, R.id.iv_works_complete_replay, R.drawable.recording_option_replay);
					break;
				default:
					break;
				}
			}
		};
		if(m_musicPlayer != null){
			m_musicPlayer.setHandler(handlerLoader);
		}
	}
		
	protected void createMusicTimer(){
		if(m_kscContent == null){
			// Guarded by m_kscContent, so the lyric file is parsed and the timer started only once
			// per instance.
			m_kscContent = CommonTools.loadTextfile(m_kscFilename);
			m_kscParser = new KSCParser(m_kscContent);
			m_time_fragment = m_kscParser.getTimeFragment();
	
			m_timerTask = new MusicTimerTask();
			m_timer = new Timer();
			// The timer runs every 40 ms on its own thread; MusicTimerTask only posts to
			// m_MusicHandler.
			m_timer.schedule(m_timerTask, (long) 40, (long) 40);
			
			//歌词加载
			mLyricsViewOne = (LyricsTextView) findViewById(R.id.lyrics_one);
			mLyricsViewTwo = (LyricsTextView) findViewById(R.id.lyrics_two);
			// The two views alternate lines, one taking even lyric indexes and the other odd ones,
			// starting with items 0 and 1.
			mLyricsViewOne.setLyricsItem(m_kscParser.getObject(0), 0);
			mLyricsViewTwo.setLyricsItem(m_kscParser.getObject(1), 1);
			mLyricsViewOne.setLyricsExchange(lyricsExchange);  
			mLyricsViewTwo.setLyricsExchange(lyricsExchange);
		}
	}
	
	private class MusicTimerTask extends TimerTask{
		@Override
		public void run() {
			// Posts only while playing, so the bar and time freeze when paused or stopped.
			if(m_isMusicPlaying){
				m_MusicHandler.sendEmptyMessage(0);
			}			
		}		
	}
    
    protected void releaseMusicTimer(){
    	// Releases the player first, then cancels the timer, which may be null if replay never
    	// ran.
    	releaseMusicPlayer();
		if(m_timer != null){
			m_timer.cancel();
		}
		m_bitmap_words=null;
    }
    
    protected Handler m_MusicHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// Skipped while a drag is in progress so the timer does not pull the thumb back. The
    		// thumb x is recomputed from the play position through getLastX.
    		if (!m_isDrageChange) {
				if (m_musicPlayProgress == null) {
					m_musicPlayProgress = (WorksPlayBar) findViewById(R.id.bar_works_complete);
				}
				m_musicPlayProgress.setMax(m_worksDuration);
				int position = getMusicPosition();
				m_musicPlayProgress.setProgress(position);
				m_musicPlayProgress.viewRefresh();
				m_startLastX = getLastX(position);

				String strTime = getShowTime();
				// getShowTime returns null at 0 s once prepared, and the old text is kept then.
				if (strTime != null) {
					CommonUI.setTextViewString(WorksRecordCompleteActivity.this, R.id.tv_works_complete_time, strTime);
				}

			}
    	}
    };
    
	/**
	 * 歌词View数据交换接口
	 */
	private LyricsTextView.LyricsExchange lyricsExchange = new LyricsTextView.LyricsExchange(){
		@Override
		public int getPlayedTime() {
			return getMusicPosition();
		}
		
		/**
		 * 获取下一个歌词
		 */
		@Override
		public KSCParserItem getNextLyric(int curPost) {
			// Because the views alternate lines, the next line for a view is two indexes ahead;
			// null is returned past the end or before parsing.
			if(m_kscParser != null){
				if(curPost + 2 < m_kscParser.getCount()){
					return m_kscParser.getObject(curPost + 2);
				}
			}
			return null;
		}

		/**
		 * 获取上一个歌词
		 */
		@Override
		public KSCParserItem getPreLyric(int curPost) {
			// Two indexes back for the same view; null before index 0.
			if(m_kscParser != null){
				if(curPost - 2 >= 0){
					return m_kscParser.getObject(curPost - 2);
				}
			}
			return null;
		}

		/**
		 * 获取当前歌词
		 */
		@Override
		public  Message getCurLyric(boolean isNextLine) {
			if(m_kscParser != null){
				Message msg = Message.obtain();
				int playedTime = getMusicPosition();
				// A -1 from the parser is treated as the last line. Both views then read the same
				// pair: with index 4 or 5, isNextLine gets 4 and otherwise 5. what holds the index
				// and obj holds the item.
				int curPost = m_kscParser.getPosition(playedTime);
				if(curPost == -1 ){
					curPost =  m_kscParser.getCount()-1;
					System.out.println("~~~~~~~~~~~~~~~~~boolean = " + (curPost%2==0));
				}
				if(curPost % 2 == 0){
					if(isNextLine){
						msg.what = curPost;
						msg.obj = m_kscParser.getObject(curPost);
					}else{
						msg.what = curPost + 1;
						msg.obj = m_kscParser.getObject(curPost + 1);
					}
				}else{
					if(isNextLine){
						msg.what = curPost - 1;
						msg.obj = m_kscParser.getObject(curPost - 1);
					}else{
						msg.what = curPost;
						msg.obj = m_kscParser.getObject(curPost);
					}				
				}
				return msg;
			}		
			return null;
		}	
	};
	
	int m_keyDownX, m_keyDownY;
	int m_keyDownFlag;
	/**
	 * Milliseconds from the last drag release; -1 marks a drag to the end, and values of 0 or less
	 * are ignored by musicPlay.
	 */
	int m_dragPosition;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are handled only when the duration is positive, which also keeps getPosition and
		// getLastX from dividing by a zero duration.
		if (m_worksDuration > 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_keyDownX = (int) event.getRawX();
				m_keyDownY = (int) event.getRawY();
				// The hit box spans from half a thumb left of the thumb to one thumb right of it.
				// Vertically it lies between displayWidth + 75 + 10 dp and displayWidth + 75 + 35
				// dp + thumb width, which ties it to the background height set in initView.
				if (m_keyDownX > m_startLastX - m_btnWidth / 2
						&& m_keyDownX < m_startLastX + m_btnWidth
						&& m_keyDownY >  m_displayWidth + 75 + (10 * m_density)
						&& m_keyDownY < m_displayWidth + 75 + (35 * m_density) + m_btnWidth) {
					m_keyDownFlag = 1;
					m_isDrageChange = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				m_keyDownFlag = 0;
				// Every release recomputes the drag position from the thumb offset, even without a
				// started drag.
				m_dragPosition = getPosition(m_startLastX - m_startInitX);

				// At or past the end, playback stops, the position becomes -1 and the time shows
				// full/full, for example "03:05/03:05".
				if (m_dragPosition >= m_worksDuration) {
					musicStop();
					CommonUI.setImageViewSource(this,
							R.id.iv_works_complete_replay,
							R.drawable.recording_option_replay);

					m_dragPosition = -1;
					int    tempSecondTotal =  m_worksDuration/1000;
					int    tempSecondCurrent =  m_worksDuration/1000;
					String 	formatTotalminSecond;
					String	formatCurrentminSecond;
					String 	showTime;
					formatTotalminSecond= String.format("%02d:%02d",tempSecondTotal/60,tempSecondTotal%60);
					formatCurrentminSecond= String.format("%02d:%02d",tempSecondCurrent/60,tempSecondCurrent%60);
					showTime=String.format("%s/%s",formatCurrentminSecond,formatTotalminSecond);		
					
					CommonUI.setTextViewString(this,
							R.id.tv_works_complete_time, showTime);
				}

				// While playing, the new position is applied at once. When not playing,
				// m_isDrageChange stays set so the next replay tap starts from m_dragPosition.
				if (m_isMusicPlaying) {
					if (m_dragPosition < m_worksDuration) {
						musicSeekPlay(m_dragPosition);
					}
					m_isDrageChange = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:

				int moveX = (int) event.getRawX();
				if (m_keyDownFlag == 1) {
					int distanceLastX = moveX - m_startLastX;
					int lastX = m_startLastX;

					// The thumb follows the finger but is clamped between m_startInitX and the
					// screen width minus half a thumb minus 20 dp.
					if (distanceLastX > 0) {

						if (m_startLastX + distanceLastX >= (m_displayWidth
								- m_btnWidth / 2 - 20 * m_density)) {
							lastX = (int) (m_displayWidth - m_btnWidth / 2 - 20 * m_density);
						} else {
							lastX = m_startLastX + distanceLastX;
						}

					} else if (distanceLastX < 0) {
						if (m_startLastX + distanceLastX <= m_startInitX) {
							lastX = m_startInitX;
						} else {
							lastX = m_startLastX + distanceLastX;
						}
					}

					m_startLastX = lastX;

					if (m_musicPlayProgress == null) {
						m_musicPlayProgress = (WorksPlayBar) findViewById(R.id.bar_works_complete);
						m_musicPlayProgress.setMax(m_worksDuration);
					}
					
					int temp = getPosition(m_startLastX - m_startInitX);
					// This compares the drag position from the previous release, not the newly
					// computed temp.
					if (m_dragPosition >= m_worksDuration) {
						temp = m_worksDuration;
					}
					m_musicPlayProgress.setProgress(temp);
					m_musicPlayProgress.viewRefresh();
				}

				break;
			}
		}
		return super.onTouchEvent(event);
	}
		
	protected int getPosition(int blocks) {

		// The track width is screen width minus 40 dp minus the thumb width. For example, 720 px
		// at density 2 with a 40 px thumb gives 600 px; at 180000 ms, an offset of 300 gives 90000
		// ms. The result is capped at the duration.
		int dragPosition = (int) (m_worksDuration * blocks / (m_displayWidth - 40 * m_density - m_btnWidth));
		if (dragPosition >= m_worksDuration) {
			dragPosition = m_worksDuration;
		}
		return dragPosition;
	}
	
	protected int getLastX(int position) {

		// The inverse of getPosition: with the same numbers, 90000 ms gives 300 px, so the thumb
		// sits at 40 + 300 = 340. Offsets of 0 or less leave it at the left margin.
		int temp = (int) (position * (m_displayWidth - 40 * m_density - m_btnWidth) / m_worksDuration);
		int lastX = m_startInitX;
		if (temp > 0) {
			lastX = m_startInitX + temp;
		}
		return lastX;
	}

}
