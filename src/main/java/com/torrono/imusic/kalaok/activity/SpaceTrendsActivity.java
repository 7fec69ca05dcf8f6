/*
 * Shows a user's trend feed as a list with two tabs, one for works trends and one for comment
 * trends. On the first onResume it reads the target user ID from the intent, binds the views and
 * click handlers, and requests the works tab. A tab click calls switchOptionsStatus and then the
 * matching *Delay method, which first renders any cached JSON for that tab and then asks the
 * server again. onHttpRespondContent parses each reply, stores it as that tab's cache, and
 * rebuilds the list only when the text changed and its tab is still selected. onLoaded fills list
 * images, found by tag, once they download.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.SpaceTrendsAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryCommentTrendsResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksTrendsResponsePackage;
import com.torrono.imusic.kalaok.model.CommentTrendsInfo;
import com.torrono.imusic.kalaok.model.WorksTrendsInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class SpaceTrendsActivity extends AplicationActivity implements OnHttpPostListener, AsyncLoadImage.CallBack
{
	ListView m_listView;

	String m_userID;

	String m_userLogo;

	SpaceTrendsAdapter m_trendsAdapter;

	public static final String KEY_USER_LOGO = "key_user_logo";

	/**
	 * Selected tab: 0 for works, 1 for comments. switchOptionsStatus sets it, and
	 * onHttpRespondContent checks it so that a late reply for the other tab does not replace the
	 * list. It starts at 0, which matches the works query sent on the first resume.
	 */
	int m_pageType;

	/**
	 * Raw JSON of the last successful works reply, or null until one arrives. It is parsed again
	 * on a tab switch so the list shows at once, before the fresh request returns.
	 */
	String m_worksTrendsCache;

	String m_commentTrendsCache;

	int m_displayWidth;

	int m_displayHeight;

	/**
	 * Set in onCreate so that setup and the first query run once, on the first onResume, and not
	 * on every resume.
	 */
	boolean m_isFristCreate = false;

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.layout_left:
				{
					switchOptionsStatus(0);
					queryWorksTrendsListDelay();
				}
					break;
				case R.id.layout_right:
				{
					switchOptionsStatus(1);
					queryCommentTrendsListDelay();

				}
					break;
				case R.id.iv_space_account_back:
				{
					onBackPressed();
				}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_home_trends);
		m_isFristCreate = true;
		int[] display = CommonTools.getScreenDisplay(this);
		m_displayWidth = display[0];
		m_displayHeight = display[1];
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Entry and exit reports use the same identifier here and in onPause, so each visible
		// period is bracketed.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10027");
		if (m_isFristCreate)
		{
			m_isFristCreate = false;
			// initData must run before the query, because the target user comes from m_userID.
			// initView must also come first, because the reply handler renders into m_listView.
			initData();
			initView();
			initListener();
			queryWorksTrendsList();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10027");
	}

	protected void queryWorksTrendsListDelay()
	{
		// A cache that fails to parse or carries a non-zero result returns here, so no new request
		// is sent for this tab. A null cache skips straight to the request.
		if (m_worksTrendsCache != null)
		{
			QueryWorksTrendsResponsePackage rsp = new QueryWorksTrendsResponsePackage();
			int error = parseWorkTrends(m_worksTrendsCache, rsp);
			if (error != 0 || rsp.result != 0)
			{
				return;
			}
			refreshWorksTrendsList(rsp.m_worksTrandsList);
		}
		queryWorksTrendsList();
	}

	protected void queryCommentTrendsListDelay()
	{
		if (m_commentTrendsCache != null)
		{
			QueryCommentTrendsResponsePackage rsp = new QueryCommentTrendsResponsePackage();
			int error = parseCommentTrends(m_commentTrendsCache, rsp);
			if (error != 0 || rsp.result != 0)
			{
				return;
			}
			refreshCommentTrendsList(rsp.m_commentTrendsList);
		}
		queryCommentTrendsList();
	}

	protected void queryWorksTrendsList()
	{
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (userID != null)
		{
			CommonUI.showProgressView(this);
			// Sends the logged-in user as requester and m_userID as the user whose trends are
			// shown, falling back to the logged-in user when the intent carried no ID. While the
			// logged-in ID is null, nothing is sent and no progress view appears.
			Home.getInstance(this).getHomeInterface().queryWorksTrends(this, userID, m_userID == null ? userID : m_userID, this);
		}
	}

	protected void queryCommentTrendsList()
	{
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (userID != null)
		{
			CommonUI.showProgressView(this);
			Home.getInstance(this).getHomeInterface().queryCommentTrends(this, userID, m_userID == null ? userID : m_userID, this);
		}
	}

	protected void refreshWorksTrendsList(ArrayList<WorksTrendsInfo> worksTrends)
	{
		if (worksTrends != null)
		{

			// A new adapter is built on each refresh. The mode argument is 0 when the intent
			// carried no user ID and 1 otherwise, and the comment list is null because this is the
			// works tab.
			SpaceTrendsAdapter adapter = new SpaceTrendsAdapter(this, m_displayWidth, m_userID == null ? 0 : 1, this, worksTrends, null);
			m_listView.setAdapter(adapter);
		}
	}

	protected void refreshCommentTrendsList(ArrayList<CommentTrendsInfo> commentTrends)
	{
		if (commentTrends != null)
		{
			SpaceTrendsAdapter adapter = new SpaceTrendsAdapter(this, m_displayWidth, m_userID == null ? 0 : 1, this, null, commentTrends);
			m_listView.setAdapter(adapter);
		}
	}

	protected void initView()
	{
		m_listView = (ListView) findViewById(R.id.lv_space_trends_list);

	}

	protected void initData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			m_userID = bundle.getString("key_user_id");
			m_userLogo = bundle.getString(KEY_USER_LOGO);
		}
	}

	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_space_account_back, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_left, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_right, m_allViewOnClickListener);
	}

	protected void switchOptionsStatus(int position)
	{
		m_pageType = position;
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		ImageView iv_tag_1 = (ImageView) findViewById(R.id.iv_tag_1);
		ImageView iv_tag_2 = (ImageView) findViewById(R.id.iv_tag_2);
		if (position == 0)
		{
			iv_left.setBackgroundResource(R.drawable.trends_left_2);
			iv_right.setBackgroundResource(R.drawable.trends_right_1);
			iv_tag_1.setVisibility(View.VISIBLE);
			iv_tag_2.setVisibility(View.GONE);
		}
		else if (position == 1)
		{
			iv_left.setBackgroundResource(R.drawable.trends_left_1);
			iv_right.setBackgroundResource(R.drawable.trends_right_2);
			iv_tag_1.setVisibility(View.GONE);
			iv_tag_2.setVisibility(View.VISIBLE);

		}
	}

	protected int parseWorkTrends(String content, QueryWorksTrendsResponsePackage rsp)
	{
		return JSONParser.parse(content, rsp);
	}

	protected int parseCommentTrends(String content, QueryCommentTrendsResponsePackage rsp)
	{
		return JSONParser.parse(content, rsp);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content)
	{
		CommonUI.hideProgressView();
		if (what == KalaOKProtocol.CMD_QUERY_WORKS_TRENDS)
		{
			QueryWorksTrendsResponsePackage workTrendsRsp = new QueryWorksTrendsResponsePackage();
			int error = parseWorkTrends(content, workTrendsRsp);
			if (error == 0 && workTrendsRsp.result == 0)
			{
				// Text equal to the cache means the list already shows this data, since the Delay
				// method rendered it, so the list is not rebuilt. The cache is still updated when
				// the other tab is selected.
				if (content == null || !content.equals(m_worksTrendsCache))
				{
					if (m_pageType == 0)
					{
						refreshWorksTrendsList(workTrendsRsp.m_worksTrandsList);
					}
					m_worksTrendsCache = content;
				}
			}
			else
			{
				// Both a parse error and a non-zero server result land here, and the cache keeps
				// its previous value.
				CommonUI.showHintShort(SpaceTrendsActivity.this, this.getResources().getString(R.string.system_error));
			}
		}
		else if (what == KalaOKProtocol.CMD_QUERY_COMMENT_TRENDS)
		{
			QueryCommentTrendsResponsePackage commentTrendsRsp = new QueryCommentTrendsResponsePackage();
			int error = parseCommentTrends(content, commentTrendsRsp);
			if (error == 0 && commentTrendsRsp.result == 0)
			{
				if (content == null || !content.equals(m_commentTrendsCache))
				{
					if (m_pageType == 1)
					{
						refreshCommentTrendsList(commentTrendsRsp.m_commentTrendsList);
					}
					m_commentTrendsCache = content;
				}
			}
			else
			{
				CommonUI.showHintShort(SpaceTrendsActivity.this, this.getResources().getString(R.string.system_error));
			}
		}
	}

	@Override
	public void onException(int what, Exception e)
	{
		CommonUI.hideProgressView();
		CommonUI.showHintShort(SpaceTrendsActivity.this, this.getResources().getString(R.string.net_error));

	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag)
	{
		if (bitmap != null && tag != null)
		{
			// Images are matched by tag, so a bitmap whose row has scrolled away or now carries
			// another tag finds no view and is dropped.
			View view = m_listView.findViewWithTag(tag);
			if (view != null && view instanceof ImageView)
			{
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

}
