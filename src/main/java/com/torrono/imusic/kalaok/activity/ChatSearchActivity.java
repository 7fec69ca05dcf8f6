/*
 * Lets the user find other users: it first shows the user's follow list, and after a keyword
 * search it shows search results, both fetched 20 rows per page through Home's interface. Replies
 * return to onHttpRespondContent, which parses the JSON and passes the person list to
 * refreshDataList. mIsAttentionList selects the current mode; it decides which request paging
 * sends, which replies are accepted and which empty hint is shown. The paging fields are set by
 * requests and replies and checked in onScroll to fetch the next page once the last row is
 * visible. Progress and toast changes go through m_refreshHandler, and avatars are requested only
 * when scrolling stops.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.ChatSearchAdapter;
import com.torrono.imusic.kalaok.comm.FindPersonResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryFollowResponsePackage;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

public class ChatSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, OnHttpResponseListener,
		AbsListView.OnScrollListener, AsyncLoadImage.CallBack {
	private EditText mEidt;
	private ChatSearchAdapter mAdapter;
	private ListView mSearchList;
	private AsyncLoadImage mLoad;
	private String mSearchKey;
	/**
	 * mCurrentPage is the last page requested, mResponsePage the last page a follow-list or search
	 * response reported, mTotalCount the page count it reported.
	 */
	private int mCurrentPage = 1;
	private int mResponsePage = 0;
	private int mTotalCount = 0;
	/**
	 * True while the edit box is empty; it then makes btn_c_o_s close the screen instead of
	 * searching.
	 */
	private boolean mIsCancel = true;
	/**
	 * Last values from onScroll, used when scrolling stops to know which rows need avatars.
	 */
	private int m_firstVisibleItem;
	private int m_visibleItemCount;
	/**
	 * Set in onCreate and cleared by the first onResume, so setup and the first follow-list query
	 * run once per instance rather than on every resume.
	 */
	private boolean mIsCreate;
	/**
	 * True for follow-list mode. initData sets it true and a valid search sets it false; nothing
	 * in this class sets it back.
	 */
	private boolean mIsAttentionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_geyou);
		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
			queryAttentionList(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {

		mIsAttentionList = true;
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
	}

	private void initView() {
		mEidt = (EditText) findViewById(R.id.edt_content);
		mEidt.setHint("请输入歌友关键字");
		mSearchList = (ListView) findViewById(R.id.lv_search);
	}

	private void initListener() {
		mSearchList.setOnScrollListener(this);
		mEidt.addTextChangedListener(this);
		CommonUI.setViewOnClick(this, R.id.iv_search, this);
		CommonUI.setViewOnClick(this, R.id.iv_cancel, this);
		CommonUI.setViewOnClick(this, R.id.btn_c_o_s, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_search) {
			search();
		} else if (id == R.id.iv_cancel) {
			AppTools.clearEditText(this, R.id.edt_content);
		} else if (id == R.id.btn_c_o_s) {
			// The label set in afterTextChanged matches this branch: "cancel" when empty, "search"
			// otherwise.
			if (mIsCancel) {
				hideSoft();
				onBackPressed();
			} else {
				search();
			}
		} else if (id == R.id.ib_head) {
			// The avatar tag is a PersonAllInfo; your own id only shows a toast, and any other id
			// opens N_UZoneAct.
			if (v.getTag() != null && v.getTag() instanceof PersonAllInfo) {
				PersonAllInfo info = (PersonAllInfo) v.getTag();
				if (info.m_user_info != null) {
					String myUserID = Home.getInstance(this).getHomeModel().getUserId();
					String userID = info.m_user_info.m_user_id;
					if (myUserID != null && myUserID.equals(userID)) {
						Home.showTost("您无需进入自己空间");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("key_user_id", userID);
						Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, bundle);
					}
				}
			}
		} else if (id == R.id.layout_content) {
			// 封装数据，传递给聊天主界面
			Bundle bundle = new Bundle();
			bundle.putInt("key_chat_ui_type", ChatHomeActivity.CHAT_UI_TYPE_PRIVATE);
			bundle.putString("key_chat_key_id", (String) v.getTag(R.id.usr_id_tag));
			bundle.putString("key_chat_title", (String) v.getTag(R.id.usr_name_tag));
			bundle.putString("key_chat_logo", (String) v.getTag(R.id.usr_logo_tag));

			// 进入聊天主界面
			Home.getInstance(getApplicationContext()).getHomeView().appShowWindow(this, ChatHomeActivity.class, bundle);
		}
	}

	private void queryAttentionList(int pageCode) {
		// Recording the page before sending makes mCurrentPage exceed mResponsePage, which stops
		// onScroll from asking again until the reply arrives.
		mCurrentPage = pageCode;
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PageRequest request = new PageRequest();
		request.m_page_code = pageCode;
		request.m_page_row = 20;
		// This activity is the response listener, so the reply arrives in onHttpRespondContent as
		// CMD_QUERY_FOLLOW_LIST.
		Home.getInstance(this).getHomeInterface().queryFollowList(this, userID, request, this);
	}

	private void search() {
		mSearchKey = CommonUI.getEditTextString(this, R.id.edt_content);
		// An empty key only shows a toast; otherwise the screen switches to search mode for good.
		if (AppTools.isNull(mSearchKey)) {
			Home.showTost("请输入搜索内容");
		} else {
			mIsAttentionList = false;
			search(mSearchKey);
		}
	}

	private void search(String key) {
		if (!AppTools.isNull(key)) {
			// Resetting to page 1 makes refreshDataList replace the rows, and mResponsePage 0
			// blocks onScroll paging until the first search reply arrives.
			mCurrentPage = 1;
			mResponsePage = 0;
			mTotalCount = 0;
			searchPerson(mSearchKey, mCurrentPage);

			hideSoft();
		}
	}

	private void searchPerson(String key, int page) {
		// Only the first page shows the progress bar; later pages load silently.
		if (page == 1) {
			showProgress();
		}
		PageRequest pageRequest = new PageRequest();
		pageRequest.m_page_code = page;
		pageRequest.m_page_row = 20;

		Home.getInstance(this).getHomeInterface()
				.findPerson(this, Home.getInstance(this).getHomeModel().getUserId(), key, pageRequest, this);
	}

	private void refreshDataList(ArrayList<PersonAllInfo> dataList) {
		hideProgress();
		hideHintText();
		// mCurrentPage here is the page last requested. An empty first page shows the hint for the
		// current mode, while an empty later page leaves the rows as they are.
		if (dataList == null || dataList.size() == 0) {
			if (mCurrentPage == 1) {
				if (mIsAttentionList) {
					showHintText("关注列表为空,赶紧去关注其他歌友吧");
				} else {
					showHintText("没有搜索到相关记录，请重新尝试");
				}
			}
		} else {
			// The first non-empty list creates the adapter. After that, page 1 replaces the rows
			// and later pages append to them.
			if (mAdapter == null) {
				mAdapter = new ChatSearchAdapter(this, dataList, mLoad, this, this);
				mSearchList.setAdapter(mAdapter);
			} else {
				if (mCurrentPage == 1) {
					mAdapter.setData(dataList);
				} else {
					mAdapter.addData(dataList);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Button btn = (Button) findViewById(R.id.btn_c_o_s);
		if (btn != null) {
			// An empty box hides the clear icon and turns the button into cancel; any text shows
			// the icon and turns it into search.
			if (s.length() == 0) {
				mIsCancel = true;
				CommonUI.setViewVisable(this, R.id.iv_cancel, false);
				btn.setText(getResources().getString(R.string.n_cancle));

			} else {
				mIsCancel = false;
				CommonUI.setViewVisable(this, R.id.iv_cancel, true);
				btn.setText(getResources().getString(R.string.n_search));

			}
		}
	}

	private void showHintText(String text) {
		TextView hintText = (TextView) findViewById(R.id.tv_hint);
		// Null or empty text falls back to a generic "no data" message.
		if (AppTools.isNull(text)) {
			hintText.setText("没有数据");
		} else {
			hintText.setText(text);
		}
		hintText.setVisibility(View.VISIBLE);
	}

	private void hideHintText() {
		TextView hintText = (TextView) findViewById(R.id.tv_hint);
		hintText.setVisibility(View.GONE);
	}

	private void hideSoft() {
		InputMethodManager imm;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEidt.getWindowToken(), 0);
	}

	/**
	 * These three helpers only send what codes 1, 0 and 2 to m_refreshHandler, so the views change
	 * on the handler's thread whichever thread calls them.
	 */
	protected void showProgress() {
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);
	}

	protected void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}

	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	Handler m_refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			// 1 shows the bar, 0 hides it and also Home's progress view, and 2 shows msg.obj as a
			// toast.
			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				pb.setVisibility(View.GONE);
				Home.hideProgressView();
			} else if (msg.what == 2) {
				String desc = (String) msg.obj;
				Home.showTost(desc);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading in the adapter is switched off on every state change. It is switched back
		// on only after a return to idle, once the visible rows have been requested.
		if (mAdapter != null) {
			mAdapter.setIsLoadImage(false);
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			for (int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; i++) {
				if (mAdapter == null) {
					return;
				}
				PersonAllInfo info = mAdapter.getItem(i);
				if (info == null) {
					return;
				}
				if (info != null && info.m_user_info != null) {
					// The PersonAllInfo is passed as the tag, the same object findViewWithTag uses
					// to find the row's ImageButton. A bitmap returned at once is applied here;
					// otherwise it arrives later in onLoaded.
					Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_user_info.m_logo, 2), info, 0, 0, this);
					if (bitmap != null && mSearchList != null) {
						View child = mSearchList.findViewWithTag(info);
						if (child != null && child instanceof ImageButton) {
							((ImageButton) child).setImageDrawable(new CircleDrawable(bitmap, getResources()
									.getDimension(R.dimen.small)));
						}
					}
				}
			}
			if (mAdapter != null) {
				mAdapter.setIsLoadImage(true);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Events for an empty list are ignored, so the saved visible range keeps its previous
		// values.
		if (totalItemCount > 0) {
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			// 是否自动加载数据

			if ((firstVisibleItem + visibleItemCount == totalItemCount) && mCurrentPage <= mResponsePage
					&& mCurrentPage < mTotalCount) {
				if (mIsAttentionList) {
					queryAttentionList(++mCurrentPage);
				} else {
					searchPerson(mSearchKey, ++mCurrentPage);
				}

			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Progress is hidden for every reply, whatever the command.
		hideProgress();
		// A follow-list reply that arrives after a search has started is ignored.
		if (what == KalaOKProtocol.CMD_QUERY_FOLLOW_LIST) {
			QueryFollowResponsePackage rsp = new QueryFollowResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A parse error or a non-zero result only shows a toast, and the paging fields keep
			// their values.
			if (error != 0 || rsp.result != 0) {
				sendDescMessage("亲，获取关注列表异常");
			} else {
				if (mIsAttentionList) {
					mResponsePage = rsp.m_page_response.m_page_code;
					mTotalCount = rsp.m_page_response.m_page_count;
					refreshDataList(rsp.m_person_list);
				}
			}
		} else if (what == KalaOKProtocol.CMD_FIND_PERSON) {
			FindPersonResponsePackage rsp = new FindPersonResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error != 0 || rsp.result != 0) {
				sendDescMessage("亲，搜索出现异常");
			} else {

				// An empty search reply only shows a toast: the rows already on screen stay, and
				// refreshDataList is not called.
				if (rsp.m_person_list == null || rsp.m_person_list.size() == 0) {
					sendDescMessage("額滴个神，找不到嘞~~.");
				} else {
					// A search reply that arrives while in follow-list mode is discarded.
					if (!mIsAttentionList) {
						mResponsePage = rsp.m_page_response.m_page_code;
						mTotalCount = rsp.m_page_response.m_page_count;
						refreshDataList(rsp.m_person_list);
					} else {
						return;
					}
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// A failed request leaves the paging fields as they are, so mCurrentPage stays above
		// mResponsePage and onScroll does not request that page again.
		hideProgress();
		if (what == KalaOKProtocol.CMD_QUERY_FOLLOW_LIST) {
			sendDescMessage("亲，获取关注列表异常");
		} else if (what == KalaOKProtocol.CMD_FIND_PERSON) {
			sendDescMessage("亲，搜索出现异常");
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// The bitmap is applied only if an ImageButton whose tag equals the request's tag is still
		// in the list.
		if (bitmap != null && tag != null && mSearchList != null) {
			View child = mSearchList.findViewWithTag(tag);
			if (child != null && child instanceof ImageButton) {
				((ImageButton) child).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(
						R.dimen.small)));
			}
		}
	}

}
