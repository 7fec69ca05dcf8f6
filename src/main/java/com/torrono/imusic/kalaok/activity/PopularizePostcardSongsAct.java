/*
 * Lets the user pick one song and returns it to the caller as the activity result. The list shows
 * the recommended works from the "Christmas" intent extra, followed by the user's uploaded works
 * fetched page by page. initData requests page 1 when a user id is known. parseResponsePackage
 * merges each page into mUserWorks, and scrolling to the end requests the next page. The isEnd
 * flag allows one page request at a time and is cleared by a response or an exception for that
 * action. A tap sends back the song name, singer, works id and media URL, then closes the screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryWorksDetailListResponsePackage;
import com.torrono.imusic.kalaok.model.ChristmasInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.tools.Home;

import org.apache.http.Header;

public class PopularizePostcardSongsAct extends PopularizeMainAct {

	/**
	 * Rows requested per page, both for the first request and for every later page.
	 */
	private static final int PAGE_SIZE = 10;							// 每页的歌曲数量
	
	private int m_currentPage;											// 当前查询时服务器返回的页码
	private LinearLayout mListviewFooter;								// listview的底部
	private SongAdapter mAdapter;
	
	/**
	 * Null until the first successful response. Afterwards it holds every uploaded work merged so
	 * far, along with the newest page code and page count, which onScroll reads.
	 */
	private QueryWorksDetailListResponsePackage mUserWorks;
	private ChristmasInfo mChristmasInfo;								// 圣诞活动对象
	
	@Override
	protected void initData() {
		// finish() does not stop onCreate, so the views are still built with mChristmasInfo null;
		// getCount copes with that by counting zero recommended works.
		mChristmasInfo = (ChristmasInfo) getIntent().getSerializableExtra("Christmas");
		if (mChristmasInfo == null) {
			finish();
			return;
		}
		String user_id = Home.getInstance(this).getHomeModel().getUserId();
		// Without a user id nothing is requested, and addCentre removes the loading footer.
		if (user_id != null && !"".equals(user_id)) {
			PageRequest nowPageRequest = new PageRequest();
			nowPageRequest.m_page_code = 1;
			nowPageRequest.m_page_row = PAGE_SIZE;
			Home.getInstance(this).getHomeInterface().queryChristmasWorks(mSelf, user_id, user_id, "", nowPageRequest, this);
		}

	}

	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName("其他歌曲", -1);
		
	}

	/**
	 * Left empty, so no tab or search bar is built and setTableName must not be called here.
	 */
	@Override
	protected void addTop() {
        
	}
	
	@Override
	protected void addCentre() {
		super.addCentre();
		mListView.setOnItemClickListener(onitemclick);
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		// The footer acts as the loading row. It is added before setAdapter and stays visible
		// until the first successful response removes it, or is removed at once without a user.
		mListView.addFooterView(mListviewFooter);
		// Replaces the null divider set by the base class with a 1-pixel grey line.
		mListView.setDivider(new ColorDrawable(0xFFD2D2D2));
		mListView.setDividerHeight(1);
		mAdapter = new SongAdapter();
		mListView.setAdapter(mAdapter);
		String user_id = Home.getInstance(this).getHomeModel().getUserId();
		if (user_id == null || "".equals(user_id)) {
			setListViewFooterVisible(View.GONE);
		}
	}
	private AdapterView.OnItemClickListener onitemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String songName;
			String singer;
			String worksID;
			String worksURL;
			// The footer row's position equals getCount, so taps on it are ignored; with 3
			// recommended and 4 uploaded works the count is 7 and the footer sits at position 7.
			if (position >= mAdapter.getCount()) {
				return;
			}
			// Rows below recommendCount index the recommended list, and the rest are offset into the
			// uploaded list. With 3 recommended works, position 5 maps to uploaded index 2.
			// recommendCount is the value from the last getCount.
			if (position < mAdapter.recommendCount) {
				WorksInfo worksInfo = mChristmasInfo.recommend_works_list.get(position);
				songName = worksInfo.m_works_name;
				singer = worksInfo.m_user_nick_name;
				worksID = worksInfo.m_works_id + "";
				worksURL = worksInfo.m_works_media_url;
			} else {
				position = position - mAdapter.recommendCount;
				WorksInfo worksInfo = mUserWorks.m_lst_works_detail.get(position).m_works_info;
				songName = worksInfo.m_works_name;
				singer = worksInfo.m_user_nick_name;
				worksID = worksInfo.m_works_id + "";
				worksURL = worksInfo.m_works_media_url;
			}
			Intent intent = new Intent();
			intent.putExtra("songName", songName);
			intent.putExtra("singer", singer);
			intent.putExtra("worksID", worksID);
			intent.putExtra("worksURL", worksURL);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
	protected void addBottom() {}

	@Override
	public void onHttpRespondContent(int action_id, int result, String content, Header[] headers, Object tag) {
		if (action_id == KalaOKProtocol.CMD_CHRISTMAS_WORKS) {
			// Cleared on every response for this action, success or failure, so a later scroll can
			// request again.
			isEnd = false;
			// The incoming result argument is replaced by the parse outcome.
			result = parseResponsePackage(action_id, content);
			if (result == 0 && mUserWorks != null && mUserWorks.result == 0) {
				m_currentPage = mUserWorks.m_page_response.m_page_code;
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// The footer is removed only on success; after a failed parse it stays visible.
				setListViewFooterVisible(View.GONE);
			}
		}
		
	}
	
	/**
	 * The first successful response becomes mUserWorks as parsed. For each later one, its
	 * details are appended to the kept list, and the new package, carrying the latest page info,
	 * takes over that list. A failed later page leaves the earlier data untouched. Other action
	 * ids return -1.
	 */
	protected int parseResponsePackage(int actionId, String strResp) {
		int result = -1;
		switch (actionId) {
		case KalaOKProtocol.CMD_CHRISTMAS_WORKS:
			if( mUserWorks == null ){
				QueryWorksDetailListResponsePackage first = new QueryWorksDetailListResponsePackage();
				result = JSONParser.parse(strResp, first, false);
				if( result == 0 && first.result == 0 ){
					mUserWorks = first;
				}
			}else{
				QueryWorksDetailListResponsePackage response = new QueryWorksDetailListResponsePackage();
				result = JSONParser.parse(strResp, response, false);
				if( result == 0 && response.result == 0 ){
					if( response.m_lst_works_detail != null){
						for(WorksDetail detail : response.m_lst_works_detail ){
							mUserWorks.m_lst_works_detail.add(detail);
						}
					}
					// The merged list moves into the new package, so page info comes from the
					// newest response. For example, page 1 with 10 works followed by page 2 with 4
					// gives a 14-item list with m_page_code 2.
					response.m_lst_works_detail = mUserWorks.m_lst_works_detail;
					mUserWorks = response;
				}
			}
			break;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	private boolean isEnd = false;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Fires once the last visible row reaches the total, which counts the footer row too.
		if (mListView != null && mListView.getAdapter() != null && (firstVisibleItem + visibleItemCount) >= totalItemCount){
			// Loads more only while pages remain and none is in flight: code 2 of count 3 requests
			// page 3, while code 3 of 3 requests nothing.
			if (mUserWorks != null && mUserWorks.m_page_response.m_page_code < mUserWorks.m_page_response.m_page_count && !isEnd) {
				isEnd = true;
				setListViewFooterVisible(View.VISIBLE);
				int pageCode = mUserWorks.m_page_response.m_page_code + 1;
				String user_id = Home.getInstance(this).getHomeModel().getUserId();
				if (user_id != null && !"".equals(user_id)) {
					PageRequest nowPageRequest = new PageRequest();
					nowPageRequest.m_page_code = pageCode;
					nowPageRequest.m_page_row = PAGE_SIZE;
					Home.getInstance(this).getHomeInterface().queryChristmasWorks(mSelf, user_id, user_id, "", nowPageRequest, this);
				}
			}
		}
	}
	
	@Override
	public void onException(int action_id, Exception ex, Object tag) {
		super.onException(action_id, ex, tag);
		if (action_id == KalaOKProtocol.CMD_CHRISTMAS_WORKS) {
			isEnd = false;
			setListViewFooterVisible(View.GONE);
		}
	}

	/**
	 * A footer is added only when none exists and removed only when exactly one exists, so
	 * repeated calls do not stack footers. Nothing happens before an adapter is set.
	 */
	private void setListViewFooterVisible(int type) {
		if(mListView.getAdapter() != null && mListviewFooter != null){
			if ( type==View.VISIBLE && mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mListviewFooter);
			} else if (type==View.GONE && mListView.getFooterViewsCount() == 1) { 
				mListView.removeFooterView(mListviewFooter);
			}
		}
	}
	
	public class SongAdapter extends BaseAdapter {

		/**
		 * Both counts are recomputed on each getCount; the click listener and getView read these
		 * cached values.
		 */
		public int recommendCount = 0;
		public int uploadedCount = 0;
		
		@Override
		public int getCount() {
			recommendCount = mChristmasInfo == null || mChristmasInfo.recommend_works_list == null ? 0 : mChristmasInfo.recommend_works_list.size();
			uploadedCount = 0;
			if (mUserWorks != null && mUserWorks.m_lst_works_detail != null) {
				uploadedCount = mUserWorks.m_lst_works_detail.size();
			}
			return recommendCount + uploadedCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mSelf).inflate(R.layout.layout_postcard_listitem, null);
			}
			TextView title = (TextView)convertView.findViewById(R.id.postcard_listview_item_title);
			// Hidden first because convertView may be a recycled header row that would otherwise
			// keep its title.
			title.setVisibility(View.GONE);
			TextView SongName = (TextView)convertView.findViewById(R.id.postcard_listview_item_songname);
			// Position 0 always gets a header. When there are no recommended works, the first row
			// is an uploaded work, so the header reads "已上传歌曲".
			if (position == 0) {
				title.setVisibility(View.VISIBLE);
				if (recommendCount == 0) {
					title.setText("已上传歌曲");
				} else {
					title.setText("推荐歌曲");
				}
			}
			if (position < recommendCount) {
				if (position == 0) {
					title.setVisibility(View.VISIBLE);
					title.setText("推荐歌曲");
				}
				SongName.setText(mChristmasInfo.recommend_works_list.get(position).m_works_name);
			} else {
				// Converts to an index into the uploaded list. With recommendCount 2, list
				// position 2 becomes index 0 and gets the "已上传歌曲" header.
				position -= recommendCount;
				if (position == 0) {
					title.setVisibility(View.VISIBLE);
					title.setText("已上传歌曲");
				}
				SongName.setText(mUserWorks.m_lst_works_detail.get(position).m_works_info.m_works_name);
			}
			return convertView;
		}
		
	}
}
