/*
 * Shows the comment list for one work, whose ID comes from the "key_works_id" extra, and lets the
 * user post a new comment, typed or picked from a fixed list of quick phrases. Setup runs once, on
 * the first onResume; every resume then shows the spinner and requests page 1, and onPause clears
 * the adapter and resets to page 1. Both server calls answer through onHttpRespondContent or
 * onException, which hide the spinner and then fill the list, report a message or roll paging
 * back. Spinner and toast feedback go through m_refreshHandler by message code: 1 shows the
 * spinner, 0 hides it, 2 toasts. Scrolling to the last row requests further pages of 20, and a
 * scroll that comes to rest loads avatars for the visible rows.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_CommentAdapter;
import com.torrono.imusic.kalaok.adapter.N_FastCommentAdapter;
import com.torrono.imusic.kalaok.comm.CommentResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryWorksCommentResponsePackage;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_CommentAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener, AsyncLoadImage.CallBack, AbsListView.OnScrollListener
{

	private ListView mListView; // 评论列表控件
	
	private ListView mFastCommentList; // 快捷评论列表控件

	private N_CommentAdapter mCommentAdapter; // 评论列表适配器
	
	private N_FastCommentAdapter mFastAdapter; // 快捷评论列表适配器

	private String mWorkID; // 作品ID

	/**
	 * The page last requested. While a load-more request is pending it is one ahead of
	 * mResponsePage, and it is stepped back when that request fails.
	 */
	private int mCurrentPage = 1; // 记录当前页数

	/**
	 * 0 means no page has been answered yet, which with mCurrentPage at 1 keeps onScroll from
	 * paging until page 1 arrives.
	 */
	private int mResponsePage = 0; // 服务器返回的当前页

	private int mPageCount = 0; // 服务器返回的总页数

	private TextView mTvHint; // 用于当列表没有数据的时候提示

	private AsyncLoadImage mLoad; // 异步加载类

	/**
	 * Always changed together with the arrow drawable and the quick list's visibility, so the
	 * three stay in step.
	 */
	private int mFastCommentStatus = 0; // 快捷评论界面显示状态 0:隐藏 1:显示中

	/**
	 * Set only in onCreate, so onResume runs the init steps once per instance and not on later
	 * resumes.
	 */
	private boolean mIsCreate = false; // 是否是初次进入界面

	private int mScreenWidth; // 屏幕宽度

	private int mScreenHeight; // 屏幕高度

	private EditText mEditText; // 评论文本框

	private ImageView mFastImage; // 快捷图片

	private TextView mSendText; // 发送评论按钮

	private ArrayList<String> mFastData; // 快捷评论数据

	/**
	 * Set when a comment request goes out and cleared by either callback for CMD_COMMENT_WORKS;
	 * onClick ignores send taps while it is true.
	 */
	private boolean mIsSending = false; // 是否正在评论

	/**
	 * Picking a phrase copies it into the edit box, while an empty entry leaves the current text
	 * alone. The quick list closes either way.
	 */
	AdapterView.OnItemClickListener mFastItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3)
		{
			if (mFastAdapter != null)
			{
				String content = mFastAdapter.getItem(position);
				
				if (!AppTools.isNull(content))
				{
					mEditText.setText(content);
				}
			}
			
			// Same closing steps as the else branch of changeFastCommentStatus, so the next tap on
			// the arrow reopens the list.
			mFastCommentStatus = 0;
			mFastImage.setBackgroundResource(R.drawable.n_comment_fast_down_s);
			mFastCommentList.setVisibility(View.GONE);
		}

	};

	// 列表滚动位置记录
	int m_preFirstVisibleItem;

	int m_preVisibleItemCount;

	/**
	 * Cached by onScroll so that onScrollStateChanged knows which rows are on screen once
	 * scrolling stops.
	 */
	int m_firstVisibleItem;

	int m_visibleItemCount;

	int m_totalItemCount;

	/**
	 * Created on the main thread and bound to its looper, so the HTTP callbacks can post spinner
	 * and toast changes here whatever thread they run on.
	 */
	Handler m_refreshHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);

			if (msg.what == 1)
			{
				pb.setVisibility(View.VISIBLE);
			}
			else if (msg.what == 0)
			{
				pb.setVisibility(View.GONE);
				// Code 0 also hides the shared progress view kept by Home, not only the local bar.
				Home.hideProgressView();
			}
			else if (msg.what == 2)
			{
				String desc = (String) msg.obj;
				Home.showTost(desc);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_comment);
		
		mIsCreate = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (mIsCreate)
		{
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}

		// The spinner shown here is hidden by message 0 when the query's response or exception
		// arrives.
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);

		// Together with clearCommentListData in onPause, every return to the screen reloads the
		// list from page 1.
		queryCommentList(1, mWorkID);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		hideSoft();
		
		clearCommentListData();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * @Description 初始化数据
	 */
	protected void initData()
	{
		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			// Without extras mWorkID stays null, and queryCommentList then sends no request.
			mWorkID = bundle.getString("key_works_id");
		}

		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);

		// 屏幕相关信息
		mScreenWidth = AppTools.getScreenWidth(this);
		mScreenHeight = AppTools.getScreenHeight(this);
		
		initFastData();
	}

	/**
	 * @Description 初始化UI控件
	 */
	protected void initView()
	{
		mListView = (ListView) findViewById(R.id.lv_list);
		
		mFastCommentList = (ListView) findViewById(R.id.lv_fast_comment);
		
		// 评论
		mEditText = (EditText) findViewById(R.id.et_comment);
		mEditText.clearFocus();
		
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
		// Multiplying before dividing keeps the integer result from truncating to 0; on a
		// 1920-pixel-high screen the box is 1920 * 118 / 1280 = 177 px tall.
		lparams.height = mScreenHeight * 118 / 1280;
		mEditText.setLayoutParams(lparams);
		
		mFastImage = (ImageView) findViewById(R.id.iv_fast_comment);
		
		// 发送
		mSendText = (TextView) findViewById(R.id.tv_send);
		// 提示
		mTvHint = (TextView) findViewById(R.id.tv_hint);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFastCommentList.getLayoutParams();
		// The send button has not been laid out yet, so it is measured here first. The quick list
		// then spans the rest of the row, e.g. 1080 - 180 = 900 px.
		AppTools.measureView(mSendText);
		lp.width = mScreenWidth - mSendText.getMeasuredWidth();
		
		// mFastData is built in initData, which is why onResume calls initData before initView.
		mFastAdapter = new N_FastCommentAdapter(this,mFastData);
		mFastCommentList.setAdapter(mFastAdapter);
		
		mFastCommentList.setOnItemClickListener(mFastItemClickListener);
	}

	/**
	 * @Description 初始化监听器
	 */
	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.iv_fast_comment, this);
		CommonUI.setViewOnClick(this, R.id.tv_send, this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.iv_menu:
				onBackPressed();
				break;
			case R.id.iv_fast_comment:
				changeFastCommentStatus();
				break;
			case R.id.tv_send:
				// Taps while a send is pending are dropped, so one comment cannot be posted twice.
				if(!mIsSending)
				{
					hideSoft();
					sendComment();
				}
				break;
			default:
				break;
		}	
	}
	
	/**
	 * @Description 改变快捷评论界面显示状态
	 */
	protected void changeFastCommentStatus()
	{
		if (mFastCommentStatus == 0)
		{
			mFastCommentStatus = 1;
			mFastImage.setBackgroundResource(R.drawable.n_comment_fast_up_s);
			mFastCommentList.setVisibility(View.VISIBLE);
		}
		else
		{
			mFastCommentStatus = 0;
			mFastImage.setBackgroundResource(R.drawable.n_comment_fast_down_s);
			mFastCommentList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @Description 初始化快捷评论数据
	 */
	protected void initFastData()
	{
		mFastData = new ArrayList<String>();
		mFastData.add("比原唱还厉害，传说中的天籁之音~");
		mFastData.add("好好听，支持你喔~");
		mFastData.add("还不错，加油哦~");
		mFastData.add("太有杀伤力了，偶受不了啦~");
		mFastData.add("额滴个神啊，这歌声要人命啊~");
		mFastData.add("求回访，就关注，求花花~");
	}
	
	/**
	 * @Description 隐藏软键盘
	 */
	private void hideSoft()
	{	
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);//隐藏键盘
	}

	/**
	 * @Description 发送评论
	 */
	protected void sendComment()
	{
		// Content is checked first and login second; either failure only toasts and leaves
		// mIsSending false.
		String content = mEditText.getText().toString();

		if (AppTools.isNull(content))
		{
			sendDescMessage("评论信息不能为空");
		}
		else
		{
			String userID = Home.getInstance(this).getHomeModel().getUserId();

			if (AppTools.isNull(userID))
			{
				sendDescMessage("亲，请先登录");
			}
			else
			{
				// Set before the request is issued, so a second tap arriving before the response
				// is ignored.
				mIsSending = true;
				UserInfo info = Home.getInstance(this).getHomeModel().getUserInfo();

				Home.getInstance(this).getHomeInterface().commentWorks(this, info, userID, mWorkID, content, this);
			}
		}
	}

	/**
	 * @Description 请求服务器获得作品评论列表数据
	 * @param pageCode
	 *            第几页，默认1
	 * @param workID
	 *            作品ID，必传
	 */
	protected void queryCommentList(int pageCode, String workID)
	{
		if (workID != null)
		{
			PageRequest pageRequest = new PageRequest();
			pageRequest.m_page_code = pageCode;
			// Page size used by every request, both the first load and scroll paging.
			pageRequest.m_page_row = 20;

			Home.getInstance(this).getHomeInterface().queryWorksCommentList(this, Home.getInstance(this).getHomeModel().getUserId(), workID, pageRequest, this);
		}

	}

	/**
	 * @Description 刷新列表
	 * @param commentList
	 *            评论数据
	 */
	protected void refreshCommentList(ArrayList<CommentInfo> commentList)
	{
		// 如果数据为空，或者Null的时候，提示暂无评论
		if (commentList == null || commentList.size() == 0)
		{
			// An empty page shows the hint but leaves any rows already in the adapter in place.
			mTvHint.setVisibility(View.VISIBLE);
		}
		else
		{
			mTvHint.setVisibility(View.GONE);

			// Page 1 replaces the data. The adapter and the scroll listener are created only with
			// the first non-empty page, so paging cannot start before then; later pages append.
			if (mCurrentPage == 1)
			{
				if (mCommentAdapter == null)
				{
					mCommentAdapter = new N_CommentAdapter(this, commentList, mLoad, this);

					mListView.setAdapter(mCommentAdapter);

					mListView.setOnScrollListener(this);
				}
				else
				{
					mCommentAdapter.setData(commentList);
				}
			}
			else
			{
				mCommentAdapter.addData(commentList);
			}
		}
	}

	/**
	 * @Description 清理数据
	 */
	private void clearCommentListData()
	{
		if (mCommentAdapter != null)
		{
			mCommentAdapter.clearData();
		}

		// Returning to page 1 means the next resume's query replaces the list instead of appending
		// to it.
		mCurrentPage = 1;
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
	{
		// 关闭等待窗口
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		// 解析数据
		if (what == KalaOKProtocol.CMD_QUERY_WORKS_COMMENT)
		{
			QueryWorksCommentResponsePackage commentRsp = new QueryWorksCommentResponsePackage();
			int error = JSONParser.parse(content, commentRsp);

			// Fails on either a parse error or a non-zero result code from the server.
			if (error != 0 || commentRsp.result != 0)
			{
				// Stepping back lets the next scroll to the bottom ask again: if page 3 fails,
				// mCurrentPage becomes 2, equal to mResponsePage 2, so the paging test in onScroll
				// passes once more.
				if (mCurrentPage > 1)
				{
					mCurrentPage = mCurrentPage - 1;
				}
				sendDescMessage(this.getResources().getString(R.string.network_load_fail));
			}
			else
			{
				// Recording the answered page is what reopens onScroll for the next page.
				mResponsePage = commentRsp.m_page_response.m_page_code;

				mPageCount = commentRsp.m_page_response.m_page_count;

				// 刷新列表
				refreshCommentList(commentRsp.m_comment_list);
			}
		}
		else if (what == KalaOKProtocol.CMD_COMMENT_WORKS)
		{
			mIsSending = false;
			
			CommentResponsePackage commentRsp = new CommentResponsePackage();
			int error = JSONParser.parse(content, commentRsp);

			// A failed send only releases the lock; the typed text stays and no message is shown.
			if (error == 0 && commentRsp.result == 0)
			{
				sendDescMessage("亲，评论成功啦~~");
				
				mEditText.setText("");
				// Clearing mResponsePage pauses scroll paging until the fresh page 1 arrives and
				// replaces the list with the new comment included.
				mCurrentPage = 1;
				mResponsePage = 0;
				queryCommentList(mCurrentPage, mWorkID);
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag)
	{
		// 关闭等待窗口
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		// Only a failed send releases the send lock. A failed list query steps mCurrentPage
		// back to the last answered page.
		if (what == KalaOKProtocol.CMD_COMMENT_WORKS)
		{
			mIsSending = false;
		}
		else if (what == KalaOKProtocol.CMD_QUERY_WORKS_COMMENT)
		{
			if (mCurrentPage > 1)
			{
				mCurrentPage = mCurrentPage - 1;
			}
		}
		
		// Both request types end with the same network-error toast.
		sendDescMessage(getResources().getString(R.string.net_error));
	}

	/**
	 * @Description 发送提示信息
	 * @param desc
	 */
	protected void sendDescMessage(String desc)
	{
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag)
	{
		// 异步加载图片
		if (bitmap != null && tag != null)
		{
			// Avatar buttons are tagged with their CommentInfo, so a row recycled for another item
			// no longer matches and the bitmap is dropped.
			View ib = mListView.findViewWithTag(tag);
			if (ib != null && ib instanceof ImageButton)
			{
				((ImageButton) ib).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (totalItemCount > 0)
		{
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;

			// At the last row the next page is requested only when the previous page has been
			// answered (mCurrentPage <= mResponsePage) and pages remain (mCurrentPage <
			// mPageCount). For example, with 3 pages and page 1 answered, scrolling asks for
			// page 2 once. Further scroll events are then held back until the response sets
			// mResponsePage to 2.
			if (firstVisibleItem + visibleItemCount == totalItemCount)
			{
				// 是否还有下一页数据
				if (mCurrentPage <= mResponsePage && mCurrentPage < mPageCount)
				{
					mCurrentPage = mCurrentPage + 1;

					queryCommentList(mCurrentPage, mWorkID);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 不加载图片
		if (mCommentAdapter != null)
		{
			// Runs on every change of scroll state, including the start of a scroll, so the
			// adapter is told not to load images itself.
			mCommentAdapter.setLoadImage(false);
		}

		// 当静止的时候，加载图片
		if (scrollState == SCROLL_STATE_IDLE && mCommentAdapter != null)
		{
			// Goes over the visible range cached by onScroll; a null item ends the whole pass, not
			// just that row.
			for (int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; i++)
			{
				CommentInfo info = mCommentAdapter.getItem(i);

				if (info == null)
					return;

				if (info != null)
				{
					// The avatar URL is built with size argument 2, and this activity is passed as
					// the callback, so images delivered later reach onLoaded with info as the tag.
					Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_comment_user_logo, 2), info, 0, 0, this);
					if (bitmap != null)
					{
						View child = mListView.findViewWithTag(info);

						if (child != null && child instanceof ImageButton)
						{
							((ImageButton) child).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
						}
					}
				}
			}
		}
	}
}
