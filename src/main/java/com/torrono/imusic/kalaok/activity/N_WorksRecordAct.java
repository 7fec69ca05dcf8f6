package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.downloadsong.DownLoadManager;
import com.torrono.imusic.kalaok.downloadsong.DownLoadThread;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.KSCParser;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.util.WaveRecord;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;

import java.io.File;

import org.apache.http.Header;

/**
 * Recording screen. Opened with "media_code" (plus "song_name", "singer_name" and "from" where
 * the caller has them): it gets the song's accompaniment and lyrics, downloading them first when
 * needed, then plays the accompaniment with scrolling lyrics while the voice is recorded and
 * scored line by line. Media code 000100000001 is a five-minute a-cappella take without
 * accompaniment. A finished take goes to N_RecordCompleteAct; that screen calls setFinish(true)
 * and shows this screen again to close it.
 */
public class N_WorksRecordAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener,
		LrcAutoScrollTextView.OnTimeChangerListener {

	public static final String KEY_NAME_MEDIA_CODE = "media_code";
	/** The five-minute a-cappella take. */
	public static final String MEDIA_CODE_QINGCHANG = "000100000001";
	private static final int QINGCHANG_MAX_TIME = 5 * 60 * 1000;
	private static final int MSG_TICK = 1;
	private static final int MSG_DOWNLOAD = 2;
	private static final int TICK_INTERVAL = 200;

	/** Set by N_RecordCompleteAct: the next time this screen shows, it closes. */
	private static boolean sIsFinish = false;

	private String m_mediaCode;
	private String m_songName;
	private String m_singerName;
	private String m_from;
	private boolean m_isQingChang;
	private String m_singleFilename;
	private String m_kscFilename;
	private boolean m_isReady = false;
	private boolean m_isResumed = false;
	private boolean m_hasRequeried = false;

	private DownLoadManager m_downloadManager;
	private MusicPlayer m_player;
	private WaveRecord m_waveRecord;
	private int m_frequency;
	private LrcAutoScrollTextView m_lrcView;
	private KSCParser m_kscParser;

	/** True from the start of a take until it is completed or dropped. */
	private boolean m_isRecording = false;
	private long m_recordStart;
	private int m_position;
	private int m_lineIndex;
	private int m_lineSum;
	private int m_lineSamples;
	private int m_totalScore;
	private int m_scoredLines;
	private int m_averScore;

	public static void setFinish(boolean isFinish) {
		sIsFinish = isFinish;
	}

	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TICK) {
				onTick();
			} else if (msg.what == MSG_DOWNLOAD) {
				checkDownload();
			}
		}
	};

	private Handler m_playerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MusicPlayer.STATUS_COMPLETION && m_isRecording) {
				// The accompaniment is over: the take ends at its last position.
				goToCompletePage(Math.max(m_position, msg.arg2));
			} else if (msg.what == MusicPlayer.STATUS_ERROR && m_isRecording) {
				Home.showTost("伴奏文件已损坏,请重新下载");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_mediaCode = bundle.getString(KEY_NAME_MEDIA_CODE);
			m_songName = bundle.getString("song_name");
			m_singerName = bundle.getString("singer_name");
			m_from = bundle.getString("from");
		}
		if (m_mediaCode == null) {
			// Shown again by N_RecordCompleteAct to close: the screen below closes in onResume.
			finish();
			return;
		}
		sIsFinish = false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.n_works_record);
		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		CommonUI.setViewOnClick(this, R.id.iv_rerecord, this);
		CommonUI.setViewOnClick(this, R.id.iv_complete, this);
		m_lrcView = (LrcAutoScrollTextView) findViewById(R.id.lrc_auto_scroll);
		m_lrcView.setOnTimeChangleListener(this);
		m_lrcView.setType(LrcAutoScrollTextView.TYPE_WORD);
		SeekBar progress = (SeekBar) findViewById(R.id.sb_progress);
		progress.setEnabled(false);
		progress.setMax(100);

		Home.pauseServiceMusic();
		m_isQingChang = MEDIA_CODE_QINGCHANG.equals(m_mediaCode);
		if (m_isQingChang) {
			if (m_songName == null) {
				m_songName = "五分钟清唱";
			}
			if (m_singerName == null) {
				m_singerName = "清唱";
			}
			onSongReady();
		} else {
			m_downloadManager = DownLoadManager.getInstance(this);
			prepareSong();
		}
		refreshTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sIsFinish) {
			sIsFinish = false;
			finish();
			return;
		}
		Home.hideGlobalControl();
		m_isResumed = true;
		if (m_isReady) {
			startTake();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_isResumed = false;
		// A take still running is dropped; a completed one keeps its file for the next screen.
		stopTake(m_isRecording);
	}

	@Override
	protected void onDestroy() {
		m_handler.removeCallbacksAndMessages(null);
		if (m_lrcView != null) {
			m_lrcView.release();
		}
		if (m_kscParser != null) {
			m_kscParser.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitRecord();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			exitRecord();
			break;
		case R.id.iv_rerecord:
			if (m_isReady) {
				stopTake(true);
				startTake();
			}
			break;
		case R.id.iv_complete:
			if (m_isRecording) {
				goToCompletePage(m_position);
			}
			break;
		default:
			break;
		}
	}

	private void exitRecord() {
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确定放弃本次录制吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopTake(true);
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void refreshTitle() {
		String title = m_songName == null ? "" : m_songName;
		if (m_singerName != null && m_singerName.length() > 0) {
			title += "-" + m_singerName;
		}
		CommonUI.setTextViewString(this, R.id.tv_songname, title);
	}

	/**
	 * Uses the downloaded accompaniment when it is complete; otherwise downloads it, asking the
	 * server for the song first when there is no download record.
	 */
	private void prepareSong() {
		SongMediaInfo info = m_downloadManager.getOneSongMediaInf(m_mediaCode);
		if (info != null && info.m_status == DownLoadThread.STATUS_DONE && info.m_localSingleMediaUrl != null
				&& new File(info.m_localSingleMediaUrl).exists()) {
			setSongInfo(info);
			onSongReady();
			return;
		}
		showDownloadProgress(0);
		if (info != null && info.m_status != DownLoadThread.STATUS_EXCEPTION) {
			m_downloadManager.insertOneDownloadInfo(info);
			m_handler.sendEmptyMessageDelayed(MSG_DOWNLOAD, 1000);
		} else {
			if (info != null) {
				m_downloadManager.removeOneDownloadInfo(m_mediaCode);
			}
			querySongInfo();
		}
	}

	private void querySongInfo() {
		QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		req.m_media_code = m_mediaCode;
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_code_speed = HomeConstant.MEDIA_SPEED_CODE;
		req.m_media_format.m_format = HomeConstant.MEDIA_FORMAT_MP3;
		Home.getInstance(this).getHomeInterface().querySongInfo(this, req, this);
	}

	/**
	 * Polled once a second while the song downloads.
	 */
	private void checkDownload() {
		SongMediaInfo info = m_downloadManager.getOneDownloadProgress(m_mediaCode);
		if (info == null) {
			m_handler.sendEmptyMessageDelayed(MSG_DOWNLOAD, 1000);
			return;
		}
		if (info.m_status == DownLoadThread.STATUS_DONE && info.m_localSingleMediaUrl != null) {
			setSongInfo(info);
			onSongReady();
		} else if (info.m_status == DownLoadThread.STATUS_EXCEPTION) {
			m_downloadManager.removeOneDownloadInfo(m_mediaCode);
			if (m_hasRequeried) {
				Home.showTost("伴奏下载失败,请稍后再试");
			} else {
				m_hasRequeried = true;
				querySongInfo();
			}
		} else {
			showDownloadProgress(info.m_percent);
			m_handler.sendEmptyMessageDelayed(MSG_DOWNLOAD, 1000);
		}
	}

	private void showDownloadProgress(int percent) {
		CommonUI.setViewVisable(this, R.id.layout_progress, true);
		// An empty bar would look stalled, so at least 1 % shows.
		int progress = Math.max(percent, 1);
		CommonUI.setTextViewString(this, R.id.tv_progress, "正在下载伴奏 " + progress + " %");
		((SeekBar) findViewById(R.id.sb_progress)).setProgress(progress);
	}

	private void setSongInfo(SongMediaInfo info) {
		if (m_songName == null) {
			m_songName = info.m_media_name;
		}
		if (m_singerName == null) {
			m_singerName = info.m_singer_name;
		}
		m_singleFilename = info.m_localSingleMediaUrl;
		m_kscFilename = info.m_localKscWordUrl;
	}

	private void onSongReady() {
		m_isReady = true;
		CommonUI.setViewVisable(this, R.id.layout_progress, false);
		refreshTitle();
		if (m_kscFilename != null && new File(m_kscFilename).exists()) {
			String content = CommonTools.loadTextfile(m_kscFilename);
			if (content != null) {
				m_kscParser = new KSCParser(content);
			}
			m_lrcView.setLrcLocalUrl(m_kscFilename);
		}
		if (m_isResumed) {
			startTake();
		}
	}

	/**
	 * Starts a take from the beginning: the recorder, then the accompaniment with the lyrics.
	 */
	private void startTake() {
		m_lineIndex = -1;
		m_lineSum = 0;
		m_lineSamples = 0;
		m_totalScore = 0;
		m_scoredLines = 0;
		m_averScore = 0;
		m_position = 0;
		CommonUI.setTextViewString(this, R.id.tv_score, "0");
		try {
			m_waveRecord = WaveRecord.getInstance();
			m_waveRecord.reset();
			m_waveRecord.setOutputFile(HomeConstant.getRecordTmpfilename());
			m_waveRecord.prepare();
			m_waveRecord.start();
			m_frequency = m_waveRecord.getFrequency();
		} catch (Exception e) {
			e.printStackTrace();
			m_waveRecord = null;
			Home.showTost("录音设备初始化失败");
			return;
		}
		if (!m_isQingChang) {
			m_player = new MusicPlayer();
			m_player.setVolume(0.8f, 0.8f);
			m_player.setHandler(m_playerHandler);
			m_player.play(m_singleFilename);
		}
		m_lrcView.start();
		m_recordStart = System.currentTimeMillis();
		m_isRecording = true;
		m_handler.removeMessages(MSG_TICK);
		m_handler.sendEmptyMessage(MSG_TICK);
	}

	/**
	 * Stops the take. With cancel the recorder drops what it recorded.
	 */
	private void stopTake(boolean cancel) {
		m_isRecording = false;
		m_handler.removeMessages(MSG_TICK);
		if (m_player != null) {
			m_player.setHandler(null);
			m_player.stop();
			m_player.release();
			m_player = null;
		}
		if (m_waveRecord != null) {
			if (cancel) {
				m_waveRecord.setCancleCopyFle();
			}
			m_waveRecord.stop();
			m_waveRecord = null;
		}
		if (m_lrcView != null) {
			m_lrcView.pause();
		}
	}

	private void onTick() {
		if (!m_isRecording) {
			return;
		}
		int duration;
		if (m_isQingChang) {
			m_position = (int) (System.currentTimeMillis() - m_recordStart);
			duration = QINGCHANG_MAX_TIME;
			if (m_position >= QINGCHANG_MAX_TIME) {
				goToCompletePage(QINGCHANG_MAX_TIME);
				return;
			}
		} else {
			if (m_player.isPlaying()) {
				m_position = m_player.getCurrentTime();
			}
			duration = m_player.getDuration();
		}
		CommonUI.setTextViewString(this, R.id.tv_timer, formatTime(m_position) + "/" + formatTime(duration));
		scoreSample();
		m_handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL);
	}

	/**
	 * Adds the current voice level to the lyric line being sung; when the line changes, the last
	 * one is scored and added to the total.
	 */
	private void scoreSample() {
		if (m_kscParser == null || m_waveRecord == null) {
			return;
		}
		int index = m_kscParser.getPosition(m_position);
		if (index < 0) {
			return;
		}
		if (index != m_lineIndex) {
			closeLine();
			m_lineIndex = index;
		}
		m_lineSum += Math.min(m_waveRecord.getCurScore(), 100);
		m_lineSamples++;
	}

	/**
	 * A line's score follows its mean voice level: silence gives 0, any singing 60 to 100.
	 */
	private void closeLine() {
		if (m_lineIndex < 0 || m_lineSamples == 0) {
			return;
		}
		int level = m_lineSum / m_lineSamples;
		int score = level < 5 ? 0 : Math.min(100, 60 + level * 40 / 100);
		m_totalScore += score;
		m_scoredLines++;
		m_averScore = m_totalScore / m_scoredLines;
		m_lineSum = 0;
		m_lineSamples = 0;
		CommonUI.setTextViewString(this, R.id.tv_words_score, String.valueOf(score));
		CommonUI.setTextViewString(this, R.id.tv_score, String.valueOf(m_totalScore));
	}

	/**
	 * Takes shorter than 60 s, or 5 s for the a-cappella take, cannot be uploaded and stay here.
	 */
	private void goToCompletePage(int duration) {
		int minTime = m_isQingChang ? 5 : 60;
		if (duration < minTime * 1000) {
			Home.showTost("少于" + minTime + "秒钟将不可以上传哦");
			return;
		}
		closeLine();
		boolean wiredOn = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
		// Stopping the recorder writes the take to the temporary wav file.
		stopTake(false);

		Bundle bundle = new Bundle();
		bundle.putInt(HomeConstant.KEY_NAME_RECORD_TYPE, HomeConstant.VALUE_RECORD_TYPE_AUDIO);
		bundle.putInt(N_RecordCompleteAct.KEY_WORKS_SCORE, m_totalScore);
		bundle.putInt(N_RecordCompleteAct.KEY_AVER_SCORE, m_averScore);
		bundle.putInt(N_RecordCompleteAct.KEY_WORKS_DURATION, duration);
		bundle.putInt(HomeConstant.WORKS_RECORD_FREQUENCY, m_frequency);
		bundle.putString("media_code", m_mediaCode);
		bundle.putString("song_name", m_songName);
		bundle.putString("singer_name", m_singerName);
		bundle.putString("ksc_filename", m_kscFilename);
		bundle.putBoolean(HomeConstant.WORKS_IS_WIRED_HEADSETON, wiredOn);
		bundle.putString(HomeConstant.WORKS_RECORD_ACCOMPANY, m_singleFilename);
		bundle.putInt("video_rotate", 0);
		if (m_from != null) {
			bundle.putString("from", m_from);
		}
		Intent intent = new Intent(this, N_RecordCompleteAct.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * mm:ss, e.g. 125000 ms gives 02:05.
	 */
	private String formatTime(int ms) {
		int s = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	public long getCurrentTime() {
		if (!m_isRecording) {
			return m_position;
		}
		if (m_isQingChang) {
			return System.currentTimeMillis() - m_recordStart;
		}
		return m_player.isPlaying() ? m_player.getCurrentTime() : m_position;
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		if (what != 16) {
			return;
		}
		QuerySongInfoResponsePackage rsp = new QuerySongInfoResponsePackage();
		if (JSONParser.parse(content, rsp) != 0 || rsp.result != 0 || rsp.m_song_info == null) {
			CommonUI.setViewVisable(this, R.id.layout_progress, false);
			Home.showTost(R.string.system_error);
			return;
		}
		m_downloadManager.insertOneDownloadInfo(rsp.m_song_info);
		m_handler.removeMessages(MSG_DOWNLOAD);
		m_handler.sendEmptyMessageDelayed(MSG_DOWNLOAD, 1000);
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		CommonUI.setViewVisable(this, R.id.layout_progress, false);
		Home.showTost(R.string.net_error);
	}
}
