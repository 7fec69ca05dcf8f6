/*
 * Builds the home screen: a header with an auto-scrolling banner, a pinned-header list of works
 * that switches between a hot and a new ordering, and a draggable tag popup showing the user's
 * ranks. onResume posts a delayed message, and handlerResume then checks whether the banner
 * already has data, sends the banner and board-logo requests if it does not, and always requests
 * page 1 of the current list. Every reply comes back through onFHttpRespondContent and is routed
 * by command id. The banner reply and the board-logo reply each set a flag, and the banner sources
 * are only pushed once both have arrived. The daily-star banner image is drawn from a background
 * bitmap and an icon bitmap, which may arrive in either order, directly or later through
 * onFLoaded. List JSON cached under "home_hot" or "home_new" is shown at once and then replaced by
 * the network reply.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.PinnedHeaderNewAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.HomeRecommedResonpse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryBoardLogoListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryNotifyResponsePackage;
import com.torrono.imusic.kalaok.model.AdRecommendInfo;
import com.torrono.imusic.kalaok.model.HomeRecommendInfo;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.HomeTagInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.MvRecommendInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.SpecialRecommendInfo;
import com.torrono.imusic.kalaok.model.UserRecommendInfo;
import com.torrono.imusic.kalaok.model.WorksRecommendInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.BoardLogo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.AutoScrollView;
import com.torrono.imusic.kalaok.view.BannerClickHelp;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.HomeContentLayout;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Uses the inherited mAct, mScreenWidth, mScreenHeight, mBarHeight and mLoadImg. It passes itself
 * as the click listener, the banner page-click listener, the image-load callback and the HTTP
 * callback for every request it sends, so all results come back to onClick, onFLoaded and
 * onFHttpRespondContent.
 */
public class FragmentHome extends MainFragment {
    
    public static final int HEAD_PUSH_ID = 0x52;
    
    /**
     * These flag values are sent with the list request and compared to pick both the cache key and
     * the request method; any other value of m_currentFlag makes queryMainBoardList do nothing.
     */
    private static final String S_HOT = "hot";
    private static final String S_NEW = "new";
    
    private RelativeLayout mMainLayout;
    private HomeContentLayout mCenterLayout;
    private PinnedHeaderListView mListView;
    private LinearLayout mSmallTag;
    
    private HomeTagInfo mTagInfo;
    private TextView mTitleName;
    /**
     * Touch-down point inside the tag view, in the view's own coordinates; each ACTION_MOVE
     * offsets the margins by the distance from this point.
     */
    private int mHoldX;
    private int mHoldY;
    
    private Animation mAnimationIn;
    private HeadView mHeadView;
    private AutoScrollView mAutoScrollView;
    /**
     * Stays -1 until initView measures the header, and is re-measured on each later list refresh
     * before being handed to the adapter.
     */
    private int mHeadViewHeight = -1;
    
    /**
     * Only the two option taps in onClick change this, and each change resets paging and reloads
     * the list.
     */
    public String m_currentFlag = S_HOT;
    /**
     * Copied from the last successfully parsed list reply.
     */
    private int m_currentPage = 1;
    private int m_pageCount = 1;
    
    private PinnedHeaderNewAdapter mHomeNewAdapter;
    
    private QueryMainBoardListResponsePackage boardRsp;
    private HomeRecommedResonpse mRecommendResponse;
    
    /**
     * Banner image URLs, rebuilt by loadBannerImg; the composite daily-star file path is appended
     * to it by getDialyStarBitmap.
     */
    private ArrayList<String> mAutoScrollSources;
    /**
     * True when the banner view is missing or empty, so prepare must request banner data;
     * pauseAutoScorllView clears it.
     */
    private boolean mIsNeedSetData;
    /**
     * Set when the board-logo reply arrives (mIsDialyIconBack) or the banner reply arrives
     * (mIsDialyBgBack). Banner data is pushed only after both are true, and releaseAutoScorllView
     * clears both so a rebuilt banner waits for fresh replies.
     */
    private boolean mIsDialyIconBack;
    private boolean mIsDialyBgBack;
    private Bitmap mDailyStarBg;
    private Bitmap mDailyStarIcon;
    private String mDailyStarLog;// 每日一星icon
    private String mDailyStarBgLog;// 背景
    /**
     * Cache file path of the composite daily-star image, derived in complexDialyStarLogo; while it
     * is null, loadBannerImg holds back the banner data if both star URLs are known.
     */
    private String mComplexStarLogo; // 合成log
    /**
     * True while the tag popup is being dragged; getRestrictedSpace then claims the whole screen
     * height.
     */
    private boolean isTagTouched;
    
    private BannerClickHelp mBannerClickHelp;
    /**
     * Created without a Looper, so it runs on the thread that creates the fragment. onResume posts
     * message 0 and onPause removes it, so handlerResume never runs after a pause that comes
     * within the delay.
     */
    private Handler mMainViewRefreshHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerResume();
        }
    };
    
    public ListView getListView() {
        return mListView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The passed inflater and container are not used; initView inflates with a null parent and
        // sets the layout params itself.
        return initView();
    }
    
    // 直接显示界面，延迟后再做剩余的加载
    @Override
    public void onResume() {
        // Hidden on every resume; because showTagWindow sets the static ACKApplication.isShowTag,
        // the popup is not shown again afterwards.
        hideTagWindow();
        super.onResume();
        // The 100 ms delay lets the screen draw before the banner and network work in
        // handlerResume starts.
        mMainViewRefreshHanlder.sendEmptyMessageDelayed(0, 100);
    }
    
    private void handlerResume() {
        // Must run before prepare, because it sets mIsNeedSetData, which prepare reads to decide
        // whether to request banner data.
        loadAutoScrollView();
        
        String userID = Home.getInstance(mAct).getHomeModel().getUserId();
        
        // With no user id, the title is cleared, so notification text from an earlier user does
        // not stay on screen.
        if (AppTools.isNull(userID)) {
            if (mTitleName == null) {
                mTitleName = (TextView) mMainLayout.findViewById(R.id.home_bar_text);
            }
            mTitleName.setText("");
        }
        // 判断tag是否显示过，弹出框只能弹出一次
        if (!ACKApplication.isShowTag) {
            // The tag request is sent only while the popup has not been shown in this process and
            // the user is logged in; the reply is handled in the CMD_HOME_TAG branch.
            if (Home.getInstance(mAct).getHomeModel().isLogin()) {
                Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, KalaOKProtocol.CMD_HOME_TAG, userID, this);
            }
        }
        // Listeners are set again on every resume; each call replaces the previous listener.
        initListener();
        prepare();
    }
    
    @Override
    public void onPause() {
        mMainViewRefreshHanlder.removeMessages(0);
        // Besides pausing the scroll, this clears mIsNeedSetData; loadAutoScrollView sets it again
        // on the next resume.
        pauseAutoScorllView();
        super.onPause();
    }
    
    @Override
    public void onDestroyView() {
        pauseAutoScorllView();
        // Releasing nulls mAutoScrollView, so the next initView builds a new banner for the new
        // header view.
        releaseAutoScorllView();
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    private View initView() {
        // Inflated without a parent, so the MATCH_PARENT params must be set by hand.
        mMainLayout = (RelativeLayout) (LayoutInflater.from(mAct).inflate(R.layout.act_home, null));
        mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        mSmallTag = (LinearLayout) mMainLayout.findViewById(R.id.home_small_tag);
        // The tag starts hidden and is made draggable through mTagTouchListener; its close button
        // is routed to onClick.
        mSmallTag.setOnTouchListener(mTagTouchListener);
        mSmallTag.findViewById(R.id.home_tag_close).setOnClickListener(this);
        mSmallTag.setVisibility(View.GONE);
        
        mCenterLayout = (HomeContentLayout) mMainLayout.findViewById(R.id.home_center_layout);
        mListView = (PinnedHeaderListView) mMainLayout.findViewById(R.id.home_listview);
        mListView.setDivider(null);
        
        MusicControllerServices service = MusicControllerServices.getInstance();
        // The outside-touch listener is attached only if the service instance exists; the hot-list
        // reply attaches it again.
        if (service != null) {
            mListView.setOnTouchListener(service.getOutSideTouch());
        }
        
        mTitleName = (TextView) mMainLayout.findViewById(R.id.home_bar_text);
        mTitleName.setSelected(true);
        mTitleName.setOnClickListener(this);
        
        // Home头部
        mHeadView = new HeadView(mAct);
        
        // Software layers are used for the header and title on API levels above HONEYCOMB_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            mHeadView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mTitleName.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // AutoScrollView 是无素材填充的
        initAutoScorllView();
        mHeadView.addPushLayout(mAutoScrollView);
        // Measuring with UNSPECIFIED specs gives the header's natural height before layout, which
        // the adapter needs when it is created.
        mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeadViewHeight = mHeadView.getMeasuredHeight();
        // The same header view is inserted at index 1 of the center layout and registered as the
        // pinned list's header.
        mCenterLayout.addView(mHeadView, 1);
        mListView.setHeaderView(mHeadView);
        
        return mMainLayout;
    }
    
    // 获取素材前
    private void initAutoScorllView() {
        // Builds the banner only once per instance. Its height is 24/45 of the screen width in
        // integer math, for example 720 px wide gives 720*24/45 = 384 px.
        if (mAutoScrollView == null) {
            mAutoScrollView = new AutoScrollView(mAct);
            mAutoScrollView.setWholeWidth(mScreenWidth);
            mAutoScrollView.setWholeHeight(mScreenWidth * 24 / 45);
            mAutoScrollView.setImageWidth(mScreenWidth);
            mAutoScrollView.setImageHeight(mScreenWidth * 24 / 45);
            mAutoScrollView.setIsRepeat(true);
            mAutoScrollView.setAutoScroll(true);
            mAutoScrollView.setAbleTouch(true);
            // Page clicks on banner images come back to onClick.
            mAutoScrollView.setPageClickListener(this);
        }
    }
    
    // 获取素材后 设置素材
    private void setAutoScorllViewData() {
        if (mAutoScrollView != null) {
            // Old frames are released before the new list is set; the source list is also stored
            // as JSON under "home_rec" before display.
            mAutoScrollView.release();
            JsonLocalCache jCache = JsonLocalCache.getInstance();
            String reuslt = jCache.packageArrayToJson(mAutoScrollSources);
            jCache.addData("home_rec", reuslt);
            
            mAutoScrollView.setSourceData(mAutoScrollSources);
        }
    }
    
    // 装载素材
    private void loadAutoScrollView() {
        if (mAutoScrollView != null) {
            // An empty or missing banner means banner data must be requested again; one with data
            // only resumes scrolling.
            int size = mAutoScrollView.getDataSize();
            if (size > 0) {
                mIsNeedSetData = false;
            } else {
                mIsNeedSetData = true;
            }
        } else {
            mIsNeedSetData = true;
        }
        if (mIsNeedSetData) {
            // releaseAutoScorllView nulls the field, so the null check below always passes and a
            // fresh view replaces the old one in the header.
            releaseAutoScorllView();
            if (mAutoScrollView == null) {
                initAutoScorllView();
                if (mHeadView != null) {
                    mHeadView.removePushLayout();
                    mHeadView.addPushLayout(mAutoScrollView);
                }
            }
        } else {
            resumeAutoScorllView();
        }
    }
    
    // 暂停轮播，在pause调用
    private void pauseAutoScorllView() {
        // Clearing mIsNeedSetData here means a pause that comes before handlerResume leaves
        // prepare without a banner request until loadAutoScrollView sets it again.
        if (mAutoScrollView != null) mAutoScrollView.setIsPause(true);
        mIsNeedSetData = false;
    }
    
    // 恢复轮播，在resume调用
    private void resumeAutoScorllView() {
        if (mAutoScrollView != null) mAutoScrollView.setIsPause(false);
    }
    
    // 释放autoscrollview
    private void releaseAutoScorllView() {
        if (mAutoScrollView != null) {
            mAutoScrollView.release();
            mAutoScrollView = null;
        }
        // Both reply flags are reset so that a rebuilt banner waits for fresh banner and
        // board-logo replies before data is pushed.
        mIsDialyBgBack = false;
        mIsDialyIconBack = false;
    }
    
    private void initListener() {
        // The menu button uses the activity's own listener; search and the two list options go to
        // onClick.
        mMainLayout.findViewById(R.id.iv_menu).setOnClickListener(mAct.menuClickListener);
        mMainLayout.findViewById(R.id.iv_search).setOnClickListener(this);
        mMainLayout.findViewById(R.id.tv_options_left).setOnClickListener(this);
        mMainLayout.findViewById(R.id.tv_options_right).setOnClickListener(this);
    }
    
    private View.OnTouchListener mTagTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSmallTag.getLayoutParams();
            int mLeft = params.leftMargin;
            int mTop = params.topMargin;
            // On the first touch of a popup still centered by CENTER_IN_PARENT, the rule is
            // removed and its current left/top become margins, so later moves start from where it
            // is drawn.
            if (params.getRules()[RelativeLayout.CENTER_IN_PARENT] == RelativeLayout.TRUE) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                params.leftMargin = mSmallTag.getLeft();
                params.topMargin = mSmallTag.getTop();
            }
            
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    isTagTouched = true;
                    // getX and getY are relative to the tag view itself, so the hold point is the
                    // finger's offset inside the popup.
                    mHoldX = (int) event.getX();
                    mHoldY = (int) event.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // The delta from the hold point is added to the current margins, for example a
                    // hold at x=40 and a move at x=55 shifts leftMargin by 15. After the view
                    // moves, the finger is back near x=40, so the deltas do not add up twice.
                    int subX = x - mHoldX;
                    int subY = y - mHoldY;
                    params.leftMargin = mLeft + subX;
                    params.topMargin = mTop + subY;
                    
                    // The margins are clamped so the popup stays inside the screen width and the
                    // main layout height. For example, with a 720 px screen and a 200 px wide tag,
                    // a leftMargin of 600 gives 800 > 719 and becomes 520.
                    if (params.leftMargin < 1) {
                        
                        params.leftMargin = 0;
                    }
                    if ((params.leftMargin + mSmallTag.getWidth()) > mScreenWidth - 1) {
                        params.leftMargin = mScreenWidth - mSmallTag.getWidth();
                    }
                    if (params.topMargin < 1) {
                        params.topMargin = 0;
                    }
                    if ((params.topMargin + mSmallTag.getHeight()) > mMainLayout.getHeight()) {
                        params.topMargin = mMainLayout.getHeight() - mSmallTag.getHeight();
                    }
                    
                    mSmallTag.setLayoutParams(params);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    isTagTouched = false;
                    break;
                }
            }
            // Returning true on every event, ACTION_DOWN included, makes this view receive the
            // rest of the gesture.
            return true;
        }
    };
    
    private void prepare() {
        // Banner and logo data are requested only when the banner is empty, while page 1 of the
        // current list is always requested.
        if (mIsNeedSetData) qeryTypeInfo();
        queryMainBoardList(1);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list tap opens the works play screen with the item's work id; positions with
                // no item are ignored.
                if (mHomeNewAdapter.getItem(position) != null) {
                    MainBoardInfo info = mHomeNewAdapter.getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_works_id", info.m_workId);
                    Home.getInstance(mAct).startWorksPlayActivity(mAct, bundle);
                }
            }
        });
        
    }
    
    /* 查询主页消息 */
    public void queryUserMessages() {
        // Sent only for a logged-in user id; the CMD_QUERY_SYSTEM_NOTIFY reply puts the first
        // notification's content into the title.
        String userID = Home.getInstance(mAct).getHomeModel().getUserId();
        if (!AppTools.isNull(userID)) {
            Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY, userID, this);
        }
    }
    
    public void refreshTitleString(String title) {
        if (mTitleName != null) {
            // Null or empty titles are ignored, keeping the current text.
            if (!AppTools.isNull(title)) mTitleName.setText(title);
        }
    }
    
    /* 查询主要图片和tag */
    private void qeryTypeInfo() {
        // Both replies come back to onFHttpRespondContent, as CMD_QUERY_HOME_RECOMMEND and
        // CMD_QUERY_BOARD_LOGO_LIST, in either order; the daily-star image needs data from both.
        String userID = Home.getInstance(mAct).getHomeModel().getUserId();
        Home.getInstance(mAct).getHomeInterface().queryHomeRecommendInfo(mAct, userID, this);
        Home.getInstance(mAct).getHomeInterface().queryBoardLogoList(mAct, userID, this);
    }
    
    private void queryMainBoardList(int pageCode) {
        // For either list, cached JSON is shown at once and the progress bar hidden, then the
        // network request is always sent; its reply replaces the list and overwrites the cache.
        if (m_currentFlag.equals(S_NEW)) {
            String content = JsonLocalCache.getInstance().getData("home_new");
            if (!AppTools.isNull(content)) {
                parseWorksData(content, false);
                // parseWorksData creates boardRsp if it is missing, so it is non-null here.
                refreshMainBoardList(boardRsp.m_boardList);
                ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
                if (pb != null) pb.setVisibility(View.GONE);
            }
            Home.getInstance(mAct).getHomeInterface().queryHomeNew(mAct, m_currentFlag, pageCode, 46, this);
        } else if (m_currentFlag.equals(S_HOT)) {
            String content = JsonLocalCache.getInstance().getData("home_hot");
            if (!AppTools.isNull(content)) {
                parseWorksData(content, false);
                refreshMainBoardList(boardRsp.m_boardList);
                ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
                if (pb != null) pb.setVisibility(View.GONE);
            }
            Home.getInstance(mAct).getHomeInterface().queryHomeHot(mAct, m_currentFlag, pageCode, 46, this);
        }
    }
    
    /**
     * Reuses one response object. It returns 0 and copies the page code and count on success; on a
     * parse error or a non-zero result code it shows a toast and returns -1. In this file isSearch
     * is always false.
     */
    private int parseWorksData(String content, boolean isSearch) {
        if (boardRsp == null) boardRsp = new QueryMainBoardListResponsePackage();
        int error;
        if (isSearch) {
            error = JSONParser.parseHomeSearch(content, boardRsp);
        } else {
            error = JSONParser.parse(content, boardRsp);
        }
        if (error == 0 && boardRsp.result == 0) {
            m_currentPage = boardRsp.page_code;
            m_pageCount = boardRsp.page_count;
        } else {
            Home.showTost(R.string.system_error);
            error = -1;
        }
        return error;
    }
    
    /* 刷新主要列表 */
    private void refreshMainBoardList(ArrayList<MainBoardInfo> boardList) {
        // A null list becomes an empty one so the adapter always receives a list.
        if (boardList == null) {
            boardList = new ArrayList<MainBoardInfo>();
        }
        
        // The adapter is created once with the header height; later calls only swap its list.
        if (mHomeNewAdapter == null) {
            mHomeNewAdapter = new PinnedHeaderNewAdapter(this, boardList, this);
            mHomeNewAdapter.setHeadHeight(mHeadViewHeight);
        } else {
            mHomeNewAdapter.changeBoardList(boardList);
        }
        
        // The adapter and scroll listener are attached on the first refresh only; later refreshes
        // re-measure the header so the adapter gets its current height.
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mHomeNewAdapter);
            mListView.setOnScrollListener(mHomeNewAdapter);
        } else {
            mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mHeadViewHeight = mHeadView.getMeasuredHeight();
            mHomeNewAdapter.setHeadHeight(mHeadViewHeight);
        }
        
        Home.hideProgressView();
        mListView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public ArrayList<int[]> getRestrictedSpace() {
        ArrayList<int[]> array = new ArrayList<int[]>();
        if (isTagTouched) {
            int[] yy = { 0, mScreenHeight };
            array.add(yy);
        } else {
            if (mAutoScrollView != null) {
                int[] yy = new int[2];
                int[] xy = new int[2];
                mAutoScrollView.getLocationOnScreen(xy);
                if (xy[1] - mBarHeight + mAutoScrollView.getHeight() < 0) {
                    array = null;
                } else {
                    yy[0] = Math.max(xy[1] - mBarHeight, 0);
                    yy[1] = xy[1] - mBarHeight + mAutoScrollView.getHeight();
                    array.add(yy);
                }
            }
        }
        return array;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // HOME推送 传送正确的KEY到目标界面
            case 8212: {
                // The view tag is the index into m_recommendList. Each recommend type casts m_info
                // to its own model and opens the matching screen, while site_code and site_info
                // are collected for the statistics call after the type checks.
                if ((v.getTag() != null) && (v.getTag() instanceof Integer)) {
                    if (mBannerClickHelp == null) {
                        mBannerClickHelp = new BannerClickHelp(mAct, mScreenWidth);
                    }
                    if ((mRecommendResponse != null) && (mRecommendResponse.m_recommendList != null)) {
                        HomeRecommendInfo hInfo = mRecommendResponse.m_recommendList.get((Integer) v.getTag());
                        if (hInfo != null) {
                            String site_info = "";
                            String site_code = "";
                            if (hInfo.m_recommendType == 2) {// 活动推荐轮播图，活动详情
                                PopularizeInfo act = (PopularizeInfo) hInfo.m_info;
                                // The listed module types go through the banner helper; type 6
                                // switches the menu to MV, type 7 opens the daily-star window, and
                                // any other type only records statistics with empty strings.
                                switch (act.module_type) {
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                        site_info = act.act_name;
                                        site_code = act.act_code;
                                        mBannerClickHelp.onPopularizeItemClick(v, act);
                                        break;
                                    case 6:
                                        site_info = "MV";
                                        site_code = "mv";
                                        mAct.menuChanged(R.drawable.n_menu_3);
                                        break;
                                
                                    case 7:
                                        site_info = "每日一星";
                                        site_code = "day_star";
                                        Home.getInstance(mAct).getHomeView().appShowWindow(mAct, DailyStarAct.class);
                                        break;
                                    default:break;
                                }
                            } else if (hInfo.m_recommendType == 3) {// 每日一星
                                site_info = "每日一星";
                                site_code = "day_star";
                                Home.getInstance(mAct).getHomeView().appShowWindow(mAct, DailyStarAct.class);
                            } else if (hInfo.m_recommendType == 1) {// 跳转到广告
                                site_info = "广告";
                                site_code = "ad";
                                AdRecommendInfo ad = (AdRecommendInfo) hInfo.m_info;
                                String url = ad.m_url;
                                if ((url == null) || "".equals(url)) {
                                    // 直接返回，不需要调用banner按钮响应统计
                                    break;
                                }
                                
                                // Opens the advert URL with ACTION_VIEW, leaving the handling app
                                // to the system.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else if (hInfo.m_recommendType == 4) {// 专题
                                // The special's fields are copied into a HomeSubjectInfo, which is
                                // sent to SubjectAct as the "subjectExtra" extra.
                                HomeSubjectInfo subj = new HomeSubjectInfo();
                                SpecialRecommendInfo special = (SpecialRecommendInfo) hInfo.m_info;
                                
                                subj.m_special_id = special.m_specialID;
                                subj.m_special_info = special.m_specialInfo;
                                subj.m_special_logo = special.m_specialLogo;
                                subj.m_special_name = special.m_specialName;
                                subj.m_special_type = special.mSpecialType;
                                
                                site_info = special.m_specialName;
                                site_code = "" + special.m_specialID;
                                
                                Intent intent = new Intent(mAct, SubjectAct.class);
                                intent.putExtra("subjectExtra", subj);
                                startActivity(intent);
                            } else if (hInfo.m_recommendType == 5) {// 用户
                                UserRecommendInfo user = (UserRecommendInfo) hInfo.m_info;
                                site_info = user.m_userID;
                                site_code = "";
                                
                                Bundle bundle = new Bundle();
                                bundle.putString("key_user_id", user.m_userID);
                                Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_UZoneAct.class, bundle);
                            } else if (hInfo.m_recommendType == 6) {// 歌曲播放
                                WorksRecommendInfo work = (WorksRecommendInfo) hInfo.m_info;
                                site_info = work.m_worksID;
                                site_code = "";
                                Bundle bundle = new Bundle();
                                bundle.putString("key_works_id", work.m_worksID);
                                
                                Home.getInstance(mAct).startWorksPlayActivity(mAct, bundle);
                            } else if (hInfo.m_recommendType == 7) {// 播放MV
                                MvRecommendInfo mv = (MvRecommendInfo) hInfo.m_info;
                                site_info = mv.m_mediaName;
                                site_code = mv.media_code;
                                
                                Bundle bundle = new Bundle();
                                bundle.putString("mv_name", mv.m_mediaName);
                                bundle.putString("mv_url", mv.m_mediaUrl);
                                Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_MvPlayActivity.class, bundle);
                            } else if (hInfo.m_recommendType == 8) {// mv列表
                                mAct.menuChanged(R.drawable.n_menu_3);
                                site_info = "MV";
                                site_code = "mv";
                            }
                            
                            ACKApplication app = (ACKApplication) mAct.getApplication();
                            // The reported position is 1-based, for example the third banner
                            // reports 3. Because indexOf is used, a duplicated entry reports its
                            // first position.
                            app.startAction("recommend_banner", mRecommendResponse.m_recommendList.indexOf(hInfo) + 1, site_code, site_info);
                        }
                    }
                }
                break;
            }
            // 搜索 弹出搜索框
            case R.id.iv_search: {
                Bundle b = new Bundle();
                // The search screen is opened with search type 1.
                b.putInt("key_search_type", 1);
                Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_SearchAct.class, b);
                break;
            }
            case R.id.home_bar_text: {
                mAct.menuChanged(R.drawable.n_menu_8);
                break;
            }
      
            // 最热
            case R.id.tv_options_left: {
                // Tapping the tab already selected does nothing; switching resets the page to 1,
                // restyles both tabs and reloads, which shows cached JSON first.
                if (!m_currentFlag.equals(S_HOT)) {
                    m_currentFlag = S_HOT;
                    m_currentPage = 1;
                    changeOptionsStatus();
                    queryMainBoardList(m_currentPage);
                }
                break;
            }
            // 最新
            case R.id.tv_options_right: {
                if (!m_currentFlag.equals(S_NEW)) {
                    m_currentFlag = S_NEW;
                    m_currentPage = 1;
                    changeOptionsStatus();
                    queryMainBoardList(m_currentPage);
                }
                break;
            }
            case R.id.viewflow_imgbg: 
                mAct.menuChanged(R.drawable.n_menu_5);
                
                break;
          // 点击标签框，直接隐藏自己
            case R.id.home_tag_close: {
                hideTagWindow();
                break;
            }
        
        }
    }
    
    /**
     * The selected tab gets its shaped background and new_text_color; the other becomes
     * transparent with new_text_red.
     */
    private void changeOptionsStatus() {
        TextView tvLeft = ((TextView) mMainLayout.findViewById(R.id.tv_options_left));
        TextView tvRight = ((TextView) mMainLayout.findViewById(R.id.tv_options_right));
        if (m_currentFlag.equals(S_HOT)) {
            tvLeft.setBackgroundResource(R.drawable.new_options_left);
            tvLeft.setTextColor(getResources().getColor(R.color.new_text_color));
            tvRight.setBackgroundColor(Color.TRANSPARENT);
            tvRight.setTextColor(getResources().getColor(R.color.new_text_red));
        } else {
            tvLeft.setBackgroundColor(Color.TRANSPARENT);
            tvLeft.setTextColor(getResources().getColor(R.color.new_text_red));
            tvRight.setBackgroundResource(R.drawable.new_options_right);
            tvRight.setTextColor(getResources().getColor(R.color.new_text_color));
        }
    }
    
    // 获取素材，获取图片，图片成功拉去之后，获取ui图片，在ui图片为空，或者数据为空情况下直接进行图片加载返回
    private void loadBannerImg() {
        // Rebuilds the banner source list from the recommend list. Type 2 entries and the other
        // types with a non-empty logo are added after getLV2Url, except type 3, whose logo is only
        // the daily-star background. If mLoadImg returns that bitmap at once, the composite is
        // drawn now; otherwise onFLoaded draws it when the image arrives.
        if ((mRecommendResponse != null) && (mRecommendResponse.m_recommendList.size() >= 0)) {
            if (mAutoScrollSources == null) {
                mAutoScrollSources = new ArrayList<String>();
            } else {
                mAutoScrollSources.clear();
            }
            for (HomeRecommendInfo info : mRecommendResponse.m_recommendList) {
                if (info.m_recommendType == 2) {
                    String logoUrl = info.m_logo;
                    if (!AppTools.isNull(logoUrl)) {
                        logoUrl = AppTools.getLV2Url(logoUrl, 0);
                        mAutoScrollSources.add(logoUrl);
                    }
                } else {
                    String logo = info.m_logo;
                    if (!AppTools.isNull(logo)) {
                        logo = AppTools.getLV2Url(logo, 0);
                        // 每日一星背景图，合成后再加入数据源
                        if (info.m_recommendType == 3) {
                            mDailyStarBgLog = logo;
                            mDailyStarBg = mLoadImg.load(logo, logo, 0, 0, this);
                            if (mDailyStarBg != null) getDialyStarBitmap();
                            
                        } else {
                            mAutoScrollSources.add(logo);
                        }
                    }
                }
            }
            // 考虑一种情况，可能刚进来，滚动条还没有初始化完毕，就获取了素材和图片了，再者就是每日一星的互相等待，这里处理
            if ((mAutoScrollView != null)) {
                // Data is pushed only after both replies are in. If both daily-star URLs are
                // known, it waits until the composite path exists; otherwise the plain list is
                // pushed.
                if (mIsDialyIconBack && mIsDialyBgBack) {
                    if (!AppTools.isNull(mDailyStarBgLog) && !AppTools.isNull(mDailyStarLog)) {
                        // 每日一星图片已合成时才设置
                        if (!AppTools.isNull(mComplexStarLogo)) {
                            setAutoScorllViewData();
                        }
                    } else {
                        setAutoScorllViewData();
                    }
                }
            }
        }
    }
    
    // 合成每日一星图片并加入数据源，成功返回true
    private boolean getDialyStarBitmap() {
        // Needs both URLs and both bitmaps; otherwise it returns false and a later call, from a
        // reply or from onFLoaded, finishes the work.
        if (!AppTools.isNull(mDailyStarLog) && !AppTools.isNull(mDailyStarBgLog)) {
            if ((mDailyStarBg != null) && (mDailyStarIcon != null)) {
                mComplexStarLogo = complexDialyStarLogo();
                
                if (mComplexStarLogo != null) {
                    // 缓存中已有相同的合成图片时不再重新合成
                    if (!mComplexStarLogo.equals(AppTools.getDayStarLogoFromCache())) {
                        // The canvas matches the banner size, screen width by width*24/45, in
                        // RGB_565.
                        Bitmap newBitmap = Bitmap.createBitmap(mScreenWidth, mScreenWidth * 24 / 45, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(newBitmap);
                        Matrix matrix = new Matrix();
                        // 正方形ic 的 dip 计算
                        int needWidth = mScreenWidth * 24 / 45;
                        // The icon is cropped to a square (height = min of width and height) and
                        // scaled so its width becomes needWidth. For example, a 720 px screen
                        // gives needWidth 384, and a 128x160 icon is cropped to 128x128 and scaled
                        // by 3.0 to 384x384.
                        float scaleWidth = ((float) needWidth) / mDailyStarIcon.getWidth();
                        matrix.postScale(scaleWidth, scaleWidth);
                        Bitmap star = Bitmap.createBitmap(mDailyStarIcon, 0, 0, mDailyStarIcon.getWidth(), Math.min(mDailyStarIcon.getWidth(), mDailyStarIcon.getHeight()), matrix, true);
                        
                        int bgWidth = mDailyStarBg.getWidth();
                        int bgHeight = mDailyStarBg.getHeight();
                        
                        // 这里要避免除数为零的情况
                        
                        scaleWidth = bgWidth != 0 ? ((float) mScreenWidth) / bgWidth : ((float) mScreenWidth) / 720;
                        matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleWidth);
                        Bitmap starBg = Bitmap.createBitmap(mDailyStarBg, 0, 0, bgWidth != 0 ? bgWidth : mScreenWidth, bgHeight != 0 ? bgHeight : needWidth, matrix, true);
                        canvas.drawBitmap(starBg, 0, 0, null);
                        // The icon is drawn at the right edge, at x = screen width minus icon
                        // width, for example 720 - 384 = 336.
                        canvas.drawBitmap(star, mScreenWidth - star.getWidth(), 0, null);
                        canvas.save(Canvas.ALL_SAVE_FLAG);
                        canvas.restore();
                        
                        // 保存到缓存
                        AppTools.saveDayStarToFlieCache(mComplexStarLogo, newBitmap);
                    }
                    // The contains check keeps the path from being added twice when both image
                    // callbacks succeed in composing.
                    if (!mAutoScrollSources.contains(mComplexStarLogo)) mAutoScrollSources.add(mComplexStarLogo);
                    return true;
                }
            }
        }
        return false;
    }
    
    // 每日一星logo组合后的地址
    private String complexDialyStarLogo() {
        // The md5 of the background URL followed by the icon URL names the file, so the same pair
        // always maps to the same cache path, and an equal cached path skips redrawing. It returns
        // null if either URL is missing.
        String result = null;
        if (!AppTools.isNull(mDailyStarLog) && !AppTools.isNull(mDailyStarBgLog)) {
            String md5 = CommonTools.md5(mDailyStarBgLog + mDailyStarLog);
            result = AsyncLoadImage.getURLCacheFullFileName(md5) + ".jpg";
        }
        return result;
    }
    
    // 解析轮播图数据
    private int parseRecommend(String content) {
        // One response object is reused. It returns 0 on success, or shows a toast and returns -1
        // on a parse error or non-zero result.
        if (mRecommendResponse == null) {
            mRecommendResponse = new HomeRecommedResonpse();
        }
        int error = JSONParser.parse(content, mRecommendResponse);
        if (error != 0 || mRecommendResponse.result != 0) {
            Home.showTost(R.string.system_error);
            error = -1;
        }
        return error;
    }
    
    private void setVisible(View view, int visibility) {
        // Acts only on a non-null view whose visibility differs from the request; the fade-in
        // animation is loaded once into mAnimationIn, and only VISIBLE changes the view.
        if ((view != null) && (view.getVisibility() != visibility)) {
            if (mAnimationIn == null) {
                mAnimationIn = AnimationUtils.loadAnimation(mAct, R.anim.alpha_in_home);
            }
            if (visibility == View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onFLoaded(Bitmap bitmap, Object tag) {
        // String tags are daily-star image keys: the icon is tagged with mDailyStarLog and the
        // background with mDailyStarBgLog, and both checks run, so one bitmap fills whichever
        // field matches. Other tags identify list item views.
        if (tag != null) {
            if (tag instanceof String) {
                if (!AppTools.isNull(mDailyStarLog) && ((String) tag).equals(mDailyStarLog)) {
                    mDailyStarIcon = bitmap;
                    boolean isSuccess = getDialyStarBitmap();
                    if (isSuccess) {
                        if (mAutoScrollView != null) setAutoScorllViewData();
                    }
                }
                if (!AppTools.isNull(mDailyStarBgLog) && ((String) tag).equals(mDailyStarBgLog)) {
                    mDailyStarBg = bitmap;
                    boolean isSuccess = getDialyStarBitmap();
                    if (isSuccess) {
                        if (mAutoScrollView != null) setAutoScorllViewData();
                    }
                }
            } else {
                // 列表项图片
                View v = mListView.findViewWithTag(tag);
                View child = null;
                View tagImage = null;
                // For a FrameLayout item, child 1 receives the loaded image and child 2 is an
                // overlay image that is shown with it.
                if (v instanceof FrameLayout) {
                    FrameLayout frame = (FrameLayout) mListView.findViewWithTag(tag);
                    if (frame != null) {
                        child = (ImageView) frame.getChildAt(1);
                        tagImage = (ImageView) frame.getChildAt(2);
                    }
                } else if (v instanceof ImageView) {
                    child = v;
                }
                if (child != null) {
                    if (child instanceof ImageView) {
                        setVisible(child, View.VISIBLE);
                        ((ImageView) child).setImageBitmap(bitmap);
                        if (tagImage != null) setVisible(tagImage, View.VISIBLE);
                    }
                }
            }
        }
    }
    
    @Override
    public void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        // The progress bar is hidden for every reply, before the command id is checked.
        ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
        if (pb != null) pb.setVisibility(View.GONE);
        
        if (what == KalaOKProtocol.CMD_NEW_HOME) {
            int error = parseWorksData(content, false);
            if (error == 0) {
                // The cache is written only after a successful parse, so failed replies never
                // replace the stored list.
                JsonLocalCache.getInstance().addData("home_new", content);
                refreshMainBoardList(boardRsp.m_boardList);
            }
        } else if (what == KalaOKProtocol.CMD_HOT_HOME) {
            MusicControllerServices service = MusicControllerServices.getInstance();
            if (service != null) {
                // The outside-touch listener is attached again here, in case the service did not
                // exist when the view was created.
                mListView.setOnTouchListener(service.getOutSideTouch());
            }
            int error = parseWorksData(content, false);
            if (error == 0) {
                JsonLocalCache.getInstance().addData("home_hot", content);
                refreshMainBoardList(boardRsp.m_boardList);
            }
        } else if (what == KalaOKProtocol.CMD_UNREAD_HOME) {
            // 不做处理
        } else if (what == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT) {
            // 不做处理
        } else if (what == KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY) {
            QueryNotifyResponsePackage value = new QueryNotifyResponsePackage();
            int error = JSONParser.parse(content, value);
            if (error == 0 && value.result == 0) {
                String titleName = "";
                // With no notifications, the title is set to an empty string.
                if (value.m_notify_list.size() > 0) {
                    titleName = value.m_notify_list.get(0).m_content;
                }
                mTitleName.setText(titleName);
            }
        } else if (what == KalaOKProtocol.CMD_QUERY_BOARD_LOGO_LIST)// 获得每日一星的logo
        {
            // Set before parsing, so a failed reply still counts as arrived and lets the banner be
            // built without a star icon.
            mIsDialyIconBack = true;
            
            QueryBoardLogoListResponsePackage rsp = new QueryBoardLogoListResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
                for (BoardLogo logo : rsp.m_boardList) {
                    // If several entries have the "star_day" type, the last one wins.
                    if ("star_day".equals(logo.m_type)) mDailyStarLog = logo.m_logo;
                }
                // 加载每日一星的Logo，防止地址为空的情况
                if (!AppTools.isNull(mDailyStarLog)) {
                    // The icon is fetched from the getTagImageUrl form of the URL but tagged with
                    // the raw mDailyStarLog, which is what onFLoaded matches against.
                    mDailyStarIcon = mLoadImg.load(AppTools.getTagImageUrl(mDailyStarLog, 1), mDailyStarLog, 0, 0, this);
                    if (mDailyStarIcon != null) {
                        boolean isSuccess = getDialyStarBitmap();
                        if (isSuccess) {
                            if (mAutoScrollView != null) setAutoScorllViewData();
                        }
                    }
                }
            }
            // If the banner reply came first, the banner is built here; otherwise the banner
            // branch builds it once its data arrives.
            if (mIsDialyBgBack && (mRecommendResponse != null) && (mRecommendResponse.m_recommendList != null) && (mRecommendResponse.m_recommendList.size() > 0)) {
                loadBannerImg();
            }
        } else if (what == KalaOKProtocol.CMD_QUERY_HOME_RECOMMEND) {// 轮播图
            // Set before parsing, so a failed banner reply still lets a later board-logo reply go
            // ahead.
            mIsDialyBgBack = true;
            int error = parseRecommend(content);
            if (error == 0) {
                if ((mRecommendResponse.m_recommendList != null) && (mRecommendResponse.m_recommendList.size() > 0)) {
                    loadBannerImg();
                }
            }
        
        } else if (what == KalaOKProtocol.CMD_HOME_TAG)
        {
            // A new tag object is parsed for each reply; showTagWindow checks the shown flag again
            // before displaying.
            mTagInfo = new HomeTagInfo();
            
            int error = JSONParser.parse(content, mTagInfo);
            if (error == 0 && mTagInfo.result == 0) {
                showTagWindow();
            }
        }
    }
    
    @Override
    public void onFException(int what, Exception e, Object tag) {
        // Only the progress bar is handled; no reply flags are set, so an empty banner stays empty
        // until a later resume requests its data again.
        ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
    }
    
    private void showTagWindow() {
        // The static flag is set before filling the text, so the popup appears at most once per
        // process. A rank above 99999 shows as "99999+", for example 123456 gives "99999+" while
        // 42 gives "42".
        if ((mTagInfo != null) && (!ACKApplication.isShowTag)) {
            ACKApplication.isShowTag = true;
            TextView mLevel = (TextView) mSmallTag.findViewById(R.id.home_tag_level);
            TextView mKG = (TextView) mSmallTag.findViewById(R.id.home_tag_K);
            TextView mTopList = (TextView) mSmallTag.findViewById(R.id.home_tag_top);
            TextView mNewList = (TextView) mSmallTag.findViewById(R.id.home_tag_new);
            String s = mTagInfo.rank_no > 99999 ? "99999+" : mTagInfo.rank_no + "";
            mLevel.setText(Html.fromHtml("<a>您当前为</a>" + "<h6><font color=\"#f0454f\">" + mTagInfo.grade_name + "</h6>" + "<a>称号</a>"));
            mKG.setText(Html.fromHtml("<a>K歌达人榜：</a><a><font color=\"#f0454f\">" + s + "</a>"));
            mTopList.setText(Html.fromHtml("<a>最高作品排名：</a><a><font color=\"#f0454f\">" + mTagInfo.high_rank + "</a>"));
            mNewList.setText(Html.fromHtml("<a>最新作品排名：</a><a><font color=\"#f0454f\">" + mTagInfo.new_rank + "</a>"));
            mSmallTag.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideTagWindow() {
        // Null-checked because it is also called from onResume.
        if (mSmallTag != null) mSmallTag.setVisibility(View.GONE);
    }
}
