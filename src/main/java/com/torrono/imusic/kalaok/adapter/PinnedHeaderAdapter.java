/*
 * Feeds a pinned-header list of board entries in two modes: in search mode each row shows one
 * entry, and otherwise each row packs three entries plus an optional subject banner taken from the
 * subject list at the same row index. The adapter also listens to the list's scroll events,
 * recording the visible range and pausing image requests while the list moves. When scrolling
 * stops, it fetches bitmaps for the visible slots that are still hidden. The image flag is set
 * back to true by notifyDataSetChanged, setAdapter and onSizeChanged, so views built after those
 * calls request their images again.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.HomeActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SubjectAct;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.HomeListViewItem;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

public class PinnedHeaderAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderHelper,
        AbsListView.OnScrollListener {

    LayoutInflater m_inflater;
    ArrayList<MainBoardInfo> m_boardList;

    /**
     * m_load is the shared asynchronous image loader, and m_callback is handed to it with every
     * request.
     */
    AsyncLoadImage m_load;
    AsyncLoadImage.CallBack m_callback;
    /**
     * Extra top padding added only to row 0, so the first row clears a header of this height.
     */
    private int height;

    private HomeActivity mCon;

    private Animation mAnimationIn;

    /**
     * Each filled home-mode slot is given this listener; slots with no entry get a null tag and no
     * listener, so a tap on them does nothing.
     */
    private View.OnClickListener imgClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                MainBoardInfo boardInfo = (MainBoardInfo) v.getTag();
                // 跳转作品播放界面
                Bundle bundle = new Bundle();
                // The four values copied from the tapped entry are the only data the play screen
                // receives.
                bundle.putString("key_user_id", boardInfo.m_authorId);
                bundle.putString("key_works_id", boardInfo.m_workId);
                bundle.putString("key_media_code", boardInfo.m_mediaCode);
                bundle.putString("key_works_media_url", boardInfo.m_worksUrl);
                Home.getInstance(mCon).startWorksPlayActivity(mCon, bundle);
            }
        }
    };

    /**
     * Chooses the layout and the row count: true means one entry per row, false means three
     * entries per row.
     */
    private boolean isSearch;

    public void isSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Tag-driven listener for the subject banner; it opens SubjectAct with the subject at the row
     * index stored in the tag.
     */
    private View.OnClickListener subjectChickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            // A row past the end of the subject list, or a null list, is ignored rather than
            // opening an empty screen.
            if (m_subject != null && index < m_subject.size()) {
                HomeSubjectInfo info = m_subject.get(index);
                Intent intent = new Intent(mCon, SubjectAct.class);
                intent.putExtra("subjectExtra", info);
                mCon.startActivity(intent);
            }
        }
    };
    private ArrayList<HomeSubjectInfo> m_subject;
    private int firstVisibleItem;
    private int visibleItemCount;

    /**
     * Repaints at once so row 0 picks up the new top padding.
     */
    public void setHeadHeight(int height) {
        this.height = height;
        notifyDataSetChanged();
    }

    public PinnedHeaderAdapter(HomeActivity con, ArrayList<MainBoardInfo> list, AsyncLoadImage.CallBack callback) {
        mCon = con;

        m_load = AsyncLoadImage.getAysncLoadImageInstance(con);
        m_callback = callback;
        isSearch = false;
        // Does not call notifyDataSetChanged; the caller must do that after the constructor if
        // needed.
        changeBoardList(list);
    }

    public void setSubjectData(ArrayList<HomeSubjectInfo> subject) {
        m_subject = subject;
    }

    public ArrayList<HomeSubjectInfo> getSubjectData() {
        return m_subject;
    }

    /**
     * A null list becomes a new empty list, so the other methods can call size() without a null
     * check. There is no refresh here, unlike addBoardList.
     */
    public void changeBoardList(ArrayList<MainBoardInfo> list) {
        if (list == null) {
            m_boardList = new ArrayList<MainBoardInfo>();
        } else {
            // The caller's list is kept by reference, so addBoardList later appends into that same
            // list object.
            m_boardList = list;
        }
    }

    public void addBoardList(ArrayList<MainBoardInfo> list) {
        if (list != null) {
            m_boardList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Home mode rounds up to whole rows of three; for example, 7 entries give 7 % 3 = 1, so 7
        // / 3 + 1 = 3 rows, while 6 entries give 2 rows.
        return isSearch ? m_boardList.size() : m_boardList.size() % 3 == 0 ? m_boardList.size() / 3 : m_boardList.size() / 3 + 1;
    }

    @Override
    public Object getItem(int index) {
        // Looks up by entry position in the board list, not by row, and returns null past the end.
        return index < m_boardList.size() ? m_boardList.get(index) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        HomeListViewItem hListView = null;
        if (convertView == null) {
            hListView = new HomeListViewItem(mCon);
        } else {
            // A recycled view carries its HomeListViewItem in its tag, and that holder is reused
            // instead of being built again.
            hListView = (HomeListViewItem) convertView.getTag();
        }
        if (isSearch) {
            convertView = getSearchView(index, hListView, parent);
        } else {
            convertView = getHomeItems(index, hListView, parent);
        }
        // Top padding reuses the bottom padding as the base spacing; for example, a bottom of 10
        // and a height of 200 give row 0 a top of 10*2+200 = 220, and every other row gets a top
        // of 10.
        if (index == 0) {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingBottom() * 2 + height, convertView.getPaddingRight(),
                    convertView.getPaddingBottom());
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingBottom(), convertView.getPaddingRight(),
                    convertView.getPaddingBottom());
        }
        return convertView;
    }

    private View getSearchView(int index, HomeListViewItem hListView, ViewGroup parent) {

        // The flag pair (true, false) picks the single-entry layout from HomeListViewItem.
        View convertView = hListView.getView(true, false);
        HomeListViewItem.ViewHolder viewHolder = hListView.getViewHolder();

        // In search mode the row index is the entry index directly.
        MainBoardInfo boardInfo = m_boardList.get(index);
        if (boardInfo == null) {
            convertView = null;
        } else {
            // 设置数据内容
            Bitmap data = m_load.load(AppTools.getTagImageUrl(boardInfo.m_authorLogo, 1), boardInfo, 0, 0, m_callback);

            // The icon is tagged with the entry; if the loader has no bitmap ready, the
            // placeholder drawable is shown instead.
            viewHolder.icon.setTag(boardInfo);
            if (data != null) {
                viewHolder.icon.setImageBitmap(data);
            } else {
                viewHolder.icon.setImageResource(R.drawable.home_listview_item_icon_s);
            }
            viewHolder.tv_01.setText(boardInfo.m_songname); // 歌曲名
            viewHolder.tv_02.setText(boardInfo.m_authorNickname);
        }
        return convertView;

    }

    private View getHomeItems(int index, HomeListViewItem hListView, ViewGroup parent) {

        // The second flag is true on even rows, so even and odd rows get different layouts.
        View convertView = hListView.getView(false, index % 2 == 0);

        MainBoardInfo boardInfo = null;

        for (int i = 0; i < 3; i++) {
            // Slot i of row index holds entry index*3+i; for example, row 2, slot 1 maps to entry
            // 7, and positions past the end yield null.
            boardInfo = index * 3 + i < m_boardList.size() ? m_boardList.get(index * 3 + i) : null;
            if (boardInfo != null) {
                ImageView imageview = hListView.getImageView(i);
                // Each filled slot starts hidden, with the placeholder painted on its parent; it
                // becomes visible only once a bitmap is set.
                imageview.setVisibility(View.GONE);
                if (imageview.getParent() != null && imageview.getParent() instanceof View) {
                    ((View) imageview.getParent()).setBackgroundResource(R.drawable.home_listview_item_icon_s);
                }

                FrameLayout frame = hListView.getFrameLayout(i);
                frame.setTag(boardInfo);
                frame.setOnClickListener(imgClickListener);

                // While the list is scrolling, loadImage is false and no bitmap is requested, so
                // the slot stays hidden until the idle pass in onScrollStateChanged fills it.
                if (loadImage) {
                    Bitmap data = m_load.load(AppTools.getTagImageUrl(boardInfo.m_authorLogo, 1), boardInfo, 0, 0, m_callback);
                    imageview.setBackgroundColor(Color.GRAY);
                    if (data != null) {
                        imageview.setImageBitmap(data);
                        setVisible(imageview, View.VISIBLE);
                    }
                }

                hListView.setText(i, boardInfo.m_songname, boardInfo.m_authorNickname, boardInfo.m_authorSex);

                // 设置分类数据
                if (m_subject != null && index < m_subject.size()) {
                    // The banner uses the subject at the row index and is set again for each
                    // filled slot in the row.
                    HomeSubjectInfo info = m_subject.get(index);
                    hListView.setText(-1, info.m_special_name, info.m_special_info, "");
                    hListView.getSubjectLayout().setOnClickListener(subjectChickListener);
                    hListView.getSubjectLayout().setTag(index);
                }

            } else {
                // An empty slot loses its image, tag, click listener and text, so a recycled view
                // shows nothing left over from an earlier row.
                ImageView imageview = hListView.getImageView(i);
                imageview.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                imageview.setBackgroundColor(Color.TRANSPARENT);
                imageview.setTag(null);
                FrameLayout frame = hListView.getFrameLayout(i);
                frame.setTag(null);
                frame.setOnClickListener(null);
                hListView.setText(i, "", "", "");
                // Missing entries occur only at the end of the list, so every slot after the
                // last entry is cleared.
            }
        }
        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 for the first position only and 0 for every other position.
        return position == 0 ? 2 : 0;
    }

    @Override
    public void configurePinnedHeader(HeadView v, int position) {

    }

    /**
     * Acts only when the visibility actually differs from the target, and only the change to
     * VISIBLE is applied here.
     */
    private void setVisible(View view, int state) {
        if (view != null && view.getVisibility() != state) {
            if (mAnimationIn == null) {
                mAnimationIn = AnimationUtils.loadAnimation(mCon, R.anim.alpha_in_home);
            }
            if (state == View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Gates bitmap requests in getHomeItems; it starts as true so the first layout loads images.
     */
    private boolean loadImage = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state turns loading off. Only the explicit idle pass below, or a
        // later reset method, brings images back.
        loadImage = false;
        if (!isSearch && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The values stored by onScroll are used here as home-mode row indices, walking each
            // visible row's three slots.
            for (int index = firstVisibleItem; index < visibleItemCount + firstVisibleItem; index++) {
                MainBoardInfo boardInfo = null;
                for (int i = 0; i < 3; i++) {
                    ImageView imageview = null;
                    boardInfo = index * 3 + i < m_boardList.size() ? m_boardList.get(index * 3 + i) : null;
                    if (boardInfo == null) {
                        break;
                    }
                    // The slot's FrameLayout is found by its entry tag, and its first child is
                    // taken as the image. A missing entry, a missing frame or an image that is
                    // already visible ends the work for that row.
                    FrameLayout frame = (FrameLayout) mCon.getListView().findViewWithTag(boardInfo);
                    if (frame != null) {
                        imageview = (ImageView) frame.getChildAt(0);
                    }
                    // 图片已显示或找不到控件时跳过本行
                    if (imageview == null || imageview.getVisibility() == View.VISIBLE) {
                        break;
                    }
                    Bitmap data = m_load.load(AppTools.getTagImageUrl(boardInfo.m_authorLogo, 1), boardInfo, 0, 0, m_callback);
                    imageview.setBackgroundColor(Color.GRAY);
                    if (data != null) {
                        imageview.setImageBitmap(data);
                        setVisible(imageview, View.VISIBLE);
                    }
                }
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the visible range for the idle-time image pass and passes the first position to
        // the pinned header.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Set after the refresh is requested, so the views rebuilt from new data load their
        // images.
        loadImage = true;
    }

    public void setAdapter() {
        // Re-enables image loading without refreshing; the next getView pass will request bitmaps.
        loadImage = true;
    }

    @Override
    public void onSizeChanged() {
        // A size change re-enables image loading, so the views laid out next request their
        // bitmaps.
        loadImage = true;
    }
}
