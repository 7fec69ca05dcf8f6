/*
 * Runs the karaoke recording screen for one song, identified by the media code in the launching
 * intent. onResume either downloads the song first, polling progress into a popup, or goes
 * straight to recording, which loads the KSC lyric file into a parser, plays the accompaniment
 * through a MusicPlayer and starts a WaveRecord that reports microphone volume to onVolume. While
 * the song plays, a loop posts to a main-thread handler every 100 ms to paint scrolling note bars
 * on a SurfaceView and turn the volume collected for each lyric line into a line score. A separate
 * thread posts the time text once a second. The lead button opens a popup that switches playback
 * to the stereo file, and dismissing it resumes the accompaniment. onPause releases recorder,
 * timers, player and parser, and onResume rebuilds them; a take of at least 60 seconds can be
 * handed to the record-complete screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.downloadsong.DownLoadManager;
import com.torrono.imusic.kalaok.downloadsong.DownLoadThread;
import com.torrono.imusic.kalaok.model.KscWordInfo;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 录制界面。
 * </p>
 */
public class WorksRecordActivity extends AplicationActivity implements SurfaceHolder.Callback, OnHttpPostListener, WaveRecord.OnNotification {

    /**
     * Intent extra holding the song's media code. initData reads it, and onCreate uses its absence
     * to tell a re-shown screen from a fresh launch.
     */
    public static final String KEY_NAME_MEDIA_CODE = "media_code";

    /**
     * Extra key with the same string that goToCompletePage uses to hand the song name to the
     * complete screen.
     */
    public static final String KEY_NAME_SONG_NAME = "song_name";

    public static final String KEY_NAME_SINGER_NAME = "singer_name";

    /**
     * Extra key with the same string that goToCompletePage uses for the KSC lyric file path.
     */
    public static final String KEY_NAME_KSC_FILENAME = "ksc_filename";

    public static final String KEY_NAME_STEREO_FILENAME = "stereo_filename";

    public static final String KEY_NAME_SINGLE_FILENAME = "single_filename";

    private static final String SEPARATOR = "-";

    /** Set by the record-complete screen: the record screen shown again closes, and so does the one below it. */
    private static boolean sIsFinish = false;

    /**
     * The flag is static, so every instance shares it. onCreate clears it when launched with a
     * media code, and onResume finishes the screen while it is still set.
     */
    public static void setFinish(boolean isFinish) {
        sIsFinish = isFinish;
    }

    /**
     * Recorder frequency read right after the recorder starts and passed on to the complete
     * screen.
     */
    int m_frequency = 0;

    /**
     * Song length in whole seconds, set by getShowTime on each progress tick and zeroed in
     * onPause. m_musicCompletionListener acts only while it is above 0.
     */
    int m_duration = 0;

    String m_mediaCode = "";

    String m_songName = "";

    String m_singerName = "";

    String m_stereoFilename = "";

    String m_singleFilename = "";

    String m_kscFilename = "";

    /**
     * True while the lead popup is shown. It suppresses bar drawing and the completion page, and
     * it routes a song-info response to stereo playback instead of a download.
     */
    boolean m_isPop = false;// 开始是否弹窗

    /**
     * Set true when a recorder is created and false when it is released; drawBackground paints
     * bars only while it is set.
     */
    boolean m_isDraw = true;

    /**
     * Decided by getDownLoadInfoByMediaCode in initData and cleared once a download finishes.
     * onResume uses it to choose between the download path and the record path.
     */
    boolean m_isNeedDownload = true;// 是否要进行下载

    /**
     * Makes the one-time view and data setup run on the first onResume only.
     */
    boolean m_isFristCreate = false;// 是否为第一次创建

    /**
     * Headset state, first read from AudioManager when recording starts, then updated by the plug
     * broadcast. It is passed to the complete screen.
     */
    boolean m_isWiredHeadsetOn = false;

    /**
     * Last play state seen by TaskProgress, so that a message can flag a change between ticks.
     */
    boolean m_bLastPlayStatus = false;

    /**
     * True while the stereo file is playing in place of the accompaniment; changToRecord acts only
     * when it is set.
     */
    boolean m_bStereoStatus = false;

    /**
     * Whether the accompaniment was playing when the lead popup opened. It decides between
     * resuming at m_progress and a full replay on return.
     */
    boolean m_b_switch_is_playing = false;

    /**
     * Set on return from the popup so that getShowTime shows the saved position for exactly one
     * tick.
     */
    boolean m_isChangeToRecord = false;// 是否从伴奏状态切换到录制状态

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers it at once. This flag
     * lets that first delivery only update the headset state, while later plug changes restart the
     * take.
     */
    boolean m_isCheckHeadset = false;

    boolean m_surface_created = false;

    int m_freq_value = 0;

    /**
     * createTimer starts the draw loop whenever this is null.
     */
    Timer m_timer_draw;

    MusicPlayer m_player;

    Dialog m_existDialog;

    PopupWindow m_popSpecalWindow;

    WaveRecord m_wave_record;

    SurfaceHolder m_surface_holder;

    KSCParser m_kscParser;

    LeadTaskProgress m_leadTimerProgress;

    LeadHandlerProgress m_leadHandlerProgress;

    Handler m_PopWindowHandler = new Handler();

    DownLoadManager m_downloadManager;

    PopupWindow m_progressPopWindow;

    DownloadRefreshRunnable m_refreshRunnable;

    /**
     * Main-thread receiver for the SongMediaInfo snapshots posted by DownloadRefreshRunnable. Once
     * stopRefresh clears the running flag, messages still queued are dropped.
     */
    Handler m_refreshProgressHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            SongMediaInfo info = (SongMediaInfo)msg.obj;
            if (info != null && m_refreshRunnable != null && m_refreshRunnable.b_is_running) {
                refreshDownloadProgress(info);
            }
        };
    };

    SongMediaInfo m_songMediaInfo;

    protected BroadcastReceiver m_headsetListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The standard state extra is 0 when unplugged and 1 when plugged. Any plug change
            // after the sticky delivery zeroes all scores and restarts the take from the
            // beginning.
            if (intent != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                if (intent.getIntExtra("state", 0) == 0) {
                    m_isWiredHeadsetOn = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    m_isWiredHeadsetOn = true;
                }
                if (m_isCheckHeadset) {
                    m_isCheckHeadset = false;
                } else {
                    m_currentIndex = 0;
                    m_total_av_score = 0;
                    m_averScore = 0;
                    replay();
                }
            }
        }
    };

    protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Shows the lead popup over the record layout and remembers whether the
                // accompaniment was playing. It then switches to the stereo file and pauses both
                // lyric views until the popup is dismissed.
                case R.id.iv_works_record_lead:
                    RelativeLayout rl_record = (RelativeLayout)findViewById(R.id.layout_record);
                    m_popSpecalWindow.showAtLocation(rl_record, Gravity.CENTER, 0, 0);
                    CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_works_record_pop_song_info, m_songName + "-" + m_singerName);
                    CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_works_record_time, "正在网络连接。。。");
                    m_isPop = true;
                    if (m_player != null && m_player.isPlaying()) {
                        m_b_switch_is_playing = true;
                    } else {
                        m_b_switch_is_playing = false;
                    }
                    playStereo();

                    mLyricsViewOne.onPause();
                    mLyricsViewTwo.onPause();
                    break;
                case R.id.iv_works_record_back:
                    eixtSystem();
                    break;
                // The replay button toggles the bottom error-report popup, whose own replay entry
                // restarts the take.
                case R.id.iv_works_record_replay:
                    reportError();
                    break;
                case R.id.iv_works_record_complete:
                    // The current playback position in ms serves as the take's duration, so the
                    // 60-second minimum applies to how far the song has played.
                    goToCompletePage(getPosition());
                    break;
                case R.id.iv_works_record_continue:
                    // Leaving the popup needs a prepared player because changToRecord may seek to
                    // the saved position.
                    if (m_player.isPrepared()) {
                        changToRecord();
                    } else {
                        CommonUI.showHintShort(WorksRecordActivity.this, "正在为您加载数据，请稍候!");
                    }
                    break;
                // Scores must be zeroed here because replay leaves them untouched.
                case R.id.error_report_replay:
                    m_currentIndex = 0;
                    m_total_av_score = 0;
                    m_averScore = 0;
                    replay();
                    if (mPopup != null && mPopup.isShowing()) {
                        mPopup.dismiss();
                    }
                    break;
                case R.id.error_report_report:
                    if (mPopup != null && mPopup.isShowing()) {
                        mPopup.dismiss();
                    }
                    // The report is sent only for a known user. The response comes back through
                    // onHttpRespondContent under CMD_QUERY_REPORT.
                    String userID = Home.getInstance(WorksRecordActivity.this).getHomeModel().getUserId();
                    if (userID != null) {
                        Home.getInstance(WorksRecordActivity.this).getHomeInterface()
                                .queryReport(WorksRecordActivity.this, userID, m_mediaCode, WorksRecordActivity.this);
                    }
                    break;
                case R.id.error_report_cancel:
                    if (mPopup != null && mPopup.isShowing()) {
                        mPopup.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Search hint for getIndexFromPosition: drawBackground sets it to the first fragment of the
     * visible window, and stop resets it to 0.
     */
    int m_currentIndex;

    int m_displayHeight;

    int m_displayWidth;

    int m_headBgWidth;// 头背景图的宽

    int m_tailBgWidth;// 尾背景图的宽

    int m_bodyBgWidth;// 中间可平铺的背景图的宽

    String m_kscContent;

    /**
     * One entry per KSC note. Each long packs the start time in ms into the high 32 bits and the
     * end time into the low 32 bits, as fillKscWordInfo unpacks them.
     */
    long[] m_time_fragment;

    /**
     * Note bars currently inside the visible window, trimmed and extended on each frame by
     * drawContent.
     */
    ArrayList<KscWordInfo> m_songKscList;

    /**
     * Sung bars for notes already reached. Their heights reflect the microphone volume at the
     * moment each bar was added.
     */
    ArrayList<KscWordInfo> m_singKscList;

    /**
     * The screen width spans this many ms. drawBackground uses a window from 1125 ms before the
     * position to 1875 ms after it, which adds up to the same 3000.
     */
    static final int DRAW_SECONDS_COUNT = 3000;// 显示总时间

    static final int INTVAL_DRAW = 100;// 刷新显示间隔时间

    static final int INTVAL_PROGRESS = 1000;// 显示时间间隔

    /**
     * Height in px of the band the bars are spread over: 43 on screens up to 480 px wide and 97 on
     * wider ones. It is static, so every instance shares it.
     */
    static int m_interval;

    /**
     * Saved playback position in ms. pause captures it, and playSingleOnTime and getShowTime read
     * it after the popup closes.
     */
    int m_progress;

    int m_index;

    private LyricsTextView mLyricsViewOne;// 歌词1

    private LyricsTextView mLyricsViewTwo;// 歌词2

    private PopupWindow mPopup;

    /**
     * Screen width divided by 3000; a 720 px wide screen gives 0.24 px per ms.
     */
    float m_pxOfOneMs;// 一毫秒的px

    protected int m_timeCount;// 显示时间条数

    protected int m_songBarTop;

    Random m_random;

    /**
     * Score of the line just finished, as set by calCurrentScore.
     */
    int m_word_score = 0;// 单条得分

    /**
     * Number of volume samples added into m_lineScore since the last line score.
     */
    int m_count = 0;

    /**
     * Sum of the above-ambient volumes sampled during the current line.
     */
    float m_lineScore = 0;

    /**
     * Lyric index seen on the previous draw tick, so that a line is scored only once, when the
     * index moves on.
     */
    Integer m_last_song_index = -1;

    /**
     * Holds the sum of the first ENV_COUNT_NUM volume samples, then their average as the ambient
     * level.
     */
    double m_envrinment_volume = 0.0;

    /**
     * Latest volume above ambient, between 0 and 100. It feeds the sing-bar heights and the line
     * scores.
     */
    float m_currrent_volume = 0;

    protected RectF m_rectf;

    protected int m_kscStartTime;// ksc文件第一行开始时间

    protected int m_kscFirstEndTime;// ksc文件第一行结束时间

    protected int m_kscEndTime;// ksc文件最后一行结束时间

    String m_WordScoreValue = "";

    String m_TotalScoreValue = "";

    Paint m_songPaint;

    Paint m_singPaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen re-shown after the complete screen set the flag and without a media code closes
        // at once. A fresh launch with a media code clears the flag instead.
        if (sIsFinish && getIntent().getStringExtra(KEY_NAME_MEDIA_CODE) == null) {
            finish();
            return;
        }
        sIsFinish = false;
        // Keeps the screen on for the whole recording.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_works_record);

        m_isFristCreate = true;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_displayHeight = dm.heightPixels;
        m_displayWidth = dm.widthPixels;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports entry under this screen's access code; onPause reports the matching exit under
        // the same code.
        Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10041");
        // The views are built here rather than in onCreate, so the song-data reads and the
        // stopping of the app's other music happen on the first resume only.
        if (m_isFristCreate) {
            m_isFristCreate = false;
            Home.getInstance(this).stopMusicPlay();
            initData();
            initView();
            initListener();
        }
        // Registered on every resume and unregistered in onPause, so a receiver is held only while
        // the screen is in the foreground.
        registHeadsetListener();
        // Runs after registration, so the onPause that follows finish still has a receiver to
        // unregister.
        if (sIsFinish) {
            finish();
            return;
        }
        // On each resume the screen either keeps downloading or rebuilds parser, player and
        // recorder, because onPause releases all of them.
        if (m_isNeedDownload) {
            initDownloadInfo();
        } else {
            initRecordInfo();
        }
    }

    protected void initDownloadInfo() {
        showPorgressPopWindow();
        // 查询数据库是否有该歌曲的下载记录或下载是否完成
        SongMediaInfo info = getDownloadMediaInfo(m_mediaCode);
        if (info != null) {
            startOneDownload(info);
        } else {
            // 请求mediaCode
            queryOneSong(m_mediaCode);
        }
    }

    protected void initRecordInfo() {
        // Does nothing until a downloaded SongMediaInfo is present. The stereo file is not taken
        // from it here; it is fetched from the server when the lead popup first needs it.
        if (m_songMediaInfo != null) {
            m_songName = m_songMediaInfo.m_media_name;
            m_singerName = m_songMediaInfo.m_singer_name;
            m_singleFilename = m_songMediaInfo.m_localSingleMediaUrl;
            m_kscFilename = m_songMediaInfo.m_localKscWordUrl;
            refreshInitView();
            AudioManager m_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            m_isWiredHeadsetOn = m_audioManager.isWiredHeadsetOn();
            if (m_isPop && m_popSpecalWindow != null) {
                m_popSpecalWindow.dismiss();
            }

            // The parser must exist before the player starts, because createPlayer reaches
            // createTimer, which reads the first and last KSC times from it. The recorder comes
            // last and starts capturing once playback has begun.
            createParser();
            createPlayer();
            createScoreDevice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10041");
        // Zeroing the duration makes m_musicCompletionListener ignore any completion message that
        // arrives while the screen is paused.
        m_duration = 0;
        // Release order: download polling, the headset receiver, the recorder (which also empties
        // the bar lists), the draw and progress loops, the lead timer, the player, and finally the
        // parser.
        stopRefresh();
        unRegistHeadsetListener();
        releaseScoreDevice();
        releaseTimer();
        releaseLeadTimer();
        releasePlayer();
        releaseParser();
        // 释放一下内存
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared image cache, then releases the download manager, the lyric views and
        // the recorder singleton, which onPause does not destroy.
        AsyncLoadImage.getAysncLoadImageInstance(WorksRecordActivity.this).clear();
        super.onDestroy();
        if (m_downloadManager != null) {
            m_downloadManager.release();
        }
        if (mLyricsViewOne != null) {
            mLyricsViewOne.onDestroy();
        }
        if (mLyricsViewTwo != null) {
            mLyricsViewTwo.onDestroy();
        }
        if (m_wave_record != null) {
            m_wave_record.destory();
            m_wave_record = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the lead popup is shown, back returns to recording, or only shows a hint if the
        // player is not yet prepared. Elsewhere onKeyDown has already turned back into the exit
        // dialog.
        if (m_popSpecalWindow != null && m_popSpecalWindow.isShowing()) {
            if (m_player != null && m_player.isPrepared()) {
                changToRecord();
            } else {
                CommonUI.showHintShort(this, "正在为您加载数据，请稍候!");
            }
        } else {
            super.onBackPressed();
        }
    }

    protected void initView() {
        ImageView imgView = (ImageView)findViewById(R.id.iv_works_record_bg);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
        // Makes the background image a square whose side equals the screen width.
        rlp.height = m_displayWidth;
        rlp.width = m_displayWidth;
        CommonUI.setTextViewString(this, R.id.tv_works_record_song_info, m_songName + "-" + m_singerName);

        initPopupWindow();
        initProgressPopupWindow();

        findViewById(R.id.tv_works_record_song_info).setSelected(true);// 让textview有跑马灯效果
    }

    protected void refreshInitView() {
        CommonUI.setTextViewString(this, R.id.tv_works_record_song_info, m_songName + "-" + m_singerName);
        findViewById(R.id.tv_works_record_song_info).setSelected(true);// 让textview有跑马灯效果
    }

    protected void initPopupWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_works_record_pop, null);
        CommonUI.setViewOnClick(popView, R.id.iv_works_record_continue, m_allViewOnClickListener);

        // The popup is not focusable, so key events, including back, still reach the activity.
        m_popSpecalWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        m_popSpecalWindow.setFocusable(false);
        m_popSpecalWindow.setTouchable(true);

        // A background drawable is needed for the popup to respond to touches outside it and to be
        // dismissed.
        m_popSpecalWindow.setBackgroundDrawable(new BitmapDrawable());
        m_popSpecalWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 弹窗结束时，为防止视频的重新加载，不重新进入录制界面，只改变视图
                mLyricsViewOne.onResume();
                mLyricsViewTwo.onResume();
                if (m_player != null && m_player.isPrepared()) {
                    // changToRecord also dismisses this window. Because it clears m_bStereoStatus
                    // before restarting playback, only one of the two calls switches back to the
                    // accompaniment when they nest.
                    changToRecord();
                } else {
                    CommonUI.showHintShort(WorksRecordActivity.this, "正在为您加载数据，请稍候!");
                }
            }
        });
    }

    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_mediaCode = bundle.getString(KEY_NAME_MEDIA_CODE);
            // Without a media code the screen backs out at once, leaving the download manager and
            // bar lists unset.
            if (m_mediaCode == null) {
                onBackPressed();
                return;
            }
            // The origin extra is passed on unchanged to the complete screen.
            from = bundle.getString("from");
        }

        m_downloadManager = DownLoadManager.getInstance(this);
        m_downloadManager.initFileUtil();
        m_downloadManager.initData();
        // The answer is false only for a finished download whose file is on disk. In that case the
        // record is stored in m_songMediaInfo and recording can start right away.
        m_isNeedDownload = getDownLoadInfoByMediaCode(m_mediaCode);

        m_songKscList = new ArrayList<KscWordInfo>();
        m_singKscList = new ArrayList<KscWordInfo>();
    }

    protected boolean getDownLoadInfoByMediaCode(String mediaCode) {
        if (m_downloadManager != null && mediaCode != null) {
            SongMediaInfo info = m_downloadManager.getOneSongMediaInf(mediaCode);
            if (info != null && info.m_localSingleMediaUrl != null) {
                // A finished status alone is not enough: the local file must also still exist.
                if (info.m_status == DownLoadThread.STATUS_DONE) {
                    File file = new File(info.m_localSingleMediaUrl);
                    if (file.exists()) {
                        m_songMediaInfo = info;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Unlike getDownLoadInfoByMediaCode, this accepts a record in any status whose file exists, so
     * a partial download can be resumed.
     */
    protected SongMediaInfo getDownloadMediaInfo(String mediaCode) {
        if (m_downloadManager != null && mediaCode != null) {
            SongMediaInfo info = m_downloadManager.getOneSongMediaInf(mediaCode);
            if (info != null && info.m_localSingleMediaUrl != null) {
                File file = new File(info.m_localSingleMediaUrl);
                if (file.exists()) {
                    return info;
                }
            }
        }
        return null;
    }

    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_works_record_back, m_allViewOnClickListener);
        CommonUI.setViewOnClick(this, R.id.iv_works_record_lead, m_allViewOnClickListener);
        CommonUI.setViewOnClick(this, R.id.iv_works_record_complete, m_allViewOnClickListener);
        CommonUI.setViewOnClick(this, R.id.iv_works_record_replay, m_allViewOnClickListener);
    }

    protected void initProgressPopupWindow() {
        View m_popView = LayoutInflater.from(this).inflate(R.layout.download_progress_dialog, null);
        m_progressPopWindow = new PopupWindow(m_popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        m_progressPopWindow.setFocusable(false);
        m_progressPopWindow.setTouchable(true);

        // The seek bar only displays progress, so all user interaction with it is disabled.
        SeekBar sb = (SeekBar)m_progressPopWindow.getContentView().findViewById(R.id.sb_progress);
        sb.setEnabled(false);
        sb.setClickable(false);
        sb.setFocusable(false);
        sb.setSelected(false);
    }

    protected void showPorgressPopWindow() {
        Runnable showPopWindowRunnable = new Runnable() {

            @Override
            public void run() {
                RelativeLayout rl = (RelativeLayout)WorksRecordActivity.this.findViewById(R.id.layout_record);
                // showAtLocation needs an anchor that is laid out. On the first resume the layout
                // has no size yet, so the runnable retries every 10 ms until it does.
                if (rl != null && rl.getWidth() > 0 && rl.getHeight() > 0) {
                    m_progressPopWindow.showAtLocation(rl, Gravity.CENTER, 0, 0);
                    m_PopWindowHandler.removeCallbacks(this);
                } else {
                    m_PopWindowHandler.postDelayed(this, 10);// 当前window存在，并且处于显示状态下才会被移除
                }
            }
        };
        m_PopWindowHandler.post(showPopWindowRunnable);
    }

    protected void hideProgressPopWindow() {
        if (m_progressPopWindow != null && m_progressPopWindow.isShowing()) {
            m_progressPopWindow.dismiss();
        }
    }

    protected void refreshDownloadProgress(SongMediaInfo info) {
        if (info != null) {
            if (m_progressPopWindow != null && m_progressPopWindow.isShowing()) {
                int progress = 0;
                // A percent of 0 or below is shown as 1 %, so the bar never looks stalled at zero.
                if (info.m_percent <= 0) {
                    progress = 1;
                } else {
                    progress = info.m_percent;
                }

                CommonUI.setTextViewString(m_progressPopWindow.getContentView(), R.id.tv_progress, progress + " %");
                SeekBar sb = (SeekBar)m_progressPopWindow.getContentView().findViewById(R.id.sb_progress);
                sb.setMax(100);
                sb.setProgress(progress);
                // A download counts as finished at 100 % when its status is done, or at 100 % with
                // any status other than the exception status. Either way the popup closes, polling
                // stops and recording begins.
                if (info.m_percent >= 100 && info.m_status == DownLoadThread.STATUS_DONE) {
                    m_songMediaInfo = info;
                    hideProgressPopWindow();
                    stopRefresh();
                    m_isNeedDownload = false;
                    initRecordInfo();
                } else if (info.m_percent >= 100 && info.m_status != DownLoadThread.STATUS_EXCEPTION) {
                    m_songMediaInfo = info;
                    hideProgressPopWindow();
                    stopRefresh();
                    m_isNeedDownload = false;
                    initRecordInfo();
                } else if (info.m_status == DownLoadThread.STATUS_EXCEPTION) {
                    m_downloadManager.removeOneDownloadInfo(m_mediaCode);
                    // 请求mediaCode
                    queryOneSong(m_mediaCode);
                }
            }
        }
    }

    protected void startRefresh() {
        // Ends any previous poller first, so that only one thread polls progress at a time.
        if (m_refreshRunnable != null) {
            m_refreshRunnable.terminate();
        }
        m_refreshRunnable = new DownloadRefreshRunnable();
        // 启动刷新线程
        new Thread(m_refreshRunnable).start();
    }

    protected void stopRefresh() {
        if (m_refreshRunnable != null) {
            m_refreshRunnable.b_is_running = false;
        }
    }

    /**
     * Hands the song to the download manager and starts a thread that reports its progress every
     * second.
     */
    protected void startOneDownload(SongMediaInfo info) {
        if (info != null && m_downloadManager != null) {
            m_downloadManager.insertOneDownloadInfo(info);
            startRefresh();
        }
    }

    protected void queryOneSong(String media_code) {
        // Asks for the song's details in the high code speed and mp3 format. The result arrives in
        // onHttpRespondContent, which downloads the song or plays the stereo file depending on
        // m_isPop.
        QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
        req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
        req.m_media_code = media_code;
        req.m_media_format = new MediaFormat();
        req.m_media_format.m_code_speed = "hight";
        req.m_media_format.m_format = "mp3";
        Home.getInstance(this).getHomeInterface().querySongInfo(this, req, this);
    }

    private void reportError() {
        // The error-report popup is built once and reused; each call toggles it between shown and
        // hidden at the bottom of the window.
        if (mPopup == null) {
            LinearLayout content = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_error_report, null);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content.setLayoutParams(clp);
            mPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.setFocusable(true);
            mPopup.setAnimationStyle(R.style.work_play_anim_style);
            content.findViewById(R.id.error_report_replay).setOnClickListener(m_allViewOnClickListener);
            content.findViewById(R.id.error_report_report).setOnClickListener(m_allViewOnClickListener);
            content.findViewById(R.id.error_report_cancel).setOnClickListener(m_allViewOnClickListener);
        }
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        } else {
            mPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sends the same request as queryOneSong. It is used when the lead popup needs the stereo file
     * URL.
     */
    protected void querySongInfo(String mediaCode) {
        QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
        req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
        req.m_media_code = mediaCode;
        req.m_media_format = new MediaFormat();
        req.m_media_format.m_code_speed = "hight";
        req.m_media_format.m_format = "mp3";
        Home.getInstance(this).getHomeInterface().querySongInfo(this, req, this);
    }

    protected void goToCompletePage(int duration) {

        // The minimum take is 60 seconds, or 5 seconds for that one media code. For example, a
        // take of 45 000 ms is below 60 000, so only a hint is shown.
        int maxTime = 60;
        if ("000100000001".equals(m_mediaCode)) {
            maxTime = 5;
        }

        if (duration < maxTime * 1000) {
            CommonUI.showHintShort(WorksRecordActivity.this, "少于" + maxTime + "秒钟将不可以上传哦");
        } else {
            // Passes the scores, duration, headset state, accompaniment path, recorder frequency
            // and song identity to the record-complete screen.
            Intent intent = new Intent(this, N_RecordCompleteAct.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_works_score", m_total_av_score);
            bundle.putInt("key_works_duration", duration);
            bundle.putInt("key_aver_score", m_averScore);
            bundle.putBoolean("works_is_wired_headseton", m_isWiredHeadsetOn);
            bundle.putString("works_record_accompany", m_singleFilename);
            bundle.putInt("works_record_frequency", m_frequency);
            bundle.putString("media_code", m_mediaCode);
            bundle.putString("song_name", m_songName);
            bundle.putString("singer_name", m_singerName);
            bundle.putString("ksc_filename", m_kscFilename);
            if (from != null) {
                bundle.putString("from", from);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    protected void registHeadsetListener() {
        // Set before registering, so the immediate sticky delivery is treated as a state update
        // rather than a replug.
        m_isCheckHeadset = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(m_headsetListener, intentFilter);
    }

    protected void unRegistHeadsetListener() {
        m_isCheckHeadset = false;
        unregisterReceiver(m_headsetListener);
    }

    /**
     * Clears the popup state and marks the change for getShowTime. If the stereo file was playing,
     * it resumes the accompaniment at the saved position or, if it was not playing when the popup
     * opened, restarts the take.
     */
    protected void changToRecord() {
        m_isPop = false;
        m_isChangeToRecord = true;
        if (m_popSpecalWindow != null) {
            m_popSpecalWindow.dismiss();
        }

        if (m_bStereoStatus && m_bStereoStatus) {
            m_bStereoStatus = false;
            if (m_b_switch_is_playing) {
                playSingleOnTime(m_progress);//修改为播放停到的位置
            } else {
                replay();
            }
        }
    }

    protected void createParser() {
        m_kscContent = CommonTools.loadTextfile(m_kscFilename);
        m_kscParser = new KSCParser(m_kscContent);

        // The time fragments drive the note bars; the lyric items drive the two lyric views.
        m_time_fragment = m_kscParser.getTimeFragment();
        // Screens up to 480 px wide use a 43 px band and wider ones a 97 px band. m_songBarTop is
        // (height / 800) squared, truncated, plus 20 on wide screens. A 1280 px tall wide screen
        // gives 2 + 20 = 22.
        if (m_displayWidth <= 480) {
            m_interval = 43;
            m_songBarTop = (int)((m_displayHeight / 800.0) * (m_displayHeight / 800.0));
        } else {
            m_interval = 97;
            m_songBarTop = (int)((m_displayHeight / 800.0) * (m_displayHeight / 800.0)) + 20;
        }
        if (m_time_fragment != null) {
            // Left unchanged if the parser returns no fragments.
            m_timeCount = m_time_fragment.length;
        }
        m_pxOfOneMs = (float)((m_displayWidth * 1.0) / DRAW_SECONDS_COUNT);

        // The surface is set up once per screen. It is drawn on top with a translucent format so
        // the bars appear over the layout, and its callbacks keep m_surface_created current.
        if (m_surface_holder == null) {
            SurfaceView sv = (SurfaceView)findViewById(R.id.sv_works_record_frequency);
            sv.setVisibility(View.VISIBLE);
            sv.setZOrderOnTop(true);
            m_surface_holder = sv.getHolder();
            m_surface_holder.setFormat(PixelFormat.TRANSLUCENT);
            m_surface_holder.addCallback(this);
        }

        mLyricsViewOne = (LyricsTextView)findViewById(R.id.lyrics_one);
        mLyricsViewTwo = (LyricsTextView)findViewById(R.id.lyrics_two);

        mLyricsViewOne.setLyricsItem(m_kscParser.getObject(0), 0);
        mLyricsViewTwo.setLyricsItem(m_kscParser.getObject(1), 1);
        mLyricsViewOne.setLyricsExchange(lyricsExchange);
        mLyricsViewTwo.setLyricsExchange(lyricsExchange);
    }

    /**
     * Tiles src across a new bitmap of the given width. A source 30 px wide in a 100 px bitmap is
     * drawn at x = 0, 30, 60 and 90, and the last tile is clipped.
     */
    protected Bitmap fillHaz(Bitmap src, int width) {
        if (src == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(result);
        int total = 0;
        while (total < width) {
            cvs.drawBitmap(src, total, 0, null);
            total += src.getWidth();
        }
        return result;
    }

    protected void releaseParser() {
        m_kscContent = null;
        if (m_kscParser != null) {
            m_kscParser.release();
            m_kscParser = null;
        }
    }

    protected void createScoreDevice() {
        // Releasing first means each take starts with the shared recorder singleton reset and
        // writing to a fresh temporary file.
        releaseScoreDevice();
        try {
            m_isDraw = true;
            m_wave_file_name = HomeConstant.getRecordTmpfilename();// 临时录制的音频文件名
            m_wave_record = WaveRecord.getInstance();
            m_wave_record.reset();
            // Registers this screen for volume callbacks, which arrive in onVolume.
            m_wave_record.setOnNotification(this);
            m_wave_record.setOutputFile(m_wave_file_name);
            m_wave_record.prepare();
            m_wave_record.start();
            // Read after start, so it reflects the running recorder.
            m_frequency = m_wave_record.getFrequency();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void releaseScoreDevice() {
        // The bar lists are emptied and dropped only when a recorder existed; drawContent
        // recreates them when it needs them.
        if (m_wave_record != null) {
            m_wave_record.release();
            m_wave_record = null;
            if (m_songKscList != null) {
                m_songKscList.clear();
            }
            m_isDraw = false;
            m_songKscList = null;
            if (m_singKscList != null) {
                m_singKscList.clear();
            }
            m_singKscList = null;
        }
    }

    protected void createPlayer() {
        if (m_singleFilename != null) {
            m_bStereoStatus = false;
            m_progress = 0;
            m_player = new MusicPlayer();
            // Fixed playback volume for both channels. Completion messages go to
            // m_musicCompletionListener.
            m_player.setVolume(0.8f, 0.8f);
            m_player.setHandler(m_musicCompletionListener);
            playSingle();
        }
    }

    protected void releasePlayer() {
        if (m_player != null) {
            if (m_player.isPlaying()) {
                m_player.stop();
            }
            m_player.release();
            m_player = null;
        }
    }

    protected void createLeadTimer() {
        if (m_leadTimerProgress == null) {
            // Only one lead-time thread runs at a time. It posts the popup's time text once a
            // second until cancelled.
            m_leadHandlerProgress = new LeadHandlerProgress();
            m_leadTimerProgress = new LeadTaskProgress();
            new Thread(m_leadTimerProgress).start();
        }
    }

    protected void releaseLeadTimer() {
        if (m_leadTimerProgress != null) {
            // The cancel takes effect when the thread next wakes, within about 10 ms. Nulling the
            // handler makes that last iteration skip its post.
            m_leadTimerProgress.cancel();
            m_leadTimerProgress = null;
        }

        if (m_leadHandlerProgress != null) {
            m_leadHandlerProgress = null;
        }
    }

    protected void releaseTimer() {
        if (m_timer_draw != null) {
            m_timer_draw.cancel();
            m_timer_draw = null;
        }
        // Stops the 100 ms draw loop. The progress thread ends on its next wake, and nulled
        // handlers stop further UI posts.
        endDrawContent();

        if (m_handler_draw != null) {
            m_handler_draw = null;
        }

        if (m_timerProgress != null) {
            m_timerProgress.cancel();
            m_timerProgress = null;
        }

        if (m_handlerProgrress != null) {
            m_handlerProgrress = null;
        }
    }

    protected void playSingle() {
        m_bStereoStatus = false;
        // Resets everything, resumes capture, restarts the draw and progress loops, and plays the
        // accompaniment from the start.
        stop();
        if (m_wave_record != null) {
            m_wave_record.resume();
        }
        createTimer();
        if (m_player != null) {
            m_player.play(m_singleFilename);
        }
    }

    /**
     * Unlike playSingle, this starts the accompaniment at position ms, so it picks up where pause
     * saved it before the popup opened.
     */
    protected void playSingleOnTime(int position) {
        m_bStereoStatus = false;
        stop();
        createTimer();
        if (m_player != null) {
            m_player.positionPlay(m_singleFilename, position);
        }

        if (m_wave_record != null) {
            m_wave_record.resume();
        }
    }

    protected void playStereo() {
        // With no stereo URL yet, the server is asked for one. The response stores the URL and
        // calls this method again while the popup is still open.
        if (m_stereoFilename == null || "".equals(m_stereoFilename)) {
            querySongInfo(m_mediaCode);
        } else {
            m_bStereoStatus = true;
            // pause saves the accompaniment position to m_progress before the stereo file replaces
            // it.
            pause();
            createLeadTimer();
            if (m_player != null) {
                m_player.play(m_stereoFilename);
            }
        }
    }

    /**
     * A stop resets the bar search hint, while pause keeps the player's position; both pause the
     * recorder and stop all loops.
     */
    void stop() {
        m_currentIndex = 0;
        if (m_player != null && m_player.isPlaying()) {
            m_player.stop();
        }
        if (m_wave_record != null) {
            m_wave_record.pause();
        }
        releaseLeadTimer();
        releaseTimer();
    }

    void pause() {
        if (m_player != null && m_player.isPlaying()) {
            m_progress = m_player.getCurrentTime();
            m_player.pause();
        }
        if (m_wave_record != null) {
            m_wave_record.pause();
        }
        releaseLeadTimer();
        releaseTimer();
    }

    protected void replay() {
        // Without a recorder (the song is still downloading) there is no take to restart. The
        // take restarts with a fresh recorder at position 0. Playback restarts only if the surface
        // could be locked and cleared. Callers reset the scores themselves.
        if (m_wave_record == null) {
            return;
        }
        // The old recorder receives setCancleCopyFle before it is stopped and replaced.
        m_wave_record.setCancleCopyFle();
        stop();
        createScoreDevice();
        m_progress = 0;

        if (m_surface_holder != null) {
            Canvas cvs = m_surface_holder.lockCanvas();
            if (cvs != null) {
                cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                m_surface_holder.unlockCanvasAndPost(cvs);
                playSingle();
            }
        }

    }

    protected boolean isPlaying() {
        // A local copy is taken because this is called from background threads while the main
        // thread may null m_player.
        MusicPlayer player = m_player;
        return player != null && player.isPlaying();
    }

    class DownloadRefreshRunnable implements Runnable {

        boolean b_is_running = true;

        public void terminate() {
            b_is_running = false;
        }

        @Override
        public void run() {
            // Polls the download manager once a second and posts each non-null snapshot to the
            // main thread until terminated.
            while (b_is_running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (m_downloadManager != null) {
                    SongMediaInfo info = m_downloadManager.getOneDownloadProgress(m_mediaCode);
                    if (info != null) {
                        Message msg = Message.obtain();
                        msg.obj = info;
                        m_refreshProgressHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    TaskProgress m_timerProgress;

    HandlerProgress m_handlerProgrress;

    protected class TaskProgress implements Runnable {

        boolean m_bRunning = false;

        public void cancel() {
            m_bRunning = false;
        }

        @Override
        public void run() {
            m_bRunning = true;
            long last_tick = 0;
            // The first message (what = 2) makes HandlerProgress clear the surface.
            if (m_handlerProgrress != null) {
                m_handlerProgrress.sendEmptyMessage(2);
            }
            while (m_bRunning) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long tick = System.currentTimeMillis();
                // Because last_tick starts at 0, the first time message is sent after the first 10
                // ms sleep and then once every INTVAL_PROGRESS ms.
                if (tick - last_tick >= INTVAL_PROGRESS) {
                    last_tick = tick;
                    int arg1 = 0;
                    int arg2 = 0;
                    boolean playing = isPlaying();
                    // arg1 = 1 marks a change in play state since the last tick, and arg2 then
                    // gives the new state (1 playing, 0 not).
                    if (m_bLastPlayStatus != playing) {
                        m_bLastPlayStatus = playing;
                        arg1 = 1;
                        if (playing) {
                            arg2 = 1;
                        } else {
                            arg2 = 0;
                        }
                    }

                    Message msg = null;
                    if (m_handlerProgrress != null) {
                        msg = m_handlerProgrress.obtainMessage(0, getShowTime());
                        msg.arg1 = arg1;
                        msg.arg2 = arg2;
                    }
                    if (m_handlerProgrress != null && msg != null) {
                        m_handlerProgrress.sendMessage(msg);
                    }
                }
            }
            m_bRunning = false;
        }
    }

    protected class LeadTaskProgress implements Runnable {

        String time;

        boolean m_bRunning = false;

        public void cancel() {
            m_bRunning = false;
        }

        @Override
        public void run() {
            m_bRunning = true;
            long last_tick = 0;
            while (m_bRunning) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long tick = System.currentTimeMillis();
                if (tick - last_tick >= INTVAL_PROGRESS) {
                    last_tick = tick;
                    // Shows the play time once the player is prepared and a connecting message
                    // before that.
                    if (m_player != null && m_player.isPrepared()) {
                        time = getShowTime();
                    } else {
                        time = "正在网络连接...";
                    }

                    if (m_leadHandlerProgress != null) {
                        Message msg = m_leadHandlerProgress.obtainMessage(0, time);
                        m_leadHandlerProgress.sendMessage(msg);
                    }
                }
            }
            m_bRunning = false;
        }
    }

    // 录制界面动态刷新图片
    protected class TaskDraw extends TimerTask {

        boolean m_bRunning = false;

        @Override
        public void run() {
            m_bRunning = true;
            // Runs the same per-tick draw and scoring logic as m_drawContentHandler, but on a
            // Timer thread.
            if (m_surface_holder != null && m_surface_created && m_kscParser != null) {
                if (isPlaying() == true) {
                    int position = getPosition();
                    drawBackground(position);
                    if (position < m_kscStartTime) {// 第一个位置
                        m_WordScoreValue = "";
                        m_TotalScoreValue = "";
                        m_total_av_score = 0;
                        m_averScore = 0;
                        m_word_score = 0;
                    } else if (position > m_kscEndTime) {// 到达最后一个位置
                        m_WordScoreValue = "";
                        m_TotalScoreValue = m_total_av_score + "";
                        return;
                    } else {
                        if (m_kscParser.getPosition(position) == m_last_song_index) {
                            return;
                        }
                        int index = m_kscParser.getPosition(position);
                        if (index == -1) {
                            return;
                        } else if (index < 1) {
                            m_WordScoreValue = "";
                            m_TotalScoreValue = "";
                        } else {
                            if (m_last_song_index != index) {
                                calCurrentScore();
                                m_WordScoreValue = m_word_score + "";
                                m_TotalScoreValue = m_total_av_score + "";
                                m_averScore = index == 0 ? 0 : (m_total_av_score / index);
                            }
                        }
                        m_last_song_index = index;
                    }
                    if (m_handler_draw != null) {
                        m_handler_draw.sendEmptyMessage(0);
                    }
                }
                m_bRunning = false;
            }
        }
    }

    protected void calCurrentScore() {
        if (m_lineScore < 0) {
            m_lineScore = 0;
        }

        // The random generator is created lazily and kept for the rest of the screen's life.
        if (m_random == null) {
            m_random = new Random();
        }
        // The average sampled volume of the line, times 10. For example, 300 over 59 samples gives
        // 3000 / 60 = 50.
        m_word_score = (int)((m_lineScore * 10) / (m_count + 1));
        // Under 30 scores 1; 30 to 59 adds 0–19; 60 to 79 adds 0–14; above 120 is replaced with
        // 50–89; 80 to 120 loses 0–19. So the 50 above becomes 50–69.
        if (m_word_score < 30) {
            m_word_score = 1;
        } else if (m_word_score < 60) {
            m_word_score += m_random.nextInt(20);
        } else if (m_word_score < 80) {
            m_word_score += m_random.nextInt(15);
        } else if (m_word_score - 20 > 100) {
            m_word_score = 50 + m_random.nextInt(10 * 4);
        } else {
            m_word_score -= m_random.nextInt(20);
        }

        // The running total grows by each line score, and the average is taken over the line index
        // in the draw handler.
        m_total_av_score += m_word_score;

        // Resets the accumulators so that the next line is scored only from its own samples.
        m_lineScore = 0;
        m_count = 0;
    }

    protected void calWordScore() {
        // Called once per volume sample after the ambient level is known, so m_lineScore / m_count
        // is the line's mean volume.
        m_lineScore += m_currrent_volume;
        m_count++;
    }

    /**
     * 录制界面主要绘制操作
     * 
     * @param position
     */
    protected void drawBackground(int position) {
        if (m_time_fragment == null || m_time_fragment.length == 0) {
            return;
        }

        // The window runs from 1125 ms before the position to 1875 ms after it, so the current
        // position sits 1125 ms from the left edge, which is 270 px on a 720 px screen.
        int intStartPos = position - 1125;
        int intEndPos = position + 1875;
        // If no note overlaps the window, the method returns without locking the canvas, so the
        // last frame stays on screen.
        if (m_kscStartTime > intEndPos || m_kscEndTime < intStartPos) {// 当前区间没有音符
            return;
        } else {
            int intIndex = getIndexFromPosition(position);// 当前位置
            int intStartIndex = getIndexFromPosition(intStartPos);
            int intEndIndex = getIndexFromPosition(intEndPos);
            // Storing the window's first index lets the next frame's search start near it instead
            // of at 0.
            m_currentIndex = intStartIndex;
            Canvas cvs = m_surface_holder.lockCanvas();
            if (cvs != null) {
                cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The surface is always cleared, but bars are drawn only outside the popup and
                // while a recorder is active.
                if (!m_isPop && m_isDraw) {
                    drawContent(cvs, intStartPos, intIndex, intStartIndex, intEndIndex);
                }
                m_surface_holder.unlockCanvasAndPost(cvs);
            }
        }
    }

    protected void drawContent(Canvas cvs, int start, int position, int startIndex, int endIndex) {
        long child_value = m_time_fragment[startIndex];
        // The cast keeps the low 32 bits, which hold the end time of the window's first fragment;
        // bars ending before it are scrolled off.
        int startOfChild = (int)(child_value & 0xffffffff);// 起始索引的结束时间
        if (m_songKscList == null) {
            m_songKscList = new ArrayList<KscWordInfo>();
        }
        if (m_singKscList == null) {
            m_singKscList = new ArrayList<KscWordInfo>();
        }

        if (m_rectf == null) {
            m_rectf = new RectF();
        }
        int songSize = m_songKscList.size();
        int singSize = m_singKscList.size();

        if (songSize > 0) {
            KscWordInfo info;
            info = m_songKscList.get(songSize - 1);
            // When even the newest bar ended before the window, the list is rebuilt; otherwise old
            // bars are dropped from the front.
            if (info.endTime < startOfChild) {// 没有交集
                m_songKscList.clear();
            } else {
                info = m_songKscList.get(0);
                int intEndTime = info.endTime;

                while (intEndTime < startOfChild) {
                    m_songKscList.remove(0);
                    if (m_songKscList.size() > 0) {
                        info = m_songKscList.get(0);
                        intEndTime = info.endTime;
                    } else {
                        // This value ends the loop once the list has been emptied.
                        intEndTime = startOfChild + 1;
                    }
                }
                songSize = m_songKscList.size();
                int startTempIndex = startIndex;
                if (songSize > 0) {
                    // New bars continue from the fragment after the last kept one, so no fragment
                    // is added twice.
                    startTempIndex = m_songKscList.get(songSize - 1).kscIndex + 1;
                }
                fillKscWordInfo(m_songKscList, startTempIndex, endIndex, 0, 0);
            }
        } else {
            fillKscWordInfo(m_songKscList, startIndex, endIndex, 0, 0);
        }

        if (singSize > 0 && m_singKscList != null) {
            KscWordInfo info;
            info = m_singKscList.get(singSize - 1);
            if (info.endTime < startOfChild) {
                m_singKscList.clear();
                // Sung bars cover fragments up to the one before the current note.
                fillKscWordInfo(m_singKscList, startIndex, position - 1, 1, 1);
            } else {
                info = m_singKscList.get(0);
                int intEndTime = info.endTime;

                while (intEndTime < startOfChild) {
                    m_singKscList.remove(0);
                    if (m_singKscList.size() > 0) {
                        info = m_singKscList.get(0);
                        intEndTime = info.endTime;
                    } else {
                        intEndTime = startOfChild + 1;
                    }
                }

                singSize = m_singKscList.size();
                int startTempIndex = startIndex;
                if (singSize > 0) {
                    startTempIndex = m_singKscList.get(singSize - 1).kscIndex + 1;
                }
                // When the sung list is exactly one shorter than the song list, the current note
                // is included as well.
                fillKscWordInfo(m_singKscList, startTempIndex, singSize + 1 == songSize ? position : position - 1, 1, 1);
            }
        } else {
            fillKscWordInfo(m_singKscList, startIndex, position - 1, 1, 1);
        }

        // 原唱
        if (m_songPaint == null) {
            m_songPaint = new Paint();
            m_songPaint.setColor(Color.argb(255, 255, 174, 109));
            m_songPaint.setStyle(Paint.Style.FILL);
        }
        if (m_songKscList != null) {
            for (int i = 0, size = m_songKscList.size(); i < size; i++) {
                if (m_songKscList == null) {
                    return;
                }
                KscWordInfo info = m_songKscList.get(i);
                if (info != null) {
                    // The bar starts 5 px right of the note's offset in the window and is 5 px
                    // shorter than its duration. Window start 10 000 with a note from 10 500 to 10
                    // 900 at 0.24 px/ms gives left 125 and right 125 + 91 = 216.
                    m_rectf.left = (int)((info.startTime - start) * m_pxOfOneMs + 5);
                    m_rectf.top = info.height;
                    m_rectf.right = m_rectf.left + (int)(m_pxOfOneMs * (info.endTime - info.startTime) - 5);
                    m_rectf.bottom = m_rectf.top + 7;
                    cvs.drawRoundRect(m_rectf, 2, 2, m_songPaint);
                }
            }

            // 演唱
            if (m_singPaint == null) {
                m_singPaint = new Paint();
                m_singPaint.setColor(Color.argb(255, 73, 195, 255));
                m_singPaint.setStyle(Paint.Style.FILL);
            }
            if (m_songKscList != null) {
                for (int i = 0, size = m_singKscList.size(); i < size; i++) {
                    if (m_singKscList == null) {
                        return;
                    }
                    KscWordInfo info = m_singKscList.get(i);
                    if (info != null) {
                        // Sung bars use the same geometry and are drawn over the song bars in a
                        // second colour.
                        m_rectf.left = (int)((info.startTime - start) * m_pxOfOneMs + 5);
                        m_rectf.top = info.height;
                        m_rectf.right = m_rectf.left + (int)(m_pxOfOneMs * (info.endTime - info.startTime) - 5);
                        m_rectf.bottom = m_rectf.top + 7;
                        cvs.drawRoundRect(m_rectf, 2, 2, m_singPaint);
                    }
                }
            }
        }
    }

    protected void fillKscWordInfo(ArrayList<KscWordInfo> list, int startIndex, int endIndex, int flag, int flagColor) {
        // An empty range (startIndex above endIndex) or an end past the array adds nothing.
        if (list == null || startIndex > endIndex || endIndex >= m_time_fragment.length) {
            return;
        }
        KscWordInfo info;
        for (int i = startIndex; i <= endIndex; i++) {
            info = new KscWordInfo();
            long child_value = m_time_fragment[i];
            int start = (int)(child_value >> 32);
            int end = (int)(child_value & 0xffffffff);
            info.startTime = start;
            info.endTime = end;
            if (flag == 0) {
                // Song bars are spread vertically by their start time, so y runs from m_songBarTop
                // to m_songBarTop + m_interval - 1.
                info.height = m_songBarTop + start % m_interval;
            } else {
                // Sung bars sit at twice the band height minus the current volume, halved on
                // narrow screens, so louder singing draws higher. On a wide screen, volume 60
                // gives 194 − 60 = 134.
                info.height = (int)(m_interval * 2 - (m_interval == 43 ? m_currrent_volume / 2 : m_currrent_volume));
            }
            // Stores the fragment index so drawContent can continue from the last bar.
            info.kscIndex = i;
            list.add(info);
        }
    }

    /**
     * 根据时间获取应该绘制的起始索引值
     * 
     * @param position
     * @return
     */
    protected int getIndexFromPosition(int position) {
        // Finds the last fragment starting at or before position, scanning from one before the
        // hint. With starts 0, 1000, 2000 and position 1500, the scan stops at 2000 and returns 1.
        // If no later start is found, the hint is returned unchanged.
        int index = m_currentIndex;
        int i = m_currentIndex - 1 >= 0 ? m_currentIndex - 1 : 0;
        for (int size = m_time_fragment.length; i < size; i++) {
            if ((int)(m_time_fragment[i] >> 32) > position) {
                index = i - 1 >= 0 ? i - 1 : 0;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the fragment indices from the start position's index up to, but not including, the
     * end position's index. The array is empty when both are equal and null when the end index is
     * lower.
     */
    protected int[] getIndexFromInterval(int start, int end) {
        int startIndex = getIndexFromPosition(start);
        int endIndex = getIndexFromPosition(end);
        int range = endIndex - startIndex;
        if (range < 0) {
            return null;
        }

        int[] intervalArr = new int[range];
        for (int i = startIndex; i < endIndex; i++) {
            intervalArr[i - startIndex] = i;
        }
        return intervalArr;
    }

    /**
     * A duration under 100 ms gives no rect. Otherwise the rect sits at the origin, 6 px tall, and
     * its width is the duration in px minus 5.
     */
    protected RectF getOneRect(int msec) {
        if (msec < 100) {
            return null;
        }

        RectF rectf = new RectF();
        rectf.left = 0;
        rectf.top = 0;
        rectf.right = (int)(m_pxOfOneMs * msec - 5);
        rectf.bottom = 6;

        return rectf;
    }

    HandlerDraw m_handler_draw;

    protected class HandlerDraw extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (m_WordScoreValue != null) {
                CommonUI.setTextViewString(WorksRecordActivity.this, R.id.tv_works_record_line_score, m_WordScoreValue);
            }
            if (m_TotalScoreValue != null) {
                CommonUI.setTextViewString(WorksRecordActivity.this, R.id.tv_works_record_total_score, m_TotalScoreValue);
            }
            // The encouragement image follows 20-point bands of the line score: 55 selects the
            // third image. A score above 100 keeps the first image.
            if (m_WordScoreValue != null && !"".equals(m_WordScoreValue)) {
                int score = Integer.parseInt(m_WordScoreValue);
                int imageId = R.drawable.works_record_encorage_1;
                if (score <= 20) {
                    imageId = R.drawable.works_record_encorage_1;
                } else if (score <= 40) {
                    imageId = R.drawable.works_record_encorage_2;
                } else if (score <= 60) {
                    imageId = R.drawable.works_record_encorage_3;
                } else if (score <= 80) {
                    imageId = R.drawable.works_record_encorage_4;
                } else if (score <= 100) {
                    imageId = R.drawable.works_record_encorage_5;
                }
                CommonUI.setImageViewSource(WorksRecordActivity.this, R.id.iv_works_record_encorage, imageId);
            }
        }
    }

    protected class HandlerProgress extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                CommonUI.setTextViewString(WorksRecordActivity.this, R.id.tv_works_record_time, msg.obj.toString());
            }

            // The first message of each progress thread clears the note surface.
            if (msg.what == 2) {
                Canvas cvs = m_surface_holder.lockCanvas();// 清空主界面频率
                if (cvs != null) {
                    cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    m_surface_holder.unlockCanvasAndPost(cvs);
                }
            }
        }
    }

    protected class LeadHandlerProgress extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Shows the lead-time text in the popup while the popup exists.
            if (msg.obj != null && m_popSpecalWindow != null) {
                CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_works_record_time, msg.obj.toString());
            }
        }
    }

    @Override
    public void onVolume(int volume) {
        // Tracks the extremes of the raw volume values received.
        m_min_val = Math.min(volume, m_min_val);
        m_max_val = Math.max(volume, m_max_val);
        int volume2 = volume;
        if (volume2 > 100) {
            volume2 = 100;
        }
        // The first five samples, each capped at 100, are summed as the ambient level. On the
        // sixth call the sum is divided into an average.
        if (m_env_count < ENV_COUNT_NUM) {// 先采集环境音量
            m_envrinment_volume += volume2;
            m_env_count++;
        } else {
            if (m_env_count == ENV_COUNT_NUM) {
                m_envrinment_volume /= ENV_COUNT_NUM;
                m_env_count++;
            }
            // Samples at or below ambient count as silence. Otherwise the raw volume minus
            // ambient, capped at 100, is used: with ambient readings 10, 12, 8, 10, 10 (average
            // 10), a sample of 45 gives 35.
            if (volume2 <= m_envrinment_volume) {
                m_currrent_volume = 0;
            } else {
                volume2 = (int)(volume - m_envrinment_volume);
                if (volume2 > 100) {
                    volume2 = 100;
                }
                m_currrent_volume = volume2;
            }
            // Only samples taken after the ambient phase add to the line score. m_env_count
            // changes only here, so the ambient level is measured once per screen instance and
            // kept across replays.
            calWordScore();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The draw paths check this flag, so nothing is drawn before the surface exists or after
        // it is destroyed.
        m_surface_created = true;
        if (m_surface_holder != null) {
            Canvas cvs = m_surface_holder.lockCanvas();// 清空主界面频率
            if (cvs != null) {
                cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                m_surface_holder.unlockCanvasAndPost(cvs);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (m_surface_holder != null) {
            Canvas cvs = m_surface_holder.lockCanvas();// 清空主界面频率
            if (cvs != null) {
                cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                m_surface_holder.unlockCanvasAndPost(cvs);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_surface_created = false;
    }

    @Override
    public void onHttpRespondContent(int opid, int errorType, String content) {
        switch (opid) {
            case KalaOKProtocol.CMD_QUERY_SONG_INFO:
                QuerySongInfoResponsePackage fromIdRsp = new QuerySongInfoResponsePackage();
                // A parse failure and a non-zero result both show the same system-error hint.
                int ret = JSONParser.parse(content, fromIdRsp);
                if (ret != 0) {
                    CommonUI.showHintShort(this, this.getResources().getString(R.string.system_error));
                } else if (fromIdRsp.result == 0 && fromIdRsp.m_song_info != null) {
                    // While the lead popup is open, the response supplies the stereo URL and
                    // playback switches to it; otherwise the song info starts a download.
                    if (m_isPop) {
                        m_stereoFilename = fromIdRsp.m_song_info.m_stero_media_url;
                        playStereo();
                        return;
                    }
                    m_songMediaInfo = fromIdRsp.m_song_info;
                    startOneDownload(m_songMediaInfo);

                } else {
                    CommonUI.showHintShort(this, this.getResources().getString(R.string.system_error));
                }
                break;
            case KalaOKProtocol.CMD_QUERY_REPORT:// 上报错误接口
                try {
                    JSONObject obj = new JSONObject(content);
                    int result = obj.optInt("result");
                    String showText = null;
                    // A result of 0 thanks the user; anything else shows the system-error text.
                    if (result == 0) {
                        showText = "哇塞，很在行喔，多谢反馈~~";
                    } else {
                        showText = getResources().getString(R.string.system_error);// 服务器故障
                    }
                    Toast.makeText(this, showText, 300).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onException(int what, Exception e) {

    }

    protected String getShowTime() {
        String line = null;
        if (m_player != null && m_player.isPrepared()) {
            // Builds "mm:ss/mm:ss" from the player. At position 75 300 ms and duration 241 000 ms
            // it returns "01:15/04:01", and a position past the duration is clamped to it.
            int positon = getPosition() / 1000;
            // Storing the duration here is what lets m_musicCompletionListener act, since it
            // requires m_duration above 0.
            m_duration = getDuration() / 1000;
            if (positon > m_duration) {
                positon = m_duration;
            }
            // Just after leaving the popup, the saved position is shown once, because the player
            // may still report the stereo file's time.
            if (m_progress > 0 && m_isChangeToRecord) { // 录制界面切换为伴奏时，第一次进度是伴奏的进度
                positon = m_progress / 1000;
                m_isChangeToRecord = false;
            }
            String sPos = String.format("%02d:%02d", positon / 60, positon % 60);
            String sDur = String.format("%02d:%02d", m_duration / 60, m_duration % 60);
            line = String.format("%s/%s", sPos, sDur);
        } else if (m_isChangeToRecord) {
            // Returns null, which HandlerProgress skips, so the old time text stays visible.
            return line;// 处于录制界面
        } else {
            line = "00:00/00:00";
        }
        return line;
    }

    protected int getPosition() {
        // Returns 0 without a player, which the draw code treats as before the first lyric.
        if (m_player != null) {
            return m_player.getCurrentTime();
        }
        return 0;
    }

    protected int getDuration() {
        if (m_player != null) {
            return m_player.getDuration();
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog unless the lead popup is shown; in that case onBackPressed
        // returns to recording.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(m_popSpecalWindow != null && m_popSpecalWindow.isShowing())) {
            eixtSystem();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void eixtSystem() {
        // A new dialog is built on each call. Confirming finishes the screen, and cancelling only
        // closes the dialog.
        m_existDialog = new Dialog(this, R.style.noTitleDialog);
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.activity_works_record_dialog, null);
        CommonUI.setViewOnClick(view, R.id.ib_record_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                m_existDialog.dismiss();
            }
        });
        CommonUI.setViewOnClick(view, R.id.ib_record_cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_existDialog.dismiss();
            }
        });
        m_existDialog.setContentView(view);
        m_existDialog.show();
    }

    String m_wave_file_name;

    private String from;

    protected Handler m_musicCompletionListener = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Acts only after the progress thread has measured a duration since the last onPause,
            // and never while the popup is open. The message's arg1 gives the played time in ms
            // that goToCompletePage checks.
            if (m_duration > 0 && !m_isPop) {
                int time = m_duration * 1000;
                if (msg != null) {
                    time = msg.arg1;
                }
                goToCompletePage(time);
            }
        }
    };

    /**
     * Number of volume samples averaged into the ambient level before scoring starts.
     */
    static final int ENV_COUNT_NUM = 5;

    int m_min_val = 0;

    int m_max_val = 0;

    int m_env_count = 0;

    private LyricsTextView.LyricsExchange lyricsExchange = new LyricsTextView.LyricsExchange() {

        @Override
        public int getPlayedTime() {
            return getPosition();
        }

        @Override
        public KSCParserItem getNextLyric(int index) {
            if (m_kscParser != null) {
                if (index + 2 < m_kscParser.getCount()) {
                    return m_kscParser.getObject(++index + 1);
                }
            }
            return null;
        }

        @Override
        public KSCParserItem getPreLyric(int index) {
            if (m_kscParser != null) {
                if (index - 2 >= 0) {
                    return m_kscParser.getObject(--index - 1);
                }
            }
            return null;
        }

        @Override
        public Message getCurLyric(boolean up) {
            Message result = null;
            if (m_kscParser != null) {
                result = Message.obtain();
                int positon = getPosition();
                // When the parser returns -1, the last line is used. The upper view always gets
                // the even line of the current pair and the lower view the odd one: at index 5, up
                // gives 4 and down gives 5. Message.what carries the chosen index.
                int index = m_kscParser.getPosition(positon);
                if (index == -1) {
                    index = m_kscParser.getCount() - 1;
                }

                if (index % 2 == 0) {
                    if (up) {
                        result.what = index;
                        result.obj = m_kscParser.getObject(index);
                    } else {
                        result.what = index + 1;
                        result.obj = m_kscParser.getObject(index + 1);
                    }
                } else {
                    if (up) {
                        result.what = index - 1;
                        result.obj = m_kscParser.getObject(index - 1);
                    } else {
                        result.what = index;
                        result.obj = m_kscParser.getObject(index);
                    }
                }
            }
            return result;
        }
    };

    protected int m_songStartIndex = 0;// 歌曲ksc开始索引值

    protected int m_songEndIndex = 0;// 歌曲ksc结束索引值

    protected int m_singStartIndex = 0;// 演唱开始索引值

    protected int m_singEndIndex = 0;// 演唱ksc结束索引值

    protected boolean m_songFinish = false;// 检测歌曲ksc索引是否已经全部找到？

    protected boolean m_singFinish = false;// 检测演唱索引是否已经全部找到？

    /**
     * Running flag of the draw loop, cleared by endDrawContent.
     */
    boolean m_bRunning = false;

    /**
     * Horizontal position of testDraw's rectangle.
     */
    int left = 0;

    Handler m_drawContentHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Runs on the main thread every 100 ms. It draws the frame, then handles scoring:
            // before the first lyric all scores are reset, after the last lyric only the total is
            // shown, and in between a line is scored once, when the lyric index changes.
            if (m_surface_holder != null && m_surface_created && m_kscParser != null) {
                if (isPlaying() == true) {
                    int position = getPosition();
                    drawBackground(position);
                    if (position < m_kscStartTime) {// 第一个位置
                        m_WordScoreValue = "";
                        m_TotalScoreValue = "";
                        m_total_av_score = 0;
                        m_averScore = 0;
                        m_word_score = 0;
                    } else if (position > m_kscEndTime) {// 到达最后一个位置
                        m_WordScoreValue = "";
                        m_TotalScoreValue = m_total_av_score + "";
                        return;
                    } else {
                        // Samples keep accumulating while the index stays the same; the line just
                        // finished is scored on the first tick of the next one.
                        if (m_kscParser.getPosition(position) == m_last_song_index) {
                            return;
                        }
                        int index = m_kscParser.getPosition(position);
                        if (index == -1) {
                            return;
                        } else if (index < 1) {
                            m_WordScoreValue = "";
                            m_TotalScoreValue = "";
                        } else {
                            if (m_last_song_index != index) {
                                calCurrentScore();
                                m_WordScoreValue = m_word_score + "";
                                m_TotalScoreValue = m_total_av_score + "";
                                // The average divides the total by the index. A total of 150 at
                                // index 3 gives 50.
                                m_averScore = index == 0 ? 0 : (m_total_av_score / index);
                            }
                        }
                        m_last_song_index = index;
                    }
                    if (m_handler_draw != null) {
                        m_handler_draw.sendEmptyMessage(0);
                    }
                }
            }

        };
    };

    /**
     * Each start bumps this, and an older loop exits as soon as its generation no longer matches.
     * Restarting after a stop before the old thread wakes therefore never leaves two loops
     * posting.
     */
    volatile int m_drawGeneration = 0;

    protected void startDrawContent() {
        m_bRunning = true;
        // Captured per thread, so a loop compares its own generation with the latest one.
        final int generation = ++m_drawGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (m_bRunning && generation == m_drawGeneration) {
                    try {
                        m_drawContentHandler.sendEmptyMessage(0);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    protected void endDrawContent() {
        m_bRunning = false;
    }

    /**
     * Clears the canvas, draws a red rectangle that moves 5 px left per call and wraps to the
     * screen width, and then posts the canvas. The caller must have locked it from
     * m_surface_holder.
     */
    protected void testDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        RectF f = new RectF();
        if (left <= 0) {
            left = m_displayWidth;
        }
        f.left = left;
        f.top = 20;
        f.right = left + 30;
        f.bottom = 6;

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(f, paint);

        m_surface_holder.unlockCanvasAndPost(canvas);
        left = left - 5;
    }

    protected void createTimer() {
        // Starts the once-a-second progress thread only if none is running.
        if (m_timerProgress == null) {
            m_handlerProgrress = new HandlerProgress();
            m_timerProgress = new TaskProgress();
            new Thread(m_timerProgress).start();
        }
        if (m_timer_draw == null) {
            m_handler_draw = new HandlerDraw();
            if (m_kscParser != null) {
                // The first and last KSC items bound the scored range; outside it the draw handler
                // resets or freezes the scores.
                if (m_kscParser.getObject(0) != null && m_kscParser.getCount() > 0) {
                    m_kscStartTime = m_kscParser.getObject(0).getFrom();
                    m_kscFirstEndTime = m_kscParser.getObject(0).getTo();
                    m_kscEndTime = m_kscParser.getObject(m_kscParser.getCount() - 1).getTo();
                }
            }
            startDrawContent();
        }
    }

    /**
     * Sum of every line score in the current take, reset on replay and before the first lyric.
     */
    int m_total_av_score = 0;// 总评分

    /**
     * Total divided by the current lyric index, passed to the complete screen.
     */
    int m_averScore = 0;// 平均分

}
