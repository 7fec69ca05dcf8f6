/*
 * Shows a paged list of the people a user follows, for the user id passed in the intent, with the
 * nickname in the title. The back button and title are set up only on the first onResume. Every
 * onResume, including a return from a profile, calls queryAttentionList(1), which sends
 * queryFollowList with this activity as the listener. onHttpRespondContent stores the parsed reply
 * in m_attentionRsp and passes its list to refreshAttentionList: page 1 replaces the adapter, and
 * other pages append to it. Scrolling to the last row requests the next page, a row tap opens that
 * person's home, and onLoaded fills avatars by URL tag.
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

import com.torrono.imusic.kalaok.adapter.SpaceAttentionAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryFollowResponsePackage;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class SpaceAttentionActivity extends AplicationActivity implements OnHttpPostListener, AsyncLoadImage.CallBack {
    
    /**
     * Read from the "key_user_id" extra. While it is null, queryAttentionList returns without
     * sending, so the list stays empty.
     */
    String m_userId;
    String m_nickname;
    
    SpaceAttentionAdapter m_attentionAdapter;
    
    int m_displayWidth;
    int m_displayHeight;
    /**
     * Last reply whose parse and server result were both 0. Scroll paging and restoreLoadedPage
     * read its page fields.
     */
    QueryFollowResponsePackage m_attentionRsp;
    
    /**
     * Page most recently requested. onScroll raises it before sending, and each successful reply
     * resets it to the server's page code.
     */
    int m_currentPage = 1;
    boolean m_isFirstCreate = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_home_attention);
            
        m_isFirstCreate = true;
        int[] display = CommonTools.getScreenDisplay(this);
        m_displayWidth = display[0];
        m_displayHeight = display[1];
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reports entry with the fixed code "10026". onPause reports exit with the same code.
        Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10026");
        
        if (m_isFirstCreate) {
            m_isFirstCreate = false;
            initData();
            initView();
            initListener();
        }
        
        // Runs on every resume, so returning to this screen reloads page 1, and a non-empty reply
        // builds a fresh adapter.
        queryAttentionList(1);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10026");
    }
    
    protected void initData() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Both extras are optional. With no extras bundle, both fields stay null.
            m_userId = bundle.getString("key_user_id");
            m_nickname = bundle.getString("key_user_nickname");
        }
    }
    
    protected void initView() {
        if (m_nickname != null) {
            // A passed nickname titles the page as that user's follows. Without one, the fixed
            // own-follows title is used.
            CommonUI.setTextViewString(this, R.id.tv_space_user_nickname, m_nickname + "的关注");
        } else {
            CommonUI.setTextViewString(this, R.id.tv_space_user_nickname, "我的关注");
        }
        
        View view = this.findViewById(R.id.tv_space_user_nickname);
        view.setSelected(true);
    }
    
    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_space_account_back, m_lOnButtonClickListener);
    }
    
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
     * 发起关注列表请求
     * @param pageCode 请求的页码
     */
    protected void queryAttentionList(int pageCode) {
        // Without a target user id there is nothing to query, and no progress view is shown.
        if (m_userId == null) {
            return;
        }
        
        PageRequest pageRequest = new PageRequest();
        pageRequest.m_page_code = pageCode;
        // Every page holds 20 rows.
        pageRequest.m_page_row = 20;
        
        CommonUI.showProgressView(this);
        Home.getInstance(SpaceAttentionActivity.this).getHomeInterface().queryFollowList(this, m_userId, pageRequest, this);
    }
    
    protected void refreshAttentionList(int pageCode, ArrayList<PersonAllInfo> attentionList) {
        
        // A null or empty list returns before the adapter is touched. An empty page 1 therefore
        // leaves any earlier adapter and rows in place.
        if (attentionList == null || attentionList.size() == 0) {
            return;
        }
        
        // Page 1 creates the adapter and binds the list with its click and scroll listeners. Other
        // pages append, which needs a page-1 reply to have built the adapter first.
        if (pageCode == 1) {
            m_attentionAdapter = new SpaceAttentionAdapter(this, R.layout.activity_space_home_attention_item, m_displayWidth, attentionList, this);
            ListView listView = (ListView) findViewById(R.id.lv_space_attention_list);
            listView.setAdapter(m_attentionAdapter);
            listView.setOnItemClickListener(m_lOnItemClickListener);
            listView.setOnScrollListener(new OnListScrollListener());
        
        } else {
            m_attentionAdapter.addAttentionList(attentionList);
        }
    }
    
    protected AdapterView.OnItemClickListener m_lOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // A null item still opens SpaceUserHomeActivity, with a null value under
            // "key_user_id".
            PersonAllInfo info = ((PersonAllInfo) m_attentionAdapter.getItem(position));
            String userId = null;
            if (info != null) {
                userId = info.m_user_info.m_user_id;
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", userId);
            Home.getInstance(SpaceAttentionActivity.this).getHomeView().appShowWindow(SpaceAttentionActivity.this, SpaceUserHomeActivity.class, bundle);
        }
    };
    
    protected class OnListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs when the last row is visible, for example first 10, visible 10 and total 20.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                // There is no page cap here. The request goes out only while the server has more
                // pages and the counter has not run ahead of the last page received. With page 3
                // of 4 received and the counter at 3, page 4 is requested. The counter becomes 4,
                // so repeated scroll events send nothing until that reply comes.
                if (m_attentionRsp.m_page_response.m_page_code < m_attentionRsp.m_page_response.m_page_count && 
                        m_currentPage <= m_attentionRsp.m_page_response.m_page_code){
                    queryAttentionList(++m_currentPage);
                }
            }
        }
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        CommonUI.hideProgressView();
        
        if (what == KalaOKProtocol.CMD_QUERY_FOLLOW_LIST) {
            QueryFollowResponsePackage rsp = new QueryFollowResponsePackage();
            int ret = JSONParser.parse(content, rsp);
            // Both the parser return and the server result must be 0. The counter is then taken
            // from the server's page code, not from the page that was requested.
            if (ret == 0 && rsp.result == 0) {
                m_attentionRsp = rsp;
                m_currentPage = m_attentionRsp.m_page_response.m_page_code;
                refreshAttentionList(m_currentPage, m_attentionRsp.m_person_list);
            } else {
                // On failure the counter goes back to the last stored page, so the next scroll
                // retries the page that failed.
                restoreLoadedPage();
                CommonUI.showHintShort(this, getString(R.string.http_error));
            }
        }
    }

    @Override
    public void onException(int what, Exception exception) {
        CommonUI.hideProgressView();
        restoreLoadedPage();
        CommonUI.showHintShort(this, getString(R.string.net_error));
    }

    private void restoreLoadedPage() {
        if (m_attentionRsp != null) {
            m_currentPage = m_attentionRsp.m_page_response.m_page_code;
        }
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object url) {
        if (bitmap == null || url == null) {
            return;
        }
        
        // The list is looked up by id on each callback. Only an ImageView whose tag equals the URL
        // gets the bitmap.
        ListView listView = (ListView) findViewById(R.id.lv_space_attention_list);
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
