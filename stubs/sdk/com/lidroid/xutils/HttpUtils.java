// Small working replacement for an HTTP download helper library: download() really fetches the
// file over HTTP on a background thread, resuming a partial file with a Range request.
package com.lidroid.xutils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Starts HTTP transfers.
 */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	/** Least time in milliseconds between two progress reports; the first and last are always sent. */
	private static final long LOADING_RATE = 1000;

	/**
	 * Downloads url into the file target on a background thread. With autoResume and a partial
	 * file in place it asks for the rest (Range: bytes=length-) and appends it when the server
	 * answers 206; a 200 answer restarts the file. The callback gets onStart, onLoading(total,
	 * current, false) as bytes arrive, then onSuccess with the file or onFailure, all on the main
	 * looper.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
		Download download = new Download(url, new File(target), autoResume, callback);
		Thread thread = new Thread(download, "HttpUtils download");
		thread.setDaemon(true);
		thread.start();
		return download;
	}

	/**
	 * One download, run on its own thread.
	 */
	private static final class Download extends HttpHandler<File> implements Runnable {
		private final String mUrl;
		private final File mTarget;
		private final boolean mAutoResume;

		Download(String url, File target, boolean autoResume, RequestCallBack<File> callback) {
			super(callback);
			mUrl = url;
			mTarget = target;
			mAutoResume = autoResume;
		}

		@Override
		public void run() {
			postStart();
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				File dir = mTarget.getAbsoluteFile().getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				long existing = mAutoResume && mTarget.isFile() ? mTarget.length() : 0;
				conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setRequestProperty("Accept-Encoding", "identity");
				if (existing > 0) {
					conn.setRequestProperty("Range", "bytes=" + existing + "-");
				}
				int code = conn.getResponseCode();
				if (isCancelled()) {
					return;
				}
				long length = contentLength(conn);
				boolean append;
				long current;
				long total;
				if (code == HttpURLConnection.HTTP_PARTIAL && existing > 0) {
					append = true;
					current = existing;
					total = rangeTotal(conn);
					if (total < 0) {
						total = length < 0 ? 0 : existing + length;
					}
				} else if (code == HttpURLConnection.HTTP_OK) {
					append = false;
					current = 0;
					total = length < 0 ? 0 : length;
				} else if (code == 416 && existing > 0 && rangeTotal(conn) == existing) {
					// Range not satisfiable because the file is already whole.
					postLoading(existing, existing);
					postSuccess(mTarget);
					return;
				} else {
					throw new HttpException(code + " " + conn.getResponseMessage());
				}
				in = conn.getInputStream();
				out = new FileOutputStream(mTarget, append);
				postLoading(total, current);
				long lastReport = System.currentTimeMillis();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					if (!write(out, buffer, count)) {
						return;
					}
					current += count;
					long now = System.currentTimeMillis();
					if (now - lastReport >= LOADING_RATE) {
						lastReport = now;
						postLoading(total, current);
					}
				}
				out.close();
				out = null;
				if (total > 0 && current < total) {
					throw new IOException("connection closed after " + current + " of " + total + " bytes");
				}
				postLoading(total > 0 ? total : current, current);
				postSuccess(mTarget);
			} catch (HttpException e) {
				if (!isCancelled()) {
					postFailure(e, e.getMessage());
				}
			} catch (Exception e) {
				if (!isCancelled()) {
					postFailure(new HttpException(e), e.getMessage());
				}
			} finally {
				close(in);
				close(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		/** The Content-Length header, or -1 without one. */
		private static long contentLength(HttpURLConnection conn) {
			try {
				return Long.parseLong(conn.getHeaderField("Content-Length").trim());
			} catch (RuntimeException e) {
				return -1;
			}
		}

		/** The whole size named by a Content-Range header (what follows its "/"), or -1. */
		private static long rangeTotal(HttpURLConnection conn) {
			String range = conn.getHeaderField("Content-Range");
			if (range == null) {
				return -1;
			}
			try {
				return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		private static void close(Closeable closeable) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					// nothing left to do with it
				}
			}
		}
	}
}
