/*
 * Shows one comment with its replies and lets the user post a reply either to the comment itself
 * or to a chosen reply. Each resume asks the server for page 1 of replies, twenty rows per page.
 * onHttpRespondContent handles the answer: it fills the header through initFirstView and the list
 * through refreshCommentRelpyView. Scrolling to the bottom requests the next page, and a failed
 * request moves mCurrentPage back through rollbackPage. The reply target is held in mTagName and
 * mTagID and can be set from the header, from a tapped reply, or from the main comment by default.
 * Toasts and hiding the progress bar go through m_refreshHandler.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.torrono.imusic.kalaok.adapter.N_CommentReplyAdapter;
import com.torrono.imusic.kalaok.adapter.N_FastCommentAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryCommentReplyResponsePackage;
import com.torrono.imusic.kalaok.comm.ReplyCommentResponsePackage;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 评论回复界面
 */
public class N_CommentRelpayAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener,
        AsyncLoadImage.CallBack, AbsListView.OnScrollListener {
	private ListView mListView;
	private ListView mFastCommentList;
	private EditText mEditText;
	private N_CommentReplyAdapter mReplyAdapter;
	private N_FastCommentAdapter mFastAdapter;
	private ImageView mFastImage;
	private TextView mSendText;
	private ArrayList<String> mFastData;
	private AsyncLoadImage mLoad;
	private int mScreenWidth;
	private int mScreenHeight;
	private String mTagName;
	private int mTagID;
	private String mCommentID;

	/**
	 * Page most recently requested; onScroll raises it before sending the request, and onResume
	 * and a successful reply reset it to 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page number the server last answered with; 0 means no page has answered since the last
	 * reset.
	 */
	private int mResponsePage = 0;
	/**
	 * Total page count reported by the server; onScroll stops paging once mCurrentPage reaches it.
	 */
	private int mPageCount = 0;

	/**
	 * 0 while the fast comment list is hidden, 1 while it is shown; changeFastCommentStatus flips
	 * it.
	 */
	private int mFastCommentStatus = 0;

	/**
	 * Set by onCreate so that the first onResume runs the one-time setup; later resumes skip the
	 * setup and only reload.
	 */
	private boolean mIsCreate = false;
	/**
	 * True while a reply request is pending, which makes the send button do nothing; the
	 * CMD_COMMENT_REPLY response and exception paths clear it.
	 */
	private boolean mIsSending = false;
	public static final String KEY_COMMENT_ID = "key_comment_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.n_comment_inside);

		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// initData must run before initView, because initView sizes views from mScreenHeight and
		// mScreenWidth and builds its adapter from mFastData.
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}

		// This runs on every resume and reloads from page 1, which replaces the list.
		mCurrentPage = 1;
		// Zeroing mResponsePage keeps onScroll from asking for page 2 until page 1 has answered,
		// since onScroll requires mCurrentPage <= mResponsePage.
		mResponsePage = 0;
		queryCommentReplyList(mCurrentPage, mCommentID);
	}

	@Override
	protected void onPause() {
		super.onPause();

		hideSoft();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * If the intent has no extras, mCommentID stays null and queryCommentReplyList sends nothing.
	 */
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCommentID = bundle.getString(KEY_COMMENT_ID);
		}

		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		mScreenWidth = AppTools.getScreenWidth(this);
		mScreenHeight = AppTools.getScreenHeight(this);
		initFastData();
	}

	protected void initView() {
		mListView = (ListView) findViewById(R.id.lv_list);
		mFastCommentList = (ListView) findViewById(R.id.lv_fast_comment);
		mEditText = (EditText) findViewById(R.id.et_comment);
		mEditText.clearFocus();
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
		// Scales the height from a 1280-pixel reference, multiplying before dividing to keep
		// integer precision: on a 1920-pixel-high screen this gives 1920 * 118 / 1280 = 177.
		lparams.height = mScreenHeight * 118 / 1280;
		mEditText.setLayoutParams(lparams);
		mEditText.setHint("回复评论:");

		mFastImage = (ImageView) findViewById(R.id.iv_fast_comment);
		mSendText = (TextView) findViewById(R.id.tv_send);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFastCommentList.getLayoutParams();
		// The send button is measured by hand so that its width is known before layout; the fast
		// comment list then fills the rest of the row, for example 1080 - 200 = 880 pixels.
		AppTools.measureView(mSendText);
		lp.width = mScreenWidth - mSendText.getMeasuredWidth();

		mFastAdapter = new N_FastCommentAdapter(this, mFastData);
		mFastCommentList.setAdapter(mFastAdapter);
		mFastCommentList.setOnItemClickListener(mFastItemClickListener);

	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.iv_fast_comment, this);
		CommonUI.setViewOnClick(this, R.id.tv_send, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;
		case R.id.iv_fast_comment:
			changeFastCommentStatus();
			break;
		case R.id.tv_send:
			if (!mIsSending) {
				hideSoft();
				sendComment();
			}
			break;
		default:
			// Any other clicked view with an Integer tag is read as a reply row position, and that
			// reply becomes the target of the next reply.
			Object obj = v.getTag();
			if (obj != null && obj instanceof Integer) {
				int position = (Integer) obj;
				if (mReplyAdapter != null) {
					ReplyCommentInfo info = mReplyAdapter.getItem(position);
					if (info != null) {
						mTagName = info.m_reply_user_nick_name;// 回复对象名称
						// An empty reply id becomes target id 0, the same id used for the main
						// comment.
						mTagID = AppTools.isNull(info.m_reply_id) ? 0 : Integer.parseInt(info.m_reply_id);// 回复对象的ID
						mEditText.setHint("回复" + mTagName + ":  ");
						mEditText.setText("");
					}
				}
			}
			break;
		}
	}

	/**
	 * 修改快捷评论状态
	 */
	protected void changeFastCommentStatus() {
		if (mFastCommentStatus == 0) {
			// 显示
			mFastCommentStatus = 1;
			mFastImage.setBackgroundResource(R.drawable.n_comment_fast_up_s);
			mFastCommentList.setVisibility(View.VISIBLE);
		} else {
			// 隐藏
			mFastCommentStatus = 0;
			mFastImage.setBackgroundResource(R.drawable.n_comment_fast_down_s);
			mFastCommentList.setVisibility(View.GONE);
		}
	}

	/**
	 * 填充快捷评论数据
	 */
	protected void initFastData() {
		// Fixed phrases for the fast comment list; tapping one copies it into the edit box.
		mFastData = new ArrayList<String>();
		mFastData.add("比原唱还厉害，传说中的天籁之音~");
		mFastData.add("好好听，支持你喔~");
		mFastData.add("还不错，加油哦~");
		mFastData.add("太有杀伤力了，偶受不了啦~");
		mFastData.add("额滴个神啊，这歌声要人命啊~");
		mFastData.add("求回访，就关注，求花花~");
	}

	private void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit box's window token; it is called from onPause and before each send.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 查询回复列表
	 * 
	 * @param pageCode
	 * @param commentID
	 */
	protected void queryCommentReplyList(int pageCode, String commentID) {
		// A null or empty comment id sends nothing. The result arrives in onHttpRespondContent or
		// onException because this activity is passed as the listener.
		if (!AppTools.isNull(commentID)) {
			PageRequest m_page_Request = new PageRequest();
			m_page_Request.m_page_code = pageCode;
			m_page_Request.m_page_row = 20;
			Home.getInstance(this).getHomeInterface().queryCommentReplyList(this, Home.getInstance(this).getHomeModel().getUserId(), commentID, m_page_Request, this);
		}
	}

	/**
	 * 发表评论
	 */
	protected void sendComment() {
		// Checks run in this order: empty text, then login, then reply target. When mTagName is
		// still empty, nothing is sent and mIsSending stays false.
		String content = mEditText.getText().toString();
		if (AppTools.isNull(content)) {
			sendDescMessage("评论信息不能为空");
		} else {
			String userID = Home.getInstance(this).getHomeModel().getUserId();
			if (AppTools.isNull(userID)) {
				sendDescMessage("亲，请先登录");
			} else {
				if (!AppTools.isNull(mTagName)) {
					// Set before the request goes out, so a second tap on send is ignored until
					// the response comes back.
					mIsSending = true;
					UserInfo info = Home.getInstance(this).getHomeModel().getUserInfo();
					Home.getInstance(this).getHomeInterface().replyComment(this, info, userID, mCommentID, content, mTagName, mTagID, this);
				}
			}
		}
	}

	/**
	 * Fills the header with the main comment and makes it the reply target, with target id 0, when
	 * no target has been chosen yet.
	 */
	protected void initFirstView(final CommentInfo info) {
		// Only fills the target when none is chosen yet, so a reply the user already picked stays
		// the target across reloads.
		if (AppTools.isNull(mTagName)) {
			mTagName = info.m_comment_user_nick_name;// 回复对象名称
			mTagID = 0;// 回复对象的ID
		}

		ImageButton ib = (ImageButton) findViewById(R.id.ib_head);
		AppTools.measureView(ib);
		// Makes the avatar button square by using its measured height for both sides.
		int headHeight = ib.getMeasuredHeight();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ib.getLayoutParams();
		lp.width = headHeight;
		lp.height = headHeight;
		ib.setLayoutParams(lp);

		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userID = info.m_comment_user_id;
				if (!AppTools.isNull(userID)) {
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", userID);
					Home.getInstance(N_CommentRelpayAct.this).getHomeView().appShowWindow(N_CommentRelpayAct.this, N_UZoneAct.class, bundle);
				}
			}
		});

		RelativeLayout item = (RelativeLayout) findViewById(R.id.layout_item);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTagName = info.m_comment_user_nick_name;// 回复对象名称
				mTagID = 0;// 回复对象的ID
				mEditText.setHint("回复评论:  ");
				mEditText.setText("");
			}
		});

		// The timestamp is formatted against the server's current time rather than the device
		// clock.
		long serviceTime = Home.getServiceCurTime();
		CommonUI.setTextViewString(this, R.id.tv_time, CommonTools.dateFormat(info.m_time_stamp, null, serviceTime));
		CommonUI.setTextViewString(this, R.id.tv_singer_name, info.m_comment_user_nick_name);
		CommonUI.setTextViewString(this, R.id.tv_content, info.m_comment_text);
		CommonUI.setTextViewString(this, R.id.tv_comment, info.m_reply_count + "");

		// The avatar is cleared first so that an earlier image does not linger. The URL is then
		// stored as the tag, which is how onLoaded finds this button later.
		ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		String url = info.m_comment_user_logo;
		if (!AppTools.isNull(url)) {
			ib.setTag(url);
			// A non-null result is drawn at once; bitmaps delivered later through the callback are
			// handled in onLoaded.
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(url, 2), url, 0, 0, this);
			if (bitmap != null) {
				ib.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
			}
		}
	}

	/**
	 * Page 1 replaces the rows, or creates the adapter on the first non-empty answer, and later
	 * pages append. A null or empty list leaves the view unchanged.
	 */
	protected void refreshCommentRelpyView(ArrayList<ReplyCommentInfo> replyList) {
		if (replyList != null && replyList.size() != 0) {
			if (mCurrentPage == 1) {
				if (mReplyAdapter == null) {
					mReplyAdapter = new N_CommentReplyAdapter(this, replyList, mLoad, this, this);
					mListView.setAdapter(mReplyAdapter);
					// The scroll listener is attached only once an adapter exists, so onScroll can
					// raise mCurrentPage above 1 only after there is an adapter for addData.
					mListView.setOnScrollListener(this);
				} else {
					mReplyAdapter.setData(replyList);
				}
			} else {
				mReplyAdapter.addData(replyList);
			}
		}
	}

	/**
	 * 加载完毕回调方法
	 */
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// A String tag means the header avatar, whose URL was set as its tag in initFirstView. Any
		// other tag is a reply object matched against the list rows, as loaded in
		// onScrollStateChanged.
		if (bitmap != null && tag != null) {
			if (tag instanceof String) {
				RelativeLayout item = (RelativeLayout) findViewById(R.id.layout_item);
				View ib = item.findViewWithTag(tag);
				if (ib != null && ib instanceof ImageButton) {
					((ImageButton) ib).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
				}
			} else {
				View ib = mListView.findViewWithTag(tag);
				if (ib != null && ib instanceof ImageButton) {
					((ImageButton) ib).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
				}
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Every response first hides the progress bar, whatever command it answers.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		// Paging fields and the list update only when the package holds page data.
		if (what == KalaOKProtocol.CMD_QUERY_COMMENT_REPLY) {
			QueryCommentReplyResponsePackage reponse = new QueryCommentReplyResponsePackage();
			int error = JSONParser.parse(content, reponse);
			if (error == 0) {
				if (reponse.result == 0) {
					if (reponse.m_page_response != null) {
						// Recording the answered page lets onScroll request the next page.
						mResponsePage = reponse.m_page_response.m_page_code;
						mPageCount = reponse.m_page_response.m_page_count;
						CommentInfo info = reponse.m_comment_info;
						if (info != null) {
							// 填充reponse.m_comment_info里面的数据
							initFirstView(info);
						}
						refreshCommentRelpyView(reponse.m_reply_list);
					}
				} else {
					// A server error code or an unparsable body both roll the page back, so the
					// same page can be requested again.
					rollbackPage();
					sendDescMessage(getResources().getString(R.string.system_error));
				}
			} else {
				rollbackPage();
				sendDescMessage(getResources().getString(R.string.system_error));
			}

		} else if (what == KalaOKProtocol.CMD_COMMENT_REPLY) {
			mIsSending = false;
			// 回复评论结果
			ReplyCommentResponsePackage replayCommentRsp = new ReplyCommentResponsePackage();
			int error = JSONParser.parse(content, replayCommentRsp);
			if (error == 0) {
				if (replayCommentRsp.result == 0) {
					sendDescMessage("亲，回复成功啦~~");
					mEditText.setText("");
					// 刷新评论
					mCurrentPage = 1;
					mResponsePage = 0;
					queryCommentReplyList(mCurrentPage, mCommentID);
				} else {
					sendDescMessage(getResources().getString(R.string.system_error));
				}
			} else {
				sendDescMessage(getResources().getString(R.string.system_error));
			}
		}

	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		// A failed send frees the send button, and a failed page query rolls the page back; both
		// show the network error toast.
		if (what == KalaOKProtocol.CMD_COMMENT_REPLY) {
			mIsSending = false;
		} else if (what == KalaOKProtocol.CMD_QUERY_COMMENT_REPLY) {
			rollbackPage();
		}

		sendDescMessage(getResources().getString(R.string.net_error));
	}

	/**
	 * Example: page 3 requested with page 2 last answered sets mCurrentPage to 2, so the next
	 * bottom scroll asks for page 3 again. Page 1 is never rolled back.
	 */
	private void rollbackPage() {
		if (mCurrentPage > 1 && mCurrentPage > mResponsePage) {
			mCurrentPage = mResponsePage;
		}
	}

	/**
	 * Message code 2 makes m_refreshHandler show desc as a toast.
	 */
	protected void sendDescMessage(String desc) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = desc;
		m_refreshHandler.sendMessage(msg);
	}

	/**
	 * Copies the tapped phrase into the edit box and collapses the fast comment list.
	 */
	AdapterView.OnItemClickListener mFastItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mFastAdapter != null) {
				String content = mFastAdapter.getItem(position);
				if (!AppTools.isNull(content)) {
					mEditText.setText(content);
				}
			}

			mFastImage.setBackgroundResource(R.drawable.n_comment_fast_down_s);
			mFastCommentList.setVisibility(View.GONE);
		}
	};

	/**
	 * Message codes: 1 shows the progress bar; 0 hides it and the shared progress view; 2 shows
	 * msg.obj as a toast.
	 */
	Handler m_refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				pb.setVisibility(View.GONE);
				Home.hideProgressView();
			} else if (msg.what == 2) {
				String desc = (String) msg.obj;
				Home.showTost(desc);
			}
		};
	};

	/**
	 * onScroll keeps the last visible range here so that onScrollStateChanged knows which rows to
	 * load images for when scrolling stops.
	 */
	int m_totalItemCount;
	int m_preFirstVisibleItem;
	int m_preVisibleItemCount;
	int m_firstVisibleItem;
	int m_visibleItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;

			// The next page is requested only when the last row is visible, the current page has
			// answered, and more pages remain. Example: page 2 answered out of 5 requests page 3,
			// and further requests are blocked until page 3 answers.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if (mCurrentPage <= mResponsePage && mCurrentPage < mPageCount) {
					queryCommentReplyList(++mCurrentPage, mCommentID);
				}
			}
		}
	}

	// 在滚动过程中不加载图片
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Row images are switched off on every scroll state change; when scrolling stops, images
		// for the visible rows are loaded here directly.
		if (mReplyAdapter != null) {
			mReplyAdapter.setLoadImage(false);
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (mReplyAdapter != null) {
				for (int i = m_firstVisibleItem; i < (m_firstVisibleItem + m_visibleItemCount); i++) {
					Object obj = mReplyAdapter.getItem(i);
					// The loop stops at the first position for which the adapter returns null.
					if (obj == null) {
						return;
					}

					ReplyCommentInfo info = (ReplyCommentInfo) obj;
					if (info != null) {
						Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_reply_user_logo, 2), info, 0, 0, this);
						if (bitmap != null) {
							View ib = mListView.findViewWithTag(info);
							if (ib != null && ib instanceof ImageButton) {
								((ImageButton) ib).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
							}
						}
					}
				}
			}
		}
	}
}
