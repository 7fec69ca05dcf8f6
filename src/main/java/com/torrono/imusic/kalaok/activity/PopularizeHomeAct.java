/*
 * Shows the entries of one promotion activity or zone as a paged list, with two order tabs, a
 * keyword search, voting and buttons to join or sing. Each load goes through queryPopularizeWorks
 * as an asynchronous request, and the reply arrives in onHttpRespondContent, sorted by command
 * code. Pages are gathered per order value in mWorksMap, and page 1 reloads first drop that entry.
 * A reply whose order_type differs from the current mOrderStatus is dropped. Scrolling to the end
 * asks for the next page, and isLoaded allows only one such request at a time.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动主页面
 */
public class PopularizeHomeAct extends PopularizeMainAct implements
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra key for the zone. When it is missing, isSingleZoon is set and the title comes
	 * from the activity name instead of the zone name.
	 */
	public static final String POPULARIZE_HOME_EXTRA = "PopularizeZoonInfo";
	/**
	 * Passed when opening PopularizeUserJoinAct. onActivityResult reloads page 1 only when that
	 * screen returns RESULT_OK with data.
	 */
	public static final int REQUEST_CODE = 21;
	public static final int PAGE_ROW = 20;

	/**
	 * Order values are sent as order_type and echoed back in the reply. The tabs set POLL_DOWN or
	 * TIME_DOWN, and only the search button sets SEARCH.
	 */
	public static final int SEARCH = -1;
	public static final int POLL_DOWN = 1;
	public static final int POLL_UP = 2;
	public static final int TIME_DOWN = 3;
	public static final int TIME_UP = 4;
	/**
	 * Serves three roles: the order sent with each request, the key into mWorksMap, and the filter
	 * for stale replies.
	 */
	private int mOrderStatus = POLL_DOWN;
	/**
	 * Sent as the request condition. An empty key means no search, and it also picks which toast
	 * appears for an empty result.
	 */
	private String mSearchKey = "";

	/**
	 * Latest reply kept by parsePopuWork. Its page_code and page_count drive paging, and its zone
	 * info supplies the rule URL and agreement.
	 */
	private QueryPopularizeHome mQPopularizeWorks;

	/**
	 * Holds the works gathered so far for each order value. Page 1 reloads remove the entry first,
	 * so the reply starts a new list instead of appending to the old one.
	 */
	private HashMap<Integer, QueryPopularizeHome> mWorksMap = new HashMap<Integer, QueryPopularizeHome>();
	private PopularizeInfo mPopuInfo;
	private PopularizeActZoonInfo mZoonInfo;
	private PopularizeWorksAdapter mAdapter;
	/**
	 * Row whose vote button was tapped, kept until the vote reply arrives so its count can be
	 * raised.
	 */
	private PopularizeWorksAdapter.ViewHolder mPollHolder;
	private LinearLayout mListviewFooter;

	private TextView mSynopsisTV;
	/**
	 * Tab chosen last, re-checked by onBackPressed when leaving search.
	 */
	private int mHoldTitle;

	private boolean isSingleZoon;
	/**
	 * Set when the sing action starts, so onResume reloads page 1 on return.
	 */
	private boolean fromSong = false;

	private TextWatcher mSearchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Button btn = (Button) mTopContainer.findViewById(R.id.btn_search);
			// The search button is shown only while the field has text, so clearing the field also
			// hides it.
			if (s.length() == 0) {
				btn.setVisibility(View.GONE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}

		}
	};

	private LinearLayout mListHeader;

	/**
	 * mPopuInfo must arrive in the intent, because queryPopularizeWorks and addTitle dereference
	 * it without a null check.
	 */
	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		mZoonInfo = (PopularizeActZoonInfo) intent
				.getSerializableExtra(POPULARIZE_HOME_EXTRA);
		mPopuInfo = (PopularizeInfo) intent
				.getSerializableExtra("PopularizeInfo");
		isSingleZoon = false;
		if (mZoonInfo == null) {
			isSingleZoon = true;
		}

		mSearchKey = "";
		// firstInit is still true here, so the first accepted reply also fills the synopsis and
		// picks the title button.
		queryPopularizeWorks(false, 1, true);
	}

	/*
	 * 分页请求作品数据
	 */
	private void queryPopularizeWorks(boolean isOrder, int pageCode,
			boolean showDialog) {
		if (showDialog) {
			Home.showProgressView(mSelf);
		} 
		// Every request is built from the current mSearchKey and mOrderStatus, so these must be
		// set before calling.
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.condition = mSearchKey;
		pr.page_code = pageCode;
		pr.page_row = PAGE_ROW;
		pr.order_type = mOrderStatus;
		pr.zone_code = mPopuInfo.zone_code;
		pr.board_order_type = mPopuInfo.board_order_type;
		// The call is asynchronous. The reply comes back in onHttpRespondContent with what equal
		// to CMD_POPULARIZE_ENTRIES.
		Home.getInstance(this)
				.getHomeInterface()
				.queryPopuWorks(mSelf, pr, mSelf, KalaOKProtocol.CMD_POPULARIZE_ENTRIES);
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		if (!isSingleZoon) {
			setTitleName(mZoonInfo.zone_name, -1);
		} else {
			setTitleName(mPopuInfo.act_name, -1);
		}
	}

	@Override
	protected void addTop() {
		super.addTop();
		// The left tab maps to POLL_DOWN and the right tab to TIME_DOWN in onCheckedChanged.
		setTableName("最热", "最新");
		mTopContainer.findViewById(R.id.include_top_search).setVisibility(
				View.VISIBLE);
		mSearchEdit.addTextChangedListener(mSearchWatcher);
		mHoldTitle = R.id.tv_options_left;
		mSearchEdit.clearFocus();
	}

	@Override
	protected void addCentre() {
		super.addCentre();
		// Loading footer shown while a next page is fetched. setListViewFooterVisible adds or
		// removes it.
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams params = new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		mListView.addFooterView(mListviewFooter);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(this);
		// The header holds the synopsis and rule link. Because it takes position 0, onItemClick
		// shifts positions by one.
		mListHeader = (LinearLayout) LayoutInflater.from(mSelf).inflate(
				R.layout.n_hd_listtop, null);
		mListView.addHeaderView(mListHeader);
		mListView.setTag(mListHeader);
		// The adapter starts with no data, and refreshList fills it once a reply is accepted.
		mAdapter = new PopularizeWorksAdapter(this, null);
		mAdapter.setHeadHeight(0);
		mListView.setAdapter(mAdapter);
		mSynopsisTV = (TextView) mListHeader
				.findViewById(R.id.popularize_home_synopsis);
		mListHeader.findViewById(R.id.popularize_home_synopsis_link)
				.setOnClickListener(this);
	}

	@Override
	protected void addBottom() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_search: // 搜索
			String search = mSearchEdit.getText().toString().trim();
			// Drops any earlier search results so a new search starts from page 1 rather than
			// appending to them.
			if (mWorksMap.containsKey(SEARCH)) { // 如果是第一次进，不存在这个值
				mWorksMap.remove(SEARCH);
			}
			if (search.equals("")) {
				Toast.makeText(mSelf, "输入不能为空", 300)
						.show();
			} else {
				// Set before the request so the reply's order_type matches and is not dropped as
				// stale.
				mOrderStatus = SEARCH;
				Home.showProgressView(mSelf);
				mSearchKey = search;
				queryPopularizeWorks(false, 1, true);
				RadioButton mTable = (RadioButton) mTopContainer
						.findViewById(R.id.n_options_line);
				mTable.setChecked(true);
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.popularize_home_synopsis_link: // 规则
			// The rule link does nothing until at least one reply has been parsed.
			if (mQPopularizeWorks != null) {
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url",
						mQPopularizeWorks.mZoonInfo.rule_url);
				startActivity(intent);
			}
			break;
		case R.id.popularize_title_btn_right:
			// The tag holds the string id chosen in initSynopsis. Join opens the join screen for a
			// result; sing opens song choice or the recording menu.
			if (v.getTag() != null) {
				if ((Integer) v.getTag() == R.string.n_act_join) {
					intent.setClass(mSelf, PopularizeUserJoinAct.class);
					intent.putExtra("act_name", mPopuInfo.act_name);
					intent.putExtra("act_code", mPopuInfo.act_code);
					intent.putExtra("zone_code", mPopuInfo.zone_code);
					intent.putExtra("zone_make", mPopuInfo.zone_make);
					intent.putExtra("details_url",
							mQPopularizeWorks.mZoonInfo.rule_url);
					intent.putExtra("act_agreement",
							mQPopularizeWorks.mZoonInfo.activity_agreement);
					startActivityForResult(intent, REQUEST_CODE);
				} else if ((Integer) v.getTag() == R.string.n_act_sing) { // 判断有无指定歌曲
					fromSong = true;
					// When if_restrict_sctivity_song is 1, only the listed activity songs may be
					// chosen. Otherwise the main screen opens on its record menu.
					if (mQPopularizeWorks != null
							&& mQPopularizeWorks.if_restrict_sctivity_song == 1) {
						intent.setClass(mSelf, PopularizeChooseMusicAct.class);
						intent.putExtra("actCode", mPopuInfo.act_code);
						intent.putExtra("zoneCode", mPopuInfo.zone_code);
						startActivity(intent);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("MENU_KEY", MainActivity.RECORD_ID);
						((ACKApplication) getApplication()).setMenuBundle(bundle);
						Home.getInstance(mSelf).getHomeView().appShowWindow(mSelf, MainActivity.class, bundle);
					}
				}
			}
		default:
			break;
		}

		// Runs after the switch for any view whose tag is a row ViewHolder. Its position indexes
		// adapter data directly, with no header shift.
		if (v.getTag() != null
				&& v.getTag() instanceof PopularizeWorksAdapter.ViewHolder) { // 投票的情况
			Home.showProgressView(mSelf);
			mPollHolder = (PopularizeWorksAdapter.ViewHolder) v.getTag();
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter
					.getItem(mPollHolder.position);
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			Home.getInstance(this)
					.getHomeInterface()
					.queryPopuPoll(mSelf, userID, info.works_id,
							mPopuInfo.act_code, mPopuInfo.zone_code,
							mPopuInfo.zone_make, mSelf, KalaOKProtocol.CMD_POPULARIZE_VOTE);

		}

	}

	/**
	 * 从唱歌返回时刷新列表
	 */
	protected void onResume() {
		super.onResume();
		// When coming back from singing, page 1 of the current order is reloaded with a dialog. In
		// search mode nothing is reloaded.
		if (fromSong) {
			fromSong = false;
			if (mOrderStatus != SEARCH) {
				if (mListView != null) {
					cleanAdapter();
				}
				if (mWorksMap.containsKey(mOrderStatus)) { // 如果是第一次进，不存在这个值
					mWorksMap.remove(mOrderStatus);
				}
				queryPopularizeWorks(false, 1, true);
			}
		} else {
			// When coming back from elsewhere after data has loaded, page 1 of the current order
			// is reloaded quietly. The map entry is removed so the reply replaces the list instead
			// of appending to it.
			if (!firstInit && mQPopularizeWorks != null
					&& mQPopularizeWorks.mWorksInfo != null
					&& mQPopularizeWorks.mWorksInfo.size() > 0) {
				if (mWorksMap.containsKey(mOrderStatus)) { // 如果是第一次进，不存在这个值
					mWorksMap.remove(mOrderStatus);
				}
				queryPopularizeWorks(true, 1, false);
			}
		}
	}

	/**
	 * Switching tabs clears the list and the search text, then reloads page 1 for the new order.
	 * Clearing the text also hides the search button through mSearchWatcher.
	 */
	protected void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton btn = (RadioButton) group.findViewById(checkedId);
		if (btn != null && btn.isChecked()) {
			cleanAdapter();
			if (checkedId == R.id.tv_options_left) {
				mSearchKey = "";
				mSearchEdit.setText(mSearchKey);
				mHoldTitle = R.id.tv_options_left;
				mOrderStatus = POLL_DOWN;
				if (mWorksMap.containsKey(mOrderStatus)) { // 如果是第一次进，不存在这个值
					mWorksMap.remove(mOrderStatus);
				}
				queryPopularizeWorks(true, 1, true);
			} else if (checkedId == R.id.tv_options_right) {
				mSearchKey = "";
				mSearchEdit.setText(mSearchKey);
				mHoldTitle = R.id.tv_options_right;
				mOrderStatus = TIME_DOWN;
				if (mWorksMap.containsKey(mOrderStatus)) { // 如果是第一次进，不存在这个值
					mWorksMap.remove(mOrderStatus);
				}
				queryPopularizeWorks(true, 1, true);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int status, String content,
			Header[] headers, Object tag) {
		super.onHttpRespondContent(what, status, content, headers, tag);
		switch (what) {
		case KalaOKProtocol.CMD_POPULARIZE_ENTRIES:
			Home.hideProgressView();
			// Cleared on every list reply, even a failed one, so onScroll may request a page
			// again.
			isLoaded = false;
			int error = parsePopuWork(content);
			if (error == 0) {
				// parsePopuWork returns 1 for a reply of another order without touching
				// mQPopularizeWorks, so only replies for the current order get this far.
				if (mQPopularizeWorks.order_type == mOrderStatus) { // 忽略与当前排序不符的旧响应
					if (firstInit) {
						firstInit = false;
						initSynopsis();
					}
					// 按键判断，进入不同的数据中
					if (mWorksMap.containsKey(mQPopularizeWorks.order_type)) { // 如果是第一次进，不存在这个值
						QueryPopularizeHome old = mWorksMap
								.get(mQPopularizeWorks.order_type);
						ArrayList<PopularizeWorksInfo> list = old.mWorksInfo;

						for (PopularizeWorksInfo info : mQPopularizeWorks.mWorksInfo) {
							list.add(info);
						}
						mQPopularizeWorks.mWorksInfo = list;
					}
					mWorksMap.put(mQPopularizeWorks.order_type,
							mQPopularizeWorks);

					// An empty combined list can only occur when no entry was stored. Without a
					// search, the toast says either that this is the last page (page_code not 1
					// and equal to page_count) or that there are no works yet.
					if (mQPopularizeWorks.mWorksInfo.size() > 0) {
						refreshList(mWorksMap
								.get(mQPopularizeWorks.order_type).mWorksInfo);
					} else {
						if (mSearchKey.equals("")) {
							if (mQPopularizeWorks.page_code != 1
									&& mQPopularizeWorks.page_code == mQPopularizeWorks.page_count) {
								Toast.makeText(mSelf, "亲,已经是最后一页了。",
										200).show();
							} else {
								Toast.makeText(mSelf, "暂无作品...",
										200).show();
							}
							setListViewFooterVisible(View.GONE);
						} else {
							Toast.makeText(mSelf, "搜索结果为空...",
									200).show();
						}
					}

				}
			}
			break;
		case KalaOKProtocol.CMD_POPULARIZE_VOTE:
			Home.hideProgressView();
			String showText = "";
			try {
				JSONObject job = new JSONObject(content);
				// optInt gives 0 when result is absent, which takes the success branch.
				int result = job.optInt("result");
				if (result == 0) {
					showText = "投票成功！";
					Toast.makeText(mSelf, showText, 300).show();
					if (mPollHolder != null) {
						// Strips the "票" suffix and adds one. For example, "12票" becomes "12",
						// then "13" is shown and stored as vote_count, and the new text is the
						// bare number.
						String tickets = mPollHolder.tv_poll.getText()
								.toString().replace("票", "");
						mPollHolder.tv_poll.setText((Integer.parseInt(tickets) + 1)
								+ "");
						((PopularizeWorksInfo) mAdapter
								.getItem(mPollHolder.position)).vote_count = (Integer
								.parseInt(tickets) + 1) + "";
					}
				} else {
					// Maps server codes to messages: 1 means voting is closed now, 2 a repeat
					// vote, 3 a vote for oneself, 4 the day's votes used up, 5 or 6 all votes used
					// up, and 100 a failure. 255 and any other code give a generic busy message.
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
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called once per first accepted reply. It fills the synopsis and decides the right title
	 * button and its tag from the reply's user list and flags.
	 */
	private void initSynopsis() {
		if (mQPopularizeWorks.mZoonInfo != null) {
			mSynopsisTV.setText(mQPopularizeWorks.mZoonInfo.activity_infos);
		}

		// The button is hidden when there is no user list or when if_allow_sing_up is 1.
		if (mQPopularizeWorks.mUserInfo == null
				|| mQPopularizeWorks.if_allow_sing_up == 1) {
			setTitleBtnRight(View.GONE, -1);
		} else {
			if (mQPopularizeWorks.mUserInfo.size() != 0) {
				boolean isJoined = false;
				// The user counts as joined when any entry's trimmed zone_code equals the current
				// zone's.
				for (PopularizeUserInfo userInfo : mQPopularizeWorks.mUserInfo) {
					if (userInfo.zone_code.trim().equals(mPopuInfo.zone_code.trim())) {
						isJoined = true;
						break;
					}
				}
				if (isJoined) {
					if (mQPopularizeWorks.if_allow_upload == 0) {
						setTitleBtnRight(View.VISIBLE, R.string.n_act_sing);
					} else {
						setTitleBtnRight(View.GONE, -1);
					}
				} else if (mQPopularizeWorks.mZoonInfo.if_allow_attend_zone == 1) {
					setTitleBtnRight(View.GONE, -1);
				} else {
					// zone_make must be a numeric string here, because parseInt throws otherwise.
					// The join button appears only for the value 1.
					int zoonMake = Integer.parseInt(mPopuInfo.zone_make);
					if (zoonMake == 1) {
						setTitleBtnRight(View.VISIBLE, R.string.n_act_join);
					} else {
						setTitleBtnRight(View.GONE, -1);
					}
				}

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

	/**
	 * Receives the full gathered list for the current order and reapplies the vote permission on
	 * every refresh.
	 */
	private void refreshList(ArrayList<PopularizeWorksInfo> mWorksInfo) {
		if (mAdapter == null) {
			mAdapter = new PopularizeWorksAdapter(this, mWorksInfo);
			mAdapter.setHeadHeight(0);
		} else {
			mAdapter.setData(mWorksInfo);
		}
		mAdapter.setIsPollAble(mQPopularizeWorks.if_allow_vote, mPopuInfo.board_order_type);
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setHeadHeight(0);
		}
		Home.hideProgressView();
		mListView.setVisibility(View.VISIBLE);
		setListViewFooterVisible(View.GONE);
	}

	/**
	 * Returns 0 on success, 1 for a successful reply of a different order, and -1 for a parse or
	 * server error. The -1 case still stores the reply and shows an error toast.
	 */
	private int parsePopuWork(String content) {
		QueryPopularizeHome works = new QueryPopularizeHome();
		int ret = JSONParser.parse(content, works);
		if (ret == 0 && works.result == 0 && works.order_type != mOrderStatus) {
			return 1;
		}
		mQPopularizeWorks = works;
		if (ret != 0) {
			Home.showTost(R.string.system_error);
			return -1;
		}
		if (mQPopularizeWorks.result != 0) {
			Home.showTost(R.string.system_error);
			return -1;
		}
		return 0;
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// Finds the view tagged with the image request's tag and shows the bitmap in a circle
		// sized by R.dimen.small.
		View child = mListView.findViewWithTag(tag);
		if (child != null && child instanceof ImageView) {
			((ImageView) child).setImageDrawable(new CircleDrawable(bitmap,
					getResources().getDimension(R.dimen.small)));
		}
	}

	/**
	 * True until the first accepted list reply. onActivityResult sets it again so membership and
	 * buttons are recomputed after joining.
	 */
	private boolean firstInit = true;
	/**
	 * True while a next-page request is in flight, which stops repeated onScroll calls from
	 * sending duplicates.
	 */
	private boolean isLoaded = false;

	/*
	 * 滑动到底部的时候加载下一页
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mListView != null && mListView.getAdapter() != null) {
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view)
						.configureHeaderView(firstVisibleItem);
			}
			if (mAdapter != null && mAdapter.getCount() != 0) {//防止空数据
				// totalItemCount includes the header and footer. For example, with page_code 1 and
				// page_count 3, reaching the end requests page 2.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (mQPopularizeWorks != null
							&& mQPopularizeWorks.page_code < mQPopularizeWorks.page_count
							&& !isLoaded) {
						isLoaded = true;
						setListViewFooterVisible(View.VISIBLE);
						int pageCode = mQPopularizeWorks.page_code + 1;
						queryPopularizeWorks(false, pageCode, false);
					}
				}
			}
		}
	};

	/**
	 * Adds the footer only when none is attached, and removes it only when exactly one is. Nothing
	 * happens before the list has an adapter.
	 */
	private void setListViewFooterVisible(int visible) {
		if (mListView.getAdapter() != null && mListviewFooter != null) {
			if (visible == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mListviewFooter);
			} else if (visible == View.GONE) {
				if (mListView.getFooterViewsCount() == 1) {
					mListView.removeFooterView(mListviewFooter);
				}
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		} else if (requestCode == REQUEST_CODE) {
			firstInit = true;
			if (mListView != null) {
				cleanAdapter();
			}
			if (mWorksMap.containsKey(mOrderStatus)) { // 如果是第一次进，不存在这个值
				mWorksMap.remove(mOrderStatus);
			}
			queryPopularizeWorks(false, 1, true);
		}
	}

	// 点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the list header, so rows shift down by one; a tap on the header itself
		// opens nothing.
		position = position - 1;
		if (mAdapter != null && position >= 0 && mAdapter.getItem(position) != null) {
			PopularizeWorksInfo info = (PopularizeWorksInfo) mAdapter
					.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putString("key_works_id", info.works_id + "");
			Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
		}
	}

	public void onBackPressed() {
		// In search mode, back leaves the search by re-checking the remembered tab and clearing
		// the text, instead of closing the screen.
		if (mOrderStatus == SEARCH) {
			RadioButton radioButton = (RadioButton) mTopContainer
					.findViewById(mHoldTitle);
			radioButton.setChecked(true);
			mSearchKey = "";
			mSearchEdit.setText(mSearchKey);
		} else {
			super.onBackPressed();
			// After a normal back, a pending push flag is cleared and another window is shown.
			if (JPushReceiver.RECEIVED) {
				JPushReceiver.RECEIVED = false;
				Home.getInstance(this).showWindow(this);
			}
		}
		
	}

	private void cleanAdapter() {
		// Empties only the visible list. mWorksMap entries are kept until a caller removes them.
		mAdapter.setData(null);
		mAdapter.notifyDataSetChanged();
	}
}
