/*
 * Runs each HTTP request on its own worker thread and hands the result back to the main looper
 * through listener callbacks. JSON posts use a hand-written HTTP/1.1 exchange over a raw socket.
 * That exchange adds userId and timeStamp headers and decodes chunked, Content-Length and gzip
 * bodies. File uploads first ask the server how many bytes of the remote file it already holds,
 * then send the rest as 200 KB multipart chunks. The outer class keeps a commandId-to-thread map,
 * locked on itself, so callers can cancel requests. Each thread's running flag is polled by its
 * upload and length-query loops so they can stop early.
 */
package com.torrono.imusic.kalaok.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class LightHttp2 {

	/**
	 * Returns at once; the listener later receives either the response or an exception on the main
	 * thread.
	 */
	public void post(int commandId, String serverurl,String requestBody,
					 OnHttpResponseListener listenerResponse, Object tag) {
		startPost(commandId, serverurl, requestBody, listenerResponse, tag);
	}

	/**
	 * Milliseconds; used as connect and read timeout for the length query and as read timeout for
	 * each upload chunk.
	 */
	private static final int HTTP_TIME_OUT = 60000;

	/**
	 * Starts an upload thread that resumes from the length the server reports for remoteFilePath;
	 * progressListener is stored on that thread.
	 */
	public void postFile(int commandId, String serverurl, String requestBody,
			String localFilePath, String remoteFilePath,
			OnHttpResponseListener listenerResponse,
			LightHttp2.OnProgressListener listenerProgress, Object tag) {

		HttpThread httpThread = null;

		synchronized (threadMap) {
			httpThread = threadMap.get(serverurl);
			if (httpThread != null) {
				threadMap.remove(httpThread);
				httpThread.termiate();
			}

			httpThread = new HttpThread(commandId, serverurl, requestBody,
					localFilePath, remoteFilePath, listenerResponse,
					listenerProgress, tag);

			// The map is keyed by commandId, so this put replaces any earlier entry for the same
			// id; the earlier thread is not stopped by this line.
			threadMap.put(commandId, httpThread);
		}

		// Started after the lock is released; the thread itself never touches threadMap.
		httpThread.start();
	}

	/**
	 * Live request threads; every access in this class synchronizes on this map.
	 */
	private Map<Integer, HttpThread> threadMap = new HashMap<Integer, HttpThread>();

	/**
	 * Same steps as postFile.
	 */
	private void startPostFile(int commandId, String serverurl,
			String requestBody, String localFilePath, String remoteFilePath,
			OnHttpResponseListener listenerResponse,
			LightHttp2.OnProgressListener listenerProgress, Object tag) {

		HttpThread httpThread = null;

		synchronized (threadMap) {
			httpThread = threadMap.get(serverurl);
			if (httpThread != null) {
				threadMap.remove(httpThread);
				httpThread.termiate();
			}

			httpThread = new HttpThread(commandId, serverurl, requestBody,
					localFilePath, remoteFilePath, listenerResponse,
					listenerProgress, tag);

			threadMap.put(commandId, httpThread);
		}

		httpThread.start();
	}

	/**
	 * The thread built here keeps isFileUpload false, so run sends it through sendJsonPost.
	 */
	protected void startPost(int commandId, String serverurl,
			String requestBody, OnHttpResponseListener listenerResponse,
			Object tag) {

		HttpThread httpThread = null;

		synchronized (threadMap) {
			httpThread = threadMap.get(serverurl);
			if (httpThread != null) {
				threadMap.remove(httpThread);
				httpThread.termiate();
			}

			httpThread = new HttpThread(commandId, serverurl, requestBody,
					listenerResponse, tag);

			threadMap.put(commandId, httpThread);
		}

		httpThread.start();

	}

	/**
	 * Cancels every tracked thread and empties the map; termiate clears each listener, so messages
	 * already queued for the main thread do nothing when they arrive.
	 */
	public void stopConnect() {
		if (threadMap != null) {
			synchronized (threadMap) {
				if (threadMap.size() > 0) {
					for (HttpThread thread : threadMap.values()) {
						if (thread != null) {
							thread.termiate();
						}
					}
				}
				threadMap.clear();
			}
		}
	}

	/**
	 * Removes and cancels only threads whose url equals serverurl; a terminated thread has a null
	 * url and is never matched again. Iterator.remove is used because removing through the map
	 * during a for-each would throw ConcurrentModificationException.
	 */
	public void stopConnect(String serverurl) {
		if (threadMap != null) {
			synchronized (threadMap) {
				Iterator<HttpThread> it = threadMap.values().iterator();
				while (it.hasNext()) {
					HttpThread httpThread = it.next();
					if (httpThread != null && serverurl != null
							&& serverurl.equals(httpThread.url)) {
						it.remove();
						httpThread.termiate();
					}
				}
			}
		}
	}

	/**
	 * Callback for upload progress, given the request's commandId and a percentage.
	 */
	public interface OnProgressListener {

		public void onProgressChange(int commandId, int percent);
	}

	/**
	 * One request per thread. run dispatches on isFileUpload to either the socket JSON post or the
	 * chunked upload. Every outcome is posted to callbackHandler rather than delivered on this
	 * worker thread.
	 */
	private class HttpThread extends Thread {

		private int commandId;// 操作号
		private String requestBody;// 提交内容
		private String url;
		private OnHttpResponseListener responseListener;
		private Object tag;// 回调标识
		/**
		 * Set at the start of run, cleared by termiate and at the end of run; polled by the
		 * length-query read loop and the chunk writers.
		 */
		private Boolean running = false;// 线程运行状态
		private HttpPost httpPost;// POST请求
		private OnProgressListener progressListener;// 进度监听
		private Boolean isFileUpload = false;// 是否为文件上传
		private String localFilePath;// 本地文件路径
		private String remoteFilePath;// 远程文件路径
		private Handler progressHandler;
		// 异步回调handler
		private Handler callbackHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (responseListener != null) {
						responseListener.onHttpRespondContent(commandId,
								msg.arg1, (String) msg.obj, null, tag);
					}
				} else if (msg.what == 2) {
					Exception ex = (Exception) msg.obj;
					if (responseListener != null) {
						responseListener.onException(commandId, ex, tag);// 回调监听
					}
				}
			}
		};

		/**
		 * JSON-post constructor: the file fields stay null and isFileUpload stays false.
		 */
		public HttpThread(int commandId, String url, String requestBody,
				OnHttpResponseListener responseListener, Object tag) {

			new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					if (progressListener != null) {
						int commandId = msg.arg1;
						int percent = msg.arg2;
						progressListener.onProgressChange(commandId, percent);
					}
				}
			};

			this.commandId = commandId;
			this.url = url;
			this.requestBody = requestBody;
			this.responseListener = responseListener;
			this.tag = tag;

		}

		/**
		 * Upload constructor: sets isFileUpload so run takes the upload path.
		 */
		public HttpThread(int commandId, String url, String requestBody,
				String filePath, String remoteFilePath,
				OnHttpResponseListener responseListener,
				OnProgressListener progressListener, Object tag) {

			new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					if (HttpThread.this.progressListener != null) {
						int commandId = msg.arg1;
						int percent = msg.arg2;
						HttpThread.this.progressListener.onProgressChange(commandId, percent);
					}
				}
			};

			this.commandId = commandId;
			this.url = url;
			this.requestBody = requestBody;
			this.responseListener = responseListener;
			this.progressListener = progressListener;
			this.tag = tag;
			localFilePath = filePath;
			isFileUpload = true;
			this.remoteFilePath = remoteFilePath;

		}

		/**
		 * Marks the thread stopped, drops the listener so pending callbacks are ignored, aborts
		 * the HttpPost if one was built, and clears url and requestBody.
		 */
		public void termiate() {
			this.setRunning(false);
			this.responseListener = null;
			if (httpPost != null) {
				httpPost.abort();
			}
			this.httpPost = null;
			url = null;
			requestBody = null;
			System.gc();
		}

		private boolean isRunning() {
			synchronized (running) {
				return this.running;
			}
		}

		public void setRunning(boolean running) {
			synchronized (this.running) {
				this.running = running;
			}
		}

		private void notifyException(Exception ex) {

			// Message.obtain reuses pooled messages; the handler's what 2 branch casts obj to
			// Exception.
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = ex;
			callbackHandler.sendMessage(msg);

		}

		private void notifyResponse(int code, String response) {

			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = code;
			msg.obj = response;
			callbackHandler.sendMessage(msg);

		}

		/**
		 * Appends one tab-separated line to log.txt in the photo directory: the command path, a
		 * value from CommonTools.errorUploadFormat(0), and the code. The path comes from
		 * KalaOKProtocol.getCommandURL(commandId), not from this thread's url.
		 */
		private void logError(int code) {
			String lurl = KalaOKProtocol.getCommandURL(commandId);
			String[] arr = lurl.split("/");
			if (arr.length > 4) {
				lurl = "/" + arr[arr.length - 2] + "/" + arr[arr.length - 1]; // 缩短提交协议长度
			}
			StringBuffer buf = new StringBuffer();
			buf.append(lurl).append("\t")
					.append(CommonTools.errorUploadFormat(0)).append("\t")
					.append(code);

			String errorMsg = buf.toString();

			String filepath = HomeConstant.getPhotoDir() + "/" + "log.txt";
			File file = new File(filepath);
			FileWriter fileWriter = null;
			BufferedWriter bw = null;
			try {
				fileWriter = new FileWriter(file, true);
				bw = new BufferedWriter(fileWriter);
				// The explicit CRLF plus newLine leaves a blank line after each entry.
				bw.write(errorMsg + "\r\n");
				bw.newLine();
				bw.close();
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Format order: resource path, host, port, body byte count, user id, time stamp. By the
		 * time it is formatted, host holds the resolved address; the trailing blank line ends the
		 * header block.
		 */
		private static final String HTTP_HEADER = "POST %s HTTP/1.1\r\nHost: %s:%d\r\nContent-Length: %d\r\nuserId: %s\r\n" +
				"timeStamp: %s\r\nContent-Type: application/json\r\nConnection: keep-alive\r\n\r\n";
		static final String TRAN_ENCODING = "Transfer-Encoding:";
		static final String CONTENT_LENGTH = "Content-Length:";
		static final String CONTENT_ENCODING = "Content-Encoding:";
		static final String TRAN_CHUNKED = "chunked";
		static final String G_ZIP = "gzip";

		/**
		 * Reads user_info.dat from the music directory as JSON and returns its m_user_id. Returns
		 * null when the file is blank or not valid JSON; optString gives an empty string when the
		 * key is absent.
		 */
		private static String getUserIDFromCache() {
			String userId = null;
			String userInfoFile = HomeConstant.getMusicDir() + "/user_info.dat";
			String userInfoJson = CommonTools.loadTextfile(userInfoFile);
			if (userInfoJson != null && !"".equals(userInfoJson.trim())) {

				try {
					JSONObject obj = new JSONObject(userInfoJson);
					userId = obj.optString("m_user_id");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return userId;
		}

		/**
		 * Validates url and prepares an HttpPost, held in the field that termiate aborts; the
		 * exchange itself is done by post over a raw socket.
		 */
		private void sendJsonPost() {
			if (url != null && !"".equals(url.trim())) {
				httpPost = new HttpPost(url);
				httpPost.setHeader("Content-Type",
						"application/json;charset=UTF-8");// 设置json编码格式
				HttpParams params = httpPost.getParams();
				if (params != null) {
					// 设置为false是因为在POST请求提交之前一直会返回Expect:100-continue
					params.setBooleanParameter(
							HttpProtocolParams.USE_EXPECT_CONTINUE, false);
				}
				httpPost.setHeader("Connection", "close");// 防止请求过多

				try {
					if (requestBody != null && requestBody.length() > 0) {
						httpPost.setEntity(new StringEntity(requestBody,
								HTTP.UTF_8));
					}

				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
					notifyException(e);
					return;
				}

				// The body is passed again because post writes its own bytes and does not use the
				// HttpPost entity.
				post(url, requestBody);

			} else {
				this.notifyException(new Exception("url error!"));
			}
		}

		/**
		 * Performs one HTTP/1.1 POST by hand and reports through callbackHandler. Every return
		 * path yields false, so the result reaches callers only through the listener. Codes sent
		 * to logError: -400 empty url, -402 unparsable url, -403 lookup failure, -404 I/O failure,
		 * -405 non-numeric status.
		 */
		public boolean post(String url, String body) {
			/* 检测URL */
			if (url == null || "".equals(url.trim())) {/* URL为空 不提交 */
				this.logError(-400);
				return false;
			}

			if (body == null) {
				body = "";
			}

			int port = 80; /* 端口 */
			int pos1 = 0; /* 起始位置 */
			int pos2 = 0; /* 结束位置 */
			String host = ""; /* 主机名称 */
			String resource = ""; /* 资源名称 */
			byte bfRequest[]; /* 用于发送请求的buf */
			byte bfResponse[]; /* 用于接收返回包体的buf */
			boolean isGzip = false; /* 是否进行GZIP压缩 */
			int byteCount = 0;

			try {
				url = new String(url.getBytes(), "UTF-8");
				body = new String(body.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				this.logError(-401);
				e.printStackTrace();
			}

			Socket socket = null;
			try {
				/* 提取主机、端口、资源 */
				pos1 = url.indexOf("http://") + 7;
				pos2 = url.indexOf("/", pos1);
				// Also rejects a url with no path after the host: pos2 is then -1, which is below
				// pos1.
				if (pos1 >= pos2) {
					this.logError(-402);
					this.notifyException(new Exception("url error!"));
					return false;
				}

				resource = url.substring(pos2);
				host = url.substring(pos1, pos2);
				if (host.contains(":")) {
					String[] items = host.split(":");
					host = items[0];
					port = Integer.parseInt(items[1]);
				}

				// Names that are not dotted quads are resolved here, so both the socket and the
				// Host header use the numeric address.
				if (!isIp(host)) {
					try {
						InetAddress byName = InetAddress.getByName(host);
						host = byName.getHostAddress();
					} catch (UnknownHostException e1) {
						this.logError(-403);
						e1.printStackTrace();
						// On lookup failure the host becomes the kalaok.fallback.ip system
						// property, or the built-in default when that is unset, and the request
						// still goes ahead.
						host = System.getProperty("kalaok.fallback.ip", "203.0.113.20"); // 域名解析失败时使用固定 IP
					}
				}

				socket = new Socket(host, port);
				DataInputStream is = new DataInputStream(
						socket.getInputStream());
				DataOutputStream os = new DataOutputStream(
						socket.getOutputStream());

				// getBytes uses the platform default charset; Content-Length is taken from this
				// same array, so the two agree.
				bfRequest = body.getBytes();

				String usrId = this.getUserIDFromCache();
				if (usrId == null) {
					usrId = "";
				}
				String tmStamp = CommonTools.dataFormat(0); // 时间戳

				String req = String.format(HTTP_HEADER, resource, host, port,
						bfRequest.length, usrId, tmStamp);

				byte[] bfHeader = req.getBytes();

				socket.setKeepAlive(true);
				os.write(bfHeader);
				if (bfRequest != null) {
					os.write(bfRequest);
				}

				String line;
				StringBuilder headerSB = new StringBuilder();
				StringBuilder bodySB = new StringBuilder();

				boolean isChunked = false;
				/* 读取返回码 */
				int retCode = 400;
				line = is.readLine();
				if (line != null) {
					headerSB.append(line + "\r\n");
					// For "HTTP/1.1 200 OK", begin is 8 and end is 12, so the substring " 200"
					// trims to 200.
					int begin = line.indexOf(" ");
					int end = line.indexOf(" ", begin + 1);
					if (begin < end) {
						String retStr = line.substring(begin, end).trim();
						if (AppTools.isNumeric(retStr)) {
							retCode = Integer.parseInt(retStr);
						} else {
							this.logError(-405);
						}
					}
				}
				/* 头事解释 */
				while ((line = is.readLine()) != null) {
					headerSB.append(line + "\r\n");
					if (line.length() == 0) {
						break;
					}

					if (line.startsWith(CONTENT_ENCODING)) {
						// 判断是否GZIP压缩
						String content = line.substring(
								CONTENT_ENCODING.length()).trim();
						if (G_ZIP.equalsIgnoreCase(content)) {
							isGzip = true;
						}
						continue;
					} else if (line.startsWith(TRAN_ENCODING)) {
						String value = line.substring(TRAN_ENCODING.length())
								.trim();
						if (TRAN_CHUNKED.equalsIgnoreCase(value)) {
							isChunked = true;
							break;
						} else {
							continue;
						}
					} else if (line.startsWith(CONTENT_LENGTH)) {
						byteCount = Integer.parseInt(line.substring(
								CONTENT_LENGTH.length()).trim());
						break;
					}
				}

				/* 无包体 */
				if (line == null || (isChunked == false && byteCount <= 0)) {
					os.close();
					is.close();
					socket.close();
					String ret = bodySB.toString();
					// Built inline with the same what 1 layout as notifyResponse.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = retCode;
					msg.obj = ret;
					callbackHandler.sendMessage(msg);

					return false;
				}

				/* 读取剩余头部 */
				while ((line = is.readLine()) != null) {
					if (line.startsWith(CONTENT_ENCODING)) {
						String content = line.substring(
								CONTENT_ENCODING.length()).trim();
						if (G_ZIP.equalsIgnoreCase(content)) {
							isGzip = true;
						}
					}
					headerSB.append(line + "\r\n");
					if (line.length() == 0) {
						break;
					}
				}

				// Each chunk starts with a hex size line, such as "1a" for 26 bytes. Its data is
				// read in pieces of up to 4096 bytes, capped at the bytes left; the CRLF after the
				// data is then read as an empty line. A zero size ends the body.
				if (isChunked) {
					int byteRead;
					int total = 0;
					String buf = null;
					ByteArrayOutputStream allOut = new ByteArrayOutputStream();
					byte[] chunkBuf = new byte[4096];

					/* 读Chunked编码长度 */
					while ((buf = is.readLine()) != null) {
						byteCount = Integer.parseInt(buf, 16);

						if (byteCount < 0) {
							throw new IOException("chunk size error");
						}
						if (byteCount == 0)
							break;

						total = 0;
						byteRead = 0;

						int blen = 4096;
						if (blen > byteCount) {
							blen = byteCount;
						}
						while (total < byteCount
								&& (byteRead = is.read(chunkBuf, 0, blen)) > 0) {
							allOut.write(chunkBuf, 0, byteRead);
							total += byteRead;
							blen = 4096;
							if (blen > byteCount - total) {
								blen = byteCount - total;
							}
						}

						/* 读 chunked \r\n*/
						buf = is.readLine();
						if (buf == null)
							break;
					}
					byte bfAll[] = allOut.toByteArray();

					// Decoding waits until all chunks are joined, since a gzip stream can span
					// chunk borders.
					if (bfAll.length > 0) {
						if (isGzip == false) {
							ByteArrayInputStream byteInput = new ByteArrayInputStream(bfAll);
							// InputStreamReader without a charset decodes with the platform
							// default.
							BufferedReader reader = new BufferedReader(new InputStreamReader(byteInput));
							char[] read = new char[4096];
							int count;
							while ((count = reader.read(read, 0, 4096)) > 0) {
								bodySB.append(read, 0, count);
							}
							reader.close();
							byteInput.close();
						} else {
							/* GZIP 解压缩 */
							ByteArrayInputStream byteInput = new ByteArrayInputStream(
									bfAll);
							GZIPInputStream gzipInput = new GZIPInputStream(
									byteInput);
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(gzipInput));
							char[] read = new char[4096];
							int cn;
							while ((cn = reader.read(read, 0, 4096)) > 0) {
								bodySB.append(read, 0, cn);
							}
							reader.close();
							gzipInput.close();
							byteInput.close();
						}
					}
				} else {
					// Reads exactly byteCount bytes, or until the stream ends; with Content-Length
					// 10000 the reads ask for 4096, 4096 and then 1808.
					int total = 0;
					int byteRead = 0;
					ByteArrayOutputStream responseOut = new ByteArrayOutputStream();
					byte[] readBuf = new byte[4096];
					int blen = 4096;
					if (blen > byteCount) {
						blen = byteCount;
					}

					while (total < byteCount
							&& (byteRead = is.read(readBuf, 0, blen)) > 0) {
						responseOut.write(readBuf, 0, byteRead);
						total += byteRead;
						blen = 4096;
						if (blen > byteCount - total) {
							blen = byteCount - total;
						}
					}
					bfResponse = responseOut.toByteArray();

					if (isGzip == false) {
						ByteArrayInputStream byteInput = new ByteArrayInputStream(
								bfResponse);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(byteInput));
						char[] read = new char[4096];
						int count;
						while ((count = reader.read(read, 0, 4096)) > 0) {
							bodySB.append(read, 0, count);
						}
						reader.close();
						byteInput.close();
					} else {
						/* GZIP 解压缩 */
						ByteArrayInputStream byteInput = new ByteArrayInputStream(
								bfResponse);
						GZIPInputStream gzipInput = new GZIPInputStream(
								byteInput);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(gzipInput));
						char[] read = new char[4096];
						int count;
						while ((count = reader.read(read, 0, 4096)) > 0) {
							bodySB.append(read, 0, count);
						}
						reader.close();
						gzipInput.close();
						byteInput.close();
					}
				}

				os.close();
				is.close();
				socket.close();
				String retString = bodySB.toString();
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = retCode;
				msg.obj = retString;
				callbackHandler.sendMessage(msg);

				return false;
			} catch (UnknownHostException e) {
				this.logError(-403);
				this.notifyException(e);
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				this.logError(-404);
				e.printStackTrace();
				this.notifyException(e);
				return false;
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/***
		 * 查询远程文件的长度
		 * 
		 * @param url
		 * @param remoteFilePath
		 * @return -1：参数异常；-2：构造json异常；-3：添加Entity异常；-4：返回错误的状态码；-5：json解析result
		 *         !=0；-6：解析响应结果异常；>=0：远程文件长度
		 */
		private long queryFileLength(String url, String remoteFilePath) {
			// Starts at -1, which is also the value left when the request fails with an I/O or
			// protocol error before the body is parsed.
			long fileLength = -1;
			
			if (url == null || "".equals(url.trim())
					|| url.equalsIgnoreCase("null")
					|| remoteFilePath == null
					|| "".equals(remoteFilePath.trim())
					|| remoteFilePath.equalsIgnoreCase("null")) {
				return fileLength;
			}

			// 构造json数据
			JSONObject obj = new JSONObject();

			try {
				obj.put("file_path", remoteFilePath);
			} catch (JSONException e) {
				e.printStackTrace();
				// 标示json串构造异常
				fileLength = -2;
			}

			if (fileLength == -2) {
				return fileLength;
			}

			String body = obj.toString();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type",
					"application/json;charset=UTF-8");// 设置json编码格式
			HttpParams params = httpPost.getParams();

			if (params != null) {
				// 设置为false是因为在POST请求提交之前一直会返回Expect:100-continue
				params.setBooleanParameter(
						HttpProtocolParams.USE_EXPECT_CONTINUE, false);
			}
			httpPost.setHeader("Connection", "close");// 防止请求过多

			try {
				httpPost.setEntity(new StringEntity(body, HTTP.UTF_8));
			} catch (UnsupportedCharsetException e1) {
				e1.printStackTrace();
				// 标示添加Entity时的异常
				fileLength = -3;
				return fileLength;
			}

			// A new client per query; the finally block shuts its connection manager down on every
			// path.
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();

			if (httpParams != null) {
				// 读取超时
				HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIME_OUT);
				// 连接超时
				HttpConnectionParams.setConnectionTimeout(httpParams,
						HTTP_TIME_OUT);
			}

			try {
				HttpResponse response = client.execute(httpPost);
				int responseCode = response.getStatusLine() != null ? response
						.getStatusLine().getStatusCode() : -1;
				if (responseCode != HttpStatus.SC_OK) {
					// 返回错误的状态码
					fileLength = -4;
					return fileLength;
				}

				InputStream inputStream = null;
				HttpEntity entity = response.getEntity();
				response.getAllHeaders();
				String encondingPattern = null;

				if (entity != null && entity.getContentEncoding() != null) {
					encondingPattern = entity.getContentEncoding().getValue();
				}

				if (entity != null) {
					String line = null;
					StringBuffer buffer = new StringBuffer();
					if ("gzip".equalsIgnoreCase(encondingPattern)) {
						inputStream = new GZIPInputStream(entity.getContent());
					} else {
						inputStream = entity.getContent();
					}

					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					char[] randomChar = new char[4096];
					int n = 0;

					// Stops reading early once termiate clears running; the partial text is then
					// parsed as it stands.
					while (this.isRunning()) {
						if ((n = inputStreamReader.read(randomChar)) <= 0) {
							break;
						}

						buffer.append(randomChar, 0, n);
					}

					line = buffer.toString();

					if (line != null && !"".equals(line.trim())
							&& !line.equalsIgnoreCase("null")) {
						JSONObject resultObj;
						try {
							resultObj = new JSONObject(line);
							
							// getInt throws JSONException when result is missing, which yields -6
							// rather than -5.
							if (resultObj.getInt("result") == 0) {
								fileLength = resultObj.getLong("file_length");
							} else {
								// 标志响应结果异常
								fileLength = -5;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// 标示解析响应结果异常
							fileLength = -6;
						}
					}
					
					inputStream.close();
					inputStreamReader.close();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}

			return fileLength;
		}

		/***
		 * 上传文件内容的分块
		 * 
		 * @param url
		 * @param file
		 * @param requestBody
		 * @param offset
		 * @param if_finish
		 * @return 0：正确
		 *         ；-0x00c：向输出流写数据时线程已停止；-0x00d：返回码异常
		 *         ；-0x00e：文件不存在；-0x00f：URL异常；-0x010：分块上传时IO异常
		 *         ；其余为writeFileChunk的返回值
		 */
		private int uploadChunk(String url, File file, String requestBody,
				long offset, boolean if_finish) {
			// 分块上传结果
			int uploadResult = 0;
			// A new random UUID boundary for each chunk request.
			String BOUNDARY = UUID.randomUUID().toString();
			String CONTENT_TYPE = "multipart/form-data";
			String fileKey = "file0";
			String PREFIX = "--";
			String LINE_END = "\r\n";
			String CHARSET = "UTF-8";
			URL jsonUrl;
			RandomAccessFile randomAccessFile = null;
			DataOutputStream ds = null;
			try {
				jsonUrl = new URL(url);
				// Kept in the field, so after the loop in uploadFile this holds the last chunk's
				// connection, whose response body is read there.
				connection = (HttpURLConnection) jsonUrl.openConnection();
				connection.setReadTimeout(HTTP_TIME_OUT);
				connection.setDoInput(true);// 允许输入流
				connection.setDoOutput(true);// 允许输出流
				connection.setUseCaches(false);// 不允许使用缓存
				connection.setRequestMethod("POST");// 请求方式
				connection.setRequestProperty("Connection", "keep-alive");
				connection.setRequestProperty("Charsert", CHARSET);// 设置编码
				connection.setRequestProperty("Content-Type", CONTENT_TYPE
						+ ";boundary=" + BOUNDARY);

				if (file.exists()) {
					StringBuffer sb = new StringBuffer();

					// Only the final chunk's JSON part gets if_finish set to 1; a requestBody that
					// is not valid JSON is sent unchanged.
					if (if_finish) {

						try {
							JSONObject jsonObject = new JSONObject(requestBody);
							jsonObject.put("if_finish", 1);
							requestBody = jsonObject.toString();
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						
					}
					
					// Body layout: boundary, then the "data" part with the JSON, then another
					// boundary. Then come the "file0" part headers and a blank line, the file
					// bytes, a CRLF, and the closing boundary with trailing dashes.
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					
					/*
					 * 字段：json
					 */
					sb.append(
							"Content-Disposition: form-data; name=\"data\""
									+ LINE_END).append(
							"Content-Type: text/plain; charset=" + CHARSET
									+ LINE_END);
					sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
					sb.append(LINE_END);
					sb.append(requestBody).append(LINE_END); // append json

					byte[] bytes = sb.toString().getBytes();

					/*
					 * 字段：file0
					 */
					StringBuffer fileHead = new StringBuffer();
					fileHead.append("Content-Disposition: form-data; name=\""
							+ fileKey + "\"; ").append(
							"filename=\"" + file.getName() + "\"" + LINE_END);
					fileHead.append("Content-Type: application/octet-stream; charset="
							+ CHARSET + LINE_END);
					byte[] fileHeadByte = (PREFIX + BOUNDARY + LINE_END
							+ fileHead.toString() + LINE_END).getBytes();

					OutputStream outputStream = connection.getOutputStream();
					ds = new DataOutputStream(outputStream);
					ds.write(bytes);
					ds.write(fileHeadByte);

					randomAccessFile = new RandomAccessFile(
							file, "r");
					// 将分块内容写进流中，检测uploadStatus
					uploadResult = writeFileChunk(ds, randomAccessFile, file,
							offset);

					/*
					 * 当uploadStatus==0,说明此次分块上传完毕，进行下一次分块上传
					 */
					if (uploadResult == 0) {
						/*
						 * 结束分隔线 --boundary--
						 */
						byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
								.getBytes(); // 定义最后数据分隔线

						// If the thread was stopped while writing, the closing boundary is skipped
						// and the result becomes -0x00c. The response code is still checked, and a
						// non-200 reply overrides that with -0x00d.
						if (isRunning()) {
							ds.write(LINE_END.getBytes());
							ds.write(end_data);
						} else {
							uploadResult = -0x00c;
						}

						ds.flush();

						// 检测返回的responsecode，200为正常返回，其余均为异常
						if (connection.getResponseCode() != HttpStatus.SC_OK) {
							// 返回的responsecode异常
							uploadResult = -0x00d;
						}
					}

					randomAccessFile.close();
					ds.close();
					outputStream.close();
				} else {
					// 文件不存在
					uploadResult = -0x00e;
				}
			} catch (MalformedURLException e) {
				uploadResult = -0x00f;
				e.printStackTrace();
			} catch (IOException e) {
				uploadResult = -0x010;
				e.printStackTrace();
				try {
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					if (ds != null) {
						ds.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Disconnects only on I/O failure; on success the connection stays open so
				// uploadFile can read its response.
				if (connection != null) {
					connection.disconnect();
				}
			}
			return uploadResult;
		}

		/***
		 * 文件内容分块写入到流中
		 * 
		 * @param outputStream
		 * @param randomAccessFile
		 * @param file
		 * @param start
		 * @return 0：正确；-111：读写异常；-112：文件下标为负数
		 *         ；-113：按4096字节读取的循环被中断
		 */
		private int writeFileChunk(OutputStream outputStream,
				RandomAccessFile randomAccessFile, File file, long start) {
			// 检测分块内容写入是否正确
			int uploadStatus = 0;
			// end is the byte count for this chunk: 200 KB, or whatever remains of the file after
			// start.
			long end = 0;
			long length = 200 * 1024;

			try {
				long fileLength = file.length();

				// For a 512000-byte file with start 409600, end is 102400: exactly 25 full
				// 4096-byte reads and no tail. With end 10000 there are two full reads and a
				// 1808-byte tail.
				if (length + start > fileLength) {
					end = fileLength - start;
				} else {
					end = length;
				}

				if (start >= 0) {
					// 文件读取的偏移量
					randomAccessFile.seek(start);
					// 文件读取总量
					long totalLength = 0;
					// 每次读取到的文件长度
					int len = -1;
					// 文件写入流
					byte[] bytes = new byte[4096];

					// 文件读取总量+单次读取的文件长度不能大于end值
					while (totalLength + bytes.length <= end) {
						len = randomAccessFile.read(bytes, 0, bytes.length);

						// 当len=-1时说明文件读取完毕
						if (len != -1) {
							totalLength += len;
							outputStream.write(bytes, 0, len);
						}

						// Checked after each block, so termiate stops the upload within one
						// 4096-byte write.
						if (!isRunning()) {// 中断
							uploadStatus = -113;
							break;
						}
					}

					// 如果totalLength<end说明读取剩余的字节
					if (isRunning() && totalLength < end) {
						len = randomAccessFile.read(bytes, 0,
								(int) (end - totalLength));
						outputStream.write(bytes, 0, len);
					}
				} else {
					uploadStatus = -112;
				}
			} catch (Exception e) {
				// 读写异常
				uploadStatus = -111;
				e.printStackTrace();
			}

			return uploadStatus;
		}

		/***
		 * multipart上传文件
		 * 
		 * @param url
		 * @param filePath
		 * @param remoteFilePath
		 * @param bodyJsonStr
		 */
		private void uploadFile(String url, String filePath,
				String remoteFilePath, String bodyJsonStr) {

			/*
			 * 分块上传结果；参数或文件异常时为 -1101 ~ -1103
			 */
			int uploadFileCode = 0;
			/*
			 * 远程文件长度：<0代表查询异常，>=0代表远程文件长度
			 */
			long fileLength = -1;

			// The string "null", in any case, counts as missing, as do null and blank values.
			if (url != null && !"".equals(url.trim())
					&& !url.equalsIgnoreCase("null") && filePath != null
					&& !"".equals(filePath.trim())
					&& !filePath.equalsIgnoreCase("null")
					&& remoteFilePath != null
					&& !"".equals(remoteFilePath.trim())
					&& !remoteFilePath.equalsIgnoreCase("null")) {

				File file = new File(filePath);

				if (file.exists()) {
					// The server's current length for the remote path becomes the resume offset;
					// with 204800 bytes already stored, the upload starts at the second 200 KB
					// block.
					fileLength = queryFileLength(url, remoteFilePath);

					if (fileLength >= 0) {// 远程文件查询长度正常
						/*
						 * 远程文件长度查询无异常，则开始分块上传
						 */

						long validPackLength = 200 * 1024;
						long upos = 0;
						long filesize = 0;

						filesize = file.length();
						upos = fileLength;

						boolean if_finish;

						// With a 450000-byte file and remote length 0, chunks start at 0, 204800
						// and 409600. Only the last meets 204800 + upos >= 450000, so only it
						// carries if_finish. The loop stops at the first nonzero chunk result.
						while (upos < filesize) {

							if (validPackLength + upos >= filesize) {
								if_finish = true;
							} else {
								if_finish = false;
							}

							uploadFileCode = uploadChunk(url, file, bodyJsonStr,
									upos, if_finish);

							/*
							 * uploadStatus判断该次分块上传是否异常
							 */
							if (uploadFileCode != 0) {
								break;
							}
							upos += validPackLength;
						}

						// With a zero result, connection is null only when no chunk was sent,
						// which happens when the remote length already reaches the local file
						// size.
						if (uploadFileCode == 0 && connection == null) {
							notifyResult(2, 0, 0, new Exception(
									"远程文件长度不小于本地文件长度"));
						} else if (uploadFileCode == 0) {
							try {
								// 获取返回的responsecode，200正常返回
								int responseCode = connection.getResponseCode();

								if (responseCode == HttpStatus.SC_OK) {
									InputStream inputStream;

									if ("GZIP"
											.equalsIgnoreCase(connection
													.getContentEncoding())) {
										inputStream = new GZIPInputStream(
												connection.getInputStream());
									} else {
										inputStream = connection
												.getInputStream();
									}

									InputStreamReader inputStreamReader = new InputStreamReader(
											inputStream);
									char[] randomChar = new char[4096];
									int n = 0;
									StringBuffer sbResult = new StringBuffer();

									// 读取返回包体的内容，并写入sbResult中
									while ((n = inputStreamReader
											.read(randomChar)) != -1) {
										sbResult.append(randomChar, 0, n);
									}

									notifyResult(1, responseCode, 0,
											sbResult.toString());
								} else {
									// 返回的responsecode异常
									notifyResult(2, responseCode, 0,
											new Exception("返回码不正确"));
								}
							} catch (IOException e) {
								notifyResult(2, 0, 0, e);
								e.printStackTrace();
							}
						} else {
							// arg1 carries the chunk error code, but callbackHandler's what 2
							// branch passes only the Exception to the listener.
							notifyResult(2, uploadFileCode, 0, new Exception(
									"分块上传失败"));
						}
					} else {
						// 远程文件查询长度报错
						uploadFileCode = -1101;
						notifyResult(2, uploadFileCode, 0, new Exception(
								"文件长度查询异常"));

						return;
					}
				} else {// 上传的文件不存在
					uploadFileCode = -1102;
					notifyResult(2, uploadFileCode, 0, new Exception("上传的文件不存在"));

					return;
				}
			} else {
				// 主要是上传地址、远程文件地址、本地文件地址异常
				uploadFileCode = -1103;
				notifyResult(2, uploadFileCode, 0, new Exception(
						"上传地址或者远程路径或者文件路径异常"));
				return;
			}
		}

		/***
		 * 异步回调
		 * 
		 * @param what
		 * @param arg1
		 * @param arg2
		 * @param obj
		 */
		private void notifyResult(int what, int arg1, int arg2, Object obj) {
			// what 1 and 2 match the two cases callbackHandler handles; any other value is ignored
			// there.
			if (callbackHandler != null) {
				Message msg = Message.obtain();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				callbackHandler.sendMessage(msg);
			}
		}

		private final static long UPLOAD_BLOCK = 200 * 1024;// 上传文件包长
		private long offset;// 文件上传下标
		/**
		 * Written by uploadChunk, which opens a new connection per chunk, and read by uploadFile
		 * for the final reply; null until the first chunk is sent.
		 */
		private HttpURLConnection connection;

		@Override
		public void run() {
			// Set before dispatch so the polling loops run, and cleared afterwards so isRunning
			// reports false once the request is done.
			this.setRunning(true);
			if (isFileUpload) {
				uploadFile(url, localFilePath, remoteFilePath, requestBody);
			} else {
				sendJsonPost();
			}
			setRunning(false);
		}
	}

	/**
	 * Walks every network interface and each of its addresses in order. A SocketException yields
	 * null silently; other I/O errors are printed first.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					// Only the first non-loopback address that answers within 100 ms counts. The
					// value returned is that of the address that passed the check. Returns null if
					// there is none or on error.
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress.isReachable(100)) {
						InetAddress local;
						try {
							// Only the failure of getLocalHost affects the result: if it throws,
							// null is returned even though a reachable address was found.
							local = InetAddress.getLocalHost();
						} catch (UnknownHostException e) {
							e.printStackTrace();
							return null;
						}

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

	/**
	 * * 判断是否为合法IP *
	 * 
	 * @return 是否为合法IP *
	 */
	public static boolean isIp(String ipAddress) {

		String ip = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";

		if (ipAddress.matches(ip)) {

			String[] ipArray = ipAddress.split("\\.");

			if (Integer.parseInt(ipArray[0]) >= 255
					|| Integer.parseInt(ipArray[1]) >= 255
					|| Integer.parseInt(ipArray[2]) >= 255
					|| Integer.parseInt(ipArray[3]) >= 255) {

				return false;
			} else {
				return true;
			}

		} else {
			return false;
		}
	}
}
