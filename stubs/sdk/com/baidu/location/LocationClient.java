// Stand-in for the location SDK's client: lets the app's code run without a location service.
// start() reports one fix whose province is the system property "kalaok.location.province"
// (default 广东省), delivered later on the main looper as the real client calls back
// asynchronously.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Client that asks for the device's location and hands each fix to its listeners.
 */
public class LocationClient {
	/** System property naming the province every fix reports. */
	private static final String PROVINCE_PROPERTY = "kalaok.location.province";
	private static final String DEFAULT_PROVINCE = "广东省";

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption;
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = new BDLocation(System.getProperty(PROVINCE_PROPERTY, DEFAULT_PROVINCE));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Queues one fix for the listeners; on a client already started it does nothing.
	 */
	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mReport);
	}

	/**
	 * Drops a fix not yet delivered.
	 */
	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}
}
