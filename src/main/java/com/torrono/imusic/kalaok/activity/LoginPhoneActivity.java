/*
 * Runs phone-number login, registration or binding, with the mode set by the int extra
 * KEY_LOGIN_PHONE_TYPE: 0 is login, 1 register, 2 bind. The user first asks for an SMS code for an
 * 11-digit number and then enters the 4-character code. A successful check triggers either
 * userNameLogon or registeWeiboUser. Every reply comes into onHttpRespondContent, dispatched by
 * command id. On success the account and player info are saved and chat login starts. The screen
 * then opens the class named by login_class_go, opens SpaceEditInfoActivity after registration, or
 * goes back.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

/******************************************************************
 * 使用手机登陆/注册
 * ****************************************************************/
public class LoginPhoneActivity extends BaseActivity implements OnHttpResponseListener{
	//验证电话登陆/注册/绑定登录
	public static final String KEY_LOGIN_PHONE_TYPE = "login_phone_type";
	/**
	 * Set in onCreate; onResume runs initData, initView and initListener only while this is true.
	 */
	private boolean m_isFirstCreate = false;
	/**
	 * Fully qualified name of the class to open after a successful login or bind; null means go
	 * back instead.
	 */
	private String m_classGo;
	private Bundle m_bundle;
	/**
	 * Phone number captured when a code is requested; checkVirifyCode compares it with the current
	 * input.
	 */
	private String m_uuid; 
	/**
	 * Mode: 0 login, 1 register, 2 bind; it picks the titles and what follows a successful code
	 * check.
	 */
	private int  m_flag = 0;
	private long m_lastClick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_phone);
		m_isFirstCreate  = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The global control lock is turned on while this screen is showing.
		Home.setGlobalControlIsLock(true);
		if(m_isFirstCreate){
			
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
		super.onDestroy();
	}
	@Override	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	private void initData() {
		// Without extras m_flag keeps 0, so the screen behaves as login and m_classGo stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			m_bundle = bundle;
			m_classGo = m_bundle.getString("login_class_go");
			m_flag = bundle.getInt(KEY_LOGIN_PHONE_TYPE);
		}
		m_lastClick = System.currentTimeMillis();
	}

	private void initView(){
    	// Both the top title and the action button get the mode's label; any flag other than 0, 1
    	// or 2 leaves the layout's text.
    	if(m_flag == 0){
    		CommonUI.setTextViewString(this, R.id.iv_login_top_title, "登录");
    		CommonUI.setTextViewString(this, R.id.tv_login, "登录");
    	}else if(m_flag == 1){
    		CommonUI.setTextViewString(this, R.id.iv_login_top_title, "注册");
    		CommonUI.setTextViewString(this, R.id.tv_login, "注册");
    	}else if(m_flag == 2){
    		CommonUI.setTextViewString(this, R.id.iv_login_top_title, "绑定");
    		CommonUI.setTextViewString(this, R.id.tv_login, "绑定");
    	}
	}
	/**
	 * One shared listener: back icon goes back, the get button requests a code and the action
	 * button checks the code.
	 */
	private View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.tv_get:
				sendVirifyCode();
				break;
			case R.id.tv_login:
				checkVirifyCode();
				break;
			}
		}
	};
	
	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.tv_login, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.tv_get, m_allViewOnClickListener);
	}
	
	private void sendVirifyCode(){
		EditText et_phone = (EditText) findViewById(R.id.et_phone);
		if(et_phone != null) {
			m_uuid = et_phone.getText().toString().trim();
		}
		// Only an exact 11-character trimmed entry is accepted; a 10-character entry shows a toast
		// and sends nothing.
		if(m_uuid == null || m_uuid.length() != 11){
			Home.showTost("请输入正确的电信号码");
			return;
		}
		Home.showProgressView(this);
		
		Home.getInstance(this).getHomeInterface().sendVirifyCode(this, m_uuid, 6, this);
	}
	
	private void checkVirifyCode(){		
		// A code must have been requested first, because m_uuid is only set in sendVirifyCode.
		if(m_uuid == null){
			Home.showTost("请先输入电话号码获取验证码");
			return;
		}
		EditText et_check = (EditText) findViewById(R.id.et_check);
		String et_code = et_check.getText().toString().trim();
		String number = "";
		// The entered code must be exactly 4 characters after trimming.
		if(et_code == null || et_code.length() != 4){
			Home.showTost("请输入正确的四位验证码");
			return;
		}
		EditText et_phone = (EditText) findViewById(R.id.et_phone);
		String et_number = et_phone.getText().toString().trim();
		// Changing the number after requesting a code blocks the check, so the code is always
		// checked against the number it was sent to.
		if(!m_uuid.equals(et_number)){
			Home.showTost("您输入的电话号已改变,请重新获取验证码");
			return;
		}else{
			number = m_uuid;
		}

		Home.showProgressView(this);
		
		Home.getInstance(this).getHomeInterface().checkVirifyCode(this, number, et_code, this);
	}
	
	/**
	 * 登录
	 */
	private void userLogin(String accountType,String userID,String userName,String userPassword) {
		// The app version name and the saved province (empty by default) are sent along with the
		// credentials.
		String verionCode = CommonTools.getVersionName(this);
		String province = CommonTools.readPreference("user_province", "", this, "config.dat");
		Home.showProgressView(this);
		
		Home.getInstance(this).getHomeInterface().userNameLogon(this, accountType, userID, userName, userPassword, verionCode, province, this);
		
	}
	
	/** 
	 * 用户注册或者绑定
	 *
	 */
	private void registeWeiboUser(String accountType,String uuID,String userID,String userName) {
		// Registration and binding send config code, version, province, the device id from
		// TelephonyManager and the fixed client type "android_mobile".
		String configCode = AppTools.getConfigCode(this);
		
		String verionCode = CommonTools.getVersionName(this);
		String province = CommonTools.readPreference("user_province", "", this, "config.dat");
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
		
		String devID = tm.getDeviceId();
		
		Home.showProgressView(this);
		
		Home.getInstance(this).getHomeInterface().registeWeiboUser(this, accountType, uuID, userID, userName, "android_mobile",
				configCode, verionCode, province, devID, this);
	}

	
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// The progress view is hidden first for every reply.
		Home.hideProgressView();
		if(what == KalaOKProtocol.CMD_SEND_VERIFY_CODE){
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if(error == 0 || rsp.result != 0){
				String showText = "";
				// Server result 0 means the SMS was sent, 1 means sending failed, 2 means the
				// earlier code has not expired yet; any other value shows the system-error text.
				if(rsp.result==0){
					showText="请求已发送，请留意手机短信消息";
				}else if(rsp.result==1){
					showText="发送失败";
				}else if(rsp.result==2){
					showText="不要嘛，验证码还没过期喔~~";
				}else{
					showText=getResources().getString(R.string.system_error);
				}
				Home.showTost(showText);
			}else{
				Home.showTost("发送请求失败,请稍候再试");
			}
		}else if(what == KalaOKProtocol.CMD_CHECK_VERIFY_CODE){
			GeneralResponse rsp = new GeneralResponse();
			// The parser's status is not used here; only rsp.result decides the branch.
			JSONParser.parse(content, rsp);
			if(rsp.result == 1){
				Home.showTost("亲，想啥呢，验证码输错咯~~");
			}else if(rsp.result == 2){
				Home.showTost("矮油，您的验证码过期咯~");
			}else if(rsp.result == 0){
				LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
				// Login uses the phone number as both id and name with an empty password. Register
				// passes the existing account's id and name, or empty strings if there is none.
				// Bind needs an existing account.
				if(m_flag == 0){
					userLogin("phone_number",m_uuid,m_uuid,"");
				}else if(m_flag == 1){
					if(account!=null){
						registeWeiboUser("phone_number",m_uuid,account.m_userID,account.m_userName);
					}else{
						registeWeiboUser("phone_number",m_uuid,"","");
					}
				}else if (m_flag == 2){
					if(account!=null){
						registeWeiboUser("phone_number",m_uuid,account.m_userID,account.m_userName);
					}else{
						Home.showTost("绑定失败");
					}
				}
			}else{
				Home.showTost(getResources().getString(R.string.system_error));
			}
		}else if(what == KalaOKProtocol.CMD_USERNAME_LOGON){
			UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0){
				// On a parse failure, result 1 asks the user to register first; anything else
				// shows the system error.
				if(rsp.result==1){
					Home.showTost("亲，要先注册哦~~");
				}else{
					Home.showTost(R.string.system_error);
				}
			}else{
				if (rsp.m_userInfo != null){
					
					// reportExit runs before the new account is saved. Then the player info, user
					// cache and chat database are updated, and the chat login thread starts with
					// the returned id and password.
					Home.getInstance(LoginPhoneActivity.this).reportExit(LoginPhoneActivity.this);
					Home.saveLoginAccount(LoginPhoneActivity.this, rsp.m_userInfo);
					Home.savePlayerInfo(LoginPhoneActivity.this, rsp.m_playerInfo);
					AppTools.saveUserInfoToCache(rsp.m_userInfo);
					ChatDBUtil.getInstance(LoginPhoneActivity.this).login(rsp.m_userInfo.m_user_id);
					Home.threadChatLogin(rsp.m_userInfo.m_user_id, rsp.m_userInfo.m_user_pwd);
				}

				// Navigation: null goes back. MainActivity is restarted with the menu bundle, and
				// check_crbt is set when MENU_KEY equals the n_menu_7 drawable id. Any other class
				// opens through showWindow with the original bundle, and an unknown class name
				// goes back.
				if (m_classGo == null){
					onBackPressed();
				} else{
					try {
						Class<?> cls = Class.forName(m_classGo);
						
						
						if (m_classGo.equals(MainActivity.class.getName())){
							
							Intent intent = new Intent(this, MainActivity.class);
							Bundle param = new Bundle();
							if (m_bundle != null)
							{
								int key = m_bundle.getInt("MENU_KEY");
								param.putInt("MENU_KEY", key);
								if (key == R.drawable.n_menu_7){
									param.putInt("check_crbt", 1);
								}
							}
							
							((ACKApplication)getApplication()).setMenuBundle(param);
							intent.putExtras(param);
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							Home.getInstance(this).getHomeInterface().stopLightConect();
							startActivity(intent);
						
							finish();
						}else{
							Home.getInstance(LoginPhoneActivity.this).getHomeView().showWindow(this, cls, m_bundle);
						}
						
						
					}catch (ClassNotFoundException e) {
						onBackPressed();
					}
				}
			} 
		}else if(what == KalaOKProtocol.CMD_REGISTE_WEIBO){
			RegisteWeiboUserResponsePackage rsp = new RegisteWeiboUserResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// On a parse failure, result 1 means the number is already registered (mode 1) or
			// already bound; other results show a generic failure.
			if (error != 0){
				String showText = "";
				if(rsp.result == 1){
					showText = m_flag == 1 ? "该号码已经被注册" : "该号码已经被绑定";
				}else{
					 showText = m_flag == 1 ? "注册失败,请稍后再试" : "绑定失败";
				}
				Home.showTost(showText);
			}else{
				if (rsp.m_userInfo != null){
					Home.getInstance(LoginPhoneActivity.this).reportExit(LoginPhoneActivity.this);
					Home.saveLoginAccount(LoginPhoneActivity.this, rsp.m_userInfo);
					Home.savePlayerInfo(LoginPhoneActivity.this, rsp.m_playerInfo);
				}
				
				// After registration the user goes to SpaceEditInfoActivity with the original
				// bundle; binding uses the same post-login navigation as a login.
				if(m_flag == 1){
					if (rsp.m_userInfo != null){
						ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
						Home.threadChatLogin(rsp.m_userInfo.m_user_id, rsp.m_userInfo.m_user_pwd);
					}
					Home.getInstance(this).getHomeView().showWindow(this, SpaceEditInfoActivity.class, m_bundle);
				}else if(m_flag == 2){
					if (m_classGo == null){
						onBackPressed();
					} else{
						try {
							Class<?> cls = Class.forName(m_classGo);
							if (m_classGo.equals(MainActivity.class.getName())){
								
								Intent intent = new Intent(this, MainActivity.class);
								Bundle param = new Bundle();
								if (m_bundle != null)
								{
									int key = m_bundle.getInt("MENU_KEY");
									param.putInt("MENU_KEY", key);
									if (key == R.drawable.n_menu_7){
										param.putInt("check_crbt", 1);
									}
								}
								
								Home.getInstance(this).getHomeInterface().stopLightConect();
								((ACKApplication)getApplication()).setMenuBundle(param);
								intent.putExtras(param);
								intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								
								finish();
							}else{
								Home.getInstance(LoginPhoneActivity.this).getHomeView().showWindow(this, cls, m_bundle);
							}
						}catch (ClassNotFoundException e) {
							onBackPressed();
						}
					}
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Any network failure hides the progress view and shows the network-error toast.
		Home.hideProgressView();
		Home.showTost(getResources().getString(R.string.net_error));
	}

}
