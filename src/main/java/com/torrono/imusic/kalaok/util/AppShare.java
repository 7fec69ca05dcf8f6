package com.torrono.imusic.kalaok.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.renren.api.connect.android.Renren;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.api.FriendsAPI;
import com.tencent.weibo.api.TweetAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2AuthorizeActivity;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sign-in and sharing through the microblog, messenger and QQ services, handed on to their SDKs. A
 * Sina or Renren sign-in answers the listener; the QQ sign-in screen answers the caller's
 * onActivityResult(requestCode) with its OAuthV2 under "oauth". A microblog share, and its friends'
 * list, use the token stored in weibo_info.dat (written here); a share reports to the caller's
 * handler.
 */
public class AppShare {

	/**
	 * Result of a sign-in: onComplete gets uid, access_token, expires_in (the time the token ends,
	 * in milliseconds) and login_type.
	 */
	public interface IAuthListener {
		public void onComplete(Bundle values);

		public void onFail();
	}

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String YX_APP_ID = "YOUR_YX_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/** what of the message a microblog share sends to its handler; obj is the name. */
	private static final int WEIBO_SHARE_DONE = 1;
	private static final int WEIBO_SHARE_FAIL = 2;
	/** what of the message a QQ share sends to its handler; arg1 1 QQ, 2 QQ zone. */
	private static final int QQ_SHARE_FAIL = 0;
	private static final int QQ_SHARE_DONE = 1;
	/** Scenes of the WX messenger: a chat, the friends' timeline. */
	private static final int WX_SCENE_SESSION = 0;
	private static final int WX_SCENE_TIMELINE = 1;
	/** Friends on a page of the microblog's list. */
	private static final int SINA_FRIENDS_COUNT = 10;

	private Context mContext;
	private IWXAPI mWXApi;
	private IYXAPI mYXApi;
	private Tencent mTencent;

	// ------------------------ sign-in ------------------------

	public void startSina(Activity activity, final IAuthListener listener) {
		String redirectUri = CommonTools.readPreference(HomeConstant.KEY_SINA_REDIRECT_KEY, "", activity, "config.dat");
		Weibo.getInstance().authorize(activity, redirectUri, new Weibo.AuthListener() {
			@Override
			public void onComplete(Bundle values) {
				signedIn(listener, "sina_weibo", values);
			}

			@Override
			public void onError(WeiboException e) {
				if (listener != null) {
					listener.onFail();
				}
			}
		});
	}

	public void startRenren(Activity activity, final IAuthListener listener) {
		new Renren(activity).authorize(activity, new Renren.AuthListener() {
			@Override
			public void onComplete(Bundle values) {
				signedIn(listener, "renren_weibo", values);
			}

			@Override
			public void onError(String message) {
				if (listener != null) {
					listener.onFail();
				}
			}
		});
	}

	/**
	 * Opens the sign-in screen, which answers the caller's onActivityResult(requestCode).
	 */
	public void startQQAuth(Activity activity, int requestCode) {
		String redirectUri = CommonTools.readPreference(HomeConstant.KEY_QQ_REDIRECT_KEY, "", activity, "config.dat");
		Intent intent = new Intent(activity, OAuthV2AuthorizeActivity.class);
		intent.putExtra("oauth", new OAuthV2(redirectUri));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Hands a granted sign-in to the listener; the token's lifetime (seconds) becomes the time it
	 * ends.
	 */
	private void signedIn(IAuthListener listener, String type, Bundle values) {
		if (listener == null) {
			return;
		}
		Bundle auth = new Bundle();
		auth.putString("uid", values.getString("uid"));
		auth.putString("access_token", values.getString("access_token"));
		auth.putString("expires_in", System.currentTimeMillis() + 1000 * Long.valueOf(values.getString("expires_in")) + "");
		auth.putString("login_type", type);
		listener.onComplete(auth);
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
		sinaShare(context, content, handler);
	}

	public void sinaShare(Context context, String content, final Handler handler) {
		Weibo.getInstance().update(context, sinaToken(context), content, new AsyncWeiboRunner.RequestListener() {
			@Override
			public void onComplete(String response) {
				sendWeiboResult(handler, WEIBO_SHARE_DONE, "新浪微博");
			}

			@Override
			public void onIOException(IOException e) {
				sendWeiboResult(handler, WEIBO_SHARE_FAIL, "新浪微博");
			}

			@Override
			public void onError(WeiboException e) {
				sendWeiboResult(handler, WEIBO_SHARE_FAIL, "新浪微博");
			}
		});
	}

	public void renrenShare(Context context, String content, String url, String sharePoint, String shareName,
			Handler handler) {
		renrenShare(context, content, url, handler);
	}

	public void renrenShare(Context context, String content, String url, final Handler handler) {
		String token = CommonTools.readPreference("renren_weibo_access_token", "", context, "weibo_info.dat");
		new Renren(context).publishFeed(token, content, url, new Renren.RequestListener() {
			@Override
			public void onComplete(String response) {
				sendWeiboResult(handler, WEIBO_SHARE_DONE, "人人网");
			}

			@Override
			public void onError(String message) {
				sendWeiboResult(handler, WEIBO_SHARE_FAIL, "人人网");
			}
		});
	}

	public void tencentShare(Context context, String content, String sharePoint, String shareName, Handler handler) {
		tencentShare(context, content, handler);
	}

	/**
	 * Posts on a worker thread, as the post waits for the service's answer (ret 0 is success).
	 */
	public void tencentShare(Context context, final String content, final Handler handler) {
		final OAuthV2 oAuth = tencentAuth(context);
		new Thread() {
			@Override
			public void run() {
				int what = WEIBO_SHARE_FAIL;
				try {
					if (new JSONObject(new TweetAPI().add(oAuth, content)).optInt("ret", -1) == 0) {
						what = WEIBO_SHARE_DONE;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendWeiboResult(handler, what, "腾讯微博");
			}
		}.start();
	}

	private void sendWeiboResult(Handler handler, int what, String name) {
		if (handler != null) {
			handler.obtainMessage(what, name).sendToTarget();
		}
	}

	/** The sign-in stored for the Sina microblog: its token. */
	private String sinaToken(Context context) {
		return CommonTools.readPreference("sina_weibo_access_token", "", context, "weibo_info.dat");
	}

	/** The sign-in stored for the QQ microblog. */
	private OAuthV2 tencentAuth(Context context) {
		OAuthV2 oAuth = new OAuthV2(CommonTools.readPreference(HomeConstant.KEY_QQ_REDIRECT_KEY, "", context, "config.dat"));
		oAuth.setOpenid(CommonTools.readPreference("qq_weibo_uid", "", context, "weibo_info.dat"));
		oAuth.setAccessToken(CommonTools.readPreference("qq_weibo_access_token", "", context, "weibo_info.dat"));
		return oAuth;
	}

	/**
	 * The list asks for page 1, then for the next_cursor of the page it got.
	 */
	public void getSinaFriends(Context context, int page, AsyncWeiboRunner.RequestListener listener) {
		Weibo.getInstance().friends(context, sinaToken(context), page == 1 ? 0 : page, SINA_FRIENDS_COUNT, listener);
	}

	public void searchSinaFriends(Context context, String key, AsyncWeiboRunner.RequestListener listener) {
		Weibo.getInstance().searchFriends(context, sinaToken(context), key, listener);
	}

	/**
	 * The friends' list as the microblog answers it, or null when it cannot be fetched.
	 */
	public String getTencentFriends(Context context, int reqNum, int startIndex, int mode, int install) {
		return new FriendsAPI().idollist(tencentAuth(context), reqNum, startIndex, mode, install);
	}

	// ------------------------ messenger (WX) ------------------------

	/**
	 * Returns whether the messenger app took the registration.
	 */
	public boolean registerAppToWX(Context context) {
		return registerAppToWX(context, WXAPIFactory.createWXAPI(context, WX_APP_ID));
	}

	public boolean registerAppToWX(Context context, IWXAPI api) {
		mContext = context.getApplicationContext();
		mWXApi = api;
		return mWXApi.registerApp(WX_APP_ID);
	}

	/**
	 * Each send returns whether the messenger app took the message; these go to the friends'
	 * timeline.
	 */
	public boolean sendMessageToWx(String content, String sharePoint, String shareName) {
		return sendMessageToWx(content);
	}

	public boolean sendMessageToWx(String content) {
		return sendTextToWx(content, WX_SCENE_TIMELINE);
	}

	public boolean sendMusicToWx(Bitmap thumb, String title, String description, String url, String sharePoint,
			String shareName) {
		return sendMusicToWx(thumb, title, description, url);
	}

	public boolean sendMusicToWx(Bitmap thumb, String title, String description, String url) {
		return sendMusicToWx(thumb, title, description, url, WX_SCENE_TIMELINE);
	}

	public void sendMessageToWxSession(String content, String sharePoint, String shareName) {
		sendMessageToWxSession(content);
	}

	public void sendMessageToWxSession(String content) {
		if (!sendTextToWx(content, WX_SCENE_SESSION)) {
			showWxMissing();
		}
	}

	public void sendMusicToWxSession(Bitmap thumb, String title, String description, String url, String sharePoint,
			String shareName) {
		sendMusicToWxSession(thumb, title, description, url);
	}

	public void sendMusicToWxSession(Bitmap thumb, String title, String description, String url) {
		if (!sendMusicToWx(thumb, title, description, url, WX_SCENE_SESSION)) {
			showWxMissing();
		}
	}

	private boolean sendTextToWx(String content, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(content));
		msg.description = content;
		return sendToWx("text", msg, scene);
	}

	private boolean sendMusicToWx(Bitmap thumb, String title, String description, String url, int scene) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		WXMediaMessage msg = new WXMediaMessage(music);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(thumb, 100, 100, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		return sendToWx("music", msg, scene);
	}

	private boolean sendToWx(String type, WXMediaMessage msg, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return mWXApi != null && mWXApi.sendReq(req);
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
		mTencent = Tencent.createInstance(QQ_APP_ID, mContext);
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

	public void shareToQQ(Bundle params, String sharePoint, String shareName, final Activity activity) {
		mTencent.shareToQQ(activity, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				Toast.makeText(activity, "耶！QQ分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String message) {
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	public void shareToQQZone(Bundle params, String sharePoint, String shareName, Activity activity,
			final Handler handler) {
		mTencent.shareToQzone(activity, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				sendQQResult(handler, QQ_SHARE_DONE);
			}

			@Override
			public void onError(String message) {
				sendQQResult(handler, QQ_SHARE_FAIL);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void sendQQResult(Handler handler, int what) {
		if (handler != null) {
			handler.obtainMessage(what, 2, 0).sendToTarget();
		}
	}
}
