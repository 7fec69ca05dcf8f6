/*
 * Runs a paged keyword search and shows the results in one ListView, in place of a panel of
 * recommended keys and earlier keys. search() resets the result state and creates a fresh listener
 * for that search. queryPage() sends either the works search or the song/MV query, and
 * onHttpRespondContent() dispatches on the command id to fill the key panel, the works adapter or
 * the song adapter. onScroll() asks for the next page when the last row comes into view, sharing
 * mPageCode, mPageCount and mIsLoading with the reply handler. Earlier keys are kept per search
 * type as one newline-joined preference string.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_SubjectListAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySearchKeyRecommendResponse;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListFromTypeRequestPackage;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.SearchKeyInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Search screen. The int extra "key_search_type" picks what is searched: 0 accompaniments (a
 * result opens the recording screen), 1 works (a result opens the player), 2 MVs (a result opens
 * the MV player). Before a search it shows the recommended keys of that type, a batch at a time,
 * and the keys searched before.
 */
public class N_SearchAct extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack,
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * These values are what callers put in "key_search_type"; the type also selects the history
	 * key and the recommended-key query.
	 */
	public static final int TYPE_SONG = 0;
	public static final int TYPE_WORKS = 1;
	public static final int TYPE_MV = 2;
	/**
	 * Each page holds 20 results, and each batch of recommended keys holds 10.
	 */
	private static final int PAGE_ROW = 20;
	private static final int KEY_ROW = 10;
	/**
	 * The history keeps at most 10 keys per type; older ones are dropped when it is saved.
	 */
	private static final int HISTORY_MAX = 10;
	private static final String HISTORY_FILE = "search_history.dat";

	private int mSearchType;
	private String mSearchKey;
	private EditText mEdit;
	private ListView mListView;
	private View mKeyPanel;
	private LinearLayout mHotLayout;
	private LinearLayout mHistoryLayout;
	private AsyncLoadImage mLoad;

	/**
	 * This is the recommended-key paging, kept apart from the result paging below. Both values are
	 * clamped to at least 1 when a reply arrives.
	 */
	private int mKeyPage = 1;
	private int mKeyPageCount = 1;
	/**
	 * Both values start at 0, so onScroll's mPageCode < mPageCount test fails until the first
	 * result page arrives.
	 */
	private int mPageCode;
	private int mPageCount;
	/**
	 * This is true from queryPage until the reply or the exception, so repeated scroll callbacks
	 * at the list end don't send the same page twice.
	 */
	private boolean mIsLoading;
	/**
	 * Replaced by each search(); result replies only reach this activity if they come through the
	 * current instance.
	 */
	private OnHttpResponseListener mSearchListener;

	private ArrayList<SongMediaInfo> mSongs = new ArrayList<SongMediaInfo>();
	private SongAdapter mSongAdapter;
	private N_SubjectListAdapter mWorksAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_layout_search);
		mSearchType = getIntent().getIntExtra("key_search_type", TYPE_SONG);
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);

		mEdit = (EditText) findViewById(R.id.edt_search);
		if (mSearchType == TYPE_WORKS) {
			mEdit.setHint(R.string.search_works_hint);
		} else {
			mEdit.setHint(R.string.search_song_hint);
		}
		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search and the done keys of the keyboard start a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					search(mEdit.getText().toString());
					return true;
				}
				return false;
			}
		});
		mKeyPanel = findViewById(R.id.sv_content);
		mHotLayout = (LinearLayout) findViewById(R.id.layout_key);
		mHistoryLayout = (LinearLayout) findViewById(R.id.layout_search);
		mListView = (ListView) findViewById(R.id.lv_search);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setVisibility(View.GONE);

		CommonUI.setViewOnClick(this, R.id.iv_back, this);
		CommonUI.setViewOnClick(this, R.id.btn_search, this);
		CommonUI.setViewOnClick(this, R.id.tv_refresh, this);
		CommonUI.setViewOnClick(this, R.id.tv_clear, this);

		// The key panel is filled at once: the history from preferences, and the first batch of
		// recommended keys from the server.
		showHistory();
		queryHotKeys(1);
	}

	@Override
	public void onBackPressed() {
		// From the results, Back first returns to the keys.
		if (mListView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.GONE);
			mKeyPanel.setVisibility(View.VISIBLE);
			showHistory();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_search:
			search(mEdit.getText().toString());
			break;
		case R.id.tv_refresh:
			// Next batch of recommended keys, wrapping to the first.
			queryHotKeys(mKeyPage < mKeyPageCount ? mKeyPage + 1 : 1);
			break;
		case R.id.tv_clear:
			// Only the current type's history is removed; the other types keep theirs.
			CommonTools.removePreference(historyKey(), this, HISTORY_FILE);
			showHistory();
			break;
		default:
			if (v.getTag() instanceof String) {
				// A recommended or earlier key.
				String key = (String) v.getTag();
				mEdit.setText(key);
				search(key);
			} else if (v.getTag() instanceof Integer && mWorksAdapter != null) {
				// A works row of N_SubjectListAdapter: the tag is its position.
				MainBoardInfo info = mWorksAdapter.getItem((Integer) v.getTag());
				if (info != null) {
					Bundle bundle = new Bundle();
					bundle.putString("key_works_id", info.m_workId);
					Home.getInstance(this).startWorksPlayActivity(this, bundle);
				}
			}
			break;
		}
	}

	private void search(String key) {
		// A null, empty or whitespace-only key is rejected before anything is saved or sent.
		key = key == null ? "" : key.trim();
		if (key.length() == 0) {
			Home.showTost("请输入搜索内容");
			return;
		}
		mSearchKey = key;
		saveHistory(key);
		// The search log reply comes straight to this activity rather than through
		// mSearchListener.
		Home.getInstance(this).getHomeInterface().addSearchLog(this, Home.getInstance(this).getHomeModel().getUserId(), mSearchType, key, this);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
		mKeyPanel.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Clearing the list and both adapters makes the first reply create a fresh adapter,
		// instead of appending to the previous key's results.
		mSongs = new ArrayList<SongMediaInfo>();
		mSongAdapter = null;
		mWorksAdapter = null;
		mListView.setAdapter(null);
		// Replies reach the screen only through the listener of the current search.
		mSearchListener = new OnHttpResponseListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
				// A late reply to an earlier search carries a listener that is no longer
				// mSearchListener, so it is dropped and can't add old pages to the new results.
				if (this == mSearchListener) {
					N_SearchAct.this.onHttpRespondContent(what, code, content, headers, tag);
				}
			}

			@Override
			public void onException(int what, Exception e, Object tag) {
				if (this == mSearchListener) {
					N_SearchAct.this.onException(what, e, tag);
				}
			}
		};
		Home.showProgressView(this);
		queryPage(1);
	}

	private void queryPage(int page) {
		mIsLoading = true;
		// Works go through searchHome and come back as CMD_SEARCH_HOME. Songs and MVs share one
		// query that differs only in format ("mv" or "mp3") and comes back as CMD_SEARCH_SONG.
		if (mSearchType == TYPE_WORKS) {
			Home.getInstance(this).getHomeInterface().searchHome(this, mSearchKey, page, PAGE_ROW, mSearchListener);
		} else {
			QuerySongListFromTypeRequestPackage req = new QuerySongListFromTypeRequestPackage();
			req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
			req.m_spell_key = mSearchKey;
			req.m_type = "all";
			req.m_format = mSearchType == TYPE_MV ? "mv" : "mp3";
			req.m_page_request = new PageRequest();
			req.m_page_request.m_page_code = page;
			req.m_page_request.m_page_row = PAGE_ROW;
			Home.getInstance(this).getHomeInterface().querySongListFromType(this, req, mSearchListener);
		}
	}

	private void queryHotKeys(int page) {
		// The key batches are requested with this activity as the listener, so they are never
		// filtered by mSearchListener.
		Home.getInstance(this).getHomeInterface().searchKeyRecommend(this, mSearchType, page, KEY_ROW, this);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_SEACH_KEY_RECOMMEND) {
			QuerySearchKeyRecommendResponse rsp = new QuerySearchKeyRecommendResponse();
			if (JSONParser.parse(content, rsp) == 0 && rsp.result == 0) {
				// Clamping to 1 keeps the refresh button's wrap working even if the server reports
				// page 0 or no pages.
				mKeyPage = Math.max(rsp.pageCode, 1);
				mKeyPageCount = Math.max(rsp.pageCount, 1);
				mHotLayout.removeAllViews();
				if (rsp.mSearchInfos != null) {
					for (SearchKeyInfo info : rsp.mSearchInfos) {
						addKeyItem(mHotLayout, info.mSearchContent);
					}
				}
			}
		} else if (what == KalaOKProtocol.CMD_SEARCH_HOME) {
			mIsLoading = false;
			QueryMainBoardListResponsePackage rsp = new QueryMainBoardListResponsePackage();
			if (JSONParser.parseHomeSearch(content, rsp) != 0 || rsp.result != 0) {
				Home.showTost(R.string.system_error);
				return;
			}
			mPageCode = rsp.page_code;
			mPageCount = rsp.page_count;
			// The first page creates the adapter and later pages are appended through addData.
			if (mWorksAdapter == null) {
				mWorksAdapter = new N_SubjectListAdapter(this, rsp.m_boardList, mLoad, this, this);
				mListView.setAdapter(mWorksAdapter);
			} else {
				mWorksAdapter.addData(rsp.m_boardList);
			}
			if (mWorksAdapter.getCount() == 0) {
				Home.showTost("没有搜索到相关作品");
			}
		} else if (what == KalaOKProtocol.CMD_SEARCH_SONG) {
			mIsLoading = false;
			QuerySingerSongListResponsePackage rsp = new QuerySingerSongListResponsePackage();
			if (JSONParser.parse(content, rsp) != 0 || rsp.result != 0) {
				Home.showTost(R.string.system_error);
				return;
			}
			// Without page info the previous paging values stay, so a missing m_page_response on
			// page 1 leaves mPageCount at 0 and stops further loading.
			if (rsp.m_page_response != null) {
				mPageCode = rsp.m_page_response.m_page_code;
				mPageCount = rsp.m_page_response.m_page_count;
			}
			if (rsp.m_song_list != null) {
				mSongs.addAll(rsp.m_song_list);
			}
			if (mSongAdapter == null) {
				mSongAdapter = new SongAdapter();
				mListView.setAdapter(mSongAdapter);
			} else {
				mSongAdapter.notifyDataSetChanged();
			}
			if (mSongs.size() == 0) {
				Home.showTost(mSearchType == TYPE_MV ? "没有搜索到相关MV" : "没有搜索到相关歌曲");
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		mIsLoading = false;
		// A failed key-batch request is silent; only the search requests show the network error.
		if (what != KalaOKProtocol.CMD_SEACH_KEY_RECOMMEND) {
			Home.showTost(R.string.net_error);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Works results use N_SubjectListAdapter and are handled through the row tags in onClick.
		// mSongAdapter is null then, so item clicks do nothing here.
		if (mSongAdapter == null || position >= mSongs.size()) {
			return;
		}
		SongMediaInfo info = mSongs.get(position);
		if (mSearchType == TYPE_MV) {
			N_MvListInfo list = new N_MvListInfo();
			// The MV player gets the whole result list and the tapped index, not only the one MV.
			list.mMvList = mSongs;
			list.mPosition = position;
			Bundle bundle = new Bundle();
			bundle.putSerializable("mv_list_info", list);
			Home.getInstance(this).getHomeView().appShowWindow(this, N_MvPlayActivity.class, bundle);
		} else {
			// Recording needs mounted external storage.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Home.showTost("SD卡异常,请检查SD卡");
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("media_code", info.m_media_code);
			Home.getInstance(this).getHomeView().appShowWindow(this, WorksRecordActivity.class, bundle);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible row 12 plus 8 visible rows reaches a total of 20, and with page 1
		// of 3 loaded this requests page 2.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mIsLoading
				&& mSearchKey != null && mPageCode < mPageCount) {
			queryPage(mPageCode + 1);
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap == null || tag == null) {
			return;
		}
		// Images load asynchronously, so the row is looked up by its tag when the image arrives; a
		// row that has since been reused for another tag is not found and is left alone.
		View child = mListView.findViewWithTag(tag);
		if (child instanceof ImageView) {
			((ImageView) child).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
		}
	}

	private String historyKey() {
		// One history per type, for example "search_history_2" for MVs.
		return "search_history_" + mSearchType;
	}

	/**
	 * Earlier keys of this search type, newest first, kept one per line.
	 */
	private ArrayList<String> readHistory() {
		ArrayList<String> keys = new ArrayList<String>();
		String saved = CommonTools.readPreference(historyKey(), "", this, HISTORY_FILE);
		if (saved != null) {
			// Blank entries, such as the one after the trailing newline, are skipped.
			for (String key : saved.split("\n")) {
				if (key.length() > 0) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	private void saveHistory(String key) {
		ArrayList<String> keys = readHistory();
		// Moving the key to the front removes duplicates: the history [a, b, c] searched for b
		// becomes [b, a, c], then it is cut to HISTORY_MAX entries.
		keys.remove(key);
		keys.add(0, key);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size() && i < HISTORY_MAX; i++) {
			sb.append(keys.get(i)).append('\n');
		}
		CommonTools.writePreference(historyKey(), sb.toString(), this, HISTORY_FILE);
	}

	private void showHistory() {
		mHistoryLayout.removeAllViews();
		for (String key : readHistory()) {
			addKeyItem(mHistoryLayout, key);
		}
	}

	private void addKeyItem(LinearLayout parent, String key) {
		View item = LayoutInflater.from(this).inflate(R.layout.n_search_item, null);
		CommonUI.setTextViewString(item, R.id.tv_key, key);
		item.setTag(key);
		item.setOnClickListener(this);
		parent.addView(item);
	}

	/**
	 * Song or MV results: name and singer.
	 */
	private class SongAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSongs.size();
		}

		@Override
		public Object getItem(int position) {
			return mSongs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(N_SearchAct.this).inflate(R.layout.n_search_song_item, null);
			}
			SongMediaInfo info = mSongs.get(position);
			CommonUI.setTextViewString(convertView, R.id.tv_song_name, info.m_media_name);
			CommonUI.setTextViewString(convertView, R.id.tv_singer_name, info.m_singer_name);
			CommonUI.setViewVisable(convertView, R.id.tag_mv, mSearchType == TYPE_MV);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		if (mLoad != null) {
			mLoad.clear();
		}
		super.onDestroy();
	}
}
