/*
 * Tracks one downloaded work. fromWorksInfo copies the id, name, media URL and nick name from a
 * WorksInfo and derives the save path. startDownload then runs an xUtils HttpUtils download with
 * auto-resume turned on. The download callbacks only post messages to mHandler. handleMessage
 * updates mStatus, mTotal and mCurrent and writes the task through IMDownloadTaskDao, so those
 * fields change on the thread that created the task. stopDownload cancels the request. exit marks
 * the task paused and stops the cancel callback from changing the status. restartDownload deletes
 * the partial file and downloads again.
 */
package com.torrono.imusic.kalaok.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torrono.imusic.kalaok.db.IMDownloadTaskDao;
import com.torrono.imusic.kalaok.service.IMDownloadFileUtils;
import com.torrono.imusic.kalaok.service.IMDownloadTaskManager;

import java.io.File;

public class IMDownloadTask {
    /**
     * Private message codes that map each download callback to a case in handleMessage.
     */
    private static final int MSG_WHAT_ONSUCCESS = 0x001;
    private static final int MSG_WHAT_ONFAILURE = 0x002;
    private static final int MSG_WHAT_ONCANCLE = 0x003;
    private static final int MSG_WHAT_ONSTART = 0x004;
    private static final int MSG_WHAT_ONLOADING = 0x005;
    /** 下载暂停 */
    public static final int STATUS_PAUSE = 1;
    /** 下载中 */
    public static final int STATUS_DOWNLOADING = 2;
    /** 下载完成 */
    public static final int STATUS_SUCCESS = 3;
    /** 下载异常 */
    public static final int STATUS_FAILUR = 4;
    private static final long serialVersionUID = 3655477244758022423L;
    private static final String TAG = "IMDownloadTask";

    public String mWorksId;
    public String mWorksName;
    public String mWorksMeidaUrl;
    public String mWorksUserNickName;
    /** 本地保存路径 */
    public String mWorksSavePath;
    /**
     * Holds one of the STATUS_* values from 1 to 4.
     */
    public int mStatus;
    /**
     * The byte counts from the latest onLoading callback; mTotal stays 0 until a progress tick
     * arrives, which the cancel case relies on.
     */
    public long mTotal;
    public long mCurrent;
    
    /**
     * Non-null while a request is in flight, and startDownload refuses to start while it is set.
     */
    private HttpHandler<File> mHttpHandler;
    /**
     * Set by exit and never cleared, so once a task has exited, a later cancel message leaves
     * mStatus alone.
     */
    private boolean isExit;
    private Context mContext;


    /**
     * The status is already DOWNLOADING before any network call. The application context is
     * preferred, so the task does not hold the caller's context.
     */
    public static IMDownloadTask fromWorksInfo(Context pContext, WorksInfo pWorksInfo) {
        IMDownloadTask pIMDownloadTask = new IMDownloadTask();
        pIMDownloadTask.mWorksId = pWorksInfo.m_works_id;
        pIMDownloadTask.mWorksName = pWorksInfo.m_works_name;
        pIMDownloadTask.mWorksMeidaUrl = pWorksInfo.m_works_media_url;
        pIMDownloadTask.mWorksUserNickName = pWorksInfo.m_user_nick_name;
        pIMDownloadTask.mWorksSavePath = IMDownloadFileUtils.getInstance().getSavePath(pWorksInfo.m_works_media_url);
        pIMDownloadTask.mStatus = IMDownloadTask.STATUS_DOWNLOADING;
        if(pContext != null){
            if(pContext.getApplicationContext() != null){
                pIMDownloadTask.mContext = pContext.getApplicationContext();
            } else {
                pIMDownloadTask.mContext = pContext;
            }
        }
        return pIMDownloadTask;
    }

    public void startDownload() {
        // Returns silently if a request already exists or if the URL or save path is empty.
        if(mHttpHandler != null || TextUtils.isEmpty(mWorksMeidaUrl) || TextUtils.isEmpty(mWorksSavePath)){
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        mHttpHandler = httpUtils.download(mWorksMeidaUrl, mWorksSavePath, true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> paramResponseInfo) {
                printLog("onSuccess");
                if(mHandler != null){
                    mHandler.sendEmptyMessage(MSG_WHAT_ONSUCCESS);
                }
            }

            @Override
            public void onFailure(HttpException paramHttpException, String paramString) {
                printLog("onFailure ----- paramString:" + paramString);
                if(mHandler != null){
                    mHandler.sendEmptyMessage(MSG_WHAT_ONFAILURE);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                printLog("onStart");
                if(mHandler != null){
                    mHandler.sendEmptyMessage(MSG_WHAT_ONSTART);
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                printLog("onCancelled");
                if(mHandler != null){
                    mHandler.sendEmptyMessage(MSG_WHAT_ONCANCLE);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                printLog("OnLoading ----- total=" + total + " current=" + current + " isUploading=" + isUploading);
                if(mHandler != null){
                    // Wraps both counts in one object so a single message carries them to the
                    // handler thread.
                    DownloadInfo pDownloadInfo = new DownloadInfo();
                    pDownloadInfo.total = total;
                    pDownloadInfo.current = current;
                    Message pMessage = new Message();
                    pMessage.obj = pDownloadInfo;
                    pMessage.what = MSG_WHAT_ONLOADING;
                    mHandler.sendMessage(pMessage);
                }
            }

        });
    }

    public void stopDownload() {
        if (mHttpHandler != null) {
            // Cancels only if the request is not already cancelled, but clears the field in either
            // case, so a later startDownload passes its guard.
            if(!mHttpHandler.isCancelled()){
                mHttpHandler.cancel();
            }
            mHttpHandler = null;
        }
    }
    
    public void exit(){
        // isExit must be set before stopDownload. The cancel callback arrives later as a message,
        // and the flag makes that case skip its status write, leaving the PAUSE stored below.
        isExit = true;
        stopDownload();
        mStatus = IMDownloadTask.STATUS_PAUSE;
        if(mContext != null){
            IMDownloadTaskDao.getInstance(mContext).update(this);
        }
    }

    /**
     * Deletes the partial file first, so the resumed download starts from byte 0. stopDownload
     * clears mHttpHandler, which lets startDownload run.
     */
    public void restartDownload() {
        IMDownloadFileUtils.getInstance().deleteFileByDownloadUrl(mWorksMeidaUrl);
        stopDownload();
        startDownload();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message pMsg) {
            super.handleMessage(pMsg);
            switch (pMsg.what) {
                // On success, the task is saved and the manager's task list is refreshed with it.
                case MSG_WHAT_ONSUCCESS:
                    mStatus = IMDownloadTask.STATUS_SUCCESS;
                    if(mContext != null){
                        IMDownloadTaskDao.getInstance(mContext).update(IMDownloadTask.this);
                        IMDownloadTaskManager.getInstance(mContext).refreshDownloadTaskList(IMDownloadTask.this);
                    }
                    break;
                case MSG_WHAT_ONFAILURE:
                    mStatus = IMDownloadTask.STATUS_FAILUR;
                    if(mContext != null){
                        // The partial file is removed on failure, so the next start does not
                        // resume from corrupt bytes.
                        IMDownloadFileUtils.getInstance().deleteFileByDownloadUrl(mWorksMeidaUrl);
                        IMDownloadTaskDao.getInstance(mContext).update(IMDownloadTask.this);
                    }
                    break;
                case MSG_WHAT_ONCANCLE:
                    if(!isExit){
                        // Completion is judged from the last progress tick. For example, total
                        // 5000 and current 5000 records SUCCESS; current 3000 records PAUSE; total
                        // 0 always records PAUSE.
                        if(mTotal != 0 && mCurrent == mTotal){
                            mStatus = IMDownloadTask.STATUS_SUCCESS;
                        } else {
                            mStatus = IMDownloadTask.STATUS_PAUSE;
                        }
                        if(mContext != null){
                            IMDownloadTaskDao.getInstance(mContext).update(IMDownloadTask.this);
                        }
                    }
                    break;
                case MSG_WHAT_ONSTART:
                    mStatus = IMDownloadTask.STATUS_DOWNLOADING;
                    if(mContext != null){
                        IMDownloadTaskDao.getInstance(mContext).update(IMDownloadTask.this);
                    }
                    break;
                case MSG_WHAT_ONLOADING:
                    // Every progress tick rewrites the task through the DAO, so the stored counts
                    // track the live ones.
                    mStatus = IMDownloadTask.STATUS_DOWNLOADING;
                    if(pMsg.obj instanceof DownloadInfo){
                        DownloadInfo pDownloadInfo = (DownloadInfo) pMsg.obj;
                        mTotal = pDownloadInfo.total;
                        mCurrent = pDownloadInfo.current;
                    }
                    if(mContext != null){
                        IMDownloadTaskDao.getInstance(mContext).update(IMDownloadTask.this);
                    }
                    break;
            }
        }
    };

    private class DownloadInfo {
        public long total;
        public long current;
    }

    /**
     * Uses the same preference as fromWorksInfo; a null argument leaves the current context
     * unchanged.
     */
    public void setContext(Context pContext) {
        if(pContext != null){
            if(pContext.getApplicationContext() != null){
                mContext = pContext.getApplicationContext();
            } else {
                mContext = pContext;
            }
        }
    }

    private void printLog(String pMsg) {
        Log.d(TAG, "------" + TAG + "------" + mWorksId + ":" + pMsg);
    }
}
