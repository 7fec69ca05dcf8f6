/*
 * Central entry point for moving between activities and for starting, stopping, binding and
 * unbinding services. The appShowWindow methods start the next activity and leave the current one
 * on the back stack. The showWindow and showNextWindow methods start the next activity and then
 * finish the current one. The OnLogin variants read the login state from Home's model. When the
 * user is not logged in, they open LoginTypeActivity instead, with the intended target's class
 * name stored under "login_class_go". Every navigation calls stopLightConect on Home's interface.
 */
package com.torrono.imusic.kalaok.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.util.CommonUI;

/**
 * 页面跳转与服务启动的统一入口
 * 
 * **/
public class HomeView {
	/**
	 * 
	 * 外部应用显示入口
	 * 
	 * **/
	public void appShowWindow(Activity aCurActivity, Class<?> aNextActivity) {
		// Delegates with a null bundle, so no extras are added.
		appShowWindow(aCurActivity, aNextActivity, null);
	}

	/**
	 * 
	 * 外部应用显示入口
	 * 
	 * **/
	public void appShowWindow(Activity aCurActivity, Class<?> aNextActivity,
			Bundle aParamBundle) {
		if (aCurActivity == null || aNextActivity == null)
			return;
		// MainActivity always passes this test, so a new main screen can be started even from the
		// main screen. Any other target is skipped when the current activity's class name equals
		// it exactly (case-sensitive, unlike the equalsIgnoreCase check in showWindow).
		if (aNextActivity.getName().equals(MainActivity.class.getName())// 目标是首页，或当前页面不是目标页面时才跳转
				|| !aCurActivity.getClass().getName()
						.equals(aNextActivity.getName())) {
			Intent lIntent = new Intent(aCurActivity, aNextActivity);
			if (aParamBundle != null)
				lIntent.putExtras(aParamBundle);
			// Here the light connection is stopped before startActivity; showWindow does it after.
			Home.getInstance(aCurActivity).getHomeInterface()
					.stopLightConect();
			aCurActivity.startActivity(lIntent);
		}
	}

	/**
	 * 
	 * 登录后外部应用显示入口
	 * 
	 * **/
	public void appShowWindowOnLogin(Activity aCurActivity,
			Class<?> aNextActivity) {
		if (aCurActivity == null || aNextActivity == null)
			return;
		if (aNextActivity.getName().equals(MainActivity.class.getName())// 目标是首页，或当前页面不是目标页面时才跳转
				|| !aCurActivity.getClass().getName()
						.equals(aNextActivity.getName())) {
			// The target is not started while logged out. Its name is handed to the login screen
			// under "login_class_go", and appShowWindow is used, so the current activity stays
			// open.
			if (!Home.getInstance(aCurActivity).getHomeModel().isLogin()) {
				Bundle lParamBundle = new Bundle();
				lParamBundle.putString("login_class_go", aNextActivity.getName());
				appShowWindow(aCurActivity, LoginTypeActivity.class,
						lParamBundle);
			} else {
				appShowWindow(aCurActivity, aNextActivity);
			}

		}
	}

	/**
	 * 
	 * 登录后外部应用显示入口
	 * 
	 * **/
	public void appShowWindowOnLogin(Activity aCurActivity,
			Class<?> aNextActivity, Bundle aParamBundle) {
		if (aCurActivity == null || aNextActivity == null)
			return;
		if (aNextActivity.getName().equals(MainActivity.class.getName())// 目标是首页，或当前页面不是目标页面时才跳转
				|| !aCurActivity.getClass().getName()
						.equals(aNextActivity.getName())) {
			if (!Home.getInstance(aCurActivity).getHomeModel().isLogin()) {
				if (aParamBundle == null) {
					aParamBundle = new Bundle();
				}
				// The caller's bundle is changed in place, so its own extras go to the login
				// screen together with the target name.
				aParamBundle.putString("login_class_go", aNextActivity.getName());
				appShowWindow(aCurActivity, LoginTypeActivity.class,
						aParamBundle);
			} else {
				appShowWindow(aCurActivity, aNextActivity, aParamBundle);
			}
		}
	}

	/* 进入首页 */
	public void showMain(Activity aActivity) {
		// The current activity is finished, and then the application's startAction is asked to run
		// the "jpush" action.
		showWindow(aActivity, MainActivity.class);
		((ACKApplication) aActivity.getApplication()).startAction("jpush", 1,
				"remind", "提示用户");
	}

	/**
	 * 
	 * 清除上一个activity，直接跳转到下一个页面
	 * 
	 * **/
	public void showWindow(Activity aCurActivity, Class<?> aNextActivity) {
		showWindow(aCurActivity, aNextActivity, null);
	}

	/**
	 * 
	 * 清除上一个activity，直接跳转到下一个页面
	 * 
	 * **/
	public void showWindow(Activity aCurActivity, Class<?> aNextActivity,
			Bundle aParamBundle) {
		if (aCurActivity == null || aNextActivity == null)
			return;
		// Case-insensitive compare; when the target is the current class, nothing happens and the
		// current activity is not finished.
		if (!aCurActivity.getClass().getName()
				.equalsIgnoreCase(aNextActivity.getName())) {
			Intent lIntent = new Intent(aCurActivity, aNextActivity);
			if (aParamBundle != null) {
				lIntent.putExtras(aParamBundle);
			}
			aCurActivity.startActivity(lIntent);
			Home.getInstance(aCurActivity).getHomeInterface()
					.stopLightConect();

			CommonUI.hideProgressView();
			// Finishing after startActivity makes the new activity replace the current one on the
			// back stack. The progress view is hidden first so it does not outlive its screen.
			aCurActivity.finish();
			// Only a hint to the VM; no collection is guaranteed.
			System.gc();
		}
	}

	/**
	 * 
	 * 进入下一级页面
	 * 
	 * **/
	public void showNextWindow(Activity aCurActivity, Class<?> aNextActivity) {
		if (aCurActivity == null || aNextActivity == null)
			return;
		if (!aCurActivity.getClass().getName().equalsIgnoreCase(aNextActivity.getName())) {
			Intent lIntent = new Intent(aCurActivity, aNextActivity);
			Bundle b = new Bundle();
			// The caller's class name is recorded so the target can navigate back to it. The same
			// bundle is also stored through writeGrobalParam, keyed by the target's class name.
			b.putString("app_class_back", aCurActivity.getClass().getName());// 跳页面存放来回时的AppClassName
			lIntent.putExtras(b);
			Home.getInstance(aCurActivity).getHomeModel().writeGrobalParam(aCurActivity, aNextActivity.getName(), b);
			aCurActivity.startActivity(lIntent);
			Home.getInstance(aCurActivity).getHomeInterface()
					.stopLightConect();
			CommonUI.hideProgressView();
			aCurActivity.finish();
			System.gc();
		}
	}

	/**
	 * 
	 * 登录成功后清除上一个activity，直接跳转到下一个页面
	 * 
	 * **/
	public void showWindowOnLogin(Activity aCurActivity, Class<?> aNextActivity) {
		if (aCurActivity == null || aNextActivity == null)
			return;
		if (!aCurActivity.getClass().getName()
				.equalsIgnoreCase(aNextActivity.getName())) {
			if (!Home.getInstance(aCurActivity).getHomeModel().isLogin()) {
				Bundle lParamBundle = new Bundle();
				lParamBundle.putString("login_class_go", aNextActivity.getName());
				// The login redirect goes through appShowWindow, so on this branch the current
				// activity is not finished; only the logged-in branch finishes it, through
				// showWindow.
				appShowWindow(aCurActivity, LoginTypeActivity.class,
						lParamBundle);
			} else {
				showWindow(aCurActivity, aNextActivity);
			}
		}
	}

	/**
	 * 
	 * 登录成功后清除上一个activity，直接跳转到下一个页面
	 * 
	 * **/
	public void showWindowOnLogin(Activity aCurActivity,
			Class<?> aNextActivity, Bundle aParamBundle) {
		if (aCurActivity == null || aNextActivity == null)
			return;
		if (!aCurActivity.getClass().getName()
				.equalsIgnoreCase(aNextActivity.getName())) {
			if (!Home.getInstance(aCurActivity).getHomeModel().isLogin()) {
				if (aParamBundle == null) {
					aParamBundle = new Bundle();
				}
				aParamBundle.putString("login_class_go", aNextActivity.getName());
				appShowWindow(aCurActivity, LoginTypeActivity.class,
						aParamBundle);
			} else {
				showWindow(aCurActivity, aNextActivity, aParamBundle);
			}
		}
	}

	/**
	 * 启动服务
	 */

	public void startService(Context context, Class<?> aNextService) {
		// Null context or class returns silently without starting anything.
		if (context == null || aNextService == null)
			return;
		Intent lIntent = new Intent(context, aNextService);
		context.startService(lIntent);

	}

	/**
	 * 携带参数启动服务
	 */

	public void startService(Context context, Class<?> aNextService,
			Bundle aParamBundle) {
		if (context == null || aNextService == null)
			return;
		Intent lIntent = new Intent(context, aNextService);
		if (aParamBundle != null) {
			lIntent.putExtras(aParamBundle);
		}
		context.startService(lIntent);
	}

	/**
	 * 停止服务
	 * 
	 * */

	public void stopService(Context context, Class<?> aNextService) {
		if (context == null || aNextService == null)
			return;
		Intent lIntent = new Intent(context, aNextService);
		context.stopService(lIntent);
	}

	/**
	 * 绑定服务
	 */

	public void bindService(Context context, Class<?> aNextService,
			ServiceConnection conn) {
		if (context == null || aNextService == null)
			return;
		Intent lIntent = new Intent(context, aNextService);
		// BIND_AUTO_CREATE creates the service if it is not running; conn is passed through
		// without a null check.
		context.bindService(lIntent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 解绑服务
	 */

	public void unbindService(Context context, ServiceConnection conn) {
		// Unlike bindService, this guards conn against null.
		if (context == null || conn == null)
			return;
		context.unbindService(conn);
	}

}
