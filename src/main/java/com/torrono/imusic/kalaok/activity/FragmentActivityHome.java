/*
 * Shows the main list of promotional activities and dispatches taps on them by module type.
 * onActivityCreated binds the list, then sends a server-time request and an activity-list request
 * whose replies can arrive in either order through onFHttpRespondContent. A list reply builds a
 * new ActivityHomeAdapter and pushes the stored mRemoteCurTime into it. A time reply stores the
 * time and pushes it into whatever adapter already exists. Whichever reply comes second, the
 * adapter ends up with the time. The adapter's refresh timer follows the fragment lifecycle: it
 * continues on resume, pauses on pause and stops on destroy.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.ActivityHomeAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryPopularize;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.BannerClickHelp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 活动主界面
 *
 */
public class FragmentActivityHome extends MainFragment {

	private ActivityHomeAdapter m_activityAdapter;
	/**
	 * Holds the last parsed activity list; onClick reads rows from it by position.
	 */
	private QueryPopularize mQPopularize;
	/**
	 * Server time kept here so a list that arrives after the time reply can still receive it.
	 */
	private String mRemoteCurTime;
	private BannerClickHelp mClickHelp;
	private ListView m_listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.activity_activity_home, null);
		RelativeLayout.LayoutParams rootP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootP);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		getRemoteTime();
		queryActivityList();
		mClickHelp = new BannerClickHelp(mAct, mScreenWidth);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter stays null until the first successful list reply, so the timer calls are
		// skipped before then.
		if (m_activityAdapter != null) {
			// 继续计时器
			m_activityAdapter.continueRefreshTimer();
		}
	}

	@Override
	public void onPause() {
		if (m_activityAdapter != null) {
			// 暂停计时器
			m_activityAdapter.pauseRefreshTimer();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (m_activityAdapter != null) {
			// 停止计时器
			m_activityAdapter.stopRefreshTimer();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(JPushReceiver.RECEIVED){
			JPushReceiver.RECEIVED=false;
			Home.getInstance(mAct).showWindow(mAct);
		}
	}
	
	private void initView() {
		if (mAct != null) {
			m_listView = (ListView) mAct.findViewById(R.id.lv_activity_list);
			m_listView.setPadding(0, 20, 0, 0);
			m_listView.setDividerHeight(20);
			MusicControllerServices musicControllerServices = MusicControllerServices.getInstance();
			if (musicControllerServices != null) {
				// The music controller's outside-touch listener is attached only when that service
				// instance exists.
				m_listView.setOnTouchListener(musicControllerServices.getOutSideTouch());
			}
			mAct.findViewById(R.id.app_menu)
					.setOnClickListener(mAct.menuClickListener);
		}
	}
	
	// 获取远程服务器时间
	private void getRemoteTime() {
		String mUserID = Home.getInstance(mAct).getHomeModel().getUserId();
		Home.getInstance(mAct).getHomeInterface().getRemoteTime(mAct, mUserID, this);
	}
	
	// 获取活动列表
	private void queryActivityList() {
		String mUserID = Home.getInstance(mAct).getHomeModel().getUserId();
		Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, KalaOKProtocol.CMD_POPULARIZE_LIST,
				mUserID,this);
	}
	
	// 刷新活动列表
	private void refreshActivityList(ArrayList<PopularizeInfo> activityList) {
		// Each list reply replaces the adapter; the timer of the previous adapter is not stopped
		// here.
		m_activityAdapter = new ActivityHomeAdapter(this, mScreenWidth, activityList);
		
		if (m_listView != null) {
			m_listView.setAdapter(m_activityAdapter);
		}
		
		// 如果有返回服务器时间，设置时间到adapter
		setRemoteCurTime(mRemoteCurTime);
	}
	
	// 设置远程服务器时间
	private void setRemoteCurTime(String remoteCurTime) {
		// Before the list arrives there is no adapter, so only the mRemoteCurTime field keeps the
		// time.
		if (m_activityAdapter != null) {
			m_activityAdapter.setRemoteCurTime(remoteCurTime);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getTag() != null && (v.getTag() instanceof ActivityHomeAdapter.ViewHolder)) {
			int pos = ((ActivityHomeAdapter.ViewHolder) v.getTag()).position;
			// The size check skips taps whose row position is outside the current list.
			if (mQPopularize != null && mQPopularize.m_popularize_list.size() > pos) {
				PopularizeInfo popularizeInfo = mQPopularize.m_popularize_list.get(pos);
				ACKApplication app = (ACKApplication) mAct.getApplication();
		        // Records the tap with a 1-based position, so the first row is reported as 1,
		        // along with the activity code and name.
		        app.startAction("activity_room", pos + 1,
		        		popularizeInfo.act_code, popularizeInfo.act_name);
				int moduleType = popularizeInfo.module_type;
				// Types 1, 2, 4 and 8 to 12 go to BannerClickHelp, type 7 opens the daily-star
				// window, and any other type asks the user to upgrade.
				switch(moduleType) {
				case 1:
				case 2:
				case 4:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					mClickHelp.onPopularizeItemClick(v, popularizeInfo);
					break;
				case 7:
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, DailyStarAct.class);
					break;
				default:
					Toast.makeText(mAct, "亲，请升级版本体验新的活动。", 300).show();
					break;
				}
			}
		}
	}
	
	// 返回的结果已排序，直接刷新列表
	private void orderListByProvince() {
		// The list is used in the order the server returns it.
		refreshActivityList(mQPopularize.m_popularize_list);
	}

	// 解析活动列表
	private int parsePopularize(String content) {
		// Reuses a single QueryPopularize and returns -1, after a system-error toast, when either
		// the parser or the server result is non-zero.
		if (mQPopularize == null) {
			mQPopularize = new QueryPopularize();
		}
		int result = JSONParser.parse(content, mQPopularize);
		if (result != 0 || mQPopularize.result != 0) {
			Home.showTost(R.string.system_error);
			result = -1;
		}
		return result;
	}

	// 对下载好的图片，进行组件的图片设置
	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
		// Bitmaps are matched to views by tag; if the tagged view is no longer in the list or is
		// not an ImageView, the bitmap is dropped.
		if (bitmap != null && tag != null) {
			View v = null;
			if (m_listView != null) {
					v = m_listView.findViewWithTag(tag);
			}
			if (v != null && v instanceof ImageView) {
				((ImageView) v).setImageBitmap(bitmap);
			}
		}
	}
	
	// 网络访问返回数据
	@Override
	public void onFHttpRespondContent(int what, int code, String content,  Header[] headers, Object tag) {
		// The unread-count replies are forwarded to the base handler; every other command is
		// handled only in the switch below.
		if (what == KalaOKProtocol.CMD_UNREAD_HOME || what == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT) {
			super.onHttpRespondContent(what, code, content, headers, tag);
		}
		switch (what) {
		// The loading spinner is hidden as soon as the list reply arrives, before it is parsed.
		case KalaOKProtocol.CMD_POPULARIZE_LIST:
			((ProgressBar) mAct.findViewById(R.id.pb_main)).setVisibility(View.GONE);
			int requestResult = parsePopularize(content);
			if (requestResult == 0) {
				if (mQPopularize.m_popularize_list.size() > 0) {
					orderListByProvince();
				} else {
					Toast.makeText(mAct, "活动暂无...", 200).show();
				}
			}
			break;
			
		case KalaOKProtocol.CMD_GET_REMOTE_TIME:
			// Starts non-zero, so a body that fails to parse leaves the stored time unchanged.
			int getTimeResult = 0xFF;
			String curTime = "";
			// An empty body falls back to the locally held service time, formatted by
			// CommonTools.dataFormat.
			if (AppTools.isNull(content)) {
				curTime = CommonTools.dataFormat(Home.getServiceCurTime());
				mRemoteCurTime = curTime;
				setRemoteCurTime(mRemoteCurTime);
			} else {
				try {
					JSONObject jsonObj = new JSONObject(content);
					getTimeResult = jsonObj.optInt("result");
					curTime = jsonObj.optString("current_time");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (getTimeResult == 0) {
					mRemoteCurTime = curTime;
					setRemoteCurTime(mRemoteCurTime);
				}
			}
			break;
			
		}
	}

	// 网络访问异常提示
	@Override
	public void onFException(int what, Exception e, Object tag) {
		((ProgressBar) mAct.findViewById(R.id.pb_main)).setVisibility(View.GONE);
		// Any failed command, including the time query, hides the spinner and shows the
		// network-error toast.
		Home.showTost(R.string.net_error);
	}

}
