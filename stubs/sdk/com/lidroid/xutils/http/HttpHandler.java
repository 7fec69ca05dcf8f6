// Part of a small working replacement for an HTTP download helper library: the handle on a
// running transfer, which also brings its callbacks to the main looper.
package com.lidroid.xutils.http;

import java.io.IOException;
import java.io.OutputStream;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Handle on one running transfer; cancel() stops it.
 */
public class HttpHandler<T> {
	private final RequestCallBack<T> mCallBack;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Object mWriteLock = new Object();
	private volatile boolean mCancelled;
	/** Set once success, failure or cancel has been delivered; read and written on the main looper only. */
	private boolean mEnded;

	protected HttpHandler(RequestCallBack<T> callBack) {
		mCallBack = callBack;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * Stops the transfer: once this returns no more bytes are written, and onCancelled follows on
	 * the main looper unless the transfer has already ended.
	 */
	public void cancel() {
		synchronized (mWriteLock) {
			if (mCancelled) {
				return;
			}
			mCancelled = true;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mEnded) {
					mEnded = true;
					mCallBack.onCancelled();
				}
			}
		});
	}

	/**
	 * Writes received bytes unless the transfer is cancelled; false when it is.
	 */
	protected final boolean write(OutputStream out, byte[] buffer, int count) throws IOException {
		synchronized (mWriteLock) {
			if (mCancelled) {
				return false;
			}
			out.write(buffer, 0, count);
			return true;
		}
	}

	protected final void postStart() {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onStart();
			}
		}, false);
	}

	protected final void postLoading(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onLoading(total, current, false);
			}
		}, false);
	}

	protected final void postSuccess(final T result) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onSuccess(new ResponseInfo<T>(result));
			}
		}, true);
	}

	protected final void postFailure(final HttpException error, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onFailure(error, msg);
			}
		}, true);
	}

	/**
	 * Runs a callback on the main looper, unless the transfer has ended or been cancelled by then.
	 */
	private void post(final Runnable callback, final boolean last) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mEnded || mCancelled) {
					return;
				}
				if (last) {
					mEnded = true;
				}
				callback.run();
			}
		});
	}
}
