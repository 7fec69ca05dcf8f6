/*
 * Shows the comment list for one work, fetching it 20 rows per page and adding the next page when
 * the list is scrolled to its end. The first onResume runs initView, initData, initListener and
 * createPhoneListener; initData reads the work id, records the playback status and requests page
 * 1, and each later onResume requests page 1 again. Server replies come back through
 * onHttpRespondContent, which parses them, takes m_currentPage from the reply and passes the list
 * to refreshCommentList to build or update the adapter. Avatars load when scrolling stops, and
 * onLoaded puts them into the ImageView tagged with the matching CommentInfo, while a call-state
 * listener pauses and resumes music around incoming calls.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.CommentHomeAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryWorksCommentResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class CommentHomeActivity extends AplicationActivity implements OnHttpPostListener, AsyncLoadImage.CallBack, AbsListView.OnScrollListener
{
    ListView m_listView;
    
    CommentHomeAdapter m_commentHomeAdapter;
    
    /**
     * Last reply that parsed and reported result 0; its page code is the fallback for
     * m_currentPage after a failure, and onScroll reads its page counts.
     */
    QueryWorksCommentResponsePackage m_commentRsp;
    
    /**
     * Page most recently requested; onScroll raises it before sending the request, and replies or
     * failures reset it from the server's page code.
     */
    int m_currentPage = 1;
    
    /**
     * Music status saved when the phone rings; 1 means it was playing and must resume at idle, and
     * 255 after idle stops a second idle event from resuming again.
     */
    int m_callPhoneStatus = -2;
    
    /**
     * Music status recorded in initData, when the screen first starts; 1 makes later resumes
     * restart playback.
     */
    int m_beforeBrokeStatus = -1;
    
    /**
     * Set in onCreate so that the view, data and listener setup runs once, on the first onResume,
     * and not on every return to the screen.
     */
    boolean m_isFristCreate = false;
    
    String m_workID;
    
    int m_displayWidth;
    
    int m_displayHeight;
    
    AsyncLoadImage m_load;

    PhoneStateListener m_phoneStateListener;

    private LinearLayout mListviewFooter;

	/**
	 * Scroll position saved by onScroll, so onScrollStateChanged knows which rows to load avatars
	 * for once scrolling stops.
	 */
	int m_visibleItemCount;

	int m_firstVisibleItem;

	int m_preFirstVisibleItem;

	int m_preVisibleItemCount;

	int m_totalItemCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_comment_home);
        m_isFristCreate = true;
        
        int[] display = CommonTools.getScreenDisplay(this);
        m_displayWidth = display[0];
        m_displayHeight = display[1];
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reported with the same code as access_exit in onPause, so entry and exit for this screen
        // are counted as a pair.
        Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10010");
        
        if (m_isFristCreate)
        {
            m_isFristCreate = false;
            initView();
            initData();
            initListener();
            createPhoneListener();
        }
        else
        {
            // resume playback that was running before this screen was opened
            if (m_beforeBrokeStatus == 1)
            {
                if (Home.getInstance(this).getMusicStatus() != 1)
                {
                    Home.getInstance(this).continueMusicPlay();
                }
            }
            
            // Refetching page 1 replaces the adapter's list, so comments added on another screen
            // appear on return.
            queryCommentList(1, m_workID);
        }
    }
    
    protected void onPause()
    {
        super.onPause();
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10010");
    };
    
    protected void initView()
    {
        m_listView = (ListView) findViewById(R.id.lv_comment_home_list);
        
        mListviewFooter = (LinearLayout)LayoutInflater.from(CommentHomeActivity.this).inflate(R.layout.layout_listview_foot_waiting, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListviewFooter.setLayoutParams(params);
		// The footer is added before any adapter exists, so it already shows while page 1 loads;
		// refreshCommentList removes it once data or an empty reply arrives.
		m_listView.addFooterView(mListviewFooter);
    }
    
    protected void initData()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            m_workID = bundle.getString("key_works_id");
        }
        // Captured before anything on this screen can pause or resume playback, so onResume can
        // later tell whether music was playing on entry.
        m_beforeBrokeStatus = Home.getInstance(this).getMusicStatus();
        
        m_load = AsyncLoadImage.getAysncLoadImageInstance(this);
        queryCommentList(1, m_workID);
    }
    
    public void createPhoneListener()
    {
        TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        m_phoneStateListener = new OnePhoneStateListener();
        // The listener is removed again in onDestroy with LISTEN_NONE; without that it would keep
        // getting call events after the screen is gone.
        tel.listen(m_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    class OnePhoneStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            switch (state)
            {
                case TelephonyManager.CALL_STATE_RINGING:
                {
                    m_callPhoneStatus = Home.getInstance(CommentHomeActivity.this).getMusicStatus();
                    if (m_callPhoneStatus == 1)
                    {
                        Home.getInstance(CommentHomeActivity.this).pauseMusicPlay();
                    }
                    break;
                }
                
                case TelephonyManager.CALL_STATE_IDLE:
                {
                    if (m_callPhoneStatus == 1)
                    {
                        Home.getInstance(CommentHomeActivity.this).continueMusicPlay();
                    }
                    // Resetting here means only a ring that found music playing can cause a
                    // resume, and only once.
                    m_callPhoneStatus = 255;
                    break;
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
    
    protected void initListener()
    {
        CommonUI.setViewOnClick(this, R.id.iv_comment_home_back, m_allViewOnClickListener);
        CommonUI.setViewOnClick(this, R.id.iv_comment_home_write, m_allViewOnClickListener);
    }
    
    protected AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            CommentInfo commentInfo = (CommentInfo) m_commentHomeAdapter.getItem(position);
            if (commentInfo == null)
            {
                return;
            }
            else
            {
                // Rows without a comment id are ignored, since the reply screen is keyed by that
                // id.
                if (commentInfo.m_comment_id == null)
                {
                    return;
                }
            }
            Intent intent = new Intent(CommentHomeActivity.this, CommentReplyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_comment_id", commentInfo.m_comment_id);
            bundle.putInt("key_comment_reply", commentInfo.m_reply_count);
            bundle.putString("key_comment_stamp", commentInfo.m_time_stamp);
            bundle.putString("key_comment_text", commentInfo.m_comment_text);
            // 用户相关的内容
            bundle.putString("key_user_logo", commentInfo.m_comment_user_logo);
            bundle.putString("key_user_nickname", commentInfo.m_comment_user_nick_name);
            bundle.putString("key_user_sex", commentInfo.m_comment_user_sex);
            bundle.putString("key_user_id", commentInfo.m_comment_user_id);
            intent.putExtras(bundle);
            
            startActivity(intent);
        }
    };
    
    /**
     * 当有界面点击的时候的事件处理
     */
    protected android.view.View.OnClickListener m_allViewOnClickListener = new android.view.View.OnClickListener()
    {
        // These fields are reused across clicks; each write click makes a new Intent and Bundle.
        Intent intent = null;
        
        Bundle bundle = null;
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_comment_home_back:
                    onBackPressed();
                    break;
                
                case R.id.iv_comment_home_write:
                    intent = new Intent(CommentHomeActivity.this, CommentCreateActivity.class);
                    bundle = new Bundle();
                    bundle.putString("key_works_id", m_workID);// m_workID是在initData()这个方法进行赋值
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };
    
    protected void queryCommentList(int page_code, String works_id)
    {
        // A missing work id, for example when the intent had no extras, sends no request at all,
        // so the list stays empty with no hint shown.
        if (works_id == null)
        {
            return;
        }
        PageRequest pageRequest = new PageRequest();
        pageRequest.m_page_code = page_code;
        // Fixed page size; onScroll's paging relies on the server's page count for this size.
        pageRequest.m_page_row = 20;
        if (page_code == 1)// 第一次加载的时候显示进度窗体
        {
            CommonUI.showProgressView(this);
        }
        Home.getInstance(this).getHomeInterface().queryWorksCommentList(this, Home.getInstance(this).getHomeModel().getUserId(), works_id, pageRequest, this);
    }
    
    protected void refreshCommentList(int page_code, ArrayList<CommentInfo> commentInfoList)
    {
        // An empty first page shows the no-comment hint; an empty later page only hides the
        // loading footer and leaves the rows already shown.
        if (commentInfoList == null || commentInfoList.size() == 0)
        {
            if (page_code == 1)
            {
                CommonUI.setViewVisable(this, R.id.iv_comment_hint, true);
            }
            setListViewFooterVisible(View.GONE);
            return;
        }
        
        CommonUI.setViewVisable(this, R.id.iv_comment_hint, false);
        if (page_code == 1)
        {
            // The scroll and click listeners are attached only here, after the first successful
            // reply, so onScroll can assume m_commentRsp is set.
            if (m_commentHomeAdapter == null)
            {
                m_commentHomeAdapter = new CommentHomeAdapter(this, R.layout.activity_comment_home_lv_item, m_displayWidth, commentInfoList, m_load, this);
                m_commentHomeAdapter.setLoadImage(true);
                m_listView.setAdapter(m_commentHomeAdapter);
                m_listView.setOnItemClickListener(m_onItemClickListener);
                m_listView.setOnScrollListener(this);
            }
            else
            {
                // A page-1 reply with an adapter already present (a return via onResume) replaces
                // the whole list instead of appending.
                m_commentHomeAdapter.setCommentList(commentInfoList);
                m_commentHomeAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            m_commentHomeAdapter.addCommentList(commentInfoList);
        }
        setListViewFooterVisible(View.GONE);
    }
    
    @Override
    public void onHttpRespondContent(int what, int seq, String json)
    {
        // The progress view is hidden for every reply, whatever its command.
        CommonUI.hideProgressView();
        if (what == KalaOKProtocol.CMD_QUERY_WORKS_COMMENT)
        {
            QueryWorksCommentResponsePackage rsp = new QueryWorksCommentResponsePackage();
            
            int ret = JSONParser.parse(json, rsp);// 对数据进行json解析
            
            if (ret == 0 && rsp.result == 0)// 如果成功
            {
                m_commentRsp = rsp;
                // The page code comes from the server, not from the request, so m_currentPage
                // follows what was really returned.
                m_currentPage = m_commentRsp.m_page_response.m_page_code;
                refreshCommentList(m_currentPage, m_commentRsp.m_comment_list);
            }
            else
            {
                restoreCurrentPage();
                CommonUI.showHintShort(this, getResources().getString(R.string.system_error));
            }
        }
    }
    
    @Override
    public void onException(int what, Exception e)
    {
        CommonUI.hideProgressView();
        restoreCurrentPage();
        CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
    }
    
    private void restoreCurrentPage()
    {
        // Example: page 3 was requested but failed after page 2 succeeded; m_currentPage goes back
        // to 2, so the next scroll to the end asks for page 3 again.
        if (m_commentRsp != null)
        {
            // With no successful reply yet, m_currentPage is left as it is.
            m_currentPage = m_commentRsp.m_page_response.m_page_code;
        }
        setListViewFooterVisible(View.GONE);
    }
    
    protected void onDestroy()
    {
        AsyncLoadImage.getAysncLoadImageInstance(this).clear();
        if (m_phoneStateListener != null)
        {
            TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            tel.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    };
    
    @Override
    public void onLoaded(Bitmap bitmap, Object data)
    {
        if (bitmap == null)
        {
            return;
        }
        if (data == null)
        {
            return;
        }
        // Rows tag their avatar view with the CommentInfo; if the row has scrolled away or been
        // reused, no view matches and the bitmap is dropped.
        View imageView = m_listView.findViewWithTag(data);
        if (imageView == null)
        {
            return;
        }
        if (imageView instanceof ImageView)
        {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
    
    /** 
	 * 设置listView 底部部进度显示状态 
	 * @param visible View.VISIBLE  View.GONE   View.INVISIBLE 
	 */  
	 private void setListViewFooterVisible(int visible){  
		 // Before an adapter is set, the footer added in initView is left untouched.
		 if(m_listView.getAdapter() == null)  
			 return;  
		 if(mListviewFooter == null)  
			 return;  
		 
		 if(visible == View.VISIBLE){  
			 // The footer count is checked so that repeated calls never add the same footer twice
			 // or remove one that is gone.
			 if(m_listView.getFooterViewsCount() == 0){  
				 m_listView.addFooterView(mListviewFooter);  
			 }  
		 }else if(visible == View.GONE){  
			 if(m_listView.getFooterViewsCount() == 1){  
				 m_listView.removeFooterView(mListviewFooter);  
			 }  
		 }  
	 }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		if (totalItemCount > 0) 
		{
			m_firstVisibleItem = firstVisibleItem;
            m_visibleItemCount = visibleItemCount;
            m_totalItemCount = totalItemCount;
            
			if(firstVisibleItem + visibleItemCount == totalItemCount)
			{
				// The page code check blocks repeat requests while one is pending. Example: after
				// page 1 of 3, m_currentPage 1 ≤ 1 and 1 < 3 leads to a request for page 2;
				// further scroll events see 2 > 1 and send nothing until the page 2 reply arrives.
				if(m_currentPage <= m_commentRsp.m_page_response.m_page_code && m_currentPage < m_commentRsp.m_page_response.m_page_count)
				{
					m_currentPage++;
					queryCommentList(m_currentPage, m_workID);

					setListViewFooterVisible(View.VISIBLE); 
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
		if(m_commentHomeAdapter != null)
        {
        	// Adapter image loading is turned off on any scroll-state change; loading for the rows
        	// on screen is done below once scrolling stops.
        	m_commentHomeAdapter.setLoadImage(false);
        }
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
        	if(m_commentHomeAdapter != null)
        	{
        	    // Walks the rows saved by the last onScroll; a null item ends the whole loop, not
        	    // just that row.
        	    for(int i = m_firstVisibleItem;i < m_firstVisibleItem + m_visibleItemCount;i++)
                {
        	    	Object worksInfo = m_commentHomeAdapter.getItem(i);
                	if(worksInfo == null)
                		return;
                	CommentInfo info = (CommentInfo)worksInfo;
                	if(info != null)
                	{
                		// A bitmap returned at once is applied here; onLoaded, passed as the
                		// callback, applies the same tag lookup for images that arrive later.
                		Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(info.m_comment_user_logo, 2), info, 0, 0, this);
	                	if(bitmap != null)
	                	{
	                		View item = m_listView.findViewWithTag(info);
	                		if(item != null && item instanceof ImageView)
	                		{
	                			item.setBackgroundDrawable(new BitmapDrawable(bitmap));
	                			item.setVisibility(View.VISIBLE);
	                		}
	                	}
                	}
                }
        	}
        }
	}
}
