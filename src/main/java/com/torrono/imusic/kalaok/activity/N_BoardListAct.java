/*
 * Shows one karaoke ranking board: a personal board (hot popularity, newest, flowers) or a works
 * board (hot, random look, by category). The board is chosen by a flag in the launching intent. On
 * the first resume it reads that flag and wires the views. For page 1 it draws any cached JSON
 * list first, then requests the live page; replies arrive in onHttpRespondContent, which parses
 * them into shared response packages, rewrites the cache when page 1 changed, and feeds the list
 * adapters. Reaching the list bottom raises m_currentPage and requests the next page; a failed
 * later page lowers it again. Avatars load asynchronously and are matched to views by tag, and
 * personal boards also show the user's own rank in a header.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_kalaxiuRolesAdapter;
import com.torrono.imusic.kalaok.adapter.N_kalaxiuRolesHotAdapter;
import com.torrono.imusic.kalaok.adapter.N_kalaxiuWorksAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserRankingResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksTypeResponsePackage;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserBoardInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 卡拉秀榜单页 1.个人排行（最热人气/最新加入/收花），并查询个人的排行信息 2.作品排行（最热作品/随便看/分类作品）
 *
 */
public class N_BoardListAct extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack,
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * KEY_KALAXIU_FLAG is the extra name, and the KEY_KALAXIU_PERSON_* and KEY_KALAXIU_WORK_*
	 * strings are its possible values; m_currentPageFlag holds one of them and every branch below
	 * compares against it.
	 */
	public final static String KEY_KALAXIU_WORK_CLASSIFY = "key_kalaxiu_work_classify";
	public final static String KEY_KALAXIU_FLAG = "key_kalaxiu_flag";
	public final static String KEY_KALAXIU_PERSON_HOT = "key_kalaxiu_person_hot";
	public final static String KEY_KALAXIU_PERSON_NEW = "key_kalaxiu_person_new";
	public final static String KEY_KALAXIU_WORK_HOT = "key_kalaxiu_work_hot";
	public final static String KEY_KALAXIU_WORK_RAN = "key_kalaxiu_work_ran";
	/**
	 * Extra names read only when the flag is the category works board.
	 */
	public final static String KEY_TYPE_CODE = "key_kalaxiu_type_code";
	public final static String KEY_TYPE_NAME = "key_kalaxiu_type_name";
	public final static String KEY_KALAXIU_PERSON_FLOWERS = "key_kalaxiug_person_flowers";

	/**
	 * Replaced by the intent's flag extra whenever the intent carries extras; otherwise the hot
	 * popularity board is shown.
	 */
	private String m_currentPageFlag = KEY_KALAXIU_PERSON_HOT;// 页面标识
	private String m_userID; // 用户id，在initData中赋值
	private String m_typeCode; // 分类作品的类型编码

	/**
	 * Set in onCreate and cleared on the first onResume, so initialisation and the first queries
	 * run once per instance rather than on every return to the foreground.
	 */
	private boolean m_isFristCreate = false;

	/**
	 * True from onPause until the next onResume; queries that show a progress view skip their
	 * request while this is set.
	 */
	private boolean m_isOnPause = false; // 是否已经处于不可视

	private QueryMainBoardListResponsePackage m_boardWorksRsp; // 最热作品，随便看 数据包
	private ListView m_worksList; // 最热作品，随便看等列表LisView
	private N_kalaxiuWorksAdapter m_worksAdapter; // 最热作品，随便看 数据适配器

	private QueryUserBoardListResponsePackage m_boardPsersonalRsp; // 最热人气，最新入駐，
																	// 最受欢迎
																	// 数据包
	private ListView m_psersonalList; // 最热人气，最新入駐，
										// 最受欢迎列表LisView
	private N_kalaxiuRolesAdapter m_personalAdapter; // 最新入駐数据适配器

	private N_kalaxiuRolesHotAdapter m_roleHotAdapter; // 最热人气、收花排行适配器

	private AsyncLoadImage m_load; // 加载图片

	/**
	 * JSON text of the cached page 1 for the current board, or null when the board has no cache or
	 * reading it failed; fresh replies are compared with it to decide whether to rewrite the
	 * cache.
	 */
	private String m_cacheFile; // 缓存的文件内容
	/**
	 * 列表当前页码
	 */
	private int m_currentPage = 1;

	// 列表滚动参数
	int m_firstVisibleItem;
	/**
	 * Of these scroll fields, onScroll records the first visible row, the visible count and the
	 * total; initListViewOnScrollChanged reads the first two to choose which rows get images.
	 */
	int m_preFirstVisibleItem;
	int m_preVisibleItemCount;
	int m_totalItemCount;
	int m_visibleItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; lookups and queries wait for the first onResume.
		setContentView(R.layout.activity_kalaxiu_home);
		m_isFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The global control is shown while this screen is visible and hidden again in onPause.
		Home.showGlobalControl();
		m_isOnPause = false;
		if (m_isFristCreate) {
			m_isFristCreate = false;
			// Order matters: initData sets the flag and cache text that initView and the queries
			// read, and initView must find the lists before any refresh uses them.
			initData();
			initView();
			initListener();

			// The hot board needs player info for its header. If the model has none, it is fetched
			// first and the reply then calls queryRanking; otherwise the rank is queried directly.
			// List type 0 is requested in either case.
			if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {

				// 获取个人信息
				PlayerInfo playerInfo = Home.getInstance(this).getHomeModel()
						.getPlayerInfo();
				if (null == playerInfo) {
					queryUserPlayInfo();
				} else {
					queryRanking();
				}
				queryBoardUserListDelay(0, m_userID, m_currentPage);
			} else if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)) {
				// The newest board has no personal header, and its list type code is 1.
				hidePersonalLayout();

				queryBoardUserListDelay(1, m_userID, m_currentPage);

			} else if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {
				hidePersonalLayout();
				// Works boards show the works list and hide the personal list.
				m_worksList.setVisibility(View.VISIBLE);
				m_psersonalList.setVisibility(View.GONE);
				queryBoardWorksListDelay("all", m_userID, m_currentPage);

			} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
				hidePersonalLayout();
				m_worksList.setVisibility(View.VISIBLE);
				m_psersonalList.setVisibility(View.GONE);
				queryBoardWorksListDelay("random_look", m_userID, m_currentPage);

			} else if (KEY_KALAXIU_WORK_CLASSIFY.equals(m_currentPageFlag)) {
				hidePersonalLayout();
				m_worksList.setVisibility(View.VISIBLE);
				m_psersonalList.setVisibility(View.GONE);
				// The category board skips the cache step; it shows a progress view and requests
				// the page directly.
				queryWorksByType(m_currentPage, m_typeCode);
			}else if(KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)){
				// 获取个人信息
				PlayerInfo playerInfo = Home.getInstance(this).getHomeModel()
						.getPlayerInfo();
				if (null == playerInfo) {
					queryUserPlayInfo();
				} else {
					queryRanking();
				}
				// The flowers board works like the hot board but requests list type 2.
				queryBoardUserListDelay(2, m_userID, m_currentPage);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.hideGlobalControl();
		m_isOnPause = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化数据 1.用户id 2.标识
	 */
	protected void initData() {
		// The user id is stored once and reused by every later page request.
		m_userID = Home.getInstance(this).getHomeModel().getUserId();

		Bundle b = this.getIntent().getExtras();
		if (null != b) {
			m_currentPageFlag = b.getString(KEY_KALAXIU_FLAG);
			if (KEY_KALAXIU_WORK_CLASSIFY.equals(m_currentPageFlag)) {
				m_typeCode = b.getString(KEY_TYPE_CODE);
				String typeName = b.getString(KEY_TYPE_NAME);
				if (null == typeName) {
					// If the category has no name, a default title is used.
					typeName = "个性榜";
				}
				CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title,
						typeName);
			}
		}

		// Each board maps to its own cache file name. An IOException leaves m_cacheFile null, so
		// no cached list is drawn first.
		if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)) {
			try {
				m_cacheFile = AppTools
						.getWorksCacheFile("personal_hot");
			} catch (IOException e) {

			}

			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title,
					getResources().getString(R.string.title_hot_hipster));
		}
		if(KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)){
			try {
				m_cacheFile = AppTools
						.getWorksCacheFile("personal_flowers");
			} catch (IOException e) {

			}

			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title,
					getResources().getString(R.string.title_hot_flower));
		}
		if (KEY_KALAXIU_PERSON_NEW.equals(m_currentPageFlag)) {
			try {
				m_cacheFile = AppTools
						.getWorksCacheFile("personal_new");
			} catch (IOException e) {

			}
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title,
					getResources().getString(R.string.title_hot_person));
		}
		if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {
			try {
				m_cacheFile = AppTools
						.getWorksCacheFile("works_only_hot");
			} catch (IOException e) {

			}
			CommonUI.setTextViewString(N_BoardListAct.this, R.id.tv_title,
					getResources().getString(R.string.title_hot_work));
		}
		// The random board reads the cache named works_week_hot, the same name
		// onHttpRespondContent writes for this board.
		if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
			try {
				m_cacheFile = AppTools
						.getWorksCacheFile("works_week_hot");
			} catch (IOException e) {

			}
			CommonUI.setTextViewString(this, R.id.tv_title,
					getResources().getString(R.string.title_random_look));
		}
		// One shared image loader is used by the header and by every adapter.
		m_load = AsyncLoadImage.getAysncLoadImageInstance(this);
	}

	/**
	 * 初始化View
	 */
	protected void initView() {

		m_worksList = (ListView) findViewById(R.id.lv_kalaxiu_home);
		m_psersonalList = (ListView) findViewById(R.id.lv_kalaxiu_personal_list);
		View layout = findViewById(R.id.layout_kalaxiu_home);
		MusicControllerServices instance = MusicControllerServices
				.getInstance();
		// The music controller service may not exist; when it does, touches on the page and on
		// both lists go to its outside-touch listener.
		if (instance != null) {
			layout.setOnTouchListener(instance.getOutSideTouch());
			m_worksList.setOnTouchListener(instance.getOutSideTouch());
			m_psersonalList.setOnTouchListener(instance.getOutSideTouch());
		}
		// On the flowers board the value label is renamed before any data arrives.
		if(KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag )){
			CommonUI.setTextViewString(this, R.id.tv_exp_tag, "鲜花：");
		}
	}

	/**
	 * 初始化监听器
	 */
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.layout_mine, this);
		CommonUI.setViewOnClick(this, R.id.ib_head, this);
	}

	@Override
	public void onClick(View v) {
		// The header area and the avatar button both open the user's personal zone; refreshRanking
		// sets the button's listener again.
		switch (v.getId()) {
		case R.id.iv_menu:
			this.onBackPressed();
			break;
		case R.id.layout_mine:
			// 前往个人中心
			Home.gotoMineZone(this);
			break;
		case R.id.ib_head:
			// 前往个人中心
			Home.gotoMineZone(this);
			break;
		}
	}

	/**
	 * 隐藏个人信息
	 */
	protected void hidePersonalLayout() {
		// Hides the personal rank header, which only the hot and flowers boards use.
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_tag_1, false);
		CommonUI.setViewVisable(this, R.id.layout_mine, false);
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_tag_2, false);

	}

	/**
	 * 显示个人信息
	 */
	protected void showPersonalLayout() {
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_tag_1, true);
		CommonUI.setViewVisable(this, R.id.layout_mine, true);
		CommonUI.setViewVisable(this, R.id.layout_kalaxiu_personal_tag_2, true);

	}

	/**
	 * 获取个人信息
	 */
	protected void queryUserPlayInfo() {
		// The request is sent only when the user id is non-empty and the screen is not paused; the
		// progress view is hidden by either reply callback.
		UserInfo userInfo = Home.getInstance(this).getHomeModel()
				.getUserInfo();
		if (null != userInfo) {
			String userId = userInfo.m_user_id;
			if (null != userId && !"".equals(userId) && !m_isOnPause) {
				Home.showProgressView(this);
				Home.getInstance(this).getHomeInterface()
						.queryPlayerInfo(this, userId, this);
			}
		}
	}

	/**
	 * 查询个人排行
	 */
	protected void queryRanking() {
		// Order type 0 ranks by popularity and 2 by flowers, matching the list type codes. No
		// progress view is shown.
		String userId = Home.getInstance(this).getHomeModel()
				.getUserId();
		if (null != userId) {
			int orderType =0;
			if(KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag )){
				orderType = 2;
			}
			Home.getInstance(this).getHomeInterface()
					.postHotList(this, userId,orderType, this);
		}
	}

	/**
	 * 先显示缓存的作品排行，再查询作品排行数据
	 * 
	 * @param type
	 */
	protected void queryBoardWorksListDelay(String type, String userID,
			int pageCode) {

		// The cache is only used when the screen is on page 1. Parsing it sets m_currentPage to
		// the cached page_code. The network request still uses pageCode, which was captured when
		// the method was called.
		if (m_currentPage == 1) {
			if (null == m_boardWorksRsp) {
				m_boardWorksRsp = new QueryMainBoardListResponsePackage();
			}

			if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)
					&& m_cacheFile != null) {
				parseWorksList(m_cacheFile);
			} else if (KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)
					&& m_cacheFile != null) {
				parseWorksList(m_cacheFile);
			}
			// A null or empty list leaves the list view untouched.
			refreshBoardWorksList(m_boardWorksRsp.m_boardList);
		}
		queryBoardWorksList(type, userID, pageCode);
	}

	/**
	 * 先显示缓存的个人排行，再查询个人排行数据
	 * 
	 * @param type
	 */
	protected void queryBoardUserListDelay(int type, String userID, int pageCode) {
		// Unlike the works version, the cache is parsed for every personal board; parseUserList
		// returns at once when m_cacheFile is null.
		if (m_currentPage == 1) {
			if (null == m_boardPsersonalRsp) {
				m_boardPsersonalRsp = new QueryUserBoardListResponsePackage();
			}
			parseUserList(m_cacheFile);
			refreshBoardUserList(m_boardPsersonalRsp.boardUserList);
		}
		queryBoardUserList(type, userID, pageCode);
	}

	/**
	 * 刷新作品排行
	 * 
	 * @param boardList
	 */
	protected void refreshBoardWorksList(ArrayList<MainBoardInfo> boardList) {
		// Page 1 builds a new adapter that replaces all rows, while later pages append. An empty
		// reply changes nothing, so an empty last page does not clear the list.
		if (null != boardList && boardList.size() != 0) {
			if (m_currentPage == 1) {
				m_worksAdapter = new N_kalaxiuWorksAdapter(this, boardList,
						m_load, this);
				m_worksAdapter.setLoadImage(true);
				m_worksList.setAdapter(m_worksAdapter);
				m_worksList.setOnScrollListener(this);
			} else {
				m_worksAdapter.addData(boardList);
			}
		}
	}

	/**
	 * 查询用户列表排行
	 * 
	 * @param type
	 */
	protected void queryBoardUserList(int type, String userID, int pageCode) {
		// Pages are requested 20 rows at a time; type is the list code 0, 1 or 2.
		Home.getInstance(this).getHomeInterface()
				.queryUserBoardList(this, userID, type, pageCode, 20, this);
	}

	/**
	 * 查询作品列表排行
	 * 
	 * @param type
	 */
	protected void queryBoardWorksList(String type, String userID, int pageCode) {
		// userID is not forwarded; the request carries only the board type string, the page and a
		// size of 20.
		Home.getInstance(this).getHomeInterface()
				.queryMainBoard(this, type, pageCode, 20, this);
	}

	/**
	 * 刷新列表
	 * 
	 * @param userList
	 */
	protected void refreshBoardUserList(ArrayList<UserBoardInfo> userList) {
		if (userList != null && userList.size() != 0) {
			if (null == m_psersonalList) {
				m_psersonalList = (ListView) findViewById(R.id.lv_kalaxiu_personal_list);
			}
			// The adapter type differs from the request code: hot uses 0 and flowers uses 1,
			// whereas the requests use 0 and 2.
			if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag )) {// 0：个人人气 1：个人收花
				initRoleHotAdapter(userList, 0);
			}else if (KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag )) {
				initRoleHotAdapter(userList, 1);
			}else{
				if (m_currentPage == 1) {
					m_personalAdapter = new N_kalaxiuRolesAdapter(this, userList,
							m_load, this);
					m_personalAdapter.setLoadImage(true);
					m_psersonalList.setAdapter(m_personalAdapter);
					m_psersonalList.setOnScrollListener(this);
				} else {
					m_personalAdapter.addData(userList);
				}
			}
		}
	}

	/**
	 * 初始化最热版本的适配器
	 * @param userList
	 * @param type
	 */
	private void initRoleHotAdapter(ArrayList<UserBoardInfo> userList, int type) {
		// Page 1 replaces the adapter and its rows; later pages append to the existing adapter.
		if (m_currentPage == 1) {
			m_roleHotAdapter = new N_kalaxiuRolesHotAdapter(N_BoardListAct.this, type, userList,
					m_load, N_BoardListAct.this);
			m_roleHotAdapter.setLoadImage(true);
			m_psersonalList.setAdapter(m_roleHotAdapter);
			m_psersonalList.setOnScrollListener(N_BoardListAct.this);
		} else {
			m_roleHotAdapter.addData(userList);
		}
	}

	/**
	 * 刷新个人信息
	 * 
	 * @param ranking
	 */
	protected void refreshRanking(int ranking) {
		// The header is filled from the cached user info and player info; ranking comes from the
		// rank reply.
		PlayerInfo playerInfo = Home.getInstance(this).getHomeModel()
				.getPlayerInfo();
		UserInfo userInfo = Home.getInstance(this).getHomeModel()
				.getUserInfo();

		if (null != userInfo) {
			String SexType = userInfo.m_sex;
			TextView tv = (TextView) this.findViewById(R.id.tv_singer);
			tv.setText(userInfo.m_nick_name);
			if (null != SexType) {
				SexType = SexType.toLowerCase();
				// The sex value is lower-cased and matched by prefix: "m" shows the male icon and
				// "f" the female icon to the right of the name. Any other value shows no icon.
				if (SexType.startsWith("m")) {
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.new_sex_male, 0);
				} else if (SexType.startsWith("f")) {
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.new_sex_female, 0);
				}
			}
			ImageButton ibHead = (ImageButton) this.findViewById(R.id.ib_head);
			// The button is measured and then made square, using its measured height as both
			// sides.
			AppTools.measureView(ibHead);
			int h = ibHead.getMeasuredHeight();

			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) ibHead
					.getLayoutParams();
			layoutParams.width = h;
			layoutParams.height = h;
			ibHead.setLayoutParams(layoutParams);

			// The old image is cleared before loading so that a stale avatar is not left showing.
			ibHead.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

			// onLoaded finds this button through the userInfo tag when the image arrives later.
			ibHead.setTag(userInfo);
			ibHead.setOnClickListener(this);
			// A non-null result is drawn at once; otherwise the loader's callback to onLoaded
			// draws it, with userInfo as the reference object.
			Bitmap bm = m_load
					.load(AppTools.getTagImageUrl(userInfo.m_logo, 2),
							userInfo, 0, 0, this);
			if (bm != null) {
				ibHead.setImageDrawable(new CircleDrawable(bm,
						getResources().getDimension(R.dimen.small)));
			}
		}

		if (playerInfo != null) {
			CommonUI.setTextViewString(this, R.id.tv_grade,
					playerInfo.m_grade_name);
			// Large ranks are capped for display: 123456 shows "99999+", while 42 shows "42".
			CommonUI.setTextViewString(this, R.id.tv_rank, ranking > 99999 ? "99999+"
							: ranking + "");
			// The hot board shows the experience value and the flowers board shows the flower
			// count.
			if(m_currentPageFlag.equals( KEY_KALAXIU_PERSON_HOT)){
				CommonUI.setTextViewString(this, R.id.tv_exp, playerInfo.m_exp_val
						+ "");
			}else if(m_currentPageFlag.equals(KEY_KALAXIU_PERSON_FLOWERS)){
				CommonUI.setTextViewString(this, R.id.tv_exp, playerInfo.m_flower_count
						+ "");
				CommonUI.setTextViewString(this, R.id.tv_exp_tag, "鲜花：");
			}
		}
	}

	/**
	 * 根据作品类型查询作品列表
	 * 
	 * @param pageCode
	 * @param typeCode
	 */
	protected void queryWorksByType(int pageCode, String typeCode) {
		// Skipped while paused; the progress view is hidden when the reply or the exception
		// arrives.
		if (!m_isOnPause) {
			Home.showProgressView(this);
			Home.getInstance(this).getHomeInterface()
					.queryWorksByType(this, typeCode, pageCode, 20, this);
		}
	}

	/**
	 * 获取所有作品类型
	 */
	protected void queryWorksType() {
		if (!m_isOnPause) {
			Home.showProgressView(this);
			Home.getInstance(this).getHomeInterface()
					.queryWorksType(this, m_userID, this);
		}
	}

	/**
	 * 解析作品排行
	 * 
	 * @param content
	 * @return
	 */
	protected int parseWorksList(String content) {
		// Returns 0 only when parsing succeeded and the server result is 0, and then syncs
		// m_currentPage to the reply's page_code. The error toast is shown only beyond page 1, so
		// failures on the first page, including a bad cache text, stay silent.
		if (null == content)
			return -1;
		// One package is reused for all pages, and each parse overwrites its fields.
		if (m_boardWorksRsp == null) {
			m_boardWorksRsp = new QueryMainBoardListResponsePackage();
		}
		int errorCode = JSONParser.parse(content, m_boardWorksRsp);
		if (errorCode == 0 && m_boardWorksRsp.result == 0) {
			m_currentPage = m_boardWorksRsp.page_code;
			return 0;
		}
		if (m_currentPage > 1) {
			Home.showTost(R.string.system_error);
		}
		return -1;
	}

	/**
	 * 解析用户排行
	 * 
	 * @param content
	 * @return
	 */
	protected int parseUserList(String content) {
		if (null == content)
			return -1;
		// A fresh package is created on every parse, so the page_code that onScroll checks always
		// comes from the latest reply.
		m_boardPsersonalRsp = new QueryUserBoardListResponsePackage();
		int errorCode = JSONParser.parse(content, m_boardPsersonalRsp);

		if (errorCode == 0 && m_boardPsersonalRsp.result == 0) {
			m_currentPage = m_boardPsersonalRsp.pageCode;
			return 0;
		}
		if (m_currentPage > 1) {
			Home.showTost(R.string.system_error);
		}
		return -1;
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object referenceObject) {
		// Only a view that is an ImageButton gets the bitmap, such as the header avatar tagged in
		// refreshRanking; it is drawn with the normal corner dimension.
		if (null != bitmap && referenceObject != null) {
			RelativeLayout parentView = (RelativeLayout) this.findViewById(R.id.layout_kalaxiu_home);
			View tagView = parentView.findViewWithTag(referenceObject);
			if (null == tagView)
				return;
			if (tagView instanceof ImageButton) {
				ImageButton ib = (ImageButton) tagView;
				ib.setImageDrawable(new CircleDrawable(bitmap, this
						.getResources().getDimension(R.dimen.normal)));

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The next page is requested once the last row is visible; for example, first 12 + visible
		// 8 == total 20.
		if (totalItemCount > 0) {
			this.m_firstVisibleItem = firstVisibleItem;
			this.m_visibleItemCount = visibleItemCount;
			this.m_totalItemCount = totalItemCount;
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (KEY_KALAXIU_WORK_CLASSIFY.equals(m_currentPageFlag)) {
					// 按类型显示作品
					if (m_currentPage <= m_boardWorksRsp.page_code
							&& m_currentPage < m_boardWorksRsp.page_count) {
						m_currentPage++;
						queryWorksByType(m_currentPage, m_typeCode);
					}
				} else {

					// The defaults "user_ace" and 0 apply only if the flag matches none of the
					// boards below.
					String worFlag = "user_ace"; // 作品页面标识
					int perFlag = 0;// 个人页面标识
					boolean isWork = false;
					if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)) {
						worFlag = "all";
						isWork = true;
					} else if (KEY_KALAXIU_WORK_RAN
							.equals(m_currentPageFlag)) {
						worFlag = "random_look";
						isWork = true;
					} else if (KEY_KALAXIU_PERSON_HOT
							.equals(m_currentPageFlag)) {
						perFlag = 0;
					} else if (KEY_KALAXIU_PERSON_NEW
							.equals(m_currentPageFlag)) {
						perFlag = 1;
					}else if(m_currentPageFlag.equals( KEY_KALAXIU_PERSON_FLOWERS)){
						perFlag = 2;
					}

					if (isWork) {
						// 按做品排行加载
						if (m_currentPage <= m_boardWorksRsp.page_code) {
							m_currentPage++;
							queryBoardWorksList(worFlag, m_userID, m_currentPage);
						}
					} else {
						// 按个人用户排行加载
						if (m_currentPage <= m_boardPsersonalRsp.pageCode) {
							m_currentPage++;
							queryBoardUserList(perFlag, m_userID, m_currentPage);
						}

					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change stops adapter image loading. Once the list is idle, this
		// activity loads images only for the rows recorded as visible.
		if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)
				|| KEY_KALAXIU_WORK_RAN.equals(m_currentPageFlag)) {
			if (m_worksAdapter != null) {
				m_worksAdapter.setLoadImage(false);
			}
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				initListViewOnScrollChanged(m_worksAdapter, 1);
			}
		} else {
			if(KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag )
					|| KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)){
				if (m_roleHotAdapter != null) {
					m_roleHotAdapter.setLoadImage(false);
				}
			}else{
				if (m_personalAdapter != null) {
					m_personalAdapter.setLoadImage(false);
				}
			}
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if(KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag )
						|| KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)){
					// m_roleHotAdapter may still be null here; the method does nothing in that
					// case.
					initListViewOnScrollChanged(m_roleHotAdapter, 2);
				}else{
					if (m_personalAdapter != null) {
						this.initListViewOnScrollChanged(m_personalAdapter, 2);
					}
				}
			}
		}
	}

	/**
	 * 初始化滚动
	 * 
	 * @param flag
	 *            1.work排行加载，2 人员排行加载
	 */
	private void initListViewOnScrollChanged(BaseAdapter baseAdapter, int flag) {
		// Walks the visible positions recorded by onScroll and stops at the first null item. Flag
		// 1 reads author logos from MainBoardInfo rows in the works list; flag 2 reads user logos
		// from UserBoardInfo rows in the personal list. Each row's image view is found by its
		// info-object tag.
		if (baseAdapter != null) {
			for (int i = m_firstVisibleItem; i < m_firstVisibleItem
					+ m_visibleItemCount; i++) {
				Object object = baseAdapter.getItem(i);
				if (null == object) {
					return;
				}
				if (flag == 1) {
					MainBoardInfo info = (MainBoardInfo) object;
					if (null != info) {
						Bitmap bm = m_load.load(
								AppTools.getTagImageUrl(info.m_authorLogo, 2),
								info, 0, 0, this);
						if (null != bm) {
							View tagView = m_worksList.findViewWithTag(info);
							if (tagView instanceof ImageView) {
								ImageView iv = (ImageView) tagView;
								iv.setImageDrawable(new CircleDrawable(bm,
										this.getResources().getDimension(
												R.dimen.small)));
								// The row image is made visible only once a bitmap has been drawn
								// into it.
								tagView.setVisibility(View.VISIBLE);
							}
						}
					}
				} else if (flag == 2) {
					UserBoardInfo info = (UserBoardInfo) object;
					if (null != info) {
						Bitmap bm = m_load.load(
								AppTools.getTagImageUrl(info.userLogo, 2),
								info, 0, 0, this);
						if (null != bm) {
							View tagView = m_psersonalList.findViewWithTag(info);
							if (tagView instanceof ImageView) {
								ImageView iv = (ImageView) tagView;
								iv.setImageDrawable(new CircleDrawable(bm,
										this.getResources().getDimension(
												R.dimen.small)));
								tagView.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// The progress view is hidden for every reply, whatever its command.
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_QUERY_MAIN_BOARD) {
			// 作品排行
			int errorCode = parseWorksList(content);
			// The result check repeats what parseWorksList already ensured when it returned 0.
			if (errorCode == 0 && m_boardWorksRsp.result == 0) {
				try {
					if (KEY_KALAXIU_WORK_HOT.equals(m_currentPageFlag)
							&& m_currentPage == 1) {
						// If the page-1 reply equals the cached text, the cached list is already
						// on screen, so it returns without redrawing. Otherwise the cache is
						// rewritten and remembered, and the list is redrawn.
						if (!content.equals(m_cacheFile)) {
							AppTools.saveWorksCacheFile(content,
									"works_only_hot");
							m_cacheFile = content;
						} else {
							return;
						}
					} else if (KEY_KALAXIU_WORK_RAN
							.equals(m_currentPageFlag)
							&& m_currentPage == 1) {
						if (!content.equals(m_cacheFile)) {
							AppTools.saveWorksCacheFile(content,
									"works_week_hot");
							m_cacheFile = content;
						} else {
							return;
						}
					}
					refreshBoardWorksList(this.m_boardWorksRsp.m_boardList);
				} catch (IOException e) {
					// If saving the cache fails, the fresh list is still shown.
					refreshBoardWorksList(this.m_boardWorksRsp.m_boardList);
				}
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_USER_BOARD_LIST) {
			// 用户排行
			int errorCode = parseUserList(content);
			if (errorCode == 0 && m_boardPsersonalRsp.result == 0) {
				try {
					// Personal boards rewrite the cache only when it changed, but they redraw in
					// every case, so page 1 gets a new adapter even for identical content.
					if (KEY_KALAXIU_PERSON_HOT.equals(m_currentPageFlag)
							&& m_currentPage == 1) {
						if (!content.equals(m_cacheFile)) {
							AppTools.saveWorksCacheFile(content,
									"personal_hot");
							m_cacheFile = content;
						}
					} else if (KEY_KALAXIU_PERSON_NEW
							.equals(m_currentPageFlag)
							&& m_currentPage == 1) {
						if (!content.equals(m_cacheFile)) {
							AppTools.saveWorksCacheFile(content,
									"personal_new");
							m_cacheFile = content;
						}
					}else if(KEY_KALAXIU_PERSON_FLOWERS.equals(m_currentPageFlag)
							&& m_currentPage == 1){
						if (!content.equals(m_cacheFile)) {
							AppTools.saveWorksCacheFile(content,
									"personal_flowers");
							m_cacheFile = content;
						}
					}
					refreshBoardUserList(this.m_boardPsersonalRsp.boardUserList);
				} catch (IOException e) {
					refreshBoardUserList(this.m_boardPsersonalRsp.boardUserList);
				}
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_USER_RANKING) {
			// 个人排名
			QueryUserRankingResponsePackage p = new QueryUserRankingResponsePackage();
			int errorCode = JSONParser.parse(content, p);
			if (errorCode == 0 && p.result == 0) {
				// rankNO is formatted for display by refreshRanking.
				refreshRanking(p.rankNO);
			}
		} else if (KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what) {
			// 个人信息
			QueryPlayerInfoResponsePackage p = new QueryPlayerInfoResponsePackage();
			int errorCode = JSONParser.parse(content, p);
			if (errorCode == 0 && p.result == 0) {
				// Storing player info in the shared model lets later visits skip this request; the
				// rank query then fills the header.
				Home.getInstance(this).getHomeModel().m_player_info = p.m_player_info;
				queryRanking();
			}
		} else if (what == KalaOKProtocol.CMD_QUERY_WORKS_TYPE) {
			// 作品类型
			QueryWorksTypeResponsePackage p = new QueryWorksTypeResponsePackage();
			int errorCode = JSONParser.parse(content, p);
			if (errorCode == 0 && p.result != 0) {

			}
		} else if (what == KalaOKProtocol.CMD_QUERY_WORKS_BY_TYPE) {
			// 按类型查询的作品
			int errorCode = parseWorksList(content);
			// Category pages are never cached; each successful reply is drawn, with page 1
			// replacing the list and later pages appending.
			if (errorCode == 0) {
				refreshBoardWorksList(this.m_boardWorksRsp.m_boardList);
			}
		}

	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		// Errors are shown only for pages after the first. For list requests, the increment made
		// in onScroll is undone; for example, page 3 fails, m_currentPage returns to 2, and the
		// next scroll to the bottom asks for page 3 again.
		if (m_currentPage > 1) {
			Home.showTost(R.string.net_error);
			if (what == KalaOKProtocol.CMD_QUERY_MAIN_BOARD || what == KalaOKProtocol.CMD_QUERY_USER_BOARD_LIST || what == KalaOKProtocol.CMD_QUERY_WORKS_BY_TYPE) {
				m_currentPage--;
			}
		}
	}
}
