/*
 * Plays a music video on a SurfaceView, either from a single URL or as one entry of a list passed
 * in the launching intent, with previous/next, play/pause, a seek bar and auto-hiding top and
 * bottom bars. onResume reads the intent and builds the views, the player, a 300 ms ticker thread
 * and a call listener. Playback begins in initStart once onResume has run and the surface exists,
 * whichever of the two comes last. Each tick posts to ServiceHanler on the main thread, which
 * refreshes the time labels and seek bar and hides the controls after five idle seconds, while
 * player events arrive on m_completionHandler, where a natural completion advances to the next
 * entry. onPause saves the playing position in the application object and releases the player and
 * ticker, so the next resume continues from there; onDestroy resets that position to zero.
 */
package com.torrono.imusic.kalaok.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.MusicPlayer;

import java.util.ArrayList;

/**
 * Registers itself as the surface callback in createPlayer, as the buffering listener on the
 * player, and as the click listener for the views set up in initListener.
 */
public class N_MvPlayActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, View.OnClickListener {

    /**
     * Intent extra keys read in initData: the title and URL used when no list is given, and a
     * serialized N_MvListInfo whose mPosition and mMvList pick the starting entry.
     */
    public static final String KEY_MV_NAME = "mv_name";

    public static final String KEY_MV_URL = "mv_url";

    public static final String KEY_MV_LIST_INFO = "mv_list_info";

    /**
     * Last video size seen by onBufferingUpdate; zero until known, and the double-tap resize is
     * skipped while the width is zero.
     */
    private int m_videoWidth, m_videoHeight;

    /**
     * Position and duration from the player in milliseconds (freshDuration divides by 1000 for
     * display); m_total is also used as the seek bar maximum.
     */
    private int m_position, m_total;

    private int m_musicStatus;

    private SurfaceHolder m_SurfaceHolder;

    private MusicPlayer m_player;

    private ServiceThread m_thread;

    private Handler m_handler;

    private OnePhoneStateListener m_phoneListener;

    private SurfaceView m_SurfaceView;

    private RelativeLayout m_bufferView;

    /**
     * 0 means the surface was last fitted to the screen width, 1 to the screen height; each double
     * tap flips it.
     */
    private int m_videoType = 0;

    private int mScreenWidth, mScreenHeight;

    private String m_worksUrl, m_worksName;

    /**
     * True when no tap is pending; a first tap sets it false for 200 ms, and a second tap seen
     * while it is false counts as a double tap.
     */
    private boolean m_waitDouble = true;

    private int mCurrentIndex = -1;// 当前播放歌曲的顺序位置

    private ArrayList<SongMediaInfo> mMediaList;// 播放列表

    /**
     * Set while the user drags the seek bar; freshDuration then leaves the bar alone and
     * refreshControlVisable changes nothing.
     */
    private boolean m_isDrag = false;

    private boolean m_ShowControl = true;// 控件是否显示

    private long m_lastClickTime;// 上次点击时间

    /**
     * True between surfaceCreated and surfaceDestroyed; play, replay, continuePlay, previous/next
     * and the surface taps do nothing while it is false.
     */
    private boolean m_isSurfaceCreate = false;

    private static final int IDLE_HIDE_CONTROL = 5000;// 隐藏控件时间

    private boolean mIsOnResume = false;// 是否调用过onResume方法

    private int mLastPosition = 0;// 上次的视频播放位置

    /**
     * Lets initStart begin playback once per resume and surface; releasePlayer and
     * surfaceDestroyed clear it so the next pair starts again.
     */
    private boolean mIsInitStarted = false;

    /**
     * Set by a STATUS_STOP message so the completion that follows a stop is not taken as the end
     * of the video.
     */
    private boolean mIsStoping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.n_mv_play);
    }


    /**
     * Order matters: initData supplies the title for initView, initView finds m_bufferView which
     * createPlayer shows, and createPlayer registers the surface callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Home.setGlobalControlIsLock(true);
        if (MusicControllerServices.getInstance() != null) {
            MusicControllerServices.getInstance().controlPlayPause();
        }

        mIsOnResume = true;

        initData();

        initView();

        initListener();

        createPlayer();

        startService();

        createPhoneListener();

        // If the surface survived the pause, surfaceCreated will not fire again, so playback
        // starts here; otherwise surfaceCreated starts it later.
        if (m_isSurfaceCreate) {
            initStart();
        }

        // Counts the resume as activity so the controls stay up for the full idle period before
        // auto-hiding.
        m_lastClickTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        // The status is read before release(), which stops the player.
        if (m_player != null) {
            m_musicStatus = m_player.getStatus();
            // The position is stored only while playing. Otherwise the application keeps
            // whatever value it held before.
            if (m_musicStatus == MusicPlayer.STATUS_PLAYING) {
                mLastPosition = m_player.getCurrentTime();
                ((ACKApplication) getApplication()).setVideoLastPosition(mLastPosition);
            }
        }
        // Unregisters the listener that createPhoneListener registers again on every resume.
        if (m_phoneListener != null) {
            TelephonyManager telephony = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            telephony.listen(m_phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        release();

        mIsOnResume = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Zeroing the saved position means a new launch starts from the beginning; only a pause
        // and resume within this activity reuses it.
        Home.setGlobalViewIsLock(false);
        ((ACKApplication) getApplication()).setVideoLastPosition(0);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While JPushReceiver.RECEIVED is set, back clears it and shows the Home window instead of
        // closing the activity.
        if (JPushReceiver.RECEIVED) {
            JPushReceiver.RECEIVED = false;
            Home.getInstance(this).showWindow(this);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void initData() {
        // Screen size is read on every resume and feeds both resize formulas.
        int[] display = CommonTools.getScreenDisplay(this);
        mScreenWidth = display[0];
        mScreenHeight = display[1];

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_worksName = bundle.getString(KEY_MV_NAME);
            m_worksUrl = bundle.getString(KEY_MV_URL);
            // The saved position is taken only when extras exist; initStart seeks to it when
            // nonzero.
            mLastPosition = ((ACKApplication) getApplication()).getVideoLastPosition();

            N_MvListInfo mMvList = (N_MvListInfo) bundle.getSerializable(KEY_MV_LIST_INFO);
            // With a list, mCurrentIndex and mMediaList override the single URL in initStart and
            // enable previous/next; without one mCurrentIndex stays -1.
            if (mMvList != null) {
                mCurrentIndex = mMvList.mPosition;
                mMediaList = mMvList.mMvList;
            }
        }
    }

    protected void initView() {
        refreshMvTitle(m_worksName);

        m_bufferView = (RelativeLayout) findViewById(R.id.layoutBuffer);
    }

    /**
     * [监听打电话事件]
     */
    public void createPhoneListener() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // The listener object is reused so the instance onPause unregisters is the same one
        // registered here.
        if (m_phoneListener == null) {
            m_phoneListener = new OnePhoneStateListener();
        }
        telephony.listen(m_phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_back, this);
        CommonUI.setViewOnClick(this, R.id.iv_mv_play, this);
        CommonUI.setViewOnClick(this, R.id.layout_main, this);
        CommonUI.setViewOnClick(this, R.id.layout_bottom, this);
        CommonUI.setViewOnClick(this, R.id.layout_top, this);
        CommonUI.setViewOnClick(this, R.id.iv_mv_pre, this);
        CommonUI.setViewOnClick(this, R.id.iv_mv_next, this);
    }

    @Override
    public void onClick(View v) {
        // Any tap, even on the control bars, restarts the 5000 ms idle countdown checked by
        // refreshControlVisable.
        m_lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_main:
                if (m_isSurfaceCreate) {
                    long nowTime = System.currentTimeMillis();
                    if (m_waitDouble) {
                        m_waitDouble = false;
                        // 单击：等待200毫秒，未出现第二次点击则切换控件显示
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(200);
                                    if (!m_waitDouble) {
                                        m_waitDouble = true;
                                        m_ShowControl = true;
                                        // View changes are posted to m_refreshViewHandler, created
                                        // on the main thread, rather than made from this sleeping
                                        // thread.
                                        m_refreshViewHandler.sendEmptyMessage(0);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // 双击：切换视频显示尺寸
                        m_waitDouble = true;
                        // Example: a 640x360 video on a 1080x1920 screen fits the width as
                        // 1080x607 (360*1080/640) and fits the height as 3413x1920 (640*1920/360),
                        // with integer division.
                        if (m_videoType == 1 && m_videoWidth != 0) {
                            changeSurfaceView(mScreenWidth, m_videoHeight * mScreenWidth / (m_videoWidth));
                            m_videoType = 0;
                        } else if (m_videoWidth != 0) {
                            changeSurfaceView(m_videoWidth * mScreenHeight / (m_videoHeight), mScreenHeight);
                            m_videoType = 1;
                        }
                        ((TextView) findViewById(R.id.tv_temp)).setText("");
                    }
                    m_lastClickTime = nowTime;
                }
                break;
            case R.id.iv_mv_pre:
                preClick();
                break;
            case R.id.iv_mv_play:
                if (m_isSurfaceCreate) {
                    // With no player the tap only creates one; playback then waits for another
                    // tap.
                    if (m_player == null) {
                        createPlayer();
                        return;
                    }
                    m_musicStatus = m_player.getStatus();
                    if (m_musicStatus == MusicPlayer.STATUS_PLAYING) {
                        pause();
                    } else if (m_musicStatus == MusicPlayer.STATUS_PAUSE) {
                        continuePlay();
                    } else {
                        // Neither playing nor paused, so the current URL is started from the
                        // beginning.
                        play(m_worksUrl);
                    }
                }
                break;
            case R.id.iv_mv_next:
                nextClick(false);
                break;
            default:
                break;
        }
    }

    /**
     * 释放
     */
    private void release() {
        stopService();
        releasePlayer();
    }

    /***
     * 退出全屏显示
     */
    private void exitFullScreen() {
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit of the current window flags, then the no-limits flag,
        // undoing setFullScreen.
        attrs.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 设置全屏
     */
    private void setFullScreen() {
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 上一曲
     **/
    private void preClick() {
        if (m_isSurfaceCreate) {
            // Without a list, or at index 0, there is no earlier entry; the index moves back only
            // after a non-null entry is played.
            if (mCurrentIndex < 0 || mMediaList == null) {
                Home.showTost("当前已经是第一首歌了");
            } else {
                if (mCurrentIndex == 0) {
                    Home.showTost("当前已经是第一首歌了");
                } else {
                    int position = mCurrentIndex - 1;
                    SongMediaInfo mSongMediaInfo = mMediaList.get(position);
                    if (mSongMediaInfo != null) {
                        refreshMvTitle(mSongMediaInfo.m_media_name);
                        play(mSongMediaInfo.m_stero_media_url);
                        mCurrentIndex = position;
                    }
                }
            }
        }
    }

    /**
     * 下一曲
     **/
    private void nextClick(boolean isBackPressed) {
        // The seek bar and position label are reset before any bounds check, so they read 00:00
        // even when there is no next entry.
        SeekBar m_Seek = (SeekBar) findViewById(R.id.n_seekbar);
        if (m_Seek != null && !m_isDrag) {
            m_Seek.setMax(m_total);
            m_Seek.setProgress(0);
        }

        CommonUI.setTextViewString(N_MvPlayActivity.this, R.id.tv_mv_position, "00:00");
        CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.n_play_play_s);
        if (m_isSurfaceCreate) {
            if (mCurrentIndex < 0 || mMediaList == null) {
                // isBackPressed is true when called from a natural completion; at the end of the
                // list, or with no list, the activity then backs out instead of showing a toast.
                if (isBackPressed) {
                    onBackPressed();
                } else {
                    Home.showTost("当前已经是最后一首歌了");
                }
            } else {
                // Example: with 5 entries, index 4 is the last (size - 1), so a tap shows the
                // toast and a completion backs out.
                if (mCurrentIndex >= mMediaList.size() - 1) {
                    if (isBackPressed) {
                        onBackPressed();
                    } else {
                        Home.showTost("当前已经是最后一首歌了");
                    }
                } else {
                    // The index advances before the entry is read, so a null entry is still passed
                    // over.
                    mCurrentIndex++;
                    SongMediaInfo mSongMediaInfo = mMediaList.get(mCurrentIndex);
                    if (mSongMediaInfo != null) {
                        refreshMvTitle(mSongMediaInfo.m_media_name);
                        play(mSongMediaInfo.m_stero_media_url);
                    }
                }
            }
        }
    }

    /**
     * 刷新标题
     **/
    private void refreshMvTitle(String mvName) {
        TextView tvMvName = (TextView) findViewById(R.id.tv_mv_name);
        tvMvName.setText(mvName);
    }

    /**
     * 创建播放器
     **/
    private void createPlayer() {
        // The buffering overlay stays until a SOURCE_PREPARED message reaches m_completionHandler.
        m_bufferView.setVisibility(View.VISIBLE);
        m_player = new MusicPlayer();
        // Player messages (prepared, stop, completion) go to m_completionHandler; buffering
        // updates come to onBufferingUpdate.
        m_player.setHandler(m_completionHandler);
        m_player.setOnBufferingUpdateListener(this);
        m_SurfaceView = (SurfaceView) findViewById(R.id.sv_mv);
        if (m_SurfaceView != null) {
            m_SurfaceHolder = m_SurfaceView.getHolder();
            m_SurfaceHolder.addCallback(this);

            // Push-buffer surfaces must be requested for video only before API 14; later versions
            // set the type automatically.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                m_SurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }

        SeekBar m_Seek = (SeekBar) findViewById(R.id.n_seekbar);
        // A new SeekChangeListener replaces any earlier one each time a player is created.
        if (m_Seek != null)
            m_Seek.setOnSeekBarChangeListener(new SeekChangeListener());
        CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.n_play_pause_s);
    }

    /**
     * 释放播放器
     **/
    private void releasePlayer() {
        // Clearing mIsInitStarted lets the next resume's initStart begin playback again.
        if (m_player != null) {
            stop();
            m_player.release();

            mIsInitStarted = false;
        }
    }

    /**
     * 播放URL
     **/
    private void play(String mediaUrl) {
        if (m_player != null && m_isSurfaceCreate) {
            m_bufferView.setVisibility(View.VISIBLE);
            // Stops any playing or paused source first; if the player then reports STATUS_STOP,
            // mIsStoping keeps the following completion from advancing the list.
            stop();

            // m_worksUrl is what replay and the play button restart, so it tracks the entry last
            // started.
            m_worksUrl = mediaUrl;

            m_player.play(mediaUrl);
            CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.n_play_pause_s);
        }
    }

    /**
     * 重播
     **/
    private void replay() {
        // Called by freshDuration when the player reports playing yet position and duration are
        // both zero; restarts m_worksUrl from the start.
        if (m_player != null && m_isSurfaceCreate) {
            m_bufferView.setVisibility(View.VISIBLE);
            stop();
            m_player.play(m_worksUrl);
            CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.n_play_pause_s);
        }
    }

    /**
     * 播放视频,并播放在指定的时间点
     *
     * @param mediaUrl
     * @param position
     */
    private void playOnTime(String mediaUrl, int position) {
        // Unlike play, this stops only when isPlaying and binds the holder before starting at a
        // position; initStart uses it to resume at the saved point.
        if (m_player != null && m_isSurfaceCreate) {
            m_bufferView.setVisibility(View.VISIBLE);
            m_player.setHolder(m_SurfaceHolder);
            if (m_player.isPlaying())
                m_player.stop();
            m_worksUrl = mediaUrl;
            m_player.positionPlay(mediaUrl, position);
            CommonUI.setImageViewSource(this, R.id.iv_mv_play, R.drawable.n_play_pause_s);
        }
    }

    /**
     * 继续播放
     **/
    private void continuePlay() {
        if (m_isSurfaceCreate) {
            CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.n_play_pause_s);
            if (m_player != null) {
                // Binds the current holder, which surfaceCreated may have replaced since the
                // pause.
                m_player.setHolder(m_SurfaceHolder);
                m_player.continuePlay();
            }
        }
    }

    /**
     * 设置继续播放的位置
     **/
    private void posContinuePlay(int position) {
        if (m_player != null) {
            // position is seek bar progress, in the same milliseconds as m_total because the bar's
            // max is set from it.
            m_player.continuePositionPlay(position);
            CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.n_play_pause_s);
        }
    }

    /**
     * 暂停
     **/
    private void pause() {
        CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.n_play_play_s);
        if (m_player != null && (m_player.getStatus() == MusicPlayer.STATUS_PLAYING))
            m_player.pause();
    }

    /**
     * 停止
     **/
    private void stop() {
        CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.n_play_play_s);
        // The player is stopped only while playing or paused, but the icon is always switched to play.
        if (m_player != null && (m_player.getStatus() == MusicPlayer.STATUS_PLAYING || m_player.getStatus() == MusicPlayer.STATUS_PAUSE)) {
            m_player.stop();
        }
    }

    /**
     * [控制控件可见性]
     *
     * @param nType 1为切换控件显示状态，其他值为超时后自动隐藏控件
     * @return 控件是否显示
     */
    protected boolean refreshControlVisable(int nType) {
        // While dragging, the bars are neither shown nor hidden and false is returned.
        if (m_isDrag) {
            return false;
        }
        View viewTop = findViewById(R.id.layout_top);
        View viewBottom = findViewById(R.id.layout_bottom);
        if (viewTop == null || viewBottom == null) {
            return false;
        }
        // Type 1 (single tap) toggles on the top bar's visibility; fullscreen is entered when the
        // bars hide and left when they show.
        if (nType == 1) {
            if (viewTop.getVisibility() == View.VISIBLE) {
                setFullScreen();
                viewTop.setVisibility(View.GONE);
                viewBottom.setVisibility(View.GONE);
            } else {
                exitFullScreen();
                viewTop.setVisibility(View.VISIBLE);
                viewBottom.setVisibility(View.VISIBLE);
            }
        } else {
            // Other types (each 300 ms tick) act only while the bars show. Example: last tap at
            // 10000 ms, tick at 15300 ms gives 5300 > 5000, so m_ShowControl turns false and the
            // bars hide; only the single-tap thread sets it true again.
            if (viewTop.getVisibility() == View.VISIBLE) {
                long activeTime = System.currentTimeMillis();
                if (Math.abs(activeTime - m_lastClickTime) > IDLE_HIDE_CONTROL) {
                    m_ShowControl = false;
                }
                if (m_ShowControl) {
                    exitFullScreen();
                    viewTop.setVisibility(View.VISIBLE);
                    viewBottom.setVisibility(View.VISIBLE);
                } else {
                    setFullScreen();
                    viewTop.setVisibility(View.GONE);
                    viewBottom.setVisibility(View.GONE);
                }
            }
        }
        return m_ShowControl;
    }

    /**
     * [更新播放进度]
     */
    protected void freshDuration() {
        // Runs on every tick from ServiceHanler; nothing is read until the player reports
        // prepared.
        if (m_player != null && m_player.isPrepared()) {
            String strPosition, strTotal;

            m_position = m_player.getCurrentTime();
            m_total = m_player.getDuration();

            // 播放过程中卡死，播放器状态
            if (m_position == 0 && m_total == 0 && m_player.getStatus() == MusicPlayer.STATUS_PLAYING) {
                replay();
                return;
            }

            // Seconds are clamped to 0..1800, so labels never pass 30:00. Example: 125500 ms gives
            // 125 s, shown as 02:05; a 45-minute video shows a duration of 30:00.
            int position = Math.min(30 * 60, Math.max(0, m_position / 1000));
            int total = Math.min(30 * 60, Math.max(0, m_total / 1000));

            // Keeps the duration label from reading less than the position label.
            if (total < position) {
                total = position;
            }
            strPosition = String.format("%02d:%02d", position / 60, position % 60);
            strTotal = String.format("%02d:%02d", total / 60, total % 60);

            CommonUI.setTextViewString(this, R.id.tv_mv_position, strPosition);
            CommonUI.setTextViewString(this, R.id.tv_mv_duration, strTotal);
            SeekBar m_Seek = (SeekBar) findViewById(R.id.n_seekbar);
            // A positive position at or past the duration is treated as the end: bar and label
            // return to zero and the icon to play.
            if (m_position > 0 && m_position >= m_total) {
                if (m_Seek != null && !m_isDrag) {
                    m_Seek.setMax(m_total);
                    m_Seek.setProgress(0);
                }

                CommonUI.setTextViewString(N_MvPlayActivity.this, R.id.tv_mv_position, "00:00");
                CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.n_play_play_s);
            } else {
                if (m_Seek != null && !m_isDrag) {
                    m_Seek.setMax(m_total);
                    m_Seek.setProgress(m_position);
                }
            }
        }
    }

    /**
     * 启动服务
     **/
    protected void startService() {
        // Terminates any earlier ticker so only one loop posts ticks; the old loop ends after its
        // current sleep.
        if (m_thread != null) {
            m_thread.terminate();
        }
        m_handler = new ServiceHanler();
        m_thread = new ServiceThread();
        new Thread(m_thread).start();
    }

    /**
     * 停止服务
     **/
    protected void stopService() {
        // The loop ends at its next check; m_handler is nulled so a tick in flight finds no
        // handler to post to.
        if (m_thread != null) {
            m_thread.terminate();
            m_thread = null;
            m_handler = null;
            System.gc();
        }
    }

    /**
     * Writes the new size into the surface view's existing RelativeLayout params; callers pass
     * sizes from the width-fit or height-fit formula.
     */
    private void changeSurfaceView(int width, int height) {
        m_SurfaceView = (SurfaceView) findViewById(R.id.sv_mv);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_SurfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    /**
     * 电话监听
     *
     */
    private class OnePhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 电话响铃
                    pause();
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * 播放进度改变监听器
     *
     */
    private class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops freshDuration and refreshControlVisable from moving the bar or hiding the
            // controls during the drag.
            m_isDrag = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            m_isDrag = false;
            if (m_player != null) {
                int pregress = seekBar.getProgress();
                int total = m_player.getDuration();
                // Dropping the thumb at or past the duration stops playback; otherwise it seeks
                // there and restarts the idle countdown.
                if (pregress >= total) {
                    stop();
                } else {
                    m_lastClickTime = System.currentTimeMillis();
                    posContinuePlay(pregress);
                }
            }
        }
    }

    /**
     * 服务类
     *
     */
    protected class ServiceThread implements Runnable {
        boolean m_bRunning = true;

        public void terminate() {
            m_bRunning = false;
        }

        public void run() {
            // Posts an empty tick about every 300 ms until terminate is called or the sleep is
            // interrupted.
            while (m_bRunning) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                // m_handler is copied first because stopService may null the field between the
                // check and the send.
                Handler handler = m_handler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * 播放状态处理的Handler
     **/
    private Handler m_completionHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A completion that follows a stop only clears mIsStoping. Any other completion
            // advances with nextClick(true). The prepared message removes the buffering overlay.
            if (msg.what == MusicPlayer.SOURCE_PREPARED) {
                // Clearing the flag here keeps one left by stopping the previous source from
                // swallowing this source's completion.
                mIsStoping = false;
                m_bufferView.setVisibility(View.GONE);
                CommonUI.setImageViewSource(N_MvPlayActivity.this, R.id.iv_mv_play, R.drawable.n_play_pause_s);
            } else if (msg.what == MusicPlayer.STATUS_STOP) {
                mIsStoping = true;
            } else if (msg.what == MusicPlayer.STATUS_COMPLETION) {
                if (mIsStoping) {// 停止播放
                    mIsStoping = false;
                } else {
                    nextClick(true);
                }
            }
        }
    };

    /**
     * Carries the single-tap toggle from the tap thread in onClick onto the main thread.
     */
    private Handler m_refreshViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            refreshControlVisable(1);
        }
    };

    /**
     * 控制类
     *
     */
    @SuppressLint("HandlerLeak")
    private class ServiceHanler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each tick applies the idle auto-hide first, then refreshes the status, time labels
            // and seek bar.
            refreshControlVisable(0);
            if (m_player != null) {
                m_musicStatus = m_player.getStatus();
                freshDuration();
            }
        }
    }

    // 缓冲更新时，视频尺寸变化则调整显示大小
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // A size change refits the surface to the screen height once both sides are known.
        if (mp != null) {
            // Example: a first update reporting 1280x720 on a 1920-pixel-high screen sets the
            // surface to 3413x1920 (1280*1920/720).
            if (m_videoHeight != mp.getVideoHeight() || m_videoWidth != mp.getVideoWidth()) {
                m_videoHeight = mp.getVideoHeight();
                m_videoWidth = mp.getVideoWidth();
                if (m_videoWidth != 0 && m_videoHeight != 0) {
                    changeSurfaceView(m_videoWidth * mScreenHeight / (m_videoHeight), mScreenHeight);
                    // The surface now fits the screen height, so the next double tap fits the width.
                    m_videoType = 1;
                }
            }
        }
    }

    // 准备就绪的方法
    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    // SurfaceView的回调对象
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept for the setHolder calls in initStart, playOnTime and continuePlay.
        m_isSurfaceCreate = true;
        m_SurfaceHolder = holder;
        initStart();
    }

    // 处理surface改变的方法
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    // 处理surface消亡的方法
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing both flags blocks playback calls until the next surfaceCreated, which starts
        // playback again through initStart.
        mIsInitStarted = false;
        m_isSurfaceCreate = false;
    }


    private void initStart() {
        // Called by both onResume and surfaceCreated; the flags make the earlier call a no-op and
        // prevent a second start.
        if (mIsOnResume && !mIsInitStarted) {
            mIsInitStarted = true;

            String url = m_worksUrl;
            // A list entry overrides the URL extra and also sets the title.
            if (mCurrentIndex >= 0 && mMediaList != null) {
                SongMediaInfo mSongMediaInfo = mMediaList.get(mCurrentIndex);
                if (mSongMediaInfo != null) {
                    url = mSongMediaInfo.m_stero_media_url;
                    refreshMvTitle(mSongMediaInfo.m_media_name);
                }
            }

            if (m_player != null) {
                m_player.setHolder(m_SurfaceHolder);
            }

            // A nonzero saved position resumes there once, then is zeroed so later starts begin at
            // the beginning.
            if (mLastPosition != 0) {
                playOnTime(url, mLastPosition);
                mLastPosition = 0;
            } else {
                play(url);
            }
        }
    }
}
