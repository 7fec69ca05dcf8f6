// Stand-in for the push SDK's entry point: lets the app's code run; it records what it is given and
// connects nowhere. Whoever stands for the push service (a test) has it deliver an opened
// notification, as the SDK does: a broadcast to the app.
package cn.jpush.android.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.content.Intent;

/**
 * Static entry point of the push service: start-up, notification styles, alias and tags; and the
 * delivery of an opened notification.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** The extras of a notification, as the JSON text of an object. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static Context sContext;
	private static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new HashMap<Integer, BasicPushNotificationBuilder>();
	private static String sAlias;
	private static Set<String> sTags;

	/**
	 * Remembers the application context; no connection is made.
	 */
	public static synchronized void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * Remembers the notification style registered under this id.
	 */
	public static synchronized void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		sBuilders.put(id, builder);
	}

	/**
	 * Remembers the alias and the tags; a null argument leaves that value as it was, as in the
	 * real service.
	 */
	public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null) {
			sAlias = alias;
		}
		if (tags != null) {
			sTags = tags;
		}
	}

	/**
	 * The user opened a notification the push service showed: as the SDK does, the app gets the
	 * broadcast ACTION_NOTIFICATION_OPENED, with the notification's extras (a JSON object's text)
	 * under EXTRA_EXTRA and the app's package as its category.
	 */
	public static void openNotification(Context context, String extras) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}
}
