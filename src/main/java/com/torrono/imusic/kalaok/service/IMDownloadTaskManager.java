/*
 * Keeps in-memory lists of finished and in-progress download tasks. Both are loaded once from
 * IMDownloadTaskDao when the singleton is created, and are kept in step with the database as tasks
 * are started, finished or found missing on disk. Starting a task saves it, replacing any row with
 * the same works id, before it is listed and started. exit stops the in-progress tasks, closes the
 * DAO and clears the singleton, so the next getInstance reloads both lists.
 */
package com.torrono.imusic.kalaok.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.imusic.kalaok.db.IMDownloadTaskDao;
import com.torrono.imusic.kalaok.model.IMDownloadTask;

import java.util.List;

/**
 * 下载任务管理器
 */
public class IMDownloadTaskManager{
	
	private static final String TAG = "IMDownloadManager";
	private static IMDownloadTaskManager mInstance;
	private List<IMDownloadTask> mDownloadedTaskList;	//保存下载完成的列表
	private List<IMDownloadTask> mDownloadingTaskList;	//保存下载中的列表
	private Context mContext;
	
	/** 
	 * 构造函数私有化
	 */
	private IMDownloadTaskManager(Context context){
		mContext = context;
		mDownloadedTaskList = IMDownloadTaskDao.getInstance(mContext).queryDownloadedTasks();
		mDownloadingTaskList = IMDownloadTaskDao.getInstance(mContext).queryDownloadingTasks();
		int size = mDownloadingTaskList.size();
		for(int i=0; i<size; i++){
			mDownloadingTaskList.get(i).setContext(mContext);
			if(mDownloadingTaskList.get(i).mStatus ==IMDownloadTask.STATUS_DOWNLOADING){//重启之后，将原来处于下载中状态改为暂停下载状态
				mDownloadingTaskList.get(i).mStatus = IMDownloadTask.STATUS_PAUSE;
			}
		}
	}
	
	/**
	 * The application context is stored when one exists, so the singleton does not hold the
	 * caller's own context; the context passed on later calls is ignored.
	 */
	public static IMDownloadTaskManager getInstance(Context context) {
		if (mInstance == null) {
			if (context != null && context.getApplicationContext() != null) {
				context = context.getApplicationContext();
			}
			mInstance = new IMDownloadTaskManager(context);
		}
		return mInstance;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes to it change the manager's
	 * state.
	 */
	public synchronized List<IMDownloadTask> getDownloadedTasks() {
		return mDownloadedTaskList;
	}
	
	public synchronized List<IMDownloadTask> getDownloadingTasks() {
		return mDownloadingTaskList;
	}

	/**
	 * Requires a non-empty media URL, save path and works id. If insert returns -1, the task is
	 * neither listed nor started and false is returned.
	 */
	public boolean startNewDownloadTask(
			IMDownloadTask downloadTask) {
		if(downloadTask != null 
				&& !TextUtils.isEmpty(downloadTask.mWorksMeidaUrl) 
				&& !TextUtils.isEmpty(downloadTask.mWorksSavePath)
				&& !TextUtils.isEmpty(downloadTask.mWorksId)){
			Log.d(TAG, "-------------startNewDownloadTask-------------" + "savePath:" + downloadTask.mWorksSavePath);
			IMDownloadTaskDao.getInstance(mContext).deleteByWorksId(downloadTask);
			long downloadid= IMDownloadTaskDao.getInstance(mContext).insert(downloadTask);
			if(downloadid != -1){
				mDownloadingTaskList.add(downloadTask);
				downloadTask.startDownload();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Searches the finished list first and stops at the first match, so a works id present in both
	 * lists is removed only from the finished one. The database is not touched.
	 */
	public void removeByWorkid(String worksid){
		if(TextUtils.isEmpty(worksid)){
			return;
		}
		int size = mDownloadedTaskList.size();
		for(int i=0; i<size; i++){
			if(worksid.equals(mDownloadedTaskList.get(i).mWorksId)){
				mDownloadedTaskList.remove(i);
				return;
			}
		}
		size = mDownloadingTaskList.size();
		for(int i=0; i<size; i++){
			if(worksid.equals(mDownloadingTaskList.get(i).mWorksId)){
				mDownloadingTaskList.remove(i);
				return;
			}
		}
	}
	/**
	 * 暂停下载任务
	 */
	public void stopDownloadTask(Context context,
			IMDownloadTask downloadTask) {
		Log.d(TAG, "-------------pauseDownloadTask-------------");
		downloadTask.stopDownload();
	}
	
	/**
	 * 重新开启下载任务
	 */
	public void startDowloadTask(Context context,
			IMDownloadTask downloadTask) {
		Log.d(TAG, "-------------resumeDowloadTask-------------");
		downloadTask.startDownload();
	}

	/**
	 * 刷新下载列表
	 */
	public void refreshDownloadTaskList(IMDownloadTask successDownloadTask) {
		boolean isRemove = false;
		if (successDownloadTask != null) {
			isRemove = mDownloadingTaskList.remove(successDownloadTask);
		}
		if (isRemove) {// 如果移除成功
			mDownloadedTaskList.add(successDownloadTask);
		}
	}
	
	/**
	 * 作品是否已经下载
	 */
	public boolean isWroksDownloaded(String worksId, String downloadUrl){
		boolean isDownloaded = true;
		IMDownloadTask downloadTask = IMDownloadTaskDao.getInstance(mContext).queryByWorksid(worksId);
		if(downloadTask != null){
			if(downloadTask.mStatus == IMDownloadTask.STATUS_SUCCESS){
				isDownloaded = IMDownloadFileUtils.getInstance().isFileExists(downloadUrl);
				if(!isDownloaded){
					IMDownloadTaskDao.getInstance(mContext).deleteByWorksId(downloadTask);
					removeByWorkid(worksId);
					isDownloaded = false;
				}
			}
		} else {
			isDownloaded = false;
		}
		return isDownloaded;
	}
	
	/**
	 * 退出时做清理工作，停止下载任务并关闭数据库
	 */
	public void exit() {
		if(mDownloadingTaskList != null){
			int size = mDownloadingTaskList.size();
			for(int i=0; i<size; i++){
				mDownloadingTaskList.get(i).exit();
			}
		}
		if(IMDownloadTaskDao.getInstance(mContext) != null){
			IMDownloadTaskDao.getInstance(mContext).closeDao();
		}
		mContext = null;
		mInstance = null;
	}
}
