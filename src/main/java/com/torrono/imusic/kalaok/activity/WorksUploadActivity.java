/*
 * Runs the screen where a finished recording, or a local file, is uploaded to the server and
 * optionally shared. On its first resume it reads the intent extras, loads the user's avatar, and
 * asks the server for the works-type list and the user's joined activities; both answers refresh
 * the labels and the default share text. The upload button may first wait for the
 * AutoTransformService callbacks. It then uploads the video file if there is one, then the audio
 * plus a request package, then registers a share link and posts to every selected platform. It
 * saves the record locally and leaves the screen; shared flags such as m_is_video_updated,
 * m_remoteFilename and m_isCountMax carry state between these asynchronous steps.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryPopularizeUpload;
import com.torrono.imusic.kalaok.comm.QueryWorksTypeResponsePackage;
import com.torrono.imusic.kalaok.comm.UploadFilePackage;
import com.torrono.imusic.kalaok.comm.UploadWorksRequestPackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UploadActInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.model.UploadZoonInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.AutoTransformService;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.WorksType;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.tencent.weibo.oauthv2.OAuthV2;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Listens for share-auth results, HTTP responses on two listener interfaces, transform progress
 * and async avatar loads; every callback feeds back into the same fields, so their order of
 * arrival decides what is uploaded and shared.
 */
public class WorksUploadActivity extends BaseActivity implements AppShare.IAuthListener,
		OnHttpResponseListener, OnHttpPostListener, AutoTransformService.ITransformCompleteListener, AsyncLoadImage.CallBack{
	/**
	 * Token searched for in server-supplied share templates and replaced with the user's nick
	 * name, or with a fixed fallback word when there is no user.
	 */
	private static final String mNickName = "demo1";
	/**
	 * Token searched for in the same share templates and replaced with m_songName.
	 */
	private static final String mWorkName = "demo2";
	private EditText mEditName;									//作品名称
	private EditText mShareWords;								//分享内容
	private CheckBox mIsPublic;
	private AppShare m_appShare;
	private String m_shareFriendSina;
	private String m_shareFriendTencent;
	private String m_shareFriendRenren;
	private int m_friendCountSina;
	private int m_friendCountTencent;
	/**
	 * Indices returned by N_ChooseZoonAct: [0] into user_all_activity_list, [1] into that
	 * activity's activity_zone_list, [2] into the zone's activity_make_groups, where -1 means no
	 * group; null means no activity chosen.
	 */
	private int[] mSelectedZoon;								//选择的报名信息
	/**
	 * Parsed answer to CMD_INVOLVED_ACTIVITYS; null until that response arrives, and the activity
	 * chooser refuses to open while it is null.
	 */
	private QueryPopularizeUpload mQPopularizeUpload;			//
	
	private boolean m_isFristCreate = false;					//首次进入装填标志
	private boolean m_isNeedTransform = false;					//是否需要转码
	/**
	 * Public flag sent as m_is_open; it is toggled by the checkbox click and must stay in step
	 * with the checkbox state, which is set to checked in initView.
	 */
	private boolean m_isOpen = true;
	private boolean m_isLocalUpload = false;				//是否是本地作品上传
	/**
	 * Set once the progress maximum has been computed for the current button press, so the
	 * video-then-audio chain keeps one combined maximum instead of recomputing it per file.
	 */
	private boolean m_isCountMax = false;						//是否计算了上传大小
	
	/**
	 * Per-platform share selections; each is set only after auth succeeds (or directly for the two
	 * platforms without auth) and read when the upload succeeds.
	 */
	private boolean m_isSinaShare = false;
	private boolean m_isRenrenShare = false;
	private boolean m_isTencentShare = false;
	private boolean m_isWXShare = false;
	private boolean m_isYXShare = false;
	private Bitmap m_headBitmap;
	private AsyncLoadImage m_imageLoad;

	private String m_mediaCode;									//唱歌使用媒资code
	private String mediaCode = "000100000001";					//默认清唱媒资code
	private String m_songName;
	private String m_singerName;
	private String mVideoFilename;
	private String m_kscFilename;
	private String m_remoteFilename;
	private String m_workFilename;
	/**
	 * Local id of the works; for a local upload it is replaced by the current time in millis, and
	 * saveRecordWork derives the record's time stamp from it.
	 */
	private long m_local_works_id;
	private int m_worksScore;
	private String m_defeatCount;
	private int m_frequency = 0;

	/**
	 * Record type from the extras; 1 selects the video path (video file upload, combined progress,
	 * review hint), any other value is audio only.
	 */
	private int mRecordType = 0;
	private int m_is_video_updated;							//视频是否已上传        0：未上传      1：已上传
	
	private int mHoldPosition = -1;							//选择的报名pos
	private ArrayList<WorksType> m_worksType;				//作品类型信息
	private int m_workType = 0;								//选择的作品类型位置
	private long mProgressMax = 0;							//上传进度最大值
	private int m_duration;									//作品时长
	private int m_averScore;								//平均评分
	private String m_multContent;							//多重分享内容
	
	private String m_shareContent;							//分享内容
	private String m_shareUrl;								//分享地址	
	private String m_shareMd5;								//分享地址使用的MD5
	private String m_workID;								//服务器返回作品id
	private ProgressDialog mProgressDialog;
	private int mProgress;
	private int mPbCount;
	
	public static final String KEY_VIDEO_IS_UPDATED = "key_video_is_updated";
	public static final String KEY_REMOTE_VIDEO_FILENAME = "key_remote_video_filename";
	public static final String KEY_WORKS_LOCAL_URL = "key_works_local_url";
	public static final String KEY_WORKS_LOCAL_ID = "key_works_local_id";
	public static final String KEY_WORKS_NEED_TRANSFORM = "key_works_need_transform";
	public static final String KEY_WORKS_DEFEAT_COUNT = "key_works_defeat_count";

	/**
	 * Sent as m_rotate only when a video works is uploaded.
	 */
	private int m_rotate;				//旋转角度
	/**
	 * Class name of the screen to return to; null sends the user to MainActivity instead.
	 */
	private String from;
	/**
	 * Only sets the layout and a flag; the views are bound later in onResume, once per instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_record_upload);
		m_isFristCreate = true;
	}
	
	/**
	 * Initialises on the first resume only, so returning from the chooser screens (whose results
	 * arrive in onActivityResult before onResume) does not reset selections or fire the server
	 * queries again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Home.setGlobalControlIsLock(true);
		if(m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			
			AutoTransformService service = AutoTransformService.getInstance();
			if(service != null) {
				service.setTransformListener(this);
			}
		}
	}
	
	/**
	 * Leaving the screen makes the same stopConnect and stopLightConect calls that cancelling the
	 * progress dialog makes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Home.getInstance(this).getHomeInterface().stopConnect();
		Home.getInstance(this).getHomeInterface().stopLightConect();
	}

	/**
	 * Detaches from the transform service before the activity goes away, so later transform
	 * callbacks are not posted to this instance; the dialog is hidden through hideProgressDialog
	 * so its dismiss listener does not treat it as a user cancel.
	 */
	@Override
	protected void onDestroy() {
		AutoTransformService service = AutoTransformService.getInstance();
		if(service != null) {
			service.setTransformListener(null);
		}
		Home.setGlobalViewIsLock(false);
		hideProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 界面数据初始化
	 */
	protected void initData() {
		// Every field read here may stay null or zero when the extras are absent; later steps
		// check for null paths through AppTools.isNull and isAbleToUpload.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			m_mediaCode = bundle.getString("media_code");
			m_workFilename = bundle.getString(KEY_WORKS_LOCAL_URL);
			m_songName = bundle.getString("song_name");
			m_singerName = bundle.getString("singer_name");
			m_isNeedTransform = bundle.getBoolean(KEY_WORKS_NEED_TRANSFORM);
			m_duration = bundle.getInt("key_works_duration");
			m_worksScore = bundle.getInt("key_works_score");
			m_local_works_id = bundle.getLong(KEY_WORKS_LOCAL_ID);
			m_defeatCount = bundle.getString(KEY_WORKS_DEFEAT_COUNT);
			m_frequency = bundle.getInt("works_record_frequency");
			m_averScore = bundle.getInt("key_aver_score");
			mRecordType = bundle.getInt("key_record_type");
			mVideoFilename = bundle.getString("key_video_file");
			m_remoteFilename = bundle.getString(KEY_REMOTE_VIDEO_FILENAME);
			m_is_video_updated = bundle.getInt(KEY_VIDEO_IS_UPDATED);
			m_kscFilename = bundle.getString("ksc_filename");
			m_rotate = bundle.getInt("video_rotate");
			from = bundle.getString("from");
		}
		
		//当歌名歌手名为空的时候，则判断为本地上传
		if (m_songName == null && m_singerName == null) {
			// A missing song and singer marks a local upload: the singer becomes the user's nick
			// name, the local id becomes the current time and no transform is awaited;
			// m_isLocalWork is later sent as 1.
			m_isLocalUpload = true;
			m_singerName = Home.getInstance(this).getHomeModel().getUserInfo().m_nick_name;
			m_local_works_id = System.currentTimeMillis();
			m_isNeedTransform = false;
		}
		
		m_imageLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		//获取用户头像
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		// The avatar is requested through AsyncLoadImage; a cached bitmap comes back at once,
		// otherwise onLoaded receives it later, and the share code falls back to the app icon
		// while it is null.
		String userIcon = null;
		if (userInfo != null) {
			userIcon = userInfo.m_logo;
		}
		
		if (userIcon != null) {
			Bitmap bp = m_imageLoad.load(AppTools.getTagImageUrl(userIcon, 2), userIcon, 0 , 0, this);
			if (bp != null) {
				m_headBitmap = bp;
			}
		}
		
		//初始化appshare类和注册app
		m_appShare = new AppShare();
		// The share URL starts as AppTools.getShareUrl("") and is replaced with the works-specific
		// link once the upload succeeds.
		m_appShare.registerAppToWX(this);
		m_shareUrl = AppTools.getShareUrl("");
		
		//查询作品类型列表
		queryWorksTypeList();
		
		// The activities query carries the media code, and its response is dispatched to
		// onHttpRespondContent under CMD_INVOLVED_ACTIVITYS.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().queryPopularizeList(this, KalaOKProtocol.CMD_INVOLVED_ACTIVITYS, userID, m_mediaCode, this);
	}

	/**
	 * 	初始化界面view
	 */
	protected void initView() {
		// The checkbox is shown checked to match m_isOpen's initial true; the click handler
		// toggles both together.
		mIsPublic = (CheckBox) findViewById(R.id.iv_works_upload_show_tag);
		mIsPublic.setChecked(true);
		
		mEditName = (EditText)findViewById(R.id.upload_edit_worksname);
		mEditName.setText(m_songName);
		// The works-name field is visible only for the default media code, but it is filled with
		// m_songName either way, and isAbleToUpload reads the works name from this field even when
		// it is hidden.
		if(mediaCode.equals(m_mediaCode)){
			mEditName.setVisibility(View.VISIBLE);
		}else{
			mEditName.setVisibility(View.GONE);
		}
		mShareWords = (EditText) findViewById(R.id.et_works_upload_workname);
		
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		initEditText(userInfo);
		setPopuText();
		setWorkTypeText(false);
	}
	
	/**
	 * Rebuilds the type label and the default share text after either server list arrives; for a
	 * non-default media code it needs both mQPopularizeUpload and its share_info before touching
	 * the share text.
	 */
	private void viewChanged(){
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		setWorkTypeText(false);
		if(mediaCode.equals(m_mediaCode)){	
			setPopuText();
		}else if(mQPopularizeUpload != null && mQPopularizeUpload.share_info != null){
			// With no activity chosen, an empty or literal "null" share_info falls back to the
			// built-in text; otherwise both tokens are replaced, e.g. a template containing both
			// tokens becomes the nick name plus m_songName in the same positions.
			if(mHoldPosition == -1){
				
				if(mQPopularizeUpload.share_info.equals("")||mQPopularizeUpload.share_info.equals("null")){
					initEditText(userInfo);
				}else{
					if(mWorkName != null && m_songName != null){
						String shareName;
						shareName = mQPopularizeUpload.share_info.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
						shareName = shareName.replace(mWorkName, m_songName);
						m_shareContent = shareName;
					}
				}
			}else{
				/* 所选赛区的分享语 */
				String shareinfo = mQPopularizeUpload.user_all_activity_list.get(mSelectedZoon[0]).activity_zone_list.get(mSelectedZoon[1]).zone_share_info;
				String shareName;
				/* 判断赛区中的分享语是否为空 */
				if (shareinfo == null || shareinfo.equals("")){
					// The song-name replacement below runs only when m_songName is non-null, so
					// without a song name m_shareContent keeps its previous value.
					shareName = mQPopularizeUpload.share_info.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
				}else {
					shareName = shareinfo.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
				}
				if(mWorkName != null && m_songName != null){
					shareName = shareName.replace(mWorkName, m_songName);
					m_shareContent = shareName;
				}					
			}				
			setPopuText();
		}
	}

	/**
	 * Picks one of six default share texts: a cappella with the default media code, local upload,
	 * or a recorded song, each with the nick name or a fixed fallback word; all six end with the
	 * suffix that setShareWords tests for.
	 */
	private void initEditText(UserInfo userInfo) {
		// 分享文字初始化
		if(mediaCode.equals(m_mediaCode) && !m_isLocalUpload){
			if (userInfo != null) {
				m_shareContent = userInfo.m_nick_name + "通过# 爱唱K #" + "清唱了一首歌" + " #唱的不错哦,赶快来听听吧。";
			}else{
				m_shareContent = "我 " + "通过# 爱唱K #" + "清唱了一首歌" + " #唱的不错哦,赶快来听听吧。";
			}
		}else{
			if(m_isLocalUpload){
				if (userInfo != null) {
					m_shareContent = userInfo.m_nick_name + "通过# 爱唱K #" + "上传了一首歌" + " #唱的不错哦,赶快来听听吧。";
				}else{
					m_shareContent = "我 " + "通过# 爱唱K #" + "上传了一首歌" + " #唱的不错哦,赶快来听听吧。";
				}
			}else{
				if (userInfo != null) {
					m_shareContent = userInfo.m_nick_name + "通过# 爱唱K #" + "录制的# " + m_songName + " #唱的不错哦,赶快来听听吧。";
				}else{
					m_shareContent = "我 " + "通过# 爱唱K #" + "录制的# " + m_songName + " #唱的不错哦,赶快来听听吧。";
				}
			}
		}
	}
	
	/**
	 * Shows the chosen activity name, or the "none chosen" text, and re-derives the share text for
	 * that activity; when mHoldPosition is set it relies on mQPopularizeUpload and mSelectedZoon
	 * both being non-null.
	 */
	private void setPopuText() {
		TextView textView = (TextView) findViewById(R.id.popularize_upload_text);
		textView.setOnClickListener(m_allViewOnClickListener);

		String text;
		if (mHoldPosition != -1) {
			text = mQPopularizeUpload.user_all_activity_list.get(mHoldPosition).activity_name;
			
			// 设置默认分享语
			PopularizeUploadInfo upInfo = mQPopularizeUpload.user_activity_list.get(mHoldPosition);
			// The activity is looked up by mSelectedZoon[0], which equals mHoldPosition after
			// onActivityResult.
			UploadActInfo activity_list = mQPopularizeUpload.user_all_activity_list.get(mSelectedZoon[0]);
			
			String share = null;
			// The loop does not stop at the first match, so if several joined entries share the
			// activity code the last one's share_info is used.
			for (PopularizeUploadInfo info: mQPopularizeUpload.user_activity_list){
				if (activity_list.activity_code.equals(info.activity_code)){
					share = info.share_info; 
				}
			}
			UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			// Both branches replace the nick-name token first and the works-name token second; the
			// result is kept only when m_songName is known.
			if (share == null||"".equals(share)){
				/* 分享语为空，取活动的默认分享语 */
				String shareName = mQPopularizeUpload.share_info.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);
				if (m_songName != null) {
					shareName = shareName.replace(mWorkName, m_songName);
					m_shareContent = shareName;
				}
			}else{
				/* 取对应活动中的单独的分享语 */
				String shareName = share.replace(mNickName, userInfo == null ? "我" : userInfo.m_nick_name);				
				if (m_songName != null) {
					shareName = shareName.replace(mWorkName, m_songName);
					m_shareContent = shareName;
				}
			}
					
		} else {
			text = "未选择活动";
		}
		textView.setText(text);
	}
	/**
	 * 设置作品型文本显示
	 */
	private void setWorkTypeText(boolean isUp) {
		// Does nothing until the works-type list has arrived, so the type label is not clickable
		// before then.
		if (m_worksType != null) {
			TextView textView = (TextView) findViewById(R.id.tv_upload_classify);
			textView.setOnClickListener(m_allViewOnClickListener);
			// A non-empty list with no selection falls back to index 0, so the first type is
			// preselected.
			if (m_worksType.size() > 0 && m_workType == -1) {
				m_workType = 0;
			}
			String text;
			if (m_workType == -1) {
				text = "未选择类型";
			} else {
				text = m_worksType.get(m_workType).m_typeName;
			}

			textView.setText(text);
		}
	}

	/**
	 * 初始化界面监听
	 */
	private void initListener() {
		// The works-type and activity labels are not wired here; setWorkTypeText and setPopuText
		// attach the same listener once their data exists.
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_back, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_show_tag, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_share_sina, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_share_renren, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_share_tencent, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_share_edit_wx, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_share_edit_yx, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.iv_works_upload_upload, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(this, R.id.ib_share_edit_friends, m_allViewOnClickListener);
	}
	
	/**
	 * One listener for every clickable view on the screen, dispatching on the view id.
	 */
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_works_upload_back:
				onBackPressed();
				break;
				
			// Request code 1003 is matched in onActivityResult, which takes the chosen type index
			// from the "SELECTED" extra.
			case R.id.tv_upload_classify:
				if(m_worksType != null){
					Intent cIntent = new Intent(WorksUploadActivity.this, N_ChooseUpType.class);
					cIntent.putExtra("WorksType",m_worksType);
					startActivityForResult(cIntent,1003);
				}
				break;
				
			// The chooser opens only when the activities response has arrived and holds at least
			// one activity; its answer comes back under request code 1002.
			case R.id.popularize_upload_text:
				if(mQPopularizeUpload ==null){
					Toast.makeText(WorksUploadActivity.this,"正在请求数据,请稍后再试...", 300).show();
					break;
				} 
				if(mQPopularizeUpload.user_all_activity_list==null||mQPopularizeUpload.user_all_activity_list.size()==0){
					Toast.makeText(WorksUploadActivity.this,"您没有报名活动,或者上传活动作品达到上限.",300).show();
					break;
				}else {
					Intent zoonIntent = new Intent(WorksUploadActivity.this, N_ChooseZoonAct.class);
					zoonIntent.putExtra("QueryPopularizeUpload", mQPopularizeUpload);
					startActivityForResult(zoonIntent,1002);
				}
				
				break;
	
				
			// Passes the current friend-mention strings and counts so the friends screen can show
			// them; results come back under request code 1001.
			case R.id.ib_share_edit_friends:
				Intent intent = new Intent(WorksUploadActivity.this, ShareEditFriendsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key_friend_sina", m_shareFriendSina);
				bundle.putInt("key_count_sina", m_friendCountSina);
				bundle.putString("key_friend_tencent", m_shareFriendTencent);
				bundle.putInt("key_count_tencent", m_friendCountTencent);
				intent.putExtras(bundle);

				startActivityForResult(intent, 1001);
				break;
	
			// Keeps m_isOpen and the checkbox in step; the click toggles the flag and sets the
			// checkbox to match.
			case R.id.iv_works_upload_show_tag:
				if (m_isOpen) {
					m_isOpen = false;
					mIsPublic.setChecked(false); //改变默认的单选框状态
				} else {
					mIsPublic.setChecked(true);
					m_isOpen = true;
				}
				break;
	
			// A second tap deselects without revoking auth; selecting goes through authFromType,
			// which lights the icon only once auth is known to be valid.
			case R.id.iv_works_upload_share_sina:
				if (m_isSinaShare) {
					m_isSinaShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this,
							R.id.iv_works_upload_share_sina, R.drawable.n_share_xl_01);
				} else {
					authFromType("sina_weibo");
				}
				break;
	
			case R.id.iv_works_upload_share_renren:
				if (m_isRenrenShare) {
					m_isRenrenShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this,
							R.id.iv_works_upload_share_renren, R.drawable.n_share_rr_01);
				} else {
					authFromType("renren_weibo");
				}
				break;
	
			case R.id.iv_works_upload_share_tencent:
				if (m_isTencentShare) {
					m_isTencentShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this,
							R.id.iv_works_upload_share_tencent, R.drawable.n_share_txwb_01);
				} else {
					authFromType("qq_weibo");
				}
				break;
	
			// The chat share needs no auth, so the flag is set here and again by
			// changeShareStatus.
			case R.id.iv_share_edit_wx:
				if (m_isWXShare) {
					m_isWXShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this,
							R.id.iv_share_edit_wx, R.drawable.n_share_wx_01);
				} else {
					m_isWXShare = true;
					authFromType("qq_weixin");
				}
				break;
				
			case R.id.iv_share_edit_yx:
				if (m_isYXShare) {
					m_isYXShare = false;
					CommonUI.setViewBackground(WorksUploadActivity.this,
							R.id.iv_share_edit_yx, R.drawable.n_share_yx_01);
				} else {
					m_isYXShare = true;
					authFromType("yx");
				}
				break;
	
			// Resets m_isCountMax so each press computes a fresh progress maximum.
			case R.id.iv_works_upload_upload:
				m_isCountMax = false;
				// A private works with an activity chosen needs confirmation first, because
				// private works cannot go into an activity.
				if(!m_isOpen && mHoldPosition != -1){
					
					upLoadWaring();
					
				} else {
					//判断是否需要转码
					if (m_isNeedTransform) {
						// With a transform pending, the press only shows the dialog; when
						// onTransformCompleted arrives, the transform handler calls upload()
						// itself.
						if (mIsTransformCompleted) {
							upload();
						} else if(!mIsTransformError) {
							showProgressDialog();
							setDialogTitle("正在为您处理，请稍后");
							setDialogProgress(1, 100);
						} else {
							Home.showTost("转码出现异常，请返回重录");
						}
					} else {
						upload();
					}
				}
				break;
			}
		}
	};
	/**
	 * Confirming drops the activity selection (mSelectedZoon and mHoldPosition) and then runs the
	 * same transform check as the upload button; both cancel ids only dismiss.
	 */
	public void upLoadWaring(){
		final N_CustomPopView dialog = new N_CustomPopView(this,R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
					dialog.dismiss();
					mSelectedZoon=null;
					mHoldPosition=-1;
					if (m_isNeedTransform) {
						if (mIsTransformCompleted) {
							upload();
						} else if(!mIsTransformError) {
							showProgressDialog();
							setDialogTitle("正在为您处理，请稍后");
							setDialogProgress(1, 100);
						} else {
							Home.showTost("转码出现异常，请返回重录");
						}
					} else {
						upload();
					}
					break;
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				}
			}
		});
		dialog.setTitleString("温馨提示");
		dialog.setSureTextString("继续上传");
		dialog.setCancelTextString("稍后上传");
		ArrayList<String> hintList = new ArrayList<String>();
		hintList.add("选择“不公开”后，您的作品将无法上传到活动.");
		hintList.add("是否继续上传?");
		dialog.setHintString(hintList,1);
		dialog.setIsShowControl(false);
		dialog.show();
	}

	/**
	 * Stored, unexpired auth lights the platform at once; otherwise the auth flow starts and
	 * onComplete or onActivityResult (request code 2) lights it on success.
	 */
	private void authFromType(String type) {
		if ("sina_weibo".equals(type)) {
			if (isAuthed("sina_weibo")) {
				changeShareStatus("sina_weibo");
			} else {
				m_appShare.startSina(this, this);
			}
		} else if("renren_weibo".equals(type)) {
			if (isAuthed("renren_weibo")) {
				changeShareStatus("renren_weibo");
			} else {
				m_appShare.startRenren(this, this);
			}
		} else if("qq_weibo".equals(type)) {
			if (isAuthed("qq_weibo")) {
				changeShareStatus("qq_weibo");
			} else {
				m_appShare.startQQAuth(this, 2);
			}
		} else if ("qq_weixin".equals(type)) {
			// These two types need no stored auth and are switched on directly.
			changeShareStatus("qq_weixin");
		} else if ("yx".equals(type)) {
			changeShareStatus("yx");
		}
		
	}

	/**
	 * Reads the stored expiry for the type; any other type leaves it null, which counts as not
	 * authorised.
	 */
	private boolean isAuthed(String type) {
		String expires_in = null;

		if ("sina_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("sina_weibo_expires_in", "", this, "weibo_info.dat");
		} else if("renren_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("renren_weibo_expires_in", "", this, "weibo_info.dat");
		} else if("qq_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("qq_weibo_expires_in", "", this, "weibo_info.dat");
		}

		// The stored value is an absolute time in millis, e.g. an expires_in of 7200 seconds
		// stored at time T becomes T + 7,200,000, and auth is valid while that is not earlier than
		// now; a non-numeric value throws NumberFormatException.
		if (expires_in == null || "".equals(expires_in))
			return false;
		else if (Long.valueOf(expires_in) < System.currentTimeMillis()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sets the platform's share flag and swaps its icon to the selected image; unknown types
	 * change nothing.
	 */
	protected void changeShareStatus(String type) {
		if ("qq_weibo".equals(type)) {
			m_isTencentShare = true;

			CommonUI.setViewBackground(WorksUploadActivity.this,
					R.id.iv_works_upload_share_tencent, R.drawable.n_share_txwb_02);
		} else if("renren_weibo".equals(type)) {
			m_isRenrenShare = true;

			CommonUI.setViewBackground(WorksUploadActivity.this,
					R.id.iv_works_upload_share_renren, R.drawable.n_share_rr_02);
		} else if ("sina_weibo".equals(type)) {
			m_isSinaShare = true;

			CommonUI.setViewBackground(WorksUploadActivity.this,
					R.id.iv_works_upload_share_sina, R.drawable.n_share_xl_02);
		}  else if ("qq_weixin".equals(type)) {
			m_isWXShare = true;

			CommonUI.setViewBackground(WorksUploadActivity.this,
					R.id.iv_share_edit_wx, R.drawable.n_share_wx_02);
		}   else if ("yx".equals(type)) {
			m_isYXShare = true;

			CommonUI.setViewBackground(WorksUploadActivity.this,
					R.id.iv_share_edit_yx, R.drawable.n_share_yx_02);
		}
	}

	/**
	 * Posts one share for the given platform; the three weibo-style platforms report back through
	 * m_shareHandler, while the chat share shows its own toast from the boolean result.
	 */
	protected void appShare(String shareType, String shareContent) {
		if (shareType == null) {
			return;
		}

		if(m_appShare == null) {
			m_appShare = new AppShare();
		}
		
		// The share point string joins the server works id and 3 with "<>", so it needs m_workID,
		// which is set when the works upload succeeds.
		String sharePoint = m_workID + "<>" + 3;
		String shareName = m_songName;
		if ("sina_weibo".equals(shareType)) {
			// Selected friend mentions are appended after " ," for the two platforms that have a
			// friends picker.
			shareContent =  m_shareFriendSina == null ? shareContent : shareContent + " ," + m_shareFriendSina; 
			m_appShare.sinaShare(this, shareContent, sharePoint, shareName, m_shareHandler);
		} else if ("renren_weibo".equals(shareType)) {
			m_appShare.renrenShare(this, shareContent, m_shareUrl, sharePoint, shareName, m_shareHandler);
		}  else if ("qq_weibo".equals(shareType)) {
			shareContent =  m_shareFriendTencent == null ? shareContent : shareContent + " ," + m_shareFriendTencent; 
			m_appShare.tencentShare(this, shareContent, sharePoint, shareName, m_shareHandler);
		}  else if ("qq_weixin".equals(shareType)) {
			String userName = "我";
			UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			if (userInfo != null) {
				userName = userInfo.m_nick_name;
			}
			
			// Without a loaded avatar the app icon is used as the thumbnail.
			if (m_headBitmap == null) {
				m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app);
			}
			
			boolean result = m_appShare.sendMusicToWx(m_headBitmap, m_songName,
					userName, m_shareUrl, sharePoint, shareName);
			if (result) {
				Home.showTost("耶!微信分享成功");
			} else {
				Home.showTost("微信分享失败");
			}
		}else if ("yx".equals(shareType)) {
			String userName = "我";
			UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			if (userInfo != null) {
				userName = userInfo.m_nick_name;
			}

			// 初始化一个YXWebPageMessageData对象
			YXWebPageMessageData webPage = new YXWebPageMessageData();
			// The trim removes the leading space that onHttpRespondContent puts in front of
			// m_shareUrl.
			webPage.webPageUrl = m_shareUrl.trim();
			
			// 创建一个YXMessage对象
			YXMessage msg = new YXMessage(webPage);  
			msg.title = m_songName;
			msg.description = userName;
			
			// The avatar is drawn onto a new ARGB_8888 bitmap of the same size, so the byte
			// conversion gets a fresh copy instead of m_headBitmap itself.
			if (m_headBitmap != null && !m_headBitmap.isRecycled()) {
			    Bitmap newBitmap = Bitmap.createBitmap(m_headBitmap.getWidth(), m_headBitmap.getHeight(),
						  Bitmap.Config.ARGB_8888);
			    Canvas cv = new Canvas(newBitmap);  
			    cv.drawBitmap(m_headBitmap, 0, 0, null);  
			    cv.save(Canvas.ALL_SAVE_FLAG);  
			    cv.restore();
				msg.thumbData = BitmapUtil.bmpToByteArray(newBitmap, true);
			} else {
				msg.thumbData = BitmapUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.app), true);
			}
			
			// 发送请求
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			// The transaction id is the type followed by the current millis, which keeps ids of
			// successive requests different.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = 1;
			
			IYXAPI api = YXAPIFactory.createYXAPI(this, "YOUR_YX_APP_ID");
			api.registerApp();
			api.sendRequest(req);
			
		}
	}
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * what 1 reports success and what 2 failure; msg.obj must carry the platform label, as both
	 * branches call toString on it.
	 */
	protected Handler m_shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Home.showTost("耶!" + msg.obj.toString() + "分享成功");
				break;
			case 2:
				Home.showTost(msg.obj.toString() + "分享失败,请稍后再试");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reuses one dialog; the dismiss listener is added only when the dialog is not already
	 * showing, and the flag is cleared first so that a later dismiss counts as a user cancel.
	 */
	private void showProgressDialog() {
		mIsHideDialog = false;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, R.style.noTitleDialog);
		}
		
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setIsShowControl(false);
			mProgressDialog.setTitleString("正在为您处理，请稍后");
			// A dismiss not caused by hideProgressDialog means the user cancelled, so the network
			// connections are stopped.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// 非主动隐藏（用户取消）时停止网络连接
					if (! mIsHideDialog) {
						Home.getInstance(WorksUploadActivity.this).getHomeInterface().stopConnect();
						Home.getInstance(WorksUploadActivity.this).getHomeInterface().stopLightConect();
					}
				}
			});
			mProgressDialog.show();
		}
	}

	/**
	 * Set by hideProgressDialog before dismissing, which lets the dismiss listener tell a
	 * programmatic close from a cancel.
	 */
	private boolean mIsHideDialog = false;
	/**
	 * Also resets the counters behind the transform pseudo-progress, so the next transform display
	 * starts from zero.
	 */
	private void hideProgressDialog() {
		mIsHideDialog = true;
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgress = 0;
		mPbCount = 0;
	}
	
	/**
	 * Both helpers are no-ops until showProgressDialog has created the dialog.
	 */
	private void setDialogProgress(int pos, int max) {
		if(mProgressDialog != null) {
			mProgressDialog.setProgress(pos, max);
		}
	}
	
	private void setDialogTitle(String title) {
		if(mProgressDialog != null) {
			mProgressDialog.setTitleString(title);
		}
	}
	
	/**
	 * 查询作品类型列表
	 */
	protected void queryWorksTypeList(){
		// 获取作品类型列表
		String userId = Home.getInstance(this).getHomeModel().getUserId();
		// The response arrives as CMD_QUERY_WORKS_TYPE and fills m_worksType.
		Home.getInstance(this).getHomeInterface().queryWorksType(this, userId, this);
	}
	
	/**
	 * Progress of the works upload; it is scaled against mProgressMax as type 0 and ignored while
	 * the total is unknown.
	 */
	private HttpComm.OnProgressListener mAudioProgressListener = new HttpComm.OnProgressListener() {
		
		@Override
		public void onProgressChange(int pos, int total) {
			if (total > 0) {
				changeDialogProgress(pos, total, 0);
			}
		}
	};
	
	/**
	 * Progress of the video file upload, scaled as type 1.
	 */
	private HttpComm.OnProgressListener mVideoProgressListener = new HttpComm.OnProgressListener() {
		
		@Override
		public void onProgressChange(int pos, int total) {
			if (total > 0) {
				changeDialogProgress(pos, total, 1);
			}
		}
	};
	
	/**
	 * Converts byte progress into 0 to 98 percent of mProgressMax, which isAbleToUpload keeps at
	 * least 1000 bytes by rejecting smaller files.
	 */
	protected void changeDialogProgress(int pos, int total, int type) {
		// For a video works the audio phase adds the video length, so the bar continues where the
		// video phase stopped: video 8,000,000 and audio 2,000,000 bytes give a maximum of
		// 10,000,000, video at 4,000,000 shows 40, and audio at 1,000,000 shows (1,000,000 +
		// 8,000,000) / 10,000,000 * 100 = 90.
		if (mRecordType == 1) {
			if (type == 1 && m_is_video_updated != 1) {
				pos = (int) (pos * 1.0 / mProgressMax * 100);
			} else {
				long videoLength = getVideoFileLength(mVideoFilename);
				pos = (int) ((pos + videoLength) * 1.0 / mProgressMax * 100);
			}
		} else {
			// Audio only: 500,000 of 2,000,000 bytes gives 500,000 * 100 / 2,000,000 = 25; the
			// long multiply avoids int overflow on large files.
			pos = (int) (pos * 100L / mProgressMax);
		}
		
		// The bar stops at 98 until the server answers, and the dialog is then hidden.
		if (pos >= 98) {
			pos = 98;
		}
		setDialogProgress(pos, 100);
	}
	
	/**
	 * Shows transform progress, inventing slow movement while the real value stays at 0.
	 */
	private void changeTransformProgress(int pos, int total) {
		pos = pos * 100 / total;
		if (pos >= 98) {
			pos = 98;
		}
		
		// While the real value is 0, every eleventh report raises mProgress by 1: mPbCount climbs
		// 1 to 10, and the next report resets it and increments.
		if (pos == 0) {
			if (mPbCount >= 10) {
				mPbCount = 0;
				mProgress++;
			} else {
				mPbCount++;
			}
		}
		
		// The invented value is shown while it is ahead of the real one, capped at 66; once the
		// real value catches up, the counter resets to 0 and the real value is shown.
		if (mProgress > pos) {
			if (mProgress >= 66) {
				pos = 66;
			} else {
				pos = mProgress;
			}
		} else {
			mProgress = 0;
		}

		setDialogProgress(pos, 100);
	}
	
	/**
	 * Shown after a video works is uploaded; either button leaves the screen through gotoPrePage.
	 */
	private void showUploadCompleteHint(){
		final N_CustomPopView dialog = new N_CustomPopView(this,R.style.noTitleDialog);
		dialog.setPopType(1);
		dialog.setClickListener(new android.view.View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_sure:
						dialog.dismiss();
						gotoPrePage();
						break;
					case R.id.iv_cancel:
						dialog.dismiss();
						gotoPrePage();
						break;
				}
			}
		});
		dialog.setTitleString("温馨提示");
		dialog.setSureTextString("确定");
		ArrayList<String> hintList = new ArrayList<String>();
		hintList.add("亲，视频作品需要30分钟的审核时间，");
		hintList.add("稍后才有显示喔！");
		dialog.setHintString(hintList,1);
		dialog.setIsShowControl(false);
		dialog.show();
	}
	
	/**
	 * Asks before uploading a video over a non-WiFi network; continuing starts the video upload,
	 * and the other buttons only dismiss.
	 */
	private void showUploadHttpHint(){
		final N_CustomPopView dialog = new N_CustomPopView(this,R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new android.view.View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_sure:
						dialog.dismiss();
						// This call is reached only from upload(), when the video is not yet
						// uploaded.
						uploadVideoFile(m_workFilename, mVideoFilename);
						break;
					case R.id.tv_cancel:
						dialog.dismiss();
						break;
					case R.id.iv_cancel:
						dialog.dismiss();
						break;
				}
			}
		});
		dialog.setTitleString("网络提示");
		dialog.setSureTextString("继续上传");
		dialog.setCancelTextString("稍后上传");
		ArrayList<String> hintList = new ArrayList<String>();
		hintList.add("检测当前不是WIFI环境，为节省流量，");
		hintList.add("建议使用无线网络(WIFI)上传!");
		dialog.setHintString(hintList,1);
		dialog.setIsShowControl(false);
		dialog.show();
	}
	
	/**
	 * 保存录制作品的信息
	 */
	protected void saveRecordWork() {
		// Writes a record built from the current fields, so it is called after the video upload
		// (marking it as uploaded) and again after the works upload (adding the server works id).
		RecordListStorage storage = new RecordListStorage();
		RecordListStorageUnit unit = new RecordListStorageUnit();
		unit.m_averScore = m_averScore;
		unit.m_duration = m_duration;
		unit.m_file_name = m_workFilename;
		unit.m_is_video_updated = m_is_video_updated;
		unit.m_ksc_filename = m_kscFilename;
		unit.m_local_works_id = m_local_works_id;
		unit.m_media_code = m_mediaCode;
		unit.m_open_flag = m_isOpen ? 1 : 0;
		unit.m_record_type = mRecordType;
		unit.m_remote_filename =m_remoteFilename;
		unit.m_singer_name = m_singerName;
		unit.m_song_name =m_songName;
		unit.m_video_filename = mVideoFilename;
		unit.m_defeat_count = m_defeatCount;
		unit.m_works_id = m_workID;
		unit.m_worksScore = m_worksScore;
		// The time stamp is formatted from the local works id, which for a local upload is the
		// time of entry to the screen.
		unit.m_time_stamp = CommonTools.dataFormat(unit.m_local_works_id);
		storage.save(unit);
	}
	
	/**
	 * Validates the audio file first; a video already uploaded goes straight to the works request,
	 * otherwise the video goes up first and the CMD_UPLOAD_FILE response continues with the audio.
	 */
	private void uploadVideoFile(String audiofile, String videofile) {
		if (!isAbleToUpload(audiofile)) {
			return;
		}
		
		// The maximum covers the audio only here, because no video bytes will be sent.
		if (m_is_video_updated == 1) {
			if(!m_isCountMax) {
				countProgressMax(audiofile, null);
				m_isCountMax = true;
			}
			packageUploadWork(audiofile);
		} else if (!AppTools.isNull(videofile)) {

			String userID = Home.getInstance(this).getHomeModel().getUserId();
			if (AppTools.isNull(userID)) {
				return;
			}
			File file = new File(videofile);
			// The video must exist and be at least 1000 bytes; the log line names each failed
			// check and the user sees only a generic toast.
			if (videofile.length() <= 0 || !file.exists()
					|| file.length() < 1000L) {
				String tmp = "";
				if (videofile.length() < 0) {
					tmp += "路径不对";
				}
				
				if (! file.exists()) {
					tmp += " 文件不存在";
				}
				
				if (file.length() < 1000L) {
					tmp += " 文件长度不正确";
				}
					
				Log.i("info", tmp + "  filePath = " + videofile);
				Home.showTost("源文件已损坏,请返回重试");
				
				return;
			}

			//视频远程存储路径 本地数据目录/用户ID/系统时间戳.mp4
			String remoteFilename = AppTools.getLocalData() + "/" + userID + "/" + System.currentTimeMillis() + ".mp4";
			
			// The maximum is audio plus video, computed once per press so that the later audio
			// phase keeps the same scale.
			if(!m_isCountMax) {
				countProgressMax(audiofile, videofile);
				m_isCountMax = true;
			}
			//上传文件，显示进度对话框
			showProgressDialog();
			setDialogTitle("正在为您上传，请稍后");
			setDialogProgress(1, 100);
			// The remote name is sent with the file; the server's own path comes back in the
			// CMD_UPLOAD_FILE response and replaces m_remoteFilename.
			Home.getInstance(this).getHomeInterface().upLoadFile(this, userID, videofile, remoteFilename, this, mVideoProgressListener);
		}
	}
	
	/**
	 * Sets mProgressMax in bytes: audio plus video for a video works whose video is still to be
	 * sent, the audio alone otherwise.
	 */
	private void countProgressMax(String audiofile, String videofile) {
		if (mRecordType == 1 && !AppTools.isNull(videofile)) {
			if (m_is_video_updated == 1) {
				mProgressMax = getAudioFileLength(audiofile);
			} else {
				mProgressMax = getAudioFileLength(audiofile) + getVideoFileLength(videofile);
			}
		} else {
			mProgressMax = getAudioFileLength(audiofile);
		}
	}

	/**
	 * Both length helpers return 0 when the file is missing, as File.length does.
	 */
	private long getAudioFileLength(String filename) {
		File file = new File(filename);
		return file.length();
	}
	
	private long getVideoFileLength(String filename) {
		File file = new File(filename);
		return file.length();
	}
	
	/**
	 * Chooses the path by record type; an audio works skips the video step and the network-type
	 * check.
	 */
	private void upload() {
		if (mRecordType == 1) {
			// The non-WiFi prompt appears only while the video still has to be sent; a retry after
			// the video went up proceeds directly.
			if (m_is_video_updated == 0 && !AppTools.isWifi(this)) {
				showUploadHttpHint();
			} else {
				uploadVideoFile(m_workFilename, mVideoFilename);
			}
		} else {
			uploadWorks(m_workFilename);
		}
	}
	
	/**
	 * 上传作品
	 */
	protected void uploadWorks(String filePath) {
		// Audio-only path, and also the continuation after a successful video upload, where
		// m_isCountMax is already true and the combined maximum stays.
		if (!isAbleToUpload(filePath)) {
			return;
		}
		
		if (! m_isCountMax) {
			countProgressMax(filePath, null);
			m_isCountMax = true;
		}
		
		packageUploadWork(filePath);

	}
	
	/**
	 * Checks the path, a chosen type, a source file of at least 1000 bytes, a logged-in user and a
	 * non-empty works name, showing a toast for the type, file and name failures.
	 */
	private boolean isAbleToUpload(String audioFilePath){
		
		if (AppTools.isNull(audioFilePath)) {
			return false;
		}
		
		// m_workType is -1 only when no type is selected; it starts at 0.
		if(m_workType == -1){
			Home.showTost("请先选择作品类型");
			return false;
		}
		
		File file = new File(audioFilePath);
		if (! file.exists() || file.length() < 1000L) {
			Home.showTost("源文件已损坏,请返回重试");
			return false;
		}
		
		// Side effect: the typed share text is stored in m_multContent for setShareWords, even
		// when a later check fails.
		String multiWords = null;
		if(mShareWords!=null){
			multiWords = mShareWords.getText().toString().trim();
		}
		m_multContent = multiWords;
		
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (AppTools.isNull(userID)) {
			return false;
		}

		// Side effect: m_songName is replaced by the trimmed field text, so the name sent and
		// shared is whatever the field holds.
		m_songName = mEditName.getText().toString().trim();
		if(AppTools.isNull(m_songName)){
			Home.showTost("亲，请输入作品名喔！");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds the works request from the current fields and sends it with the selected activity;
	 * the answer arrives as CMD_UPLOAD_WORKS, or, on failure, in onException with one retry.
	 */
	private void packageUploadWork(String audioFilePath) {
		//作品存储路径 本地数据目录/用户ID/系统时间戳.mp3
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		// The request carries the score, average score, defeat count, duration, app version and
		// the public flag derived from m_isOpen.
		UploadWorksRequestPackage requestPackage = new UploadWorksRequestPackage();
		requestPackage.m_file_name = audioFilePath;
		requestPackage.m_is_open = m_isOpen ? 1 : 0;
		requestPackage.m_local_works_id = "" + m_local_works_id;
		requestPackage.m_mv_id = m_mediaCode;
		requestPackage.m_user_id = userID;
		requestPackage.m_mark = m_worksScore;
		requestPackage.m_avgMark = m_averScore;
		requestPackage.m_works_name = m_songName;
		requestPackage.m_defeat_count = m_defeatCount;
		requestPackage.m_version_code = CommonTools.getVersionName(this);
		requestPackage.m_if_point = 1;
		// The target path is the local data directory, the user id and the current millis with an
		// .mp3 suffix.
		requestPackage.m_works_path = AppTools.getLocalData() + "/" + userID + "/" + System.currentTimeMillis() + ".mp3";
		requestPackage.mDuration = m_duration;
		//作品类型
		if(m_worksType != null && m_workType >= 0){
			// The type code is taken from the selected index in m_worksType.
			requestPackage.m_works_type = m_worksType.get(m_workType).m_typeCode;
		}		
		
		if (m_isLocalUpload) {
			requestPackage.m_isLocalWork = 1;

		}
		
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if(userInfo != null) {
			String nick_name = userInfo.m_nick_name;
			String logo = userInfo.m_logo;
			
			if (nick_name == null) {
				nick_name = "";
			}
			
			if ( logo == null) {
				logo = "";
			}
			
			requestPackage.nick_name = nick_name;
			requestPackage.logo = logo;
		}
		
		// No remote video name means an audio works and resets the bar to 1; with a remote video
		// the bar keeps its value so the audio phase continues from the video phase.
		if (AppTools.isNull(m_remoteFilename)) {
			requestPackage.m_isVideo = 0;
			showProgressDialog();
			setDialogTitle("正在为您上传，请稍后");
			setDialogProgress(1, 100);
		} else {
			// A remote video name with a non-video record type is still sent, but as m_isVideo 0.
			if (mRecordType == 1) {
				//作品类型 0：音频作品 1：视频作品
				requestPackage.m_isVideo = 1;
				//视频旋转角度
				requestPackage.m_rotate = m_rotate;
			} else {
				requestPackage.m_isVideo = 0;
			}
			//视频远程存储路径
			requestPackage.m_videoFilename = m_remoteFilename;
			showProgressDialog();
			setDialogTitle("正在为您上传，请稍后");
		}
		// The list holds at most one entry and stays empty when no activity was chosen or the
		// warning dialog cleared the selection.
		ArrayList<PopularizeUploadInfo> selectedZoonList = new ArrayList<PopularizeUploadInfo>();
		
		//判断是否有选择活动信息
		if(mSelectedZoon!=null){
			// Walks the three indices down the activities tree; the group code stays empty when
			// index 2 is -1.
			UploadActInfo activity_list=mQPopularizeUpload.user_all_activity_list.get(mSelectedZoon[0]);
			UploadZoonInfo actInfo=activity_list.activity_zone_list.get(mSelectedZoon[1]);
			String groupCode = "";
			// The zone's share text is sent along with the activity and zone codes.
			if(mSelectedZoon[2] != -1){
				UploadGroupInfo actgroup=actInfo.activity_make_groups.get(mSelectedZoon[2]);
				groupCode = actgroup.group_code;
			}
			
			PopularizeUploadInfo selectedZoon = new PopularizeUploadInfo();
			selectedZoon.activity_code =activity_list.activity_code;    		//活动编号
			selectedZoon.activity_make =actInfo.zone_make;					//活动摘要
			selectedZoon.activity_name =activity_list.activity_name;    		//活动名称
			selectedZoon.zone_code = actInfo.zone_code;						//赛区Code
			//转发内容
			selectedZoon.share_info=actInfo.zone_share_info;					//赛区转发内容
			selectedZoon.group_code = groupCode;
			selectedZoonList.add(selectedZoon);
		}
		Home.getInstance(this).getHomeInterface().uploadMyWorks(this, requestPackage, mAudioProgressListener, selectedZoonList, this);
	}

	/**
	 * Returns 16 hex characters of the MD5 of the string; if MD5 is unavailable, the input string
	 * is returned unchanged.
	 */
	protected String getMD5String(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(str.getBytes());
			byte messageDigest[] = digest.digest();
			// Each digest byte becomes one or two hex digits with no zero padding, and characters
			// 7 to 22 of that text are kept.
			str = toHexString(messageDigest, "").substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	// byte数组转十六进制字符串
	private String toHexString(byte[] bytes, String separator) {
		// With an empty separator the digits are run together.
		StringBuilder sb = new StringBuilder();
		for (byte value : bytes) {
			// Masking with 0xFF turns negative bytes into 0 to 255 before conversion.
			sb.append(Integer.toHexString(value & 0xFF)).append(separator);
		}
		return sb.toString();
	}

	/**
	 * Registers the share link with the server; the CMD_SET_WORKS_SHARE response then posts to the
	 * selected platforms, and nothing is sent while m_workID is null.
	 */
	protected void setWorksToShare(String md5, String shareContent) {
		if (m_workID != null) {
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface().setWorksShare(this, userID, m_workID, md5, this);
		}
	}
	
	/**
	 * Fills the same QueryPopularizeUpload object on each call and returns 0 on success, or -1
	 * with a system-error toast on a parse failure or a non-zero result.
	 */
	private int parsePopularize(String data) {
		if (mQPopularizeUpload == null) {
			mQPopularizeUpload = new QueryPopularizeUpload();
		}
		// A parse failure may still leave partly filled fields in mQPopularizeUpload, which
		// callers skip by checking the return value.
		int ret = JSONParser.parse(data, mQPopularizeUpload);
		if (ret != 0 || mQPopularizeUpload.result != 0) {
			Home.showTost(getString(R.string.system_error));
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * Request codes: 2 is the QQ auth screen, 1001 the friends picker, 1002 the activity chooser
	 * and 1003 the type chooser.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The expiry is stored as now plus expires-in seconds times 1000, the absolute form
		// isAuthed compares against.
		if (requestCode == 2) {
			if (resultCode == 2) {
				OAuthV2 oauth = (OAuthV2) data.getExtras().getSerializable("oauth");
				if (oauth.getStatus() == 0) {
					Bundle bp = new Bundle();
					String openId = oauth.getOpenid();
					String accessToken = oauth.getAccessToken();
					String expires_in = ""+(System.currentTimeMillis() + 1000L * Long.valueOf(oauth.getExpiresIn()));

					bp.putString("uid", openId);
					bp.putString("access_token", accessToken);
					bp.putString("expires_in", expires_in);
					bp.putString("login_type", "qq_weibo");
					
					if(m_appShare == null) {
						m_appShare = new AppShare();
					}
					m_appShare.writeAuthInfo(this, "qq_weibo", bp);
					changeShareStatus("qq_weibo");
				}
			}
		} else if (requestCode == 1001) {
			// This branch runs for any result other than RESULT_OK and reads the friend strings,
			// counts and auth flags from the returned extras.
			if (resultCode != RESULT_OK) {
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					m_shareFriendSina = bundle.getString("key_friend_sina");
					m_shareFriendTencent = bundle.getString("key_friend_tencent");
					String hasAuthSina = bundle.getString("key_sina_friends_auth");
					String hasAuthTencent = bundle.getString("key_tencent_friends_auth");
					
					m_friendCountSina = bundle.getInt("key_count_sina");
					m_friendCountTencent = bundle.getInt("key_count_tencent");
					// The label shows the combined count of both platforms.
					int sumCount = m_friendCountSina + m_friendCountTencent;
					if(sumCount >= 0) {
						TextView btn = (TextView) findViewById(R.id.ib_share_friends_num);
						btn.setText(sumCount + "位");
					}
					
					if ("true".equals(hasAuthSina)) {
						m_isSinaShare = true;
						changeShareStatus("sina_weibo");
					}
					
					if ("true".equals(hasAuthTencent)) {
						m_isTencentShare = true;
						changeShareStatus("qq_weibo");
					}
				}
			}
		}else if(requestCode==1002){
			// A cancelled chooser leaves the selection unchanged, but setPopuText still runs to
			// refresh the label.
			if (resultCode == RESULT_OK && data != null) {
				mSelectedZoon=data.getIntArrayExtra("ChooseZoon");
				if(mSelectedZoon==null){
					mHoldPosition=-1;
				}else{
					mHoldPosition=mSelectedZoon[0];
				}
			} 
			setPopuText();
		}else if(requestCode==1003){
			// Only a real selection overwrites m_workType; a missing extra keeps the current type.
			if (data != null && resultCode == RESULT_OK) {
				int selectWorkType= data.getIntExtra("SELECTED",-1);
				if(selectWorkType!=-1){
					m_workType=selectWorkType;
				}
				setWorkTypeText(false);
			}
		}
	}
	
	/**
	 * Auth success from AppShare: the bundle's values are written back into it, stored under its
	 * login_type, and that platform is lit.
	 */
	@Override
	public void onComplete(Bundle bp) {

		final String openId = bp.getString("uid");
		final String accessToken = bp.getString("access_token");
		final String expires_in = bp.getString("expires_in");
		final String type = bp.getString("login_type");
		
		bp.putString("uid", openId);
		bp.putString("access_token", accessToken);
		bp.putString("expires_in", expires_in);
		bp.putString("login_type", type);
		
		if(m_appShare == null) {
			m_appShare = new AppShare();
		}
		m_appShare.writeAuthInfo(WorksUploadActivity.this, type, bp);
		changeShareStatus(type);
		
	}

	/**
	 * Leaves the platform unselected; the user can tap again.
	 */
	@Override
	public void onFail() {
		Home.showTost("授权失败,请稍候再试");
	}

	/**
	 * Replaces the avatar with CommonTools.smallBitmap of the loaded image at 0.3f when both the
	 * image and its item arrive.
	 */
	@Override
	public void onLoaded(Bitmap b, Object item) {
		if (b != null && item != null) {
			m_headBitmap = CommonTools.smallBitmap(b, 0.3f);
		}
	}
	
	/**
	 * Leaves the screen after a successful upload.
	 */
	private void gotoPrePage(){
		// Without a caller class, the main screen opens on its record menu through the
		// application's menu bundle.
		if (from == null) {
			Bundle menuBundle = new Bundle();
			menuBundle.putInt("MENU_KEY", MainActivity.RECORD_ID);
			((ACKApplication) getApplication()).setMenuBundle(menuBundle);
			Home.getInstance(this).getHomeView().appShowWindow(this, MainActivity.class, menuBundle);
		} else {
			// An unknown class name falls back to the back action.
			try {
				Home.getInstance(this).getHomeView().appShowWindow(this, Class.forName(from));
			} catch (ClassNotFoundException e) {
				onBackPressed();
			}
		}
	}

	/**
	 * Handles the three JSON requests sent from this screen; other message ids are ignored.
	 */
	@Override
	public void onHttpRespondContent(int httpMsgId, int code,
			String jsonData, Header[] headers, Object item) {
		// The server has registered the share link, so each selected platform is posted to, the
		// record is saved, and the screen finishes as in the no-share path.
		if(KalaOKProtocol.CMD_SET_WORKS_SHARE == httpMsgId) {
			if(m_isSinaShare) {
				appShare("sina_weibo", m_shareContent);
			}
			if(m_isTencentShare) {
				appShare("qq_weibo", m_shareContent);
			}
			if(m_isRenrenShare){
				appShare("renren_weibo", m_shareContent);
			}
			if(m_isWXShare){
				appShare("qq_weixin", m_shareContent);
			}
			if(m_isYXShare){
				appShare("yx", m_shareContent);
			}
			
			saveRecordWork();
			
			if (mRecordType == 1) {
				showUploadCompleteHint();
			} else {
				if(m_isOpen){
					Home.showTost("亲，上传成功啦,五分钟后会在首页最新榜显示喔~~");
				}else{
					Home.showTost("亲，上传成功啦");
				}
				gotoPrePage();
			}
		} else if (httpMsgId == KalaOKProtocol.CMD_INVOLVED_ACTIVITYS) {
			// The label and share text are refreshed only for a good answer with at least one
			// joined activity.
			int result = parsePopularize(jsonData);
			if (result == 0 && mQPopularizeUpload.user_all_activity_list.size()>0) {
				viewChanged();
			}
		} else if (httpMsgId == KalaOKProtocol.CMD_QUERY_WORKS_TYPE) {
			// An empty or failed type list leaves m_worksType unchanged, so the type label is not
			// shown.
			QueryWorksTypeResponsePackage worksTypeResponsePackage = new QueryWorksTypeResponsePackage();
			int ret = JSONParser.parse(jsonData, worksTypeResponsePackage);
			if (ret == 0 && worksTypeResponsePackage.result == 0) {
				m_worksType = worksTypeResponsePackage.m_typeList;
				if(m_worksType != null && m_worksType.size() > 0) {
					viewChanged();
				} 
			}
		}
	}

	/**
	 * Failure of a JSON request: the user sees a network error and any progress dialog closes.
	 */
	@Override
	public void onException(int httpMsgId, Exception exception, Object item) {
		Home.showTost(R.string.net_error);
		hideProgressDialog();
	}

	/**
	 * Handles the two upload requests, whose answers come on this listener.
	 */
	@Override
	public void onHttpRespondContent(int httpMsgId, int code,
			String jsonData) {
		// The dialog is hidden before the answer is parsed, so a server error leaves no bar.
		if (KalaOKProtocol.CMD_UPLOAD_WORKS == httpMsgId) {
			hideProgressDialog();
			UploadWorksResponsePackage uploadWorksResponsePackage = new UploadWorksResponsePackage();
			int ret = JSONParser.parse(jsonData, uploadWorksResponsePackage);
			if ((ret == 0) && (uploadWorksResponsePackage.result == 0)) {
				// The cached works count is raised locally so other screens see the new works
				// without a query.
				PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().getPlayerInfo();
				if (playerInfo != null) {
					playerInfo.m_my_works_count++;
				}
				
				//分享作品
				m_workID = uploadWorksResponsePackage.m_works_id;
				// The share key hashes the works name, the works id, the singer and the current
				// millis, so each upload gets a new link.
				m_shareMd5 = getMD5String(m_songName + "0" + m_workID + "0" + m_singerName + System.currentTimeMillis());
				
				String url = AppTools.getShareUrl("");
				if (m_isYXShare) {
					url = KalaOKProtocol.YX_SHARE_URL;
				}
				// The leading space separates the link from the text that setShareWords puts in
				// front of it.
				m_shareUrl = " " + url + m_shareMd5;
				setShareWords();
				
				// With no platform selected, the server share step is skipped and the record is
				// saved at once.
				if(m_isRenrenShare || m_isSinaShare || m_isTencentShare || m_isWXShare || m_isYXShare){
					setWorksToShare(m_shareMd5, m_shareContent);
				} else {
					saveRecordWork();
					if (mRecordType == 1) {
						showUploadCompleteHint();
					} else {
						if (m_isOpen) {
							Home.showTost("亲，上传成功啦,五分钟后会在首页最新榜显示喔~~");
						} else {
							Home.showTost("亲，上传成功啦");
						}
						gotoPrePage();
					}
				}
			} else {
				CommonUI.showMessage(WorksUploadActivity.this, getResources().getString(R.string.system_error));
			}
		} else if (httpMsgId == KalaOKProtocol.CMD_UPLOAD_FILE) {
			// A good file-upload answer marks the video as uploaded and stores the server path,
			// saving the record before the audio request so a later retry skips the video.
			UploadFilePackage value = new UploadFilePackage();
			int ret = JSONParser.parse(jsonData, value);
			if (ret == 0 && value.result == 0) {
				m_is_video_updated = 1;
				m_remoteFilename = value.mFilePath;
				saveRecordWork();
				
				uploadWorks(m_workFilename);
			} else {
				CommonUI.showMessage(WorksUploadActivity.this, getResources().getString(R.string.system_error));
				hideProgressDialog();
			}
		}
	}

	/**
	 * Builds the final share text with the link appended.
	 */
	private void setShareWords() {
		// Typed text replaces a default text, recognised by the suffix all initEditText defaults
		// end with; an activity text is kept in brackets after the typed text.
		if(m_multContent != null && !m_multContent.equals("")){//有多重分享内容
			if(m_shareContent == null || m_shareContent.endsWith("#唱的不错哦,赶快来听听吧。")){//如果需要分享音频作品or上传本地作品

				m_shareContent = m_multContent + m_shareUrl;
			}else{//如果分享的是报名活动
				m_shareContent = m_multContent+"("+m_shareContent+")"+m_shareUrl;
			}
		}else{
			// Without typed text, an empty share text is rebuilt from the defaults before the link
			// is appended.
			if(m_shareContent == null || m_shareContent.equals(""))//组合语没有使用
				//初始化分享语
				initEditText(Home.getInstance(this).getHomeModel().getUserInfo());
			m_shareContent += m_shareUrl;
		}
	}

	

	/**
	 * Failure of an upload request: the works request is retried once (mUploadCount goes 0 to 1),
	 * and a second failure, or any other request's failure, shows the network error.
	 */
	@Override
	public void onException(int what, Exception e) {
		if((KalaOKProtocol.CMD_UPLOAD_WORKS == what) && (mUploadCount <= 0)){
			mUploadCount++;
			uploadWorks(m_workFilename);
		} else {
			Home.showTost(R.string.net_error);
			hideProgressDialog();
		}
	}

	/**
	 * Counts works-upload retries for the whole life of the activity; it is never reset.
	 */
	private int mUploadCount = 0;

	/**
	 * Receives transform callbacks as messages on the thread that created the activity, the UI
	 * thread, so the dialog and upload can be driven safely from service callbacks.
	 */
	private Handler mTransformHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					int pos = msg.arg1;
					int total = msg.arg2;
					// A value of 100 closes the dialog and a negative value reports a failed
					// recording; values in between drive the pseudo-progress.
					if (pos == 100) {
						hideProgressDialog();
					} else if(pos < 0) {
						hideProgressDialog();
						Home.showTost("录制失败，请返回录制页面重新录制");
					} else {
						changeTransformProgress(pos, total);
					}
				} else if (msg.what == 2) {
					// Marks the transform done and starts the upload right away, whether or not
					// the user has pressed the button yet.
					mIsTransformCompleted = true;
					upload();
				} else if (msg.what == 3) {
					// After an error, the upload button shows the re-record toast instead of
					// waiting.
					hideProgressDialog();
					mIsTransformError = true;
				}
			}
		}
		
	};
	
	/**
	 * Written only on the UI thread by mTransformHandler and read by the click handlers.
	 */
	private boolean mIsTransformCompleted;
	private boolean mIsTransformError;
	/**
	 * Scales to a percentage before posting, e.g. 30 of 120 becomes 30 * 100 / 120 = 25 with arg2
	 * set to 100.
	 */
	@Override
	public void onTransformChanged(int pos, int total) {
		if (mTransformHandler != null) {
			Message msg = Message.obtain();
			if (msg == null) {
				msg = new Message();
			}
			msg.what = 1;
			// Integer division truncates, so a transform total of 0 would throw here.
			pos = pos * 100 / total;
			msg.arg1 = pos;
			msg.arg2 = 100;
			mTransformHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts what 2; the handler then sets the completed flag and calls upload.
	 */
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

	/**
	 * Posts what 3; the handler hides the dialog and records the error.
	 */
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
	 * A non-focusable popup that refreshes the works-type label each time it is shown or
	 * dismissed.
	 */
	class WorkTypeWindow extends PopupWindow {

		public WorkTypeWindow(View contentView, int width, int height) {
			super(contentView, width, height, false);
		}

		/**
		 * Runs the normal dismiss first, then redraws the label so it reflects any type picked
		 * while the popup was open.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			setWorkTypeText(false);
		}

		/**
		 * Shows the popup first, then refreshes the label.
		 */
		@Override
		public void showAsDropDown(View anchor) {
			super.showAsDropDown(anchor);
			setWorkTypeText(true);
		}
		
	}
	
}
