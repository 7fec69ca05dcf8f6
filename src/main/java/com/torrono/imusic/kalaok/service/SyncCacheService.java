/*
 * Downloads gzip-compressed data in the background and stores it as a cache file, then asks the
 * home model to update its stamp for a given index. onHandleIntent reads the URL, target path and
 * index from the intent extras and passes the first two to get_data. get_data streams the
 * decompressed bytes into a temporary file next to the target and renames that file onto the
 * target. The stamp is updated only when get_data returns true, and get_data is static, so it can
 * also be called without the service.
 */
package com.torrono.imusic.kalaok.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 * @ClassName: SyncCacheService
 * @Description: 后台下载最新json数据service
 * @Function List: 1.执行http请求进行下载 2.数据写入目标文件，并更新时间戳
 */
public class SyncCacheService extends IntentService {

	static final String TAG = "SyncCacheService";

	/**
	 * Suffix for the temporary download file, so "cache.json" is first written as
	 * "cache.json.tmp".
	 */
	public static String BAK_EX_NAME = ".tmp";

	/**
	 * All three keys must be present in the intent extras, or nothing is downloaded.
	 */
	public static String KEY_URL = "url";

	public static String KEY_FILE_PATH = "filename";

	public static String KEY_UPDATE_INDEX = "index";

	public SyncCacheService() {
		// IntentService uses this name for its worker thread.
		super("SyncCacheService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean res = false;

		// 根据参数执行缓存操作
		Bundle extras = intent.getExtras();

		// If any key is missing, or there are no extras, the request is only logged and no stamp
		// is updated.
		if (extras != null && extras.containsKey(KEY_URL)
				&& extras.containsKey(KEY_FILE_PATH)
				&& extras.containsKey(KEY_UPDATE_INDEX)) {

			String url = extras.getString(KEY_URL);

			String file_path = extras.getString(KEY_FILE_PATH);

			String app_index = extras.getString(KEY_UPDATE_INDEX);

			// This blocking network call runs on the IntentService worker thread, not the main
			// thread.
			res = get_data(url, file_path);
			if (res) {
				// 获得数据成功，更新时间戳
				Home.getInstance(this).getHomeModel().updateCurStamp(app_index);
			}

		} else {
			System.err.println("SyncCacheService error parameter!");
		}

	}

	/**
	 * 
	 * @Title: get_data
	 * @Description: 下载gzip压缩的数据并写入到缓存文件
	 * @param url 数据地址
	 * @param file_path 缓存文件路径
	 * @return boolean 是否成功
	 */
	public static boolean get_data(String url, String file_path) {
		boolean res = false;
		// Null or empty input returns false before any connection is opened.
		if (url == null || "".equals(url) || file_path == null
				|| "".equals(file_path)) {
			System.err.println("get data url or filepath is error!");
			res = false;
			return res;
		}
		InputStream is = null;
		FileOutputStream fout_stream = null;
		try {
			URL uri = new URL(url);
			URLConnection ucon = uri.openConnection();
			is = ucon.getInputStream();
			// The response body must be gzip, because a body without a gzip header makes this
			// constructor throw an IOException, which leads to false.
			InputStream in_stream = new GZIPInputStream(is);

			// Writing to the temporary file first leaves the target file untouched until the whole
			// body has been read.
			File storage_temp_path = new File(file_path + BAK_EX_NAME);
			storage_temp_path.deleteOnExit();
			InputStreamReader isr = new InputStreamReader(in_stream);

			fout_stream = new FileOutputStream(
					storage_temp_path);
			OutputStreamWriter osw = new OutputStreamWriter(fout_stream);

			// 读入内存写入到磁盘
			byte[] buf = new byte[4096];
			int count = 0;
			// Decompressed bytes are copied straight to the file stream, and the loop stops when
			// read reports no more data.
			while ((count = in_stream.read(buf, 0, buf.length)) > 0) {
				fout_stream.write(buf, 0, count);
			}
			osw.close();
			isr.close();
			fout_stream.close();

			in_stream.close();

			File tmp_dest_json = new File(file_path);
			storage_temp_path.renameTo(tmp_dest_json);

			res = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			res = false;
		} catch (IOException e) {
			e.printStackTrace();
			res = false;
		} finally {
			// Closes the file and connection streams on the exception paths too, since the close
			// calls above are skipped when an exception is thrown.
			AppTools.closeOutStream(fout_stream);
			AppTools.closeInStream(is);
		}
		return res;
	}
}
