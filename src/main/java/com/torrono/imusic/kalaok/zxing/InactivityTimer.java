/*
 * A single daemon thread runs the scheduled finish, which is handed to the activity's UI thread.
 * onActivity cancels any pending run and schedules a new one; shutdown cancels it and stops the
 * executor.
 */
package com.torrono.imusic.kalaok.zxing;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import android.app.Activity;

/**
 * Closes the scanning activity after five minutes without a scan, so that the camera is not left
 * running; each scan (onActivity) starts the five minutes again.
 */
public final class InactivityTimer {
	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			// Daemon, so a pending timer does not keep the process alive.
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Activity mActivity;
	private ScheduledFuture<?> mFuture;

	public InactivityTimer(Activity activity) {
		mActivity = activity;
		onActivity();
	}

	public void onActivity() {
		cancel();
		// After shutdown, schedule would be rejected with an exception; this check makes
		// onActivity do nothing instead.
		if (!mTimer.isShutdown()) {
			mFuture = mTimer.schedule(new Runnable() {
				@Override
				public void run() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mActivity.finish();
						}
					});
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}

	private void cancel() {
		if (mFuture != null) {
			mFuture.cancel(true);
			mFuture = null;
		}
	}

	public void shutdown() {
		cancel();
		mTimer.shutdown();
	}
}
