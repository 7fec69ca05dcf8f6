// Stand-in for the push SDK's basic notification style: lets the app's code run; it only holds
// the values the app sets.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Basic notification style: status bar icon, notification flags and defaults.
 */
public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
