package com.torrono.imusic.kalaok.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Mixes and encodes the recorded work in the background like service.AutoTransformService (whose
 * pipeline it runs), but only once startTransform is called, and reports its progress to an
 * ITransformCompleteListener. Broadcasting this class's name stops it.
 */
public class AutoTransformService extends com.torrono.imusic.kalaok.service.AutoTransformService {

	/**
	 * Receives the progress of the transform, off the main thread.
	 */
	public interface ITransformCompleteListener {
		public void onTransformChanged(int position, int total);

		public void onTransformCompleted();

		public void onTransformError();
	}

	private static AutoTransformService mInstance;

	private volatile ITransformCompleteListener mListener;
	private boolean mIsStarted;
	private boolean mHasIntent;
	private boolean mIsRunning;
	private volatile boolean mIsCanceled;
	private Intent mIntent;
	private int mStartId;
	private StopBroadcast mStopBroadcast;

	public static AutoTransformService getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mStopBroadcast = new StopBroadcast();
		registerReceiver(mStopBroadcast, new IntentFilter(AutoTransformService.class.getName()));
		mInstance = this;
	}

	/**
	 * Keeps the extras (accompaniment, duration, frequency, headset, target file); the pipeline
	 * runs with them once startTransform has been called.
	 */
	@Override
	public synchronized void onStart(Intent intent, int startId) {
		mIntent = intent;
		mStartId = startId;
		mHasIntent = true;
		if (mIsStarted) {
			runTransform();
		}
	}

	public void setTransformListener(ITransformCompleteListener l) {
		mListener = l;
	}

	public synchronized boolean isStartedTransform() {
		return mIsStarted;
	}

	/**
	 * Runs the mixing pipeline once (as soon as the start intent has arrived) and reports its
	 * progress to the listener until it has finished or failed.
	 */
	public synchronized void startTransform() {
		if (!mIsStarted) {
			mIsStarted = true;
			if (mHasIntent) {
				runTransform();
			}
		}
	}

	private void runTransform() {
		if (mIsRunning) {
			return;
		}
		mIsRunning = true;
		super.onStart(mIntent, mStartId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int last = -2;
				while (!mIsCanceled) {
					int cur = percent;
					ITransformCompleteListener l = mListener;
					if (cur != last && l != null) {
						l.onTransformChanged(cur, 100);
						last = cur;
					}
					if (cur < 0 || cur >= 100) {
						if (l != null) {
							if (cur < 0) {
								l.onTransformError();
							} else {
								l.onTransformCompleted();
							}
						}
						break;
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}).start();
	}

	@Override
	public void stopService() {
		mIsCanceled = true;
		super.stopService();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mStopBroadcast);
		if (mInstance == this) {
			mInstance = null;
		}
		// The pipeline's receiver exists only once it has run; before that there is nothing of it
		// to undo (Service.onDestroy does nothing).
		if (mIsRunning) {
			super.onDestroy();
		}
	}

	private class StopBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && AutoTransformService.class.getName().equals(intent.getAction())) {
				stopService();
			}
		}
	}
}
