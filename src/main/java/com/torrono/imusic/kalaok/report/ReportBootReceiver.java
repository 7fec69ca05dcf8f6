package com.torrono.imusic.kalaok.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//  自启动类
public class ReportBootReceiver extends BroadcastReceiver {

    public ReportBootReceiver() {

    }

    /**
     * Starts ReportService through an intent whose action is that class's full name, limited to
     * this app's package (an implicit service intent is refused since Android 5).
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent();

        serviceIntent.setAction(ReportService.class.getName());
        serviceIntent.setPackage(context.getPackageName());

        context.startService(serviceIntent);
    }
}
