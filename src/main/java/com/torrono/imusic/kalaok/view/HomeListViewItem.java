/*
 * Builds and holds one home-list row: a picture row of four frames (a big left one, two small ones
 * in a middle block, a big right one) with a text block, sized from the screen width, plus a
 * hidden search-result row inflated into the same root. getView switches between the two modes
 * and, in picture mode, shows only one of the big frames, recording the choice in isLeft.
 * getFrameLayout, getImageView and setText map slots 0..2 to different views depending on isLeft,
 * so getView with the intended side should come before them. The root's tag is this object, so
 * code holding only the view can get it back with getTag.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;

public class HomeListViewItem {

    private FrameLayout mLayoutLeft;

    private RelativeLayout mLayoutMiddle;

    private FrameLayout mLayoutRight;

    private Context mContext;

    /**
     * Spacing unit in px: a rough estimate first, then recomputed in initLength; used for padding,
     * right margins and the text block's top margin.
     */
    private int mGap;

    private int mSPicWidth;

    private int mBPicWidth;

    private int mSubWidth;

    private int mSubHeight;

    private LinearLayout mMainLayout;

    private LinearLayout mItemLayout;

    private LinearLayout mSubjectLayout;

    /**
     * Side from the last picture-mode getView call; every index accessor reads it.
     */
    private boolean isLeft;
    
    private View mSearchView;
    
    private ViewHolder mHolder;
    
    private int mScreenWidth;

    public HomeListViewItem(Context con)
    {
        mContext = con;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        initLength();
        initView();
    }

    private void initLength()
    {
        // The first gap is a rough 1/96 of the screen, used only to reserve room for four gaps
        // before the rest is split into 11 units, 3 per small picture and 5 for a big one.
        mGap = mScreenWidth / 96;
        mSPicWidth = (mScreenWidth - mGap * 4) / 11 * 3;
        mBPicWidth = (mScreenWidth - mGap * 4) / 11 * 5;
        // The gap is recomputed from the rounded picture sizes so leftover pixels spread evenly;
        // at 480 px: gap 5, unit 460/11=41, small 123, big 205, then gap (480-246-205)/4=7.
        mGap = (mScreenWidth - mSPicWidth * 2 - mBPicWidth) / 4;
        // The text block spans both small pictures and the gap between them, and is as tall as the
        // big picture less one small picture and one gap: 253 by 75 at 480 px.
        mSubWidth = mSPicWidth * 2 + mGap;
        mSubHeight = mBPicWidth - mSPicWidth - mGap;
    }

    private void initView()
    {
        mMainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.act_home_listview_item, null);
        mItemLayout = (LinearLayout) mMainLayout.findViewById(R.id.home_listview_mainlayout);

        mLayoutLeft = (FrameLayout) mMainLayout
                .findViewById(R.id.home_listview_item_layout_left);
        mLayoutMiddle = (RelativeLayout) mMainLayout
                .findViewById(R.id.home_listview_item_layout_middle);
        mLayoutRight = (FrameLayout) mMainLayout
                .findViewById(R.id.home_listview_item_layout_right);
        FrameLayout middle_01 = (FrameLayout) mMainLayout
                .findViewById(R.id.home_listview_item_layout_middle_01);
        FrameLayout middle_02 = (FrameLayout) mMainLayout
                .findViewById(R.id.home_listview_item_layout_middle_02);

        // One gap each side and half a gap top and bottom; getView restores exactly this after
        // search mode zeroes it.
        mMainLayout.setPadding(mGap, mGap / 2, mGap, mGap / 2);
        // Both big frames are sized even though getView shows only one at a time.
        measure(mLayoutLeft, mBPicWidth, mBPicWidth);
        measure(middle_01, mSPicWidth, mSPicWidth);
        measure(middle_02, mSPicWidth, mSPicWidth);
        measure(mLayoutRight, mBPicWidth, mBPicWidth);

        mSubjectLayout = (LinearLayout) mMainLayout
                .findViewById(R.id.home_listview_item_text_layout);
        // The cast needs the text block's parent to be a RelativeLayout; the existing params
        // object is changed in place rather than replaced.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSubjectLayout
                .getLayoutParams();
        lp.width = mSubWidth;
        lp.height = mSubHeight;
        lp.topMargin = mGap;
        
        mSearchView = LayoutInflater.from(mContext).inflate(R.layout.act_home_search_listview_item, null);
        mHolder = new ViewHolder();
        
        mHolder.mMain = mSearchView;
        mHolder.icon = (ImageView) mSearchView.findViewById(R.id.home_search_item_icon);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder.icon.getLayoutParams();
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.zone_opus_photo);
        // The search icon is square: the drawable's own width less 8 px per 480 px of screen, e.g.
        // 8 px less at 480 and 12 px less at 720; the bitmap is decoded only to read that width.
        int width = bitmap.getWidth() - mScreenWidth * 8 / 480;
        params.width = width;
        params.height = width;
        mHolder.tv_01 = (TextView) mSearchView.findViewById(R.id.home_search_item_text_01);
        mHolder.tv_02 = (TextView) mSearchView.findViewById(R.id.home_search_item_text_02);
        // The search row shares the picture row's root and starts hidden until getView is called
        // with isSearch true.
        mMainLayout.addView(mSearchView);
        mSearchView.setVisibility(View.GONE);
       
        mMainLayout.setTag(this);

        //默认显示三个item
        getView(false,isLeft);
    }

    /**
     * Replaces the frame's params with fixed-size LinearLayout params and a one-gap right margin;
     * nothing is measured here.
     */
    private void measure(FrameLayout layout, int width, int height)
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.rightMargin = mGap;
        layout.setLayoutParams(lp);
    }

    /**
     * Returns the same root on every call. isLeft is stored only in picture mode, so a search-mode
     * call keeps the side from the previous picture-mode call.
     */
    public LinearLayout getView(boolean isSearch, boolean isLeft)
    {
        if(isSearch)
        {
            mSearchView.setVisibility(View.VISIBLE);
            mItemLayout.setVisibility(View.GONE);
            mMainLayout.setPadding(0, 0, 0, 0);
        }
        else
        {
            mSearchView.setVisibility(View.GONE);
            mItemLayout.setVisibility(View.VISIBLE);
            mMainLayout.setPadding(mGap, mGap / 2, mGap, mGap / 2);
            this.isLeft = isLeft;
            // With isLeft the left big frame is hidden and the right one shown; otherwise the
            // reverse.
            if (isLeft)
            {
                mLayoutLeft.setVisibility(View.GONE);
                mLayoutRight.setVisibility(View.VISIBLE);
            } else
            {
                mLayoutLeft.setVisibility(View.VISIBLE);
                mLayoutRight.setVisibility(View.GONE);
            }
        }
        
        return mMainLayout;
    }

    /**
     * With isLeft, slots 0, 1, 2 give middle_01, middle_02 and right; otherwise left, middle_01,
     * middle_02. Any other index gives null, and each call looks the view up by id.
     */
    public FrameLayout getFrameLayout(int index)
    {
        FrameLayout frame = null;
        switch (index)
        {
        case 0:
            if (isLeft)
                frame = (FrameLayout) mMainLayout
                        .findViewById(R.id.home_listview_item_layout_middle_01);
            else
                frame = (FrameLayout) mMainLayout
                        .findViewById(R.id.home_listview_item_layout_left);
            break;
        case 1:
            if (isLeft)
                frame = (FrameLayout) mMainLayout
                        .findViewById(R.id.home_listview_item_layout_middle_02);
            else
                frame = (FrameLayout) mMainLayout
                        .findViewById(R.id.home_listview_item_layout_middle_01);
            break;
        case 2:
            if (isLeft)
                frame = (FrameLayout) mMainLayout
                        .findViewById(R.id.home_listview_item_layout_right);
            else
                frame = (FrameLayout) mMainLayout
                        .findViewById(R.id.home_listview_item_layout_middle_02);
            break;
        }
        return frame;
    }

    /**
     * Same slot scheme over icons 01-04: isLeft moves every slot up by one icon, so slot 0 gets
     * icon 02 instead of 01; other indexes give null.
     */
    public ImageView getImageView(int index)
    {
        ImageView image = null;
        switch (index)
        {
        case 0:
            if (isLeft)
                image = (ImageView) mMainLayout.findViewById(R.id.home_listview_item_icon_02);
            else
                image = (ImageView) mMainLayout.findViewById(R.id.home_listview_item_icon_01);
            break;
        case 1:
            if (isLeft)
                image = (ImageView) mMainLayout.findViewById(R.id.home_listview_item_icon_03);
            else
                image = (ImageView) mMainLayout.findViewById(R.id.home_listview_item_icon_02);
            break;
        case 2:
            if (isLeft)
                image = (ImageView) mMainLayout.findViewById(R.id.home_listview_item_icon_04);
            else
                image = (ImageView) mMainLayout.findViewById(R.id.home_listview_item_icon_03);
            break;
        }
        return image;
    }

    /**
     * Slot -1 writes text_07/08 whatever isLeft is, and unknown slots write nothing. sex is
     * matched case-insensitively by its first letter: "m" or "f" picks an icon, and anything else
     * shows none.
     */
    public void setText(int index, String text1, String text2,String sex)
    {
        TextView tv_01 = null;
        TextView tv_02 = null;

        // isLeft moves slots 0 and 1 up by one text pair (to 03/04 and 05/06) but sends slot 2 to
        // 09/10, skipping 07/08, which only slot -1 uses.
        switch (index)
        {
        case 0:
            if (isLeft)
            {
                tv_01 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_03);
                tv_02 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_04);
            } else
            {
                tv_01 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_01);
                tv_02 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_02);
            }
            break;
        case 1:
            if (isLeft)
            {
                tv_01 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_05);
                tv_02 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_06);
            } else
            {
                tv_01 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_03);
                tv_02 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_04);
            }
            break;
        case 2:
            if (isLeft)
            {
                tv_01 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_09);
                tv_02 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_10);
            } else
            {
                tv_01 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_05);
                tv_02 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_06);
            }
            break;
        case -1:
            tv_01 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_07);
            tv_02 = (TextView) mMainLayout.findViewById(R.id.home_listview_item_text_08);
            break;
        }
        if (tv_01 != null && tv_02 != null)
        {
            tv_01.setText(text1);
            tv_02.setText(text2);
            // The gender icon is cleared before a new one is set, so reusing a row with an empty
            // or unmatched sex never keeps an old icon.
            tv_02.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_02.setCompoundDrawablePadding(3);
            if(sex != null && !sex.equals(""))
            {
                sex = sex.toLowerCase();
                if (sex.startsWith("m"))
                tv_02.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_boy, 0);
                else if (sex.startsWith("f"))
                tv_02.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_girl, 0);
            }
            
        }
    }

    public LinearLayout getSubjectLayout()
    {
        return mSubjectLayout;
    }

    public ViewHolder getViewHolder()
    {
        return mHolder;
    }
    
    /**
     * Views of the search row, filled once by the constructor and handed out by getViewHolder;
     * nothing here reassigns them.
     */
    public class ViewHolder
    {
        public View mMain;
        public ImageView icon;
        public TextView tv_01;
        public TextView tv_02;
    }
}
