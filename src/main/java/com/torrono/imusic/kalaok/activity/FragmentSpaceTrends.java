/*
 * Shows the trends for a user's space in one ListView, with two tabs: works trends and interaction
 * (comment) trends. onActivityCreated reads the holder bundle, wires the views, shows the unread
 * badges and requests works trends first. Each tab click restyles the tabs, hides the list and
 * sends a query. The reply comes back in onFHttpRespondContent, which parses the JSON, shows the
 * list again and builds a new adapter for it. Unread counts come in through the bundle and drop to
 * zero once the matching list is refreshed. Avatar bitmaps load asynchronously, return through
 * onFLoaded and are matched to list rows by view tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.SpaceTrendsAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryCommentTrendsResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksTrendsResponsePackage;
import com.torrono.imusic.kalaok.model.CommentTrendsInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksTrendsInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

/**************************************************
 *	空间动态 
 *
 **************************************************/
public class FragmentSpaceTrends extends MainFragment implements OnHttpResponseListener, AsyncLoadImage.CallBack{
	
	/**
	 * Keys of the holder bundle; initData reads the two unread keys as int counts that drive the
	 * badge icons.
	 */
	public static final String KEY_SOCIAL_NOREAD = "key_social_noread";				//社交消息未读
	public static final String KEY_WORK_NOREAD = "key_work_noread";					//新作品消息未读
	public static final String KEY_USER_LOGO = "key_user_logo";						//用户头像缓存

	/**
	 * Id of the space being shown; initData falls back to the logged-in user's id, and a non-null
	 * value makes the adapter get mode 1 instead of 0.
	 */
	private String m_userID;
	private ListView m_listView;									//主listview
	private int m_displayWidth;										//布局宽度
	/**
	 * Unread counts from the bundle; a value above zero shows the tab's badge, and refreshing that
	 * tab's list sets it back to zero.
	 */
	private int mWorkNoRead;
	private int mSocialNoRead;
	private RelativeLayout mMainLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so full-size layout params are set explicitly
		// before it is returned.
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.activity_space_home_trends, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.setLayoutParams(lp);
		return mMainLayout;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run first because initView and refreshNoReadView read the counts it loads,
		// and the query goes last because its reply writes to m_listView, which initView looks up.
		initData();
		initView();
		initListener();
		refreshNoReadView();
		queryWorksTrendsList();
	}

	@Override
	public void onResume() {
		super.onResume();

	}	


	@Override
	public void onPause() {
		super.onPause();

	}

	
	/**
	 * Left badge tracks works trends and right badge tracks interaction trends; a count of zero or
	 * below hides the badge.
	 */
	private void refreshNoReadView(){

		if(mWorkNoRead > 0) {
			//作品动态有新消息
			CommonUI.setViewVisable(mMainLayout, R.id.iv_left_tag, true);
		} else {
			CommonUI.setViewVisable(mMainLayout, R.id.iv_left_tag, false);
		}
		
		if(mSocialNoRead > 0) {
			//交互动态有新消息
			CommonUI.setViewVisable(mMainLayout, R.id.iv_right_tag, true);
		} else {
			CommonUI.setViewVisable(mMainLayout, R.id.iv_right_tag, false);
		}
		
		
	}

	
	/**************************************************
	 *	作品动态
	 *
	 **************************************************/
	private void queryWorksTrendsList(){

		// Without a logged-in user id nothing is sent and no progress view appears; the second id
		// is the target space, which falls back to the caller's own id when m_userID is null.
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		if(userID != null) {
			Home.showProgressView(mAct);
			// 空间页面查看自己的，栏目没有传用户id
			Home.getInstance(mAct).getHomeInterface().queryWorksTrends(mAct, userID, m_userID == null ? userID : m_userID, this);
		}
	}

	private void queryCommentTrendsList() {

		// Mirrors queryWorksTrendsList but sends the comment-trends command, so the reply is
		// routed to the other branch of onFHttpRespondContent.
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();

		if(userID != null) {
			Home.showProgressView(mAct);
			// 空间页面查看自己的，栏目没有传用户id
			Home.getInstance(mAct).getHomeInterface().queryCommentTrends(mAct, userID, m_userID == null ? userID : m_userID, this);
		}
	}

	/**************************************************
	 *	刷新列表数据
	 *
	 *************************************************/
	private void refreshWorksTrendsList(ArrayList<WorksTrendsInfo> worksTrends) {
		//未读作品动态为0
		mWorkNoRead = 0;
		// The badge is cleared before the empty check, so it disappears even when the server
		// returns no entries.
		refreshNoReadView();
		
		if(worksTrends == null || worksTrends.size() == 0) {
			// Removing the adapter empties the list instead of leaving the other tab's rows on
			// screen.
			m_listView.setAdapter(null);
			Home.showTost("您暂时没有动态信息哦!");
			return;
		}

		// Works list and a null comment list tell the adapter which kind of row to draw; for
		// example, once initData has set m_userID from the user's info, the mode argument is 1.
		SpaceTrendsAdapter adapter = new SpaceTrendsAdapter(this, m_displayWidth, m_userID != null ? 1 : 0, this, worksTrends, null);
		m_listView.setAdapter(adapter);
	}
	
	private void refreshCommentTrendsList(ArrayList<CommentTrendsInfo> commentTrends) {

		//未读交互动态为0
		mSocialNoRead = 0;
		refreshNoReadView();
		
		if(commentTrends == null || commentTrends.size() == 0) {
			m_listView.setAdapter(null);
			Home.showTost("您暂时没有动态信息哦!");
			return;
		}

		// Same as the works case with the lists swapped: the works list is null and the comment
		// list is filled.
		SpaceTrendsAdapter adapter = new SpaceTrendsAdapter(this, m_displayWidth, m_userID != null ? 1 : 0, this, null, commentTrends);
		m_listView.setAdapter(adapter);

	}


	/**************************************************
	 *	初始化
	 *
	 **************************************************/
	private void initView(){
		// The ListView is found through the host activity, so the fragment view must already be
		// attached, which holds by onActivityCreated.
		m_listView = (ListView) mAct.findViewById(R.id.lv_space_trends_list);
		m_listView.setDivider(null);
		MusicControllerServices service = MusicControllerServices.getInstance();
		if(service != null) {
			// When the music controller service exists, its outside-touch listener gets touches on
			// the list.
			m_listView.setOnTouchListener(service.getOutSideTouch());
		}
		
		TextView mTvLeft = (TextView) mMainLayout.findViewById(R.id.tv_options_left);
		TextView mTvRight = (TextView) mMainLayout.findViewById(R.id.tv_options_right);
		mTvLeft.setText("作品动态");
		mTvRight.setText("交互动态");

	}

	/**************************************************
	 *	接收数据
	 *
	 **************************************************/
	private void initData(){
		// Bundle.getInt returns 0 for a missing key, so absent counts leave both badges hidden.
		if(mHoldeBundle != null) {
			m_userID =mHoldeBundle.getString("key_user_id");
			mWorkNoRead = mHoldeBundle.getInt(KEY_WORK_NOREAD);
			mSocialNoRead = mHoldeBundle.getInt(KEY_SOCIAL_NOREAD);
		}
		//没有设用户id 设为自己的
		if(AppTools.isNull(m_userID)) {
			UserInfo info = Home.getInstance(mAct).getHomeModel().getUserInfo();
			if(info != null) {
				m_userID = info.m_user_id;
			}
		}		
	}

	private void initListener(){
		
		// The search and back icons are looked up in the activity, not in this fragment's layout.
		mAct.findViewById(R.id.iv_space_account_search).setOnClickListener(this);
		
		mAct.findViewById(R.id.iv_space_account_back).setOnClickListener(mAct.menuClickListener);
		
		CommonUI.setViewOnClick(mMainLayout, R.id.layout_options_left, this);
		CommonUI.setViewOnClick(mMainLayout, R.id.layout_options_right, this);

	}


	@Override
	public void onClick(View v) {
		// Search opens N_SearchAct with search type 1; each tab click restyles the tabs, sends
		// that tab's query and hides the list until a successful reply shows it again.
		switch (v.getId()) {
		case R.id.iv_space_account_search:
			Bundle b = new Bundle();
			b.putInt("key_search_type", 1);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_SearchAct.class, b);
			break;
		case R.id.layout_options_left:
			changeOptionsStatus(1);
			queryWorksTrendsList();
			if(m_listView != null) {
				m_listView.setVisibility(View.GONE);
			}
			
			break;
		case R.id.layout_options_right:
			changeOptionsStatus(2);
			queryCommentTrendsList();
			if(m_listView != null) {
				m_listView.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Flag 1 highlights the left (works) tab and flag 2 the right (interaction) tab; any other
	 * value changes nothing.
	 */
	private void changeOptionsStatus(int flag){
		
		RelativeLayout layoutLeft = (RelativeLayout) mMainLayout.findViewById(R.id.layout_options_left);
		RelativeLayout layoutRight = (RelativeLayout) mMainLayout.findViewById(R.id.layout_options_right);
		TextView tvLeft = (TextView) mMainLayout.findViewById(R.id.tv_options_left);
		TextView tvRight = (TextView) mMainLayout.findViewById(R.id.tv_options_right);
		if(flag == 1) {			
			layoutLeft.setBackgroundResource(R.drawable.new_options_left);
			tvLeft.setTextColor(getResources().getColor(R.color.new_text_color));
			layoutRight.setBackgroundColor(Color.TRANSPARENT);
			tvRight.setTextColor(getResources().getColor(R.color.new_text_red));
		} else if(flag == 2) {
			layoutLeft.setBackgroundColor(Color.TRANSPARENT);
			tvLeft.setTextColor(getResources().getColor(R.color.new_text_red));
			layoutRight.setBackgroundResource(R.drawable.new_options_right);
			tvRight.setTextColor(getResources().getColor(R.color.new_text_color));
		}
	}

	protected int parseWorkTrends(String content, QueryWorksTrendsResponsePackage rsp) {
		// Returns the parser's status, where 0 means the content was parsed; callers also check
		// the server's result field.
		return JSONParser.parse(content, rsp);
	}
	
	protected int parseCommentTrends(String content, QueryCommentTrendsResponsePackage rsp) {
		return JSONParser.parse(content, rsp);
	}

	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
		// A null bitmap or tag means there is no row to update.
		if(bitmap == null || tag == null) {
			return;
		}
		
		// The row is found by the tag given to the loader; if no view holds that tag any more,
		// child is null and the bitmap is dropped.
		View child = m_listView.findViewWithTag(tag);
		if(child != null && child instanceof ImageView) {
			((ImageView)child).setImageDrawable(new CircleDrawable(bitmap, FragmentSpaceTrends.this.getResources().getDimension(R.dimen.small)));
		}
	}

	@Override
	public void onFHttpRespondContent(int what, int code, String content,
			Header[] headers, final Object tag) {
		// The progress view is hidden for every reply, whichever command it answers.
		Home.hideProgressView();
		
		if(what == KalaOKProtocol.CMD_QUERY_WORKS_TRENDS) {
			QueryWorksTrendsResponsePackage rsp = new QueryWorksTrendsResponsePackage();
			int error = parseWorkTrends(content, rsp);
			// The list is made visible only when both parse status and server result are 0;
			// otherwise it stays hidden from the tab click and an error toast shows.
			if (error == 0 && rsp.result == 0) {
				if (m_listView != null) {
					m_listView.setVisibility(View.VISIBLE);
				}
				refreshWorksTrendsList(rsp.m_worksTrandsList);
			} else {
				Home.showTost(R.string.system_error);
			}

		} else if(what == KalaOKProtocol.CMD_QUERY_COMMENT_TRENDS) {
			QueryCommentTrendsResponsePackage rsp = new QueryCommentTrendsResponsePackage();
			int error = parseCommentTrends(content, rsp);
			if (error == 0 && rsp.result == 0) {
				if (m_listView != null) {
					m_listView.setVisibility(View.VISIBLE);
				}
				refreshCommentTrendsList(rsp.m_commentTrendsList);
			} else {
				Home.showTost(R.string.system_error);
			}
		}
	}

	@Override
	public void onFException(int what, Exception e, Object tag) {
		// Any network failure hides the progress view and shows the network-error toast, whatever
		// command failed.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}
}
