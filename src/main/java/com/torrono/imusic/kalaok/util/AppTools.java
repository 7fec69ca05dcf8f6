/*
 * Static helpers for the app's screens, storage and device queries. They adjust views found by id
 * in an Activity, cache text and bitmaps in HomeConstant.getCacheDir() under names built by
 * CommonTools.md5 of a URL, keep the user record as JSON in user_info.dat, keep display flags in
 * the "masking.dat" shared preferences, and format dates with SimpleDateFormat. Writers and
 * readers pair up through the same derived path or key: saveWorksCacheFile/getWorksCacheFile,
 * saveBitmapToFile/getDayStartBitmapFromCache, saveUserInfoToCache/getUserInfoFromCache, and
 * setIsShowRecordMaskingTotal/isShowRecordMaskingTotal. There are no fields, so shared state lives
 * only on disk, in preferences and in JsonLocalCache. Formatters and patterns are created anew on
 * every call.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, and every member except getProxy is static, so only getProxy needs an instance.
 */
public class AppTools
{
	/**
	 * Returns a copy of a with the element at excludeIndex left out, keeping the order of the
	 * rest; for example {10,20,30} with excludeIndex 1 gives {10,30}. excludeIndex must lie in
	 * 0..a.length-1 because the result has exactly one slot fewer than a.
	 */
	protected static int[] getReses(int[] a,int excludeIndex) 
	{
		// An empty a gives a size of -1, and the array creation throws NegativeArraySizeException.
		int[] value = new int[a.length -1 ];
		int length = a.length;
		for (int i = 0; i < length; i++) 
		{
			if(i < excludeIndex)
			{
				value[i] = a[i];
			}
			else if(i > excludeIndex)
			{
				// Elements after the gap move one slot left to close it.
				value[i - 1] = a[i];
			}
		}
		return value;
	}
	/****************************************************************************************
	 * 函数名称  :  changeMainOptionsLocation
	 * 功能描述  :  sn给routers的位置,tail是最后一项的位置
	 ****************************************************************************************/
	public static void changeMainOptionsLocation(Activity activity,int snIsOption,int[] reses) 
	{
		switch(snIsOption)
		{
		case 1:
		{
			// Case 1 moves no layouts and only swaps which of the first two views is visible, so
			// reses needs only two entries here.
			CommonUI.setViewVisable(activity, reses[0], true);
			CommonUI.setViewVisable(activity, reses[1], false);
		}
			break;
		case 2:
		{
			setViewRelate(activity, reses[1], reses[2]);
			CommonUI.setViewVisable(activity, reses[0], true);
			CommonUI.setViewVisable(activity, reses[1], false);
		}
			break;
		case 3:
		{
			setViewRelate(activity, reses[2], reses[3]);
			setViewRelate(activity, reses[1], reses[2]);
			CommonUI.setViewVisable(activity, reses[0], true);
			CommonUI.setViewVisable(activity, reses[1], false);
		}
			break;
		case 4:
		{
			setViewRelate(activity, reses[3], reses[4]);
			setViewRelate(activity, reses[2], reses[3]);
			setViewRelate(activity, reses[1], reses[2]);
			CommonUI.setViewVisable(activity, reses[0], true);
			CommonUI.setViewVisable(activity, reses[1], false);
		}
			break;
		case 5:
		{
			setViewRelate(activity, reses[4], reses[5]);
			setViewRelate(activity, reses[3], reses[4]);
			setViewRelate(activity, reses[2], reses[3]);
			setViewRelate(activity, reses[1], reses[2]);
			CommonUI.setViewVisable(activity, reses[0], true);
			CommonUI.setViewVisable(activity, reses[1], false);
		}	
			break;
		case 6:
		{
			setViewRelate(activity, reses[5], reses[6]);
			setViewRelate(activity, reses[4], reses[5]);
			setViewRelate(activity, reses[3], reses[4]);
			setViewRelate(activity, reses[2], reses[3]);
			setViewRelate(activity, reses[1], reses[2]);
			CommonUI.setViewVisable(activity, reses[0], true);
			CommonUI.setViewVisable(activity, reses[1], false);
		}	
			break;

		default:
			break;
		}
	}
	/**
	 * Shows a count on the button when isHint is true, or removes the button when it is false;
	 * GONE also frees its space in the layout, unlike INVISIBLE.
	 */
	public static void hintMessageOperate(Activity activity,boolean isHint,int msgNum,int btnResId) 
	{
		Button btn = (Button) activity.findViewById(btnResId);
		if(isHint)
		{               
			// The int is turned into a String first because Button.setText(int) would treat the
			// number as a string resource id.
			btn.setText(msgNum + "");
			btn.setVisibility(View.VISIBLE);
		}
		else 
		{
			btn.setVisibility(View.GONE);
		}
	}
	/**
	 * Looks only at the active network. It returns false when there is no network (null info) and
	 * also when Wi-Fi is up but another network is the active one.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	/**
	 * Checks whether the Wi-Fi radio is switched on, not whether a connection exists; use isWifi
	 * for that. A null context gives false.
	 */
	public static boolean isWifiEnabled(Context context)
	{
		if(context!=null){
			WifiManager w=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (WifiManager.WIFI_STATE_ENABLED== w.getWifiState()){
	          return true;
			}
		}
		return false;
	}
	/**
	 * Places the view directly at rect in parent coordinates and redraws it. The position lasts
	 * only until the parent next lays out its children.
	 */
	public static void setViewRaw(Activity activity,int viewResourse,Rect rect)
	{
		View view = activity.findViewById(viewResourse);
		view.layout(rect.left, rect.top, rect.right, rect.bottom);
		view.invalidate();
	}
	/****************************************************************************************
	 * 函数名称  :  setViewRelate
	 * 功能描述  :  设置view的Leyout样式与relate的样式一样
	 * 参 数 说 明  :  activity,
	 ****************************************************************************************/
	public static void setViewRelate(Activity activity,int viewResourse,int relateResourse)
	{
		// The relate view must sit in a RelativeLayout or this cast throws ClassCastException. The
		// same LayoutParams object is handed to the target view, so both views then share it and a
		// later change to one affects the other.
		RelativeLayout.LayoutParams relate = (RelativeLayout.LayoutParams) activity.findViewById(relateResourse).getLayoutParams();
		activity.findViewById(viewResourse).setLayoutParams(relate);
	}
	/**
	 * getLocalVisibleRect fills in the visible part of the view in the view's own coordinates, not
	 * on screen; locateView gives screen coordinates.
	 */
	public static Rect getViewRaw(Activity activity,int viewResourse)
	{
		Rect locateRect = new Rect();
		activity.findViewById(viewResourse).getLocalVisibleRect(locateRect);
		return locateRect;
	}
	/**
	 * Maps a song URL to its cache file name, so the same URL always lands on the same file. A
	 * null URL gives null.
	 */
	public static String getWorksCacheFilename(String songurl)
	{//对歌曲的地址进行md5加密，作为保存的文件名
		 if(songurl==null)	
		 { 
			 	return null; 
		 }
         return CommonTools.md5(songurl);
	}
	/**
	 * Stores data in the cache directory under the md5 name of songurl, read back by
	 * getWorksCacheFile. A null argument makes it return quietly without touching any file.
	 */
	public static void saveWorksCacheFile(String data, String songurl) throws IOException 
	{//将数据保存到本地缓存文件中
		if(songurl==null || data==null)
		{
			return;
		}
        String HashFilename=getWorksCacheFilename(songurl);
        File f=new File(String.format("%s/%s", HomeConstant.getCacheDir(),HashFilename));
        if(f.exists())
        {
            // Any old copy is removed before the new content is written.
            f.delete();
        }
        BufferedWriter b=new BufferedWriter(new FileWriter(f));
        b.write(data);
        b.flush();
        b.close(); 
    }
    /**
     * Reads back what saveWorksCacheFile stored. If nothing was cached, FileReader throws
     * FileNotFoundException, which is an IOException.
     */
    public static String getWorksCacheFile(String songurl) throws IOException 
    {
    	if(songurl==null)
    	{
    		return null;
    	}
        String HashFilename=getWorksCacheFilename(songurl);
        File f=new File(String.format("%s/%s", HomeConstant.getCacheDir(),HashFilename));

        BufferedReader br=new BufferedReader(new FileReader(f));
        String readline=null;
        StringBuffer sb=new StringBuffer();
        // readLine strips line breaks, so multi-line content comes back joined: "a\nb" is returned
        // as "ab".
        while ((readline = br.readLine()) != null) 
        {
            sb.append(readline);
        }
        br.close();
        
        return sb.toString();
    }
    /**
     * Replaces the whole file at filePath with xml. A null xml leaves the file as it was.
     */
    public static void writeFileContent(String filePath, String xml) throws IOException 
	{
		if (xml == null) 
		{
			return;
		}
		BufferedWriter b = new BufferedWriter(new FileWriter(filePath));
		b.write(xml);
		b.close();
	}
	/**
	 * Returns the file's text with line breaks removed, as in getWorksCacheFile. A null path gives
	 * null, and a missing file throws FileNotFoundException.
	 */
	public static String getFileContent(String filePath) throws IOException 
	{
		if (filePath == null) 
		{
			return null;
		}
		File f = new File(filePath);
		BufferedReader br = new BufferedReader(new FileReader(f));
		String readline = null;
		StringBuffer sb = new StringBuffer();
		while ((readline = br.readLine()) != null) 
		{
			sb.append(readline);
		}
		br.close();
		return sb.toString();
	}
	/**
	 * Turns each map entry into one member of a JSON object string; an empty map gives "{}" and a
	 * null map gives null.
	 */
	public static String packAppMultUnit(HashMap<String, Object> keyValues)
	{
		if(keyValues==null)
		{
			return null;
		}
		JSONObject json=new JSONObject();
		
		// A value that put rejects, such as a NaN Double, throws JSONException and ends the loop,
		// but the members added before it are still returned.
		try
		{
			for(Map.Entry<String,Object> diyEntry:keyValues.entrySet())
			{
				json.put(diyEntry.getKey(), diyEntry.getValue());
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		
		return json.toString(); 
		
	}
	/**
	 * Returns the system default proxy only while the active network is mobile and available, for
	 * routing HTTP through it. On Wi-Fi, with no network, or with no default host it returns null.
	 */
	public HttpHost getProxy(Context context)
	{
		ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		HttpHost proxy = null;
		if (info != null && info.isAvailable()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE) 
		{
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if(host!= null){
				proxy = new HttpHost(host,port);
			}
		}
		return proxy;
	
	}
	/**
	 * Returns the first line of assets/config.txt. It returns null when the asset cannot be opened
	 * or the file is empty, since readLine gives null at end of stream.
	 */
	public static String getConfigCode(Context context)
	{
		try
		{
			InputStreamReader inputReader= new InputStreamReader(context.getResources().getAssets().open("config.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
	        String line = bufReader.readLine();
	        bufReader.close();
	        return line;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
        return null; 
	}
	/**
	 * Registers the device id with JPushInterface as a set of tags, splitting it on commas.
	 * Reading the device id needs the phone-state permission.
	 */
	public static void setTag(Context context )
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		
		if(imei == null || "".equals(imei))
		{
			return;
		}
		String[] sArray = imei.split(",");
		// LinkedHashSet keeps the pieces in order and drops repeats.
		Set<String> tagSet = new LinkedHashSet<String>();
		for(int i =0;i<sArray.length;i++)
		{
			if(isValidTagAndAlias(sArray[i]))
			{
				tagSet.add(sArray[i]);
			}
			else
			{
				// One invalid piece cancels the whole call, so no tags are sent at all rather than
				// a partial set.
				return;
			}
		}
		// The alias argument is null because only tags are being set here.
		JPushInterface.setAliasAndTags(context, null, tagSet);
	}
	/**
	 * Registers alias with JPushInterface when it is non-empty and passes isValidTagAndAlias;
	 * otherwise it does nothing and reports nothing.
	 */
	public static void setAlias(Context context,String alias )
	{
		if(alias == null || "".equals(alias))
		{
			return;
		}
		if(isValidTagAndAlias(alias))
		{
			
			JPushInterface.setAliasAndTags(context, alias, null);
		}
	}
	/**
	 * Accepts only CJK ideographs in the range U+4E00 to U+9FA5, digits, ASCII letters, underscore
	 * and hyphen; "ab_1-2" passes and "a b" fails. Because of {0,} an empty string also passes,
	 * and a null s throws NullPointerException in matcher.
	 */
	public static boolean isValidTagAndAlias(String s)
	{
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	/**
	 * Blanks the saved id, login name and password in the config.dat preferences by writing empty
	 * strings. The JSON user record in user_info.dat is cleared separately by
	 * clearUserAccountFromCache.
	 */
	public static void clearAccountInfo(Context context)
	{
		CommonTools.writePreference("user_id", "", context, "config.dat");
		CommonTools.writePreference("login_name", "", context, "config.dat");
		CommonTools.writePreference("login_password", "", context, "config.dat");
	}
	public static String getShareUrl(String shareUrl)
	{
		if(shareUrl == null)
		{
			shareUrl = " " + String.format("http://%s", "share.music.example/us");
		}
		else if(!shareUrl.startsWith("http://"))
		{
			shareUrl = " " + String.format("http://%s", "share.music.example/us") + "/" + shareUrl; 
		}
		return shareUrl;
	}
	/**
	 * Treats null, blank text and the word "null" in any letter case as empty; for example " NULL
	 * " gives true. Values loaded from files and caches are checked with it throughout this class.
	 */
	public static boolean isNull(String targetStr){
		if(null==targetStr || "".equals(targetStr.trim()) || "null".equalsIgnoreCase(targetStr.trim()))
			return true;
		
		return false;
	}
	
	/**
	 * 设置View背景
	 * @param context
	 * @param targetView
	 * @param resourceId
	 */
	public static void setViewbackgroundRes(Context context,View targetView,int resourceId){
		if(null==context || null==targetView)
			return;
		
		Resources r =context.getResources();
		if(null!=r){
			InputStream listViewIs= r.openRawResource(resourceId);
			// createFromStream returns a general Drawable, so the cast only succeeds for bitmap
			// images; a null result leaves the old background in place.
			BitmapDrawable bmpDraw=(BitmapDrawable)BitmapDrawable.createFromStream(listViewIs, null);
			if(null!=bmpDraw){
				targetView.setBackgroundDrawable(bmpDraw);
			}
			// The stream is closed whether or not decoding produced a drawable.
			closeInStream(listViewIs);
		}
	}
	/**
	 * 关闭输入流
	 * @param is
	 */
	public static void closeInStream(InputStream is){
		try {
			if(null!=is){
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭输出流
	 * @param os
	 */
	public static void closeOutStream(OutputStream os){
		try {
			if(null!=os){
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 填充指定Activity,Id值为viewId的EditText,填充内容为info
	 * @param activity 指定的Activity
	 * @param viewId  Id值
	 * @param info 文本内容
	 */
	public static void fillEditText(Activity activity,int viewId,String info){
		// findViewById returns null for an unknown id, so a missing view turns this into a no-op;
		// a view of another class still throws ClassCastException at the cast.
		EditText tempEdt = (EditText)activity.findViewById(viewId);
		if(null!=tempEdt)
			tempEdt.setText(info);
	}
	/**
	 * 设置指定Activity,Id值为viewId的EditText的提示文字为info
	 * @param activity 指定的Activity
	 * @param viewId  Id值
	 * @param info 提示内容
	 */
	public static void fillEditTextHint(Activity activity,int viewId,String info){
		EditText tempEdt = (EditText)activity.findViewById(viewId);
		if(null!=tempEdt)
			tempEdt.setHint(info);
	}
	/**
	 * 清空EditText
	 * @param activity
	 * @param viewId
	 */
	public static void clearEditText(Activity activity,int viewId){
		EditText tempEdt = (EditText)activity.findViewById(viewId);
		if(null!=tempEdt)
			tempEdt.setText("");
	}
	
	/**
	 * 填充指定View,Id值为viewId的EditText,填充内容为info
	 * @param targetView 指定的View
	 * @param viewId  Id值
	 * @param info 文本内容
	 */
	public static void fillEditText(View targetView,int viewId,String info){
		EditText tempEdt = (EditText)targetView.findViewById(viewId);
		if(null!=tempEdt)
			tempEdt.setText(info);
	}
	/**
	 * 清空EditText
	 * @param targetView
	 * @param viewId
	 */
	public static void clearEditText(View targetView,int viewId){
		EditText tempEdt =(EditText) targetView.findViewById(viewId);
		if(null != tempEdt){
			tempEdt.setText("");
		}
	}
	
	
	/**
	 * 填充指定Activity,Id值为viewId的TextView,填充内容为info
	 * @param activity 指定的Activity
	 * @param viewId  Id值
	 * @param info 文本内容
	 */
	public static void fillTextView(Activity activity,int viewId,String info){
		// The TextView helpers also work on EditText and Button views, since both extend TextView.
		TextView tempEdt = (TextView)activity.findViewById(viewId);
		if(null!=tempEdt)
			tempEdt.setText(info);
	}
	/**
	 * 清空TextView
	 * @param activity
	 * @param viewId
	 */
	public static void clearTextView(Activity activity,int viewId){
		TextView tempEdt =(TextView) activity.findViewById(viewId);
		if(null != tempEdt){
			tempEdt.setText("");
		}
	}
	
	/**
	 * 填充指定View,Id值为viewId的TextView,填充内容为info
	 * @param targetView 指定的View
	 * @param viewId  Id值
	 * @param info 文本内容
	 */
	public static void fillTextView(View targetView,int viewId,String info){
		TextView tempEdt = (TextView)targetView.findViewById(viewId);
		if(null!=tempEdt)
			tempEdt.setText(info);
	}
	/**
	 * 清空TextView
	 * @param targetView
	 * @param viewId
	 */
	public static void clearTextView(View targetView,int viewId){
		TextView tempEdt =(TextView) targetView.findViewById(viewId);
		if(null != tempEdt){
			tempEdt.setText("");
		}
	}
	/**
	 * 手工计算
	 * @param v
	 */
	public static void measureView(View v){
		if(null==v)
			return;
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if(null==p){
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A zero parent spec is UNSPECIFIED with size 0, so a fixed child width becomes an EXACTLY
		// spec of that width.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int heightSpec;
		// Only a positive fixed height is forced. Zero, WRAP_CONTENT or FILL_PARENT heights are
		// measured UNSPECIFIED, so the view reports its natural height.
		if(height > 0)
			heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		v.measure(width, heightSpec);
	}
	/****************************************************************************************
	 * 函数名称  :  getLocalData  
	 * 功能描述  :  得到手机系统时间 已yyyy-mm-dd格式返回
	 ****************************************************************************************/
	public static String getLocalData( )
	{
		SimpleDateFormat formatter=new SimpleDateFormat ("yyyy-MM-dd");
		Date curDate =new Date(System.currentTimeMillis());//获取当前时间  
		return formatter.format(curDate);
	}
	/**
	 * 转换时间格式
	 * @param dateString
	 * @return String
	 */
	public static String getDataFormateString(String dateString)
	{
		
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
		try 
		{
			date = format.parse(dateString);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
			// A string that is neither that date form nor a plain number throws
			// NumberFormatException out of this method.
			long milliseconds = Long.parseLong(dateString);
			date = new Date(milliseconds);
		}
		return displayFormat.format(date);
        
	}
	
	/**
	 * Same parsing as the one-argument form, but the output keeps the time of day as well; num
	 * does not affect the result.
	 */
	public static String getDataFormateString(String dateString ,int num)
	{
		
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
		try 
		{
			date = format.parse(dateString);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
			long milliseconds = Long.parseLong(dateString);
			date = new Date(milliseconds);
		}
		return displayFormat.format(date);
        
	}
	
	/**
	 * 获取屏幕宽度
	 * @param activity
	 * @return int
	 */
	public static int getScreenWidth(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
	}
	/**
	 * 获取屏幕高度
	 * @param activity
	 * @return int
	 */
	public static int getScreenHeight(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	/**
	 * 获取屏幕像素密度
	 * @param activity
	 * @return float
	 */
	public static float getScreenDensity(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	/**
	 * 获取标签的图片的地址
	 * @param url
	 * @param style 1 中图 2 小图
	 * @return String
	 */
	public static String getTagImageUrl(String url,int style) 
	{
		// URLs shorter than five characters, or whose last "/" is at index 0 or missing, give
		// null.
		if(url == null || url.length() <5)
		{
			return null;
		}
		int bIndex = url.lastIndexOf("/");
		if(bIndex <= 0)
		{
			return null;
		}
		String prefix = url.substring(0, bIndex);
		String suffix = url.substring(bIndex);
		if(1 == style)
		{
			url  = prefix+"/middle"+suffix;
		}else if(2 == style)
		{
			url  = prefix+"/small"+suffix;
		}
		return url;
	}
	/**
	 * 获取version_lv2目录中的图片地址
	 * @param url
	 * @param style
	 * @return String
	 */
	public static String getLV2Url(String url,int style) 
	{
		if(url == null || url.length() <5)
		{
			return null;
		}
		int bIndex = url.lastIndexOf("/");
		if(bIndex <= 0)
		{
			return null;
		}
		String prefix = url.substring(0, bIndex);
		String suffix = url.substring(bIndex);
		if(0 == style)//1 大图 2 中图 3 小图 
		{
			url  = prefix+"/version_lv2"+suffix;
		}
		else if(1 == style)
		{
			url  = prefix+"/version_lv2/big"+suffix;
		}
		else if(2 == style)
		{
			url  = prefix+"/version_lv2/middle"+suffix;
		}
		else if(3 == style)
		{
			url  = prefix+"/version_lv2/small"+suffix;
		}
		return url;
	}
	/**
	 * 获取用户信息
	 * @return UserInfo
	 */
	public static UserInfo getUserInfoFromCache()
	{
		String path = String.format("%s/user_info.dat", HomeConstant.getMusicDir());
		String userInfoJson = CommonTools.loadTextfile(path);
		if(AppTools.isNull(userInfoJson))
		{
			return null;
		}
		UserInfo info = new UserInfo();
		try
		{
			// opt calls fill missing keys with "" or 0, so a record lacking some fields still
			// loads.
			JSONObject json = new JSONObject(userInfoJson);
			info.m_birth_date = json.optString("m_birth_date");
			info.m_isBinding = json.optInt("m_isBinding");
			info.m_isVisitor = json.optInt("m_isVisitor");
			info.m_local_city = json.optString("m_local_city");
			info.m_logo = json.optString("m_logo");
			info.m_mobileDevID = json.optString("m_mobileDevID");
			info.m_nick_name = json.optString("m_nick_name");
			info.m_private_dir = json.optString("m_private_dir");
			info.m_sex = json.optString("m_sex");
			info.m_sign_text = json.optString("m_sign_text");
			info.m_telephone = json.optString("m_telephone");
			info.m_user_id = json.optString("m_user_id");
			info.m_user_name = json.optString("m_user_name");
			info.m_user_pwd = json.optString("m_user_pwd");
			info.space_background = json.optString("space_background");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		} 
		return info;
	}
	/**
	 * Writes the same fifteen keys that getUserInfoFromCache reads, replacing user_info.dat.
	 * Putting a null String removes that key, and it later reads back as "".
	 */
	public static void saveUserInfoToCache(UserInfo info)
	{
		if(info == null)
		{
			return;
		}
		JSONObject json = new JSONObject();
		try
		{
			json.put("m_isBinding", info.m_isBinding);
			json.put("m_isVisitor", info.m_isVisitor);
			json.put("m_birth_date", info.m_birth_date);
			json.put("m_local_city", info.m_local_city);
			json.put("m_logo", info.m_logo);
			json.put("m_mobileDevID", info.m_mobileDevID);
			json.put("m_nick_name", info.m_nick_name);
			json.put("m_private_dir", info.m_private_dir);
			json.put("m_sex", info.m_sex);
			json.put("m_sign_text", info.m_sign_text);
			json.put("m_telephone", info.m_telephone);
			json.put("m_user_id", info.m_user_id);
			json.put("m_user_name", info.m_user_name);
			json.put("m_user_pwd", info.m_user_pwd);
			json.put("space_background", info.space_background);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		String content = json.toString();
		String path = String.format("%s/user_info.dat", HomeConstant.getMusicDir());
		CommonTools.saveTextfile(path, content);
	}
	/**
	 * Writing empty text makes getUserInfoFromCache return null afterwards.
	 */
	public static void clearUserAccountFromCache()
	{
		String path = String.format("%s/user_info.dat", HomeConstant.getMusicDir());
		CommonTools.saveTextfile(path,"");
	}
	/**
	 * 保存封面图片数据
	 * @param logo
	 * @param bitmap
	 */
	public static void saveDayStarToFlieCache(String logo, Bitmap bitmap)
	{
		if(!isNull(logo))
		{
			String path = String.format("%s/day_star.txt", HomeConstant.getCacheDir());
			String content = logo.trim();
			CommonTools.saveTextfile(path, content);
			saveBitmapToFile(content, bitmap);
		}
	}
	/**
	 * 获取logo缓存映名
	 * @return
	 */
	public static String getDayStarLogoFromCache()
	{
		String path = String.format("%s/day_star.txt", HomeConstant.getCacheDir());
		String myPick = CommonTools.loadTextfile(path);
		if(isNull(myPick))
		{
			return null;
		}
		return myPick.trim();
	}
	/**
	 * Loads the bitmap at full size, since width and height are 0. It gives null when nothing is
	 * cached yet, which can include the short time after saveBitmapToFile while its thread is
	 * still writing.
	 */
	public static Bitmap getDayStartBitmapFromCache(String url)
	{
		String path = getURLCacheFullFileName(url);
		return AppTools.loadLocalBitmap(path, 0,0 );
	}
	/**
	 * Writes the bitmap to the URL's cache file on a new thread, so the call returns before the
	 * file exists. An existing file is kept as it is.
	 */
	public static void saveBitmapToFile(final String url, final Bitmap bitmap)
	{
		if(isNull(url))
			return ;
		final String fullname = getURLCacheFullFileName(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(fullname);
				if(file.exists())
					return ;
				
				String extname = CommonTools.getURLExtname(url);
				FileOutputStream streamOut;
				try {
					// The format follows the URL's extension: ".jpg" saves as JPEG at quality 100
					// and ".png" as PNG (which ignores quality). Any other extension writes
					// nothing.
					if(extname.equalsIgnoreCase(".jpg"))
					{
						streamOut = new FileOutputStream(new File(fullname));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, streamOut);
						closeOutStream(streamOut);
					}
					else if(extname.equalsIgnoreCase(".png"))
					{
						streamOut = new FileOutputStream(new File(fullname));
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamOut);
						closeOutStream(streamOut);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/****************************************************************************************
	 * 函数名称  :  getURLCacheFullFileName()
	 * 功能描述  :  获取缓存的文件名
	 * 参 数 说 明  :  url:资源的地址
	 * 返 回 信 息 :  String:缓存的文件名
	 ****************************************************************************************/
	public static String getURLCacheFullFileName(String url)
	{
		String md5String = CommonTools.md5(url);
		File thumbnailCacheDir = new File (HomeConstant.getCacheDir());
		thumbnailCacheDir.mkdirs();
		return String.format("%s/%s", thumbnailCacheDir.getPath(),md5String);
	}
	/****************************************************************************************
	 * 函数名称  :  loadLocalBitmap
	 * 功能描述  :  从本地加载图片
	 * 参 数 说 明  :  fname:图片文件名
	 * 返 回 信 息 :  Bitmap:图片
	 ****************************************************************************************/
	public static Bitmap loadLocalBitmap(String fname,int width,int height)
	{
		Bitmap bmp = null;
		if(width != 0 && height != 0)
		{
			/**防止加载图片OOM*/
			BitmapFactory.Options bfOptions=new BitmapFactory.Options();
			bfOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
			bfOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fname, bfOptions);
			int scale = calculateInSampleSize(bfOptions, width, height);
			bfOptions.inSampleSize = scale;
			bfOptions.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(fname,bfOptions);
		}
		else 
		{
			BitmapFactory.Options bfOptions=new BitmapFactory.Options();
			bfOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
			bmp = BitmapFactory.decodeFile(fname,bfOptions);
		}
		return bmp;	
	}
	/****************************************************************************************
	 * 函数名称  :  calculateInSampleSize
	 * 功能描述  :  计算缩放大小
	 * 参 数 说 明  :  options 图片配置属性
	 ****************************************************************************************/
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
		int inSampleSize = 1;
		int targetHeight = options.outHeight;
		int targetWidth = options.outWidth;
		if (targetHeight > reqHeight || targetWidth > reqWidth) 
		{
			float heightRatio = (float) targetHeight / reqHeight;
			float widthRatio = (float) targetWidth / reqWidth;
			inSampleSize = (int) Math.min(Math.ceil(heightRatio), Math.ceil(widthRatio));
		}
		// Factors of 2 or less are dropped to 1: a 400x500 image at 300x300 gives min(2,2) = 2, so
		// it decodes at full size.
		if(inSampleSize <= 2)
			inSampleSize = 1;
		return inSampleSize;
	}
	/**
	 * Uses the same pattern that isToday parses, so times written by setIsShowRecordMaskingTotal
	 * can be read back.
	 */
	public static String dataFormat(long time)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(time));
	}
	
	/**
	 * 判断当前日期时间 是否为今日
	 * @param dateTime
	 * @return
	 */
	public static boolean isToday(String dateTime)
	{
		boolean now = false;
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nowTime = new Date();
		Date tempTime = null;
		try 
		{
			tempTime = formatTime.parse(dateTime);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		if(tempTime != null)
		{
			Calendar tCale = Calendar.getInstance();
			tCale.setTime(tempTime);
			int tyear = tCale.get(Calendar.YEAR);
			int tmonth = tCale.get(Calendar.MONTH);
			int tday = tCale.get(Calendar.DAY_OF_MONTH);
			tCale.setTime(nowTime);
			int nyear = tCale.get(Calendar.YEAR);
			int nmonth = tCale.get(Calendar.MONTH);
			int nday = tCale.get(Calendar.DAY_OF_MONTH);
			if(nyear == tyear && nmonth == tmonth && nday == tday)
			{
				now = true;
			}
		}
		return now;
	}
	/**
	 * True only when the record flag is "true" and it was set today, so a flag set on an earlier
	 * day counts as unset. The setter stores only "true" or "false", which the endsWith check
	 * separates.
	 */
	public static boolean isShowRecordMaskingTotal(Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences("masking.dat", Context.MODE_PRIVATE);
		String isShow = settings.getString("record_mask", "false");
		String date = settings.getString("record_show_time", "");
		if(!AppTools.isNull(date) && AppTools.isToday(date) && "true".endsWith(isShow))
		{
			return true;
		}
		return false;
	}
	/**
	 * The time is stamped only when isShow is true; setting false keeps the old time, and the
	 * false flag alone makes the getter return false. commit writes synchronously.
	 */
	public static void setIsShowRecordMaskingTotal(Context ctx, boolean isShow)
	{
		SharedPreferences settings = ctx.getSharedPreferences("masking.dat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("record_mask",(isShow ? "true" : "false"));
		if(isShow)
		{
			editor.putString("record_show_time", dataFormat(System.currentTimeMillis()));
		}
		editor.commit();
	}
	/**
	 * 返回是否需要显示彩铃遮照
	 * 显示之后，写入永久保持
	 * @param context
	 * @return boolean
	 */
	public static boolean isNeedShowCrbtMasking(Context context) 
	{
		//读取一个数值
		SharedPreferences setting = context.getSharedPreferences("masking.dat", Context.MODE_PRIVATE);
		String isNeed = setting.getString("crbt_mask", "false");
		if("true".endsWith(isNeed)) 
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	/**
	 * 设置是否显示彩铃遮照
	 * @param context
	 * @param isShow
	 */
	public static void setIsShowCrbtMasking(Context context,boolean isShow) 
	{
		//存储一个数值
		SharedPreferences setting = context.getSharedPreferences("masking.dat", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = setting.edit();
		String isShowValue = "false";
		if(isShow)
		{
			isShowValue = "true";
		}
		edit.putString("crbt_mask", isShowValue);
		edit.commit();
	}
	/**
	 * Prints the stack trace only when e is not null.
	 */
	public static void printStraceTrace(Exception e)
	{
		if(e != null)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 获取一个view在屏幕上的位置
	 * */
	public static int[] getViewLocation(View child){
		int location[] = new int[2];
		child.getLocationOnScreen(location);
		return location;
	}
	
	/**
	 * Screen rectangle of the view, built from its on-screen corner plus its current size. A null
	 * view, or a NullPointerException while locating it, gives null; before layout the size is 0,
	 * so the rectangle is empty.
	 */
	public static Rect locateView(View v){
		int location[] = new int[2];
		if (null==v)
		{
			return null;
		}
		try
		{
			v.getLocationOnScreen(location);
		}
		catch (NullPointerException npe) {
			return null;
		}
		
		Rect loc = new Rect();
		loc.left = location[0];
		loc.top = location[1];
		loc.right = loc.left + v.getWidth();
		loc.bottom = loc.top + v.getHeight();
		return loc;
	}
	/**
	 * 将文本数据放进到剪切板
	 * @param text
	 */
	public static void copyToClipboard(String text, Context context) 
	{
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(text.trim());
	}
	/**
	 * 获取剪切板文本
	 * @return
	 */
	public static String getFromClipboard(Context context)
	{
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = clip.getText();
		return text == null ? "" : text.toString().trim();
	}
	/**
	 * Builds one chat message from the given values; the message type is always set to 0.
	 */
	public static ChatMsgInfo getOneChatMsgInfo(long msgId,String msgContent,String usrId,String msgDate,int contentType,int contentStatus,int msgDuration)
	{
		ChatMsgInfo msgInfo = new ChatMsgInfo();
		msgInfo.setmMsgId(msgId);
		msgInfo.setmMsgContent(msgContent);
		msgInfo.setmUsrId(usrId);
		msgInfo.setmMsgType(0);
		msgInfo.setmMsgDate(msgDate);
		msgInfo.setmContentType(contentType);
		msgInfo.setmContentStatus(contentStatus);
		msgInfo.setmMsgDuration(msgDuration);
		return msgInfo;
	}
	/**
	 * 从response中获取id
	 * @param response
	 * @return String
	 */
	public static String getUserIDFromResponse(String response)
	{
		String userId = null;
		if(!isNull(response))
		{
			int bIndex = response.indexOf("@");
			if(bIndex > 0)
			{
				userId = response.substring(0, bIndex);
			}
		}
		return userId;
	}
	/**
	 * 获取语音文件本地缓存文件地址
	 * @param url
	 * @param suffix
	 * @return
	 */
	public static String getChatLocalFileName(String url , String suffix)
	{
		String md5String = CommonTools.md5(url);
		File thumbnailCacheDir = new File (HomeConstant.getCacheDir());
		thumbnailCacheDir.mkdirs();
		String path = String.format("%s/%s", thumbnailCacheDir.getPath(),md5String);
		path = path + suffix;
		return path;
	}
	
	/*****************************************************************************************
	 *      函数名称 ：       isNumeric
	 *      参          数 ：       target 被比较的字符串
	 *      返 回 信 息     ：  boolean  字符串是否为数字
	 *****************************************************************************************/
	public static boolean isNumeric(String target){
		if(null!=target){
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(target).matches(); 
		}else{
			return false;
		}
	}
	
	/**
	 * 包装SimpleSong
	 * @param song
	 * @param worksInfo
	 */
	public static void packageSimpleSong(SimpleSong song,WorksInfo worksInfo)
	{
		if(song != null && worksInfo != null)
		{
			song.setmAuthorID(worksInfo.m_user_id);
			song.setmIsMV(worksInfo.m_isVideo);
			song.setmMvUrl(worksInfo.m_remoteVideoUrl);
			song.setmNickName(worksInfo.m_user_nick_name);
			song.setmWorkName(worksInfo.m_works_name);
			song.setmWorksID(worksInfo.m_works_id);
			song.setmWorkUrl(worksInfo.m_works_media_url);
		}
	}
	/**
	 * Looks up a phone number stored for an IMSI in the JsonLocalCache singleton. A blank IMSI
	 * gives null without touching the cache.
	 */
	public static String getLocalCachePhoneFromImsi(String imsi)
	{
		if(isNull(imsi))
		{
			return null;
		}
		String myPhone = null;
		JsonLocalCache imsiLocalCache = JsonLocalCache.getInstance();
		if(imsiLocalCache != null)
		{
			myPhone = imsiLocalCache.getData(imsi);
		}
		return myPhone;
	}
	/**
	 * Stores the pair only when both values are non-blank.
	 */
	public static void saveLocalCachePhoneFromImsi(String imsi,String phonenumber)
	{
		if(isNull(imsi) || isNull(phonenumber))
		{
			return;
		}
		JsonLocalCache imsiLocalCache = JsonLocalCache.getInstance();
		if(imsiLocalCache != null)
		{
			imsiLocalCache.addData(imsi, phonenumber);
		}
	}
	public static String getLogLocalPath() 
	{
		return HomeConstant.getPhotoDir() + "/log.txt";
	}
	/**
	 * Sends a message to handler, right away when delay is 0 or less and otherwise after delay
	 * milliseconds. With isEmpty only what is sent, and obj, arg1 and arg2 are ignored. A null
	 * handler does nothing.
	 */
	public static void sendHnalderMessage(Handler handler,int what,Object obj,int arg1,int arg2,long delay,boolean isEmpty)
	{
		if(handler == null)
		{
			return;
		}
		if(isEmpty)
		{
			if(delay > 0)
			{
				handler.sendEmptyMessageDelayed(what, delay);
			}
			else 
			{
				handler.sendEmptyMessage(what);
			}
		}
		else 
		{
			// obtain reuses a pooled Message instead of allocating a new one each time.
			Message msg = Message.obtain();
			if(msg == null)
			{
				msg = new Message();
			}
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			if(delay > 0)
			{
				handler.sendMessageDelayed(msg, delay);
			}
			else 
			{
				handler.sendMessage(msg);
			}
		}
	}
	
	/*****************************************************************************************
	 *      函数名称 ：       getSign
	 *      函数功能 ：  获取签名字符串
	 *****************************************************************************************/
	public static String getSign(Context context)
	{
		String sign = null;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo info : packageInfos) {
			if (info.packageName.equals(context.getPackageName())) {
				sign = info.signatures[0].toCharsString();
				break;
			}
		}
		return sign;
	}
	
	/**
	 * Logs at info level under the tag "info".
	 */
	public static void logInfo(String logStr)
	{
		Log.i("info", logStr);
	}
}
