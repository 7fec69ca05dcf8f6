/*
 * Handles taps on promotion banners. Logged-out users go to the login screen or get a login prompt
 * dialog; logged-in users go to a promotion screen chosen by module_type and zone_count. For
 * promotions with isPublic == 1 that are not yet marked verified on the device, it first asks the
 * server whether the user is verified, keeping the promotion in holdInfo until the reply reaches
 * onHttpRespondContent. A success reply to either the check or the activation request opens the
 * screen and saves a per-user, per-promotion flag so later taps skip the check. A failed check
 * shows an input dialog whose confirm button sends the activation request.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torrono.imusic.kalaok.activity.FindSoundStartAct;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.PopularizeChooseStarsAct;
import com.torrono.imusic.kalaok.activity.PopularizeChildrenAct;
import com.torrono.imusic.kalaok.activity.PopularizeHomeAct;
import com.torrono.imusic.kalaok.activity.PopularizePostcardAct;
import com.torrono.imusic.kalaok.activity.PopularizeVoterAct;
import com.torrono.imusic.kalaok.activity.PopularizeZoonAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.model.ChristmasElement;
import com.torrono.imusic.kalaok.model.ChristmasElementList;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the HTTP callback does real work; the helper passes itself as the listener for both server
 * queries, so replies come back through onHttpRespondContent.
 */
public class BannerClickHelp implements AsyncLoadImage.CallBack,
		OnHttpResponseListener {

	/**
	 * Used to start screens, read preferences and build dialogs; where it is not an Activity it is
	 * cast to ACKApplication, so it must be one of the two.
	 */
	private Context mCon;
	/**
	 * 应用绑定弹窗
	 */
	private N_CustomPopView mBindingDialog;

	/**
	 * 验证对话框
	 */
	private N_CustomPopView mVerifDialog;

	/**
	 * Promotion waiting for a server verification reply; it is cleared at the start of every click
	 * and set only when a check is sent, so the callbacks act on the most recent checked promotion
	 * or do nothing when it is null.
	 */
	private PopularizeInfo holdInfo;

	/**
	 * Holds one boolean per "userId&act_code" key; false means that user passed verification for
	 * that promotion, and a missing key reads as true.
	 */
	private static final String POPULARIZE_FILE = "popularize_share_file";

	public BannerClickHelp(Context con, int mScreenWidth) {
		this.mCon = con;
	}

	private Handler mShowMessageHandler;

	/**
	 * Created lazily; a no-argument Handler binds to the calling thread's Looper, so the first
	 * call must come from a thread that has one, as the dialog click listener does.
	 */
	private void initHandler() {
		if (mShowMessageHandler == null) {
			mShowMessageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg != null) {
						String message = (String) msg.obj;
						Home.showTost(message);
					}
				}
			};
		}
	}

	/**
	 * When logged out, a null view goes straight to login while a real view shows the login prompt
	 * dialog. When verification is needed the method returns after sending queryCheckUser, and the
	 * rest continues in onHttpRespondContent. Any act_make other than 0, 1 or 2 opens nothing.
	 */
	public void onPopularizeItemClick(View img, PopularizeInfo info ) {
		holdInfo = null;
		if (!isLogin()) {
			if (img == null) {
				gotoActivityHome(0);
			} else {
				initAppBindingDialog(mCon);
			}
		} else {
			// For example, isPublic 1 with no stored "userId&act_code" key makes needsVerifiy
			// return true, so the check is sent; isPublic 0 skips verification entirely.
			if (info.isPublic == 1
					&& needsVerifiy(mCon, info.act_code)) {// 需要验证
				holdInfo = info;
				String userID = Home.getInstance(mCon).getHomeModel().getUserId();
				Home.getInstance(mCon).getHomeInterface()
						.queryCheckUser(mCon, userID, info.act_code, this);
				return;
			}
			switch (info.act_make) {
			case 0:
			case 2:
			case 1:
				// Every promotion screen reads the promotion from the "PopularizeInfo" extra.
				Intent intent = new Intent();
				intent.putExtra("PopularizeInfo", info);
				switch (info.module_type) {
				case 1:
                case 8:
                case 10:
					// 首页类型
					if (info.zone_count == 1) {
						if (!info.zone_url.trim().equals("")) {
							String url = info.zone_url;
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							// FLAG_ACTIVITY_NEW_TASK is needed for every launch because mCon may
							// be the application rather than an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mCon.startActivity(intent);
						} else {
							if (info.module_type == 1 || info.module_type == 8)
								intent.setClass(mCon, PopularizeHomeAct.class);
							else if (info.module_type == 10)
								intent.setClass(mCon,
										PopularizeChildrenAct.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mCon.startActivity(intent);
						}
					} else {
						// Multi-zone promotions of types 1, 8 and 10 all share the zone list
						// screen.
						intent.setClass(mCon, PopularizeZoonAct.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mCon.startActivity(intent);
					}
					break;
				case 4:
					// 找歌声
					intent.setClass(mCon, FindSoundStartAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mCon.startActivity(intent);
					break;
				case 9:
					// 选星推广
					intent.setClass(mCon, PopularizeChooseStarsAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mCon.startActivity(intent);
					break;
				case 11:
					// 明信片推广
					intent.setClass(mCon, PopularizePostcardAct.class);
					// The postcard screen receives the promotion under both "PopularizeInfo" and
					// "EXTRA_INFO".
					intent.putExtra("EXTRA_INFO", info);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mCon.startActivity(intent);
					break;
				case 12:
					// 参赛推广
					intent.setClass(mCon, PopularizeVoterAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mCon.startActivity(intent);
					break;
				// Other module types open nothing.
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Stores a bundle selecting the n_menu_5 menu in the application, stops the light connection,
	 * then opens MainActivity; VerificationDialog uses it when mCon is the application.
	 */
	private void gotoActivityHome() {
		Bundle bundle = new Bundle();
		bundle.putInt("MENU_KEY", R.drawable.n_menu_5);
		if (mCon instanceof Activity) {
			((ACKApplication) ((Activity) mCon).getApplication())
					.setMenuBundle(bundle);
		} else {
			((ACKApplication) mCon).setMenuBundle(bundle);
		}

		Intent intent = new Intent(mCon, MainActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Home.getInstance(mCon).getHomeInterface().stopLightConect();
		mCon.startActivity(intent);
	}

	/**
	 * @param style
	 *            0 未登录跳转到登录; 1 已登录 回调首页
	 */
	private void gotoActivityHome(int style) {
		// Style 0 stores the menu bundle plus MainActivity as "login_class_go" and opens the login
		// screen; style 1 only switches the menu when mCon is a MainActivity; any other value does
		// nothing.
		if (style == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("login_class_go", MainActivity.class.getName());
			bundle.putInt("MENU_KEY", R.drawable.n_menu_5);
			if (mCon instanceof Activity) {
				((ACKApplication) ((Activity) mCon).getApplication())
						.setMenuBundle(bundle);
			} else {
				((ACKApplication) mCon).setMenuBundle(bundle);
			}

			Intent intent = new Intent(mCon, LoginTypeActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Home.getInstance(mCon).getHomeInterface().stopLightConect();
			mCon.startActivity(intent);
		} else if (style == 1) {
			if (mCon instanceof MainActivity) {
				MainActivity mainact = (MainActivity) mCon;
				mainact.menuChanged(R.drawable.n_menu_5);
			}
		}
	}

	/**
	 * 判断是否登录
	 * 
	 * @return true 已登录 false 未登录
	 */
	private boolean isLogin() {
		return Home.getInstance(mCon).getHomeModel().isLogin();
	}

	/**
	 * 判断当前用户是否验证推广过
	 * 
	 * @param context 当前Context
	 * @param popularizeID 当前推广ID
	 * @return true 需验证 false 无需验证
	 */
	private boolean needsVerifiy(Context context, String popularizeID) {
		// Defaults to true, so a null context, a null or blank id, or a missing key all require
		// verification. For example, user "42" and promotion "7" read key "42&7"; it becomes false
		// only after a success reply writes it.
		boolean needVerify = true;

		if (context == null || popularizeID == null
				|| popularizeID.trim().equals("")) {
			return needVerify;
		}

		String userID = Home.getInstance(context).getHomeModel().getUserId();
		String prefKey = userID + "&" + popularizeID;

		SharedPreferences share = context.getSharedPreferences(POPULARIZE_FILE,
				Context.MODE_PRIVATE);
		needVerify = share.getBoolean(prefKey, true);

		return needVerify;
	}

	/**
	 * Sets the screen that matches module_type for the types that have their own screen.
	 */
	private void setModuleTarget(Intent intent, PopularizeInfo info) {
		// Called after the zone-based default target is set, and overrides it for types 4, 9 and
		// 11, and for type 10 with one zone; other types keep PopularizeHomeAct or
		// PopularizeZoonAct. Unlike the click path, zone_url is not consulted.
		if (info.module_type == 4) {
			intent.setClass(mCon, FindSoundStartAct.class);
		} else if (info.module_type == 9) {
			intent.setClass(mCon, PopularizeChooseStarsAct.class);
		} else if (info.module_type == 10 && info.zone_count == 1) {
			intent.setClass(mCon, PopularizeChildrenAct.class);
		} else if (info.module_type == 11) {
			intent.setClass(mCon, PopularizePostcardAct.class);
			intent.putExtra("EXTRA_INFO", info);
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {

	}

	/**
	 * Returns the first element's value, or "" for a null or empty list; for example, a missing
	 * identity_type_name entry gives the label ": ".
	 */
	private String getElementString(ChristmasElementList elementList) {
		String result = "";

		if (elementList != null) {
			ArrayList<ChristmasElement> e = elementList.elements;
			if (e != null && e.size() > 0) {
				result = e.get(0).element_value;
			}
		}

		return result;
	}

	/**
	 * 帐号验证对话框
	 */
	private void VerificationDialog() {
		
		// With the application as context the dialog is skipped and the main screen opens instead.
		if(mCon  instanceof ACKApplication){
			gotoActivityHome();
			return;
		}
		
		// mCollocatetJson is an array of objects, each with element_type and an elements array of
		// id, name and value; a later object with the same element_type replaces the earlier one.
		// A parse error leaves the map partly filled, and the dialog still shows with whatever
		// labels were read.
		if (holdInfo == null || holdInfo.mCollocatetJson == null)
			return;
		// 解析配置信息
		HashMap<String, ChristmasElementList> elementMap = new HashMap<String, ChristmasElementList>();
		try {
			JSONArray array = new JSONArray(holdInfo.mCollocatetJson);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = array.optJSONObject(i);
				ChristmasElementList board = new ChristmasElementList();
				if (obj != null) {
					board.element_type = obj.optString("element_type");
					board.elements = new ArrayList<ChristmasElement>();
					JSONArray items = obj.optJSONArray("elements");
					if (items != null) {
						for (int j = 0; j < items.length(); j++) {
							ChristmasElement ch = new ChristmasElement();
							obj = items.optJSONObject(j);
							if (obj != null) {
								ch.element_id = obj.optInt("element_id");
								ch.element_name = obj.optString("element_name");
								ch.element_value = obj
										.optString("element_value");
								board.elements.add(ch);
							}
						}
					}
					elementMap.put(board.element_type, board);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The four config entries give the label and hint for the identity field and for the
		// activation field.
		ChristmasElementList elementKey = elementMap.get("identity_type_name");
		ChristmasElementList elementKH = elementMap.get("identity_type_prompt");
		ChristmasElementList elementValue = elementMap.get("activate_type_name");
		ChristmasElementList elementVH = elementMap.get("activate_type_prompt");

		String key = getElementString(elementKey) + ": ";
		String keyHint = getElementString(elementKH);
		String value = getElementString(elementValue) + ": ";
		String valueHint = getElementString(elementVH);

		// The dialog is built once and reused; a call while it is showing returns unchanged,
		// otherwise the listener and texts are set again before showing.
		if (mVerifDialog == null) {
			mVerifDialog = new N_CustomPopView(mCon, R.style.noTitleDialog);
		} else {
			if (mVerifDialog.isShowing()) {
				return;
			}
		}
		mVerifDialog.setPopType(5);
		mVerifDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
				case R.id.tv_cancel:
					mVerifDialog.dismiss();
					break;
				case R.id.tv_sure:
					mVerifDialog.dismiss();
					// Both fields must be non-empty before queryActivatUser is sent with the zone
					// and promotion codes of holdInfo; the reply arrives as CMD_ACTIVED_USER.
					String edtKey = mVerifDialog.getKeyEditText();
					String edtValue = mVerifDialog.getValueEditText();
					if (!AppTools.isNull(edtKey) && !AppTools.isNull(edtValue)) {
						if (holdInfo != null) {
							PopularizeInfo info = holdInfo;
							String userID = Home.getInstance(mCon)
									.getHomeModel().getUserId();
							Home.getInstance(mCon)
									.getHomeInterface()
									.queryActivatUser(mCon, userID, edtKey,
											edtValue, info.zone_code,
											info.zone_make, info.act_code,
											BannerClickHelp.this);
						}
					} else {
						// Empty input posts the toast text through the handler instead of calling
						// the server.
						if (mShowMessageHandler == null) {
							Log.i("info", " init Handler ");
							initHandler();
						}
						Message msg = Message.obtain();
						msg.obj = "输入不能为空";
						mShowMessageHandler.sendMessage(msg);
					}
					break;
				default:
					break;
				}
			}
		});
		mVerifDialog.setTitleString("请输入验证信息");
		mVerifDialog.setKeyTextString(key, keyHint);
		mVerifDialog.setValueTextString(value, valueHint);
		mVerifDialog.setIsShowControl(true);
		mVerifDialog.show();
	}

	/**
	 * 绑定对话框
	 */
	private void initAppBindingDialog(Context context) {
		// Reused like the verification dialog: a second call while it is showing does nothing.
		if (mBindingDialog == null) {
			mBindingDialog = new N_CustomPopView(mCon, R.style.noTitleDialog);
		} else {

			if (mBindingDialog.isShowing()) {
				return;
			}
		}
		mBindingDialog.setPopType(2);
		mBindingDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
				case R.id.tv_cancel:
					mBindingDialog.dismiss();
					break;
				case R.id.tv_sure:
					Bundle bundle = new Bundle();
					bundle.putString("login_class_go",
							MainActivity.class.getName());
					bundle.putInt("MENU_KEY", R.drawable.n_menu_5);
					if (mCon instanceof Activity) {
						((ACKApplication) ((Activity) mCon).getApplication())
								.setMenuBundle(bundle);
					} else {
						((ACKApplication) mCon).setMenuBundle(bundle);
					}

					// Unlike gotoActivityHome(0), this login intent sets no NEW_TASK flag, relying
					// on mCon being able to start it directly.
					Intent intent = new Intent(mCon, LoginTypeActivity.class);
					intent.putExtras(bundle);
					Home.getInstance(mCon).getHomeInterface().stopLightConect();
					mCon.startActivity(intent);
					mBindingDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		mBindingDialog.setTitleString("请先登录");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您需要先登录爱唱K");
		list.add("才能完成当前操作");
		mBindingDialog.setHintString(list, 1);
		mBindingDialog.show();

	}

	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// what tells which request answered; a "result" of 0 means success for both, and a missing
		// field also reads as 0 through optInt.
		switch (what) {
		case KalaOKProtocol.CMD_ACTIVED_USER:
			try {
				JSONObject root = new JSONObject(content);
				int result = root.optInt("result");
				if (result == 0) {// 验证成功
					if(holdInfo!=null){
						Intent intent = new Intent();
						intent.putExtra("PopularizeInfo", holdInfo);
						// The target follows the same zone rule as the click path, then
						// setModuleTarget overrides it by module type.
						if (holdInfo.zone_count == 1) {
							intent.setClass(mCon, PopularizeHomeAct.class);
						} else {
							intent.setClass(mCon, PopularizeZoonAct.class);
						}
						setModuleTarget(intent, holdInfo);
						mCon.startActivity(intent);
						SharedPreferences share = mCon.getSharedPreferences(
								POPULARIZE_FILE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = share.edit();
						String userID = Home.getInstance(mCon).getHomeModel()
								.getUserId();
						String prefKey = userID + "&" + holdInfo.act_code;
						// Writing false for "userId&act_code" makes needsVerifiy return false on
						// later taps by this user, skipping the server check; commit writes
						// synchronously.
						editor.putBoolean(prefKey, false);
						editor.commit();
						Toast.makeText(mCon, "验证成功", 300).show();
					}
				} else {// 验证失败
					Toast.makeText(mCon, "验证失败", 300).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Reply to the check sent from onPopularizeItemClick; success opens the screen and saves
		// the flag exactly as an activation success does.
		case KalaOKProtocol.CMD_CHECK_USER:
			try {
				JSONObject root = new JSONObject(content);
				int result = root.optInt("result");
				if (result == 0) {// 已经验证
					if(holdInfo!=null){
						Intent intent = new Intent();
						intent.putExtra("PopularizeInfo", holdInfo);
						if (holdInfo.zone_count == 1) {
							intent.setClass(mCon, PopularizeHomeAct.class);
						} else {
							intent.setClass(mCon, PopularizeZoonAct.class);
						}
						setModuleTarget(intent, holdInfo);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mCon.startActivity(intent);
						SharedPreferences share = mCon.getSharedPreferences(
								POPULARIZE_FILE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = share.edit();
						String userID = Home.getInstance(mCon).getHomeModel()
								.getUserId();
						String prefKey = userID + "&" + holdInfo.act_code;
						editor.putBoolean(prefKey, false);
						editor.commit();
					}
				} else {// 没有验证过，弹出验证对话框

					// A non-zero result means the user is not verified yet, so the input dialog is
					// shown and its confirm button sends the activation request.
					VerificationDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onException(int what, Exception e, Object tag) {

	}
}
