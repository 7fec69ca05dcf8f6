/*
 * Shows the list of recent private chats, one row per contact with the last message, read by
 * ChatDBUtil.queryAllLastMsg and handed to ChatRecordAdapter. The list is reloaded from the
 * database on every resume and after a row is deleted. It is also reloaded whenever an XMPP
 * message or chat-data change notification arrives; those callbacks post the reload to mHandler.
 * The activity registers as an XMPP listener in onCreate and unregisters in onDestroy. Clicks from
 * the header, rows, delete buttons and avatars all go through one shared listener, which picks the
 * action by view id and reads its data from view tags.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.ChatRecordAdapter;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.ListViewViewPager;
import com.torrono.imusic.kalaok.view.SlideView_02;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

public class ChatRecordAct extends BaseActivity implements XmppMessageReceiveListener, AsyncLoadImage.CallBack {
	private LinearLayout mChatRecordLayout;
	private ImageView mBackIV;
	private TextView mSettingTV;
	private ListView mRecordLV;
	private ChatRecordAdapter mAdapter;
	/**
	 * Null until onCreate; the message callbacks check for null before posting through it, so a
	 * callback that arrives earlier does nothing.
	 */
	private Handler mHandler = null;
	private TextView mTvHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_record);
		// Created on the thread running onCreate, so posted reloads run on that thread's looper;
		// it exists before the listener is registered below.
		mHandler = new Handler();
		initView();
		// Paired with removeXmppMessageReceiverListener in onDestroy.
		Home.addXmppMessageRecevierListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows changes made while another screen was in front.
		updateData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Home.removeXmppMessageReceiverListener(this);
	}

	private void initView() {
		mChatRecordLayout = (LinearLayout) findViewById(R.id.chat_record_layout);
		mBackIV = (ImageView) findViewById(R.id.iv_back);
		mSettingTV = (TextView) findViewById(R.id.tv_find_geyou);
		mTvHint = (TextView) findViewById(R.id.tv_hint);

		mBackIV.setOnClickListener(mClickListener);
		mSettingTV.setOnClickListener(mClickListener);

		// 添加聊天记录列表
		mRecordLV = new ListViewViewPager(this);
		// The list is built in code and added to mChatRecordLayout; MATCH_PARENT makes it fill
		// that layout.
		android.view.ViewGroup.LayoutParams vGParams = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRecordLV.setLayoutParams(vGParams);
		mRecordLV.setDivider(null);
		mRecordLV.setFadingEdgeLength(0);
		mChatRecordLayout.addView(mRecordLV);

		// 滑动时隐藏删除按钮
		mRecordLV.setOnScrollListener(mScrollListener);
		// The adapter gets the shared click listener for its rows and this activity as the
		// AsyncLoadImage callback that receives avatar bitmaps in onLoaded.
		mAdapter = new ChatRecordAdapter(ChatRecordAct.this, mClickListener, this);
		mRecordLV.setAdapter(mAdapter);
	}

	// 点击聊天记录item
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回上一界面
			case R.id.iv_back:
				finish();
				break;
			// 聊天栏搜索按钮
			case R.id.tv_find_geyou:
				Home.getInstance(getApplicationContext()).getHomeView()
						.appShowWindow(ChatRecordAct.this, ChatSearchActivity.class);
				break;
			// 侧滑界面删除按钮
			case R.id.n_sideview_del:

				// The delete button's tag holds the key string for delListRecord; the list is then
				// reloaded from the database rather than edited in place.
				ChatDBUtil.getInstance(getApplicationContext()).delListRecord((String) v.getTag());
				updateData();
				break;
			case R.id.iv_chat_usr_icon:
				// The avatar tag is a ChatUsrInfo; tapping your own avatar does nothing, any other
				// opens N_UZoneAct with "key_user_id".
				if (v.getTag() != null) {
					String myUserID = Home.getInstance(ChatRecordAct.this).getHomeModel().getUserId();
					String userID = ((ChatUsrInfo) v.getTag()).getmUsrId();
					if (myUserID != null && myUserID.equals(userID)) {
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", userID);
					Home.getInstance(ChatRecordAct.this).getHomeView().appShowWindow(ChatRecordAct.this, N_UZoneAct.class, bundle);
				}
				break;
			// 进入聊天主界面
			case R.id.rl_chat_item_layout:
				// 封装数据，传递给聊天主界面
				Bundle bundle = new Bundle();
				// The adapter stores the contact's id, name and logo on the row under three tag
				// keys; a missing tag is passed on as null.
				bundle.putInt("key_chat_ui_type", ChatHomeActivity.CHAT_UI_TYPE_PRIVATE);
				bundle.putString("key_chat_key_id", (String) v.getTag(R.id.usr_id_tag));
				bundle.putString("key_chat_title", (String) v.getTag(R.id.usr_name_tag));
				bundle.putString("key_chat_logo", (String) v.getTag(R.id.usr_logo_tag));

				// 进入聊天主界面
				Home.getInstance(getApplicationContext()).getHomeView().appShowWindow(ChatRecordAct.this,
						ChatHomeActivity.class, bundle);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 更新聊天记录列表数据
	 */
	private void updateData() {
		List<ChatUsrInfo> data = ChatDBUtil.getInstance(ChatRecordAct.this).queryAllLastMsg();
		// The hint shows for a null or empty result, and the adapter still receives that result.
		if (data != null && data.size() > 0) {
			mTvHint.setVisibility(View.GONE);
		} else {
			mTvHint.setVisibility(View.VISIBLE);
		}
		mAdapter.setData(data);
	}

	/**
	 * 接收消息改变数据
	 */
	@Override
	public void received(Chat chat, ChatMsgInfo msgInfo, Message msg) {
		// 收到消息，更新聊天记录列表
		try {
			// The reload is posted instead of run directly, so the views are only touched on
			// mHandler's thread.
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							updateData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ChatResponse notifications are ignored here.
	 */
	@Override
	public void received(ChatResponse response) {
	}

	/**
	 * 侧滑控件滑动时隐藏删除按钮
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll state change, including the return to idle, closes the row whose slide
			// menu is open.
			SlideView_02 openedView = ((ChatRecordAdapter) mRecordLV.getAdapter()).getOpenedView();
			if (openedView != null) {
				openedView.openMenu(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void notifyChatDataChanged() {
		try {
			// Same posting pattern as received, so a data change from any thread reloads the list
			// on mHandler's thread.
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							updateData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// 异步加载图片返回
		if (bitmap != null && tag != null && tag instanceof ChatUsrInfo) {
			ImageView iv = (ImageView) mRecordLV.findViewWithTag(tag);
			if (iv != null) {
				iv.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
			}
		}
	}

}
