/*
 * A bound Android service that holds the shared DownLoadManager for its clients. On bind or
 * rebind, initData creates the binder if needed and fetches DownLoadManager.getInstance(this);
 * releaseData undoes both when the service is destroyed, and onLowMemory releases only the
 * manager. onUnbind returns true, so a later bind goes through onRebind, which calls initData
 * again and restores a manager dropped by onLowMemory.
 */
package com.torrono.imusic.kalaok.downloadsong;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DownloadService extends Service {
	public class ServiceBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}
	private ServiceBinder serviceBinder;
	private DownLoadManager downLoadManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		initData();
		return serviceBinder;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		initData();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		return true;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		releaseData();
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		if(downLoadManager != null){
			downLoadManager.release();
			downLoadManager = null;
		}
		super.onLowMemory();
	}
	
	/**
	 * Returns null before the first bind, and after onLowMemory or onDestroy until the next bind
	 * or rebind calls initData.
	 */
	public DownLoadManager getManger(){
		return downLoadManager;
	}
	public DownloadService getInstance(){
		return this;
	}
	
	protected void initData() {
		if(serviceBinder == null){
			serviceBinder = new ServiceBinder();
		}
		if(downLoadManager == null){
			downLoadManager = DownLoadManager.getInstance(this);
		}
	}
	
	protected void releaseData() {
		if(downLoadManager != null){
			downLoadManager.release();
			downLoadManager = null;
		}
		serviceBinder = null;

	}
	
}
