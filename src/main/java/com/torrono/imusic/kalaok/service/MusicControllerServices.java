package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.N_SimpleSong;
import com.torrono.imusic.kalaok.model.N_SongList;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.SongListManagers;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.view.MusicControllerView;
import com.torrono.imusic.kalaok.view.ThreeHundredMBDialog;

import java.util.ArrayList;

/**
 * App-wide player of works: plays the play list of SongListManagers through one MediaPlayer
 * (audio, or the video of an MV work) and shows the floating MusicControllerView over the app.
 * Play status: 0 nothing loaded or finished, 1 playing, 2 paused, 3 preparing.
 */
public class MusicControllerServices extends Service implements SongListManagers.ISongListControl,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Receives the player's changes; WorksPlayActivity mirrors them on screen.
	 */
	public interface IControlChangeListener {
		/** A work has been fetched and starts loading. */
		public void cOnStart(String id);

		public void cOnPrepared(String id);

		public void cOnPlaying(String id);

		/** The video surface must be shown or hidden again (see isVideoPlan). */
		public void cOnNeedRefreshHolder();

		public void cOnCompletion(String id);

		/** A video work waits for the choice of video (setPlayType(2)) or audio (setPlayType(1)). */
		public void cNeedChoiceType();

		public void cClearAllList();

		public void cOnStoped();

		/** The play list has been played to its end. */
		public void cPlayCompeleted();
	}

	/**
	 * Receives the player's changes; the older player screen (N_WorksPlayActivity) mirrors them.
	 */
	public interface MusicPlayListener {
		public void onStoped();

		public void onPrepared(WorksInfo worksInfo);

		public void onPreSong(N_SimpleSong song);

		public void onNextSong(N_SimpleSong song);

		public void onPlaying();
	}

	private static final int STATUS_IDLE = 0;
	private static final int STATUS_PLAYING = 1;
	private static final int STATUS_PAUSE = 2;
	private static final int STATUS_PREPARING = 3;

	private static final int TYPE_NONE = 0;
	private static final int TYPE_AUDIO = 1;
	private static final int TYPE_VIDEO = 2;

	private static MusicControllerServices mInstance;

	private SongListManagers mSongManager;
	private IControlChangeListener mListener;
	private MusicPlayListener mPlayListener;

	private MediaPlayer mPlayer;
	private int mStatus = STATUS_IDLE;
	private boolean mPauseOnPrepared;
	private int mStartPosition;

	private SimpleSong mCurSong;
	private WorksInfo mCurWorksInfo;
	/** The source now set on the player is the video of the work. */
	private boolean mCurIsVideo;
	/** A video work waits in cNeedChoiceType for setPlayType. */
	private boolean mIsWaitingType;
	private int mPlayType = TYPE_NONE;

	private SurfaceHolder mHolder;
	private boolean mIsHasUI;

	private MusicControllerView mControllerView;
	private boolean mIsViewAdded;
	/** While set, touches outside the controller neither show nor hide it. */
	private boolean mIsLock;

	public static MusicControllerServices getInstance() {
		return mInstance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mSongManager = SongListManagers.getInstance();
		mSongManager.setISongListControl(this);
		initControllerView();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Stops playback, removes the controller and stops the service.
	 */
	public void finishSelf() {
		release();
		stopSelf();
	}

	private void release() {
		if (mInstance == this) {
			mInstance = null;
		}
		if (mSongManager != null) {
			mSongManager.setISongListControl(null);
		}
		releasePlayer();
		mStatus = STATUS_IDLE;
		if (mControllerView != null) {
			mControllerView.close();
			if (mIsViewAdded) {
				try {
					((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mControllerView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mIsViewAdded = false;
			}
		}
	}

	/**
	 * The controller floats at the bottom of the screen above every screen of the app; it needs
	 * the overlay permission, without it the player works without the controller.
	 */
	private void initControllerView() {
		mControllerView = new MusicControllerView(this);
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.BOTTOM;
		try {
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mControllerView, lp);
			mIsViewAdded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------ controller view ------------------------

	/**
	 * View.VISIBLE shows the controller and keeps it coming back after a swipe hid it; any other
	 * value hides it.
	 */
	public void setVisiable(int visibility) {
		if (mControllerView != null) {
			if (visibility == View.VISIBLE) {
				mControllerView.setControllerVisibility(View.VISIBLE, true);
			} else {
				mControllerView.setControllerVisibility(View.GONE, false);
			}
		}
	}

	/**
	 * Locks (or unlocks) the controller against touches outside it and, when locking, hides it.
	 */
	public void setControlViewIsLockAndHide(boolean isLock) {
		mIsLock = isLock;
		if (isLock) {
			setVisiable(View.GONE);
		}
	}

	/** The older screens' names of setVisiable, setControlViewIsLockAndHide and controlPlayPause. */
	public void setVisible(int visibility) {
		setVisiable(visibility);
	}

	public void closeControllerView(boolean isLock) {
		setControlViewIsLockAndHide(isLock);
	}

	public void onStartCommand() {
		controlPlayPause();
	}

	/**
	 * Whether touches outside the controller are ignored.
	 */
	public void setControlViewIsLock(boolean isLock) {
		mIsLock = isLock;
	}

	/**
	 * Touch listener for a screen's root: a swipe down shows the controller, a swipe up hides it.
	 */
	public View.OnTouchListener getOutSideTouch() {
		return mOutSideTouch;
	}

	public void setMotionEvent(MotionEvent event) {
		if (!mIsLock && mControllerView != null) {
			mControllerView.setMotionEvent(event);
		}
	}

	private View.OnTouchListener mOutSideTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			setMotionEvent(event);
			return false;
		}
	};

	/**
	 * Shows the server's pop-up page (the HTML of the version reply) over the app.
	 */
	public void startThreeHundredMB(String popHTML) {
		try {
			ThreeHundredMBDialog dialog = new ThreeHundredMBDialog(this, R.style.noTitleDialog);
			dialog.setPopHTML(popHTML);
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------ state ------------------------

	public void setControlChangListener(IControlChangeListener l) {
		mListener = l;
	}

	public void setIsHasUI(boolean hasUI) {
		mIsHasUI = hasUI;
	}

	public int getCurPlayStatus() {
		return mStatus;
	}

	public WorksInfo getCurWorksInfo() {
		return mCurWorksInfo;
	}

	public SimpleSong getCurSimpleSong() {
		return mCurSong;
	}

	public boolean hasSongList() {
		ArrayList<SimpleSong> list = mSongManager.getCurrentList();
		return list != null && list.size() > 0;
	}

	public SongListManagers.Model getCurPlayModel() {
		return mSongManager.getCurrentModle();
	}

	/**
	 * Steps to the next play mode: order, single cycle, random, list cycle.
	 */
	public void setNexPlayModel() {
		mSongManager.changCurrentModle();
	}

	/** Duration of the loaded track in milliseconds, 0 while nothing is loaded. */
	public int getDuration() {
		if (mPlayer != null && (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSE)) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	/** Play position in milliseconds, 0 while nothing is loaded. */
	public int getPosition() {
		if (mPlayer != null && (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSE)) {
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}

	// ------------------------ video ------------------------

	/** 1 audio, 2 video, 0 not chosen yet. */
	public int getPlayType() {
		return mPlayType;
	}

	/**
	 * Forgets the audio/video choice, so the next video work asks again (or takes video on WiFi).
	 */
	public void clearType() {
		mPlayType = TYPE_NONE;
	}

	/**
	 * The answer to cNeedChoiceType, or a switch of the current video work.
	 */
	public void setPlayType(int type) {
		if (mIsWaitingType) {
			mIsWaitingType = false;
			mPlayType = type;
			startMedia(0);
		} else {
			changePlayType(type);
		}
	}

	/**
	 * Switches the current video work between video and audio.
	 */
	public void changePlayType() {
		changePlayType(mPlayType == TYPE_VIDEO ? TYPE_AUDIO : TYPE_VIDEO);
	}

	/**
	 * Plays the current video work as video (2) or audio (1), from the current position.
	 */
	public void changePlayType(int type) {
		int old = mPlayType;
		mPlayType = type;
		if (old != type && isVideoWork() && mStatus != STATUS_IDLE) {
			boolean isPause = mStatus == STATUS_PAUSE || mPauseOnPrepared;
			int position = mStatus == STATUS_PREPARING ? mStartPosition : mPlayer.getCurrentPosition();
			startMedia(position);
			mPauseOnPrepared = isPause;
		}
	}

	/** The current work is a video work to be shown as video. */
	public boolean isVideoPlan() {
		return isVideoWork() && mPlayType == TYPE_VIDEO;
	}

	/** The player's source is a video. */
	public boolean isPlayVideo() {
		return mCurIsVideo;
	}

	/** A video is loaded, playing or paused. */
	public boolean isVideolaying() {
		return mCurIsVideo && (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSE);
	}

	public void setHolder(SurfaceHolder holder) {
		mHolder = holder;
		if (mPlayer != null && mCurIsVideo) {
			try {
				mPlayer.setDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clearHolder() {
		setHolder(null);
	}

	private boolean isVideoWork() {
		return mCurWorksInfo != null && mCurWorksInfo.m_isVideo == 1
				&& !AppTools.isNull(mCurWorksInfo.m_remoteVideoUrl);
	}

	// ------------------------ control ------------------------

	/**
	 * Puts the work at the top of the play list and plays it; its info is fetched first.
	 */
	public void playSong(SimpleSong song) {
		if (song != null) {
			mSongManager.removeSong(song.getmWorksID());
			mSongManager.addSong(song, true);
			if (mSongManager.playCurSimpleSong()) {
				stopPlayer(STATUS_PREPARING);
			}
		}
	}

	/**
	 * Plays the selected entry of the list again.
	 */
	public boolean controlPlayCur() {
		boolean isCall = mSongManager.playCurSimpleSong();
		if (isCall) {
			stopPlayer(STATUS_PREPARING);
		}
		return isCall;
	}

	/**
	 * Returns false when the list has no next entry.
	 */
	public boolean controlPlayNext() {
		boolean isCall = mSongManager.playNextSimpleSong();
		if (isCall) {
			stopPlayer(STATUS_PREPARING);
		}
		return isCall;
	}

	/**
	 * Returns false when the list has no earlier entry.
	 */
	public boolean controlPlayPre() {
		boolean isCall = mSongManager.playPreSimpleSong();
		if (isCall) {
			stopPlayer(STATUS_PREPARING);
		}
		return isCall;
	}

	public void controlPlayPause() {
		if (mStatus == STATUS_PLAYING) {
			mPlayer.pause();
			mStatus = STATUS_PAUSE;
			if (mControllerView != null) {
				mControllerView.stopRecAnima();
			}
		} else if (mStatus == STATUS_PREPARING) {
			mPauseOnPrepared = true;
		}
	}

	public void controlPlayContinue() {
		if (mStatus == STATUS_PAUSE) {
			mPlayer.start();
			mStatus = STATUS_PLAYING;
			if (mControllerView != null) {
				mControllerView.startRecAnima();
			}
		} else if (mStatus == STATUS_PREPARING) {
			mPauseOnPrepared = false;
		}
	}

	/**
	 * Seeks to the position in milliseconds and plays on.
	 */
	public void controlPlayContinueSeek(int position) {
		if (mStatus == STATUS_PLAYING || mStatus == STATUS_PAUSE) {
			mPlayer.seekTo(position);
			controlPlayContinue();
		}
	}

	public void controlPlayStop() {
		if (mStatus != STATUS_IDLE) {
			stopPlayer(STATUS_IDLE);
			notifyStoped();
		}
	}

	// ------------------------ SongListManagers.ISongListControl ------------------------

	/**
	 * The list has fetched the info of its selected work: play it.
	 */
	@Override
	public void playSong(SimpleSong song, WorksInfo worksInfo) {
		stopPlayer(STATUS_PREPARING);
		AppTools.packageSimpleSong(song, worksInfo); // the list's entry takes the work's names
		mCurSong = song;
		mCurWorksInfo = worksInfo;
		mIsWaitingType = false;
		if (mListener != null) {
			mListener.cOnStart(worksInfo.m_works_id);
		}
		if (isVideoWork() && mPlayType == TYPE_NONE) {
			if (AppTools.isWifi(this)) {
				mPlayType = TYPE_VIDEO;
			} else if (mIsHasUI && mListener != null) {
				mIsWaitingType = true;
				mListener.cNeedChoiceType();
				return;
			} else {
				mPlayType = TYPE_AUDIO;
			}
		}
		startMedia(0);
	}

	@Override
	public void stopPlay(SimpleSong song) {
		if (song != null && mCurSong != null && song.getmWorksID() != null
				&& song.getmWorksID().equals(mCurSong.getmWorksID())) {
			controlPlayStop();
		}
	}

	@Override
	public void preparError(SimpleSong song) {
		stopPlayer(STATUS_IDLE);
		Home.showTost("作品加载失败,请稍后再试");
		notifyStoped();
	}

	/**
	 * The selected work has been deleted by its author: go on with the next one.
	 */
	@Override
	public void preparDelete() {
		stopPlayer(STATUS_IDLE);
		if (!controlPlayNext() && mListener != null) {
			mListener.cPlayCompeleted();
		}
	}

	@Override
	public void clearAllList() {
		stopPlayer(STATUS_IDLE);
		mCurSong = null;
		mCurWorksInfo = null;
		if (mListener != null) {
			mListener.cClearAllList();
		}
	}

	private void notifyStoped() {
		if (mListener != null) {
			mListener.cOnStoped();
		}
		if (mPlayListener != null) {
			mPlayListener.onStoped();
		}
	}

	// ------------------------ the older player screens' names ------------------------

	public void setMusicPlayListener(MusicPlayListener l) {
		mPlayListener = l;
	}

	public void pause() {
		controlPlayPause();
	}

	public void continuePlay() {
		controlPlayContinue();
	}

	public void seekToPlay(int position) {
		controlPlayContinueSeek(position);
	}

	public int getCurrentStatus() {
		return getCurPlayStatus();
	}

	public boolean isPlaying() {
		return mStatus == STATUS_PLAYING;
	}

	public N_SongList.PLAY_MODE getCurPlayMode() {
		return N_SongList.PLAY_MODE.valueOf(getCurPlayModel().name());
	}

	/** Steps to the next play mode and returns it. */
	public N_SongList.PLAY_MODE changePlayMode() {
		setNexPlayModel();
		return getCurPlayMode();
	}

	public void setDisplay(SurfaceHolder holder) {
		setHolder(holder);
	}

	public WorksInfo getSimpleSong() {
		return getCurWorksInfo();
	}

	/** Empties the play list. */
	public void cleanPlayList() {
		mSongManager.removeAllSong();
	}

	/** isMV(0): the loaded work is an MV work; isMV(1): it is shown as video. */
	public boolean isMV(int which) {
		return which == 0 ? isVideoWork() : isVideoPlan();
	}

	/** Chooses video (true) or audio for MV works; the next prepare or play applies it. */
	public void setMVStatus(boolean isMV) {
		mPlayType = isMV ? TYPE_VIDEO : TYPE_AUDIO;
	}

	/** Whether the work is the selected entry of the play list. */
	public boolean isRightSong(String worksId) {
		int index = mSongManager.getPositionFromList();
		return worksId != null && index >= 0 && worksId.equals(mSongManager.getCurrentList().get(index).getmWorksID());
	}

	/**
	 * Plays the work from the list; when it is the one loaded, it goes on (shown as chosen) and the
	 * listener is told of it again.
	 */
	public void prepare(String worksId) {
		if (mStatus != STATUS_IDLE && mCurWorksInfo != null && mCurWorksInfo.m_works_id.equals(worksId)) {
			play(mCurWorksInfo);
			if (mPlayListener != null) {
				mPlayListener.onPrepared(mCurWorksInfo);
			}
		} else {
			SimpleSong song = new SimpleSong();
			song.setmWorksID(worksId);
			playSong(song);
		}
	}

	/** Plays the work whose info is known; the loaded work is reloaded when video or audio was switched. */
	public void play(WorksInfo worksInfo) {
		if (!isRightSong(worksInfo.m_works_id)) {
			readyPlay(worksInfo);
		} else if (mCurIsVideo != isVideoPlan()) {
			startMedia(getPosition());
		}
	}

	/** Puts the work whose info is known at the top of the play list and plays it. */
	public void readyPlay(WorksInfo worksInfo) {
		SimpleSong song = new SimpleSong();
		AppTools.packageSimpleSong(song, worksInfo);
		mSongManager.addSong(song, true);
		playSong(song, worksInfo);
	}

	public boolean preSong() {
		boolean isCall = controlPlayPre();
		if (isCall && mPlayListener != null) {
			mPlayListener.onPreSong(getMusicPlaylist().getCurSong());
		}
		return isCall;
	}

	/** The next entry, now loading, or null at the end of the list. */
	public N_SimpleSong nextSong() {
		N_SimpleSong song = controlPlayNext() ? getMusicPlaylist().getCurSong() : null;
		if (song != null && mPlayListener != null) {
			mPlayListener.onNextSong(song);
		}
		return song;
	}

	/** The play list seen as an N_SongList: its entries in order, with the selection and mode. */
	public N_SongList getMusicPlaylist() {
		N_SongList list = new N_SongList();
		ArrayList<SimpleSong> songs = mSongManager.getCurrentList();
		for (int i = songs.size() - 1; i >= 0; i--) {
			SimpleSong s = songs.get(i);
			list.addSong(s.getmAuthorID(), s.getmWorksID(), null, s.getmWorkUrl(), s.getmNickName(), s.getmWorkName(),
					s.getmIsMV(), s.getmMvUrl());
		}
		list.setCurPosition(mSongManager.getPositionFromList());
		list.setPlayMode(getCurPlayMode());
		list.setMVStatus(isMV(1));
		return list;
	}

	/** Removes the entry at that place of the list; returns the work now selected (or the first), null for an empty list. */
	public String removeSong(int index) {
		mSongManager.removeSong(index);
		ArrayList<SimpleSong> songs = mSongManager.getCurrentList();
		int selected = Math.max(0, mSongManager.getPositionFromList());
		return songs.isEmpty() ? null : songs.get(selected).getmWorksID();
	}

	public int removeSong(String worksId, boolean notify) {
		return mSongManager.removeSong(worksId, notify);
	}

	// ------------------------ MediaPlayer ------------------------

	/**
	 * Loads the current work (its video when isVideoPlan) and starts it at position ms once
	 * prepared.
	 */
	private void startMedia(int position) {
		stopPlayer(STATUS_PREPARING);
		mCurIsVideo = isVideoPlan();
		String url = mCurIsVideo ? mCurWorksInfo.m_remoteVideoUrl : mCurWorksInfo.m_works_media_url;
		if (AppTools.isNull(url)) {
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		mStartPosition = position;
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnPreparedListener(this);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
			}
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(url);
			if (mCurIsVideo) {
				mPlayer.setDisplay(mHolder);
				mPlayer.setScreenOnWhilePlaying(true);
			}
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		if (mListener != null) {
			mListener.cOnNeedRefreshHolder();
		}
	}

	/**
	 * Resets the player (it stays for the next track) and sets the status.
	 */
	private void stopPlayer(int status) {
		if (mPlayer != null) {
			try {
				mPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCurIsVideo = false;
		mPauseOnPrepared = false;
		mStatus = status;
		if (mControllerView != null) {
			mControllerView.stopRecAnima();
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		String id = mCurWorksInfo == null ? null : mCurWorksInfo.m_works_id;
		if (mStartPosition > 0) {
			mp.seekTo(mStartPosition);
		}
		if (mListener != null) {
			mListener.cOnPrepared(id);
		}
		if (mPlayListener != null) {
			mPlayListener.onPrepared(mCurWorksInfo);
		}
		if (mPauseOnPrepared) {
			mPauseOnPrepared = false;
			mStatus = STATUS_PAUSE;
		} else {
			mp.start();
			mStatus = STATUS_PLAYING;
			if (mControllerView != null) {
				mControllerView.startRecAnima();
			}
			if (mListener != null) {
				mListener.cOnPlaying(id);
			}
			if (mPlayListener != null) {
				mPlayListener.onPlaying();
			}
		}
	}

	/**
	 * One track has ended: the list goes on by its play mode, or reports its end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		String id = mCurWorksInfo == null ? null : mCurWorksInfo.m_works_id;
		stopPlayer(STATUS_IDLE);
		if (mListener != null) {
			mListener.cOnCompletion(id);
		}
		if (mPlayListener != null) {
			mPlayListener.onStoped();
		}
		if (!controlPlayNext() && mListener != null) {
			mListener.cPlayCompeleted();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayer(STATUS_IDLE);
		Home.showTost("作品播放失败,请稍后再试");
		notifyStoped();
		return true;
	}
}
