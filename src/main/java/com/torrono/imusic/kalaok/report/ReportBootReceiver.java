package com.torrono.imusic.kalaok.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//  自启动类
public class ReportBootReceiver extends BroadcastReceiver {

    public ReportBootReceiver() {

    }

    /**
     * Starts ReportService through an implicit intent whose action is that class's full name.
     */
    @Override
    public void onReceive(Context context, Intent i0) {

        Intent i1 = new Intent();

        i1.setAction(ReportService.class.getName());

        context.startService(i1);
    }
}
