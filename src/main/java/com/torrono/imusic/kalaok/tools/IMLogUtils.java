package com.torrono.imusic.kalaok.tools;

import android.util.Log;

/**
 * Debug log lines tagged with the calling class's simple name.
 */
public class IMLogUtils
{
	/**
	 * Logs msg at debug level; a null msg is logged as "null".
	 */
	public static void d(Class<?> cls, String msg)
	{
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}
}
