/*
 * Runs the app's home screen: a header holding title tabs and an auto-scrolling banner sits above
 * a pinned-header list of works, and the list shows either a hot list, a new list or search
 * results. Requests go out through Home's interface and every answer returns to
 * onHttpRespondContent keyed by its command code, which parses it into shared response objects and
 * refreshes the list or the banner. Banner images load through AsyncLoadImage: each expected image
 * raises mLogosCount, and arrivals or failures in onLoaded update mPopularizeLogo until the two
 * sizes match and the carousel is built once. The daily-star banner is a composite of two
 * separately loaded bitmaps, joined only when both are present. The screen also shows
 * version-update prompts from the launch intent, downloads and installs the update, and warns when
 * connectivity drops.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.PinnedHeaderAdapter;
import com.torrono.imusic.kalaok.adapter.ViewFlowAdapter;
import com.torrono.imusic.kalaok.comm.HomeRecommedResonpse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryBoardLogoListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryHomeSubject;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryNotifyResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUpdateVersionResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.AdRecommendInfo;
import com.torrono.imusic.kalaok.model.HomeRecommendInfo;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.MvRecommendInfo;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.SpecialRecommendInfo;
import com.torrono.imusic.kalaok.model.UserRecommendInfo;
import com.torrono.imusic.kalaok.model.WorksRecommendInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.util.AppFileDownUtils;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.BoardLogo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.view.BannerClickHelp;
import com.torrono.imusic.kalaok.view.CircleFlowIndicator;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.HomeContentLayout;
import com.torrono.imusic.kalaok.view.HomeTitleView;
import com.torrono.imusic.kalaok.view.MyViewFlow;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen activity built on MainActivity, whose inherited fields (mWorkspace, mScreenWidth,
 * mBarHeight, menuAdapter, mUserUnread) it reads; it also receives bitmap callbacks from
 * AsyncLoadImage through onLoaded.
 */
public class HomeActivity extends MainActivity implements AsyncLoadImage.CallBack {
	/**
	 * m_currentFlag holds one of these three values, and queryMainBoardList and
	 * refreshMainBoardList choose hot, new or search behaviour by comparing it with equals.
	 */
	private static final String S_HOT = "hot";
	private static final String S_NEW = "new";
	private static final String S_VALUE = "_-1lt+0";
	/**
	 * Handler message code that hands parsed subject data to the list adapter, reposted every 2000
	 * ms until the adapter exists.
	 */
	private static final int MESSAGE_ID = 83;
	/**
	 * View id that onClick treats as a banner tap; the view's String tag is the logo key used to
	 * find the matching recommend entry.
	 */
	public static final int HEAD_PUSH_ID = 82; // 滚动

	private HomeTitleView mHomeTitleView;

	private PinnedHeaderListView mListView;

	/**
	 * Natural height of the header view, passed to the adapter; it stays -1 until createView
	 * measures the header.
	 */
	private int mHeadViewHeight = -1;
	/**
	 * Last search key that was submitted; switching to the search tab reloads only when the box
	 * text still equals it.
	 */
	private String mSearchKey = "";
	private HeadView mHeadView;
	private ProgressBar mPoProgressBar;

	private RelativeLayout mMainLayout;
	private HomeContentLayout mCenterLayout;
	private TextView mTitleName;

	/**
	 * Cached response bodies per list type; a network answer equal to its cache is neither redrawn
	 * nor saved again.
	 */
	AppFileDownUtils downUtils;
	String m_fileOnlyNew;
	String m_fileOnlyHot;
	String m_fileOnlySearch;

	/**
	 * One response object reused for every works parse, so its list and page numbers reflect the
	 * most recently parsed answer, whichever tab asked for it.
	 */
	QueryMainBoardListResponsePackage boardRsp;
	private PinnedHeaderAdapter mHomeNewAdapter;

	/**
	 * Paging state: a tab switch resets it to page 1 and count 0, and parseWorksData overwrites it
	 * from each successful response.
	 */
	String m_currentFlag = S_HOT;
	int m_currentPage = 1;
	int m_pageCount = 1;

	private ViewFlowAdapter mViewFlowAdapter;
	private BannerClickHelp mBannerClickHelp;

	private Animation mAnimationIn;

	/**
	 * Banner bitmaps keyed by logo URL, plus mLogosCount, the number of images still expected; the
	 * carousel is built only when both sizes agree.
	 */
	private HashMap<String, Bitmap> mPopularizeLogo = new HashMap<String, Bitmap>();
	private int mLogosCount;

	private HomeRecommedResonpse mRecommendResponse;

	/**
	 * mDailyStarIcon and mDailyStarBg are the two halves of the daily-star banner, collected by
	 * getDailyStarLogo in whatever order they arrive; mDailyStar is the scaled icon.
	 */
	private Bitmap mDailyStar;
	private Bitmap mDailyStarBg;
	private Bitmap mDailyStarIcon;

	private QueryHomeSubject mHomeSubject;

	private LinearLayout mViewFlowLayout;
	private ImageView mViewFlowBg;
	private HomeRecommendInfo mDailyStarInfo;
	private MyViewFlow viewFlow;

	/**
	 * Banner keys in the order the recommend list gave them, handed to the adapter together with
	 * the bitmap map.
	 */
	private ArrayList<String> m_key = new ArrayList<String>();
	/**
	 * The index is either a tab position (0 hot, 1 new, 2 another screen, 3 search tab) or the
	 * search button's view id, so both kinds of value share one switch.
	 */
	private HomeTitleView.OnItemClickListener mTitleItemClick = new HomeTitleView.OnItemClickListener() {
		@Override
		public void onItemSelected(boolean isTab, View view, int index) {
			switch (index) {
			case 0:
				mMainLayout.setBackgroundResource(R.drawable.home_background);
				mListView.setVisibility(View.GONE);
				mPoProgressBar.setVisibility(View.VISIBLE);
				m_currentFlag = S_HOT;
				// The list stays hidden and the progress bar shows until refreshMainBoardList
				// makes the list visible again.
				m_pageCount = 0;
				m_currentPage = 1;
				loadWorksDataDelay(1);
				break;
			case 1:
				mMainLayout.setBackgroundResource(R.drawable.home_background);
				mListView.setVisibility(View.GONE);
				mPoProgressBar.setVisibility(View.VISIBLE);
				m_currentFlag = S_NEW;
				m_pageCount = 0;
				m_currentPage = 1;
				loadWorksDataDelay(1);
				break;
			case 2:
				Home.getInstance(HomeActivity.this).getHomeView()
						.appShowWindow(mySelf, KaLaXiuHomeActivity.class);
				break;
			case 3:
				mMainLayout.setBackgroundColor(Color.WHITE);
				mPoProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mPoProgressBar.setVisibility(View.GONE);
				m_currentFlag = S_VALUE;
				m_pageCount = 0;
				m_currentPage = 1;

				String key = mHomeTitleView.getSearchKey();
				// Reload only when the box holds the key already searched; otherwise the tab shows
				// a blank white screen with the list hidden until the user submits a search.
				if (!key.equals("") && key.equals(mSearchKey)) {
					loadWorksDataDelay(m_currentPage);
				}
				break;
			case R.id.btn_search:
				mMainLayout.setBackgroundColor(Color.WHITE);
				mPoProgressBar.setVisibility(View.GONE);
				key = mHomeTitleView.getSearchKey();
				// An empty key only toasts; break leaves the switch, so the keyboard is still
				// hidden below and the list is left as it was.
				if (key.equals("")) {
					Toast.makeText(mySelf, "输入不能为空", 300).show();
					break;
				} else {
					CommonUI.showProgressView(mySelf);
				}
				mListView.setVisibility(View.GONE);
				// Stored before loading because queryMainBoardList sends mSearchKey; which request
				// goes out still depends on m_currentFlag, which tab 3 sets to search mode.
				mSearchKey = key;
				loadWorksDataDelay(1);
				break;
			}
			// Runs after every branch, including the empty-key case, so the soft keyboard always
			// closes after a tab or button press.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		@Override
		public void onItemOrder(boolean isTab, View view, int item) {
		}
	};

	/**
	 * Builds the whole view tree: the main layout goes into mWorkspace, then the header is
	 * assembled from the title tabs and banner, measured, and attached to the list, and only after
	 * that are the data requests started and the network receiver registered.
	 */
	@Override
	protected void createView() {
		super.createView();

		isHome();

		Home.getInstance(this).addHomeActivity(this);

		// =================加载主页面=================
		mMainLayout = (RelativeLayout) LayoutInflater.from(mySelf).inflate(R.layout.act_home, null);
		mMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mMainLayout.setBackgroundResource(R.drawable.home_background);
		mWorkspace.addView(mMainLayout);
		mPoProgressBar = (ProgressBar) mMainLayout.findViewById(R.id.home_progressbar);
		mPoProgressBar.setVisibility(View.VISIBLE);

		// =================初始化Title=================
		mTitleName = (TextView) mMainLayout.findViewById(R.id.home_bar_text);
		mTitleName.setSelected(true);
		mTitleName.setOnClickListener(mySelf);

		mListView = (PinnedHeaderListView) mMainLayout.findViewById(R.id.home_listview);
		mListView.setDivider(null);
		mCenterLayout = (HomeContentLayout) mMainLayout.findViewById(R.id.home_center_layout);

		mMainLayout.findViewById(R.id.home_bar_btn_menu).setOnClickListener(menuClickListener);
		mMainLayout.findViewById(R.id.home_bar_user).setOnClickListener(this);
		mMainLayout.findViewById(R.id.home_bottom_btn).setOnClickListener(this);
		mMainLayout.findViewById(R.id.home_bar_warn).setVisibility(View.GONE);

		mHeadView = new HeadView(mySelf);
		// Above API 13 these two views are forced to software rendering.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			mHeadView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mTitleName.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mHomeTitleView = new HomeTitleView(mySelf);
		mHomeTitleView.createDefaultView();
		mHomeTitleView.setOnItemClickListener(mTitleItemClick);
		mHeadView.addTitleLayout(mHomeTitleView);
		ImageView btn = (ImageView) mMainLayout.findViewById(R.id.home_bottom_btn);
		btn.setImageResource(R.drawable.home_bottom_studio);
		// 设置广告栏的高度、宽度
		mViewFlowLayout = (LinearLayout) LayoutInflater.from(mySelf).inflate(R.layout.viewflow, null);
		// Banner height keeps a 48:19 ratio to the screen width, e.g. a 720 px wide screen gives
		// 720 * 19 / 48 = 285 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth, mScreenWidth * 19 / 48);
		mViewFlowLayout.setLayoutParams(lp);
		mViewFlowBg = (ImageView) mViewFlowLayout.findViewById(R.id.viewflow_imgbg);
		mViewFlowBg.setOnClickListener(mySelf);
		mViewFlowBg.setVisibility(View.VISIBLE);
		mHeadView.addPushLayout(mViewFlowLayout);

		// Measuring with UNSPECIFIED specs yields the header's natural height before any layout
		// pass, so the adapter receives a real value on first use.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mCenterLayout.addView(mHeadView, 1);
		mListView.setHeaderView(mHeadView);

		// Must run after the views exist, because prepare attaches listeners to mListView and may
		// fill it from cache at once.
		initData();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered with the highest priority; onDestroy unregisters this same receiver.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(m_netReceiver, filter);
	}

	/**
	 * 所有推广图片加载完成后初始化广告栏
	 */
	private void initPopularizeLogos() {
		// Builds the carousel once only, when at least one image exists and every expected image
		// has either loaded or been dropped after failure; e.g. 3 entries with 1 failure leave
		// count 2 and map size 2, so it builds.
		if (viewFlow == null && mPopularizeLogo.size() != 0 && mLogosCount == mPopularizeLogo.size()) {
			mViewFlowBg.setVisibility(View.GONE);
			viewFlow = (MyViewFlow) mViewFlowLayout.findViewById(R.id.viewflow);
			viewFlow.setVisibility(View.VISIBLE);
			if (mViewFlowAdapter == null) {
				mViewFlowAdapter = new ViewFlowAdapter(HomeActivity.this);
			}
			mViewFlowAdapter.setData(mPopularizeLogo, m_key);
			viewFlow.setAdapter(mViewFlowAdapter);
			// Side buffer equals the number of banner images.
			viewFlow.setmSideBuffer(mPopularizeLogo.size());
			CircleFlowIndicator indic = (CircleFlowIndicator) mViewFlowLayout.findViewById(R.id.viewflowindic);
			indic.setVisibility(View.VISIBLE);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setTimeSpan(4500L);
			// Starts at image count × 1000 (4 images gives 4000), a multiple of the count far from
			// position 0, so the flow has room to move in both directions.
			viewFlow.setSelection(mPopularizeLogo.size() * 1000);
			int[] xy = new int[2];
			viewFlow.getLocationOnScreen(xy);
			// The banner's screen y is captured once, at build time.
			viewFlow.mMarginTop = xy[1];
			viewFlow.startAutoFlowTimer();
		}
	}

	/**
	 * 启动或停止广告栏的自动滚动
	 */
	public void startAutoFlowTimer(boolean isStart) {
		// Does nothing before the carousel exists, so pause and resume calls that come before the
		// banner images arrive are harmless.
		if (viewFlow != null) {
			if (isStart)
				viewFlow.startAutoFlowTimer();
			else
				viewFlow.stopAutoFlowTimer();
		}
	}

	@Override
	public void startAmination() {
		startAutoFlowTimer(true);

	}

	@Override
	public void stopAnimation() {
		startAutoFlowTimer(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Exit is reported under the same code that onResume reports as entry, so each visit is
		// logged as a pair.
		Home.getInstance(HomeActivity.this).getHomeModel().getReportInformation().access_exit("10001");
		startAutoFlowTimer(false);
	}

	/**
	 * Update details taken from the launch intent by initData and read later by showDialog and its
	 * download button.
	 */
	String version_url;
	String version_code;
	String version_data;
	AlertDialog updateDialog;

	@Override
	protected void onResume() {
		super.onResume();
		startAutoFlowTimer(true);
		String userID = Home.getInstance(HomeActivity.this).getHomeModel().getUserId();
		// With no logged-in user, the notice text is cleared and the unread marker hidden.
		if (userID == null || "".equals(userID)) {
			if (mTitleName == null)
				mTitleName = (TextView) mMainLayout.findViewById(R.id.home_bar_text);
			mTitleName.setText("");
			mMainLayout.findViewById(R.id.home_bar_warn).setVisibility(View.GONE);
		}
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10001");
	}

	protected void startAppInitService() {
		Intent transformService = new Intent(this, AppInitService.class);
		startService(transformService);
	}

	private void initData() {
		// The init service starts first; prepare runs only when an intent exists, and the update
		// check needs a version_data extra.
		startAppInitService();
		// 进行版本检测
		Intent intent = getIntent();
		if (intent != null) {
			String content = intent.getStringExtra("version_data");
			// 异步载入数据
			prepare();
			if (content != null) {
				QueryUpdateVersionResponsePackage rsp = new QueryUpdateVersionResponsePackage();
				int error = JSONParser.parse(content, rsp);
				// Only a clean parse with result 0, version info and a download URL leads on:
				// update_flag 1 asks the user, 2 starts the download at once, and any other value
				// does nothing.
				if (error == 0 && rsp.result == 0
						&& rsp.m_versionInfo != null) {
					if (rsp.m_versionInfo.version_url != null) {
						version_url = rsp.m_versionInfo.version_url;
						version_code = rsp.m_versionInfo.version_code;
						version_data = rsp.m_versionInfo.version_description;
						if (rsp.update_flag == 1) {
							showDialog();
						} else if (rsp.update_flag == 2) {
							updateVersion(version_url);
						}
					}
				}
			}
		}
	}

	/**
	 * Starts the header requests, loads page 1 of the current list (hot by default), and wires row
	 * taps to the works player.
	 */
	private void prepare() {
		qeryTypeInfo();
		// 获取工作信息
		loadWorksDataDelay(m_currentPage);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows whose item is non-null open the player, which gets the author id, work
				// id, media code and media URL.
				if (mHomeNewAdapter.getItem(position) != null) {
					MainBoardInfo info = (MainBoardInfo) mHomeNewAdapter.getItem(position);
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", info.m_authorId);
					bundle.putString("key_works_id", info.m_workId);
					bundle.putString("key_media_code", info.m_mediaCode);
					bundle.putString("key_works_media_url", info.m_worksUrl);
					Home.getInstance(HomeActivity.this).startWorksPlayActivity(mySelf, bundle);
				}
			}
		});

	}

	private void qeryTypeInfo() {
		// Three independent requests for subject, recommend and board-logo data; their answers can
		// arrive in any order, which is why the banner and subject code waits for its partner
		// data.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		// 查询当期专区以及推荐信息
		Home.getInstance(this).getHomeInterface().postGeneralCommand(HomeActivity.this, KalaOKProtocol.CMD_SUBJECT_HOME,
				userID, this);
		Home.getInstance(this).getHomeInterface().queryHomeRecommendInfo(this, userID, this);
		// 唱将榜的记录
		Home.getInstance(this).getHomeInterface().queryBoardLogoList(this, userID, this);
	}

	/**
	 * 查询最新、最热或搜索的作品
	 * 
	 * @param pageCode
	 */
	protected void loadWorksDataDelay(int pageCode) {
		// 异步载入数据
		if (pageCode == 1) {
			// For page 1, any cached body for the current flag is parsed and shown first, so the
			// list fills before the network answers; boardRsp is created here because
			// refreshMainBoardList reads its list.
			if (boardRsp == null) {
				boardRsp = new QueryMainBoardListResponsePackage();
			}
			if (S_NEW.equals(m_currentFlag) && m_fileOnlyNew != null) {
				parseWorksData(m_fileOnlyNew, false);
				refreshMainBoardList(boardRsp.m_boardList);
			} else if (S_HOT.equals(m_currentFlag) && m_fileOnlyHot != null) {
				parseWorksData(m_fileOnlyHot, false);
				refreshMainBoardList(boardRsp.m_boardList);
			} else if (S_VALUE.equals(m_currentFlag) && m_fileOnlySearch != null) {
				parseWorksData(m_fileOnlySearch, true);
				refreshMainBoardList(boardRsp.m_boardList);
			}
		}
		// 刷新网络数据
		queryMainBoardList(pageCode);
	}

	/**
	 * 根据标识请求数据
	 */
	protected void queryMainBoardList(int pageCode) {
		// Search pages hold 20 items and hot/new pages 45; a flag matching none of the three sends
		// nothing.
		if (m_currentFlag.equals(S_VALUE))
			Home.getInstance(this).getHomeInterface().searchHome(HomeActivity.this, mSearchKey, pageCode, 20, this);
		else if (m_currentFlag.equals(S_NEW))
			Home.getInstance(this).getHomeInterface()
					.queryHomeNew(this, m_currentFlag, pageCode, 45, this);
		else if (m_currentFlag.equals(S_HOT))
			Home.getInstance(this).getHomeInterface()
					.queryHomeHot(this, m_currentFlag, pageCode, 45, this);
	}

	/**
	 * 将JSON 解析成作品对象
	 * 
	 * @param content
	 * @param isSearch
	 * @return
	 */
	protected int parseWorksData(String content, boolean isSearch) {
		// On a parse error or a non-zero result it shows a hint and returns -1 with the page
		// fields left as they were; otherwise it copies page_code and page_count from the
		// response.
		int error = 0;
		if (boardRsp == null)
			boardRsp = new QueryMainBoardListResponsePackage();
		if (isSearch)
			error = JSONParser.parseHomeSearch(content, boardRsp);
		else
			error = JSONParser.parse(content, boardRsp);
		if (error != 0 || boardRsp.result != 0) {
			CommonUI.showHintShort(HomeActivity.this, getString(R.string.system_error));
			return -1;
		}
		// 设置当前请求的数据号及总页数
		m_currentPage = boardRsp.page_code;
		m_pageCount = boardRsp.page_count;
		return error;
	}

	/**
	 * 解析返回的专区数据
	 * 
	 * @param content
	 */
	private int parseSubject(String content) {
		// Works like parseWorksData, reusing one QueryHomeSubject and showing the no-data hint on
		// failure.
		int error = 0;
		if (mHomeSubject == null) {
			mHomeSubject = new QueryHomeSubject();
		}
		error = JSONParser.parse(content, mHomeSubject);
		if (error != 0 || mHomeSubject.result != 0) {
			CommonUI.showHintShort(HomeActivity.this, getString(R.string.not_data));
			return -1;
		}
		return error;
	}

	/**
	 * 将所有的搜下及新的数据 显示到界面上
	 */
	protected void refreshMainBoardList(ArrayList<MainBoardInfo> boardList) {
		// A null list becomes an empty one, so the adapter always gets a list.
		if (boardList == null)
			boardList = new ArrayList<MainBoardInfo>();
		// The first call creates the adapter with the height measured in createView; later calls
		// swap the list in and re-measure the header, whose content can change after the first
		// build.
		if (mHomeNewAdapter == null) {
			mHomeNewAdapter = new PinnedHeaderAdapter(HomeActivity.this, boardList, HomeActivity.this);
			mHomeNewAdapter.setHeadHeight(mHeadViewHeight);
		} else {
			mHomeNewAdapter.changeBoardList(boardList);
		}
		// The adapter is switched between list mode and search mode according to the current flag.
		if (m_currentFlag.equals(S_NEW) || m_currentFlag.equals(S_HOT))
			mHomeNewAdapter.isSearch(false);
		else
			mHomeNewAdapter.isSearch(true);
		// The adapter doubles as the list's scroll listener, set together with the adapter on
		// first use.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mHomeNewAdapter);
			mListView.setOnScrollListener(mHomeNewAdapter);
		} else {
			mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mHeadViewHeight = mHeadView.getMeasuredHeight();
			mHomeNewAdapter.setHeadHeight(mHeadViewHeight);
		}
		// In search mode with fewer than 7 results, the header is pinned to the top-right with no
		// margins; this cast expects FrameLayout params on the header.
		if (m_currentFlag.equals(S_VALUE) && boardRsp != null && boardRsp.m_boardList.size() < 7) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			params.setMargins(0, 0, 0, 0);
			mHeadView.requestLayout();
		}

		// Every refresh ends by hiding both progress indicators and showing the list, even when
		// the list is empty.
		CommonUI.hideProgressView();
		mListView.setVisibility(View.VISIBLE);
		mPoProgressBar.setVisibility(View.GONE);
	}

	@Override
	public ArrayList<int[]> getRestrictedSpace() {
		// Reports the banner's vertical band below the bar as [top, bottom], with top clamped at
		// 0, e.g. screen y 100, bar 50 and height 285 give [50, 335]; a banner scrolled fully
		// above (y -300 gives -65) yields null, and no banner yields an empty list.
		ArrayList<int[]> array = new ArrayList<int[]>();
		if (viewFlow != null) {
			int[] yy = new int[2];
			int[] xy = new int[2];
			viewFlow.getLocationOnScreen(xy);
			if (((xy[1] - mBarHeight) + viewFlow.getHeight()) < 0) {
				array = null;
			} else {
				yy[0] = Math.max(xy[1] - mBarHeight, 0);
				yy[1] = (xy[1] - mBarHeight) + viewFlow.getHeight();
				array.add(yy);
			}
		}
		return array;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case HEAD_PUSH_ID:
			if (v.getTag() != null && v.getTag() instanceof String) {
				String key = (String) v.getTag();
				if (mBannerClickHelp == null)
					mBannerClickHelp = new BannerClickHelp(mySelf, mScreenWidth);
				// The tapped key is matched against every recommend entry; type 2 entries return
				// after their first match, while the other types keep looping.
				for (HomeRecommendInfo info : mRecommendResponse.m_recommendList) {
					if (info.m_recommendType == 2) {
						PopularizeInfo act = (PopularizeInfo) info.m_info;
						if (act.main_view_logo.equals(key)) {
							// Module types 1, 2, 4, 8, 9 and 10 go to BannerClickHelp, 6 and 7
							// open fixed screens, and any other type does nothing.
							switch (act.module_type) {
							case 1:
							case 2:
							case 4:
							case 8:
							case 9:
							case 10:
								mBannerClickHelp.onPopularizeItemClick(v, act);
								return;
							case 6:
								Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, MvHomeActivity.class);
								return;
							case 7:
								Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, DailyStarAct.class);
								return;
							default:
								return;
							}
						}
					} else if (info.m_recommendType == 3) {
						if (info.m_logo.equals(key)) {
							Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, DailyStarAct.class);
						}
					} else if (info.m_recommendType == 1) {
						if (info.m_logo.equals(key)) {
							AdRecommendInfo ad = (AdRecommendInfo) info.m_info;
							String url = ad.m_url;
							// An empty URL is ignored; any other URL is handed to the system with
							// ACTION_VIEW.
							if (url == null || "".equals(url))
								return;
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							startActivity(intent);
						}
					} else if (info.m_recommendType == 4) {
						if (info.m_logo.equals(key)) {
							// The special-topic fields are copied into a HomeSubjectInfo and
							// passed to SubjectAct under the "subjectExtra" key.
							HomeSubjectInfo subj = new HomeSubjectInfo();
							SpecialRecommendInfo special = (SpecialRecommendInfo) info.m_info;
							subj.m_special_id = special.m_specialID;
							subj.m_special_info = special.m_specialInfo;
							subj.m_special_logo = special.m_specialLogo;
							subj.m_special_name = special.m_specialName;
							Intent intent = new Intent(HomeActivity.this, SubjectAct.class);
							intent.putExtra("subjectExtra", subj);
							startActivity(intent);
						}
					} else if (info.m_recommendType == 5) {
						if (info.m_logo.equals(key)) {
							UserRecommendInfo user = (UserRecommendInfo) info.m_info;
							Bundle extra = new Bundle();
							extra.putString("key_user_id", user.m_userID);
							Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, SpaceUserHomeActivity.class, extra);
						}
					} else if (info.m_recommendType == 6) {
						if (info.m_logo.equals(key)) {
							WorksRecommendInfo work = (WorksRecommendInfo) info.m_info;
							Bundle bundle = new Bundle();
							bundle.putString("key_user_id", work.m_userID);
							bundle.putString("key_works_id", work.m_worksID);
							bundle.putString("key_media_code", work.m_mediaCode);
							bundle.putString("key_works_media_url", work.m_worksMediaUrl);
							Home.getInstance(mySelf).startWorksPlayActivity(mySelf, bundle);
						}
					} else if (info.m_recommendType == 7) {
						if (info.m_logo.equals(key)) {
							MvRecommendInfo mv = (MvRecommendInfo) info.m_info;
							Bundle bundle = new Bundle();
							bundle.putString("mv_name", mv.m_mediaName);
							bundle.putString("mv_url", mv.m_mediaUrl);
							Home.getInstance(HomeActivity.this).getHomeView()
									.appShowWindow(HomeActivity.this, MvPlayActivity.class, bundle);
						}
					} else if (info.m_recommendType == 8) {
						if (info.m_logo.equals(key)) {
							Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, MvHomeActivity.class);
						}
					}
				}
			}
			break;
		case R.id.home_bar_text:
			Home.getInstance(HomeActivity.this).getHomeView().appShowWindow(mySelf, NotifyCenterAct.class);
			break;
		case R.id.home_bar_user:
			Home.getInstance(HomeActivity.this).getHomeView().appShowWindowOnLogin(mySelf, SpaceHomeActivity.class);
			break;
		case R.id.home_bottom_btn:
			Home.getInstance(HomeActivity.this).getHomeView().appShowWindow(mySelf, SingHomeNewActivity.class);
			break;
		case R.id.viewflow_imgbg:
			Home.getInstance(HomeActivity.this).getHomeView().appShowWindow(mySelf, ActivityHomeActivity.class);
			break;
		}
	}

	@Override
	public void onHttpRespondContent(int what, int errCode, String content) {
		// The progress view is hidden first for every command, whatever the outcome.
		CommonUI.hideProgressView();

		if (what == KalaOKProtocol.CMD_NEW_HOME) {
			// parseWorksData updates boardRsp and the page fields even when the user has moved to
			// another tab; only the redraw is limited to the matching tab.
			int error = parseWorksData(content, false);
			if (error == 0) {
				try {
					// A body identical to the cache is skipped entirely; a new body redraws the
					// list only if the new tab is still active, and is saved as the cache either
					// way, with save failures ignored.
					if (content.equals(m_fileOnlyNew)) {

					} else {
						if (m_currentFlag.equals(S_NEW)) {
							refreshMainBoardList(boardRsp.m_boardList);
						}
						AppTools.saveWorksCacheFile(content, "works_only_day");
					}
				} catch (IOException e) {

				}
			}
		} else if (what == KalaOKProtocol.CMD_HOT_HOME) {
			int error = parseWorksData(content, false);
			if (error == 0) {
				try {
					// Same handling as the new list, saved under the hot list's cache name.
					if (content.equals(m_fileOnlyHot)) {
					} else {
						if (m_currentFlag.equals(S_HOT)) {
							refreshMainBoardList(boardRsp.m_boardList);
						}
						AppTools.saveWorksCacheFile(content, "works_only_week");
					}
				} catch (IOException e) {

				}
			}
		} else if (what == KalaOKProtocol.CMD_SEARCH_HOME) {
			int error = parseWorksData(content, true);
			if (error == 0) {
				if (boardRsp.result == 0) {
					try {
						if (content.equals(m_fileOnlySearch)) {

						} else {
							// Results redraw only in search mode with at least one item; an empty
							// result only toasts, and the body is cached in both cases.
							if (m_currentFlag.equals(S_VALUE) && boardRsp.m_boardList.size() > 0) {
								refreshMainBoardList(boardRsp.m_boardList);
							} else if (boardRsp.m_boardList.size() <= 0) {
								Toast.makeText(mySelf, "\u984d\u6ef4\u4e2a\u795e\uff0c\u627e\u4e0d\u5230\u561e~~.", 200).show();
							}
							AppTools.saveWorksCacheFile(content, "works_only_home_search");
						}
					} catch (IOException e) {

					}
				}
			}
		} else if (what == KalaOKProtocol.CMD_SUBJECT_HOME) {// 获取当期专区
			// Subject data goes through the handler, which waits for the list adapter before it
			// attaches the data.
			int error = parseSubject(content);
			if (error == 0) {
				Message message = Message.obtain();
				message.what = MESSAGE_ID;
				handler.sendMessage(message);
			}
		} else if (what == KalaOKProtocol.CMD_UNREAD_HOME || what == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT) {
			// 查询是否有未读信息
			super.onHttpRespondContent(what, errCode, content);
			if (what == KalaOKProtocol.CMD_UNREAD_HOME) {
				if (mUserUnread != null && mUserUnread.count > 0) {
					mMainLayout.findViewById(R.id.home_bar_warn).setVisibility(View.VISIBLE);
				} else {
					mMainLayout.findViewById(R.id.home_bar_warn).setVisibility(View.GONE);
				}
			}
			// 查询公告
			if (what == KalaOKProtocol.CMD_UNREAD_HOME) {
				// A positive mWarn[1] asks for system notices for a non-null user; otherwise the
				// title text is cleared.
				if (menuAdapter.mWarn[1] > 0) {
					String userID = Home.getInstance(this).getHomeModel().getUserId();
					if (userID != null) {
						Home.getInstance(HomeActivity.this).getHomeInterface()
								.postGeneralCommand(this, KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY, userID, this);
					}
				} else {
					mTitleName.setText("");
				}
			}

		} else if (KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY == what) {
			QueryNotifyResponsePackage value = new QueryNotifyResponsePackage();
			int error = JSONParser.parse(content, value);
			if (error != 0) {
				CommonUI.showThreadHintShort(HomeActivity.this, getString(R.string.network_load_fail));
			} else if (value.result == 0) {
				String titleName = "";
				// Takes at most mWarn[1] notices, bounded by the list size, each followed by
				// thirteen newlines; e.g. mWarn[1] 3 with 2 notices yields 2 entries.
				for (int i = 0; i < menuAdapter.mWarn[1]; i++) {
					if (i < value.m_notify_list.size()) {
						NotifyUnit nu = value.m_notify_list.get(i);
						titleName += (nu.m_content + "\n\n\n\n\n\n\n\n\n\n\n\n\n");
					}
				}
				mTitleName.setText(titleName);
			} else {
				CommonUI.showThreadHintShort(HomeActivity.this, getString(R.string.network_load_fail));
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_BOARD_LOGO_LIST) {
			// The last "star_day" entry supplies the daily-star icon, loaded with its BoardLogo as
			// tag so a late arrival goes to onLoaded's BoardLogo branch; a bitmap returned at once
			// is joined with the background here.
			QueryBoardLogoListResponsePackage rsp = new QueryBoardLogoListResponsePackage();
			int error = JSONParser.parse(content, rsp);

			if (error == 0 && rsp.result == 0) {
				AsyncLoadImage m_load = AsyncLoadImage.getAysncLoadImageInstance(mySelf);
				BoardLogo dailyStarLogo = null;
				for (BoardLogo logo : rsp.m_boardList) {
					if ("star_day".equals(logo.m_type)) {
						dailyStarLogo = logo;
					}
				}
				if (dailyStarLogo != null) {
					Bitmap bit = m_load.load(AppTools.getTagImageUrl(dailyStarLogo.m_logo, 1), dailyStarLogo, 0, 0,
							this);
					bit = getDailyStarLogo(bit, false);
					if (bit != null) {
						// A non-null composite means the background has arrived, and
						// mDailyStarInfo is always set before the background can be stored, so its
						// key is available here.
						mPopularizeLogo.put(mDailyStarInfo.m_logo, bit);
						initPopularizeLogos();
					}
				}
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_HOME_RECOMMEND) {
			int error = parseRecommend(content);
			if (error == 0) {
				if (mRecommendResponse.m_recommendList != null && mRecommendResponse.m_recommendList.size() > 0) {
					orderListByProvince();
				} else {
					Toast.makeText(mySelf, "暂时无法获取活动信息", 200).show();
				}
			}
		}
	}

	/**
	 * 加载推广图片
	 */
	private void orderListByProvince() {
		loadBannerImg();
	}

	/**
	 * 加载每日之星及推广信息的图片
	 */
	private void loadBannerImg() {
		// Gives up when no recommend response exists.
		if (mRecommendResponse == null || mRecommendResponse.m_recommendList.size() < 0) {
			return;
		}
		AsyncLoadImage m_load = AsyncLoadImage.getAysncLoadImageInstance(mySelf);
		// Each entry raises mLogosCount and appends its key to m_key even when the image is not
		// yet loaded; pending images arrive in onLoaded under the same String tag.
		for (HomeRecommendInfo info : mRecommendResponse.m_recommendList) {
			if (info.m_recommendType == 2) {
				PopularizeInfo act = (PopularizeInfo) info.m_info;
				mLogosCount++;
				String logoUrl = act.main_view_logo;
				Log.i("info", "" + logoUrl);
				m_key.add(logoUrl);
				Bitmap bitmap = m_load.load(logoUrl, logoUrl, 0, 0, this);
				if (bitmap != null && !mPopularizeLogo.containsKey(logoUrl)) {
					mPopularizeLogo.put(logoUrl, bitmap);
				}
			} else {
				mLogosCount++;
				m_key.add(info.m_logo);
				Log.i("info", info.m_logo);
				if (info.m_recommendType == 3) {
					// The type 3 entry is remembered as the daily star; its own image becomes the
					// composite's background.
					mDailyStarInfo = info;
				}
				Bitmap bitmap = m_load.load(info.m_logo, info.m_logo, 0, 0, this);
				if (bitmap != null && !mPopularizeLogo.containsKey(info.m_logo)) {
					if (info.m_recommendType == 3) {
						bitmap = getDailyStarLogo(bitmap, true);
						if (bitmap != null) {
							mPopularizeLogo.put(info.m_logo, bitmap);
						}
					} else
						mPopularizeLogo.put(info.m_logo, bitmap);
				}
			}
		}
		// Tries to build right away, for the case where every image came back from the loader at
		// once.
		initPopularizeLogos();
	}

	/**
	 * 将每日之星的头像与背景合成一张图片，两者都已加载时才返回结果
	 */
	private Bitmap getDailyStarLogo(Bitmap bit, boolean isBg) {
		// Stores whichever piece arrived and returns a composite only when both the background and
		// the icon are held; otherwise it returns null.
		if (bit == null)
			return null;
		if (isBg) {
			mDailyStarBg = bit;
			if (mDailyStarIcon == null)
				return null;
		} else {
			mDailyStarIcon = bit;
			if (mDailyStarBg == null)
				return null;
		}
		if (mDailyStarBg != null && mDailyStarIcon != null) {
			// 生成合成后的图片的宽度
			int width = mDailyStarBg.getWidth();
			// 生成合成后的图片的高度
			int height = mDailyStarBg.getHeight();
			// 生成合成后的Bitmap对象
			Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			Matrix matrix = new Matrix();
			// The icon is cropped to a top square and scaled so its width is 14/19 of the
			// background height; e.g. a 300x190 background and a 280x280 icon give 140 px and a
			// 0.5 scale.
			int needWidth = mDailyStarBg.getHeight() * 14 / 19;
			float scaleWidth = ((float) needWidth) / mDailyStarIcon.getWidth();
			matrix.postScale(scaleWidth, scaleWidth);
			mDailyStar = Bitmap.createBitmap(mDailyStarIcon, 0, 0, mDailyStarIcon.getWidth(),
					Math.min(mDailyStarIcon.getWidth(), mDailyStarIcon.getHeight()), matrix, true);
			// The icon is centred and bottom-aligned (x = (300 - 140) / 2 = 80, y = 190 - 140 =
			// 50), then the background is drawn over it, so the icon shows only where the
			// background is transparent.
			canvas.drawBitmap(mDailyStar, (mDailyStarBg.getWidth() - mDailyStar.getWidth()) / 2,
					mDailyStarBg.getHeight() - needWidth, null);
			canvas.drawBitmap(mDailyStarBg, 0, 0, null);
			// 保存所有元素
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			return newBitmap;
		}
		return null;
	}

	private int parseRecommend(String content) {
		// Reuses one response object and returns -1 with a hint on a parse error or a non-zero
		// result.
		int error = 0;
		if (mRecommendResponse == null) {
			mRecommendResponse = new HomeRecommedResonpse();
		}
		error = JSONParser.parse(content, mRecommendResponse);
		if (error != 0 || mRecommendResponse.result != 0) {
			CommonUI.showHintShort(HomeActivity.this, getString(R.string.system_error));
			return -1;
		}
		return error;
	}

	@Override
	public void onException(int what, Exception e) {
		// Any request failure hides the progress view and shows a network-error hint.
		CommonUI.hideProgressView();
		CommonUI.showHintShort(HomeActivity.this, getResources().getString(R.string.net_error));
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// String tags are banner keys; any other tag is the daily-star BoardLogo or a list row's
		// image.
		if (tag == null)
			return;
		if (tag instanceof String) {
			// A failed banner image is dropped from the map and the key list, and the expected
			// count goes down, so the carousel can still be built from the rest.
			if (bitmap == null) {
				String key = (String) tag;
				if (mPopularizeLogo.containsKey(key)) {
					mPopularizeLogo.remove(key);
				}
				if (m_key.contains(key)) {
					m_key.remove(key);
				}
				mLogosCount--;
				initPopularizeLogos();
			} else {
				if (mDailyStarInfo == null)
					mPopularizeLogo.put((String)tag, bitmap);
				else if (((String) tag).equals(mDailyStarInfo.m_logo)) {
					Bitmap bit = getDailyStarLogo(bitmap, true);
					if (bit != null)
						mPopularizeLogo.put((String)tag, bit);
				} else {
					mPopularizeLogo.put((String) tag, bitmap);
				}
				Log.i("info", "size = "+mPopularizeLogo.size() + tag);
				initPopularizeLogos();
			}
		} else {
			// The icon arrived late; if the background is already held, the composite replaces the
			// daily-star entry.
			if (tag instanceof BoardLogo) {
				Bitmap bit = getDailyStarLogo(bitmap, false);
				if (bit != null) {
					mPopularizeLogo.put(mDailyStarInfo.m_logo, bit);
					initPopularizeLogos();
				}
			}
			// 将图片 显示到屏幕
			if (tag instanceof MainBoardInfo) {
				MainBoardInfo info = (MainBoardInfo) tag;
			}
			// The bitmap goes to the list view tagged with this object, either directly to an
			// ImageView or to the first child of a FrameLayout.
			View v = mListView.findViewWithTag(tag);
			View child = null;
			if (v instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) mListView.findViewWithTag(tag);
				if (frame != null)
					child = (ImageView) frame.getChildAt(0);
			} else if (v instanceof ImageView) {
				child = v;
			}
			if (child != null && child instanceof ImageView) {
				setVisible(child, View.VISIBLE);
				((ImageView) child).setImageBitmap(bitmap);
			}
		}
	}

	private void setVisible(View view, int visibility) {
		// Returns at once for a null view or an unchanged visibility; only VISIBLE is applied.
		if (view == null || view.getVisibility() == visibility)
			return;
		if (mAnimationIn == null)
			mAnimationIn = AnimationUtils.loadAnimation(mySelf, R.anim.alpha_in_home);
		if (visibility == View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	protected void showDialog() {
		// Returns early while an update dialog is showing, so repeated calls do not stack dialogs.
		if (updateDialog != null && updateDialog.isShowing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(this, R.layout.update_dialog_item);
		// The description is split on ";" into numbered lines, e.g. "a;b" gives "1、a" and "2、b".
		String versions[] = version_data.split(";");
		int j = versions.length;
		for (int i = 0; i < j; i++) {
			dialogAdapter.add((i + 1) + "、" + versions[i]);
		}
		ListView dialogListView = (ListView) LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
		dialogListView.setAdapter(dialogAdapter);
		updateDialog = builder.setTitle("版本更新(" + version_code + "):").setView(dialogListView)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateVersion(version_url);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 取消按钮
					public void onClick(DialogInterface dialog, int which) {
						dialogDismiss();
					}
				}).create();
		updateDialog.show();

	}

	/**
	 * 下载并更新APK文件
	 */
	protected void updateVersion(String url) {
		// Closes any prompt, shows a non-cancelable progress dialog, and starts the download into
		// "mobile.zip", with progress and the result reported back to handler.
		dialogDismiss();
		showProgress();
		downUtils = new AppFileDownUtils(this, handler, url, "mobile.zip");
		downUtils.start();
	}

	ProgressDialog m_dialogProgress;

	public void hideProgress() {
		if (m_dialogProgress != null) {
			m_dialogProgress.dismiss();
			m_dialogProgress = null;
		}
	}

	public void onProgressChange(int position) {
		// Ignores progress when no progress dialog is showing.
		if (m_dialogProgress == null || !m_dialogProgress.isShowing()) {
		} else {
			m_dialogProgress.setMax(100);
			m_dialogProgress.setProgress(position);
		}
	}

	public void showProgress() {
		m_dialogProgress = new ProgressDialog(HomeActivity.this);
		m_dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_dialogProgress.setTitle("更新版本");
		m_dialogProgress.setIcon(R.drawable.logo_notification);
		m_dialogProgress.setMessage("正在为您更新,请稍后...");
		m_dialogProgress.setMax(100);
		m_dialogProgress.setProgress(0);
		m_dialogProgress.setIndeterminate(false);
		m_dialogProgress.setCancelable(false);
		m_dialogProgress.show();
	}

	/**
	 * Receives download progress, completion and failure messages, as well as the subject-data
	 * retry posted by onHttpRespondContent.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AppFileDownUtils.MSG_DOWNING:
				// 更新apk文件下载进度
				int position = msg.arg1;
				// A progress value of 0 is skipped.
				if (position != 0) {
					onProgressChange(position);
				}
				break;
			case AppFileDownUtils.MSG_FINISH:
				String filePath = msg.obj.toString();
				// The downloaded file path must be non-empty and must exist; otherwise the
				// progress dialog closes and a failure message is shown.
				if (filePath == null || "".equals(filePath)) {
					hideProgress();
					CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
					return;
				}
				File saveFilePath = new File(filePath);
				if (!saveFilePath.exists()) {
					hideProgress();
					CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the file as an Android package archive in a new task, which starts the
				// system installer.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(saveFilePath), "application/vnd.android.package-archive");
				startActivity(intent);
				hideProgress();
				break;
			case AppFileDownUtils.MSG_FAILURE:
				hideProgress();
				CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
				break;
			case MESSAGE_ID:
				// Until the adapter exists, the same message is reposted every 2000 ms; onDestroy
				// removes any pending one.
				if (mHomeNewAdapter == null) {
					// 该处进行事件的等待
					Message message = Message.obtain();
					message.what = MESSAGE_ID;
					sendMessageDelayed(message, 2000);
				} else {
					mHomeNewAdapter.setSubjectData(mHomeSubject.m_works_special);
					mHomeNewAdapter.notifyDataSetChanged();
				}
			}
		}

		;
	};

	protected void dialogDismiss() {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
	}

	private BroadcastReceiver m_netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a lost connection produces a toast; reconnecting is silent.
			if (!CommonTools.isNetOn(context)) {
				Toast.makeText(context, "爱唱K网络连接断开,请检查网络", 1000).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Undoes createView's receiver registration and any pending subject retry, drops the
		// daily-star bitmaps, and clears the shared image loader before the parent teardown.
		unregisterReceiver(m_netReceiver);
		handler.removeMessages(MESSAGE_ID);
		mDailyStar = null;
		mDailyStarBg = null;
		mDailyStarIcon = null;
		AsyncLoadImage.getAysncLoadImageInstance(HomeActivity.this).clear();
		super.onDestroy();
	}

	public ListView getListView() {
		return mListView;
	}
}
