/*
 * Shows another user's space page: a list whose header holds that user's profile, game stats, fan
 * and follow counts and an unread-trends badge, and whose rows are that user's works, loaded ten
 * at a time. The viewed user's id comes from the launch intent. The first resume builds the views,
 * queries the profile and wires the click handlers; every resume asks again for works page 1, the
 * follow state and the player info. Every request passes this activity as listener, so each reply
 * arrives in onHttpRespondContent, which dispatches on the command code. Paging state is shared by
 * the scroll listener and the reply handlers, and follow state by the follow button and the reply
 * handlers.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.SpaceUserHomeAdapter;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsAttentionResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserNoreadCountRsponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksDetailListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SpaceUserHomeActivity extends AplicationActivity implements OnHttpPostListener, AsyncLoadImage.CallBack {
	/**
	 * Inflated in initView and added as the list header; most profile views are looked up through
	 * it rather than through the activity.
	 */
	RelativeLayout m_listHeaderView;
	int m_displayWidth;
	int m_displayHeight;
	LinearLayout mListviewFooter;
	/**
	 * Set from the page code of each works reply; the scroll listener pre-increments it when it
	 * asks for the next page.
	 */
	int m_currentPage = 1;
	int m_pageCount = 1;
	/**
	 * Fan count of the viewed user from the player-info reply, moved by one on each successful
	 * follow or cancel so the header updates without a new query.
	 */
	int m_fansCount = 0;
	/**
	 * Last parsed works reply; the scroll listener reads its page code and page count to decide
	 * whether another page exists.
	 */
	QueryWorksDetailListResponsePackage m_worksRsp;
	SpaceUserHomeAdapter m_listAdapter;
	String m_userID;
	int m_messageCount;
	/**
	 * Head image URL from the profile reply; passed to the list adapter and to the trends page.
	 */
	String m_userLogo;
	String m_nickname;
	PopupWindow m_popInformWindow;
	/**
	 * Time of the last tap on the to-mine button, for the 300 ms double-tap check.
	 */
	long m_lastClickTime = 0;
	
	/**
	 * Set in onCreate and cleared on the first onResume, so one-time setup runs once per instance.
	 */
	boolean m_isFirstCreate = false;
	/**
	 * Whether the signed-in user follows the viewed user; decides whether the follow button sends
	 * a follow or a cancel, and which way a success reply moves the counts.
	 */
	boolean m_isUserAttention = false;
	/** A follow or cancel went out after the last attention query, whose reply is then out of date. */
	boolean m_isFollowSent = false;
	/**
	 * Read with default "true"; once it reads "true" the hint is shown and the stored value is
	 * written as "false".
	 */
	String m_appCreate = "false";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_user_home);
		m_isFirstCreate = true;
		// Screen size is used to size the head image and is passed to the works adapter.
		int[] display = CommonTools.getScreenDisplay(SpaceUserHomeActivity.this);
		m_displayWidth=display[0];
		m_displayHeight=display[1];
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports entry to this page; onPause reports exit with the same code.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10015");
		
		// The order matters: the user id must be read before the profile query, and the header
		// must exist before initListener wires views inside it.
		if(m_isFirstCreate) {
			m_isFirstCreate=false;
			Home.getInstance(this).addHomeActivity(this);
			
			m_appCreate =Home.getInstance(this).getHomeModel().readProfile(this, SpaceUserHomeActivity.class.getName(), "true");
			if("true".equals(m_appCreate)){
				CommonUI.setViewVisable(this, R.id.iv_space_user_home_hint, true);
				Home.getInstance(this).getHomeModel().writeProfile(this, SpaceUserHomeActivity.class.getName(), "false");
			}
			getBundleParams();
			initView();
			queryUserInfo(m_userID);
			initListener();
		} else{
			// On later resumes the unread count is refreshed here; on the first resume it is
			// requested after the player info arrives, from refreshOptionsData.
			queryTrendsNoRead(m_userID);
		}
		// Every resume reloads page 1, which replaces the adapter and restarts paging.
		queryWorksList(1);
		String userID=Home.getInstance(this).getHomeModel().getUserId();
		// Uses the signed-in user's id as follower and the viewed user's id as the one followed.
		queryUserIsAttention(userID, m_userID);
		queryPlayerInfo(m_userID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10015");
		
		// Hides the first-visit hint when leaving, so it only shows during that first visit.
		if("true".equals(m_appCreate)){
			CommonUI.setViewVisable(this, R.id.iv_space_user_home_hint, false);
		}
	}
	@Override
	public void onBackPressed() {
		// When a push notification was received, back opens the app's main window instead of
		// finishing; the flag is cleared so later backs behave normally.
		if(JPushReceiver.RECEIVED){
			JPushReceiver.RECEIVED =false;
			
			Home.getInstance(this).showWindow(this, StartActivity.version_data);
		} else{
			super.onBackPressed();
		}
	}

	/**
	 * Without extras m_userID stays null, and the null-checked queries then send nothing.
	 */
	protected void getBundleParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_userID = bundle.getString("key_user_id");
		}
	}

	protected void initView() {
		// Both views are inflated without a parent, so the footer gets explicit list layout
		// params.
		m_listHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_space_user_home_header, null);
		mListviewFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		m_listHeaderView.findViewById(R.id.tv_space_singal).setSelected(true);
		ListView lv = (ListView) findViewById(R.id.lv_space_works);
		// Header and footer are added before any adapter is set, which older ListView versions
		// require.
		lv.addHeaderView(m_listHeaderView);
		lv.addFooterView(mListviewFooter);
		// Empty placeholder adapter so the header and footer are shown before the works are loaded
		lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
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
                return null;
            }
        });
		initPopWindow();
	}
	
	/**
	 * Builds the report popup once; its five reason buttons and its cancel button all go to the
	 * shared click listener.
	 */
	protected void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_users_inform_pop, null);
        CommonUI.setupViewOnClick(view, R.id.btn_type_1, m_allViewOnClickListener);
        CommonUI.setupViewOnClick(view, R.id.btn_type_2, m_allViewOnClickListener);
        CommonUI.setupViewOnClick(view, R.id.btn_type_3, m_allViewOnClickListener);
        CommonUI.setupViewOnClick(view, R.id.btn_type_4, m_allViewOnClickListener);
        CommonUI.setupViewOnClick(view, R.id.btn_type_5, m_allViewOnClickListener);
        CommonUI.setupViewOnClick(view, R.id.btn_cancel, m_allViewOnClickListener);

        // The popup is focusable, so it takes key input while shown.
        m_popInformWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popInformWindow.setOutsideTouchable(false);
        m_popInformWindow.setAnimationStyle(R.style.work_play_anim_style);
        // A non-null background lets the popup be dismissed with the back key.
        m_popInformWindow.setBackgroundDrawable(new BitmapDrawable());
    }

	/**
	 * Null or empty ids send no request.
	 */
	protected void queryUserInfo(String userID) {
		if (userID != null && !"".equals(userID)) {
			Home.getInstance(this).getHomeInterface().queryUserInfo(this, userID, this);
		}
	}
	
	protected void queryPlayerInfo(String userID) {
		if (userID != null && !"".equals(userID)) {
			Home.getInstance(this).getHomeInterface().queryPlayerInfo(this, userID, this);
		}
	}

	/**
	 * Fills the header from the profile reply; the text "null" from the server is treated as an
	 * absent value.
	 */
	protected void initPersonalInfo(UserInfo userInfo) {
		if (userInfo != null) {
			String url = userInfo.m_logo;
			if (url != null && !"null".equals(url) && !"".equals(url)) {
				ImageView headImage = (ImageView) m_listHeaderView.findViewById(R.id.iv_space_head);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zone_message_photo);
				// The head view is square, sized to the placeholder bitmap's width minus 8/480 of
				// the screen width; for example a 120 px placeholder on a 720 px wide screen gives
				// 120 − 12 = 108 px.
				int width = bitmap.getWidth() - m_displayWidth * 8 / 480;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
				params.width = width;
				params.height = width;
				headImage.setLayoutParams(params);

				// The URL becomes the view's tag, so onLoaded can find this view again with
				// findViewWithTag.
				headImage.setTag(url);
				m_userLogo=url;
				AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
				// A bitmap returned here is applied at once; images delivered later arrive through
				// onLoaded, matched by the tag.
				bitmap = loadImage.load(url, url, 125, 125, this);
				if (bitmap != null) {
					headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
			
			m_nickname=userInfo.m_nick_name;
			TextView tv=(TextView)m_listHeaderView.findViewById(R.id.tv_space_age);
			tv.setVisibility(View.GONE);
			if(translateDateToString(userInfo.m_birth_date)!=null||!translateDateToString(userInfo.m_birth_date).equals("")){
				tv.setVisibility(View.VISIBLE);
			}
			CommonUI.setTextViewString(m_listHeaderView, R.id.tv_space_nickname, userInfo.m_nick_name);
			CommonUI.setTextViewString(this, R.id.tv_space_user_nickname, userInfo.m_nick_name);
			// Shows the age text built from the birth date.
			CommonUI.setTextViewString(m_listHeaderView, R.id.tv_space_age, translateDateToString(userInfo.m_birth_date));
			String signText = userInfo.m_sign_text;
			if ("null".equals(signText)) signText = "";
			CommonUI.setTextViewString(m_listHeaderView, R.id.tv_space_singal, signText);

			String localCity = userInfo.m_local_city;
			if ("null".equals(localCity)) localCity = "";
			CommonUI.setTextViewString(m_listHeaderView, R.id.tv_space_location, localCity);

			findViewById(R.id.tv_space_user_nickname).setSelected(true);
			String sex = userInfo.m_sex;
			// "m" or "male" picks the male icon; any other value, null included, picks the female
			// icon.
			if ("m".equals(sex) || "male".equals(sex)) {
				CommonUI.setViewBackground(m_listHeaderView, R.id.iv_space_sex, R.drawable.zone_message_male);
			} else {
				CommonUI.setViewBackground(m_listHeaderView, R.id.iv_space_sex, R.drawable.zone_message_femal);
			}
		}
	}

	/**
	 * Both the grade panel and the fan and follow counts need a non-null reply.
	 */
	protected void initPersonalGameInfo(PlayerInfo playerInfo) {
		if (playerInfo != null) {
			initGalleryData(playerInfo);
			refreshOptionsData(playerInfo);
		}
	}

	/**
	 * Counts whole years between a yyyy-MM-dd birth date and now, subtracting one when this year's
	 * birthday has not come yet; for example birth in August checked in March 24 calendar years
	 * later gives 24 − 1 = 23. The result is the number followed by " 岁 "; unparseable text gives
	 * "0岁".
	 */
	protected String translateDateToString(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String s = "0岁";
		int age;
		try {
			Date birthday = format.parse(date);
			Date nowDate = new Date();
			age = nowDate.getYear() - birthday.getYear();
			if (nowDate.getMonth() < birthday.getMonth())
				age--;
			else if (nowDate.getMonth() == birthday.getMonth() && nowDate.getDate() < birthday.getDate())
				age--;
		} catch (ParseException e) {
			return s;
		}
		s = age + " 岁 ";
		return s;
	}

	protected void initGalleryData(PlayerInfo playInfo) {
		String grade = playInfo.m_grade_name;
		// Each known grade name picks its label drawable; an unmatched name keeps the student
		// label.
		int gardebg = R.drawable.zone_label_student;
		if ("学徒歌手".equals(grade)) {
			gardebg = R.drawable.zone_label_student;
		} else if ("流浪歌手".equals(grade)) {
			gardebg = R.drawable.zone_label_vagrancy;
		} else if ("闪亮新秀".equals(grade)) {
			gardebg = R.drawable.zone_label_star;
		} else if ("人气偶像".equals(grade)) {
			gardebg = R.drawable.zone_label_idol;
		} else if ("酒吧歌手".equals(grade)) {
			gardebg = R.drawable.zone_label_bar;
		} else if ("超级明星".equals(grade)) {
			gardebg = R.drawable.zone_label_super;
		} else if ("传奇巨星".equals(grade)) {
			gardebg = R.drawable.zone_label_legend;
		} else if ("音乐才子".equals(grade)) {
			gardebg = R.drawable.zone_label_yycz;
		} else if ("灵魂歌者".equals(grade)) {
			gardebg = R.drawable.zone_label_lhgz;
		} else if ("流行之王".equals(grade)) {
			gardebg = R.drawable.zone_label_lxzw;
		} else if ("全能艺人".equals(grade)) {
			gardebg = R.drawable.zone_label_qnyr;
		} else if ("乐坛神话".equals(grade)) {
			gardebg = R.drawable.zone_label_ytsh;
		}
		CommonUI.setViewBackground(m_listHeaderView, R.id.iv_space_label_grade_content, gardebg);
		LinearLayout rankingLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_ranking);
		// Each stat is drawn as images of its digits into its own layout.
		AppTools.setNumberToImage2(this, rankingLayout, playInfo.m_ranking, true);
		LinearLayout expLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_exp);
		AppTools.setNumberToImage2(this, expLayout, playInfo.m_exp_val, false);
		LinearLayout kbLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_kb);
		AppTools.setNumberToImage2(this, kbLayout, playInfo.m_k_money, false);
		LinearLayout flowerLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_flower);
		AppTools.setNumberToImage2(this, flowerLayout, playInfo.m_flower_count, false);
		LinearLayout worksLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_works);
		AppTools.setNumberToImage2(this, worksLayout, playInfo.m_my_works_count, false);
		LinearLayout photosLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_photos);
		AppTools.setNumberToImage2(this, photosLayout, playInfo.m_photo_count, false);
		LinearLayout playLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_play);
		AppTools.setNumberToImage2(this, playLayout, playInfo.m_listen_count, false);
	}

	/**
	 * Also starts the unread-trends query, so the first unread count follows the player info.
	 */
	protected void refreshOptionsData(PlayerInfo playerInfo) {
		LinearLayout fansLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_fans);
		m_fansCount=playerInfo.m_fans_count;
		AppTools.setNumberToImage(this, fansLayout, m_fansCount);
		LinearLayout attentionLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_attention);
		AppTools.setNumberToImage(this, attentionLayout, playerInfo.m_follow_count);
		queryTrendsNoRead(m_userID);
	}

	/**
	 * Needs both the signed-in user's id and the viewed user's id; if either is null nothing is
	 * sent.
	 */
	protected void queryTrendsNoRead(String userID) {
		String userid=Home.getInstance(this).getHomeModel().getUserId();
		if (userid != null && userID != null) {
			Home.getInstance(this).getHomeInterface().queryTrendsNoreadCount(this, userid,userID, this);
		}
	}
	/**
	 * A count of 1–99 shows the number on the small bubble and anything above 99 shows "99+" on
	 * the wider one; zero or less hides the badge and shows the other text view instead.
	 */
	protected void refreshTrendsCount(int count){
		TextView trendsText = (TextView) m_listHeaderView.findViewById(R.id.tv_space_trends);
		TextView tv= (TextView) m_listHeaderView.findViewById(R.id.tv_space_trends_01);
		if (count > 0) {
			trendsText.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			if (count <= 99) {
				trendsText.setBackgroundResource(R.drawable.zone_option_dialog_1);
				trendsText.setText(new StringBuilder().append(count).toString());
			} else {
				trendsText.setBackgroundResource(R.drawable.zone_option_dialog_2);
				trendsText.setText("99+");
			}
		} else {
			trendsText.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sends nothing unless a user is signed in; asks for the viewed user's works, 10 rows per
	 * page, with the footer hidden first when page 1 is requested.
	 */
	protected void queryWorksList(int pageCode) {
		String user_id = Home.getInstance(this).getHomeModel().getUserId();
		if (user_id != null) {
			if (pageCode == 1) {
				setListViewFooterVisible(View.GONE);
			}
			
			PageRequest nowPageRequest = new PageRequest();
			nowPageRequest.m_page_code = pageCode;
			nowPageRequest.m_page_row = 10;
			Home.getInstance(this).getHomeInterface().queryWorksDetail(this, user_id, m_userID, "", nowPageRequest, this);
		}
	}

	/**
	 * Page 1 builds a new adapter and scroll listener, replacing any earlier list, and shows the
	 * empty hint when no works came back; later pages are appended to the current adapter. The
	 * footer is hidden in both cases.
	 */
	protected void refreshWorksList(int pageCode, ArrayList<WorksDetail> worksList) {
		if (pageCode == 1) {
			if (worksList == null || worksList.size() == 0)
				CommonUI.setViewVisable(this, R.id.tv_space_work_hint, true);
			else{
				CommonUI.setViewVisable(this, R.id.tv_space_work_hint, false);
			}
			m_listAdapter = new SpaceUserHomeAdapter(this, R.layout.activity_space_home_lv_item, m_displayWidth, m_userLogo, this, worksList);
			ListView lv = (ListView) findViewById(R.id.lv_space_works);
			lv.setAdapter(m_listAdapter);
			lv.setOnScrollListener(new OnListScrollListener());
		} else{
			m_listAdapter.addWorksList(worksList);
		}
		setListViewFooterVisible(View.GONE);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_space_account_back, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.layout_space_head, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.iv_space_addAttention, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.layout_space_fans, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.layout_space_attention, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.layout_space_trends, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_space_user_to_mine, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_space_user_home_hint, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_inform, m_allViewOnClickListener);
	}

	/**
	 * Loads the next page when the last row is visible, the server reports more pages, and
	 * m_currentPage is not ahead of the last reply's page. After a reply for page 2 of 5 sets
	 * m_currentPage to 2, a scroll asks for page 3 and makes it 3; since 3 ≤ 2 fails, later scroll
	 * events send nothing until the page 3 reply arrives.
	 */
	protected class OnListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
				if (m_worksRsp.m_page_response.m_page_code < m_worksRsp.m_page_response.m_page_count && m_currentPage <= m_worksRsp.m_page_response.m_page_code) {
					queryWorksList(++m_currentPage);
					setListViewFooterVisible(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * One listener serves the activity, header and popup views, switching on the view id.
	 */
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle;
			switch (v.getId()) {
			case R.id.iv_space_account_back:
				onBackPressed();
				break;
			case R.id.layout_space_head:
				bundle = new Bundle();
				bundle.putString("key_user_id", m_userID);
				Home.getInstance(SpaceUserHomeActivity.this).getHomeView().appShowWindow(SpaceUserHomeActivity.this, SpaceUserHomePhotoActivity.class, bundle);
				break;
			case R.id.layout_space_fans:
				bundle = new Bundle();
				bundle.putString("key_user_id", m_userID);
				if (m_nickname != null) bundle.putString("key_user_nickname", m_nickname);
				
				Home.getInstance(SpaceUserHomeActivity.this).getHomeView().appShowWindow(SpaceUserHomeActivity.this, SpaceFansActivity.class, bundle);
				break;
			case R.id.layout_space_attention:
				bundle = new Bundle();
				bundle.putString("key_user_id", m_userID);
				if (m_nickname != null) bundle.putString("key_user_nickname", m_nickname);
				
				Home.getInstance(SpaceUserHomeActivity.this).getHomeView().appShowWindow(SpaceUserHomeActivity.this, SpaceAttentionActivity.class, bundle);
				break;
			case R.id.layout_space_trends:
				bundle = new Bundle();
				bundle.putString("key_user_id", m_userID);
				bundle.putString("key_user_logo", m_userLogo);
				
				Home.getInstance(SpaceUserHomeActivity.this).getHomeView().appShowWindow(SpaceUserHomeActivity.this, SpaceTrendsActivity.class, bundle);
				break;
			case R.id.iv_inform:
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_space_home);
                m_popInformWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
                break;
			case R.id.iv_space_user_to_mine:
				// A double tap opens the own space
				long currentTime =System.currentTimeMillis();
				// Taps more than 300 ms apart only record the time; a second tap within 300 ms
				// opens the signed-in user's own space.
				if(currentTime -m_lastClickTime <300L){
					Home.getInstance(SpaceUserHomeActivity.this).getHomeView().appShowWindowOnLogin(SpaceUserHomeActivity.this, SpaceHomeActivity.class);
					break;
				}
				m_lastClickTime =currentTime;
				break;
			case R.id.iv_space_user_home_hint:
				CommonUI.setViewVisable(SpaceUserHomeActivity.this, R.id.iv_space_user_home_hint, false);
				break;
			// A user who is not signed in is sent to the login page and no follow request goes
			// out.
			case R.id.iv_space_addAttention:
			    boolean isLogin =Home.getInstance(SpaceUserHomeActivity.this).getHomeModel().isLogin();
			    if(!isLogin){
			    	Bundle loginBundle=new Bundle();
					loginBundle.putString("login_class_go", WorksUploadActivity.class.getName());
					Home.getInstance(SpaceUserHomeActivity.this).getHomeView().appShowWindow(SpaceUserHomeActivity.this, LoginTypeActivity.class);
			    	break;
			    }
			    // Follow state comes from the attention query reply and is flipped after each
			    // successful follow or cancel; a query reply that comes after this tap is dropped.
			    m_isFollowSent = true;
			    if(m_isUserAttention){
			    	cancelAttention();
			    } else{
			    	followUser();
			    }
			    break;
			// Reasons 1 to 4 send fixed text with type 1; reason 5 asks for free text first.
			case R.id.btn_type_1:
			    m_popInformWindow.dismiss();
                worksInform("政治或色情", 1);
                break;
			case R.id.btn_type_2:
			    m_popInformWindow.dismiss();
                worksInform("版权问题(盗用他人作品,头像等)", 1);
                break;
			case R.id.btn_type_3:
			    m_popInformWindow.dismiss();
                worksInform("人身攻击,辱骂", 1);
                break;
			case R.id.btn_type_4:
			    m_popInformWindow.dismiss();
                worksInform("发表垃圾评论进行骚扰", 1);
                break;
			case R.id.btn_type_5:
			    m_popInformWindow.dismiss();
                showInformEditDialog();
                break;
			case R.id.btn_cancel:
			    m_popInformWindow.dismiss();
                break;
			}
		}
	};
	
	/**
	 * Following yourself only shows a message and sends no request; otherwise the request carries
	 * 1, while cancelAttention sends 0 through the same call.
	 */
	protected void followUser(){
		if(m_userID !=null){
			String user_id = Home.getInstance(this).getHomeModel().getUserId();
			if(user_id !=null){
				if(user_id.equals(m_userID)){
					CommonUI.showMessage(SpaceUserHomeActivity.this, "您时时刻刻关注着自己呢...");
				} else{
					Home.getInstance(this).getHomeInterface().followUser(this, Home.getInstance(this).getHomeModel().getUserId(), m_userID, 1, this);
				}
			}
		}
	}
	
	/**
	 * Reports the viewed user with the given reason text and type; the reply comes back as
	 * CMD_KALAOK_INFORM.
	 */
	protected void worksInform(String informDes, int informType){
        Home.getInstance(this).getHomeInterface().kalaokInform(this, m_userID, 0, informType, informDes, this);
    }

    protected void showInformEditDialog() {
        final EditText editText = new EditText(this);
        // Input is capped at 30 characters; empty input is still sent, as an empty reason.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        editText.setMaxLines(3);

        AlertDialog.Builder informDialog = new AlertDialog.Builder(this).setTitle("请输入举报内容")
                .setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        if (text == null || "".equals(text)) {
                            text = "";
                        }
                        dialog.dismiss();
                        worksInform(text, 1);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        informDialog.show();
    }
	
	protected void cancelAttention(){
		if(m_userID !=null){
			Home.getInstance(this).getHomeInterface().followUser(this, Home.getInstance(this).getHomeModel().getUserId(), m_userID, 0, this);
		}
	}
	
	/**
	 * Clears m_isFollowSent as the query goes out, so its reply is applied unless a follow tap
	 * comes before it.
	 */
	protected void queryUserIsAttention(String userID, String authorId){
		if(userID != null && authorId != null){
			m_isFollowSent = false;
			Home.getInstance(this).getHomeInterface().queryIsAttention(this, userID, authorId, this);
		}
	}
	
	/**
	 * Swaps the follow button between its remove and add icons.
	 */
	protected void refreshUserIsAttention(boolean isAttention){
	    if(isAttention){
	    	CommonUI.setImageViewSource(m_listHeaderView, R.id.iv_space_addAttention, R.drawable.xxxzone_message_delete_1);
        } else{
        	CommonUI.setImageViewSource(m_listHeaderView, R.id.iv_space_addAttention, R.drawable.xxxzone_message_attention);
        }
	}

	/**
	 * Adds or removes the single footer only when its state must change; before any adapter is set
	 * it does nothing.
	 */
	private void setListViewFooterVisible(int visible) {
		ListView lv = (ListView) findViewById(R.id.lv_space_works);
		if (lv.getAdapter() == null || mListviewFooter == null) return;
		if (visible == View.VISIBLE && lv.getFooterViewsCount() == 0) {
			lv.addFooterView(mListviewFooter);
		} else if (visible == View.GONE && lv.getFooterViewsCount() == 1) {
			lv.removeFooterView(mListviewFooter);
		}
	}
	
	/**
	 * Every reply hides the progress bar, then is handled by its command code.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_main);
		progressBar.setVisibility(View.GONE);
		if (what == KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST) {
			m_worksRsp = new QueryWorksDetailListResponsePackage();
			int error = JSONParser.parse(content, m_worksRsp);
			if (error == 0 && m_worksRsp.result == 0) {
				// The server's page code becomes the current page; a page-1 reply therefore
				// replaces the list, other pages append.
				m_currentPage = m_worksRsp.m_page_response.m_page_code;
				refreshWorksList(m_currentPage, m_worksRsp.m_lst_works_detail == null ? null : m_worksRsp.m_lst_works_detail);
			} else {
				CommonUI.showHintShort(SpaceUserHomeActivity.this, "请求服务器异常,请稍后再试");
			}
		} else if (KalaOKProtocol.CMD_FOLLOW_USER == what){
			GeneralResponse rsp = new GeneralResponse();	
			JSONParser.parse(content, rsp);
			// Result 2 means already followed and only shows a hint. On result 0 the state flips
			// in the direction given by m_isUserAttention, moving the signed-in user's follow
			// count and the viewed user's fan count by one, but only when the signed-in user's
			// player info is cached.
			if(rsp.result==0  || rsp.result==2){
				if(rsp.result==2){
					CommonUI.showHintShort(SpaceUserHomeActivity.this, "Ta已经是你的关注对象 !");
				} else {
					PlayerInfo info = Home.getInstance(this).getHomeModel().getPlayerInfo();
					if(info != null){
						if(m_isUserAttention){
							info.m_follow_count --;
							LinearLayout fansLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_fans);
							AppTools.setNumberToImage(this, fansLayout, -- m_fansCount);
							CommonUI.showHintShort(SpaceUserHomeActivity.this, "您关注的小伙伴少了一个喔~~");
							m_isUserAttention = false;
						} else{
							info.m_follow_count ++;
	
							LinearLayout fansLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_fans);
							AppTools.setNumberToImage(this, fansLayout, ++ m_fansCount);
							CommonUI.showHintShort(SpaceUserHomeActivity.this, "您关注的小伙伴多了一个喔~~");
							m_isUserAttention = true;
						}
						refreshUserIsAttention(m_isUserAttention);
					}
				}
			}
		} else if (KalaOKProtocol.CMD_QUERY_USER_INFO == what) {
			QueryUserInfoResponsePackage userRsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, userRsp);
			// A parse error is ignored; a non-zero result shows the no-info hint.
			if (error == 0) {
				if (userRsp.result != 0) {
					CommonUI.showHintShort(SpaceUserHomeActivity.this, "没有用户信息");
				} else {
					initPersonalInfo(userRsp.m_user_info);
				}
			}
		} else if (KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what) {
			QueryPlayerInfoResponsePackage playRsp = new QueryPlayerInfoResponsePackage();
			int error = JSONParser.parse(content, playRsp);
			if (error == 0) {
				initPersonalGameInfo(playRsp.m_player_info);
			}
		} else if (KalaOKProtocol.CMD_QUERY_TRENDS_NOREAD_COUNT == what) {
			QueryUserNoreadCountRsponsePackage rsp = new QueryUserNoreadCountRsponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				m_messageCount =rsp.noreadCount;
				refreshTrendsCount(m_messageCount);
			}
		} else if (KalaOKProtocol.CMD_QUERY_USER_IS_ATTENTION == what) {
			QueryUserIsAttentionResponsePackage rsp = new QueryUserIsAttentionResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// The reply is applied only if no follow tap happened after the query went out;
			// isFollow 1 means following, any other value means not.
			if (error == 0 && rsp.result == 0 && !m_isFollowSent) {
				m_isUserAttention = rsp.isFollow == 1;
				refreshUserIsAttention(m_isUserAttention);
			}
		} else if (KalaOKProtocol.CMD_KALAOK_INFORM == what) {
            GeneralResponse rsp = new GeneralResponse();
            JSONParser.parse(content, rsp);
            String showText;
            // Result 0 shows thanks; any other result shows the system error text.
            if (rsp.result == 0) {
                showText = "好嘞，灰常感谢~~";
            } else {
                showText = getResources().getString(R.string.system_error);
            }
            CommonUI.showHintShort(SpaceUserHomeActivity.this, showText);
        }
	}
	@Override
	public void onException(int what, Exception e) {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_main);
		progressBar.setVisibility(View.GONE);
		if (what == KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST && m_worksRsp != null && m_worksRsp.m_page_response != null) {
			m_currentPage = m_worksRsp.m_page_response.m_page_code;
			setListViewFooterVisible(View.GONE);
		}
		CommonUI.showHintShort(SpaceUserHomeActivity.this, getResources().getString(R.string.net_error));
	}
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap != null && tag != null) {
			View child = m_listHeaderView.findViewWithTag(tag);
			if (child instanceof ImageView) {
				child.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared image loader before the activity is destroyed.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
}
