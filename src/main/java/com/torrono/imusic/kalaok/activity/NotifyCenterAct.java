/*
 * Shows the signed-in user's system notifications in a list and lets the user open or delete them.
 * createView builds a vertical layout with a title, a list and a bottom bar, then sends the
 * notification query. The reply arrives in onHttpRespondContent, which parses it into
 * mQueryNotify, asks the server to delete entries past the fiftieth, and fills the adapter.
 * Tapping a row opens NotifyCenterMessageAct with that entry's title and content. onClick handles
 * the title edit button, per-row delete and delete-all, and each server delete goes through
 * queryDelNotify.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.NotifyCenterAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryNotifyResponsePackage;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class NotifyCenterAct extends MainActivity implements AbsListView.OnScrollListener {

	/**
	 * delOverflowed sends entries at index MAX_MESSAGES and beyond for deletion; with 50, a list
	 * of 53 entries deletes indices 50 to 52.
	 */
	private static final int MAX_MESSAGES = 50;

	private LinearLayout mRootLayout = null;
	private LinearLayout mTitleLayout = null;
	private LinearLayout mCentreContainer = null;
	private LinearLayout mBottomContainer = null;

	private ListView mListView;

	private NotifyCenterAdapter mAdapter = null;

	/**
	 * Parsed reply of the last notification query; row clicks and per-row deletes index into its
	 * m_notify_list, and it stays null until a reply arrives.
	 */
	private QueryNotifyResponsePackage mQueryNotify;

	@Override
	protected void createView() {
		super.createView();
		mRootLayout = new LinearLayout(mySelf);
		mTitleLayout = new LinearLayout(mySelf);
		mCentreContainer = new LinearLayout(mySelf);
		mBottomContainer = new LinearLayout(mySelf);
		ViewGroup.LayoutParams vgParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		mRootLayout.setLayoutParams(vgParams);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
	    mTitleLayout.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
	    // Only the centre container has weight 1, so the list takes all the height left after the
	    // wrap-content title and bottom bar.
	    mCentreContainer.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
	    mBottomContainer.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
	    mRootLayout.addView(mTitleLayout);
	    mRootLayout.addView(mCentreContainer);
	    mRootLayout.addView(mBottomContainer);
	    mRootLayout.setBackgroundResource(R.drawable.main_whole_bg);
	    // The three containers are already attached to mRootLayout, so these methods only fill
	    // them; addCentre must run before initAction, which sets a listener on mListView.
	    addTitle();
	    addCentre();
	    addBottom();
	    mWorkspace.addView(mRootLayout);
	    // This activity is passed as the listener, so the reply is handled in
	    // onHttpRespondContent.
	    queryNotify();
	    initAction();
	}

	private void initAction() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mQueryNotify != null && mQueryNotify.m_notify_list != null) {
					// Ignores positions past the end of the fetched list, for example position 5
					// when the list holds five entries.
					if (position > mQueryNotify.m_notify_list.size() - 1) {
						return;
					}
					NotifyUnit notify = mQueryNotify.m_notify_list.get(position);
					String title = notify.m_title;
					String message = notify.m_content;
					Intent intent = new Intent(mySelf, NotifyCenterMessageAct.class);
					intent.putExtra("title", title);
					intent.putExtra("message", message);
					startActivity(intent);
				}
			}
		});
	}

	private void addBottom() {
		LinearLayout bottom = new LinearLayout(mySelf);
		bottom.setBackgroundResource(R.drawable.zone_option_bottom_bg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottom.setLayoutParams(lp);
		bottom.setGravity(Gravity.CENTER);
		bottom.setPadding(0, 10, 0, 10);
		Button btnDelAll = new Button(mySelf);
		btnDelAll.setBackgroundResource(R.drawable.del_all_notify);
		btnDelAll.setId(DELETE_ALL);
		btnDelAll.setOnClickListener(mySelf);
		bottom.addView(btnDelAll);
		mBottomContainer.addView(bottom);
		// Starts hidden; the title's right button shows it when the adapter reports delete mode.
		mBottomContainer.setVisibility(View.GONE);
	}

	private void addCentre() {
		mListView = (ListView) LayoutInflater.from(mySelf).inflate(R.layout.layout_popularize_listview, null);
		mListView.setOnScrollListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mListView.setLayoutParams(lp);
		mListView.setSelector(new ColorDrawable(0xffd2d2d2));
		mListView.setDividerHeight(1);
		mCentreContainer.addView(mListView);
	}

	private void addTitle() {
		LinearLayout title = (LinearLayout) LayoutInflater.from(mySelf).inflate(R.layout.layout_popularize_title, null);
		title.setLayoutParams(getLLParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		mTitleLayout.addView(title);
		title.findViewById(R.id.popularize_title_back).setOnClickListener(backClickListener);
		title.findViewById(R.id.popularize_title_line).setVisibility(View.VISIBLE);
		Button right = (Button) title.findViewById(R.id.popularize_title_btn_right);

		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(mySelf);
		right.setBackgroundResource(R.drawable.record_top_edit);
		
		TextView tv = (TextView)title.findViewById(R.id.popularize_title_name);
		// The title text is cleared and the message_top_title image is shown as its background
		// instead.
		tv.setText("");
		tv.setBackgroundResource(R.drawable.message_top_title);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Clears the adapter first, then sends the delete request with an empty info code, which
		// is how delete-all is sent.
		case DELETE_ALL:
			if (mAdapter != null) {
				mAdapter.delAll();
				queryDelNotify("");
			}
			break;
		case R.id.notify_btn_del:
			// The delete button's tag holds its row position. The info code is read before the row
			// is removed, and the server request is sent only when the adapter reports the removal
			// succeeded.
			Integer position = (Integer) v.getTag();
			if (position != null && mAdapter != null) {
				NotifyUnit unit = mQueryNotify.m_notify_list.get(position);
				if (mAdapter.delNotify(position)) {
					queryDelNotify(unit.info_code);
				}
			}
			break;
		case R.id.popularize_title_btn_right:
			if (mAdapter != null) {
				// After setDelFlag, the bottom delete-all bar follows getDelFlag: it is shown
				// while that returns true and hidden otherwise.
				mAdapter.setDelFlag();
				if (mAdapter.getDelFlag()) {
					mBottomContainer.setVisibility(View.VISIBLE);
				} else {
					mBottomContainer.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same code string as access_entry in onResume, so the entry and exit reports
		// pair up for this screen.
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10007");
		Home.getInstance(this).reportInformation(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.getInstance(this).addHomeActivity(this);
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10007");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private void queryNotify() {
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		// With no user ID, nothing is sent and no progress view appears.
		if (userID != null) {
			CommonUI.showProgressView(this);
			Home.getInstance(this).getHomeInterface().postGeneralCommand(this, KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY, userID, this);
		}
	}

	private void queryDelNotify(String info_code) {
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (userID != null) {
			CommonUI.showProgressView(this);
			// info_code may be a single code, a comma-joined list from delOverflowed, or empty for
			// delete-all.
			Home.getInstance(this).getHomeInterface().queryDelNotify(mySelf, userID, info_code, mySelf);
		}
	}

	@Override
	public ArrayList<int[]> getRestrictedSpace() {
		return super.getRestrictedSpace();
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		super.onHttpRespondContent(what, code, content);
		// The progress view is hidden for every reply, whatever its command, before the switch.
		CommonUI.hideProgressView();
		switch (what) {
		case KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY:
			mQueryNotify = new QueryNotifyResponsePackage();
			// A non-zero parser result means the content could not be parsed. A zero parse with a
			// non-zero result field is a server-side failure. Both cases show the same load-failed
			// hint.
			int error = JSONParser.parse(content, mQueryNotify);
			if (error != 0) {
				CommonUI.showThreadHintShort(this, getString(R.string.network_load_fail));
			}
			else if(mQueryNotify.result != 0){
        		CommonUI.showThreadHintShort(this, getString(R.string.network_load_fail));
			}
			else{
				// A non-empty list trims the overflow on the server and refreshes the adapter,
				// then returns to skip the no-notifications hint; a null or empty list falls
				// through to that hint.
				if (mQueryNotify.m_notify_list != null && mQueryNotify.m_notify_list.size()!=0) {
					delOverflowed(mQueryNotify.m_notify_list);
					refreshNotify(mQueryNotify.m_notify_list);
					return;
				}
				// 没有可显示的通知
				CommonUI.showThreadHintShort(this, "暂时没有需要显示的通知!");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
	}

	private void delOverflowed(ArrayList<NotifyUnit> m_notify_list) {
		// Builds one comma-separated string of the info codes from index MAX_MESSAGES onward. With
		// codes c50, c51 and c52 at those indices, the first is taken alone and the rest appended,
		// giving "c50,c51,c52".
		if (m_notify_list.size() > MAX_MESSAGES) {
			String infoCode = "";
			for (int i = MAX_MESSAGES; i < m_notify_list.size(); i++) {
				NotifyUnit unit = m_notify_list.get(i);
				if (i == MAX_MESSAGES) {
					infoCode = unit.info_code;
				} else {
					infoCode = infoCode + "," + unit.info_code;
				}
			}
			// Sends nothing when the joined string trims to empty.
			if (!infoCode.trim().equals("")) {
				queryDelNotify(infoCode);
			}
		}
	}

	private void refreshNotify(ArrayList<NotifyUnit> m_notify_list) {
		// Reuses the adapter once it is attached to the list. Otherwise it creates one on the
		// first reply and registers this activity as its delete-button listener, whose onClick
		// handles R.id.notify_btn_del.
		if (mListView != null && mAdapter != null && mListView.getAdapter() != null) {
			mAdapter.setData(m_notify_list);
		} else {
			mAdapter = new NotifyCenterAdapter(mySelf, m_notify_list);
			mAdapter.setDelClickListener(mySelf);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * View id given to the delete-all button and matched in onClick.
	 */
	private final static int DELETE_ALL = 0x11;

	private LinearLayout.LayoutParams getLLParams(int width, int height, int weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}
	@Override
	protected void onDestroy() {
		// Clears the shared image loader for this context before the activity is torn down.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
}
