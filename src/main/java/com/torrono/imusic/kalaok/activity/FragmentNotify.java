/*
 * Shows the logged-in user's system notifications, re-querying on every resume and wiring views
 * and listeners only on the first resume after onCreate. Replies are parsed, capped at
 * MAX_MESSAGES entries and handed to the adapter. A click on this fragment asks for confirmation,
 * then clears the list and sends a delete request with an empty info code. Progress and toasts go
 * through m_refreshHandler: 0 hides pb_main, 1 shows it, 2 toasts the text in obj.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.N_NotifyAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryNotifyResponsePackage;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.N_CustomPopView;

import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentNotify extends MainFragment {
	/**
	 * Set in onCreate and cleared on the first onResume, so initView and initListener run once per
	 * instance.
	 */
	private boolean mIsCreate = false;
	/**
	 * Maximum number of notifications passed to the adapter.
	 */
	private final static int MAX_MESSAGES = 50;
	ListView mListView;
	N_NotifyAdapter mAdapter;
	RelativeLayout mMainLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsCreate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(
				R.layout.n_notify, null);
		return mMainLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}
		// Runs on every resume, so the list refreshes each time the fragment returns to the front.
		queryNotify();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void initData() {
	}

	protected void initView() {
		mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);
		// layout_main is looked up in the activity, not in this fragment's layout. Both it and the
		// list get the service's outside-touch listener when the service instance exists.
		View mainLayout = mAct.findViewById(R.id.layout_main);

		MusicControllerServices service = MusicControllerServices
				.getInstance();
		if (service != null) {
			mainLayout.setOnTouchListener(service.getOutSideTouch());
			mListView.setOnTouchListener(service.getOutSideTouch());
		}
	}

	protected void initListener() {
		CommonUI.setViewOnClick(mAct, R.id.iv_menu, mAct.menuClickListener);
	}

	@Override
	public void onClick(View v) {
		// Confirmation is offered only when the adapter holds more than one item. Otherwise the
		// user is told the notifications are already empty.
		if (mAdapter != null && mAdapter.getCount() > 1) {
			showHintDialog();
		} else {
			sendDescMessage("亲，您的通知已经是空的啦~~");
		}
	}

	private void showHintDialog() {
		final N_CustomPopView dialog = new N_CustomPopView(mAct,
				R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				// Confirming clears the local list first, then calls deleteNotify(""). No reload
				// follows here.
				case R.id.tv_sure:
					dialog.dismiss();
					if (mAdapter != null) {
						mAdapter.clearData();
					}
					deleteNotify("");
					break;
				}
			}
		});
		dialog.setTitleString("温馨提示");
		dialog.setSureTextString("确定");
		dialog.setCancelTextString("取消");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您确定要删除所有通知吗？");
		dialog.setHintString(list, 1);
		dialog.setIsShowControl(false);
		dialog.show();
	}

	private void queryNotify() {
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		// Without a user id no request is sent. The progress bar is hidden and a not-logged-in
		// toast is shown.
		if (AppTools.isNull(userID)) {
			Message msg = Message.obtain();
			msg.what = 0;
			m_refreshHandler.sendMessage(msg);

			sendDescMessage("亲,您还没有登录，不能收到通知信息哦~~");
		} else {
			Home.getInstance(mAct).getHomeInterface()
					.postGeneralCommand(mAct, KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY, userID, this);
		}
	}

	/**
	 * Skipped silently when no user id is set. The reply comes back through onFHttpRespondContent.
	 */
	private void deleteNotify(String info_code) {
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		if (!AppTools.isNull(userID)) {
			Home.getInstance(mAct).getHomeInterface()
					.queryDelNotify(mAct, userID, info_code, this);
		}
	}

	private void refreshNotify(ArrayList<NotifyUnit> notifyList) {
		if (notifyList == null || notifyList.size() == 0)
			return;
		// Removes from the end so the first 50 entries are kept; 53 entries lose indices 52, 51
		// and 50. The parsed reply list is changed in place.
		if (notifyList.size() > MAX_MESSAGES) {
			for (int i = notifyList.size() - 1; i >= MAX_MESSAGES; i--) {
				notifyList.remove(i);
			}
		}
		if (mAdapter == null) {
			mAdapter = new N_NotifyAdapter(mAct, notifyList, this);
			mListView.setAdapter(mAdapter);
			// On the first fill only, the list is positioned at item 1 with an upward offset of
			// one item height.
			mListView.setSelectionFromTop(1, -(mAdapter.getItemHeight()));
		} else {
			mAdapter.setData(notifyList);
		}
	}

	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	Handler m_refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);

			if (msg.what == 1) {
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 0) {
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				String desc = (String) msg.obj;
				Home.showTost(desc);
			}
		}
	};

	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
	}

	@Override
	public void onFHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// Progress is hidden for every reply, whatever its command. Only the notification query is
		// parsed after that, so other replies such as the delete get no further handling.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		if (KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY == what) {
			QueryNotifyResponsePackage mQueryNotify = new QueryNotifyResponsePackage();
			int error = JSONParser.parse(content, mQueryNotify);
			if (error != 0 || mQueryNotify.result != 0) {
				Home.showTost(R.string.network_load_fail);
				return;
			}
			if (mQueryNotify.m_notify_list == null
					|| mQueryNotify.m_notify_list.size() == 0) {
				Home.showTost("暂时没有需要显示的通知!");
			} else {
				refreshNotify(mQueryNotify.m_notify_list);
			}
		}
	}

	/**
	 * Every failure, whatever its command, hides progress and toasts net_error.
	 */
	@Override
	public void onFException(int what, Exception e, Object tag) {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		sendDescMessage(getResources().getString(R.string.net_error));
	}
}
