// Stand-in for the push SDK's entry point: lets the app's code run; it records what it is given and
// sends or receives nothing.
package cn.jpush.android.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import android.content.Context;

/**
 * Static entry point of the push service: start-up, notification styles, alias and tags.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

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
}
