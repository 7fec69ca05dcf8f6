/*
 * Searches MVs by a typed key and lists the results, loading further pages as the user scrolls to
 * the bottom. The search button stores the key, clears the field and requests page 1.
 * onHttpRespondContent parses the reply, updates m_pageResponse and m_currentPage, and passes the
 * rows to refreshMvListView, which builds the adapter on page 1 and appends on later pages.
 * onScroll requests the next page using the stored key, and an item click opens MvPlayActivity
 * with the MV's name and URL. Setup waits for the first onResume.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.MvSearchAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListFromTypeRequestPackage;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class MvSearchActivity extends AplicationActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, OnHttpPostListener,AdapterView.OnItemClickListener {
	
	MvSearchAdapter m_adapter;
	ListView m_listView;
	PageResponse m_pageResponse;
	/**
	 * Page last shown: 0 before any reply, then the server's page code, briefly one ahead while a
	 * next-page request is pending.
	 */
	int m_currentPage = 0;
	/**
	 * Last submitted key; the field is cleared on search, so later pages reuse this value.
	 */
	String m_searchText = "";
	boolean m_isFristCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mv_search);
		m_isFristCreate = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume reports entry with this code, paired with the access_exit call in onPause.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10048");
		
		// Set only in onCreate, so views and listeners are wired once per instance and not on
		// every resume.
		if(m_isFristCreate){
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10048");
	}
	
	protected void initData(){
		
	}

	protected void initView() {
		m_listView = (ListView) findViewById(R.id.lv_list);
	}
	
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.app_menu, this);
		
		CommonUI.setEditTextChangeListener(this, R.id.edt_search, 
				new OnSearchEditTextWatcher());
		
		CommonUI.setViewOnClick(this, R.id.btn_search, new OnSearchClickListener());
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_menu:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	class OnSearchEditTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// On each edit the button's width is reset to WRAP_CONTENT and its background is shown
			// only while the field has text.
			View searchButton = findViewById(R.id.btn_search);
			if(searchButton != null){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				searchButton.setLayoutParams(params);
				if (s.length() == 0) {
					searchButton.setBackgroundDrawable(null);
				}
				else{
					searchButton
							.setBackgroundResource(R.drawable.search_option_button);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
		}
	}
	
	class OnSearchClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String searchString = CommonUI.getEditTextString(MvSearchActivity.this, R.id.edt_search);
			// A null or empty field sends nothing; the key is saved before the field is cleared
			// because it is still needed for later pages.
			if(searchString != null && searchString.length() != 0){
				m_searchText = searchString;
				CommonUI.setEditTextString(MvSearchActivity.this, R.id.edt_search, "");
				queryMvFromSpellKey(1,m_searchText);
			}
		}		
	}
	
	/**
	 * Rows per page are fixed at 20; the progress view shown here is hidden by either
	 * onHttpRespondContent or onException.
	 */
	protected void queryMvFromSpellKey(int page, String key){
		QuerySongListFromTypeRequestPackage m_requestPackage= new QuerySongListFromTypeRequestPackage();
		m_requestPackage.m_format = "mv";
		m_requestPackage.m_page_request = new PageRequest();
		m_requestPackage.m_page_request.m_page_code = page;
		m_requestPackage.m_page_request.m_page_row = 20;
		m_requestPackage.m_spell_key = key;
		m_requestPackage.m_type = "all";
		m_requestPackage.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		
		CommonUI.showProgressView(this);		
		Home.getInstance(this).getHomeInterface().querySongListFromType(this, m_requestPackage, this);
	}
	
	protected void refreshMvListView(final ArrayList<SongMediaInfo> mvList) {
		if(mvList != null && mvList.size() != 0){
			// Page 1 replaces the adapter and attaches the click and scroll listeners, so scroll
			// paging only starts once some results exist.
			if(m_currentPage == 1){
				m_adapter = new MvSearchAdapter(this, mvList);
				m_listView.setAdapter(m_adapter);
				m_listView.setOnItemClickListener(this);
				m_listView.setOnScrollListener(this);
			}
			else{
				m_adapter.addList(mvList);
			}
		}
		else if(m_currentPage == 1){
			CommonUI.showHintShort(this,"没有搜索到相关数据,请稍后重试");
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SongMediaInfo info = m_adapter.getItem(position);
		if(info != null && m_adapter != null){
			Bundle bundle = new Bundle();
			bundle.putString("mv_name", info.m_media_name);
			bundle.putString("mv_url", info.m_stero_media_url);
			Home.getInstance(this).getHomeView().appShowWindow(this, MvPlayActivity.class, bundle);
		}
	}

	@Override
	public void onHttpRespondContent(int cmd, int code, String result) {
		CommonUI.hideProgressView();
		
		// The progress view is hidden for every response.
		if (cmd == KalaOKProtocol.CMD_SEARCH_SONG) {
			QuerySingerSongListResponsePackage responsePackage = new QuerySingerSongListResponsePackage();
			int ret = JSONParser.parse(result, responsePackage);

			// Success needs both a zero parse return and a zero result field; anything else only
			// shows a hint.
			if(ret == 0 && responsePackage.result == 0){
				m_pageResponse = responsePackage.m_page_response;
				if(m_pageResponse != null){
					// The counter follows the page the server reports, which re-enables paging in
					// onScroll.
					m_currentPage = m_pageResponse.m_page_code;
				}
				
				refreshMvListView(responsePackage.m_song_list);
			} 
			else {
				CommonUI.showHintShort(this, "没有找到相应的结果");
			}					
		}
	}

	@Override
	public void onException(int cmd, Exception e) {
		CommonUI.hideProgressView();
		// Rolls the counter back to the last received page, undoing onScroll's increment, so
		// reaching the bottom again retries. Example: showing page 2, scroll makes it 3, the
		// request fails and it returns to 2.
		if (m_pageResponse != null) {
			m_currentPage = m_pageResponse.m_page_code;
		}
		CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			// Fires when the last row is visible, no request is pending, and pages remain.
			// Example: code 2 of 3 sends page 3; the counter is then ahead of code 2, so nothing
			// more is sent until the reply sets code 3, and 3 < 3 stops paging.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& m_currentPage <= m_pageResponse.m_page_code
					&& m_currentPage < m_pageResponse.m_page_count) {
				m_currentPage ++;
				queryMvFromSpellKey(m_currentPage,m_searchText);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Asks the shared image loader to clear before the activity goes away.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();

		super.onDestroy();
	}
	
}
