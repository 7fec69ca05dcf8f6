/*
 * Builds a vertical list of rows, one per works type, each holding a title and a horizontal strip
 * of works. Each resume posts to a Handler, which builds the views once and then starts a chain:
 * clear the rows, query the type list, then query the works of each type one at a time.
 * mTypeOrderIndex advances after each reply or failure, so rows are added in type order. Replies
 * pass through a ChainListener created per chain and are handed on only while it is current.
 * Tapping a row title opens N_BoardListAct for that type, and tapping a work opens the play
 * screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksTypeResponsePackage;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.WorksType;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_BardianAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener, AsyncLoadImage.CallBack
{
	private LinearLayout mContentLayout;
	private ScrollView mScrollView;
	private AsyncLoadImage mLoad;
	private ArrayList<WorksType> mTypeList;
	private String mUserID;
	private int mScreenWidth;
	private boolean mIsCreate = false;
	
	/**
	 * Index in mTypeList of the type whose works query is in flight; it stays -1 until a type list
	 * arrives.
	 */
	private int mTypeOrderIndex = -1;
	
	/**
	 * Listener of the latest chain of queries. A new chain replaces it, so the replies of an
	 * earlier chain still on the way are dropped.
	 */
	private OnHttpResponseListener mChainListener;
	
	private Handler mMainViewRefreshHanlder = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The work runs from the message queue, so it happens after onResume has returned
			// rather than inside it.
			handlerResume();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_bardian_home);
		mIsCreate = true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mMainViewRefreshHanlder.sendEmptyMessage(0);
	}
	
	protected void handlerResume()
	{
		Home.showGlobalControl();
		// Views are built only once. Every resume still clears the rows and queries the types
		// again, in a new chain whose listener drops the replies of the previous one.
		if (mIsCreate)
		{
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}
		queryWorksType();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Home.hideGlobalControl();
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	protected void initData()
	{
		mUserID = Home.getInstance(this).getHomeModel().getUserId();
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		mScreenWidth = AppTools.getScreenWidth(this);
	}
	
	protected void initView()
	{
		mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
		mScrollView = (ScrollView) findViewById(R.id.sv_content);
		/** 返回键盘的stop事件监听 */
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (service != null)
		{
			mContentLayout.setOnTouchListener(service.getOutSideTouch());
			mScrollView.setOnTouchListener(service.getOutSideTouch());
		}
	}
	
	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}
	
	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		Bundle param;
		switch (viewId)
		{
			case R.id.layout_title:
				Object obj = v.getTag();
				if (obj != null && obj instanceof Integer)
				{
					// The title's Integer tag is the index into mTypeList set in
					// refreshWokrsByType.
					if (mTypeList != null)
					{
						WorksType type = mTypeList.get((Integer) obj);
						if (type != null)
						{
							param = new Bundle();
							param.putString("key_kalaxiu_flag", "key_kalaxiu_work_classify");
							param.putString("key_kalaxiu_type_code", type.m_typeCode);
							param.putString("key_kalaxiu_type_name", type.m_typeName);
							Home.getInstance(this).getHomeView().appShowWindow(this, N_BoardListAct.class, param);
						}
					}
				}
				break;
			case R.id.iv_menu:
				onBackPressed();
				break;
			default:
				// Any other clicked view is handled only if its tag is a MainBoardInfo, which
				// initHScrollView sets on each work item.
				obj = v.getTag();
				if (obj != null && obj instanceof MainBoardInfo)
				{
					MainBoardInfo info = (MainBoardInfo) obj;
					param = new Bundle();
					param.putString("key_works_id", info.m_workId);
					Home.getInstance(this).startWorksPlayActivity(this, param);
				}
				break;
		}
	}
	
	protected void queryWorksType()
	{
		// Rows from the previous chain are removed before the new one starts; before initView has
		// run there is nothing to clear.
		clearAllChildView();
		// Replacing the listener makes the old chain's pending replies fail the identity check in
		// ChainListener, so they are dropped.
		mChainListener = new ChainListener();
		Home.getInstance(this).getHomeInterface().queryWorksType(this, mUserID, mChainListener);
	}
	
	protected void queryWorksByType(String code)
	{
		// Uses the current chain's listener so each reply can be checked against it.
		Home.getInstance(this).getHomeInterface().queryWorksByType(this, code, 1, 5, mChainListener);
	}
	
	/** Hands on the replies of its own chain only, while it is the latest one. */
	private class ChainListener implements OnHttpResponseListener
	{
		@Override
		public void onHttpRespondContent(int command, int code, String response, Header[] headers, Object asyncTunnel)
		{
			// Identity, not equality: only the instance stored in mChainListener forwards.
			if (this == mChainListener)
			{
				N_BardianAct.this.onHttpRespondContent(command, code, response, headers, asyncTunnel);
			}
		}
		
		@Override
		public void onException(int command, Exception e, Object asyncTunnel)
		{
			if (this == mChainListener)
			{
				N_BardianAct.this.onException(command, e, asyncTunnel);
			}
		}
	}
	
	protected void refreshWokrsByType(ArrayList<MainBoardInfo> list)
	{
		// A null or empty list adds no row; the caller still advances to the next type.
		if (list == null || list.size() == 0)
		{ return; }
		RelativeLayout cview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.n_bardian_item, null);
		// mTypeOrderIndex still points at the type this reply belongs to, because
		// onHttpRespondContent increments it only after this call returns.
		WorksType type = mTypeList.get(mTypeOrderIndex);
		if (type != null)
		{
			CommonUI.setTextViewString(cview, R.id.tv_title, type.m_typeName);
			RelativeLayout titlelayout = (RelativeLayout) cview.findViewById(R.id.layout_title);
			titlelayout.setTag(mTypeOrderIndex);
			titlelayout.setOnClickListener(this);
		}
		HorizontalScrollView hsv = (HorizontalScrollView) cview.findViewById(R.id.hsv_content);
		initHScrollView(hsv, list);
		mContentLayout.addView(cview);
	}
	
	private void clearAllChildView()
	{
		if (mContentLayout != null)
		{
			mContentLayout.removeAllViews();
		}
	}
	
	private void initHScrollView(HorizontalScrollView hsv, ArrayList<MainBoardInfo> list)
	{
		LinearLayout layout = (LinearLayout) hsv.findViewById(R.id.layout_content);
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			MainBoardInfo info = list.get(i);
			if (info != null)
			{
				LinearLayout cview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.n_bardian_scv_item, null);
				// Each work takes one third of the screen width, e.g. 360 px on a 1080 px screen.
				ViewGroup.LayoutParams glp = new ViewGroup.LayoutParams(mScreenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				cview.setLayoutParams(glp);
				
				ImageView iv = (ImageView) cview.findViewById(R.id.iv_logo);
				// The logo is measured before layout so its measured height can set a square size
				// below.
				AppTools.measureView(iv);
				int headHeight = iv.getMeasuredHeight();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
				lp.width = headHeight;
				lp.height = headHeight;
				iv.setLayoutParams(lp);
				// The media code is both the view tag and the load tag, which is how onLoaded
				// finds this ImageView when the bitmap arrives.
				iv.setTag(info.m_mediaCode);
				// A non-null result is drawn at once as a circle; otherwise the view keeps its
				// layout image until onLoaded sets one.
				Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_authorLogo, 2), info.m_mediaCode, 0, 0, this);
				if (bitmap != null)
				{
					iv.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
				}
				CommonUI.setTextViewString(cview, R.id.tv_workname, info.m_songname);
				CommonUI.setTextViewString(cview, R.id.tv_flower, info.m_flowerCount + "");
				cview.setTag(info);
				cview.setOnClickListener(this);
				layout.addView(cview);
			}
		}
	}
	
	@Override
	public void onHttpRespondContent(int command, int code, String response, Header[] headers, Object asyncTunnel)
	{
		// Every reply, whatever the command, hides the progress bar.
		hideProgress();
		if (KalaOKProtocol.CMD_QUERY_WORKS_BY_TYPE == command)
		{
			QueryMainBoardListResponsePackage rsp = new QueryMainBoardListResponsePackage();
			int parseCode = JSONParser.parse(response, rsp);
			// A parse failure or nonzero result toasts a system error but does not stop the chain;
			// the next type is still queried.
			if (parseCode == 0 && rsp.result == 0)
			{
				refreshWokrsByType(rsp.m_boardList);
			}
			else
			{
				sendDescMessage(getResources().getString(R.string.system_error));
			}
			// 依次查询下一个分类的作品
			if (mTypeOrderIndex < mTypeList.size() - 1)
			{
				mTypeOrderIndex++;
				queryWorksByType(mTypeList.get(mTypeOrderIndex).m_typeCode);
			}
		}
		else if (KalaOKProtocol.CMD_QUERY_WORKS_TYPE == command)
		{
			QueryWorksTypeResponsePackage rsp = new QueryWorksTypeResponsePackage();
			int parseCode = JSONParser.parse(response, rsp);
			if (parseCode == 0 && rsp.result == 0)
			{
				mTypeList = rsp.m_typeList;
				// A null or empty type list ends the chain with no rows.
				if (mTypeList != null && mTypeList.size() > 0)
				{
					mTypeOrderIndex = 0;
					queryWorksByType(mTypeList.get(mTypeOrderIndex).m_typeCode);
				}
			}
		}
	}
	
	@Override
	public void onException(int command, Exception e, Object asyncTunnel)
	{
		// A failed works query silently skips to the next type; a failed type query, or any
		// failure before mTypeList is set, hides progress and toasts http_error instead.
		if (KalaOKProtocol.CMD_QUERY_WORKS_BY_TYPE == command && mTypeList != null)
		{
			if (mTypeOrderIndex < mTypeList.size() - 1)
			{
				mTypeOrderIndex++;
				queryWorksByType(mTypeList.get(mTypeOrderIndex).m_typeCode);
			}
		}
		else
		{
			hideProgress();
			sendDescMessage(getResources().getString(R.string.http_error));
		}
	}
	
	/**
	 * Message codes: 1 shows the progress bar, 0 hides it together with the global progress view,
	 * and 2 toasts the String in msg.obj.
	 */
	Handler m_refreshHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
				if (msg.what == 1)
				{
					pb.setVisibility(View.VISIBLE);
				}
				else if (msg.what == 0)
				{
					pb.setVisibility(View.GONE);
					Home.hideProgressView();
				}
				else if (msg.what == 2) //描述
				{
					String desc = (String) msg.obj;
					Home.showTost(desc);
				}
			}
		}
	};
	
	protected void showProgress()
	{
		// These helpers post messages rather than touching views directly, so the UI changes run
		// on the thread that created the activity.
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}
	
	protected void hideProgress()
	{
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}
	
	protected void sendDescMessage(String desc)
	{
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, Object tag)
	{
		// The tag is searched only inside mContentLayout, so a bitmap for a row already cleared by
		// a newer chain finds no view and is dropped.
		if (bitmap != null && tag != null)
		{
			View cm = mContentLayout.findViewWithTag(tag);
			if (cm != null && cm instanceof ImageView)
			{
				((ImageView) cm).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
			}
		}
	}
}
