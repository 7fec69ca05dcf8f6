package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers shared by the app: preferences, text files, hashes, dates, bitmaps, device and
 * network facts.
 */
public class CommonTools
{
	/**
	 * The server's time stamp format, as in time_stamp and current_time.
	 */
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Reads a string from the SharedPreferences file named fileName, or defValue when the key is
	 * not there.
	 */
	public static String readPreference(String key, String defValue, Context context, String fileName)
	{
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * Stores a string in the SharedPreferences file named fileName, written before returning.
	 */
	public static void writePreference(String key, String value, Context context, String fileName)
	{
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Removes one key from the SharedPreferences file named fileName.
	 */
	public static void removePreference(String key, Context context, String fileName)
	{
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().remove(key).commit();
	}

	/**
	 * The whole file as UTF-8 text, or null when it does not exist or cannot be read.
	 */
	public static String loadTextfile(String filePath)
	{
		File file = new File(filePath);
		if (!file.isFile())
		{
			return null;
		}
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaces the file's content with the text in UTF-8, creating missing parent folders. A
	 * write failure is printed, not thrown.
	 */
	public static void saveTextfile(String filePath, String content)
	{
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * MD5 of the UTF-8 text as 32 lowercase hex digits.
	 */
	public static String md5(String text)
	{
		return digestHex("MD5", text);
	}

	/**
	 * SHA-1 of the UTF-8 text as 40 lowercase hex digits.
	 */
	public static String shal(String text)
	{
		return digestHex("SHA-1", text);
	}

	private static String digestHex(String algorithm, String text)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes)
			{
				sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
				sb.append(Character.forDigit(b & 0x0f, 16));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The last path segment of a URL or file path, without query or fragment. For example
	 * "http://h/a/b.mp3?x=1" gives "b.mp3".
	 */
	public static String getURLFilename(String url)
	{
		String path = stripQuery(url);
		int slash = path.lastIndexOf('/');
		return (slash >= 0) ? path.substring(slash + 1) : path;
	}

	/**
	 * The extension of a URL's file name with its dot, such as ".jpg", or "" when it has none.
	 */
	public static String getURLExtname(String url)
	{
		String name = getURLFilename(url);
		int dot = name.lastIndexOf('.');
		return (dot >= 0) ? name.substring(dot) : "";
	}

	private static String stripQuery(String url)
	{
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0)
		{
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0)
		{
			path = path.substring(0, cut);
		}
		return path;
	}

	/**
	 * The digits of the text read as an int, ignoring every other character; 0 when there is no
	 * digit. For example "12" gives 12.
	 */
	public static int getNumberFromString(String text)
	{
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c >= '0' && c <= '9')
			{
				digits.append(c);
			}
		}
		if (digits.length() == 0)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(digits.toString());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Formats milliseconds as the server's "yyyy-MM-dd HH:mm:ss"; 0 or less stands for the current
	 * time.
	 */
	public static String dataFormat(long time)
	{
		long millis = (time > 0) ? time : System.currentTimeMillis();
		return new SimpleDateFormat(SERVER_TIME_FORMAT).format(new Date(millis));
	}

	/**
	 * The day of a server time stamp as "yyyy-MM-dd". Text that is not a server time stamp comes
	 * back unchanged.
	 */
	public static String dataFormat(String timeStamp)
	{
		Date date = parseServerTime(timeStamp);
		if (date == null)
		{
			return timeStamp;
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * The time stamp written in the error log, as "yyyyMMddHHmmss"; 0 or less stands for the
	 * current time.
	 */
	public static String errorUploadFormat(long time)
	{
		long millis = (time > 0) ? time : System.currentTimeMillis();
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time in the local zone, or 0 when the text does not
	 * parse.
	 */
	public static long DateStringToLong(String timeStamp)
	{
		Date date = parseServerTime(timeStamp);
		return (date == null) ? 0 : date.getTime();
	}

	/**
	 * A server time stamp shown relative to the local clock; see the three-argument form, with "-"
	 * as the separator.
	 */
	public static String dateFormat(String timeStamp)
	{
		return dateFormat(timeStamp, "-", System.currentTimeMillis());
	}

	/**
	 * A server time stamp shown relative to now (milliseconds): "刚刚" under a minute (or in the
	 * future), "N分钟前" under an hour, "N小时前" under a day, "N天前" under a week, and otherwise
	 * the date, joined with separator (for example 2014-03-05), or written 2014年03月05日 when
	 * separator is null. Text that is not a server time stamp comes back unchanged.
	 */
	public static String dateFormat(String timeStamp, String separator, long now)
	{
		Date date = parseServerTime(timeStamp);
		if (date == null)
		{
			return timeStamp;
		}
		long diff = now - date.getTime();
		if (diff < MINUTE)
		{
			return "刚刚";
		}
		if (diff < HOUR)
		{
			return (diff / MINUTE) + "分钟前";
		}
		if (diff < DAY)
		{
			return (diff / HOUR) + "小时前";
		}
		if (diff < 7 * DAY)
		{
			return (diff / DAY) + "天前";
		}
		String pattern = (separator == null) ? "yyyy年MM月dd日"
				: "yyyy'" + separator + "'MM'" + separator + "'dd";
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date parseServerTime(String timeStamp)
	{
		if (timeStamp == null)
		{
			return null;
		}
		try
		{
			return new SimpleDateFormat(SERVER_TIME_FORMAT).parse(timeStamp.trim());
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * versionName of this app's package, or "" if the package manager does not know it.
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return (name == null) ? "" : name;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The SIM's subscriber id (IMSI), or null when there is no SIM or no permission to read it.
	 */
	public static String getImsi(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
		{
			return null;
		}
		try
		{
			return tm.getSubscriberId();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The screen size in pixels as {width, height}.
	 */
	public static int[] getScreenDisplay(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null)
		{
			wm.getDefaultDisplay().getMetrics(dm);
		}
		else
		{
			dm = context.getResources().getDisplayMetrics();
		}
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetOn(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the active network is a mobile (cellular) one.
	 */
	public static boolean isNetMobile(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm == null) ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * A copy of the bitmap scaled by scale on both sides, for example 0.3f for 30%.
	 */
	public static Bitmap smallBitmap(Bitmap bitmap, float scale)
	{
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * A copy of the bitmap with its corners rounded by the given radius in pixels.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Writes the bitmap as a JPEG file, first scaled down (keeping its shape) to fit inside
	 * maxWidth x maxHeight when it is larger. A write failure is printed, not thrown.
	 */
	public static void savaBitmaptoJPGFile(Bitmap bitmap, String filename, int maxWidth, int maxHeight)
	{
		Bitmap out = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width > maxWidth || height > maxHeight)
		{
			float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
			int w = Math.max(1, Math.round(width * scale));
			int h = Math.max(1, Math.round(height * scale));
			out = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		File file = new File(filename);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
