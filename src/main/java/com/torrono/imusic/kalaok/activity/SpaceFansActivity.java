/*
 * Shows a paged list of a user's fans, for the id passed in the intent. onResume sets up the
 * title, the first page request and the back button only once per instance, so unlike the follow
 * list this screen does not reload on return. loadMyFansList sends queryFansList with this
 * activity as the listener. onHttpRespondContent parses into fansRsp and passes the person list to
 * refreshMyFans. That method shows a prompt for an empty list, builds and binds an adapter for
 * page 1, and appends for later pages. Scrolling to the last row requests the next page, a row tap
 * opens that fan's home, and onLoaded fills avatars by URL tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.SpaceFansAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryFansResponsePackage;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

/**
 * 用户点击我的粉丝进入的粉丝页面
 *
 */
public class SpaceFansActivity extends AplicationActivity implements OnHttpPostListener, AsyncLoadImage.CallBack {

    /**
     * Read from the "key_user_id" extra. While it is null, loadMyFansList sends nothing.
     */
    String m_userID;
    String m_nickname;
    
    /**
     * Holds the most recent reply, whether or not it parsed. onScroll and onException read its
     * page fields.
     */
    QueryFansResponsePackage fansRsp;
    
    SpaceFansAdapter m_fansAdapter;
    
    int m_displayWidth;
    int m_displayHeight;
    
    /**
     * Page most recently requested. onScroll raises it before sending, and a successful reply sets
     * it to the server's page code.
     */
    int m_currentPage = 1;
    boolean m_isFirstCreate = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_space_home_fans);
        
        m_isFirstCreate = true;
        int[] display = CommonTools.getScreenDisplay(this);
        m_displayWidth = display[0];
        m_displayHeight = display[1];
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reports entry with the fixed code "10025". onPause reports exit with the same code.
        Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10025");
        
        if (m_isFirstCreate) {
            m_isFirstCreate = false;
            initData();
            initView();
            // The first page is requested only here, so it runs once per instance, before the back
            // button is wired.
            loadMyFansList(1);
            initListener();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10025");
    }
    
    /**
     * 从Intent里获取用户信息
     */
    protected void initData() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Both extras are optional. With no extras bundle, both fields stay null.
            m_userID = bundle.getString("key_user_id");
            m_nickname = bundle.getString("key_user_nickname");
        }
    }
    
    /**
     * 初始化页面
     */
    protected void initView() {
        if (m_nickname != null) {
            CommonUI.setTextViewString(this, R.id.tv_space_user_nickname, m_nickname + "的粉丝");
        } else {
            CommonUI.setTextViewString(this, R.id.tv_space_user_nickname, "我的粉丝");
        }
        
        View view = this.findViewById(R.id.tv_space_user_nickname);
        view.setSelected(true);
    }
    
    /**
     * 初始化按键监听器
     */
    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_space_account_back, m_lOnButtonClickListener);
    }

    /**
     * 单击按键
     */
    protected View.OnClickListener m_lOnButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_space_account_back:
                onBackPressed();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * 加载粉丝列表
     */
    protected void loadMyFansList(int page_code) {
        if (m_userID == null) {
            return;
        }
        
        PageRequest pageRequest = new PageRequest();
        pageRequest.m_page_code = page_code;
        // Every page holds 20 rows. The progress view is hidden in both callbacks.
        pageRequest.m_page_row = 20;
        
        CommonUI.showProgressView(this);
        Home.getInstance(SpaceFansActivity.this).getHomeInterface().queryFansList(this, m_userID, pageRequest, this);
    }

    /**
     * 更新粉丝列表
     * @param pageCode
     * @param fansList
     */
    protected void refreshMyFans(int pageCode, ArrayList<PersonAllInfo> fansList) {
        // A null list does nothing. An empty list shows a prompt to upload work and leaves any
        // adapter and rows as they are.
        if (fansList == null) {
            return;
        }
        
        if (fansList.size() == 0) {
            CommonUI.showMessage(this, "赶快上传您的靓作,让更多的人成为您的粉丝!");
            
        } else {
            // Page 1 builds the adapter and binds it, the scroll listener and the click listener
            // by list id. Other pages append, which needs a page-1 reply to have created the
            // adapter.
            if (pageCode == 1) {
                m_fansAdapter = new SpaceFansAdapter(this, R.layout.activity_space_home_fans_item, m_displayWidth, fansList, this);
                CommonUI.setAdapterViewAdapter(this, R.id.lv_space_fans_list, m_fansAdapter);
                CommonUI.setAbsListViewOnScrollListener(this, R.id.lv_space_fans_list, new OnListScrollListener());
                CommonUI.setAdapterViewItemClickListener(this, R.id.lv_space_fans_list, m_lOnItemClickListener);
                
            } else {
                m_fansAdapter.addFansList(fansList);
            }
        }
    }
    
    protected AdapterView.OnItemClickListener m_lOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // A null item still opens SpaceUserHomeActivity, with a null value under
            // "key_user_id".
            PersonAllInfo info = ((PersonAllInfo) m_fansAdapter.getItem(position));
            String userId = null;
            if (info != null) {
                userId = info.m_user_info.m_user_id;
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            Home.getInstance(SpaceFansActivity.this).getHomeView().appShowWindow(SpaceFansActivity.this, SpaceUserHomeActivity.class, bundle);
        }
    };
    
    protected class OnListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs when the last row is visible, for example first 12, visible 8 and total 20.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                System.out.println("list view is last item.");
                // Requests more only while the server reports more pages and the counter has not
                // passed the last page received. With page 1 of 3 received and the counter at 1,
                // page 2 is requested. The counter becomes 2, so further scroll events send
                // nothing until page 2 arrives.
                if (fansRsp.m_page_response.m_page_code < fansRsp.m_page_response.m_page_count && 
                        m_currentPage <= fansRsp.m_page_response.m_page_code){
                    loadMyFansList(++m_currentPage);
                }
            }
        }
    }
    
    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        CommonUI.hideProgressView();
        
        if (what == KalaOKProtocol.CMD_QUERY_FANS_LIST) {
            // fansRsp is replaced before the result is checked, so a failed reply also becomes the
            // stored reply that paging reads.
            fansRsp = new QueryFansResponsePackage();
            int ret = JSONParser.parse(content, fansRsp);
            if (ret == 0 && fansRsp.result == 0) {
                // Both the parser return and the server result are 0 here. The counter follows the
                // server's page code.
                m_currentPage = fansRsp.m_page_response.m_page_code;
                refreshMyFans(m_currentPage, fansRsp.m_person_list);
            } else {
                // On this path m_currentPage keeps the value onScroll gave it.
                CommonUI.showHintShort(this, getResources().getString(R.string.system_error));
            }
        }
    }

    @Override
    public void onException(int what, Exception exception) {
        CommonUI.hideProgressView();
        // The counter goes back to the last page the server returned.
        if (fansRsp != null && fansRsp.m_page_response != null) {
            m_currentPage = fansRsp.m_page_response.m_page_code;
        }
        CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object url) {
        
        if (bitmap == null || url == null) {
            return;
        }
        
        // The list is looked up by id on each callback. Only an ImageView whose tag equals the URL
        // gets the bitmap.
        ListView listView = (ListView) findViewById(R.id.lv_space_fans_list);
        View view = listView.findViewWithTag(url);
        if (view instanceof ImageView) {
            ((ImageView) view).setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
    
    @Override
    protected void onDestroy() {
        // Clears the shared image loader before the activity is torn down.
        AsyncLoadImage.getAysncLoadImageInstance(this).clear();
        super.onDestroy();
    }
}
