/*
 * Shows a list of promotional activities inside the inherited workspace. createView inflates the
 * layout, registers the screen with Home and posts a popularize-list request. The reply reaches
 * onHttpRespondContent, is parsed into the reused mQPopularize, and is bound to a fresh
 * ActivityHomeAdapter. Row clicks carry a ViewHolder tag whose position indexes that same parsed
 * list, so the list and the adapter must stay in step. Bitmaps from AsyncLoadImage come back
 * through onLoaded and are matched to row ImageViews by tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.ActivityHomeAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryPopularize;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.view.BannerClickHelp;

import java.util.ArrayList;

/**
 * 活动主界面
 *
 */
public class ActivityHomeActivity extends MainActivity implements AsyncLoadImage.CallBack{
	
	private ListView m_listView;
	private ActivityHomeAdapter m_activityAdapter;
	/**
	 * Null until the first list reply is parsed, so clicks before then do nothing; it is then
	 * reused for every later reply.
	 */
	private QueryPopularize mQPopularize;  //请求的列表数据

	private BannerClickHelp mClickHelp;
	
	@Override
	protected void createView() {
		
		super.createView();
		
		// The layout is inflated with no parent, so it has no layout params of its own; they are
		// set explicitly before it goes into mWorkspace.
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mySelf).inflate(R.layout.activity_activity_home, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(lp);
		mWorkspace.addView(rl);
		Home.getInstance(this).addHomeActivity(this);
		
		initView();
		queryActivityList(); //请求活动数据
		
		mClickHelp = new BannerClickHelp(mySelf, mScreenWidth);
	}

	

	@Override
    protected void onResume() {
    	super.onResume();
    	// The page code "10005" is reported on entry here and on exit in onPause, so the two calls
    	// must keep the same code.
    	Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10005");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10005");
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is cleared before the window is shown, so a push-triggered window appears at
		// most once per received push.
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this, StartActivity.version_data);
		}
	}


	private void initView() {
		m_listView = (ListView) findViewById(R.id.lv_activity_list);
		m_listView.setPadding(0, 20, 0, 0);
		m_listView.setDividerHeight(20);
		
		findViewById(R.id.app_menu).setOnClickListener(backClickListener);
	}
	
	/**
	 * 请求首页活动列表,获取数据
	 */
	private void queryActivityList() {
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().postGeneralCommand(this,
				KalaOKProtocol.CMD_POPULARIZE_LIST, userID, this);
	}
	
	/**
	 * 获得活动数据后，刷新界面.
	 * @param popularizeInfos
	 */
	private void refreshActivityList(ArrayList<PopularizeInfo> popularizeInfos){
		m_activityAdapter = new ActivityHomeAdapter(this, mScreenWidth, popularizeInfos);
		m_listView.setAdapter(m_activityAdapter);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getTag()!=null&&v.getTag() instanceof ActivityHomeAdapter.ViewHolder){
			ActivityHomeAdapter.ViewHolder viewHolder = (ActivityHomeAdapter.ViewHolder) v.getTag();
			// The bounds check drops clicks whose row position is not in the current list, for
			// example position 5 when only 3 items were parsed.
			if(mQPopularize != null && mQPopularize.m_popularize_list.size() > viewHolder.position){
				PopularizeInfo info = mQPopularize.m_popularize_list.get(viewHolder.position);
				// module_type picks the action: 1, 2, 4, 8, 9 and 10 go to the banner helper, 7
				// opens DailyStarAct, and any other value, such as 3, only shows the upgrade
				// toast.
				switch (info.module_type) {
				case 1:
				case 2:
				case 4:
				case 8:
				case 9:
				case 10:
					mClickHelp.onPopularizeItemClick(v, info);
					break;
				case 7:		//每日之星
					Home.getInstance(mySelf).getHomeView()
						.appShowWindow(mySelf, DailyStarAct.class);
					break;
				default:
					Toast.makeText(mySelf, "亲，请升级版本体验新的活动。", 300).show();
					break;
				}
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bmp, Object source) {
		if(bmp != null && source != null){
			// The source object was used as the view tag when the image was requested; if no row
			// carries that tag any more, the bitmap is dropped.
			View view = m_listView.findViewWithTag(source);
			if(view != null && view instanceof ImageView){
				((ImageView)view).setImageBitmap(bmp);
			}
		}
	}
	
	
	@Override
	public void onHttpRespondContent(int taskID, int httpResponseCode,
			String respondContent) {
		// Only the unread-count tasks are passed up to the base class; every other task is handled
		// only in this method.
		if(taskID == KalaOKProtocol.CMD_UNREAD_HOME || taskID == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT){
			super.onHttpRespondContent(taskID, httpResponseCode, respondContent);
		}
		
		switch (taskID) {
		  // The spinner is hidden whatever the outcome; a failed parse has already shown its hint,
		  // and an empty list gets its own toast.
		  case KalaOKProtocol.CMD_POPULARIZE_LIST:
			((ProgressBar)findViewById(R.id.pb_main)).setVisibility(View.GONE);  
			int ret = parsePopularize(respondContent);
			// ret is 0 only when both the JSON parse and the server result code succeeded.
			if (ret == 0) {  //成功返回
				if(mQPopularize.m_popularize_list.size() > 0){ //有数据
					orderListByProvince();
				}else{
					Toast.makeText(mySelf, "活动暂无...", 200).show();
				}
			}
			break;
		}
	}
	
	private void orderListByProvince(){
		CommonTools.readPreference("user_province", "", ActivityHomeActivity.this, "config.dat");
		// The list is handed to the adapter in the order the server sent it.
		refreshActivityList(mQPopularize.m_popularize_list);
	}
	
	
	/**
	 * 解析 首页推广
	 * @param respondContent
	 * @return
	 */
	private int parsePopularize(String respondContent){
		if(mQPopularize == null){
			mQPopularize = new QueryPopularize();
		}
		
		// Parsing writes into the existing object, so each reply replaces the fields that onClick
		// reads.
		int parseRet = JSONParser.parse(respondContent, mQPopularize);
		if (parseRet != 0 || mQPopularize.result != 0) { //返回错误
			CommonUI.showHintShort(this, getString(R.string.system_error));
			parseRet = -1;
		}
		
		return parseRet;
	}

	@Override
	public void onException(int taskID, Exception ex) {
		((ProgressBar)findViewById(R.id.pb_main)).setVisibility(View.GONE);
		CommonUI.showHintShort(ActivityHomeActivity.this, this.getResources()
				.getString(R.string.net_error));
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared image loader's queued work before the activity goes away.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

	

	

}
