/*
 * Runs HTTP requests on background threads and hands the results back through Android Handlers.
 * Each public postHttp or getHttp call goes to a startPost or startGet overload. That overload
 * terminates any HttpThread already registered under the same URL in threadMap, registers a new
 * one and starts it on a new Thread. HttpThread.run picks one path from the fields its constructor
 * filled: a chunked, resumable file upload, a single multipart request carrying every file, a POST
 * through DefaultHttpClient, or a GET. Results and exceptions are wrapped in MessageData and sent
 * to m_handlerPost, which calls the OnHttpPostListener on the thread that built this HttpComm,
 * while upload progress flows through OnProgressHandler to the OnProgressListener. The proxy
 * settings chosen in the constructor and the progress listener are shared by every thread this
 * instance starts.
 */
package com.torrono.imusic.kalaok.comm;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步http连接方式
 */
public class HttpComm {
	/**
	 * Timeout in milliseconds, 60 seconds, set on the HttpClient params and on the
	 * HttpURLConnection read and connect timeouts of the request paths below.
	 */
	public final int HTTP_TIME_OUT = 60 * 1000;
	/**
	 * Largest number of file bytes sent in one chunked request, 204800. uploadFormFile caps each
	 * chunk at this size, and run() uses it to decide which chunk is the last one.
	 */
	public final int UPLOAD_BLOCK = 200 * 1024;
	/**
	 * Set only by the constructor, and only on devices below JELLY_BEAN_MR1. When true, each
	 * request path routes through proxyHost on port 80.
	 */
	private boolean useProxy = false;
	/**
	 * Filled as a side effect of getApnType when the APN user matches one of its three prefixes.
	 * The constructor sets useProxy to true only in those same cases, so the proxy is never used
	 * with this empty value.
	 */
	private String proxyHost = "";
	/**
	 * Set by the multipart postHttp overload and read when a progress message is delivered, so a
	 * later call replaces the listener for every thread of this instance.
	 */
	private OnProgressListener progressListener = null;
	/**
	 * Created by the multipart postHttp on the calling thread, so progress callbacks run on that
	 * thread's looper. It is null when no progress listener was given, and the upload loops then
	 * send nothing.
	 */
	OnProgressHandler progressHandler = null;

/**
 * Receives byte counts. In the chunked upload, current is the running offset in the file and max
 * is the file length. In the all-files upload, both values are per file.
 */
public interface OnProgressListener {
    public void onProgressChange(final int current, final int max);
}

/**
 * Passes arg1 and arg2 of each queued message to progressListener. It reads the listener at
 * delivery time, not when the message was sent.
 */
private class OnProgressHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        if (progressListener != null) {
            int current = msg.arg1;
            int max = msg.arg2;
            progressListener.onProgressChange(current, max);
        }
    }
}

/**
 * Payload of messages sent to m_handlerPost. It holds the request command, the HTTP status code,
 * the listener captured when the message was built, and either an Exception or the response
 * String.
 */
protected class MessageData {
    public int code;
    public int command;
    public OnHttpPostListener l;
    public Object object;
}

/**
 * Keyed by URL, so at most one HttpThread is registered per URL; a new request for the same URL
 * terminates the old one. Every access synchronizes on the map itself.
 */
private HashMap<String, HttpThread> threadMap = new HashMap<String, HttpThread>();
/**
 * Created with no Looper argument, so it is bound to the thread that constructs HttpComm, and all
 * OnHttpPostListener callbacks run there.
 */
public Handler m_handlerPost = new Handler() {
	/**
	 * 接收到http线程消息后的处理。
	 */
	
    @Override
    public void handleMessage(Message msg) {
        // Uses an exact class check, so messages whose obj is any other type are ignored.
        if (msg.obj.getClass() != MessageData.class) {
            return;
        }
        MessageData data = (MessageData)msg.obj;
        // The listener is the one captured when the message was built. Messages built after
        // termiate cleared the thread's listener carry null and are dropped here.
        OnHttpPostListener listener = data.l;
        if (listener == null) {
            return;
        }
        // MSG_EXCEPTION goes to onException; MSG_CONTENT goes to onHttpRespondContent with the
        // status code and either the body or the reason phrase.
        if (msg.what == MSG_EXCEPTION) {
            if (data.object != null && data.object instanceof Exception) {
            	listener.onException(data.command, (Exception)(data.object));
            }
        } else if (msg.what == MSG_CONTENT) {
            // A null payload is dropped, for example when getResponseMessage returned null for a
            // non-200 reply.
            if (data.object != null && data.object.getClass() == String.class) {
            	listener.onHttpRespondContent(data.command, data.code, (String)(data.object));
            }
        }
    }
};
/**
 * Carries one request from start to finish on its own Thread. Which of the three constructors
 * filled the fields decides the path run() takes, and termiate, called from another thread, stops
 * it by clearing running and releasing the fields.
 */
protected class HttpThread implements Runnable {
    /**
     * Kept as a field for two reasons: termiate can disconnect it, and run() reads the final
     * chunk's response through it after uploadFormFile returns.
     */
    private HttpURLConnection connection; //设置连接
    /**
     * Offset in the file of the next byte to upload. reportFilePath sets it to the server's
     * file_length when result is 0 and to 0 otherwise, and uploadFormFile advances it by each byte
     * written. It is one field for the whole thread, so each file gets a fresh value from
     * reportFilePath.
     */
    private long bytesSent = 0;
    /**
     * Length of the file being uploaded, used as the denominator for progress and in the
     * last-block test in run().
     */
    private long totalBytes = 0; //上传文件大小
    /**
     * Chosen in run() when fewer than UPLOAD_BLOCK bytes remain. uploadFormFile then adds
     * if_finish to the data field, and the chunk loop ends after that pass.
     */
    private boolean lastBlock = false; //是否已经上传结束
    /**
     * Set by uploadFormFile on a non-200 status or any I/O error. It ends the chunk loop in run()
     * and skips reading the final response.
     */
    private boolean failed = false; //标志是否失败
    /**
     * Copied from the multiFiles argument. True selects the reported, chunked upload of each file;
     * false selects uploadAllFiles, one request with every file whole.
     */
    private boolean uploadFiles = false;
    private int command = 0;
    private String url = null;
    private Cookie cookie = null;
    private List<NameValuePair> nameValuePairs = null;
    private OnHttpPostListener listener = null;
    private String body = null;
    /**
     * Chooses submitPost when true and handleGet when false; run() checks it only when the
     * multipart path is not taken.
     */
    private boolean post = true;
    private HttpGet getRequest = null;
    private HttpPost postRequest = null;
    /**
     * Set only by the multipart constructor; run() takes the upload paths only when this is true
     * and formFields is non-null.
     */
    private boolean multipart = false;
    /**
     * Read and written under synchronized(this) through isRunning and setRunning, except in
     * pushContentMessage, which reads it directly.
     */
    private Boolean running = false;
    private Context context = null;
	private Map<String, String> formFields;
	// 文件列表
	private Map<String, File> files;


    /**
     * Keeps references to the caller's maps rather than copies, so termiate's clear() empties the
     * caller's formFields and files maps.
     */
    public HttpThread(Context context, int command, String url, Cookie cookie, 
    		Map<String, String> formFields, Map<String, File> files, 
    		boolean multiFiles, OnHttpPostListener listener) {
        this.context = context;
        this.command = command;
        this.url = url;
        this.cookie = cookie;
        this.listener = listener;
        this.multipart = true;
		this.formFields = formFields;
        this.files = files;
        this.uploadFiles = multiFiles;
    }

    /**
     * For a raw body, such as a JSON string, which submitPost sends when nameValuePairs is null.
     */
    public HttpThread(Context context, boolean post, int command, String url, Cookie cookie, 
            String body, OnHttpPostListener listener) {
        this.context = context;
        this.command = command;
        this.url = url;
        this.cookie = cookie;
        this.body = body;
        this.listener = listener;
        this.post = post;
    }

    /**
     * For name-value pairs, which submitPost sends as a URL-encoded form and handleGet appends as
     * a query string.
     */
    public HttpThread(Context context, boolean post, int command, String url, Cookie cookie, 
            List<NameValuePair> nameValuePairs, OnHttpPostListener listener) {
        this.context = context;
        this.command = command;
        this.url = url;
        this.cookie = cookie;
        this.nameValuePairs = nameValuePairs;
        this.listener = listener;
        this.post = post;
    }

    /**
     * 终止连接
     */
    public void termiate() {
        // Clears running first so the worker's loops stop at their next isRunning check. It then
        // nulls listener so pushContentMessage sends nothing more, and exception messages sent
        // later are dropped by m_handlerPost. Next it aborts the HttpClient request or disconnects
        // the HttpURLConnection, and finally it clears the collections passed in by the caller.
        setRunning(false);

        listener = null;

        if (getRequest != null) {
            getRequest.abort();
        }
        getRequest = null;
        if (postRequest != null) {
            postRequest.abort();
        }
        postRequest = null;
        if (connection != null) {
        	connection.disconnect();
        }
        connection = null;
        if (nameValuePairs != null) {
            nameValuePairs.clear();
        }
        nameValuePairs = null;
		if (formFields != null) {
			formFields.clear();
		}
		formFields = null;
		if (files != null) {
			files.clear();
		}
		files = null;
        url = null;
        cookie = null;
        body = null;
        System.gc();
    }

    /**
     * Synchronized so the worker sees a stop made from another thread, such as startPost,
     * stopConnect or removeThread calling termiate.
     */
    protected boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    public void setRunning(boolean run) {
        synchronized (this) {
            running = run;
        }
    }

    /**
     * Used in finally blocks so a failing close is logged instead of replacing the exception
     * already being handled.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends even after termiate; in that case data.l is null and m_handlerPost drops the message.
     */
    protected void pushExecptionMessage(Exception e) {
        if (m_handlerPost != null) {
            Message msg = m_handlerPost.obtainMessage();
            MessageData data = new MessageData();
            data.code = 0;
            data.command = this.command;
            data.l = this.listener;
            data.object = e;
            msg.what = MSG_EXCEPTION;
            msg.obj = data;
            m_handlerPost.sendMessage(msg);
        }
    }

    protected void pushContentMessage(int code, String content) {
        // Content is sent only while the thread is running and still has a listener, so a body
        // read after termiate is discarded.
        if (m_handlerPost != null && listener != null && running == true) {
            Message msg = m_handlerPost.obtainMessage();
            MessageData data = new MessageData();
            data.code = code;
            data.command = this.command;
            data.l = this.listener;
            data.object = content;
            msg.what = MSG_CONTENT;
            msg.obj = data;
            m_handlerPost.sendMessage(msg);
        }
    }

    /**
     * Sends a POST through a new DefaultHttpClient and delivers the response to the listener. It
     * then unregisters itself through removeThread, which also calls termiate on this thread.
     */
    private void submitPost() {
        if (url == null || "".equals(url)) {
            return;
        }
        postRequest = new HttpPost(url);

        // A missing or empty URL returns without sending any message, so the caller's listener
        // hears nothing.
        if (postRequest == null) {
            return;
        }

        // 设置content type
    	postRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
        HttpParams requestParams = postRequest.getParams();
        if (requestParams != null) {
            // With Expect: 100-continue off, the body goes out with the headers without waiting
            // for an interim reply from the server.
            requestParams.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        }

    	// 设置连接方式为短连接,Connection:close
        if (postRequest == null) {
            return;
        }
        postRequest.setHeader("Connection", "close");
        HttpEntity postEntity = null;
        try {
            // Pairs take priority over body. An empty body adds no entity, so the POST goes out
            // without a payload.
            if (nameValuePairs != null) {
                postEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                postRequest.setEntity(postEntity);
            } else if (body != null && body.length() > 0) {
                postEntity = new StringEntity(body, HTTP.UTF_8);
                postRequest.setEntity(postEntity);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            postEntity = null;
            pushExecptionMessage(e);
            return;
        }

        // A new client for each request means its cookie store holds only the cookie passed in, if
        // any.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // The proxy is reached on port 80 over plain http.
        if (useProxy) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, 80, "http"));
        }
        // HTTP_TIME_OUT is used as both the connect timeout and the read timeout.
        HttpConnectionParams.setSoTimeout(params, HTTP_TIME_OUT);
        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIME_OUT);
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIME_OUT); 
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIME_OUT);
        if (cookie != null) {
            client.getCookieStore().addCookie(cookie);                        
        }
        try {
            if (postRequest == null) {
                return;
            }
            HttpResponse response = client.execute(postRequest);
            int code = response.getStatusLine().getStatusCode();
            String content = "";
            // Only a 200 reply has its body read. Any other status delivers the reason phrase as
            // content, together with the real status code.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity m_httpEntity = response.getEntity();
                String m_sContentEncoding = "";
                if (m_httpEntity != null) {
                    if (m_httpEntity.getContentEncoding() != null) {
                        m_sContentEncoding = m_httpEntity.getContentEncoding().getValue();
                    }
                }
                StringBuffer sb = new StringBuffer();
                
                InputStream m_inputStream = m_httpEntity.getContent();
                // The stream is unwrapped only when the entity's Content-Encoding header says
                // gzip, compared without regard to case.
                if ("gzip".equalsIgnoreCase(m_sContentEncoding)) {
                    m_inputStream = new GZIPInputStream(m_inputStream);
                }
                // The reader is built without a charset, so bytes are decoded with the platform
                // default.
                InputStreamReader streamReader = new InputStreamReader(m_inputStream);
                char[] buffer = new char[4096];
                int readSize = 0;
                // A stop ends the read early; pushContentMessage then drops the partial text
                // because running is false.
                while (isRunning() && (readSize = streamReader.read(buffer)) > 0) {
                    sb.append(buffer, 0, readSize);
                }
                content = sb.toString();
                m_inputStream.close();
                m_inputStream = null;
                streamReader.close();
                streamReader = null;
            } else {
                content = response.getStatusLine().getReasonPhrase();
            }
            pushContentMessage(code, content);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            pushExecptionMessage(e);
        } catch (IOException e) {
            e.printStackTrace();
            pushExecptionMessage(e);
        }
        // Skipped once stopped, because the map entry for this URL may by then belong to a newer
        // thread, and removeThread would terminate it.
        if (isRunning()) {
            removeThread(url);
        }
        postRequest = null;
    }

	/**
	 * Posts {"file_path": path} to the CMD_GET_FILE_LENGTH URL and sets bytesSent from the reply
	 * so the upload resumes where the server left off. For example,
	 * {"result":0,"file_length":409600} gives bytesSent 409600, while any other result gives 0. It
	 * returns true only when the reply parses as JSON with an int result; otherwise it sends an
	 * exception message and returns false, and run() then skips that file.
	 */
	private boolean reportFilePath(String path) {
		boolean success = false;

		// 上报作品路径
		String url = KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_GET_FILE_LENGTH); // 上报作品路径
		
		// Without a report URL nothing is sent and the file is skipped by run().
		if (url == null || "".equals(url.trim())) {
			return success;
		}

		JSONObject objCreateFile = new JSONObject();
		try {
			// If works_path was missing, path is null and org.json's put removes the key, so the
			// body is sent as {}.
			objCreateFile.put("file_path", path);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
		String body = objCreateFile.toString();

		postRequest = new HttpPost(url); // 存放服务器地址

		// 设置content type
		postRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
		HttpParams requestParams = postRequest.getParams();
		if (requestParams != null) {
			requestParams.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		}

		// 设置连接方式为短连接,Connection:close
		postRequest.setHeader("Connection", "close");
		HttpEntity postEntity = null;
		try {
			// In the multipart constructor nameValuePairs stays null, so the JSON body below is
			// what gets sent.
			if (nameValuePairs != null) {
				postEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
				postRequest.setEntity(postEntity);
			} else if (body != null && body.length() > 0) {
				postEntity = new StringEntity(body, HTTP.UTF_8);
				postRequest.setEntity(postEntity);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			postEntity = null;
			pushExecptionMessage(e);
			return success;
		}

		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		if (useProxy) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, 80, "http"));
		}
		//设定超时（关键代码）
		HttpConnectionParams.setSoTimeout(params, HTTP_TIME_OUT);
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIME_OUT);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIME_OUT); 
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIME_OUT);
		if (cookie != null) {
			client.getCookieStore().addCookie(cookie);                        
		}

		try {
			if (postRequest == null) {
				return success;
			}
			// Uses the thread's cookie and proxy settings, and the same postRequest field that
			// termiate aborts.
			HttpResponse response = client.execute(postRequest);

			String content = "";
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity m_httpEntity = response.getEntity();
				String m_sContentEncoding = "";
				if (m_httpEntity != null) {
					if (m_httpEntity.getContentEncoding() != null) {
						m_sContentEncoding = m_httpEntity.getContentEncoding().getValue();
					}
				}
				StringBuffer sb = new StringBuffer();
				InputStream m_inputStream = m_httpEntity.getContent();
				if ("gzip".equalsIgnoreCase(m_sContentEncoding)) {
					m_inputStream = new GZIPInputStream(m_inputStream);
				}
				InputStreamReader streamReader = new InputStreamReader(m_inputStream);
				char[] buffer = new char[4096];
				int readSize = 0;
				while (isRunning() && (readSize = streamReader.read(buffer)) > 0) {
					sb.append(buffer, 0, readSize);
				}
				content = sb.toString();
				m_inputStream.close();
				m_inputStream = null;
				streamReader.close();
				streamReader = null;

				System.gc();
			} else {
				// A non-200 reply leaves the reason phrase as content. It is not JSON, so parsing
				// fails and the attempt is reported as an exception.
				content = response.getStatusLine().getReasonPhrase();
			}
			// content为返回的json串 处理返回数据
			if (content != null) {
				JSONObject jsondata = null;
				try {
					jsondata = new JSONObject(content);
					// getInt and getLong throw JSONException when the key is missing or not a
					// number; that is reported and the method returns false.
					int result = jsondata.getInt("result");
					if (result == 0) {
						this.bytesSent = jsondata.getLong("file_length");	
					} else {
						this.bytesSent = 0;
					}
					success = true;
				} catch (org.json.JSONException e) {
					pushExecptionMessage(e);
					e.printStackTrace(); 	    			
				}
			}
		} catch (ClientProtocolException e) {
			pushExecptionMessage(e);
			e.printStackTrace();
		} catch (IOException e) {
			pushExecptionMessage(e);
			e.printStackTrace();
		}
		if (isRunning()) {
			removeThread(url);
		}
		postRequest = null;
		return success;
	}

	// file 文件
	// lastBlock 是否为最后一块
	// bytesSent 本次最多发送的字节数
	private boolean uploadFile(File file, boolean lastBlock, long bytesSent) {
		// Sends part of a file as one multipart POST: the form fields from getFormDataBytes, a
		// part header named file0, the file bytes chosen by writeFileData, then the closing
		// boundary. It returns true only when the server answers 200, and on any exception it
		// sends an exception message and returns false.
		boolean success = false;

		// A random UUID boundary is made for each request.
		String BOUNDARY = UUID.randomUUID().toString(); // 常量
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		String CHARSET = HTTP.UTF_8;

		int res = -1;
		OutputStream outputStream = null;
		RandomAccessFile raf = null;

		// 配置好连接
		try {
			URL url = new URL(this.url);
			if (useProxy) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setReadTimeout(HTTP_TIME_OUT);
			connection.setDoInput(true); // 允许输入流
			connection.setDoOutput(true); // 允许输出流
			connection.setUseCaches(false); // 不允许使用缓存
			connection.setRequestMethod("POST"); // 请求方式
			connection.setRequestProperty("Connection", "keep-alive"); // 声明http连接为长连接
			// 设置编码
			connection.setRequestProperty("Charsert", CHARSET);
			connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			// A missing file returns false before the output stream is opened, so no request body
			// is sent.
			if (!file.exists()) {
				return success;
			}

			StringBuilder partDispositionString = new StringBuilder();
			partDispositionString.append("Content-Disposition: form-data; ");
			partDispositionString.append("name=\"file" + 0 + "\"; ");
			partDispositionString.append("filename=\"" + file.getName() + "\"");
			partDispositionString.append(LINE_END);

			StringBuilder fileExplain = new StringBuilder();
			fileExplain.append("Content-Type: application/octet-stream; ");
			fileExplain.append("charset=" + CHARSET);
			fileExplain.append(LINE_END);

			// 请求的参数转换为byte数组
			byte[] params_before_bytes = getFormDataBytes(lastBlock);
			// 获取参数后的固定结尾
			byte[] params_after_bytes = new StringBuilder(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END).toString().getBytes();

			// 一次性获取所有输出流
			outputStream = connection.getOutputStream();
			DataOutputStream ds = new DataOutputStream(outputStream);
			ds.write(params_before_bytes); // 先写入参数数据
			ds.write(new StringBuilder(PREFIX).append(BOUNDARY).append(LINE_END).toString().getBytes());
			ds.write(partDispositionString.toString().getBytes()); // 写入文件描述信息
			ds.write(fileExplain.toString().getBytes()); // 写入文件信息
			ds.write(LINE_END.getBytes());

			raf = new RandomAccessFile(file, "r");

			// The file bytes start at the thread's bytesSent offset, and the bytesSent argument
			// caps how many are sent.
			writeFileData(ds, raf, file, this.bytesSent, -1, bytesSent);

			// After a stop, the closing boundary is not written and false is returned without
			// reading a response.
			if (isRunning()) {
				ds.write("\r\n".getBytes()); // 写入文件结尾符号
				ds.write(params_after_bytes);

				if (!isRunning()) {
					return success;
				}

				ds.flush();
				// getResponseCode finishes sending the request and waits for the server's status
				// line.
				res = connection.getResponseCode();
				raf.close();
				raf = null;

				ds.close();
				ds = null;

				outputStream.close();
				outputStream = null;
				if (res == HttpURLConnection.HTTP_OK) {
					success = true;
				}
			}
		} catch (Exception e) {
			pushExecptionMessage(e);
		}
		return success;
	}

	// file-fileInputStream-outStream
	private void writeFileData(OutputStream outStream, RandomAccessFile raf, File file, long seekCur, int lastPos, long bytesSent) {
		// Copies up to bytesSent bytes of the file, starting at seekCur, into outStream. It
		// advances the thread's bytesSent for each full 1 KB block and reports progress when the
		// whole-percent value changes.
		try {
			long fileSize = file.length();

			// Limits the count to what remains of the file. For example, a 500000-byte file with
			// 300000 already sent and a cap of 204800 gives realSize 200000.
			long realSize = (bytesSent >= fileSize - this.bytesSent) ? (fileSize - this.bytesSent) : bytesSent;

			long totalBlock = 0; // 累计上传块大小(块可能不足设定值）
			if (seekCur != 0) {
				raf.seek(seekCur);
			}

			// 上传字符流文件
			byte[] buf = new byte[1024];
			int audioLength = 0;

			int tmpPercent = lastPos;
			// Continuing the example, with realSize 200000 the loop runs 195 times and sends
			// 199680 bytes in 1024-byte blocks. The tail of 320 bytes is then written below.
			while (totalBlock <= realSize - buf.length) {
				totalBlock += buf.length;
				audioLength = raf.read(buf, 0, buf.length);
				this.bytesSent += audioLength;

				outStream.write(buf, 0, audioLength);

				// Percent of the whole file; it is 0 when totalBytes is not set, which keeps the
				// division from running by zero.
				int percent = (int) ((totalBytes > 0) ? (this.bytesSent * 100 / totalBytes) : 0);
				if (tmpPercent != percent) {
					tmpPercent = percent;
					Message msg = null;
					if (progressHandler != null) {
						msg = progressHandler.obtainMessage();
						msg.arg1 = (int) this.bytesSent;
						msg.arg2 = (int) totalBytes;
						progressHandler.sendMessage(msg);
					}
				}	
				if (!isRunning()) {
					break;
				}
			}

			// 上传不足设定值的字符流
			int lastLength = (int) (realSize - totalBlock);
			if (lastLength > 0) {
				audioLength = raf.read(buf, 0, lastLength);
				outStream.write(buf, 0, audioLength);
			}
		} catch (Exception e) {
			// Any I/O error is logged here and not reported, so the caller only sees it through
			// what follows on the connection.
			e.printStackTrace();
		}

	}

	// Form Field info to byte[]
	private byte[] getFormDataBytes(boolean lastBlock) {
		// Builds one text/plain part for each form field and returns their bytes, or null when
		// formFields is null. On the last block, the data field's JSON gets if_finish set to 1; if
		// that value is not valid JSON, it is sent unchanged.
		byte[] formData = null;
		if (formFields != null) {
			String PREFIX = "--";
			String LINE_END = "\r\n";
			String BOUNDARY = UUID.randomUUID().toString(); // 常量
			StringBuilder formFieldStringBuilder = new StringBuilder();

			// 上传的表单参数部分
			for (Map.Entry<String, String> entry : formFields.entrySet()) {
				String fieldName = entry.getKey();
				String fieldValue = entry.getValue();
				if (("data").equals(fieldName) && lastBlock) {
					//补充重要字段
					try {
						JSONObject jsonObject = new JSONObject(entry.getValue());
						jsonObject.put("if_finish", 1);
						fieldValue = jsonObject.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				formFieldStringBuilder.append(PREFIX).append(BOUNDARY).append(LINE_END);
				formFieldStringBuilder.append("Content-Disposition: form-data; name=\"" + fieldName + "\"");
				formFieldStringBuilder.append(LINE_END);
				formFieldStringBuilder.append("Content-Type: text/plain; charset=" + HTTP.UTF_8).append(LINE_END);
				formFieldStringBuilder.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
				formFieldStringBuilder.append(LINE_END);
				formFieldStringBuilder.append(fieldValue);
				formFieldStringBuilder.append(LINE_END);
			}
			formData = formFieldStringBuilder.toString().getBytes();
		}
		return formData;
	}

	// 表单上送，多个文件（单个文件）
	private void uploadFormFile(File file, boolean lastBlock) {
		// Sets the process-wide http.keepAlive property, so HttpURLConnection stops reusing
		// connections for every request in the app, not just this one.
		System.setProperty("http.keepAlive", "false");
		// Returns without sending, leaving bytesSent and failed as they were.
		if (file == null || this.formFields == null) {
			return;
		}
		RandomAccessFile raf = null;
		OutputStream outputStream = null;

		String BOUNDARY = UUID.randomUUID().toString(); // 常量
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		String CHARSET = HTTP.UTF_8;

		// Sends one chunk of the file, starting at bytesSent, as a multipart POST with a fixed
		// Content-Length. The body holds the form fields, one file part header, the chunk bytes, a
		// CRLF and the closing boundary. On the last block the data field carries if_finish.
		try {
			URL url = new URL(this.url);
			if (useProxy) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setReadTimeout(HTTP_TIME_OUT);// 添加超时设置
			connection.setDoInput(true);// 允许输入流
			connection.setDoOutput(true);// 允许输出流
			connection.setUseCaches(false);// 不允许使用缓存
			connection.setRequestMethod("POST");// 请求方式
			connection.setRequestProperty("Connection", "close");// 声明http连接为短连接
			connection.setRequestProperty("Charsert", CHARSET); // 设置编码
			connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			StringBuilder formFieldStringBuilder = new StringBuilder();

			// 上传的表单参数部分
			for (Map.Entry<String, String> entry : this.formFields.entrySet()) {
				String fieldName = entry.getKey();
				String fieldValue = entry.getValue();
				// The same if_finish handling as getFormDataBytes: it is added only to the data
				// field, only on the last chunk, and a value that is not valid JSON is sent
				// unchanged.
				if (("data").equals(fieldName) && lastBlock) {
					//补充重要字段
					try {
						JSONObject jsonObject = new JSONObject(fieldValue);
						jsonObject.put("if_finish", 1);
						fieldValue = jsonObject.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
				formFieldStringBuilder.append(PREFIX).append(BOUNDARY).append(LINE_END);
				formFieldStringBuilder.append("Content-Disposition: form-data; name=\"" + fieldName + "\"");
				formFieldStringBuilder.append(LINE_END);
				formFieldStringBuilder.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_END);
				formFieldStringBuilder.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
				formFieldStringBuilder.append(LINE_END);
				formFieldStringBuilder.append(fieldValue);
				formFieldStringBuilder.append(LINE_END);
			}

			byte[] params_before_bytes = formFieldStringBuilder.toString().getBytes();
			// 获取参数后的固定结尾
			byte[] params_after_bytes = new StringBuilder(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END).toString().getBytes();
			// tmpSize adds up each piece the body will contain, so it must match the bytes written
			// below exactly, because fixed-length streaming mode needs the exact count.
			int tmpSize = params_before_bytes.length + params_after_bytes.length;

			// 上传的文件命文件
			StringBuilder partDispositionString = new StringBuilder();
			partDispositionString.append(PREFIX).append(BOUNDARY).append(LINE_END);
			String fname = file.getName();
			String partSuffix = "0";
			// A file name containing fileUpSecond is sent in the part named file1; any other name
			// uses file0.
			if (fname != null && fname.contains("fileUpSecond")) {
				partSuffix = "1";
			}
			partDispositionString.append("Content-Disposition: form-data; name=\"" + "file" + partSuffix + "\"; filename=\"" + (new String(file.getName().getBytes(), "utf-8")) + "\"" + LINE_END);
			partDispositionString.append("Content-Type: application/octet-stream; charset=" + CHARSET).append(LINE_END);
			partDispositionString.append(LINE_END);

			byte[] partDispositionBytes = partDispositionString.toString().getBytes();
			tmpSize += partDispositionBytes.length;

			totalBytes = file.length();
			int len;
			// Worked example: a 512000-byte file with bytesSent 409600 has 102400 bytes left,
			// which is not above UPLOAD_BLOCK. So len is 102400 and tmpSize grows by 102400; with
			// bytesSent 0 it would grow by 204800.
			if (totalBytes - this.bytesSent > UPLOAD_BLOCK) {
				len = UPLOAD_BLOCK;
				tmpSize += UPLOAD_BLOCK;
			} else {
				len = (int) (totalBytes - this.bytesSent);
				tmpSize += (totalBytes - this.bytesSent);
			}

			// Counts the CRLF written after the file bytes; the header lengths and this total then
			// equal the Content-Length announced below.
			tmpSize += LINE_END.getBytes().length;
			// 固定头部 | 文件头部 | 文件中的内容 | 文件结尾 | 固定结尾

			// 设置发送数据长度
			connection.setRequestProperty("Content-Length", String.valueOf(tmpSize));
			// In fixed-length mode the body streams without being buffered whole in memory, and
			// the request fails if the written total differs from tmpSize.
			connection.setFixedLengthStreamingMode(tmpSize);
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
			connection.setConnectTimeout(HTTP_TIME_OUT);

			// 一次性获取所有输出流
			outputStream = connection.getOutputStream();
			DataOutputStream ds = new DataOutputStream(outputStream);
			ds.write(params_before_bytes); // 先写入参数数据
			ds.write(partDispositionString.toString().getBytes()); // 写入文件描述信息

			raf = new RandomAccessFile(file, "r");
			// Resumes at the thread's bytesSent offset, as set by reportFilePath or by earlier
			// chunks.
			raf.seek(bytesSent);

			// 获取文件中的内容大小
			int totalLength = (int) totalBytes;
			int prevPercent = -1;
			int curPercent = 0;
			int lengthCalc = 0, length = 0;
			byte[] buff = new byte[1024];
			// The read happens before the lengthCalc test, so after the chunk is complete one more
			// buffer is read and not written. The next call reopens the file and seeks to
			// bytesSent, so this does not shift the position.
			while ((length = raf.read(buff)) != -1 && lengthCalc < len) {
				// 防止长度指针越界
				if (len - buff.length < lengthCalc) {
					length = len - lengthCalc;
				}

				ds.write(buff, 0, length);
				this.bytesSent += length; /* 文件已写入长度 */
				lengthCalc += length;
				// curPercent counts this chunk's bytes against the whole file and only decides
				// when to send a message. For a 512000-byte file, each 1024-byte buffer adds 0.2
				// percent, so a message goes out about every five buffers.
				curPercent = (totalLength > 0) ? (lengthCalc * 100 / totalLength) : 0;
				if (prevPercent != curPercent) {
					prevPercent = curPercent;
					Message msg = null;
					if (progressHandler != null) {
						msg = progressHandler.obtainMessage();
						msg.arg1 = (int) this.bytesSent;
						msg.arg2 = totalLength;
						progressHandler.sendMessage(msg);
					}
				}

			    // Flushing after each buffer sends the data as it is read, and the stop check
			    // right after ends the chunk within one buffer.
			    ds.flush();
				if (!isRunning()) {
					break;
				}
			}
			// Returning here sends no message; the finally block closes the file and the output
			// stream, with the body shorter than tmpSize.
			if (!isRunning()) {
				return;
			}

			ds.write("\r\n".getBytes());
			raf.close();
			raf = null;
			if (!isRunning()) {
				return;
			}

			ds.write(params_after_bytes);

			ds.flush();
			ds.close();
			outputStream.close();

			// getResponseCode sends the rest of the request and waits for the status line. A 200
			// leaves the body unread, because run() reads the last chunk's response through the
			// same connection field after the loop.
			int res = connection.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
			} else {
				// A non-200 status ends run()'s chunk loop through failed and sends the status
				// code with the response message.
				failed = true;
				pushContentMessage(res, connection.getResponseMessage());
			}
		} catch (MalformedURLException e) {
			// Every exception branch sets failed so the chunk loop in run() stops, then reports
			// the exception.
			failed = true;
			pushExecptionMessage(e);
			e.printStackTrace();
		} catch (ProtocolException e) {
			failed = true;
			pushExecptionMessage(e);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			failed = true;
			pushExecptionMessage(e);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			failed = true;
			pushExecptionMessage(e);
			e.printStackTrace();
		} catch (IOException e) {
			failed = true;
			pushExecptionMessage(e);
			e.printStackTrace();
		} finally {
			closeQuietly(raf);
			closeQuietly(outputStream);
		}
	}

	// 表单上送，多个文件
	private void uploadAllFiles() {
		// Sends all form fields and every existing file, whole, in one multipart POST. It computes
		// the Content-Length in a first pass and writes the body in a second, then reads the reply
		// and delivers it. It finishes by unregistering the thread.
		String BOUNDARY = UUID.randomUUID().toString(); // 常量
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		String CHARSET = HTTP.UTF_8;

		try {
			URL url = new URL(this.url);
			if (useProxy) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setReadTimeout(HTTP_TIME_OUT);
			connection.setDoInput(true);// 允许输入流
			connection.setDoOutput(true);// 允许输出流
			connection.setUseCaches(false);// 不允许使用缓存
			connection.setRequestMethod("POST");// 请求方式
			connection.setRequestProperty("m_httpConnectionection", "keep-alive");// 声明http连接为长连接
			// 设置编码
			connection.setRequestProperty("Charsert", CHARSET);
			connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			StringBuilder formFieldStringBuilder = new StringBuilder();

			// 上传的表单参数部分
			for (Map.Entry<String, String> entry : this.formFields.entrySet()) {
				formFieldStringBuilder.append(PREFIX).append(BOUNDARY).append(LINE_END);
				formFieldStringBuilder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
				formFieldStringBuilder.append(LINE_END);
				formFieldStringBuilder.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_END);
				formFieldStringBuilder.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
				formFieldStringBuilder.append(LINE_END);
				formFieldStringBuilder.append(entry.getValue());
				formFieldStringBuilder.append(LINE_END);
			}

			byte[] params_before_bytes = formFieldStringBuilder.toString().getBytes();
			// 获取参数后的固定结尾
			byte[] params_after_bytes = new StringBuilder(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END).toString().getBytes();
			int tmpSize = params_before_bytes.length + params_after_bytes.length;

			// The first pass builds each file's part header exactly as the second pass will and
			// skips files that no longer exist, so the total counts only what is written.
			if (this.files != null) {
				for (Map.Entry<String, File> entry : this.files.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					String fname = entry.getKey();
					String partSuffix = "0";
					if (fname != null && fname.contains("fileUpSecond")) {
						partSuffix = "1";
					}
					sb.append("Content-Disposition: form-data; name=\"" + "file" + partSuffix + "\"; filename=\"" + entry.getKey() + "\"" + LINE_END);
					sb.append("Content-Type: application/octet-stream; charset=" + CHARSET).append(LINE_END);
					sb.append(LINE_END);
					if (!entry.getValue().exists()) {
						continue;
					}
					// Each file adds its header bytes, its length and a CRLF. For example, a
					// 150-byte header and a 10000-byte file add 10152.
					tmpSize += sb.toString().getBytes().length + entry.getValue().length() + LINE_END.getBytes().length;
				}
			}

			// 设置发送数据长度
			connection.setRequestProperty("Content-Length", String.valueOf(tmpSize));
			connection.setFixedLengthStreamingMode(tmpSize);
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
			connection.setConnectTimeout(HTTP_TIME_OUT);

			// 一次性获取所有输出流
			OutputStream outputStream = connection.getOutputStream();
			DataOutputStream ds = new DataOutputStream(outputStream);
			ds.write(params_before_bytes); // 先写入参数数据

			// 上传的文件命文件
			if (this.files != null) {
				for (Map.Entry<String, File> entry : this.files.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					String fname = entry.getKey();
					String partSuffix = "0";
					if (fname != null && fname.contains("fileUpSecond")) {
						partSuffix = "1";
					}
					sb.append("Content-Disposition: form-data; name=\"" + "file" + partSuffix + "\"; filename=\"" + entry.getKey() + "\"" + LINE_END);
					sb.append("Content-Type: application/octet-stream; charset=" + CHARSET).append(LINE_END);
					sb.append(LINE_END);

					if (!entry.getValue().exists()) {
						continue;
					}
					ds.write(sb.toString().getBytes()); // 写入文件名
					// 开始写入文件数据
					InputStream inputStream = new FileInputStream(entry.getValue());
					try {
					// 获取文件中的内容大小
					int totalLength = (int) entry.getValue().length();
					int lengthCalc = 0, length = 0;
					int prevPercent = -1;
					int curPercent = 0;
					byte[] buff = new byte[1024];
					while ((length = inputStream.read(buff)) != -1) { // 将文件内容读入buff中
						ds.write(buff, 0, length); // 写入buff中的内容
						lengthCalc += length;
						curPercent = (totalLength > 0) ? (lengthCalc * 100 / totalLength) : 0;
						if (prevPercent != curPercent) {
							prevPercent = curPercent;
							Message msg = null;
							if (progressHandler != null) {
								msg = progressHandler.obtainMessage();
								msg.arg1 = lengthCalc;
								msg.arg2 = totalLength;
								progressHandler.sendMessage(msg);
							}
						}

						ds.flush();
						// A stop returns at once without the closing boundary or a message.
						// removeThread is not called, because termiate already ran.
						if (!isRunning()) {
							return;
						}
					}
					if (!isRunning()) {
						return;
					}
					ds.write("\r\n".getBytes()); // 写完文件数据后写入换行
					} finally {
						closeQuietly(inputStream);
					}
					inputStream = null;
				}
			}

			if (!isRunning()) {
				return;
			}
			// 写入文件结尾符号
			ds.write(params_after_bytes);
			ds.flush();

			ds.close();
			outputStream.close();
			int res = connection.getResponseCode();
			String content = "";
			// A 200 reply's body is read, unwrapping gzip when the connection's Content-Encoding
			// says so; any other status delivers the response message.
			if (res == HttpURLConnection.HTTP_OK) {
				// content为返回的json串 处理返回数据
				String m_sContentEncoding = "";
				if (connection != null) {
					if (connection.getContentEncoding() != null) {
						m_sContentEncoding = new String(connection.getContentEncoding().getBytes());
					}
				}
					InputStream m_inputStream = connection.getInputStream();

					if ("gzip".equalsIgnoreCase(m_sContentEncoding)) {
						m_inputStream = new GZIPInputStream(m_inputStream);
					}
					InputStreamReader streamReader = new InputStreamReader(m_inputStream);
					StringBuffer sb = new StringBuffer();
				 
					char[] buff = new char[1024];
					int readSize = 0;
				 
					// This read loop does not check isRunning; a stop meanwhile still ends in a
					// dropped message, because pushContentMessage checks running.
					while ((readSize = streamReader.read(buff)) > 0) {
					sb.append(buff, 0, readSize);
					}
					content = sb.toString();
					streamReader.close();
					streamReader = null;
			} else {
				content = connection.getResponseMessage();
			}
			System.gc();
			pushContentMessage(res, content);
		} catch (IOException e) {
			pushExecptionMessage(e);
		}

		if (isRunning()) {
			removeThread(this.url);
		}
	}

	/**
	 * Sends a GET through a new DefaultHttpClient and delivers the status code and body, or the
	 * reason phrase, to the listener. It then unregisters the thread.
	 */
	protected void handleGet() {
        StringBuilder builder = new StringBuilder();
        // Pairs are written as name=value joined by "&&", with no URL encoding; for example, a=1
        // and b=2 give url?a=1&&b=2.
        if (nameValuePairs != null && nameValuePairs.size() > 0) {
            builder.append(String.format("%s=%s", nameValuePairs.get(0).getName(), nameValuePairs.get(0).getValue()));
            for (int i = 1; i < nameValuePairs.size(); i++) {
                NameValuePair nameValue = nameValuePairs.get(i);
                String paramText = String.format("%s=%s", nameValue.getName(), nameValue.getValue());
                builder.append("&&");
                builder.append(paramText);
            }
        }
        // With no pairs, the URL is used unchanged.
        String realUrl = (builder.length() == 0) ? url : String.format("%s?%s", url, builder.toString());
        try {
            // HttpGet rejects a string that is not a valid URI, such as one with a raw space in a
            // value, by throwing IllegalArgumentException. That is reported, and the thread is
            // unregistered.
            getRequest = new HttpGet(realUrl);
        } catch (IllegalArgumentException e) {
            pushExecptionMessage(e);
            if (isRunning()) {
                removeThread(url);
            }
            return;
        }
    	getRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        getRequest.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

    	// 设置连接方式为短连接,Connection:close
        getRequest.setHeader("Connection", "close");

        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        if (useProxy) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, 80, "http"));
        }
        HttpConnectionParams.setSoTimeout(params, HTTP_TIME_OUT);
        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIME_OUT);
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_TIME_OUT); 
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_TIME_OUT);
        if (cookie != null) {
            client.getCookieStore().addCookie(cookie);                        
        }
        try {
            HttpResponse response = client.execute(getRequest);
            int code = response.getStatusLine().getStatusCode();
            String content = "";
            // Unlike submitPost, the body is read with no gzip handling.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity m_httpEntity = response.getEntity();
                InputStreamReader streamReader = new InputStreamReader(m_httpEntity.getContent());
                StringBuffer sb = new StringBuffer();
                char[] buff = new char[1024];
                int readSize = 0;
                while ((readSize = streamReader.read(buff)) > 0) {
                    sb.append(buff, 0, readSize);
                    // A stop returns straight away, without a message and without unregistering.
                    if (!isRunning()) {
                        return;
                    }
                }
                content = sb.toString();
            } else {
                content = response.getStatusLine().getReasonPhrase();
            }
            pushContentMessage(code, content);
        } catch (ClientProtocolException e) {
            pushExecptionMessage(e);
        } catch (IOException e) {
            pushExecptionMessage(e);
        }
        if (isRunning()) {
            removeThread(url);
        }
        getRequest = null;
    }

    @Override
    public void run() {
        // running becomes true only when the worker starts; pushContentMessage needs it to be true
        // before it delivers anything.
        setRunning(true);
        try {
        //表单上送、文件（单个或多个）
        if (this.multipart && formFields != null) {
        	// For the chunked path, the works_path value inside the data field's JSON is found
        	// first, because reportFilePath sends it for each file.
        	if (uploadFiles) { //添加文件
				String sWorksPath = null;
				for (Map.Entry<String, String> entry : this.formFields.entrySet()) {
					String fieldName = entry.getKey();
					String fieldValue = entry.getValue();
					// A missing data field, invalid JSON or a missing works_path leaves sWorksPath
					// null.
					if (("data").equals(fieldName) && fieldValue != null) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(entry.getValue());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsonObject != null) {
							try {
								sWorksPath = jsonObject.getString("works_path");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

                if (formFields != null) {
                    // This path needs a non-null files map.
                    for (Map.Entry<String, File> entry : this.files.entrySet()) {
                        // 上报作品文件路径
                        if (reportFilePath(sWorksPath)) { //上报制定作品文件路径成功
                            // Set before the loop so the last-block test compares against this
                            // file's length.
                            totalBytes = entry.getValue().length();
                            // Each pass sends one chunk of up to UPLOAD_BLOCK bytes, starting at
                            // bytesSent. The pass whose remaining size is under UPLOAD_BLOCK is
                            // flagged last, so its "data" field carries if_finish. For a
                            // 512000-byte file starting at 0, the chunks are 204800, 204800, then
                            // 102400 as the last block. If the remainder is exactly 204800 it is
                            // not flagged, so a final zero-byte block is sent with if_finish. The
                            // loop ends through lastBlock, failed or a stop, so every uploadFormFile
                            // call on a running thread has to advance bytesSent or set failed.
                            lastBlock = false;
                            while (!lastBlock && !failed && isRunning()) {
                                if (totalBytes - this.bytesSent < UPLOAD_BLOCK) {
                                    lastBlock = true;
                                }
                                uploadFormFile(entry.getValue(), lastBlock);
                            }
                            // Reads the reply to the last chunk through the connection
                            // uploadFormFile left behind. getResponseCode returns the status
                            // already received, and only this final reply is delivered for the
                            // file.
                            if(!failed){
                                try {
                                	// termiate nulls connection, so after a stop this read is
                                	// skipped.
                                	if (connection != null) {
										int res = connection.getResponseCode();
										String content = "";
										if (res == HttpURLConnection.HTTP_OK) {
											// content为返回的json串 处理返回数据
											String m_sContentEncoding = "";
											if (connection != null) {
												if (connection.getContentEncoding() != null) {
													m_sContentEncoding = new String(connection.getContentEncoding().getBytes());
												}
											}
											InputStream m_inputStream = connection.getInputStream();
											if ("gzip".equalsIgnoreCase(m_sContentEncoding)) {
												m_inputStream = new GZIPInputStream(m_inputStream);
											}
											InputStreamReader streamReader = new InputStreamReader(m_inputStream);
											StringBuffer sb = new StringBuffer();

											char[] buff = new char[1024];
											int readSize = 0;

											while ((readSize = streamReader.read(buff)) > 0) {
												sb.append(buff, 0, readSize);
											}
											content = sb.toString();
											streamReader.close();
											streamReader = null;
										} else {
											content = connection.getResponseMessage();
										}
										System.gc();
										pushContentMessage(res, content);
									}
                                } catch (IOException e) {
                                    pushExecptionMessage(e);
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    // Unregisters once every file has been processed, unless the thread was
                    // stopped.
                    if (isRunning()) {
                        removeThread(url);
                    }
                }
        	} else {
            	// With uploadFiles false, everything goes out in one request, with no server
            	// report and no resume offset.
            	uploadAllFiles();
        	}
        } else if (post) {
            submitPost();
        } else {
            handleGet();
        }
        } catch (RuntimeException e) {
            // termiate() empties and releases the fields, which can break a pass under way; that
            // error is dropped once the thread is stopped.
            if (isRunning()) {
                throw e;
            }
        }
        // Reached after a normal finish or a dropped RuntimeException, marking the thread idle.
        setRunning(false);
    }
}

/**
 * what codes for m_handlerPost: exceptions and response content.
 */
private static final int MSG_EXCEPTION = 1;
private static final int MSG_CONTENT = 2;
//获取APN的Uri对象  
private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * The proxy decision is made once, here, from the network active at construction. From
	 * JELLY_BEAN_MR1 onward useProxy stays false.
	 */
	public HttpComm(Context context) {
		super();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        //android  4.2以下需要单独判断cmwap接入
	        ConnectivityManager m_objConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (m_objConManager != null) {
	            NetworkInfo activeNetInfo = m_objConManager.getActiveNetworkInfo();
	            if (activeNetInfo != null) {
	                String typeName = activeNetInfo.getTypeName();
	                boolean bIsWap = false;
	                // Wi-Fi never uses the proxy; a MOBILE network does only when getApnType
	                // returns one of the three names.
	                if (!typeName.equalsIgnoreCase("WIFI")) {
		                if (typeName.equalsIgnoreCase("MOBILE")) {
		                	String sApnText = getApnType(context);
		                	if (sApnText != null && (sApnText.equalsIgnoreCase("ctwap") || sApnText.equalsIgnoreCase("cmwap") || sApnText.equalsIgnoreCase("uniwap"))) {
		                		bIsWap = true;
		                	}
		                }
	                }
	                useProxy = bIsWap;
	            }
	        }
		}
	}
	
	/**
	 * The return value is always 0; the result arrives later through the listener. The pairs are
	 * sent as a URL-encoded form by submitPost.
	 */
	public int postHttp(Context context, int command, String url, Cookie cookie, List<NameValuePair> nameValuePairs, OnHttpPostListener listener) {
		startPost(context, command, url, cookie, nameValuePairs, listener);
		return 0;
	}
	
	/**
	 * The data string becomes the raw POST body.
	 */
	public int postHttp(Context context, int command, String url, Cookie cookie, String data, OnHttpPostListener listener) {
		startPost(context, command, url, cookie, data, listener);
		return 0;
	}
	
	/**
	 * Replaces the instance-wide progress listener. A new OnProgressHandler is bound to the
	 * calling thread's looper, or the handler is cleared when no listener is given.
	 */
	public int postHttp(Context context, int command, String url, Cookie cookie, Map<String, String> textParams, Map<String, File> fileParams, 
			                   boolean uploadFiles, OnProgressListener progressListener, OnHttpPostListener listener) {

		this.progressListener = progressListener;
		if (this.progressListener != null) {
			progressHandler = new OnProgressHandler();
		} else {
			progressHandler = null;
		}

		startPost(context, command, url, cookie, textParams, fileParams, uploadFiles, listener);
		return 0;
	}
	
	/**
	 * Runs handleGet on a new thread, appending the pairs to the URL.
	 */
	public int getHttp(Context context, int command, String url, Cookie cookie, List<NameValuePair> nameValuePairs, OnHttpPostListener listener) {
		startGet(context, command, url, cookie, nameValuePairs, listener);
		return 0;
	}
	
    /**
     * Makes the same APN check as the constructor without looking at the API level, and only
     * returns the answer. Like the constructor, it can set proxyHost through getApnType.
     */
    private boolean needsProxy(Context context) {
        boolean bIsWap = false;
        ConnectivityManager m_objConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m_objConManager != null) {
            NetworkInfo activeNetInfo = m_objConManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                String typeName = activeNetInfo.getTypeName();
                if (typeName.equalsIgnoreCase("MOBILE")) {
                	String sApnText = getApnType(context);
                	if (sApnText != null && (sApnText.equalsIgnoreCase("ctwap") || sApnText.equalsIgnoreCase("cmwap") || sApnText.equalsIgnoreCase("uniwap"))) {
                		bIsWap = true;
                	}
                } else if (typeName.equalsIgnoreCase("WIFI")) {
                } else {
                }
            }

        }
        return bIsWap;
    }

	
    //判断result是否是wap网络
    protected String getApnType(Context context) {
        
        // Reads the user column of the preferred APN row. It returns "nomatch" when there is no
        // cursor, no row or no user value, and sets proxyHost when a name matches.
        String result = "nomatch"; 
        //获取系统的ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        //获取PREFERRED_APN_URI对应cursor对象
        Cursor cursor = cr.query(PREFERRED_APN_URI, null, null, null, null);
        //获取user字段
        String mUser = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    mUser = cursor.getString(cursor.getColumnIndex("user"));
                }
            } finally {
                cursor.close();
            }
        }
        // Prefixes are matched only in all-lower or all-upper case, so a mixed-case value such as
        // Cmwap gives nomatch.
        if(mUser!=null)
        {
        //判断apn类型
        if(mUser.startsWith("ctwap") || mUser.startsWith("CTWAP"))
        {
            result = "ctwap";
            proxyHost = "10.0.0.200";
        }
        else if(mUser.startsWith("cmwap") || mUser.startsWith("CMWAP"))
        {
            result = "cmwap";
            proxyHost = "10.0.0.172";
        }
        else if(mUser.startsWith("uniwap") || mUser.startsWith("UNIWAP"))
        {
            result = "uniwap";
            proxyHost = "10.0.0.172";
        }
        else
        {
            result = "nomatch"; 
        }
    }
        
        return result;
    }

    /**
     * Terminates any thread already registered for the URL and registers the new one under the
     * lock, then starts it after leaving the lock.
     */
    protected void startPost(Context context, int command, String url, Cookie cookie, Map<String, String> textParams, 
	                               Map<String, File> fileParams, boolean uploadFiles, OnHttpPostListener listener) {
		HttpThread thread = null;
        synchronized(threadMap) {
            HttpThread t = threadMap.get(url);
            if (t != null) {
                t.termiate();
            }
            thread = new HttpThread(context, command, url, cookie, textParams, fileParams, uploadFiles, listener);
            threadMap.put(url, thread);
        }
        Thread t = new Thread(thread);
        t.start();
    }
    
    
    /**
     * The same replace-and-start step as above, for a form-pairs POST, with the thread started
     * while the lock is held.
     */
    protected void startPost(Context context, int command, String url, Cookie cookie, List<NameValuePair> nameValuePairs, OnHttpPostListener listener) {
        synchronized(threadMap) {
            HttpThread t = threadMap.get(url);
            if (t != null) {
                t.termiate();
            }
            HttpThread thread = new HttpThread(context, true, command, url, cookie, nameValuePairs, listener);
            threadMap.put(url, thread);
            Thread t1 = new Thread(thread);
            t1.start();
        }
    }

    protected void startPost(Context context, int command, String url, Cookie cookie, String data, OnHttpPostListener listener) {
        synchronized (threadMap) {
            HttpThread t = threadMap.get(url);
            if (t != null) {
                threadMap.remove(t);
                t.termiate();
            }
            // Starts a thread that sends data as the raw POST body.
            HttpThread thread = new HttpThread(context, true, command, url, cookie, data, listener);
            threadMap.put(url, thread);
            Thread t1 = new Thread(thread);
            t1.start();
        }
    }
    
    /**
     * The same replace-and-start step, with post false, so run() takes handleGet.
     */
    protected void startGet(Context context, int command, String url, Cookie cookie, List<NameValuePair> nameValuePairs, OnHttpPostListener listener) {
        synchronized (threadMap) {
            HttpThread t = threadMap.get(url);
            if (t != null) {
                t.termiate();
            }
            HttpThread thread = new HttpThread(context, false, command, url, cookie, nameValuePairs, listener);
            threadMap.put(url, thread);
            Thread t1 = new Thread(thread);
            t1.start();
        }
    }
    
    /**
     * Terminates every registered thread and empties the map. The stopped threads drop their later
     * results and skip removeThread, because running is false.
     */
    public void stopConnect() {
        if (threadMap == null) {
            return;
        }
        synchronized (threadMap) {
            Collection<HttpThread> threads = null;
            if (threadMap.size() > 0) {
                threads = threadMap.values();
                if (threads != null) {
                    Iterator<HttpThread> iterator = threads.iterator();
                    if (iterator != null) {
                        HttpThread t = null;
                        while (iterator.hasNext()) {
                            t = iterator.next();
                            if (t != null) {
                                t.termiate();
                                t = null;
                            }
                        }
                        iterator = null;
                    }
                    threads = null;
                }
            }
            threadMap.clear();
        }
    }
    
    /**
     * Called by a finished thread with its own URL, so termiate also releases that thread's fields
     * and aborts its request.
     */
    private void removeThread(String url) {
        if (threadMap == null) {
            return;
        }
        synchronized (threadMap) {
            HttpThread t = threadMap.remove(url);
            if (t != null) {
                t.termiate();
            }
        }        
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkAvailable(Activity activity)
    {
        // Returns true as soon as any network reports CONNECTED, printing each network's type,
        // subtype and extra info to standard output as it goes.
        Context context = activity.getApplicationContext();        
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) 
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) 
            {
                for (int i = 0; i < info.length; i++) 
                {
                	System.out.println("network:" + i + " typeName:" + info[i].getTypeName());
                	System.out.println("network:" + i + " SubtypeName:" + info[i].getSubtypeName());
                	System.out.println("network:" + i +  " ExtraInfo:" + info[i].getExtraInfo());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) 
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans interfaces for a non-loopback address that answers within 100 ms, so each address
     * checked can block up to that long. The match only decides whether to return; the value
     * returned is getLocalHost()'s address. It returns null when nothing matches or an exception
     * is thrown.
     */
    public static String getLocalIpAddress() {  
    	try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isReachable(100)) {  
                        return InetAddress.getLocalHost().getHostAddress();  
                    }  
                }  
            }  
        } catch (SocketException ex) {  
        } 
    	catch (IOException e) {
			e.printStackTrace();
		} 
        return null;  
    }
    
}
