/*
 * Lets the user pick a stretch of a song, preview it, cut it to a new WAV file and then either
 * submit it as a personal ringback tone or set it as the phone ringtone. On the first resume the
 * song comes from the intent's local path, or from a cache file that is downloaded first when
 * missing; a throwaway MediaPlayer then reads the duration that sizes the cut bar and waveform.
 * Dragging the cut bar stops playback, drops any earlier cut and restarts the preview, while a
 * polling thread moves the play line and stops the preview at its end second. A cut starts a
 * transform service and another thread polls its static percent; when it reaches 100, the result
 * is recorded in local storage and the chosen follow-up runs. The ringback follow-up finds a phone
 * number, sends two status queries at once, offers to open whichever service is missing through
 * SMS-code dialogs, and uploads the file once both are active.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsCrbtedResponsePackage;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.IMLogUtils;
import com.torrono.imusic.kalaok.util.AppRingManager;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.AutoCrbtTransformService;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.FileDownloadThread;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.torrono.imusic.kalaok.view.SongCutBar;
import com.torrono.imusic.kalaok.view.SongFigureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Receives file download events, asynchronous image loads, two kinds of HTTP responses and upload
 * progress. The similar callbacks are told apart by their argument lists: onProgressChange(int)
 * feeds the download dialog and onProgressChange(int, int) feeds the upload dialog. The
 * three-argument onHttpRespondContent handles the upload result, and the five-argument one handles
 * every other ringback request.
 */
public class CrbtCutActivity extends BaseActivity implements View.OnClickListener,
        FileDownloadThread.OnThreadChangeListener, AsyncLoadImage.CallBack, OnHttpResponseListener,
        OnHttpPostListener, HttpComm.OnProgressListener {

    //服务信息
    public static final String KEY_USE_PHONE = "user_phone";

    //歌曲信息
    public static final String KEY_SONG_NAME = "song_name";
    public static final String KEY_SINGER_NAME = "singer_name";
    public static final String KEY_SINGER_LOGO = "singer_logo";
    public static final String KEY_LOCAL_PATH = "local_path";
    public static final String KEY_MEDIA_CODE = "meida_code";
    public static final String KEY_REMOTE_URL = "remote_url";

    //歌曲基本信息
    private String mUsePhone;
    private String mSongName;
    private String mSingerName;
    private String mSingerLogo;
    private String mLocalPath;
    private String mMediaCode;
    private String mRemoteUrl;

    //查询奥帮定业务获得的手机号
    private String mBindPhone;

    //最后产生之后的铃声路径
    private String mLastCrbtPath;

    //文件保存路径
    private String mSaveLocalUrl;

    //播放器
    private MusicPlayer mPlayer;
    /**
     * The one observer currently polling playback. It is replaced on every new preview, and the
     * observer's main-thread stop step compares itself against this field so that an outdated
     * observer cannot stop a newer preview.
     */
    private CrbtObserverRunnable mObeserverRunnable;

    //进度设置
    private SongCutBar mCutBar;
    private int mPlayingPos;

    //基本参数
    private boolean mIsCrate; //是否是第一次运行
    /**
     * Shared by the download and upload dialogs. Their cancel listeners act only while it is
     * false; the hide methods set it to true, and onResume and showUpLoadDialog reset it to false.
     */
    private boolean mIsHideDialog = false; //是否已隐藏
    /**
     * True between onPause and the next onResume. While it is set, the upload does not start and
     * the success popup is not shown.
     */
    private boolean mIsPause; //是否已暂停
    private int mScreenWidth;

    //当前剪切的时间点
    private int mStartTime; //开始
    private int mEndTime; //结束

    //裁剪完成后的操作 1设置彩铃,2设置本地铃声
    private int mCutType;   //类型

    //全局视图
    private SongFigureView mFigureView;
    private AsyncLoadImage mLoad;

    //对话框信息
    private ProgressDialog mProgressDialog;
    private ProgressDialog mDownloadDialog;
    private ProgressDialog mUploadDialog;
    private N_CustomPopView mCrbtDialog;
    private N_CustomPopView mCrbtUploadDialog;
    private N_CustomPopView mHelpPop;

    //文本信息显示
    private TextView mTvStart;
    private TextView mTvCut;
    private TextView mTvEnd;

    /**
     * Song length in milliseconds from MediaPlayer.getDuration. It stays 0 until preparOnly's
     * prepare completes, and refreshDurationTimeView does nothing while it is 0.
     */
    private int mDuration;
    /**
     * Used only to read the duration. It is released in onPrepared, or in onDestroy if preparation
     * never finished.
     */
    private MediaPlayer mTempPlayer;
    /**
     * True from the start of a cut bar drag until its end. While true, play-line updates from the
     * observer are ignored so the line does not jump under the user's finger.
     */
    private boolean mIsDrag;
    private OnePhoneStateListener mPhoneListener;

    //转码进度轮询
    private boolean mIsNeedShowPop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_cut_main);
        mIsCrate = true;
        Home.pauseServiceMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock is applied on every resume, and background music is paused again in case it
        // restarted while this screen was hidden.
        Home.setGlobalControlIsLock(true);
        mIsHideDialog = false;
        mIsPause = false;
        Home.pauseServiceMusic();
        // Runs once per activity instance. initData must come before initView because initViewInfo
        // reads the song names and mLoad. initRemoteUrl comes last because it may finish the
        // activity or open the download dialog over the built views.
        if (mIsCrate) {
            mIsCrate = false;
            initData();
            initView();
            initListener();
            // A caller-supplied phone number triggers an automatic login when nobody is logged in
            // yet. A null service instance skips the login silently.
            if (!AppTools.isNull(mUsePhone) && !Home.getInstance(this).getHomeModel().isLogin()) {
                AppInitService service = AppInitService.getInstance();
                if (service != null) {
                    service.userLogin("phone_number", mUsePhone, mUsePhone, "", true);
                }
            }
            initRemoteUrl();
        }
    }

    @Override
    protected void onPause() {
        // mIsPause is set before stopping so that upload callbacks arriving during the pause are
        // suppressed. stop() also cancels the observer thread. The preview is not resumed on
        // return; the button is reset so the user has to press play again.
        mIsPause = true;
        stop();
        CommonUI.setViewBackground(this, R.id.iv_play, R.drawable.song_cut_play_s);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The phone listener is unregistered by listening with LISTEN_NONE, and the temporary
        // player is released in case the activity closes before preparation completes.
        Home.setGlobalViewIsLock(false);
        if (mPhoneListener != null) {
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            mPhoneListener = null;
        }
        if (mTempPlayer != null) {
            mTempPlayer.release();
            mTempPlayer = null;
        }
        super.onDestroy();
    }

// ------------------------------------------------- 初始化视图 ----------------------------------------------------

    /**
     * 初始数据源
     */
    private void initData() {
        // With no extras every field stays null, and initRemoteUrl then finishes the activity
        // because neither a local path nor a remote URL exists.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSongName = bundle.getString(KEY_SONG_NAME);
            mSingerName = bundle.getString(KEY_SINGER_NAME);
            mSingerLogo = bundle.getString(KEY_SINGER_LOGO);
            mLocalPath = bundle.getString(KEY_LOCAL_PATH);
            mMediaCode = bundle.getString(KEY_MEDIA_CODE);
            mRemoteUrl = bundle.getString(KEY_REMOTE_URL);
            mUsePhone = bundle.getString(KEY_USE_PHONE);
        }
        mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        mFigureView = (SongFigureView) findViewById(R.id.sfv_figure);
        mCutBar = (SongCutBar) findViewById(R.id.scb_figure);
        mTvStart = (TextView) findViewById(R.id.tv_start);
        mTvCut = (TextView) findViewById(R.id.tv_cut);
        mTvEnd = (TextView) findViewById(R.id.tv_end);

        initCutBar();

        // The waveform area is sized to the full screen width and 60 percent of it in height, for
        // example 720 px wide gives a height of 432 px. If the view has no layout params yet, new
        // ones are created with those sizes.
        mScreenWidth = AppTools.getScreenWidth(this);
        ViewGroup.LayoutParams lp = mFigureView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(mScreenWidth, (int) (mScreenWidth * 0.6));
        } else {
            lp.width = mScreenWidth;
            lp.height = (int) (mScreenWidth * 0.6);
        }
        mFigureView.setLayoutParams(lp);

        initViewInfo();
        initViewControl();
    }

    /**
     * 初始化切换进度条
     */
    private void initCutBar() {
        mCutBar.setRefreshHandler(mCutBarHandler);
    }

    /**
     * 初始化歌曲信息
     */
    private void initViewInfo() {
        // The background bitmap is decoded only to measure its width. The name block is shifted by
        // half that width and padded by five sixths of it, for example a width of 120 px gives a
        // margin of 60 and a left padding of 100. The bitmap is recycled right after.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n_music_play_user_bg_01);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            RelativeLayout songSingerLayout = (RelativeLayout) findViewById(R.id.layout_singer_song);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) songSingerLayout.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = width / 2;
                songSingerLayout.setPadding(width * 5 / 6, songSingerLayout.getPaddingTop(), songSingerLayout.getPaddingRight(), songSingerLayout.getPaddingBottom());
            }

            bitmap.recycle();
        }
        CommonUI.setTextViewString(this, R.id.tv_songname, mSongName);
        CommonUI.setTextViewString(this, R.id.tv_singername, mSingerName);

        if (!AppTools.isNull(mSingerLogo)) {
            // The loader may return a bitmap at once; otherwise it answers later through onLoaded,
            // which installs the same circular drawable.
            Bitmap b = mLoad.load(AppTools.getTagImageUrl(mSingerLogo, 2), mSingerLogo, 0, 0, this);
            if (b != null) {
                ImageView head = (ImageView) findViewById(R.id.n_song_icon);
                head.setImageDrawable(new CircleDrawable(b, getResources().getDimension(R.dimen.normal)));
            }
        }
    }

    /**
     * 初始化播放控制
     */
    private void initViewControl() {
        // The decoded play icon gives the width of one button, and totalWidth counts two buttons.
        // Each button gets a left margin of one third of the leftover width, for example (720 - 2
        // × 100) / 3 = 173 px on a 720 px screen.
        Bitmap playBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.song_cut_play);
        if (playBitmap != null) {
            int totalWidth = playBitmap.getWidth() * 2;

            ImageView playImage = (ImageView) findViewById(R.id.iv_play);
            ImageView saveImage = (ImageView) findViewById(R.id.iv_save);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playImage.getLayoutParams();
            if (lp != null) lp.leftMargin = (mScreenWidth - totalWidth) / 3;
            playImage.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) saveImage.getLayoutParams();
            if (lp1 != null) lp1.leftMargin = (mScreenWidth - totalWidth) / 3;
            saveImage.setLayoutParams(lp1);

            playBitmap.recycle();
        }
    }

    /**
     * 帮助对话框
     */
    private void initHelpPopWindow() {
        // The help popup is built once and reused; later calls only show it again if it is hidden.
        if (mHelpPop == null) {
            mHelpPop = new N_CustomPopView(this, R.style.noTitleDialog);
            mHelpPop.setPopType(0);
            mHelpPop.setClickListener(mHelpClickListener);
            mHelpPop.setTitleString("彩铃帮助");
            mHelpPop.setIsShowControl(false);

            ArrayList<String> list = new ArrayList<>();
            list.add("1.选择要编辑的录音，点击【彩铃】");
            list.add("2.调节音轨上节点，确定裁剪区域（48S）");
            list.add("3.点击【播放】，试听确认无误后，点击【完成】设置彩铃");
            list.add("注：彩铃业务仅限中国电信用户使用，产生的所有费用均由电信代收，具体资费标准见电信计费短信或拨打客服热线：10000");
            mHelpPop.setHintString(list, -1);
        }
        if (!mHelpPop.isShowing()) {
            mHelpPop.show();
        }
    }

    /**
     * 初始化控制
     */
    private void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
        CommonUI.setViewOnClick(this, R.id.iv_help, this);
        CommonUI.setViewOnClick(this, R.id.iv_crbt, this);
        CommonUI.setViewOnClick(this, R.id.iv_play, this);
        CommonUI.setViewOnClick(this, R.id.iv_save, this);
        CommonUI.setViewOnClick(this, R.id.iv_ring, this);
    }

    /**
     * 控制事件
     */
    @Override
    public void onClick(View v) {
        // Clicks on the save button start the ringback flow through onClickCrbt, and clicks on the
        // play button toggle the preview.
        switch (v.getId()) {
            case R.id.iv_menu: {
                onBackPressed();
                break;
            }
            case R.id.iv_help: {
                initHelpPopWindow();
                break;
            }
            case R.id.iv_save: {
                onClickCrbt();
                break;
            }
            case R.id.iv_play: {
                onClickControl();
                break;
            }
        }
    }

    /**
     * 电话监听
     */
    private void createPhoneListener() {
        // Registered from initContext, so it exists only once a playable file is known. onDestroy
        // unregisters it.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneListener = new OnePhoneStateListener();
        telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

// ------------------------------------------------- 播放控制 ----------------------------------------------------

    /**
     * 创建播放状态监听器
     */
    protected void createPlayObeserver() {
        // Cancelling only clears the old runnable's flag; its thread exits after its current 300
        // ms sleep. Replacing the field right away makes the old thread fail the identity check if
        // it also reaches the end.
        if (mObeserverRunnable != null) {
            mObeserverRunnable.cancel();
            mObeserverRunnable = null;
        }
        mObeserverRunnable = new CrbtObserverRunnable();
        Thread thread = new Thread(mObeserverRunnable);
        thread.start();
    }

    /**
     * 停止播放状态监听器
     */
    private void releasePlayObserver() {
        // Called from stop(), so every stop or pause-by-stop also ends polling.
        if (mObeserverRunnable != null) {
            mObeserverRunnable.cancel();
            mObeserverRunnable = null;
        }
    }

    /**
     * 初始远程路径
     */
    private void initRemoteUrl() {
        // Decides the playback source. An explicit local path is used directly. A remote URL is
        // checked against the cache and is either used or downloaded. With neither, the activity
        // finishes. isMusicLocalSaved also sets mSaveLocalUrl, which startDownLoadFile then uses
        // as its target.
        if (mLocalPath == null) {
            if (mRemoteUrl != null) {
                boolean isLoaded = isMusicLocalSaved(mRemoteUrl);
                if (isLoaded) {
                    initContext();
                } else {
                    startDownLoadFile(mRemoteUrl);
                }
            } else {
                finish();
            }
        } else {
            initContext();
        }
    }

    /**
     * 初始化现场
     */
    private void initContext() {
        // Runs after a local file exists, either at once or from onCompletion after a download.
        // The player and phone listener are created before the duration is read, so the cut bar
        // can be used as soon as the duration arrives.
        initPlayer();
        createPhoneListener();
        preparOnly(mLocalPath);
    }

// ------------------------------------------------- 快剪控制 ----------------------------------------------------

    /**
     * 单击事件 - 彩铃
     */
    private void onClickCrbt() {
        // After a cut exists for the current selection the ringback flow starts directly.
        // Otherwise a cut is made with type 1, and m_transformHandler calls setCrbtRing when it
        // finishes.
        if (mLastCrbtPath != null) {
            setCrbtRing();
        } else {
            mCutType = 1;
            cutCrbt();
        }
    }

    /**
     * 单击事件 - 播放
     */
    private void onClickControl() {
        // Chooses by player status: a paused preview continues, a playing one pauses, and any
        // other status starts a new 48-second preview from the cut bar's start. For example, a
        // start of 75 s plays from 75000 ms, sets the end to 123 s and shows the labels 01:15 and
        // 02:03.
        if (mPlayer != null) {
            int status = mPlayer.getStatus();
            if (status == MusicPlayer.STATUS_PAUSE) {
                continueI();
                CommonUI.setViewBackground(this, R.id.iv_play, R.drawable.song_cut_pause_s);
            } else if (status == MusicPlayer.STATUS_PLAYING) {
                pause();
                CommonUI.setViewBackground(this, R.id.iv_play, R.drawable.song_cut_play_s);
            } else {
                if (mLocalPath != null && mCutBar != null) {
                    mStartTime = mCutBar.getCurrentStartTime();
                    mEndTime = mStartTime + 48;
                    playOnTime(mLocalPath, mStartTime * 1000);
                    CommonUI.setViewBackground(this, R.id.iv_play, R.drawable.song_cut_pause_s);
                    // The observer is created after playOnTime because playOnTime calls stop(),
                    // which would cancel an observer created before it.
                    createPlayObeserver();

                    int pos = mCutBar.getCurrentStartX();
                    int end = mCutBar.getCurrentEndX();
                    if (mFigureView != null) {
                        mFigureView.changMasking(pos, end);
                        mFigureView.changePlaying(pos, false);
                    }

                    if (mTvStart != null && mTvEnd != null) {
                        String p = String.format("%02d:%02d", mStartTime / 60, mStartTime % 60);
                        String e = String.format("%02d:%02d", mEndTime / 60, mEndTime % 60);
                        mTvStart.setText(p);
                        mTvEnd.setText(e);
                    }
                }
            }
        }
    }

    private void onClickSave() {
        if (mLastCrbtPath != null) {
            Home.showTost("当前片段已经保存");
        } else {
            cutCrbt();
        }
    }

    private void onClickRing() {
        if (mLastCrbtPath != null) {
            setLocalRing();
        } else {
            mCutType = 2;
            cutCrbt();
        }
    }

    /**
     * 设定彩铃
     */
    private void setCrbtRing() {
        // A caller-supplied phone number is checked right away with both status queries sent
        // together. Otherwise a logged-in user goes through the bound-account lookup first. With
        // neither, nothing happens. The two answers may arrive in any order; see the response
        // handler.
        String userID = Home.getInstance(this).getHomeModel().getUserId();
        if (!AppTools.isNull(mUsePhone)) {
            queryIsCrbtUser(userID, mUsePhone);
            queryIsCrbtDIY(userID, mUsePhone, DIY_BUSINESS_TYPE);
        } else if (!AppTools.isNull(userID)) {
            queryAccountBound();
        }
    }

    /**
     * 设定本地铃声
     */
    private void setLocalRing() {
        // Applies the finished cut file as the device ringtone through AppRingManager, and only
        // when a cut path exists.
        AppRingManager ringManager = new AppRingManager();
        if (ringManager != null && mLastCrbtPath != null) {
            ringManager.setMyRingtone(this, mLastCrbtPath);
        }
    }

    /**
     * startServiceToTransform sets mLastCrbtPath and the cut times before the progress dialog
     * appears. The loop flag must be true before the polling thread starts, or the thread would
     * skip its loop and report completion at once.
     */
    private void cutCrbt() {
        startServiceToTransform();
        showProgressDialog();
        mIsNeedShowPop = true;
        new Thread(transformRunnable).start();
    }

    /**
     * 启动裁剪音乐的服务
     */
    private void startServiceToTransform() {
        // Times go to the service in milliseconds. For example, a start of 30 s and an interval of
        // 48000 ms give an end of 78 s and extras of 30000 and 78000. The output name is the
        // current time in milliseconds, so every cut writes a new file in the record directory.
        if (mLocalPath != null) {
            Intent transformService = new Intent(this, AutoCrbtTransformService.class);
            Bundle bundle = new Bundle();
            if (mCutBar != null) {
                mStartTime = mCutBar.getCurrentStartTime();
                mEndTime = mStartTime + mCutBar.getCurrentInterval() / 1000;
            }
            /** 开始、结束位置，ms */
            bundle.putInt("crbt_start_time", (mStartTime) * 1000);
            bundle.putInt("crbt_end_time", (mEndTime) * 1000);

            /** 截取源文件路径 */
            bundle.putString("crbt_source_file", mLocalPath);

            /** 截取后保存路径 */
            mLastCrbtPath = HomeConstant.getRecordDir() + "/" + System.currentTimeMillis() + ".wav";
            bundle.putString("crbt_save_file", mLastCrbtPath);
            transformService.putExtras(bundle);
            startService(transformService);
        }
    }

    /**
     * 显示进度条对话框
     */
    private void showProgressDialog() {
        // The dialog is built once with progress 0 of 100; later cuts reuse it and show it again
        // if it is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, R.style.noTitleDialog);
            mProgressDialog.setIsShowControl(false);
            mProgressDialog.setTitleString("正在为您处理，请稍后");
            mProgressDialog.setProgress(0, 100);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /** 隐藏进度条对话框 */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 刷新进度条对话框
     */
    private void setDialogProgress(int position, int total) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(position, total);
        }
    }

    /**
     * 保存彩铃到本地. 在转码后
     */
    private void saveCrbt() {
        // 保存设置的彩铃到本地
        CrbtListStorage storage = new CrbtListStorage();
        CrbtListStorageUnit unit = new CrbtListStorageUnit();
        unit.m_local_works_id = System.currentTimeMillis();
        unit.m_crbtname = mSongName;
        unit.m_filename = mLastCrbtPath;
        unit.m_isUsing = "false";
        unit.m_singername = mSingerName;
        unit.m_songname = mSongName;
        unit.m_timeStamp = CommonTools.dataFormat(System.currentTimeMillis());
        storage.saveCrbt(unit);
        Home.showTost("彩铃完成保存");
    }

    /**
     * <设置彩铃> 第一步：查询绑定手机号
     */
    private void queryAccountBound() {
        // Needs a user with both an id and a name. A phone number cached for that user id skips
        // the server request. Otherwise the bound-account list is requested, and its answer
        // arrives in onHttpRespondContent under CMD_QUERY_BOUND_LIST, which passes the list to
        // refreshBoundList.
        UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
        if (userInfo != null) {
            String userID = userInfo.m_user_id;
            String loginName = userInfo.m_user_name;
            if (userID != null && loginName != null) {
                String user_id = userInfo.m_user_id;
                JsonLocalCache jCache = JsonLocalCache.getInstance();
                if (jCache != null) {
                    mBindPhone = jCache.getData(user_id);
                }
                // The cache answers "" for a user it holds no phone for.
                if (!AppTools.isNull(mBindPhone)) {
                    //如果已经获取绑定用户，则直接查询用户彩铃业务开通情况：
                    queryIsCrbtUser(userID, mBindPhone);
                    queryIsCrbtDIY(userID, mBindPhone, DIY_BUSINESS_TYPE);
                } else {
                    //未获取绑定用户，则先查询绑定用户：
                    Home.showProgressView(this);
                    Home.getInstance(this).getHomeInterface().queryBoundList(this, userID, loginName, this);
                }
            }
        }
    }

    /**
     * <设置彩铃> 第一步：刷新手机号列表
     */
    private void refreshBoundList(ArrayList<BoundInfo> boundList) {
        // 拿到用户绑定手机号，其中Partner域为 "phone_number"
        boolean isBound = false;
        // Scans every entry, so when several entries have the "phone_number" partner the last one
        // wins. An empty list, or one without such an entry, ends with the failure toast.
        int size = boundList.size();
        for (int i = 0; i < size; i++) {
            BoundInfo bound = boundList.get(i);
            if (bound != null) {
                if ("phone_number".equals(bound.m_partner)) {
                    mBindPhone = bound.m_uid;
                    isBound = true;
                }
            }
        }
        if (!isBound) {
            Home.showTost("设置彩铃出现异常，请稍后再试");
        } else {
            // 第一步：查询到这个用户的手机号后，需要查出来该用户是否彩铃用户，彩铃业务开通情况
            String userID = Home.getInstance(this).getHomeModel().getUserId();

            if (!AppTools.isNull(userID) && !AppTools.isNull(mBindPhone)) {
                queryIsCrbtUser(userID, mBindPhone);
                queryIsCrbtDIY(userID, mBindPhone, DIY_BUSINESS_TYPE);
            }
        }
    }

    /** <设置彩铃> 第二步：查询彩铃用户 */
    private void queryIsCrbtUser(String userID, String phone) {
        // Both flags of the pair are reset before sending, so a result from an earlier round
        // cannot be combined with the new DIY answer. A null phone sends nothing and shows no
        // progress view; a null user id is sent as "".
        if (phone != null) {
            mIsCrbtUser = false;
            mIsCrbtUserBack = false;
            Home.showProgressView(this);
            if (userID == null) {
                userID = "";
            }
            Home.getInstance(this).getHomeInterface().queryIsCrbtUser(this, userID, phone, this);
        }
    }

    /** <设置彩铃> 第三步：查询是否彩铃DIY用户 */
    private void queryIsCrbtDIY(String userID, String phone, int sourceType) {
        // Mirrors queryIsCrbtUser for the DIY service. sourceType is DIY_BUSINESS_TYPE at every
        // call shown here.
        if (phone != null) {
            mIsCrbtDIY = false;
            mIsCrbtDIYBack = false;
            Home.showProgressView(this);
            if (userID == null) {
                userID = "";
            }
            Home.getInstance(this).getHomeInterface().queryUserIsCrbted(this, userID, phone, sourceType, this);
        }
    }

    /** <设置彩铃> 第四步：发送彩铃业务下发验证码 */
    private void sendSubscribeSms(String userID, String phone) {
        // Asks the server to send the verification code. The answer, under CMD_SEND_SUBSCRIBE_SMS,
        // only shows a toast.
        if (phone != null) {
            Home.showProgressView(this);
            if (userID == null) {
                userID = "";
            }
            Home.getInstance(this).getHomeInterface().sendSubscribeSms(this, userID, phone, this);
        }
    }

    /** <设置彩铃> 第五步：开通彩铃用户业务 */
    private void openCrbtUser(String userID, String phone, String randomKey) {
        // randomKey is the six-character code the user typed into the dialog. The answer arrives
        // under CMD_ORDING_SUBSCRIBE, which may go on to open the DIY service.
        if (phone != null && randomKey != null) {
            Home.showProgressView(this);
            if (userID == null) {
                userID = "";
            }
            Home.getInstance(this).getHomeInterface().ordingSubscribe(this, userID, phone, randomKey, this);
        }
    }

    /** <设置彩铃> 第六步：开通DIY彩铃业务 */
    private void openCrbtDIY(String userID, String phone, int diyDefault, int keyType, int gift, int businessType) {
        // Every call shown passes 2, 0, 0 and DIY_BUSINESS_TYPE. The answer arrives under
        // CMD_SET_USER_OPEN_CRBT.
        if (phone != null) {
            Home.showProgressView(this);
            if (userID == null) {
                userID = "";
            }
            Home.getInstance(this).getHomeInterface()
                    .setUserOpenCrbt(this, userID, phone, diyDefault, keyType, gift, businessType, this);
        }
    }

    /**
     * Skipped entirely while paused. Otherwise the upload dialog is shown and message 1 is sent to
     * mUploadCrbtHandler, which performs the upload.
     */
    private void startUploadUserCrbt() {
        if (!mIsPause) {
            showUpLoadDialog();
            AppTools.sendHnalderMessage(mUploadCrbtHandler, 1, null, 0, 0, 500, false);
        }
    }

    /** <设置彩铃> 第七步：上传个人彩铃内容 */
    private void uploadCrbt(String userID, int opDeflt, String ringname, String phone, String proviceId, String songCode, String filename) {
        // This activity is passed both as the response listener and as the progress listener, so
        // upload progress reaches onProgressChange(int, int). The three-argument
        // onHttpRespondContent is the branch that handles CMD_UPLOAD_USER_CRBT and closes the
        // upload dialog.
        if (userID == null) {
            userID = "";
        }
        Home.getInstance(this).getHomeInterface().upLoadUserCrbt(this, userID, opDeflt, ringname, phone, this, proviceId, songCode, filename, this);
    }

    /**
     * 开通彩铃业务对话框 0都未开通,1未开通彩铃,2未开通DIY
     */
    private void showCrbtDialog(final int type) {
        // Type 0 means neither service is open, 1 means the ringback service is missing and 2
        // means only DIY is missing. Types 0 and 1 use pop type 4 with the SMS-code controls, and
        // type 2 uses pop type 2. The click listener is rebuilt on every call so it captures the
        // current type.
        if (mCrbtDialog == null) {
            mCrbtDialog = new N_CustomPopView(this, R.style.noTitleDialog);
        }
        if (mCrbtDialog.isShowing()) {
            mCrbtDialog.dismiss();
        }
        if (type == 0 || type == 1) {
            mCrbtDialog.setPopType(4);
        } else if (type == 2) {
            mCrbtDialog.setPopType(2);
        }
        mCrbtDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_cancel:
                    case R.id.tv_cancel: {
                        mCrbtDialog.dismiss();
                        break;
                    }
                    // Sends the SMS to the bound phone when there is one, otherwise to the
                    // caller-supplied phone.
                    case R.id.tv_get_verify: { // 发送彩铃业务短信
                        String userID = Home.getInstance(CrbtCutActivity.this).getHomeModel().getUserId();
                        if (!AppTools.isNull(mBindPhone)) {
                            sendSubscribeSms(userID, mBindPhone);
                        } else {
                            sendSubscribeSms(userID, mUsePhone);
                        }
                        break;
                    }
                    case R.id.tv_sure: { // 确认
                        mCrbtDialog.dismiss();
                        // The dialog is dismissed before the code is checked. An empty code or one
                        // whose length is not exactly six, such as "12345", only shows a toast.
                        if (type == 0 || type == 1) {
                            // 开通彩铃业务
                            String subscribe = mCrbtDialog.getVerifyEditText();
                            if (subscribe != null && !"".equals(subscribe)) {
                                if (subscribe.length() != 6) {
                                    Home.showTost("请输入正确的六位验证码");
                                    break;
                                }
                                String userID = Home.getInstance(CrbtCutActivity.this).getHomeModel().getUserId();
                                if (!AppTools.isNull(mBindPhone)) {
                                    openCrbtUser(userID, mBindPhone, subscribe);
                                } else {
                                    openCrbtUser(userID, mUsePhone, subscribe);
                                }
                            } else {
                                Home.showTost("输入验证码不能为空");
                            }
                        } else if (type == 2) {
                            // 开通彩铃DIY业务
                            String userID = Home.getInstance(CrbtCutActivity.this).getHomeModel().getUserId();
                            if (!AppTools.isNull(mBindPhone)) {
                                openCrbtDIY(userID, mBindPhone, 2, 0, 0, DIY_BUSINESS_TYPE);
                            } else {
                                openCrbtDIY(userID, mUsePhone, 2, 0, 0, DIY_BUSINESS_TYPE);
                            }
                        }
                        break;
                    }
                }
            }
        });
        ArrayList<String> list = new ArrayList<>();
        if (type == 0 || type == 1) {
            mCrbtDialog.setTitleString("开通彩铃业务");
            if (type == 0) {
                list.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，彩铃DIY业务费5元/月，是否立即开通？");
            } else if (type == 1) {
                list.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，是否立即开通？");
            }
        } else if (type == 2) {
            mCrbtDialog.setTitleString("开通DIY业务");
            list.add("您尚未开通彩铃DIY业务，彩铃DIY业务费5元/月，是否立即开通？");
        }

        mCrbtDialog.setHintString(list, 1);
        mCrbtDialog.setIsShowControl(false);
        mCrbtDialog.show();
    }

    /**
     * Shown after a successful upload; both buttons only close it.
     */
    private void initCrbtUploadDialog() {
        if (mCrbtUploadDialog == null) {
            mCrbtUploadDialog = new N_CustomPopView(this, R.style.noTitleDialog);
        }
        if (mCrbtUploadDialog.isShowing()) {
            mCrbtUploadDialog.dismiss();
        }
        mCrbtUploadDialog.setPopType(1);
        mCrbtUploadDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_cancel: {
                        mCrbtUploadDialog.dismiss();
                        break;
                    }
                    case R.id.tv_sure: { // 确认
                        mCrbtUploadDialog.dismiss();
                        break;
                    }
                }
            }
        });
        mCrbtUploadDialog.setTitleString("彩铃帮助");
        mCrbtUploadDialog.setIsShowControl(false);
        ArrayList<String> list = new ArrayList<>();
        list.add("彩铃提交成功,审核结果将在24小时内以短信告知。");
        mCrbtUploadDialog.setHintString(list, 1);
        mCrbtUploadDialog.show();
    }

    /**
     * Created on the main thread, so the upload starts from there. The caller-supplied phone takes
     * priority over the bound phone here. The upload sends the song name as the ring name, the
     * media code from the intent and the cut file path.
     */
    private Handler mUploadCrbtHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 1) {
                    String userID = Home.getInstance(CrbtCutActivity.this).getHomeModel().getUserId();
                    String phone;
                    if (!AppTools.isNull(mUsePhone)) {
                        phone = mUsePhone;
                    } else {
                        phone = mBindPhone;
                    }
                    uploadCrbt(userID, 2, mSongName, phone, PROVICE_ID, mMediaCode, mLastCrbtPath);
                }
            }
        }
    };

// --------------------------------------- 响应之后查询和获取 -----------------------------------------

    /**
     * 刷新播放时间显示
     */
    private void refreshDurationTimeView() {
        // Called once the duration is known. It passes the duration to the cut bar and the
        // waveform, masks the initial selection, and fills the labels with the "s" suffix for the
        // 48-second window.
        if (mDuration > 0 && mCutBar != null) {
            mCutBar.setDuration(mDuration);
            int start = mCutBar.getCurrentStartX();
            int end = mCutBar.getCurrentEndX();
            if (mFigureView != null) {
                mFigureView.setDuration(mDuration);
                mFigureView.changMasking(start, end);
                mFigureView.changePlaying(start, false);
            }

            mStartTime = mCutBar.getCurrentStartTime();
            mEndTime = mStartTime + 48;

            if (mTvStart != null && mTvEnd != null) {
                String pos = String.format("%02d:%02d", mStartTime / 60, mStartTime % 60);
                String e = String.format("%02d:%02d", mEndTime / 60, mEndTime % 60);
                mTvStart.setText(pos + "s");
                mTvEnd.setText(e + "s");
            }
        }
    }

    /**
     * 刷新播放线
     */
    private void refreshPlayingLine(int time) {
        // Ignored while a drag is in progress and for a time of 0, which keeps the line at the
        // selection start.
        if (mFigureView != null && mIsDrag == false && time != 0) {
            mFigureView.changePlaying(time, true);
        }
    }

// --------------------------------------- 音乐文件下载 -----------------------------------------

    /**
     * 初始播放器
     */
    private void initPlayer() {
        // Completion is reported to mCompletionHandler, which resets the play button.
        mPlayer = new MusicPlayer();
        mPlayer.setHandler(mCompletionHandler);
    }

    /**
     * A separate MediaPlayer is prepared asynchronously only to read the length, and it is
     * released in onPrepared. Any exception is printed and leaves mDuration at 0, so the cut bar
     * and labels are never sized.
     */
    private void preparOnly(String url) {
        if (!AppTools.isNull(url)) {
            mTempPlayer = new MediaPlayer();
            mTempPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mDuration = mTempPlayer.getDuration();
                    refreshDurationTimeView();
                    mTempPlayer.release();
                    mTempPlayer = null;
                }
            });
            mTempPlayer.reset();
            try {
                mTempPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mTempPlayer.setScreenOnWhilePlaying(true);
                mTempPlayer.setDataSource(url);
                mTempPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void play(final String url) {
        stop();
        if (mPlayer != null && url != null) {
            mPlayer.play(url);
        }
    }

    /**
     * stop() runs first and also cancels the observer, so callers must create a new observer after
     * this call, not before. The position is in milliseconds.
     */
    private void playOnTime(String url, int position) {
        stop();
        if (mPlayer != null && url != null) {
            mPlayer.positionPlay(url, position);
        }
    }

    private void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    private void continueI() {
        if (mPlayer != null) {
            mPlayer.continuePlay();
        }
    }

    /**
     * The observer is cancelled before the player stops, so no late progress or end message refers
     * to a stopped preview.
     */
    private void stop() {
        releasePlayObserver();
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * 初始远程检查
     */
    private boolean isMusicLocalSaved(String url) {
        // The cache name is the MD5 of the text between the last "/" and the last ".", followed by
        // the original extension; for example ".../song.mp3" maps to cacheDir/md5("song").mp3.
        // mSaveLocalUrl is set whenever that text is non-empty, and mLocalPath is set only when
        // the file already exists.
        boolean result = false;
        if (!AppTools.isNull(url)) {
            int ld = url.lastIndexOf("/");
            int lc = url.lastIndexOf(".");
            String tag = url.substring(ld + 1, lc);
            String tail = url.substring(lc + 1);
            if (!AppTools.isNull(tag)) {
                mSaveLocalUrl = HomeConstant.getCacheDir() + "/" + CommonTools.md5(tag) + "." + tail;
                File lFile = new File(mSaveLocalUrl);
                if (lFile.exists()) {
                    mLocalPath = mSaveLocalUrl;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 删除本地缓存文件
     */
    private void deleteLocalSaved(String url) {
        if (!AppTools.isNull(url)) {
            int ld = url.lastIndexOf("/");
            int lc = url.lastIndexOf(".");
            String tag = url.substring(ld + 1, lc);
            String tail = url.substring(lc + 1);

            if (!AppTools.isNull(tag)) {
                // The name is derived the same way as in isMusicLocalSaved, so this targets the
                // same cache file. The file is deleted at once.
                mSaveLocalUrl = HomeConstant.getCacheDir() + "/" + CommonTools.md5(tag) + "." + tail;
                File lFile = new File(mSaveLocalUrl);
                lFile.delete();
            }
        }
    }

    /**
     * 开始下载远程文件
     */
    private void startDownLoadFile(String remoteUrl) {
        // The target is mSaveLocalUrl, computed by isMusicLocalSaved just before. The dialog is
        // shown after the thread starts; progress and the outcome come back through
        // onProgressChange(int), onCompletion and onException().
        if (!AppTools.isNull(remoteUrl)) {
            FileDownloadThread downloadThread = new FileDownloadThread(remoteUrl, mSaveLocalUrl, 0, this);
            downloadThread.start();
            showDownLoadDialog();
        }
    }

    private void showDownLoadDialog() {
        // Cancelling the dialog while mIsHideDialog is false deletes the partial cache file and
        // leaves the screen. The listener is attached once, when the dialog is built.
        if (mDownloadDialog == null) {
            mDownloadDialog = new ProgressDialog(this, R.style.noTitleDialog);
            mDownloadDialog.setIsShowControl(false);
            mDownloadDialog.setTitleString("正在为您缓存，请稍后");
            mDownloadDialog.setProgress(0, 100);
            mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mIsHideDialog == false) {
                        deleteLocalSaved(mRemoteUrl);
                        onBackPressed();
                    }
                }
            });
        }
        if (!mDownloadDialog.isShowing()) {
            mDownloadDialog.show();
        }
    }

    /**
     * 隐藏对话框
     */
    private void hideDownLoadDialog() {
        // Setting the flag stops the cancel listener from deleting the now complete file if a
        // cancel arrives later.
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
        }
        mIsHideDialog = true;
    }

    private void setDownloadProgress(int position, int total) {
        if (mDownloadDialog != null) {
            mDownloadDialog.setProgress(position, total);
        }
    }

    /**
     * Each call clears the hide flag and resets progress to 0 of 100, because the dialog is reused
     * across uploads. Cancelling while the flag is false stops both connection types.
     */
    private void showUpLoadDialog() {
        if (mUploadDialog == null) {
            mUploadDialog = new ProgressDialog(this, R.style.noTitleDialog);
            mUploadDialog.setIsShowControl(false);
            mUploadDialog.setTitleString("正在为您上传，请稍后");
            mUploadDialog.setProgress(0, 100);
            mUploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mIsHideDialog == false) {
                        Home.getInstance(CrbtCutActivity.this).getHomeInterface().stopConnect();
                        Home.getInstance(CrbtCutActivity.this).getHomeInterface().stopLightConect();
                    }
                }
            });
        }
        mIsHideDialog = false;
        if (!mUploadDialog.isShowing()) {
            mUploadDialog.show();
        }
        mUploadDialog.setProgress(0, 100);
    }

    /**
     * 隐藏对话框
     */
    private void hideUpLoadDialog() {
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
        }
        mIsHideDialog = true;
    }

    private void setUploadProgress(int position, int total) {
        if (mUploadDialog != null) {
            mUploadDialog.setProgress(position, total);
        }
    }

// ------------------------------------------------- 音乐下载事件 ----------------------------------------------------

    @Override
    public void onProgressChange(int percent) {
        // The download reports whole percentages, so the total is fixed at 100.
        setDownloadProgress(percent, 100);
    }

    @Override
    public void onCompletion() {
        // The cache file becomes the playback source, and setup continues exactly as for a file
        // that was already cached.
        hideDownLoadDialog();
        mLocalPath = mSaveLocalUrl;
        initContext();
    }

    @Override
    public void onException() {
        // The partial cache file is removed so a later visit does not treat it as a complete
        // download.
        hideDownLoadDialog();
        deleteLocalSaved(mRemoteUrl);
        Home.showTost("下载出现异常,请稍后再试");
        onBackPressed();
    }

// ------------------------------------------------- 加载图片 ----------------------------------------------------

    @Override
    public void onLoaded(Bitmap bitmap, Object tag) {
        // A bitmap that arrives after initViewInfo gets the same circular treatment. Calls with a
        // null bitmap or tag are ignored.
        if (bitmap != null && tag != null) {
            ImageView head = (ImageView) findViewById(R.id.n_song_icon);
            head.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.normal)));
        }
    }

// ------------------------------------------------- 设定彩铃 ----------------------------------------------------

    private static final int DIY_BUSINESS_TYPE = 6; //彩铃
    private static final String PROVICE_ID = "00";

    /**
     * 彩铃业务 - "是否彩铃用户"
     */
    private boolean mIsCrbtUser; //是否是彩铃用户
    private boolean mIsCrbtUserBack; //是否已经返回
    private boolean mIsCrbtDIY;
    private boolean mIsCrbtDIYBack;

// ------------------------------------------------- 内部类 ----------------------------------------------------

    private class CrbtObserverRunnable implements Runnable {
        /**
         * Volatile because cancel() is called from the main thread while run() reads the flag on
         * the worker thread.
         */
        private volatile boolean mIsRunnable;

        public CrbtObserverRunnable() {
            mIsRunnable = true;
        }

        private void cancel() {
            mIsRunnable = false;
        }

        @Override
        public void run() {
            // Polls every 300 ms and sends message 2 with the current time in milliseconds to move
            // the play line. For example, with mEndTime 123 the preview ends once the time reaches
            // 123000. An interrupted sleep is only printed and the loop goes on.
            while (mIsRunnable) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mPlayer != null) {
                    int time = mPlayer.getCurrentTime();
                    if (time >= mEndTime * 1000) {
                        // The loop ends after this pass. The stop runs on the main thread and only
                        // while this runnable is still the current observer.
                        cancel();
                        // mRefreshHandler was created on the main thread, so the posted stop and
                        // the icon message run on the UI thread rather than on this worker.
                        mRefreshHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mObeserverRunnable == CrbtObserverRunnable.this) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    mRefreshHandler.sendMessage(msg);
                                    stop();
                                }
                            }
                        });
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.arg1 = time;
                        mRefreshHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Only the ringing state is handled: if a preview is playing, the button is reset and the
     * player paused. Pausing does not cancel the observer, so its polling continues.
     */
    private class OnePhoneStateListener extends PhoneStateListener {

        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: { //打入电话
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        mRefreshHandler.sendMessage(msg);
                        pause();
                    }
                    break;
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

// ------------------------------------------------- 对话框事件 ----------------------------------------------------

    private View.OnClickListener mHelpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the close button is handled; other clicks inside the help popup do nothing.
            switch (v.getId()) {
                case R.id.iv_cancel: {
                    if (mHelpPop != null) {
                        mHelpPop.dismiss();
                    }
                    break;
                }
            }
        }
    };

// ------------------------------------------------- 界面响应事件 ----------------------------------------------------

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // Handles only the upload result. A parse error or a non-zero result shows the system
        // error toast. The success popup is skipped while paused, but the dialog is closed either
        // way.
        if (what == KalaOKProtocol.CMD_UPLOAD_USER_CRBT) {
            hideUpLoadDialog();
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0) {
                if (rsp.result == 0) {
                    if (!mIsPause) {
                        initCrbtUploadDialog();
                    }
                } else {
                    Home.showTost(R.string.system_error);
                }
            } else {
                Home.showTost(R.string.system_error);
            }
        }
    }

    @Override
    public void onProgressChange(int position, int total) {
        // Progress with a total of 0 or less is dropped, which also avoids a division inside the
        // dialog for unknown lengths.
        if(total > 0) {
            setUploadProgress(position, total);
        }
    }

    @Override
    public void onException(int what, Exception e) {
        hideUpLoadDialog();
        Home.showTost("操作失败,请稍后再试");
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        IMLogUtils.d(CrbtCutActivity.class, content);

        // The bound-list answer hides the progress view itself, because it is the only request in
        // flight at that stage.
        if (KalaOKProtocol.CMD_QUERY_BOUND_LIST == what) {
            Home.hideProgressView();
            QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error == 0) { // 已经取得
                if (rsp.result == 0) {
                    // 拿到用户绑定手机号，其中Partner域为 "phone_number"
                    refreshBoundList(rsp.m_userBoundList);
                } else {
                    Home.showTost("设置彩铃出现异常，请稍后再试");
                }
            } else { // 未取得
                Home.showTost("设置彩铃出现异常，请稍后再试");
            }
        } else if (KalaOKProtocol.CMD_QUERY_IS_CRBT_USER == what) {
            // A parse error is not checked here, so the branch depends on whatever result the
            // package holds afterwards. Result 0 means the ringback service is active: if DIY is
            // active too and a cut exists the upload starts, otherwise the DIY dialog opens.
            // Result 1 picks dialog 1 or 0 by the DIY flag. Any other value only shows a toast.
            mIsCrbtUserBack = true;
            GeneralResponse rsp = new GeneralResponse();
            JSONParser.parse(content, rsp);
            if (rsp.result == 0) {
                mIsCrbtUser = true;
                if (mIsCrbtDIYBack) {
                    Home.hideProgressView();
                    if (mIsCrbtDIY) {
                        if (mLastCrbtPath != null) {
                            startUploadUserCrbt();
                        }
                    } else {
                        showCrbtDialog(2);
                    }
                }
            } else if (rsp.result == 1) {
                mIsCrbtUser = false;
                if (mIsCrbtDIYBack) {
                    Home.hideProgressView();
                    if (mIsCrbtDIY) { //只开通彩铃DIY用户
                        showCrbtDialog(1);
                    } else { //都没有开通
                        showCrbtDialog(0);
                    }
                }
            } else {
                Home.showTost("彩铃业务查询失败,请稍后再试");
            }
        } else if (KalaOKProtocol.CMD_QUERY_USER_IS_CRBTED == what) {
            // Mirror of the previous branch for DIY. Result 0 together with an active ringback
            // service starts the upload, while an inactive one opens dialog 1; result 1 opens
            // dialog 2 or 0.
            mIsCrbtDIYBack = true;
            QueryUserIsCrbtedResponsePackage rsp = new QueryUserIsCrbtedResponsePackage();
            JSONParser.parse(content, rsp);
            if (rsp.result == 0) {
                mIsCrbtDIY = true;
                if (mIsCrbtUserBack) {
                    Home.hideProgressView();
                    if (mIsCrbtUser) {
                        if (mLastCrbtPath != null) {
                            startUploadUserCrbt();
                        }
                    } else {
                        showCrbtDialog(1);
                    }
                }
            } else if (rsp.result == 1) {
                mIsCrbtDIY = false;
                if (mIsCrbtUserBack) {
                    Home.hideProgressView();
                    if (mIsCrbtUser) { //已开通彩铃业务，未开通DIY
                        showCrbtDialog(2);
                    } else { //都没有
                        showCrbtDialog(0);
                    }
                }
            } else {
                Home.showTost("彩铃业务查询失败,请稍后再试");
            }
        } else if (KalaOKProtocol.CMD_SET_USER_OPEN_CRBT == what) {
            Home.hideProgressView();
            GeneralResponse rsp = new GeneralResponse();
            JSONParser.parse(content, rsp);
            // Results 0 and 2 both count as DIY opened. The upload starts only if the ringback
            // service is also known to be active and a cut exists.
            if (rsp.result == 2 || rsp.result == 0) {
                mIsCrbtDIY = true;
                if (mIsCrbtUser) {
                    if (mLastCrbtPath != null) {
                        startUploadUserCrbt();
                    }
                }
            } else {
                Home.showTost("开通彩铃业务失败");
            }
        } else if (KalaOKProtocol.CMD_ORDING_SUBSCRIBE == what) {
            Home.hideProgressView();
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0) {
                // After the ringback service opens, an inactive DIY service is opened straight
                // away without another dialog, and its answer then triggers the upload.
                if (rsp.result == 0) { //开通成功
                    mIsCrbtUser = true;
                    if (mIsCrbtDIY) {
                        if (mLastCrbtPath != null) {
                            startUploadUserCrbt();
                        }
                    } else {
                        String userID = Home.getInstance(CrbtCutActivity.this).getHomeModel().getUserId();
                        if (!AppTools.isNull(mBindPhone)) {
                            openCrbtDIY(userID, mBindPhone, 2, 0, 0, DIY_BUSINESS_TYPE);
                        } else {
                            openCrbtDIY(userID, mUsePhone, 2, 0, 0, DIY_BUSINESS_TYPE);
                        }
                    }
                } else {
                    Home.showTost("开通彩铃业务失败,请稍后再试");
                }
            } else {
                Home.showTost("开通彩铃业务失败,请稍后再试");
            }
        } else if (KalaOKProtocol.CMD_SEND_SUBSCRIBE_SMS == what) {
            // The SMS request only reports through toasts; nothing else changes.
            Home.hideProgressView();
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0) {
                if (rsp.result == 0) { //发送成功
                    Home.showTost("验证码已经下发,请留意您绑定的电话号码的短信");
                } else {
                    Home.showTost("获取验证码信息失败,请尝试重新获取");
                }
            } else {
                Home.showTost("获取验证码信息失败,请尝试重新获取");
            }
        }
    }

    @Override
    public void onException(int what, Exception e, Object tag) {
        Home.hideProgressView();
        Home.showTost("设置彩铃通信出现异常,请稍后再试");
    }

// ------------------------------------------------- Handler ----------------------------------------------------

    private Handler mDialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries either a percent or the sentinel -100, which hides the dialog instead
            // of updating it.
            int position = msg.arg1;
            int total = msg.arg2;

            if (position == -100) {
                hideProgressDialog();
            } else {
                setDialogProgress(position, total);
            }
        }
    };

    private Runnable transformRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls the service's static percent every 300 ms and forwards it with a total of 100.
            // On 100 or more it ends the loop, resets the static value to 0 so the next cut starts
            // from zero, and sends the -100 hide message. An interrupt keeps the thread's
            // interrupted status and the loop continues.
            while (mIsNeedShowPop) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                int transformPercent = AutoCrbtTransformService.m_percent;
                Message msg = new Message();
                msg.arg1 = transformPercent;
                msg.arg2 = 100;
                mDialogHandler.sendMessage(msg);
                if (transformPercent >= 100) {
                    mIsNeedShowPop = false;
                    Message msg1 = new Message();
                    msg1.arg1 = -100;
                    AutoCrbtTransformService.m_percent = 0;
                    mDialogHandler.sendMessage(msg1);
                }
            }
            // Sent once, after polling ends, so the follow-up runs on the main thread after the
            // dialog is told to hide.
            m_transformHandler.sendEmptyMessage(0);
        }
    };

    private Handler m_transformHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cut is recorded before the follow-up runs. Type 1 starts the ringback flow, type
            // 2 sets the ringtone, and type 0 only records. The reset to 0 keeps a later cut from
            // repeating the follow-up.
            saveCrbt();
            if (mCutType == 1) {
                setCrbtRing();
            } else if (mCutType == 2) {
                setLocalRing();
            }
            mCutType = 0;
        }
    };

// ------------------------------------------------- 其他Handler ----------------------------------------------------

    Handler mCutBarHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg != null) {
                // A drag start drops the previous cut, so the next save cuts the new selection,
                // and stops any preview. The play icon is reset only when a player exists.
                if (msg.what == 1) {
                    mLastCrbtPath = null; //连带更改
                    mIsDrag = true;
                    if (mPlayer != null) {
                        stop();
                        CommonUI.setViewBackground(CrbtCutActivity.this, R.id.iv_play, R.drawable.song_cut_play_s);
                    }
                } else if (msg.what == 2) {
                    // A drag end restarts the preview from the new start with a 48-second window.
                    // The observer is created after playOnTime for the same reason as in
                    // onClickControl. For example, a start of 90 s gives the labels "01:30s" and
                    // "02:18s".
                    mIsDrag = false;
                    if (mCutBar != null) {
                        mStartTime = mCutBar.getCurrentStartTime();
                        mEndTime = mStartTime + 48;
                        playOnTime(mLocalPath, mStartTime * 1000);
                        CommonUI.setViewBackground(CrbtCutActivity.this, R.id.iv_play, R.drawable.song_cut_pause_s);
                        createPlayObeserver();

                        int pos = mCutBar.getCurrentStartX();
                        int end = mCutBar.getCurrentEndX();
                        if (mFigureView != null) {
                            mFigureView.changMasking(pos, end);
                            mFigureView.changePlaying(pos, false);
                        }

                        if (mTvStart != null && mTvEnd != null) {
                            String p = String.format("%02d:%02d", mStartTime / 60, mStartTime % 60);
                            String e = String.format("%02d:%02d", mEndTime / 60, mEndTime % 60);
                            mTvStart.setText(p + "s");
                            mTvEnd.setText(e + "s");
                        }
                    }
                } else if (msg.what == 3) {
                    // Message 3 updates the selection mask and labels like a drag end but does not
                    // start playback.
                    if (mCutBar != null) {
                        mStartTime = mCutBar.getCurrentStartTime();
                        mEndTime = mStartTime + 48;

                        int pos = mCutBar.getCurrentStartX();
                        int end = mCutBar.getCurrentEndX();
                        if (mFigureView != null) {
                            mFigureView.changMasking(pos, end);
                            mFigureView.changePlaying(pos, false);
                        }

                        if (mTvStart != null && mTvEnd != null) {
                            String p = String.format("%02d:%02d", mStartTime / 60, mStartTime % 60);
                            String e = String.format("%02d:%02d", mEndTime / 60, mEndTime % 60);
                            mTvStart.setText(p + "s");
                            mTvEnd.setText(e + "s");
                        }
                    }
                }
            }
        }
    };

    private Handler mCompletionHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only messages that carry an object are handled, and the only status acted on is
            // completion, which resets the play button.
            if (msg != null && msg.obj != null) {
                switch (msg.what) {
                    case MusicPlayer.STATUS_COMPLETION: {
                        CommonUI.setViewBackground(CrbtCutActivity.this, R.id.iv_play,
                                R.drawable.song_cut_play_s);
                        break;
                    }
                }
            }
        }
    };

    /**
     * 更新播放状态
     */
    private Handler mRefreshHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg != null) {
                // Message 1 comes from the observer at the end of the window and from the phone
                // listener, and message 2 carries the current playback time for the play line.
                if (msg.what == 1) { //完成
                    CommonUI.setViewBackground(CrbtCutActivity.this, R.id.iv_play, R.drawable.song_cut_play_s);
                } else if (msg.what == 2) { //更新
                    int time = msg.arg1;
                    refreshPlayingLine(time);
                }
            }
        }
    };
}
