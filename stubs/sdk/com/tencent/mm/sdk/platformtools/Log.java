// Stand-in for the messenger SDK's log helper: passes the message on to android.util.Log.
package com.tencent.mm.sdk.platformtools;

/**
 * Log helper of the messenger SDK.
 */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
