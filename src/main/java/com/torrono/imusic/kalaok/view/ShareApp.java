/*
 * Builds a share popup and turns each button tap in it into a share action. Both constructors
 * first run AppShare's three setup calls, read the current user's logo and the share URL, and then
 * inflate the popup and register this object as the click listener for its buttons. onClick
 * dismisses the popup and then does one of three things: it opens N_ShareAct with a Bundle, sends
 * through AppShare directly, or starts an SMS intent. The two QQ buttons store m_shareType before
 * calling shareToQQ, which branches on it. Callers show and hide the popup through showAtLocation,
 * isShowing and dismiss.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrono.imusic.kalaok.activity.N_ShareAct;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;

import im.yixin.sdk.util.BitmapUtil;

import java.util.ArrayList;

/**
 * 应用分享
 */
public class ShareApp implements View.OnClickListener{

	/** 分享弹出窗口 */
	private SharePopupWindow m_popSpecalWindow;
	/** 当前Activity */
	private Activity mCon;
	/** 分享内容 */
	private String m_shareContent = "嘿嘿，我的朋友，我发现了一款很好玩的软件喔，快来玩吧！";
	/** 分享附带链接 */
	private String m_shareUrl;
	/** 用户头像*/
	private String m_userLogo;
	
	/** 0: QQ好友, 1: QQ空间 */
	private int m_shareType = -1;
	
	/**
	 * Created in initShares by both constructors and used by the WeChat, Yixin and QQ branches of
	 * onClick and shareToQQ.
	 */
	private AppShare mAppShare;
	
	public ShareApp(Activity context) {
		this.mCon = context;
		initShares();
		initView();
	}
	
	/**
	 * shareWords replaces the default share text only when it is non-null; an empty string still
	 * replaces it.
	 */
	public ShareApp(Activity context, String shareWords) {
		mCon = context;
		if(shareWords != null) {
			m_shareContent = shareWords;
		}
		
		initShares();
		initView();
	}
	
	private void initView() {
		// Inflated without a parent, so the popup's own size arguments decide its size: full
		// width, height wrapping the content, focusable.
		View popView = LayoutInflater.from(mCon).inflate(R.layout.activity_share_pop, null);
		m_popSpecalWindow = new SharePopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Binds this object to every share button and the cancel view, so all taps arrive in
		// onClick.
		m_popSpecalWindow.setOnclickListener(this);
	}
	
	private void initShares() {
		mAppShare = new AppShare();
		mAppShare.initQQShare(mCon);
		mAppShare.initYXShare(mCon);
		mAppShare.registerAppToWX(mCon);
		
		// With no user info m_userLogo stays null; the author-logo bundle then carries null, and
		// the QQ paths fall back to an empty image URL or an empty image list.
		UserInfo userInfo = Home.getInstance(mCon).getHomeModel().getUserInfo();
		if(userInfo != null) {
			m_userLogo = userInfo.m_logo;
		}
		// Computed once per instance, so every share made through this popup uses the same link.
		m_shareUrl = AppTools.getShareUrl("");
	}
	
	@Override
	public void onClick(View v) {
		// Every branch dismisses the popup before acting, so the window is already closed when the
		// share screen or intent appears.
		Bundle bundle = null;
		switch(v.getId()) {
			case R.id.iv_share_pop_sina: { //新浪微博
				m_popSpecalWindow.dismiss();
				
				// The three branches that set key_share_type 1 build identical bundles apart from
				// the key_share_tag_type string.
				bundle = new Bundle();
				bundle.putString("key_share_text_content", m_shareContent);
				bundle.putString("key_share_tag_type", "sina_weibo");
				bundle.putInt("key_share_type", 1);
				Home.getInstance(mCon).getHomeView().appShowWindow(mCon, N_ShareAct.class, bundle);
				
				break;	
			}
			case R.id.iv_share_pop_renren: { //人人
				m_popSpecalWindow.dismiss();
				
				bundle = new Bundle();
				bundle.putString("key_share_text_content", m_shareContent);
				bundle.putString("key_share_tag_type", "renren_weibo");
				bundle.putInt("key_share_type", 1);
				Home.getInstance(mCon).getHomeView().appShowWindow(mCon, N_ShareAct.class, bundle);
				
				break;	
			}
			case R.id.iv_share_pop_qq: { //qq好友
				m_popSpecalWindow.dismiss();
				m_shareType = 0;
				shareToQQ();
				
				break;	
			}
			case R.id.iv_share_pop_tencent: { //腾讯微博
				m_popSpecalWindow.dismiss();
				
				bundle = new Bundle();
				bundle.putString("key_share_text_content", m_shareContent);
				bundle.putString("key_share_tag_type", "qq_weibo");
				bundle.putInt("key_share_type", 1);
				Home.getInstance(mCon).getHomeView().appShowWindow(mCon, N_ShareAct.class, bundle);
				
				break;	
			}
			case R.id.iv_share_pop_wxfd: { //微信朋友圈
				m_popSpecalWindow.dismiss();
				
				bundle = new Bundle();
				bundle.putString("key_share_text_content", m_shareContent);
				// Unlike the other N_ShareAct bundles, this one adds the author logo and sets no
				// key_share_type.
				bundle.putSerializable("key_share_author_logo", m_userLogo);
				bundle.putString("key_share_tag_type", "qq_weixin");
				Home.getInstance(mCon).getHomeView().appShowWindow(mCon, N_ShareAct.class, bundle);
				
				break;	
			}
			case R.id.iv_share_pop_wx: { //微信
				m_popSpecalWindow.dismiss();
				
				if(mAppShare != null){
					// Text and link are joined with a single space.
					mAppShare.sendMessageToWxSession(m_shareContent + " " + m_shareUrl, "<>1", null);
				}
				
				break;	
			}
			case R.id.iv_share_pop_zone: { //qq空间
				m_popSpecalWindow.dismiss();
				// shareToQQ reads this field, so it must be set first; the field keeps the last
				// choice afterwards.
				m_shareType = 1;
				shareToQQ();
				
				break;	
			}
			case R.id.iv_share_pop_message: { //短信 
				m_popSpecalWindow.dismiss();
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("address", "");
				// The SMS body joins text and link with ": ", and the address extra is empty, so
				// no recipient is filled in.
				intent.putExtra("sms_body", m_shareContent + ": " + m_shareUrl);
				intent.setType("vnd.android-dir/mms-sms");
				mCon.startActivity(intent);
				
				break;	
			}
			case R.id.iv_share_pop_yxfd: 
			case R.id.iv_share_pop_yx: { //易信
				m_popSpecalWindow.dismiss();
				
				int type = 0;
				// The two case labels share this block; yxfd maps to type 0 and yx to type 1.
				if(v.getId() == R.id.iv_share_pop_yxfd) {
					type = 0;
				}else if(v.getId() == R.id.iv_share_pop_yx) {
					type = 1;
				}
				
				if(mAppShare != null){
					byte[] thubBitmap = null;
					// The thumbnail is decoded from the app drawable; if decoding returns null, a
					// null byte array is passed and the share still goes ahead.
					Bitmap thumb = BitmapFactory.decodeResource(mCon.getResources(), R.drawable.app);
					if (thumb != null) {
						thubBitmap = BitmapUtil.bmpToByteArray(thumb, true);
					}
					mAppShare.shareWebPageToYX(type, KalaOKProtocol.YX_SHARE_URL, 
							"就是爱唱K", 
							m_shareContent, thubBitmap, "<>1", 
							null);
				}
	
				break;	
			}
			case R.id.tv_share: {
				m_popSpecalWindow.dismiss();
				break;
			}
		}
	}
	
	/**
	 *  保存授权信息
	 */
	public void writeAuthInfo(Context context, String type, Bundle values) {
		// Returns without writing when context or values is null; each of the four Bundle values
		// may itself be null and is passed to writePreference unchanged.
		if(null == context || values == null) {
			return;
		}
		String uuid = values.getString("uid");
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String weibo_type = values.getString("login_type");
		// Keys are type plus an underscore plus the field name, e.g. type "qq" gives qq_uid,
		// qq_access_token, qq_expires_in and qq_login_type, all in the weibo_info.dat store.
		CommonTools.writePreference(type + "_" + "uid", uuid, context, "weibo_info.dat");
		CommonTools.writePreference(type + "_" + "access_token", access_token, context, "weibo_info.dat");
		CommonTools.writePreference(type + "_" + "expires_in", expires_in, context, "weibo_info.dat");
		CommonTools.writePreference(type + "_" + "login_type", weibo_type, context, "weibo_info.dat");
	}
	
	/**
	 *  按m_shareType分享到QQ好友或QQ空间
	 */
	private void shareToQQ() {
		// Both QQ paths use the same point value, and shareName is always null here.
		String sharePoint = "<>1";
		String shareName = null;
		// Only 0 and 1 select a path; any other value, including the initial -1, makes this call
		// do nothing.
		if(m_shareType == 0) {
			Bundle params = new Bundle();
			if(mAppShare != null) {
				// Without a user logo the image URL argument becomes an empty string rather than
				// null.
				mAppShare.packageQQShareParams(1, params, "爱唱K邀请",
						"http://share.example/us", m_shareContent, 
						(m_userLogo == null) ? "" : AppTools.getTagImageUrl(m_userLogo, 1), "爱唱K", 
						m_shareUrl, 0);
				mAppShare.shareToQQ(params, sharePoint, shareName, mCon);
			}
		}else if(m_shareType == 1) {//分享到空间 
			Bundle params = new Bundle();
			if(mAppShare != null) {
				ArrayList<String> imagesArray = new ArrayList<String>();
				// The image list stays empty when there is no logo.
				if(m_userLogo != null) {
					imagesArray.add(AppTools.getTagImageUrl(m_userLogo, 1));
				}
				mAppShare.packageQQZoneShareParams(1, params, "爱唱K邀请", m_shareContent,
						"http://share.example/us", imagesArray);
				// Only the zone path hands mShareHandler to AppShare.
				mAppShare.shareToQQZone(params, sharePoint, shareName, mCon, mShareHandler);
			}
		}
	}

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs
	 * ShareApp. what 0 shows a failure toast, 1 shows a success toast, and other values are
	 * ignored.
	 */
	private Handler mShareHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (0 == what) {
				Home.showTost("分享失败");
			} else if (1 == what) {
				Home.showTost("分享成功");
			}
		}
	};

	/**
	 *  弹出窗口
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Ignored while the popup is already showing, so repeated calls do not show it twice.
		if (null != m_popSpecalWindow && !m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.showAtLocation(parent, gravity, x, y);
		}
	}
	
	/**
	 *  是否在显示
	 */
	public boolean isShowing() {
		return (m_popSpecalWindow == null) ? false : m_popSpecalWindow.isShowing();
	}
	
	/**
	 * 撤销窗体
	 */
	public void dismiss() {
		if(m_popSpecalWindow != null) {
			m_popSpecalWindow.dismiss();
		}
	}
	
}
