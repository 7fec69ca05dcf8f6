package com.torrono.imusic.kalaok.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.SpaceHomeLvAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserNoreadCountRsponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksDetailListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SpaceHomeActivity extends MainActivity implements OnHttpPostListener, AsyncLoadImage.CallBack {

	RelativeLayout m_listHeaderView;
	SpaceHomeLvAdapter m_listAdapter;
	QueryWorksDetailListResponsePackage m_worksRsp;
	PopupWindow m_popSpecalWindow;
	String m_userLogo;
	Bitmap m_logoBitmp;

	private ListView mListView; // 列表
	private LinearLayout mListviewFooter; // 列表底部栏
	private RelativeLayout mMainLayout;

	WorksDetail m_removeWork;
	int m_messageCount = 0;
	int m_currentPage = 1; // 当前页码
	int m_pageCount = 1;
	int m_displayWidth;
	int m_displayHeight;

	boolean m_isFirstCreate = false;
	Dialog m_dialog = null;

	@Override
	protected void createView() {
		super.createView();
		mMainLayout = (RelativeLayout) LayoutInflater.from(mySelf).inflate(R.layout.activity_space_home, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.setLayoutParams(lp);
		mWorkspace.addView(mMainLayout);
		m_isFirstCreate = true;
		int display[] = CommonTools.getScreenDisplay(this);
		m_displayWidth = display[0];
		m_displayHeight = display[1];
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with access_exit in onPause, so each visible period is reported once.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10004");
		// The first resume after createView builds the views and listeners once; later resumes
		// only reload page 1 of the works list.
		if (m_isFirstCreate) {
			m_isFirstCreate = false;

			Home.getInstance(this).addHomeActivity(this);
			initData();
			initView();
			initListener();
			queryWorksListDelay(1);
		} else {
			m_currentPage = 1;
			queryWorksList(1);
		}
		// These three queries run on every resume, so header data is refreshed after returning
		// from edit screens.
		queryUserInfo();
		queryUserPlayInfo();
		queryTrendsNoRead();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10004");
	}

	@Override
	public void onBackPressed() {
		// Back closes the photo popup first and leaves the screen only when no popup is open.
		if (null != m_popSpecalWindow && m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	protected void initData() {

	}

	protected void initView() {
		m_listHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_space_home_header, null);
		m_listHeaderView.findViewById(R.id.tv_space_singal).setSelected(true);

		initPopwindow();

		// 创建底部
		mListView = (ListView) mMainLayout.findViewById(R.id.lv_space_works);
		mListviewFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		mListView.addFooterView(mListviewFooter);

		ImageView headImage = (ImageView) m_listHeaderView.findViewById(R.id.iv_space_head);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zone_message_photo);
		// The avatar size shrinks with screen width: a 480 px wide screen takes 8 px off the
		// drawable's width, 720 px takes 12. For a 120 px drawable on 720 px that gives 108;
		// height is set equal, so the view stays square.
		int width = bitmap.getWidth() - m_displayWidth * 8 / 480;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
		lp.width = width;
		lp.height = width;
		headImage.setLayoutParams(lp);
	}

	protected void initPopwindow() {
		View popView = LayoutInflater.from(this).inflate(R.layout.activity_space_home_pop, null);
		CommonUI.setupViewOnClick(popView, R.id.btnPersonDomainAddPicPhoto, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(popView, R.id.btnPersonDomainAddPicCamera, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(popView, R.id.btnPersonDomainAddPicEdit, m_allViewOnClickListener);
		CommonUI.setupViewOnClick(popView, R.id.btnPersonDomainAddPicCancel, m_allViewOnClickListener);

		// The popup takes focus. The empty background drawable lets the back key and outside
		// touches reach it on older platform versions.
		m_popSpecalWindow = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		m_popSpecalWindow.setOutsideTouchable(false);
		m_popSpecalWindow.setAnimationStyle(R.style.work_play_anim_style);
		m_popSpecalWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	protected void initPersonalInfo() {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (null != userInfo) {
			// 显示logo
			String url = userInfo.m_logo;
			// The server can send the text "null" for an empty logo, so it counts as missing. With
			// no logo the user is asked to set one.
			if (url != null && !"null".equals(url) && !"".equals(url)) {
				AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
				ImageView headImage = (ImageView) m_listHeaderView.findViewById(R.id.iv_space_head);
				headImage.setTag(url);
				m_userLogo = url;
				// A cached bitmap is shown at once; otherwise the image arrives later through
				// onLoaded, which sets the same header view.
				Bitmap bitmap = loadImage.load(AppTools.getTagImageUrl(url, 1), url, 0, 0, this);
				if (null != bitmap) {
					headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			} else {
				initDialog();
			}

			//nick name
			CommonUI.setTextViewString(m_listHeaderView, R.id.tv_space_nickname, userInfo.m_nick_name);
			//age
			CommonUI.setTextViewString(m_listHeaderView, R.id.tv_space_age, translateDateToString(userInfo.m_birth_date));
			//sign text

			String signText = userInfo.m_sign_text;
			// The literal text "null" is shown as empty instead of printed.
			if("null".equals(signText)){
				signText ="";
			}
			CommonUI.setTextViewString(m_listHeaderView, R.id.tv_space_singal, signText);
			//地点localcity
			String localCity =userInfo.m_local_city;
			if("null".equals(localCity)){
				localCity = "";
			}
			CommonUI.setTextViewString(m_listHeaderView, R.id.tv_space_location, localCity);
			// 显示性别
			String sex = userInfo.m_sex;
			// Only "m" or "male" gets the male icon; any other value, null included, gets the
			// female one.
			if ("m".equals(sex) || "male".equals(sex)) {
				CommonUI.setViewBackground(m_listHeaderView, R.id.iv_space_sex, R.drawable.zone_message_male);
			} else {
				CommonUI.setViewBackground(m_listHeaderView, R.id.iv_space_sex, R.drawable.zone_message_femal);
			}
		}
	}

	@Override
	public ArrayList<int[]> getRestrictedSpace() {
		View view = mMainLayout.findViewById(R.id.srcoll_space_game);
		if (null == view) {
			return null;
		}
		int[] yy = null;

		// 设置可拖动的范围
		ArrayList<int[]> arrayList = new ArrayList<int[]>();
		int[] xy = new int[2];
		view.getLocationOnScreen(xy);
		// The whole view is above the bar, so no region is reported.
		if (xy[1] - mBarHeight + view.getHeight() < 0) {
			return null;
		}
		// Returns one vertical band measured from below the bar, with the top clamped at 0. With
		// the view at y 300, a bar of 50 and a height of 200 the band is [250, 450]; at y 20 with
		// height 100 it is [0, 70].
		yy = new int[2];
		yy[0] = Math.max(xy[1] - mBarHeight, 0);
		yy[1] = xy[1] - mBarHeight + view.getHeight();
		arrayList.add(yy);

		return arrayList;
	}

	protected String translateDateToString(String birthDate) {
		if (null == birthDate || birthDate.length() == 0) {
			// A missing birth date is shown as the age for this default instead of leaving the
			// field blank.
			birthDate = "1990-1-1";
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date birthday;
		try {
			birthday = dateFormat.parse(birthDate);
			Date nowDate = new Date();
			// Year difference, then one less if this year's birthday has not come yet. A birthday
			// on the 15th of the current month, checked on the 14th, loses the year.
			int age = nowDate.getYear() - birthday.getYear();
			if (nowDate.getMonth() < birthday.getMonth()) {
				age--;
			} else if (nowDate.getMonth() == birthday.getMonth()) {
				if (nowDate.getDate() < birthday.getDate()) {
					age--;
				}
			}
			return "" + age + " 岁 ";
		} catch (ParseException e) {
			Log.e("lutong.SpaceHomeActivity", "ParseException_ERROR!");
		}
		// Reached only when parsing fails, so the age field is cleared.
		return "";
	}

	public void initGalleryData(PlayerInfo playInfo) {
		String grade = playInfo.m_grade_name;
		// Any grade name not listed below keeps this default label.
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

		// 排名
		LinearLayout rankingLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_ranking);
		AppTools.setNumberToImage2(this, rankingLayout, playInfo.m_ranking, true);
		// 经验值
		LinearLayout expLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_exp);
		AppTools.setNumberToImage2(this, expLayout, playInfo.m_exp_val, false);
		// 余额
		LinearLayout kbLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_kb);
		AppTools.setNumberToImage2(this, kbLayout, playInfo.m_k_money, false);
		// 鲜花数量
		LinearLayout flowerLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_flower);
		AppTools.setNumberToImage2(this, flowerLayout, playInfo.m_flower_count, false);
		// 作品数量
		LinearLayout worksLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_works);
		AppTools.setNumberToImage2(this, worksLayout, playInfo.m_my_works_count, false);
		// 照片数量
		LinearLayout photosLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_photos);
		AppTools.setNumberToImage2(this, photosLayout, playInfo.m_photo_count, false);
		// 收听次数
		LinearLayout playLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_label_play);
		AppTools.setNumberToImage2(this, playLayout, playInfo.m_listen_count, false);
	}

	protected void queryWorksListDelay(int pageCode) {

		queryWorksList(pageCode);
	}

	protected void queryWorksList(int pageCode) {
		String user_id = Home.getInstance(this).getHomeModel().getUserId();
		if (null == user_id || "".equals(user_id))
			return;
		PageRequest nowPageRequest = new PageRequest();
		nowPageRequest.m_page_code = pageCode;
		// Ten works per page. The same id is passed as both the viewer and the owner.
		nowPageRequest.m_page_row = 10;
		Home.getInstance(this).getHomeInterface().queryWorksDetail(this, user_id, user_id, "", nowPageRequest, this);
	}

	protected void refreshWorksList(int pageCode, ArrayList<WorksDetail> worksList) {
		if (pageCode == 1) {
			if (null != worksList && worksList.size() != 0) {
				CommonUI.setViewVisable(this, R.id.tv_space_work_hint, false);
			} else {
				CommonUI.setViewVisable(this, R.id.tv_space_work_hint, true);
			}
			ListView lv = (ListView) findViewById(R.id.lv_space_works);
			// The header is added only while no adapter exists yet, so reloading page 1 never adds
			// it a second time.
			if (null == m_listAdapter) {
				lv.addHeaderView(m_listHeaderView);
				lv.setTag(m_listHeaderView);
			}
			// Page 1 always builds a fresh adapter, so a reload on resume replaces the list rather
			// than appending to it; the cached logo bitmap is handed over so rows show it at once.
			m_listAdapter = new SpaceHomeLvAdapter(this, R.layout.activity_space_home_lv_item, m_displayWidth, m_logoBitmp, this, worksList);
			lv.setAdapter(m_listAdapter);
			lv.setOnScrollListener(new OnListScrollListener());
		} else {
			// Later pages only come from onScroll, which runs after page 1 has created the
			// adapter, so appending here relies on that adapter.
			m_listAdapter.addWorksList(worksList);
		}

		// The loading footer is hidden after every works reply, whichever page it was.
		setListViewFooterVisible(View.GONE);
	}

	protected void initDialog() {
		// A new dialog is built only when none is showing, so repeated user info replies without a
		// logo do not stack dialogs.
		if (m_dialog == null || !m_dialog.isShowing()) {
			m_dialog = new Dialog(this, R.style.noTitleDialog);
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_app_userlogo_dialog, null);
			CommonUI.setViewOnClick(view, R.id.ib_app_cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					m_dialog.dismiss();
				}
			});
			CommonUI.setViewOnClick(view, R.id.ib_app_true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirming closes the dialog and opens the photo source popup.
					m_dialog.dismiss();

					RelativeLayout layoutPlay = (RelativeLayout) findViewById(R.id.layout_space_home);
					if (null != m_popSpecalWindow) {
						m_popSpecalWindow.showAtLocation(layoutPlay, Gravity.BOTTOM, 0, 0);
					}
				}
			});
			m_dialog.setContentView(view);
			m_dialog.show();
		}
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_appMenu, backClickListener);

		CommonUI.setViewOnClick(m_listHeaderView, R.id.layout_space_head, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.iv_space_modif, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.iv_space_account, m_allViewOnClickListener);

		CommonUI.setViewOnClick(m_listHeaderView, R.id.layout_space_fans, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.layout_space_attention, m_allViewOnClickListener);
		CommonUI.setViewOnClick(m_listHeaderView, R.id.layout_space_trends, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_space_addfriend, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_space_music, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_space_works, m_allViewOnClickListener);
	}

	protected void cancleHeadPop() {
		if (null != m_popSpecalWindow && m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.dismiss();
		}
	}

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle;
			switch (v.getId()) {
			case R.id.layout_space_head:
				RelativeLayout layoutPlay = (RelativeLayout) findViewById(R.id.layout_space_home);
				m_popSpecalWindow.showAtLocation(layoutPlay, Gravity.BOTTOM, 0, 0);
				break;
			// 编辑资料
			case R.id.iv_space_modif:
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceEditInfoActivity.class);
				break;
			// 账户
			case R.id.iv_space_account:
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceAccountActivity.class);
				break;
			// 粉丝
			case R.id.layout_space_fans:
				bundle = new Bundle();
				String userIDFans = Home.getInstance(SpaceHomeActivity.this).getHomeModel().getUserId();
				bundle.putString("key_user_id", userIDFans);
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceFansActivity.class, bundle);
				break;
			// 关注
			case R.id.layout_space_attention:
				bundle = new Bundle();
				String userIDAttention = Home.getInstance(SpaceHomeActivity.this).getHomeModel().getUserId();
				bundle.putString("key_user_id", userIDAttention);
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceAttentionActivity.class, bundle);
				break;
			// 动态
			case R.id.layout_space_trends:
				bundle = new Bundle();
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceTrendsActivity.class, bundle);
				break;
			// 添加好友
			case R.id.iv_space_addfriend:
				bundle = new Bundle();
				String userIDAddfriend = Home.getInstance(SpaceHomeActivity.this).getHomeModel().getUserId();
				bundle.putString("key_user_id", userIDAddfriend);
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceAddfriendsActivity.class, bundle);
				break;
			// 歌房
			case R.id.iv_space_music:
				bundle = new Bundle();
				bundle.putInt("init_type", SingHomeNewActivity.VALUE_BANZHOU);
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SingHomeNewActivity.class, bundle);
				break;
			// 作品
			case R.id.iv_space_works:

				bundle = new Bundle();
				bundle.putInt("init_type", SingHomeNewActivity.VALUE_LUYIN);
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SingHomeNewActivity.class, bundle);
				break;
			case R.id.btnPersonDomainAddPicPhoto:
				// Picking from the album and taking a photo both need mounted external storage;
				// otherwise only a message is shown.
				if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					CommonUI.showMessage(SpaceHomeActivity.this, "您的存储卡目前还没有准备好！");
				} else {
					cancleHeadPop();
					bundle = new Bundle();
					bundle.putInt("open_type", SpaceGetPicActivity.KEY_PHOTO_GALLERY);
					bundle.putString("class_name", SpaceHomeActivity.class.getName());
					bundle.putInt("pickture_type", 1);
					Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceGetPicActivity.class, bundle);
				}
				break;

			// 拍照
			case R.id.btnPersonDomainAddPicCamera:
				if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					CommonUI.showMessage(SpaceHomeActivity.this, "您的存储卡目前还没有准备好！");
				} else {
					cancleHeadPop();
					Bundle cameraBundle = new Bundle();
					cameraBundle.putInt("open_type", SpaceGetPicActivity.KEY_CAMERA);
					cameraBundle.putString("class_name", SpaceHomeActivity.class.getName());
					cameraBundle.putInt("pickture_type", 1);
					Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceGetPicActivity.class, cameraBundle);
				}
				break;
			// 编辑照片
			case R.id.btnPersonDomainAddPicEdit:
				cancleHeadPop();
				Bundle editBundle = new Bundle();
				String userId = Home.getInstance(SpaceHomeActivity.this).getHomeModel().getUserId();
				editBundle.putString("class_name", SpaceHomeActivity.class.getName());
				editBundle.putString("key_user_id", userId);
				editBundle.putString("pickture_type", "head");
				Home.getInstance(SpaceHomeActivity.this).getHomeView().appShowWindow(SpaceHomeActivity.this, SpaceEditPicActivity.class, editBundle);
				break;

			case R.id.btnPersonDomainAddPicCancel:
				cancleHeadPop();
				break;
			default:
				break;
			}
		}
	};

	protected void refreshOptionsData(PlayerInfo playerInfo) {
		LinearLayout fansLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_fans);
		AppTools.setNumberToImage(this, fansLayout, playerInfo.m_fans_count);

		LinearLayout attentionLayout = (LinearLayout) m_listHeaderView.findViewById(R.id.layout_space_attention);
		AppTools.setNumberToImage(this, attentionLayout, playerInfo.m_follow_count);

	}

	protected void queryTrendsNoRead() {
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (null == userID || "".equals(userID))
			return;
		Home.getInstance(this).getHomeInterface().queryTrendsNoreadCount(this, userID, userID, this);
	}

	protected void queryUserInfo() {
		LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
		String userID = null;
		// The login account's id takes precedence over the model's user id.
		if (account != null) {
			userID = account.m_userID;
		} else {
			userID = Home.getInstance(this).getHomeModel().getUserId();
		}
		if (null == userID || "".equals(userID))
			return;
		Home.getInstance(this).getHomeInterface().queryUserInfo(this, userID, this);
	}

	protected void queryUserPlayInfo() {
		// Uses the user info already in the model; the reply to queryUserInfo arrives later, so
		// when none is cached yet nothing is requested on this resume.
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if (userInfo == null) {
			return;
		}
		String userID = userInfo.m_user_id;

		if (null == userID || "".equals(userID))
			return;
		Home.getInstance(this).getHomeInterface().queryPlayerInfo(this, userID, this);
	}

	protected void refreshTrendsCount(int count) {
		TextView trendsText = (TextView) m_listHeaderView.findViewById(R.id.tv_space_trends);
		TextView tv = (TextView) m_listHeaderView.findViewById(R.id.tv_space_trends_01);
		if (count > 0) {
			trendsText.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			// Counts up to 99 are shown as is; larger counts are capped at "99+" on a wider
			// background. Zero or less shows the plain label instead.
			if (count <= 99) {
				trendsText.setBackgroundResource(R.drawable.zone_option_dialog_1);
				trendsText.setText("" + count);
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
	 * listview滑动事件
	 */
	protected class OnListScrollListener implements AbsListView.OnScrollListener {

		/**
		 * The scroll listener is only installed by refreshWorksList, after a works reply was
		 * parsed, so m_worksRsp is set here. totalItemCount includes the header and footer rows.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {
				// 是否滑动到底(最后一个条目是否存在)
				boolean isEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
				if (isEnd) {
					// 是否到最后一页，
					if (m_worksRsp.m_page_response.m_page_code < m_worksRsp.m_page_response.m_page_count) {
						// The page counter is raised before the reply comes back, so while a
						// request is in flight it is one past the last loaded page and this check
						// fails; repeated scroll events therefore send no duplicate request until
						// the reply resets the counter.
						if (m_currentPage <= m_worksRsp.m_page_response.m_page_code) {
							m_currentPage++;
							queryWorksList(m_currentPage);
							setListViewFooterVisible(View.VISIBLE);
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

	/**
	 * 设置listview底部Visible
	 * 
	 * @param visible
	 */
	private void setListViewFooterVisible(int visible) {
		// 确保Adapter已经设置完毕
		if (mListView.getAdapter() != null && mListviewFooter != null) {
			if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mListviewFooter);
			} else if (visible == View.GONE && mListView.getFooterViewsCount() == 1) {
				mListView.removeFooterView(mListviewFooter);
			}
		}
	}

	protected int parseResponsePackage(int what, String pkg) {
		// Only reply 40 is parsed here, into the reused m_worksRsp; any other id returns -1.
		int resultCode = -1;

		if (what == KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST) {
			if (null == m_worksRsp) {
				m_worksRsp = new QueryWorksDetailListResponsePackage();
			}
			resultCode = JSONParser.parse(pkg, m_worksRsp);
		}
		return resultCode;
	}

	@Override
	public void onHttpRespondContent(int what, int errorCode, String pkg) {
		// Both are handled by the base activity
		if (what == KalaOKProtocol.CMD_UNREAD_HOME || what == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT) {
			super.onHttpRespondContent(what, errorCode, pkg);
		} else {
			ProgressBar bar = ((ProgressBar) findViewById(R.id.pb_main));
			bar.setVisibility(View.GONE);
			if (what == KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST) {
				int resultCode = parseResponsePackage(what, pkg);
				if (resultCode == 0) {
					if (m_worksRsp.result == 0) {// 查询成功
						// The page code from the reply becomes the current page, which re-enables
						// the next-page check in onScroll.
						m_currentPage = m_worksRsp.m_page_response.m_page_code;
						refreshWorksList(m_currentPage, m_worksRsp.m_lst_works_detail);
					} else {
						onWorksQueryFailed();
					}
				} else {
					onWorksQueryFailed();
				}
			} else if (what == KalaOKProtocol.CMD_QUERY_TRENDS_NOREAD_COUNT) {
				QueryUserNoreadCountRsponsePackage rsp = new QueryUserNoreadCountRsponsePackage();
				int resultCode = JSONParser.parse(pkg, rsp);
				if (resultCode == 0) {
					if (rsp.result == 0) {
						m_messageCount = rsp.noreadCount;
						refreshTrendsCount(m_messageCount);
					}
				}
			} else if (KalaOKProtocol.CMD_QUERY_PLAYER_INFO == what) {
				QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
				int resultCode = JSONParser.parse(pkg, rsp);
				if (resultCode == 0 && rsp.result == 0) {
					// Player info is stored in the shared model before the header is filled.
					Home.getInstance(this).getHomeModel().m_player_info = rsp.m_player_info;
					initGalleryData(rsp.m_player_info);
					refreshOptionsData(rsp.m_player_info);
				} else {
					CommonUI.showMessage(this, getResources().getString(R.string.system_error));
				}
			} else if (what == KalaOKProtocol.CMD_QUERY_USER_INFO) {
				QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();
				int resultCode = JSONParser.parse(pkg, rsp);
				if (resultCode == 0 && rsp.result == 0) {
					// The model must hold the new user info before initPersonalInfo, which reads
					// it from there.
					Home.getInstance(this).getHomeModel().m_user_info = rsp.m_user_info;
					initPersonalInfo();
				} else {
					CommonUI.showMessage(this, getResources().getString(R.string.system_error));
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		ProgressBar bar = ((ProgressBar) findViewById(R.id.pb_main));
		bar.setVisibility(View.GONE);
		CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
		if (what == KalaOKProtocol.CMD_QUERY_WORKS_DETAIL_LIST) {
			onWorksQueryFailed();
		}
	}

	private void onWorksQueryFailed() {
		// The page that was not loaded is given back so scrolling can request it again.
		if (m_currentPage > 1) {
			m_currentPage--;
		}
		setListViewFooterVisible(View.GONE);
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap != null && tag != null && null != m_listHeaderView) {
			ImageView headImage = (ImageView) m_listHeaderView.findViewById(R.id.iv_space_head);
			if (headImage != null) {
				headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// The bitmap is kept so a later page 1 rebuild passes it to the new adapter, and
				// the current adapter gets it now.
				m_logoBitmp = bitmap;
				if (m_listAdapter != null) {
					m_listAdapter.setLogoBitmap(m_logoBitmp);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The shared image loader is cleared before the base class tears down.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

}
