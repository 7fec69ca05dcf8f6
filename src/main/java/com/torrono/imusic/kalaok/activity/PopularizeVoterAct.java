/*
 * Shows a paged, searchable list of contest players with a vote button on each row, built on
 * PopularizeMainAct's layout hooks. initData reads the zone and banner info from the Intent and
 * sends two requests: the activity info (CMD_POPULARIZE_ENTRIES) and page 1 of the player list.
 * onHttpRespondContent handles the replies. It fills the header synopsis from the activity info,
 * turns player JSON into VoterInfo rows for the adapter, and bumps a row's count after a
 * successful vote. onScroll pulls the next page while mPageCode is below mPageCount, and isLoaded
 * blocks duplicate requests. mOrderStatus records search mode, which the back key leaves before
 * closing the screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.PopularizeVoterAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QueryPopularizeHome;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.VoterInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularizeVoterAct extends PopularizeMainAct
{

    /**
     * Rows per page, sent as page_row in both the player-list and activity-info requests.
     */
    public static final int PAGE_ROW = 20;

    public static final int REQUEST_CODE = 21;
    /**
     * Intent extra key for the zone info; PopularizeZoonAct uses this same key when it launches
     * activities with a chosen zone.
     */
    public static final String POPULARIZE_HOME_EXTRA = "PopularizeZoonInfo";
    
    // 搜索的状态
    public static final int SEARCH = -1;
    
    // 投票降序
    public static final int POLL_DOWN = 1;
    // 投票升序
    public static final int POLL_UP = 2;
    // 时间降序
    public static final int TIME_DOWN = 3;
    // 时间升序 
    public static final int TIME_UP = 4;

    /**
     * Synopsis text inside the list header, filled once by initSynopsis.
     */
    private TextView mSynopsisTV;

    /**
     * "Loading" footer shown while the next page is fetched; setListViewFooterVisible adds and
     * removes it.
     */
    private LinearLayout mListviewFooter;
    private LinearLayout mListHeader;

    private PopularizeVoterAdapter mAdapter;

    // 赛区信息
    private PopularizeActZoonInfo mZoonInfo;
    // 直接从banner图跳入的信息
    private PopularizeInfo mPopuInfo;

    // 当前页码
    private int mPageCode;
    // 页码数
    private int mPageCount;

    // 读取图片的工具类
    private AsyncLoadImage mLoad;
    // 用于记录上一次点击ListItem的位置
    private int mHoldPosition;

    /**
     * Row holder of the last vote button pressed; the vote reply writes the new count straight
     * into its mTvVotes.
     */
    private PopularizeVoterAdapter.ViewHolder mHolder;

    // 列表的状态(投票排序或搜索)
    private int mOrderStatus = POLL_DOWN;
    // 活动的一些信息
    private QueryPopularizeHome mQPopularizeWorks;

    /**
     * True when no zone extra was passed; the title then comes from mPopuInfo instead of
     * mZoonInfo.
     */
    private boolean isSingleZoon;

    /** 搜索栏的监听器 */
    private TextWatcher mSearchWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        // 检测到有输入就把搜索按钮显示出来
        @Override
        public void afterTextChanged(Editable s)
        {
            Button btn = (Button) mTopContainer.findViewById(R.id.btn_search);
            // An empty box hides the search button and any text shows it; onClick still rejects a
            // blank query.
            if (s.length() == 0)
            {
                btn.setVisibility(View.GONE);
            }
            else
            {
                btn.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void initData()
    {
        super.initData();
        Intent intent = getIntent();
        // May be null; that case is treated as a single-zone activity.
        mZoonInfo = (PopularizeActZoonInfo) intent.getSerializableExtra(POPULARIZE_HOME_EXTRA);
        // Must be present: queryPopularizeWorks and the single-zone title both dereference
        // mPopuInfo without a null check.
        mPopuInfo = (PopularizeInfo) getIntent().getSerializableExtra("PopularizeInfo");
        isSingleZoon = false;
        // 没有赛区信息即只存在一个赛区
        if (mZoonInfo == null)
        {
            isSingleZoon = true;
        }
        mLoad = AsyncLoadImage.getAysncLoadImageInstance(mSelf);
        // Must be set before queryPopularizeWorks, which sends mSearchKey as the request's
        // condition.
        mSearchKey = "";
        // 通过赛区的活动信息来取配置信息
        queryPopularizeWorks(false, 1, true);
        // 搜索投票人
        queryVoterList(1, false);
    }

    // 搜索关键字
    private String mSearchKey;

    @Override
    protected void addTop()
    {
        super.addTop();
        // 隐藏排序选项
        mTopContainer.findViewById(R.id.layout_options).setVisibility(View.GONE);
        // 添加搜索监听器
        mSearchEdit.addTextChangedListener(mSearchWatcher);
        // 先让焦点失效
        mSearchEdit.clearFocus();
    }

    @Override
    protected void addTitle()
    {
        super.addTitle();
        if (!isSingleZoon)
        {
            // mZoonInfo is non-null on this branch, because isSingleZoon is only false when the
            // extra was found.
            setTitleName(mZoonInfo.zone_name, -1);
        }
        else
        {
            setTitleName(mPopuInfo.act_name, -1);
        }
        // The back arrow goes through onClick to onBackPressed, so a search is cleared before the
        // screen closes.
        mTitleLayout.findViewById(R.id.popularize_title_back).setOnClickListener(this);
        // 隐藏切换赛区
        mTitleLayout.findViewById(R.id.popularize_title_btn_right).setVisibility(View.GONE);
    }

    @Override
    protected void addCentre()
    {
        super.addCentre();
        // listview的脚部
        mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(
                R.layout.layout_listview_foot_waiting, null);
        // Footer views inside a ListView need AbsListView layout params.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        mListviewFooter.setLayoutParams(params);
        // 添加脚部
        mListView.addFooterView(mListviewFooter);
        mListView.setBackgroundColor(Color.WHITE);
        // 列表的顶部布局
        mListHeader = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.n_hd_listtop, null);
        // 添加headers
        mListView.addHeaderView(mListHeader);
        // 设置标记为第0项也方便查找 
        mListView.setTag(mListHeader);
        // Covers the case where addCentre runs while mLoad is still unset.
        if (mLoad == null)
        {
            mLoad = AsyncLoadImage.getAysncLoadImageInstance(mSelf);
        }
        // Starts with no data; refreshList fills it when the first player page arrives.
        mAdapter = new PopularizeVoterAdapter(mSelf, null, mLoad, this, this);
        mListView.setAdapter(mAdapter);
        // 简介
        mSynopsisTV = (TextView) mListHeader.findViewById(R.id.popularize_home_synopsis);
        // 点击“详情”查看详情
        mListHeader.findViewById(R.id.popularize_home_synopsis_link).setOnClickListener(this);
    }

    @Override
    protected void addBottom()
    {
        super.addBottom();
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        switch (v.getId())
        {
        // 搜索
        case R.id.btn_search:
            // Trimmed, so input that is only whitespace counts as empty.
            String search = mSearchEdit.getText().toString().trim();
            if (search.equals(""))
            {
                Toast.makeText(mSelf, "输入不能为空", 300).show();
            }
            else
            {
                // 标示改成搜索
                mOrderStatus = SEARCH;
                Home.showProgressView(mSelf);
                mSearchKey = search;
                // queryVoterList reads mSearchKey in search mode, so the key has to be assigned
                // first.
                queryVoterList(1, true);
                //搜索出来的结果时没排序的
                RadioButton btn = (RadioButton) mTopContainer.findViewById(R.id.n_options_line);
                // Checks the "line" option so the top bar does not show a sort order for unsorted
                // results.
                btn.setChecked(true);
            }
            // 按钮点击一下就隐藏软件盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Runs whether or not the query was accepted.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            break;
        // 点击详情跳转到动作详情
        case R.id.popularize_home_synopsis_link:
            // mQPopularizeWorks stays null until the activity-info reply parses, so the link does
            // nothing before then.
            if (mQPopularizeWorks != null && mQPopularizeWorks.mZoonInfo != null)
            {
                intent.setClass(mSelf, PopularizeDetailsAct.class);
                intent.putExtra("details_url",
                        mQPopularizeWorks.mZoonInfo.rule_url);
                startActivity(intent);
            }
            break;
        // 标题栏返回键
        case R.id.popularize_title_back:
            onBackPressed();
            break;
        // 投票
        case R.id.btn_vote:
            // Each vote button carries its row's ViewHolder as its tag.
            if (v.getTag() != null && v.getTag() instanceof PopularizeVoterAdapter.ViewHolder)
            {
                mHolder = (PopularizeVoterAdapter.ViewHolder) v.getTag();
                // Position and holder are kept in fields because the vote reply, which arrives
                // later, uses them to update the row.
                mHoldPosition = mHolder.position;
                if (mAdapter != null)
                {
                    VoterInfo info = mAdapter.getItem(mHoldPosition);
                    if (info != null)
                    {
                        // The row's phone id is sent as the voter id.
                        voterVote(info.getmPhoneID());
                    }
                }
            }
            break;
        default:
            break;
        }
    };

    /** 
     * 获得投票人
     * @param page_code 页码序号
     * @param isSearch 是否按关键字搜索
     */
    private void queryVoterList(int page_code, boolean isSearch)
    {
        String searchKey = "";
        // Search mode reuses the stored key; otherwise the mode returns to POLL_DOWN and the key
        // is cleared. Paging in onScroll passes mOrderStatus == SEARCH, so a search stays a search
        // across pages.
        if (isSearch)
        {
            mOrderStatus = SEARCH;
            searchKey = mSearchKey;
        }
        else
        {
            mOrderStatus = POLL_DOWN;
            mSearchKey = "";
        }
        // Set before the reply arrives; onException decrements it if a paged load fails.
        mPageCode = page_code;
        // The reply comes back through onHttpRespondContent as CMD_QUERY_VOTER_LIST.
        Home.getInstance(mSelf).getHomeInterface().queryVoterList(mSelf, "", "", "", searchKey,
                page_code, PAGE_ROW, this);
    }

    private void voterVote(String voterID)
    {
        // With no user id the vote is silently skipped and no progress view is shown.
        String userID = Home.getInstance(mSelf).getHomeModel().getUserId();
        if (userID != null)
        {
            Home.showProgressView(mSelf);
            // The reply is handled under CMD_VOTER_VOTE.
            Home.getInstance(mSelf).getHomeInterface().voterVote(mSelf, "", userID, voterID, "mobile", this);
        }
    }

    /**
     * 获取赛事的信息
     * @param isOrder 是否排序();
     * @param page_code 页码序号
     * @param showDilog 是否显示等待框
     */
    private void queryPopularizeWorks(boolean isOrder, int page_code, boolean showDilog)
    {
        if(showDilog)
        {
            Home.showProgressView(mSelf);
        }
        String userID = Home.getInstance(this).getHomeModel().getUserId();
        PopularizeRequest pr = new PopularizeRequest();
        pr.user_id = userID;
        // Activity, zone and board settings all come from the banner info, not from mZoonInfo.
        pr.activity_code = mPopuInfo.act_code;
        pr.zone_make = mPopuInfo.zone_make;
        pr.condition = mSearchKey;
        pr.page_code = page_code;
        pr.page_row = PAGE_ROW;
        // Always POLL_DOWN; the reply's order_type is later compared with mOrderStatus before the
        // synopsis is shown.
        pr.order_type = POLL_DOWN;
        pr.zone_code = mPopuInfo.zone_code;
        pr.board_order_type = mPopuInfo.board_order_type;
        // The reply is dispatched to onHttpRespondContent as CMD_POPULARIZE_ENTRIES.
        Home.getInstance(this).getHomeInterface().queryPopuWorks(mSelf, pr, mSelf, KalaOKProtocol.CMD_POPULARIZE_ENTRIES);
    }
    
    /**
     * Lets initSynopsis run only once, however many activity-info replies arrive.
     */
    private boolean firstInit = true;
    
    private void initSynopsis()
    {
        if (mQPopularizeWorks.mZoonInfo != null)
        {
            mSynopsisTV.setText(mQPopularizeWorks.mZoonInfo.activity_infos);
        }
        // Hides the title's right button when there is no user info or when if_allow_sing_up is 1.
        if (mQPopularizeWorks.mUserInfo == null || mQPopularizeWorks.if_allow_sing_up == 1)
        {
            setTitleBtnRight(View.GONE, -1);
        }
    }

    private boolean isLoaded = false;

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
    {
        switch (what)
        {
        case KalaOKProtocol.CMD_POPULARIZE_ENTRIES:
            Home.hideProgressView();
            isLoaded = false;
            // parsePopuWork replaces mQPopularizeWorks on every reply, even one that fails.
            int ret = parsePopuWork(content);
            if(ret == 0)
            {
                // 只在第一次与当前状态一致时初始化简介
                if(mQPopularizeWorks.order_type == mOrderStatus && firstInit)
                {
                    // Cleared before initSynopsis so later replies do not reset the synopsis. If
                    // the order-type check fails, firstInit stays true and a later reply can still
                    // show it.
                    firstInit = false;
                    initSynopsis();
                }
            }
            break;
        // 获取投票人信息
        case KalaOKProtocol.CMD_QUERY_VOTER_LIST:
            Home.hideProgressView();
            // Cleared so onScroll may request the next page, even if parsing fails below.
            isLoaded = false;
            try
            {
                JSONObject temp = new JSONObject(content);
                // optInt returns 0 when "result" is missing, so a reply without that key is
                // treated as success.
                int result = temp.optInt("result");
                String showText = "";
                switch (result)
                {
                case 0:
                    // The server's page number replaces the local one; refreshList uses it to
                    // choose between replacing and appending.
                    mPageCode = temp.optInt("page_code");
                    mPageCount = temp.optInt("page_count");
                    JSONArray jArray = temp.optJSONArray("player_info");
                    // Stays null when there is no player_info array, and null is passed on to
                    // refreshList.
                    ArrayList<VoterInfo> list = null;
                    VoterInfo info;
                    if (jArray != null)
                    {
                        list = new ArrayList<VoterInfo>();
                        for (int i = 0, length = jArray.length(); i < length; i++)
                        {
                            JSONObject object = jArray.optJSONObject(i);
                            // Entries that are not JSON objects are skipped.
                            if (object != null)
                            {
                                info = new VoterInfo();
                                info.setmCity(object.optString("cityName"));
                                info.setmEventID(object.optString("eventId"));
                                info.setmPhoneID((object.optString("phoneId")));
                                info.setmPlayerDes(object.optString("playerDesc"));
                                info.setmPlayerName(object.optString("playerName"));
                                info.setmPlayerPicture(object.optString("playerPicture"));
                                info.setmProvince(object.optString("provinceName"));
                                info.setmRank(object.optInt("rank"));
                                info.setmVote(object.optInt("voteNum"));
                                list.add(info);
                            }
                        }
                    }
                    // 刷新页面
                    refreshList(list);
                    break;
                default:
                    showText = "系统君很累，稍后再试喔~~";
                    Toast.makeText(mSelf, showText, 300).show();
                    break;
                }
            }
            catch (JSONException e)
            {
                // On malformed JSON the progress view is already hidden and the list is left as it
                // was.
                e.printStackTrace();
            }
            break;
        // 投票的回调
        case KalaOKProtocol.CMD_VOTER_VOTE:
            Home.hideProgressView();
            try
            {
                int result = new JSONObject(content).optInt("result");
                String showText = "";
                switch (result)
                {
                case 0:
                    showText = "投票成功！";
                    Toast.makeText(mSelf, showText, 300).show();
                    
                    VoterInfo info;
                    if (mAdapter != null)
                    {
                        // 数量加1
                        info = mAdapter.getItem(mHoldPosition);
                        if (info != null)
                        {
                            // The count is read before addVoterVotes, so the row shows old + 1 and
                            // the increment is not applied twice. For example, 12 votes show as
                            // "13票", then the adapter's copy is raised by 1.
                            mHolder.mTvVotes.setText((info.getmVote() + 1) + "票");
                        }
                        mAdapter.addVoterVotes(mHoldPosition, 1);
                    }
                    break;
                // Result codes 1 and 2 are known refusals; any other non-zero code gets the
                // generic failure message.
                case 1:
                    showText = "目标选手异常";
                    Toast.makeText(mSelf, showText, 300).show();
                    break;
                case 2:
                    showText = "天已对该选手投票";
                    Toast.makeText(mSelf, showText, 300).show();
                    break;
                default:
                    showText = "投票失败，请稍后再试~~";
                    Toast.makeText(mSelf, showText, 300).show();
                    break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onException(int what, Exception exception, Object tag)
    {
        super.onException(what, exception, tag);
        // Only a failed paged load (isLoaded set by onScroll) is rolled back. For example, a
        // failing request for page 3 puts mPageCode back to 2, so the next scroll to the end asks
        // for page 3 again.
        if (what == KalaOKProtocol.CMD_QUERY_VOTER_LIST && isLoaded)
        {
            isLoaded = false;
            mPageCode = mPageCode - 1;
            setListViewFooterVisible(View.GONE);
        }
    }

    /**
     * 刷新列表
     * @param voterList 获取后台传输回来的信息
     */
    private void refreshList(ArrayList<VoterInfo> voterList)
    {
        // Page 1, from the first load, a new search or a reset, replaces the rows; later pages are
        // appended.
        if (mPageCode == 1)
        {
            if (mAdapter == null)
            {
                // Also passes mSelf here, where addCentre passes this.
                mAdapter = new PopularizeVoterAdapter(mSelf, voterList, mLoad, mSelf, this);
                mListView.setAdapter(mAdapter);
            }
            else
            {
                mAdapter.clearData();
                mAdapter.setData(voterList);
            }
        }
        else
        {
            if (mAdapter == null)
            {
                mAdapter = new PopularizeVoterAdapter(mSelf, voterList, mLoad, mSelf, this);
                mListView.setAdapter(mAdapter);
            }
            else
            {
                mAdapter.addData(voterList);
            }
        }
        mListView.setVisibility(View.VISIBLE);
        // The loading footer is removed after every refresh.
        setListViewFooterVisible(View.GONE);
    }

    private int parsePopuWork(String content)
    {
        int ret = -1;
        // A fresh object each time, so no fields carry over from an earlier reply.
        mQPopularizeWorks = new QueryPopularizeHome();
        ret = JSONParser.parse(content, mQPopularizeWorks);
        // Success needs both a clean parse and a server result of 0; anything else shows the
        // system_error toast and returns -1.
        if (ret == 0 && mQPopularizeWorks.result == 0)
        {
            ret = 0;
        }
        else
        {
            ret = -1;
            Home.showTost(com.torrono.imusic.kalaok.R.string.system_error);
        }
        return ret;
    }

    /**
     * 加载图片的回调
     */
    @Override
    public void onLoaded(Bitmap bitmap, Object tag)
    {
        // 显示为圆形图片
        View image = mListView.findViewWithTag(tag);
        // Images are matched by tag; if the row has scrolled away or been reused, no view is found
        // and the bitmap is dropped.
        if (image != null)
        {
            if (image instanceof ImageView)
            {
                ((ImageView) image).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(
                        R.dimen.small)));
            }
        }
    }

    /**
     * Listview的滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (mListView != null && mListView.getAdapter() != null)
        {
            // Keeps the pinned header in step with the first visible row.
            if (view instanceof PinnedHeaderListView)
            {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }

            // No paging while the adapter is empty.
            if (mAdapter != null && mAdapter.getCount() != 0)
            {
                // 最后一条数据是否被显示
                if (firstVisibleItem + visibleItemCount >= totalItemCount)
                {
                    // 如果没有达到最后一页数据,那么会多拉一页,并且页码不能超过总页数
                    if (mPageCode < mPageCount && !isLoaded)
                    {
                        // Set before the request so the many scroll callbacks that follow do not
                        // send the same page again.
                        isLoaded = true;
                        setListViewFooterVisible(View.VISIBLE);
                        // 页码加1
                        mPageCode = mPageCode + 1;
                        // 新的页码
                        queryVoterList(mPageCode, mOrderStatus == SEARCH);
                    }
                }
            }
        }
    }

    /**
     * 设置底部控件的visibility
     */
    private void setListViewFooterVisible(int visibility)
    {
        if (mListView.getAdapter() != null && mListviewFooter != null)
        {
            // The footer count makes repeated calls harmless: the footer is added only when absent
            // and removed only when it is the single footer.
            if (visibility == View.VISIBLE && mListView.getFooterViewsCount() == 0)
            {
                mListView.addFooterView(mListviewFooter);
            }
            else if (visibility == View.GONE && mListView.getFooterViewsCount() == 1)
            {
                mListView.removeFooterView(mListviewFooter);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // 已经处于搜索状态就退回到投票排序
        if (mOrderStatus == SEARCH)
        {
            // In search mode, back clears the box and reloads page 1 in vote order instead of
            // closing.
            mSearchKey = "";
            // 搜索状态置为""
            mSearchEdit.setText(mSearchKey);
            // 重新退回到第一页
            queryVoterList(1, false);
        }
        else
        {
            // After closing, if a push arrived meanwhile, the flag is cleared and the Home window
            // is shown.
            super.onBackPressed();
            if (JPushReceiver.RECEIVED)
            {
                JPushReceiver.RECEIVED = false;
                Home.getInstance(this).showWindow(this);
            }
        }
    }
}
