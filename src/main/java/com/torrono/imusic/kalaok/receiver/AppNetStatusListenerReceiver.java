/*
 * Shows a short toast whenever a broadcast arrives while neither wifi nor mobile data is
 * connected. The intent's contents are never read; isNetOn decides, and a false result is the only
 * case that reacts.
 */
package com.torrono.imusic.kalaok.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AppNetStatusListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is re-read on every broadcast, whatever action triggered it; a connected
        // network shows nothing.
        boolean netState = isNetOn(context);
        if (!netState) {
            Toast.makeText(context, "爱唱K网络连接断开,请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the wifi and mobile types are checked, so a device online through any other network
     * type reports false.
     */
    protected boolean isNetOn(Context context) {
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // devices without wifi or mobile radio return null for that network type
        if ((wifiNetInfo != null && wifiNetInfo.isConnected())
                || (mobileNetInfo != null && mobileNetInfo.isConnected())) {
            netstate = true;
        }
        return netstate;
    }
}
