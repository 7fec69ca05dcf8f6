/*
 * Runs JSON POST requests on background threads and reports each outcome to an
 * OnHttpResponseListener; it also has two static helpers that check connectivity and find a local
 * IP address. post hands off to startPost, which cancels any running thread for the same URL,
 * stores a new HttpThread under its request id and starts it. Each HttpThread marks itself
 * running, performs the request, then clears the flag. The listener is only called while that flag
 * is set, so terminating a thread silences its later callbacks. The threads map is shared by all
 * callers and guarded by synchronizing on it.
 */
package com.torrono.imusic.kalaok.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class LightHttp {
	/**
	 * Timeout in milliseconds (20 seconds), used both for connecting and for waiting on socket
	 * data in every request.
	 */
	public final int HTTP_TIME_OUT = 20000;
	
	/**
	 * Each instance carries exactly one request; a Thread can only be started once, so startPost
	 * builds a new one for every call.
	 */
	protected class HttpThread extends Thread {
		private int requestId = 0;

		private String url = null;

		private OnHttpResponseListener listener = null;

		private String requestBody = null;

		private HttpPost httpPost = null;

		/**
		 * Gates the listener callbacks: run sets it true before post and false after it, and
		 * termiate clears it. isRunning reads it under this thread's monitor.
		 */
		private Boolean running = Boolean.valueOf(false);

		private Object userData = null;

		public HttpThread(int requestId, String url, String requestBody,
				OnHttpResponseListener listener, Object userData) {
			this.requestId = requestId;
			this.url = url;
			this.requestBody = requestBody;
			this.listener = listener;
			this.userData = userData;
		}

		/**
		 * Clearing running and listener before abort means the IOException that abort raises
		 * inside a blocked execute or read is never delivered. The read loop in post also stops at
		 * its next chunk.
		 */
		public void termiate() {
			setRunning(false);
			listener = null;
			if (httpPost != null)
				httpPost.abort();
			httpPost = null;
			url = null;
			requestBody = null;
			System.gc();
		}

		protected boolean isRunning() {
			boolean bool = false;
			synchronized (this) {
				bool = running.booleanValue();
			}
			return bool;
		}

		public void setRunning(boolean bool) {
			synchronized (this) {
				running = bool;
			}
		}

		/**
		 * Both push methods drop the message when the thread has not started or has been
		 * terminated.
		 */
		protected void pushExecptionMessage(Exception exception) {
			if (listener != null && running)
				listener.onException(requestId, exception, userData);
		}

		protected void pushContentMessage(int result, String data,
				Header[] headers) {
			if (listener != null && running)
				listener.onHttpRespondContent(requestId, result, data, headers,
						userData);
		}

		protected void post() {
			if (url == null || "".equals(url)) {
				pushExecptionMessage(new Exception("url error!"));
				return;
			}
			httpPost = new HttpPost(url);
			
			httpPost.setHeader("Content-Type","application/json;charset=UTF-8");
			
			// Turns off the Expect: 100-continue handshake, so the body is sent with the headers
			// instead of waiting for the server's interim reply.
			httpPost.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);

			// No keep-alive: each request gets its own client, and the finally block shuts that
			// client down.
			httpPost.setHeader("Connection", "close");
			try {
				if (requestBody != null && requestBody.length() > 0) {
					StringEntity stringEntity = new StringEntity(requestBody,
							"UTF-8");
					httpPost.setEntity(stringEntity);
				}
			} catch (UnsupportedCharsetException unsupportedEncodingException) {
				unsupportedEncodingException.printStackTrace();
				pushExecptionMessage(unsupportedEncodingException);
				return;
			}
			DefaultHttpClient client = new DefaultHttpClient();
			// Both timeouts are set through the helper and again through the raw parameter names;
			// either way they end up at 20000 ms.
			HttpConnectionParams.setSoTimeout(client.getParams(), HTTP_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(client.getParams(), HTTP_TIME_OUT);
			client.getParams().setParameter(
					"http.connection.timeout", HTTP_TIME_OUT);
			client.getParams().setParameter(
					"http.socket.timeout", HTTP_TIME_OUT);
			// Stays -1 only when execute throws; in that case the exception path runs and no
			// status is reported.
			int statusCode = -1;
			String msg = null;
			// Default headers given to the listener for non-200 responses; only a 200 response
			// replaces them with the response's own headers.
			Header allHeaders[] = new Header[]{
					new BasicHeader("Command-Timestamp", "[[1,1],[2,1],[3,1],[4,1],[5,1]]")
			};
			InputStream content = null;
			try {

				HttpResponse response = client.execute(httpPost);
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String content_encode = null;
					if (entity != null && entity.getContentEncoding() != null)
						content_encode = entity.getContentEncoding().getValue();
					else
						content_encode = "";
					allHeaders = response.getAllHeaders();
					StringBuffer result = new StringBuffer();
					content = entity.getContent();
					// Gzip bodies are unzipped before decoding. The reader below gets no charset,
					// so it uses the platform default.
					if ("gzip".equalsIgnoreCase(content_encode))
						content = new GZIPInputStream(content);
					InputStreamReader inputStreamReader = new InputStreamReader(
							content);
					char buffer[] = new char[4096];

					// Reads 4096 chars at a time and checks isRunning before each chunk, so
					// termination cuts the read short. For example, a 10000-char body takes reads
					// of 4096, 4096 and 1808, then the end-of-stream read returns -1.
					while (isRunning()) {
						int len = inputStreamReader.read(buffer);
						if (len <= 0)
							break;
						result.append(buffer, 0, len);
					}
					msg = result.toString();
					content.close();
					inputStreamReader.close();
					System.gc();
				} else {
					// For a non-200 status the reason phrase is sent as the data and the body is
					// not read.
					msg = response.getStatusLine().getReasonPhrase();
				}
				pushContentMessage(statusCode, msg,allHeaders);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} catch (IOException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} finally {
				// Closes the stream again in case an exception skipped the earlier close; any
				// error from that second close is ignored.
				if (content != null) {
					try {
						content.close();
					} catch (IOException e) {
					}
				}
				client.getConnectionManager().shutdown();
			}
			// A thread that finished without being terminated removes its own map entry by URL and
			// terminates itself, which also drops its listener.
			if (isRunning())
				stopConnect(url);
			httpPost = null;
		}

		@Override
		public void run() {
			setRunning(true);
			post();
			setRunning(false);
		}

	}
	private HashMap<Integer, HttpThread> threads = new HashMap<Integer, HttpThread>();

	/**
	 * Linear scan for the thread whose URL matches. Returns null for a null URL or when nothing
	 * matches; every caller holds the threads lock.
	 */
	private Integer findKey(String url) {
		for (Map.Entry<Integer, HttpThread> entry : threads.entrySet()) {
			if (url != null && url.equals(entry.getValue().url))
				return entry.getKey();
		}
		return null;
	}

	public void post(int requestId, String url, String requestBody,
			OnHttpResponseListener listener, Object user) {
		startPost(requestId, url, requestBody, listener, user);
	}

	/**
	 * Keeps at most one thread per URL: an earlier request for the same URL is removed and
	 * terminated before the new one is stored under requestId. An entry already stored under the
	 * same requestId with a different URL is replaced by put without being terminated.
	 */
	protected void startPost(int requestId, String url, String requestBody,
			OnHttpResponseListener listener, Object userData) {
		HttpThread thread;
		synchronized (threads) {
			Integer key = findKey(url);
			thread = key != null ? threads.get(key) : null;
			if (thread != null) {
				threads.remove(key);
				thread.termiate();
			}
			thread = new HttpThread(requestId, url, requestBody, listener, userData);
			threads.put(requestId, thread);
		}
		thread.start();
	}

	/**
	 * Terminates and forgets every tracked request. Their callbacks are suppressed, and their own
	 * later stopConnect(url) calls find nothing to remove.
	 */
	public void stopConnect() {
		if (threads == null)
			return;
		synchronized (threads) {
			if (threads.size() > 0) {
				for (HttpThread th : threads.values()) {
					if (th != null)
						th.termiate();
				}

			}
			threads.clear();
		}
	}

	protected void stopConnect(String url) {
		if (threads == null)
			return;
		synchronized (threads) {
			Integer key = findKey(url);
			HttpThread th = key != null ? threads.remove(key) : null;
			if (th != null)
				th.termiate();
		}
	}

	/**
	 * Returns true at the first entry in CONNECTED state, printing type, subtype and extra info
	 * for each entry examined up to that point. Returns false when the service or its list is
	 * unavailable or when nothing is connected.
	 */
	@SuppressLint("NewApi") public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {

				for (int i = 0; i < info.length; i++) {
					System.out.println((new StringBuilder()).append("network:")
                            .append(i).append(" typeName:")
                            .append(info[i].getTypeName()).toString());
					System.out
                            .println((new StringBuilder())
                                    .append("network:")
                                    .append(i)
                                    .append(" SubtypeName:")
                                    .append(info[i].getSubtypeName()).toString());
					System.out.println((new StringBuilder())
                            .append("network:").append(i)
                            .append(" ExtraInfo:")
                            .append(info[i].getExtraInfo()).toString());
					if (info[i].getState() == android.net.NetworkInfo.State.CONNECTED) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Returns the host address, IPv4 or IPv6, of the first non-loopback address that answers
	 * isReachable within 100 ms; each check can block that long. Returns null when none qualifies
	 * or when an exception ends the search.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e
					.hasMoreElements();) {
				NetworkInterface n = e.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = n.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr
							.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress.isReachable(100)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
