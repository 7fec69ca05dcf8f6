package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_SubjectListAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import org.apache.http.Header;

/**
 * The works of one special (subject), given as the HomeSubjectInfo extra "subjectExtra": a header
 * with the special's logo, name and text, then its works page by page. A work opens the player.
 */
public class N_SubjectListAct extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack,
		View.OnClickListener, AbsListView.OnScrollListener {

	public static final String SUBJECT_EXTRA = "subjectExtra";
	private static final int PAGE_ROW = 20;

	private HomeSubjectInfo mSubject;
	private ListView mListView;
	private View mHeader;
	private LinearLayout mFooter;
	private N_SubjectListAdapter mAdapter;
	private AsyncLoadImage mLoad;
	private QueryMainBoardListResponsePackage mRsp;
	/** True while a page request is pending. */
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSubject = (HomeSubjectInfo) getIntent().getSerializableExtra(SUBJECT_EXTRA);
		if (mSubject == null) {
			finish();
			return;
		}
		setContentView(R.layout.n_subject_list);
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
		CommonUI.setTextViewString(this, R.id.tv_title, mSubject.m_special_name);
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);

		mListView = (ListView) findViewById(R.id.lv_show);
		mHeader = LayoutInflater.from(this).inflate(R.layout.n_subject_list_header, null);
		CommonUI.setTextViewString(mHeader, R.id.tv_name, "专辑名：" + mSubject.m_special_name);
		CommonUI.setTextViewString(mHeader, R.id.tv_desc, "简介：" + mSubject.m_special_info);
		Bitmap logo = mLoad.load(mSubject.m_special_logo, mSubject.m_special_logo, 0, 0, this);
		if (logo != null) {
			((ImageView) mHeader.findViewById(R.id.iv_logo)).setImageBitmap(logo);
		}
		mListView.addHeaderView(mHeader);
		mFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_listview_foot_waiting, null);
		mListView.addFooterView(mFooter);
		mAdapter = new N_SubjectListAdapter(this, null, mLoad, this, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (service != null) {
			mListView.setOnTouchListener(service.getOutSideTouch());
		}
		queryPage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.showGlobalControl();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.hideGlobalControl();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Opened from a push message: the main window comes back behind it.
		if (JPushReceiver.RECEIVED) {
			JPushReceiver.RECEIVED = false;
			Home.getInstance(this).showWindow(this);
		}
	}

	private void queryPage(int page) {
		mIsLoading = true;
		if (page == 1) {
			Home.showProgressView(this);
		}
		Home.getInstance(this).getHomeInterface().querySubject(this, mSubject.m_special_id, mSubject.m_special_type,
				page, PAGE_ROW, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_menu) {
			onBackPressed();
			return;
		}
		// A row: its tag is the adapter position.
		if (v.getTag() instanceof Integer) {
			MainBoardInfo info = mAdapter.getItem((Integer) v.getTag());
			if (info != null) {
				Bundle bundle = new Bundle();
				bundle.putString("key_works_id", info.m_workId);
				Home.getInstance(this).startWorksPlayActivity(this, bundle);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		Home.hideProgressView();
		if (what != 93) {
			return;
		}
		mIsLoading = false;
		QueryMainBoardListResponsePackage rsp = new QueryMainBoardListResponsePackage();
		if (JSONParser.parse(content, rsp) != 0 || rsp.result != 0) {
			Home.showTost(R.string.system_error);
			setFooterVisible(false);
			return;
		}
		mRsp = rsp;
		if (rsp.page_code <= 1) {
			mAdapter.setData(rsp.m_boardList);
		} else {
			mAdapter.addData(rsp.m_boardList);
		}
		setFooterVisible(rsp.page_code < rsp.page_count);
		if (mAdapter.getCount() == 0) {
			Home.showTost("暂无数据");
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		mIsLoading = false;
		setFooterVisible(false);
		Home.showTost(R.string.net_error);
	}

	private void setFooterVisible(boolean visible) {
		if (visible && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFooter);
		} else if (!visible && mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mFooter);
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap == null || tag == null) {
			return;
		}
		if (tag.equals(mSubject.m_special_logo)) {
			((ImageView) mHeader.findViewById(R.id.iv_logo)).setImageBitmap(bitmap);
			return;
		}
		View child = mListView.findViewWithTag(tag);
		if (child instanceof ImageView) {
			((ImageView) child).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount >= totalItemCount && mRsp != null && !mIsLoading
				&& mRsp.page_code < mRsp.page_count) {
			queryPage(mRsp.page_code + 1);
		}
	}

	@Override
	protected void onDestroy() {
		if (mLoad != null) {
			mLoad.clear();
		}
		super.onDestroy();
	}
}
