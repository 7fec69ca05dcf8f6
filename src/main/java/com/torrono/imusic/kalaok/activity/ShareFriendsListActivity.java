/*
 * Lets the user pick Sina or Tencent Weibo friends to mention, and returns the chosen names to the
 * caller as " //@name" text. The first onResume reads the intent extras, turns names chosen
 * earlier into m_nicknameList, sets the title and asks for the first page. Sina pages come back
 * through AppShare request listeners, and Tencent pages are fetched on a worker thread. Both paths
 * hand their parsed lists to m_viewHandler, which runs refreshFriendsList to fill or extend the
 * adapter. Row taps add or remove names in m_nicknameList, and the complete button joins them into
 * the result Intent before finishing.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.ShareFriendsAdapter;
import com.torrono.imusic.kalaok.model.ShareFriendInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.WeiboException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享 -- 好友列表
 */
public class ShareFriendsListActivity extends BaseActivity implements View.OnClickListener, AsyncLoadImage.CallBack
{

	/**
	 * Read from the "key_share_type" extra. Only "key_friend_tencent" selects the Tencent path;
	 * any other value, null included, takes the Sina path.
	 */
	private String m_friendsType; // 好友的种类（新浪微博,腾讯微博...）
	private ListView m_list; // 好友列表
	private AppShare m_appShare; // 应用内分享处理工具类
	private ShareFriendsAdapter m_friendsAdapter; // 好友信息适配器
	private int m_displayWidth; // 屏幕显示宽度
	/**
	 * Set only from a Sina reply's "total_number"; the scroll listener compares the next cursor
	 * against it.
	 */
	private int m_totalCount = 0; // 总共有多少条数据(总用户数量)
	/**
	 * Sina "next_cursor" from the last reply. 0 means there is no further page, and the same value
	 * is passed back to getSinaFriends as the page to load.
	 */
	private int m_nextCursor = 0; // 下页游标
	/**
	 * Copied from m_currentPage only when a Sina friends reply is parsed, so it trails
	 * m_currentPage while a request is in flight.
	 */
	private int m_sinaResponsePage = 1; // 新浪微博返回的数据是第几页
	/**
	 * The page of the current request, with 1 meaning first page; refreshFriendsList replaces rows
	 * on 1 and appends otherwise. On the Sina path it holds the cursor value, not a page count.
	 */
	private int m_currentPage = 1; // 当前显示的是第几页
	private String mPreChoiceContent; // 解析@中的微博内容，可以做逻辑处理
	/**
	 * onResume runs on every return to the screen, so this flag limits setup and the first request
	 * to one run.
	 */
	private boolean m_isFirstCreate = false; // 是否是第一次创建
	/**
	 * Set by both list parsers; a Sina search clears it so scrolling search results does not start
	 * paging.
	 */
	private boolean m_isHasNext = false; // 是否还有下一页
	private String m_searchText; // 搜索的文本
	/**
	 * Rows from the first page plus any appended pages. The Tencent search filters this list
	 * locally.
	 */
	private ArrayList<ShareFriendInfo> m_friendsList; // 好友信息列表
	/**
	 * Starts at the count of names parsed from the incoming content, then moves by one per tap;
	 * returned as "key_share_count".
	 */
	private int m_checkCount; // check的好友数量
	/**
	 * The same list object is handed to the adapter, so names chosen earlier are already in it
	 * when rows are drawn.
	 */
	private ArrayList<String> m_nicknameList; // check的好友nickname名字列表
	/**
	 * Built only in completeFriends from m_nicknameList.
	 */
	private String m_friendContent; // 好友昵称名字组合

	/**
	 * 创建
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friends_list);
		m_isFirstCreate = true;
		// Element 0 of the screen size is used as the width and passed to the adapter.
		m_displayWidth = CommonTools.getScreenDisplay(this)[0];
	}

	/**
	 * 恢复
	 */
	protected void onResume()
	{
		super.onResume();
		// Clearing the flag before setup means later resumes keep the loaded list and the user's
		// choices.
		if (m_isFirstCreate)
		{
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
			// 判断好友列表类型
			if ("key_friend_tencent".equals(m_friendsType)) // 腾讯好友
			{
				CommonUI.setTextViewString(ShareFriendsListActivity.this, R.id.iv_share_friends_title, " @腾讯微博好友");
				getTencentFriends(1);
			}
			else
			// 新浪好友
			{
				CommonUI.setTextViewString(ShareFriendsListActivity.this, R.id.iv_share_friends_title, " @新浪微博好友");
				getSinaFriends(1);
			}
		}
	}

	/**
	 * 暂停
	 */
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * 关闭
	 */
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * 按键反应
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is routed through onBackPressed and reported as handled. Other keys go to the
		// default handling.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;

	}

	/**
	 * 初始化数据
	 */
	protected void initData()
	{
		Intent intent = getIntent();
		m_friendsType = intent.getStringExtra("key_share_type");
		mPreChoiceContent = intent.getStringExtra("key_share_content");
		// 解析@内容
		parsePreContent(mPreChoiceContent);
		m_appShare = new AppShare();
	}

	/**
	 * 初始化视图
	 */
	protected void initView()
	{
		m_list = (ListView) this.findViewById(R.id.lv_friends);
	}

	/**
	 * 初始化监听
	 */
	protected void initListener()
	{
		// 关键字编辑框监听
		CommonUI.setEditTextChangeListener(this, R.id.edt_search, new OnSearchEditTextWatcher());
		// 返回
		CommonUI.setViewOnClick(this, R.id.iv_share_edit_back, this);
		// 搜索
		CommonUI.setViewOnClick(this, R.id.btn_search, this);
		// 完成
		CommonUI.setViewOnClick(this, R.id.tv_complete, this);
	}

	/**
	 * 单击事件监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_search: // 搜索
				String text = CommonUI.getEditTextString(this, R.id.edt_search);
				// A null or empty search text does nothing.
				if (text != null && text.length() != 0)
				{
					m_searchText = text;
					// Emptying the field makes the text watcher hide the search button again.
					CommonUI.setEditTextString(this, R.id.edt_search, "");
					if (m_friendsAdapter != null)
					{
						m_friendsAdapter.clearFriendsList();
					}
					// Page 1 makes refreshFriendsList replace the adapter contents with the search
					// results.
					m_currentPage = 1;
					// 判断好友列表类型
					if ("key_friend_tencent".equals(m_friendsType)) // 腾讯好友
					{
						// The Tencent search does not hit the network; it matches against friends
						// already loaded.
						searchTencentSearch(m_searchText);
					}
					else
					// 新浪好友
					{
						searchSinaFriends(m_searchText);
					}
				}
				break;
			case R.id.iv_share_edit_back: // 返回
				this.onBackPressed();
				break;
			case R.id.tv_complete: // 完成 返回选择到的朋友的内容(返回将要被分享的微博内容string)
				completeFriends();
				break;
			default:
				break;
		}
	}

	/**
	 * @see 完成
	 */
	private void completeFriends()
	{
		// Each name gets " //@" in front. For example, ["a","b"] gives " //@a //@b".
		int count = 0;
		if (m_nicknameList != null)
		{
			count = m_nicknameList.size();
			for (int i = 0; i < count; i++)
			{
				if (m_friendContent == null)
				{
					m_friendContent = " //@" + m_nicknameList.get(i);
				}
				else
				{
					m_friendContent += " //@" + m_nicknameList.get(i);
				}
			}
		}
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		// The name key is set only when at least one name was joined; the count is always put.
		if (m_friendContent != null)
		{
			// 判断好友列表类型
			if ("key_friend_tencent".equals(m_friendsType)) // 腾讯好友
			{
				bundle.putString("key_friend_tencent", m_friendContent);
			}
			else
			{
				bundle.putString("key_friend_sina", m_friendContent);
			}
		}
		bundle.putInt("key_share_count", m_checkCount);
		data.putExtras(bundle);
		// The selection is returned with result code 0.
		this.setResult(0, data);
		this.finish();

	}

	/**
	 * 判断 @
	 * 
	 * @param content
	 */
	private void parsePreContent(String content)
	{
		if (m_nicknameList == null)
		{
			m_nicknameList = new ArrayList<String>();
		}
		if (!AppTools.isNull(content))
		{
			// A split such as " //@a //@b" gives ["", "a", "b"]. Pieces rejected by
			// AppTools.isNull, like the leading empty one, are skipped, leaving two names and a
			// count of 2.
			String[] nameList = content.split(" //@");
			m_checkCount = 0;
			int count = nameList.length;
			for (int i = 0; i < count; i++)
			{
				String name = nameList[i];
				if (!AppTools.isNull(name))
				{
					m_nicknameList.add(nameList[i]);
					m_checkCount++;
				}
			}
		}
	}

	/* ********************************************* 新浪好友 ********************************************* */
	/**
	 * @see 好友信息网络请求(分页)
	 * @param page
	 */
	protected void getSinaFriends(final int page)
	{
		// With no AppShare nothing is requested and no progress view is shown.
		if (m_appShare != null)
		{
			// Set before the request so parseSinaResponse can record which page the reply answers.
			m_currentPage = page;
			Home.showProgressView(ShareFriendsListActivity.this);
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Runs on the new thread; the reply or failure arrives at
						// m_requestSinaListener.
						m_appShare.getSinaFriends(ShareFriendsListActivity.this, page, m_requestSinaListener);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Created during construction, so its messages run on the main thread. Any message hides the
	 * progress view, and what == -1 also shows a failure toast.
	 */
	Handler m_showMessageHandler = new Handler()
	{ // 获取数据失败

		@Override
		public void handleMessage(Message msg)
		{
			Home.hideProgressView();
			switch (msg.what)
			{
				case -1:
					Home.showTost("获取数据失败");
					break;
			}
		}
	};

	/**
	 * @see 网络请求的返回监听
	 */
	AsyncWeiboRunner.RequestListener m_requestSinaListener = new AsyncWeiboRunner.RequestListener()
	{

		// IO failures and Weibo errors both post -1 to show the same toast.
		@Override
		public void onIOException(IOException e)
		{
			Message msg = new Message();
			msg.what = -1;
			m_showMessageHandler.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException e)
		{
			Message msg = new Message();
			msg.what = -1;
			m_showMessageHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(String response)
		{
			// A null response posts nothing, so the list is not refreshed.
			if (response != null)
			{
				ArrayList<ShareFriendInfo> list = parseSinaResponse(response); // 好友信息解析
				Message msg = Message.obtain();
				msg.obj = list;
				m_viewHandler.sendMessage(msg);
			}
		}

	};
	/**
	 * @see 搜索网络请求的返回监听
	 */
	AsyncWeiboRunner.RequestListener m_searchSinaListener = new AsyncWeiboRunner.RequestListener()
	{

		@Override
		public void onIOException(IOException e)
		{
			Message msg = new Message();
			msg.what = -1;
			m_showMessageHandler.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException e)
		{
			Message msg = new Message();
			msg.what = -1;
			m_showMessageHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(String response)
		{
			if (response != null)
			{
				// Search replies are parsed by a separate parser because they are a bare JSON
				// array.
				ArrayList<ShareFriendInfo> list = parseSearchSinaResponse(response); // 搜索微博好友
				// 刷新界面
				Message msg = Message.obtain();
				msg.obj = list;
				m_viewHandler.sendMessage(msg);
			}
		}

	};

	/**
	 * @see 刷新界面
	 */
	Handler m_viewHandler = new Handler()
	{
		// 将得到的数据显示在界面上

		@Override
		public void handleMessage(Message msg)
		{
			// 关闭 获取数据 等待界面
			ArrayList<ShareFriendInfo> friendslist = (ArrayList<ShareFriendInfo>) msg.obj;
			// A null or empty list reaches the empty branch of refreshFriendsList, which shows the
			// warning only on page 1.
			Home.hideProgressView();
			refreshFriendsList(friendslist);
		}
	};

	/**
	 * @see 解析新浪微博json数据(好友信息)
	 * @param str
	 */
	protected ArrayList<ShareFriendInfo> parseSinaResponse(String str)
	{
		JSONObject json = null;
		JSONArray users = null;
		JSONObject currentUser = null;
		ArrayList<ShareFriendInfo> list = null;
		try
		{
			json = new JSONObject(str);
			m_totalCount = json.optInt("total_number");
			m_nextCursor = json.optInt("next_cursor");
			m_sinaResponsePage = m_currentPage;
			// Example: total 120 and cursor 50 gives true. A cursor of 0 means the last page, even
			// when the total is higher.
			if (m_totalCount > m_nextCursor && 0 != m_nextCursor)
			{
				m_isHasNext = true;
			}
			else
			{
				m_isHasNext = false;
			}
			// Without a "users" array the method returns null. A JSONException also returns null,
			// or the list built so far.
			users = json.optJSONArray("users");
			if (null != users)
			{
				list = new ArrayList<ShareFriendInfo>();
				int count = users.length();
				for (int i = 0; i < count; i++)
				{
					currentUser = users.optJSONObject(i);
					if (null != currentUser)
					{
						// 设置好友信息
						ShareFriendInfo sfi = new ShareFriendInfo();
						sfi.m_isCheck = 0;
						sfi.m_nickname = currentUser.optString("screen_name");
						sfi.m_sex = currentUser.optString("gender");
						sfi.m_userLogo = currentUser.optString("profile_image_url");
						list.add(sfi);
					}
				}
			}
		}
		catch (JSONException e)
		{
		}
		Home.hideProgressView();
		return list;
	}

	/**
	 * @see 搜索新浪微博好友
	 * @param key
	 */
	protected void searchSinaFriends(String key)
	{
		Home.showProgressView(ShareFriendsListActivity.this);
		try
		{
			// Called on the main thread, not on a worker thread like the paged request.
			m_appShare.searchSinaFriends(this, key, m_searchSinaListener);
			m_isHasNext = false;
		}
		catch (Exception e)
		{
			Home.hideProgressView();
		}
	}

	/**
	 * @see 解析搜索微博json数据
	 * @param str
	 */
	protected ArrayList<ShareFriendInfo> parseSearchSinaResponse(String str)
	{
		ArrayList<ShareFriendInfo> list = null;
		JSONArray users = null;
		JSONObject currentUser = null;
		try
		{
			// Only "screen_name" is kept for each search hit; gender and avatar stay unset.
			users = new JSONArray(str);
			list = new ArrayList<ShareFriendInfo>();
			int count = users.length();
			for (int i = 0; i < count; i++)
			{
				currentUser = users.optJSONObject(i);
				if (null != currentUser)
				{
					ShareFriendInfo sfi = new ShareFriendInfo();
					// 设置好友信息
					sfi.m_isCheck = 0;
					sfi.m_nickname = currentUser.optString("screen_name");
					list.add(sfi);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Home.hideProgressView();
		return list;
	}

	/* ********************************************* 腾讯好友 ********************************************* */
	/**
	 * @see 好友信息网络请求(分页)
	 */
	protected void getTencentFriends(final int page)
	{
		// Only the first page shows the progress view; later pages load in the background through
		// the chaining in refreshFriendsList.
		if (page == 1)
		{
			Home.showProgressView(ShareFriendsListActivity.this);
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Written on the worker thread before the request so the refresh knows which
					// page it is handling.
					m_currentPage = page;
					// 分页处理
					String result = m_appShare.getTencentFriends(ShareFriendsListActivity.this, 30, (page - 1)
							* 30, 0, 0);
					if (result != null)
					{
						// 好友信息解析
						ArrayList<ShareFriendInfo> list = parseTencentResponse(result);
						Message msg = Message.obtain();
						msg.obj = list;
						// 刷新界面
						m_viewHandler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception, including a failure while parsing, shows the failure toast; a
					// null result posts nothing.
					m_showMessageHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	/**
	 * @see 搜索腾讯微博本地好友
	 * @param key
	 */
	protected ArrayList<ShareFriendInfo> searchTencentSearch(String key)
	{
		Home.showProgressView(ShareFriendsListActivity.this);
		if (m_friendsList != null)
		{
			ArrayList<ShareFriendInfo> list = new ArrayList<ShareFriendInfo>();
			ShareFriendInfo info = null;
			int count = m_friendsList.size();
			for (int i = 0; i < count; i++)
			{
				info = m_friendsList.get(i);
				if (info != null)
				{
					// Exact, case-sensitive match on the nickname only.
					if (key.equals(info.m_nickname))
					{
						list.add(info);
					}
				}
			}
			Home.hideProgressView();
			// 刷新界面
			refreshFriendsList(list);
			return list;
		}
		Home.hideProgressView();
		// Returns null when nothing has loaded yet; the cleared list stays empty.
		return null;
	}

	/**
	 * @see 解析腾讯微博json数据
	 * @param str
	 */
	protected ArrayList<ShareFriendInfo> parseTencentResponse(String str)
	{
		JSONObject json = null;
		JSONObject data = null;
		JSONArray infos = null;
		JSONObject currentInfo = null;
		ArrayList<ShareFriendInfo> list = null;
		try
		{
			json = new JSONObject(str);
			data = json.optJSONObject("data");
			// hasnext 0 means more pages. A missing value defaults to -1 and counts as the last
			// page.
			int hasnext = data.optInt("hasnext", -1);
			if (hasnext == 0) // 还有下一页
			{
				m_isHasNext = true;
			}
			else
			// 没有下一页
			{
				m_isHasNext = false;
			}
			infos = data.optJSONArray("info");
			if (null != infos)
			{
				list = new ArrayList<ShareFriendInfo>();
				int count = infos.length();
				for (int i = 0; i < count; i++)
				{
					currentInfo = infos.optJSONObject(i);
					if (null != currentInfo)
					{
						ShareFriendInfo sfi = new ShareFriendInfo();
						// 设置好友信息
						sfi.m_isCheck = 0;
						sfi.m_nickname = currentInfo.optString("nick");
						sfi.m_name = currentInfo.optString("name");
						// Sex 1 maps to "m"; any other value, missing included, maps to "f".
						if (currentInfo.optInt("sex") == 1)
						{
							sfi.m_sex = "m";
						}
						else
						{
							sfi.m_sex = "f";
						}
						// "/40" is appended to the head URL taken from the reply.
						sfi.m_userLogo = currentInfo.optString("head") + "/40";
						list.add(sfi);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Home.hideProgressView();
		return list;
	}

	/**
	 * @see 好友适配器
	 * @param friendsList
	 */
	protected void refreshFriendsList(ArrayList<ShareFriendInfo> friendsList)
	{
		if (friendsList != null && friendsList.size() != 0)
		{
			CommonUI.setViewVisable(this, R.id.sing_home_new_warn, false);
			// 判断是否是第一页
			if (m_currentPage == 1)
			{
				// The adapter and both list listeners are created once, on the first non-empty
				// page 1. Later page-1 results, such as searches, only swap the adapter contents.
				if (m_friendsAdapter == null)
				{
					if (m_friendsList == null)
					{
						m_friendsList = new ArrayList<ShareFriendInfo>();
					}
					m_friendsList = friendsList;
					m_friendsAdapter = new ShareFriendsAdapter(this, m_displayWidth, friendsList, m_nicknameList, this);
					m_list.setAdapter(m_friendsAdapter);
					// 绑定单击监听事件
					m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							ShareFriendInfo info = (ShareFriendInfo) m_friendsAdapter.getItem(position);
							if (info != null)
							{
								ImageView checkImage = (ImageView) view.findViewById(R.id.btn_check);
								// Each tap toggles the check. Tencent stores the account name and
								// Sina the nickname, and unchecking removes the first equal entry
								// from m_nicknameList.
								if (info.m_isCheck == 0)
								{
									info.m_isCheck = 1;
									if ("key_friend_tencent".equals(m_friendsType))
									{
										m_nicknameList.add(info.m_name);
									}
									else
									{
										m_nicknameList.add(info.m_nickname);
									}
									m_checkCount++;
									m_friendsAdapter.addCheck(position);
									if (checkImage != null)
									{
										// The row's image is changed directly, so the tick shows
										// without waiting for the adapter to redraw.
										checkImage.setBackgroundResource(R.drawable.account_frame_tick);
									}
								}
								else
								{
									info.m_isCheck = 0;
									if ("key_friend_tencent".equals(m_friendsType))
									{
										m_nicknameList.remove(info.m_name);
									}
									else
									{
										m_nicknameList.remove(info.m_nickname);
									}
									m_checkCount--;
									m_friendsAdapter.removeCheck(position);
									if (checkImage != null)
									{
										checkImage.setBackgroundResource(R.drawable.share_frame_nocheck);
									}
								}
							}
						}
					});
					// 绑定滚动监听事件
					m_list.setOnScrollListener(new OnListScrollListener());
				}
				else
				{

					m_friendsAdapter.clearFriendsList();
					m_friendsAdapter.addFriendsList(friendsList);
				}
			}
			else
			{
				if (m_friendsList == null)
				{
					m_friendsList = new ArrayList<ShareFriendInfo>();
				}
				// Later pages are appended to both the local list and the adapter.
				m_friendsList.addAll(friendsList);
				m_friendsAdapter.addFriendsList(friendsList);
			}
			if ("key_friend_tencent".equals(m_friendsType)) // 腾讯好友
			{
				// On Tencent, each shown page asks for the next while hasnext allows it. For
				// example, page 1 leads to page 2 and then page 3, until a reply reports no next
				// page or comes back empty.
				if (m_isHasNext)
				{
					m_currentPage++;
					getTencentFriends(m_currentPage);
				}
			}
		}
		else
		{
			if (m_currentPage == 1)
			{
				CommonUI.setViewVisable(this, R.id.sing_home_new_warn, true);
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag)
	{
		// Image views are found by tag. If the row has scrolled away, the lookup returns null and
		// the bitmap is dropped.
		if (bitmap != null && tag != null)
		{
			View view = m_list.findViewWithTag(tag);
			if (view != null && view instanceof ImageView)
			{
				((ImageView) view).setImageDrawable(new CircleDrawable(bitmap, this.getResources().getDimension(R.dimen.small)));
			}
		}

	}

	/**
	 * @see 监听编辑框内容
	 */
	class OnSearchEditTextWatcher implements TextWatcher
	{
		public void afterTextChanged(Editable s)
		{
			View view = ShareFriendsListActivity.this.findViewById(R.id.btn_search);
			if (view != null)
			{
				// The search button is shown only while the field holds text.
				if (s.length() == 0)
				{
					view.setVisibility(View.GONE);
				}
				else
				{
					view.setVisibility(View.VISIBLE);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	/**
	 * 列表监听
	 */
	protected class OnListScrollListener implements AbsListView.OnScrollListener
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// True when the last visible row is the last row of the list.
			if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount))
			{
				// Only the Sina list pages on scroll. The page check blocks a repeat request: the
				// request sets m_currentPage to the cursor it asks for, and only parseSinaResponse
				// copies it into m_sinaResponsePage, so a second call waits until the first reply
				// is parsed.
				if ("key_friend_sina".equals(m_friendsType) && m_nextCursor != 0 && m_nextCursor < m_totalCount
						&& m_currentPage <= m_sinaResponsePage && m_isHasNext)
				{
					// The cursor is passed as the page number, so m_currentPage becomes the cursor
					// until the reply is parsed.
					getSinaFriends(m_nextCursor);
				}
			}
		}
	}

}
