/*
 * Shows one comment (author avatar, nickname, text, time, gender icon and reply count) above a
 * paged list of its replies, fetched from the server by comment id. Each onResume requests page 1;
 * onHttpRespondContent parses the reply, redraws the header, then builds or replaces the adapter
 * for page 1 or appends later pages. Scrolling to the bottom requests the next page, and a failed
 * request rewinds m_currentPage to the last page the server returned. Avatars come through
 * AsyncLoadImage and reach their views by tag in onLoaded, while a phone-state listener pauses
 * music on a ringing call and resumes it after hang-up.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.CommentReplyAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryCommentReplyResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.AsyncLoadImage.CallBack;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

/**
 * @category 评论回复列表
 */
public class CommentReplyActivity extends AplicationActivity implements OnHttpPostListener, CallBack, OnScrollListener
{
    /**
     * Bundle keys shared with other screens; here KEY_USER_ID carries the tapped author's id into
     * SpaceUserHomeActivity.
     */
    public static final String KEY_COMMENT_REPLY = "key_comment_reply";
    public static final String KEY_COMMENT_STAMP = "key_comment_stamp";
    public static final String KEY_USER_LOGO = "key_user_logo";
    public static final String KEY_USER_NICKNAME = "key_user_nickname";
    public static final String KEY_COMMENT_TEXT = "key_comment_text";
    public static final String KEY_USER_SEX = "key_user_sex";
    public static final String KEY_USER_ID = "key_user_id";
    /**
     * Screen width sets the header avatar size and is passed to the adapter.
     */
    int m_displayWidth;
    int m_displayHeight;
    CommentReplyAdapter m_replayAdapter;
    /**
     * Page last received or requested: onScroll increments it before each next-page request, and
     * restoreLoadedPage rewinds it when a request fails.
     */
    int m_currentPage = 1; // 默认第一页
    /**
     * Music status captured when the phone rings. Only the value 1 triggers a resume, so the
     * initial -2 and the 0xFF set after hang-up make an IDLE with no preceding ring do nothing.
     */
    int m_callPhoneStatus = -2;
    /**
     * Music status read once in initData; on later resumes playback continues if this was 1 and
     * the current status is not 1.
     */
    int m_beforeBrokeStatus = -1;
    String m_commentID; // 当前进入的评论id
    /**
     * Last successful response; its page response gives onScroll its paging bounds and
     * restoreLoadedPage its fallback page.
     */
    QueryCommentReplyResponsePackage m_replyRsp; // 查询评论回复
    AsyncLoadImage m_load;
    /**
     * Set in onCreate so the one-time setup in onResume runs only on the first resume.
     */
    boolean m_isFristCreate = false; // 标记第一次进入
    ListView m_listView;
    /**
     * Visible window recorded by onScroll and read by onScrollStateChanged to pick which rows get
     * avatars once scrolling stops.
     */
    int m_firstVisibleItem;
    int m_visibleItemCount;
    int m_totalItemCount;
    int m_preFirstVisibleItem;
    int m_preVisibleItemCount;
    private OnePhoneStateListener m_phoneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reply);
        m_isFristCreate = true;
        // Index 0 is the width and index 1 the height.
        int[] displaywh = CommonTools.getScreenDisplay(this);
        m_displayWidth = displaywh[0];
        m_displayHeight = displaywh[1];
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 进入页面上报
        Home.getInstance(CommentReplyActivity.this).getHomeModel().getReportInformation().access_entry("10012");

        // initData must run before the query below, because it sets m_commentID and m_load.
        if (m_isFristCreate) // 第一次进入
        {
            m_isFristCreate = false;
            initData();
            createPhoneListener();
            initListener();
        }
        else
        {
            if (this.m_beforeBrokeStatus == 1)
            {
                if (!(Home.getInstance(CommentReplyActivity.this).getMusicStatus() == 1))
                {
                    Home.getInstance(CommentReplyActivity.this).continueMusicPlay();
                }
            }
        }
        // Runs on every resume, so returning from CommentCreateActivity reloads page 1 and shows
        // the new reply; without a comment id the query returns at once.
        queryCommentReplyList(1, m_commentID);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // 退出页面上报
        Home.getInstance(CommentReplyActivity.this).getHomeModel().getReportInformation().access_exit("10012");
    }

    /**
     * Fills the header from the response's CommentInfo. The avatar is requested with its URL
     * string as tag, which is how onLoaded tells a header bitmap from a list-row bitmap.
     */
    protected void RefreshHeadView(String str_uri, final String userId, String userNickName, String comText, String comStamp,
            String userSex, int replay)
    {
        // 头像显示
        Bitmap bm = m_load.load(str_uri, str_uri, 74, 74, this);
        ImageView iv = (ImageView) findViewById(R.id.iv_comment_reply_head);
        Bitmap mBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.zone_opus_photo);
        // Avatar side is the placeholder drawable's width minus 8 px per 480 px of screen, e.g. a
        // 100 px drawable on a 480-wide screen gives 92, and on a 720-wide screen gives 88.
        int headHeight = mBitMap.getWidth() - (m_displayWidth * 8 / 480);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        param.height = headHeight;
        param.width = headHeight;
        if (bm != null)
        {
            iv.setBackgroundDrawable(new BitmapDrawable(bm));
        }

        // 设置userId 对应的View，进入用户个人空间
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Navigates only when the author id is known, pausing music before opening the
                // user's space.
                if (userId != null)
                {
                    Home.getInstance(CommentReplyActivity.this).pauseMusicPlay();
                    Bundle bundle = new Bundle();
                    bundle.putString(CommentReplyActivity.KEY_USER_ID, userId);
                    Home.getInstance(CommentReplyActivity.this).getHomeView()
                            .appShowWindow(CommentReplyActivity.this, SpaceUserHomeActivity.class, bundle);
                }
            }
        });

        // 昵称
        CommonUI.setTextViewString(this, R.id.tv_comment_reply_nickname, userNickName);
        // 评论内容
        CommonUI.setTextViewString(this, R.id.tv_comment_reply_content, comText);
        // 评论时间
        CommonUI.setTextViewString(this, R.id.tv_comment_reply_stamp, CommonTools.dateFormat(comStamp));

        // "m" or "male" picks the male icon; any other value, including null, picks the other
        // icon.
        if ("m".equals(userSex) || "male".equals(userSex))
        { // 男性
            CommonUI.setViewBackground(this, R.id.iv_comment_reply_sex, R.drawable.zone_message_male);
        }
        else
        {
            CommonUI.setViewBackground(this, R.id.iv_comment_reply_sex, R.drawable.zone_message_femal);
        }
        m_listView = (ListView) findViewById(R.id.lv_comment_reply_list);
        // The reply count and divider are set only for a positive count; otherwise the views keep
        // what the layout gives them.
        if (replay > 0)
        {
            // 回复数
            CommonUI.setTextViewString(this, R.id.tv_comment_reply_reply, replay+"");
            CommonUI.setViewVisable(this, R.id.iv_comment_reply_divider, true);
        }
    }

    protected void initData()
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) // 传过来的评论id
        {
            // Same key that the write button passes to CommentCreateActivity.
            this.m_commentID = bundle.getString("key_comment_id");
        }
        m_load = AsyncLoadImage.getAysncLoadImageInstance(this);
        // Snapshot of playback at first entry, compared against the current status in later
        // onResume calls.
        m_beforeBrokeStatus = Home.getInstance(this).getMusicStatus();
    }

    /*
     * 设置侦听电话状态
     */
    public void createPhoneListener()
    {
        TelephonyManager tele = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        m_phoneListener = new OnePhoneStateListener();
        // Paired with the LISTEN_NONE call in onDestroy, which stops the callbacks.
        tele.listen(m_phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    class OnePhoneStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            // Ringing records the status and pauses if it was 1; idle resumes only if the recorded
            // status was 1, then resets it.
            switch (state)
            {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电
                    m_callPhoneStatus = Home.getInstance(CommentReplyActivity.this).getMusicStatus();
                    if (m_callPhoneStatus == 1)
                    {
                        Home.getInstance(CommentReplyActivity.this).pauseMusicPlay();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 挂断电话
                    if (m_callPhoneStatus == 1)
                    { // 看看之前状态是否播放
                      // 如果刚才是播放继续播放
                        Home.getInstance(CommentReplyActivity.this).continueMusicPlay();
                    }
                    // 重置状态
                    m_callPhoneStatus = 0xFF;
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    protected void initListener()
    {
        CommonUI.setViewOnClick(this, R.id.iv_comment_reply_back, m_allViewOnClickListener);
        CommonUI.setViewOnClick(this, R.id.iv_comment_reply_write, m_allViewOnClickListener);
    }

    /**
     * One listener serves both header buttons; its intent and bundle fields are rebuilt on each
     * click.
     */
    protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener()
    {
        Intent intent = null;
        Bundle bundle = null;

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            // 返回
                case R.id.iv_comment_reply_back:
                    onBackPressed();
                    break;

                // 写回复
                case R.id.iv_comment_reply_write:
                    intent = new Intent(CommentReplyActivity.this, CommentCreateActivity.class);
                    bundle = new Bundle();
                    // Passes this comment's id so the new reply is written against it.
                    bundle.putString("key_comment_id", m_commentID);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    
    /**
     * @param pageCode
     * @param commentID
     */
    protected void queryCommentReplyList(int pageCode, String commentID)
    {
        // Without a comment id no request is sent and no progress view is shown.
        if (commentID == null)
            return;

        PageRequest m_page_Request = new PageRequest();
        m_page_Request.m_page_code = pageCode;
        // Pages hold 20 rows.
        m_page_Request.m_page_row = 20;
        // Hidden again in onHttpRespondContent or onException.
        CommonUI.showProgressView(this);
        Home.getInstance(this).getHomeInterface().queryCommentReplyList(this, Home.getInstance(this).getHomeModel().getUserId(), commentID,
                m_page_Request, this);
    }

    
    /**
     * @param pageCode
     * @param reply_list
     */
    protected void refreshReplyList(int pageCode, ArrayList<ReplyCommentInfo> reply_list)
    {
        // A null or empty list leaves the current list unchanged.
        if (reply_list != null && reply_list.size() != 0)
        {
            // Page 1 creates the adapter once and afterwards replaces its list; any other page
            // appends to the adapter that page 1 created.
            if (pageCode == 1)
            { // 刷新
                if (m_replayAdapter == null)
                { // 重新创建
                    m_replayAdapter = new CommentReplyAdapter(this, R.layout.activity_comment_reply_lv_item, m_displayWidth, reply_list, m_load, this);
                    // Images load for the first screen of rows; onScrollStateChanged switches this
                    // off once the list moves.
                    m_replayAdapter.setLoadImage(true); // 先加载图片
                    CommonUI.setViewVisable(this, R.id.iv_comment_reply_divider, true);
                    if (m_listView == null)
                    {
                        m_listView = (ListView) findViewById(R.id.lv_comment_reply_list);
                    }
                    m_listView.setAdapter(m_replayAdapter);
                    // The scroll listener is attached together with the first adapter, so
                    // bottom-of-list paging starts only after page 1 has arrived.
                    m_listView.setOnScrollListener(this);
                }
                else
                { // 重置，刷新
                    m_replayAdapter.setReplyList(reply_list);
                    m_replayAdapter.notifyDataSetChanged();
                }
            }
            else
            { // 加载
                m_replayAdapter.addReplyList(reply_list);
            }
        }
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object tag)
    {
        // String tags come from the header avatar request; ReplyCommentInfo tags come from list
        // rows. A row view no longer showing that object is not found by tag, so its bitmap is
        // dropped.
        if (bitmap != null && tag != null)
        {
            if (tag instanceof String)
            { // 返回的是头像数据
                CommonUI.setViewBackground(this, R.id.iv_comment_reply_head, bitmap);
            }

            View v = m_listView.findViewWithTag(tag);
            if (v != null && v instanceof ImageView)
            { // 返回的LISTVIEW头像数据
                v.setVisibility(View.VISIBLE);
                v.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    @Override
    public void onHttpRespondContent(int what, int status, String content)
    {
        CommonUI.hideProgressView();
        if (what == KalaOKProtocol.CMD_QUERY_COMMENT_REPLY)
        {
            QueryCommentReplyResponsePackage rsp = new QueryCommentReplyResponsePackage();
            int result = JSONParser.parse(content, rsp);

            // Both the parse result and the server's result field must be 0 to count as success.
            if ((0 == result) && (rsp.result == 0))
            {
                m_replyRsp = rsp;
                if (rsp.m_reply_list != null)
                {
                    // The server's page number replaces the requested one, so m_currentPage
                    // matches what is displayed.
                    m_currentPage = m_replyRsp.m_page_response.m_page_code;
                    CommentInfo comment_info = m_replyRsp.m_comment_info;
                    
                    if(comment_info != null){
                        RefreshHeadView(comment_info.m_comment_user_logo, comment_info.m_comment_user_id, comment_info.m_comment_user_nick_name,
                                comment_info.m_comment_text, comment_info.m_time_stamp, comment_info.m_comment_user_sex, comment_info.m_reply_count);
                    }
                    refreshReplyList(m_currentPage, m_replyRsp.m_reply_list);
                }
            }
            else
            {
                // Example: page 2 shown, request for page 3 fails, so m_currentPage goes from 3
                // back to 2 and the next scroll to the bottom asks for page 3 again.
                restoreLoadedPage();
                CommonUI.showHintShort(this, getResources().getString(R.string.system_error));
            }

        }
    }

    @Override
    public void onException(int msgType, Exception ex)
    {
        CommonUI.hideProgressView();
        restoreLoadedPage();
        CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
    }

    private void restoreLoadedPage()
    {
        if (m_replyRsp != null && m_replyRsp.m_page_response != null)
        {
            m_currentPage = m_replyRsp.m_page_response.m_page_code;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Ignores calls with no rows, such as before page 1 arrives.
        if (totalItemCount > 0)
        {
            m_firstVisibleItem = firstVisibleItem;
            m_visibleItemCount = visibleItemCount;
            m_totalItemCount = totalItemCount;
            // Bottom is reached when the last visible index meets the total, e.g. first 10 plus 10
            // visible equals 20 total.
            if (firstVisibleItem + visibleItemCount == totalItemCount)
            { // 滑到底部
                // The first check blocks repeat requests. With page 2 of 5 received and
                // m_currentPage at 2, page 3 is requested and m_currentPage becomes 3. That
                // exceeds the received page 2, so further bottom events send nothing until page 3
                // arrives. The second check stops at the last page.
                if (m_currentPage <= m_replyRsp.m_page_response.m_page_code && m_currentPage < m_replyRsp.m_page_response.m_page_count)
                { // 当前页不超过已请求的页码并且总页数没有到结尾
                    queryCommentReplyList(++m_currentPage, m_commentID);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Any scroll-state change turns adapter image loading off; only the idle state loads
        // avatars for the visible rows here.
        if (null != m_replayAdapter)
        {
            m_replayAdapter.setLoadImage(false); // 不加载图片
        }
        switch (scrollState)
        {
            // 当不滚动时
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (null != m_replayAdapter)
                {
                    for (int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; i++)
                    {
                        Object obj = m_replayAdapter.getItem(i); // 得到position的对象
                        if (obj == null) // 未必所有可见的全部有图片
                        {
                            return;
                        }
                        ReplyCommentInfo replyComment = (ReplyCommentInfo) obj;
                        if (replyComment != null)
                        {
                            // The row object is the tag, so a bitmap delivered later through
                            // onLoaded finds the same row's ImageView; a bitmap returned now is
                            // applied directly.
                            Bitmap bitmap = m_load
                                    .load(AppTools.getTagImageUrl(replyComment.m_reply_user_logo, 2), replyComment, 0, 0, this);
                            if (bitmap != null)
                            {
                                View v = m_listView.findViewWithTag(replyComment);
                                if (v != null && v instanceof ImageView)
                                {
                                    v.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    v.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the shared image loader and unregisters the phone listener before the activity
        // goes away.
        AsyncLoadImage.getAysncLoadImageInstance(this).clear();
        if (m_phoneListener != null)
        {
            TelephonyManager tele = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
            tele.listen(m_phoneListener, PhoneStateListener.LISTEN_NONE);
            m_phoneListener = null;
        }
        super.onDestroy();
    }
}
