/*
 * Plays the video whose title and URL arrive in the intent extras on a SurfaceView, with
 * play/pause and stop buttons, a seek bar, time labels and top and bottom control bars that hide
 * after a period without clicks. One-time setup runs on the first onResume: it reads the extras,
 * builds the player, starts a worker thread that posts every 300 ms to a main-thread handler, and
 * listens for phone call state. Playback begins only in surfaceCreated; player messages come back
 * through m_completionHandler, and buffering updates resize the surface to the video's aspect
 * ratio. The flag m_isPlayControl is shared by the button, stop, the completion handler and
 * surfaceCreated to decide whether the next tap starts or pauses. A double tap on the main layout
 * switches between a three-quarter-width and a full-width surface, and onDestroy stops the thread,
 * releases the player and records a viewing report.
 */
package com.torrono.imusic.kalaok.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.report.VodUnit;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.MusicPlayer;

import java.text.SimpleDateFormat;

public class MvPlayActivity extends AplicationActivity implements SurfaceHolder.Callback,
		OnPreparedListener, OnBufferingUpdateListener {

	public static final String KEY_MV_NAME = "mv_name";
	public static final String KEY_MV_URL = "mv_url";

	/**
	 * Milliseconds without a click after which the periodic refresh hides the control bars.
	 */
	private static final int IDLE_HIDE_CONTROL = 5000;

	/**
	 * Flipped only by a double tap on layout_main.
	 */
	int m_videoType = 0;  //0为最小化，1为全屏
	/**
	 * True when no first tap is pending; a tap on layout_main clears it and starts a 350 ms timer,
	 * and a second tap before the timer ends counts as a double tap.
	 */
	boolean m_waitDouble = true;
	int m_position = 0;
	int m_total = 0;
	int m_videoWidth = 0;
	int m_videoHeight = 0;
	int m_displayWidth;
	int m_displayHeight;
	float m_pausPercent = 0f;
	/**
	 * Starts at -2, takes the music status read when the phone rings, and is set to 255 when the
	 * call goes idle, so only a status of 1 at ringing leads to a resume.
	 */
	int m_callPhoneStatus = -2;
	int m_percent = 0;
	/**
	 * Holds the onResume timestamp until onDestroy replaces it with the elapsed milliseconds.
	 */
	long m_page_duration = 0;
	long m_lastClickTime = 0;
	boolean m_isFirstCreate;
	/**
	 * Set while the user drags the seek bar, so periodic and end-of-play updates leave the bar
	 * alone and the control bars stay as they are.
	 */
	boolean m_isDrag = false;
	/**
	 * Once the idle check clears it, only the single-tap timer on layout_main sets it true again.
	 */
	boolean m_ShowControl = true;
	/**
	 * True means the play button shows the play icon and the next tap starts or resumes; false
	 * means the next tap pauses.
	 */
	boolean m_isPlayControl = true;
	String m_worksName;
	String m_worksUrl;
	int m_musicStatus;
	MusicPlayer m_player;
	RelativeLayout m_bufferView;
	SurfaceView m_SurfaceView;
	SurfaceHolder m_SurfaceHolder;
	PhoneStateListener m_phoneListener;
	Handler m_completionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message from the player other than the prepared one resets the
			// screen to stopped, and the seek bar is left alone while it is dragged.
			if (msg.what == MusicPlayer.SOURCE_PREPARED) {
				m_bufferView.setVisibility(View.GONE);
				CommonUI.setImageViewSource(MvPlayActivity.this,
						R.id.iv_mv_play, R.drawable.mv_play_pause);
			} else {
				stop();
				SeekBar sb = (SeekBar) MvPlayActivity.this
						.findViewById(R.id.pb_music_play_position);
				if(null != sb) {
					if(!m_isDrag) {
						sb.setMax(m_total);
						sb.setProgress(0);
					}
				}
				m_isPlayControl = true;
				CommonUI.setTextViewString(MvPlayActivity.this,
						R.id.tv_mv_position, "00:00");
				CommonUI.setImageViewSource(MvPlayActivity.this,
						R.id.iv_mv_play, R.drawable.mv_play_play);
			}
		}
	};

	class OnePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				m_callPhoneStatus = Home.getInstance(MvPlayActivity.this)
						.getMusicStatus();
				if (m_callPhoneStatus == 1)
					Home.getInstance(MvPlayActivity.this).pauseMusicPlay();
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (m_callPhoneStatus == 1)
					Home.getInstance(MvPlayActivity.this).continueMusicPlay();

				// Any value other than 1 keeps a later idle event from resuming again.
				m_callPhoneStatus = 255;
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mv_play);
		// Setup waits for the first onResume so that it runs once, after the layout is set.
		m_isFirstCreate = true;
		int[] display = CommonTools.getScreenDisplay(this);
		m_displayWidth = display[0];
		m_displayHeight = display[1];
		
	}
	
	@Override 
	protected void onResume() {
		super.onResume();	
		m_page_duration = System.currentTimeMillis();
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10047");
		// Later resumes skip setup, so a video paused by onPause stays paused until the user taps
		// play.
		if(m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
			createPlayer();
			startService();
			createPhoneListener();
			m_lastClickTime = System.currentTimeMillis();
		}
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		if (m_player != null)
			pause();
	}

	@Override
	protected void onDestroy() {

		if (m_phoneListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(m_phoneListener,
					PhoneStateListener.LISTEN_NONE);
			m_phoneListener = null;
		}
		stopService();
		releasePlayer();
		VodUnit vodUnit = new VodUnit();
		vodUnit.m_code = "";
		vodUnit.m_content_id = "";
		vodUnit.m_content_type = "mv_works";
		vodUnit.m_order_type = "free";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The start time must be formatted before the field is overwritten with the duration;
		// resuming at 10:00:00 and leaving 90 s later records that start time and a duration of
		// 90000.
		vodUnit.m_vod_datetime = simpleDateFormat.format(m_page_duration);
		m_page_duration = System.currentTimeMillis() - m_page_duration;
		vodUnit.m_duration = (int)m_page_duration;
		Home.getInstance(this).getHomeModel().getReportInformation().record(vodUnit);
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10047");
		Home.getInstance(this).reportVodInformation(this);
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		
		// When the flag is set, the first back press clears it and shows a window instead of
		// finishing; the next back press finishes normally.
		if(JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this, StartActivity.version_data);
		} else {
			super.onBackPressed();
		}
	}

	protected void initData() {
		// Without extras, the name and URL stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_worksName = bundle.getString(KEY_MV_NAME);
			m_worksUrl = bundle.getString(KEY_MV_URL);
		}
	}

	protected void initView() {
		refreshMvTitle(m_worksName);
		m_bufferView = (RelativeLayout) findViewById(R.id.layoutBuffer);
	}

	public void createPhoneListener() {
		TelephonyManager telphonemanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		m_phoneListener = new OnePhoneStateListener();
		telphonemanager.listen(m_phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_back, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_mv_play, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_main, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_mv_stop, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_bottom, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_top, m_allViewOnClickListener);
	}

	protected void refreshMvTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.tv_mv_name);
		titleView.setText(title);
	}

	/**
	 * Shows the buffering overlay until the player reports SOURCE_PREPARED; the surface callback
	 * registered here is what later calls play, and push buffers are requested only below Ice
	 * Cream Sandwich.
	 */
	protected void createPlayer() {
		m_bufferView.setVisibility(View.VISIBLE);
		m_player = new MusicPlayer();
		m_player.setHandler(m_completionHandler);
		m_player.setOnBufferingUpdateListener(this);
		m_SurfaceView = (SurfaceView) findViewById(R.id.sv_mv);
		if (m_SurfaceView != null) {
			m_SurfaceHolder = m_SurfaceView.getHolder();
			m_SurfaceHolder.addCallback(this);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				m_SurfaceHolder
						.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
		SeekBar sb = (SeekBar) findViewById(R.id.pb_music_play_position);
		if(null != sb) {
			sb.setOnSeekBarChangeListener(new SeekChangeListener());
		}
		CommonUI.setImageViewSource(this, R.id.iv_mv_play,
				R.drawable.mv_play_pause);
	}

	protected void releasePlayer() {
		if (m_player != null) {
			stop();
			m_player.release();
		}
	}

	protected void play(String url) {
		if (m_player != null) {
			m_bufferView.setVisibility(View.VISIBLE);
			// The holder is attached before each start so the video draws on the current surface.
			m_player.setHolder(m_SurfaceHolder);
			if (m_player.isPlaying())
				m_player.stop();
			// A paused player resumes from where it stopped; any other status
			// starts the URL from the beginning.
			m_musicStatus = m_player.getStatus();
			if (m_musicStatus == MusicPlayer.STATUS_PAUSE)
				m_player.continuePlay();
			else
				m_player.play(url);
			CommonUI.setImageViewSource(this, R.id.iv_mv_play,
					R.drawable.mv_play_pause);
		}
	}

	protected void continuePlay() {
		if (m_player != null) {
			CommonUI.setImageViewSource(this, R.id.iv_mv_play,
					R.drawable.mv_play_pause);
			// Resumes through continueCustom, while posContinuePlay and play resume through
			// continuePlay.
			m_player.continueCustom();
			m_pausPercent = 0;
		}
	}

	protected void posContinuePlay(int position) {
		if(m_player != null) {
			// The position is the seek bar progress, in the same milliseconds as the duration the
			// bar's max is set to.
			m_player.seekTo(position);
			m_player.continuePlay();
			CommonUI.setImageViewSource(this, R.id.iv_mv_play,
					R.drawable.mv_play_pause);
		}
	}

	protected void pause() {
		// The icon switches to play even when the player was not playing.
		CommonUI.setImageViewSource(this, R.id.iv_mv_play,
				R.drawable.mv_play_play);
		if (m_player != null && m_player.isPlaying())
			m_pausPercent = m_player.pause();
	}

	protected void stop() {
		// Resetting the flag makes the next play tap start again.
		m_isPlayControl = true;
		CommonUI.setImageViewSource(this, R.id.iv_mv_play,
				R.drawable.mv_play_play);
		if (m_player != null && m_player.isPlaying())
			m_player.stop();
	}

	/**
	 * Type 1 toggles both bars; any other type only hides them, once the top bar is visible and
	 * more than IDLE_HIDE_CONTROL ms have passed since the last click. For example, a last click
	 * at 1000 and a check at 6001 hides them. It returns m_ShowControl when both bars exist and no
	 * drag is active, otherwise false.
	 */
	protected boolean refreshControlVisable(int type) {

		if (!m_isDrag) {
			View vTop = findViewById(R.id.layout_top);
			View vBottom = findViewById(R.id.layout_bottom);
			if(vTop != null && vBottom != null) {
				if(type == 1) {
					if(vTop.getVisibility() == View.VISIBLE) {
						vTop.setVisibility(View.GONE);
						vBottom.setVisibility(View.GONE);
					} else {
						vTop.setVisibility(View.VISIBLE);
						vBottom.setVisibility(View.VISIBLE);
					}
				} else {
					if(vTop.getVisibility() == View.VISIBLE) {
						long current = System.currentTimeMillis();
						// The absolute value keeps a clock that moved backwards from leaving the
						// bars hidden or shown forever.
						if (Math.abs(current - m_lastClickTime) > IDLE_HIDE_CONTROL) {
							m_ShowControl = false;
						}
						if (m_ShowControl) {
							vTop.setVisibility(View.VISIBLE);
							vBottom.setVisibility(View.VISIBLE);
						} else {
							if (vTop.getVisibility() != View.GONE)
								vTop.setVisibility(View.GONE);
							if (vBottom.getVisibility() != View.GONE)
								vBottom.setVisibility(View.GONE);
						}
					}
				}		
				return m_ShowControl;
			}
		}
		return false;
	}

	protected void freshDuration() {

		if (m_player == null || !m_player.isPrepared())
			return;

		// Both values are in milliseconds.
		m_position = m_player.getCurrentTime();
		m_total = m_player.getDuration();

		// 单位：s
		int cur = Math.min(1800, Math.max(0, m_position / 1000));
		int total = Math.min(1800, Math.max(0, m_total / 1000));
		if (total < cur)
			total = cur;
		String strCur = String.format("%02d:%02d", cur / 60, cur % 60);
		String strTotal = String.format("%02d:%02d", total / 60, total % 60);

		CommonUI.setTextViewString(this, R.id.tv_mv_position, strCur);
		CommonUI.setTextViewString(this, R.id.tv_mv_duration, strTotal);

		SeekBar sb = (SeekBar) this.findViewById(R.id.pb_music_play_position);

		// A positive position at or past the total counts as the end: the bar goes back to 0 and
		// the label to "00:00".
		if (m_position > 0 && m_position >= m_total) {
			if (null != sb) {
				if (!m_isDrag) {
					sb.setMax(m_total);
					sb.setProgress(0);
				}
			}
			CommonUI.setTextViewString(this, R.id.tv_mv_position, "00:00");
			CommonUI.setImageViewSource(this, R.id.iv_mv_play,
					R.drawable.mv_play_play);
		} else {
			if (null != sb) {
				if (!m_isDrag) {
					sb.setMax(m_total);
					sb.setProgress(m_position);
				}
			}
		}
	}

	protected void startService() {
		// A running thread is told to stop before a new one replaces it; the handler is built here
		// on the main thread, so its messages run on the UI thread.
		if (m_thread != null) {
			m_thread.terminate();
		}
		m_handler = new ServiceHanler();
		m_thread = new ServiceThread();
		new Thread(m_thread).start();
	}

	protected void stopService() {
		if (m_thread != null) {
			m_thread.terminate();
			m_thread = null;
			m_handler = null;
			System.gc();
		}
	}

	protected void changeSurfaceView(int width, int height) {
		m_SurfaceView = (SurfaceView) findViewById(R.id.sv_mv);
		// Changes the width and height on the surface's existing RelativeLayout params.
		LayoutParams lp = (LayoutParams) m_SurfaceView.getLayoutParams();
		lp.width = width;
		lp.height = height;
	}

	protected ServiceThread m_thread;
	protected Handler m_handler;

	/**
	 * Ticks every 300 ms until terminate clears the flag or the sleep is interrupted.
	 */
	protected class ServiceThread implements Runnable {

		boolean m_bRunning = true;

		public void terminate() {
			m_bRunning = false;
		}

		@Override
		public void run() {
			while (m_bRunning) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				// Reading the field once means stopService nulling it between the check and the
				// send cannot cause a null dereference.
				Handler handler = m_handler;
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		}
	}

	protected class ServiceHanler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Each tick runs the idle-hide check, then refreshes the status, time labels and seek
			// bar.
			refreshControlVisable(0);

			if (m_player != null) {
				m_musicStatus = m_player.getStatus();
				freshDuration();
			}
		}
	}

	protected class SeekChangeListener implements OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			m_isDrag = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			m_isDrag = false;
			if (m_player != null) {
				int pregress = seekBar.getProgress();
				int total = m_player.getDuration();
				// Releasing at or past the duration stops playback; anywhere else, it resets the
				// idle timer and seeks there and resumes.
				if (pregress >= total) {
					stop();
				} else {
					m_lastClickTime = System.currentTimeMillis();
					posContinuePlay(pregress);
				}
			}
		}
	}

	protected OnClickListener m_allViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_top:
				m_lastClickTime = System.currentTimeMillis();
				break;
			case R.id.iv_back:
				m_lastClickTime = System.currentTimeMillis();
				onBackPressed();
				break;
			case R.id.layout_main:
				// First tap arms a 350 ms timer; if no second tap comes, the timer thread sets
				// m_ShowControl and posts to m_refreshViewHandler, which toggles the bars on the
				// main thread. A second tap sets m_waitDouble back to true, so the pending timer
				// does nothing.
				long clickTime = System.currentTimeMillis();
				if(m_waitDouble) {
					m_waitDouble = false;
					Thread thread = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(350);
								if(!m_waitDouble) {
									m_waitDouble = true;
									m_ShowControl = true;
									//刷新控制界面
									m_refreshViewHandler.sendEmptyMessage(0);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();
				} else {  //双击
					m_waitDouble = true;
					//改变显示镜像
					if(m_videoType == 1 && m_videoWidth != 0) {
						changeSurfaceView(m_displayWidth * 3 / 4, (m_videoHeight * (m_displayWidth * 3 / 4)) / m_videoWidth);
						m_videoType = 0;
					} else if(m_videoWidth != 0) {
						changeSurfaceView(m_displayWidth, (m_videoHeight * (m_displayWidth)) / m_videoWidth);
						m_videoType = 1;
					}
					TextView view = (TextView) findViewById(R.id.tv_temp);
					view.setText("");
				}  
				m_lastClickTime = clickTime;
				break;
			case R.id.layout_bottom:
				m_lastClickTime = System.currentTimeMillis();
				break;
			case R.id.iv_mv_play:
				m_lastClickTime = System.currentTimeMillis();
				// The action follows m_isPlayControl rather than the player status; with no
				// player, it only builds one and returns, and playback then waits for
				// surfaceCreated.
				if (m_isPlayControl) {
					m_isPlayControl = false;
					CommonUI.setImageViewSource(MvPlayActivity.this,
							R.id.iv_mv_play, R.drawable.mv_play_pause);
					if (m_player == null) {
						createPlayer();
						return;
					}
					m_musicStatus = m_player.getStatus();
					if (m_musicStatus != MusicPlayer.STATUS_PLAYING) {
						if (m_musicStatus == MusicPlayer.STATUS_PAUSE) {
							continuePlay();
						} else {
							play(m_worksUrl);
						}
					}
				} else {
					m_isPlayControl = true;
					CommonUI.setImageViewSource(MvPlayActivity.this,
							R.id.iv_mv_play, R.drawable.mv_play_play);
					if (m_player == null) {
						return;
					}
					m_musicStatus = m_player.getStatus();
					if (m_musicStatus == MusicPlayer.STATUS_PLAYING) {
						pause();
					}
				}
				break;
			case R.id.iv_mv_stop:
				m_lastClickTime = System.currentTimeMillis();
				stop();
				break;
			}
		}
	};
	
	/**
	 * Lets the tap-timer thread change views through the main thread.
	 */
	Handler m_refreshViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshControlVisable(1);
		}
	};

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		m_percent = percent;
		//第一次的时候，也许这时候宽高都是0，如果是这样就不管
		if (mp != null && (m_videoHeight != mp.getVideoHeight() || m_videoWidth != mp.getVideoWidth())) {
			m_videoHeight = mp.getVideoHeight();
			m_videoWidth = mp.getVideoWidth();
			if (m_videoWidth != 0) {
				changeSurfaceView(m_displayWidth * 3 / 4, (m_videoHeight * (m_displayWidth * 3 / 4)) / m_videoWidth);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface starts playback: a paused player resumes, any other status reloads the
		// URL, and the button moves to pause mode.
		play(m_worksUrl);
		m_isPlayControl = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
