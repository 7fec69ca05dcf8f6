/*
 * Shows two paged lists of star entries, daily and history, which the user switches between with a
 * radio group. onResume clears both caches and requests page one of the current tab. Each response
 * goes to onHttpRespondContent: parseDailyStar stores it in the cache for its type, where the
 * first page replaces the cache and later pages append to it, and refreshDailyStar then binds the
 * active cache to the adapter. When the list is scrolled to the bottom, onScroll requests the next
 * page, with isEnd blocking overlapping loads and a footer shown meanwhile; clicks open the works
 * player or the user zone.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.torrono.imusic.kalaok.adapter.DailyStarAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.model.DailyStarInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import org.apache.http.Header;

public class DailyStarAct extends
		PopularizeMainAct implements AdapterView.OnItemClickListener{
	private LinearLayout mListviewFooter;
	private DailyStarAdapter mAdapter;
	/**
	 * Per-tab caches of loaded pages; null means the tab has not been fetched since the last
	 * onResume, which makes tab switches and paging request page one again.
	 */
	private DailyStarInfo mQueryDailyStar;
	private DailyStarInfo mQueryHistoryStar;
	private static final String DAILY_STAR= "day_star";
	private static final String HISTORY_STAR= "history_star";
	/**
	 * Chooses which cache the adapter, item clicks and paging read from.
	 */
	private boolean isDailyStar;//是否为每日一星界面
	private static final int PAGE_ROW = 20;
	/**
	 * True while a next-page request is in flight; cleared on any response or exception for the
	 * daily star command.
	 */
	private boolean isEnd = false;// 加载更多是否在加载中
	private int mHeadViewHeight;
	@Override
	protected void initData() {
		isDailyStar= true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		Home.showGlobalControl();
		// Dropping both caches makes the next response start fresh rather than appending to pages
		// loaded before the pause.
		mQueryDailyStar = null;
		mQueryHistoryStar = null;
		queryDailyStar(isDailyStar? DAILY_STAR:HISTORY_STAR, 1, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.hideGlobalControl();
	}
	/**
	 * showDialog is true for first pages, showing progress and hiding the list until
	 * refreshDailyStar shows it again; paging passes false so the list stays visible.
	 */
	private void queryDailyStar(String query_type, int pageCode, boolean showDialog){
		if(showDialog){
			Home.showProgressView(mSelf);
			if(mListView!=null){
				mListView.setVisibility(View.GONE);
			}
		}
		if(query_type.equals(DAILY_STAR)){
			isDailyStar= true;
		}else if(query_type.equals(HISTORY_STAR)){
			isDailyStar=false;
		}
		final String userID = Home.getInstance(this).getHomeModel()
				.getUserId();
		// The request is asynchronous; mSelf receives the result through onHttpRespondContent or
		// onException.
		Home.getInstance(this).getHomeInterface().queryDailyStar(mSelf, userID, query_type, pageCode, PAGE_ROW, mSelf);
	}

	protected void addTitle() {
		super.addTitle();
		setTitleName("\u6bcf\u65e5\u4e00\u661f", -1);
	}
	protected void addTop() {
		super.addTop();
		mSearchEdit.setVisibility(View.GONE);
	}
	protected void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.tv_options_left){
			isDailyStar= true;
			// A tab that is already cached is rebound without a network call.
			if(mQueryDailyStar==null){
				queryDailyStar(DAILY_STAR,1,true);
			}else if(mAdapter!=null){
				mAdapter.isNewStar= isDailyStar;
				mAdapter.setDailyStarInfo(mQueryDailyStar);
				mAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
			}
		}else if(checkedId == R.id.tv_options_right){
			isDailyStar= false;
			if(mQueryHistoryStar==null){
				queryDailyStar(HISTORY_STAR,1,true);
			}else if(mAdapter!=null){
				mAdapter.isNewStar= isDailyStar;
				mAdapter.setDailyStarInfo(mQueryHistoryStar);
				mAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}
	protected void addCentre() {
		super.addCentre();

		// The footer is attached once here and afterwards added or removed only through
		// setListViewFooterVisible.
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(layoutParams);
		mListView.addFooterView(mListviewFooter);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(this);
	}
	/*
	 *                              添加子视图底部
	 */
	protected void addBottom() {

	}

	protected void initAction() {
		

	}
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.n_user_icon:
		case R.id.n_musicp_item_icon:
			// Icons whose tag is not a MainBoardInfo are ignored.
			if(v.getTag()==null ||!(v.getTag() instanceof MainBoardInfo)){
				return;
			}
			MainBoardInfo info= (MainBoardInfo)v.getTag();
			Bundle bundleA = new Bundle();
			bundleA.putString("key_user_id", info.m_authorId);
			Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class,bundleA);
			break;
		case R.id.daily_star_layout_paly_music:
			// Plays the first entry of the daily list, whichever tab is selected.
			if(mQueryDailyStar==null||mQueryDailyStar.board_list==null||mQueryDailyStar.board_list.size()==0){
				return;
			}
			MainBoardInfo boardInfo= mQueryDailyStar.board_list.get(0);
			Bundle bundle= new Bundle();
			bundle.putString("key_works_id", boardInfo.m_workId+"");	
			Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainBoardInfo boardInfo;
		// The footer row has no entry in board_list, so its click is ignored.
		if (view == mListviewFooter) {
			return;
		}
		// position is used directly as the index into the active tab's board_list.
		if(isDailyStar){
			boardInfo= mQueryDailyStar.board_list.get(position);
		}else{
			boardInfo= mQueryHistoryStar.board_list.get(position);
		}
		Bundle bundle= new Bundle();
		bundle.putString("key_works_id", boardInfo.m_workId+"");	
		Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mListView == null || mListView.getAdapter() == null) {
			return;
		}
		if (view instanceof PinnedHeaderListView) {
			PinnedHeaderListView listView = (PinnedHeaderListView) view;
			listView.configureHeaderView(firstVisibleItem);
		}
		// Example: first visible 10, 8 visible and 18 total gives 18 >= 18, so the bottom is
		// reached.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {// 滑动到底部
			DailyStarInfo queryStar=null;
			if (isDailyStar) {
				queryStar= mQueryDailyStar;
			}else{
				queryStar= mQueryHistoryStar;
			}
			if (queryStar != null) {
				// page_code is the last page loaded; with page_count 3 and page_code 3 nothing
				// more is requested.
				if(queryStar.page_code >= queryStar.page_count
						)// 稿件没了的
				{
					return;
				}
				// onScroll fires repeatedly while at the bottom, so this flag keeps it to one
				// request until the reply arrives.
				if (isEnd) { // 不可一下子加载多次
					return;
				}
				isEnd = true;
				setListViewFooterVisible(View.VISIBLE);

					// The cache's own query_type is reused so the new page is appended to the same
					// list.
					int page_code = queryStar.page_code+1;
					queryDailyStar(queryStar.query_type, page_code, false);
			}
		}
	}
	private void setListViewFooterVisible(int visibility) {
		if (mListView.getAdapter() == null || mListviewFooter == null) {
			return;
		}
		// The footer-count checks keep at most one footer attached.
		if (visibility == View.VISIBLE
				&& mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mListviewFooter);
		}
		else if (visibility == View.GONE
				&& mListView.getFooterViewsCount() == 1) {
			mListView.removeFooterView(mListviewFooter);
		}
	}
	
	@Override
	public void onHttpRespondContent(int what, int code,
			String result, Header[] headers, Object arg) {
		Home.hideProgressView();
		
		switch (what) {
		case KalaOKProtocol.CMD_QUERY_DAILY_STAR:
			// Cleared before parsing so that a failed parse still lets the next scroll retry.
			isEnd = false;
			int popValue= parseDailyStar(result);
			// Only a result of 0, meaning parsed and belonging to the visible tab, rebinds the
			// list.
			if (popValue == 0) {
				refreshDailyStar();
			}
		}
	}
	
	@Override
	public void onException(int what, Exception e, Object arg) {
		super.onException(what, e, arg);
		if (what == KalaOKProtocol.CMD_QUERY_DAILY_STAR) {
			isEnd = false;
			// Hiding the footer and clearing isEnd lets a later scroll retry the same page.
			setListViewFooterVisible(View.GONE);
		}
	}
	private void refreshDailyStar() {
		if (mListView != null) {
			// The adapter is created on the first successful response and reused after that.
			if(mAdapter==null){
				mAdapter= new DailyStarAdapter(this,mHeadViewHeight,mScreenWidth);
			}
			mAdapter.isNewStar= isDailyStar;
			DailyStarInfo queryStar=null;
			if (isDailyStar) {
				queryStar= mQueryDailyStar;
			}else{
				queryStar= mQueryHistoryStar;
			}
			mAdapter.setDailyStarInfo(queryStar);
			// setAdapter runs once; later data changes only notify the adapter.
			if (mListView.getAdapter() == null) {
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mListView.setVisibility(View.VISIBLE);
			setListViewFooterVisible(View.GONE);
		}
	}
	/**
	 * Returns 0 when the JSON parses, the server result is 0 and the type matches the current tab;
	 * it returns -1 otherwise, and shows the error toast only for parse or server failures.
	 */
	private int parseDailyStar(String result){
		DailyStarInfo bean= new DailyStarInfo();
		int popValue= JSONParser.parse(result, bean);
		if(popValue==0 && bean.result==0){
			String mType = bean.query_type;
			if (bean.star_activity_info.star_activity_infos != null) {
				String desc;
				desc=bean.star_activity_info.star_activity_infos;
				desc=desc.replace("\\n", "\n");
			}
			if(mType.equals(DAILY_STAR)){
				// The first page becomes the cache; later pages copy the paging counters and
				// append rows, so page one with 20 rows followed by page two with 20 rows gives
				// 40.
				if(mQueryDailyStar==null){
					mQueryDailyStar= bean;
				}else{
					mQueryDailyStar.page_code= bean.page_code;
					mQueryDailyStar.page_count= bean.page_count;
					for(MainBoardInfo info:bean.board_list){
						mQueryDailyStar.board_list.add(info);
					}
				}
				// A reply for the tab the user has left is still cached, but returning -1 keeps it
				// from being shown.
				if(!isDailyStar){
					return -1;
				}
			}else if(mType.equals(HISTORY_STAR)){
				if(mQueryHistoryStar==null){
					mQueryHistoryStar= bean;
				}else{
					mQueryHistoryStar.page_code= bean.page_code;
					mQueryHistoryStar.page_count= bean.page_count;
					for(MainBoardInfo info:bean.board_list){
						mQueryHistoryStar.board_list.add(info);
					}
				}
				if(isDailyStar){
					return -1;
				}
			}
		} else {
			Home.showTost(getString(R.string.system_error));
			return -1;
		}
		return popValue;
	}
	/**
	 * Bitmap callback that finds the image view by its tag; the user icon gets the bitmap as is,
	 * while other images are wrapped in a CircleDrawable sized by the small dimension.
	 */
	public void onLoaded(Bitmap b, Object tag) {
		if (b == null || tag == null) {
			return;
		}
		if (mListView != null) {
			View view = mListView.findViewWithTag(tag);
			if (view != null && view instanceof ImageView) {
				if(view.getId()== R.id.daily_star_user_icon){
					((ImageView) view).setImageBitmap(b);
				}else{
					((ImageView) view).setImageDrawable(new CircleDrawable(b, getResources()
							.getDimension(R.dimen.small)));
				}
			}
		}
	}
}
