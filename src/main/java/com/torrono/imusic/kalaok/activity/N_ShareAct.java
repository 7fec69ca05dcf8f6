/*
 * Lets the user choose one or more social platforms, edit a share message for a recorded work or
 * for supplied text, and post it. Setup waits for the first onResume: initData reads the intent
 * extras and builds the share id and default text, then initView preselects the platform passed
 * in. Tapping a platform icon either deselects it or, through authFromType, selects it when a
 * stored authorization is still valid; otherwise it starts an authorization flow whose result
 * arrives in onComplete or onActivityResult. Tapping share first registers the share with the
 * server, and only that response, in onHttpRespondContent, calls appShare for the selected
 * platforms and closes the screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.tencent.weibo.oauthv2.OAuthV2;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;

/**
 * One instance serves as click listener, authorization callback, HTTP listener and image-load
 * callback, so every result updates the same m_is*Share flags and bitmap fields.
 */
public class N_ShareAct extends BaseActivity implements AppShare.IAuthListener, OnHttpResponseListener, AsyncLoadImage.CallBack, View.OnClickListener{

	/**
	 * Keys used both ways with ShareEditFriendsActivity: onClick puts the current friends and
	 * counts in, and onActivityResult reads the edited values back.
	 */
	public static final String KEY_SHARE_FRIEND_SINA = "key_friend_sina";
	public static final String KEY_SHARE_FRIEND_TENCENT = "key_friend_tencent";
	public static final String KEY_SHARE_FRIEND_RENREN = "key_friend_renren";
	public static final String KEY_FRIEND_COUNT_SINA = "key_count_sina";
	public static final String KEY_FRIEND_COUNT_TENCENT = "key_count_tencent";
	public static final String KEY_FRIEND_COUNT_RENREN = "key_count_renren";
	
	/**
	 * Intent extra keys read by initData; the work id is not among them and is read under the
	 * literal key "key_works_id".
	 */
	public static final String KEY_SHARE_NICK_NAME = "key_share_nickname";
	public static final String KEY_SHARE_SONG_NAME = "key_share_songname";
	public static final String KEY_SHARE_WORK_URL = "key_share_work_url";
	public static final String KEY_SHARE_TAG_TYPE = "key_share_tag_type";
	public static final String KEY_SHARE_AUTHOR_LOGO = "key_share_author_logo";
	public static final String KEY_SHARE_TEXT_CONTENT = "key_share_text_content";
	public static final String KEY_SHARE_TYPE = "key_share_type";

	/**
	 * Values for KEY_SHARE_TYPE; appShare maps each one to its own address string and sends no
	 * song name for APP and TEXT.
	 */
	public static final int VALUE_TYPE_APP = 1;
	public static final int VALUE_TYPE_TEXT = 2;
	public static final int VALUE_TYPE_UPLOAD = 3;
	public static final int VALUE_TYPE_ACTIVITY = 4;
	public static final int VALUE_TYPE_WORK = 5;
	/**
	 * This default survives only when the intent has no extras; if extras exist without
	 * KEY_SHARE_TYPE, getInt returns 0, which matches no case in appShare, so address and songname
	 * stay null.
	 */
	private int mSiteType = VALUE_TYPE_WORK;
	
	private String m_shareType;
	private String m_nickname;
	private String m_songname;
	private String m_workID;
	private String m_shareUrl;
	private String m_shareContent;
	private String m_userLogo;
	private Bitmap m_headBitmap;
	/**
	 * Computed once in initData and used both for the server registration and for the share URL,
	 * so the posted link and the server record share one id.
	 */
	private String m_shareMd5;
	
	private AsyncLoadImage m_imageLoad;
	/**
	 * Set in onCreate and cleared on the first onResume, so setup runs once and later resumes,
	 * such as returning from an auth screen, keep the current selections.
	 */
	private boolean m_isFristCreate = false;
	/**
	 * Selection flags, set only by changeShareStatus or by the yx tap and cleared by tapping a
	 * selected icon; onClick and onHttpRespondContent read them to decide where to post.
	 */
	private boolean m_isSinaShare = false;
	private boolean m_isRenrenShare = false;
	private boolean m_isTencentShare = false;
	private boolean m_isWXShare = false;
	private boolean m_isYXShare = false;
	private boolean m_isTextShare = false;//传入分享文本内容时为true
	/**
	 * Result of registerAppToWX; both the weixin icon tap and the posting step check it before
	 * using WeChat.
	 */
	private boolean m_isWXRegisted = false;

	/**
	 * Friend strings are appended to the text posted to that platform; the counts are only summed
	 * for display.
	 */
	private String m_shareFriendSina;
	private String m_shareFriendTencent;
	private String m_shareFriendRenren;
	private int m_friendCountSina;
	private int m_friendCountTencent;
	private AppShare m_appShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_edit);
		Home.setGlobalControlIsLock(true);
		m_isFristCreate= true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(m_isFristCreate){
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Home.setGlobalViewIsLock(false);
		// Clears the same shared loader instance that initData used for the author logo.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {
		m_imageLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			m_nickname = bundle.getString(N_ShareAct.KEY_SHARE_NICK_NAME);
			m_songname = bundle.getString(N_ShareAct.KEY_SHARE_SONG_NAME);
			m_workID = bundle.getString("key_works_id");
			m_shareType = bundle.getString(N_ShareAct.KEY_SHARE_TAG_TYPE);
			m_shareContent = bundle.getString(N_ShareAct.KEY_SHARE_TEXT_CONTENT);
			m_userLogo = bundle.getString(N_ShareAct.KEY_SHARE_AUTHOR_LOGO);
			mSiteType = bundle.getInt(N_ShareAct.KEY_SHARE_TYPE);
		}
		
		if(m_userLogo != null)
		{
			// If no bitmap comes back at once, m_headBitmap stays null until onLoaded supplies it;
			// until then the WeChat and Yixin paths fall back to the app icon.
			Bitmap bitmap = m_imageLoad.load(AppTools.getTagImageUrl(m_userLogo, 2), m_userLogo, 0, 0, this);
			if(bitmap != null)
			{
				m_headBitmap = bitmap;
			}
		}
		
		// AppShare must exist before initView calls authFromType, since unauthorized platforms
		// start their flows through it.
		m_appShare = new AppShare();
		m_appShare.initQQShare(this);
		m_appShare.initYXShare(this);
		m_isWXRegisted = m_appShare.registerAppToWX(this);
		
		// Songname "A", work id "9", nickname "B" and the current millisecond time form
		// "A090B<millis>", so each visit to this screen gets a different id.
		m_shareMd5 = getMD5String(m_songname+"0"+m_workID+"0"+m_nickname+System.currentTimeMillis());
		// Without supplied text, a default message with the share URL is built; with supplied
		// text, that text is kept as is and text mode is switched on.
		if(m_shareContent == null)
		{
			m_shareUrl = AppTools.getShareUrl(m_shareMd5);
			m_shareContent =m_nickname+"通过# 爱唱K #录制的# "+m_songname+" #唱的不错哦,赶快来听听吧  "+m_shareUrl;
		}
		else
		{
			m_isTextShare = true;
		}
	}

	/**
	 * 初始化View
	 * */
	private void initView() {
		
		Home.setGlobalViewListener(this);
		
		CommonUI.setTextViewString(this, R.id.tv_art, "@微博好友");
		
		// The editor shows the default text without the URL; getContent appends a fresh URL when
		// the user's text is used.
		String content = m_nickname+"通过# 爱唱K #录制的# "+m_songname+" #唱的不错哦,赶快来听听吧";
		if(m_isTextShare)
		{
			CommonUI.setEditTextString(this, R.id.et_content, m_shareContent);
		}
		else
		{
			CommonUI.setEditTextString(this, R.id.et_content, content);
		}
		
		// Preselects the platform the caller named, authorizing it first if needed.
		authFromType(m_shareType);
	}
	
	/**
	 * 初始化监听器
	 * */
	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu,this);
		CommonUI.setViewOnClick(this, R.id.iv_sina,this);
		CommonUI.setViewOnClick(this, R.id.iv_renren,this);
		CommonUI.setViewOnClick(this, R.id.iv_tencent,this);
		CommonUI.setViewOnClick(this, R.id.iv_wx,this);
		CommonUI.setViewOnClick(this, R.id.iv_yx,this);
		CommonUI.setViewOnClick(this, R.id.tv_share,this);
		CommonUI.setViewOnClick(this, R.id.layout_art,this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;
		case R.id.layout_art:
			Intent intent = new Intent(N_ShareAct.this, ShareEditFriendsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_SHARE_FRIEND_SINA, m_shareFriendSina);
			bundle.putInt(KEY_FRIEND_COUNT_SINA, m_friendCountSina);
			bundle.putString(KEY_SHARE_FRIEND_TENCENT, m_shareFriendTencent);
			bundle.putInt(KEY_FRIEND_COUNT_TENCENT, m_friendCountTencent);
			intent.putExtras(bundle);
			startActivityForResult(intent,1001);
			break;
		case R.id.iv_sina:
			// Each platform icon toggles: a selected one is deselected with its "_01" icon, an
			// unselected one goes through authFromType, which selects it only once authorized.
			if(m_isSinaShare)
			{
				m_isSinaShare = false;
				CommonUI.setViewBackground(this, R.id.iv_sina, R.drawable.n_share_xl_01);
			}
			else
			{
				authFromType("sina_weibo");
			}
			break;
		case R.id.iv_renren:
			if(m_isRenrenShare)
			{
				m_isRenrenShare = false;
				CommonUI.setViewBackground(this, R.id.iv_renren, R.drawable.n_share_rr_01);
			}
			else
			{
				authFromType("renren_weibo");
			}
			break;
		case R.id.iv_tencent:
			if(m_isTencentShare)
			{
				m_isTencentShare = false;
				CommonUI.setViewBackground(this, R.id.iv_tencent, R.drawable.n_share_txwb_01);
			}
			else
			{
				authFromType("qq_weibo");
			}
			break;
		case R.id.iv_wx:
			if(m_isWXShare)
			{
				m_isWXShare = false;
				CommonUI.setViewBackground(this, R.id.iv_wx, R.drawable.n_share_wx_01);
			}
			else
			{
				// Without a registered WeChat app only a toast is shown, so the icon stays
				// unselected.
				if(m_isWXRegisted)
				{
					authFromType("qq_weixin");
				}
				else
				{
					Home.showTost("如需微信分享,请先安装微信客户端");
				}
			}
			break;
		case R.id.iv_yx:
			if(m_isYXShare)
			{
				m_isYXShare = false;
				CommonUI.setViewBackground(this, R.id.iv_yx, R.drawable.n_share_yx_01);
			}
			else
			{
				// Yixin needs no authorization here; changeShareStatus also swaps its icon.
				m_isYXShare = true ;
				authFromType("yx");
			}
			break;
		case R.id.tv_share:
			if(m_isSinaShare || m_isTencentShare || 
					m_isRenrenShare || m_isWXShare || m_isYXShare)
			{
				String content = getContent();
				if(content == null || "".equals(content))
				{
					Home.showTost("请输入分享类容");
				}
				else
				{
					// Nothing is posted yet; posting waits for the server's answer to this
					// registration.
					setWorksToShare(m_shareMd5, content);
				}
			}
			else{
				Home.showTost("请选择一个分享方式");
			}
			break;

		default:
			break;
		}
	}
	
	/** 
	 * 判断指定平台是否已授权且未过期
	 * **/
	private boolean isAuthed(String type)
	{
		// Stays null for any type other than the three weibo keys, so those types are never
		// reported as authorized.
		String expires_in = null;
		if("sina_weibo".equals(type))
		{
			expires_in = CommonTools.readPreference("sina_weibo_expires_in","",N_ShareAct.this,"weibo_info.dat");
		}
		else if("renren_weibo".equals(type))
		{
			expires_in = CommonTools.readPreference("renren_weibo_expires_in","",this,"weibo_info.dat");
		}
		else if("qq_weibo".equals(type))
		{
			expires_in = CommonTools.readPreference("qq_weibo_expires_in","",this,"weibo_info.dat");
		}
		if(expires_in != null && !"".equals(expires_in)){
			// The stored value is an absolute time in milliseconds: a stored 5000 with the current
			// time at 6000 counts as expired and returns false.
			long expire_time = Long.valueOf(expires_in);
			if(expire_time < System.currentTimeMillis()){
				return false;//说明已经过期，需要重新授权
			}else{
				return true;//说明已经授权，无需重新授权
			}
		}
		return false;
	}
	
	/** 
	 * 指定平台进行授权
	 * **/
	private void authFromType(String type) {
		if("sina_weibo".equals(type))
		{
			if( isAuthed("sina_weibo"))
			{
				changeShareStatus("sina_weibo");
			}
			else
			{
				m_appShare.startSina(N_ShareAct.this,this);
			}
		}
		else if("renren_weibo".equals(type)){
			if(isAuthed("renren_weibo"))
			{
				changeShareStatus("renren_weibo");
			}
			else
			{
				m_appShare.startRenren(this,this);
			}
		}
		else if("qq_weibo".equals(type)){
			if(isAuthed("qq_weibo"))
			{
				changeShareStatus("qq_weibo");
			}
			else
			{
				// The 2 passed here matches the requestCode that onActivityResult checks for the
				// returned OAuthV2 result.
				m_appShare.startQQAuth(this,2);
			}
		}
		else if("qq_weixin".equals(type))
		{
			// WeChat needs no token; being registered is enough to select it.
			if(m_isWXRegisted)
			{
				changeShareStatus("qq_weixin");
			}
		}
		else if("yx".equals(type))
		{
			changeShareStatus("yx");
		}
	}
	
	/**
	 * 设置歌曲到分享平台
	 * */
	private void setWorksToShare(String shareMd5,String shareContent) {
		// The progress view is hidden again in onHttpRespondContent or onException; the
		// shareContent argument is not used, since the response handler reads the text again.
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface().setWorksShare(this, Home.getInstance(this).getHomeModel().getUserId(), m_workID, shareMd5, this);
	}
	
	
	/**
	 * 获得字符串的MD5值
	 * */
	private String getMD5String(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes());
			// Uses characters 7 to 22 of the hex digest as a 16-character id; if MD5 is
			// unavailable the input string is returned unchanged.
			str = toHexString(messageDigest.digest(), "").substring(7, 23);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return str;
	}
	
	/** 
     * 将数据转换成字符串 
     * @param separator 分隔符 
     */  
    private  String toHexString(byte[] b, String separator) {  
        StringBuilder result = new StringBuilder();  
        // Bytes are not zero-padded, so 0x0A becomes "a" and 0xFF becomes "ff"; a digest can give
        // 16 to 32 hex characters.
        for (int i = 0; i < b.length; i++)  
            result.append(Integer.toHexString(b[i] & 0xFF))  
                    .append(separator);  
        return result.toString();  
    } 
	
	/**
	 * 开始分享
	 * */
	private void appShare(String shareType,String content){
		if(shareType != null)
		{
			if(m_appShare == null)
			{
				m_appShare = new AppShare();
			}
			String address = null;
			String songname = null;
			// VALUE_TYPE_WORK with work id "123" gives address "123<>2"; APP, TEXT and UPLOAD give
			// a bare "<>n" with no work id.
			switch (mSiteType) {
			case VALUE_TYPE_APP:
				address = "<>1";
				songname = null;
				break;
			case VALUE_TYPE_TEXT:
				address = "<>4";
				songname = null;
				break;
			case VALUE_TYPE_UPLOAD:
				address = "<>3";
				songname = m_songname;
				break;
			case VALUE_TYPE_ACTIVITY:
				address = m_workID + "<>5";
				songname = m_songname;
				break;
			case VALUE_TYPE_WORK:
				address = m_workID + "<>2";
				songname = m_songname;
				break;
			}
			
			if("sina_weibo".equals(shareType))
			{
				// A chosen friend string is appended after " ,"; with none, the content is posted
				// alone.
				m_appShare.sinaShare(this, m_shareFriendSina == null ? content : content+" ,"+m_shareFriendSina, address, songname, m_shareHandler);
			}
			else if("renren_weibo".equals(shareType))
			{
				m_appShare.renrenShare(this, m_shareFriendRenren == null ? content : content+" ,"+m_shareFriendRenren, m_shareUrl, address, songname, m_shareHandler);
			}
			else if("qq_weibo".equals(shareType))
			{
				m_appShare.tencentShare(this, m_shareFriendTencent == null ? content : content+" ,"+m_shareFriendTencent, address, songname, m_shareHandler);
			}
			else if("qq_weixin".equals(shareType))
			{
				boolean b = false;
				if(m_isTextShare)
				{
					b = m_appShare.sendMessageToWx(content, address, songname);
				}
				else
				{
					// In work mode the WeChat music message needs a thumbnail, so the app icon
					// fills in when no logo has loaded.
					if(m_headBitmap == null){
						m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app);
					}
					b = m_appShare.sendMusicToWx(m_headBitmap, m_songname,m_nickname, m_shareUrl, address, songname);
				}

				if(b)
				{
					Home.showTost("耶！微信分享成功");
				}
				else
				{
					Home.showTost("微信分享失败");
				}
			}
			else if("yx".equals(shareType))
			{
				//发送网页消息 
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				String nickname = "我";
				if(userInfo!=null ){
					nickname = userInfo.m_nick_name;
				}
				final YXWebPageMessageData webPage = new YXWebPageMessageData(); 
				webPage.webPageUrl = m_shareUrl.trim(); 
				YXMessage webMessage = new YXMessage(webPage); 
				webMessage.title = m_songname;
				webMessage.description = nickname;
				
				Bitmap bmp = null;
				// A null or recycled logo cannot be drawn, so the app icon is used as the
				// thumbnail instead.
				if(m_headBitmap == null || m_headBitmap.isRecycled())
				{
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app);
					webMessage.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
				}
				else
				{
					// Drawing onto a new ARGB_8888 bitmap means bmpToByteArray gets a copy, not
					// m_headBitmap itself, which later shares still use.
					bmp = Bitmap.createBitmap(m_headBitmap.getWidth(),
							m_headBitmap.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bmp);
							canvas.drawBitmap(m_headBitmap, 0, 0, null);
							canvas.save(Canvas.ALL_SAVE_FLAG);
							canvas.restore();
							webMessage.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
				}
				

				 // 构造一个Req 
				SendMessageToYX.Req webReq = new SendMessageToYX.Req(); 
				webReq.transaction = buildTransaction("webpage"); 
				webReq.message = webMessage; 
				webReq.scene = 1; 
				final IYXAPI api = YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID");
				api.registerApp();
				api.sendRequest(webReq);
				

			}
			
		}
	}
	private String buildTransaction(final String type) {
        // Appends the current millisecond time, so "webpage" gives "webpage<millis>", and a null
        // type gives the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	protected String getContent() {
		String content = CommonUI.getEditTextString(this, R.id.et_content);
		// Text under 5 characters, such as "hi", is replaced by m_shareContent; longer text gets a
		// newly built share URL appended.
		if(content == null || content.length() < 5)
		{
			content = m_shareContent;
		}
		else{
			m_shareUrl = AppTools.getShareUrl(m_shareMd5);
			content = content+m_shareUrl;
		}
		return content;
	}
	
	/**
	 * 更新分享状态
	 * */
	protected void changeShareStatus(String type) {
		// Sets the platform's flag and swaps its icon to the selected "_02" drawable; unknown
		// types change nothing.
		if("qq_weibo".equals(type))
		{
			m_isTencentShare = true;
			CommonUI.setViewBackground(this, R.id.iv_tencent, R.drawable.n_share_txwb_02);
		}
		else if("renren_weibo".equals(type))
		{
			m_isRenrenShare = true;
			CommonUI.setViewBackground(this, R.id.iv_renren, R.drawable.n_share_rr_02);
		}
		else if("sina_weibo".equals(type))
		{
			m_isSinaShare = true;
			CommonUI.setViewBackground(this, R.id.iv_sina, R.drawable.n_share_xl_02);
		}
		else if("qq_weixin".equals(type))
		{
			m_isWXShare = true;
			CommonUI.setViewBackground(this, R.id.iv_wx, R.drawable.n_share_wx_02);
		}
		else if("yx".equals(type))
		{
			m_isYXShare = true;
			CommonUI.setViewBackground(this, R.id.iv_yx, R.drawable.n_share_yx_02);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 2)
		{
			if(resultCode == 2)
			{
				// Request code 2 with result code 2 carries the OAuthV2 object under "oauth"; the
				// platform is selected only when its status is 0.
				Bundle extras = data.getExtras();
				OAuthV2 oAuth =(OAuthV2) extras.getSerializable("oauth");
				if(oAuth.getStatus()==0)
				{
					Bundle values = new Bundle();
					String openid = oAuth.getOpenid();
					String accessToken =oAuth.getAccessToken();
					// The relative lifetime in seconds becomes an absolute millisecond time, the
					// form isAuthed compares with the clock: "3600" gives now plus 3,600,000.
					long expiresIn = System.currentTimeMillis() + (Long.valueOf(oAuth.getExpiresIn())*1000);
					String expires_in = "" + expiresIn;
					values.putString("uid", openid);
					values.putString("access_token", accessToken);
					values.putString("expires_in", expires_in);
					values.putString("login_type", "qq_weibo");
					
					if(m_appShare == null)
					{
						m_appShare = new AppShare();
					}
					m_appShare.writeAuthInfo(this, "qq_weibo", values);
					changeShareStatus("qq_weibo");
				}
			}
		}
		else if(requestCode == 1001)
		{
			// The friend picker's reply replaces the friend strings and counts and may select sina
			// and qq weibo.
			if(resultCode != RESULT_OK && data != null)
			{
				Bundle bundle = data.getExtras();
				if(bundle != null)
				{
					m_shareFriendSina = bundle.getString(KEY_SHARE_FRIEND_SINA);
					m_shareFriendTencent = bundle.getString(KEY_SHARE_FRIEND_TENCENT);
					String isSharedSina = bundle.getString("key_sina_friends_auth");
					String isSharedTencent = bundle.getString("key_tencent_friends_auth");
					m_friendCountSina = bundle.getInt(KEY_FRIEND_COUNT_SINA);
					m_friendCountTencent = bundle.getInt(KEY_FRIEND_COUNT_TENCENT);
					
					// Sina count 3 and Tencent count 2 show "5位" in tv_count.
					int count = m_friendCountSina + m_friendCountTencent;
					if(count  >= 0)
					{
						TextView tv_count = (TextView)findViewById(R.id.tv_count);
						tv_count.setText(count+"位");
					}
					if("true".equals(isSharedSina))
					{
						m_isSinaShare = true;
						changeShareStatus("sina_weibo");
					}
					if("true".equals(isSharedTencent))
					{
						m_isTencentShare = true;
						changeShareStatus("qq_weibo");
					}
				}
			}
		}
	}
	
	/**
	 * 授权成功回调接口
	 * */
	@Override
	public void onComplete(Bundle values) {
		// Called by AppShare after a successful sina or renren authorization; login_type picks
		// both where the token is stored and which platform changeShareStatus selects.
		String uuid = values.getString("uid");
		String access_token = values.getString("access_token");//access_token
		String expires_in = values.getString("expires_in");//expires_in
		String login_type = values.getString("login_type");//login_type
		
		values.putString("uid", uuid);
		values.putString("access_token", access_token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", login_type);
		

		if(m_appShare == null)
		{
			m_appShare = new AppShare();
		}
		m_appShare.writeAuthInfo(this, login_type, values);
		changeShareStatus(login_type);
	}
	/**
	 * 授权失败回调接口
	 * */
	@Override
	public void onFail() {
		Home.showTost("授权失败,请稍候再试");
	}
	
	/**
	 * 微博分享结果回调
	 * */
	protected Handler m_shareHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// msg.what 1 is success and 2 is failure; msg.obj supplies the platform label shown in
			// the toast.
			switch (msg.what) {
			case 1:
				Home.showTost("耶!"+msg.obj.toString()+"分享成功");
				break;
			case 2:
				Home.showTost(msg.obj.toString()+"分享失败,请稍后再试");
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if(bitmap != null)
		{
			// The logo is only kept when the load came back with a tag; a null bitmap leaves the
			// fallback paths in use.
			if(tag != null)
			{
				m_headBitmap = bitmap;
			}
		}
	}
	
	@Override
	public void onHttpRespondContent(int what, int status, String result,
			Header[] headers, Object tag) {
		Home.hideProgressView();
		// Only the server registration of the share triggers posting. Each selected
		// platform gets the same content, and then the screen closes.
		if(KalaOKProtocol.CMD_SET_WORKS_SHARE == what)
		{
			// getContent runs again here, so a long edited text gets a newly built share URL
			// appended at posting time.
			String shareContent = getContent();
			if(m_isSinaShare)
			{
				appShare("sina_weibo", shareContent);
			}
			if(m_isTencentShare)
			{
				appShare("qq_weibo", shareContent);
			}
			if(m_isRenrenShare)
			{
				appShare("renren_weibo", shareContent);
			}
			if(m_isWXShare && m_isWXRegisted )
			{
				appShare("qq_weixin", shareContent);
			}
			// The screen closes right after posting starts; the results of the weibo posts arrive
			// later through m_shareHandler as toasts.
			onBackPressed();
		}
	}
	
	@Override
	public void onException(int what, Exception e, Object tag) {
		// On a network error nothing is posted and the screen stays open, so the user can tap
		// share again.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}
}
