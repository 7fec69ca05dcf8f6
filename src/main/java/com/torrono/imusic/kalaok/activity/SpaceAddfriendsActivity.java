/*
 * Lets the signed-in user search for other people by a typed string and page through the matches
 * in a list. The search box, search button and back button are wired only on the first onResume
 * after onCreate. The search button copies and clears the box, then calls queryFriendsFromText,
 * which sends a findPerson request with this activity as the listener. onHttpRespondContent parses
 * the reply into m_friendRsp and passes the person list to refreshFriendsList, which builds a new
 * adapter for page 1 and appends for any later page. Scrolling to the last row asks for the next
 * page, tapping a row opens a profile, and onLoaded puts avatar bitmaps into the views tagged with
 * their URL.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.SpaceAddfriendsAdapter;
import com.torrono.imusic.kalaok.comm.FindPersonResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

/**
 * 我的，首页进入，添加好友页面
 *
 */
public class SpaceAddfriendsActivity extends AplicationActivity implements OnHttpPostListener, AsyncLoadImage.CallBack {

    /** 用户输入的匹配的字符串用于发送 */
    String m_searchText;
    /**
     * Last reply whose parse and server result were both 0. Its page code and page count gate
     * scroll paging, and restoreLoadedPage resets m_pageCode from it.
     */
    FindPersonResponsePackage m_friendRsp;
    SpaceAddfriendsAdapter m_friendsAdapter;
    int m_displayWidth;
    int m_displayHeight;

    /**
     * Page most recently requested. onScroll raises it before sending, and a non-empty reply
     * overwrites it with the server's page code.
     */
    int m_pageCode = 1;
    /**
     * Set in onCreate and cleared on the first onResume, so the listeners are attached once per
     * instance.
     */
    boolean m_isFirstCreate = false;
    ListView m_listView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_home_addfriends);
        
        m_isFirstCreate = true;
        int[] display = CommonTools.getScreenDisplay(this);
        m_displayWidth = display[0];
        m_displayHeight = display[1];
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reports entry with the fixed code "10028". onPause reports exit with the same code, so
        // the two calls pair up for each visible period.
        Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10028");
        
        if (m_isFirstCreate) {
            m_isFirstCreate = false;
            initListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10028");
    }

    protected void initListener() {
        CommonUI.setEditTextChangeListener(this, R.id.edt_search, new OnSearchEditTextWatcher());
        CommonUI.setViewOnClick(this, R.id.btn_search, new OnSearchClickListener());
        CommonUI.setViewOnClick(this, R.id.iv_space_account_back, m_allViewOnClickListener);
    }
    
    class OnSearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Null or empty input returns before anything is stored or sent.
            String text = CommonUI.getEditTextString(SpaceAddfriendsActivity.this, R.id.edt_search);
            if (text == null || text.length() == 0) {
                return;
            }
            
            m_searchText = text;
            
            // The text is kept in m_searchText first because scroll paging reuses it for later
            // pages. Clearing the box also fires afterTextChanged with an empty string, which
            // removes the button background.
            CommonUI.setEditTextString(SpaceAddfriendsActivity.this, R.id.edt_search, "");
            
            queryFriendsFromText(m_searchText, 1);
        }
    }
    
    class OnSearchEditTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // The button has a background only while the box holds text. Empty text sets it to
            // null.
            View view = SpaceAddfriendsActivity.this.findViewById(R.id.btn_search);
            
            if (view != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The button width follows its content.
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);

                if (s.length() == 0) {
                    view.setBackgroundDrawable(null);
                } else {
                    view.setBackgroundResource(R.drawable.search_option_button);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
    
    /**
     * 根据用户输入的信息查询包含该信息的好友
     * @param findStr
     */
    protected void queryFriendsFromText(String findStr, int pageCode) {
        
        // A page-1 search empties the current adapter at once, so old results disappear before the
        // reply comes. Pages are always 20 rows. The progress view shown here is hidden in both
        // callbacks.
        if (findStr != null) {
            if (pageCode == 1 && m_friendsAdapter != null) {
                m_friendsAdapter.clearFriendsList();
            }
            PageRequest pageRequest = new PageRequest();
            pageRequest.m_page_code = pageCode;
            pageRequest.m_page_row = 20;
            
            CommonUI.showProgressView(this);
            // Sends the current user's id, the search string and the page. The result returns
            // through onHttpRespondContent or onException of this activity.
            Home.getInstance(this).getHomeInterface().findPerson(this, Home.getInstance(this).getHomeModel().getUserId(), findStr, pageRequest, this);
        }
    }

    /**
     * 添加列表控件
     * @param list 
     */
    protected void refreshFriendsList(int pageCode, ArrayList<PersonAllInfo> list) {
        // Page 1 replaces the adapter and rebinds the list with its click and scroll listeners.
        // Any other page appends to the existing adapter, so a page-1 reply must have built it
        // first.
        if (pageCode == 1) {
            m_friendsAdapter = new SpaceAddfriendsAdapter(this, R.layout.activity_space_home_addfriends_item, m_displayWidth, list, this);
            m_listView = (ListView) findViewById(R.id.lv_space_friends_list);
            m_listView.setAdapter(m_friendsAdapter);
            m_listView.setOnItemClickListener(m_lvOnItemClickListener);
            m_listView.setOnScrollListener(new OnListScrollListener());
            
        } else {
            m_friendsAdapter.addFriendsList(list);
        }
    }
    
    protected class OnListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs when the last row is visible. For example, first 15, visible 5 and total 20
            // gives 15 + 5 == 20.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                // Requests more only while the server reports more pages, while the counter has
                // not passed the last page received, and while it is below 10. Example: a reply
                // for page 2 of 5 with m_pageCode 2 requests page 3. m_pageCode becomes 3, which
                // is greater than 2, so later scroll events send nothing until page 3 arrives.
                if (m_friendRsp.m_page_response.m_page_code < m_friendRsp.m_page_response.m_page_count
                        && m_pageCode <= m_friendRsp.m_page_response.m_page_code && m_pageCode < 10) {
                    queryFriendsFromText(m_searchText, ++m_pageCode);
                }
            }
        }
    }

    protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {  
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
    
    protected AdapterView.OnItemClickListener m_lvOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // A null item returns. The user's own id opens SpaceHomeActivity. Any other id opens
            // SpaceUserHomeActivity with the id under "key_user_id".
            PersonAllInfo info = ((PersonAllInfo) m_friendsAdapter.getItem(position));
            String userId = null;
            if (info != null) {
                userId = info.m_user_info.m_user_id;
            } else {
                return;
            }
            
            if (userId != null) {
                String myUserId = Home.getInstance(SpaceAddfriendsActivity.this).getHomeModel().getUserId();
                if (myUserId != null && myUserId.equals(userId)) {
                    Home.getInstance(SpaceAddfriendsActivity.this).getHomeView().appShowWindow(SpaceAddfriendsActivity.this, SpaceHomeActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_user_id", userId);
                    Home.getInstance(SpaceAddfriendsActivity.this).getHomeView().appShowWindow(SpaceAddfriendsActivity.this, SpaceUserHomeActivity.class, bundle);
                }
            }
        }
    };

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // The progress view is hidden before the command is checked, so replies for other commands
        // hide it too.
        CommonUI.hideProgressView();
        
        if (what == KalaOKProtocol.CMD_FIND_PERSON) {
            FindPersonResponsePackage rsp = new FindPersonResponsePackage();
            int ret = JSONParser.parse(content, rsp);
            // Needs both the parser return and the server result to be 0. On an empty list,
            // m_friendRsp is still replaced, but m_pageCode and the list are left unchanged and
            // only a hint is shown.
            if (ret == 0 && rsp.result == 0) {
                m_friendRsp = rsp;
                if (m_friendRsp.m_person_list == null || m_friendRsp.m_person_list.size() == 0) {
                    CommonUI.showHintShort(this, "額滴个神，找不到嘞~~");
                } else {
                    m_pageCode = m_friendRsp.m_page_response.m_page_code;
                    refreshFriendsList(m_pageCode, m_friendRsp.m_person_list);
                }
            } else {
                // Rolls the counter back to the last stored page. A later scroll then passes the
                // check again and re-requests the page that failed.
                restoreLoadedPage();
                CommonUI.showHintShort(this, getResources().getString(R.string.system_error));
            }
        }
    }

    @Override
    public void onException(int what, Exception exception) {
        CommonUI.hideProgressView();
        restoreLoadedPage();
        CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
    }

    /**
     * Without a stored reply, the counter keeps its current value.
     */
    private void restoreLoadedPage() {
        if (m_friendRsp != null) {
            m_pageCode = m_friendRsp.m_page_response.m_page_code;
        }
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object url) {
        // The URL is matched against a view tag in the list. A row that has scrolled away, or
        // whose tag no longer holds that URL, receives nothing.
        if (bitmap != null && url != null) {
            View view = m_listView.findViewWithTag(url);
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Clears the shared image loader before the activity is torn down.
        AsyncLoadImage.getAysncLoadImageInstance(this).clear();
        super.onDestroy();
    }
}
