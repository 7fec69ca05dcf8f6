/*
 * Handles Smack connection closures. It marks XmppConnection closed and tells AppInitService the
 * connection is broken. If an account is logged in, it starts a single background thread that
 * retries chat login. A closure caused by a stream conflict skips the retry. The thread rereads
 * cached credentials on each pass, sleeps 15 seconds between passes, and ends only when
 * Home.chatLogin succeeds. The remaining callbacks only log.
 */
package com.torrono.imusic.kalaok.xmpp;

import android.util.Log;

import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;

import org.jivesoftware.smack.ConnectionListener;

/**
 * <p>
 * Title: 连接状态监听器
 * </p>
 */
public class TaxiConnectionListener implements ConnectionListener {
	/**
	 * Pause between login attempts in milliseconds: 15000 = 15 s.
	 */
	private int mLogintime = 15000;

	/**
	 * If the cache returns no user, the credentials from an earlier pass are reused.
	 */
	private String mUsername;
	private String mPassword;
	private ReconnectionRunnable mReconnectionRunnable;

	@Override
	public void connectionClosed() {
		Log.i("TaxiConnectionListener","链接关闭");
		XmppConnection xp=XmppConnection.getInstance();
		if(xp!=null){
			if (xp.isConnected()) {
				xp.closeConnection();
			 }
			xp.setClosedConnection();
		}
		AppInitService initService = AppInitService.getInstance();

		if (initService != null) {
			initService.setConnectionBroken();
			if (initService.isAccountLogin()) {
				startReconntection();
			}
		}
	}

	@Override
	public void connectionClosedOnError(Exception exception) {
		XmppConnection xp=XmppConnection.getInstance();
		if(xp!=null){
			if (xp.isConnected()) {
				 xp.closeConnection();
			 }
			xp.setClosedConnection();
		}
		// 账号在别处登录时不重连
		boolean isConflict = "stream:error (conflict)".equals(
				exception.getMessage());
		if (!isConflict) {
			AppInitService initService = AppInitService.getInstance();

			if (initService != null) {
				initService.setConnectionBroken();
				if (initService.isAccountLogin()) {
					startReconntection();
				}
			}
		} 
	}

	/**
	 * Success clears mIsRunning and this field together under the same lock, so a non-null
	 * runnable here is still looping and no second thread starts.
	 */
	private synchronized void startReconntection(){
		
		boolean isRunning = false;
		if (mReconnectionRunnable != null) {
			isRunning = mReconnectionRunnable.getRunnable();
		} else {
			mReconnectionRunnable = new ReconnectionRunnable();
		}
		if (!isRunning) {
			new Thread(mReconnectionRunnable).start();
		}
		
	}
	
	private class ReconnectionRunnable implements Runnable {

		private boolean mIsRunning = true;

		private boolean getRunnable() {
			return mIsRunning;
		}

		@Override
		public void run() {
			// Failed logins and interruptions keep the loop going.
			while (mIsRunning) {
				try {
					UserInfo user = AppTools.getUserInfoFromCache();
					if (user != null) {
						mUsername = user.m_user_id;
						mPassword = user.m_user_pwd;
					}
					AppInitService initService = AppInitService.getInstance();
					if (initService != null) {
						boolean isLogin = initService.getChatIsLogin();
						// A login is tried only while AppInitService reports chat logged out;
						// otherwise the loop just keeps waking every 15 s.
						if (!isLogin && mUsername != null && mPassword != null) {
							boolean resultb = Home.chatLogin(mUsername,
									mPassword);
							if (resultb) {
								synchronized (TaxiConnectionListener.this) {
									mIsRunning = false;
									mReconnectionRunnable = null;
								}
							}
						}
					}
					// The sleep still happens after a successful login, before the while check
					// ends the loop.
					Thread.sleep(mLogintime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.i("info", "reconnectin is in");
	}

	@Override
	public void reconnectionFailed(Exception exception) {
		Log.i("info", "reconnectin is error");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i("info", "reconnectin is successs");
	}

}
