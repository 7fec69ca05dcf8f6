/*
 * Lists the zones of a promotional activity and routes a tapped zone to a native screen or a web
 * page. initData takes the PopularizeInfo extra, finishes if it is missing, and otherwise requests
 * the zone list and shows a progress view. The CMD_POPULARIZE_ZONE reply hides the progress view,
 * is parsed into the shared mQPopularizeZoon, and is shown through a new FindSoundZoonAdapter. A
 * tap reads the tapped entry from that same object, and the URL it opens is built by getFullUrl.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.FindSoundZoonAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryPopularizeZoon;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

import org.apache.http.Header;

public class FindSoundZoonAct extends PopularizeMainAct {
	private FindSoundZoonAdapter mAdapter;
	private PopularizeInfo mPopularizeInfo;
	private QueryPopularizeZoon mQPopularizeZoon;
	/**
	 * This key is used both to read the incoming PopularizeInfo and to pass it on to
	 * FindSoundHomeAct.
	 */
	public static final String ZOON_EXTRA = "PopularizeInfo";
	
	@Override
	protected void initData() {
		mPopularizeInfo = (PopularizeInfo) getIntent().getSerializableExtra(ZOON_EXTRA);
		if (mPopularizeInfo == null) {
			// Without the extra the screen closes, which is why addTitle checks mPopularizeInfo
			// for null.
			finish();
		} else {
			String mUserID = Home.getInstance(FindSoundZoonAct.this).getHomeModel().getUserId();
			Home.getInstance(this).getHomeInterface().queryZoonList(mSelf, mUserID,
					mPopularizeInfo.act_code, mSelf);
			Home.showProgressView(mSelf);
		}
	}
	
	@Override
	protected void addTitle() {
		super.addTitle();
		if (mPopularizeInfo != null) {
			setTitleName(mPopularizeInfo.act_name, -1);
		}
	}

	@Override
	protected void addTop() {
		
	}

	@Override
	protected void addCentre() {
		super.addCentre();
		mListView.setDivider(new ColorDrawable(0xFFD2D2D2));
        mListView.setDividerHeight(1);
	}
	
	@Override
	protected void addBottom() {
		
	}

	@Override
	protected void initAction() {
		mListView.setOnItemClickListener(onItemClick);
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Covers a tap before any reply, a null list, or a position past the end, for example
			// position 3 in a three-item list; each of these shows a coming-soon toast instead.
			if (mQPopularizeZoon == null || mQPopularizeZoon.m_popularize_zoon_list == null
					|| position > mQPopularizeZoon.m_popularize_zoon_list.size() - 1) {
				Toast.makeText(mSelf, "敬请期待", 300).show();
				return;
			}
			PopularizeActZoonInfo mPopularizeZoonInfo = mQPopularizeZoon.m_popularize_zoon_list.get(position);
			// activity_make is parsed as a number; 0 means the zone has not started and only a
			// toast is shown.
			int state = Integer.parseInt(mPopularizeZoonInfo.activity_make.trim());
			if (state == 0) {
				Toast.makeText(mSelf, "亲，这个赛区还没有开始哦...", 300).show();
			} else {
				// A blank zone_url opens the native zone home, after the zone code and make are
				// copied into the shared PopularizeInfo so the next screen receives them.
				if (mPopularizeZoonInfo.zone_url.trim().equals("")) {
					mPopularizeInfo.zone_code = mPopularizeZoonInfo.zone_code;
					mPopularizeInfo.zone_make=mPopularizeZoonInfo.activity_make;
					Intent intent = new Intent(mSelf, FindSoundHomeAct.class);
					intent.putExtra(ZOON_EXTRA, mPopularizeInfo);
					intent.putExtra("PopularizeZoonInfo", mQPopularizeZoon.m_popularize_zoon_list.get(position));
					startActivity(intent);
				} else {
					Intent intent = new Intent(mSelf, WebAct.class);
					String mURL = mPopularizeZoonInfo.zone_url.trim();
					// A non-blank zone_url opens WebAct with the user and activity parameters
					// appended.
					mURL = getFullUrl(mURL, mPopularizeZoonInfo);
					intent.putExtra("URL", mURL);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Picks & when the URL already has a query and ? otherwise, then appends six URI-encoded
	 * parameters. For example, p?x=1 becomes p?x=1&user_id=…, while p becomes p?user_id=….
	 */
	private String getFullUrl(String mURL, PopularizeActZoonInfo mPopularizeZoonInfo) {
		String user_id = Home.getInstance(mSelf).getHomeModel().getUserId();
		String activity_code = mPopularizeInfo.act_code;
		String activity_name = mPopularizeInfo.act_name;
		String activity_logo = mPopularizeInfo.act_logo;
		String zone_code = mPopularizeZoonInfo.zone_code;
		String activity_make=mPopularizeZoonInfo.activity_make;
		StringBuilder sb = new StringBuilder(mURL);
		sb.append(mURL.contains("?") ? "&user_id=" : "?user_id=").append(Uri.encode(user_id));
		sb.append("&activity_code=").append(Uri.encode(activity_code));
		sb.append("&activity_name=").append(Uri.encode(activity_name));
		sb.append("&activity_logo=").append(Uri.encode(activity_logo));
		sb.append("&zone_code=").append(Uri.encode(zone_code));
		sb.append("&activity_make=").append(Uri.encode(activity_make));
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		super.onLoaded(bitmap, tag);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		super.onHttpRespondContent(what, code, content, headers, tag);
		switch(what) {
		case KalaOKProtocol.CMD_POPULARIZE_ZONE:
			Home.hideProgressView();
			int result = parseZoon(content);
			if (result == 0) {
				// A successful reply with an empty list shows an activity-none toast and leaves
				// the list untouched.
				if (mQPopularizeZoon.m_popularize_zoon_list.size() > 0) {
					refreshList(mQPopularizeZoon.m_popularize_zoon_list);
				} else {
					Toast.makeText(mSelf, "活动暂无...", 200).show();
				}
			}
			break;
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Only the zone request owns the progress view, but the network-error toast is shown for
		// every failed command.
		if (what == KalaOKProtocol.CMD_POPULARIZE_ZONE) {
			Home.hideProgressView();
		}
		Home.showTost(R.string.net_error);
	}
	
	/**
	 * A new adapter is built for each reply rather than updating an existing one.
	 */
	private void refreshList(ArrayList<PopularizeActZoonInfo> mList) {
		if (mListView != null) {
			mAdapter = new FindSoundZoonAdapter(mSelf, mList);
			mListView.setAdapter(mAdapter);
		}
	}

	private int parseZoon(String content) {
		// A single QueryPopularizeZoon is reused, so each parse refills the object the click
		// handler reads. The method returns -1, after a system-error toast, when either the parser
		// or the server result is non-zero.
		if (mQPopularizeZoon == null) {
			mQPopularizeZoon = new QueryPopularizeZoon();
		}
		int result = JSONParser.parse(content, mQPopularizeZoon);
		if (result != 0 || mQPopularizeZoon.result != 0) {
			Home.showTost(R.string.system_error);
			result = -1;
		}
		return result;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The push flag is cleared before showWindow, so one received push shows the window only
		// once after back is pressed.
		if(JPushReceiver.RECEIVED){
			JPushReceiver.RECEIVED=false;
			Home.getInstance(FindSoundZoonAct.this).showWindow(FindSoundZoonAct.this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The global control is visible only while this screen is in the foreground and is hidden
		// again in onPause.
		Home.showGlobalControl();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.hideGlobalControl();
	}
}
