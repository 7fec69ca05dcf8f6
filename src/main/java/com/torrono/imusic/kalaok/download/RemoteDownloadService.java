/*
 * Android service that owns one RemoteDownloadManger for the music directory given by HomeConstant
 * and exposes itself to bound clients through ServiceBinder. initManager lazily creates the binder
 * and an initialized manager on create, bind, rebind and getManger, so a manager dropped by
 * onLowMemory is rebuilt on next use. onDestroy releases the manager and drops the binder.
 */
package com.torrono.imusic.kalaok.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torrono.imusic.kalaok.util.HomeConstant;

public class RemoteDownloadService extends Service {
    private RemoteDownloadManger manager;
    private ServiceBinder binder;

    public RemoteDownloadService() {
        super();
    }

    /**
     * 获取Manager
     */
    public RemoteDownloadManger getManger() {
        this.initManager();
        return this.manager;
    }

    /**
     * 初始化manager
     */
    private void initManager() {
        if (this.binder == null) {
            this.binder = new ServiceBinder();
        }

        if (this.manager == null) {
            this.manager = new RemoteDownloadManger(this, HomeConstant.getMusicDir());
            this.manager.initital();
        }
    }

    private void releaseManager() {
        if (this.manager != null) {
            this.manager.release();
            this.manager = null;
        }
        this.binder = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.initManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        this.initManager();
        // initManager runs just before, so the binder returned here is never null.
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        this.initManager();
    }

    @Override
    public void onDestroy() {
        // Releasing before super.onDestroy stops the monitor, shuts the pool and closes the
        // database while the service is still alive.
        if (this.manager != null) {
            this.manager.release();
            this.manager = null;
        }
        this.binder = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // The binder is kept, so clients that are still bound can call getManger(), which
        // recreates the manager when it is needed again.
        if (this.manager != null) {
            this.manager.release();
            this.manager = null;
        }
        super.onLowMemory();
    }

    public class ServiceBinder extends Binder {
        public RemoteDownloadService getService() {
            return RemoteDownloadService.this;
        }
    }

}
