/*
 * Collects static helpers shared by the app's screens. They cover the main screen's corner option
 * menu and its animations, digit-image counters, network and Wi-Fi checks, and small view and text
 * helpers. They also handle cache files keyed by an MD5 of a URL, account and user-info
 * persistence, push-notification tag and alias setup, chat login and logout, and image decoding
 * and rounding. Most methods reach app-wide state through `Home.getInstance(...)`,
 * `AppInitService.getInstance()` or `MusicControllerServices.getInstance()`. The service-backed
 * ones do nothing when the service singleton is null, so they are safe to call before the service
 * starts. The class holds no fields of its own; every method is stateless apart from the files,
 * preferences and singletons it touches.
 */
package com.torrono.imusic.kalaok.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_OhterSingAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.WorksUploadActivity;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.OptionsAnimations;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.xmpp.XmppConnection;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * Description：应用工具类，将不属于普通工具类的方法放在这里
 */
public class AppTools{
	
	
	/**
	 * Description:获取用户ID
	 */
	public static String getUserID(){
		// Stays null when the init service has not been created yet, so callers must handle a null
		// user ID as well as whatever the home model holds.
		String ID = null;
		AppInitService ais = AppInitService.getInstance();
		if (ais != null){
			ID = Home.getInstance(ais).getHomeModel().getUserId();
		}
		return ID;
	}
	
	/**
	 * 设置主界面的左下角功能按钮监听器
	 * @param act
	 * @param listener
	 */
	public static void setMainOPtionsListener( Activity act,View.OnClickListener listener){
		// Binds the same listener to all seven option buttons. The listener then tells them apart
		// by view ID, which is what `optionsOperate` expects as `optionsID`.
		CommonUI.setViewOnClick(act, R.id.iv_app_options_1, listener);
		CommonUI.setViewOnClick(act, R.id.iv_app_options_2, listener);
		CommonUI.setViewOnClick(act, R.id.iv_app_options_3, listener);
		CommonUI.setViewOnClick(act, R.id.iv_app_options_4, listener);
		CommonUI.setViewOnClick(act, R.id.iv_app_options_5, listener);
		CommonUI.setViewOnClick(act, R.id.iv_app_options_6, listener);
		CommonUI.setViewOnClick(act, R.id.iv_app_options_0, listener);
	}
	
	/**
	 * 主界面左下角功能操作
	 * optionsID 功能选项ID: 1,2,3,4,5,6,0
	 * @param act
	 * @param optionsID
	 * @param isShowOptions
	 */
	public static boolean optionsOperate(Activity act,int optionsID,boolean isShowOptions){
		// The return value is the new shown state: true after the show branch and false after the
		// hide branch. Callers keep it and pass it back as `isShowOptions` on the next call.
		boolean status = true;
		// Index i of this array is option i, so the array order must stay 0..6 for `getReses` to
		// drop the right entry.
		int[] reses = new int[]{
				R.id.iv_app_options_0,
				R.id.iv_app_options_1,
				R.id.iv_app_options_2,
				R.id.iv_app_options_3,
				R.id.iv_app_options_4,
				R.id.iv_app_options_5,
				R.id.iv_app_options_6
				};
		RelativeLayout viewGroup = (RelativeLayout)act.findViewById(R.id.layout_whole_options);
		// `isShowOptions` is the current state. When it is false the menu is hidden, so this
		// branch shows it; the flag is not the requested state.
		if (isShowOptions == false){
			//显示
			OptionsAnimations.startShowAnimation(viewGroup, getReses(reses,optionsID));
			// Gives the options area a faint black tint, alpha 30 out of 255, while the menu is
			// open. The hide branch resets it to fully transparent.
			CommonUI.setViewBackground(act, R.id.layout_whole_options, Color.argb(30, 0, 0, 0), 0);
			status = true;
		}
		else{
			//隐藏
			OptionsAnimations.startHideAnimation(viewGroup, getReses(reses,optionsID));
			status = false;
			CommonUI.setViewBackground(act, R.id.layout_whole_options, Color.argb(0, 0, 0, 0), 0);
			// Hiding the menu also hides the message badge. The count argument has no effect here,
			// because the false flag takes the hide branch of `hintMessageOperate`.
			hintMessageOperate(act,false,92,R.id.iv_message_count);
		}
		return status;
	}
	
	/**
	 * Returns a copy of `res` with the element at index `ID` removed, keeping order. For
	 * res=[a,b,c,d] and ID=1 the result is [a,c,d]. `ID` must lie in 0..res.length-1; with a
	 * larger `ID` every element goes through the `i < ID` branch and the last one overruns the
	 * shorter result array.
	 */
	protected static int[] getReses(int[] res,int ID){
		int[] result = new int[res.length - 1];
		int len = res.length;
		for (int i = 0; i < len; i++){
			if (i < ID){
				result[i] = res[i];
			}
			else if (i > ID){
				result[i - 1] = res[i];
			}
		}
		return result;
	}	
	
	/**
	 * 改变主界面左下角功能按钮位置
	 * @param act
	 * @param optionsID
	 * @param reses 
	 */
	public static void changeMainOptionsLocation(Activity act,int optionsID,int[] reses){
		// Each case walks from the highest index down, and every call hands one view the
		// LayoutParams object of the view above it. Because each call reads params the previous
		// call just assigned, all moved views end up sharing one object. In case 3, views 2 and 1
		// both hold view 3's params. Every case then shows view 0 and hides view 1. Values outside
		// 1..6 do nothing, and `reses` needs at least optionsID+1 entries.
		switch(optionsID){
		case 1:
			CommonUI.setViewVisable(act,reses[0], true);
			CommonUI.setViewVisable(act,reses[1], false);
			
			break;
		case 2:
			setViewRelate(act,reses[1],reses[2]);
			CommonUI.setViewVisable(act,reses[0], true);
			CommonUI.setViewVisable(act, reses[1], false);
			break;
		case 3:
			setViewRelate(act,reses[2],reses[3]);
			setViewRelate(act,reses[1],reses[2]);
			CommonUI.setViewVisable(act,reses[0], true);
			CommonUI.setViewVisable(act, reses[1], false);
			break;
		case 4:
			setViewRelate(act, reses[3],reses[4]);
			setViewRelate(act,reses[2],reses[3]);
			setViewRelate(act,reses[1],reses[2]);
			CommonUI.setViewVisable(act,reses[0], true);
			CommonUI.setViewVisable(act, reses[1], false);
			break;
		case 5:
			setViewRelate(act,reses[4],reses[5]);
			setViewRelate(act,reses[3],reses[4]);
			setViewRelate(act,reses[2],reses[3]);
			setViewRelate(act,reses[1],reses[2]);
			CommonUI.setViewVisable(act,reses[0], true);
			CommonUI.setViewVisable(act, reses[1], false);
			break;
		case 6:
			setViewRelate(act,reses[5],reses[6]);
			setViewRelate(act,reses[4],reses[5]);
			setViewRelate(act,reses[3],reses[4]);
			setViewRelate(act,reses[2],reses[3]);
			setViewRelate(act,reses[1],reses[2]);
			CommonUI.setViewVisable(act,reses[0], true);
			CommonUI.setViewVisable(act, reses[1], false);
			break;
		}
	}
	
	
	/**
	 * 主界面左下角功能按钮处消息提示操作
	 * isvisiable true:显示
	 * isvisiable false:隐藏
	 * res ：固定为R.id.iv_message_count
	 * @param act
	 * @param isvisiable
	 * @param msgCount
	 * @param res
	 */
	public static void hintMessageOperate(Activity act,boolean isvisiable,int msgCount,int res){
		// A negative count in show mode leaves the badge exactly as it was. The view found by
		// `res` must exist and be a Button, or the cast or `setText` fails.
		int messageCount = msgCount;
		Button tv_message_count = (Button)act.findViewById(res);
		if (isvisiable){
			if (messageCount >= 0){
				// Counts from 99 upward are capped as text. For example, 5 shows "5" while 99 and
				// 150 both show "99+".
				tv_message_count.setText(messageCount >= 99 ? "99+" : messageCount+"");
				tv_message_count.setVisibility(View.VISIBLE);
			}
		}
		else{
			tv_message_count.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Description:判断wifi状态
	 * @param mContext
	 * @return
	 */
	public static boolean isWifi(Context mContext) {  
	    // Reports whether the active connection is Wi-Fi. With no active network
	    // (`getActiveNetworkInfo` returns null) it returns false.
	    ConnectivityManager connectivityManager = (ConnectivityManager) mContext  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
	    if (activeNetInfo != null  
	            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
	        return true;  
	    }  
	    return false;  
	}  
	
	/**
	 * 判断wifi是否开启
	 * @param context
	 * @return
	 */
	public static boolean isWifiEnabled(Context context){
		// Checks only whether the Wi-Fi radio is switched on, not whether it is connected. The
		// transitional enabling and disabling states count as false, and so does a null context.
		boolean status = false;
		if(null != context){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if(WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()){
                status = true;
            }
       }
		return status;
	}
	
	
/******************View相关*************************************************/	
	/**
	 * 设置View的坐标位置
	 * @param act
	 * @param res
	 * @param r
	 */
	public static void setViewRaw(Activity act,int res,Rect r){
		// Sets the view's bounds directly through `layout()`. The next layout pass of the parent
		// can move the view back to where its LayoutParams place it.
		View view = act.findViewById(res);
		view.layout(r.left, r.top, r.right, r.bottom);
		view.invalidate();
	}
	
	/**
	 * Hands view `res_1` the very LayoutParams instance of view `res_2`, not a copy, so both are
	 * positioned by the same rules from then on. The cast requires `res_2` to sit in a
	 * RelativeLayout.
	 */
	public static void setViewRelate(Activity act,int res_1,int res_2){
		View viewG = act.findViewById(res_2);
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) viewG.getLayoutParams();
		View viewL = act.findViewById(res_1);
		viewL.setLayoutParams(lp);
	}
	
	/**
	 * `getLocalVisibleRect` gives the visible part in the view's own coordinates, not screen
	 * coordinates. A fully clipped view yields an empty or unchanged rect.
	 */
	public static Rect getViewRaw(Activity act,int res){
		Rect r = new Rect();
		View view = act.findViewById(res);
		view.getLocalVisibleRect(r);
		return r;
	}
	
	/**
	 * 设置数字图片
	 * @param act
	 * @param linearLayout
	 * @param number
	 */
	public static void setNumberToImage(Context act,LinearLayout linearLayout,int number){
		// Clears the container first, so repeated calls replace the old digits instead of
		// appending to them. Negative numbers show a single zero image.
		linearLayout.removeAllViews();
		if (number < 0){
			linearLayout.addView(getImageViewFromInteger(act, 0));
		}
		else{
			if (number >= 10){
				ArrayList<Integer> oneNum = new ArrayList<Integer>();
				// Peels off digits from the least significant end, then adds them in reverse. For
				// 305 the loop collects 5 and 0 and leaves 3; after 3 is added the list is
				// [5,0,3], and images are added as 3, 0, 5.
				while(number / 10 >= 1){
					oneNum.add(number % 10);
					number = number / 10;
				}
				oneNum.add(number % 10);
				int len = oneNum.size();
				for(int i = len - 1; i >= 0; i--){
					linearLayout.addView(getImageViewFromInteger(act, oneNum.get(i)));
				}
			}
			else{
				linearLayout.addView(getImageViewFromInteger(act, number));
			}
		}
	}
	
	/**
	 * 设置数字图片
	 * @param act
	 * @param linearLayout
	 * @param number
	 * @param isOverTenThousand 是否超过了一万
	 */
	public static void setNumberToImage2(Context act,LinearLayout linearLayout,int number,boolean isOverTenThousand){
		// Works like `setNumberToImage` but uses the second digit image set and allows an overflow
		// form.
		linearLayout.removeAllViews();
		if (number < 0){
			linearLayout.addView(getImageViewFromInteger2(act, 0));
		}
		else{
			if (number >= 10){
				// Only when the flag is set and the value is 10000 or more, four nine-images and a
				// plus image are shown instead of the real digits. For example, 12345 shows as
				// 9999+; without the flag all five digits are drawn.
				if(isOverTenThousand && number >= 10000){
					for(int i = 0; i < 4; i++){
						linearLayout.addView(getImageViewFromInteger2(act, 9));
					}
					ImageView image = new ImageView(act);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = 18;
					image.setLayoutParams(lp);
					image.setBackgroundResource(R.drawable.zone_label_jia_2);
					linearLayout.addView(image);
					
				}
				else{
					ArrayList<Integer> oneNum = new ArrayList<Integer>();
					while(number / 10 >= 1){
						oneNum.add(number % 10);
						number = number / 10;
					}
					oneNum.add(number % 10);
					int len = oneNum.size();
					for(int i = len - 1; i >= 0; i--){
						linearLayout.addView(getImageViewFromInteger2(act, oneNum.get(i)));
					}
				}
			}
			else{
				linearLayout.addView(getImageViewFromInteger2(act, number));
			}
		}
	}
	
	/**
	 * Builds one digit image with wrap-content size and an 18-pixel top margin in raw pixels, not
	 * dp. A `num` outside 0..9 matches no case and returns an ImageView with no background.
	 */
	private static ImageView getImageViewFromInteger(Context act,int num){
		ImageView image = new ImageView(act);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 18;
		image.setLayoutParams(lp);
		switch(num){
		case 0:
			image.setBackgroundResource(R.drawable.zone_label_zero);
			break;
		case 1:
			image.setBackgroundResource(R.drawable.zone_label_one);
			break;
		case 2:
			image.setBackgroundResource(R.drawable.zone_label_two);
			break;
		case 3:
			image.setBackgroundResource(R.drawable.zone_label_three);
			break;
		case 4:
			image.setBackgroundResource(R.drawable.zone_label_fore);
			break;
		case 5:
			image.setBackgroundResource(R.drawable.zone_label_five);
			break;
		case 6:
			image.setBackgroundResource(R.drawable.zone_label_six);
			break;
		case 7:
			image.setBackgroundResource(R.drawable.zone_label_seven);
			break;
		case 8:
			image.setBackgroundResource(R.drawable.zone_label_eight);
			break;
		case 9:
			image.setBackgroundResource(R.drawable.zone_label_nine);
			break;
		}
			
		return image;
	}
	
	/**
	 * Works like `getImageViewFromInteger` but picks from the "_2" drawable set, so the two
	 * counter styles never mix.
	 */
	private static ImageView getImageViewFromInteger2(Context act,int num){
		ImageView image = new ImageView(act);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 18;
		image.setLayoutParams(lp);
		switch(num){
		case 0:
			image.setBackgroundResource(R.drawable.zone_label_zero_2);
			break;
		case 1:
			image.setBackgroundResource(R.drawable.zone_label_one_2);
			break;
		case 2:
			image.setBackgroundResource(R.drawable.zone_label_two_2);
			break;
		case 3:
			image.setBackgroundResource(R.drawable.zone_label_three_2);
			break;
		case 4:
			image.setBackgroundResource(R.drawable.zone_label_fore_2);
			break;
		case 5:
			image.setBackgroundResource(R.drawable.zone_label_five_2);
			break;
		case 6:
			image.setBackgroundResource(R.drawable.zone_label_six_2);
			break;
		case 7:
			image.setBackgroundResource(R.drawable.zone_label_seven_2);
			break;
		case 8:
			image.setBackgroundResource(R.drawable.zone_label_eight_2);
			break;
		case 9:
			image.setBackgroundResource(R.drawable.zone_label_nine_2);
			break;
		}
			
		return image;
	}
	
	/**
	 * 显示或隐藏下拉菜单
	 * @param act
	 * @param is_visable
	 */
	public static void showMenuButton(Activity act , boolean is_visable){
		// Hides with INVISIBLE rather than GONE, so the menu items keep their space in the layout.
		// IDs not present in this activity's layout are skipped, and a null activity does nothing.
		if (act != null){
			final int[] ID_RESOURCES_MENU = {
				R.id.id_menu_home,
				R.id.id_menu_sing,
				R.id.id_menu_my,
				R.id.id_menu_show,
				R.id.id_menu_program,
				R.id.id_menu_crbt,
				R.id.id_menu_more,
			};
			for (int index = 0; index < ID_RESOURCES_MENU.length; index++){
				View child_view = act.findViewById(ID_RESOURCES_MENU[index]);
				if (child_view != null){
					child_view.setVisibility(is_visable ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Description:获取作品的本地缓存文件名
	 * @param url
	 * @return
	 */
	public static String getWorksCacheFilename(String url){
		// Hashing the URL gives each URL one stable, path-safe file name, so saving and reading
		// the same URL always hit the same cache file.
		return (url == null) ? null : CommonTools.md5(url);
	}
	
	/**
	 * Description:保存作品信息的本地缓存文件
	 * @param content
	 * @throws IOException 
	 */
	public static void saveWorksCacheFile(String content,String url) throws IOException{
		// Does nothing unless both arguments are non-null. The old file is deleted before the new
		// content is written, and I/O errors propagate to the caller.
		if (url != null && content != null){
			String filename = String.format("%s/%s", HomeConstant.getCacheDir(),getWorksCacheFilename(url));
			File file = new File(filename);
			if (file.exists()){
				file.delete();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(content);
			bw.flush();
			bw.close();
		}
	}
	
	/**
	 * Description:读取作品的本地缓存文件中内容
	 * @param url
	 * @return
	 * @throws IOException 
	 */
	public static String getWorksCacheFile(String url) throws IOException{
		// `readLine` strips line breaks and the lines are appended without separators, so
		// multi-line content comes back joined into one line. A missing cache file raises
		// FileNotFoundException, a kind of IOException, and a null URL returns null.
		if (url != null){
			String filename = String.format("%s/%s", HomeConstant.getCacheDir(),getWorksCacheFilename(url));
			File file = new File(filename);
			BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer();
			String temp = null;
			while (true){
				temp = br.readLine();
				if (temp == null){
					break;
				}
				sb.append(temp);
			}
			br.close();
			return sb.toString();
		}
		else{
			return null;
		}
	}
	
	/**
	 * Overwrites the file at `path` whole; a null `content` leaves the file untouched.
	 */
	public static void writeFileContent(String path,String content) throws IOException{
		if (content != null){
			BufferedWriter bw = new BufferedWriter(new FileWriter(path));
			bw.write(content);
			bw.close();
		}
	}
	
	/**
	 * Reads the file the same way as `getWorksCacheFile`, so line breaks are lost. A null path
	 * returns null.
	 */
	public static String getFileContent(String path) throws IOException{
		if (path != null){
			File file = new File(path);
			BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer();
			String temp = null;
			while (true){
				temp = br.readLine();
				if (temp == null){
					break;
				}
				sb.append(temp);
			}
			br.close();
			return sb.toString();
		}
		else{
			return null;
		}
	}
	
	
	/**
	 * 包装应用内使用的信息，方便APP内使用
	 * @param body
	 * @return
	 */
	public static String packAppMultUnit(HashMap<String,Object> body){
		// Copies every map entry into one JSON object and returns its text. For example, {"a":1}
		// becomes {"a":1}. Key order follows HashMap iteration, not insertion. If `put` throws,
		// the error is printed, the remaining entries are skipped, and the partly built object is
		// still returned. A null map returns null.
		if (body == null){
			return null;
		}
		else{
			JSONObject object = new JSONObject();
			try {
				Iterator<Map.Entry<String,Object>> iter = body.entrySet().iterator();
				String key;
				Object val;
				Map.Entry<String,Object> entry;
				while(iter.hasNext()){
					entry = iter.next();
					key = entry.getKey();
					val = entry.getValue();
					object.put(key, val);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object.toString();
		}
	}
	
	/**
	 * 初始化绑定弹出框
	 * @param context
	 */
	public static void initAppBindingDialog(Context context){
		// Shows the login-required popup. In this variant all three buttons only dismiss it; the
		// Activity overload below also opens the login screen on confirm.
		final N_CustomPopView dialog = new N_CustomPopView(context, R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
					dialog.dismiss();
					break;
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				}
			}
		});
		dialog.setTitleString("请先登录");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您需要先登录爱唱K");
		list.add("才能完成当前操作。");
		dialog.setHintString(list, 1);
		dialog.show();
	}
	
	// 获得默认的代理设置 ；  
	public HttpHost getProxy(Context context) {  
	    HttpHost proxy = null;  
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo ni = cm.getActiveNetworkInfo();  
	    if (ni != null && ni.isAvailable()  
	            && ni.getType() == ConnectivityManager.TYPE_MOBILE) {  
	        String proxyHost = android.net.Proxy.getDefaultHost();  
	        int port = android.net.Proxy.getDefaultPort();  
	        if (proxyHost != null) {  
	            proxy = new HttpHost(proxyHost, port);  
	        }  
	    }  
	    return proxy;  
	}  	
	
	
	
	/**
	 * Returns the first line of the asset `config.txt`, trimmed. If the asset is missing or
	 * unreadable, the error is printed and null is returned.
	 */
	public static String getConfigCode(Context context){
		String result = null;
		String config = "config.txt";
		try {   
            InputStreamReader reader = new InputStreamReader(context.getResources().getAssets().open(config));
            BufferedReader buff = new BufferedReader(reader);   //读取数据流
            result = buff.readLine();   
            buff.close();
        } catch (IOException e) {   
            e.printStackTrace();   
        }  
		if(result != null){
			result = result.trim();
		}
		return result;
	}
	
	
	/**
	 * 设置基础通知样式
	 */
	public static void setStyleBasic(Context context) {
		// Registers this builder under ID 1, so pushes that name builder 1 use the app icon,
		// auto-cancel on tap and play the default sound.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		builder.statusBarDrawable = R.drawable.app;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为铃声
		JPushInterface.setPushNotificationBuilder(1, builder);
	}
	
	/**
	 * Registers a custom layout-based builder under ID 2, binding the layout's icon, title and
	 * text views; pushes naming builder 2 use it.
	 */
	public static void setStyleCustom(Context context) {
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context, R.layout.push_notification, R.id.icon, R.id.title, R.id.text);
		builder.layoutIconDrawable = R.drawable.app;
		builder.developerArg0 = "developerArg2";
		JPushInterface.setPushNotificationBuilder(2, builder);
	}
	
	/**
	 * 调用JPush的api，设置tag信息
	 */
	public static void setTag(Context context){
		// 检查 tag 的有效性
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
		// The tag list is built from the device ID split on commas. A null or empty ID returns
		// early, and any single invalid item aborts the whole call, so nothing is set.
		String tag = tm.getDeviceId();
		if ( tag == null || "".equals(tag) ) {
			return ;
		}
		 
		String[] sArray = tag.split(",");
		// LinkedHashSet keeps the split order and drops duplicate items.
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
		 
		//调用JPush API设置Tag
		JPushInterface.setAliasAndTags( context, null, tagSet);
	}
	
	/**
	 * 检查 alias 的有效性并设置别名
	 */
	public static void setAlias(Context context,String alias){
		// Empty or null aliases and aliases failing `isValidTagAndAlias` are ignored silently;
		// otherwise only the alias is sent, with null tags.
		if ( alias == null || "".equals(alias) ) {
			return ;
		}
		if (!isValidTagAndAlias(alias)) {
			return;
		}		 
		//调用JPush API设置Alias
		JPushInterface.setAliasAndTags(context, alias, null);
	}
	
	/**
	 * 验证 Tag Alias 只能是汉字、数字、字母、下划线和连字符
	 */
	public static boolean isValidTagAndAlias(String s) {
		// Allows CJK characters from U+4E00 to U+9FA5, ASCII digits and letters, underscore and
		// hyphen. Because of `{0,}` the empty string also passes. For example, "user_01" passes
		// and "a.b" fails. A null argument makes `matcher` throw.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	
	/**
	 * 清除用户账号信息
	 * @param context
	 */
	public static void clearAccountInfo(Context context){
		// Blanks the three stored account keys with empty strings instead of removing them, so
		// later reads see "" rather than their default values.
		CommonTools.writePreference("user_id", "", context, "config.dat");
		CommonTools.writePreference("login_name","", context, "config.dat");
		CommonTools.writePreference("login_password","", context, "config.dat");
	}
	
	/**
	 * 获取分享的URL
	 * @param url
	 * @return
	 */
	public static String getShareUrl(String url){
		if(url == null){
			url = " " + String.format("http://%s", "share.example/us");
		}
		else{
			if(!url.startsWith("http://")){
				StringBuilder sb = new StringBuilder(" " + String.format("http://%s", "share.example/us"));
				sb.append("/");
				sb.append(url);
				url = sb.toString();
			}
		}
		return url;
	}
	
	/**
	* 获取数据分区总大小
	*/
	@SuppressWarnings("deprecation")
	private static long getEnvironmentSize(){
	   // Total size in bytes of the data partition, computed as block count times block size in
	   // long arithmetic. For example, 1000000 blocks of 4096 bytes give 4096000000.
	   File path = Environment.getDataDirectory();
	   String sdcard = path.getPath();
	   StatFs stat = new StatFs(sdcard);
	   long blockSize = stat.getBlockSize();
	   long totalBlocks = stat.getBlockCount();
	   return totalBlocks * blockSize;
	}
	
	/**
	* 释放存储空间
	*/
	@SuppressLint("NewApi")
	public static void clearnCrash(Context context){
		
		// Calls the hidden `freeStorageAndNotify` by reflection, asking for one byte less than the
		// whole data partition. Every reflection failure is printed and swallowed, so the caller
		// never learns whether anything was freed. Any exception thrown inside the target method
		// reaches the last catch, wrapped as InvocationTargetException.
		PackageManager manager = context.getPackageManager();
	   try{
		   //该方法未对外开放，所以使用反射
	       Method localMethod = manager.getClass().getMethod("freeStorageAndNotify", new Class[]{Long.TYPE, IPackageDataObserver.class});
	       Long param = getEnvironmentSize() -1;
	       Object[] arrayOfObject = new Object[2];
	       arrayOfObject[0] = param;
	       // The observer's callback is empty, so the completion result is discarded.
	       localMethod.invoke(manager, new Object[]{param,new IPackageDataObserver.Stub() {
	            public void onRemoveCompleted(String paramString,boolean paramBoolean) throws RemoteException{
	             }
	        }});
	   }catch(SecurityException e){
		   e.printStackTrace();
	   }catch(NoSuchMethodException e){
		   e.printStackTrace();
	   }catch(IllegalArgumentException e){
		   e.printStackTrace();
	   }catch (IllegalAccessException e){
		   e.printStackTrace();
	   }catch(InvocationTargetException e){
		   e.printStackTrace();
	   }
	}
	
	
	/**
	* 清理应用缓存
	*/
	@SuppressLint("NewApi")
	public static void clearnCrash2(Context context,String packageNmae){
		
		// Calls the hidden `deleteApplicationCacheFiles` by reflection for the given package name.
		// Failures are only printed, and the completion callback is ignored.
		PackageManager manager = context.getPackageManager();
	   try{
		   //该方法未对外开放，所以使用反射
	       Method localMethod = manager.getClass().getMethod("deleteApplicationCacheFiles", new Class[]{String.class, IPackageDataObserver.class});
	       localMethod.invoke(manager, new Object[]{packageNmae,new IPackageDataObserver.Stub() {
	            public void onRemoveCompleted(String paramString,boolean paramBoolean) throws RemoteException{
	             }
	        }});
	   }catch(SecurityException e){
		   e.printStackTrace();
	   }catch(NoSuchMethodException e){
		   e.printStackTrace();
	   }catch(IllegalArgumentException e){
		   e.printStackTrace();
	   }catch (IllegalAccessException e){
		   e.printStackTrace();
	   }catch(InvocationTargetException e){
		   e.printStackTrace();
	   }
	}
	
	
	
	/**
	 * 判断字符串内容是否为空
	 * @param content
	 * @return
	 */
	public static boolean isNull(String content){
		// Treats null, blank and the literal text "null" in any case as empty. For example, " NULL
		// " returns true and "0" returns false.
		return (content == null || "".equals(content.trim()) || "null".equalsIgnoreCase(content.trim())); 
	}
	
	/**
	 * 设置控件背景
	 * @param context
	 * @param view
	 * @param res
	 */
	public static void setViewbackgroundRes(Context context , View view , int res){
		// Decodes the raw resource into a BitmapDrawable and sets it as the background. The cast
		// fails if the resource does not decode to a bitmap drawable. The stream is closed in
		// `finally`, even when decoding throws.
		if (context != null && view != null){
			Resources resourse = context.getResources();
			if (resourse != null){
				InputStream is = null;
				try{
					is = resourse.openRawResource(res);
					BitmapDrawable drawable = (BitmapDrawable) BitmapDrawable.createFromStream(is, null);
					if (drawable != null){
						view.setBackgroundDrawable(drawable);
					}
				}
				finally{
					closeInStream(is);
				}
			}
		}	
	}
	
	/**
	 * 关闭输入流
	 * @param is
	 */
	public static void closeInStream(InputStream is){
		// Closes quietly: a null stream is skipped and a close failure is only printed.
		if (is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the output stream the same way as `closeInStream`, skipping null and printing close
	 * failures.
	 */
	public static void closeOutStream(OutputStream out){
		if (out != null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 填充文本内容
	 * @param act
	 * @param res
	 * @param content
	 */
	public static void fillEditText(Activity act ,int res , String content){
		// This and the following fill and clear helpers skip missing views. The cast still throws
		// if the ID names a view of another type.
		EditText et = (EditText) act.findViewById(res);
		if (et != null){
			et.setText(content);
		}
	}
	
	/**
	 * 填充文本ed提示
	 * @param act
	 * @param res
	 * @param content
	 */
	public static void fillEditTextHint(Activity act ,int res , String content){
		EditText et = (EditText) act.findViewById(res);
		if (et != null){
			et.setHint(content);
		}
	}
	
	/**
	 * 清空文本内容
	 * @param act
	 * @param res
	 */
	public static void clearEditText(Activity act , int res){
		EditText et = (EditText) act.findViewById(res);
		if (et != null){
			et.setText("");
		}
	}
	
	/**
	 * 填充文本内容
	 * @param parent
	 * @param res
	 * @param content
	 */
	public static void fillEditText(View parent , int res , String content){
		// Searches only inside `parent`, so the EditText must be a descendant of that view.
		EditText et = (EditText) parent.findViewById(res);
		if (et != null){
			et.setText(content);
		}
	}
	
	/**
	 * 清空文本内容
	 * @param parent
	 * @param res
	 */
	public static void clearEditText(View parent , int res){
		EditText et = (EditText) parent.findViewById(res);
		if (et != null){
			et.setText("");
		}
	}
	
	/**
	 * 填充文本内容
	 * @param act
	 * @param res
	 * @param content
	 */
	public static void fillTextView(Activity act ,int res , String content){
		TextView tv = (TextView) act.findViewById(res);
		if (tv != null){
			tv.setText(content);
		}
	}
	
	/**
	 * 清空文本内容
	 * @param act
	 * @param res
	 */
	public static void clearTextView(Activity act , int res){
		TextView tv = (TextView) act.findViewById(res);
		if (tv != null){
			tv.setText("");
		}
	}
	
	/**
	 * 填充文本内容
	 * @param parent
	 * @param res
	 * @param content
	 */
	public static void fillTextView(View parent , int res , String content){
		// Sets the text of a TextView found under `parent`; missing views are skipped.
		TextView tv = (TextView) parent.findViewById(res);
		if (tv != null){
			tv.setText(content);
		}
	}
	
	/**
	 * 清空文本内容
	 * @param parent
	 * @param res
	 */
	public static void clearTextView(View parent , int res){
		TextView tv = (TextView) parent.findViewById(res);
		if (tv != null){
			tv.setText("");
		}
	}
	
	/**
	 * 圆角Bitmap
	 * @param bitmap
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getCircleBitmap(Context context , Bitmap bitmap) {
		// The output size is taken from the width of the reference drawable, which is decoded only
		// to measure it and then recycled at once.
		Bitmap bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.n_menu_icon_02);  
	    int width = bit.getWidth(); 
	    bit.recycle();
	    // Scales the source to that width while keeping its aspect ratio.
	    Bitmap bitmap1 = matrixBitmap(width , bitmap);
	    Bitmap outBitmap = Bitmap.createBitmap(width, width,Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(outBitmap);
	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0, width, width);
	    RectF rectF = new RectF(rect);
	    // A corner radius of half the side on a square draws a full circle. SRC_IN then keeps
	    // source pixels only inside it. For example, with a 120-pixel reference and a 240x300
	    // source, the source scales to 120x150 and its top 120x120 square fills the circle.
	    float roundPX = (float)(width / 2);
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(0xFF424242);
	    canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
	    paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap1, rect, rect, paint);
	    return outBitmap;
	}
	
	/**
	 * 调整大小
	 * @param needWidth
	 * @param bitmap
	 * @return
	 */
	private static Bitmap matrixBitmap(int needWidth , Bitmap bitmap){
		// Uses the same factor for both axes, so aspect is kept. A 200x100 bitmap with `needWidth`
		// 50 uses factor 0.25 and becomes 50x25.
		int height = bitmap.getHeight();  
        int width = bitmap.getWidth();  
        Matrix matrix = new Matrix();  
        float scaleWidth = ((float) needWidth / width);   
        matrix.postScale(scaleWidth, scaleWidth);  
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,  
                true);  
	}
	
	/**
	 * 初始化绑定弹出框
	 * @param activity
	 * @param bundle
	 */
	public static void initAppBindingDialog(final Activity activity ,final Bundle bundle){
		// On confirm this writes the return target `login_class_go` into the caller's bundle,
		// mutating it, then opens the login screen with it. `bundle` must be non-null or the
		// confirm click throws.
		final N_CustomPopView dialog = new N_CustomPopView(activity, R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
					bundle.putString("login_class_go", WorksUploadActivity.class.getName());
					Home.getInstance(activity).getHomeView().appShowWindow(activity, LoginTypeActivity.class, bundle);
					dialog.dismiss();
					break;
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				}
			}
		});
		dialog.setTitleString("请先登录");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您需要先登录爱唱K");
		list.add("才能完成当前操作。");
		dialog.setHintString(list, 1);
		dialog.show();
	}
	
	/**
	 * 跳转到他人K房
	 * @param context
	 * @param mediaCode
	 */
	public static void gotoOtherSingAct(Activity context , String mediaCode){
		// Opens the other-user singing screen, passing the media code under `key_song_code`.
		Bundle bundle = new Bundle();
		bundle.putString("key_song_code", mediaCode);
		Home.getInstance(context).getHomeView().appShowWindow(context, N_OhterSingAct.class, bundle);	
	}
	
	/**
	 * 改变爱唱k主界面上方选择框
	 * @param parent
	 * @param isresou true:设置热搜选中状态
	 *                false:设置热唱选中状态
	 */
	public static void changeTwoOptionsStatus(Context act,View parent,boolean isresou){
		// True selects the left option, with a background drawable and normal text color, and
		// leaves the right transparent with red text. False mirrors this. Null arguments skip the
		// call, but both option views must exist under `parent`.
		if (act != null && parent != null){
			TextView tvLeft = (TextView) parent.findViewById(R.id.tv_options_left);
			TextView tvRight = (TextView) parent.findViewById(R.id.tv_options_right);
			if (isresou){
				tvLeft.setBackgroundResource(R.drawable.new_options_left);
				tvLeft.setTextColor(act.getResources().getColor(R.color.new_text_color));
				tvRight.setBackgroundColor(Color.argb(0, 0, 0, 0));
				tvRight.setTextColor(act.getResources().getColor(R.color.new_text_red));
			}
			else{
				tvLeft.setBackgroundColor(Color.argb(0, 0, 0, 0));
				tvLeft.setTextColor(act.getResources().getColor(R.color.new_text_red));
				tvRight.setBackgroundResource(R.drawable.new_options_right);
				tvRight.setTextColor(act.getResources().getColor(R.color.new_text_color));
			}
		}
	}
	
	/**
	 * 改变爱唱k主界面上方选择框
	 * @param parent
	 * @param isresou true:设置热搜选中状态
	 *                false:设置热唱选中状态
	 */
	public static void changeTwoOptionsStatus(Activity parent,boolean isresou){
		// Performs the same switch inside the activity's own layout, with no null checks on the
		// activity or the views.
		TextView tvLeft = (TextView) parent.findViewById(R.id.tv_options_left);
		TextView tvRight = (TextView) parent.findViewById(R.id.tv_options_right);
		if (isresou){
			tvLeft.setBackgroundResource(R.drawable.new_options_left);
			tvLeft.setTextColor(parent.getResources().getColor(R.color.new_text_color));
			tvRight.setBackgroundColor(Color.argb(0, 0, 0, 0));
			tvRight.setTextColor(parent.getResources().getColor(R.color.new_text_red));
		}
		else{
			tvLeft.setBackgroundColor(Color.argb(0, 0, 0, 0));
			tvLeft.setTextColor(parent.getResources().getColor(R.color.new_text_red));
			tvRight.setBackgroundResource(R.drawable.new_options_right);
			tvRight.setTextColor(parent.getResources().getColor(R.color.new_text_color));
		}
	}
	
	/**
	 * 测量View尺寸
	 * @param child
	 */
	public static void measureView(View child) { 
		// Measures a view that has not been laid out, so `getMeasuredWidth` and
		// `getMeasuredHeight` are usable before it is shown. Missing params default to
		// match-parent width and wrap-content height.
		ViewGroup.LayoutParams p = child.getLayoutParams(); 
		if (p == null) { 
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT); 
		} 
		// A parent spec of 0 is unspecified mode with size 0, so the width is not bounded by any
		// parent size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width); 
		int lpHeight = p.height; 
		int childHeightSpec; 
		// Only an explicit positive height is enforced exactly. Wrap, match or zero height
		// measures unspecified, so the view reports its natural height.
		if (lpHeight > 0) { 
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY); 
		} else { 
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		} 
		child.measure(childWidthSpec, childHeightSpec); 
	}
	
	/**
	 * 获取当前系统时间
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getLocalData(){
		// Returns today's date in the default time zone as yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		Date curDate = new Date(System.currentTimeMillis());
		return sdf.format(curDate);
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and returns only the date as yyyy/MM/dd.
	 */
	public static String getDataFormateString(String data){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		SimpleDateFormat resultSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = null;
		try {
			date = sdf.parse(data);
			
		} catch (ParseException e) {
			e.printStackTrace();
			// Fallback: when the text does not match the pattern it is read as epoch milliseconds.
			// Text that is neither throws NumberFormatException to the caller, and null input
			// makes `parse` throw first.
			date = new Date(Long.parseLong(data));
		}
		return resultSimpleDateFormat.format(date);
	}
	
	/**
	 * Uses the same parsing and fallback as the one-argument overload but keeps the time in the
	 * output, as yyyy/MM/dd HH:mm:ss.
	 */
	public static String getDataFormateString(String data,int type){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		SimpleDateFormat resultSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(data);
			
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date(Long.parseLong(data));
		}
		return resultSimpleDateFormat.format(date);
	}
	
	/**
	 * 获取屏幕宽度
	 * @param act
	 * @return
	 */
	public static int getScreenWidth(Activity act){
		 // Reads the default display's metrics each call. The width is in pixels for the current
		 // orientation.
		 DisplayMetrics dpm = new DisplayMetrics();
		 act.getWindowManager().getDefaultDisplay().getMetrics(dpm);
		return  dpm.widthPixels;
	}
	
	/**
	 * 获取屏幕高度
	 * @param act
	 * @return
	 */
	public static int getScreenHeight(Activity act){
		 // Reads the display's height in pixels for the current orientation, the same way as the
		 // width.
		 DisplayMetrics dpm = new DisplayMetrics();
		 act.getWindowManager().getDefaultDisplay().getMetrics(dpm);
		return  dpm.heightPixels;
	}
	
	/**
	 * 获取像素密度 
	 * @param act
	 * @return
	 */
	public static float getScreenDensity(Activity act){
		 // Returns the display's scale factor from dp to pixels, 1.0 on a 160 dpi screen.
		 DisplayMetrics dpm = new DisplayMetrics();
		 act.getWindowManager().getDefaultDisplay().getMetrics(dpm);
		 return dpm.density;
	}
	
	/**
	 * 显示全局悬浮窗
	 */
	public static void showGlobalControl(){
		// Shows the floating player control; this does nothing when the music service instance
		// does not exist.
		MusicControllerServices musicService = MusicControllerServices.getInstance();
		if (musicService != null){
			musicService.setVisible(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏悬浮窗
	 */
	public static void hideGlobalControl(){
		// Removes the control from layout with GONE rather than INVISIBLE; without the service
		// this does nothing.
		MusicControllerServices musicService = MusicControllerServices.getInstance();
		if (musicService != null){
			musicService.setVisible(View.GONE);	
		}
	}
	
	/**
	 * 锁定悬浮窗 onlySet置空悬浮窗
	 * @param onlySet
	 */
	public static void setGlobalControlIsLock(boolean onlySet){
		// Passes `onlySet` to the service's `closeControllerView`; without a service instance
		// nothing happens.
		MusicControllerServices musicService = MusicControllerServices.getInstance();
		if (musicService != null){
			musicService.closeControllerView(onlySet);
		}
	}
	
	/**
	 * 设置监听
	 * @param parent
	 */
	public static void setGlobalViewListener(View parent){
		// Routes touches on the `layout_main` view to the music service's outside-touch listener.
		// This happens only when the view exists and the service is running.
		if (parent != null){
			View view = parent.findViewById(R.id.layout_main);
			MusicControllerServices musicService = MusicControllerServices.getInstance();
			if (view != null && musicService != null){
				view.setOnTouchListener(musicService.getOutSideTouch());	
			}
		}
	}
	
	/**
	 * 设置监听
	 * @param parent
	 * @param listener
	 */
	public static void setGlobalViewListener(View parent,View.OnTouchListener listener){
		// Works like the overload above but installs a caller-supplied listener; a null listener
		// leaves the existing one in place.
		if (parent != null){
			View view = parent.findViewById(R.id.layout_main);
			if (view != null && listener != null){
				view.setOnTouchListener(listener);	
			}
		}
	}
	
	/**
	 * 设置监听
	 * @param act
	 */
	public static void setGlobalViewListener(Activity act){
		// Does the same routing, looking up `layout_main` in the activity's window instead of
		// under a parent view.
		if (act != null){
			View view = act.findViewById(R.id.layout_main);
			MusicControllerServices musicService = MusicControllerServices.getInstance();
			if (view != null && musicService != null){
				view.setOnTouchListener(musicService.getOutSideTouch());	
			}
		}
	}
	
	/**
	 * 设置监听
	 * @param act
	 * @param listener
	 */
	public static void setGlobalViewListener(Activity act,View.OnTouchListener listener){
		// Installs a caller-supplied touch listener on the activity's `layout_main`; a null
		// listener or missing view leaves things unchanged.
		if (act != null){
			View view = act.findViewById(R.id.layout_main);
			if (view != null && listener != null){
				view.setOnTouchListener(listener);	
			}
		}
	}
	
	/**
	 * Forwards to the service's no-argument `onStartCommand`; without a running service instance
	 * nothing happens.
	 */
	public static void pauseServiceMusic(){
		MusicControllerServices musicService = MusicControllerServices.getInstance();
		if (musicService != null){
			musicService.onStartCommand();
		}
	}
	
	/**
	 * 获取有标记的url
	 * @param url
	 * @param tag 1:middle 2:small
	 * @return
	 */
	public static String getTagImageUrl(String url , int tag){
		// Inserts a size folder before the last path segment. For example, "pics/a.jpg" with tag 1
		// becomes "pics/middle/a.jpg", and with tag 2 "pics/small/a.jpg". Other tags return the
		// URL unchanged. URLs shorter than 5 characters, or with no "/" past index 0, return null.
		String str = null;
		if (url != null && url.length() >= 5){
			int lastIndex = url.lastIndexOf("/");
			if (lastIndex >= 1){
				String s1_u = url.substring(0, lastIndex);
				String s2_u = url.substring(lastIndex);
				str = url;
				if (1 == tag){
					str = s1_u + "/middle" + s2_u;
				}
				else if(2 == tag){
					str = s1_u + "/small" + s2_u;
				}
			}
		}
		return str;
	}
	
	
	/**
	 * 获取有标记的url
	 * @param url
	 * @param tag
	 * @return
	 */
	public static String getLV2Url(String url , int tag){
		// Inserts the version folder like `getTagImageUrl`. Tag 0 adds "/version_lv2", tag 1
		// "/version_lv2/big", tag 2 "/version_lv2/middle" and tag 3 "/version_lv2/small"; other
		// tags keep the URL and short URLs give null.
		String str = null;
		if (url != null && url.length() >= 5){
			int lastIndex = url.lastIndexOf("/");
			if (lastIndex >= 1){
				String s1_u = url.substring(0, lastIndex);
				String s2_u = url.substring(lastIndex);
				str = url;
				if (tag == 0){
					str = s1_u + "/version_lv2" + s2_u;
				}
				else if (tag == 1){
					str = s1_u + "/version_lv2/big" + s2_u;
				}
				else if(tag == 2){
					str = s1_u + "/version_lv2/middle" + s2_u;
				}
				else if (tag == 3){
					str = s1_u + "/version_lv2/small" + s2_u;
				}
			}
		}
		return str;
	}
	
	/**
	 * 保存登陆账号
	 * @param context
	 * @param info
	 */
	public static void saveLoginAccount(Context context ,UserInfo info){
		// Runs only when both the user name and the password are non-empty. Otherwise the home
		// model's login state is left untouched.
		if (context != null && info != null && info.m_user_name != null && !"".equals(info.m_user_name) && info.m_user_pwd != null && !"".equals(info.m_user_pwd)){
			LoginAccount account = new LoginAccount();
			// The flags are mapped with opposite senses: `m_isBinding` 0 becomes bound=true, while
			// `m_isVisitor` 1 becomes visitor=true.
			if (info.m_isBinding == 0){
				account.m_isBinding = true;
			}
			if (info.m_isVisitor == 1){
				account.m_isVisitor = true;
			}
			account.m_isLogin = true;
			account.m_accountType = "user_name";
			account.m_userID = info.m_user_id;
			account.m_userName = info.m_user_name;
			account.m_userPassword = info.m_user_pwd;
			//设置别名
			AppTools.setAlias(context, account.m_userID);
			//保存
			Home.getInstance(context).getHomeModel().m_login_account = account;
			//上报在线信息
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String dev_id = null;
			// The phone's device ID is used when a telephony service exists; otherwise the user ID
			// stands in. A device report is sent only when this differs from the stored
			// `m_mobileDevID`, or when that ID is null.
			if (tm != null){
				dev_id = tm.getDeviceId();
			}
			else{
				dev_id = info.m_user_id;
			}
			if (info.m_mobileDevID == null || info.m_mobileDevID.equals(dev_id) == false){
				Home.getInstance(context).reportMationInformation(context.getApplicationContext());
			}
			//上报已登录信息
			Home.getInstance(context).reportEntry(context.getApplicationContext());
			//缓存用户信息
			Home.getInstance(context).getHomeModel().m_user_info = info;
		}
	}
	
	/**
	 * 保存播放器信息
	 * @param context
	 * @param info
	 */
	public static void savePlayerInfo(Context context ,PlayerInfo info){
		// Replaces the model's player info outright; null is stored as given.
		Home.getInstance(context).getHomeModel().m_player_info = info;
	}
	
	/**
	 * 从缓存读取用户信息
	 * @return
	 */
	public static UserInfo getUserInfoFromCache(){
		// The cache is a JSON file in the music directory. Missing, blank or "null" content
		// returns null, and so does malformed JSON. Absent keys come back as "" for strings and 0
		// for ints through the `opt` getters.
		String content = CommonTools.loadTextfile(HomeConstant.getMusicDir() + "/" + "user_info.dat");
		//缓存不存在
		if (isNull(content)){
			return null;
		}
		else{
			UserInfo info = new UserInfo();
			try {
				JSONObject object = new JSONObject(content);
				info.m_birth_date = object.optString("m_birth_date");
				info.m_isBinding = object.optInt("m_isBinding");
				info.m_isVisitor = object.optInt("m_isVisitor");
				info.m_local_city = object.optString("m_local_city");
				info.m_logo = object.optString("m_logo");
				info.m_mobileDevID = object.optString("m_mobileDevID");
				info.m_nick_name = object.optString("m_nick_name");
				info.m_private_dir = object.optString("m_private_dir");
				info.m_sex = object.optString("m_sex");
				info.m_sign_text = object.optString("m_sign_text");
				info.m_telephone = object.optString("m_telephone");
				info.m_user_id = object.optString("m_user_id");
				info.m_user_name = object.optString("m_user_name");
				info.m_user_pwd = object.optString("m_user_pwd");
				info.space_background = object.optString("space_background");
			} catch (JSONException e) {
				info = null;
				e.printStackTrace();
			}
			return info;
		}
	}
	
	/**
	 * 保存用户信息到缓存
	 * @param userInfo
	 */
	public static void saveUserInfoToCache(UserInfo userInfo){
		// Writes the same fifteen keys that `getUserInfoFromCache` reads, so the two must change
		// together. A JSONException is printed and the partly built object is still saved.
		if (userInfo != null){
			JSONObject object = new JSONObject();
			try {
				object.put("m_isBinding", userInfo.m_isBinding);
				object.put("m_isVisitor", userInfo.m_isVisitor);
				object.put("m_birth_date", userInfo.m_birth_date);
				object.put("m_local_city", userInfo.m_local_city);
				object.put("m_logo", userInfo.m_logo);
				object.put("m_mobileDevID", userInfo.m_mobileDevID);
				object.put("m_nick_name", userInfo.m_nick_name);
				object.put("m_private_dir", userInfo.m_private_dir);
				object.put("m_sex", userInfo.m_sex);
				object.put("m_sign_text", userInfo.m_sign_text);
				object.put("m_telephone", userInfo.m_telephone);
				object.put("m_user_id", userInfo.m_user_id);
				object.put("m_user_name", userInfo.m_user_name);
				object.put("m_user_pwd", userInfo.m_user_pwd);
				object.put("space_background", userInfo.space_background);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String content = object.toString();
			CommonTools.saveTextfile(HomeConstant.getMusicDir() + "/"+  "user_info.dat", content);
		}
	}
	
	/**
	 * 从缓存清除用户信息
	 */
	public static void clearUserAccountFromCache(){
		// Rewrites the cache with the name and password blanked and all other fields kept. When no
		// cache exists, nothing is written. A later `saveLoginAccount` with this info is rejected
		// because the name and password are empty.
		UserInfo info = getUserInfoFromCache();
		if (info != null){
			JSONObject object = new JSONObject();
			try {
				object.put("m_isBinding", info.m_isBinding);
				object.put("m_isVisitor", info.m_isVisitor);
				object.put("m_birth_date", info.m_birth_date);
				object.put("m_local_city", info.m_local_city);
				object.put("m_logo", info.m_logo);
				object.put("m_mobileDevID", info.m_mobileDevID);
				object.put("m_nick_name", info.m_nick_name);
				object.put("m_private_dir", info.m_private_dir);
				object.put("m_sex", info.m_sex);
				object.put("m_sign_text", info.m_sign_text);
				object.put("m_telephone", info.m_telephone);
				object.put("m_user_id", info.m_user_id);
				object.put("m_user_name", "");
				object.put("m_user_pwd", "");
				object.put("space_background", info.space_background);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String content = object.toString();
			CommonTools.saveTextfile(HomeConstant.getMusicDir() + "/"+  "user_info.dat", content);
		}
	}
	
	/**
	 * 跳转至登陆界面后，返回到“我的空间”
	 * @param act
	 */
	public static void gotoMineZone(Activity act){
		// When not logged in, this opens the login screen and passes MainActivity and the zone
		// menu key, so a successful login lands on the zone. When logged in, it opens MainActivity
		// in a new task, with the same key also stored on the application. In both paths
		// `stopLightConect` runs before the activity starts.
		if (Home.getInstance(act).getHomeModel().isLogin() == false){
			Bundle param = new Bundle();
			param.putString("login_class_go",MainActivity.class.getName()); 
			param.putInt("MENU_KEY", MainActivity.MZONE_ID);
			Intent intent = new Intent(act,LoginTypeActivity.class);
			intent.putExtras(param);
			Home.getInstance(act).getHomeInterface().stopLightConect();
			act.startActivity(intent);
		}
		else{
			Intent intent = new Intent(act,MainActivity.class);
			Bundle param = new Bundle();
			param.putInt("MENU_KEY", MainActivity.MZONE_ID);
			((ACKApplication)act.getApplication()).setMenuBundle(param);
			intent.putExtras(param);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Home.getInstance(act).getHomeInterface().stopLightConect();
			act.startActivity(intent);
		}
	}
	
	/**
	 * 保存当前热星logo到缓存
	 * @param url
	 */
	public static void saveDayStarToFlieCache(String url,Bitmap bitmap){
		// Stores the trimmed URL in `day_star.txt` and saves the bitmap in the background under
		// that URL's hash name. Blank or "null" URLs are ignored.
		if (isNull(url) == false){
			String saveFile = HomeConstant.getCacheDir() + "/" + "day_star.txt";
			String s = url.trim();
			CommonTools.saveTextfile(saveFile, s);
			//保存至缓存目录
			saveBitmapToFile(s, bitmap);
		}
	}
	
	/**
	 * 获取当前热星logourl
	 * @return
	 */
	public static String getDayStarLogoFromCache(){
		// Returns the trimmed stored URL, or null when the file is missing or holds blank or
		// "null" text.
		String saveFile = HomeConstant.getCacheDir() + "/" + "day_star.txt";
		String url = CommonTools.loadTextfile(saveFile);
		if (isNull(url) == false){
			url = url.trim();
		}
		else{
			url = null;
		}
		return url;
	}
	
	/**
	 * 获取图片缓存
	 * @param url
	 * @return
	 */
	public static Bitmap getDayStartBitmapFromCache(String url){
		// Passing 0 for both sizes means a full-size decode. When the file is missing, the decoder
		// yields null.
		String fullname = getURLCacheFullFileName(url);
		return loadLocalBitmap(fullname,0,0);
	}
	
	/**
	 * 保存图片到缓存中
	 * @param url
	 * @param bitmap
	 */
    public static void saveBitmapToFile(final String url,final Bitmap bitmap){
    	// Writes on a new thread, so the file may not exist yet when this returns, and the bitmap
    	// must not be recycled meanwhile. An existing file is never overwritten, so a URL's cached
    	// image stays the first one saved. Only ".jpg" and ".png" extensions, matched in any case,
    	// are written, at quality 100.
    	if (isNull(url) == false){
    		final String fullname = getURLCacheFullFileName(url);
    		new Thread(new Runnable(){
				@Override
				public void run() {
					File file = new File(fullname);
		    		if (file.exists() == false){
		    			String extname = CommonTools.getURLExtname(url);
		        		try {
		        			if (extname.equalsIgnoreCase(".jpg")){
		        				FileOutputStream out = new FileOutputStream(new File(fullname));
		        				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        				closeOutStream(out);
		        			}
		        			else if (extname.equalsIgnoreCase(".png")){
		        				FileOutputStream out = new FileOutputStream(new File(fullname));
		        				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		        				closeOutStream(out);
		        			}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
		    		}
				}
			}).start();
    	}
    }
    
    /**
     * Creates the cache directory if needed and returns its path plus the URL's MD5, with no
     * extension. The same URL always maps to the same file.
     */
    public static String getURLCacheFullFileName(String url){
		String filename = CommonTools.md5(url);
		File dirFile = new File(HomeConstant.getCacheDir());
        dirFile.mkdirs();
		return String.format("%s/%s", dirFile.getPath(),filename);
	}
    
    /**
	 * Description:从本地加载图片
	 * @param filename
	 * @return
	 */
	public static Bitmap loadLocalBitmap(String filename,int mwidth,int mheight){
		// With both target sizes non-zero, the first decode reads only the dimensions and the
		// second decodes with the computed sample size. If either size is 0, the image is decoded
		// at full size.
		Bitmap bitmap = null;
		if (mwidth != 0 && mheight != 0){
			BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        // 只读取图片尺寸
	        opt.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filename, opt);
	        opt.inSampleSize = calculateInSampleSize(opt, mwidth, mheight);
	        opt.inJustDecodeBounds = false;
	        bitmap = BitmapFactory.decodeFile(filename, opt);
	    } else {
	    	BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        bitmap = BitmapFactory.decodeFile(filename, opt);
	    }
		return bitmap;
	}
	
    // 计算inSampleSize，用于压缩图片   
    public static int calculateInSampleSize(BitmapFactory.Options options,   
            int reqWidth, int reqHeight) {   
        // 源图片的宽度   
        int width = options.outWidth;   
        // Returns the smaller of the rounded-up height and width ratios. For 1000x800 into 300x300
        // the ratios are 4 and 3, giving 3. Factors of 2 or below are reset to 1. So 500x500 into
        // 300x300, ratio 2, decodes at full size, and images only up to twice the target are never
        // reduced.
        int height = options.outHeight;   
        int inSampleSize = 1;   
       
        if (height > reqHeight || width > reqWidth) {   
           
            // 计算出实际宽度和目标宽度的比率   
            final int heightRatio = (int) Math.ceil( (float)height / (float)reqHeight);   
            final int widthRatio = (int) Math.ceil((float)width / (float)reqWidth);   
            inSampleSize = Math.min(heightRatio, widthRatio);   
        }  
        if(inSampleSize<=2){
        	inSampleSize = 1;
        }
        return inSampleSize;   
    }	
	
	/**
	 * 时间格式化
	 * @param time
	 * @return
	 */
	public static String dataFormat(long time){
		// Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone, the format
		// that `isTotal` parses back.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dataFormat.format(new Date(time));
	}
	
	/**
	 * 判断是否是同一天
	 * @param time
	 * @return
	 */
	public static boolean isTotal(String time){
		// True only when the timestamp falls on the current calendar day in the default time zone.
		// Unparseable text is printed and yields false.
		boolean result = false;
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nDate = new Date();
		Date date = null;
		try {
			date = dataFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(date != null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.setTime(nDate);
			int nYear = calendar.get(Calendar.YEAR);
			int nMonth = calendar.get(Calendar.MONTH);
			int nDay = calendar.get(Calendar.DAY_OF_MONTH);
			if(nYear == year && nMonth == month && nDay == day){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 获取是否显示录制遮罩
	 * @param context
	 * @return
	 */
	public static boolean isShowRecordMaskingTotal(Context context){
		// Returns true only when `show_time` is today and `record_mask` holds "true". With the
		// setter writing only "true" or "false", the `endsWith` check acts as equality. An empty
		// or missing time gives false.
		boolean result = false;
		SharedPreferences sh = context.getSharedPreferences("mv_record.dat", Context.MODE_PRIVATE);
		String value = sh.getString("record_mask", "false");
		String time = sh.getString("show_time", "");
		if(isNull(time) == false){
			if(isTotal(time)){
				if("true".endsWith(value)){
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * 设置是否显示录制遮罩
	 * @param context
	 * @param isShow
	 */
	public static void setIsShowRecordMaskingTotal(Context context,boolean isShow){
		// `show_time` is refreshed only when `isShow` is true, so the shown flag counts only for
		// the rest of that day. `commit` writes synchronously.
		SharedPreferences sh = context.getSharedPreferences("mv_record.dat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sh.edit();
		editor.putString("record_mask", isShow ? "true" : "false");
		if(isShow){
			editor.putString("show_time", dataFormat(System.currentTimeMillis()));
		}
		editor.commit();
	}
	
	/**
	 * Prints the stack trace of a non-null exception; null is ignored.
	 */
	public static void printStraceTrace(Exception e){
		if(e != null){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取view属性
	 * @param view
	 * @return
	 */
	public static int[] getViewLocation(View view){
		// Returns the view's absolute screen position as {x, y}.
		int[] location = new int[2];
		// 获取在整个屏幕内的绝对坐标
        view.getLocationOnScreen(location);
        return location;
	}
	
	/**
	 * 获取获取view坐标
	 * @param v
	 * @return
	 */
	public static Rect locateView(View v) {
	       // Returns screen bounds: the top-left from `getLocationOnScreen`, extended by the
	       // view's current width and height. A null view, or the caught NullPointerException,
	       // returns null.
	       int[] loc_int = new int[2];
	       Rect location = null;
	       if (v == null) return location; 
	       try 
	       {
	           v.getLocationOnScreen(loc_int);
	       } 
	       catch (NullPointerException npe) 
	       {
	           //Happens when the view doesn't exist on screen anymore.
	           return location;
	       }
	       location = new Rect();
	       location.left = loc_int[0];
	       location.top = loc_int[1];
	       location.right = location.left + v.getWidth();
	       location.bottom = location.top + v.getHeight();
	       return location;
	}
	
	/**
	 * 复制到剪切板
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(String content,Context context){
		// Uses the older text-only clipboard API and trims before copying; null `content` throws.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
	
	/**
	 * 从剪切板读取内容
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String getFromClipboard(Context context){
		// Returns "" when the clipboard holds nothing, and the trimmed text otherwise.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		return text == null ? "" : text.toString().trim();
	}
	
	/**
	 * The message type is always set to 0 whatever the other arguments are, and `to` is stored as
	 * the message's user ID.
	 */
	public static ChatMsgInfo getOneChatMsgInfo(long chatID,String content,String to,String timeStamp,int type,int sendStatus,int duration){
		ChatMsgInfo unit = new ChatMsgInfo();
		unit.setmMsgId(chatID);
		unit.setmMsgContent(content);
		unit.setmUsrId(to);
		unit.setmMsgType(0);
		unit.setmMsgDate(timeStamp);
		unit.setmContentType(type);
		unit.setmContentStatus(sendStatus);
		unit.setmMsgDuration(duration);
		return unit;
	}
	
	/**
	 * 从返回标示获取UserID
	 * @param rsp
	 * @return
	 */
	public static String getUserIDFromResponse(String rsp){
		// Returns the text before the first "@". For example, "1001@host/res" gives "1001". Input
		// with no "@", or one at position 0, gives null, and so does blank input.
		String result = null;
		if(isNull(rsp) == false){
			int index = rsp.indexOf("@");
			if(index > 0){
				result = rsp.substring(0,index);
			}
		}
		return result;
	}
	
	/**
	 * 根据userID组装userName
	 * @param userID
	 * @return
	 */
	public static String getUserNameFromUserID(String userID){
		// Builds the reverse of `getUserIDFromResponse`: userID + "@" + the connection's service
		// name. Null or empty IDs return null.
		String result = null;
		if(userID != null && "".equals(userID) == false){
			String serviceName = XmppConnection.getServiceName();
			result = new StringBuilder(userID).append("@").append(serviceName).toString();
		}
		return result;
	}
	
	/**
	 * 设置监听
	 * @param listener
	 */
	public static void addXmppMessageRecevierListener(XmppMessageReceiveListener listener){
		// Registers the listener on the init service; a null listener or a missing service does
		// nothing.
		AppInitService ais = AppInitService.getInstance();
		if(ais != null){
			if(listener != null){
				ais.addXmppMessageReceiverListener(listener);
			}
		}
	}
	
	/**
	 * 移除监听器
	 * @param listener
	 */
	public static void removeXmppMessageReceiverListener(XmppMessageReceiveListener listener){
		// Unregisters the listener; null listeners and a missing service are ignored the same way.
		AppInitService ais = AppInitService.getInstance();
		if(ais != null){
			if(listener != null){
				ais.removeXmppMessageReceiverListener(listener);
			}
		}
	}
	
	/**
	 * 登录
	 * @param username
	 * @param password
	 * @return
	 */
	public static boolean chatLogin(String username,String password){
		// Drops any existing connection first, so each login starts on a fresh connection. The
		// login is attempted only when the reconnect reports success, and false is returned
		// otherwise or without a service.
		boolean result = false;
		AppInitService ais = AppInitService.getInstance();
		if(ais != null){
			if(XmppConnection.getInstance().isConnected()){
				Log.i("info", "is need connect");
				ais.chatLogout();
			}
			ais.chatConnection();
			if(ais.getConnectionStatus()){
				result = ais.chatLogin(username, password);
			}
		}
		return result;
	}
	
	/**
	 * 线程聊登录
	 * @param username
	 * @param password
	 */
	public static void threadChatLogin(String username,String password){
		// Follows the same logout and reconnect order as `chatLogin`, but hands the login to the
		// service's threaded variant and returns no result. The instance is fetched again after
		// logout, and the sequence stops if it is gone.
		AppInitService ais = AppInitService.getInstance();
		if(ais != null){
			if(XmppConnection.getInstance().isConnected()){
				ais.chatLogout();
			}
			AppInitService ais2 = AppInitService.getInstance();
			if(ais2 != null){
				ais2.chatConnection();
				if(ais2.getConnectionStatus()){
					ais2.threadChatLogin(username, password);
				}
			}
		}
	}
	
	/**
	 * 登出
	 */
	public static void chatLogout(){
		// Logs out only when a connection object exists; without one, or without the service,
		// nothing happens.
		AppInitService ais = AppInitService.getInstance();
		if(ais != null){
			XMPPConnection xmppCon = XmppConnection.getInstance().getConnection();
			if(xmppCon != null){
				ais.chatLogout();
			}
		}
	}
	
	/**
	 * 获取本地文件名
	 * @param url
	 * @param extname
	 * @return
	 */
	public static String getChatLocalFileName(String url,String extname){
		// Appends `extname` verbatim to the hashed cache path, so any dot must be part of
		// `extname`. The cache directory is created if it is missing.
		String filename = CommonTools.md5(url);
		File dirFile = new File(HomeConstant.getCacheDir());
        dirFile.mkdirs();
		String fullname = String.format("%s/%s", dirFile.getPath(),filename);
		return new StringBuilder(fullname).append(extname).toString();
	}
	
	/**
	 * 写授权账号
	 * @param context
	 * @param bundle
	 */
	public static void writeAuthInfo(Context context,String type,Bundle bundle){
		// Each value is stored under type + "_" + field. For example, type "t" gives keys "t_uid",
		// "t_access_token", "t_expires_in" and "t_login_type", so several login types can coexist
		// in one preferences file.
		if(context != null && bundle != null){
			String uuid = bundle.getString("uid");
			String access_token = bundle.getString("access_token");
			String expires_in = bundle.getString("expires_in");
			String login_type = bundle.getString("login_type");
			CommonTools.writePreference(new StringBuilder(String.valueOf(type)).append("_").append("uid").toString(), uuid, context, "weibo_info.dat");
			CommonTools.writePreference(new StringBuilder(String.valueOf(type)).append("_").append("access_token").toString(), access_token, context, "weibo_info.dat");
			CommonTools.writePreference(new StringBuilder(String.valueOf(type)).append("_").append("expires_in").toString(), expires_in, context, "weibo_info.dat");
			CommonTools.writePreference(new StringBuilder(String.valueOf(type)).append("_").append("login_type").toString(), login_type, context, "weibo_info.dat");
		}
	}
	
	/**
	 * 读取授权账号
	 * @param context
	 * @param bundle
	 */
	public static void readAuthInfo(Context context,String type,Bundle bundle){
		// Clears the caller's bundle, then refills the four fields from the same prefixed keys. A
		// missing key comes back as "".
		if(context != null && bundle != null){
			String uuid = CommonTools.readPreference(new StringBuilder(String.valueOf(type)).append("_").append("uid").toString(), "", context, "weibo_info.dat");
			String access_token = CommonTools.readPreference(new StringBuilder(String.valueOf(type)).append("_").append("access_token").toString(), "", context, "weibo_info.dat");
			String expires_in = CommonTools.readPreference(new StringBuilder(String.valueOf(type)).append("_").append("expires_in").toString(), "", context, "weibo_info.dat");
			String login_type = CommonTools.readPreference(new StringBuilder(String.valueOf(type)).append("_").append("login_type").toString(), "", context, "weibo_info.dat");
			bundle.clear();
			bundle.putString("uid", uuid);
			bundle.putString("access_token", access_token);
			bundle.putString("expires_in", expires_in);
			bundle.putString("login_type", login_type);
		}
	}
	
	/**
	 * 判断字符串是否为纯数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){
		// Matches ASCII digits only, with no sign or decimal point. Because of `*` the empty
		// string returns true; "123" is true and "-1" is false. Null input throws.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		return (isNum.matches());
	}
	
	/**
	 * 显示提示语句
	 * @param text
	 */
	public static void showTost(String text){
		// Sends the text to the service's toast handler with `what` 1; the int overload uses
		// `what` 2 for a string resource ID. Without the service, nothing is shown.
		AppInitService ais = AppInitService.getInstance();
		if(ais != null){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = text;
			ais.showToastHandler(msg);
		}
	}
	
	/**
	 * Posts a string resource ID with `what` 2, so the handler resolves the text itself; without
	 * the service nothing is shown.
	 */
	public static void showTost(int textRes){
		AppInitService ais = AppInitService.getInstance();
		if(ais != null){
			Message msg = new Message();
			msg.what = 2;
			msg.obj = textRes;
			ais.showToastHandler(msg);
		}
	}
	
	/**
	 * Forwards the four arguments to the application object reached through the service; without
	 * the service nothing happens.
	 */
	public static void startAction(String action,int index,String cpCode,String msg){
		ACKApplication app = null;
		AppInitService ais = AppInitService.getInstance();
		if(ais != null){
			app = (ACKApplication)ais.getApplication();
			app.startAction(action, index, cpCode, msg);
		}
	}
	
	/**
	 * Copies seven fields from the works record into the song; if either argument is null, nothing
	 * changes.
	 */
	public static void packageSimpleSong(SimpleSong info,WorksInfo worksInfo){
		if(info != null && worksInfo != null){
			info.setmAuthorID(worksInfo.m_user_id);
			info.setmIsMV(worksInfo.m_isVideo);
			info.setmMvUrl(worksInfo.m_remoteVideoUrl);
			info.setmNickName(worksInfo.m_user_nick_name);
			info.setmWorkName(worksInfo.m_works_name);
			info.setmWorksID(worksInfo.m_works_id);
			info.setmWorkUrl(worksInfo.m_works_media_url);
		}
	}
	
	/**
	 * 显示日志
	 * @param msg
	 */
	public static void logInfo(String msg){
		// Logs at info level under the tag "info".
		Log.i("info", msg);
	}
}
