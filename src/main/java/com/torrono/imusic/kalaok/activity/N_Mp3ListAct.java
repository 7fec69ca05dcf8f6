/*
 * Shows a paged list of mp3 songs fetched from the server, either for one singer or for a topic or
 * recommendation, as chosen by the page_type extra. onResume reads the extras, binds views and
 * requests page mCurrentPage. The reply arrives in onHttpRespondContent, which records the
 * server's page numbers and passes the songs to refreshMp3ListView; that method builds the adapter
 * for page 1 and appends later pages. Scrolling to the last row asks for the next page only after
 * the previous one was answered and while pages remain, and an exception moves the counter back.
 * Progress and toasts go through m_refreshHandler, whose message codes are 0, 1 and 2.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torrono.imusic.kalaok.adapter.N_Mp3ListAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerSongListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_Mp3ListAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, OnHttpResponseListener {
    public static final String KEY_PAGE_TYPE = "page_type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CODE = "code";
    /**
     * Values for KEY_PAGE_TYPE; PAGE_GENERAL matches no branch in loadingData, so it triggers no
     * request.
     */
    public final static int PAGE_SINGER = 1;
    public final static int PAGE_TOPIC = 2;
    public static final int PAGE_RECOMMEND = 3;
    public static final int PAGE_GENERAL = 0;
    private int m_page_type;
    private ListView m_listView;
    private String m_title;
    private String m_code;
    /**
     * Next page to request, counted from 1.
     */
    private int mCurrentPage = 1;
    /**
     * Page number last confirmed by the server, 0 before any reply; mCurrentPage greater than this
     * means a request is pending or was lost.
     */
    private int mResponsePage = 0;
    /**
     * Total pages as reported by the server, which bounds scroll paging.
     */
    private int mPageCount = 0;
    private N_Mp3ListAdapter m_adapter;

    /**
     * Last scroll position, as stored by onScroll.
     */
    int m_firstVisibleItem;
    int m_visibleItemCount;
    int m_totalItemCount;
    int m_preVisibleItemCount;
    int m_preFirstVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_search);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ACKApplication) getApplication()).stopStatisticsPages("vod_special");
    }

    /**
     * Runs on every resume, so the parameters are read again. The page in mCurrentPage is
     * requested again only while no adapter has been built or that page has not been answered (a
     * request that another screen stopped). Statistics started here are stopped in onPause().
     */
    @Override
    protected void onResume() {
        super.onResume();

        Home.hideGlobalControl();

        ((ACKApplication) getApplication()).startStatistcsPages("page_second", "vod_special");
        getParameters();
        initView();
        initListener();

        if (m_title != null) {
            CommonUI.setTextViewString(this, R.id.tv_page_title, m_title);
        }

        if (!HomeConstant.externalMemoryAvailable())
            Home.showTost("您没有安装好内存卡,将无法下载歌曲");

        if (m_adapter == null || mCurrentPage > mResponsePage) {
            loadingData();
        }
    }

    protected void getParameters() {
        Bundle bundle = getIntent().getExtras();
        // Started without extras, the page falls back to a singer query with an empty code and a
        // hidden progress bar.
        if (bundle == null) {
            m_page_type = PAGE_SINGER;
            m_title = getString(R.string.search_song_title);
            m_code = "";
            ((ProgressBar) findViewById(R.id.pb_main)).setVisibility(View.GONE);
        } else {
            // getInt yields 0 when the key is absent, which is PAGE_GENERAL, and then nothing is
            // loaded.
            m_page_type = bundle.getInt(KEY_PAGE_TYPE);
            m_title = bundle.getString(KEY_TITLE);
            m_code = bundle.getString(KEY_CODE);
        }
    }

    private void initView() {
        m_listView = (ListView) findViewById(R.id.lv_show);
    }

    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
        findViewById(R.id.tv_page_title).setSelected(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadingData() {
        // Topic and recommendation pages send the same song-list request, with the code as topic
        // code.
        if (PAGE_TOPIC == m_page_type) {
            queryRecommendTopic(mCurrentPage, m_code);
        } else if (PAGE_SINGER == m_page_type) {
            querySongFromSinger(mCurrentPage, m_code);
        } else if (PAGE_RECOMMEND == m_page_type) {
            queryRecommendTopic(mCurrentPage, m_code);
        }
    }

    protected void queryRecommendTopic(int pageCode, String topicCode) {
        QuerySongListRequestPackage req = new QuerySongListRequestPackage();
        req.m_media_format = new MediaFormat();
        req.m_media_format.m_format = "mp3";
        req.m_page_request = new PageRequest();
        req.m_page_request.m_page_code = pageCode;
        // Each page holds 20 rows, and the singer query uses the same size.
        req.m_page_request.m_page_row = 20;
        req.m_topic_code = topicCode;
        req.m_spell_key = "";

        Home.getInstance(this).getHomeInterface().querySongList(req, this);
    }

    protected void querySongFromSinger(int pageCode, String singerID) {
        QuerySingerSongListRequestPackage req = new QuerySingerSongListRequestPackage();
        req.m_format = "mp3";
        req.m_page_request = new PageRequest();
        req.m_page_request.m_page_code = pageCode;
        req.m_page_request.m_page_row = 20;
        req.m_singer_id = singerID;
        req.m_user_id = Home.getInstance(N_Mp3ListAct.this).getHomeModel().getUserId();

        Home.getInstance(this).getHomeInterface().querySingerSongList(this, req, this);
    }

    /**
     * Message 0 hides the progress views first. An empty first page shows a toast through
     * m_refreshViewHandler, while an empty later page changes nothing. Item and scroll listeners
     * are attached only when page 1 builds the adapter, so scroll paging starts only after a
     * non-empty first page.
     */
    protected void refreshMp3ListView(ArrayList<SongMediaInfo> songList) {
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);

        if (null == songList || songList.size() == 0) {
            if (mCurrentPage == 1) {
                msg = Message.obtain();
                msg.arg1 = 2;
                m_refreshViewHandler.sendMessage(msg);
            }
        } else {
            if (mCurrentPage == 1) {
                m_adapter = new N_Mp3ListAdapter(this, songList);
                m_listView.setAdapter(m_adapter);
                m_listView.setOnItemClickListener(this);
                m_listView.setOnScrollListener(this);
            } else {
                // Relies on the adapter built for page 1; later pages are only requested from
                // onScroll, which is registered at that point.
                m_adapter.addList(songList);
            }
        }

    }

    /**
     * Only arg1 2 is handled, and it is sent just for an empty first page.
     */
    Handler m_refreshViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 2) {
                Home.showTost("暂时没有搜索到相关记录,请稍后再试");
            }
        }
    };

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);

        // The request that produced the reply is told apart by its command id.
        if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST) {
            QuerySongListResponsePackage rsp = new QuerySongListResponsePackage();
            int errorCode = JSONParser.parse(content, rsp);
            if (errorCode == 0 && rsp.result == 0) {
                if (rsp.m_page_response != null) {
                    // Recording the answered page makes mCurrentPage <= mResponsePage true again,
                    // which lets onScroll request the next page.
                    mResponsePage = rsp.m_page_response.m_page_code;
                    mPageCount = rsp.m_page_response.m_page_count;
                }

                // For topic replies, page 1 replaces the title with the topic name from the
                // response.
                if (mCurrentPage == 1) {
                    m_title = rsp.mTopicInfo.m_topic_name;
                    CommonUI.setTextViewString(this, R.id.tv_page_title, m_title);
                }
                refreshMp3ListView(rsp.m_song_list);
            } else {
                // On failure the page numbers stay unchanged, so mCurrentPage stays ahead of
                // mResponsePage: scroll paging stops and the next onResume requests the page
                // again.
                sendDescMessage(this.getResources().getString(R.string.network_load_fail));
            }
        } else if (what == KalaOKProtocol.CMD_QUERY_SONG_FROM_SINGER) {
            QuerySingerSongListResponsePackage rsp = new QuerySingerSongListResponsePackage();
            int errorCode = JSONParser.parse(content, rsp);
            if (errorCode == 0 && rsp.result == 0) {
                if (rsp.m_page_response != null) {
                    mResponsePage = rsp.m_page_response.m_page_code;
                    mPageCount = rsp.m_page_response.m_page_count;
                }

                refreshMp3ListView(rsp.m_song_list);
            } else {
                Home.showTost("没能查询到改歌手的数据,请稍后再试");
            }
        }
    }

    @Override
    public void onException(int what, Exception exception, Object tag) {
        // Example: page 2 answered, page 3 requested and failed; mCurrentPage 3 drops to 2, so the
        // next scroll to the bottom meets 2 <= 2 and asks for page 3 again. On page 1 the counter
        // stays 1 while mResponsePage is 0, so onResume retries.
        if (mCurrentPage > 1) {
            mCurrentPage = mResponsePage;
        }
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);

        msg = Message.obtain();
        Home.showTost(R.string.net_error);
    }

    /**
     * Codes: 1 shows the bar; 0 hides it and the global progress view; 2 shows msg.obj as a toast
     * text.
     */
    Handler m_refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);

            if (msg.what == 1) {
                pb.setVisibility(View.VISIBLE);
            } else if (msg.what == 0) {
                pb.setVisibility(View.GONE);
                Home.hideProgressView();
            } else if (msg.what == 2) {

                String desc = (String) msg.obj;
                Home.showTost(desc);
            }
        }
    };

    protected void sendDescMessage(String desc) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = desc;
        m_refreshHandler.sendMessage(msg);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll callbacks on an empty list are ignored.
        if (totalItemCount > 0) {
            m_firstVisibleItem = firstVisibleItem;
            m_visibleItemCount = visibleItemCount;
            m_totalItemCount = totalItemCount;

            // Load the next page once the last row is visible
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // Example: mCurrentPage 2, mResponsePage 2, mPageCount 5 requests page 3. Until it
                // is answered, mCurrentPage 3 > 2, so further bottom scrolls send nothing; paging
                // stops once mCurrentPage reaches mPageCount.
                if (mCurrentPage <= mResponsePage && mCurrentPage < mPageCount) {
                    // Every type other than singer pages through the topic query.
                    if (m_page_type == PAGE_SINGER) {
                        querySongFromSinger(++mCurrentPage, m_code);
                    } else {
                        queryRecommendTopic(++mCurrentPage, m_code);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Starts WorksRecordActivity for one row's song, passing its id as the "media_code" extra, and
     * only while external storage is mounted.
     */
    class OnDownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            ListView listView = (ListView) findViewById(R.id.lv_show);
            if (listView != null && v != null && listView.getAdapter() instanceof N_Mp3ListAdapter) {

                N_Mp3ListAdapter adapter = (N_Mp3ListAdapter) listView.getAdapter();
                // The clicked view's tag must hold the row position as an Integer.
                int position = (Integer) v.getTag();
                String mediaID = null;
                // Recommendation rows hold SongMediaInfo and use its media code; all other pages
                // hold MusicSpellBriefInfo and use its id.
                if (PAGE_RECOMMEND == m_page_type) {
                    SongMediaInfo info = (SongMediaInfo) adapter.getItem(position);
                    mediaID = info.m_media_code;
                } else {
                    MusicSpellBriefInfo info = (MusicSpellBriefInfo) adapter.getItem(position);
                    mediaID = info.m_id;
                }

                Bundle bundle = new Bundle();
                bundle.putString("media_code", mediaID);
                Intent intent = new Intent(N_Mp3ListAct.this, WorksRecordActivity.class);
                intent.putExtras(bundle);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    startActivity(intent);
                } else {
                    Home.showTost("SD卡异常,请检查SD卡");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
