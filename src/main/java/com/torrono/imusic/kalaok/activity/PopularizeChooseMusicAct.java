/*
 * Shows a paged list of songs for one activity zone, chosen by the actCode and zoneCode intent
 * extras, and lets the user open the recording screen for a song. initData requests page 1 of
 * PAGE_ROW songs. Each list response is parsed, appended to the songs already held and pushed to
 * the adapter. onScroll requests the next page when the list reaches its end. The isEnd flag
 * blocks a second request until that page's response or an exception clears it, and the waiting
 * footer is shown while a page loads.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.adapter.SingHomeRecommendAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.download.RemoteDownloadManger;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * @Description: 歌曲列表页面
 * @Package com.torrono.imusic.kalaok.activity
 * @Class PopularizeChooseMusicAct.java
 *
 */
public class PopularizeChooseMusicAct extends PopularizeMainAct{

	/**
	 * Rows requested per page; sent as page_row on every list query.
	 */
	private static final int PAGE_ROW = 20;
	private String actCode;// 活动Code
	private String zoneCode;// 专区Code
	
	Handler m_handler_download;
	private RemoteDownloadManger m_downloadManager;
	private QuerySongListResponsePackage mPopularizeMusicList;
	private SingHomeRecommendAdapter adapter;
	private LinearLayout mListviewFooter;
	/**
	 * Holds every page loaded so far. Its m_page_response is the one from the latest page, which
	 * onScroll reads to decide whether more pages exist.
	 */
	private QuerySongListResponsePackage mHoldPopularizeMusicList;
	private View.OnClickListener onDownloadClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				// The clicked view's tag must be an Integer adapter position; a missing tag would
				// throw when unboxed.
				int position = (Integer) v.getTag();
				SongMediaInfo media_info = adapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("media_code", media_info.m_media_code);
				bundle.putString("from", PopularizeChooseMusicAct.class.getName());
				Intent intent = new Intent(mSelf, WorksRecordActivity.class);
				intent.putExtras(bundle);
				// The recording screen opens only while external storage is mounted; otherwise a
				// toast is shown and nothing starts.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					startActivity(intent);
				} else {
					Home.showTost("SD卡异常,请检查SD卡");
				}
			
			
		}
	};

	@Override
	protected void initData() {
		Intent intent = getIntent();
		actCode = intent.getStringExtra("actCode");
		zoneCode = intent.getStringExtra("zoneCode");
		// Only the first page shows the progress dialog; later pages from onScroll pass false and
		// use the list footer instead.
		queryMusicList(1,true);
	}


	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void queryMusicList(int pageCode,boolean showDialog){
		if (showDialog) {
			Home.showProgressView(mSelf);
		}
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = actCode;
		pr.zone_code = zoneCode;
		pr.page_code = pageCode;
		pr.page_row = PAGE_ROW;
		// mSelf is the callback, so the result comes back to onHttpRespondContent under
		// CMD_QUERY_POPULARIZE_MUSIC_LIST.
		Home.getInstance(this).getHomeInterface().queryPopuMusicList(mSelf, pr, mSelf);
	}
	
	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName(null, R.drawable.popularize_title_music);
		
	}

	@Override
	protected void addTop() {
	}

	@Override
	protected void addCentre() {
		super.addCentre();
		// The waiting footer is added before any adapter exists, so it shows during the first
		// load; setListViewFooterVisible removes and re-adds it later.
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		mListView.addFooterView(mListviewFooter);
		mListView.setDivider(new ColorDrawable(0xffd2d2d2));
		mListView.setDividerHeight(1);
	}

	@Override
	protected void addBottom() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content,Header[] headers, Object tag) {
		switch (what) {
		case KalaOKProtocol.CMD_QUERY_POPULARIZE_MUSIC_LIST:
			Home.hideProgressView();
			// Every list response, even one that fails to parse, clears the loading guard so a
			// later scroll can retry.
			isEnd = false;
			if (0 == parseMusicList(content)) {
				// The new page's songs are appended to the held list, and the new package takes
				// that combined list and becomes the held one, so its page counters stay current.
				// Example: 20 held songs from page 1 plus 20 from page 2 leave one package with 40
				// songs and page_code 2.
				if(mHoldPopularizeMusicList != null){
					for(SongMediaInfo sm :mPopularizeMusicList.m_song_list){
						mHoldPopularizeMusicList.m_song_list.add(sm);
					}
					mPopularizeMusicList.m_song_list = mHoldPopularizeMusicList.m_song_list;
					mHoldPopularizeMusicList = mPopularizeMusicList;
				}else{
					mHoldPopularizeMusicList = mPopularizeMusicList; 
				}
				refreshList(mHoldPopularizeMusicList.m_song_list);
			}
			break;
		case KalaOKProtocol.CMD_QUERY_SONG_INFO:
			QuerySongInfoResponsePackage value = new QuerySongInfoResponsePackage();
			if(JSONParser.parse(content, value)==0 && value.result == 0){
				// downloadSong does nothing while m_downloadManager is null.
				downloadSong(value.m_song_info);
			}else{
				Home.showTost(R.string.network_load_fail);
			}
			break;
		}
	}
	
	protected void downloadSong(SongMediaInfo media_info) {
		if (m_downloadManager != null) {
			m_downloadManager.insertDownload(media_info.m_media_code, media_info.m_media_name, media_info.m_singer_name, media_info.m_single_media_url, media_info.m_song_word_url, media_info.m_stero_media_url);
		}
	}

	private void refreshList(ArrayList<SongMediaInfo> activity_song_list) {
		// The first successful page creates the adapter and wires the download click listener;
		// later pages only replace the data and notify the adapter.
		if(mListView.getAdapter() == null){
			adapter = new SingHomeRecommendAdapter(mSelf, activity_song_list);
			adapter.setListData(activity_song_list);
			adapter.setOnDownloadClickListener(onDownloadClickListener);
			mListView.setAdapter(adapter);
			CommonUI.setAdapterViewAdapter(mSelf, R.id.lv_song, adapter);
		}else{
			adapter.setListData(activity_song_list);
			adapter.notifyDataSetChanged();
		}
		// Hides the waiting footer once rows are shown.
		setListViewFooterVisible(View.GONE);
	}

	private int parseMusicList(String content) {
		mPopularizeMusicList = new QuerySongListResponsePackage();
		// A parser error and a non-zero server result are both turned into -1 with a no-data
		// toast, so callers only test for 0.
		int error = JSONParser.parse(content, mPopularizeMusicList, true);
		if (0 != error || mPopularizeMusicList.result != 0) {
			Home.showTost(R.string.not_data);
			error = -1;
		}
		return error;
	}
	/**
	 * Loading guard: true from the moment onScroll requests a page until that request's response
	 * or exception arrives.
	 */
	private boolean isEnd = false;

	@Override
	public void onException(int what, Exception e, Object tag) {
		super.onException(what, e, tag);
		// Only failures of the list query reset the guard and hide the footer; other commands
		// leave them unchanged.
		if (what == KalaOKProtocol.CMD_QUERY_POPULARIZE_MUSIC_LIST) {
			isEnd = false;
			setListViewFooterVisible(View.GONE);
		}
	}
	
	/**
	 * 列表中滚动时加载更多数据，当拖到最后一个item时，更新数据
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last item is visible and the held page_code is below page_count. Example:
		// page_code 2 of 5 requests page 3, while page 5 of 5 requests nothing.
		if(mListView!=null && mListView.getAdapter()!=null
				&&firstVisibleItem+visibleItemCount>=totalItemCount
				&& mHoldPopularizeMusicList!=null
				&&mHoldPopularizeMusicList.m_page_response.m_page_code<mHoldPopularizeMusicList.m_page_response.m_page_count
				&&!isEnd
				){
			isEnd = true;
			setListViewFooterVisible(View.VISIBLE);
			int pageCode = mHoldPopularizeMusicList.m_page_response.m_page_code+1;
			queryMusicList(pageCode,false);
		}
		
	}
	/**
	 * 设置是否可见
	 * @param visibility
	 */
	private void setListViewFooterVisible(int visibility) {
		// Does nothing until an adapter is set. The footer is added only when none is attached and
		// removed only when exactly one is, so repeated calls with the same value change nothing.
		if(mListView.getAdapter()!=null&&mListviewFooter!=null){
			if(visibility==View.VISIBLE && mListView.getFooterViewsCount()==0){
				mListView.addFooterView(mListviewFooter);
		}else if(visibility==View.GONE&&mListView.getFooterViewsCount()==1){
			mListView.removeFooterView(mListviewFooter);
		}}
	}
}
