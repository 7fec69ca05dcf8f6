/*
 * Keeps one process-wide Home instance that owns the app's interface, view, model and controller
 * objects, and tracks which screens to finish at shutdown. Around it sit static helpers that any
 * screen can call. The music, chat, toast, clock and network helpers go through the
 * MusicControllerServices or AppInitService singletons and do nothing when that instance is null.
 * The report methods gather device and user data, then pass it to the model's report object along
 * with a full URL from KalaOKProtocol. reportEntry saves a session key that reportExit reads back,
 * so a matching exit report needs an earlier entry report.
 */
package com.torrono.imusic.kalaok.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.report.ReportHeader;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeController;
import com.torrono.imusic.kalaok.xmpp.XmppConnection;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;
import com.weibo.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.jivesoftware.smack.XMPPConnection;

public class Home {
	/**
	 * getInstance creates this lazily, startSys always replaces it, and release clears it, so the
	 * next getInstance builds a new instance with a new view, model and controller.
	 */
	private static Home m_instance = null;
	/**
	 * True from showProgressView until hideProgressView; the handler reads it to decide whether
	 * the waiting dialog may be dismissed.
	 */
	private static boolean m_bShowProgress = false;
	private static Dialog m_progressDlg = null;
	private static Activity m_activityProgress = null;

	/**
	 * For any message, this dismisses the waiting dialog only if no progress is currently
	 * requested and the activity that showed it is the root of its task. It is built with no
	 * Looper argument, so it binds to the looper of the thread that initialises this class.
	 */
	protected static Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (m_bShowProgress == false && m_activityProgress.isTaskRoot()) {
				if (m_progressDlg != null) {
					m_progressDlg.dismiss();
				}
			}
			// The reference is dropped even when the dialog was not dismissed, so a later
			// hideProgressView will no longer see that dialog.
			m_progressDlg = null;
		};
	};

	/**
	 * The second progress dialog, used by showProgressView2 and hideProgressView2 and kept apart
	 * from m_progressDlg.
	 */
	private static Dialog mDialog = null;

	private ACKHomeInterface m_homeInterface = null;
	private HomeView m_homeView = null;
	private HomeModel m_homeModel = null;
	private HomeController m_homeController = null;
	/**
	 * Screens registered through addHomeActivity; nothing removes them, and terminateSys finishes
	 * them from the last one added back to the first.
	 */
	private ArrayList<Activity> m_popActivity = null;
	private Activity m_activityExit = null;

	private Activity m_worksPlayActivity = null;

	/**
	 * The context given here goes only to ACKHomeInterface, so the interface gets the context of
	 * whichever call created the instance: startSys, or the first getInstance.
	 */
	public Home(Context context) {
		m_homeInterface = new ACKHomeInterface(context);
		m_homeView = new HomeView();
		m_homeModel = new HomeModel();
		m_homeController = new HomeController();
		m_popActivity = new ArrayList<Activity>();
	}

	public static void startSys(Context context) {
		m_instance = new Home(context);
	}

	/**
	 * The context is used only when no instance exists yet; once one does, the argument is
	 * ignored.
	 */
	public static Home getInstance(Context context) {
		if (m_instance == null)
			m_instance = new Home(context);
		return m_instance;
	}

	public void release() {
		m_instance = null;
	}

	/**
	 * A null bundle does nothing. Otherwise the bundle is stored on WorksPlayActivity before the
	 * view opens that screen with the same bundle.
	 */
	public void startWorksPlayActivity(Activity activity, Bundle bundle) {
		if (bundle != null) {
			WorksPlayActivity.setBundle(bundle);
			m_worksPlayActivity = null;
			getInstance(activity).getHomeView().appShowWindow(activity,
					WorksPlayActivity.class, bundle);
		}
	}

	/**
	 * Clears the field after finishing, so calling this again does nothing until another play
	 * screen is recorded.
	 */
	public void removeWorksPlayActivity() {
		if (m_worksPlayActivity != null) {
			m_worksPlayActivity.finish();
			m_worksPlayActivity = null;
		}
	}

	/**
	 * Does nothing for a null activity, or if the view has not been created.
	 */
	public void showWindow(Activity aActivity) {
		if (aActivity == null || m_homeView == null)
			return;
		m_homeView.showMain(aActivity);
	}

	/** The main window; MainActivity queries the version itself, so the older screens' version reply is not needed. */
	public void showWindow(Activity aActivity, String versionData) {
		showWindow(aActivity);
	}

	/** An older tab screen, finished with the others by terminateSys. */
	public void addHomeActivity(Activity activity) {
		m_popActivity.add(activity);
	}

	public ACKHomeInterface getHomeInterface() {
		return m_homeInterface;
	}

	public HomeController getHomeController() {
		return m_homeController;
	}

	public HomeView getHomeView() {
		return m_homeView;
	}

	public HomeModel getHomeModel() {
		return m_homeModel;
	}

	/**
	 * Finishes the registered screens newest first, then the play screen if one is recorded, and
	 * then System.exit(0) ends the process, so no code after this call runs.
	 */
	public void terminateSys() {
		if (m_popActivity.size() != 0) {
			int size = m_popActivity.size() - 1;
			for (int i = size; i >= 0; i--) {
				Activity activity = m_popActivity.get(i);
				activity.finish();
			}
		}
		if (m_worksPlayActivity != null) {
			m_worksPlayActivity.finish();
		}
		System.exit(0);

	}

	/**
	 * The activity is kept in a field because the click listener receives only the dialog, yet the
	 * reports need a context. The dialog cannot be cancelled, so the user must press a button; the
	 * negative button has no listener and just closes the dialog.
	 */
	public void terminateSysEx(Activity activity) {
		m_activityExit = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("您将要退出" + activity.getString(R.string.app_name) + "?")
				.setTitle("确认退出").setCancelable(false)
				.setPositiveButton("确定", m_lOnExitClickListener)
				.setNegativeButton("取消", null);
		builder.create().show();
	}

	protected DialogInterface.OnClickListener m_lOnExitClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// The exit report runs before terminateSys because System.exit stops the process, and
			// that report reads the session key saved by reportEntry.
			reportInformation(m_activityExit);
			reportExit(m_activityExit);
			terminateSys();
		}
	};

	public void reportInformation(Context context) {

	}

	public void reportVodInformation(Context context) {

	}

	/**
	 * Sends the TelephonyManager device id and the model's user id to report/term_info.
	 * saveLoginAccount calls this when a user's stored mobile device id is missing or differs from
	 * the current one.
	 */
	public void reportMationInformation(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String user_id = Home.getInstance(context).getHomeModel().getUserId();
		String dev_id = tm.getDeviceId();
		Home.getInstance(context).getHomeModel()
				.getReportInformation()
				.term_info_report(context,
						KalaOKProtocol.getFullURL("report/term_info"), dev_id,user_id);
	}

	public void reportStrafficInformation(Context context,String trafficType,int trafficCount) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String user_id = Home.getInstance(context).getHomeModel().getUserId();
		String dev_id = tm.getDeviceId();
		// Province and bound phone come from config.dat and default to empty; they are sent
		// together with the traffic type and count to the cellphone traffic report.
		String province = CommonTools.readPreference("user_province", "",
				context, "config.dat");
		String phone = CommonTools.readPreference("user_bind_phone", "",
				context, "config.dat");
		Home.getInstance(context).getHomeModel()
		.getReportInformation()
		.term_traffic_report(context,
				KalaOKProtocol.getFullURL("report/report_cellphone_traffic"), user_id, dev_id,trafficType,trafficCount,province,phone);
	}

	public void reportEntry(Context context) {
		// The header's device id comes from TelephonyManager, but the session id below uses the
		// model's getDeviceId, so the two may differ.
		ReportHeader access_header = getReportHeader(context);
		String dev_id = Home.getInstance(context).getHomeModel()
				.getDeviceId(context);
		if (dev_id == null) {
			dev_id = "";
		}
		// Session id is the device id followed by the current time in milliseconds; for example,
		// device "A" at 1000 ms gives "A1000", and a null id gives just "1000".
		dev_id += System.currentTimeMillis();
		access_header.m_session_id = dev_id;
		// Saved as session_key so that reportExit can send the same session id later, even from
		// another call path.
		CommonTools.writePreference("session_key", dev_id, context, "config.dat");
		Home.getInstance(context).getHomeModel()
				.getReportInformation()
				.entry_report(context, KalaOKProtocol.getFullURL("report/entry"), access_header);
	}

	public void reportExit(Context context) {
		// If reportEntry never ran, this reads the default empty value and sends that as the
		// session id.
		String session_id = CommonTools.readPreference("session_key", "", context, "config.dat");
		Home.getInstance(context).getHomeModel()
				.getReportInformation()
				.exit_report(context, KalaOKProtocol.getFullURL("report/exit"), session_id);
	}

	/**
	 * Platform and region are fixed strings, the store code comes from AppTools, and the user id
	 * comes from the model.
	 */
	private ReportHeader getReportHeader(Context context) {
		ReportHeader access_header = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String user_id = Home.getInstance(context).getHomeModel().getUserId();
		String dev_id = tm.getDeviceId();
		String store_code = AppTools.getConfigCode(context);
		access_header = new ReportHeader();
		access_header.m_dev_id = dev_id;
		access_header.m_platform = "mobile";
		access_header.m_region = "imusic";
		access_header.m_user_id = user_id;
		access_header.m_store_code = store_code;
		return access_header;
	}

	/**
	 * 显示全局音乐控制
	 */
	public static void showGlobalControl() {
		// This helper and the other global control helpers below do nothing when the music service
		// instance does not exist.
		MusicControllerServices musicControl = MusicControllerServices
				.getInstance();
		if (musicControl != null) {
			musicControl.setVisiable(View.VISIBLE);
		}
	}

	/**
	 * 关闭全局音乐控制
	 */
	public static void hideGlobalControl() {
		MusicControllerServices musicControl = MusicControllerServices
				.getInstance();
		if (musicControl != null) {
			musicControl.setVisiable(View.GONE);
		}
	}

	/**
	 * 设置全局音乐控制界面是否被移动和隐藏
	 */
	public static void setGlobalControlIsLock(boolean isLock) {
		MusicControllerServices musicControl = MusicControllerServices
				.getInstance();
		if (musicControl != null) {
			musicControl.setControlViewIsLockAndHide(isLock);
		}
	}

	/**
	 * 设置点击父类界面是否显示全局播放界面
	 */
	public static void setGlobalViewIsLock(boolean isLock) {
		MusicControllerServices musicControl = MusicControllerServices
				.getInstance();
		if (musicControl != null) {
			musicControl.setControlViewIsLock(isLock);
		}
	}

	/**
	 * 绑定全局音乐控制事件
	 * 
	 * @param root 当前界面布局
	 */
	public static void setGlobalViewListener(View root) {
		// Finds layout_main under the given root and gives it the service's outside-touch
		// listener; if the layout or the service is missing, any current listener stays.
		if (root != null) {
			View mainlayout = root.findViewById(com.torrono.imusic.kalaok.activity.R.id.layout_main);
			MusicControllerServices musicControl = MusicControllerServices
					.getInstance();
			if (mainlayout != null && musicControl != null) {
				mainlayout.setOnTouchListener(musicControl.getOutSideTouch());
			}
		}
	}

	/**
	 * 绑定全局音乐自定义控制事件
	 * 
	 * @param root 当前界面布局
	 */
	public static void setGlobalViewListener(View root,
			View.OnTouchListener touchListener) {
		// A null listener, or a root without layout_main, leaves the current listener in place.
		if (root != null) {
			View mainlayout = root.findViewById(com.torrono.imusic.kalaok.activity.R.id.layout_main);
			if (mainlayout != null && touchListener != null) {
				mainlayout.setOnTouchListener(touchListener);
			}
		}
	}

	/**
	 * 绑定全局音乐控制事件
	 * 
	 * @param act
	 */
	public static void setGlobalViewListener(Activity act) {
		if (act != null) {
			// Same as the View version, but searches the activity's content for layout_main.
			View mainlayout = act.findViewById(com.torrono.imusic.kalaok.activity.R.id.layout_main);
			MusicControllerServices musicControl = MusicControllerServices
					.getInstance();
			if (mainlayout != null && musicControl != null) {
				mainlayout.setOnTouchListener(musicControl.getOutSideTouch());
			}
		}
	}

	/**
	 * 绑定全局音乐自定义控制事件
	 * 
	 * @param act
	 */
	public static void setGlobalViewListener(Activity act,
			View.OnTouchListener touchListener) {
		if (act != null) {
			// Same as the View version with a custom listener; a null activity or listener changes
			// nothing.
			View mainlayout = act.findViewById(com.torrono.imusic.kalaok.activity.R.id.layout_main);
			if (mainlayout != null && touchListener != null) {
				mainlayout.setOnTouchListener(touchListener);
			}
		}
	}

	/**
	 * 暂停后台音乐
	 */
	public static void pauseServiceMusic() {
		MusicControllerServices musicControl = MusicControllerServices
				.getInstance();
		if (musicControl != null) {
			musicControl.controlPlayPause();
		}
	}

	public void pauseMusicPlay() {
		pauseServiceMusic();
	}

	public void continueMusicPlay() {
		MusicControllerServices musicControl = MusicControllerServices.getInstance();
		if (musicControl != null) {
			musicControl.controlPlayContinue();
		}
	}

	public void stopMusicPlay() {
		MusicControllerServices musicControl = MusicControllerServices.getInstance();
		if (musicControl != null) {
			musicControl.controlPlayStop();
		}
	}

	/** The global player's status (1 playing, 2 paused), 0 when it is not running. */
	public int getMusicStatus() {
		MusicControllerServices musicControl = MusicControllerServices.getInstance();
		return musicControl == null ? 0 : musicControl.getCurPlayStatus();
	}

	/**
	 * Saves nothing unless both user name and password are non-empty. Once saved, the account
	 * becomes the model's login account, device information is reported only if it changed, an
	 * entry report always starts a new session, and the user info is stored in the model last.
	 */
	public static void saveLoginAccount(Context context, UserInfo useInfo) {
		if (context == null || useInfo == null) {
			return;
		}
		if (useInfo.m_user_name == null || "".equals(useInfo.m_user_name)
				|| useInfo.m_user_pwd == null || "".equals(useInfo.m_user_pwd)) {
			return;
		}
		LoginAccount account = new LoginAccount();
		// A binding value of 0 sets the account's binding flag to true; any other value leaves the
		// LoginAccount default.
		if (useInfo.m_isBinding == 0) {
			account.m_isBinding = true;
		}
		if (useInfo.m_isVisitor == 1) {
			account.m_isVisitor = true;
		}
		account.m_isLogin = true;
		account.m_accountType = "user_name";
		account.m_userID = useInfo.m_user_id;
		account.m_userName = useInfo.m_user_name;
		account.m_userPassword = useInfo.m_user_pwd;
		AppTools.setAlias(context, account.m_userID);
		Home.getInstance(context).getHomeModel().m_login_account = account;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String dev_id = null;
		if (tm != null) {
			dev_id = tm.getDeviceId();
		} else {
			dev_id = useInfo.m_user_id;
		}
		if (useInfo.m_mobileDevID == null
				|| !useInfo.m_mobileDevID.equals(dev_id)) {
			Home.getInstance(context).reportMationInformation(
					context.getApplicationContext());
		}
		Home.getInstance(context).reportEntry(context.getApplicationContext());
		Home.getInstance(context).getHomeModel().m_user_info = useInfo;
	}

	public static void savePlayerInfo(Context context, PlayerInfo playerInfo) {
		Home.getInstance(context).getHomeModel().m_player_info = playerInfo;
	}

	/**
	 * Both branches stop the light connection first and carry MENU_KEY MZONE_ID. A user who is not
	 * logged in goes to the login screen with MainActivity as the return target.
	 */
	public static void gotoMineZone(Activity act) {
		if (!Home.getInstance(act).getHomeModel().isLogin()) {
			Bundle bundle = new Bundle();
			bundle.putString("login_class_go", MainActivity.class.getName());
			bundle.putInt("MENU_KEY", MainActivity.MZONE_ID);
			Intent intent = new Intent(act, LoginTypeActivity.class);
			intent.putExtras(bundle);
			Home.getInstance(act).getHomeInterface().stopLightConect();
			act.startActivity(intent);
		} else {
			// Unlike the login branch, this one also stores the menu bundle on the application and
			// starts MainActivity with FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(act, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("MENU_KEY", MainActivity.MZONE_ID);
			((ACKApplication) act.getApplication()).setMenuBundle(bundle);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Home.getInstance(act).getHomeInterface().stopLightConect();
			act.startActivity(intent);
		}
	}

	/**
	 * Adds the service's time difference to the local clock; for example, local 1000 ms with a
	 * difference of 50 gives 1050. Without the service the offset is 0, so local time is returned.
	 */
	public static long getServiceCurTime() {
		long times = 0;
		AppInitService startup = AppInitService.getInstance();
		if (startup != null) {
			times = startup.getTimeDistinction();
		}
		return System.currentTimeMillis() + times;
	}

	/**
	 * Returns null for a null or empty id; otherwise, for example, id "42" with service name
	 * "host" gives "42@host".
	 */
	public static String getUserNameFromUserID(String userId) {
		String userName = null;
		if (userId != null && !"".equals(userId)) {
			String service_name = XmppConnection.getServiceName();
			userName = userId + "@" + service_name;
		}
		return userName;
	}

	public static void addXmppMessageRecevierListener(
			XmppMessageReceiveListener xmppMessageRecevierListener) {
		AppInitService startup = AppInitService.getInstance();
		if (startup != null && xmppMessageRecevierListener != null) {
			startup.addXmppMessageReceiverListener(xmppMessageRecevierListener);
		}
	}

	public static void removeXmppMessageReceiverListener(
			XmppMessageReceiveListener xmppMessageReceiverListener) {
		AppInitService startup = AppInitService.getInstance();
		if (startup != null && xmppMessageReceiverListener != null) {
			startup.removeXmppMessageReceiverListener(xmppMessageReceiverListener);
		}
	}

	/**
	 * An existing connection is logged out first, so the login always starts fresh. The result is
	 * the service's login result, or false when the service is not running.
	 */
	public static boolean chatLogin(String userName, String pwd) {
		boolean login = false;
		AppInitService startup = AppInitService.getInstance();
		if (startup != null) {
			if (startup.getConnectionStatus()) {
				Log.i("info", "is need connect");
				startup.chatLogout();
			}
			login = startup.chatLogin(userName, pwd);
		}
		return login;
	}

	/**
	 * Same logout-then-login order as chatLogin, but the service performs the login itself and no
	 * result comes back here.
	 */
	public static void threadChatLogin(final String userName, final String pwd) {
		AppInitService startup = AppInitService.getInstance();
		if (startup != null) {
			if (startup.getConnectionStatus()) {
				startup.chatLogout();
			}
			startup.threadChatLogin(userName, pwd);
		}
	}

	/**
	 * Logs out only when XmppConnection currently holds a connection object.
	 */
	public static void chatLogout() {
		AppInitService startup = AppInitService.getInstance();
		if (startup != null) {
			XMPPConnection connection = XmppConnection.getInstance()
					.getConnection();
			if (connection != null) {
				startup.chatLogout();
			}
		}
	}

	/**
	 * what = 1 tells the service's toast handler that obj is message text.
	 */
	public static void showTost(String msg) {
		AppInitService startup = AppInitService.getInstance();
		if (startup != null) {
			Message message = new Message();
			message.what = 1;
			message.obj = msg;
			startup.showToastHandler(message);
		}
	}

	/**
	 * what = 2 marks obj as a string resource id; the int is boxed into an Integer.
	 */
	public static void showTost(int msgId) {
		AppInitService startup = AppInitService.getInstance();
		if (startup != null) {
			Message message = new Message();
			message.what = 2;
			message.obj = msgId;
			startup.showToastHandler(message);
		}
	}

	/**
	 * Any earlier waiting dialog is hidden first, so at most one is tracked. The activity is saved
	 * for the handler's task-root check. The dialog is cancelable, so Back can close it while the
	 * field still refers to it until hideProgressView runs.
	 */
	public static void showProgressView(Activity activity) {
		hideProgressView();
		m_bShowProgress = true;
		m_activityProgress = activity;
		m_progressDlg = new Dialog(activity, com.torrono.imusic.kalaok.activity.R.style.wating_dialog);
		if (m_progressDlg != null) {
			m_progressDlg.setContentView(com.torrono.imusic.kalaok.activity.R.layout.layout_waiting);
			m_progressDlg.setCancelable(true);
			m_progressDlg.show();
		}
	}

	/**
	 * Errors from dismiss are swallowed, for example when the owning window is already gone, and
	 * the reference is cleared in every case.
	 */
	public static void hideProgressView() {
		m_bShowProgress = false;
		if (m_progressDlg != null) {
			try {
				m_progressDlg.dismiss();
			} catch (Exception e) {

			}
			m_progressDlg = null;
		}
	}

	/**
	 * Hides both kinds of progress dialog before showing a new one, so only this one remains on
	 * screen.
	 */
	public static void showProgressView2(Activity activity) {
		hideProgressView();
		hideProgressView2();
		mDialog = new Dialog(activity, com.torrono.imusic.kalaok.activity.R.style.progress_dialog);
		ProgressBar progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleInverse);
		mDialog.setContentView(progressBar);

		WindowManager.LayoutParams layoutParams = mDialog.getWindow()
				.getAttributes();
		layoutParams.alpha = 1.0f;
		// Assigning the flags instead of OR-ing them replaces the window's previous flags with
		// keep-screen-on alone.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.format = PixelFormat.TRANSPARENT;
		mDialog.getWindow().setAttributes(layoutParams);
		mDialog.show();
	}

	public static void hideProgressView2() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 获取响应头
	 */
	public static int getHeaderCommandStamp(Context context, int command,
			Header[] headers) {
		// Null headers give 0. Otherwise the Command-Timestamp text is turned by the model into a
		// map from command to stamp, and a command missing from that map also gives 0.
		int stamp = 0;
		if (headers == null) {
			return stamp;
		}

		String text = getHeaderCommandText(headers);
		HashMap<Integer, Integer> hash_header = Home.getInstance(context)
				.getHomeModel().loadCommandStamp(text);
		if (hash_header.containsKey(command)) {
			stamp = hash_header.get(command);
		}
		return stamp;
	}

	/**
	 * Header names match without regard to case, null entries are skipped, the last matching
	 * header wins, and an empty string is returned when none match.
	 */
	public static String getHeaderCommandText(Header[] headers) {
		String content = "";
		if (headers == null) {
			return content;
		}
		for (Header header : headers) {
			if (header != null)
				if ("Command-Timestamp"
						.equalsIgnoreCase(header.getName())) {
					content = header.getValue();
				}
		}
		return content;
	}

	// 当前网络是否可用
	public static boolean isNetworkAvailable() {
		// Returns true as soon as any network reports CONNECTED; it returns false when the service
		// is not running or no such network is found.
		AppInitService startup = AppInitService.getInstance();
		if (startup != null) {
			ConnectivityManager mgr = (ConnectivityManager) startup.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {
				NetworkInfo[] info = mgr.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each value is stored in weibo_info.dat under the prefix, an underscore and the key name; for
	 * example, prefix "sina" gives "sina_uid".
	 */
	public static void writeAuthInfo(Context context, String prefix, Bundle bundle) {
		if(context == null || bundle == null){
			return;
		}
		String uid = bundle.getString("uid");
		String access_token = bundle.getString("access_token");
		String expires_in = bundle.getString("expires_in");
		String login_type = bundle.getString("login_type");
		CommonTools.writePreference(prefix+"_"+"uid", uid, context, "weibo_info.dat");
		CommonTools.writePreference(prefix+"_"+"access_token", access_token, context, "weibo_info.dat");
		CommonTools.writePreference(prefix+"_"+"expires_in", expires_in, context, "weibo_info.dat");
		CommonTools.writePreference(prefix+"_"+"login_type", login_type, context, "weibo_info.dat");
	}
	
	public static void readAuthInfo(Context context,String prefix,Bundle bundle){
		if(context == null || bundle == null){
			return;
		}
		String uid = CommonTools.readPreference(prefix+"_"+"uid", "", context, "weibo_info.dat");
		String access_token = CommonTools.readPreference(prefix+"_"+"access_token", "", context, "weibo_info.dat");
		String expires_in = CommonTools.readPreference(prefix+"_"+"expires_in", "", context, "weibo_info.dat");
		String login_type = CommonTools.readPreference(prefix+"_"+"login_type", "", context, "weibo_info.dat");
		// The bundle is cleared first, so it ends with exactly these four keys; values never
		// written come back as the empty default.
		bundle.clear();
		bundle.putString("uid", uid);
		bundle.putString("access_token", access_token);
		bundle.putString("expires_in", expires_in);
		bundle.putString("login_type", login_type);
	}
}
