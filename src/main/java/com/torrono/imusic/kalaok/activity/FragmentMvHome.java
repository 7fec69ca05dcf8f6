/*
 * Shows a paged list of MV entries under a header banner, with two tabs that switch between a hot
 * topic and a new topic. Each request asks the song-list service for a page of 21 rows, and each
 * reply is put into the adapter. Page 1 is requested on the first resume after onActivityCreated.
 * Scrolling to the end requests the next page while the last reply's page code and page count
 * allow it. A tab click resets to page 1, clears the adapter and sets mIsOptionClick, which stops
 * scroll handling until a reply or an exception clears it. UI feedback goes through
 * m_refreshHandler messages: 1 shows progress, 0 hides it, 2 toasts text.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_MvHomeAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentMvHome extends MainFragment implements AbsListView.OnScrollListener {
	private final static String KEY_MV_HOT = "hot_song";
	private final static String KEY_MV_NEW = "new_song";

	// 1是新歌 0是热歌
	private int mPageFlag = 0;
	/**
	 * Page most recently requested, starting at 1. onFHttpRespondContent drops any successful
	 * reply whose page code differs from it.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page code from the last accepted reply. onScroll asks for more only when mCurrentPage has
	 * not run ahead of this value, so at most one load-more request is outstanding.
	 */
	private int mResponsePage = 0;
	/**
	 * Holds the page count reported by the last reply. Paging stops once mCurrentPage reaches it.
	 */
	private int mCurrentCount = 0;
	/**
	 * Set in onActivityCreated so that onResume loads page 1 only once after the view is built,
	 * not on every resume.
	 */
	private boolean mIsCreate = false;
	/**
	 * True between a tab switch and its reply or exception. Both scroll callbacks return early
	 * meanwhile, so clearing the list cannot trigger a load-more.
	 */
	private boolean mIsOptionClick = false;
	private RelativeLayout mMainLayout;
	private ListView mListView;
	private N_MvHomeAdapter mMvAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initContext();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mIsCreate = true;
		initData();
		initView();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsCreate) {
			mIsCreate = false;
			mCurrentPage = 1;
			queryMvList(mCurrentPage, mPageFlag);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private View initContext() {
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(
				R.layout.n_mv_home, null);
		mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		return mMainLayout;
	}

	private void initData() {
	}

	private void initView() {
		mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);

		MusicControllerServices service = MusicControllerServices
				.getInstance();
		if (service != null) {
			mMainLayout.setOnTouchListener(service.getOutSideTouch());
			mListView.setOnTouchListener(service.getOutSideTouch());
		}
		mListView.setOnScrollListener(this);

		RelativeLayout header = (RelativeLayout) LayoutInflater.from(mAct)
				.inflate(R.layout.n_mv_home_header, null);
		ImageView iv = (ImageView) header.findViewById(R.id.iv_singer);
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		// Scales the banner from a 720-wide design. On a 1080-pixel screen this gives width
		// 700*1080/720 = 1050, height 299*1080/720 = 448 (integer division drops the .5), and top
		// margin 30. Multiplying before dividing keeps integer precision.
		lp.width = (700 * mScreenWidth) / 720;
		lp.height = (299 * mScreenWidth) / 720;
		lp.topMargin = (20 * mScreenWidth) / 720;
		iv.setLayoutParams(lp);
		iv.setOnClickListener(this);

		// The header counts as a list row, so it is included in the firstVisibleItem and
		// totalItemCount values that onScroll receives.
		mListView.addHeaderView(header);

		CommonUI.setTextViewString(mMainLayout, R.id.tv_options_left,
				getResources().getString(R.string.n_mv_hot));
		CommonUI.setTextViewString(mMainLayout, R.id.tv_options_right,
				getResources().getString(R.string.n_mv_new));
	}

	private void initListener() {
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_menu,
				mAct.menuClickListener);
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_search, this);

		LinearLayout optionsLayout = (LinearLayout) mMainLayout
				.findViewById(R.id.layout_options);
		CommonUI.setViewOnClick(optionsLayout, R.id.tv_options_left, this);
		CommonUI.setViewOnClick(optionsLayout, R.id.tv_options_right, this);
	}

	@Override
	public void onClick(View v) {
		// A view without one of these ids falls through to mvItemClick, which acts only on views
		// tagged with an Integer position.
		switch (v.getId()) {
		case R.id.iv_search:
			Bundle bundle = new Bundle();
			bundle.putInt("key_search_type", 2);
			Home.getInstance(mAct).getHomeView()
					.appShowWindow(mAct, N_SearchAct.class, bundle);
			break;
		case R.id.tv_options_left:
			onLeftOptionsClick();
			break;
		case R.id.tv_options_right:
			onRightOptionsClick();
			break;
		case R.id.iv_singer:// 进入MV明星
			Home.getInstance(mAct).getHomeView()
					.appShowWindow(mAct, N_MvPatternAct.class);
			break;
		default:
			mvItemClick(v);
			break;
		}
	}

	// 播放MV
	private void mvItemClick(View v) {
		// The tag must be an Integer position into the adapter's full data list. Any other tag is
		// ignored.
		Object tag = v.getTag();
		if (tag != null && tag instanceof Integer) {
			int position = ((Integer) tag).intValue();
			if (mMvAdapter != null) {
				N_MvListInfo info = new N_MvListInfo();
				info.mMvList = mMvAdapter.getAllData();
				info.mPosition = position;
				if (info.mMvList != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("mv_list_info", info);
					Home.getInstance(mAct)
							.getHomeView()
							.appShowWindow(mAct, N_MvPlayActivity.class, bundle);

					// The module code follows the active tab. startAction receives a 1-based
					// position, so the third item (position 2) is sent as 3, with the media name
					// and singer name joined by "<>".
					String module_code = (mPageFlag == 0) ? "mv_hot"
							: "mv_new";
					SongMediaInfo songInfo = info.mMvList.get(position);
					((ACKApplication) mAct.getApplication()).startAction(
							module_code, position + 1, songInfo.m_media_code,
							songInfo.m_media_name + "<>"
									+ songInfo.m_singer_name);
				}
			}
		}
	}

	/**
	 * Does nothing when the hot tab is already active, so repeated taps do not reload. The adapter
	 * is cleared and progress shown only if the adapter exists, but the page-1 request is sent
	 * either way.
	 */
	protected void onLeftOptionsClick() {
		if (mPageFlag != 0) {
			changeTwoOptionsStatus(mAct, mMainLayout, true);
			mCurrentPage = 1;
			mPageFlag = 0;
			mIsOptionClick = true;
			if (mMvAdapter != null) {
				mMvAdapter.clearData();
				showProgress();
			}
			queryMvList(mCurrentPage, mPageFlag);
		}
	}

	/**
	 * Mirror of onLeftOptionsClick for the new tab (flag 1).
	 */
	protected void onRightOptionsClick() {
		if (mPageFlag != 1) {
			changeTwoOptionsStatus(mAct, mMainLayout, false);
			mCurrentPage = 1;
			mPageFlag = 1;
			mIsOptionClick = true;
			if (mMvAdapter != null) {
				mMvAdapter.clearData();
				showProgress();
			}
			queryMvList(mCurrentPage, mPageFlag);
		}
	}

	// 切换左右两个选项的选中样式
	public void changeTwoOptionsStatus(Context context, View parent,
			boolean isLeft) {
		if (context == null || parent == null)
			return;
		TextView tvLeft = (TextView) parent.findViewById(R.id.tv_options_left);
		TextView tvRight = (TextView) parent.findViewById(R.id.tv_options_right);
		if (isLeft) {
			tvLeft.setBackgroundResource(R.drawable.new_options_left);
			tvLeft.setTextColor(context.getResources().getColor(
					R.color.new_text_color));
			tvRight.setBackgroundColor(Color.TRANSPARENT);
			tvRight.setTextColor(context.getResources().getColor(
					R.color.new_text_red));
		} else {
			tvLeft.setBackgroundColor(Color.TRANSPARENT);
			tvLeft.setTextColor(context.getResources().getColor(
					R.color.new_text_red));
			tvRight.setBackgroundResource(R.drawable.new_options_right);
			tvRight.setTextColor(context.getResources().getColor(
					R.color.new_text_color));
		}
	}

	/**
	 * Builds an "mv"-format request for the topic chosen by pageType (0 gives hot, anything else
	 * gives new), 21 rows per page, with an empty spell key. The result arrives later in
	 * onFHttpRespondContent or onFException, with this fragment as listener.
	 */
	protected void queryMvList(int pageCode, int pageType) {
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mv";
		req.m_topic_code = (pageType == 0) ? KEY_MV_HOT : KEY_MV_NEW;
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = 21;

		req.m_user_id = Home.getInstance(mAct).getHomeModel().getUserId();
		req.m_spell_key = ""; // 首字母

		Home.getInstance(mAct).getHomeInterface().querySongList(mAct, req, this);
	}

	/**
	 * A null or empty list leaves the current contents untouched. Page 1 replaces the data,
	 * creating the adapter the first time and re-attaching it if the list has none. Later pages
	 * append. The adapter exists by then, because onScroll advances the page only after a
	 * non-empty reply has set mCurrentCount, and that same reply passed through here.
	 */
	protected void refreshMvList(ArrayList<SongMediaInfo> songList) {
		if (songList == null || songList.size() == 0)
			return;

		if (mCurrentPage == 1) {
			if (mMvAdapter == null) {
				mMvAdapter = new N_MvHomeAdapter(this, songList, mLoadImg,
						this, this);
				mListView.setAdapter(mMvAdapter);
			} else {
				if (mListView.getAdapter() == null) {
					mListView.setAdapter(mMvAdapter);
				}
				mMvAdapter.setData(songList);
			}
		} else {
			mMvAdapter.addData(songList);
		}
	}

	/**
	 * Message codes: 1 shows the activity's pb_main bar, 0 hides it and the Home progress view, 2
	 * toasts the String carried in obj.
	 */
	Handler m_refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);

			if (msg.what == 1) {
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 0) {
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				Home.hideProgressView();
			} else if (msg.what == 2) {
				String desc = (String) msg.obj;
				Home.showTost(desc);
			}
		}
	};

	protected void showProgress() {
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}

	protected void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}

	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	/**
	 * Last visible window reported by onScroll. onScrollStateChanged uses it to fill images once
	 * scrolling stops.
	 */
	private int m_firstVisibleItem;
	private int m_visibleItemCount;
	private int m_preFirstVisibleItem;
	private int m_preVisibleItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mIsOptionClick)
			return;
		if (totalItemCount > 0) {
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			// Load-more fires when the last row is visible, e.g. first 15 plus visible 7 equals
			// total 22 (21 rows plus the header). After the reply for page 2 of 5, mCurrentPage 2
			// requests page 3. Until page 3 arrives, mCurrentPage 3 exceeds mResponsePage 2, which
			// blocks duplicates.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if (mCurrentPage <= mResponsePage
						&& mCurrentPage < mCurrentCount) {
					queryMvList(++mCurrentPage, mPageFlag);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mIsOptionClick) {
			return;
		}
		// Any state change calls setLoadImage(false). When scrolling becomes idle, each view in
		// the last reported range is found by a tag equal to its negated index and filled with its
		// image.
		if (null != mMvAdapter) {
			mMvAdapter.setLoadImage(false);
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (null != mMvAdapter) {
				for (int visibleIndex = m_firstVisibleItem; visibleIndex < (m_firstVisibleItem + m_visibleItemCount); visibleIndex++) {
					View v = mListView.findViewWithTag(-visibleIndex);
					if (null != v) {
						mMvAdapter.fillImageData(v, visibleIndex);
					}
				}
			}
		}
	}

	protected ArrayList<Integer> getNeedLoadIndex() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		boolean needAdd = false;
		if (m_preFirstVisibleItem != m_firstVisibleItem) {
			if (m_preFirstVisibleItem > m_firstVisibleItem) {// 向上滑
				needAdd = (m_firstVisibleItem + m_visibleItemCount < m_preFirstVisibleItem) ? true
						: false;
				for (int i = m_firstVisibleItem; i < (needAdd ? (m_firstVisibleItem + m_visibleItemCount)
						: m_preFirstVisibleItem); i++) {
					result.add(i);
				}
			} else {// 向下滑动
				needAdd = (m_preFirstVisibleItem + m_preVisibleItemCount < m_firstVisibleItem) ? true
						: false;
				for (int i = (needAdd ? m_firstVisibleItem
						: (m_preFirstVisibleItem + m_preVisibleItemCount)); i < (m_firstVisibleItem + m_visibleItemCount); i++) {
					result.add(i);
				}
			}
		} else {
			if (m_preVisibleItemCount != m_visibleItemCount
					&& m_visibleItemCount > m_preVisibleItemCount) {
				for (int i = (m_preFirstVisibleItem + m_preVisibleItemCount); i < (m_firstVisibleItem + m_visibleItemCount); i++) {
					result.add(i);
				}
			}
		}
		return result;
	}

	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
		// Each bitmap arrives with the tag it was requested under. If a matching ImageView is
		// still in the list, it shows the bitmap passed through toRoundCorner with radius 10.
		if (bitmap != null && tag != null && mListView != null) {
			View v = mListView.findViewWithTag(tag);
			if (null != v && v instanceof ImageView) {
				((ImageView) v).setImageBitmap(CommonTools.toRoundCorner(
						bitmap, 10));
			}
		}
	}

	@Override
	public void onFHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// Except for a reply for a page other than mCurrentPage, which is dropped, both outcomes
		// clear mIsOptionClick and hide progress, so paging resumes even after a failure.
		if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST) {
			// Trimming tolerates surrounding whitespace. Null content reaches the parser
			// unchanged.
			String s = (content != null) ? content.trim() : content;

			QuerySongListResponsePackage resp = new QuerySongListResponsePackage();
			int error = JSONParser.parse(s, resp);
			if (error == 0 && resp.result == 0 && resp.m_page_response != null
					&& resp.m_page_response.m_page_code != mCurrentPage) {
				return;
			}
			mIsOptionClick = false;
			hideProgress();
			if (error != 0 || resp.result != 0) {
				sendDescMessage(getResources().getString(
						R.string.network_load_fail));
				return;
			}

			// A reply with an empty song list keeps mResponsePage and mCurrentCount unchanged, so
			// paging stays where it was.
			if (resp.m_song_list == null || resp.m_song_list.size() == 0) {
				return;
			}

			PageResponse page = resp.m_page_response;

			if (page != null) {
				// These are recorded before the list refresh, so onScroll's next check sees the
				// new page and count.
				mResponsePage = page.m_page_code;
				mCurrentCount = page.m_page_count;
			}

			refreshMvList(resp.m_song_list);
		}
	}

	@Override
	public void onFException(int what, Exception e, Object tag) {
		// Only song-list failures are handled. Clearing mIsOptionClick re-enables the scroll
		// callbacks.
		if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST) {
			mIsOptionClick = false;
			hideProgress();
			sendDescMessage(getResources().getString(R.string.net_error));
		}
	}
}
