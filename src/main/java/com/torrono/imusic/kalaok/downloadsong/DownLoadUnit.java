/*
 * Static helpers for URLs and HTTP range headers: taking the last path segment of a URL, probing a
 * remote file's size with a one-byte range request, and pulling the numbers out of a Content-Range
 * value.
 */
package com.torrono.imusic.kalaok.downloadsong;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownLoadUnit {

	public static final String getURLFilename(String url) {
		if (url == null) {
			return null;
		}
		String filename = url;
		int pos = url.lastIndexOf('/');
		if (pos >= 0) {
			if (pos == url.length() - 1) {
				filename = "";
			} else {
				filename = url.substring(pos + 1);
			}
		}

		return filename;
	}

	/**
	 * Returns -1 on a null URL or any failure, and 0 when the response has no Content-Range.
	 */
	public static int getRemoteFileSize(String url) {

		HttpURLConnection conn = null;
		int length = -1;
		try {

			if (url != null) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// Asks only for the last byte so the total can be read from Content-Range, e.g.
				// "bytes 999-999/1000" gives 1000.
				conn.setRequestProperty("Range", "bytes=-1");
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Referer", url);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Connection", "close");
				conn.setConnectTimeout(1000);
				conn.setReadTimeout(1000);

				conn.connect();
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
					String range = conn.getHeaderField("Content-Range");
					length = getHttpRangeLength(range);
				}
				if (conn != null) {
					conn.disconnect();
				}
				conn = null;
			}
		} catch (Exception e) {
			length = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return length;
	}

	/**
	 * Digits after the first '/'; null or no '/' gives 0, and a '*' total makes parseInt fail on
	 * "".
	 */
	public static int getHttpRangeLength(String range) {
		int length = 0;
		if (range != null) {
			Pattern p = Pattern.compile("/\\s*(\\d*)");
			Matcher m = p.matcher(range);
			if (m.find()) {
				String num = m.group(1);
				length = Integer.parseInt(num);
			}
		}
		return length;
	}

	/**
	 * Digits before the first '-', e.g. "bytes 200-999/1000" gives 200.
	 */
	public static int getHttpRangeFrom(String range) {
		int from = 0;
		if (range != null) {
			Pattern p = Pattern.compile("(\\d*)\\s*-");
			Matcher m = p.matcher(range);
			if (m.find()) {
				String num = m.group(1);
				from = Integer.parseInt(num);
			}
		}
		return from;
	}

	/**
	 * Digits after the first '-', e.g. "bytes 200-999/1000" gives 999; an open end such as "200-"
	 * makes parseInt fail on "".
	 */
	public static int getHttpRangeTo(String range) {
		int to = 0;
		if (range != null) {
			Pattern p = Pattern.compile("-\\s*(\\d*)");
			Matcher m = p.matcher(range);
			if (m.find()) {
				String num = m.group(1);
				to = Integer.parseInt(num);
			}
		}
		return to;
	}
}
