/*
 * Lets the user edit a sharing message and post it to Sina Weibo, Renren, Tencent Weibo and/or
 * WeChat. The launching intent's extras are read once, on the first onResume, and they pick one of
 * two modes. Text share posts the given text right away when Confirm is pressed. Works share first
 * registers the work with the server through setWorksToShare, and the posts go out only in
 * onHttpRespondContent. Each target button toggles a boolean flag. Selecting one runs
 * authFromType, which either marks it selected from stored auth or starts an auth flow that
 * reports back through onComplete or onActivityResult.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * 
 * 分享编辑界面
 * 
 *
 */

public class ShareEditActivity extends AplicationActivity implements AppShare.IAuthListener, OnHttpPostListener, AsyncLoadImage.CallBack{
	/** 作者头像 */
	public static final String KEY_SHARE_AUTHOR_LOGO = "key_share_author_logo";
	/** 昵称 */
	public static final String KEY_SHARE_NICK_NAME = "key_share_nickname";
	/** 歌曲名*/
	public static final String KEY_SHARE_SONG_NAME = "key_share_songname";
	/** 分享类型  */
	public static final String KEY_SHARE_TAG_TYPE = "key_share_tag_type";
	/** 分享内容*/
	public static final String KEY_SHARE_TEXT_CONTENT = "key_share_text_content";
	/** 作品Url*/
	public static final String KEY_SHARE_WORK_URL = "key_share_work_url";
	/** 新浪好友*/
	public static final String KEY_SHARE_FRIEND_SINA  = "key_friend_sina";
	/** 人人好友*/
	public static final String KEY_SHARE_FRIEND_RENREN = "key_friend_renren";
	/** 腾讯好友*/
	public static final String KEY_SHARE_FRIEND_TENCENT = "key_friend_tencent";
	
	/**
	 * Set in onCreate and cleared on the first onResume, so data, views and listeners are set up
	 * once and are not reset when the user returns from the auth or friends screens.
	 */
	boolean m_isFristCreate = false;
	/**
	 * Selected-target flags; changeShareStatus sets them, clicking a selected button clears them,
	 * and Confirm needs at least one.
	 */
	boolean m_isSinaShare = false;
	boolean m_isRenrenShare = false;
	boolean m_isTencentShare = false;
	boolean m_isWXShare = false;
	/**
	 * True when the intent supplied its own text; it switches Confirm from works-share to direct
	 * text posting.
	 */
	boolean m_isTextShare = false;
	/**
	 * Result of registering with WeChat in initData; WeChat can only be selected or posted to
	 * while this is true.
	 */
	boolean m_isWXRegisted = false;
	String m_worksUrl;
	String m_nickname;
	String m_songname;
	String m_workID;
	String m_userLogo;
	String m_shareType;
	/**
	 * Null in the extras means works-share mode, and initData then fills it with a default text
	 * ending in the share URL.
	 */
	String m_shareContent;
	Bitmap m_headBitmap;
	/**
	 * Mention strings returned by ShareEditFriendsActivity, appended after " ," to the matching
	 * platform's post.
	 */
	String m_shareFriendSina;
	String m_shareFriendRenren;
	String m_shareFriendTencent;
	
	/**
	 * Rebuilt by getContent from m_shareMd5, so the Renren post and the WeChat music link use the
	 * same URL as the text.
	 */
	String m_shareUrl;
	/**
	 * Sixteen hex characters made from song, work ID, nickname and the current time, so each
	 * opening of this screen produces a new share key.
	 */
	String m_shareMd5;
	IWXAPI m_api;
	AsyncLoadImage m_imageLoad;
	AppShare m_appShare;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_edit);
		m_isFristCreate = true;
	}
	
	protected void onResume() {
		super.onResume();
		// Reports entry on every resume, paired with the exit report in onPause.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10014");
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
		}
	}
	protected void onPause() {
		super.onPause();
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10014");
	};
	
	protected void initData() {
		
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			m_nickname = data.getString(KEY_SHARE_NICK_NAME);
			m_songname = data.getString(KEY_SHARE_SONG_NAME);
			m_workID = data.getString("key_works_id");
			m_shareType = data.getString(KEY_SHARE_TAG_TYPE);
			m_shareContent = data.getString(KEY_SHARE_TEXT_CONTENT);
			m_worksUrl = data.getString(KEY_SHARE_WORK_URL);
			m_userLogo = data.getString(KEY_SHARE_AUTHOR_LOGO);
		} 
		
		m_imageLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		if(m_userLogo != null) {
			// If the image is not returned at once, it can arrive later through onLoaded, which
			// stores it in m_headBitmap.
			Bitmap bitmap = m_imageLoad.load(AppTools.getTagImageUrl(m_userLogo, 2), m_userLogo, 0, 0, this);
			if (bitmap != null) {
				m_headBitmap = bitmap;
			}
		}
		
		m_appShare = new AppShare();
		m_api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		m_isWXRegisted = m_appShare.registerAppToWX(this, m_api);

		// Example input: song "A", work "7", nickname "B" gives "A07" + "0B" + the millisecond
		// time before hashing.
		m_shareMd5 = this.getMD5String(m_songname + "0" + m_workID + "0" + m_nickname + (System.currentTimeMillis()));
		if (m_shareContent == null) {
			m_shareUrl = AppTools.getShareUrl(m_shareMd5);
			m_shareContent= m_nickname + "通过# 爱唱K #录制的# " + m_songname + " #唱的不错哦,赶快来听听吧" + m_shareUrl;
		} else {
			m_isTextShare = true;
		}
	}
	
	protected void initView() {
		// In works-share mode the box shows this text without the URL; getContent appends the URL
		// only at Confirm time.
		String initContent = m_nickname + "通过# 爱唱K #录制的# " + m_songname + " #唱的不错哦,赶快来听听吧";

		if (m_isTextShare) {//默认分享或者点歌传播分享
			CommonUI.setEditTextString(this, R.id.iv_share_edit_content, m_shareContent);
		} else {
			CommonUI.setEditTextString(this, R.id.iv_share_edit_content, initContent);
		}
		
		// Preselects the target that the caller named, which may start an auth flow immediately.
		authFromType(m_shareType);
	}
	
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_back, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_sina, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_renren, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_tencent, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_wx, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_confirm, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.ib_share_edit_friends, m_allViewOnClickListener);

	}
	
	protected void userBind(String userId, String openId, String token, String src) {
		Home.getInstance(this).getHomeInterface().bindAccount(this, userId, token, src, openId , this);
	}
	
	/**
	 * Auth info holds an absolute expiry in milliseconds, written in onActivityResult or by
	 * AppShare. An unknown type or an empty value counts as not authorised.
	 */
	protected boolean isAuthed(String type) {
		String expires_in = null;
			
		if ("sina_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("sina_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("renren_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("renren_weibo_expires_in", "", this, "weibo_info.dat");
		} else if ("qq_weibo".equals(type)) {
			expires_in = CommonTools.readPreference("qq_weibo_expires_in", "", this, "weibo_info.dat");
		} 
		
		if(expires_in == null || "".equals(expires_in) ) {
			return false;
		} else {
			// Example: a QQ token with expiresIn 3600 saved at time T is stored as T + 3600000 and
			// stays valid until then.
			return Long.valueOf(expires_in) >= System.currentTimeMillis();
		}
		
	}
	
	protected void authFromType(String type) {
		
		if ("sina_weibo".equals(type)) {
			if (isAuthed("sina_weibo")) {
				changeShareStatus("sina_weibo");
			} else {
				m_appShare.startSina(this, this);
			}
		} else if ("renren_weibo".equals(type)) {
			if (isAuthed("renren_weibo")) {
				changeShareStatus("renren_weibo");
			} else {
				m_appShare.startRenren(this, this);
			}
		} else if ("qq_weibo".equals(type)) {
	
			if(isAuthed("qq_weibo")) {
				changeShareStatus("qq_weibo");
			} else {
				// The request code 2 here is what onActivityResult checks to pick up the Tencent
				// OAuth result.
				m_appShare.startQQAuth(this, 2);
			}
		} else if ("qq_weixin".equals(type)) {
			// WeChat needs no token; the registration result is enough to select it.
			if(m_isWXRegisted) {
				changeShareStatus("qq_weixin");
			}
		} 

	}
	
	protected void setWorksToShare(String md5Str, String content) {		
		CommonUI.showProgressView(this);
		// The progress view shown here is hidden again in onHttpRespondContent or onException. The
		// works share is keyed by md5Str, the same key getContent puts into the URL.
		Home.getInstance(this).getHomeInterface().setWorksShare(this, Home.getInstance(this).getHomeModel().getUserId(), m_workID , md5Str,this);

	}
	
	protected String getMD5String(String str) {
		String ret = str;

		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes());
			byte[] resultByte = messageDigest.digest();
			// Keeps the 16 characters at indexes 7 to 22 of the hex string. If MD5 is unavailable,
			// the unhashed input is returned.
			ret = toHexString(resultByte, "").substring(7, 23);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	private String toHexString(byte[] byteArray, String seperator) {
		StringBuilder md5StrBuff = new StringBuilder();

		for (int i = 0; i < byteArray.length; i++) {
			// Each byte becomes the hex digits that Integer.toHexString gives for its unsigned
			// value, followed by the separator.
			md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i])).append(
					seperator);
		}

		return md5StrBuff.toString();
	}
	
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_share_edit_back:
				ShareEditActivity.this.onBackPressed();
				break;
			case R.id.iv_share_edit_sina:
				// Clicking a selected target just clears it and restores the unselected drawable;
				// selecting again goes through auth.
				if(m_isSinaShare) {
					m_isSinaShare = false;
					CommonUI.setViewBackground(ShareEditActivity.this, R.id.iv_share_edit_sina, R.drawable.updata_option_weibo_1);
				} else {
					authFromType("sina_weibo");
				}
				break;
			case R.id.iv_share_edit_renren:
				if(m_isRenrenShare) {
					m_isRenrenShare = false;
					CommonUI.setViewBackground(ShareEditActivity.this, R.id.iv_share_edit_renren, R.drawable.updata_option_renren_1);
				} else {
					authFromType("renren_weibo");
				}
				break;
			case R.id.iv_share_edit_tencent:
				if(m_isTencentShare) {
					m_isTencentShare = false;
					CommonUI.setViewBackground(ShareEditActivity.this, R.id.iv_share_edit_tencent, R.drawable.updata_option_tencent_1);
				} else {
					authFromType("qq_weibo");
				}
				break;
			case R.id.iv_share_edit_wx:
				if (m_isWXShare) {
					m_isWXShare = false;
					CommonUI.setViewBackground(ShareEditActivity.this, R.id.iv_share_edit_wx, R.drawable.share_option_weixin_1);
				} else {
					if (m_isWXRegisted) {
						authFromType("qq_weixin");
					} else {
						CommonUI.showHintShort(ShareEditActivity.this, "如需微信分享,请先安装微信客户端");
					}
					
				}
				break;
			case R.id.ib_share_edit_friends:
				Intent i = new Intent(ShareEditActivity.this, ShareEditFriendsActivity.class);
				ShareEditActivity.this.startActivityForResult(i, 1001);
				break;
			case R.id.iv_share_edit_confirm:
				// Three steps in order: a target must be chosen, getContent must yield text, then
				// the mode decides between posting now and registering the work.
				if (m_isSinaShare || m_isTencentShare || m_isRenrenShare || m_isWXShare) {
					String shareContent = getContent();
					if (shareContent == null || "".equals(shareContent)) {
						CommonUI.showHintShort(ShareEditActivity.this, "请输入分享类容");
					} else {
						if (m_isTextShare) {//默认分享或者点歌传播分享
							if (m_isSinaShare) {
								// Text mode posts the content the intent supplied plus the share
								// URL for an empty key, not the text in the edit box, and closes
								// the screen without waiting for results.
								appShare("sina_weibo", m_shareContent + AppTools.getShareUrl(""));
							} 

							if (m_isTencentShare) {
								appShare("qq_weibo", m_shareContent + AppTools.getShareUrl(""));
							}
							
							if (m_isRenrenShare) {
								appShare("renren_weibo", m_shareContent + AppTools.getShareUrl(""));
							} 
							
							if (m_isWXShare && m_isWXRegisted) {
								appShare("qq_weixin", m_shareContent + AppTools.getShareUrl(""));
							} 
							ShareEditActivity.this.onBackPressed();
						} else {//爱唱k分享
							// Posting waits for the server reply in onHttpRespondContent.
							setWorksToShare(m_shareMd5, shareContent);
						}
						
					}

				} else {
					CommonUI.showHintShort(ShareEditActivity.this, "请选择一个分享方式");
				}
				
				
				break;
			
			default:
				break;
			}
		}
	};
	
	protected Handler m_shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {  
			// Message codes from AppShare's posting: 1 is success and 2 is failure, with msg.obj
			// giving the text placed in the hint.
			switch (msg.what) {
				case 1:
					CommonUI.showHintShort(ShareEditActivity.this, "耶!"+msg.obj.toString() + "分享成功");
				break;
				case 2:
					CommonUI.showHintShort(ShareEditActivity.this, msg.obj.toString() + "分享失败,请稍后再试");
				break;
			default:
					 break;
			}
  
        }

    };
	
	protected void appShare(String type, String content) {
		if(type != null) {
			if(m_appShare == null) {
				m_appShare = new AppShare();
			}
			
			if ("sina_weibo".equals(type)) {
				// The Weibo posts report back through m_shareHandler, whereas WeChat's result is a
				// return value shown directly below.
				m_appShare.sinaShare(ShareEditActivity.this, (m_shareFriendSina != null) ? (content + " ," + m_shareFriendSina) : content, this.m_shareHandler);
			} else if ("renren_weibo".equals(type)) {
				m_appShare.renrenShare(ShareEditActivity.this, (m_shareFriendRenren != null) ? (content + " ," + m_shareFriendRenren) : content, m_shareUrl, this.m_shareHandler);
			} else if ("qq_weibo".equals(type)) {
				m_appShare.tencentShare(ShareEditActivity.this, (m_shareFriendTencent != null) ? (content + " ," + m_shareFriendTencent) : content, this.m_shareHandler);
			} else {
				boolean isSucccess = false;
				if (m_isTextShare) {
					isSucccess = m_appShare.sendMessageToWx(content);
				} else {
					// A music share needs a thumbnail, so the app icon stands in when the author
					// logo never loaded.
					if (m_headBitmap == null) {
						m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app);
					}
					isSucccess = m_appShare.sendMusicToWx(m_headBitmap, m_songname, m_nickname, m_shareUrl);
				}
				
				if(isSucccess) {
					CommonUI.showHintShort(ShareEditActivity.this, "耶！微信分享成功");
				} else {
					CommonUI.showHintShort(ShareEditActivity.this, "微信分享失败");
				}
			}
		}

		
	}
	
	protected String getContent() {
		String content = CommonUI.getEditTextString(ShareEditActivity.this, R.id.iv_share_edit_content);
		
		// Example: "nice song" (9 chars) becomes "nice song" plus the share URL. "ok" (2 chars) or
		// an empty box falls back to m_shareContent, which is null when works mode left nothing
		// else to post.
		if (content != null && content.length() >= 5) {
			m_shareUrl = AppTools.getShareUrl(m_shareMd5);
			content += m_shareUrl;
		} else {
			content = m_shareContent;
		}
		return content;
	}
	
	
	/**
	 * Pairs with the click handler: the _2 drawables mark selected targets and the _1 drawables
	 * mark unselected ones. Unknown types change nothing.
	 */
	protected void changeShareStatus(String type) {
		if ("qq_weibo".equals(type)) {
			m_isTencentShare = true;
			CommonUI.setViewBackground(ShareEditActivity.this, R.id.iv_share_edit_tencent, R.drawable.updata_option_tencent_2);
		} else if ("renren_weibo".equals(type)) {
			m_isRenrenShare = true;
			CommonUI.setViewBackground(ShareEditActivity.this, R.id.iv_share_edit_renren, R.drawable.updata_option_renren_2);
		} else if ("sina_weibo".equals(type)) {
			m_isSinaShare = true;
			CommonUI.setViewBackground(ShareEditActivity.this, R.id.iv_share_edit_sina, R.drawable.updata_option_weibo_2);
		} else if ("qq_weixin".equals(type)) {
			m_isWXShare = true;
			CommonUI.setViewBackground(ShareEditActivity.this, R.id.iv_share_edit_wx, R.drawable.share_option_weixin_2);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 2) {
			if(resultCode == 2) {
				Bundle bundle = data.getExtras();
				OAuthV2 oauth= (OAuthV2) bundle.getSerializable("oauth");
		        // Status 0 is the only case saved; the expiry is stored as an absolute time in the
		        // format isAuthed reads.
		        if(oauth.getStatus() == 0){
					String openID = oauth.getOpenid();
					String accessToken = oauth.getAccessToken();
					long expires  = System.currentTimeMillis() + Long.valueOf(oauth.getExpiresIn()) * 1000L;
					String expiresStr = expires +"";
	       
					Bundle values = new Bundle();
					values.putString("uid", openID);
					values.putString("access_token", accessToken);
					values.putString("expires_in", expiresStr);
					values.putString("login_type", "qq_weibo");
					
					if(m_appShare == null) {
						m_appShare = new AppShare();
					}
					m_appShare.writeAuthInfo(this, "qq_weibo", values);
					
					changeShareStatus("qq_weibo");
				}
			}
			
		} else if(requestCode == 1001) {
			// Friend selections are read only when the result code is anything but RESULT_OK;
			// ShareEditFriendsActivity answers with RESULT_CANCELED and its selection.
			if(resultCode != RESULT_OK && data != null) {
				
				// Sina and Tencent mentions are read here, and a friends count above zero relabels
				// the button. A "true" auth flag for either platform selects it.
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					m_shareFriendSina = bundle.getString(KEY_SHARE_FRIEND_SINA);
					m_shareFriendTencent = bundle.getString(KEY_SHARE_FRIEND_TENCENT);
					
					String sina_auth = bundle.getString("key_sina_friends_auth");
					String tencent_auth = bundle.getString("key_tencent_friends_auth");
					int count = bundle.getInt("key_share_count");
					if(count > 0) {
						Button changeBtn = (Button) findViewById(R.id.ib_share_edit_friends);
						changeBtn.setText("已@"+ count + "位微博好友");
					}
					
					if ("true".equals(sina_auth)) {
						m_isSinaShare = true;
						changeShareStatus("sina_weibo");
					}
					
					if ("true".equals(tencent_auth)) {
						m_isTencentShare = true;
						changeShareStatus("qq_weibo");
					}
					
				}
			}
		} 
		
	}
	@Override
	public void onComplete(Bundle values) {
		// The four keys are put back into the same bundle unchanged before AppShare stores it
		// under the login type. That type then selects its target.
		String userid = values.getString("uid");
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String loginType = values.getString("login_type");

		values.putString("uid", userid);
		values.putString("access_token", access_token);
		values.putString("expires_in", expires_in);
		values.putString("login_type", loginType);
		
		if(m_appShare == null) {
			m_appShare = new AppShare();
		}
		m_appShare.writeAuthInfo(this, loginType, values);
		
		changeShareStatus(loginType);
		
	}

	@Override
	public void onFail() {
		// Only a hint is shown; the target stays unselected and can be clicked again.
		CommonUI.showHintShort(ShareEditActivity.this, "授权失败,请稍候再试");
	}
	
	/**
	 * Only the works-share registration triggers the actual posts. Every selected
	 * target then gets the same edited content, and the screen closes.
	 */
	public void onHttpRespondContent(int what, int code, String content) {
		// The progress view is hidden for any reply. The code and body are not inspected, so any
		// reply to the works-share command leads to posting.
		CommonUI.hideProgressView();
		if (KalaOKProtocol.CMD_SET_WORKS_SHARE == what) {
			String shareContent = getContent();
			if (m_isSinaShare) {
				appShare("sina_weibo", shareContent);
			} 

			if (m_isTencentShare) {
				appShare("qq_weibo", shareContent);
			}
			
			if (m_isRenrenShare) {
				appShare("renren_weibo", shareContent);
			} 
			
			if (m_isWXShare && m_isWXRegisted) {
				appShare("qq_weixin", shareContent);
			} 
			ShareEditActivity.this.onBackPressed();
		}
	}

	@Override
	public void onException(int what, Exception ex) {
		// On a network failure nothing is posted and the screen stays open, so Confirm can be
		// pressed again.
		CommonUI.hideProgressView();
		CommonUI.showHintShort(ShareEditActivity.this, getResources().getString(R.string.net_error));
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// A late-arriving author logo replaces m_headBitmap and becomes the WeChat music
		// thumbnail.
		if (bitmap != null && tag != null) {
			m_headBitmap = bitmap;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the loader instance this screen used, before the base class tears down.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
	
}
