/*
 * Loads the list of hot specials and shows it with the first special as a full-width banner
 * header. Once the activity exists, queryHotSpecialList shows any cached JSON at once and then
 * posts CMD_SUBJECT_HOME. The reply in onFHttpRespondContent replaces both the list and the cache,
 * while a failure surfaces as a toast through m_refreshHandler. The banner image carries its
 * HomeSubjectInfo as the view tag, and onClick and onFLoaded both rely on that tag to find the
 * special or the image view.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.N_HotSpecialAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryHomeSubject;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.JsonLocalCache;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Shows the hot-special list with the first special as a banner header. Tapping a special opens
 * SubjectAct and reports the tap.
 */
public class FragmentHotSpecial extends MainFragment implements AbsListView.OnScrollListener {

	private RelativeLayout mMainLayout;

	private ListView mListView;
	private N_HotSpecialAdapter mSpecialAdapter;
	/**
	 * A value of 1 in mCurrentPage means the next result replaces the list; any other value
	 * appends to it.
	 */
	private int mCurrentPage = 1, mCurrentCount = 0, mResponsePage = 0;
	/**
	 * Banner header, built once for each new adapter; later first-page results only rebind its
	 * contents.
	 */
	FrameLayout mFirstView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view exists, since the query can fill mListView straight from the cache.
		queryHotSpecialList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void initData() {

	}

	protected View initView() {
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.n_special_home, null);
		mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mMainLayout.findViewById(R.id.iv_menu).setOnClickListener(mAct.menuClickListener);

		mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);
		mListView.setFadingEdgeLength(0);
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (service != null) {
			mMainLayout.setOnTouchListener(service.getOutSideTouch());
			mListView.setOnTouchListener(service.getOutSideTouch());
		}

		return mMainLayout;
	}

	protected void initListener() {
	}

	@Override
	public void onClick(View v) {
		// Untagged views are ignored; a tag here is expected to be a HomeSubjectInfo.
		if (v.getTag() != null) {
			HomeSubjectInfo info = (HomeSubjectInfo) v.getTag();
			Intent intent = new Intent(mAct, SubjectAct.class);
			intent.putExtra("subjectExtra", info);
			startActivity(intent);
			// The reported position is one-based: adapter index 0 is reported as 1.
			int index = mSpecialAdapter.getIndex(info) + 1;

			ACKApplication app = (ACKApplication) mAct.getApplication();
			app.startAction("special", index, info.m_special_id + "", info.m_special_name);
			return;
		}
	}

	protected void queryHotSpecialList() {
		// Cached reply from the last successful request, shown before the network answers; a parse
		// failure or a nonzero result just skips it.
		String str = JsonLocalCache.getInstance().getData("special_lis");
		if (str != null) {
			QueryHomeSubject queryRsp = new QueryHomeSubject();
			int retCode = JSONParser.parse(str, queryRsp);
			if (retCode == 0 && queryRsp.result == 0) {
				this.refreshHotSpecialList(queryRsp.m_works_special);
			}
		}

		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		// The reply comes back through onFHttpRespondContent or onFException, with this fragment
		// passed as the callback.
		Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, KalaOKProtocol.CMD_SUBJECT_HOME, userID, this);
	}

	protected void refreshHotSpecialList(ArrayList<HomeSubjectInfo> infoList) {
		// Null or empty results return early, so a list already shown from the cache stays
		// visible.
		if (infoList == null || infoList.size() == 0)
			return;
		if (mCurrentPage == 1) {
			// A new adapter is built on first load or if the list view has no adapter; both paths
			// bind the banner to the first item of infoList.
			if (mSpecialAdapter == null || mListView.getAdapter() == null) {
				mSpecialAdapter = new N_HotSpecialAdapter(this, infoList, mLoadImg, this);
				// The banner height keeps a 45:24 ratio to the screen width; for a 1080 px wide
				// screen it is 1080 * 24 / 45 = 576 px.
				mFirstView = this.getTheFirstItem(mScreenWidth, mScreenWidth * 24 / 45);
				setTheFirstItemIamge(infoList.get(0));
				// The header is added before setAdapter, which older ListView versions require.
				// The banner is built once per list view and shows the first item of each new list.
				mListView.addHeaderView(mFirstView);
				mListView.setAdapter(mSpecialAdapter);
				mListView.setOnScrollListener(this);
			} else {
				mSpecialAdapter.setData(infoList);
				setTheFirstItemIamge(infoList.get(0));
			}
		} else {
			mSpecialAdapter.addData(infoList);
		}
	}

	private FrameLayout getTheFirstItem(int Img_width, int Img_height) {
		FrameLayout mFrameLayout = (FrameLayout) LayoutInflater.from(mAct).inflate(R.layout.n_special_first_item, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(Img_width, Img_height);
		mFrameLayout.setLayoutParams(lp);
		return mFrameLayout;
	}

	private void setTheFirstItemIamge(HomeSubjectInfo homeSubjectInfo) {
		if (homeSubjectInfo != null) {
			String imgUrl = homeSubjectInfo.m_special_logo;
			imgUrl = AppTools.getLV2Url(imgUrl, 1);
			ImageView tag = (ImageView) mFirstView.findViewById(R.id.iv_first_tag);
			// Type matching ignores case; any type other than mv or work hides the badge.
			if ("mv".equalsIgnoreCase(homeSubjectInfo.m_special_type)) { // 显示MV和作品的图标
				tag.setVisibility(View.VISIBLE);
				tag.setBackgroundResource(R.drawable.n_tag_mv);
			} else if ("work".equalsIgnoreCase(homeSubjectInfo.m_special_type)) {
				tag.setVisibility(View.VISIBLE);
				tag.setBackgroundResource(R.drawable.n_tag_work);
			} else {
				tag.setVisibility(View.GONE);
			}
			CommonUI.setTextViewString(mFirstView, R.id.tv_desc, homeSubjectInfo.m_special_info);
			ImageView image = (ImageView) mFirstView.findViewById(R.id.iv_first);
			// The tag lets onClick open this special, and lets onFLoaded find this image by the
			// same object once the bitmap arrives.
			image.setTag(homeSubjectInfo);
			image.setOnClickListener(this);
			// A non-null result is applied at once; otherwise the image stays without a background
			// until onFLoaded gets a bitmap for this tag.
			Bitmap bitmap = mLoadImg.load(imgUrl, homeSubjectInfo, 0, 0, this);
			if (bitmap != null) {
				image.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}

	protected void sendDescMessage(String desc) {
		Message message = Message.obtain();
		message.what = 2;
		message.obj = desc;
		m_refreshHandler.sendMessage(message);
	}

	/**
	 * Message codes: 1 shows the activity's progress bar, 0 hides it and 2 shows msg.obj as a
	 * toast. Nothing happens without an activity, and codes 0 and 1 do nothing if the activity has
	 * no pb_main.
	 */
	Handler m_refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (FragmentHotSpecial.this.mAct == null)
				return;
			ProgressBar bar = (ProgressBar) FragmentHotSpecial.this.mAct.findViewById(R.id.pb_main);

			if (msg.what == 1 && bar != null) {
				bar.setVisibility(View.VISIBLE);
				return;
			} else if (msg.what == 0 && bar != null) {
				bar.setVisibility(View.GONE);
				return;
			} else if (msg.what == 2) {
				String desc = (String) msg.obj;
				Home.showTost(desc);
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
		if (bitmap != null && tag != null) {
			if (mListView != null) {
				// The banner is a header of this list, so the search covers it as well as the
				// rows; a bitmap whose tagged view is gone or is not an ImageView is dropped.
				View view = mListView.findViewWithTag(tag);
				if (view != null) {
					if (view instanceof ImageView) {
						ImageView imageView = (ImageView) view;
						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}

				}
			}
		}
	}

	@Override
	public void onFHttpRespondContent(int what, int retCode, String content, Header[] headers, Object tag) {
		// Hides the progress bar for every reply, whatever command it answers.
		Message message = Message.obtain();
		message.what = 0;
		m_refreshHandler.sendMessage(message);
		if (what == KalaOKProtocol.CMD_SUBJECT_HOME) {
			QueryHomeSubject response = new QueryHomeSubject();
			retCode = JSONParser.parse(content, response);
			if (retCode == 0 && response.result == 0) {
				// The raw JSON is cached only after it parses with result 0, so the next query can
				// show it before the network answers.
				JsonLocalCache.getInstance().addData("special_lis", content);
				this.refreshHotSpecialList(response.m_works_special);
			} else {
				Home.showTost(R.string.not_data);
			}
		}
	}

	@Override
	public void onFException(int what, Exception ex, Object tag) {

		// Network failures hide the bar and show the net_error text through message code 2.
		Message message = Message.obtain();
		message.what = 0;
		m_refreshHandler.sendMessage(message);
		this.sendDescMessage(this.getResources().getString(R.string.net_error));
	}

}
