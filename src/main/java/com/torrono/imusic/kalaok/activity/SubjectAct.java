/*
 * Shows one subject's works as a paged list. The subject arrives as a serialized HomeSubjectInfo
 * extra, and initData asks for page 1 of 20 rows. Each reply comes back through
 * onHttpRespondContent, where parseWorksList and a merge step build one growing list that
 * refreshBoardWorksList hands to a SubjectWorksAdapter. onScroll asks for the next page at the
 * bottom, and the isEnd flag allows one request at a time until a reply or onException clears it.
 * A header with the subject's name, text and logo sits above the rows, a waiting footer sits below
 * them while a page loads, and tapping a row opens that work's player.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.SubjectWorksAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryMainBoardListResponsePackage;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

import org.apache.http.Header;

public class SubjectAct extends PopularizeMainAct {

    /**
     * Intent extra key under which callers put the HomeSubjectInfo that initData reads.
     */
    public static final String SUBJECT_EXTRA = "subjectExtra";
    /**
     * Rows asked for per page in each querySubject call.
     */
    private static final int PAGERAW = 20;
    private HomeSubjectInfo mHomeSubjectInfo;
    private LinearLayout mListviewFooter;
    private FrameLayout mListviewHeader;
    /**
     * Latest parsed response; its page_code drives paging and, after merging, its m_boardList
     * holds every row loaded so far.
     */
    private QueryMainBoardListResponsePackage m_boardWorksRsp;
    /**
     * Previous response, kept by parseWorksList so that a failed parse can restore it and a new
     * page can be appended to its list.
     */
    private QueryMainBoardListResponsePackage m_boardWorksRsp_cache;
    private SubjectWorksAdapter mAdapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // Skip the header row when present
            if (mListView.getAdapter() != null && mListviewHeader != null
                    && mListView.getHeaderViewsCount() == 1) {
                // ListView positions count the header, so the first work is at position 1 and
                // becomes index 0; a tap on the header itself gives -1 and is ignored.
                position--;
                if (position < 0) {
                    return;
                }
            }
            // Ignores taps past the loaded data, such as the footer or position 20 when only 20
            // works are loaded.
            if (null == m_boardWorksRsp || null == m_boardWorksRsp.m_boardList
                    || m_boardWorksRsp.m_boardList.size() - 1 < position) {
                return;
            }
            final MainBoardInfo info = m_boardWorksRsp.m_boardList.get(position);

            Bundle bundle = new Bundle();
            bundle.putString("key_user_id", info.m_authorId);
            bundle.putString("key_works_id", info.m_workId);
            bundle.putString("key_media_code", info.m_mediaCode);
            bundle.putString("key_works_media_url", info.m_worksUrl);
            // The tapped work's author, id, media code and URL go to the play screen under these
            // keys.
            Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);

            // Bumps the count shown in the tapped row by one, on screen only, e.g. "12" becomes
            // "13"; the text must parse as an integer.
            if (null != view.getTag() && view.getTag() instanceof SubjectWorksAdapter.ViewHolder) {
                SubjectWorksAdapter.ViewHolder holder = (SubjectWorksAdapter.ViewHolder) view.getTag();
                String strCount = holder.count.getText().toString();
                int count = Integer.parseInt(strCount);
                count++;
                holder.count.setText(String.valueOf(count));
            }

        }
    };
    /**
     * True while a next-page request is outstanding so onScroll does not send it again; a subject
     * reply or exception clears it.
     */
    private boolean isEnd = false;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mHomeSubjectInfo = (HomeSubjectInfo) intent.getSerializableExtra(SUBJECT_EXTRA);

        // Without the extra no request is made and the list stays empty.
        if (mHomeSubjectInfo != null) {
            CommonUI.showProgressView(mSelf);
            Home.getInstance(this).getHomeInterface().querySubject(mSelf, mHomeSubjectInfo.m_special_id, 1, PAGERAW, mSelf);
        }
    }

    @Override
    protected void addTitle() {
        super.addTitle();
        setTitleName(mHomeSubjectInfo.m_special_name, -1);
    }

    @Override
    protected void addTop() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with access_exit in onPause under the same id, so each visible period is reported
        // as one entry and one exit.
        Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10039");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10039");
    }

    @Override
    public void onBackPressed() {
        // When the static receiver flag is set, back clears it and calls Home.showWindow with
        // StartActivity.version_data in place of the normal back navigation.
        if (JPushReceiver.RECEIVED) {
            JPushReceiver.RECEIVED = false;
            Home.getInstance(this).showWindow(this, StartActivity.version_data);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void addCentre() {

        super.addCentre();
        mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_listview_foot_waiting, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mListviewFooter.setLayoutParams(params);
        // The footer is added here before any adapter is set; setListViewFooterVisible only adds
        // or removes it once an adapter exists.
        mListView.addFooterView(mListviewFooter);

        mListviewHeader = (FrameLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_subject_top, null);
        TextView title = (TextView) mListviewHeader.findViewById(R.id.subject_top_title_name);
        title.setText("专辑名：" + mHomeSubjectInfo.m_special_name);
        TextView detail = (TextView) mListviewHeader.findViewById(R.id.subject_top_detail);
        detail.setText("简介：" + mHomeSubjectInfo.m_special_info);

        ImageView imgView = (ImageView) mListviewHeader.findViewById(R.id.subject_top_logo);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgView.getLayoutParams();
        // The logo fills the screen width at a 48:19 ratio, e.g. a width of 1080 gives 1080*19/48
        // = 427 high with integer division.
        lp.width = mScreenWidth;
        lp.height = mScreenWidth * 19 / 48;

        AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
        // Returns a bitmap at once when it can; otherwise the image arrives later in onLoaded with
        // the logo URL as its String tag.
        Bitmap bitmap = loadImage.load(mHomeSubjectInfo.m_special_logo,
                mHomeSubjectInfo.m_special_logo, 0, 0, this);
        if (null != bitmap) {
            imgView.setImageBitmap(bitmap);
        }

        mListView.addHeaderView(mListviewHeader);

        mListView.setDivider(new ColorDrawable(0xffd2d2d2));
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void addBottom() {
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object tag) {
        super.onLoaded(bitmap, tag);
        // String tags come from the header logo load and get the same sizing as in addCentre;
        // Integer tags are matched to row image views by tag, and rows not found are skipped.
        if (tag instanceof String) {
            ImageView logo = (ImageView) mListviewHeader.findViewById(R.id.subject_top_logo);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logo.getLayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.width = mScreenWidth;
            params.height = mScreenWidth * 19 / 48;
            logo.setImageBitmap(bitmap);
        }
        if (tag instanceof Integer) {
            ImageView img = (ImageView) mListView.findViewWithTag(tag);
            if (img != null) {
                img.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        // Headers and tag are dropped; only the command, code and body are used.
        onHttpRespondContent(what, code, content);
    }

    public void onHttpRespondContent(int what, int code, String content) {
        // Hidden for every reply, the first page and later ones alike.
        CommonUI.hideProgressView();
        switch (what) {
            case KalaOKProtocol.CMD_SUBJECT:
                // The reply has arrived, so onScroll may ask for the next page again.
                isEnd = false;
                int error = parseWorksList(content);
                if (0 == error) {
                    if (m_boardWorksRsp.result == 0) { //无错误
                        if (m_boardWorksRsp.m_boardList.size() > 0) {
                            // Appends the new page to the previous list and puts that list on the
                            // new response, so the new page_code pairs with all loaded rows; 20
                            // cached plus 20 new gives 40.
                            if (null != m_boardWorksRsp_cache) {
                                ArrayList<MainBoardInfo> list = m_boardWorksRsp_cache.m_boardList;
                                for (MainBoardInfo temp : m_boardWorksRsp.m_boardList) {
                                    list.add(temp);
                                }
                                m_boardWorksRsp.m_boardList = list;
                            }
                            refreshBoardWorksList(m_boardWorksRsp.m_boardList);
                        } else {
                            // An empty page keeps the rows already loaded and removes the footer.
                            if (null != m_boardWorksRsp_cache) {
                                m_boardWorksRsp.m_boardList = m_boardWorksRsp_cache.m_boardList;
                            }
                            setListViewFooterVisible(View.GONE);
                            Toast.makeText(mSelf, "暂无数据", 300).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Creates the adapter once and afterwards passes it the merged list; setAdapter is used only
     * the first time, and later calls just notify.
     */
    private void refreshBoardWorksList(ArrayList<MainBoardInfo> m_boardList) {
        if (mAdapter == null) {
            mAdapter = new SubjectWorksAdapter(this, m_boardList, mScreenWidth);
        } else {
            mAdapter.initData(m_boardList);
        }

        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        setListViewFooterVisible(View.GONE);
    }

    protected int parseWorksList(String content) {
        // The previous response is kept as the cache before it is replaced. If the new parse
        // fails, the previous response is restored; otherwise the caller merges from that cache.
        if (null != m_boardWorksRsp) {
            // On the first call there is no previous response, so the cache stays null and nothing
            // is merged.
            m_boardWorksRsp_cache = m_boardWorksRsp;
        }
        m_boardWorksRsp = new QueryMainBoardListResponsePackage();
        int error = JSONParser.parse(content, m_boardWorksRsp);
        if (error == 0 && m_boardWorksRsp.result == 0) {
        } else {
            CommonUI.showHintShort(this, "请求服务器异常,请稍后再试");
            // Any parse error or nonzero result becomes -1, and the last good response is restored
            // so page_code stays the same and scrolling can retry that page.
            error = -1;
            if (null != m_boardWorksRsp_cache) {
                m_boardWorksRsp = m_boardWorksRsp_cache;
            }
        }
        return error;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list is reached
        if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
            if (m_boardWorksRsp == null) {
                return;
            }
            if (m_boardWorksRsp.page_code < m_boardWorksRsp.page_count) {
                if (isEnd) {
                    return;
                }
                isEnd = true;
                setListViewFooterVisible(View.VISIBLE);
                // The next page is one past the last parsed page; a failed parse leaves page_code
                // unchanged.
                int pageCode = m_boardWorksRsp.page_code + 1;
                Home.getInstance(this).getHomeInterface().querySubject(mSelf, mHomeSubjectInfo.m_special_id, pageCode, PAGERAW, mSelf);
            }
        }
    }

    @Override
    public void onException(int action_id, Exception ex, Object tag) {
        super.onException(action_id, ex, tag);
        if (action_id == KalaOKProtocol.CMD_SUBJECT) {
            // Clears the in-flight flag and the footer so another scroll can retry the page.
            isEnd = false;
            setListViewFooterVisible(View.GONE);
        }
    }

    private void setListViewFooterVisible(int visibility) {
        // Does nothing before an adapter is set; adds the footer only when none is present and
        // removes it only when exactly one is.
        if (mListView.getAdapter() != null && mListviewFooter != null) {
            if (visibility == View.VISIBLE && mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mListviewFooter);
            } else if (visibility == View.GONE && mListView.getFooterViewsCount() == 1) {
                mListView.removeFooterView(mListviewFooter);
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
