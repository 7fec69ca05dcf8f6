/*
 * Maps download URLs to local files in one download folder, and checks for or deletes those files.
 * The single instance is created on first use. Its constructor picks external storage if it is
 * mounted, or else a fixed path under the data directory, and appends the download folder to it.
 * getSavePath uses the last path segment of a URL as the file name, and both the existence check
 * and the delete are built on it.
 */
package com.torrono.imusic.kalaok.service;

import android.os.Environment;
import android.text.TextUtils;

import com.torrono.imusic.kalaok.model.WorksInfo;

import java.io.File;

/**
 * 下载文件保存路径处理
 */
public class IMDownloadFileUtils {
	
	private static IMDownloadFileUtils mInstance = null;
	private String SDCARDPATH = null;
	private String FOLDERPATH = "/AiChangK/Download";
	private String mAbsolutePath;
	
	private IMDownloadFileUtils() {
		// The storage state is read only once, when the instance is built; a later mount or
		// unmount does not change the path.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			SDCARDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			SDCARDPATH = Environment.getDataDirectory() + "/data/com.torrono.imusic.kalaok.activity/files";
		}
		// Ends with "/" so that a bare file name can be appended directly.
		mAbsolutePath = SDCARDPATH + FOLDERPATH + "/";
	}
	
	public static IMDownloadFileUtils getInstance(){
		if(mInstance == null){
			mInstance = new IMDownloadFileUtils();
		}
		return mInstance;
	}
	
	/**
	 * 获取保存路径
	 */
	public String getAbsolutePath(){
		return mAbsolutePath;
	}
	
	/**
	 * 根据作品信息获取该作品存放地址
	 */
	public String getSavePath(WorksInfo workInfo) {
		if(workInfo == null){
			return "";
		}
		return getSavePath(workInfo.m_works_media_url);
	}
	
	/**
	 * 根据下载路径获取保存地址
	 */
	public String getSavePath(String downloadurl) {
		if(TextUtils.isEmpty(downloadurl)){
			return "";
		}
		String[] urlSegments = downloadurl.split("/");
		String fileName = null;
		if(urlSegments != null){
			fileName = urlSegments[urlSegments.length - 1];
		}
		if(TextUtils.isEmpty(fileName)){
			return "";
		}
		// The folder is created as a side effect, even when the caller only wants to check whether
		// a file exists.
		File folderFile = new File(mAbsolutePath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();// 创建保存目录
		}
		return mAbsolutePath + fileName;
	}
	
	/**
	 * 根据下载地址判定是否已经下载完成
	 */
	public boolean isFileExists(String downloadurl){
		// True for anything at the path, including a directory; false for a null or empty URL.
		boolean result = false;
		String savepath = getSavePath(downloadurl);
		if(TextUtils.isEmpty(savepath)){
			return result;
		}
		File file = new File(savepath);	//保存路径文件
		if(file.exists()){
			result = true;
		}
		return result;
	}
	
	/**
	 * 根据下载路径删除文件
	 * @return	返回true表示删除成功
	 */
	public boolean deleteFileByDownloadUrl(String downloadurl){
		// Only a regular file is deleted; a missing path, an empty path or a directory gives
		// false.
		String savepath = getSavePath(downloadurl);
		if(TextUtils.isEmpty(savepath)){
			return false;
		}
		File file = new File(savepath);	//保存路径文件
		if(file.exists() && file.isFile()){
			file.delete();
			return true;
		}
		return false;
	}

}
