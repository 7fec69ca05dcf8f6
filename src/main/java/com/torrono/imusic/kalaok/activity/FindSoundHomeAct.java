/*
 * Shows one activity zone's works as a paged list under a collapsible header, and handles joining
 * the activity, uploading, voting, searching and switching group or sort order. initData seeds the
 * order and group from the intent. onResume, a tab change or a search resets the held pages and
 * calls queryPopularizeWorks for page 1. Each CMD_POPULARIZE_ENTRIES response is parsed by
 * parsePopuWork, which keeps the previous page in mHoldPopularizeWorks so its works can be stacked
 * with the new ones before refreshList binds them. onScroll asks for the next page, using isEnd to
 * allow one page request at a time. A click on a vote button sends CMD_POPULARIZE_VOTE, and a
 * success raises the count shown on the remembered row.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.torrono.imusic.kalaok.service.MusicControllerServices;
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
 * 侧重功能 ：	点赞,上传作品,找声音的逻辑 在该Activity实现
 * 
 */
public class FindSoundHomeAct extends PopularizeMainAct implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the join screen; onActivityResult matches it to rebuild the header state
	 * after a successful join.
	 */
	public static final int REQUEST_CODE = 21;
	// 从外面传递进来的值和数据
	private PopularizeActZoonInfo mZoonInfo;// 路由信息
	private PopularizeInfo mPopuInfo;// 点击的活动信息
	/**
	 * Sort order sent with every query and checked against each response; initData replaces it
	 * with the zone's order_type.
	 */
	private int mOrder = 3;
	private String mSearchKey = "";
	private ArrayList<UploadGroupInfo> mAllGroups;// 所有页面路由
	/**
	 * Starts as an empty group and is replaced by the server's matching group once the group list
	 * arrives, so its orderItems can drive the sort tabs.
	 */
	private UploadGroupInfo mHoldGroup = new UploadGroupInfo();// 当前页面路由
	// 查询数据相关
	private QueryPopularizeHome mHoldPopularizeWorks;// 保留不变的东西
	/**
	 * Holds the latest parsed response. Its page_code and page_count decide whether onScroll may
	 * ask for another page.
	 */
	private QueryPopularizeHome mQPopularizeWorks;// 当有查询条件改变时,只改变翻页等东西;
	// 组建
	private PinnedHeaderListView mListView;
	private HomeContentLayout mCenterLayout;
	private PopularizeWorksAdapter mAdapter;
	private LinearLayout mListviewFooter;
	private FindSoundTitle mHeadTitle;
	protected HeadView mHeadView;
	private TextView mSynopsisTV;// 导航信息
	/**
	 * The row whose vote is in flight, so the vote response knows which count to raise.
	 */
	private PopularizeWorksAdapter.ViewHolder mPollHolder;// 投票的时候,记录当前的view
	public static final int PAGE_ROW = 20;
	/**
	 * Natural height of the header, measured with unspecified specs and handed to the adapter so
	 * the rows can leave room for it.
	 */
	private int mHeadViewHeight;
	private boolean firstInit = true;// 进来的时候要进行初始化。初始化一次就可以了
	/**
	 * True while a next-page request is in flight, despite its name. The page response and
	 * onException both set it back to false.
	 */
	private boolean isEnd = false;// 是不是还有更多了

	@Override
	protected void initData() {

		Intent intent = getIntent();
		mZoonInfo = (PopularizeActZoonInfo) intent
				.getSerializableExtra("PopularizeZoonInfo");
		mPopuInfo = (PopularizeInfo) intent.getSerializableExtra("PopularizeInfo");

		// Both extras must be present, because queryPopularizeWorks and addTitle read fields from
		// them without further checks.
		if (mPopuInfo != null && mZoonInfo != null) {
			// Order and group start from the zone info; onResume queries page 1.
			mOrder = mZoonInfo.order_type;
			mSearchKey = "";
			mHoldGroup.group_code = mZoonInfo.group_code.trim();
		}
	}

	/**
	 * 获取最后显示的作品列表
	 */
	private void queryPopularizeWorks(int pageCode, boolean showDialog) {
		if (showDialog) {
			Home.showProgressView(mSelf);
		}
		// No request is sent and no callback comes when there is no user id, so a dialog opened
		// just above stays open.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (userID != null) {
			PopularizeRequest pr = new PopularizeRequest();
			pr.user_id = userID;
			pr.activity_code = mPopuInfo.act_code;// 打开活动的话,全部都是找出活动对应的id来.
			pr.zone_make = mPopuInfo.zone_make;
			pr.condition = mSearchKey;
			pr.page_code = pageCode;
			pr.page_row = PAGE_ROW;
			pr.order_type = mOrder;
			pr.zone_code = mPopuInfo.zone_code;
			pr.board_order_type = mZoonInfo.board_order_type;
			// Same group code that the response handler compares against, so answers from an
			// earlier tab are ignored.
			pr.group_code = getGroupCode();

			Home.getInstance(this).getHomeInterface()
					.queryPopuWorks(mSelf, pr, mSelf, KalaOKProtocol.CMD_POPULARIZE_ENTRIES);
		}
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName(mZoonInfo == null ? mPopuInfo.act_name : mZoonInfo.make_desc, -1);
	}

	@Override
	protected void addTop() {

	}

	@Override
	protected void addCentre() {
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);

		mCenterLayout = new HomeContentLayout(mSelf);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mCenterLayout.setLayoutParams(lp);
		mListView = new PinnedHeaderListView(mSelf);

        // 调整声音可能不作用于listview
        MusicControllerServices musicService=MusicControllerServices.getInstance();
        if(musicService!=null){
            // Hands touches on the list to the music service's outside-touch listener, only when
            // the service instance exists.
            mListView.setOnTouchListener(musicService.getOutSideTouch());
        }
        
		mListView.addFooterView(mListviewFooter);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(flp);
		mCenterLayout.addView(mListView);
		mCentreContainer.addView(mCenterLayout);

		mHeadView = new HeadView(mSelf);
		mHeadTitle = new FindSoundTitle(mSelf, mScreenWidth);
		mHeadTitle.setTitleItemClickListener(mTitleItemClick);
		mHeadView.addTitleLayout(mHeadTitle.getMainView());
		// Consumes every touch so that touches on the header never reach the list laid out under
		// it.
		mHeadView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		LinearLayout synopsis = (LinearLayout) LayoutInflater.from(mSelf)
				.inflate(R.layout.layout_popularize_home_synopsis, null);
		synopsis.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mSynopsisTV = (TextView) synopsis
				.findViewById(R.id.popularize_home_synopsis);
		synopsis.findViewById(R.id.popularize_home_synopsis_link).setOnClickListener(this);
		mHeadView.addPushLayout(synopsis);
		// Measured before layout, with no size limit, to get the header's natural height from its
		// title and synopsis.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// Added after the list, so it is drawn on top of it.
		mCenterLayout.addView(mHeadView, 1);// 索引1:放在列表之后
		mListView.setHeaderView(mHeadView);
		mListView.setOnScrollListener(mSelf);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
	}

	@Override
	protected void addBottom() {

	}

	@Override
	protected void initAction() {

	}

	// 控制内部交互,活动的参加,作品的投票,上传
	@Override
	public void onClick(View v) {
		super.onClick(v);

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.popularize_title_btn_right:
			// The tag is compared with the string ids that initSynopsis passes to
			// setTitleBtnRight. Joining needs a loaded response for the progress URL and
			// agreement, and it opens for a result so a successful join refreshes the header.
			if (v.getTag() != null) {
				// 加入活动
				if ((Integer) v.getTag() == R.string.n_act_join && mQPopularizeWorks != null) {
					intent.setClass(mSelf, PopularizeUserJoinAct.class);
					intent.putExtra("act_name", mPopuInfo.act_name);
					intent.putExtra("act_code", mPopuInfo.act_code);
					intent.putExtra("zone_code", mZoonInfo.zone_code);
					intent.putExtra("zone_make", mPopuInfo.zone_make);
					intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.progress_url);
					intent.putExtra("act_agreement", mQPopularizeWorks.mZoonInfo.activity_agreement);
					startActivityForResult(intent, REQUEST_CODE);
				} else if ((Integer) v.getTag() == R.string.n_act_sing) {// 参加上传作品
					// 查询如果需要限制作品,则弹出活动的歌曲链,进行点播操作
					if (mQPopularizeWorks != null && mQPopularizeWorks.if_restrict_sctivity_song == 1) {
						// Activities that restrict songs open the song chooser. The branch below
						// instead stores a record-menu bundle in the application and brings up
						// MainActivity.
						intent.setClass(mSelf, PopularizeChooseMusicAct.class);
						intent.putExtra("actCode", mPopuInfo.act_code);
						intent.putExtra("zoneCode", mPopuInfo.zone_code);
						startActivity(intent);
					} else {// 不限制
						Bundle bundle = new Bundle();
						bundle.putInt("MENU_KEY", MainActivity.RECORD_ID);
						((ACKApplication) getApplication()).setMenuBundle(bundle);
						Home.getInstance(mSelf).getHomeView().appShowWindow(mSelf, MainActivity.class, bundle);
					}
				}
			}
			break;
		case R.id.popularize_home_synopsis_link:
			// 跳转到详细信息界面,调用网页打开
			if (mQPopularizeWorks != null) {
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.progress_url);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

		// 投票
		if (v.getTag() != null
				&& v.getTag() instanceof PopularizeWorksAdapter.ViewHolder) {
			// Runs after the switch for any clicked view whose tag is an adapter row holder, so
			// the vote button needs no case of its own.
			Home.showProgressView(mSelf);
			mPollHolder = (PopularizeWorksAdapter.ViewHolder) v.getTag();
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter
					.getItem(mPollHolder.position);
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this)
					.getHomeInterface()
					.queryPopuPoll(mSelf, userID, info.works_id,
							mPopuInfo.act_code, mPopuInfo.zone_code,
							mPopuInfo.zone_make, mSelf,
							KalaOKProtocol.CMD_POPULARIZE_VOTE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.showGlobalControl();
		if (mHoldGroup == null
				|| mHoldGroup.group_code == null
				|| !mHoldGroup.group_code.equals("search")) {
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
			mQPopularizeWorks = null;
			mHoldPopularizeWorks = null;
			// Both response holders are cleared first, so page 1 starts a fresh list instead of
			// being appended to old data. The search group keeps its results.
			queryPopularizeWorks(1, true);
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {// 得到了图片
		// Image views are tagged with the load tag, so a bitmap that arrives after its row has
		// scrolled away finds no view and is dropped.
		View child = mListView.findViewWithTag(tag);
		if (child != null) {
			if (child instanceof ImageView) {
				((ImageView) child).setImageDrawable(new CircleDrawable(bitmap,getResources().getDimension(R.dimen.small)));
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int statusCode, String content, Header[] headers, Object tag) {
		super.onHttpRespondContent(what, statusCode, content, headers, tag);
		switch (what) {
		case KalaOKProtocol.CMD_POPULARIZE_ENTRIES:
			// 展示最终数据,包括详细,用于底部的作品列表
			Home.hideProgressView();
			// Cleared on every page response, so the next scroll to the bottom may request another
			// page. Errors go to onException, which also clears the flag.
			isEnd = false;
			// Moves the previous response into mHoldPopularizeWorks before parsing. It returns -1
			// on a parse failure or a nonzero result.
			int error = parsePopuWork(content);
			// A response is used only if it still matches the current order and group. A late
			// answer for a tab the user has left falls to the else branch.
			if (error == 0 && mQPopularizeWorks.order_type == mOrder
					&& mQPopularizeWorks.group_code.equals(getGroupCode())) {
				// 第一次进去要进行一次初始化,包括介绍+分组
				if (firstInit) {
					firstInit = false;
					initSynopsis();
				}

				// The group tabs are built only once, from the first response that carries groups.
				// The tab whose trimmed code matches the current group is preselected, and that
				// server group replaces mHoldGroup.
				if (mQPopularizeWorks.activity_make_groups != null
						&& mQPopularizeWorks.activity_make_groups.size() > 0
						&& mAllGroups == null) {
					mAllGroups = mQPopularizeWorks.activity_make_groups;
                    if(mAllGroups != null && mAllGroups.size() != 0){
	                    for(int i=0;i<mAllGroups.size();i++){
	                        if(mAllGroups.get(i).group_code.trim().equals(getGroupCode())){
	                            mHoldGroup=mAllGroups.get(i);
	                            mHeadTitle.initTitleItems(mAllGroups,i);
	                            break;
	                        }
	                    }
                    }
				}
				// 第一次初始化完毕
				ArrayList<PopularizeWorksInfo> list;
				// Appends the new page to the held works. Example: 20 works held and 20 more on
				// page 2 give refreshList 40 items.
				if (mHoldPopularizeWorks != null) {// 把原来的作品摞起来
					list = mHoldPopularizeWorks.mWorksInfo;
					for (PopularizeWorksInfo info : mQPopularizeWorks.mWorksInfo) {
						list.add(info);
					}
					mQPopularizeWorks.mWorksInfo = list;
				}
				if (mQPopularizeWorks.mWorksInfo.size() > 0) {
					refreshList(mQPopularizeWorks.mWorksInfo);
				} else {
					if (mSearchKey.equals("")) {
						// The list is empty even after stacking. Page 1, or any page other than
						// the last, shows "no works". An empty last page, such as page 3 of 3,
						// shows "last page".
						if (mQPopularizeWorks.page_code == 1
								|| mQPopularizeWorks.page_code != mQPopularizeWorks.page_count) {
							Toast.makeText(mSelf, "暂无作品...", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mSelf, "亲,已经是最后一页了。",
									Toast.LENGTH_SHORT).show();
						}
						setListViewFooterVisible(View.GONE);
					} else {
						Toast.makeText(mSelf, "搜索结果为空...", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				// On a failure or a stale match, both holders are cleared, so the next scroll
				// cannot page on from the old data.
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				mHeadTitle.setLayoutStyle(-1);
			}
			break;
		case KalaOKProtocol.CMD_POPULARIZE_VOTE:
			Home.hideProgressView();
			try {
				JSONObject json = new JSONObject(content);
				int result =  json.optInt("result");
				if (result == 0) {
					Toast.makeText(mSelf, "投票成功！", 300).show();
					if (mPollHolder != null) {
						// The new count is read back from the row's text, plus one, and is written
						// to the view and the adapter item so recycled rows stay correct.
						String videCounts = mPollHolder.tv_poll.getText()
								.toString();
						int count = Integer.parseInt(videCounts);
						mPollHolder.tv_poll.setText((count + 1) + "");
						((PopularizeWorksInfo) mAdapter
								.getItem(mPollHolder.position)).vote_count = (count + 1)
								+ "";
					}
				} else {
					String showText = "";
					// Maps the server's refusal code to a message. Codes 5 and 6 share a text, and
					// 255 shares its text with unknown codes.
					switch (result) {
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
					}
					Toast.makeText(mSelf, showText, 300).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_POPULARIZE_ENTRIES) {
			// Only a failed page request clears the in-flight flag and hides the loading footer.
			// Every failure shows the network error toast.
			isEnd = false;
			setListViewFooterVisible(View.GONE);
		}
		Home.showTost(R.string.net_error);
	}

	// 解析末尾的音乐列表
	private int parsePopuWork(String content) {
		if (mQPopularizeWorks != null) {// 底部的作品列表有改动,就重新把原来的数据保存下来
			mHoldPopularizeWorks = mQPopularizeWorks;
		}
		// A fresh object is filled each time, so a failed parse never overwrites the data that was
		// just moved to the held slot.
		mQPopularizeWorks = new QueryPopularizeHome();
		int error = JSONParser.parse(content, mQPopularizeWorks);
		if (error == 0 && mQPopularizeWorks.result == 0) {

		} else {
			Home.showTost(R.string.system_error);
			error = -1;
		}
		return error;

	}

	// 初始化顶部文字
	private void initSynopsis() {
		// Runs once per firstInit cycle, on the first matching page, to set the synopsis text and
		// the right title button.
		if (mQPopularizeWorks.mZoonInfo != null) {
			mSynopsisTV.setText(mQPopularizeWorks.mZoonInfo.progress_desc);// 顶部介绍的更新
		}
		// 顶部参加活动状态
		if (mQPopularizeWorks.mUserInfo != null
				&& mQPopularizeWorks.if_allow_sing_up != 1) {
			// Button rules: no join records and zone_make 1 give "join". Records that include this
			// zone give "sing" only when if_allow_upload is 0. Records for other zones give "join"
			// only when the zone allows attending and zone_make is 1. Any other case hides the
			// button, including when if_allow_sing_up is 1.
			if (mQPopularizeWorks.mUserInfo.size() == 0) {// 证明未参加这个活动
				int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
				if (zoonMake == 1) {
					setTitleBtnRight(View.VISIBLE, R.string.n_act_join);
				} else {
					setTitleBtnRight(View.GONE, -1);
				}
			} else {
				boolean isJoined = false;
				for (PopularizeUserInfo userInfo : mQPopularizeWorks.mUserInfo) {
					if (userInfo.zone_code.trim().equals(mPopuInfo.zone_code.trim())) {
						isJoined = true;
						break;
					}
				}
				if (isJoined) {// 证明已经参加过了
					if (mQPopularizeWorks.if_allow_upload == 0) {
						setTitleBtnRight(View.VISIBLE, R.string.n_act_sing);
					} else {// 已参加,但是不允许上传
						setTitleBtnRight(View.GONE, -1);
					}
				} else {// 未参加过..
					if (mQPopularizeWorks.mZoonInfo.if_allow_attend_zone == 1) {// 不允许区县参加
						setTitleBtnRight(View.GONE, -1);
					} else {
						int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
						if (zoonMake == 1) {
							setTitleBtnRight(View.VISIBLE, R.string.n_act_join);
						} else {
							setTitleBtnRight(View.GONE, -1);
						}
					}
				}
			}
		} else {
			setTitleBtnRight(View.GONE, -1);
		}
	}

	// 数据第一次覆盖的时候,进行初始化,第二次就不用进行初始化,就要酌情处理了
	private void refreshList(ArrayList<PopularizeWorksInfo> mWorksInfo) {
		// The adapter is created once. Later pages only swap its data, which keeps the list's
		// position.
		if (mAdapter == null) {
			mAdapter = new PopularizeWorksAdapter(this, mWorksInfo);
			mAdapter.setHeadHeight(mHeadViewHeight);
		} else {
			mAdapter.setData(mWorksInfo);
		}
		mAdapter.setIsPollAble(mQPopularizeWorks.if_allow_vote,mZoonInfo.board_order_type);// 对adapter进行一下更新
		if (mListView.getAdapter() == null) {// 加上
			mListView.setAdapter(mAdapter);
		}
		// 这里结算一下headview的高度,并且重新赋给adapter
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		// Measured again because initSynopsis may have changed the synopsis text and so the
		// header's height.
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mAdapter.setHeadHeight(mHeadViewHeight);// 这个时候设置正确的 headview高度
		
		// 如果数量少于7条,headview边距调整为0
		if (mWorksInfo.size() < 7) {
			// With fewer than 7 works, the header's margins are zeroed and it is pinned to the top
			// right. The cast requires the header's layout params to be FrameLayout params.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			params.setMargins(0, 0, 0, 0);
			mHeadView.requestLayout();
		}
		
		Home.hideProgressView();// 关闭进度
		mListView.setVisibility(View.VISIBLE);
		setListViewFooterVisible(View.GONE);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mListView == null) {
			return;
		}
		if (mListView.getAdapter() == null) {
			return;
		}
		// Lets the pinned header adjust to the first visible item on every scroll.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
		// 是否可以获取下一页
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount
				&& mQPopularizeWorks != null
				&& mQPopularizeWorks.page_code < mQPopularizeWorks.page_count
				&& !isEnd) {
			// Set before the request is sent so that further scroll events reaching the bottom do
			// not send the same page again. For example, page_code 1 of page_count 3 asks for page
			// 2.
			isEnd = true;
			setListViewFooterVisible(View.VISIBLE);
			int pageCode = mQPopularizeWorks.page_code + 1;
			queryPopularizeWorks(pageCode, false);// 加入进去,就不进行弹框查询了;
		}

	}

	/**
	 * 设置listview的底部view是否可见
	 * 
	 * @param visible
	 */
	private void setListViewFooterVisible(int visible) {
		// Does nothing before the adapter is set. It adds the footer only when none is attached
		// and removes it only when exactly one is, so at most one footer is ever shown.
		if (mListView.getAdapter() == null || mListviewFooter == null) {
			return;
		}
		if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mListviewFooter);
		} else if (visible == View.GONE && mListView.getFooterViewsCount() == 1) {
			mListView.removeFooterView(mListviewFooter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the join screen with data counts. firstInit is set again
		// so the next matching page recomputes the synopsis and the join or sing button.
		if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_CODE) {
			firstInit = true;// 重新进行初始化,进行数据的更新.
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
			// onResume reloads page 1 for every group except search.
			if (mHoldGroup != null && mHoldGroup.group_code != null
					&& mHoldGroup.group_code.equals("search")) {
				queryPopularizeWorks(1, true);
			}
		}
	}

	private HomeTitleView.OnItemClickListener mTitleItemClick = new HomeTitleView.OnItemClickListener() {

		@Override
		public void onItemSelected(boolean order, View child, int position) {
			boolean isSearchGroup = false;
			// The position is the search button's view id, an index into mAllGroups for a group
			// tab, or an index past the groups for one of the current group's order items.
			if (position == R.id.btn_search) {
				mSearchKey = mHeadTitle.getSearchText();
				if (mSearchKey.equals("")) {
					Toast.makeText(mSelf, "输入不能为空", 300).show();
					return;
				}
			} else {// 包含tab切换 重点是排序
				// Choosing a group resets the order to that group's first order item and clears
				// the search key.
				if (position < mAllGroups.size()) {// 排序:动态生成
					mHoldGroup = mAllGroups.get(position);
					if (mHoldGroup.orderItems.size() > 0) {
						mOrder = mHoldGroup.orderItems.get(0).order_type;
					}
					if (mHoldGroup.group_code
							.equals("search")) {
						isSearchGroup = true;
					}
					mSearchKey = "";
				} else {
					// Order tabs follow the group tabs. Example: with 3 groups, position 4 selects
					// orderItems.get(1).
					mOrder = mHoldGroup.orderItems.get(position - mAllGroups.size()).order_type;
				}
			}
			mListView.setVisibility(View.GONE);
			// Choosing the search group only hides the list. The query waits for the search
			// button, which does not set isSearchGroup.
			if (!isSearchGroup)// 排序
			{
				mHoldPopularizeWorks = null;
				mQPopularizeWorks = null;
				queryPopularizeWorks(1, true);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(child.getWindowToken(), 0);
		}

		@Override
		public void onItemOrder(boolean order, View child, int position) {

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the loading footer or any other row without an item does nothing. Any other row
		// opens the player with its works id.
		if (mAdapter.getItem(position) == null) {
			return;
		}
		PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter
				.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("key_works_id", "" + info.works_id);
		Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set when the screen was reached from a push message. It is cleared, and the app's home
		// window is shown after this screen closes.
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			// 回到首页面或者轻唱歌界面
			Home.getInstance(this).showWindow(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.hideGlobalControl();
	}

	// 获取该组的code
	private String getGroupCode() {
		// Returns "" when no group is held. Both the request and the staleness check use this
		// value.
		return mHoldGroup == null ? "" : mHoldGroup.group_code;
	}

}
