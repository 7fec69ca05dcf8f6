/*
 * Base class for the main screen's menu pages. The static factory maps the menu key in a Bundle to
 * a concrete subclass and installs that Bundle as its arguments. onCreate later reads screen sizes
 * from those arguments, and getMenuID reads the key from them. Image-load and HTTP callbacks
 * arrive through the three interface methods and reach the abstract onF* variants only while
 * isDestoried is false, so subclasses are not called after onDestroyView. onResume and onPause
 * start and stop page statistics named after the menu key, and onResume also queries unread counts
 * for a logged-in user.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class MainFragment extends Fragment implements View.OnClickListener, OnHttpResponseListener, AsyncLoadImage.CallBack
{
	
	public MainActivity mAct;
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected int mBarHeight;
	/**
	 * Set false in onCreate and true in onDestroyView; it is the only gate on forwarding callbacks
	 * to subclasses.
	 */
	protected boolean isDestoried;
	protected Bundle mHoldeBundle;
	public AsyncLoadImage mLoadImg;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host must be a MainActivity, otherwise this cast throws ClassCastException.
		mAct = (MainActivity) getActivity();
		// getArguments() must be non-null, which newInstance guarantees; a missing size key reads
		// as 0.
		mScreenWidth = getArguments().getInt("mScreenWidth", 0);
		mScreenHeight = getArguments().getInt("mScreenHeight", 0);
		mBarHeight = getArguments().getInt("mBarHeight", 0);
		isDestoried = false;
		// Reports this page's menu key, from the same MENU_KEY argument, to the activity.
		mAct.setResTag(getMenuID());
		mLoadImg = new AsyncLoadImage(mAct);
	}
	
	/**
	 * 释放fragment相关的资源
	 * */
	private Handler releaseBitmap = new Handler(){
		public void handleMessage(Message msg){
			if(mLoadImg != null){
				mLoadImg.release();
				mLoadImg = null;
			}
		}
	};
	
	@Override
	public void onDetach(){
		super.onDetach();
		// The loader is released about 1000 ms after detach by a message to releaseBitmap, not
		// immediately; the handler nulls mLoadImg so a second run does nothing.
		releaseBitmap.sendEmptyMessageDelayed(0, 1000);
	}
	
	
	/**
	 * 根据menu id创建对应的fragment
	 * */
	public static MainFragment newInstance(Bundle bldl)
	{
		MainFragment mFragment = null;
		// A Bundle without MENU_KEY yields the home page; drawable ids and the MainActivity
		// constants share one switch, so Java requires them to be distinct values.
		int menuID = bldl.getInt("MENU_KEY", R.drawable.n_menu_1);
		switch (menuID)
		{
			case R.drawable.n_menu_1:
				mFragment = new FragmentHome();
				break;
			case R.drawable.n_menu_2:
				mFragment = new FragmentHotSpecial();
				break;
			case R.drawable.n_menu_3:
				mFragment = new FragmentMvHome();
				break;
			case R.drawable.n_menu_4:
				mFragment = new FragmentBoardHome();
				break;
			case R.drawable.n_menu_5:
				mFragment = new FragmentActivityHome();
				break;
			case R.drawable.n_menu_6:
				mFragment = new FragmentSpaceTrends();
				break;
			case R.drawable.n_menu_7:
				mFragment = new FragmentCrbtDiy();
				break;
			case R.drawable.n_menu_8:
				mFragment = new FragmentNotify();
				break;
			case R.drawable.n_menu_9:
				mFragment = new FragmentDownloaded();
				break;
			case R.drawable.n_menu_10:
				mFragment = new FragmentMoreHome();
				break;
			case MainActivity.MZONE_ID:
				mFragment = new FragmentMZone();
				break;
			case MainActivity.RECORD_ID:
				mFragment = new FragmentRecordingRoom();
				break;
			case MainActivity.WEB_TITLE_ID:
				mFragment = new WebTitleAct();
				break;
			case MainActivity.QRCODE_ID:
				mFragment = new FragmentCapture();
				break;
			// Any other key leaves mFragment null, and the caller receives null with no arguments
			// set.
			default:
				break;
		}
		if (mFragment != null)
		{
			// The same Bundle becomes the arguments, so onCreate and getMenuID read the values the
			// caller put in it.
			mFragment.setArguments(bldl);
		}
		return mFragment;
	}
	
	/**
	 * Subclasses implement these three instead of the interface methods; they are reached only
	 * while the view is not destroyed.
	 */
	public abstract void onFLoaded(Bitmap bitmap, Object tag);
	
	public abstract void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag);
	
	public abstract void onFException(int what, Exception e, Object tag);
	
	@Override
	public void onDestroyView()
	{
		isDestoried = true;
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v)
	{
		
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, Object tag)
	{
		if (!isDestoried)
		{
			onFLoaded(bitmap, tag);
		}
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
	{
		if (!isDestoried)
		{
			onFHttpRespondContent(what, code, content, headers, tag);
		}
	}
	
	@Override
	public void onException(int what, Exception e, Object tag)
	{
		if (!isDestoried)
		{
			onFException(what, e, tag);
		}
	}
	
	/*
	 * 重载这个函数以限制拖动产生的移动，返回那些不能产生移动的区域
	 */
	public ArrayList<int[]> getRestrictedSpace()
	{
		return null;
	}
	
	public int getMenuID()
	{
		return getArguments().getInt("MENU_KEY", R.drawable.n_menu_1);
	}
	
	public void onBackPressed()
	{
		
	}
	
	public void setBundle(Bundle bldl)
	{
		mHoldeBundle = bldl;
	}
	
	public void onResume()
	{
		super.onResume();
		Log.i("info", "fragment is onResume");
		ACKApplication app = (ACKApplication) mAct.getApplication();
		// getPageInfo is built twice here; element 0 is always "page_first" and element 1 is the
		// page name.
		app.startStatistcsPages(getPageInfo()[0], getPageInfo()[1]);
		// Both unread-count queries report to mAct as the listener, not to this fragment, so their
		// replies are not filtered by isDestoried.
		if(Home.getInstance(mAct).getHomeModel().isLogin()){
			String userId = Home.getInstance(mAct).getHomeModel().getUserId();
			Home.getInstance(mAct).getHomeInterface().queryTrendsNoreadCount(mAct, userId, userId, mAct);
			Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT, userId, mAct);
		}
	}
	
	public void onPause(){
		super.onPause();
		Log.i("info", "fragment is pause");
		ACKApplication app = (ACKApplication) mAct.getApplication();
		// Stopping uses only the page name, the same element 1 that onResume started.
		app.stopStatisticsPages(getPageInfo()[1]);
	}
	
	/**
	 * 获取页面统计所需的menu名称
	 * */
	private String[] getPageInfo(){
		// The name follows the menu key, e.g. n_menu_3 gives "mv"; keys with no case here, such as
		// WEB_TITLE_ID and QRCODE_ID, leave ret[1] null, and that null is what the statistics
		// calls receive.
		String[] ret = new String[2];
		ret[0] = "page_first";
		switch (getMenuID()) {
		case R.drawable.n_menu_1:
			ret[1] = "home";
			break;
		case R.drawable.n_menu_2:
			ret[1] = "hot_special";
			break;
		case R.drawable.n_menu_3:
			ret[1] = "mv";
			break;
		case R.drawable.n_menu_4:
			ret[1] = "honor_list";
			break;
		case R.drawable.n_menu_5:
			ret[1] = "activity_room";
			break;
		case R.drawable.n_menu_6:
			ret[1] = "user_trends";
			break;
		case R.drawable.n_menu_7:
			ret[1] = "ring_diy";
			break;
		case R.drawable.n_menu_8:
			ret[1] = "notification";
			break;
		case R.drawable.n_menu_9:
			ret[1] = "capture";
			break;
		case R.drawable.n_menu_10:
			ret[1] = "more";
			break;
		case MainActivity.MZONE_ID:
			ret[1] = "my_room";
			break;
		case MainActivity.RECORD_ID:
			ret[1] = "record_room";
			break;
		default:
			break;
		}
		return ret;
	}
}
