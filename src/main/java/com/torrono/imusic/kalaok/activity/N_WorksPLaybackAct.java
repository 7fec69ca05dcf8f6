/*
 * Plays back one local recording while keeping a MusicPlayer, a seek bar and an
 * LrcAutoScrollTextView in step. The player reports its status to m_handler, which switches the
 * play/pause icon and pauses or resumes the lyrics. The same handler reposts MSG_REFRESH every 500
 * ms while the screen is resumed, moving the seek bar and the time text. The lyrics view reads the
 * playback time through getCurrentTime(). onDestroy detaches the handler before stopping and
 * releasing the player.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;

import java.io.File;

/**
 * Plays back one saved recording, given as the RecordListStorageUnit extra "key_work_storage":
 * play and pause, a seek bar with the time, the scrolling lyrics, and an upload button for a work
 * not uploaded yet.
 */
public class N_WorksPLaybackAct extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		LrcAutoScrollTextView.OnTimeChangerListener {

	private static final int MSG_REFRESH = 100;

	private RecordListStorageUnit m_unit;
	private MusicPlayer m_player;
	private LrcAutoScrollTextView m_lrcView;
	private SeekBar m_seekBar;
	/**
	 * While the user drags the thumb, refreshProgress returns early so the periodic refresh
	 * doesn't pull the thumb back.
	 */
	private boolean m_isDragging = false;

	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				refreshProgress();
				// Removing the pending refresh before posting the next one keeps a single 500 ms
				// refresh chain, even after onResume posts another refresh.
				removeMessages(MSG_REFRESH);
				sendEmptyMessageDelayed(MSG_REFRESH, 500);
				break;
			case MusicPlayer.STATUS_PLAYING:
				CommonUI.setViewBackground(N_WorksPLaybackAct.this, R.id.iv_control, R.drawable.n_music_play_pause);
				m_lrcView.continueI();
				break;
			case MusicPlayer.STATUS_PAUSE:
				CommonUI.setViewBackground(N_WorksPLaybackAct.this, R.id.iv_control, R.drawable.n_music_play_play);
				m_lrcView.pause();
				break;
			case MusicPlayer.STATUS_COMPLETION:
			// Both completion and stop reset the bar and the time text to the start; the next
			// control tap then plays from the beginning.
			case MusicPlayer.STATUS_STOP:
				CommonUI.setViewBackground(N_WorksPLaybackAct.this, R.id.iv_control, R.drawable.n_music_play_play);
				m_lrcView.pause();
				m_seekBar.setProgress(0);
				CommonUI.setTextViewString(N_WorksPLaybackAct.this, R.id.tv_timer, formatTime(0) + "/" + formatTime(m_unit.m_duration));
				break;
			case MusicPlayer.STATUS_ERROR:
				Home.showTost("作品文件已损坏,无法播放");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_unit = (RecordListStorageUnit) getIntent().getSerializableExtra("key_work_storage");
		// Every later step reads m_unit, so the screen closes without it.
		if (m_unit == null) {
			finish();
			return;
		}
		setContentView(R.layout.n_works_playback);
		CommonUI.setTextViewString(this, R.id.tv_songname, m_unit.m_song_name);
		CommonUI.setTextViewString(this, R.id.tv_score, "得分为 " + m_unit.m_worksScore + "分");
		CommonUI.setTextViewString(this, R.id.tv_aver_score, "平均分为 " + m_unit.m_averScore + "分");
		CommonUI.setTextViewString(this, R.id.tv_timer, formatTime(0) + "/" + formatTime(m_unit.m_duration));
		CommonUI.setViewVisable(this, R.id.iv_upload, !m_unit.isUploaded());
		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		CommonUI.setViewOnClick(this, R.id.iv_control, this);
		CommonUI.setViewOnClick(this, R.id.iv_upload, this);
		m_seekBar = (SeekBar) findViewById(R.id.n_seekbar);
		// A minimum of 1 keeps the bar valid when the stored duration is 0.
		m_seekBar.setMax(Math.max(m_unit.m_duration, 1));
		m_seekBar.setOnSeekBarChangeListener(this);

		m_lrcView = (LrcAutoScrollTextView) findViewById(R.id.lrc_auto_scroll);
		m_lrcView.setOnTimeChangleListener(this);
		m_lrcView.setType(LrcAutoScrollTextView.TYPE_WORD);
		m_lrcView.setLrcLocalUrl(m_unit.m_ksc_filename);

		m_player = new MusicPlayer();
		m_player.setHandler(m_handler);
		// The background music service is paused first, so it doesn't play over the recording.
		Home.pauseServiceMusic();
		play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_player != null) {
			m_player.pause();
		}
		m_handler.removeMessages(MSG_REFRESH);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh runs only between onResume and onPause; onPause also pauses the player, so the
		// user must tap play again after returning.
		m_handler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	protected void onDestroy() {
		m_handler.removeMessages(MSG_REFRESH);
		if (m_player != null) {
			// The handler is detached before stop(), so any status the player reports while
			// stopping isn't handled by a screen being destroyed.
			m_player.setHandler(null);
			m_player.stop();
			m_player.release();
			m_player = null;
		}
		if (m_lrcView != null) {
			m_lrcView.release();
		}
		super.onDestroy();
	}

	private void play() {
		// A missing file only shows a toast; the player and the lyrics are not started.
		if (m_unit.m_file_name == null || !new File(m_unit.m_file_name).exists()) {
			Home.showTost("作品文件不存在");
			return;
		}
		m_player.play(m_unit.m_file_name);
		m_lrcView.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_control:
			// A tap pauses while playing and resumes from a pause. In any other state (after
			// completion, stop, or a failed first start) it starts again from the beginning.
			if (m_player.isPlaying()) {
				m_player.pause();
			} else if (m_player.getStatus() == MusicPlayer.STATUS_PAUSE) {
				m_player.continuePlay();
			} else {
				play();
			}
			break;
		case R.id.iv_upload:
			gotoUpload();
			break;
		default:
			break;
		}
	}

	/**
	 * Same data as the record room's upload button; the upload screen needs a logged-in user.
	 */
	private void gotoUpload() {
		Bundle bundle = new Bundle();
		bundle.putString("media_code", m_unit.m_media_code);
		bundle.putString("song_name", m_unit.m_song_name);
		bundle.putString("singer_name", m_unit.m_singer_name);
		bundle.putString(WorksUploadActivity.KEY_WORKS_LOCAL_URL, m_unit.m_file_name);
		bundle.putInt("key_works_duration", m_unit.m_duration);
		bundle.putInt("key_works_score", m_unit.m_worksScore);
		bundle.putLong(WorksUploadActivity.KEY_WORKS_LOCAL_ID, m_unit.m_local_works_id);
		bundle.putInt("key_aver_score", m_unit.m_averScore);
		// The recording is passed as an existing local file, with the transform flag off.
		bundle.putBoolean(WorksUploadActivity.KEY_WORKS_NEED_TRANSFORM, false);
		bundle.putInt("key_record_type", m_unit.m_record_type);
		bundle.putString("key_video_file", m_unit.m_video_filename);
		bundle.putString("ksc_filename", m_unit.m_ksc_filename);
		bundle.putInt("video_rotate", m_unit.mRotate);
		// The upload screen opens only for a logged-in user.
		Home.getInstance(this).getHomeView().appShowWindowOnLogin(this, WorksUploadActivity.class, bundle);
	}

	private void refreshProgress() {
		if (m_player == null || m_isDragging) {
			return;
		}
		int duration = m_player.getDuration();
		// The stored duration is used when the player can't report one yet.
		if (duration <= 0) {
			duration = m_unit.m_duration;
		}
		int position = m_player.getCurrentTime();
		m_seekBar.setMax(Math.max(duration, 1));
		m_seekBar.setProgress(position);
		CommonUI.setTextViewString(this, R.id.tv_timer, formatTime(position) + "/" + formatTime(duration));
	}

	/**
	 * mm:ss, e.g. 125000 ms gives 02:05.
	 */
	private String formatTime(int ms) {
		// Integer division truncates, so 59999 ms shows as 00:59.
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	public long getCurrentTime() {
		// This time drives the lyrics scrolling; it is 0 once the player has been released.
		return m_player == null ? 0 : m_player.getCurrentTime();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only a user's drag updates the text, using the bar's max as the total, so the user sees
		// the target time before letting go.
		if (fromUser) {
			CommonUI.setTextViewString(this, R.id.tv_timer, formatTime(progress) + "/" + formatTime(seekBar.getMax()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		m_isDragging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		m_isDragging = false;
		// A prepared player just seeks. Otherwise playback starts at the chosen position and the
		// lyrics are restarted to follow it.
		if (m_player.isPrepared()) {
			m_player.seekTo(seekBar.getProgress());
		} else {
			m_player.positionPlay(m_unit.m_file_name, seekBar.getProgress());
			m_lrcView.start();
		}
	}
}
