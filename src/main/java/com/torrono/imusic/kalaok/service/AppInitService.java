/*
 * Keeps the app's account session and XMPP chat alive in the background. On each start it closes
 * any old chat session, then after two seconds logs in over HTTP with cached credentials, or
 * registers a visitor first and logs in with the result. It also asks for the province, bound
 * accounts and system parameters. Server replies come back through onHttpRespondContent. A
 * successful logon either starts chat login at once or sets mIsPrepared so that the connection
 * path starts it later. The flags mIsConnected, mIsChatLogin, mIsPrepared and mIsNetAvailable,
 * plus the stored user ID and password, are shared by the main thread, the login threads, the
 * heartbeat thread and the reconnect thread. Incoming chat packets go to mProcessDBHandler, which
 * writes them to ChatDBUtil on the main thread and passes them to the registered
 * XmppMessageReceiveListener objects.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryParamterValueResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.RegisteVisitorPackageResponse;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.ObtainProvince;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AutoTransformService;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.ChatUnitJsonUtil;
import com.torrono.imusic.kalaok.xmpp.TaxiConnectionListener;
import com.torrono.imusic.kalaok.xmpp.XmppConnection;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started, unbound service that also acts as the HTTP callback for every request it sends; other
 * classes reach the running instance through the static getInstance.
 */
public class AppInitService extends Service implements OnHttpResponseListener  {

	/**
	 * The platform connectivity-change broadcast; NetStatusChangedBroadcast uses it to keep
	 * mIsNetAvailable current.
	 */
	private final static String NET_CHANGED_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
	private AppinitSercieBroadcast mAppServiceBroadcast;
	private NetStatusChangedBroadcast mNetChangedBroadcast;
	private String mOpenID;
	private String mUserID;
	private String mUserName;
	private String mUserPass;
	private ObtainProvince m_obtain;
	/**
	 * Set when an HTTP logon succeeds before the chat connection is up; chatConnection reads it
	 * and clears it as it starts chat login, so the pending login runs once.
	 */
	private boolean mIsPrepared;// 参数准备情况
	/**
	 * True once the XMPP connection has been seen connected; chatLogout, setConnectionBroken and
	 * each call to chatConnection or chatConnectionAndLogin clear it first.
	 */
	private boolean mIsConnected;// 聊天是否连接好
	private boolean mIsChatLogin;// 是否已登陆
	/**
	 * True from onCreate until the first start message is handled, so only that first run starts a
	 * connection thread.
	 */
	private boolean mIscreate;
	/**
	 * Starts true and is set again at each start and on every connectivity broadcast; all chat
	 * connect, login and send paths check it.
	 */
	private boolean mIsNetAvailable = true;
	/**
	 * One-shot flag from the public userLogin: if that logon fails, the service registers with
	 * mOpenID instead; it is reset after every logon response.
	 */
	private boolean mIsNeedRegist;

	/**
	 * Assigned in onCreate and used by worker threads and other classes as a Context and as the
	 * service handle.
	 */
	private static AppInitService mInstance;
	private Chat mChat;
	private ArrayList<XmppMessageReceiveListener> mXmppListenerList;
	/**
	 * Offline messages grouped by sender user ID; getOfflineMessage replaces the whole map each
	 * time, and processOfflineMessages reads it on the main thread.
	 */
	private HashMap<String, ArrayList<org.jivesoftware.smack.packet.Message>> mOfflineMessages;
	/**
	 * Server time minus local time in milliseconds; for example, a server time that parses to
	 * 1,000,500 against a local 1,000,000 stores 500.
	 */
	private long mTimeDistinction;
	private LoopConnChatConnection mConnRunnable;
	private KeepAliveRunnable mKeepAliveRunnable;
	/**
	 * When the last heartbeat echo arrived; KeepAliveRunnable treats the link as broken once 16
	 * seconds pass without one.
	 */
	private long mLastLineReceived;

	/**
	 * Returns null until onCreate has run.
	 */
	public static AppInitService getInstance() {
		return mInstance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter();
		// Registers for an action named after AutoTransformService; AppinitSercieBroadcast stops
		// the service only when the action equals this class's name.
		filter.addAction(AutoTransformService.class.getName());
		if (mAppServiceBroadcast == null) {
			mAppServiceBroadcast = new AppinitSercieBroadcast();
		}
		registerReceiver(mAppServiceBroadcast, filter);
		// 网络广播
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(NET_CHANGED_ACTION);
		if (mNetChangedBroadcast == null) {
			mNetChangedBroadcast = new NetStatusChangedBroadcast();
		}
		// Priority 1000 places this receiver early among ordered receivers of the same broadcast.
		netFilter.setPriority(1000);
		registerReceiver(mNetChangedBroadcast, netFilter);

		// Published only after the receivers are registered, and before any start message can run.
		mInstance = this;
		mIscreate = true;
		mXmppListenerList = new ArrayList<XmppMessageReceiveListener>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Closes any earlier chat session on a worker thread; the start handler's what 0 branch
		// then runs 2000 ms later.
		threadChatLogout();
		mServiceStartHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Stops the heartbeat and reconnect loops first, so neither can start a new chat login
		// while the service shuts down; chatLogout then runs here on the main thread.
		stopAliveThread();
		if (mConnRunnable != null) {
			mConnRunnable.cancle();
			mConnRunnable = null;
		}
		unregisterReceiver(mAppServiceBroadcast);
		unregisterReceiver(mNetChangedBroadcast);
		super.onDestroy();
		chatLogout();
		if (mXmppListenerList != null) {
			mXmppListenerList.clear();
		}
	}

	public void finishSelf() {
		stopSelf();
	}

	/**
	 * Message what 0 (or a null message) runs start-up and schedules what 1 three seconds later;
	 * what 1 uploads the local log file, and nothing is scheduled after it.
	 */
	private Handler mServiceStartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.what == 0) {
				// Takes a fresh reading of the network state, because the receiver only reports
				// changes.
				mIsNetAvailable = Home.isNetworkAvailable();
				initUserInfo();
				m_obtain = new ObtainProvince(AppInitService.this, callBack);
				// With a cached name and password it logs in straight away; otherwise the visitor
				// registration reply (CMD_REGISTE_VISITOR) logs in with the new credentials.
				if (isValidAccount()) {
					userLogin(mUserID, mUserName, mUserPass);
				}else{
					registeVisitor();
				}
				queryUserProvince();
				queryBoundList();
				querySystemParamterValue("weibo.qq.redirect_uri");
				AppTools.logInfo(" service is start ");
				// Later starts skip this; after that, chat connection is driven by logon replies
				// and the reconnect loop.
				if (mIscreate) {
					mIscreate = false;
					AppTools.logInfo(" thread chat connectioning... ");
					threadChatConnection();
				}
				Message s = Message.obtain();
				s.what = 1;
				sendMessageDelayed(s, 3 * 1000);
			} else {
				uploadLogText();
			}
		}
	};
	// 向服务器提交日志文件
		private void uploadLogText(){
			final String userID;
			String remotePath;
			long lt = System.currentTimeMillis();
			String id = Home.getInstance(this).getHomeModel().getUserId();
			if(AppTools.isNull(id)){
				userID = "";
				remotePath = "userError/public/log" + lt + ".txt";
			}else{
				userID = id;
				remotePath = "userError/" + id + "/log" + lt + ".txt";
			}
			
			final String path = AppTools.getLogLocalPath();
			if(!AppTools.isNull(path)){
				File file = new File(path);
				if(file.exists()){
					if(file.length() > 0){
						new Thread(new Runnable()
						{

							@Override
							public void run()
							{
								// Uses mInstance as the Context because this code runs inside an
								// anonymous Runnable.
								Home.getInstance(mInstance).getHomeInterface()
								.upLoadFile(mInstance, userID, path, remotePath,null,null);
							}
						}).start();
					}
				}
			}
			
		}
	/**
	 * Leaves the three fields as they are when nothing is cached.
	 */
	private void initUserInfo() {
		UserInfo info = AppTools.getUserInfoFromCache();
		if (info != null) {
			mUserID = info.m_user_id;
			mUserName = info.m_user_name;
			mUserPass = info.m_user_pwd;
		}
	}

	/**
	 * Requires a non-empty name and password; the user ID is not checked.
	 */
	private boolean isValidAccount() {
		if (mUserName != null && !"".equals(mUserName)) {
			if (mUserPass != null && !"".equals(mUserPass)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Public entry for an explicit login with a given account type. userName is kept as mOpenID so
	 * that a failed logon can register with it when isNeedRegist is true. Any open chat connection
	 * is closed first, all on a worker thread; the reply arrives in the CMD_USERNAME_LOGON branch.
	 */
	public void userLogin(final String accountType, final String userID, final String userName, final String userPassword,boolean isNeedRegist) {
		mIsNeedRegist = isNeedRegist;
		mOpenID = userName;
		new Thread(new Runnable() {
			public void run() {
				// 登陆前先判断有没有建立
				if (XmppConnection.getInstance().isConnected()) {
					chatLogout(); // 退出之前建立的聊天;
				}
				String verionCode = CommonTools.getVersionName(mInstance);
				String province = CommonTools.readPreference(
						"user_province", "", mInstance,
						"config.dat");

				// 发服务端一个请求
				Home.getInstance(mInstance)
						.getHomeInterface()
						.userNameLogon(mInstance, accountType, userID, userName, userPassword,verionCode, province,
								AppInitService.this);

			}
		}).start();
	}
	
	/**
	 * Start-up and visitor-path login, run on the caller's thread, always with account type
	 * "user_name"; it also asks for server time, using whatever user ID the home model holds at
	 * that moment.
	 */
	private void userLogin(String userID, String userName, String userPassword) {
		String province = CommonTools.readPreference("user_province", "", this, "config.dat");
		String version = CommonTools.getVersionName(this);
		Home.getInstance(this).getHomeInterface().userNameLogon(this, "user_name", userID, userName, userPassword, version, province, this);
		getRemoteTime();
	}

	private void queryPlayerInfo(String userID) {
		if (!AppTools.isNull(userID)) {
			Home.getInstance(this).getHomeInterface().queryPlayerInfo(this, userID, this);
		}
	}

	//注册微博用户
	private void registeWeiboUser(String accountType,String uuID,String userID,String userName)
	{		
		String configCode = AppTools.getConfigCode(this);
		String verionCode = CommonTools.getVersionName(this);
		String province = CommonTools.readPreference("user_province", "", this, "config.dat");
		TelephonyManager tm = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE); 
		String devID = tm.getDeviceId();
		Home.getInstance(this).getHomeInterface().registeWeiboUser(this, accountType, uuID, userID, userName,  "android_mobile", configCode, verionCode, province, devID, this);
	}
	
	//游客注册
	private void registeVisitor(){
		String configCode = AppTools.getConfigCode(this);
		String versionCode = CommonTools.getVersionName(this);
		TelephonyManager tm = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE); 
		String devID = tm.getDeviceId();
		if(AppTools.isNull(devID)){
			devID = mUserID;
		}
		if(AppTools.isNull(devID)){
			devID = System.currentTimeMillis() + "";
		}
		Home.getInstance(this).getHomeInterface().registeVisitor(this, "android_mobile", configCode, versionCode, devID, this);
	}
	
	//查询系统参数
	private void querySystemParamterValue(String key){
		if(key != null && !"".equals(key)){
			Home.getInstance(this).getHomeInterface().queryParamterValue(this, key, this);
		}
	}
	
	// 查询绑定3方账号列表
	private void queryBoundList() {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String user_id = userInfo.m_user_id;
			String login_name = userInfo.m_user_name;
			if (user_id != null && login_name != null) {
				Home.getInstance(this).getHomeInterface().queryBoundList(this, user_id, login_name, this);
			}
		}
	}
	
	private void editUserProvince(String province) {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String userID = userInfo.m_user_id;
			if (userID != null && !"".equals(userID)) {
				Home.getInstance(this).getHomeInterface().editUserProvince(this, userID, province, this);
			}
		}
	}
	
	/**
	 * Acts only on the first entry whose partner is "phone_number": it saves that entry's uid as
	 * the bound phone and, when a user ID is known, also stores userID to uid in JsonLocalCache.
	 * Both paths return after that first match.
	 */
	private void initBindPhoneNumber(ArrayList<BoundInfo> boundList) {
		if (boundList != null) {
			int size = boundList.size();
			for (int i = 0; i < size; i++) {
				BoundInfo bound = boundList.get(i);
				if (bound != null) {
					if ("phone_number".equals(bound.m_partner)) {
						CommonTools.writePreference(
								"user_bind_phone",
								bound.m_uid, this, "config.dat");
						JsonLocalCache jCache = JsonLocalCache.getInstance();
						if (jCache != null) {
							String userID = Home.getInstance(
									mInstance).getHomeModel()
									.getUserId();
							if (!AppTools.isNull(userID)) {
								jCache.addData(userID, bound.m_uid);
								return;
							}
						}
						return;
					}
				}
			}

		}
	}

	/**
	 * ObtainProvince passes the province as obj[0]; it is saved locally and then sent to the
	 * server.
	 */
	private ObtainProvince.CallBack callBack = new ObtainProvince.CallBack() {
		@Override
		public void callBack(Object... obj) {
			String province = (String) obj[0];
			CommonTools.writePreference("user_province", province, AppInitService.this, "config.dat");
			editUserProvince(province);
		}
	};
	
	/**
	 * Errors are printed and swallowed so the rest of start-up still runs.
	 */
	private void queryUserProvince() {  
		try {  
			m_obtain.getProvince();
		} catch (Exception e) {  
			e.printStackTrace();
		}
	}
	
	//获取远程时间
	private void getRemoteTime(){
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if(userID != null){
			Home.getInstance(this).getHomeInterface().getRemoteTime(this, userID, this);
		}
	}
	
	//查询用户信息
	private void queryUserinfo(String userID){
		if(!AppTools.isNull(userID)){
			Home.getInstance(this).getHomeInterface().queryUserInfo(this, userID, this);
		}
	}

	/**
	 * Single dispatcher for every HTTP reply, chosen by the command code in what. Each branch
	 * parses into its response package and acts only when parsing returns 0 and the package result
	 * is 0. Transport failures go to onException, which does nothing, so a failed request leaves
	 * state as it was.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onHttpRespondContent(int what, int status, String content, Header[] headers, Object tag) {
		if (KalaOKProtocol.CMD_REGISTE_VISITOR == what) {
			RegisteVisitorPackageResponse rsp = new RegisteVisitorPackageResponse();
			int error = JSONParser.parse(content, rsp);
			if(error == 0){
				// Stores the new visitor credentials in the fields, the local cache and the home
				// model, then logs in with them, which continues in the CMD_USERNAME_LOGON branch.
				if(rsp.result == 0){
					LoginAccount account = new LoginAccount();
					account.m_isVisitor = true;
					account.m_isLogin = false;
					account.m_accountType = "user_name";
					account.m_userID = rsp.m_userID;
					mUserID = rsp.m_userID;
					account.m_userName = rsp.m_userName;
					mUserName = rsp.m_userName;
					account.m_userPassword = rsp.m_userPassword;
					mUserPass = rsp.m_userPassword;
					//写入本地
					UserInfo userinfo = new UserInfo(rsp.m_userID, rsp.m_userName, rsp.m_userPassword, "", "", "", "", "", "", "", "", 0, 1, "");
					AppTools.saveUserInfoToCache(userinfo);
					Home.getInstance(this).getHomeModel().m_user_info = userinfo;
					Home.getInstance(this).reportEntry(this);//上报
					userLogin(mUserID, mUserName, mUserPass);
				}
			}
		}else if(KalaOKProtocol.CMD_QUERY_BOUND_LIST == what){
			QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
			int error = JSONParser.parse(content ,rsp);
			if(error == 0){
				if(rsp.result == 0){
					// Any non-empty bound list marks the current login account as bound; the
					// phone-number entry is then stored separately.
					if(rsp.m_userBoundList != null && rsp.m_userBoundList.size() > 0){
						LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
						if(account != null){
							Home.getInstance(this).getHomeModel().m_login_account.m_isBinding= true;
						}
					}
					//初始化绑定手机号
					initBindPhoneNumber(rsp.m_userBoundList);
				}
			}
		}else if(KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what){
			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error == 0){
				if(rsp.result == 0){
					Home.getInstance(this).getHomeModel().m_player_info = rsp.m_player_info;
				}
			}
			
		}else if(what == KalaOKProtocol.CMD_REGISTE_WEIBO){
			RegisteWeiboUserResponsePackage rsp = new RegisteWeiboUserResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error == 0){
				if(rsp.result == 0){
					if(rsp.m_userInfo != null){
						// Reports an exit, then saves the new account, player info, cache and chat
						// DB user before starting chat login through Home.
						Home.getInstance(mInstance).reportExit(mInstance);//上报
						//保存账号信息
						Home.saveLoginAccount(this, rsp.m_userInfo);
						Home.savePlayerInfo(this, rsp.m_playerInfo);
						//更新本地json
						AppTools.saveUserInfoToCache(rsp.m_userInfo);
						ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
						//成功后直接登陆
						Home.threadChatLogin(rsp.m_userInfo.m_user_id, rsp.m_userInfo.m_user_pwd);
					}
				}
			}
		}else if(what == KalaOKProtocol.CMD_QUERY_USER_INFO){
			if(content != null){
				QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();
				int error= JSONParser.parse(content, rsp);
				if(error == 0){
					if(rsp.result == 0){
						if(rsp.m_user_info != null){
							ChatDBUtil.getInstance(this).updateNicknameAndLogo(rsp.m_user_info.m_user_id, rsp.m_user_info.m_nick_name, rsp.m_user_info.m_logo);
							sendChatDataNotifyChanged();
						}
					}
				}
			}
		}else if(what == KalaOKProtocol.CMD_QUERY_PARAMTER_VALUE){
			// Parameter queries chain: the first key asked is the qq key, and any reply whose key
			// is not the sina key triggers a query for the sina key. The chain therefore stops
			// after the sina reply, and stops early if a reply fails.
			QueryParamterValueResponsePackage rsp = new QueryParamterValueResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error == 0 && rsp.result == 0){
				//保存
				if(rsp != null){
					if(rsp.key != null && !"".equals(rsp.key)){
						if(rsp.value != null && !"".equals(rsp.value)){
							CommonTools.writePreference(rsp.key,rsp.value, this, "config.dat");
						}
					}
					if(!"weibo.sina.redirect_uri".equals(rsp.key)){//递归查询
						querySystemParamterValue("weibo.sina.redirect_uri");//递归查新浪
					}
					
				}
			}
		}else if(what == KalaOKProtocol.CMD_USERNAME_LOGON){
			// On success, saves the account and updates the stored chat credentials. If the model
			// then reports a login, chat login starts now when already connected; otherwise
			// mIsPrepared stays set for the connection thread. Player info is fetched whenever a
			// user ID is known.
			UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if(error == 0 && rsp.result == 0){
				//保存账号信息
				Home.saveLoginAccount(this, rsp.m_userInfo);
				Home.savePlayerInfo(this, rsp.m_playerInfo);
				//更新本地json
				AppTools.saveUserInfoToCache(rsp.m_userInfo);
				if(rsp.m_userInfo != null){
					ChatDBUtil.getInstance(this).login(rsp.m_userInfo.m_user_id);
					mUserID = rsp.m_userInfo.m_user_id;
					mUserPass = rsp.m_userInfo.m_user_pwd;
					if(isAccountLogin()){
						mIsPrepared = true;
						if(mIsConnected){			
							mIsPrepared = false;
							threadChatLogin(mUserID,mUserPass);
						}else{						
							threadChatConnection();						
						}	
					}
				}
				if(mUserID != null){
					queryPlayerInfo(mUserID);
				}
			}else{
				// On failure, the model is logged out; only a public userLogin with isNeedRegist
				// set then registers the openID as a "phone_number" account.
				Home.getInstance(this).getHomeModel().logout(this);
				if(mIsNeedRegist && mOpenID != null){//如果用户名密码不对，就用openID去注册并登陆
					registeWeiboUser("phone_number", mOpenID, "", "");
				}
			}
			
			// Cleared after every logon reply, success or failure, so the fallback applies only to
			// the request that asked for it.
			mIsNeedRegist = false;
			mOpenID = null;
		}else if(KalaOKProtocol.CMD_GET_REMOTE_TIME == what){
			// 255 acts as "no answer": an empty body, bad JSON or a non-zero result leave
			// mTimeDistinction unchanged. optInt returns 0 when "result" is missing, which counts
			// as success here.
			int errorCode = 255;
			String time = "";
			if(AppTools.isNull(content)){
				CommonTools.dataFormat(Home.getServiceCurTime());//获取服务器信息失败，使用本地时间
			}else{
				try {
					 JSONObject object = new JSONObject(content);
					 errorCode = object.optInt("result");
					 time = object.optString("current_time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//获取到最后服务器时间
				if(errorCode == 0){
					//获取时间差保存
					mTimeDistinction = CommonTools.DateStringToLong(time) - System.currentTimeMillis();
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
	}

	@SuppressWarnings("deprecation")
	private class AppinitSercieBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (AppInitService.class.getName().equals(action)) {
					finishSelf();
				}
			}
		}

	}

	private class NetStatusChangedBroadcast extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {

			// Both branches store the new reading, so after any connectivity broadcast the flag
			// matches Home.isNetworkAvailable; reconnecting is left to the threads that poll the
			// flag.
			if (intent.getAction().equals(NET_CHANGED_ACTION)) {
				boolean isAvailable = Home.isNetworkAvailable();
				if (isAvailable && !mIsNetAvailable) {// 由不可用变为可用
					mIsNetAvailable = isAvailable;
				} else if (!isAvailable && mIsNetAvailable) {// 由可用变为不可用
					mIsNetAvailable = isAvailable;
				}
			}
		}
	}
	
	public boolean isAccountLogin() {
		return Home.getInstance(this).getHomeModel().isLogin() ? true : false;
	}

	/**
	 * Add this to System.currentTimeMillis() to estimate server time; it is 0 until a remote-time
	 * reply succeeds.
	 */
	public long getTimeDistinction() {
		return mTimeDistinction;
	}

	/**
	 * Checks the current XMPP connection instead of opening one. When it is up and the network is
	 * available, it marks the service connected and starts chat login, but only if a logon has set
	 * mIsPrepared and the account is logged in. Otherwise it marks the connection closed and
	 * starts the 2-second polling loop, which logs in once it sees a connection.
	 */
	public void chatConnection() {
		mIsConnected = false;
		mIsChatLogin = false;
		XMPPConnection connection = XmppConnection.getInstance().getConnection();
		if (connection != null && connection.isConnected() && mIsNetAvailable) {
			AppTools.logInfo(" is connectioned");
			mIsConnected = true;
			if (mIsPrepared) {// 等待参数准备
				if (isAccountLogin()) {
					AppTools.logInfo("chat connection start login");
					mIsPrepared = false;
					threadChatLogin(mUserID, mUserPass);
				}
			}
		} else {
			AppTools.logInfo(" is not connectioned");
			XmppConnection.getInstance().setClosedConnection();
			startLoopConnChatConnection();
		}
	}
	
	/**
	 * Same as chatConnection except that it logs in whenever the account is logged in, without
	 * waiting for mIsPrepared; used when a login was asked for before the connection existed.
	 */
	private void chatConnectionAndLogin() {
		mIsConnected = false;
		mIsChatLogin = false;
		XMPPConnection connection = XmppConnection.getInstance()
				.getConnection();
		if (connection != null && connection.isConnected() && mIsNetAvailable) {
			AppTools.logInfo(" is connectioned");
			mIsConnected = true;
				if (isAccountLogin()) {
					AppTools.logInfo("chat connection start login");
					threadChatLogin(mUserID, mUserPass);
				}
		} else {
			AppTools.logInfo(" is not connectioned");
			XmppConnection.getInstance().setClosedConnection();
			startLoopConnChatConnection();
		}
	}

	private void threadChatConnection() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				chatConnection();
			}
		}).start();
	}

	private void threadChatConnectionAndLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				chatConnectionAndLogin();
			}
		}).start();
	}

	/**
	 * Lets outside code report a dropped link; the next login attempt then goes through the
	 * reconnect path.
	 */
	public void setConnectionBroken() {
		mIsConnected = false; // 连接中断
		mIsChatLogin = false;
	}

	public boolean getConnectionStatus() {
		return mIsConnected;
	}

	public boolean getChatIsLogin() {
		return mIsChatLogin;
	}

	/**
	 * Synchronous chat login that returns true at once if already logged in. The credentials are
	 * stored first so that reconnects reuse them. After a successful login it fetches offline
	 * messages, announces presence and attaches the chat listener. When not yet connected it hands
	 * off to a connect-and-login thread and returns false.
	 */
	public boolean chatLogin(String username, String password) {
		boolean isLogin = false;
		mUserID = username;
		mUserPass = password;
		if (mIsChatLogin) {// 已登陆
			isLogin = true;
		} else {
			if (mIsNetAvailable) {
				if (mIsConnected) {
					XmppConnection xp = XmppConnection.getInstance();
					if (xp != null) {
						XMPPConnection conn = xp.getConnection();
						if (conn != null && conn.isConnected()) {
							AppTools.logInfo("is connected");
							isLogin = XmppConnection.getInstance().login(this, username, password);
							if (isLogin) {
								AppTools.logInfo("is login");
								mIsChatLogin = true;
								if (xp.getConnection() != null && xp.getConnection().isConnected()) {
									getOfflineMessage();
								}
								if (xp.getConnection() != null && xp.getConnection().isConnected()) {
									XmppConnection.getInstance().changPresenceStatus(true);
								}
								if (xp.getConnection() != null && xp.getConnection().getChatManager() != null) {
									xp.getConnection().getChatManager().addChatListener(mChatManagerListener);
								}
							} else {
								AppTools.logInfo("is not login");
							}
							// Runs after failed logins too; the heartbeat does nothing while
							// mIsChatLogin is false.
							startAliveThread();
						}

					}
				} else {
					threadChatConnectionAndLogin();
				}
			} else {
				AppTools.logInfo("chat is not connected");
			}
		}
		return isLogin;
	}

	/**
	 * Background version of chatLogin with the same post-login steps. When not connected it runs
	 * chatConnectionAndLogin on this worker thread; any exception is printed and dropped.
	 */
	public void threadChatLogin(final String username, final String password) {
		mUserID = username;
		mUserPass = password;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!mIsChatLogin && mIsNetAvailable) {
						if (mIsConnected) {
							XmppConnection xp = XmppConnection.getInstance();
							if (xp != null) {
								XMPPConnection conn = xp.getConnection();
								if (conn != null && conn.isConnected()) {
									boolean isLogin = xp.login(AppInitService.this, username, password);
									if (isLogin) {
										mIsChatLogin = true;
										if (xp.getConnection() != null && xp.getConnection().isConnected()) {
											getOfflineMessage();
										}
										if (xp.getConnection() != null	&& xp.getConnection().isConnected()) {
											xp.changPresenceStatus(true);
										}
										if (xp.getConnection() != null	&& xp.getConnection().getChatManager() != null) {
											xp.getConnection().getChatManager().addChatListener(mChatManagerListener);
										}
										AppTools.logInfo("is thread login");
									} else {
										AppTools.logInfo("is not thread login");
									}
									startAliveThread();
								}
							}
						} else {
							AppTools.logInfo("chat is re connectioning....");
							chatConnectionAndLogin();
						}
					} else {
						AppTools.logInfo("chat is not connected...");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Pulls all stored offline packets, groups them by sender user ID, and posts what 1 so that
	 * the main thread writes them to the database. The server copies are deleted only after the
	 * batch has been queued; any failure is printed and swallowed.
	 */
	public void getOfflineMessage() {
		OfflineMessageManager offlineManager = new OfflineMessageManager(XmppConnection.getInstance().getConnection());
		try {
			if (offlineManager != null) {
				Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
				mOfflineMessages = new HashMap<String, ArrayList<org.jivesoftware.smack.packet.Message>>();
				while (it != null && it.hasNext()) {
					org.jivesoftware.smack.packet.Message message = it.next();
					String from = AppTools.getUserIDFromResponse(message.getFrom());
					if (mOfflineMessages.containsKey(from)) {
						mOfflineMessages.get(from).add(message);
					} else {
						ArrayList<org.jivesoftware.smack.packet.Message> temp = new ArrayList<org.jivesoftware.smack.packet.Message>();
						temp.add(message);
						mOfflineMessages.put(from, temp);
					}

				}
				Message msg = new Message();
				msg.what = 1;
				mProcessDBHandler.sendMessage(msg);
				offlineManager.deleteMessages();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any running heartbeat. The echo time is reset to now so that the first check, 15
	 * seconds later, passes (15 < 16).
	 */
	private void startAliveThread() {
		if (mKeepAliveRunnable != null) {
			mKeepAliveRunnable.cancel();
			mKeepAliveRunnable = null;
		}
		mLastLineReceived = System.currentTimeMillis();
		mKeepAliveRunnable = new KeepAliveRunnable();
		new Thread(mKeepAliveRunnable).start();
	}

	/**
	 * Signals the previous polling loop to stop before starting a new one, so at most one loop
	 * keeps running.
	 */
	private void startLoopConnChatConnection() {
		if (mConnRunnable != null) {
			mConnRunnable.cancle();
		}
		mConnRunnable = new LoopConnChatConnection();
		new Thread(mConnRunnable).start();
	}

	private void stopAliveThread() {
		if (mKeepAliveRunnable != null) {
			mKeepAliveRunnable.cancel();
			mKeepAliveRunnable = null;
		}
	}


	/**
	 * Created on the service's main thread, so database work from XMPP and login threads runs
	 * there. Codes: 1 offline batch, 2 one live message and its chat in obj, 3 notify listeners only.
	 */
	private Handler mProcessDBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 1) { // 处理离线消息
					processOfflineMessages();
				} else if (msg.what == 2) {
					// obj holds {chat, packet}, as built by mChatMessageListener; an entry with no
					// chat is skipped.
					Object[] pair = (Object[]) msg.obj;
					if (pair[0] != null) {
						processMessage((Chat) pair[0], (org.jivesoftware.smack.packet.Message) pair[1]);
					}
				} else if (msg.what == 3) {
					sendChatDataNotifyChanged();
				}
			}
		}
	};

	/**
	 * Every chat created on the connection, local or remote, gets the shared message listener, so
	 * all incoming packets pass through mProcessDBHandler.
	 */
	private ChatManagerListener mChatManagerListener = new ChatManagerListener() {

		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			if (chat != null) {
				chat.addMessageListener(mChatMessageListener);
			}
		}
	};

	private MessageListener mChatMessageListener = new MessageListener() {

		@Override
		public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message msg) {
			if (msg != null) {
				// Keeps the most recent chat; each what 2 message carries its own chat together
				// with the packet.
				mChat = chat;
				// The packet is posted to the main thread, where processMessage writes to the
				// database and notifies listeners.
				Message message = new Message();
				message.what = 2;
				message.obj = new Object[] { chat, msg };
				AppInitService.this.mProcessDBHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Replays the offline batch on the main thread. A body containing "sendResult" is a receipt:
	 * result 0 maps to success, 2 to refused and any other value to failure, and the record with
	 * that package ID is updated. Any other body is parsed as a chat message, written with
	 * last-message fields and an unread count of 1, and an unknown sender triggers a profile
	 * query. Listeners are notified once, after the whole batch.
	 */
	private void processOfflineMessages() {
		if (mOfflineMessages != null) {
			Set<String> keys = mOfflineMessages.keySet();
			Iterator<String> offIt = keys.iterator();
			while (offIt.hasNext()) {
				String key  = offIt.next();
				ArrayList<org.jivesoftware.smack.packet.Message> m = mOfflineMessages.get(key);
				int size = m.size();
				for (int i = 0; i < size; i++) {
					org.jivesoftware.smack.packet.Message message = m.get(i);
					String body = message.getBody();
					if (body != null && !"".equals(body)) {
						if (body.contains("sendResult")) { // 回执
							ChatResponse response = ChatUnitJsonUtil.getChatResponse(body);
							if (response != null) {
								int status = ChatMsgInfo.SEND_STATUS_FAIL;
								if (response.getmSendResult() == 0) {
									status = ChatMsgInfo.SEND_STATUS_SUCCESS;
								} else if (response.getmSendResult() == 2) {
									status = ChatMsgInfo.SEND_STATUS_REFUSED;
								}
								ChatDBUtil.getInstance(this).updateRecordStatus(response.getmPackageId(), status);
							}
						} else {// 接收消息
							ChatMsgInfo unit = ChatUnitJsonUtil.getChatUnitFromJsonString(body);
							if (unit != null) {
								ChatUsrInfo userInfo = ChatDBUtil.getInstance(this).queryLastMsg(unit.getmUsrId());
								if (userInfo == null) {
									userInfo = new ChatUsrInfo();
									queryUserinfo(unit.getmUsrId());
								}
								userInfo.setmUsrId(unit.getmUsrId());
								userInfo.setmLastMsgContent(unit.getmMsgContent());
								userInfo.setmLastMsgDate(unit.getmMsgDate());
								userInfo.setmLastMsgId(unit.getmMsgId());
								userInfo.setmLastMsgStatus(ChatMsgInfo.SEND_STATUS_SUCCESS);
								userInfo.setmLastMsgType(unit.getmContentType());
								userInfo.setmNotReadNum(1);
								ChatDBUtil.getInstance(this).insertRecord(userInfo, unit);
							}
						}
					}
				}
			}
			sendChatDataNotifyChanged();
		}
	}

	/**
	 * Handles one live packet on the main thread. Chat and normal types carry receipts or
	 * messages, as in the offline path, but only the sender and unread count are set on the
	 * summary before insert; the new row ID is then put on the message passed to listeners. An
	 * error-type packet with a numeric ID marks that sent record as failed (result 1). An
	 * error-type packet with ID "line" is the heartbeat echo. Group-chat and headline packets are
	 * ignored.
	 */
	private void processMessage(Chat chat, org.jivesoftware.smack.packet.Message msg) {
		XMPPConnection conn = XmppConnection.getInstance().getConnection();
		if (conn != null && conn.getUser() != null) {
			StringUtils.parseName(conn.getUser());
			String from = msg.getFrom();
			String to = msg.getTo();
			AppTools.getUserIDFromResponse(from);
			AppTools.getUserIDFromResponse(to);
			String packageId = msg.getPacketID();
			org.jivesoftware.smack.packet.Message.Type type = msg.getType();
			if (type == org.jivesoftware.smack.packet.Message.Type.chat) { // 对象通讯
				String body = msg.getBody();
				if (body != null && !"".equals(body)) {
					if (body.contains("sendResult")) { // 回执
						ChatResponse response = ChatUnitJsonUtil.getChatResponse(body);
						if (response != null && response != null) {
							int status = ChatMsgInfo.SEND_STATUS_FAIL;
							if (response.getmSendResult() == 0) {
								status = ChatMsgInfo.SEND_STATUS_SUCCESS;
							} else if (response.getmSendResult() == 2) {
								status = ChatMsgInfo.SEND_STATUS_REFUSED;
							}
							sendResponseToListener(response); // 发送广播
							ChatDBUtil.getInstance(this).updateRecordStatus(response.getmPackageId(), status);
						}
					} else {// 接收消息
						ChatMsgInfo unit = ChatUnitJsonUtil.getChatUnitFromJsonString(body);
						if (unit != null) {
							ChatUsrInfo userInfo = ChatDBUtil.getInstance(this).queryLastMsg(unit.getmUsrId());
							if(userInfo == null){
								userInfo = new ChatUsrInfo();
								queryUserinfo(unit.getmUsrId());
							}
							userInfo.setmUsrId(unit.getmUsrId());
							userInfo.setmNotReadNum(1);
							long msgID = ChatDBUtil.getInstance(this).insertRecord(userInfo, unit);
							unit.setmMsgId(msgID);
							sendMessageToListener(chat, unit, msg);
						}
					}
				} 
			} else if (type == org.jivesoftware.smack.packet.Message.Type.groupchat) {// 我对群操作的回执
			} else if (type == org.jivesoftware.smack.packet.Message.Type.error) {// 聊天服务器回的回执
				// For example, an error packet with ID "57" sets record 57 to SEND_STATUS_FAIL and
				// sends listeners a receipt with result 1.
				if (packageId != null && !"".equals(packageId.trim())) {
					if (AppTools.isNumeric(packageId)) {
						ChatResponse response = new ChatResponse();
						response.setmPackageId(Integer.parseInt(packageId.trim()));
						response.setmSendResult(1);
						// 更新消息数据
						if (response != null) {
							int status = ChatMsgInfo.SEND_STATUS_FAIL;
							if (response.getmSendResult() == 0) {
								status = ChatMsgInfo.SEND_STATUS_SUCCESS;
							} else if (response.getmSendResult() == 2) {
								status = ChatMsgInfo.SEND_STATUS_REFUSED;
							}
							ChatDBUtil.getInstance(this).updateRecordStatus(response.getmPackageId(), status);
						}
						sendResponseToListener(response); // 发送广播
					}else if("line".equals(packageId)){
						// Refreshing this time keeps KeepAliveRunnable sending heartbeats instead
						// of reporting a broken link.
						mLastLineReceived = System.currentTimeMillis(); 
					}
				}
			} else if (type == org.jivesoftware.smack.packet.Message.Type.headline) {// 系统报文
			} else if (type == org.jivesoftware.smack.packet.Message.Type.normal) { // 用户信息变更时
				String body = msg.getBody();
				if (body != null && !"".equals(body)) {
					if (body.contains("sendResult")) { // 回执
						ChatResponse response = ChatUnitJsonUtil.getChatResponse(body);
						if (response != null) {
							if (response != null) {
								int status = ChatMsgInfo.SEND_STATUS_FAIL;
								if (response.getmSendResult() == 0) {
									status = ChatMsgInfo.SEND_STATUS_SUCCESS;
								} else if (response.getmSendResult() == 2) {
									status = ChatMsgInfo.SEND_STATUS_REFUSED;
								}
								ChatDBUtil.getInstance(this).updateRecordStatus(response.getmPackageId(), status);
							}
							sendResponseToListener(response);
						}
					} else {// 接收消息
						ChatMsgInfo unit = ChatUnitJsonUtil.getChatUnitFromJsonString(body);
						if (unit != null) {
							ChatUsrInfo userInfo = ChatDBUtil.getInstance(this).queryLastMsg(unit.getmUsrId());
							if (userInfo == null) {
								userInfo = new ChatUsrInfo();
								queryUserinfo(unit.getmUsrId());
							}
							userInfo.setmUsrId(unit.getmUsrId());
							userInfo.setmNotReadNum(1);
							long msgID = ChatDBUtil.getInstance(this).insertRecord(userInfo, unit);
							unit.setmMsgId(msgID);
							sendMessageToListener(chat, unit, msg);
						}
					}
				}
			}
		}
	}

	// 断开xmpp连接
	public void chatLogout() {
		AppTools.logInfo("chat is logout");
		// Stops the heartbeat first so it cannot report a broken link while the connection closes.
		stopAliveThread();
		if (XmppConnection.getInstance().isConnected()) {
			// The connection and chat listeners are removed before closing; setClosedConnection
			// runs whether or not a connection was open.
			TaxiConnectionListener connectionListener = XmppConnection.getInstance().getConnectionListener();
			if (connectionListener != null) {
				XmppConnection.getInstance().getConnection().removeConnectionListener(connectionListener);
			}
			if (XmppConnection.getInstance().getConnection().getChatManager() != null) {
				XmppConnection.getInstance().getConnection().getChatManager().removeChatListener(mChatManagerListener);
			}
			XmppConnection.getInstance().closeConnection();// 将连接对象关闭。
		}
		XmppConnection.getInstance().setClosedConnection();// 释放
		// Listeners are told on the main thread that chat data changed, and then both chat flags
		// are cleared.
		Message msg = new Message();
		msg.what = 3;
		mProcessDBHandler.sendMessage(msg);
		mIsConnected = false; // 连接中断
		mIsChatLogin = false;
	}

	private void threadChatLogout() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				chatLogout();
			}
		}).start();
	}

	/**
	 * Passes the shared message listener, so replies in this chat go through the same database
	 * pipeline.
	 */
	public Chat getFriendChat(String friend) {
		return XmppConnection.getInstance().getFriendChat(friend, mChatMessageListener);
	}

	/**
	 * Returns true only when the network, connection and chat-login flags all hold, the chat
	 * exists, the connection is up and the send does not throw; otherwise nothing is sent and it
	 * returns false.
	 */
	public boolean chatSendMsg(Chat chat, long packageID, String friend, String msg) {
		boolean isSuccess = false;
		if (mIsNetAvailable && mIsConnected && mIsChatLogin && chat != null) {
			try {
				XmppConnection xp = XmppConnection.getInstance();
				if (xp != null && xp.isConnected()) {
					xp.sendMessage(chat, packageID, msg);
					isSuccess = true;
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	public void removeChat(String friend) {
		XmppConnection.getInstance().removeFrinedChat(friend);
	}

	/**
	 * Duplicates are not filtered, so a listener added twice is called twice; notifications run on
	 * the main thread through mProcessDBHandler.
	 */
	public void addXmppMessageReceiverListener(XmppMessageReceiveListener listener) {
		if (mXmppListenerList != null && listener != null) {
			mXmppListenerList.add(listener);
		}
	}

	public void removeXmppMessageReceiverListener(XmppMessageReceiveListener listener) {
		if (mXmppListenerList != null && listener != null) {
			mXmppListenerList.remove(listener);
		}
	}

	private void sendMessageToListener(Chat chat, ChatMsgInfo unit, org.jivesoftware.smack.packet.Message msg) {
		if (chat != null && msg != null && mXmppListenerList != null) {
			int size = mXmppListenerList.size();
			for (int i = 0; i < size; i++) {
				XmppMessageReceiveListener listener = mXmppListenerList.get(i);
				if (listener != null) {
					listener.received(chat, unit, msg);
				}
			}
		}
	}

	private void sendResponseToListener(ChatResponse response) {
		if (response != null) {
			int size = mXmppListenerList.size();
			for (int i = 0; i < size; i++) {
				XmppMessageReceiveListener listener = mXmppListenerList.get(i);
				if (listener != null) {
					listener.received(response);
				}
			}
		}
	}

	// 发送广播
	public void sendChatDataNotifyChanged() {
		int size = mXmppListenerList.size();
		for (int i = 0; i < size; i++) {
			XmppMessageReceiveListener listener = mXmppListenerList.get(i);
			if (listener != null) {
				listener.notifyChatDataChanged();
			}
		}
	}

	/**
	 * Heartbeat loop that runs every 15 seconds until cancelled. While chat and the account are
	 * logged in, it sends a packet with ID "line" if the connection is up and the last echo came
	 * less than 16 seconds ago; otherwise it reports the connection as broken. For example: echo
	 * at 0 s, check at 15 s, a heartbeat is sent; with no further echo, the check at 30 s reports
	 * a break.
	 */
	private class KeepAliveRunnable implements Runnable {
		private volatile boolean mIsRunning = true;

		private void cancel() {
			mIsRunning = false;
		}

		@Override
		public void run()
		{
			while (mIsRunning) {// 定时发心跳
				try {
					AppTools.logInfo("chat thread running");
					if (mIsChatLogin) {
						if (isAccountLogin()) {
							XmppConnection xmppConnection = XmppConnection.getInstance();
							if (isAccountLogin()) {
								AppTools.logInfo("chat account is login...");
								long curTime = System.currentTimeMillis();
								if (xmppConnection != null && xmppConnection.isConnected() && curTime - mLastLineReceived < 16 * 1000) {
									Log.i("info", "connected");
									org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
											"1", org.jivesoftware.smack.packet.Message.Type.chat);
									msg.setPacketID("line");
									xmppConnection.getConnection().sendPacket(msg);
								} else {
									Log.i("info", "reConecting");
									xmppConnection.notifyConnectionIsBroken();
								}
							}
						}
					}
					Thread.sleep(15 * 1000);
				} catch (InterruptedException e1) {
					// An interrupted sleep does not end the loop; only cancel does.
					e1.printStackTrace();
				}
			}
		}
	}

	// 循环检查聊天连接，连上后登陆
	private class LoopConnChatConnection implements Runnable {
		private volatile boolean mIsRunning = true;

		public void cancle() {
			mIsRunning = false;
		}

		@Override
		public void run() {
			if (!mIsConnected) {
				while (mIsRunning) {
					try {
						Thread.sleep(2 * 1000);
						if (mIsNetAvailable) {// 网络可用
							XMPPConnection connection = XmppConnection.getInstance().getConnection();
							if (connection != null && connection.isConnected()) {// 重连成功
								mIsConnected = true;
								mIsRunning = false;
								if (isAccountLogin()) {
									threadChatLogin(mUserID, mUserPass);
								}
								return;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Shows toasts on the main thread: what 1 carries the text as a String, what 2 carries a
	 * string resource ID as an Integer.
	 */
	private Handler mShowToastHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						String text = (String) msg.obj;
						showToast(text);
					}
				} else if (msg.what == 2) {
					if (msg.obj != null) {
						int res = (Integer) msg.obj;
						showToast(res);
					}
				}
			}
		}
	};

	/**
	 * Lets worker threads ask for a toast; the message is handed to the main-thread handler.
	 */
	public void showToastHandler(android.os.Message msg) {
		if (msg != null) {
			mShowToastHandler.sendMessage(msg);
		}
	}

	@SuppressWarnings("deprecation")
	private void showToast(String text) {
		// Empty or null text shows nothing.
		if (!AppTools.isNull(text)) {
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);// 显示的时长
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);// 水平居中，并向XY轴偏移。
			toast.show();
		}
	}

	@SuppressWarnings("deprecation")
	private void showToast(int res) {
		// A resource ID of 0 shows nothing.
		if (res != 0) {
			Toast toast = Toast.makeText(this, res, Toast.LENGTH_SHORT);// 显示的时长
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);// 水平居中，并向XY轴偏移。
			toast.show();
		}
	}
	
	
}
