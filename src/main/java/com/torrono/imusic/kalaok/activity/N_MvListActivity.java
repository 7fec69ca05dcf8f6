/*
 * Shows one singer's MV songs, 20 per request, with the singer name and id taken from the intent
 * extras. The first onResume requests page 1. Each successful reply stores the page info and sets
 * m_currentPage to the page the server reports; page 1 builds the adapter and later pages are
 * appended. Scrolling to the bottom requests the next page, and tapping a row opens
 * N_MvPlayActivity with the whole list and the tapped position.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.MvSearchAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListResponsePackage;
import com.torrono.imusic.kalaok.model.N_MvListInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_MvListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, OnHttpResponseListener {

    /**
     * Extras keys read in initData for the title and the query.
     */
    public static final String KEY_MV_SINGER = "mv_singer";
    public static final String KEY_SINGER_ID = "singer_id";

    /**
     * The page last loaded, or one ahead of it while a request is pending.
     */
    private int m_currentPage = 1;
    private String m_singername;
    private String m_singerID;
    /**
     * The last page info from the server; it is null until the first successful reply, and the
     * scroll paging and the rollbacks use it.
     */
    private PageResponse m_pageResponse;

    private ListView m_listView;
    private MvSearchAdapter m_adapter;

    //初次加载时的刷新
    private boolean m_isFristCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mv_list);
        m_isFristCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global control is hidden on every resume, not just the first.
        Home.hideGlobalControl();
        if (m_isFristCreate) {
            m_isFristCreate = false;
            initData();
            initView();
            initListener();
            querySongFromSinger(1, m_singerID);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_singername = bundle.getString(KEY_MV_SINGER);
            m_singerID = bundle.getString(KEY_SINGER_ID);
        }
    }

    protected void initView() {
        m_listView = (ListView) findViewById(R.id.lv_list);
        //设置浮动点击事件
        MusicControllerServices service = MusicControllerServices.getInstance();
        // Only when the service instance exists does this activity become the global view listener
        // and list touches go to the service's outside-touch handler.
        if (service != null) {
            Home.setGlobalViewListener(this);
            m_listView.setOnTouchListener(service.getOutSideTouch());
        }
        // Appending an empty string turns a missing name into the text "null" instead of passing
        // null.
        CommonUI.setTextViewString(this, R.id.tv_title, m_singername + "");
    }

    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                onBackPressed();
                break;
        }
    }

    /**
     * Each page request shows Home's progress view; the reply or the exception hides it.
     */
    protected void querySongFromSinger(int pageCode, String singerID) {
        QuerySingerSongListRequestPackage req = new QuerySingerSongListRequestPackage();
        req.m_format = "mv";
        req.m_page_request = new PageRequest();
        req.m_page_request.m_page_code = pageCode;
        req.m_page_request.m_page_row = 20;
        req.m_singer_id = singerID;
        req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
        Home.showProgressView(this);
        Home.getInstance(this).getHomeInterface().querySingerSongList(this, req, this);
    }

    protected void refreshMvListView(ArrayList<SongMediaInfo> songList) {

        // A null or empty page changes nothing. Page 1 builds the adapter and attaches the click
        // and scroll listeners, so scroll paging starts only after a non-empty first page.
        if (songList != null && (songList != null && songList.size() != 0)) {
            if (m_currentPage == 1) {
                m_adapter = new MvSearchAdapter(this, songList);
                m_listView.setAdapter(m_adapter);
                m_listView.setOnItemClickListener(this);
                m_listView.setOnScrollListener(this);
            } else {
                m_adapter.addList(songList);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        N_MvListInfo info = new N_MvListInfo();
        // The list passed on is the adapter's whole data set, covering every page loaded so far,
        // and it is serialized into the bundle under "mv_list_info".
        info.mMvList = m_adapter.getAllData();
        info.mPosition = position;
        if (info.mMvList != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("mv_list_info", info);
            Home.getInstance(this).getHomeView().appShowWindow(this, N_MvPlayActivity.class, bundle);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom is reached when the last visible row is the last row; for example, rows 10 to
        // 19 visible (first 10, count 10) of 20 total.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            // m_currentPage is raised before the request, so it exceeds m_page_code until the
            // reply or a failure resets it. This blocks repeated requests while one is pending. E.g. with page
            // 1 of 3 loaded, page 2 is asked for once, and page 3 only after page 2 arrives.
            if (m_currentPage <= m_pageResponse.m_page_code && m_currentPage < m_pageResponse.m_page_count)
                querySongFromSinger(++m_currentPage, m_singerID);
        }
    }

    @Override
    protected void onDestroy() {
        AsyncLoadImage.getAysncLoadImageInstance(this).clear();
        super.onDestroy();
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        Home.hideProgressView();
        // The progress view is hidden for any reply.
        if (what == KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER) {
            QuerySingerSongListResponsePackage resp = new QuerySingerSongListResponsePackage();
            int error = JSONParser.parse(content, resp);
            if (error == 0 && resp.result == 0) {
                m_pageResponse = resp.m_page_response;
                if (m_pageResponse != null) {
                    // The page the server reports becomes the current page, which clears the
                    // look-ahead set in onScroll.
                    m_currentPage = m_pageResponse.m_page_code;
                }
                refreshMvListView(resp.m_song_list);
            } else {
                // On a failed reply the page rolls back to the last one loaded, so scrolling can
                // ask for it again.
                if (m_pageResponse != null) m_currentPage = m_pageResponse.m_page_code;
                Home.showTost("\u6ca1\u80fd\u67e5\u8be2\u5230\u6539\u6b4c\u624b\u7684\u6570\u636e,\u8bf7\u7a0d\u540e\u518d\u8bd5");
            }
        }
    }

    @Override
    public void onException(int what, Exception e, Object tag) {
        Home.hideProgressView();
        // Same rollback as for a failed reply.
        if (m_pageResponse != null) m_currentPage = m_pageResponse.m_page_code;
        Home.showTost(R.string.net_error);
    }

}
