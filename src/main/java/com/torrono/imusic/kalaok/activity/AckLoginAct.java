/*
 * Signs a user in with an account name and password: ackLogin checks both input fields, then sends
 * the name and an MD5 hash of the password through the Home interface, and the reply comes back to
 * onHttpRespondContent. When the reply reports success, the account, player info and cache are
 * stored and chat login starts. The screen then either goes back or opens the class named by the
 * "login_class_go" extra. Setup runs once, on the first onResume after onCreate, so the extras are
 * read before any click can reach ackLogin.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.MD5Utils;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

/**
 * 账号登录
 *
 */
public class AckLoginAct extends BaseActivity implements View.OnClickListener,
		OnHttpResponseListener {

	/**
	 * Fully qualified class name taken from the "login_class_go" extra; null means the screen
	 * simply goes back after a successful login.
	 */
	String m_classGo;
	/**
	 * Extras of the launching intent; forwarded to the target window and read for "MENU_KEY" when
	 * the target is MainActivity.
	 */
	Bundle m_bundle;
	/**
	 * Set in onCreate and cleared on the first onResume, so initData, initView and initListener
	 * run once per instance rather than on every resume.
	 */
	boolean m_isFirstCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_ack);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Locks the global control each time the screen comes to the front, not only on first
		// creation.
		Home.setGlobalControlIsLock(true);
		if (m_isFirstCreate == true) {
			m_isFirstCreate = false;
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
		// Exceptions thrown by the default back handling are printed instead of propagated, so
		// callers such as the response handler carry on.
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// Null when the activity is started without extras, which leaves m_classGo null and makes
		// a successful login just go back.
		m_bundle = getIntent().getExtras();
		if (m_bundle != null)
			m_classGo = m_bundle.getString("login_class_go");
	}

	/**
	 * 初始化界面组件
	 */
	protected void initView() {
		Home.setGlobalViewListener(this);
	}

	/**
	 * 初始化监听事件
	 */
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_login, this);
		CommonUI.setViewOnClick(this, R.id.tv_get, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;
		case R.id.tv_login:
			ackLogin();
			break;
		case R.id.tv_get:
			// Empties both fields before the password recovery window opens, so they are blank
			// when the user returns.
			clearInputInfo();
			Home.getInstance(this).getHomeView()
					.appShowWindow(this, AckGetPasswordAct.class);
			break;
		default:
			break;
		}

	}
	
	protected void clearInputInfo(){
		CommonUI.setEditTextString(this, R.id.edit_account, "");
		CommonUI.setEditTextString(this, R.id.edit_password, "");
	}

	/**
	 * 提交登录
	 */
	protected void ackLogin() {
		String username = CommonUI.getEditTextString(this, R.id.edit_account);
		// Checks run in order (name empty, name shorter than 6, then the same two checks for the
		// password), and the first failure shows a toast and sends nothing; for example "abc12"
		// has 5 characters and is rejected.
		if(username==null||"".equals(username)){
			Home.showTost("亲，账户名称不能为空额~");
			return;
		}else if(username.length()<6){
			Home.showTost("亲，您的账户名称至少为6位额~");
			return;
		}
	
		String password = CommonUI.getEditTextString(this, R.id.edit_password);
		
		if(password==null||"".equals(password)){
			Home.showTost("亲，密码不能为空额~");
			return;
		}else if(password.length()<6){
			Home.showTost("亲，您的密码长度至少为6位额~");
			return;
		}
		
		// Province comes from the "config.dat" preferences and defaults to an empty string.
		String province = CommonTools.readPreference("user_province", "",
				this, "config.dat");
		String verionCode = CommonTools.getVersionName(this);
		// The progress view shown here is hidden first thing in both onHttpRespondContent and
		// onException.
		Home.showProgressView(this);
		Home.getInstance(this)
				.getHomeInterface()
				.userNameLogon(this, "user_name", "",username,
						MD5Utils.md5(password),verionCode,province,
						this);

	}

	/**
	 * http返回通知
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// Hidden for every reply, whatever command it answers.
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_USERNAME_LOGON) {
			UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
			// JSONParser fills rsp from the body; a return of 0 means the parse succeeded, and
			// rsp.result then carries the server's verdict.
			int error = JSONParser.parse(content, rsp);
			if (error == 0) {
				// Result 0 is success; if m_userInfo is missing, nothing is stored but the
				// navigation below still runs.
				if (rsp.result == 0) {
					if (rsp.m_userInfo != null) {
						Home.saveLoginAccount(this, rsp.m_userInfo);
						Home.savePlayerInfo(this, rsp.m_playerInfo);
						AppTools.saveUserInfoToCache(rsp.m_userInfo);
						// 登录聊天
						ChatDBUtil.getInstance(this).login(
								rsp.m_userInfo.m_user_id);
						// Chat login uses the user ID and password from the server's user info,
						// not the text typed on screen.
						Home.threadChatLogin(rsp.m_userInfo.m_user_id,
								rsp.m_userInfo.m_user_pwd);
					}

					if (m_classGo == null){
						onBackPressed();
				
					}
					else {
						try {
							// Resolving the name first makes an unknown class name fall into the
							// catch below, which just goes back.
							Class<?> cls = Class.forName(m_classGo);
							if (m_classGo.equals(MainActivity.class.getName())) {
								Intent intent = new Intent(this,
										MainActivity.class);
								Bundle param = new Bundle();
								if (m_bundle != null) {
									int key = m_bundle.getInt("MENU_KEY");
									param.putInt("MENU_KEY", key);
									// Only the menu key matching the n_menu_7 drawable adds
									// "check_crbt" = 1 to the bundle handed to MainActivity and
									// the application.
									if (key == R.drawable.n_menu_7)
										param.putInt("check_crbt", 1);
								}
								((ACKApplication) getApplication())
										.setMenuBundle(param);
								intent.putExtras(param);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// 停止灯光连接
								Home.getInstance(this).getHomeInterface()
										.stopLightConect();

								// Finishing after the start removes the login screen, so back from
								// MainActivity does not return here.
								startActivity(intent);
								finish();
							} else {
								// Any other target opens as a window with the original extras
								// unchanged.
								Home.getInstance(this).getHomeView()
										.showWindow(this, cls, m_bundle);
							}
						} catch (ClassNotFoundException e) {
							onBackPressed();
						}
					}
				} else {
					// Result 2 means wrong name or password; any other non-zero result shows the
					// generic system error.
					if (rsp.result == 2)
						Home.showTost("亲，登录名或者密码不正确哦~");
					else
						Home.showTost(R.string.system_error);
				}

			} else {
				// The same messages are used when the reply does not parse.
				if (rsp.result == 2)
					Home.showTost("亲，登录名或者密码不正确哦~");
				else
					Home.showTost(R.string.system_error);
			}
		}

	}

	/**
	 * http请求失败通知
	 */
	@Override
	public void onException(int what, Exception e, Object tag) {
		// A failed request hides the progress view and shows the network error message.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}
}
