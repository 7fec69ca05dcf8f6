/*
 * Downloads one URL to a local file on its own thread, either from the start or resuming at a byte
 * offset, and reports progress to a listener. run() first sends a request only to read
 * Content-Length. It then opens a second connection: with a positive start position it asks for a
 * byte range and writes into the existing file through a RandomAccessFile, otherwise it overwrites
 * the file from byte 0. Progress events fire each time the whole-number percentage changes, and
 * the final or failed state goes through exitThread, which also calls terminate. terminate may be
 * called from another thread; it clears the volatile running flag and disconnects the current
 * connection so the copy loop stops.
 */
package com.torrono.imusic.kalaok.downloadsong;

import android.util.Log;

import com.torrono.imusic.kalaok.util.CommonTools;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread extends Thread {
	public static final int HTTP_GET_TIME_OUT = 60 * 1000;
	// 文件下载状态
	public static final int STATUS_WAITING = 0x01;
	public static final int STATUS_CONNECTTING = 0x02;
	public static final int STATUS_DOING = 0x03;
	public static final int STATUS_DONE = 0x04;
	public static final int STATUS_FAIL = 0xFF;
	public static final int STATUS_EXCEPTION = 0x05;

	/**
	 * Not used for any decision here; the value is handed back in every listener event, and
	 * DownloadFileUtil.updateOneDownLoad uses it to choose which size fields of a song to update.
	 */
	static public final int TYPE_MP3 = 0x01;
	static public final int TYPE_KSC = 0x02;

	private int type;
	/**
	 * Byte offset to resume from; it must lie between 0 and the current file length, and it is
	 * reset to 0 when the server answers a range request with 200.
	 */
	private long startPosition;
	private long downloadedLength;
	/**
	 * Taken from the first request's Content-Length header and stays 0 if the header is absent; in
	 * the fresh-download path it is then set to the byte count read.
	 */
	private long contentLength;
	private String mediaCode;
	private String url;
	private String localPath;
	private volatile HttpURLConnection connection;
	/**
	 * Volatile so that terminate(), called from another thread, stops the copy loops after their
	 * current read.
	 */
	private volatile boolean running = true;
	private OnEventListener listener;
	private int threadState;

	public DownLoadThread(String mediaCode, String url, String localPath, long startPosition, int type) {
		this.mediaCode = mediaCode;
		this.url = url;
		this.localPath = localPath;
		this.startPosition = startPosition;
		this.contentLength = 0;
		this.type = type;

		// When given a directory, the file name becomes the MD5 of the URL's last path segment,
		// e.g. a URL ending in /x/song.mp3 gives dir + "/" + md5("song.mp3").
		File file = new File(localPath);
		if (file.isDirectory()) {
			String filename = DownLoadUnit.getURLFilename(url);
			filename = CommonTools.md5(filename);
			this.localPath += "/" + filename;
		}

		setThreadState(STATUS_WAITING);
	}

	public DownLoadThread(String mediaCode, String url, String localPath, long startPosition, int type,
			OnEventListener listener) {
		this.mediaCode = mediaCode;
		this.url = url;
		this.localPath = localPath;
		this.startPosition = startPosition;
		this.contentLength = 0;
		this.listener = listener;
		this.type = type;

		File file = new File(localPath);
		if (file.isDirectory()) {
			String filename = DownLoadUnit.getURLFilename(url);
			filename = CommonTools.md5(filename);
			this.localPath += "/" + filename;
		}

		setThreadState(STATUS_WAITING);
	}

	public void setThreadState(int state) {
		this.threadState = state;
	}

	public int getThreadState() {
		return threadState;
	}

	public String getMediaCode() {
		return this.mediaCode;
	}

	public interface OnEventListener {
		public void onUpdate(DownLoadThread thread, String mediaCode, String localFile, long downloadSize, long totalSize, int status, int type);

		public void onComplete(DownLoadThread thread, String mediaCode, String localFile, long downloadSize, long totalSize, int status, int type);
	}

	public void setEventListener(OnEventListener listener) {
		this.listener = listener;
	}

	/**
	 * A DONE state is never overwritten; a later call only re-sends the update event. Any other
	 * state is replaced by status, reported, and the transfer is stopped, so completion reaches
	 * the listener through onUpdate with STATUS_DONE.
	 */
	public void exitThread(int status) {
		if (this.threadState == STATUS_DONE) {
			throwUpdateEvent();
		} else {
			this.threadState = status;
			throwUpdateEvent();
			this.terminate();
		}
	}

	protected void throwCompleteEvent() {
		if (this.listener != null) {
			this.listener.onComplete(this, this.mediaCode, this.localPath, this.downloadedLength, this.contentLength,
					this.threadState, this.type);
		}
	}

	protected void throwUpdateEvent() {
		if (this.listener != null) {
			this.listener.onUpdate(this, this.mediaCode, this.localPath, this.downloadedLength, this.contentLength,
					this.threadState, this.type);
		}
	}

	@Override
	public void run() {
		setThreadState(STATUS_CONNECTTING);
		try {
			URL url = new URL(this.url);
			// This first connection is used only to read Content-Length and is then closed; the
			// transfer uses a fresh connection.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			this.connection = connection;
			connection.setConnectTimeout(HTTP_GET_TIME_OUT);
			connection.setReadTimeout(HTTP_GET_TIME_OUT);

			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				String contentLength = connection.getHeaderField("Content-Length");
				if (contentLength != null) {
					this.contentLength = Long.parseLong(contentLength);
					LogInfo("this content length is " + this.contentLength);
				}
			}
			connection.disconnect();

			connection = (HttpURLConnection) url.openConnection();
			this.connection = connection;
			connection.setConnectTimeout(HTTP_GET_TIME_OUT);
			connection.setReadTimeout(HTTP_GET_TIME_OUT);

			File file = new File(this.localPath);
			// The file must exist (it is created empty if needed) and the offset must be
			// non-negative, otherwise the thread ends in STATUS_EXCEPTION.
			if (!file.exists()) {
				file.createNewFile();
			}
			if (!file.exists() || this.startPosition < 0) {
				exitThread(STATUS_EXCEPTION);
				return;
			}

			// An offset beyond the bytes already on disk is rejected the same way.
			if (this.startPosition > file.length()) {
				exitThread(STATUS_EXCEPTION);
				return;
			}

			if (this.startPosition > 0) {

				// Open-ended range, e.g. a start of 5000 gives "bytes=5000-", asking for
				// everything from that byte on.
				String range = "bytes=" + this.startPosition + "-";

				connection.setRequestProperty("Referer", this.url);
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Range", range);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setConnectTimeout(HTTP_GET_TIME_OUT);

				connection.connect();
				int nResponseCode = connection.getResponseCode();

				LogInfo("连接状态码：" + nResponseCode);
				if (nResponseCode != HttpURLConnection.HTTP_OK && nResponseCode != HttpURLConnection.HTTP_PARTIAL) {
					exitThread(STATUS_EXCEPTION);
					LogInfo("下载失败");
					return;
				}
				if (nResponseCode == HttpURLConnection.HTTP_OK) {
					// The Range header was not honoured and the body is the whole file, so it is
					// written from the beginning.
					this.startPosition = 0;
				}

				LogInfo("开始写入文件");
				setThreadState(STATUS_DOING);

				// Mode "rwd" writes each chunk's content synchronously to storage, so the bytes
				// counted in downloadedLength are on disk.
				RandomAccessFile fDest = new RandomAccessFile(this.localPath, "rwd");
				InputStream fSrc = null;
				try {
					fSrc = connection.getInputStream();

					byte buf[] = new byte[4096];
					int numread = 0;
					int bioffsize = buf.length;
					fDest.seek(this.startPosition);

					// Starting at -1 makes the first chunk always fire an event; after that there
					// is one event per whole-percent change, e.g. 250 of 1000 bytes gives 25.
					int progress = -1;
					downloadedLength = this.startPosition;
					// Stops on terminate, at end of stream, or once contentLength bytes are
					// reached; with contentLength 0 the loop never runs, which also keeps the
					// division below from seeing zero.
					while (running && downloadedLength < this.contentLength
							&& (numread = fSrc.read(buf, 0, bioffsize)) != -1) {
						fDest.write(buf, 0, numread);
						downloadedLength += numread;
						int lastProgress = (int) (downloadedLength * 100 / this.contentLength);
						if (lastProgress != progress) {
							progress = lastProgress;
							throwUpdateEvent();
						}
					}
				} finally {
					LogInfo("关闭连接");
					fDest.close();
					if (fSrc != null) {
						fSrc.close();
					}
				}
			} else {
				// Opening without append truncates any earlier content, so this path always writes
				// from byte 0.
				FileOutputStream fos = new FileOutputStream(this.localPath);
				DataOutputStream dos = new DataOutputStream(fos);
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(connection.getInputStream());
					byte[] buff = new byte[4096];
					int percent = -1;
					for (downloadedLength = 0; running;) {
						int readSize = bis.read(buff);
						if (readSize <= 0) {
							break;
						}
						dos.write(buff, 0, readSize);
						downloadedLength += readSize;
						// With no known length the percentage stays 0, so only the first chunk
						// fires an event.
						int lastPercent = contentLength > 0 ? (int) (downloadedLength * 100 / contentLength) : 0;
						if (lastPercent != percent) {
							percent = lastPercent;
							throwUpdateEvent();
						}
					}
					if (contentLength <= 0 && running) {
						// Without a Content-Length the end of the stream completes the file.
						contentLength = downloadedLength;
					}
				} finally {
					if (bis != null) {
						bis.close();
					}
					dos.close();
					fos.close();
				}
			}

			// Only a byte count equal to the expected total counts as finished; a stop by
			// terminate or a short stream leaves the state as it was and sends no event here.
			if (downloadedLength == contentLength) {
				exitThread(STATUS_DONE);
				LogInfo("下载完成");
			} else {
				LogInfo("下载中断 :  + ( m_down_length) + '/' + m_content_size + ");
			}

			// Cleared after a run, so any event sent later, e.g. through exitThread, reports a
			// null local path.
			localPath = null;
			this.url = null;
		} catch (Exception e) {
			exitThread(STATUS_EXCEPTION);
			e.printStackTrace();
		}
	}

	/**
	 * The connection is read once into a local, so a concurrent clear cannot turn it null between
	 * the check and disconnect.
	 */
	public void terminate() {
		running = false;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
			connection = null;
		}
	}

	private static void LogInfo(String sInfo) {
		if (sInfo != null) {
			Log.i("info", sInfo);
		}
	}
}
