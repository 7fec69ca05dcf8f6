package com.torrono.imusic.kalaok.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.util.ArrayList;

/**
 * Sign-in and sharing through the microblog, messenger and QQ services. None of their sign-in
 * screens or apps is present, so a sign-in reports onFail, a share reports failure through the
 * caller's handler (or a toast) and a friends request reports an error; the stored sign-ins
 * (weibo_info.dat) are written here.
 */
public class AppShare {

	/**
	 * Result of a sign-in: onComplete gets uid, access_token, expires_in and login_type.
	 */
	public interface IAuthListener {
		public void onComplete(Bundle values);

		public void onFail();
	}

	private static final String YX_APP_ID = "YOUR_YX_APP_ID";

	/** what of the message a microblog share sends to its handler on failure; obj is the name. */
	private static final int WEIBO_SHARE_FAIL = 2;
	/** what of the message a QQ share sends to its handler on failure; arg1 1 QQ, 2 QQ zone. */
	private static final int QQ_SHARE_FAIL = 0;

	private Context mContext;
	private IYXAPI mYXApi;

	// ------------------------ sign-in ------------------------

	public void startSina(Activity activity, IAuthListener listener) {
		if (listener != null) {
			listener.onFail();
		}
	}

	public void startRenren(Activity activity, IAuthListener listener) {
		if (listener != null) {
			listener.onFail();
		}
	}

	/**
	 * The sign-in screen would answer the caller's onActivityResult(requestCode); none is there.
	 */
	public void startQQAuth(Activity activity, int requestCode) {
		Toast.makeText(activity, "授权失败,请稍候再试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores a sign-in (uid, access_token, expires_in, login_type) under the keys type_uid,
	 * type_access_token, type_expires_in and type_login_type of weibo_info.dat.
	 */
	public void writeAuthInfo(Context context, String type, Bundle values) {
		if (context == null || values == null) {
			return;
		}
		CommonTools.writePreference(type + "_uid", values.getString("uid"), context, "weibo_info.dat");
		CommonTools.writePreference(type + "_access_token", values.getString("access_token"), context, "weibo_info.dat");
		CommonTools.writePreference(type + "_expires_in", values.getString("expires_in"), context, "weibo_info.dat");
		CommonTools.writePreference(type + "_login_type", values.getString("login_type"), context, "weibo_info.dat");
	}

	// ------------------------ microblogs ------------------------

	public void sinaShare(Context context, String content, String sharePoint, String shareName, Handler handler) {
		sendWeiboFail(handler, "新浪微博");
	}

	public void sinaShare(Context context, String content, Handler handler) {
		sendWeiboFail(handler, "新浪微博");
	}

	public void renrenShare(Context context, String content, String url, String sharePoint, String shareName,
			Handler handler) {
		sendWeiboFail(handler, "人人网");
	}

	public void renrenShare(Context context, String content, String url, Handler handler) {
		sendWeiboFail(handler, "人人网");
	}

	public void tencentShare(Context context, String content, String sharePoint, String shareName, Handler handler) {
		sendWeiboFail(handler, "腾讯微博");
	}

	public void tencentShare(Context context, String content, Handler handler) {
		sendWeiboFail(handler, "腾讯微博");
	}

	private void sendWeiboFail(Handler handler, String name) {
		if (handler != null) {
			handler.obtainMessage(WEIBO_SHARE_FAIL, name).sendToTarget();
		}
	}

	public void getSinaFriends(Context context, int page, AsyncWeiboRunner.RequestListener listener) {
		if (listener != null) {
			listener.onError(new WeiboException());
		}
	}

	public void searchSinaFriends(Context context, String key, AsyncWeiboRunner.RequestListener listener) {
		if (listener != null) {
			listener.onError(new WeiboException());
		}
	}

	/**
	 * The friends' list as the microblog answers it, or null when it cannot be fetched.
	 */
	public String getTencentFriends(Context context, int reqNum, int startIndex, int mode, int install) {
		return null;
	}

	// ------------------------ messenger (WX) ------------------------

	/**
	 * Returns whether the messenger app took the registration; false, as it is not installed.
	 */
	public boolean registerAppToWX(Context context) {
		mContext = context.getApplicationContext();
		return false;
	}

	public boolean registerAppToWX(Context context, IWXAPI api) {
		return registerAppToWX(context);
	}

	/**
	 * Each send returns whether the messenger app took the message.
	 */
	public boolean sendMessageToWx(String content, String sharePoint, String shareName) {
		return false;
	}

	public boolean sendMessageToWx(String content) {
		return false;
	}

	public boolean sendMusicToWx(Bitmap thumb, String title, String description, String url, String sharePoint,
			String shareName) {
		return false;
	}

	public boolean sendMusicToWx(Bitmap thumb, String title, String description, String url) {
		return false;
	}

	public void sendMessageToWxSession(String content, String sharePoint, String shareName) {
		showWxMissing();
	}

	public void sendMessageToWxSession(String content) {
		showWxMissing();
	}

	public void sendMusicToWxSession(Bitmap thumb, String title, String description, String url, String sharePoint,
			String shareName) {
		showWxMissing();
	}

	public void sendMusicToWxSession(Bitmap thumb, String title, String description, String url) {
		showWxMissing();
	}

	private void showWxMissing() {
		if (mContext != null) {
			Toast.makeText(mContext, "如需微信分享,请先安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}

	// ------------------------ messenger (YX) ------------------------

	public void initYXShare(Context context) {
		mContext = context.getApplicationContext();
		mYXApi = YXAPIFactory.createYXAPI(context, YX_APP_ID);
		mYXApi.registerApp();
	}

	/**
	 * Shares the work's page; scene 1 the friends' timeline, 0 a chat. musicUrl is the work's
	 * media, which the messenger's page message cannot carry.
	 */
	public void shareMusicToYX(int scene, String webUrl, String musicUrl, String title, String description,
			byte[] thumbData, String sharePoint, String shareName) {
		shareWebPageToYX(scene, webUrl, title, description, thumbData, sharePoint, shareName);
	}

	public void shareWebPageToYX(int scene, String webUrl, String title, String description, byte[] thumbData,
			String sharePoint, String shareName) {
		YXWebPageMessageData webPage = new YXWebPageMessageData();
		webPage.webPageUrl = webUrl;
		YXMessage msg = new YXMessage(webPage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = thumbData;
		SendMessageToYX.Req req = new SendMessageToYX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		boolean isSent = mYXApi != null && mYXApi.sendRequest(req);
		if (!isSent && mContext != null) {
			Toast.makeText(mContext, "如需易信分享,请先安装易信客户端", Toast.LENGTH_SHORT).show();
		}
	}

	// ------------------------ QQ ------------------------

	public void initQQShare(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Fills the QQ share parameters: type 1 a link, 2 a piece of music (audioUrl).
	 */
	public void packageQQShareParams(int type, Bundle params, String title, String targetUrl, String summary,
			String imageUrl, String appName, String audioUrl, int ext) {
		params.putInt("req_type", type);
		params.putString("title", title);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", appName);
		if (type == 2) {
			params.putString("audio_url", audioUrl);
		}
		params.putInt("cflag", ext);
	}

	/**
	 * Fills the QQ zone share parameters (type 1 picture and text).
	 */
	public void packageQQZoneShareParams(int type, Bundle params, String title, String summary, String targetUrl,
			ArrayList<String> imageUrls) {
		params.putInt("req_type", type);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		params.putStringArrayList("imageUrl", imageUrls);
	}

	public void shareToQQ(Bundle params, String sharePoint, String shareName, Activity activity) {
		Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
	}

	public void shareToQQZone(Bundle params, String sharePoint, String shareName, Activity activity,
			Handler handler) {
		if (handler != null) {
			handler.obtainMessage(QQ_SHARE_FAIL, 2, 0).sendToTarget();
		}
	}
}
