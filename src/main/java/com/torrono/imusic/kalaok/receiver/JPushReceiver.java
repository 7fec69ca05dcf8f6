/*
 * Handles broadcasts from the JPush push library and acts only when the user opens a notification.
 * The notification's extra payload is parsed into a JpushInfo, and its push_content into a
 * JpushContainsInfo. Both go to StartActivity, which decides where to go next. The other push
 * actions are matched but do nothing here.
 */
package com.torrono.imusic.kalaok.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.torrono.imusic.kalaok.activity.StartActivity;
import com.torrono.imusic.kalaok.model.JpushContainsInfo;
import com.torrono.imusic.kalaok.model.JpushInfo;

/**
 * Custom receiver receiving the messages from JPush Server.
 */
public class JPushReceiver extends BroadcastReceiver {
    public static boolean RECEIVED = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are read once; only the message and notification-opened branches use them.
        Bundle bundle = intent.getExtras();

        // Each branch compares the action string, and an action that matches none falls through
        // without effect.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // The opened notification's payload goes to the start screen, which routes it to its
            // target.
            JpushInfo jpushInfo = new JpushInfo(bundle.getString(JPushInterface.EXTRA_EXTRA));
            Intent start = new Intent(context, StartActivity.class);
            start.putExtra("JpushInfo", jpushInfo);
            start.putExtra("JpushContainsInfo", new JpushContainsInfo(jpushInfo.push_content));
            // A receiver's context is not an activity, so the new-task flag is needed before
            // startActivity may be called from here.
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }

    private static void createNotification() {

    }

}
