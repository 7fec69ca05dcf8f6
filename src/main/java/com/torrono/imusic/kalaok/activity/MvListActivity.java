/*
 * Lists one singer's MVs in a ListView, 20 rows per page, and asks for the next page when the user
 * scrolls to the end. The singer's name and id come from the intent extras. onCreate sets the
 * layout and a flag; the first onResume reads the extras, binds the views and asks for page 1.
 * onHttpRespondContent takes the page number from each good reply and then lets refreshMvListView
 * create the adapter on page 1 or append to it. Failures roll m_currentPage back to the last
 * reply's page. Tapping a row opens MvPlayActivity with the MV's name and stream URL.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.MvSearchAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListResponsePackage;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class MvListActivity extends AplicationActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, OnHttpPostListener {

	/**
	 * Extra keys read by initData: the first gives the title text, and the second gives the singer
	 * id sent with every page request.
	 */
	public static final String KEY_MV_SINGER = "mv_singer";
	public static final String KEY_SINGER_ID = "singer_id";
	String m_singername;
	String m_singerID;
	MvSearchAdapter m_adapter;
	ListView m_listView;
	PageResponse m_pageResponse;
	/**
	 * Starts at 1 to match the first request. It is pre-incremented by onScroll and reset from the
	 * server's m_page_code on every reply or error.
	 */
	int m_currentPage = 1;
	boolean m_isFristCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mv_list);
		m_isFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports entry on every resume, paired with the exit report in onPause.
		Home.getInstance(MvListActivity.this).getHomeModel().getReportInformation()
				.access_entry("10045");
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			// Runs only on the first resume, so returning from the player keeps the loaded list
			// and scroll position.
			querySongFromSinger(1, m_singerID);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.getInstance(MvListActivity.this).getHomeModel().getReportInformation()
				.access_exit("10045");
	}

	protected void initData() {
		// Without extras, both fields stay null. m_singername + "" then shows the text "null" as
		// the title.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_singername = bundle.getString(KEY_MV_SINGER);
			m_singerID = bundle.getString(KEY_SINGER_ID);
		}
	}

	protected void initView() {
		m_listView = (ListView) this.findViewById(R.id.lv_list);
		CommonUI.setTextViewString(this, R.id.tv_title, m_singername + "");
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.app_menu, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_menu:
				this.onBackPressed();
				break;
		}
	}

	/**
	 * Shows the progress view; both onHttpRespondContent and onException hide it again.
	 */
	protected void querySongFromSinger(int pageCode, String singerid) {
		QuerySingerSongListRequestPackage req = new QuerySingerSongListRequestPackage();
		req.m_format = "mv";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = 20;
		req.m_singer_id = singerid;
		req.m_user_id = Home.getInstance(MvListActivity.this).getHomeModel().getUserId();
		CommonUI.showProgressView(this);
		Home.getInstance(MvListActivity.this).getHomeInterface()
				.querySingerSongList(this, req, this);
	}

	protected void refreshMvListView(ArrayList<SongMediaInfo> songList) {
		if (songList == null) {
			return;
		}
		if (songList.size() == 0) {
			return;
		}
		// Page 1 builds the adapter and attaches the click and scroll listeners, so loading more
		// rows starts only after the first page is shown.
		if (m_currentPage == 1) {
			m_adapter = new MvSearchAdapter(this, songList);
			m_listView.setAdapter(m_adapter);
			m_listView.setOnItemClickListener(this);
			m_listView.setOnScrollListener(this);
		} else {
			m_adapter.addList(songList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout, int position,
			long id) {
		// The player gets the name and the stereo media URL under "mv_name" and "mv_url".
		SongMediaInfo info = m_adapter.getItem(position);
		if (info == null) {
			return;
		}
		if (m_adapter == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("mv_name", info.m_media_name);
		bundle.putString("mv_url", info.m_stero_media_url);
		Home.getInstance(MvListActivity.this).getHomeView()
				.appShowWindow(this, MvPlayActivity.class, bundle);
	}

	@Override
	public void onHttpRespondContent(int type, int resultCode, String content) {
		// The progress view is hidden before the reply type is checked, so any reply closes it.
		CommonUI.hideProgressView();
		if (type == KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER) {
			QuerySingerSongListResponsePackage resp = new QuerySingerSongListResponsePackage();
			int ret = JSONParser.parse(content, resp);
			// On failure, the counter returns to the last good page so that scrolling can ask for
			// the same page again.
			if (ret != 0 || resp.result != 0) {
				CommonUI.showHintShort(this, "没能查询到改歌手的数据,请稍后再试");
				if (m_pageResponse != null) {
					m_currentPage = m_pageResponse.m_page_code;
				}
				return;
			} else {
				// The counter follows the server's page even when the song list is empty.
				// refreshMvListView then ignores the empty list.
				m_pageResponse = resp.m_page_response;
				if (m_pageResponse != null) {
					m_currentPage = m_pageResponse.m_page_code;
				}
				refreshMvListView(resp.m_song_list);
			}
		}
	}

	@Override
	public void onException(int type, Exception e) {
		CommonUI.hideProgressView();
		if (m_pageResponse != null) {
			m_currentPage = m_pageResponse.m_page_code;
		}
		CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
	}

	/**
	 * Unused: unlike the home grid, this list needs no idle-time thumbnail pass.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			// After the pre-increment, the check m_currentPage <= m_page_code fails until the next
			// reply or error, so reaching the bottom sends only one request.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (m_pageResponse != null
						&& m_currentPage <= m_pageResponse.m_page_code
						&& m_currentPage < m_pageResponse.m_page_count) {
					// With page_count 3, requests go out for pages 2 and 3, and then m_currentPage
					// < m_page_count fails.
					querySongFromSinger(++m_currentPage, m_singerID);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The shared image loader is cleared before the base teardown, as in the other MV screens.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

}
