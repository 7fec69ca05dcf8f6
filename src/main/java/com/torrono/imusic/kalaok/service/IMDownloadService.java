/*
 * Service with no binding interface, since onBind returns null; getInstance keeps one lazily
 * created instance in a static field.
 */
package com.torrono.imusic.kalaok.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务
 */
public class IMDownloadService extends Service {
	
	private static IMDownloadService mInstance;
	
	private IMDownloadService(){
		super();
	}
	
	public IMDownloadService getInstance(Context context){
		if(mInstance == null){
			mInstance = new IMDownloadService();
		}
		return mInstance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

}
