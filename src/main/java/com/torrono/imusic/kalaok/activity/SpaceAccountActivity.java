/*
 * Shows which external accounts, keyed "phone_number", "qq_weibo", "sina_weibo" and
 * "renren_weibo", are bound to the logged-in user, and lets the user bind or unbind each one.
 * Every onResume reloads the user's name and sends a bound-list query. Replies come back through
 * onHttpRespondContent, chosen by request code, which set the four m_is*Bound flags;
 * refreshBoundView then repaints the rows from those flags. Tapping an unbound row starts an
 * authorization that ends in registeWeiboUser, and tapping a bound row opens a confirm dialog that
 * calls userRemoveBind. m_currentBound must be set before a bind request goes out, because the
 * register reply is applied to whichever partner it names.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.RemoveUserBindResonsePackage;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.IMLogUtils;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The activity is its own auth listener and HTTP listener, so every authorization callback and
 * network reply for this screen arrives in the methods below.
 */
public class SpaceAccountActivity extends BaseActivity implements AppShare.IAuthListener,OnHttpResponseListener {

	private AppShare m_appShare;
	/**
	 * Set in onCreate and cleared on the first onResume, so the click listeners are attached only
	 * once.
	 */
	private boolean m_isFirstCreate = false;
	private String m_userID;
	private String m_userName;
	/**
	 * Phone number from an IMSI lookup or from the bound list's phone entry. refreshBoundView
	 * prefers it over UserInfo's telephone, and a successful register copies it into UserInfo.
	 */
	private String m_phone_number;
	/**
	 * The four bound flags become true only through refreshBoundStatus and false only through
	 * refreshRemoveBindStatus. A new bound-list query does not reset them.
	 */
	private boolean m_isPhoneBound = false;
	private boolean m_isTencentBound = false;
	private boolean m_isSinaBound = false;
	private boolean m_isRenRenBound = false;
	/**
	 * Created lazily on the first unbind prompt and reused afterwards. Its click listener is
	 * replaced each time it is shown.
	 */
	private N_CustomPopView m_dialog = null;
	
	/**
	 * Partner key of the bind in progress, applied by refreshBoundStatus when a register reply
	 * succeeds.
	 */
	private String m_currentBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_home_account_info);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		// onActivityResult runs before this, so a return from another screen is followed by the
		// reload and query below.
		super.onResume();
		Home.setGlobalControlIsLock(true);

		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			// initData and initView run on every resume so a name changed elsewhere shows again.
			// Listeners are attached only on the first pass.
			initData();
			initView();
			loadAllViewOnClick();
		} else {
			initData();
			initView();
		}
		// Re-queried on every resume, so flags that became true since the last query show without
		// a restart.
		queryAccountBound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.setGlobalViewIsLock(false);
	}

	protected void initData() {
		// A new AppShare is built on every call, replacing any earlier one.
		m_appShare = new AppShare();
		
		LoginAccount account = Home.getInstance(this).getHomeModel()
				.getLoginAccount();
		// If there is no login account, the previous m_userID and m_userName are kept (null on the
		// first pass).
		if (account != null) {
			m_userID = account.m_userID;
			m_userName = account.m_userName;
		}
	}

	protected void initView() {
		// Shows the account name in the highlight colour. If the name is null, the text is empty.
		TextView ackText = (TextView) this.findViewById(R.id.tv_account_ack);
		ackText.setTextColor(this.getResources().getColor(R.color.n_pink));
		ackText.setText(m_userName);
	}

	protected void loadAllViewOnClick() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, m_onClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_space_account_telephone, m_onClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_space_account_tencent, m_onClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_space_account_sina, m_onClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_space_account_renren, m_onClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_space_account_ack, m_onClickListener);
	}
	
	private void initDialog(final String type){
		
		if (m_dialog == null) {
			m_dialog = new N_CustomPopView( this, R.style.noTitleDialog);
			m_dialog.setPopType(1);
		}

		// The listener is reinstalled on each call so that it captures the current type. For a
		// type outside the four known keys, confirm does nothing and the dialog stays open.
		m_dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					m_dialog.dismiss();
					break;
				case R.id.tv_sure:
					 if ("qq_weibo".equals(type)) {
						userRemoveBind(type);
						m_dialog.dismiss();
					}else if ("renren_weibo".equals(type)) {
						userRemoveBind(type);
						m_dialog.dismiss();
					}else if ("sina_weibo".equals(type)) {
						userRemoveBind(type);
						m_dialog.dismiss();
					}else if ("phone_number".equals(type)) {
						userRemoveBind(type);
						m_dialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		});
		m_dialog.setTitleString("取消绑定");
		m_dialog.setSureTextString("解除绑定");
		ArrayList<String> list = new ArrayList<String>();
		// When exactly one partner is bound, a generic loss warning replaces the partner-specific
		// question. For example, with only the phone bound the count is 1 and the warning shows.
		if(isLastBind()){
			list.add("注意： 若取消绑定，账号将易丢失，");
			list.add("是否继续?");
		}else {
			if ("qq_weibo".equals(type)) {
				list.add("是否解除QQ账号绑定?");
			}else if ("renren_weibo".equals(type)) {
				list.add("是否解除人人网账号绑定?");
			}else if ("sina_weibo".equals(type)) {
				list.add("是否解除新浪微博账号绑定?");
			}else if ("phone_number".equals(type)) {
				list.add("是否解除手机号码绑定?");
			}
		}
		
		m_dialog.setHintString(list,1);
		m_dialog.show();
	}

	private void initCustomDialog(String title,String hint_message){
		
		// A fresh dialog is built for each message. Both buttons only dismiss it, so it is purely
		// informational.
		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.noTitleDialog);
		dialog.setPopType(1);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.setTitleString(title);
		ArrayList<String> list = new ArrayList<String>();
		list.add(hint_message);
		dialog.setHintString(list,-1);
		dialog.show();
	}

	private boolean isLastBind(){
		// Counts the four flags and returns true only when the count is exactly 1. Zero gives
		// false, and so do two or more, for example phone plus sina gives 2.
		boolean isLastBind = false;
		int count = 0;
		if (m_isPhoneBound) {
			count = count + 1;
		}
		if (m_isRenRenBound) {
			count = count + 1;
		}
		if (m_isSinaBound) {
			count = count + 1;
		}
		if (m_isTencentBound) {
			count = count + 1;
		}
		
		if (count == 1) {
			isLastBind = true;
		}
		return isLastBind;
	}
	
	/**
	 * 解除绑定接口
	 * @param type  电话：phone_number  qq：qq_weibo 人人：renren_weibo 新浪：sina_weibo
	 */
	private void userRemoveBind(String type) {
		// Does nothing, and shows no progress, if there is no UserInfo or no user name.
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String user_name = userInfo.m_user_name;
			if (user_name != null) {
				// The progress view shown here is hidden in onHttpRespondContent or onException.
				Home.showProgressView(this);
				Home.getInstance(this).getHomeInterface().removeUserBind(this, user_name, type,this);
			}
		}
	}
	
	/**
	 * 根据IMSI查询手机号
	 * @param imsi  IMSI
	 */
	private void findPhoneFromImsi(String imsi){

		Home.showProgressView(this);
		// The reply arrives as CMD_FIND_PHONE_FROM_IMSI. Every outcome except a found number opens
		// the phone login screen.
		Home.getInstance(this).getHomeInterface().findPhoneFromImsi(this, imsi,this);
	}
	
	private void queryAccountBound(){
		
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String user_id = userInfo.m_user_id;
			String login_name = userInfo.m_user_name;
			// The query is sent only when both the id and the login name are known. Otherwise the
			// rows keep their last painted state.
			if (user_id != null && login_name != null) {
				Home.showProgressView(this);
				Home.getInstance(this).getHomeInterface().queryBoundList(this, user_id, login_name,this);
			}
		}
	}

	@Override
	public void onComplete(Bundle values) {

		// login_type in the bundle chooses both the storage key for writeAuthInfo and the partner
		// that is registered.
		String uuid = values.getString("uid");
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in"); 
		String loginType = values.getString("login_type"); 
		values.putString("uid", uuid);
		values.putString("access_token",access_token);
		values.putString("expires_in",expires_in);
		values.putString("login_type",loginType);

		// Created here only if no AppShare exists yet.
		if (m_appShare == null) {
			m_appShare = new AppShare();
		}
		m_appShare.writeAuthInfo(this,loginType, values);
		// Registers the third-party uid against the current m_userID and m_userName.
		registeWeiboUser(loginType,uuid,m_userID, m_userName);
	}

	@Override
	public void onFail() {

	}

	/**
	 * 注册微博用户接口
	 * @param accountType  qq_weibo, sina_weibo, renren_weibo, phone_number
	 * @param uID 第三方账号ID
	 * @param userID 用户ID
	 * @param userName 用户名称
	 */
	protected void registeWeiboUser(String accountType, String uID, String userID,String userName){

		// Gathers the config code, the version name and the stored province from "config.dat"
		// (empty if absent). These are sent with the device id and the fixed device type.
		String config_code = AppTools.getConfigCode(this);
		String version_code = CommonTools.getVersionName(this);
		String province = CommonTools.readPreference("user_province", "", this,"config.dat");

		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);    
		// getDeviceId needs the READ_PHONE_STATE permission, and the platform throws
		// SecurityException without it.
		String devID = tm.getDeviceId();  

		String device_type = "android_mobile";
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface().registeWeiboUser(this, accountType, uID, userID, userName, 
				device_type, config_code, version_code, province, devID,this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 2 matches startQQAuth(..., 2). The auth is stored and registered only when
		// the result code is 2 and the OAuth status is 0.
		if (requestCode == 2)
		{
			if (resultCode == 2)
			{
				// This branch assumes data and its extras are non-null.
				OAuthV2 oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
				int status = oAuth.getStatus();
				if (status == 0) { 
					Bundle values = new Bundle();
					String uuid = oAuth.getOpenid();
					String access_token = oAuth.getAccessToken();
					String expires_in = oAuth.getExpiresIn(); 
					values.putString("uid", uuid);
					values.putString("access_token",access_token);
					values.putString("expires_in",expires_in);
					values.putString("login_type","qq_weibo");

					if (m_appShare == null) {
						m_appShare = new AppShare();
					}
					m_appShare.writeAuthInfo(this,"qq_weibo", values);
					// Passes the literal "qq_weibo" rather than m_currentBound, although the click
					// handler has already set both to that value.
					registeWeiboUser("qq_weibo",uuid,m_userID, m_userName);
				}
			}
		}else if (requestCode == 1001) {//从AckEditAct中传递回来的。
			
			if (data==null) {
				return;
			}
			// Picks up a name changed in the edited-account screen before repainting.
			LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
			if (account != null) {
				m_userID = account.m_userID;
				m_userName = account.m_userName;
			}
            refreshBoundView();
		}



	}

	/**
	 * For each partner row, unbound starts a bind and bound opens the unbind confirmation. The
	 * flags decide which, so they must match the server's state.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {

			switch (v.getId()) 
			{
			case R.id.layout_space_account_telephone:
				
				// With no IMSI (null or empty) the user goes to the phone login screen with
				// login_phone_type 2 and this class as the return target. Otherwise the number is
				// looked up by IMSI.
				if (!m_isPhoneBound) {
					String imsi = CommonTools.getImsi(SpaceAccountActivity.this);
					if (imsi == null || "".equals(imsi)) {
						Bundle bundle = new Bundle();
						bundle.putString("login_class_go",
								SpaceAccountActivity.class.getName());
						bundle.putInt("login_phone_type",
								2);
						Home.getInstance(SpaceAccountActivity.this).getHomeView().appShowWindow(SpaceAccountActivity.this,
								LoginPhoneActivity.class, bundle);
					}else {
						// Set before the lookup so that the later register reply marks the phone
						// row bound.
						m_currentBound = "phone_number";
						findPhoneFromImsi(imsi);
					}
				}else {
					initDialog("phone_number");
				}
				
				break;
			case R.id.layout_space_account_tencent:
				if (!m_isTencentBound) {
					m_currentBound = "qq_weibo";
					// Request code 2 brings the result back to onActivityResult.
					m_appShare.startQQAuth(SpaceAccountActivity.this, 2);
				}else {
					initDialog("qq_weibo");
				}
				break;
			case R.id.layout_space_account_sina:
				if (!m_isSinaBound) {
					m_currentBound = "sina_weibo";
					// Sina and renren report back through onComplete with login_type in the
					// bundle.
					m_appShare.startSina(SpaceAccountActivity.this, SpaceAccountActivity.this);
				}else {
					initDialog("sina_weibo");
				}
				break;
			case R.id.layout_space_account_renren:
				if (!m_isRenRenBound) {
					m_currentBound = "renren_weibo";
					m_appShare.startRenren(SpaceAccountActivity.this, SpaceAccountActivity.this);
				}else {
					initDialog("renren_weibo");
				}
				break;
			case R.id.layout_space_account_ack:
				Intent intent = new Intent(SpaceAccountActivity.this,AckEditAct.class);
    			// Request code 1001 is handled in onActivityResult to reload the account name.
    			startActivityForResult(intent, 1001);
				break;
			case R.id.iv_menu:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	private void refreshBoundView(){
		
		// For the phone row, m_phone_number is shown when non-empty. Otherwise the UserInfo
		// telephone is shown, and the text is left unchanged if there is no UserInfo.
		if (m_isPhoneBound) {
			TextView phoneText = (TextView) this.findViewById(R.id.tv_account_telephone);
			phoneText.setTextColor(this.getResources().getColor(R.color.n_pink));
			if (m_phone_number == null || "".equals(m_phone_number)) {
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				if (userInfo != null) {
					String telephone = userInfo.m_telephone;
					phoneText.setText(telephone);
				}
			}else {
				phoneText.setText(m_phone_number);
			}
		}else {
			TextView phoneText = (TextView) this.findViewById(R.id.tv_account_telephone);
			phoneText.setTextColor(this.getResources().getColor(R.color.n_not_bunding));
			phoneText.setText(this.getResources().getString(R.string.n_not_bounding));
		}
		
		// Each partner row pairs a status text with a tag image. Both are switched together from
		// the flag.
		TextView tencentView = (TextView) this.findViewById(R.id.tv_account_tencent);
		ImageView tencentFlag = (ImageView) this.findViewById(R.id.iv_space_account_tencent_tag);
		if (m_isTencentBound) {
			tencentView.setTextColor(this.getResources().getColor(R.color.n_pink));
			tencentView.setText(this.getResources().getString(R.string.n_has_bounding));
			tencentFlag.setBackgroundResource(R.drawable.n_selected);
		}else {
			tencentView.setTextColor(this.getResources().getColor(R.color.n_not_bunding));
			tencentView.setText(this.getResources().getString(R.string.n_not_bounding));
			tencentFlag.setBackgroundResource(R.drawable.n_item_more_s);
		}
		
		TextView sinaView = (TextView) this.findViewById(R.id.tv_account_sina);
		ImageView sinaFlag = (ImageView) this.findViewById(R.id.iv_space_account_sina_tag);
		if (m_isSinaBound) {
			sinaView.setTextColor(this.getResources().getColor(R.color.n_pink));
			sinaView.setText(this.getResources().getString(R.string.n_has_bounding));
			sinaFlag.setBackgroundResource(R.drawable.n_selected);
		}else {
			sinaView.setTextColor(this.getResources().getColor(R.color.n_not_bunding));
			sinaView.setText(this.getResources().getString(R.string.n_not_bounding));
			sinaFlag.setBackgroundResource(R.drawable.n_item_more_s);
		}
		
		TextView renrenView = (TextView) this.findViewById(R.id.tv_account_renren);
		ImageView renrenFlag = (ImageView) this.findViewById(R.id.iv_space_account_renren_tag);
		if (m_isRenRenBound) {
			renrenView.setTextColor(this.getResources().getColor(R.color.n_pink));
			renrenView.setText(this.getResources().getString(R.string.n_has_bounding));
			renrenFlag.setBackgroundResource(R.drawable.n_selected);
		}else {
			renrenView.setTextColor(this.getResources().getColor(R.color.n_not_bunding));
			renrenView.setText(this.getResources().getString(R.string.n_not_bounding));
			renrenFlag.setBackgroundResource(R.drawable.n_item_more_s);
		}
	}
	
	/**
	 * Only sets flags to true. A null or unrecognised key changes nothing.
	 */
	private void refreshBoundStatus(String bound){
		
		if ("phone_number".equals(bound)) {
			m_isPhoneBound = true;
		}else if ("qq_weibo".equals(bound)) {
			m_isTencentBound = true;
		}else if ("sina_weibo".equals(bound)) {
			m_isSinaBound = true;
		}else if ("renren_weibo".equals(bound)) {
			m_isRenRenBound = true;
		}else if ("phone_number".equals(bound)) {
			m_isPhoneBound = true;
		}
	}
	/**
	 * 解除绑定之后，刷新界面数据
	 * @param bound  phone_number  qq_weibo sina_weibo renren_weibo
	 */
	private void refreshRemoveBindStatus(String bound){
		
		String showText = "";
		if ("phone_number".equals(bound)) {
			m_isPhoneBound = false;
			m_phone_number = null;
			showText = "电话号码";
			// The stored auth for the partner is removed, so local state matches the server after
			// the unbind.
			removeShareAuth("phone_number");
		}else if ("qq_weibo".equals(bound)) {
			m_isTencentBound = false;
			showText = "腾讯微博";
			removeShareAuth("qq_weibo");
		}else if ("sina_weibo".equals(bound)) {
			m_isSinaBound = false;
			showText = "新浪微博";
			removeShareAuth("sina_weibo");
		}else if ("renren_weibo".equals(bound)) {
			m_isRenRenBound = false;
			showText = "人人网";
			removeShareAuth("renren_weibo");
		}
		Home.showTost("解绑"+showText+"成功");
	}
	
	private void removeShareAuth(String type){
		// Keys are type + "_" + field in "weibo_info.dat". For example, "qq_weibo" removes
		// "qq_weibo_uid", "qq_weibo_access_token", "qq_weibo_expires_in" and
		// "qq_weibo_login_type".
		CommonTools.removePreference(type+"_"+"uid", this, "weibo_info.dat");
		CommonTools.removePreference(type+"_"+"access_token", this, "weibo_info.dat");
		CommonTools.removePreference(type+"_"+"expires_in", this, "weibo_info.dat");
		CommonTools.removePreference(type+"_"+"login_type", this, "weibo_info.dat");
	}
	
	private void refreshBoundList(ArrayList<BoundInfo> boundList){
		
		// A null list returns without a repaint. An empty list still repaints from the current
		// flags.
		if (boundList == null) {
			return;
		}
		int count = boundList.size();
		for (int i = 0; i < count; i++) {
			BoundInfo bound = boundList.get(i);
			if (bound != null) {
				refreshBoundStatus(bound.m_partner);
				if ("phone_number".equals(bound.m_partner)) {
					// For the phone entry, m_uid is taken as the phone number.
					m_phone_number = bound.m_uid;
				}
			}
		}
		refreshBoundView();
	}
	
	/**
	 * 跳到手机登录界面
	 */
	private void initToLoginPhoneActivity() {
		// Opens the same phone login screen, with the same bundle keys, as the click handler and
		// the IMSI-failure paths.
		Bundle bundle = new Bundle();
		bundle.putInt("login_phone_type", 2);
		bundle.putString("login_class_go", getClass().getName());
		Home.getInstance(this).getHomeView().appShowWindow(this, LoginPhoneActivity.class, bundle);
	}
	
	/**
	 * Shows the detected number. Confirm registers it as the "phone_number" partner, with openID
	 * as the uid. The other-phone button goes to phone login instead.
	 */
	private void phoneDialogLogin(final String openID,final String userID,final String username,final String password){
		
		final N_CustomPopView dialog = new N_CustomPopView(this, R.style.noTitleDialog);
		dialog.setPopType(3);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
					registeWeiboUser("phone_number", openID, userID, username);
					dialog.dismiss();
					break;
				case R.id.tv_other_phone:
					initToLoginPhoneActivity();
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.setTitleString("綁定提示");
		ArrayList<String> list = new ArrayList<String>();

		list.add("已检测到您的电信手机号码为");
		dialog.setHintString(list,1);
		dialog.setPhoneNumber(openID);
		dialog.show();
	}
		@Override
		public void onHttpRespondContent(int what, int code, String content,
				Header[] headers, Object tag) {

			IMLogUtils.d(SpaceAccountActivity.class, content);
			// The progress view is hidden for every reply, whatever the request code.
			Home.hideProgressView();
			//绑定账号
			if (KalaOKProtocol.CMD_REGISTE_WEIBO == what) {

				GeneralResponse rsp = new GeneralResponse();

				// A nonzero parse result is the failure path. Within it, result 1 shows the
				// already-bound dialog and any other result a system-error toast.
				int error = JSONParser.parse(content, rsp);
				if (error != 0) {

					if (rsp.result==1) {	
						initCustomDialog("绑定提示","亲，该帐号已经绑定了用户,请解绑之后重试!");						
					} else {
						Home.showTost(R.string.system_error);
					}	
				} else {	

					// m_phone_number is non-empty whenever an IMSI lookup or the bound list
					// supplied one. Its copy into UserInfo, the user cache and JsonLocalCache
					// (keyed by user id) therefore runs after any successful bind.
					if (!AppTools.isNull(m_phone_number)) {
						UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
						if (userInfo != null) {
							userInfo.m_telephone = m_phone_number;
							Home.getInstance(this).getHomeModel().m_user_info = userInfo;
							
							AppTools.saveUserInfoToCache(userInfo);
							
							JsonLocalCache jCache = JsonLocalCache.getInstance();
							if (jCache != null) {
								String userID = userInfo.m_user_id;
								jCache.addData(userID, m_phone_number);
							}
						}
					}
					
					LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
					if (account != null) {						
						// The flag is written through the model's m_login_account field; the local
						// account is only used for the null check.
						Home.getInstance(SpaceAccountActivity.this).getHomeModel().m_login_account.m_isBinding = true; 				
					}
					// Marks the partner from m_currentBound bound, then repaints.
					refreshBoundStatus(m_currentBound);
					refreshBoundView();	
				}
			}else if (what==KalaOKProtocol.CMD_QUERY_BOUND_LIST) {
				
				QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();

				int error = JSONParser.parse(content, rsp);
				// Parse failures and nonzero results are ignored without a message, leaving the
				// rows as they were.
				if (error != 0) {
				} else {						
					if (rsp.result==0) {
						// m_isBinding is raised only for a non-empty list and is never lowered
						// here.
						if (rsp.m_userBoundList != null&&rsp.m_userBoundList.size()>0) {
							LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
							if (account != null) {						
								Home.getInstance(SpaceAccountActivity.this).getHomeModel().m_login_account.m_isBinding = true; 				
							}
						}
						refreshBoundList(rsp.m_userBoundList);
					}
				}

			}else if (what==KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI) {
				
				FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();

				int error = JSONParser.parse(content, rsp);		
				
				Bundle bundle = new Bundle();
				// Every failure here sends the user to phone login: a parse error, a nonzero
				// result, or a null or empty number. The success path needs a login account, or no
				// dialog appears.
				if (error != 0) {
					bundle.putString("login_class_go",SpaceAccountActivity.class.getName());
					bundle.putInt("login_phone_type",2);
					Home.getInstance(this).getHomeView().appShowWindow(this,LoginPhoneActivity.class, bundle);
				} else {						
					if (rsp.result==0) {
						m_phone_number = rsp.phoneNumber;
						if (m_phone_number == null||"".equals(m_phone_number)) {
							bundle.putString("login_class_go",
									SpaceAccountActivity.class.getName());
							bundle.putInt("login_phone_type",
									2);
							Home.getInstance(this).getHomeView().appShowWindow(this,
							LoginPhoneActivity.class, bundle);
							return;
						}
						
						LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
						if (account != null) {
							phoneDialogLogin(m_phone_number, account.m_userID, account.m_userName, account.m_userPassword);
						}
					}else {

						bundle.putString("login_class_go",
								SpaceAccountActivity.class.getName());
						bundle.putInt("login_phone_type",
								2);
						Home.getInstance(this).getHomeView().appShowWindow(this,
								LoginPhoneActivity.class, bundle);
					}
				}
			}else if (KalaOKProtocol.CMD_USER_REMOVE_BIND == what) {
				
				RemoveUserBindResonsePackage rsp = new RemoveUserBindResonsePackage();
				int error = JSONParser.parse(content, rsp);
				// Success needs both a clean parse and result 0. The reply's own type, not
				// m_currentBound, decides which flag is cleared.
				if (error == 0 && rsp.result==0) {
					
					JsonLocalCache jCache = JsonLocalCache.getInstance();
					if (jCache != null) {
						String userID = Home.getInstance(this).getHomeModel().getUserId();
						// Drops the phone number cached under the user id.
						jCache.removeData(userID);
					}
					
					refreshRemoveBindStatus(rsp.type);
					refreshBoundView();
				}else if (rsp.result == 1) {
					initCustomDialog("绑定提示","亲，这是唯一的绑定账号，不能解绑喔~~");
				}else {
					Home.showTost(R.string.system_error);
				}
			}
		}
		
		@Override
		public void onException(int what, Exception e, Object tag) {

			// No flags change on a network error, so the rows keep their previous state.
			Home.hideProgressView();

			Home.showTost(R.string.net_error);
		}
}
