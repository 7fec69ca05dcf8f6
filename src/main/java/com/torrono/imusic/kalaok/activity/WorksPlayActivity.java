/*
 * Shows the playback screen for one recorded work and keeps it in step with the shared
 * MusicControllerServices player. It loads the work's details from the server, then fills the
 * header with author data, scores, lyrics, a picture carousel and a list of other works of the
 * same song. The first onResume builds data, views and listeners and queries the work; later
 * onResume calls reconcile with the player through checkUI. Every request passes this activity as
 * its OnHttpResponseListener, so all replies arrive in onHttpRespondContent and are dispatched on
 * the command id, while player events arrive through the cOn* callbacks. mWorksInfo, mStrWorkID
 * and mRefreshTag are the state shared by these paths; mRefreshTag marks work ids whose secondary
 * data has already been requested. Sharing, reporting, voting, ringtone ordering and flower
 * exchange hang off the same click dispatcher and reply handler.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_WorksPlayAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.AppMultCmdRequestPackage;
import com.torrono.imusic.kalaok.comm.AppMultCmdResponsePackage;
import com.torrono.imusic.kalaok.comm.EncourageWorksResponsePackage;
import com.torrono.imusic.kalaok.comm.ExchangeKbFlowerResponsePackage;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.N_QueryWorksBySongCodeResponse;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsAttentionResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksInfoResponsePackage;
import com.torrono.imusic.kalaok.model.AppMultMessageUnit;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.EncourageInfo;
import com.torrono.imusic.kalaok.model.IMDownloadTask;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.PlayingActInfo;
import com.torrono.imusic.kalaok.model.QueryCrbtByIdResponsePackage;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.IMDownloadTaskManager;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.IMLogUtils;
import com.torrono.imusic.kalaok.tools.SongListManagers;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.ImageViewPager;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SharePopupWindow;

import im.yixin.sdk.util.BitmapUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for HTTP replies, async image loads, lyric clock queries, clicks and
 * player state changes, so the same instance is handed as the callback to Home's interface,
 * AsyncLoadImage, the lyric view and the controller service.
 */
public class WorksPlayActivity extends BaseActivity 
						implements OnHttpResponseListener, AsyncLoadImage.CallBack, LrcAutoScrollTextView.OnTimeChangerListener,
						View.OnClickListener, MusicControllerServices.IControlChangeListener{
	/**
	 * Key of the work id, read from the launching intent's extras in initData and from PLAY_BUNDLE
	 * in getPlayBundleParams.
	 */
	public final static String KEY_WORKS_ID = "key_works_id";
	
	/**
	 * Set from outside through setBundle and read only on a resume that is not the first, where it
	 * is consumed and cleared; onCreate also clears it, so a bundle set before this activity is
	 * created is dropped.
	 */
	public static Bundle PLAY_BUNDLE;
	
	/**
	 * Request code for the SongListActivity opened from the page menu; onActivityResult does
	 * nothing with the result.
	 */
	public static final int REQUEST_CODE = 256;
	
	/**
	 * Id of the work on screen; it comes from the intent, PLAY_BUNDLE, list clicks, works-info
	 * replies and player callbacks. Several calls pass it to Integer.parseInt, so it has to be a
	 * numeric string whenever a vote, report or vote refresh runs.
	 */
	private String mStrWorkID;
	
	/**
	 * Details of the shown work, taken either from a works-info reply or from the player's current
	 * work; null until the first one arrives, and many click branches do nothing while it is null.
	 */
	private WorksInfo mWorksInfo;
	
	private AppShare mAppShare;
	
	private int mScreenWidth;
	
	private int mScreenHeight;
	
	private AsyncLoadImage mLoad;
	
	/**
	 * Which QQ target the pending share is for: 0 for friends, 1 for the zone, set in onClick;
	 * shareMessageToQQ does nothing for -1 or any other value.
	 */
	private int mShareType = -1;
	
	/**
	 * Lyric file URL from the last song-info reply; cOnCompletion clears it so refreshSongInfo
	 * loads the lyrics again for the next song.
	 */
	private String mKscUrl;
	
	/**
	 * Author avatar bitmap kept from onLoaded or refreshUserInfo, turned into bytes for the Yixin
	 * share thumbnail.
	 */
	private Bitmap mHeadBitmap;
	
	/**
	 * Share link derived from the per-share key; read later by the WX session message and the QQ
	 * zone summary when the share reply comes back.
	 */
	private String mShareUrl;
	
	/**
	 * The three flags mark which share path is waiting for the CMD_SET_WORKS_SHARE reply; the
	 * reply checks them in the order SMS, Yixin, WX, and falls through to the QQ share when none
	 * is set.
	 */
	private boolean mIsSmsMessageShare = false;
	
	private boolean mIsYXShare = false;
	
	private boolean mIsWXSHareTarget = false;
	
	/**
	 * When true, both record buttons show a toast and return without opening the recorder.
	 */
	private boolean mIsLocalUploadWork = false;
	
	/**
	 * Set by queryWorksInfo and consumed by the works-info reply: true makes that reply hand the
	 * work to the player once and then clears itself.
	 */
	private boolean mIsNeedPlay = false;
	
	/**
	 * The two pages of the square view pager: page one holds back, menu and title, page two holds
	 * the score block and the lyric view.
	 */
	private ArrayList<LinearLayout> mViewPagerItems;
	
	private PopupWindow mColorRingInfoWindow;
	
	private PopupWindow mInformWindow;
	
	/**
	 * Vote activity data of the shown work, replaced on every CMD_PLAYING_VOTE reply; the vote
	 * window reads its activity name and ids.
	 */
	private PlayingActInfo mVoteInfo;
	
	/**
	 * Bound phone number, filled from the local JSON cache keyed by user id or from the
	 * bound-account list; the ringtone requests prefer it over mUsePhone.
	 */
	private String mBindPhone;
	
	/**
	 * Phone used for ringtone requests when no bound phone is known; when it is non-empty
	 * setCrbtRing checks ringtone status with it directly.
	 */
	private String mUsePhone;
	
	/**
	 * Result of the last ringtone-user check, set by the is-user and subscribe replies.
	 */
	private boolean mIsCrbtUser;
	
	/**
	 * Lets another screen pass a new work id before this activity resumes again; onResume picks it
	 * up through getPlayBundleParams.
	 */
	public static void setBundle(Bundle bundle){
		PLAY_BUNDLE = bundle;
	}

	/**
	 * Only records screen size and the first-run flag here; the layout is built later in the first
	 * onResume so the player state is read after the activity is visible.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on for as long as this window is shown, so playback and lyrics are not
		// cut by screen timeout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		int[] whArray = CommonTools.getScreenDisplay(this);
		mScreenWidth = whArray[0];
		mScreenHeight = whArray[1];
		
		// mIsCreate makes the next onResume run the full setup once; the static finish flag is
		// reset because a previous screen may have left it set.
		mIsCreate = true;
		mIsFinish = false;
		PLAY_BUNDLE = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Locks Home's global control while this screen is in front.
		Home.setGlobalControlIsLock(true);
		mIsOnPause = false;
		// First resume: build everything, register as the controller listener, then decide whether
		// to start the requested work or keep the current playback.
		if(mIsCreate){
			mIsCreate = false;
			initData();
			initView();
			initListener();
			
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			SimpleSong curSong = null;
			if(controlService != null){
				controlService.setControlChangListener(this);
				
				curSong = controlService.getCurSimpleSong();
			}
			// When the player has no song or a different work, the current song is paused and the
			// query asks for playback, so the works-info reply starts the new work; when the same
			// work is playing, the query only refreshes the screen and playback goes on untouched.
			if(curSong == null || !curSong.getmWorksID().equals(mStrWorkID)){
				if(controlService != null){
					controlService.controlPlayPause();
				}
				
				queryWorksInfo(mStrWorkID, true);
			}else{
				queryWorksInfo(mStrWorkID, false);
			}
		}else{
			
			// Later resumes: take a work id passed through setBundle, clearing the bundle so it is
			// used once.
			String newworkID = null;
			if(PLAY_BUNDLE != null){
				newworkID = getPlayBundleParams();
				PLAY_BUNDLE = null;
			}
			// The finish flag is raised by cClearAllList, by cPlayCompeleted while paused, or
			// through setFinish; without a new work id the screen closes itself here.
			if(mIsFinish){
				mIsFinish = false;
				if(newworkID == null){
					onBackPressed();
					return;
				}
			}
			
			// Restarts the carousel and lyric scrolling that onPause stopped.
			if(mIVP != null){
				mIVP.setIsPause(false);
			}
			if(mLrcScrollView != null){
				mLrcScrollView.continueI();
			}
			
			Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10009");
			ACKApplication app = (ACKApplication)getApplication();
			app.startStatistcsPages("page_second", "playing");
			
			boolean isCheckTrue = false;
			
			// Reload when a different work was passed in; for the same id reload only when the
			// player is in neither status 1 nor 2, for example after playback stopped while the
			// user was away. Otherwise checkUI just syncs the controls.
			if(newworkID != null && !newworkID.equals(mStrWorkID)){
				mStrWorkID = newworkID;
				isCheckTrue = true;
			}else if(newworkID != null && newworkID.equals(mStrWorkID)){
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null){
					int status = controlService.getCurPlayStatus();
					if(status != 2 && status != 1){
						isCheckTrue = true;
					}
				}
			}
			
			checkUI(isCheckTrue);
		}
		
		// Tells the controller that a playback screen is attached; onPause clears it again.
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService != null){
			controlService.setIsHasUI(true);
		}
	}
	
	
	@Override
	protected void onPause() {
		mIsOnPause = true;
		
		if(mLrcScrollView != null){
			mLrcScrollView.pause();
		}
		
		if(mIVP != null){
			mIVP.setIsPause(true);
		}
		
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService != null){
			controlService.setIsHasUI(false);
			if(controlService.isVideolaying()){
				mPlayBtn.setImageResource(R.drawable.n_music_play_play);
				controlService.controlPlayPause();
			}
		}
		// The refresh handler posts message 0 to itself every 100 ms, so removing it here is what
		// stops the loop.
		mRefreshSeekBar.removeMessages(0);
		
		super.onPause();
		
		ACKApplication app = (ACKApplication)getApplication();
		app.stopStatisticsPages("playing");
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10009");
		Home.getInstance(this).reportVodInformation(this);
	}

	@Override
	protected void onDestroy() {
		// Clears Home's global view lock, then releases the carousel, lyrics, the controller's
		// surface holder and the image loader cache.
		Home.setGlobalViewIsLock(false);
		super.onDestroy();
		release();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null && controlService.isVideolaying()){
					int status = controlService.getCurPlayStatus();
					if(status == 2){
						controlService.controlPlayStop();
						onBackPressed();
					}else if(status == 1){
						initMVChange();
					}
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the lookup tables once, registers the share SDKs and reads the work id from the
	 * launching intent; mStrWorkID stays null when the intent has no extras.
	 */
	private void initData(){
		if(mPlayModeRes == null){
			// Maps each player mode to its button icon; initView and the mode button look the icon
			// up by the controller's current mode.
			mPlayModeRes = new HashMap<SongListManagers.Model, Integer>();
			mPlayModeRes.put(SongListManagers.Model.LIST_ORDER, R.drawable.n_music_play_mode_0);
			mPlayModeRes.put(SongListManagers.Model.SINGLE_CYCLE, R.drawable.n_music_play_mode_1);
			mPlayModeRes.put(SongListManagers.Model.LIST_RAND, R.drawable.n_music_play_mode_2);
			mPlayModeRes.put(SongListManagers.Model.LIST_CYCLE, R.drawable.n_music_play_mode_3);
		}
		if(mRefreshTag == null){
			mRefreshTag = new HashMap<String, Boolean>();
		}
		// 分享
		mAppShare = new AppShare();
		mAppShare.initQQShare(this);
		
		mAppShare.initYXShare(this);
		
		mAppShare.registerAppToWX(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mStrWorkID = bundle.getString(KEY_WORKS_ID);
		}
	}
	
	/**
	 * Inflates the layout and wires every view; it runs once, from the first onResume, before
	 * initListener, which needs the fields it fills.
	 */
	private void initView(){
		setContentView(R.layout.n_music_play);
		
		mOtherSinger = (LinearLayout)findViewById(R.id.n_music_play_top);
		// The top bar stays hidden until the list scrolls far enough, as decided in
		// mListViewOnScroll.
		mOtherSinger.setVisibility(View.GONE);
		
		// Loading footer shown while the same-song list is being fetched; setListViewFooterVisible
		// adds and removes it.
		mListviewFooter = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams aParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(aParams);
		
		mListView = (ListView)findViewById(R.id.n_music_play_listview);
		mListView.addFooterView(mListviewFooter);
		mListView.setOnScrollListener(mListViewOnScroll);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(mListViewItemClick);
		mListView.setFadingEdgeLength(0);
		
		mReply = (Button)findViewById(R.id.n_music_play_reply);
		mFollow = (Button)findViewById(R.id.n_music_play_follow);
		mFlower = (Button)findViewById(R.id.n_music_play_flower);
		
		// The player header is added as the list's header view, so it scrolls with the list and
		// takes position 0, which the item click handler subtracts.
		mHeaderView = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.n_music_play_top, null);
		mListView.addHeaderView(mHeaderView);
		mListView.setTag(mHeaderView);
		
		// Adapter starts with no data; refreshNewIDInfo replaces it and refreshListView fills it.
		mAdapter = new N_WorksPlayAdapter(this, null, this, this);
		mListView.setAdapter(mAdapter);
		
		mVoteTag = (Button) mHeaderView.findViewById(R.id.btn_vote);
		mVoteTag.setOnClickListener(onVoteClick);
		
		//注意这儿要使用mHeaderView，因为是header view
		mUserIcon = (ImageButton)mHeaderView.findViewById(R.id.n_music_play_icon);
		mUserName = (TextView)mHeaderView.findViewById(R.id.n_music_play_name);
		
		mMusicTime = (TextView)mHeaderView.findViewById(R.id.n_music_play_time);
		mLevel = (TextView)mHeaderView.findViewById(R.id.n_music_play_level);
		mListened = (TextView)mHeaderView.findViewById(R.id.n_music_play_listener);
		mExp = (TextView)mHeaderView.findViewById(R.id.n_music_play_exp);
		
		mSeek = (SeekBar)mHeaderView.findViewById(R.id.n_music_play_seek);
		mSeek.setOnSeekBarChangeListener(seekbarChangedListener);
		mPlayMode = (ImageButton)mHeaderView.findViewById(R.id.n_music_play_mode);
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService != null){
			mPlayMode.setImageResource(mPlayModeRes.get(controlService.getCurPlayModel()));
		}
		mWar = (ImageButton)mHeaderView.findViewById(R.id.n_music_play_war);
		mPlayPre = (ImageButton)mHeaderView.findViewById(R.id.n_music_play_pre);
		mPlayBtn = (ImageButton)mHeaderView.findViewById(R.id.n_music_play_btn);
		mPlayBtn.setImageResource(R.drawable.n_music_play_play);
		mPlayNext = (ImageButton)mHeaderView.findViewById(R.id.n_music_play_next);
		mDownloadCount = (LinearLayout) mHeaderView.findViewById(R.id.n_music_download_count);
		mHeaderView.findViewById(R.id.n_music_play_wsing).setOnClickListener(this);
		mLayoutWSing = (LinearLayout)mHeaderView.findViewById(R.id.n_music_play_wsing_layout);
		mLayoutIconSeek = (LinearLayout)mHeaderView.findViewById(R.id.n_music_play_layout_seekbar);
		
		// The avatar row is pushed down so its middle sits on the bottom edge of the square
		// picture area. Example: screen width 720 and background height 160 give a top margin of
		// 720 - 80 = 640. The bitmap is decoded only for its height and recycled at once.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayoutIconSeek.getLayoutParams();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n_music_play_user_bg_01);
		int value = bitmap.getHeight();
		bitmap.recycle();
		params.topMargin = mScreenWidth - value/2;
		mLayoutIconSeek.setLayoutParams(params);
		
		// The avatar button takes the background's height for both sides, keeping it square and
		// matching the margin above.
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mUserIcon.getLayoutParams();
		lParams.width = value;
		lParams.height = value;
		mUserIcon.setLayoutParams(lParams);
		
		// The static picture, carousel and view pager are all sized as squares of the screen width
		// and stacked in the same frame.
		mImg = (ImageView)mHeaderView.findViewById(R.id.n_music_play_imgs);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImg.getLayoutParams();
		lp.width = mScreenWidth;
		lp.height = mScreenWidth;
		
		mIVP = (ImageViewPager)mHeaderView.findViewById(R.id.ivp_pictures);
		initIVP();
		
		mViewPage = (ViewPager)mHeaderView.findViewById(R.id.n_music_play_viewpage);
		mViewPage.setOnPageChangeListener(mPageChanged);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViewPage.getLayoutParams();
		param.width = mScreenWidth;
		param.height = mScreenWidth;
		mViewPage.setLayoutParams(param);
		mViewPagerItems = new ArrayList<LinearLayout>();
		
		RelativeLayout.LayoutParams firstPageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout layout01 = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.n_music_play_viewpager_01, null);
		layout01.setLayoutParams(firstPageParams);
		
		RelativeLayout.LayoutParams secondPageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout layout02 = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.n_music_play_viewpager_02, null);
		layout02.setLayoutParams(secondPageParams);
		
		// The lyric view is created once, sized to the same square and placed on the second pager
		// page.
		if(mLrcScrollView == null){
			mLrcScrollView = new LrcAutoScrollTextView(this);
			RelativeLayout.LayoutParams lrcParams = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth);
			mLrcScrollView.setLayoutParams(lrcParams);
		}
		layout02.addView(mLrcScrollView);
		
		layout01.findViewById(R.id.n_music_play_viewpager_back).setOnClickListener(this);
		layout01.findViewById(R.id.n_music_play_viewpager_menu).setOnClickListener(this);
		mWorksName = (TextView) layout01.findViewById(R.id.n_music_play_viewpager_name);
		mScoreTotal = (TextView) layout02.findViewById(R.id.n_music_play_vp_total);
		mScoreAve = (TextView) layout02.findViewById(R.id.n_music_play_vp_ave);
		mScoreBeat = (TextView) layout02.findViewById(R.id.n_music_play_vp_beat);
		
		// Score block and "no score" label both start hidden; refreshWorkInfo shows one of them
		// depending on the media code.
		mScoreLayout = (LinearLayout) layout02.findViewById(R.id.n_music_play_Layout_score);
		mScoreLayout.setVisibility(View.GONE);
		mNoScore = (TextView) layout02.findViewById(R.id.n_music_play_pv_no_score);
		mNoScore.setVisibility(View.GONE);
		
		mViewPagerItems.add(layout01);
		mViewPagerItems.add(layout02);
		ViewPageAdapter adapter = new ViewPageAdapter();
		mViewPage.setAdapter(adapter);
		
		// The audio/video switch stays invisible until a video work is shown.
		mChangeVideo = (ImageView)mHeaderView.findViewById(R.id.n_music_change);
		mChangeVideo.setVisibility(View.INVISIBLE);
		mSurfaceVideo = (SurfaceView)findViewById(R.id.n_music_play_video);
		// The video surface is as wide as the screen and 4/3 as tall, e.g. 720 wide gives 960
		// high; its buffer is fixed at 480x640, the same 3:4 shape.
		FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) mSurfaceVideo.getLayoutParams();
		fparams.width = mScreenWidth;
		fparams.height = mScreenWidth * 4/3;
		mSurfaceVideo.setLayoutParams(fparams);
		mSurfaceVideo.setVisibility(View.INVISIBLE);
		mSurfaceVideo.getHolder().setFixedSize(480, 640);
		mSurfaceVideo.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The callback passes the surface holder to the controller on create and clears it on
		// destroy, so video output follows the surface's life.
		mSurfaceVideo.getHolder().addCallback(new SurceCallBack());
		
		initSharePopView();
		initPopwindow();
	}
	
	/**
	 * Carousel covers the same square as the pager, scrolls by itself with a timer value of 3,
	 * repeats, and ignores touch so swipes reach the pager.
	 */
	private void initIVP() {
		mIVP.setWholeWidth(mScreenWidth);
		mIVP.setWholeHeight(mScreenWidth);
		
		mIVP.setImageWidth(mScreenWidth);
		mIVP.setImageHeight(mScreenWidth);
		
		mIVP.setAutoScrollTimer(3);
		mIVP.setIsRepeat(true);
		mIVP.setAutoScroll(true);
		mIVP.setAbleTouch(false);
	}
	
	/**
	 * The share popup routes its clicks to this activity's onClick, where the iv_share_pop_* ids
	 * are handled.
	 */
	private void initSharePopView(){
    	View popView = LayoutInflater.from(this).inflate(R.layout.activity_share_pop, null);
    	mSharePopupWindow = new SharePopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    	mSharePopupWindow.setOnclickListener(this);
    }
	
	private void hideShowPopView(){
		if(mSharePopupWindow != null){
			mSharePopupWindow.dismiss();
		}
	}
	
	/**
	 * Report popup with three report types and cancel, all routed to onClick; the empty background
	 * drawable lets the popup be dismissed by the back key.
	 */
	private void initPopwindow(){
		View popView = LayoutInflater.from(this).inflate(R.layout.layout_works_inform_pop, null);
		CommonUI.setupViewOnClick(popView, R.id.btn_type_1, this);
		CommonUI.setupViewOnClick(popView, R.id.btn_type_2, this);
		CommonUI.setupViewOnClick(popView, R.id.btn_type_3, this);
		CommonUI.setupViewOnClick(popView, R.id.btn_cancel, this);
		mInformWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mInformWindow.setOutsideTouchable(false);
		mInformWindow.setAnimationStyle(R.style.work_play_anim_style);
		mInformWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void hideInfomWindow() {
		if (mInformWindow != null) {
			mInformWindow.dismiss();
		}
	}
	
	/**
	 * Every control here routes to the single onClick dispatcher; it must run after initView
	 * because it uses the fields filled there.
	 */
	private void initListener(){
		mChangeVideo.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mPlayMode.setOnClickListener(this);
		mPlayPre.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mPlayNext.setOnClickListener(this);
		
		mDownloadCount.setOnClickListener(this);
		mWar.setOnClickListener(this);
		mReply.setOnClickListener(this);
		mFollow.setOnClickListener(this);
		mFlower.setOnClickListener(this);
		findViewById(R.id.n_music_play_top_btn).setOnClickListener(this);
		findViewById(R.id.n_music_play_share).setOnClickListener(this);
	}
	
	/**
	 * Called from onDestroy; clearing the controller's holder keeps it from drawing to a surface
	 * of a finished screen.
	 */
	private void release(){
		if(mIVP != null){
			mIVP.release();
		}
		
		if(mLrcScrollView != null){
			mLrcScrollView.pause();
		}
		
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService != null){
			controlService.clearHolder();
		}
		
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			hideShowPopView();
			break;
		// Share targets that go through N_ShareAct get a bundle with nickname, work name, media
		// URL, author logo, work id and a target tag; they run only after the work details have
		// loaded.
		case R.id.iv_share_pop_sina:
			hideShowPopView();
			if(mWorksInfo != null){
				Bundle bundle = new Bundle();
				bundle.putString("key_share_nickname", mNickname);
				bundle.putString("key_share_songname", mWorkname);
				bundle.putString("key_share_work_url", mWorksInfo.m_works_media_url);
				bundle.putSerializable("key_share_author_logo", mUserLogo);
				bundle.putString("key_works_id", mStrWorkID);
				bundle.putString("key_share_tag_type", "sina_weibo");
				bundle.putInt("key_share_type", N_ShareAct.VALUE_TYPE_WORK);
				Home.getInstance(this).getHomeView().appShowWindow(this, N_ShareAct.class, bundle);
			}
			break;
		case R.id.iv_share_pop_renren:
			hideShowPopView();
			if(mWorksInfo != null){
				Bundle bundle = new Bundle();
				bundle.putString("key_share_nickname", mNickname);
				bundle.putString("key_share_songname", mWorkname);
				bundle.putString("key_share_work_url", mWorksInfo.m_works_media_url);
				bundle.putSerializable("key_share_author_logo", mUserLogo);
				bundle.putString("key_works_id", mStrWorkID);
				bundle.putString("key_share_tag_type", "renren_weibo");
				bundle.putInt("key_share_type", N_ShareAct.VALUE_TYPE_WORK);
				Home.getInstance(this).getHomeView().appShowWindow(this, N_ShareAct.class, bundle);
			}
			break;
		// QQ friend share: a key is hashed from song name, work id, nickname and the current time,
		// so every share gets a new key. The key is registered with the server first, and the
		// actual QQ share runs in the CMD_SET_WORKS_SHARE reply through shareMessageToQQ using
		// mShareType.
		case R.id.iv_share_pop_qq:{
			hideShowPopView();
			mShareType = 0;
			//分享QQ好友
			String md5String = CommonTools.md5(mSongname + "0" + mStrWorkID + "0" + mNickname + System.currentTimeMillis());
			mShareUrl = AppTools.getShareUrl(md5String);
			String message = mNickname+"通过# 爱唱K #录制的# "+mWorkname+" #唱的不错哦,赶快来听听吧"+mShareUrl+" ";
			setWorksToShare(md5String, message);
			break;
		}
		case R.id.iv_share_pop_tencent:
			hideShowPopView();
			if(mWorksInfo != null){
				Bundle bundle = new Bundle();
				bundle.putString("key_share_nickname", mNickname);
				bundle.putString("key_share_songname", mWorkname);
				bundle.putString("key_share_work_url", mWorksInfo.m_works_media_url);
				bundle.putString("key_share_author_logo", mUserLogo);
				bundle.putString("key_works_id", mStrWorkID);
				bundle.putString("key_share_tag_type", "qq_weibo");
				bundle.putInt("key_share_type", N_ShareAct.VALUE_TYPE_WORK);
				Home.getInstance(this).getHomeView().appShowWindow(this, N_ShareAct.class, bundle);
			}
			break;
		// WX session share: after the key is registered, the reply sees mIsWXSHareTarget and sends
		// the session message built from nickname, song name and mShareUrl.
		case R.id.iv_share_pop_wx:{
			hideShowPopView();
			String md5Str = CommonTools.md5(mSongname + "0" + mStrWorkID + "0" + mNickname + System.currentTimeMillis());
			mShareUrl = AppTools.getShareUrl(md5Str);
			mIsWXSHareTarget = true;
			setWorksToShare(md5Str, mShareUrl);
			break;
		}
		case R.id.iv_share_pop_wxfd:
			hideShowPopView();
			if(mWorksInfo != null){
				Bundle bundle = new Bundle();
				bundle.putString("key_share_nickname", mNickname);
				bundle.putString("key_share_songname", mWorkname);
				bundle.putString("key_share_work_url", mWorksInfo.m_works_media_url);
				bundle.putSerializable("key_share_author_logo", mUserLogo);
				bundle.putString("key_works_id", mStrWorkID);
				bundle.putString("key_share_tag_type", "qq_weixin");
				bundle.putInt("key_share_type", N_ShareAct.VALUE_TYPE_WORK);
				Home.getInstance(this).getHomeView().appShowWindow(this, N_ShareAct.class, bundle);
			}
			break;
		case R.id.iv_share_pop_zone:{
			hideShowPopView();
			mShareType = 1;
			//分享QQ空间
			String mdstring = CommonTools.md5(mSongname + "0" + mStrWorkID + "0" + mNickname + System.currentTimeMillis());
			mShareUrl = AppTools.getShareUrl(mdstring);
			String messages = mNickname+"通过# 爱唱K #录制的# "+mWorkname+" #唱的不错哦,赶快来听听吧"+mShareUrl+" ";
			setWorksToShare(mdstring, messages);
			break;
		}
		// SMS share: the flag is set before the key is registered so the reply only clears it; the
		// SMS composer opens at once with the link built from the "us" URL and the key.
		case R.id.iv_share_pop_message:{
			hideShowPopView();
			mIsSmsMessageShare = true;
			String md5 = CommonTools.md5(mSongname + "0" + mStrWorkID + "0" + mNickname + System.currentTimeMillis());
			String smsBody = mNickname + "通过#" + "爱唱K" + "#录制的 #" + mWorkname + " #唱的不错哦,赶快来听听吧" +  KalaOKProtocol.getFullURL("us") + "/" + md5;
			Home.getInstance(this).getHomeInterface().setWorksShare(this, Home.getInstance(this).getHomeModel().getUserId(), mStrWorkID, md5, this);
			ACKApplication app = (ACKApplication)getApplication();
			app.startAction("share", 8, mStrWorkID + "<>2", mWorksName.getText().toString());
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.putExtra("address", "");
			localIntent.putExtra("sms_body", smsBody);
			localIntent.setType("vnd.android-dir/mms-sms");
			startActivity(localIntent);
			break;
		}
		// Both Yixin buttons register the key and share at once, without waiting for the reply;
		// flag 0 is used for the yxfd button and 1 for the yx button.
		case R.id.iv_share_pop_yx:
		case R.id.iv_share_pop_yxfd:{
			this.hideShowPopView();
			mIsYXShare = true;
			String md5str = CommonTools.md5(mSongname + "0" + mStrWorkID + "0" + mNickname + System.currentTimeMillis());
			mShareUrl = KalaOKProtocol.YX_SHARE_URL + md5str;
			String messagestr = mNickname+"通过# 爱唱K #录制的# "+mWorkname+" #唱的不错哦,赶快来听听吧"+mShareUrl+" ";
			setWorksToShare(md5str, messagestr);
			String works_id_str = mStrWorkID + "<>2";
			String works_title = mWorksName.getText().toString();
			int flag = 0;
			if (v.getId() == R.id.iv_share_pop_yxfd) {
				flag = 0;
			} else if (v.getId() == R.id.iv_share_pop_yx) {
				flag = 1;
			}
			
			if (mAppShare != null && mWorksInfo != null) {
				byte[] head_logo_data = null;
				// The avatar is converted only when it exists and has not been recycled; otherwise
				// the share goes without a thumbnail.
				if (mHeadBitmap != null && !mHeadBitmap.isRecycled()) {
					head_logo_data = BitmapUtil.bmpToByteArray(mHeadBitmap, true);
				}
				mAppShare.shareMusicToYX(flag, mShareUrl, mWorksInfo.m_works_media_url, 
						mWorkname, mNickname, head_logo_data, works_id_str, works_title);
			}
			break;
		}
		// The first two report types send a fixed description with inform type 2; the third opens
		// a free-text dialog that sends the same type.
		case R.id.btn_type_1:
			hideInfomWindow();
			worksInform("政治或色情", 2);
			break;
		case R.id.btn_type_2:
			hideInfomWindow();
			worksInform("版权问题(盗用他人作品,头像等)", 2);
			break;
		case R.id.btn_type_3:
			hideInfomWindow();
			showInformEditDialog();
			break;
		case R.id.btn_cancel:
			hideInfomWindow();
			break;
		// Record buttons open the recorder for the shown song. External storage must be mounted. A
		// null media code or 000100000001 passes that code with fixed song and singer names; any
		// other code is passed alone.
		case R.id.n_music_play_top_btn:
		case R.id.n_music_play_wsing:{
			if(mIsLocalUploadWork){
				Home.showTost("亲,该歌曲不支持此功能!");
				return;
			}
			
			if(mWorksInfo != null){
				String sdcardState = Environment.getExternalStorageState();
				if(!sdcardState.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)){
					Home.showTost("SD卡异常,请检查SD卡");
					return;
				}
				Bundle bundle = new Bundle();
				if(mWorksInfo.m_media_code == null || mWorksInfo.m_media_code.equals("000100000001")){
					bundle.putString("media_code", "000100000001");
					bundle.putString("song_name", "五分钟清唱");
					bundle.putString("singer_name", "清唱");
				}else{
					bundle.putString("media_code", mWorksInfo.m_media_code);
				}
				Home.getInstance(this).getHomeView().appShowWindow(this, WorksRecordActivity.class, bundle);
			}
			break;
		}
		// Comments need a login; the login screen gets the comments class in login_class_go, so
		// the flow can continue there after login.
		case R.id.n_music_play_reply:{
			Bundle bundle = new Bundle();
			bundle.putString("key_works_id", mStrWorkID);
			if(!Home.getInstance(this).getHomeModel().isLogin()){
				bundle.putString("login_class_go", N_CommentAct.class.getName());
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginTypeActivity.class, bundle);
				return;
			}
			Home.getInstance(this).getHomeView().appShowWindow(this, N_CommentAct.class, bundle);
			break;
		}
		// Follow button toggles: when already following it sends an unfollow, otherwise a follow
		// of the author; CMD_FOLLOW_USER updates the state and the fan count.
		case R.id.n_music_play_follow:
			if(!Home.getInstance(this).getHomeModel().isLogin()){
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginTypeActivity.class);
				return;
			}
			if(mIsAttentioned){
				cancelAttention();
				return;
			}
			if(mWorksInfo != null){
				followUser(mWorksInfo.m_user_id);
			}
			break;
		case R.id.n_music_play_flower:
			
			if(!Home.getInstance(this).getHomeModel().isLogin()){
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginTypeActivity.class);
				return;
			}
			
			// mIsFlowerUp blocks repeat taps until the encourage reply or an exception clears it.
			if(mIsFlowerUp){
				Home.showTost("亲,您操作得过于频繁");
				return;
			}
			encourageWork(mStrWorkID);
			break;
		case R.id.n_music_play_share:{
			if(!Home.getInstance(this).getHomeModel().isLogin()){
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginTypeActivity.class);
				return;
			}
			mSharePopupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
			break;
		}
		// Avatar in a list row, tagged with its N_WorksInfo: your own id opens MainActivity on the
		// zone menu, any other id opens that user's zone.
		case R.id.n_musicp_item_icon:{
			if(v.getTag() != null){
				if(v.getTag() instanceof N_WorksInfo){
					N_WorksInfo info = (N_WorksInfo)v.getTag();
					String userID = info.mUserID;
					if(AppTools.isNull(userID)){
						return;
					}
					String myID = Home.getInstance(this).getHomeModel().getUserId();
					if(myID != null && myID.equals(userID)){
						Bundle menuBundle = new Bundle();
						menuBundle.putInt("MENU_KEY", MainActivity.MZONE_ID);
						ACKApplication app = (ACKApplication) getApplication();
						app.setMenuBundle(menuBundle);
						
						Home.getInstance(this).getHomeView().appShowWindow(this, MainActivity.class, menuBundle);
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("key_user_id", userID);
						Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, bundle);
					}
				}
			}
			break;
		}
		// Cycles the player mode and shows the icon for the mode the controller now reports.
		case R.id.n_music_play_mode:{
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null){
				controlService.setNexPlayModel();
				mPlayMode.setImageResource(mPlayModeRes.get(controlService.getCurPlayModel()));
			}
			break;
		}
		case R.id.n_music_play_pre:{
			// Stops the refresh loop and lyrics before switching; when controlPlayPre returns
			// false nothing changes, so the loop is restarted, lyrics resume for media code
			// 000100000001, and a toast says this is the first song.
			mRefreshSeekBar.removeMessages(0);
			if(mLrcScrollView != null){
				mLrcScrollView.pause();
			}
			
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null && !controlService.controlPlayPre()){
				mRefreshSeekBar.sendEmptyMessage(0);
				if(mLrcScrollView != null && mWorksInfo != null && mWorksInfo.m_media_code != null && mWorksInfo.m_media_code.equals("000100000001")){
					mLrcScrollView.continueI();
				}
				Home.showTost("亲,已经是第一首歌曲了...");
			}
			break;
		}
		case R.id.n_music_play_btn:{
			// Works only after the player reports prepared. Status 1 pauses and shows the play
			// icon, status 2 resumes and restarts the refresh loop, and any other status asks the
			// controller to play the current song.
			if(mIsPrepared){
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null){
					int status = controlService.getCurPlayStatus();
					if(status == 1){
						mRefreshSeekBar.removeMessages(0);
						if(mLrcScrollView != null){
							mLrcScrollView.pause();
						}
						mPlayBtn.setImageResource(R.drawable.n_music_play_play);
						controlService.controlPlayPause();
					}else if(status == 2){
						controlService.controlPlayContinue();
						mPlayBtn.setImageResource(R.drawable.n_music_play_pause);
						mRefreshSeekBar.sendEmptyMessage(0);
						if(mLrcScrollView != null && mWorksInfo != null && mWorksInfo.m_media_code != null && mWorksInfo.m_media_code.equals("000100000001")){
							mLrcScrollView.continueI();
						}
					}else{
						controlService.controlPlayCur();
					}
				}
			}else{
				Home.showTost("正在为您缓冲,请等待.");
			}
			break;
		}
		case R.id.n_music_play_next:{
			// Mirror of the previous-song case: when controlPlayNext returns false the loop is
			// restarted and a toast says this is the last song.
			mRefreshSeekBar.removeMessages(0);
			if(mLrcScrollView != null){
				mLrcScrollView.pause();
			}
			
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null && !controlService.controlPlayNext()){
				mRefreshSeekBar.sendEmptyMessage(0);
				if(mLrcScrollView != null && mWorksInfo != null && mWorksInfo.m_media_code != null && mWorksInfo.m_media_code.equals("000100000001")){
					mLrcScrollView.continueI();
				}
				Home.showTost("亲,已经是最后一首歌曲了...");
			}
			break;
		}
		case R.id.n_music_play_war:
			if (mInformWindow != null) {
				mInformWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
			}
			break;
		// Skips works already downloaded; when a new task starts, the download is reported to the
		// server, and the CMD_SAVE_DOWNLOAD_COUNT reply raises the count shown.
		case R.id.n_music_download_count:
			if (mWorksInfo != null){
				boolean isExist = IMDownloadTaskManager.getInstance(this).isWroksDownloaded(mWorksInfo.m_works_id, mWorksInfo.m_works_media_url);
				if (isExist) {
					Toast.makeText(this, "该下载任务已经存在", Toast.LENGTH_SHORT).show();
					return;
				}
				
				IMDownloadTask task = IMDownloadTask.fromWorksInfo(this, mWorksInfo);
				boolean isSuccess = IMDownloadTaskManager.getInstance(this).startNewDownloadTask(task);
				if(isSuccess){
					Home.getInstance(this).getHomeInterface().saveDownLoadCount(mWorksInfo.m_works_id, mWorksInfo.m_user_id, this);
					Toast.makeText(this, "成功添加到下载列表", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Toggles audio/video; the icon shows the mode you can switch to: play type 1 shows the
		// video icon and play type 2 the audio icon.
		case R.id.n_music_change:{
			mRefreshSeekBar.removeMessages(0);
			if(mLrcScrollView != null){
				mLrcScrollView.pause();
			}
			
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null){
				controlService.changePlayType();
				int playType = controlService.getPlayType();
				if(playType == 1){
					mChangeVideo.setImageResource(R.drawable.n_video_change);
				}else if(playType == 2){
					mChangeVideo.setImageResource(R.drawable.n_audio_change);
				}
			}
			break;
		}
		// Header avatar: the author's own id goes to MainActivity on the zone menu, anyone else's
		// to their user zone.
		case R.id.n_music_play_icon:{
			// query work author
			if(mWorksInfo != null){
				String userID = Home.getInstance(this).getHomeModel().getUserId();
				if(userID != null && userID.equals(mWorksInfo.m_user_id)){
					Bundle menuBundle = new Bundle();
					menuBundle.putInt("MENU_KEY", MainActivity.MZONE_ID);
					ACKApplication app = (ACKApplication) getApplication();
					app.setMenuBundle(menuBundle);
					
					Home.getInstance(this).getHomeView().appShowWindow(this, MainActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", mWorksInfo.m_user_id);
					Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, bundle);
				}
			}
			break;
		}
		// Page back button: like the back key while video plays, but also leaves the screen when
		// no video plays or the controller is missing.
		case R.id.n_music_play_viewpager_back:{
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null){
				if(controlService.isVideolaying()){
					int status = controlService.getCurPlayStatus();
					if(status == 2){
						controlService.controlPlayStop();
						onBackPressed();
					}else if(status == 1){
						initMVChange();
					}else{
						onBackPressed();
					}
				}else{
					onBackPressed();
				}
			}else{
				onBackPressed();
			}
			break;
		}
		case R.id.n_music_play_viewpager_menu:{
			// Stops Home's light connection before opening the song list for this work.
			Home.getInstance(this).getHomeInterface().stopLightConect();
			Intent intent = new Intent(this, SongListActivity.class);
			intent.putExtra("WorksID", this.mStrWorkID);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Rows are offset by one because the header view takes position 0, e.g. position 1 is list
	 * index 0; the footer's position fails the bounds check. A row switches playback only when the
	 * player has a current work, details are loaded and the row's id differs: playback stops and
	 * the new work is queried to play.
	 */
	private AdapterView.OnItemClickListener mListViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mWorksInfoList != null && mWorksInfoList.mWorksList != null && mWorksInfoList.mWorksList.size() > 0){
				int curMax = mWorksInfoList.mWorksList.size();
				if(position-1 < curMax && position-1 >= 0){
					N_WorksInfo info = mWorksInfoList.mWorksList.get(position-1);
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
					MusicControllerServices controlService = MusicControllerServices.getInstance();
					if(controlService != null){
						WorksInfo curInfo = controlService.getCurWorksInfo();
						if(curInfo != null && mWorksInfo != null && !curInfo.m_works_id.equals(info.mWorksID)){
							controlService.controlPlayStop();
							mStrWorkID = info.mWorksID;
							queryWorksInfo(mStrWorkID, true);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Shows the top bar once the header's bottom is at or above the record row's height, or any
	 * time the header is off screen. While video plays, the surface's top margin follows the
	 * header's top, clamped at minus its height: top -300 with height 960 gives -300, top -1200
	 * gives -960.
	 */
	private AbsListView.OnScrollListener mListViewOnScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(mListView != null && mListView.getAdapter() != null){
				if(firstVisibleItem == 0){
					if(mHeaderView.getBottom() <= mLayoutWSing.getHeight()){
						mOtherSinger.setVisibility(View.VISIBLE);
					}else{
						mOtherSinger.setVisibility(View.GONE);
					}
				}else{
					mOtherSinger.setVisibility(View.VISIBLE);
				}
				
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null && controlService.isPlayVideo()){
					if(mSurfaceVideo != null && mSurfaceVideo.getVisibility() == View.VISIBLE && firstVisibleItem == 0){

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceVideo.getLayoutParams();
						View v = mListView.getChildAt(0);
						int top = v.getTop();
						int max = -mSurfaceVideo.getHeight();
						int value = Math.max(top, max);
						params.setMargins(0, value, 0, 0);
						mSurfaceVideo.requestLayout();
					}
				}
			}
		}
	};
	
	/**
	 * Adds or removes the footer based on the current count, so repeated calls do not add it
	 * twice; nothing happens before an adapter is set.
	 */
	private void setListViewFooterVisible(int visible){
		if(mListView.getAdapter() != null && mListviewFooter != null){
			if(visible == View.VISIBLE && mListView.getFooterViewsCount() == 0){
				mListView.addFooterView(mListviewFooter);
			}else if(visible == View.GONE 
					&& mListView.getFooterViewsCount() == 1){
				mListView.removeFooterView(mListviewFooter);
			}
		}
	}
	
	/**
	 * Reconciles the screen with the player on later resumes; the activity finishes if the
	 * controller is gone.
	 */
	private void checkUI(boolean isNew){
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService == null){
			finish();
		}else{
			int status = controlService.getCurPlayStatus();
			if(status == 1 || status == 2){
				mIsPrepared = true;
			}
			
			// New work: pause the old one and query the new one to play.
			if(isNew){
				controlService.controlPlayPause();
				queryWorksInfo(mStrWorkID, true);
			}else{
				// Same id requested: a null player work leaves the screen as is; a different
				// player work is adopted and refreshed; a matching work gets its seek bar, time
				// and play icon synced and a fresh details query without replay.
				WorksInfo info = controlService.getCurWorksInfo();
				if(info == null){
					
				}else if(info.m_works_id != null && !info.m_works_id.equals(mStrWorkID)){
					mWorksInfo = info;
					mStrWorkID = mWorksInfo.m_works_id;
					if (mWorksInfo != null) {
						refreshNewIDInfo();
					}
				}else{
					if(info != null){
						if(controlService.getCurPlayStatus() == 2 
								|| controlService.getCurPlayStatus() == 1){
							mSeek.setMax(controlService.getDuration());
							mSeek.setProgress(controlService.getPosition());
							setPlayingTime();
							mRefreshSeekBar.sendEmptyMessage(0);
						}
						if(controlService.getCurPlayStatus() == 1){
							if(mPlayBtn != null){
								mPlayBtn.setImageResource(R.drawable.n_music_play_pause);
							}
						}else{
							if(mPlayBtn != null){
								mPlayBtn.setImageResource(R.drawable.n_music_play_play);
							}
						}
						queryWorksInfo(info.m_works_id, false);
						if (mWorksInfo != null) {
							refreshNewIDInfo();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The vote button is shown with the vote count when the activity code is non-empty and hidden
	 * otherwise; a null info leaves it unchanged.
	 */
	private void initVote(PlayingActInfo info){
		if(info != null){
			if(info.activity_code != null && !info.activity_code.equals("")){
				mVoteTag.setVisibility(View.VISIBLE);
				mVoteTag.setText("投票\n" + info.vote_count + "票");
			}else{
				mVoteTag.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Uses mVoteWorksInfo, the work captured when the vote window was opened, so the ringtone
	 * details match the voted work even if the screen has moved on.
	 */
	private void queryCrbtById(){
		if(mVoteWorksInfo != null){
			if(!TextUtils.isEmpty(mVoteWorksInfo.m_works_id)){
				Home.showProgressView(this);
				Home.getInstance(this).getHomeInterface().queryCrbtById(mVoteWorksInfo.m_works_id, this);
			}
		}
	}
	
	/**
	 * Ringtone flow step one: with a known phone check ringtone status directly, else for a
	 * logged-in user look up the bound phone first.
	 */
	private void setCrbtRing(){
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if(!AppTools.isNull(mUsePhone)){
			queryIsCrbtUser(userID, mUsePhone);//直接查是否是彩铃用户.
		}else if(!AppTools.isNull(userID)){ //state login
			queryAccountBound();
		}
	}
	
	/**
	 * Sends a ringtone order for the shown work; it needs one of the two phone fields non-empty
	 * and mWorksInfo loaded.
	 */
	private void orderColorRing(){
		if(!TextUtils.isEmpty(mBindPhone)){
			Home.showProgressView(this);
			Home.getInstance(this).getHomeInterface().orderMusicById(mWorksInfo.m_works_id, mBindPhone, this);
		}else if(!TextUtils.isEmpty(mUsePhone)){
			Home.showProgressView(this);
			Home.getInstance(this).getHomeInterface().orderMusicById(mWorksInfo.m_works_id, mBindPhone, this);
		}
	}
	
	/**
	 * Built once at 90% of the screen width and 80% of that in height, e.g. 720 gives 648x518;
	 * title and message are set again on every call.
	 */
	private void initVoteSuccessWindow(String title, String message){
		if(mVoteSuccessWindow == null){
			int winWidth = (int) (mScreenWidth*0.9);
			int winHeight = (int) (winWidth*0.8);
			if(mPopupVoteLayout == null){
				mPopupVoteLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.n_music_play_vote_success, null);
			}
			// "Set ringtone" closes the window and starts the ringtone flow in setCrbtRing.
			mPopupVoteLayout.findViewById(R.id.btn_set_cr).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							if(mVoteSuccessWindow != null && mVoteSuccessWindow.isShowing()){
								mVoteSuccessWindow.dismiss();
							}
							setCrbtRing();
						}
					});
			mPopupVoteLayout.findViewById(R.id.n_mp_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							if(mVoteSuccessWindow != null && mVoteSuccessWindow.isShowing()){
								mVoteSuccessWindow.dismiss();
							}
						}
					});
			
			mVoteSuccessWindow = new PopupWindow(mPopupVoteLayout, winWidth, winHeight, true);
			mVoteSuccessWindow.setOutsideTouchable(false);
			mVoteSuccessWindow.setAnimationStyle(R.style.home_tag_show_style);
			mVoteSuccessWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		
		TextView tvTitle = (TextView) mPopupVoteLayout.findViewById(R.id.n_tv_title);
		tvTitle.setText(title);
		
		TextView tvMsg = (TextView) mPopupVoteLayout.findViewById(R.id.n_mp_text);
		tvMsg.setText(message);
		mVoteSuccessWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Built once at the same 90%/80% size; the detail text is filled when the window is first
	 * built, and later calls show the existing window as is.
	 */
	private void initColorRingInfoWindow(QueryCrbtByIdResponsePackage  crbt){
		if(mColorRingInfoWindow == null){
			int winWidth = (int) (mScreenWidth*0.9);
			int winHeight = (int) (winWidth*0.8);
			
			LinearLayout mainlayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.n_music_colorring_info, null);
			TextView tvColorringInfo = (TextView) mainlayout.findViewById(R.id.n_mp_text);
			
			mColorRingInfoWindow = new PopupWindow(mainlayout, winWidth, winHeight, true);
			
			StringBuffer stringBuffer = new StringBuffer();    
			stringBuffer.append("作者名：" + crbt.author);
			stringBuffer.append("\n");
			stringBuffer.append("作品名：" + crbt.music_name);
			stringBuffer.append("\n");
			stringBuffer.append("价格：" + crbt.price + "元");
			stringBuffer.append("\n");
			stringBuffer.append("有效期截止至：" + crbt.validate);
			stringBuffer.append("\n");
			
			tvColorringInfo.setText(stringBuffer.toString());
			
			// Confirming closes the window and sends the order.
			mainlayout.findViewById(R.id.btn_ensure_order).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					if(mColorRingInfoWindow != null && mColorRingInfoWindow.isShowing()){
						mColorRingInfoWindow.dismiss();
					}
					orderColorRing();
				}
			});
			
			mainlayout.findViewById(R.id.n_mp_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					if(mColorRingInfoWindow != null && mColorRingInfoWindow.isShowing()){
						mColorRingInfoWindow.dismiss();
					}
				}
			});

			mColorRingInfoWindow.setOutsideTouchable(false);
			mColorRingInfoWindow.setAnimationStyle(R.style.home_tag_show_style);
			mColorRingInfoWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		mColorRingInfoWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
	}
	
	private N_CustomPopView mLoginDialog;
	private N_CustomPopView mCrbtDialog;
	
	/**
	 * Not logged in shows a login prompt; logged in shows the vote window with the activity name.
	 * Both branches record the shown work in mVoteWorksInfo.
	 */
	private void initVoteWindow(){
		if(!Home.getInstance(this).getHomeModel().isLogin()){
			if(mLoginDialog == null){
				mLoginDialog = new N_CustomPopView(this, R.style.noTitleDialog);
				mLoginDialog.setPopType(2);
				mLoginDialog.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.iv_cancel:
							mLoginDialog.dismiss();
							break;
						case R.id.tv_cancel:
							mLoginDialog.dismiss();
							break;
						case R.id.tv_sure:
							mLoginDialog.dismiss();
							// The login screen is started as a new task after stopping Home's
							// light connection.
							Intent intent = new Intent(WorksPlayActivity.this, LoginTypeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Home.getInstance(WorksPlayActivity.this).getHomeInterface().stopLightConect();
							startActivity(intent);
							break;
						default:
							break;
						}
					}
				});
				mLoginDialog.setTitleString("请先登录");
				ArrayList<String> array = new ArrayList<String>();
				array.add("您需要先登录爱唱K");
				array.add("才能完成当前操作");
				mLoginDialog.setHintString(array, 1);
			}
			
			mLoginDialog.show();
		}else{
			if(mVoteWindow == null){
				int winWidth = (int) (mScreenWidth*0.9);
				int winHeight = (int) (winWidth*0.8);
				
				LinearLayout mainlayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.n_music_play_vote, null);
				mVoteWindow = new PopupWindow(mainlayout, winWidth, winHeight, true);
				
				mainlayout.findViewById(R.id.n_mp_close).setOnClickListener(onVoteClick);
				mVoteAct = (TextView) mainlayout.findViewById(R.id.n_mp_text);
				mVoteProgress = (ProgressBar) mainlayout.findViewById(R.id.n_mp_progress);
				mVoteProgress.setVisibility(View.INVISIBLE);
				mainlayout.findViewById(R.id.n_mp_vote).setOnClickListener(onVoteClick);
				mVoteText = (TextView) mainlayout.findViewById(R.id.n_mp_vote_text);
				mVoteText.setText("投票");
				
				mVoteWindow.setOutsideTouchable(false);
				mVoteWindow.setAnimationStyle(R.style.home_tag_show_style);
				mVoteWindow.setBackgroundDrawable(new BitmapDrawable());
			}
			
			// Reads mVoteInfo, which is set by the vote reply; the vote button that leads here is
			// made visible only in initVote.
			mVoteAct.setText(Html.fromHtml("该作品参加了<big><font color=\"#f0454f\">"
					+mVoteInfo.activity_name
					+"</big>活动，<br><br>请投上宝贵一票哦！"));
			mVoteWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
		}
		
		// Later vote and order replies compare this reference with mWorksInfo to decide whether to
		// refresh the vote count of the work on screen.
		mVoteWorksInfo = mWorksInfo;
	}
	
	private LinearLayout mPopupVoteLayout;
	private PopupWindow mVoteWindow;
	private TextView mVoteText;
	private ProgressBar mVoteProgress;
	private TextView mVoteAct;
	private PopupWindow mVoteSuccessWindow;
	private WorksInfo mVoteWorksInfo;
	
	/**
	 * Shared by the header vote button and the vote window's close and submit buttons.
	 */
	private View.OnClickListener onVoteClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.n_mp_close:
				if(mVoteWindow.isShowing()){
					mVoteWindow.dismiss();
				}
				break;
			case R.id.btn_vote:
				initVoteWindow();
				break;
			case R.id.n_mp_vote:{
					if(mVoteInfo == null){
						mVoteWindow.dismiss();
						break;
					}
					// The visible progress bar marks a vote in flight and blocks a second submit;
					// the vote reply and onException hide it again.
					if(mVoteProgress.getVisibility() == View.INVISIBLE){
						mVoteProgress.setVisibility(View.VISIBLE);
						mVoteText.setText("投票中...");
						String userID = Home.getInstance(WorksPlayActivity.this).getHomeModel().getUserId();
						Home.getInstance(WorksPlayActivity.this).getHomeInterface().queryPopuPoll(WorksPlayActivity.this, 
								userID, mVoteInfo.works_id, mVoteInfo.activity_code, mVoteInfo.zone_code, mVoteInfo.activity_make, 
								WorksPlayActivity.this, KalaOKProtocol.CMD_POPULARIZE_VOTE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends nothing without a phone; a null user id is sent as an empty string.
	 */
	private void queryIsCrbtUser(String userID, String phone){
		if(null!=phone){
			Home.showProgressView(this);
			String lUserId="";
			if(null!=userID){
				lUserId=userID;
			}
			Home.getInstance(this).getHomeInterface().queryIsCrbtUser(this, lUserId, phone, this);
		}
	}
	
	/**
	 * Tries the local cache of bound phones first and checks ringtone status with it; on a miss it
	 * requests the bound-account list, whose reply goes to refreshBoundList.
	 */
	private void queryAccountBound(){
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if(userInfo != null){
			String user_id = null;
			String login_name = null;
			user_id = userInfo.m_user_id;
			login_name = userInfo.m_user_name;
			
			if(user_id != null && login_name != null){
				user_id = userInfo.m_user_id;
				JsonLocalCache jCache = JsonLocalCache.getInstance();
				
				if(jCache != null){
					mBindPhone = jCache.getData(user_id);
				}
				
				if(!TextUtils.isEmpty(mBindPhone)){
					queryIsCrbtUser(user_id, mBindPhone);
				}else{
					Home.showProgressView(this);
					Home.getInstance(this).getHomeInterface().queryBoundList(this, user_id, login_name, this);
				}
			}
		}
	}
	
	/**
	 * Reuses one dialog but sets a new listener each time. Confirming needs a six-character code
	 * and subscribes with the bound phone, or the use phone when none is bound; the verify button
	 * sends the code SMS to the same number.
	 */
	private void showOpenCrbtDialog(){
		if(mCrbtDialog == null){
			mCrbtDialog = new N_CustomPopView(this, R.style.noTitleDialog);
		}
		
		if(mCrbtDialog.isShowing()){
			mCrbtDialog.dismiss();
		}
		
		mCrbtDialog.setPopType(4);
		mCrbtDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					mCrbtDialog.dismiss();
					break;
				case R.id.tv_cancel:
					mCrbtDialog.dismiss();
					break;
				case R.id.tv_sure: {
					mCrbtDialog.dismiss();
					String subscribe = mCrbtDialog.getVerifyEditText();
					if (subscribe != null && !"".equals(subscribe)) {
						// Only the length is checked here; the server decides whether the code is
						// valid.
						if(subscribe.length() == 6){
							String userID = Home.getInstance(WorksPlayActivity.this).getHomeModel().getUserId();
							if(!AppTools.isNull(mBindPhone)){
								openCrbtUser(userID, mBindPhone, subscribe);
							}else{
								openCrbtUser(userID, mUsePhone, subscribe);
							}
						}else{
							Home.showTost("请输入正确的六位验证码");
						}
					} else {
						Home.showTost("输入验证码不能为空");
					}
					break;
				}
				case R.id.tv_get_verify: {
					String userID = Home.getInstance(WorksPlayActivity.this).getHomeModel().getUserId();
					if(!AppTools.isNull(mBindPhone)){
						sendSubscribeSms(userID, mBindPhone);
					}else{
						sendSubscribeSms(userID, mUsePhone);
					}
					break;
				}
				default:
					break;
				}
			}
		});

		ArrayList<String> array = new ArrayList<String>();
		mCrbtDialog.setTitleString("开通彩铃业务");
		array.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，是否立即开通？");
		mCrbtDialog.setHintString(array, 1);
		mCrbtDialog.setIsShowControl(false);
		mCrbtDialog.show();
	}
	
	private void sendSubscribeSms(String userID, String phone){
		if(null!=phone){
			Home.showProgressView(this);
			String lUserId="";
			if(null!=userID){
				lUserId=userID;
			}
			Home.getInstance(this).getHomeInterface().sendSubscribeSms(this, lUserId, phone, this);
		}
	}
	
	/**
	 * Scans the bound accounts for the "phone_number" partner; the last match wins. No accounts at
	 * all sends the user to phone login with type 2 and this class as the return target; accounts
	 * without a phone only show an error. The list must not be null.
	 */
	private void refreshBoundList(ArrayList<BoundInfo> infos){
		boolean hasBound = false;
		int len = infos.size();
		for(int i = 0; i < len; i++){
			BoundInfo info = infos.get(i);
			if(info != null){
				if("phone_number".equals(info.m_partner)){
					mBindPhone = info.m_uid;
					hasBound = true;
				}
			}
		}
		
		if(!hasBound){
			if(infos.size() == 0){
				Home.showTost("您的账号未绑定电信手机号码，请先绑定电信手机号码");
				Bundle bundle = new Bundle();
				bundle.putString("login_class_go", WorksPlayActivity.class.getName());
				bundle.putInt("login_phone_type", 2);
				Home.getInstance(this).getHomeView().appShowWindow(this, LoginPhoneActivity.class, bundle);
			}else{
				Home.showTost("设置彩铃出现异常，请稍后再试");
			}
		}else{
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			
			if(!AppTools.isNull(userID) && !AppTools.isNull(mBindPhone)){
				queryIsCrbtUser(userID, mBindPhone);
			}
		}
	}
	
	/**
	 * Subscribes to the ringtone service with the SMS code; nothing is sent when phone or code is
	 * null.
	 */
	private void openCrbtUser(String userID, String phone, String securityKey){
		if(null!=phone && null!=securityKey){
			Home.showProgressView(this);
			String lUserId="";
			if(null!=userID){
				lUserId=userID;
			}
			Home.getInstance(this).getHomeInterface().ordingSubscribe(this, lUserId, phone, securityKey, this);
		}
	}
	
	
	/**
	 * Serves the same two prebuilt pages; each is added to the pager when needed and removed
	 * again, and its tag records its position.
	 */
	private class ViewPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(mViewPagerItems.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout layout = mViewPagerItems.get(position);
			((ViewPager)container).addView(layout);
			layout.setTag(position);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			return paramView == paramObject;
		}
		
	}
	
	/**
	 * True while the seek bar is dragged; the refresh handler stops posting itself so it does not
	 * overwrite the drag.
	 */
	private boolean mIsDraging = false;
	
	/**
	 * Gate for the play button, set when the player reports prepared or playing and cleared when a
	 * new song starts.
	 */
	private boolean mIsPrepared;
	
	/**
	 * Flower amount chosen in the exchange dialog: the presets set 10, 30, 60, 100 or 300, typing
	 * a value sets 0 and the typed text is used instead. It is reset to 10 after each exchange
	 * reply.
	 */
	private int mCurrentSelectedCount = 10;
	
	/**
	 * Network prompt built once: continue or close switches to video with play type 2, the cancel
	 * button switches to audio with play type 1.
	 */
	private void initWifiCheck(){
		if(mWifiCheckPopu == null){
			mWifiCheckPopu = new N_CustomPopView(this, R.style.noTitleDialog);
			mWifiCheckPopu.setSureTextString("继续播放视频");
			mWifiCheckPopu.setCancelTextString("仅播放音频");
			mWifiCheckPopu.setPopType(2);
			mWifiCheckPopu.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MusicControllerServices controlService = MusicControllerServices.getInstance();
					switch (v.getId()) {
					case R.id.iv_cancel:
					case R.id.tv_sure:
						mWifiCheckPopu.dismiss();
						if(controlService != null){
							if(mSurfaceVideo != null){
								mIVP.setVisibility(View.INVISIBLE);
								mImg.setVisibility(View.INVISIBLE);
								
								mSurfaceVideo.setVisibility(View.VISIBLE);
								mChangeVideo.setVisibility(View.VISIBLE);
								mChangeVideo.setImageResource(R.drawable.n_audio_change);
							}
							
							controlService.setPlayType(2);
						}
						break;
					case R.id.tv_cancel:
						mWifiCheckPopu.dismiss();
						if(controlService != null){
							if(mSurfaceVideo != null){
								mIVP.setVisibility(View.VISIBLE);
								mImg.setVisibility(View.VISIBLE);
								
								mSurfaceVideo.setVisibility(View.INVISIBLE);
								mChangeVideo.setVisibility(View.VISIBLE);
								mChangeVideo.setImageResource(R.drawable.n_video_change);
							}
							
							controlService.setPlayType(1);
						}
						break;
					default:
						break;
					}
				}
			});
			

			ArrayList<String> array = new ArrayList<String>();
			mWifiCheckPopu.setTitleString("网络提示");
			array.add("检测当前不是WIFI环境，是否播放视频？");
			mWifiCheckPopu.setHintString(array, 1);
			mWifiCheckPopu.setIsShowControl(false);
		}
		mWifiCheckPopu.show();
	}
	
	private N_CustomPopView mWifiCheckPopu;
	
	/**
	 * Confirmation for leaving while video plays. Confirming switches the player to audio type 1,
	 * then goes to MainActivity when the push flag is set, clearing it, or goes back otherwise.
	 */
	private void initMVChange(){
		if(mMVChanged == null){
			mMVChanged = new N_CustomPopView(this, R.style.noTitleDialog);
			mMVChanged.setSureTextString("确定");
			mMVChanged.setCancelTextString("取消");
			mMVChanged.setPopType(2);
			mMVChanged.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_cancel:
						mMVChanged.dismiss();
						break;
					case R.id.tv_cancel:
						mMVChanged.dismiss();
						break;
					case R.id.tv_sure:
						mMVChanged.dismiss();
						
						if(mLrcScrollView != null){
							mLrcScrollView.pause();
						}
						
						MusicControllerServices controlService = MusicControllerServices.getInstance();
						if(controlService != null){
							mChangeVideo.setImageResource(R.drawable.n_video_change);
							controlService.changePlayType(1);
							
							if(JPushReceiver.RECEIVED){
								JPushReceiver.RECEIVED = false;
								Bundle menuBundle = new Bundle();
								menuBundle.putInt("MENU_KEY", R.drawable.n_menu_1);
								ACKApplication app = (ACKApplication) getApplication();
								app.setMenuBundle(menuBundle);
								
								Home.getInstance(WorksPlayActivity.this).getHomeView().appShowWindow(WorksPlayActivity.this, MainActivity.class, menuBundle);
							}else{
								onBackPressed();
							}
							
						}
						break;
					default:
						break;
					}
				}
			});
			

			ArrayList<String> array = new ArrayList<String>();
			mMVChanged.setTitleString("温馨提示");
			array.add("正在播放视频，退出将切换成音频模式。");
			mMVChanged.setHintString(array, 1);
			mMVChanged.setIsShowControl(false);
		}
		mMVChanged.show();
	}
	
	private N_CustomPopView mMVChanged;
	
	/**
	 * Returns the work id stored in PLAY_BUNDLE, or null when there is no bundle or key; the
	 * caller clears the bundle.
	 */
	private String getPlayBundleParams(){
		String ret = null;
		if(PLAY_BUNDLE != null){
			ret = PLAY_BUNDLE.getString(KEY_WORKS_ID);
		}
		
		return ret;
	}
	
	/**
	 * Shows played/total as mm:ss from millisecond values, e.g. 125000 ms gives 125000/1000/60 = 2
	 * and 125 % 60 = 5, so "02:05". A duration of 0 shows the buffering text.
	 */
	private void setPlayingTime(){
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService != null){
			int duration = 0;
			int played = 0;
			duration = controlService.getDuration();
			played = controlService.getPosition();
				
			if(duration == 0){
				mMusicTime.setText("缓冲中...");
			}else{
				String palyed = String.format("%02d:%02d", played/1000/60, played/1000%60);
				String dura = String.format("%02d:%02d", duration/1000/60, duration/1000%60);
				mMusicTime.setText(String.format("%s/%s", palyed, dura));
			}
		}
	}
	
	/**
	 * Re-posts message 0 every 100 ms. So while the screen is not dragging, it refreshes time and
	 * seek bar until removeMessages(0) or a drag stops it.
	 */
	private Handler mRefreshSeekBar = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			// The loop stops by itself when the controller is missing or a drag is in progress; in
			// both cases an explicit sendEmptyMessage(0) is needed to start it again.
			if(controlService != null && !mIsDraging){
				
				setPlayingTime();
				
				mSeek.setMax(controlService.getDuration());
				mSeek.setProgress(controlService.getPosition());
				sendEmptyMessageDelayed(0, 100);
			}
		};
	};
	
	/**
	 * Asks whether the user follows the author; the reply sets mIsAttentioned. Nothing is sent
	 * when either id is null.
	 */
	private void queryUserIsAttention(String userID, String authorId){
		if(userID != null && authorId != null){
			Home.getInstance(this).getHomeInterface().queryIsAttention(this, userID, authorId, this);
		}
	}
	
	/**
	 * An empty id sends nothing and leaves mIsNeedPlay unchanged; otherwise the flag is stored for
	 * the works-info reply.
	 */
	private void queryWorksInfo(String workID, boolean isNeedPlay){
		if(!AppTools.isNull(workID)){
			mIsNeedPlay = isNeedPlay;
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface().queryWorksInfo(this, userID, workID, this);
		}
	}
	
	private void queryPlayerInfo(String userID){
		if(!AppTools.isNull(userID)){
			Home.getInstance(this).getHomeInterface().queryPlayerInfo(this, userID, this);
		}
	}
	
	private void appMultCmdRequest(AppMultCmdRequestPackage cmd){
		if(cmd != null){
			Home.getInstance(this).getHomeInterface().appMultCmd(this, cmd, this);
		}
	}
	
	/**
	 * Batches four queries into one request: the author's user info, player info, head pictures
	 * and song info in high-rate mp3. The batch reply is split per unit and each part handled like
	 * its own reply.
	 */
	private AppMultCmdRequestPackage initMultCmdRequstPackage(WorksInfo info){
		AppMultCmdRequestPackage cmdRequestPackage = new AppMultCmdRequestPackage();
		cmdRequestPackage.cmdList = new ArrayList<AppMultMessageUnit>();
		//userinfo
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		AppMultMessageUnit unit = Home.getInstance(this).getHomeInterface().getQueryUserInfoJson(info.m_user_id);
		cmdRequestPackage.cmdList.add(unit);
		
		//queryPlayerInfo
		unit = Home.getInstance(this).getHomeInterface().getQueryPlayInfoJson(info.m_user_id);
		cmdRequestPackage.cmdList.add(unit);
		
		//queryPictureList
		unit = Home.getInstance(this).getHomeInterface().getQueryPictureListJson(userID, "head", info.m_user_id);
		cmdRequestPackage.cmdList.add(unit);
		
		QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		req.m_media_code = info.m_media_code;
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_code_speed = "hight";
		req.m_media_format.m_format = "mp3";
		
		unit = Home.getInstance(this).getHomeInterface().getQuerySongInfoJson(req);
		cmdRequestPackage.cmdList.add(unit);
		
		return cmdRequestPackage;
	}
	
	/**
	 * Sets the flower guard before the request; the encourage reply or onException clears it.
	 */
	private void encourageWork(String works_id){
		String user_id = Home.getInstance(this).getHomeModel().getUserId();
		if(user_id == null || "".equals(user_id)){
			CommonUI.showMessage(this, "您还没有登录,请先登录...");
			return;
		}
		mIsFlowerUp = true;
		Home.getInstance(this).getHomeInterface().encourageWorks(this, Home.getInstance(this).getHomeModel().getUserId(), works_id, 1, this);
	}
	
	/**
	 * A null author or a logged-out user sends nothing; following yourself only shows a message.
	 * Type 1 is a follow; cancelAttention sends type 0.
	 */
	private void followUser(String authorID){
		if(authorID == null){
			return;
		}
		
		String user_id = Home.getInstance(this).getHomeModel().getUserId();
		if(AppTools.isNull(user_id)){
			return;
		}
		
		if(user_id.equals(authorID)){
			CommonUI.showMessage(this, "您时时刻刻关注着自己呢...");
		}else{
			Home.getInstance(this).getHomeInterface().followUser(this, Home.getInstance(this).getHomeModel().getUserId(), authorID, 1, this);
		}
	}
	
	private void cancelAttention(){
		if(mWorksInfo != null){
			Home.getInstance(this).getHomeInterface().followUser(this, Home.getInstance(this).getHomeModel().getUserId(), mWorksInfo.m_user_id, 0, this);
		}
	}
	
	/**
	 * The work id is passed through Integer.parseInt, so it must be numeric when a report is sent.
	 */
	private void worksInform(String informDes, int informType){
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().kalaokInform(this, userID, 
				mStrWorkID == null ? null : Integer.parseInt(mStrWorkID), informType, informDes, this);
	}
	
	/**
	 * Report text is limited to 100 characters and three lines; an empty text keeps the dialog
	 * open and asks again.
	 */
	private void showInformEditDialog(){
		final EditText editText = new EditText(this);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		editText.setMaxLines(3);
		new AlertDialog.Builder(this).setTitle("请输入举报内容")
				.setIcon(android.R.drawable.ic_dialog_info).setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = editText.getText().toString();
				if(text != null && !"".equals(text.trim())){
					worksInform(text, 2);
					// the dialog's mShowing flag decides whether the button click closes it
					try {
						// getSuperclass assumes the dialog's own class directly extends the class
						// that declares mShowing; if it does not, the exception is printed and the
						// dialog closes in the usual way.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}else{
					// keep the dialog open while the input is empty
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					Home.showTost("请输入正确的举报内容");
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets mShowing back to true before dismissing, so cancel closes the dialog even
				// after an empty submit left the flag false.
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Lyric clock: the player's position in milliseconds, or 0 without a controller.
	 */
	@Override
	public long getCurrentTime() {
		return getMusicPosition();
	}

	/**
	 * List row images carry their N_WorksInfo as tag and are found again with findViewWithTag; a
	 * tag equal to the author id is the header avatar, which is also kept for sharing.
	 */
	@Override
	public void onLoaded(Bitmap bm, Object tag) {
		if(bm != null){
			if(tag instanceof N_WorksInfo){
				ImageView imgBtn = (ImageView) mListView.findViewWithTag(tag);
				if(imgBtn != null){
					imgBtn.setImageDrawable(new CircleDrawable(bm, getResources().getDimension(R.dimen.small)));
				}
			}else if(mWorksInfo != null && tag != null && ((String)tag).equals(mWorksInfo.m_user_id)){
				mHeadBitmap = bm;
				mUserIcon.setImageDrawable(new CircleDrawable(bm, getResources().getDimension(R.dimen.normal)));
			}
		}
	}

	@Override
	public void onHttpRespondContent(int cmd, int statusCode, String content, Header[] headers, Object tag) {
		
		// Every reply first hides the progress view, whatever its command.
		IMLogUtils.d(WorksPlayActivity.class, content);
		Home.hideProgressView();
		
		// A batch reply is unpacked and each unit is handled by a recursive call with its own
		// command and body, without headers or tag.
		if(KalaOKProtocol.CMD_APP_MULT_CMD == cmd){
			AppMultCmdResponsePackage rsp = new AppMultCmdResponsePackage();
			int ret = JSONParser.parse(content, rsp);
			if(ret == 0 && rsp.result == 0){
				int len = rsp.cmdList.size();
				for(int i = 0; i < len; i++){
					AppMultMessageUnit unit = rsp.cmdList.get(i);
					onHttpRespondContent(unit.cmd, statusCode, unit.body, null, null);
				}
			}else{
				Home.showTost("请求数据失败,请稍后再试");
			}
		}else if(KalaOKProtocol.CMD_QUERY_USER_INFO == cmd){
			QueryUserInfoResponsePackage userRsp = new QueryUserInfoResponsePackage();
			int ret = JSONParser.parse(content, userRsp);
			if(ret == 0 && userRsp.result == 0){
				refreshUserInfo(userRsp.m_user_info);
			}else{
				Home.showTost("获取作者信息异常");
			}
		}else if(KalaOKProtocol.CMD_QUERY_PLAYER_INFO == cmd){
			QueryPlayerInfoResponsePackage playRsp = new QueryPlayerInfoResponsePackage();
			int ret = JSONParser.parse(content, playRsp);
			if(ret == 0 && playRsp.result == 0){
				refreshPlayerInfo(playRsp.m_player_info);
			}else{
				Home.showTost("获取用户游戏信息异常");
			}
		}else if(KalaOKProtocol.CMD_QUERY_WORKS_INFO == cmd){
			QueryWorksInfoResponsePackage worksInfoRsp = new QueryWorksInfoResponsePackage();
			int ret = JSONParser.parse(content, worksInfoRsp);
			boolean isRefresh = false;
			if(ret == 0 && worksInfoRsp.result == 0){
				isRefresh = true;
				mWorksInfo = worksInfoRsp.m_works_info;
			}else if(worksInfoRsp.result == 201){
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null){
					boolean isToast = true;
					WorksInfo info = controlService.getCurWorksInfo();
					if(info != null && info.m_works_id != null && info.m_works_id.equals(mStrWorkID)){
						int status = controlService.getCurPlayStatus();
						if(status == 2 || status == 1){
							isRefresh = true;
							mWorksInfo = info;
							isToast = false;
						}
					}else{
						boolean hasSongList = controlService.hasSongList();
						if(hasSongList){
							mRefreshSeekBar.removeMessages(0);
							if(mLrcScrollView != null){
								mLrcScrollView.pause();
							}
							
							controlService = MusicControllerServices.getInstance();
							if(controlService != null && !controlService.controlPlayNext()){
								mRefreshSeekBar.sendEmptyMessage(0);
								if(mLrcScrollView != null && mWorksInfo != null && mWorksInfo.m_media_code != null && mWorksInfo.m_media_code.equals("000100000001")){
									mLrcScrollView.continueI();
								}
								this.onBackPressed();
							}
						}
					}
					if(isToast){
						Home.showTost("当前歌曲已被作者删除!");
					}
				}
			}
			
			
			// Adopted works update the id and header. With mIsNeedPlay the work is packed into a
			// SimpleSong and played once; otherwise secondary data is fetched if this id is not
			// tagged yet, and the lyrics and refresh loop restart.
			if(isRefresh){
				if(mWorksInfo != null){
					mStrWorkID = mWorksInfo.m_works_id;
				}
				refreshWorkInfo(mWorksInfo);
				
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null && mIsNeedPlay){
					mIsNeedPlay = false;
					SimpleSong song = new SimpleSong();
					AppTools.packageSimpleSong(song, mWorksInfo);
					if(mWorksInfo != null && mWorksInfo.m_isVideo == 1){
						controlService.clearType();
					}
					controlService.playSong(song);
					
					refreshCutStatus();
				}else{
					if(mWorksInfo != null){
						boolean tagTmp = getTag(mWorksInfo.m_works_id);
						if(!tagTmp){
							refreshNewIDInfo();
						}
					}
					refreshOnPlaying();
				}
			}
		}else if(KalaOKProtocol.CMD_QUERY_PICTURE_LIST == cmd){
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int ret = JSONParser.parse(content, rsp);
			if(ret == 0 && rsp.result == 0){
				refreshUserBg(rsp.m_picture_list);
			}else{
				Home.showTost("获取图片列表异常");
			}
		}else if(KalaOKProtocol.CMD_ENCOURAGE_WORKS == cmd){
			EncourageWorksResponsePackage rsp = new EncourageWorksResponsePackage();
			int ret = JSONParser.parse(content, rsp);
			mIsFlowerUp = false;
			if(ret != 0){
				if(rsp.result == 2){
					showFlowerExchangeDialog();
				}else{
					Home.showTost(rsp.desc);
				}
			}else{
				Home.showTost(rsp.desc);
				mEncourageCount++;
				refreshEncourage();
			}
		}else if(KalaOKProtocol.CMD_FOLLOW_USER == cmd){
			GeneralResponse rsp = new GeneralResponse();
			int ret = JSONParser.parse(content, rsp);
			if(rsp.result == 2){
				mIsAttentioned = true;
				refreshFollowView();
				Home.showTost("您已经关注过TA了");
			}else if(rsp.result == 0 && ret == 0){
				String msg = "您关注的小伙伴多了一个喔~~";
				if(mIsAttentioned){
					mIsAttentioned = false;
					refreshFollowView();
					mFansCount--;
					msg = "您关注的小伙伴少了一个喔~~";
				}else{
					mIsAttentioned = true;
					refreshFollowView();
					mFansCount++;
				}
				
				Home.showTost(msg);
				refreshFollow(mFansCount);
			}
		}else if(KalaOKProtocol.CMD_QUERY_SONG_INFO == cmd){
			QuerySongInfoResponsePackage rsp = new QuerySongInfoResponsePackage();
			int ret = JSONParser.parse(content, rsp);
			if(ret == 0 && rsp.result == 0){
				refreshSongInfo(rsp.m_song_info);
			}
		}else if(KalaOKProtocol.CMD_UNREAD_HOME == cmd){
			
		}else if(KalaOKProtocol.CMD_SET_WORKS_SHARE == cmd){
			if(mIsSmsMessageShare){
				mIsSmsMessageShare = false;
			}else if(mIsYXShare){
				mIsYXShare = false;
			}else if(mIsWXSHareTarget){
				mIsWXSHareTarget = false;
				if(mAppShare != null){
					String sContent = mNickname+"通过# 爱唱K #录制的# "+mSongname+" #唱的不错哦,赶快来听听吧  "+mShareUrl;
					mAppShare.sendMessageToWxSession(sContent, mStrWorkID + "<>2", mWorksName.getText().toString());
				}
			}else{
				shareMessageToQQ();
			}
		}else if(KalaOKProtocol.CMD_KB_EXCHANGER_FLOWER == cmd){
			if(mFlowerDialog != null){
				mFlowerDialog.dismiss();
			}
			ExchangeKbFlowerResponsePackage rsp = new ExchangeKbFlowerResponsePackage();
			JSONParser.parse(content, rsp);
			String mesage = null;
			if(rsp.result == 0){
				PlayerInfo info = Home.getInstance(this).getHomeModel().m_player_info;
				if(info != null){
					// Money is reduced locally by the selected count times the stored
					// flower_exchange_count, as the balance check uses. The count is then reset to
					// the tv_1 preset.
					info.m_k_money -= (mCurrentSelectedCount * Integer.parseInt(CommonTools.readPreference(
							"flower_exchange_count", "10", this, "config.dat")));
					Home.getInstance(this).getHomeModel().m_player_info = info;
				}
				mesage = "Wow~又有花花了耶~~";
			}else if(rsp.result == 1){
				mesage = "银子不够咯，赶紧挣点呗~~";
			}else{
				mesage = getResources().getString(R.string.system_error);
			}
			Home.showTost(mesage);
			mCurrentSelectedCount = 10;
		}else if(KalaOKProtocol.CMD_KALAOK_INFORM == cmd){
			GeneralResponse rsp  = new GeneralResponse();
			int ret = JSONParser.parse(content, rsp);
			if(ret == 0 && rsp.result == 0){
				Home.showTost("好嘞，灰常感谢~~");
			}else{
				Home.showTost(R.string.system_error);
			}
		}else if(KalaOKProtocol.CMD_QUERY_USER_IS_ATTENTION == cmd){
			QueryUserIsAttentionResponsePackage rsp = new QueryUserIsAttentionResponsePackage();
			int ret = JSONParser.parse(content, rsp);
			if(ret == 0 && rsp.result == 0){
				mIsAttentioned = (rsp.isFollow == 1);
				refreshFollowView();
			}
		}else if(KalaOKProtocol.CMD_N_QUERY_SONG_BY_CODE == cmd){
			N_QueryWorksBySongCodeResponse rsp = new N_QueryWorksBySongCodeResponse();
			int ret = JSONParser.parse(content, rsp);
			if(ret != 0){
				Home.showTost(R.string.network_load_fail);
				setListViewFooterVisible(View.GONE);
			}else{
				if(mWorksInfoList == null){
					mWorksInfoList = rsp;
				}else{
					if(mWorksInfoList.mWorksList != null && rsp.mWorksList != null){
						mWorksInfoList.mWorksList.addAll(rsp.mWorksList);
					}
					rsp.mWorksList = mWorksInfoList.mWorksList;
					mWorksInfoList = rsp;
				}
				
				refreshListView(mWorksInfoList.mWorksList);
			}
		}else if(KalaOKProtocol.CMD_PLAYING_VOTE == cmd){
			mVoteInfo = new PlayingActInfo();
			int ret = JSONParser.parse(content, mVoteInfo);
			if(ret != 0){
				Home.showTost(R.string.network_load_fail);
			}else{
				initVote(mVoteInfo);
			}
		}else if(cmd == KalaOKProtocol.CMD_POPULARIZE_VOTE){
			if(mVoteWindow != null && mVoteWindow.isShowing()){
				mVoteWindow.dismiss();
			}
			

			JSONObject object = null;
			try {
				object = new JSONObject(content);
				int vote = object.optInt("result");
				
				if(mVoteProgress != null){
					mVoteProgress.setVisibility(View.INVISIBLE);
				}
				
				if(mVoteText != null){
					mVoteText.setText("投票");
				}
				
				if(vote == 0){
					if(mWorksInfo == mVoteWorksInfo){
						if(mVoteTag != null){
							Home.getInstance(this).getHomeInterface().queryPlayingAct(this, KalaOKProtocol.CMD_PLAYING_VOTE, 
									Integer.parseInt(mStrWorkID), this);
						}
					}
					initVoteSuccessWindow("投票成功", "明天继续给TA鼓励哦！");
				}else{
					String msg = null;
					switch (vote) {
					case 1:
						msg = "亲,当前时间不能投票..";
						break;
					case 2:
						initVoteSuccessWindow("不能重复投票哦", "明天继续给TA鼓励吧！也可以订购该作品为TA加油喔~");
						return;
					case 3:
						msg = "亲，不能给自己投票喔~~";
						break;
					case 4:
						msg = "亲，今天的票已用完，明天再来喔~~";
						break;
					case 5:
						msg = "亲，您的票数已用完~~";
						break;
					case 6:
						msg = "亲，您的票数已用完~~";
						break;
					case 100:
						msg = "投票失败，请稍后再试~~";
						break;
					case 255:
						msg = "系统君很累，稍后再试喔~~";
						break;
					default:
						msg = "系统君很累，稍后再试喔~~";
						break;
					}
					Home.showTost(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(cmd == KalaOKProtocol.CMD_QUERY_DOWNLOAD_BY_ID){
			if(mDownloadCount == null){
				return;
			}
			
			try{
				JSONObject jo = new JSONObject(content);
				mDownloadCountNum = jo.getInt("downloadCount");
				TextView tv = (TextView) mDownloadCount.findViewById(R.id.tv_download_count);
				tv.setText("下载:"+mDownloadCountNum);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if(cmd == KalaOKProtocol.CMD_SAVE_DOWNLOAD_COUNT){
			if(mDownloadCount == null){
				return;
			}
			
			try{
				JSONObject jo = new JSONObject(content);
				boolean isSuccess = jo.getBoolean("result");
				if(isSuccess){
					mDownloadCountNum++;
					TextView tv = (TextView) mDownloadCount.findViewById(R.id.tv_download_count);
					tv.setText("下载:"+mDownloadCountNum);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if(KalaOKProtocol.CMD_QUERY_IS_CRBT_USER == cmd){
			GeneralResponse rsp = new GeneralResponse();
			JSONParser.parse(content, rsp);
			
			if(rsp.result == 0){
				mIsCrbtUser = true;
				queryCrbtById();
			}else if(rsp.result == 1){
				Home.hideProgressView();
				mIsCrbtUser = false;
				showOpenCrbtDialog();
			}else{
				Home.hideProgressView();
				Home.showTost("彩铃业务查询失败,请稍后再试");
			}
		}else if(KalaOKProtocol.CMD_QUERY_BOUND_LIST == cmd){
			QueryBoundListResponsePackage rsp=new QueryBoundListResponsePackage();
			int result=JSONParser.parse(content, rsp);
			if(result==0&&rsp.result==0){
				refreshBoundList(rsp.m_userBoundList);
			}else{
				Home.showTost("设置彩铃出现异常，请稍后再试");
			}
		}else if(KalaOKProtocol.CMD_SEND_SUBSCRIBE_SMS == cmd){
			Home.hideProgressView();
			GeneralResponse rsp=new GeneralResponse();
			int state=JSONParser.parse(content, rsp);
			if(state==0&&rsp.result==0){
				Home.showTost("验证码已经下发,请留意您绑定的电话号码的短信");
			}else{
				Home.showTost("获取验证码信息失败,请尝试重新获取");
			}
		}else if(KalaOKProtocol.CMD_ORDING_SUBSCRIBE == cmd){
			Home.hideProgressView();
			GeneralResponse rsp=new GeneralResponse();
			int status=JSONParser.parse(content, rsp);
			if(status==0&&rsp.result==0){
				mIsCrbtUser=true;
				Home.showTost("开通彩铃成功，请留意短信通知");
				queryCrbtById();
			}else{
				Home.showTost("开通彩铃业务失败,请稍后再试");
			}
		}else if(KalaOKProtocol.CMD_QUERY_CRBT_BY_ID == cmd){ //订购详情(本类是queryCrbtById)
			Home.hideProgressView();
			QueryCrbtByIdResponsePackage crbt = new QueryCrbtByIdResponsePackage();
			try {
				JSONObject object = new JSONObject(content);
				crbt.result = object.getString("result");
				if("0000".equals(crbt.result)){
					crbt.works_id = object.getString("works_id");
					crbt.music_id = object.getString("music_id");
					crbt.music_name = object.getString("music_name");
					crbt.author = object.getString("author");
					crbt.price = object.getString("price");
					crbt.validate = object.getString("validate");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if("0000".equals(crbt.result)){
				initColorRingInfoWindow(crbt);
			}else if("0002".equals(crbt.result)){
				Home.showTost("暂无彩铃信息");
			}else{
				Home.showTost("服务器忙晕了，请稍候重试");
			}
		}else if(KalaOKProtocol.CMD_ORDER_MUSIC_BY_ID == cmd){ //点击彩铃订购接口
			Home.hideProgressView();
			
			try {
				String result = new JSONObject(content).getString("result");
				if("0000".equals(result)){
					Home.showTost("订购成功");
					if(mWorksInfo == mVoteWorksInfo){
						if(mVoteTag != null){
							Home.getInstance(this).getHomeInterface().queryPlayingAct(this, KalaOKProtocol.CMD_PLAYING_VOTE, 
									Integer.parseInt(mStrWorkID), this);
						}
					}
				}else if("0001".equals(result)){
					Home.showTost("订购失败,请重试");
				}else if("0002".equals(result)){
					Home.showTost("该资源不支持彩铃订购");
				}else if("0003".equals(result)){
					Home.showTost("服务器忙晕了,请稍候重试");
				}else if("0536".equals(result)){
					Home.showTost("您已经订购过该彩铃");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onException(int cmd, Exception e, Object tag) {
		Home.hideProgressView();
		if(cmd == KalaOKProtocol.CMD_ENCOURAGE_WORKS){
			mIsFlowerUp = false;
		}else if(cmd == KalaOKProtocol.CMD_POPULARIZE_VOTE){
			if(mVoteProgress != null){
				mVoteProgress.setVisibility(View.INVISIBLE);
			}
			if(mVoteText != null){
				mVoteText.setText("投票");
			}
		}
		Home.showTost(R.string.net_error);
	}
	
	/**
	 * Work ids whose secondary data was already requested; cOnStart uses it to skip a second
	 * refresh. It is cleared on completion and stop.
	 */
	private HashMap<String, Boolean> mRefreshTag;
	
	/**
	 * Null keys and a missing map are ignored.
	 */
	private void putTag(String key, boolean value){
		if(mRefreshTag != null){
			if(key != null){
				mRefreshTag.put(key, value);
			}
		}
	}
	
	/**
	 * Unknown keys read as false, so a work counts as not yet refreshed.
	 */
	private boolean getTag(String key){
		boolean value = false;
		if(mRefreshTag != null && key != null && mRefreshTag.containsKey(key)){
			value = mRefreshTag.get(key);
		}
		return value;
	}
	
	private void removeTag(){
		if(mRefreshTag != null){
			mRefreshTag.clear();
		}
	}
	
	/**
	 * Full refresh for a new work: tag it, redraw the header, reset the list and request the first
	 * page of same-song works (arguments 0, 1, 5), send the batched author and song queries, reset
	 * and re-query the vote, then query follow state and download count.
	 */
	private void refreshNewIDInfo(){
		if(mWorksInfo != null){
			putTag(mWorksInfo.m_works_id, true);
			
			refreshWorkInfo(mWorksInfo);
			mWorksInfoList = null;
			Home.getInstance(this).getHomeInterface().queryWorksBySongCode(this, mWorksInfo.m_media_code, 0, 1, 5, this);
			// footer & adapter
			mAdapter = new N_WorksPlayAdapter(this, null, this, this);
			mListView.setAdapter(mAdapter);
			setListViewFooterVisible(View.VISIBLE);
			// mult cmd
			AppMultCmdRequestPackage cmdPackage = initMultCmdRequstPackage(mWorksInfo);
			appMultCmdRequest(cmdPackage);
			
			if(mVoteWindow != null && mVoteWindow.isShowing()){
				mVoteWindow.dismiss();
			}
			if(mVoteTag != null){
				mVoteTag.setVisibility(View.GONE);
			}
			Home.getInstance(this).getHomeInterface().queryPlayingAct(this, KalaOKProtocol.CMD_PLAYING_VOTE, 
					Integer.parseInt(mStrWorkID), this);
			
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			queryUserIsAttention(userID, mWorksInfo.m_user_id);
			
			Home.getInstance(this).getHomeInterface().queryDownloadById(mWorksInfo.m_works_id, this);
		}
	}
	
	/**
	 * Sets the video switch icon for the player's current work, showing the surface when video
	 * plays, hides the switch for audio works, and sets the play icon from status 1.
	 */
	private void refreshCutStatus(){
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService != null){
			WorksInfo info = controlService.getCurWorksInfo();
			if(info != null && mChangeVideo != null){
				if(info.m_isVideo == 1){
					boolean isPlayVideo = controlService.isVideolaying();
					if(isPlayVideo){
						showVideoSurfaceView();
						mChangeVideo.setImageResource(R.drawable.n_audio_change);
					}else{
						mChangeVideo.setImageResource(R.drawable.n_video_change);
					}
				}else{
					mChangeVideo.setVisibility(View.GONE);
				}
			}
			
			if(mPlayBtn != null){
				int status = controlService.getCurPlayStatus();
				if(status == 1){
					mPlayBtn.setImageResource(R.drawable.n_music_play_pause);
				}else{
					mPlayBtn.setImageResource(R.drawable.n_music_play_play);
				}
			}
		}
	}
	
	/**
	 * Marks the player ready, restarts the refresh loop and loads or resumes the lyrics;
	 * setLrcLocalUrl returning false means the same lyrics are already set, so they only resume if
	 * paused.
	 */
	private void refreshOnPlaying(){
		mIsPrepared = true;
		mRefreshSeekBar.sendEmptyMessage(0);
		if(!AppTools.isNull(mKscUrl) && mLrcScrollView != null){
			boolean scussess = mLrcScrollView.setLrcLocalUrl(mKscUrl);
			if(scussess){
				mLrcScrollView.setOnTimeChangleListener(this);
				mLrcScrollView.start();
			}else{
				if(mLrcScrollView.isPausing()){
					mLrcScrollView.continueI();
				}
			}
		}
		
		refreshCutStatus();
	}
	
	/**
	 * Fills the header from the work. An empty or "0%" defeat value shows as "5%". Media code
	 * 000100000001 shows the no-score label instead of scores. The average is hidden when it is 0
	 * and the mark is above 20. m_list_encourage must not be null.
	 */
	private void refreshWorkInfo(WorksInfo info){
		if(info != null){
			mListened.setText(String.valueOf(info.m_listen_count));
			mWorksName.setText(info.m_works_name);
			
			EncourageInfo encourage = null;
			if(info.m_list_encourage.size() > 0){
				encourage = info.m_list_encourage.get(0);
			}
			
			mEncourageCount = encourage == null ? 0 : encourage.encourage_count;
			String defeat = info.m_defeat;
			mWorkname = info.m_works_name;
			if(AppTools.isNull(info.m_defeat) || "0%".equals(defeat)){
				defeat = "5%";
			}
			if("000100000001".equals(info.m_media_code)){
				mScoreLayout.setVisibility(View.GONE);
				mNoScore.setVisibility(View.VISIBLE);
			}else{
				mScoreLayout.setVisibility(View.VISIBLE);
				mNoScore.setVisibility(View.GONE);
				mScoreTotal.setText(info.m_mark+"分");
				mScoreBeat.setText("击败全国"+defeat+"的人");
				if(info.m_averMark == 0 && info.m_mark > 20){
					mScoreAve.setVisibility(View.GONE);
				}else{
					mScoreAve.setVisibility(View.VISIBLE);
					mScoreAve.setText(info.m_averMark+"分");
				}
			}
			
			mFlower.setText(String.valueOf(mEncourageCount));
			mReply.setText(String.valueOf(info.m_comment_count));
			if(info.m_isVideo == 1){
				mChangeVideo.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * For audio, the pictures come back and the surface hides; the switch stays visible only when
	 * the player's current work is a video.
	 */
	private void refreshSurfaceViewVisiable(boolean videoPlan){
		if(videoPlan){
			showVideoSurfaceView();
		}else{
			if(mSurfaceVideo != null){
				mIVP.setVisibility(View.VISIBLE);
				mImg.setVisibility(View.VISIBLE);
				
				mSurfaceVideo.setVisibility(View.INVISIBLE);
				
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null){
					WorksInfo info = controlService.getCurWorksInfo();
					if(info != null){
						if(info.m_isVideo == 1){
							mChangeVideo.setVisibility(View.VISIBLE);
						}else{
							mChangeVideo.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Hides the pictures and shows the surface and switch; does nothing until all four views
	 * exist.
	 */
	private void showVideoSurfaceView(){
		if(mSurfaceVideo != null && mIVP != null && mImg != null && mChangeVideo != null){
			if(mIVP.getVisibility() == View.VISIBLE){
				mIVP.setVisibility(View.INVISIBLE);
			}
			if(mImg.getVisibility() == View.VISIBLE){
				mImg.setVisibility(View.INVISIBLE);
			}
			if(mSurfaceVideo.getVisibility() == View.INVISIBLE || mSurfaceVideo.getVisibility() == View.GONE){
				mSurfaceVideo.setVisibility(View.VISIBLE);
			}
			if(mChangeVideo.getVisibility() == View.INVISIBLE || mChangeVideo.getVisibility() == View.GONE){
				mChangeVideo.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * A new song start clears readiness. The player's work is adopted and refreshed when the id
	 * differs from the shown work or was not refreshed yet, but not while the screen is paused.
	 */
	@Override
	public void cOnStart(String id) {
		mIsPrepared = false;
		if(id != null){
			boolean isRefresh = getTag(id);
			if(mWorksInfo == null || !id.equals(mWorksInfo.m_works_id) || !isRefresh){
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null && !mIsOnPause){
					mWorksInfo = controlService.getCurWorksInfo();
					if(mWorksInfo != null){
						mStrWorkID = mWorksInfo.m_works_id;
						refreshNewIDInfo();
					}
				}
			}
		}
	}
	
	@Override
	public void cOnPrepared(String id) {
		mIsPrepared = true;
	}
	
	@Override
	public void cOnPlaying(String id) {
		mIsPrepared = true;
		refreshOnPlaying();
	}
	
	@Override
	public void cOnNeedRefreshHolder() {
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService != null){
			boolean isVideoPlan = controlService.isVideoPlan();
			refreshSurfaceViewVisiable(isVideoPlan);
		}
	}
	
	/**
	 * Clearing the tags lets the next start refresh again; the lyric URL is dropped so the next
	 * song's lyrics load.
	 */
	@Override
	public void cOnCompletion(String id) {
		if(mPlayBtn != null){
			mPlayBtn.setImageResource(R.drawable.n_music_play_play);
		}
		removeTag();
		if(mLrcScrollView != null){
			mKscUrl = null;
			mLrcScrollView.clearLrc();
		}
	}
	
	@Override
	public void cNeedChoiceType() {
		initWifiCheck();
	}
	
	/**
	 * The player's list was cleared; the next resume closes this screen unless a new work was
	 * passed in.
	 */
	@Override
	public void cClearAllList() {
		mIsFinish = true;
	}
	
	@Override
	public void cOnStoped() {
		removeTag();
	}
	
	/**
	 * A finished playlist closes the screen on the next resume only if it happened while paused.
	 */
	@Override
	public void cPlayCompeleted() {
		if(mIsOnPause){
			mIsFinish = true;
		}
	}
	
	/**
	 * Passes the picture URLs to the carousel, skipping null entries; an empty or null list leaves
	 * it unchanged.
	 */
	private void refreshUserBg(ArrayList<PictureInfo> list){
		if(list != null && list.size() > 0){
			
			if(mIVP == null){
				return;
			}
			
			ArrayList<String> strList = new ArrayList<String>();
			int len = list.size();
			for(int i = 0; i < len ; i++){
				PictureInfo info = list.get(i);
				if(info != null){
					strList.add(info.m_picture_url);
				}
			}
			
			mIVP.setSourceData(strList);
		}
	}
	
	private void refreshEncourage(){
		mFlower.setText(String.valueOf(mEncourageCount));
	}
	
	/**
	 * Hands the merged list to the adapter and hides the loading footer.
	 */
	private void refreshListView(ArrayList<N_WorksInfo> mWorksList){
		if(mAdapter != null){
			mAdapter.initData(mWorksList);
			mAdapter.notifyDataSetChanged();
			setListViewFooterVisible(View.GONE);
		}
	}
	
	/**
	 * Names starting with "m" get the male icon, all others the female one. It uses mWorksInfo for
	 * the tag, so the work details must be loaded. The loader may return a cached bitmap at once;
	 * otherwise onLoaded gets it with the author id tag.
	 */
	private void refreshUserInfo(UserInfo userInfo){
		if(userInfo != null){
			mNickname = userInfo.m_nick_name;
			mUserName.setText(userInfo.m_nick_name);
			if(userInfo.m_sex.startsWith("m")){
				mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_sex_male, 0);
			}else{
				mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_sex_female, 0);
			}
				
			mUserLogo = userInfo.m_logo;
			mUserIcon.setTag(mWorksInfo.m_user_id);
			
			if(mUserLogo != null){
				if(mLoad == null){
					mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
				}
				
				Bitmap bm = mLoad.load(AppTools.getTagImageUrl(mUserLogo, 2), mWorksInfo.m_user_id, 0, 0, this);
				if(bm != null){
					mHeadBitmap = bm;
					mUserIcon.setImageDrawable(new CircleDrawable(bm, getResources().getDimension(R.dimen.normal)));
				}
			}
			
		}
	}
	
	private String mNickname;
	
	private String mUserLogo;
	
	private String mWorkname;
	
	/**
	 * Stores the fan count so follow replies can adjust it locally.
	 */
	private void refreshPlayerInfo(PlayerInfo info){
		if(info != null){
			mFansCount = info.m_fans_count;
			mLevel.setText(info.m_grade_name);
			mFollow.setText(String.valueOf(mFansCount));
			mExp.setText("经验："+info.m_exp_val);
		}
	}
	
	/**
	 * The cached player's follow count goes up by one after a follow and down by one after an
	 * unfollow.
	 */
	private void refreshFollow(int val){
		mFollow.setText(String.valueOf(val));
		PlayerInfo info = Home.getInstance(this).getHomeModel().getPlayerInfo();
		if(info != null){
			Home.getInstance(this).getHomeModel().getPlayerInfo().m_follow_count += mIsAttentioned ? 1 : -1;
		}
	}
	
	/**
	 * Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds variant,
	 * draws nothing without them.
	 */
	private void refreshFollowView(){
		
		int id = R.drawable.n_music_play_follow;
		if(mIsAttentioned){
			id = R.drawable.n_attention_red;
		}
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mFollow.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Acts only when the lyric URL changed, so repeated song-info replies do not restart the
	 * lyrics; the old lyrics are paused and cleared before the new ones load.
	 */
	private void refreshSongInfo(SongMediaInfo info){
		if(info != null && (mKscUrl == null || !mKscUrl.equals(info.m_song_word_url))){
			mKscUrl = info.m_song_word_url;
			mSongname = info.m_media_name;
			if(mLrcScrollView != null){
				mLrcScrollView.pause();
				mLrcScrollView.clear();
				if(!AppTools.isNull(mKscUrl)){
					mLrcScrollView.setOnTimeChangleListener(this);
					boolean scussess = mLrcScrollView.setLrcLocalUrl(mKscUrl);
					if(scussess){
						mLrcScrollView.start();
					}else{
						if(mLrcScrollView.isPausing()){
							mLrcScrollView.continueI();
						}
					}
				}
			}
		}
	}
	
	private String mSongname;
	
	/**
	 * Player position in milliseconds, or 0 when there is no controller.
	 */
	private int getMusicPosition(){
		int value = 0;
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if(controlService != null){
			value = controlService.getPosition();
		}
		
		return value;
	}
	
	/**
	 * Static so setFinish and player callbacks can raise it for whichever instance resumes next.
	 */
	private static boolean mIsFinish = false;
	
	public static void setFinish(Boolean finish){
		mIsFinish = finish;
	}
	
	/**
	 * Keeps the controller's video output bound to this surface only while the surface exists.
	 */
	private class SurceCallBack implements SurfaceHolder.Callback{

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null){
				controlService.setHolder(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null){
				controlService.setHolder(null);
			}
		}
	}
	
	/**
	 * Empty input reselects the 10 preset; any typed text clears all presets and sets the count to
	 * 0, so the typed value is used.
	 */
	private class OnSearchEditTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			if(mFlowerView != null){
				if(s.length() == 0){
					changeFlowerOptionStatus(R.id.tv_1);
				}else{
					clearFlowerOptionsSelected();
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
	
	/**
	 * Drag start pauses playback and stops the loop; drag end seeks to the bar position in the
	 * player's milliseconds and restarts the loop.
	 */
	private SeekBar.OnSeekBarChangeListener seekbarChangedListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mIsDraging = false;
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null){
				int value = seekBar.getProgress();
				controlService.controlPlayContinueSeek(value);
				mRefreshSeekBar.sendEmptyMessage(0);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mIsDraging = true;
			MusicControllerServices controlService = MusicControllerServices.getInstance();
			if(controlService != null){
				controlService.controlPlayPause();
				mRefreshSeekBar.removeMessages(0);
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
	};
	
	private View.OnClickListener mFlowerExchangeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_cancel:
				mFlowerDialog.dismiss();
				break;
			case R.id.tv_sure:{
					// Cost check: count times the stored exchange rate must not exceed the
					// balance, e.g. 30 flowers at rate 10 need 300; with rate 0 or no player info
					// nothing is sent.
					int count = getFlowerEditCount();
					if(count <= 0){
						Home.showTost("请输入正确的兑换值");
						return;
					}
					PlayerInfo info = Home.getInstance(WorksPlayActivity.this)
							.getHomeModel().m_player_info;
					if (info != null) {
						String flower_exchange =  CommonTools.readPreference(
									"flower_exchange_count", "10", WorksPlayActivity.this,
										"config.dat");
				    	int count_flower = Integer.parseInt(flower_exchange);
				    	if(count_flower != 0){
				    		if(count*count_flower > info.m_k_money){
				    			Home.showTost("银子不够咯，赶紧挣点呗~~");
				    			return;
				    		}
				    		mCurrentSelectedCount = count;
				    		exchangFlowerFromKB(count);
				    	}
				    }
				}
				break;
			case R.id.tv_1:
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_1);
				break;
			case R.id.tv_3:
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_3);
				break;
			case R.id.tv_6:
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_6);
				break;
			case R.id.tv_10:
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_10);
				break;
			case R.id.tv_30:
				clearFlowerEditInputed();
				changeFlowerOptionStatus(R.id.tv_30);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the exchange; the reply dismisses the dialog and updates the cached balance.
	 */
	private void exchangFlowerFromKB(int count){
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface().queryExchangerFlower(this, Home.getInstance(this).getHomeModel().getUserId(), count, this);
	}
	
	/**
	 * The first call builds the dialog and wires all options; later calls refresh the balance
	 * text. Missing player info shows a toast and stops before showing.
	 */
	private void showFlowerExchangeDialog(){
		if(mFlowerDialog == null){
			mFlowerDialog = new Dialog(this, R.style.noTitleDialog);
			mFlowerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.app_flower_exchange_dialog, null);
			PlayerInfo info = Home.getInstance(WorksPlayActivity.this)
							.getHomeModel().m_player_info;
			if(info == null){
				Home.showTost("您今天的鲜花已经用光了");
				return;
			}
			CommonUI.setTextViewString(mFlowerView, R.id.tv_count, String.valueOf(info.m_k_money));
			CommonUI.setEditTextChangeListener(mFlowerView, R.id.et_input, new OnSearchEditTextWatcher());
			CommonUI.setViewOnClick(mFlowerView, R.id.iv_cancel, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_1, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_3, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_6, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_10, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_30, mFlowerExchangeClickListener);
			CommonUI.setViewOnClick(mFlowerView, R.id.tv_sure, mFlowerExchangeClickListener);
			mFlowerDialog.setContentView(mFlowerView);
		}else{
			PlayerInfo info = Home.getInstance(WorksPlayActivity.this).getHomeModel().m_player_info;
			if(info == null){
				Home.showTost("您今天的鲜花已经用光了");
				return;
			}
			CommonUI.setTextViewString(mFlowerView, R.id.tv_count, String.valueOf(info.m_k_money));
			CommonUI.setEditTextChangeListener(mFlowerView, R.id.et_input, new OnSearchEditTextWatcher());
		}
		// Failures while showing the dialog are printed rather than thrown.
		try {
			if (!mFlowerDialog.isShowing()) {
				mFlowerDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Typed text is parsed with Integer.parseInt; empty input falls back to the preset count.
	 */
	private int getFlowerEditCount(){
		int value = 0;
		if(mFlowerView != null){
			EditText edit = (EditText)mFlowerView.findViewById(R.id.et_input);
		    String input = edit.getText().toString();
		    if(input != null && !"".equals(input)){
		    	value = Integer.parseInt(input);
		    }else{
		    	value = mCurrentSelectedCount;
		    }
		}
		return value;
	}
	
	/**
	 * 1 is a marker, not a view id: it resets every option and sets the count to 0.
	 */
	private void clearFlowerOptionsSelected(){
		changeFlowerOptionStatus(1);
	}
	
	private void clearFlowerEditInputed(){
		if(mFlowerView != null){
			EditText edit = (EditText)mFlowerView.findViewById(R.id.et_input);
			edit.setText("");
		}
	}
	
	/**
	 * Highlights the chosen preset and sets the count: tv_1 10, tv_3 30, tv_6 60, tv_10 100, tv_30
	 * 300.
	 */
	private void changeFlowerOptionStatus(int id){
		if(mFlowerView != null){
			TextView tv1 = (TextView) mFlowerView.findViewById(R.id.tv_1);
			TextView tv3 = (TextView) mFlowerView.findViewById(R.id.tv_3);
			TextView tv6 = (TextView) mFlowerView.findViewById(R.id.tv_6);
			TextView tv10 = (TextView) mFlowerView.findViewById(R.id.tv_10);
			TextView tv30 = (TextView) mFlowerView.findViewById(R.id.tv_30);
			if(id == 1){
				mCurrentSelectedCount = 0;
				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
			}else if(id == R.id.tv_1){
				mCurrentSelectedCount = 10;
				tv1.setTextColor(Color.RED);
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
				
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
			}else if(id == R.id.tv_3){
				mCurrentSelectedCount = 30;
				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv3.setTextColor(Color.RED);
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
				
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
			}else if(id == R.id.tv_6){
				mCurrentSelectedCount = 60;
				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv6.setTextColor(Color.RED);
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
				
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
			}else if(id == R.id.tv_10){
				mCurrentSelectedCount = 100;
				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv10.setTextColor(Color.RED);
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
				
				tv30.setTextColor(Color.parseColor("#b0000000"));
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
			}else if(id == R.id.tv_30){
				mCurrentSelectedCount = 300;
				tv1.setTextColor(Color.parseColor("#b0000000"));
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv3.setTextColor(Color.parseColor("#b0000000"));
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv6.setTextColor(Color.parseColor("#b0000000"));
				tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv10.setTextColor(Color.parseColor("#b0000000"));
				tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
				
				tv30.setTextColor(Color.RED);
				tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
			}
		}
	}
	
	private Dialog mFlowerDialog;
	
	private RelativeLayout mFlowerView;
	
	/**
	 * Friend share uses the player's current media URL when available, else mShareUrl; the zone
	 * share sends a summary with the avatar as image. Both tag the share with the work id plus
	 * "<>2".
	 */
	private void shareMessageToQQ() {
		String workID_str = mStrWorkID + "<>2";
		
		String workTitle = null;
		
		if(mWorksName != null){
			workTitle = mWorksName.getText().toString();
		}
		
		if (mShareType == 0) {
			//QQ好友分享
			Bundle qq_params = new Bundle();
			
			if(mAppShare != null){
				String workUrl = mShareUrl;
				MusicControllerServices controlService = MusicControllerServices.getInstance();
				if(controlService != null){
					WorksInfo info = controlService.getCurWorksInfo();
					if(info != null){
						workUrl = info.m_works_media_url;
					}
				}
				mAppShare.packageQQShareParams(2, qq_params, mSongname, 
						"http://ack.music.example/us" , mNickname, 
						mUserLogo == null ? "" : AppTools.getTagImageUrl(mUserLogo, 1), 
						"爱唱K", workUrl, 0);
				
				mAppShare.shareToQQ(qq_params, workID_str, workTitle, this);
			}
		} else if (mShareType == 1) {
			//QQ空间分享
			Bundle qq_params = new Bundle();
			if(mAppShare != null){
				ArrayList<String> imageUrls = new ArrayList<String>();
				if(mUserLogo != null){
					imageUrls.add(AppTools.getTagImageUrl(mUserLogo, 1));
				}
				String summary = mNickname+"通过# 爱唱K #录制的# "+mSongname+" #唱的不错哦,赶快来听听吧"+mShareUrl+" ";
				mAppShare.packageQQZoneShareParams(1, qq_params, mSongname, summary, 
						"http://ack.music.example/us", imageUrls);
				mAppShare.shareToQQZone(qq_params, workID_str, workTitle, this, mShareHandler);
			}
		}
	}
	
	/**
	 * arg1 1 picks the QQ success text, any other value the zone text; what 0 reports failure and
	 * 1 success.
	 */
	private Handler mShareHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String tip = "耶！QQ分享成功";
			String tip_error = "分享失败";
			if(msg != null){
				int msg_int_param = msg.arg1;
		        int what = msg.what;
		        if (msg_int_param == 1) {
		        	tip = "耶！QQ分享成功";
		        }else {
		        	tip = "耶！QQ空间分享成功";
		        }
	            if(0 == what) {
	                Home.showTost(tip_error);
	            } else if (1 == what) {
	                Home.showTost(tip);
	            }
			}
		};
	};
	
	private ViewPager.OnPageChangeListener mPageChanged = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	/**
	 * Registers the share key for this work with the server; the reply continues the share. The
	 * second argument is not sent.
	 */
	private void setWorksToShare(String md5Str, String shareContent) {
		Home.getInstance(this).getHomeInterface().setWorksShare(this, Home.getInstance(this).getHomeModel().getUserId(), mStrWorkID, md5Str, this);
		
	}
	
	private ListView mListView;
	
	private N_WorksPlayAdapter mAdapter;
	
	/**
	 * Header with the player controls, also stored as the list's tag.
	 */
	private FrameLayout mHeaderView;
	// viewpage 活动 TAG
	private Button mVoteTag;
	
	private LinearLayout mListviewFooter;
	
	private LinearLayout mLayoutWSing;
	
	private LinearLayout mLayoutIconSeek;
	
	/**
	 * Top bar shown once the header scrolls away.
	 */
	private LinearLayout mOtherSinger;
	
	/**
	 * True from onCreate until the first onResume has built the screen.
	 */
	private boolean mIsCreate = false;
	
	private Button mFlower;
	
	private Button mFollow;
	
	private Button mReply;
	
	private int mFansCount;
	
	private int mEncourageCount;
	
	private boolean mIsAttentioned = false;
	
	/**
	 * True while an encourage request is in flight.
	 */
	private boolean mIsFlowerUp = false;
	
	private TextView mWorksName;
	
	private ImageButton mPlayMode;
	
	private ImageButton mPlayPre;
	
	private ImageButton mPlayBtn;
	
	private ImageButton mPlayNext;
	
	private ImageButton mWar;
	
	private LinearLayout mDownloadCount;
	private int mDownloadCountNum;
	
	private TextView mLevel,mMusicTime,
						mListened,mExp;
	
	private SeekBar mSeek;
	
	private ImageButton mUserIcon;
	
	private TextView mUserName;
	
	private ImageViewPager mIVP;
	
	private ImageView mImg;
	
	private ImageView mChangeVideo;
	
	private ViewPager mViewPage;
	
	private SurfaceView mSurfaceVideo;
	
	private TextView mScoreTotal,mScoreAve,mScoreBeat;
	private LinearLayout mScoreLayout;
	private TextView mNoScore;
	
	private SharePopupWindow mSharePopupWindow;
	
	/**
	 * Merged same-song works list; index 0 matches list position 1 because of the header.
	 */
	private N_QueryWorksBySongCodeResponse mWorksInfoList;
	
	private HashMap<SongListManagers.Model, Integer> mPlayModeRes;
	
	private LrcAutoScrollTextView mLrcScrollView;
	
	/**
	 * True between onPause and onResume; cOnStart checks it to skip refreshes while hidden.
	 */
	private boolean mIsOnPause;
}
