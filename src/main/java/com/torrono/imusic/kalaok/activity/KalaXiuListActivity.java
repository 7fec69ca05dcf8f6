/*
 * Shows one K-song leaderboard chosen by the KEY_KALAXIU_FLAG intent extra: a person board (hot,
 * new or flowers) or a works list (hot, random, or by category tab). On the first onResume it
 * reads the flag and cached response text, finds the views and sets listeners. Each later resume
 * re-issues the page-1 queries, first showing the cached copy. Every network reply comes back
 * through onHttpRespondContent or onException and is dispatched by command id. Replies are parsed
 * into m_boardWorksRsp or m_boardPsersonalRsp, which feed the adapters. m_currentPage is the
 * shared paging cursor: onScroll advances it, and the parsers and onException set it back to the
 * last confirmed page.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.KaLaXiuHomeAdapter;
import com.torrono.imusic.kalaok.adapter.KaLaXiuHomeLvAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserRankingResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksTypeResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserBoardInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.WorksType;

import java.io.IOException;
import java.util.ArrayList;

/**
 * @说明: K啦秀的列表 <br>
 *        人榜：K歌达人榜、最佳新人榜、最佳人气榜 <br>
 *        作品：最热作品榜、随便看看、作品分类 <br>
 *
 */
public class KalaXiuListActivity extends BaseActivity implements
		OnHttpPostListener, AsyncLoadImage.CallBack, View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Key of the intent extra whose value is one of the flag strings below; initData copies it
	 * into m_currentPageFlag.
	 */
	public static final String KEY_KALAXIU_FLAG = "key_kalaxiu_flag";
	public static final String KEY_KALAXIU_PERSON_HOT = "key_kalaxiu_person_hot";
	public static final String KEY_KALAXIU_PERSON_NEW = "key_kalaxiu_person_new";
	public static final String KEY_KALAXIU_PERSON_FLOWERS = "key_kalaxiug_person_flowers";
	public static final String KEY_KALAXIU_WORK_HOT = "key_kalaxiu_work_hot";
	public static final String KEY_KALAXIU_WORK_RAN = "key_kalaxiu_work_ran";

	/** 作品分类标识 */
	public static final String KEY_KALAXIU_WORK_CLASSIFY = "key_kalaxiu_work_classify";
	/** 作品列表 */
	ListView m_worksList;
	/** 人榜列表 */
	ListView m_psersonalList;

	/**
	 * Built anew when page 1 arrives and appended to for later pages, so they stay null until a
	 * first non-empty page is shown.
	 */
	KaLaXiuHomeAdapter m_worksAdapter;
	KaLaXiuHomeLvAdapter m_personalAdapter;

	/**
	 * Last parsed responses; page_code and pageCode act as the last confirmed page, which onScroll
	 * and onException compare against m_currentPage.
	 */
	QueryMainBoardListResponsePackage m_boardWorksRsp;
	QueryUserBoardListResponsePackage m_boardPsersonalRsp;
	/**
	 * Default used when the intent has no extras; initData overwrites it whenever extras exist.
	 */
	String m_currentPageFlag = KEY_KALAXIU_PERSON_HOT;

	/**
	 * Set in initData from the cache for the current flag and replaced by each newer page-1 reply,
	 * so an unchanged reply can be spotted with equals.
	 */
	String m_cacheFile;

	/** 异步加载类 */
	AsyncLoadImage m_load;
	/**
	 * Screen size in pixels; the width sizes adapter rows, category tabs and the own-avatar view.
	 */
	int m_displayWidth;
	int m_displayHeight;
	// 像素密度
	float m_density;

	/**
	 * Read once in initData; paging and item clicks reuse it.
	 */
	String m_userID;
	// 当前页
	int m_currentPage = 1;

	/**
	 * Lets onResume run setup only once, since onCreate only sets the layout and reads the screen
	 * metrics.
	 */
	boolean m_isFristCreate = false;

	/** 作品组件父类 */
	LinearLayout m_typeOptions;
	/** 作品分类列表 */
	ArrayList<WorksType> m_typeList;
	/** 作品分类Code */
	String m_typeCode;
	/** 是否获取过作品分类 */
	boolean m_isGetTypes = false;
	/**
	 * Index of the highlighted category tab; starts at 0 to match the tab refreshWorksType
	 * highlights first.
	 */
	private int m_typePositon = 0;
	
	/**
	 * 是否调用过onPause函数
	 */
	boolean m_isOnPause = false;
	
	 /**
	  * Last scroll window from onScroll; onScrollStateChanged uses it to pick the rows whose
	  * images to load when scrolling stops.
	  */
	 int m_firstVisibleItem;
     int m_visibleItemCount;
     int m_totalItemCount;
     int m_preVisibleItemCount;
	 int m_preFirstVisibleItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kalaxiu_home);
		m_isFristCreate = true;
		
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's size and density.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_displayWidth = dm.widthPixels;
		m_displayHeight = dm.heightPixels;

		// 设置像素密度
		m_density = dm.density;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports entry under the same id that onPause reports as exit, so each visible period is
		// bracketed.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10003");
		
		// Cleared before any query so the m_isOnPause guards in the query methods let requests
		// out.
		m_isOnPause = false;
		
		// Order matters: initData sets the flag and cache, initView finds the lists the branches
		// below touch, and initListener wires the header clicks.
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
		}

		// Person boards send numeric type 0 (hot), 1 (new) or 2 (flowers); works boards send "all"
		// or "random_look". Ranking is needed only for the hot and flowers headers.
		if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {
			PlayerInfo playerInfo = Home.getInstance(this).getHomeModel()
					.getPlayerInfo();
			// Without cached player info it is fetched first; its reply calls queryRanking, so the
			// ranking is requested either way.
			if (playerInfo == null) {
				queryUserPlayInfo();
			} else {
				queryRanking();
			}
			// Only page 1 is reloaded on resume; after paging, the list keeps what it already
			// holds.
			if (m_currentPage == 1) {
				queryBoardUserListDelay(0, m_userID, m_currentPage);
			}

		} else if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)) {

			hidePersonalLayout();
			if (m_currentPage == 1) {
				queryBoardUserListDelay(1, m_userID, m_currentPage);
			}

		} else if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {

			hidePersonalLayout();
			m_worksList.setVisibility(View.VISIBLE);
			m_psersonalList.setVisibility(View.GONE);
			if (m_currentPage == 1) {
				queryBoardWorksListDelay("all", m_userID, m_currentPage);
			}

		} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {

			hidePersonalLayout();
			m_worksList.setVisibility(View.VISIBLE);
			m_psersonalList.setVisibility(View.GONE);
			if (m_currentPage == 1) {
				queryBoardWorksListDelay("random_look", m_userID, m_currentPage);
			}

		} else if (KEY_KALAXIU_WORK_CLASSIFY.equals(m_currentPageFlag)) {
			hidePersonalLayout();
			m_worksList.setVisibility(View.VISIBLE);
			m_psersonalList.setVisibility(View.GONE);
			// Categories are fetched once; the reply builds the tabs and loads the first one.
			if (!m_isGetTypes) {
				queryWorksType();
			}
		} else if (KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)) {
			PlayerInfo playerInfo = Home.getInstance(this).getHomeModel()
					.getPlayerInfo();
			if (playerInfo == null) {
				queryUserPlayInfo();
			} else {
				queryRanking();
			}
			if (m_currentPage == 1) {
				queryBoardUserListDelay(2, m_userID, m_currentPage);
			}

		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Set after super so later replies or callbacks skip the requests guarded by this flag.
		m_isOnPause = true;
		
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10003");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initData() {

		m_userID = Home.getInstance(this).getHomeModel().getUserId();

		// If extras exist but lack the key, getString gives null and none of the flag branches
		// below match.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_currentPageFlag = bundle.getString(KEY_KALAXIU_FLAG);
		}
		// Each board reads its cache under a fixed name, and onHttpRespondContent saves under the
		// same names; the category page has no branch, so its cache stays null.
		if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {

			// A failed read is ignored and m_cacheFile stays null, so page 1 simply waits for the
			// network.
			try {
				m_cacheFile = AppTools.getWorksCacheFile("personal_hot");
			} catch (IOException e) {

			}
			CommonUI.setTextViewString(this, R.id.tv_kalaxiu_home_title,
					"K歌达人榜");
		}

		if (KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)) {

			try {
				m_cacheFile = AppTools.getWorksCacheFile("personal_flowers");
			} catch (IOException e) {

			}
			CommonUI.setTextViewString(this, R.id.tv_kalaxiu_home_title,
					"最佳人气榜");
		}

		if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)) {

			try {
				m_cacheFile = AppTools.getWorksCacheFile("personal_new");
			} catch (IOException e) {

			}
			CommonUI.setTextViewString(this, R.id.tv_kalaxiu_home_title,
					"最佳新人榜");
		}

		if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {

			try {
				m_cacheFile = AppTools.getWorksCacheFile("works_only_hot");
			} catch (IOException e) {

			}
			CommonUI.setTextViewString(this, R.id.tv_kalaxiu_home_title,
					"最热作品榜");
		}

		if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {

			try {
				m_cacheFile = AppTools.getWorksCacheFile("works_week_hot");
			} catch (IOException e) {

			}
			CommonUI.setTextViewString(this, R.id.tv_kalaxiu_home_title,
					"随便看看");
		}

		// Shared loader handed to both adapters and used directly for the own avatar and visible
		// rows.
		m_load = AsyncLoadImage.getAysncLoadImageInstance(this);
	}

	protected void initView() {

		m_worksList = (ListView) findViewById(R.id.lv_kalaxiu_home);
		m_psersonalList = (ListView) findViewById(R.id.lv_kalaxiu_personal_list);
		m_typeOptions = (LinearLayout) findViewById(R.id.layout_lable);

	}

	protected void initListener() {

		// The menu icon acts as back; the "mine" block opens SpaceHomeActivity through
		// appShowWindowOnLogin.
		CommonUI.setViewOnClick(this, R.id.iv_app_menu, this);
		CommonUI.setViewOnClick(this, R.id.layout_kalaxiu_personal_mine, this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_app_menu:
			onBackPressed();
			break;
		case R.id.layout_kalaxiu_personal_mine:
			Home.getInstance(this).getHomeView().appShowWindowOnLogin(this, SpaceHomeActivity.class);
			break;
		}
	}

	/**
	 * Hides the own-ranking header strip, which only the hot and flowers person boards fill in.
	 */
	protected void hidePersonalLayout() {

		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_tag_1, false);
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_mine, false);
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_tag_2, false);
	}

	protected void showPersonalLayout() {

		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_tag_1, true);
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_mine, true);
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_tag_2, true);
	}

	/**
	 * Swaps the works list for the person container; hidePersonalView reverses it.
	 */
	protected void showPersonalView() {

		CommonUI.setViewVisable(this, R.id.lv_kalaxiu_home, false);
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_home_personal, true);
	}

	protected void hidePersonalView() {

		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_home_personal, false);
		CommonUI.setViewVisable(this, R.id.lv_kalaxiu_home, true);
	}

	/**
	 * Sends the request only for a logged-in user with a non-empty id while not paused; the
	 * progress view stays until a reply or exception hides it.
	 */
	protected void queryUserPlayInfo() {

		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String userID = userInfo.m_user_id;
			if (userID != null && !"".equals(userID)&&!m_isOnPause) {
				CommonUI.showProgressView(this);
				Home.getInstance(this).getHomeInterface()
						.queryPlayerInfo(this, userID, this);
			}
		}
	}

	/**
	 * 获取排名
	 */
	protected void queryRanking() {

		// Nothing is sent without a user id. order_type is 0 by default and 2 for the flowers
		// board, the same numbers the person board queries use.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (userID != null) {
			int order_type = 0;
			if (KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)) {
				order_type = 2;
			}

			Home.getInstance(this).getHomeInterface()
					.postHotList(this, userID, order_type, this);
		}
	}

	protected void queryBoardWorksListDelay(String type, String userID,
			int pageCode) {

		// Only the first page shows the cached copy before the network request goes out.
		// m_cacheFile holds the cached response text, not a path, so it is parsed directly. A
		// resume after paging does not call this, so the current page is not appended twice.
		if (m_currentPage == 1) {
			// Creates the holder so the refresh below has an object to read; refreshBoardWorksList
			// returns early if its list is null or empty.
			if (m_boardWorksRsp == null) {
				m_boardWorksRsp = new QueryMainBoardListResponsePackage();
			}
			if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)
					&& m_cacheFile != null) {
				parseWorksList(m_cacheFile);
			} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)
					&& m_cacheFile != null) {
				parseWorksList(m_cacheFile);
			}
			refreshBoardWorksList(m_boardWorksRsp.m_boardList);
		}
		// The network request is sent on every call, cache or not.
		queryBoardWorksList(type, userID, pageCode);
	}

	protected void queryBoardUserListDelay(int type, String userID, int pageCode) {
		// parseUserList(null) returns -1 without touching the holder, so with no cache the refresh
		// sees an empty package.
		if (m_currentPage == 1) {
			if (m_boardPsersonalRsp == null) {
				m_boardPsersonalRsp = new QueryUserBoardListResponsePackage();
			}
			parseUserList(m_cacheFile);
			refreshBoardUserList(m_boardPsersonalRsp.boardUserList);

		}
		queryBoardUserList(type, userID, pageCode);
	}

	protected void refreshBoardWorksList(ArrayList<MainBoardInfo> boardList) {

		// An empty or missing page is ignored, so a blank reply never replaces rows already shown.
		if (boardList == null || boardList.size() == 0) {
			return;
		}
		// Page 1 builds the adapter and attaches the item and scroll listeners; later pages only
		// append.
		if (m_currentPage == 1) {
			m_worksAdapter = new KaLaXiuHomeAdapter(this,
					R.layout.activity_kalaxiu_home_scan_item, m_displayWidth,
					boardList, m_load, this);
			m_worksAdapter.setLoadImage(true);
			m_worksList.setAdapter(m_worksAdapter);

			m_worksList.setOnItemClickListener(m_gridViewOnItemClickListener);
			m_worksList.setOnScrollListener(this);
		} else {
			m_worksAdapter.addBoardList(boardList);
		}
	}

	protected void queryBoardUserList(int type, String userID, int pageCode) {

		// Asks for 20 rows per page; the reply is handled in onHttpRespondContent.
		Home.getInstance(this).getHomeInterface()
				.queryUserBoardList(this, userID, type, pageCode, 20, this);
	}

	protected void queryBoardWorksList(String type, String userID, int pageCode) {

		// Same page size of 20 as the person boards.
		Home.getInstance(this).getHomeInterface()
				.queryMainBoard(this, type, pageCode, 20, this);
	}

	protected void refreshBoardUserList(ArrayList<UserBoardInfo> userList) {

		if (userList == null || userList.size() == 0) {
			return;
		}
		// Re-finds the list if it is still null when a reply arrives.
		if (m_psersonalList == null)
			m_psersonalList = (ListView) findViewById(R.id.lv_kalaxiu_personal_list);
		if (m_currentPage == 1) {

			// The adapter also gets the page flag and this activity, which is the loader's
			// callback.
			m_personalAdapter = new KaLaXiuHomeLvAdapter(this,
					R.layout.activity_kalaxiu_home_personal_item,
					m_displayWidth, userList, m_currentPageFlag, m_load, this);
			m_personalAdapter.setLoadImage(true);
			m_psersonalList.setAdapter(m_personalAdapter);

			m_psersonalList.setOnItemClickListener(m_personalListItemClick);
			m_psersonalList.setOnScrollListener(this);
		} else {
			m_personalAdapter.addUserList(userList);
		}

	}

	/**
	 * Fills the own-ranking header: sex icon, avatar and nickname come from the user info; grade,
	 * rank and the experience or flower count come from the player info.
	 */
	protected void refreshRanking(int ranking) {

		PlayerInfo playerInfo = Home.getInstance(this).getHomeModel()
				.getPlayerInfo();
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();

		if (userInfo != null) {
			String sex = userInfo.m_sex;

			// Only "m" or "male" gets the male icon; any other value, including null, gets the
			// female one.
			if ("m".equals(sex) || "male".equals(sex)) {

				CommonUI.setViewBackground(this,
						R.id.iv_kalaxiu_personal_mine_sex,
						R.drawable.zone_message_male);

			} else {
				CommonUI.setViewBackground(this,
						R.id.iv_kalaxiu_personal_mine_sex,
						R.drawable.zone_message_femal);
			}

			// 设置头像
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.zone_opus_photo);
			// Avatar side = placeholder width minus screenWidth*8/480, using integer math. For
			// example, a 720 px screen subtracts 12, so a 100 px placeholder gives 88.
			int width = bitmap.getWidth()-(m_displayWidth*8/480);
			ImageView headImage = (ImageView) findViewById(R.id.iv_kalaxiu_personal_mine_head);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage
					.getLayoutParams();
			params.height = width;
			params.width = width;
			// The tag lets onLoaded find this view with findViewWithTag when the loader delivers
			// the image for userInfo.
			headImage.setTag(userInfo);

			// A non-null result is shown at once; any bitmap delivered later for the same tag is
			// applied in onLoaded.
			bitmap = m_load.load(userInfo.m_logo, userInfo, 72, 72, this);
			if (bitmap != null) {
				headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

			CommonUI.setTextViewString(this, R.id.tv_kalaxiu_personal_mine_nickname,
					userInfo.m_nick_name);

		}

		if (playerInfo != null) {

			CommonUI.setTextViewString(this, R.id.tv_kalaxiu_personal_mine_grade,
					playerInfo.m_grade_name);
			CommonUI.setTextViewString(this, R.id.tv_kalaxiu_personal_mine_rank,
					ranking > 9999 ? "9999+" : String.valueOf(ranking));
			// The hot board shows experience; the flowers board shows the flower count and
			// relabels the field.
			if (m_currentPageFlag.equals(KEY_KALAXIU_PERSON_HOT)) {
				CommonUI
						.setTextViewString(
								this,
								R.id.iv_kalaxiu_personal_mine_exp,
								String.valueOf(playerInfo.m_exp_val));
			} else if (m_currentPageFlag.equals(KEY_KALAXIU_PERSON_FLOWERS)) {
				CommonUI.setTextViewString(this,
						R.id.iv_kalaxiu_personal_mine_exp,
						String.valueOf(playerInfo.m_flower_count));
				CommonUI.setTextViewString(this,
						R.id.iv_kalaxiu_personal_mine_exp_1,
						"鲜花：");
			}
		}
		
	}

	/**
	 * 根据作品类型获取作品列表
	 * @param pageCode
	 * @param typeCode
	 */
	protected void queryWorksByType(int pageCode, String typeCode) {

		// Skipped while paused, so no progress view is left up behind another screen.
		if(!m_isOnPause){
			CommonUI.showProgressView(this);

			Home.getInstance(this).getHomeInterface()
					.queryWorksByType(this, typeCode, pageCode, 20, this);
		}
	}

	/**
	 * 获取作品分类标签
	 */
	protected void queryWorksType() {
		if(!m_isOnPause){
			CommonUI.showProgressView(this);

			Home.getInstance(this).getHomeInterface()
					.queryWorksType(this, m_userID, this);
		}
	}

	/**
	 * 刷新作品类型
	 * 
	 * @param typeList
	 */
	protected void refreshWorksType(ArrayList<WorksType> typeList) {
		// A null list leaves m_isGetTypes false, so the next resume asks again.
		if(typeList!=null){
			m_isGetTypes = true;
	
			m_typeOptions.setBackgroundResource(R.drawable.home_title_background);
			
			m_typeList = typeList;
	
			// Each tab is 2/7 of the screen width; for example, 720 px gives 1440/7 = 205 px.
			int width = m_displayWidth * 2 / 7;
	
			int size = m_typeList.size();
			for (int i = 0; i < size; i++) {
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
						.inflate(R.layout.works_type_item, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params);
	
				WorksType type = m_typeList.get(i);
	
				if (type != null) {
	
					ImageView bgImage = (ImageView) layout
							.findViewById(R.id.iv_type_bg);
					ImageView tagImage = (ImageView) layout
							.findViewById(R.id.iv_type_tag);
					ImageView divImage = (ImageView) layout
							.findViewById(R.id.iv_type_div);
					TextView tv = (TextView) layout
							.findViewById(R.id.tv_type_name);
					tv.setText(type.m_typeName);
	
					// Only tab 0 keeps its highlight, and it starts the page-1 query. If the first
					// entry is null, no query is made until a tab is tapped.
					if (i != 0) {
	
						bgImage.setVisibility(View.GONE);
						tagImage.setVisibility(View.GONE);
	
					} else {
						m_currentPage = 1;
						m_typeCode = type.m_typeCode;
						queryWorksByType(1, m_typeCode);
					}
					if (i == size - 1) {
						divImage.setVisibility(View.GONE);
					}
					// The Integer index tag is what refreshTypeOptionsStatus passes to
					// findViewWithTag, which matches by equals.
					layout.setTag(i);
					layout.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// Passes the previously selected index so that tab can be
							// unhighlighted.
							Integer p = (Integer) v.getTag();
							m_currentPage = 1;
							refreshTypeOptionsStatus(p, m_typePositon);
	
						}
					});
	
					m_typeOptions.addView(layout);
				}
	
			}
		}

	}
	
	/***
	 * 选择相应位置监听事件
	 * @param positon
	 * @param prePosition
	 */
	protected void refreshTypeOptionsStatus(int positon, int prePosition) {

		if (m_typeList != null) {
			m_typePositon = positon;

			RelativeLayout layout = (RelativeLayout) m_typeOptions
					.findViewWithTag(positon);
			RelativeLayout layout_pre = (RelativeLayout) m_typeOptions
					.findViewWithTag(prePosition);
			// The index comes from a tab tag, so it stays inside m_typeList.
			WorksType type = m_typeList.get(positon);

			// Tapping the selected tab gives the same view for both, so it is hidden and shown
			// again, and page 1 reloads.
			if (layout != null && layout_pre != null && type != null) {

				CommonUI.setViewVisable(layout_pre, R.id.iv_type_bg, false);
				CommonUI.setViewVisable(layout_pre, R.id.iv_type_tag, false);

				CommonUI.setViewVisable(layout, R.id.iv_type_bg, true);
				CommonUI.setViewVisable(layout, R.id.iv_type_tag, true);

				m_currentPage = 1;
				m_typeCode = type.m_typeCode;
				
				// Empties the visible rows while the new category loads; its page-1 reply then
				// builds a fresh adapter.
				if(m_worksAdapter!=null){
					m_worksAdapter.clearBoardList();
				}

				queryWorksByType(m_currentPage, m_typeCode);
			}
		}

	}

	/**
	 * Returns 0 and moves m_currentPage to the server's page_code on success. On a failed later
	 * page it warns and steps back, so the next scroll retries. For example, if page 3 fails,
	 * m_currentPage goes 3→2 and page_code becomes 2, so onScroll asks for 3 again.
	 */
	protected int parseWorksList(String content) {

		if (content == null) {
			return -1;
		}
		if (m_boardWorksRsp == null) {
			m_boardWorksRsp = new QueryMainBoardListResponsePackage();
		}

		int error = JSONParser.parse(content, m_boardWorksRsp);
		if (error != 0 || m_boardWorksRsp.result != 0) {
			if (m_currentPage > 1) {
				CommonUI.showHintShort(this,
						getResources().getString(R.string.system_error));
				m_boardWorksRsp.page_code = --m_currentPage;
			}
			return -1;
		}
		m_currentPage = m_boardWorksRsp.page_code;

		return 0;
	}

	protected int parseUserList(String content) {

		if (content == null) {
			return -1;
		}
		// A new holder per parse, unlike the works parser, which reuses one; fields from an
		// earlier page never carry over.
		m_boardPsersonalRsp = new QueryUserBoardListResponsePackage();

		int error = JSONParser.parse(content, m_boardPsersonalRsp);
		if (error != 0 || m_boardPsersonalRsp.result != 0) {
			if (m_currentPage > 1) {
				CommonUI.showHintShort(this,
						getResources().getString(R.string.system_error));
				m_boardPsersonalRsp.pageCode = --m_currentPage;
			}
			return -1;
		}
		m_currentPage = m_boardPsersonalRsp.pageCode;

		return 0;
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {

		// Hidden for every reply, since any command may have shown it.
		CommonUI.hideProgressView();

		if (what == KalaOKProtocol.CMD_QUERY_MAIN_BOARD) {

			int error = parseWorksList(content);
			if (error == 0 && m_boardWorksRsp.result == 0) {

				try {
					// Only page 1 of the hot and random boards is cached. An unchanged reply
					// returns early because queryBoardWorksListDelay already showed that same
					// cached list.
					if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)
							&& m_currentPage == 1) {

						if (content.equals(m_cacheFile)) {
							return;
						}
						// Saved under the names initData reads back.
						AppTools.saveWorksCacheFile(content, "works_only_hot");
						m_cacheFile = content;
					} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)
							&& m_currentPage == 1) {

						if (content.equals(m_cacheFile)) {
							return;
						}
						AppTools.saveWorksCacheFile(content, "works_week_hot");
						m_cacheFile = content;
					}

					refreshBoardWorksList(m_boardWorksRsp.m_boardList);
				} catch (IOException e) {
					refreshBoardWorksList(m_boardWorksRsp.m_boardList);
				}
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_USER_BOARD_LIST) {

			int error = parseUserList(content);
			if (error == 0 && m_boardPsersonalRsp.result == 0) {

				try {
					if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)
							&& m_currentPage == 1) {

						// Unlike the works boards, an unchanged reply still refreshes, rebuilding
						// the page-1 adapter.
						if (!content.equals(m_cacheFile)) {
							AppTools.saveWorksCacheFile(content, "personal_hot");
							m_cacheFile = content;
						}
					} else if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)
							&& m_currentPage == 1) {

						if (!content.equals(m_cacheFile)) {
							AppTools.saveWorksCacheFile(content, "personal_new");
							m_cacheFile = content;
						}
					} else if (m_currentPageFlag
							.equals(KEY_KALAXIU_PERSON_FLOWERS)
							&& m_currentPage == 1
							&& !content.equals(m_cacheFile)) {

						AppTools
								.saveWorksCacheFile(content, "personal_flowers");
						m_cacheFile = content;
					}
					refreshBoardUserList(m_boardPsersonalRsp.boardUserList);

				} catch (IOException e) {
					refreshBoardUserList(m_boardPsersonalRsp.boardUserList);
				}
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_USER_RANKING) {

			QueryUserRankingResponsePackage rsp = new QueryUserRankingResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A failed ranking leaves the header as it was.
			if (error != 0 || rsp.result != 0) {
				// 获取排名失败
			} else {
				refreshRanking(rsp.rankNO);
			}

		} else if (KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what) {

			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {

				// Stored in the shared model so later resumes skip straight to queryRanking.
				Home.getInstance(this).getHomeModel().m_player_info = rsp.m_player_info;

				queryRanking();// 查询排名接口
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_WORKS_TYPE) {

			QueryWorksTypeResponsePackage rsp = new QueryWorksTypeResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0 || rsp.result != 0) {
				// 获取失败

			} else {
				refreshWorksType(rsp.m_typeList);
			}

		} else if (what == KalaOKProtocol.CMD_QUERY_WORKS_BY_TYPE) {

			// Category pages are never cached; a failed parse leaves the list as it is.
			int error = parseWorksList(content);
			if (error != 0) {
				// 获取失败
				return;
			}

			refreshBoardWorksList(m_boardWorksRsp.m_boardList);

		}

	}

	@Override
	public void onException(int what, Exception e) {
		// Page-1 failures change nothing. For later pages it warns and steps back when the cursor
		// is ahead of the last confirmed page. For example, if page 2 is confirmed and page 3
		// fails, m_currentPage goes 3→2 and the next scroll retries page 3.
		CommonUI.hideProgressView();

		if (m_currentPage > 1) {
			CommonUI.showHintShort(this,
					getResources().getString(R.string.net_error));
			if ((what == KalaOKProtocol.CMD_QUERY_USER_BOARD_LIST && m_currentPage > m_boardPsersonalRsp.pageCode)
					|| ((what == KalaOKProtocol.CMD_QUERY_MAIN_BOARD || what == KalaOKProtocol.CMD_QUERY_WORKS_BY_TYPE) && m_currentPage > m_boardWorksRsp.page_code)) {
				m_currentPage--;
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {

		// Searches the whole root layout for the view carrying the tag, and only sets the image
		// when that view is an ImageView.
		if (bitmap != null && tag != null) {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_kalaxiu_home);
			View layout = relativeLayout.findViewWithTag(tag);
			if (layout != null) {
				if (layout instanceof ImageView) {
					layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
					layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected AdapterView.OnItemClickListener m_gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Opens the player with the author, work id, media code and media URL of the tapped
			// row.
			MainBoardInfo info = (MainBoardInfo) m_worksAdapter
					.getItem(position);
			if (info != null) {
				// 跳到播放页
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", info.m_authorId);
				bundle.putString("key_works_id", info.m_workId);
				bundle.putString("key_media_code", info.m_mediaCode);
				bundle.putString("key_works_media_url", info.m_worksUrl);

				Home.getInstance(KalaXiuListActivity.this)
						.startWorksPlayActivity(KalaXiuListActivity.this,
								bundle);
			}
		}
	};

	protected AdapterView.OnItemClickListener m_personalListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Tapping your own row opens your own space; any other user opens their space with
			// that user's id.
			UserBoardInfo info = (UserBoardInfo) m_personalAdapter
					.getItem(position);
			if (info == null) {
				return;
			}
			String userID = info.userID;
			if (userID == null) {
				return;
			} else {
				String myUserID = Home.getInstance(KalaXiuListActivity.this).getHomeModel().getUserId();
				if (myUserID != null && myUserID.equals(userID)) {
					 Home.getInstance(KalaXiuListActivity.this).getHomeView().appShowWindow(KalaXiuListActivity.this, SpaceHomeActivity.class);
				} else {
					// 跳到个人空间
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", info.userID);
					 Home.getInstance(KalaXiuListActivity.this).getHomeView().appShowWindow(KalaXiuListActivity.this, SpaceUserHomeActivity.class,bundle);
				}

			}

		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
         
		// An empty list is ignored, so the saved window keeps its last non-empty values.
		if(totalItemCount>0){
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;
	
			// 是否滚动到最后一行
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
	
				if (KEY_KALAXIU_WORK_CLASSIFY.equals(m_currentPageFlag)) {
	
					// Category paging also stops at the server's page_count.
					if (m_currentPage <= m_boardWorksRsp.page_code
							&& m_currentPage < m_boardWorksRsp.page_count) {
						queryWorksByType(++m_currentPage, m_typeCode);
					}
				} else {
	
					// "user_ace" is only a default; worFlag is read only when isWork is set.
					String worFlag = "user_ace";
					int perFlag = 0;
					boolean isWork = false;
					if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {
						worFlag = "all";
						isWork = true;
					} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
						worFlag = "random_look";
						isWork = true;
					} else if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {
						perFlag = 0;
					} else if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)) {
						perFlag = 1;
					} else if (m_currentPageFlag
							.equals(KEY_KALAXIU_PERSON_FLOWERS)) {
						perFlag = 2;
					}
	
					if (isWork) {
						// Sending raises m_currentPage past the confirmed page_code, so repeat
						// scroll events send nothing until the reply sets it back. For example, if
						// page_code is 2 and the cursor is 2, page 3 is requested and the cursor
						// becomes 3; then 3<=2 fails until page 3 is parsed.
						if (m_currentPage <= m_boardWorksRsp.page_code) {
							queryBoardWorksList(worFlag, m_userID,
									++m_currentPage);
						}
					} else {
						if (m_currentPage <= m_boardPsersonalRsp.pageCode) {
							queryBoardUserList(perFlag, m_userID, ++m_currentPage);
						}
					}
				}
	
			}
		
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The hot and random works boards use the works adapter; every other flag goes to the
		// person-list branch.
		if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)
				|| KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
			if (m_worksAdapter != null) {
				// Adapter image loading is switched off on every state change. Images are then
				// fetched here only for the visible rows once scrolling is idle.
				m_worksAdapter.setLoadImage(false);
			}
			if (scrollState != SCROLL_STATE_IDLE) {
				return;
			}
			if (m_worksAdapter != null) {
				// Walks the visible rows recorded by onScroll and stops at the first row the
				// adapter returns as null.
				for (int i = m_firstVisibleItem; i < m_firstVisibleItem
						+ m_visibleItemCount; i++) {

					Object obj = m_worksAdapter.getItem(i);
					if (obj == null) {
						return;
					}
					MainBoardInfo info = (MainBoardInfo) obj;
					if (info != null) {
						// Loads the author logo through getTagImageUrl with variant 2, then finds
						// the view that holds this row's info object as its tag.
						Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(info.m_authorLogo, 2), info, 0, 0, this);
						if (bitmap != null) {
							View layout = m_worksList.findViewWithTag(info);
							if (layout != null) {
								if (layout instanceof ImageView) {
									layout.setBackgroundDrawable(new BitmapDrawable(
											bitmap));
									layout.setVisibility(View.VISIBLE);
								}
							}
						}
					}

				}
			}

		} else {
			if (m_personalAdapter != null) {
				m_personalAdapter.setLoadImage(false);
			}
			if (scrollState != SCROLL_STATE_IDLE) {
				return;
			}
			if (m_personalAdapter != null) {
				for (int i = m_firstVisibleItem; i < m_firstVisibleItem
						+ m_visibleItemCount; i++) {

					// Same pass as the works branch, but it loads the user logo for each visible
					// person row.
					Object obj = m_personalAdapter.getItem(i);
					if (obj == null) {
						return;
					}
					UserBoardInfo info = (UserBoardInfo) obj;
					if (info != null) {
						Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(info.userLogo,2), info, 0, 0, KalaXiuListActivity.this);
						if (bitmap != null) {
							View layout = m_psersonalList.findViewWithTag(info);
							if (layout != null) {
								if (layout instanceof ImageView) {
									layout.setBackgroundDrawable(new BitmapDrawable(
											bitmap));
									layout.setVisibility(View.VISIBLE);
								}
							}
						}
					}

				}
			}
		}
	}

}
