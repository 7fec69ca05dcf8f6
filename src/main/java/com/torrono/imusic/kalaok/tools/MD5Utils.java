package com.torrono.imusic.kalaok.tools;

import com.torrono.imusic.kalaok.util.CommonTools;

/**
 * MD5 of a text, used for the passwords of accounts made in the app.
 */
public class MD5Utils
{
	/**
	 * MD5 of the UTF-8 text as 32 lowercase hex digits; "abc" gives
	 * "900150983cd24fb0d6963f7d28e17f72".
	 */
	public static String md5(String text)
	{
		return CommonTools.md5(text);
	}
}
