/*
 * Shows the logged-in user's own space as one ListView. A header holds a two-page picture pager
 * and a tab gallery, and the rows below belong to the selected tab of fans, follows or own works.
 * onResume first shows the user and player data kept by the home model, then asks the server for
 * fresh data and for page one of the current tab. Every reply arrives in onFHttpRespondContent,
 * keyed by command. Each tab keeps its own response object, later pages are added to its list, and
 * onScroll asks for the page after the one the current tab last received.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryFansResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryFollowResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksListResponsePackage;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * "My room", menu 22 of MainActivity: the logged-in user's own space. The header shows the
 * user's picture, name, level and listens, then birthday, city and signature on a second page;
 * tabs list the user's fans, follows and works. A person opens their space, a work opens the
 * player, and an own work can be deleted.
 */
public class FragmentMZone extends MainFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {

	/**
	 * Rows asked for per page, for every tab.
	 */
	private static final int PAGE_SIZE = 20;
	/** Tabs, in the order of R.array.n_zone_titles. */
	private static final int TAB_FANS = 0;
	private static final int TAB_FOLLOW = 1;
	private static final int TAB_WORKS = 2;
	/**
	 * Icons per tab. Its length also sets how many tabs TabAdapter shows, so R.array.n_zone_titles
	 * needs at least as many entries.
	 */
	private static final int[] TAB_ICONS = { R.drawable.n_zone_title_fans, R.drawable.n_zone_title_follow,
			R.drawable.n_zone_title_works };

	private String mUserID;
	private ListView mListView;
	private FrameLayout mHeaderView;
	private LinearLayout mListviewFooter;
	private ImageView mTopBg, mUserIcon, mUserSex;
	private TextView mUserName, mUserLevel, mListened, mTvNums;
	private TextView mBirthday, mAddress, mMessage;
	private RadioButton mPoint_01, mPoint_02;
	private ZoneAdapter mAdapter;
	private UserInfo mUserInfo;
	private PlayerInfo mPlayerInfo;
	/**
	 * The user's logo once loaded. Every works row draws it, since all the works belong to this
	 * user.
	 */
	private Bitmap mUserBitmap;

	/**
	 * Works is the tab shown first.
	 */
	private int mTab = TAB_WORKS;
	/**
	 * Fans, follows and works keep separate replies. Switching tabs shows the list last loaded for
	 * that tab until page one of the new query replaces it.
	 */
	private QueryFollowResponsePackage mFansRes;
	private QueryFollowResponsePackage mFollowRes;
	private QueryWorksListResponsePackage mWorksRes;
	/** True while a page request is pending. */
	private boolean mIsLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(mAct);
		mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setDivider(null);
		mListView.setFadingEdgeLength(0);
		mHeaderView = (FrameLayout) LayoutInflater.from(mAct).inflate(R.layout.n_zone_top, null);
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mListView.addHeaderView(mHeaderView);
		mListviewFooter = (LinearLayout) LayoutInflater.from(mAct).inflate(R.layout.layout_listview_foot_waiting, null);
		mListviewFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(mListviewFooter);
		mAdapter = new ZoneAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemLongClickListener(this);
		initHeader();
		return mListView;
	}

	private void initHeader() {
		// Falls back to the display width when mScreenWidth is not set yet.
		int width = mScreenWidth > 0 ? mScreenWidth : mAct.getResources().getDisplayMetrics().widthPixels;
		mPoint_01 = (RadioButton) mHeaderView.findViewById(R.id.n_zone_point_01);
		mPoint_02 = (RadioButton) mHeaderView.findViewById(R.id.n_zone_point_02);
		mPoint_01.setChecked(true);

		ImageButton menu = (ImageButton) mHeaderView.findViewById(R.id.n_zone_menu);
		menu.setImageResource(R.drawable.n_menu_btn);
		menu.setOnClickListener(mAct.menuClickListener);
		// The top right button edits the own data here, instead of reporting a user.
		ImageButton edit = (ImageButton) mHeaderView.findViewById(R.id.n_zone_add_follow);
		edit.setImageResource(R.drawable.n_zone_btn_edit);
		edit.setOnClickListener(this);
		mTvNums = (TextView) mHeaderView.findViewById(R.id.n_zone_works_num);

		mTopBg = (ImageView) mHeaderView.findViewById(R.id.n_zone_header_bg);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopBg.getLayoutParams();
		// The background and the pager are both made square, as wide as the screen.
		params.width = width;
		params.height = width;
		mTopBg.setLayoutParams(params);

		ViewPager pager = (ViewPager) mHeaderView.findViewById(R.id.n_zone_viewpager);
		params = (FrameLayout.LayoutParams) pager.getLayoutParams();
		params.width = width;
		params.height = width;
		pager.setLayoutParams(params);
		final LinearLayout item01 = (LinearLayout) LayoutInflater.from(mAct).inflate(R.layout.n_zone_viewpager_01, null);
		final LinearLayout item02 = (LinearLayout) LayoutInflater.from(mAct).inflate(R.layout.n_zone_viewpager_02, null);
		mUserIcon = (ImageView) item01.findViewById(R.id.n_zone_user_icon);
		mUserSex = (ImageView) item01.findViewById(R.id.n_zone_user_sex);
		mUserName = (TextView) item01.findViewById(R.id.n_zone_user_name);
		mUserLevel = (TextView) item01.findViewById(R.id.n_zone_user_level);
		mListened = (TextView) item01.findViewById(R.id.n_zone_user_listened);
		mUserIcon.setOnClickListener(this);
		// Own space: no follow button; the chat button opens the chat records.
		item01.findViewById(R.id.n_zone_follow).setVisibility(View.GONE);
		item01.findViewById(R.id.frame_chat).setOnClickListener(this);
		mBirthday = (TextView) item02.findViewById(R.id.n_zone_birthday);
		mAddress = (TextView) item02.findViewById(R.id.n_zone_address);
		mMessage = (TextView) item02.findViewById(R.id.n_zone_message);
		mMessage.setSelected(true);
		item02.findViewById(R.id.n_zone_edit).setOnClickListener(this);
		// Two fixed pages. The same prebuilt views are added and removed, so the fields found on
		// them above stay valid.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View child = position == 0 ? item01 : item02;
				container.addView(child);
				return child;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				(position == 0 ? mPoint_01 : mPoint_02).setChecked(true);
			}
		});

		Gallery gallery = (Gallery) mHeaderView.findViewById(R.id.n_zone_gallery);
		gallery.setAdapter(new TabAdapter());
		// The listener below only reacts when the position differs from mTab, so the gallery
		// reporting this first selection does not send a second query.
		gallery.setSelection(mTab);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != mTab) {
					mTab = position;
					// The list switches at once to the cached rows of the new tab, and then page
					// one is asked for.
					mAdapter.notifyDataSetChanged();
					refreshNums();
					queryTab(1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a login, the login window opens with MainActivity and this menu as the place to
		// return to, and nothing is queried.
		if (!Home.getInstance(mAct).getHomeModel().isLogin()) {
			Bundle bundle = new Bundle();
			bundle.putString("login_class_go", MainActivity.class.getName());
			bundle.putInt(MainActivity.MENU_KEY, MainActivity.MZONE_ID);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, LoginTypeActivity.class, bundle);
			return;
		}
		mUserID = Home.getInstance(mAct).getHomeModel().getUserId();
		mUserInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
		mPlayerInfo = Home.getInstance(mAct).getHomeModel().getPlayerInfo();
		// Data kept by the home model is shown first; the two queries then refresh it.
		refreshUserInfo();
		refreshPlayerInfo();
		Home.getInstance(mAct).getHomeInterface().queryUserInfo(mAct, mUserID, this);
		Home.getInstance(mAct).getHomeInterface().queryPlayerInfo(mAct, mUserID, this);
		// Each resume reloads page one of the current tab, and that reply replaces the cached
		// list, dropping the later pages.
		queryTab(1);
	}

	private void queryTab(int page) {
		// The flag and footer are set so onScroll sends no other page until this reply or its
		// failure arrives.
		mIsLoading = true;
		setFooterVisible(true);
		PageRequest pageRequest = new PageRequest();
		pageRequest.m_page_code = page;
		pageRequest.m_page_row = PAGE_SIZE;
		switch (mTab) {
		case TAB_FANS:
			Home.getInstance(mAct).getHomeInterface().queryFansList(mAct, mUserID, pageRequest, this);
			break;
		case TAB_FOLLOW:
			Home.getInstance(mAct).getHomeInterface().queryFollowList(mAct, mUserID, pageRequest, this);
			break;
		default:
			// The own works, private ones included.
			Home.getInstance(mAct).getHomeInterface().queryUserWorks(mAct, mUserID, mUserID, page, PAGE_SIZE, this);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.n_zone_add_follow:
		case R.id.n_zone_edit:
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, SpaceEditInfoActivity.class);
			break;
		case R.id.frame_chat:
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, ChatRecordAct.class);
			break;
		case R.id.n_zone_user_icon: {
			// The head picture, where it can be changed.
			PictureInfo info = new PictureInfo();
			info.m_picture_id = "";
			// Null when the user data is not loaded yet; the picture id is sent empty.
			info.m_picture_url = mUserInfo == null ? null : mUserInfo.m_logo;
			Bundle bundle = new Bundle();
			bundle.putString("class_name", MainActivity.class.getName());
			bundle.putString("key_user_id", mUserID);
			bundle.putString("pickture_type", "head");
			bundle.putSerializable("PictureInfo", info);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, SpaceEditPicActivity.class, bundle);
			break;
		}
		case R.id.n_sideview_del:
			if (v.getTag() instanceof WorksInfo) {
				confirmDelete((WorksInfo) v.getTag());
			}
			break;
		case R.id.n_sideview_item:
			if (v.getTag() instanceof Integer) {
				// The row tag is the adapter position set in getView, so no header offset is
				// needed here.
				openItem((Integer) v.getTag());
			}
			break;
		default:
			break;
		}
	}

	private void openItem(int position) {
		Object item = mAdapter.getItem(position);
		if (item instanceof PersonAllInfo) {
			Bundle bundle = new Bundle();
			bundle.putString("key_user_id", ((PersonAllInfo) item).m_user_info.m_user_id);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_UZoneAct.class, bundle);
		} else if (item instanceof WorksInfo) {
			Bundle bundle = new Bundle();
			bundle.putString("key_works_id", ((WorksInfo) item).m_works_id);
			Home.getInstance(mAct).startWorksPlayActivity(mAct, bundle);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position counts the header: with one header, the first row is position 1 and
		// adapter item 0. The header itself gives -1 and the footer a position past the end, and
		// getItem returns null for both.
		Object item = mAdapter.getItem(position - mListView.getHeaderViewsCount());
		if (item instanceof WorksInfo) {
			confirmDelete((WorksInfo) item);
			return true;
		}
		return false;
	}

	private void confirmDelete(final WorksInfo info) {
		new AlertDialog.Builder(mAct).setTitle("温馨提示").setMessage("确定删除作品《" + info.m_works_name + "》吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Home.showProgressView(mAct);
						// The reply comes to onFHttpRespondContent as CMD_DELETE_WORKS, where its
						// tag is compared with m_works_id to find the row to drop.
						Home.getInstance(mAct).getHomeInterface().deleteWorks(mUserID, info.m_works_id, FragmentMZone.this);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		switch (what) {
		case KalaOKProtocol.CMD_QUERY_USER_INFO: {
			QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();
			if (JSONParser.parse(content, rsp) == 0 && rsp.result == 0 && rsp.m_user_info != null) {
				mUserInfo = rsp.m_user_info;
				// The fresh user data is also written back to the home model, so the next resume
				// starts from it.
				Home.getInstance(mAct).getHomeModel().m_user_info = mUserInfo;
				refreshUserInfo();
			}
			break;
		}
		case KalaOKProtocol.CMD_QUERY_PLAYER_INFO: {
			QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
			if (JSONParser.parse(content, rsp) == 0 && rsp.result == 0 && rsp.m_player_info != null) {
				mPlayerInfo = rsp.m_player_info;
				refreshPlayerInfo();
			}
			break;
		}
		case KalaOKProtocol.CMD_QUERY_FOLLOW_LIST:
		case KalaOKProtocol.CMD_QUERY_FANS_LIST: {
			QueryFollowResponsePackage rsp = what == KalaOKProtocol.CMD_QUERY_FANS_LIST ? new QueryFansResponsePackage() : new QueryFollowResponsePackage();
			int error = what == KalaOKProtocol.CMD_QUERY_FANS_LIST ? JSONParser.parse(content, (QueryFansResponsePackage) rsp) : JSONParser.parse(content, rsp);
			// A late page of a tab no longer shown is dropped.
			if (what == KalaOKProtocol.CMD_QUERY_FANS_LIST ? mTab != TAB_FANS : mTab != TAB_FOLLOW) {
				// This check comes before onPageLoaded, so a stale reply leaves the pending flag
				// and footer of the current tab alone.
				break;
			}
			onPageLoaded(error == 0 && rsp.result == 0);
			if (error != 0 || rsp.result != 0) {
				break;
			}
			QueryFollowResponsePackage old = what == KalaOKProtocol.CMD_QUERY_FANS_LIST ? mFansRes : mFollowRes;
			// For page two and later, the new persons are added to the list already held and the
			// reply adopts that list, so the stored reply keeps every row plus the latest page
			// number. Example: 20 rows plus a page 2 of 20 gives 40 rows with page code 2. Page
			// one fails this check and replaces the list.
			if (old != null && rsp.m_page_response != null && rsp.m_page_response.m_page_code > 1 && old.m_person_list != null
					&& rsp.m_person_list != null) {
				old.m_person_list.addAll(rsp.m_person_list);
				rsp.m_person_list = old.m_person_list;
			}
			if (what == KalaOKProtocol.CMD_QUERY_FANS_LIST) {
				mFansRes = rsp;
			} else {
				mFollowRes = rsp;
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
		case KalaOKProtocol.CMD_QUERY_USER_WORKS: {
			QueryWorksListResponsePackage rsp = new QueryWorksListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// The same stale check as the person tabs: a works reply that arrives after leaving
			// the works tab is dropped.
			if (mTab != TAB_WORKS) {
				break;
			}
			onPageLoaded(error == 0 && rsp.result == 0);
			if (error != 0 || rsp.result != 0) {
				break;
			}
			// The same merge as for persons: later pages extend the held works list, and page one
			// replaces it.
			if (mWorksRes != null && rsp.m_page_response != null && rsp.m_page_response.m_page_code > 1
					&& mWorksRes.m_works_info_list != null && rsp.m_works_info_list != null) {
				mWorksRes.m_works_info_list.addAll(rsp.m_works_info_list);
				rsp.m_works_info_list = mWorksRes.m_works_info_list;
			}
			mWorksRes = rsp;
			mAdapter.notifyDataSetChanged();
			break;
		}
		case KalaOKProtocol.CMD_DELETE_WORKS: {
			Home.hideProgressView();
			GeneralResponse rsp = new GeneralResponse();
			// The parse status is not checked; only the reply's result field decides.
			JSONParser.parse(content, rsp);
			if (rsp.result != 0) {
				Home.showTost("删除失败,请稍后再试");
				break;
			}
			Home.showTost("删除成功");
			if (mWorksRes != null && mWorksRes.m_works_info_list != null) {
				for (int i = 0; i < mWorksRes.m_works_info_list.size(); i++) {
					// Only the first work whose id equals the tag is removed.
					if (mWorksRes.m_works_info_list.get(i).m_works_id.equals(tag)) {
						mWorksRes.m_works_info_list.remove(i);
						break;
					}
				}
			}
			// The works count shown in the header drops by one, never below zero.
			if (mPlayerInfo != null && mPlayerInfo.m_my_works_count > 0) {
				mPlayerInfo.m_my_works_count--;
				refreshNums();
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Ends a page request. A failed reply shows the http error, and the rows already held stay.
	 */
	private void onPageLoaded(boolean ok) {
		mIsLoading = false;
		setFooterVisible(false);
		if (!ok) {
			Home.showTost(R.string.http_error);
		}
	}

	@Override
	public void onFException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		// Only page requests reset the flag and footer, so the next scroll can retry. The progress
		// view and the network toast apply to every request.
		if (what == KalaOKProtocol.CMD_QUERY_FOLLOW_LIST || what == KalaOKProtocol.CMD_QUERY_FANS_LIST || what == KalaOKProtocol.CMD_QUERY_USER_WORKS) {
			mIsLoading = false;
			setFooterVisible(false);
		}
		Home.showTost(R.string.net_error);
	}

	private void refreshUserInfo() {
		if (mUserInfo == null) {
			return;
		}
		mUserName.setText(getStrValue(mUserInfo.m_nick_name));
		mBirthday.setText("生日：" + getStrValue(mUserInfo.m_birth_date));
		mAddress.setText("现居：" + getStrValue(mUserInfo.m_local_city));
		mMessage.setText(getStrValue(mUserInfo.m_sign_text));
		// Only "m" or "male" show the male sign; any other value, null included, shows the female
		// one.
		mUserSex.setImageResource(("m".equals(mUserInfo.m_sex) || "male".equals(mUserInfo.m_sex)) ? R.drawable.new_sex_male
				: R.drawable.new_sex_female);
		loadImage(mUserInfo.m_logo, 1);
		loadImage(mUserInfo.space_background, 0);
	}

	private void loadImage(String url, int style) {
		// Skips empty urls, the literal "null" and a missing loader.
		if (AppTools.isNull(url) || "null".equals(url) || mLoadImg == null) {
			return;
		}
		// A bitmap already at hand is passed to onFLoaded with the url as tag, the same path a
		// later load takes.
		Bitmap bitmap = mLoadImg.load(AppTools.getTagImageUrl(url, style), url, 0, 0, this);
		if (bitmap != null) {
			onFLoaded(bitmap, url);
		}
	}

	private void refreshPlayerInfo() {
		if (mPlayerInfo == null) {
			return;
		}
		mUserLevel.setText(mPlayerInfo.m_grade_name);
		mListened.setText(mPlayerInfo.m_listen_count + "");
		refreshNums();
	}

	private void refreshNums() {
		if (mPlayerInfo == null) {
			mTvNums.setText("");
		} else if (mTab == TAB_FANS) {
			// The count matches the selected tab. refreshNums runs again on a tab change and after
			// a delete.
			mTvNums.setText("共" + mPlayerInfo.m_fans_count + "个粉丝");
		} else if (mTab == TAB_FOLLOW) {
			mTvNums.setText("共" + mPlayerInfo.m_follow_count + "个关注");
		} else {
			mTvNums.setText("共" + mPlayerInfo.m_my_works_count + "个作品");
		}
	}

	/**
	 * The data object tells the image apart: the user's logo, the space background, or a person's
	 * logo in the fans and follows rows.
	 */
	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
		if (bitmap == null || tag == null) {
			return;
		}
		// Background and logo are checked separately, so a url used for both sets both.
		if (mUserInfo != null && tag.equals(mUserInfo.space_background)) {
			mTopBg.setImageBitmap(bitmap);
		}
		if (mUserInfo != null && tag.equals(mUserInfo.m_logo)) {
			mUserBitmap = bitmap;
			mUserIcon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.big)));
			// Every works row shows the user's own picture.
			if (mTab == TAB_WORKS) {
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
		// Otherwise the tag is a person's logo url set in getView. Only the first view with that
		// tag is found, and works rows clear their icon tag so they never match.
		View view = mListView.findViewWithTag(tag);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
		}
	}

	private void setFooterVisible(boolean visible) {
		if (visible && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mListviewFooter);
		} else if (!visible && mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListviewFooter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer rows; loading goes on only when the last
		// item is visible.
		if (mIsLoading || firstVisibleItem + visibleItemCount < totalItemCount) {
			return;
		}
		// The person reply picked here is used only on the two person tabs; the works tab reads
		// mWorksRes. Example: follows on page 1 of 3 asks for page 2.
		QueryFollowResponsePackage persons = mTab == TAB_FANS ? mFansRes : mFollowRes;
		com.torrono.imusic.kalaok.model.PageResponse page = mTab == TAB_WORKS ? (mWorksRes == null ? null
				: mWorksRes.m_page_response) : (persons == null ? null : persons.m_page_response);
		if (page != null && page.m_page_code < page.m_page_count) {
			queryTab(page.m_page_code + 1);
		}
	}

	private String getStrValue(String value) {
		// The literal "null" from the server is shown as empty text.
		return (value == null || value.equals("null")) ? "" : value;
	}

	/**
	 * The tab titles under the header.
	 */
	private class TabAdapter extends BaseAdapter {
		/**
		 * Read once, when initHeader creates the adapter.
		 */
		private String[] mTitles = getResources().getStringArray(R.array.n_zone_titles);

		@Override
		public int getCount() {
			return TAB_ICONS.length;
		}

		@Override
		public Object getItem(int position) {
			return mTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(mAct).inflate(R.layout.n_textview, null));
			tv.setCompoundDrawablesWithIntrinsicBounds(TAB_ICONS[position], 0, 0, 0);
			tv.setText(mTitles[position]);
			return tv;
		}
	}

	/**
	 * The rows of the selected tab: a person or an own work.
	 */
	private class ZoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mTab == TAB_WORKS) {
				// Rows for the selected tab, 0 until its first reply arrives.
				return (mWorksRes == null || mWorksRes.m_works_info_list == null) ? 0 : mWorksRes.m_works_info_list.size();
			}
			QueryFollowResponsePackage persons = mTab == TAB_FANS ? mFansRes : mFollowRes;
			return (persons == null || persons.m_person_list == null) ? 0 : persons.m_person_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for positions outside the rows, which onItemLongClick relies on for the
			// header and footer.
			if (position < 0 || position >= getCount()) {
				return null;
			}
			if (mTab == TAB_WORKS) {
				return mWorksRes.m_works_info_list.get(position);
			}
			return (mTab == TAB_FANS ? mFansRes : mFollowRes).m_person_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mAct).inflate(R.layout.n_zone_listitem, null);
			}
			// Rows are recycled between tabs, so every view that a work or a person changes is
			// reset here.
			convertView.findViewById(R.id.n_zone_list).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.n_zone_add_photos).setVisibility(View.GONE);
			View item = convertView.findViewById(R.id.n_sideview_item);
			// Tagged with the adapter position, so onClick can open the row through openItem.
			item.setTag(Integer.valueOf(position));
			item.setOnClickListener(FragmentMZone.this);
			View del = convertView.findViewById(R.id.n_sideview_del);
			ImageView icon = (ImageView) convertView.findViewById(R.id.n_musicp_item_icon);
			TextView name = (TextView) convertView.findViewById(R.id.n_musicp_item_wname);
			TextView time = (TextView) convertView.findViewById(R.id.n_musicp_item_utime);
			TextView tv1 = (TextView) convertView.findViewById(R.id.n_musicp_item_level_01);
			TextView tv2 = (TextView) convertView.findViewById(R.id.n_musicp_item_listener_01);
			convertView.findViewById(R.id.n_musicp_item_flower_01).setVisibility(View.GONE);
			// The video mark starts hidden and is shown only for video works.
			convertView.findViewById(R.id.tag_mv_02).setVisibility(View.INVISIBLE);
			Object data = getItem(position);
			if (data instanceof WorksInfo) {
				WorksInfo info = (WorksInfo) data;
				del.setTag(info);
				del.setOnClickListener(FragmentMZone.this);
				name.setText(info.m_works_name);
				time.setText(CommonTools.dateFormat(info.m_time_stamp, "-", Home.getServiceCurTime()));
				tv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_listen, 0, 0, 0);
				tv2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_comment, 0, 0, 0);
				tv1.setText(info.m_listen_count + "");
				tv2.setText(info.m_comment_count + "");
				if (info.m_isVideo == 1) {
					convertView.findViewById(R.id.tag_mv_02).setVisibility(View.VISIBLE);
				}
				// Works rows clear the icon tag and draw the user's own loaded logo, or stay
				// transparent until onFLoaded notifies the adapter.
				icon.setTag(null);
				if (mUserBitmap != null) {
					icon.setImageDrawable(new CircleDrawable(mUserBitmap, getResources().getDimension(R.dimen.small)));
				} else {
					icon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
			} else if (data instanceof PersonAllInfo) {
				PersonAllInfo info = (PersonAllInfo) data;
				// Person rows have nothing to delete, so the delete view loses its tag and
				// listener.
				del.setTag(null);
				del.setOnClickListener(null);
				name.setText(getStrValue(info.m_user_info.m_nick_name));
				time.setText("");
				tv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_grade, 0, 0, 0);
				tv2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_listen, 0, 0, 0);
				tv1.setText(info.m_player_info.m_grade_name);
				tv2.setText(info.m_player_info.m_listen_count + "");
				// The icon is tagged with its url so onFLoaded finds it; a recycled row gets a new tag.
				String url = info.m_user_info.m_logo;
				icon.setTag(url);
				// Stays transparent until a cached bitmap is found here or onFLoaded sets it.
				icon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				if (!AppTools.isNull(url) && mLoadImg != null) {
					Bitmap bitmap = mLoadImg.load(AppTools.getTagImageUrl(url, 2), url, 0, 0, FragmentMZone.this);
					if (bitmap != null) {
						icon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
					}
				}
			}
			return convertView;
		}
	}
}
