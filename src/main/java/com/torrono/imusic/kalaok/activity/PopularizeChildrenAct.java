/*
 * Shows the list of works for one activity zone. The list sits under a pinned header that holds
 * group and order tabs, a synopsis, and a title button for joining or singing. initData reads the
 * intent extras and requests page 1. onHttpRespondContent parses each reply, drops replies whose
 * order or group no longer match the current selection, builds the tabs once, and appends later
 * pages onto the earlier list before filling the adapter. Scrolling to the bottom asks for the
 * next page, guarded by isEnd. Tab clicks, onResume and a successful join clear the cached pages
 * and ask for page 1 again. Vote clicks send a poll request, and a successful reply bumps that
 * row's count in place.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.PopularizeWorksAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QueryPopularizeHome;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.PopularizeUserInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.FindSoundTitle;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.HomeContentLayout;
import com.torrono.imusic.kalaok.view.HomeTitleView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its screen through the PopularizeMainAct layout hooks, and also opens the player when a
 * list row is tapped.
 */
public class PopularizeChildrenAct extends PopularizeMainAct implements 

		android.widget.AdapterView.OnItemClickListener {
	
	/**
	 * Request code for PopularizeUserJoinAct; an OK result with data makes onActivityResult reload
	 * the list from page 1.
	 */
	public final static int REQUEST_CODE = 21;
	/**
	 * Page size sent as page_row with every works request.
	 */
	public final static int PAGE_ROW = 20;
	
	private PopularizeInfo mPopuInfo;
	private PopularizeActZoonInfo mZoonInfo;
	
	private FindSoundTitle mHeadTitle;
	private TextView mSynopsisTV;
	
	private HomeContentLayout mCenterLayout;
	private PinnedHeaderListView mListView;
	private LinearLayout mListviewFooter;
	protected HeadView mHeadView;
	
	private int mHeadViewHeight;
	/**
	 * Order sent with each request, replaced by the PopularizeInfo order type in initData. Each
	 * reply's order_type is checked against it so that late replies are dropped.
	 */
	private int mOrder = 3;
	private PopularizeWorksAdapter mAdapter;
	/**
	 * Latest parsed reply; after merging, its mWorksInfo holds every page loaded so far. Null
	 * means there is no valid data, which stops paging and blocks the join and details clicks.
	 */
	private QueryPopularizeHome mQPopularizeWorks;
	private QueryPopularizeHome mHoldPopularizeWorks; // 上一页的数据，用于拼接分页结果
	/**
	 * Tab list, taken only from the first reply that carries groups, with the search tab added at
	 * the end. Tab positions in onItemSelected index into it.
	 */
	private ArrayList<UploadGroupInfo> mAllGroups;
	/**
	 * Group whose code goes into requests; the code "search" makes onResume skip its reload.
	 */
	private UploadGroupInfo mHoldGroup = new UploadGroupInfo(); // 当前接口请求的分组
	/**
	 * Search condition sent as condition; an empty string means no filter and also selects the
	 * empty-list toasts.
	 */
	private String mSearchKey = "";
	/**
	 * Row holder of the last vote click, read when the vote reply arrives so the row's count can
	 * be raised.
	 */
	private PopularizeWorksAdapter.ViewHolder mPollHolder;
	
	@Override
	protected void initData() {
		Intent intent = this.getIntent();
		mZoonInfo = (PopularizeActZoonInfo) intent
				.getSerializableExtra("PopularizeZoonInfo");
		mPopuInfo = (PopularizeInfo) intent
				.getSerializableExtra("PopularizeInfo");
		// Only with a PopularizeInfo extra are the order and group seeded and page 1 requested.
		if (mPopuInfo != null) {
			mOrder = mPopuInfo.order_type; // 初始化该分组请求接口的排序
			mSearchKey = "";
			// Trimmed because tab setup matches it against trimmed group codes from the reply.
			mHoldGroup.group_code = mPopuInfo.group_code.trim();
			queryPopularizeWorks(1, true);
		}
	}

	/** 请求网络数据; */
	private void queryPopularizeWorks(int pageCode, boolean isShowDialog) {
		// First-page loads show the blocking dialog; onScroll passes false and relies on the list
		// footer instead.
		if (isShowDialog)
			Home.showProgressView(mSelf);
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.condition = mSearchKey;
		pr.page_code = pageCode;
		pr.page_row = PAGE_ROW;
		pr.order_type = mOrder;
		pr.zone_code = mPopuInfo.zone_code;
		pr.board_order_type = mPopuInfo.board_order_type;
		// The reply echoes this group code, and onHttpRespondContent compares it with
		// getGroupCode() to reject stale pages.
		pr.group_code = getGroupCode();
		// The reply arrives later in onHttpRespondContent under CMD_POPULARIZE_ENTRIES, or in
		// onException on failure.
		Home.getInstance(this).getHomeInterface()
				.queryPopuWorks(mSelf, pr, mSelf, KalaOKProtocol.CMD_POPULARIZE_ENTRIES);
	}
	
	@Override
	protected void addTitle() {
		super.addTitle();
		// The zone name wins; the activity name is used only when no zone extra was passed.
		setTitleName(
				mZoonInfo == null ? mPopuInfo.act_name : mZoonInfo.zone_name,
				-1);
	}

	@Override
	protected void addTop() {
		// nothing to do...
	}
	
	@Override
	protected void addCentre() {
		// The footer gets AbsListView layout params because it lives inside the list as a footer
		// row.
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_listview_foot_waiting, null);
		ViewGroup.LayoutParams llp = 
				new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(llp);
		
		mCenterLayout = new HomeContentLayout(mSelf);
		llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCenterLayout.setLayoutParams(llp);
		mListView = new PinnedHeaderListView(mSelf);
		// Attached before any adapter exists; later show and hide go through
		// setListViewFooterVisible, which does nothing until an adapter is set.
		mListView.addFooterView(mListviewFooter);
		ViewGroup.LayoutParams flp = 
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(flp);
		mCenterLayout.addView(mListView);
		mCentreContainer.addView(mCenterLayout);

		mHeadView = new HeadView(mSelf);
		mHeadTitle = new FindSoundTitle(mSelf, mScreenWidth);
		mHeadTitle.setTitleItemClickListener(mTitleItemClick);
		mHeadView.addTitleLayout(mHeadTitle.getMainView());
		mHeadView.setOnTouchListener(new View.OnTouchListener() { // 在这里加TOUCH事件，因为透明部分点击时会实现LISTVIEW的点击事件。
			@Override
			public boolean onTouch(View v, MotionEvent event) {return true;}
		});
		LinearLayout synopsis = (LinearLayout) LayoutInflater.from(
				mSelf).inflate(R.layout.layout_popularize_home_synopsis,
				null);
		synopsis.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mSynopsisTV = (TextView) synopsis
				.findViewById(R.id.popularize_home_synopsis);
		View view = synopsis.findViewById(R.id.popularize_home_synopsis_link);
		view.setOnClickListener(this);
		mHeadView.addPushLayout(synopsis);
		
		// An unspecified measure gives the header's natural height before layout; refreshList
		// measures again after the synopsis text is filled in.
		mHeadView.measure(
				View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// Inserted right after the list, so it is drawn over it, then registered as the list's
		// pinned header.
		mCenterLayout.addView(mHeadView, 1);
		mListView.setHeaderView(mHeadView);
		mListView.setOnScrollListener(mSelf);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
	}
	
	@Override
	protected void addBottom() {
		// nothing to do...
	}
	
	@Override
	protected void initAction() {
		// nothing to do...
	}
	

	@Override
	public void onClick(View v) {
		// Handles the title button, the synopsis link and any view tagged with a row ViewHolder
		// (the vote button).
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.popularize_title_btn_right:
				// The tag is compared with the string ids that initSynopsis passes to
				// setTitleBtnRight, so one button serves both join and sing.
				if (v.getTag() != null) {

					// scope : 开始参加
					if (((Integer) v.getTag()).intValue() == R.string.n_act_join
							&& mQPopularizeWorks != null) {
						intent.setClass(mSelf, PopularizeUserJoinAct.class);
						intent.putExtra("act_name", mPopuInfo.act_name);
						intent.putExtra("act_code", mPopuInfo.act_code);
						intent.putExtra("zone_code", mPopuInfo.zone_code);
						intent.putExtra("zone_make", mPopuInfo.zone_make);
						intent.putExtra("details_url",
								mQPopularizeWorks.mZoonInfo.progress_url);
						intent.putExtra("act_agreement",
								mQPopularizeWorks.mZoonInfo.activity_agreement);
						startActivityForResult(intent, REQUEST_CODE); // 参加成功后再做刷新；
					}
					// scope : 传唱
					else if (((Integer) v.getTag()).intValue() == R.string.n_act_sing) {
						// When if_restrict_sctivity_song is 1, the user picks from the activity's
						// songs; otherwise the main screen opens on the recording menu.
						if (mQPopularizeWorks != null
								&& mQPopularizeWorks.if_restrict_sctivity_song == 1) {
							intent.setClass(mSelf, PopularizeChooseMusicAct.class);
							intent.putExtra("actCode", mPopuInfo.act_code);
							intent.putExtra("zoneCode", mPopuInfo.zone_code);
							startActivity(intent);
						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("MENU_KEY", MainActivity.RECORD_ID);
							((ACKApplication) getApplication())
									.setMenuBundle(bundle);
							Home.getInstance(mSelf).getHomeView()
									.appShowWindow(mSelf, MainActivity.class, bundle);
						}
					}
				}
			    break;
			case R.id.popularize_home_synopsis_link:
				if (mQPopularizeWorks != null) {
					intent.setClass(mSelf, PopularizeDetailsAct.class);
					intent.putExtra("details_url",
							mQPopularizeWorks.mZoonInfo.progress_url);
					startActivity(intent);
				}
			default:
				break;
		}
		
		// 点击区域为视条内的某个部分，由tag来判断:投票功能。
		if (v.getTag() != null && v.getTag() instanceof PopularizeWorksAdapter.ViewHolder) {
			// 投票功能:
			Home.showProgressView(mSelf);
			// The holder's position indexes the adapter to find the work being voted for; the
			// reply comes back as CMD_POPULARIZE_VOTE.
			mPollHolder = (PopularizeWorksAdapter.ViewHolder) v.getTag();
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position);
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface()
					.queryPopuPoll(mSelf, userID, info.works_id,
							mPopuInfo.act_code, mPopuInfo.zone_code,
							mPopuInfo.zone_make, mSelf, KalaOKProtocol.CMD_POPULARIZE_VOTE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 若是搜索结果，不需要再次请求接口，在分组已定的情况下，根据其他情况来决定是否重新请求其作品列表，
		// 比如: 1.上传歌曲后再次回来可以反应到接口;
		if (mHoldGroup == null || mHoldGroup.group_code == null || !mHoldGroup.group_code.equals("search")) {
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
			// 再取一遍数据，把缓存的清空;
			mQPopularizeWorks = null;
			mHoldPopularizeWorks = null;
			queryPopularizeWorks(1, true);
		}
	}
	


	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// The image is found by its load tag; if no view carries the tag any longer, the bitmap is
		// not shown.
		View view = mListView.findViewWithTag(tag);
		if (view != null && view instanceof ImageView) {
			((ImageView) view).setImageDrawable(new CircleDrawable(bitmap,
					getResources().getDimension(R.dimen.small)));
		}
	}
	
	@Override
	public void onHttpRespondContent(int what, int statusCode, String content,
			Header[] headers, Object TAG) {
		super.onHttpRespondContent(what, statusCode, content, headers, TAG);

		int reVal = -1;
		switch (what) {
		case KalaOKProtocol.CMD_POPULARIZE_ENTRIES:
			Home.hideProgressView();
			// Cleared before the stale check, so paging can fire again even when this reply is
			// thrown away.
			isEnd = false;
			reVal = parsePopuWork(content);
			// Say the order changed to POLL_DOWN while a page-1 request for order 3 was in flight.
			// That reply has order_type 3, which differs from mOrder, so both caches are cleared
			// and the next reply starts a fresh list.
			if (reVal != 0 || mQPopularizeWorks.order_type != mOrder || 
					!mQPopularizeWorks.group_code.equals(getGroupCode())) { // 数据返回滞后时，与当前排序或分组不一致的结果丢弃。
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				mHeadTitle.setLayoutStyle(-1);
				return;
			}

			// The synopsis and title button are set once; onActivityResult sets firstInit again
			// after a join so the button is worked out anew.
			if (firstInit) {
				firstInit = false;
				initSynopsis();
			}
			// 若接口请求结果中没有分组列表，那么就用前一次的继续用；
			if (mQPopularizeWorks.activity_make_groups != null
					&& mQPopularizeWorks.activity_make_groups.size() > 0
					&& mAllGroups == null) {
				// Guarded by mAllGroups being null, so the tabs and their order items are built
				// from one reply only.
				mAllGroups = mQPopularizeWorks.activity_make_groups;
			
				// 只在首次取得分组时初始化排序项和搜索分组
				if (mAllGroups != null && mAllGroups.size() != 0) {
					// Every group gets TIME_DOWN first and then POLL_DOWN. Selecting a tab applies
					// the first entry as its default order.
					for (UploadGroupInfo group : mAllGroups) {
						group.orderItems = new ArrayList<UploadGroupInfo.GroupOrder>();
						UploadGroupInfo.GroupOrder newestOrder = group.new GroupOrder();
						newestOrder.order_type = PopularizeVoterAct.TIME_DOWN;
						newestOrder.order_name = "最新";
						group.orderItems.add(newestOrder);
						UploadGroupInfo.GroupOrder hottestOrder = group.new GroupOrder();
						hottestOrder.order_type = PopularizeVoterAct.POLL_DOWN;
						hottestOrder.order_name = "最热";
						group.orderItems.add(hottestOrder);
					}
					UploadGroupInfo searchGroup = new UploadGroupInfo();
					searchGroup.group_code = "search";
					searchGroup.group_name = "搜索";
					searchGroup.orderItems = new ArrayList<UploadGroupInfo.GroupOrder>();
					UploadGroupInfo.GroupOrder searchOrder = searchGroup.new GroupOrder();
					searchOrder.order_type = PopularizeVoterAct.TIME_DOWN;
					searchGroup.orderItems.add(searchOrder);
					// The search tab is always appended last, after the server groups. Its single
					// order item has TIME_DOWN and no name.
					mAllGroups.add(searchGroup);
					// Selects the tab whose trimmed code equals the current group. With groups A
					// and B plus search and a current code of "B", index 1 is selected. If no tab
					// matches, mHoldGroup and the title stay unchanged.
					for (int i = 0; i < mAllGroups.size(); i++) {
						if (mAllGroups.get(i).group_code.trim().equals(getGroupCode())) {
							mHoldGroup = mAllGroups.get(i);
							mHeadTitle.initTitleItems(mAllGroups, i);
							break;
						}
					}
				}
			}

			// parsePopuWork kept the earlier reply in mHoldPopularizeWorks. Its list gets the new
			// items and becomes the current list, so page 1 with 20 works plus page 2 with 20
			// gives 40 rows. A page-1 reply replaces the list instead.
			if (mHoldPopularizeWorks != null && mQPopularizeWorks.page_code > 1) {
				ArrayList<PopularizeWorksInfo> list = mHoldPopularizeWorks.mWorksInfo;
				for (PopularizeWorksInfo info : mQPopularizeWorks.mWorksInfo) {
					list.add(info);
				}
				mQPopularizeWorks.mWorksInfo = list;
			}
			if (mQPopularizeWorks.mWorksInfo.size() > 0) {
				refreshList(mQPopularizeWorks.mWorksInfo);
			} else { // 无歌曲显示...
				if (mSearchKey.equals("")) {
					// An empty page 1, or an empty page that is not the last, shows "no works"; an
					// empty last page shows the end-of-list message.
					if (mQPopularizeWorks.page_code == 1
							|| mQPopularizeWorks.page_code != mQPopularizeWorks.page_count) {
						Toast.makeText(mSelf, "暂无作品...", 200).show();
					} else {
						Toast.makeText(mSelf, "亲,已经是最后一页了。", 200).show();
					}
					// The footer is hidden only for unfiltered lists; an empty search just shows
					// its toast.
					setListViewFooterVisible(View.GONE);
				} else {
					Toast.makeText(mSelf, "搜索结果为空...", 200).show();
				}
			}
			break;
		case KalaOKProtocol.CMD_POPULARIZE_VOTE:
			Home.hideProgressView();
			try {
				// The result field selects the message; a missing field reads as 0. Code 0 updates
				// the row and returns before the shared toast.
				JSONObject jobj = new JSONObject(content);
				int result = jobj.optInt("result");
				String showText = "系统君很累，稍后再试喔~~";
				switch (result) {
				case 0: // 成功;
					showText = "投票成功！";
					Toast.makeText(mSelf, showText, 300).show();
					if (mPollHolder != null) {
						// The count comes from the row's text plus one, so "12" becomes "13". It
						// is also written into the adapter item, so the row shows the new count
						// when redrawn.
						String tickets = mPollHolder.tv_poll.getText().toString();
						mPollHolder.tv_poll.setText((Integer.parseInt(tickets) + 1) + "");
						PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(mPollHolder.position);
						info.vote_count = (Integer.parseInt(tickets) + 1) + ""; // 更新票数
					}
					return; 
				case 1:
					showText = "亲,当前时间不能投票..";
					break;
				case 2:
					showText = "不能重复投票哦~~";
					break;
				case 3:
					showText = "亲，不能给自己投票喔~~";
					break;
				case 4:
					showText = "亲，今天的票已用完，明天再来喔~~";
					break;
				case 5:
					showText = "亲，您的票数已用完~~";
					break;
				case 6:
					showText = "亲，您的票数已用完~~";
					break;
				case 100:
					showText = "投票失败，请稍后再试~~";
					break;
				case 255:
					showText = "系统君很累，稍后再试喔~~";
					break;
				default:
					showText = "系统君很累，稍后再试喔~~";
					break;
				}
				Toast.makeText(mSelf, showText, 300).show();
			} catch (JSONException e) {
				e.printStackTrace();
				Home.showTost(R.string.system_error);
			}
			break;
		}
	}

	/**
	 * Returns 0 only when both the parse and the reply's result field are 0; otherwise it shows an
	 * error and returns -1.
	 */
	private int parsePopuWork(String content) {
		// 备份
		if (mQPopularizeWorks != null) {
			// The backup is what the merge step appends to; after a reset both fields are null, so
			// no backup is kept.
			mHoldPopularizeWorks = mQPopularizeWorks;
		}
		mQPopularizeWorks = new QueryPopularizeHome();
		int reVal = -1;
		reVal = JSONParser.parse(content, mQPopularizeWorks);
		if (reVal != 0 || mQPopularizeWorks.result != 0) {
			Home.showTost(R.string.system_error);
			reVal = -1;
		}
		return reVal;
	}
	
	/** 初始化相关内容: 活动描述等。 **/
	private void initSynopsis() {
		if (mQPopularizeWorks.mZoonInfo != null) {
			mSynopsisTV.setText(mQPopularizeWorks.mZoonInfo.progress_desc);
		}

		// 如果 if_allow_sing_up 返回为1，隐藏右侧按钮
		if (mQPopularizeWorks.mUserInfo != null && mQPopularizeWorks.if_allow_sing_up != 1) {
			// A non-empty user-info list means the user joined some zone in this activity; the
			// loop then checks for the current one.
			if (mQPopularizeWorks.mUserInfo.size() != 0) // 已参加
			{
				boolean isJoined = false;
				for (PopularizeUserInfo uInfo : mQPopularizeWorks.mUserInfo) {
					// Both sides are trimmed before comparing, so padded zone codes still match.
					if (uInfo.zone_code.trim().equals(mPopuInfo.zone_code.trim())) {
						isJoined = true;
						break;
					}
				}
				if (isJoined)
				{
					// Joined here: if_allow_upload 0 shows the sing button; any other value hides
					// it.
					if (mQPopularizeWorks.if_allow_upload == 0) {
						// 可以传唱
						setTitleBtnRight(View.VISIBLE, R.string.n_act_sing);
					} else {
						// 不可以传唱
						setTitleBtnRight(View.GONE, -1);
					}
				} else {
					// 当前选区未参加
					if (mQPopularizeWorks.mZoonInfo.if_allow_attend_zone == 1) {
						setTitleBtnRight(View.GONE, -1); // 不能传唱
					} else {
						// zone_make 为 1 时可以传唱
						int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
						if (zoonMake == 1) {
							setTitleBtnRight(View.VISIBLE, R.string.n_act_sing);
						} else {
							setTitleBtnRight(View.GONE, -1);
						}
					}
				}
			} else // 一个都未参加
			{
				// zone_make 为 1 时显示参加活动
				int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
				// The user has joined no zone: only zone_make 1 offers the join button.
				if (zoonMake == 1) {
					setTitleBtnRight(View.VISIBLE, R.string.n_act_join);
				} else {
					setTitleBtnRight(View.GONE, -1);
				}
			}
		} else {
			// The button is hidden when there is no user info or sign-up is marked 1.
			setTitleBtnRight(View.GONE, -1);
		}

	}
	
	/** 刷新数据填充显示的地方; */
	private void refreshList(ArrayList<PopularizeWorksInfo> mWorksInfos) {
		// The adapter is created once; later pages and reloads swap its data.
		if (mAdapter == null) {
			mAdapter = new PopularizeWorksAdapter(this, mWorksInfos);
			mAdapter.setHeadHeight(mHeadViewHeight);
		} else {
			mAdapter.setData(mWorksInfos);
		}
		// Vote permission and board order type come from the current reply and are passed on every
		// refresh.
		mAdapter.setIsPollAble(mQPopularizeWorks.if_allow_vote, // 投票权限
				mPopuInfo.board_order_type);
		if (mListView.getAdapter() == null)
			mListView.setAdapter(mAdapter);
		// Measured again because the synopsis text set in initSynopsis can change the header's
		// height.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mAdapter.setHeadHeight(mHeadViewHeight);

		// 解决HeadView滚动异常的问题: 当数据过少时，为了不让滚动出现异常效果，把HEADVIEW定在FRAMELAYOUT上
		// 作品不足7个时解决的办法.
		if (mWorksInfos.size() < 7) {
			// Assumes the header's params are FrameLayout params, as its parent layout supplies
			// them; fewer than 7 works pins it at the top right with no margins.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			params.setMargins(0, 0, 0, 0);
			mHeadView.requestLayout();
		}
		
		Home.hideProgressView();
		mListView.setVisibility(View.VISIBLE);
		// Hidden after every refresh; onScroll shows it again while the next page loads.
		setListViewFooterVisible(View.GONE); // 显示已加载完成;
	}
	/* 以下逻辑是上拉显示下一页 **/
	private boolean isEnd = false;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if(mListView == null || mListView.getAdapter() == null){
			return;
		}
		// 更新固定头部的位置
		if(view instanceof PinnedHeaderListView){
			((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
		}
		
		// Fires when the last visible row reaches the item count, more pages remain and no page
		// request is pending. With page_code 1 and page_count 3, page 2 is requested.
		if(firstVisibleItem + visibleItemCount >= totalItemCount
				&& mQPopularizeWorks != null && mQPopularizeWorks.page_code < mQPopularizeWorks.page_count
				&& !isEnd){
			// Set before the request so further scroll events do not send duplicates; cleared by
			// the reply or by onException.
			isEnd = true;
			setListViewFooterVisible(View.VISIBLE); // 显示正在加载。
			int pageCode = mQPopularizeWorks.page_code + 1;
			queryPopularizeWorks(pageCode, false);
		}
	}
	
	@Override
	public void onException(int action_id, Exception ex, Object tag) {
		super.onException(action_id, ex, tag);
		if (action_id == KalaOKProtocol.CMD_POPULARIZE_ENTRIES) {
			// A failed page load clears the flag so the next scroll retries, and it removes the
			// loading footer.
			isEnd = false;
			setListViewFooterVisible(View.GONE);
		}
	}

	/** 控制ListView的FOOTER的显示隐藏的地方; */
	private void setListViewFooterVisible(int visibleAble){
		// Nothing happens before an adapter is set. A footer count of 1 is taken to be this
		// footer.
		if (mListView.getAdapter() == null || mListviewFooter == null)
			return;
		if(visibleAble == View.VISIBLE){
			if(mListView.getFooterViewsCount() == 0){
				mListView.addFooterView(mListviewFooter);
			}
		}else if(visibleAble == View.GONE){
			if(mListView.getFooterViewsCount() == 1){
				mListView.removeFooterView(mListviewFooter);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		
	}

	/* 以上逻辑是上拉显示下一页 **/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results leave the list unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
			case REQUEST_CODE: // 加入活动成功后跳转到这里
				// Makes the next reply rebuild the synopsis and title button, so the join button
				// can change to sing.
				firstInit = true;
				if (mListView != null)
					mListView.setVisibility(View.GONE);
				queryPopularizeWorks(1, true);
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens playback for the tapped work, passing works_id as a string under key_works_id.
		if(mAdapter.getItem(position) != null){
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("key_works_id", info.works_id + "");
			Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
		}
	}

	/*************************** BACK事件*******************************/
	// 监听BACK事件:
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When the flag is set, the home window is shown after leaving this screen, and the flag
		// is cleared so this happens once.
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/*************************** BACK事件*******************************/
	
	private HomeTitleView.OnItemClickListener mTitleItemClick = new HomeTitleView.OnItemClickListener() {

		@Override
		public void onItemSelected(boolean isOrder, View view, int position) {
			boolean isSearch = false;
			// The search button arrives as its view id. Smaller positions are tab indices, and
			// larger ones are order items of the current group offset by the tab count. With two
			// groups plus search, position 4 picks order item 1, which is POLL_DOWN.
			if(position == R.id.btn_search){ // 搜索按钮
				mSearchKey = mHeadTitle.getSearchText();
				if(mSearchKey.equals("")){
					Toast.makeText(mSelf, "输入不能为空", 300).show();
					return;
				}
			}else if(position < mAllGroups.size()){ // 分组
				mHoldGroup = mAllGroups.get(position);
				if (mHoldGroup.orderItems.size() > 0)
					mOrder = mHoldGroup.orderItems.get(0).order_type;
				// Choosing the search tab clears the key and sends no request; the list stays
				// hidden until the search button is pressed.
				isSearch = mHoldGroup.group_code.equals("search");
				mSearchKey = "";
			}else{ // 排序
				mOrder = mHoldGroup.orderItems.get(position - mAllGroups.size()).order_type;
			}
			mListView.setVisibility(View.GONE);
			// Each non-search selection drops the cached pages so the merge step starts from page
			// 1.
			if(!isSearch){
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				queryPopularizeWorks(1, true);
			}
			// 点击后，隐藏软键盘
			InputMethodManager imm = (InputMethodManager) PopularizeChildrenAct.this.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		@Override
		public void onItemOrder(boolean isOrder, View view, int position) {
		}
	};
	
	private boolean firstInit = true;
	
	/**
	 * An empty string stands for no group.
	 */
	private String getGroupCode(){
		return mHoldGroup == null ? "" : mHoldGroup.group_code;
	}
}
