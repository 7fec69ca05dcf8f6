/*
 * Shows a grid of MV entries that switches between a hot list and a new list, fetching pages of 21
 * rows from the server and appending later pages as the user scrolls to the bottom. createView
 * inflates the layout and sets a flag, and the first onResume after that runs initData, initView
 * and initListener, then requests page 1 of the hot list. Replies reach onHttpRespondContent,
 * which parses them, updates m_pageResponse and m_currentPage, rebuilds or extends the grid
 * through refreshMvListView, and saves the raw page-1 text for the active list. The scroll
 * callbacks share m_firstVisibleItem and m_visibleItemCount, so thumbnails are fetched only for
 * visible items once scrolling stops; bitmaps that arrive later are applied in onLoaded.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.MvHomeAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.io.IOException;
import java.util.ArrayList;

public class MvHomeActivity extends MainActivity implements AbsListView.OnScrollListener,
		AsyncLoadImage.CallBack, AdapterView.OnItemClickListener {
	/**
	 * Last page-1 reply text for the hot list. It starts as the cached file's content and is
	 * replaced by each differing reply, so an unchanged reply is not written to the cache again.
	 */
	String m_fileHotCache;
	String m_fileNewCache;
	/**
	 * Set only by switchOptionsStatus. When a page-1 reply arrives, it picks which cache is
	 * written, and it sets the topic for scroll-loaded pages.
	 */
	int m_pageType = 0; // 0表示热门,1表示new_song
	public final static String KEY_MV_HOT = "hot_song";
	public final static String KEY_MV_NEW = "new_song";
	/**
	 * Page the next scroll request builds on. It is pre-incremented when a request goes out and is
	 * reset to the server's m_page_code on a reply, a failed parse or a network error.
	 */
	int m_currentPage = 0;
	/**
	 * Paging info from the last successful non-empty reply. While it is null, onScroll never asks
	 * for more pages.
	 */
	PageResponse m_pageResponse;
	GridView m_GridView;
	MvHomeAdapter m_homeAdapter;
	int m_firstVisibleItem; // 滚动到达的第一个item
	int m_visibleItemCount; // 可见的item
	int m_totalItemCount; // 总共有多少个item
	AsyncLoadImage m_load;
	Animation m_animation;
	int m_preFirstVisibleItem; // 上一次滚动到达的第一个可见item
	int m_preVisibleItemCount; // 上一次滚动到达的可见item数量
	/**
	 * Set by createView so that onResume runs the one-time setup once; later resumes only switch
	 * adapter image loading back on.
	 */
	boolean m_isFirstCreate = false;

	// lifecycle
	@Override
	protected void createView() {
		super.createView();
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(mySelf)
				.inflate(R.layout.activity_mv_home,
						null);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(layout);
		// The inflated layout fills mWorkspace. Its child views are looked up only later, in
		// initView, initListener and the reply handlers.
		mWorkspace.addView(relativeLayout);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports entry on every resume, paired with the exit report in onPause.
		Home.getInstance(MvHomeActivity.this).getHomeModel().getReportInformation()
				.access_entry("10044");
		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
			// Page 1 of the hot list (type 0). This matches the default m_pageType, so the reply
			// is cached as hot.
			queryMvListDelay(0);
		} else if (m_homeAdapter != null) {
			// Scroll state changes turn adapter image loading off, so it is turned back on when
			// the screen returns.
			m_homeAdapter.setLoadImage(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.getInstance(MvHomeActivity.this).getHomeModel().getReportInformation()
				.access_exit("10044");
	}

	protected void initData() {
		// If reading fails, the field stays null. content.equals(null) is false, so the first
		// page-1 reply is then saved.
		try {
			m_fileHotCache = AppTools.getWorksCacheFile("works_mv_hot");
			if (m_fileHotCache != null) {
				m_fileHotCache.trim();
			}
		} catch (IOException e) {
		}
		try {
			m_fileNewCache = AppTools.getWorksCacheFile("works_mv_new");
			if (m_fileNewCache != null) {
				m_fileNewCache.trim();
			}
		} catch (IOException e) {
		}
		// Shared loader instance. onDestroy clears it.
		m_load = AsyncLoadImage.getAysncLoadImageInstance(this);
		if (m_animation == null) {
			m_animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in_home);
		}
	}

	protected void initView() {
		m_GridView = (GridView) findViewById(R.id.gv_mv);
	}

	protected void initListener() {
		// The menu button uses the inherited backClickListener. The other four ids are handled by
		// onClick below.
		CommonUI.setViewOnClick(this, R.id.app_menu, backClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_search, this);
		CommonUI.setViewOnClick(this, R.id.layout_left, this);
		CommonUI.setViewOnClick(this, R.id.layout_right, this);
		CommonUI.setViewOnClick(this, R.id.iv_singer, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_left:
				// Switching tabs restarts at page 1. m_pageType is set before the request, so the
				// reply is cached under the new tab.
				switchOptionsStatus(0);
				queryMvListDelay(0);
				break;
			case R.id.layout_right:
				switchOptionsStatus(1);
				queryMvListDelay(1);
				break;
			case R.id.iv_search:
				Home.getInstance(MvHomeActivity.this).getHomeView()
						.appShowWindow(this, MvSearchActivity.class);
				break;
			case R.id.iv_singer:
				Home.getInstance(MvHomeActivity.this).getHomeView()
						.appShowWindow(this, MvPatternActivity.class);
				break;
		}
	}

	/**
	 * A type other than 0 or 1 only changes m_pageType and leaves the images as they were.
	 */
	protected void switchOptionsStatus(int type) {
		m_pageType = type;
		ImageView imageLeft = (ImageView) this.findViewById(R.id.iv_left);
		ImageView imageRight = (ImageView) this.findViewById(R.id.iv_right);
		ImageView imageTag_1 = (ImageView) this.findViewById(R.id.iv_tag_1);
		ImageView imageTag_2 = (ImageView) this.findViewById(R.id.iv_tag_2);
		if (type == 0) {
			imageLeft.setBackgroundResource(R.drawable.mv_hot_2);
			imageRight.setBackgroundResource(R.drawable.mv_new_1);
			imageTag_1.setVisibility(View.VISIBLE);
			imageTag_2.setVisibility(View.GONE);
		} else if (type == 1) {
			imageLeft.setBackgroundResource(R.drawable.mv_hot_1);
			imageRight.setBackgroundResource(R.drawable.mv_new_2);
			imageTag_1.setVisibility(View.GONE);
			imageTag_2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Always asks for page 1, whatever list type is given.
	 */
	protected void queryMvListDelay(int pageType) {
		queryMvList(1, pageType);
	}

	/**
	 * Builds an "mv" song-list query for the hot or new topic with 21 rows per page and an empty
	 * spell key. This activity is passed as the listener for the reply.
	 */
	protected void queryMvList(int pageCode, int pageType) {
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mv";
		if (pageType == 0) {
			req.m_topic_code = KEY_MV_HOT;
		} else {
			req.m_topic_code = KEY_MV_NEW;
		}
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = 21;
		req.m_user_id = Home.getInstance(MvHomeActivity.this).getHomeModel().getUserId();
		req.m_spell_key = "";
		Home.getInstance(MvHomeActivity.this).getHomeInterface()
				.querySongList(this, req, this);
	}

	protected void refreshMvListView(ArrayList<SongMediaInfo> list) {
		if (list == null) {
			return;
		}
		if (list.size() == 0) {
			return;
		}
		// A value of 0 or 1 means first load or a tab switch: a new adapter replaces the grid. The
		// click and scroll listeners are attached only here, so loading more pages can start only
		// after the first page is shown.
		if (m_currentPage <= 1) {
			if (m_GridView != null) {
				m_homeAdapter = new MvHomeAdapter(this, list, m_load, this);
				m_homeAdapter.setLoadImage(true);
				m_GridView.setAdapter(m_homeAdapter);
				m_GridView.setOnItemClickListener(this);
				m_GridView.setOnScrollListener(this);
			}
		} else {
			// Later pages are appended to the existing adapter.
			if (m_homeAdapter != null) {
				m_homeAdapter.addList(list);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View layout, int position,
			long id) {
		// The position maps straight to an adapter item. The player gets the name and the stereo
		// media URL under "mv_name" and "mv_url".
		SongMediaInfo info = (SongMediaInfo) m_homeAdapter.getItem(position);
		if (m_homeAdapter == null) {
			return;
		}
		if (info == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("mv_name", info.m_media_name);
		bundle.putString("mv_url", info.m_stero_media_url);
		Home.getInstance(MvHomeActivity.this).getHomeView()
				.appShowWindow(this, MvPlayActivity.class, bundle);
	}

	@Override
	public void onHttpRespondContent(int type, int resultCode, String content) {
		super.onHttpRespondContent(type, resultCode, content);
		if (type == KalaOKProtocol.CMD_QUERY_SONG_LIST) {
			// The progress bar is hidden for any song-list reply, successful or not.
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			pb.setVisibility(View.GONE);
			if (content != null) {
				content = content.trim();
			}
			QuerySongListResponsePackage resp = new QuerySongListResponsePackage();
			int ret = parseMvWorksList(content, resp);
			// A parse failure or a non-zero server result rolls m_currentPage back to the last
			// loaded page. Example: with page 2 loaded, a scroll asks for page 3; if it fails,
			// m_currentPage returns to 2, so the next bottom scroll asks for page 3 again.
			if (ret != 0 || resp.result != 0) {
				restoreLoadedPage();
				CommonUI.showHintShort(this, "MV查询异常!");
				return;
			}
			// An empty or missing list returns before m_pageResponse or m_currentPage is updated
			// from the reply.
			if (resp.m_song_list == null) {
				return;
			}
			if (resp.m_song_list.size() == 0) {
				return;
			}
			m_pageResponse = resp.m_page_response;
			if (m_pageResponse != null) {
				// The current page comes from the server's echo of the requested page, not from
				// the local counter.
				m_currentPage = resp.m_page_response.m_page_code;
			}
			// Only page 1 is cached, and it always rebuilds the grid; an identical page 1 text is
			// not saved again. Later pages append.
			if (m_currentPage == 1) {
				refreshMvListView(resp.m_song_list);
				// The cache is chosen by the tab that is active when the reply arrives.
				if (m_pageType == 0) {
					if (!content.equals(m_fileHotCache)) {
						try {
							AppTools.saveWorksCacheFile(content, "works_mv_hot");
						} catch (IOException e) {
							e.printStackTrace();
						}
						m_fileHotCache = content;
					}
				} else {
					if (!content.equals(m_fileNewCache)) {
						try {
							AppTools.saveWorksCacheFile(content, "works_mv_new");
						} catch (IOException e) {
							e.printStackTrace();
						}
						m_fileNewCache = content;
					}
				}
			} else {
				refreshMvListView(resp.m_song_list);
			}
		}
	}

	/**
	 * Returns the parser's status: 0 means success, and any other value is treated as a failed
	 * query.
	 */
	protected int parseMvWorksList(String content, QuerySongListResponsePackage resp) {
		return JSONParser.parse(content, resp);
	}

	@Override
	public void onException(int type, Exception e) {
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
		pb.setVisibility(View.GONE);
		// A network error rolls back the page counter, so the same page can be asked for again.
		restoreLoadedPage();
		CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
	}

	private void restoreLoadedPage() {
		if (m_pageResponse != null) {
			m_currentPage = m_pageResponse.m_page_code;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// The adapter's loading flag is cleared on every state change, including idle. After that,
		// only onResume or a grid rebuild sets it true again; until then, thumbnails come from the
		// loop below and from onLoaded.
		if (m_homeAdapter != null) {
			m_homeAdapter.setLoadImage(false);
		}
		// 静止时展示可见item的图片
		if (scrollState == SCROLL_STATE_IDLE && m_homeAdapter != null) {
			// The visible range is the one onScroll last recorded. Positions without an item are
			// skipped.
			for (int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; i++) {
				SongMediaInfo info = (SongMediaInfo) m_homeAdapter.getItem(i);
				if (info == null) {
					continue;
				}
				String url = AppTools.getTagImageUrl(info.m_song_thumb_url, 1);
				// This activity is the callback, so bitmaps delivered later go through onLoaded. A
				// non-null result here is applied at once.
				Bitmap bmp = m_load.load(url, info, 0, 0, this);
				if (bmp != null) {
					// Thumbnail views are tagged with their SongMediaInfo, so the lookup finds the
					// view for this item if it is still on screen.
					View view = m_GridView.findViewWithTag(info);
					if (view != null) {
						if (view instanceof ImageView) {
							ImageView image = (ImageView) view;
							image.setVisibility(View.VISIBLE);
							image.setBackgroundDrawable(new BitmapDrawable(bmp));
						}
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			// 记录当前第一个可见item和可见item总数
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			// 数据滚动到最下方时加载更多数据
			m_totalItemCount = totalItemCount;
			// The last item is visible. The m_currentPage <= m_page_code check stops repeat
			// requests while one is pending. Example: page_count 5 and page_code 2; the counter
			// goes to 3 and a request is sent; 3 <= 2 is false, so further scroll events send
			// nothing until the reply sets page_code to 3.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (m_pageResponse != null
						&& m_currentPage < m_pageResponse.m_page_count
						&& m_currentPage <= m_pageResponse.m_page_code) {
					queryMvList(++m_currentPage, m_pageType);
				}
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Late deliveries for items whose view has scrolled away or been reused find no tagged
		// view and are dropped.
		if (bitmap == null) {
			return;
		}
		if (tag == null) {
			return;
		}
		View view = m_GridView.findViewWithTag(tag);
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			ImageView image = (ImageView) view;
			image.setVisibility(View.VISIBLE);
			image.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	@Override
	protected void onDestroy() {
		// The shared image loader is cleared before the base class tears down the activity.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
}
