/*
 * Displays another user's profile space. It has a square header with a two-page pager of profile
 * details, an endlessly scrolling five-tab gallery (fans, follows, works, album, achievements) and
 * a list below that shows the chosen tab. A gallery selection posts a delayed message to
 * mQueryHandler, which calls queryInfo to clear that tab's response and send a request.
 * onHttpRespondContent parses the reply through parseResponse, merging later pages into the stored
 * list, and refreshes N_ZoneAdapter, which reads counts and rows back through mZoneAdapterHelp and
 * mGallerySelected. Images arrive via onLoaded and are matched to views by tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_ZoneAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.AchievementTime;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryFansResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryFollowResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsAttentionResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksListResponsePackage;
import com.torrono.imusic.kalaok.comm.ResAchievementInfo;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.AchievementInfo;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.ListViewViewPager;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView_02;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.jivesoftware.smack.Chat;

public class N_UZoneAct extends BaseActivity implements AsyncLoadImage.CallBack, AbsListView.OnScrollListener, View.OnClickListener, OnHttpResponseListener, XmppMessageReceiveListener {
    /**
     * Rows requested per page for the paged fans, follows and works lists; queryInfo and onScroll
     * send it as m_page_row.
     */
    private static final int PAGE_SIZE = 20;

    private int mFansNumsInt = -1;

    /**
     * Summary texts giving the total number of works, fans or follows, built in initUserInfo from
     * player info and copied into mTvNums when the matching tab is shown; they stay empty until
     * player info arrives.
     */
    private String mWorksNums = "", mFollowersNums = "", mFansNums = "";

    /**
     * Reference to this activity for the anonymous inner classes, used as context, click listener
     * and image-load callback.
     */
    private N_UZoneAct mySelf;

    private ImageView mTopBg, mUserIcons, mUserSex;

    private TextView mUserName, mUserLevel, mLietened, mFollowBtn;
    private TextView mBirthday, mAddress, mMessage;

    private LinearLayout mListviewFooter;

    private ImageButton mMenuBtn, mAddFriends;
    private TextView mTvNums;

    private Animation mAnimationIn, mAnimationOut;

    private ListView mListView;
    private FrameLayout mHeaderView;
    private Gallery mGallery;
    private ViewPager mViewPager;

    private RadioButton mPoint_01, mPoint_02;

    private N_ZoneAdapter mAdapter;

    /**
     * Fills the honor timeline inside the achievement view from mAchievementRes.achievement_list;
     * returns quietly when the response or its list is missing or empty.
     */
    private void initHonorTree(ViewGroup parent) {
        if ((mAchievementRes == null) || (mAchievementRes.achievement_list == null) || (mAchievementRes.achievement_list.size() == 0)) {
            return;
        }
        // The first entry goes into the time and text views already in the layout, with the date
        // formatted relative to the server's current time.
        AchievementTime treeInfo = mAchievementRes.achievement_list.get(0);
        TextView time = (TextView) parent.findViewById(R.id.n_zone_header_time);
        TextView text = (TextView) parent.findViewById(R.id.n_zone_header_text);
        long serviceTime = Home.getServiceCurTime();
        time.setText(CommonTools.dateFormat(treeInfo.achievement_date, "-", serviceTime));
        text.setText(treeInfo.achievement_info);
        if (mAchievementRes.achievement_list.size() <= 1) {
            return;
        }
        // Each further entry gets its own inflated row inserted at child index i. With three
        // entries, rows for entries 1 and 2 land at positions 1 and 2, ahead of anything the
        // layout already holds after its first child. Unlike the first entry, their text has every
        // dash replaced by a slash.
        for (int i = 1; i < mAchievementRes.achievement_list.size(); i++) {
            AchievementTime info = mAchievementRes.achievement_list.get(i);
            LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.n_zone_honor_item, null);
            TextView time1 = (TextView) item.findViewById(R.id.n_zone_item_time);
            TextView text1 = (TextView) item.findViewById(R.id.n_zone_item_text);
            time1.setText(CommonTools.dateFormat(info.achievement_date, "-", serviceTime));
            text1.setText(info.achievement_info.replace("-", "/"));

            parent.addView(item, i);
        }

    }

    /**
     * Paging guard: set true when onScroll asks for the next page, and cleared when a list
     * response or error arrives or a tab query restarts, so only one page request is in flight at
     * a time.
     */
    private boolean isEnd = false;

    /**
     * Page code of the last list response received; reset to 1 on each new tab query and for album
     * and achievement replies.
     */
    private int mCurPage;

    /**
     * Bridges N_ZoneAdapter to this activity's state: the adapter asks for the count and for each
     * row, and both answers depend on mGallerySelected and on the response held for that tab.
     */
    private N_ZoneAdapter.ZoneAdapterHelp mZoneAdapterHelp = new N_ZoneAdapter.ZoneAdapterHelp() {

        @Override
        public int getCount() {
            // Count per tab: list sizes for fans (0), follows (1) and works (2), and zero while a
            // response or its list is null.
            int num = 0;
            switch (mGallerySelected) {
                case 0:
                    if (mFansRes != null && mFansRes.m_person_list != null) {
                        num = mFansRes.m_person_list.size();
                    }
                    break;
                case 1:
                    if (mFollowersRes != null && mFollowersRes.m_person_list != null) {
                        num = mFollowersRes.m_person_list.size();
                    }
                    break;
                case 2:
                    if (mUserWorksRes != null && mUserWorksRes.m_works_info_list != null) {
                        num = mUserWorksRes.m_works_info_list.size();
                    }
                    break;
                // Album rows hold four pictures each, rounded up: 9 pictures give (9-1)/4+1 = 3
                // rows, and 4 give 1. An empty list gives (0-1)/4+1 = 1, because integer division
                // truncates -1/4 to 0, so one row with all four buttons hidden is shown.
                case 3:
                    if (mIconRes != null && mIconRes.m_picture_list != null) {
                        num = (mIconRes.m_picture_list.size() - 1) / 4 + 1;
                    }
                    break;
                // Achievements use a single row once any response object exists.
                case 4:
                    if (mAchievementRes != null) {
                        num = 1;
                    }
                    break;
            }
            return num;
        }

        @Override
        public View getView(int position, View convertView) {
            // Achievement tab: a fresh achievement layout is inflated on every call rather than
            // reused. Because it is not a SlideView_02, switching back to another tab makes the
            // instanceof check below inflate a new list row instead of reusing it.
            if (mGallerySelected == 4) {
                convertView = LayoutInflater.from(mySelf).inflate(R.layout.n_zone_achievement, null);
                TextView level = (TextView) convertView.findViewById(R.id.n_zone_achieve_Level);
                TextView top = (TextView) convertView.findViewById(R.id.n_zone_achieve_top);
                TextView flowers = (TextView) convertView.findViewById(R.id.n_zone_achieve_flowers);
                TextView kb = (TextView) convertView.findViewById(R.id.n_zone_achieve_k);
                ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.n_zone_achieve_progress);

                AchievementInfo info = mAchievementRes.achievement_info;
                // The level line reads grade name, four spaces, then current experience over the
                // grade's required experience, e.g. 350/500. The progress bar below uses the same
                // two values as progress and maximum, so it is 70% filled.
                level.setText(mAchievementRes.achievement_info.grade_name + "    " + info.exp_val + "/" + info.grade_exp_val);
                top.setText("北鼻~TA当前等级排名" + info.rank_no);
                flowers.setText(info.flower_count + "");
                kb.setText(info.k_money + "");

                progress.setMax(info.grade_exp_val);
                progress.setProgress(info.exp_val);

                ViewGroup parent = (ViewGroup) convertView.findViewById(R.id.n_zone_honor_layout);
                initHonorTree(parent);
            } else {
                SlideView_02 slideView;
                ViewHolder holder;
                // List rows are SlideView_02 items whose child views are cached in a ViewHolder
                // set as the row's tag; a missing or non-slide convertView, such as an achievement
                // view, forces a new inflation.
                if (convertView == null || !(convertView instanceof SlideView_02)) {
                    slideView = (SlideView_02) LayoutInflater.from(mySelf).inflate(R.layout.n_zone_listitem, null);
                    convertView = slideView;

                    holder = new ViewHolder();

                    holder.mInclude01 = (LinearLayout) slideView.findViewById(R.id.n_zone_list);
                    holder.mInclude02 = (LinearLayout) slideView.findViewById(R.id.n_zone_add_photos);

                    holder.mUserIcons = (ImageView) slideView.findViewById(R.id.n_musicp_item_icon);

                    holder.mImg_01 = (ImageButton) slideView.findViewById(R.id.n_zone_add_01);

                    holder.mImg_02 = (ImageButton) slideView.findViewById(R.id.n_zone_add_02);

                    holder.mImg_03 = (ImageButton) slideView.findViewById(R.id.n_zone_add_03);

                    holder.mImg_04 = (ImageButton) slideView.findViewById(R.id.n_zone_add_04);

                    // The four album buttons share this activity's click handler, which reads the
                    // PictureInfo placed in each button's tag.
                    holder.mImg_01.setOnClickListener(mySelf);
                    holder.mImg_02.setOnClickListener(mySelf);
                    holder.mImg_03.setOnClickListener(mySelf);
                    holder.mImg_04.setOnClickListener(mySelf);

                    holder.mWorksName = (TextView) slideView.findViewById(R.id.n_musicp_item_wname);
                    holder.mUploadTime = (TextView) slideView.findViewById(R.id.n_musicp_item_utime);

                    holder.mTv_01 = (TextView) slideView.findViewById(R.id.n_musicp_item_level_01);
                    holder.mTv_02 = (TextView) slideView.findViewById(R.id.n_musicp_item_listener_01);
                    holder.mTv_03 = (TextView) slideView.findViewById(R.id.n_musicp_item_flower_01);
                    holder.mTagMV = (ImageView) slideView.findViewById(R.id.tag_mv_02);

                    // Fixes the album strip height to mPicHeight, truncated to whole pixels, e.g.
                    // 272.25 becomes 272.
                    holder.mInclude02.getLayoutParams().height = (int) mPicHeight;

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    slideView = (SlideView_02) convertView;
                }

                // The row body and the n_sideview_del view both carry the row position as an
                // Integer tag, which onClick reads for n_sideview_item to pick the person or work.
                // This is redone on every bind because recycled rows move to new positions.
                View item = convertView.findViewById(R.id.n_sideview_item);
                item.setTag(Integer.valueOf(position));
                item.setOnClickListener(mySelf);
                View del = convertView.findViewById(R.id.n_sideview_del);
                del.setTag(Integer.valueOf(position));
                del.setOnClickListener(mySelf);
                // Everything a previous bind may have changed is reset first: position back to -2,
                // both content blocks and the third counter hidden, sliding disabled with its menu
                // closed, and the MV badge hidden. Each tab branch then turns on only what it
                // needs, so a row recycled from another tab shows no leftover parts.
                holder.position = -2;

                holder.mInclude01.setVisibility(View.GONE);
                holder.mInclude02.setVisibility(View.GONE);
                holder.mTv_03.setVisibility(View.GONE);

                slideView.isSlideView(false);
                slideView.openMenuNow(false);

                holder.mTagMV.setVisibility(View.INVISIBLE);
                switch (mGallerySelected) {
                    case 0:// 粉丝
                    {
                        // Fans and follows rows show a grade icon with the grade name and a listen
                        // icon with the listen count; the upload-time field is blanked.
                        holder.mInclude01.setVisibility(View.VISIBLE);

                        holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_grade, 0, 0, 0);
                        holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_listen, 0, 0, 0);

                        holder.position = position;

                        PersonAllInfo fInfo = mFansRes.m_person_list.get(position);
                        holder.mWorksName.setText(getStrValue(fInfo.m_user_info.m_nick_name));
                        holder.mTv_01.setText(fInfo.m_player_info.m_grade_name);
                        holder.mTv_02.setText(fInfo.m_player_info.m_listen_count + "");
                        holder.mUploadTime.setText("");

                        // The PersonAllInfo is stored as the icon's tag and passed to the loader
                        // as data. When load returns a bitmap it is drawn at once as a circle;
                        // otherwise a transparent placeholder stays until onLoaded finds this icon
                        // with findViewWithTag. If the row has since been rebound to another
                        // person, no view matches and the late bitmap is not applied.
                        holder.mUserIcons.setTag(fInfo);
                        Bitmap bitmap = mLoadImage.load(AppTools.getTagImageUrl(fInfo.m_user_info.m_logo, 2), fInfo, 0, 0,
                                mySelf);
                        if (bitmap != null) {
                            holder.mUserIcons.setImageDrawable(new CircleDrawable(bitmap, mySelf.getResources().getDimension(
                                    R.dimen.small)));
                        } else {
                            holder.mUserIcons.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    }
                    break;

                    case 1:// 关注
                    {
                        holder.mInclude01.setVisibility(View.VISIBLE);

                        holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_grade, 0, 0, 0);
                        holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_listen, 0, 0, 0);

                        holder.position = position;

                        // Same layout as the fans branch, read from mFollowersRes instead.
                        PersonAllInfo pInfo = mFollowersRes.m_person_list.get(position);
                        holder.mWorksName.setText(getStrValue(pInfo.m_user_info.m_nick_name));
                        holder.mTv_01.setText(pInfo.m_player_info.m_grade_name);
                        holder.mTv_02.setText(pInfo.m_player_info.m_listen_count + "");
                        holder.mUploadTime.setText("");

                        holder.mUserIcons.setTag(pInfo);
                        Bitmap bitmap = mLoadImage.load(AppTools.getTagImageUrl(pInfo.m_user_info.m_logo, 2), pInfo, 0, 0,
                                mySelf);
                        if (bitmap != null) {
                            holder.mUserIcons.setImageDrawable(new CircleDrawable(bitmap, mySelf.getResources().getDimension(
                                    R.dimen.small)));
                        } else {
                            holder.mUserIcons.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    }
                    break;

                    case 2:// 作品
                        holder.mInclude01.setVisibility(View.VISIBLE);

                        // Works rows reuse the two counters for listen and comment counts, with
                        // matching icons.
                        holder.mTv_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_listen, 0, 0, 0);
                        holder.mTv_02.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_comment, 0, 0, 0);

                        holder.position = position;

                        // A null list or a position outside it leaves the row in its reset state;
                        // the break exits the switch.
                        if (mUserWorksRes != null) {
                            if (mUserWorksRes.m_works_info_list == null)
                                break;
                            if (mUserWorksRes.m_works_info_list.size() != 0) {
                                if (position < 0 || position >= mUserWorksRes.m_works_info_list.size()) {
                                    break;
                                }
                                WorksInfo info = mUserWorksRes.m_works_info_list.get(position);
                                holder.mWorksName.setText(info.m_works_name);
                                // Upload time is formatted against the server's current time
                                // rather than the device clock.
                                long serviceTime = Home.getServiceCurTime();
                                holder.mUploadTime.setText(CommonTools.dateFormat(info.m_time_stamp, "-", serviceTime));

                                holder.mTv_01.setText(info.m_listen_count + "");
                                holder.mTv_02.setText(info.m_comment_count + "");

                                // m_isVideo equal to 1 shows the MV badge that the reset above
                                // hid.
                                if (info.m_isVideo == 1) {
                                    holder.mTagMV.setVisibility(View.VISIBLE);
                                }

                                // Works rows show the profile owner's own avatar from mUserBitmap;
                                // when it arrives later, onLoaded refreshes the list while the
                                // works tab is selected.
                                if (mUserBitmap != null) {
                                    holder.mUserIcons.setImageDrawable(new CircleDrawable(mUserBitmap, getResources().getDimension(
                                            R.dimen.small)));
                                }
                            }
                        }
                        break;
                    case 3:// 相册
                        // Album row: all four buttons start hidden, and only those that receive a
                        // picture become visible.
                        holder.mInclude02.setVisibility(View.VISIBLE);
                        holder.mImg_01.setVisibility(View.INVISIBLE);
                        holder.mImg_02.setVisibility(View.INVISIBLE);
                        holder.mImg_03.setVisibility(View.INVISIBLE);
                        holder.mImg_04.setVisibility(View.INVISIBLE);

                        ImageView img;
                        Bitmap bitmap;
                        PictureInfo picInfo;
                        int index;

                        // Row r covers picture indices 4r to 4r+3. With 10 pictures, row 2 takes
                        // indices 8 and 9 and stops at 10, leaving the third and fourth buttons
                        // hidden.
                        for (int i = 0; i < 4; i++) {
                            index = position * 4 + i;
                            if (index >= mIconRes.m_picture_list.size()) {
                                break;
                            }
                            picInfo = mIconRes.m_picture_list.get(index);
                            img = null;
                            if (i == 0) {
                                img = holder.mImg_01;
                            } else if (i == 1) {
                                img = holder.mImg_02;
                            } else if (i == 2) {
                                img = holder.mImg_03;
                            } else if (i == 3) {
                                img = holder.mImg_04;
                            }
                            // The PictureInfo tag serves both onClick, to open the picture, and
                            // onLoaded, to find this button when the thumbnail arrives.
                            img.setTag(picInfo);

                            img.setVisibility(View.VISIBLE);
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            bitmap = mLoadImage.load(AppTools.getTagImageUrl(picInfo.m_picture_url, 1), picInfo, 0, 0,
                                    mySelf);
                            if (bitmap != null) {
                                img.setImageBitmap(bitmap);
                            } else {
                                img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                            }
                        }
                        break;
                }
            }
            return convertView;
        }
    };

    /**
     * Shared image loader; results that are not returned directly come back through onLoaded with
     * the data object passed to load.
     */
    private AsyncLoadImage mLoadImage;

    /**
     * Whether the signed-in user follows the profile owner; set from the attention query and
     * flipped after each successful follow or unfollow.
     */
    private boolean m_isUserAttention;

    /**
     * Owner avatar kept so that works rows can draw it without loading it again.
     */
    private Bitmap mUserBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mySelf = this;

        // Width and height come from CommonTools as a two-element array, width first; the width
        // sizes the square header and the album strip.
        int[] display = CommonTools.getScreenDisplay(this);
        mScreenWidth = display[0];
        mscreenHeight = display[1];

        // Without the music controller service the activity finishes.
        if (MusicControllerServices.getInstance() == null) {
            finish();
        }

        // Registers for chat messages so the unread badge can update; onDestroy removes the
        // listener.
        Home.addXmppMessageRecevierListener(this);

        float density = getResources().getDisplayMetrics().density;
        // Album cell height: a quarter of the width left after three 3dp gaps, plus one 3dp gap.
        // With a 1080-pixel screen at density 3 this is (1080 - 27) / 4 + 9 = 272.25.
        mPicHeight = (mScreenWidth - 3 * density * 3) / 4 + 3 * density;

        mLoadImage = AsyncLoadImage.getAysncLoadImageInstance(this);

        // The gallery starts unlocked, so the first selection schedules a query.
        mIsGalleryLock = false;

        LinearLayout mainLayout = new LinearLayout(mySelf);
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        mainLayout.setLayoutParams(llparams);
        mainLayout.setBackgroundColor(Color.WHITE);
        setContentView(mainLayout);

        mListView = new ListViewViewPager(mySelf);
        ViewGroup.LayoutParams vGParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mListView.setLayoutParams(vGParams);
        mListView.setDivider(null);
        mListView.setFadingEdgeLength(0);

        // The loading footer is added before the adapter is set. setListViewFooterVisible later
        // removes and re-adds it as pages load.
        mListviewFooter = (LinearLayout) LayoutInflater.from(mySelf).inflate(R.layout.layout_listview_foot_waiting, null);
        AbsListView.LayoutParams alParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        mListviewFooter.setLayoutParams(alParams);
        mListView.addFooterView(mListviewFooter);

        mainLayout.addView(mListView);

        mHeaderView = (FrameLayout) LayoutInflater.from(mySelf).inflate(R.layout.n_zone_top, null);
        // The inflated header holds the background, pager, gallery and tab counter; initView looks
        // all of them up inside it.
        mListView.addHeaderView(mHeaderView);

        mListView.setTag(mHeaderView);
        mListView.setOnScrollListener(this);

        // Touch events are passed on to the music controller service; returning false keeps normal
        // list scrolling and clicks working.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MusicControllerServices.getInstance() != null) {
                    MusicControllerServices.getInstance().setMotionEvent(event);
                }
                return false;
            }
        });

        // The adapter only asks mZoneAdapterHelp for the count and rows, so tab changes need just
        // notifyDataSetChanged, never a new adapter.
        mAdapter = new N_ZoneAdapter(mZoneAdapterHelp);
        mListView.setAdapter(mAdapter);

        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the chat listener added in onCreate.
        Home.removeXmppMessageReceiverListener(this);
        super.onDestroy();
    }

    /**
     * Ids given to the two pager pages, so their clicks can be told apart by getId.
     */
    private final int PAGER_ITEM_ID_01 = 21;
    private final int PAGER_ITEM_ID_02 = 22;
    /**
     * The two prebuilt pager pages, profile first and details second; ViewPageAdapter adds and
     * removes these same instances instead of creating new ones.
     */
    private ArrayList<LinearLayout> mViewPagerItems;
    private FrameLayout mChatLayout;

    private void initView() {
        mPoint_01 = (RadioButton) mHeaderView.findViewById(R.id.n_zone_point_01);
        mPoint_02 = (RadioButton) mHeaderView.findViewById(R.id.n_zone_point_02);
        // The first page indicator starts checked to match pager page 0.
        mPoint_01.setChecked(true);

        mMenuBtn = (ImageButton) mHeaderView.findViewById(R.id.n_zone_menu);
        mMenuBtn.setOnClickListener(mySelf);
        // The menu button is shown with a back icon, and onClick treats it as back.
        mMenuBtn.setImageResource(R.drawable.n_back_s);

        mAddFriends = (ImageButton) mHeaderView.findViewById(R.id.n_zone_add_follow);
        mAddFriends.setImageResource(R.drawable.n_zone_war);
        mAddFriends.setOnClickListener(mySelf);

        mTvNums = (TextView) mHeaderView.findViewById(R.id.n_zone_works_num);

        mTopBg = (ImageView) mHeaderView.findViewById(R.id.n_zone_header_bg);
        // Background and pager are both sized to a square of the screen width.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopBg.getLayoutParams();
        params.width = mScreenWidth;
        params.height = mScreenWidth;
        mTopBg.setLayoutParams(params);

        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.n_zone_viewpager);

        params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
        params.width = mScreenWidth;
        params.height = mScreenWidth;
        mViewPager.setLayoutParams(params);

        LinearLayout item01 = (LinearLayout) LayoutInflater.from(mySelf).inflate(R.layout.n_zone_viewpager_01, null);
        LinearLayout item02 = (LinearLayout) LayoutInflater.from(mySelf).inflate(R.layout.n_zone_viewpager_02, null);

        item01.setId(PAGER_ITEM_ID_01);
        item02.setId(PAGER_ITEM_ID_02);
        item01.setOnClickListener(mySelf);
        item02.setOnClickListener(mySelf);

        mViewPagerItems = new ArrayList<LinearLayout>();
        mViewPagerItems.add(item01);
        mViewPagerItems.add(item02);

        mUserIcons = (ImageView) item01.findViewById(R.id.n_zone_user_icon);
        mUserSex = (ImageView) item01.findViewById(R.id.n_zone_user_sex);
        mUserName = (TextView) item01.findViewById(R.id.n_zone_user_name);
        mUserLevel = (TextView) item01.findViewById(R.id.n_zone_user_level);
        mLietened = (TextView) item01.findViewById(R.id.n_zone_user_listened);
        mFollowBtn = (TextView) item01.findViewById(R.id.n_zone_follow);
        mChatLayout = (FrameLayout) item01.findViewById(R.id.frame_chat);

        mChatLayout.setOnClickListener(this);
        mBirthday = (TextView) item02.findViewById(R.id.n_zone_birthday);
        mAddress = (TextView) item02.findViewById(R.id.n_zone_address);
        mMessage = (TextView) item02.findViewById(R.id.n_zone_message);
        mMessage.setSelected(true);
        item02.findViewById(R.id.n_zone_edit).setVisibility(View.GONE);
        item02.findViewById(R.id.n_zone_id).setVisibility(View.GONE);

        // The follow button stays hidden and unclickable until the attention query answers, so it
        // cannot toggle before the current state is known.
        mFollowBtn.setVisibility(View.INVISIBLE);
        mFollowBtn.setOnClickListener(mySelf);
        mFollowBtn.setClickable(false);

        mUserIcons.setOnClickListener(mySelf);

        ViewPageAdapter vpAdapter = new ViewPageAdapter();
        mViewPager.setAdapter(vpAdapter);
        mViewPager.setOnPageChangeListener(mPageChanged);

        GalleryAdapter adapter;
        mGallery = (Gallery) mHeaderView.findViewById(R.id.n_zone_gallery);

        adapter = new GalleryAdapter();

        mGallery.setAdapter(adapter);
        mGallery.setOnItemSelectedListener(onGalleryItemSelected);

        mGallery.setOnTouchListener(mGalleryTouch);

        // Because the gallery adapter reports Integer.MAX_VALUE items, starting in the middle lets
        // the user scroll either way. Here Integer.MAX_VALUE / 2 - 1 = 1073741822, and 1073741822
        // % 5 = 2, so the works tab is selected first.
        mGallery.setSelection(adapter.getCount() / 2 - 1);
        initPopwindow();
    }

    /**
     * Builds the report popup once; its five reason buttons and its cancel button all route to
     * onClick, which dismisses the popup and shows the global control again.
     */
    protected void initPopwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_users_inform_pop, null);
        CommonUI.setupViewOnClick(view, R.id.btn_type_1, mySelf);
        CommonUI.setupViewOnClick(view, R.id.btn_type_2, mySelf);
        CommonUI.setupViewOnClick(view, R.id.btn_type_3, mySelf);
        CommonUI.setupViewOnClick(view, R.id.btn_type_4, mySelf);
        CommonUI.setupViewOnClick(view, R.id.btn_type_5, mySelf);
        CommonUI.setupViewOnClick(view, R.id.btn_cancel, mySelf);

        m_popInformWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popInformWindow.setOutsideTouchable(false);
        m_popInformWindow.setAnimationStyle(R.style.work_play_anim_style);// 动画效果
        m_popInformWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private PopupWindow m_popInformWindow;

    @Override
    public void onBackPressed() {
        // Back first closes the report popup if it is open; otherwise it leaves normally.
        if (m_popInformWindow != null && m_popInformWindow.isShowing()) {
            m_popInformWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Click handler for header buttons, list rows, album buttons and popup choices, dispatched by
     * view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.n_sideview_item:
                if ((v.getTag() == null) || !(v.getTag() instanceof Integer)) {
                    break;
                }
                int pos = (Integer) v.getTag();
                // Fans or follows row: opens another instance of this activity for the tapped
                // person, passing that person's id as key_user_id.
                if (mGallerySelected == 0 || mGallerySelected == 1) {
                    String userID;
                    if (mGallerySelected == 0) {
                        userID = mFansRes.m_person_list.get(pos).m_user_info.m_user_id;
                    } else {
                        userID = mFollowersRes.m_person_list.get(pos).m_user_info.m_user_id;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("key_user_id", userID);
                    // 停止自动发送光波
                    Home.getInstance(mySelf).getHomeInterface().stopLightConect();
                    Intent intent = new Intent(mySelf, N_UZoneAct.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (mGallerySelected == 2) {
                    if (mUserWorksRes == null) {
                        break;
                    }
                    if (mUserWorksRes.m_works_info_list == null)
                        break;
                    if (mUserWorksRes.m_works_info_list.size() == 0) {
                        break;
                    }
                    if (pos < 0 || pos >= mUserWorksRes.m_works_info_list.size()) {
                        break;
                    }
                    WorksInfo info = mUserWorksRes.m_works_info_list.get(pos);
                    if (info == null)
                        break;
                    Bundle bundle = new Bundle();
                    bundle.putString("key_works_id", info.m_works_id);

                    Home.getInstance(mySelf).startWorksPlayActivity(mySelf, bundle);
                }
                break;
            // Each preset report reason closes the popup, shows the global control again and
            // reports the user with type 1 and the reason text.
            case R.id.btn_type_1:
                m_popInformWindow.dismiss();
                Home.showGlobalControl();
                worksInform("政治或色情", 1);
                break;
            case R.id.btn_type_2:
                m_popInformWindow.dismiss();
                Home.showGlobalControl();
                worksInform("版权问题(盗用他人作品,头像等)", 1);
                break;
            case R.id.btn_type_3:
                m_popInformWindow.dismiss();
                Home.showGlobalControl();
                worksInform("人身攻击,辱骂", 1);
                break;
            case R.id.btn_type_4:
                m_popInformWindow.dismiss();
                Home.showGlobalControl();
                worksInform("发表垃圾评论进行骚扰", 1);
                break;

            // The free-text reason opens an edit dialog instead of reporting at once.
            case R.id.btn_type_5:
                m_popInformWindow.dismiss();
                Home.showGlobalControl();
                showInformEditDialog();
                break;

            case R.id.btn_cancel:
                m_popInformWindow.dismiss();
                Home.showGlobalControl();
                break;

            case R.id.n_zone_add_01:
            case R.id.n_zone_add_02:
            case R.id.n_zone_add_03:
            case R.id.n_zone_add_04:
                // Album buttons without a PictureInfo tag do nothing; otherwise the picture, the
                // owner id and the type "head" open SpaceEditPicActivity.
                if (!(v.getTag() instanceof PictureInfo)) {
                    break;
                }
                PictureInfo info = (PictureInfo) v.getTag();
                Bundle bundle_3 = new Bundle();
                bundle_3.putString("class_name", N_UZoneAct.class.getName());
                bundle_3.putString("key_user_id", mUserID);
                bundle_3.putString("pickture_type", "head");
                bundle_3.putSerializable("PictureInfo", info);
                Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, SpaceEditPicActivity.class, bundle_3);
                break;
            case R.id.n_zone_menu:
                onBackPressed();
                break;
            case R.id.n_zone_add_follow:
                // Opens the report popup at the bottom and hides the global control, which the
                // popup's buttons show again.
                m_popInformWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                Home.hideGlobalControl();
                break;
            case R.id.n_zone_user_icon:
                // Tapping the avatar before user info arrives only shows a wait message;
                // afterwards it opens the picture viewer with an empty picture id and the logo
                // URL.
                if (mUserRsp == null) {
                    Home.showTost("正在为您加载用户信息，请稍后...");
                    return;
                }
                PictureInfo info_01 = new PictureInfo();
                info_01.m_picture_id = "";
                if (mUserRsp.m_user_info != null) {
                    info_01.m_picture_url = mUserRsp.m_user_info.m_logo;
                }
                Bundle bundle_01 = new Bundle();
                bundle_01.putString("class_name", N_UZoneAct.class.getName());
                bundle_01.putString("key_user_id", mUserID);
                bundle_01.putString("pickture_type", "head");
                bundle_01.putSerializable("PictureInfo", info_01);
                Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, SpaceEditPicActivity.class, bundle_01);
                break;
            case R.id.frame_chat:
                // When the incoming type extra was 1, the chat button only goes back; otherwise it
                // opens a private chat with the owner's id, nickname and logo.
                if (mPreType == 1) {
                    onBackPressed();
                    break;
                }
                if (mUserRsp == null) {
                    break;
                }
                UserInfo userInfo = mUserRsp.m_user_info;
                if (userInfo == null) {
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("key_chat_ui_type", ChatHomeActivity.CHAT_UI_TYPE_PRIVATE);
                bundle.putString("key_chat_key_id", userInfo.m_user_id);
                bundle.putString("key_chat_title", userInfo.m_nick_name);
                bundle.putString("key_chat_logo", userInfo.m_logo);
                Home.getInstance(this).getHomeView().appShowWindowOnLogin(this, ChatHomeActivity.class, bundle);
                break;
            case R.id.n_zone_follow:
                // Unfollows when already following and follows otherwise; the result arrives as
                // CMD_FOLLOW_USER.
                if (m_isUserAttention) {
                    cancelAttention();
                } else {
                    followUser();
                }
                break;
        }
    }

    private N_CustomPopView mChatHintDialog;

    /**
     * Lazily creates one hint dialog and reuses it; every button only dismisses it, and a call
     * while it is showing does nothing.
     */
    public void showChatHintDialog() {

        if (null == mChatHintDialog) {
            mChatHintDialog = new N_CustomPopView(this, R.style.noTitleDialog);
        }

        if (!mChatHintDialog.isShowing()) {
            mChatHintDialog.setPopType(1);
            mChatHintDialog.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.iv_cancel:
                            mChatHintDialog.dismiss();

                            break;
                        case R.id.tv_cancel:
                            mChatHintDialog.dismiss();
                            break;
                        case R.id.tv_sure:
                            mChatHintDialog.dismiss();
                            break;
                    }
                }
            });
            mChatHintDialog.setTitleString("温馨提示");

            ArrayList<String> list = new ArrayList<String>();
            list.add("畅享自由聊天，私信功能");
            list.add("即将开放!");

            mChatHintDialog.setHintString(list, 1);

            mChatHintDialog.show();
        }
    }

    // 取消关注
    protected void cancelAttention() {
        // Sends a follow request with action 0, the same call that followUser makes with 1.
        Home.getInstance(this).getHomeInterface().followUser(this, mMyID, mUserID, 0, this);
    }

    // 关注作者
    protected void followUser() {
        // Following yourself is refused locally. mMyID is empty when not logged in, and initData
        // guarantees a non-empty mUserID, so this check only matches a logged-in owner.
        if (mMyID.equals(mUserID)) {
            CommonUI.showMessage(this, "您时时刻刻关注着自己呢...");
        } else {
            Home.getInstance(this).getHomeInterface().followUser(this, mMyID, mUserID, 1, this);
        }
    }

    // 显示举报编辑框
    private void showInformEditDialog() {
        // Report text is capped at 100 characters by a length filter and shown in up to three
        // lines.
        final EditText editText = new EditText(this);
        InputFilter inputFilter = new InputFilter.LengthFilter(100);
        InputFilter[] inputFilters = new InputFilter[]{inputFilter};

        editText.setFilters(inputFilters);
        editText.setHint("请输入举报内容");
        editText.setMaxLines(3);
        new AlertDialog.Builder(this).setTitle("请输入举报内容").setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String editStr = editText.getText().toString();
                        // Toggling the private mShowing field of the dialog's parent class through
                        // reflection controls whether the dismiss that follows a button click
                        // takes effect. If the field is missing or inaccessible, the exceptions
                        // are only printed and the flag is left unchanged.
                        if ((editStr == null) || ("".equals(editStr.trim()))) {//干扰dialog正常关闭,判断为空则不关闭
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将mShowing设为false，使对话框不被关闭
                                field.set(dialog, false);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            Home.showTost("请输入正确的举报内容");
                        } else {
                            // The flag is set back to true first, since a dialog still marked as
                            // not showing would ignore this dismiss after an earlier empty
                            // attempt.
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 恢复mShowing，使对话框可以正常关闭
                                field.set(dialog, true);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();

                            //确定ok,进行举报
                            worksInform(editStr, 1);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel also restores the flag, so a dialog kept open by an empty submission can
            // still be closed.
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 恢复mShowing，使对话框可以正常关闭
                    field.set(dialog, true);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        }).show();
    }

    //举报该用户
    protected void worksInform(String informDes, int informType) {
        // Reports the profile owner with the given type and description; the reply arrives as
        // CMD_KALAOK_INFORM.
        Home.getInstance(this).getHomeInterface().kalaokInform(this, mUserID, 0, informType, informDes, this);
    }

    @Override
    public void onException(int what, Exception e, Object tag) {
        // On a failed list request the paging guard is cleared and the footer removed, so
        // scrolling to the bottom again can retry.
        if (what == KalaOKProtocol.CMD_QUERY_FOLLOW_LIST || what == KalaOKProtocol.CMD_QUERY_FANS_LIST || what == KalaOKProtocol.CMD_QUERY_WORKS_LIST || what == KalaOKProtocol.CMD_QUERY_USER_WORKS) {
            isEnd = false;
            setListViewFooterVisible(View.GONE);
        }
    }

    /**
     * Called from onResume, so every return to this screen re-reads the extras and reloads
     * everything.
     */
    private void initData() {

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mUserID = bundle.getString("key_user_id");
            // 从哪里进入的
            mPreType = bundle.getInt("type");
        }
        // Without a user id there is nothing to show, and the activity finishes.
        if (mUserID == null || "".equals(mUserID)) {
            finish();
        } else {

            // mMyID stays empty when not logged in; the attention query is then skipped, so the
            // follow button remains hidden.
            mMyID = "";
            if (Home.getInstance(mySelf).getHomeModel().isLogin()) {
                mMyID = Home.getInstance(this).getHomeModel().getUserId();
                queryUserIsAttention(mMyID, mUserID);
            }

            Home.getInstance(this).getHomeInterface().queryUserInfo(this, mUserID, this);
            Home.getInstance(this).getHomeInterface().queryPlayerInfo(this, mUserID, this);

            // The current tab's list is loaded through the same delayed handler message that a
            // gallery change sends, replacing any pending one.
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = mGallerySelected;
            mQueryHandler.removeMessages(0);
            mQueryHandler.sendMessageDelayed(msg, 200);
        }
    }

    //查询用户是否被关注
    protected void queryUserIsAttention(String userID, String authorId) {
        // If either id is null, no query is sent.
        if (userID == null || authorId == null)
            return;
        Home.getInstance(this).getHomeInterface().queryIsAttention(this, userID, authorId, this);
    }

    private String mMyID;

    private String mUserID;

    private int mPreType;

    /**
     * Starts a fresh first-page load for one tab. The stored response is set to null so
     * parseResponse treats the reply as page one, and notifyDataSetChanged empties the list until
     * the reply arrives.
     */
    private void queryInfo(int style) {

        PageRequest nowPageRequest = new PageRequest();
        nowPageRequest.m_page_code = 1;
        nowPageRequest.m_page_row = PAGE_SIZE;

        switch (style) {
            case 0://粉丝
                mFansRes = null;
                Home.getInstance(this).getHomeInterface().queryFansList(this, mUserID, nowPageRequest, this);
                break;
            case 1://关注
                mFollowersRes = null;
                Home.getInstance(this).getHomeInterface().queryFollowList(this, mUserID, nowPageRequest, this);
                break;
            case 2://作品
                mUserWorksRes = null;
                Home.getInstance(this).getHomeInterface().queryAuthorWorks(mySelf, mMyID, mUserID, "", nowPageRequest, this);
                break;
            case 3://相册
                mIconRes = null;
                // Album and achievement requests carry no page request.
                Home.getInstance(this).getHomeInterface().queryPictureList(this, mMyID, "", mUserID, this);
                break;
            case 4://成就
                mAchievementRes = null;
                Home.getInstance(this).getHomeInterface().queryByUserID(mySelf, mUserID, KalaOKProtocol.CMD_ACHIEVEMENT, mySelf);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
        switch (what) {
            case KalaOKProtocol.CMD_QUERY_USER_IS_ATTENTION: // 是否已关注
                QueryUserIsAttentionResponsePackage attentionRes = new QueryUserIsAttentionResponsePackage();
                // Only a clean parse with result 0 reveals the follow button; isFollow equal to 1
                // means the owner is already followed.
                int error = JSONParser.parse(content, attentionRes);
                if (error == 0 && attentionRes.result == 0) {
                    m_isUserAttention = (attentionRes.isFollow == 1) ? true : false;
                    mFollowBtn.setVisibility(View.VISIBLE);
                    mFollowBtn.setClickable(true);
                    String follow = m_isUserAttention ? "已关注" : "关注";
                    mFollowBtn.setText(follow);
                }
                break;
            case KalaOKProtocol.CMD_FOLLOW_USER: // 关注/取消关注
                GeneralResponse rsp = new GeneralResponse();
                JSONParser.parse(content, rsp);
                // Result 2 only shows a notice and leaves the state unchanged. On 0 the follow
                // flag flips and the signed-in user's cached follow count goes up or down by one;
                // the button text changes only when that cached player info exists.
                if (rsp.result == 0 || rsp.result == 2) {
                    if (rsp.result == 2) {
                        Home.showTost("Ta已经是你的关注对象 !");
                    } else {
                        PlayerInfo info = Home.getInstance(mySelf).getHomeModel().getPlayerInfo();
                        if (info != null) {
                            if (m_isUserAttention) {
                                info.m_follow_count--;
                                Home.showTost("您关注的小伙伴少了一个喔~~");
                                m_isUserAttention = false;
                            } else {
                                info.m_follow_count++;
                                Home.showTost("您关注的小伙伴多了一个喔~~");
                                m_isUserAttention = true;
                            }
                            String followText = m_isUserAttention ? "已关注" : "关注";
                            mFollowBtn.setText(followText);
                        }
                    }
                }
                break;
            case KalaOKProtocol.CMD_QUERY_FOLLOW_LIST: // 关注
                // List replies clear the paging guard first; on error a toast is shown and the
                // method returns before the footer is hidden.
                isEnd = false;
                error = parseResponse(what, content);
                if (error != 0 || mFollowersRes.result != 0) {
                    Home.showTost(R.string.http_error);
                    break;
                }
                if (mFollowersRes.m_page_response != null) {
                    // mCurPage follows the page code of the merged response.
                    mCurPage = mFollowersRes.m_page_response.m_page_code;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                setListViewFooterVisible(View.GONE);
                break;
            case KalaOKProtocol.CMD_QUERY_FANS_LIST: // 粉丝
                isEnd = false;
                error = parseResponse(what, content);
                if (error != 0 || mFansRes.result != 0) {
                    Home.showTost(R.string.http_error);
                    break;
                }
                if (mFansRes.m_page_response != null) {
                    mCurPage = mFansRes.m_page_response.m_page_code;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                setListViewFooterVisible(View.GONE);
                break;
            case KalaOKProtocol.CMD_QUERY_WORKS_LIST: // 作品
            case KalaOKProtocol.CMD_QUERY_USER_WORKS:
                isEnd = false;
                error = parseResponse(what, content);
                if (error != 0 || mUserWorksRes.result != 0) {
                    Home.showTost(R.string.http_error);
                    break;
                }
                if (mUserWorksRes.m_page_response != null) {
                    mCurPage = mUserWorksRes.m_page_response.m_page_code;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                setListViewFooterVisible(View.GONE);
                break;
            // User info is kept in mUserRsp, which the avatar and chat clicks and onLoaded read,
            // and is then drawn by initUserInfo(null).
            case KalaOKProtocol.CMD_QUERY_USER_INFO: // user info
                mUserRsp = new QueryUserInfoResponsePackage();
                error = JSONParser.parse(content, mUserRsp);
                if (error != 0 || mUserRsp.result != 0) {
                    Home.showTost(R.string.http_error);
                    break;
                }
                initUserInfo(null);
                break;
            case KalaOKProtocol.CMD_QUERY_PLAYER_INFO: // 玩家等级信息

                QueryPlayerInfoResponsePackage playerRsp = new QueryPlayerInfoResponsePackage();
                error = JSONParser.parse(content, playerRsp);
                if (error != 0 || playerRsp.result != 0) {
                    Home.showTost(R.string.http_error);
                    break;
                }
                // Player info is not stored; initUserInfo with a non-null argument only fills the
                // level, listen count and tab totals.
                initUserInfo(playerRsp.m_player_info);
                break;
            case KalaOKProtocol.CMD_QUERY_PICTURE_LIST: // 相册
                isEnd = false;
                error = parseResponse(what, content);

                if (error != 0 || mIconRes.result != 0) {
                    Home.showTost(R.string.http_error);
                    break;
                }
                // Album and achievement replies come as a single reply, so mCurPage is set to 1.
                mCurPage = 1;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                setListViewFooterVisible(View.GONE);
                break;
            case KalaOKProtocol.CMD_ACHIEVEMENT: // 成就
                isEnd = false;
                error = parseResponse(what, content);

                if (error != 0 || mAchievementRes.result != 0) {
                    Home.showTost(R.string.http_error);
                    break;
                }
                mCurPage = 1;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                setListViewFooterVisible(View.GONE);
                break;
            case KalaOKProtocol.CMD_KALAOK_INFORM: // 举报
                rsp = new GeneralResponse();
                JSONParser.parse(content, rsp);
                // Result 0 shows a thank-you toast; anything else shows the system error string.
                String showText = (rsp.result == 0) ? "好嘞，灰常感谢~~" : getResources().getString(R.string.system_error);
                Home.showTost(showText);
                break;
        }
    }

    /**
     * Parses a reply into the field for its command and returns the parser's error code, or -1 for
     * an unknown command. For the paged lists with no stored response or no page info, it parses
     * fresh. Otherwise it parses into a new object and, when its page code differs, appends the
     * new items to the stored list and adopts the new object holding that merged list. Example:
     * page 1 held 20 fans and page 2 brings 5, so the stored response becomes page 2's object
     * holding 25.
     */
    private int parseResponse(int what, String content) {
        int error = -1;
        switch (what) {
            case KalaOKProtocol.CMD_QUERY_FOLLOW_LIST: // 关注
                if (mFollowersRes == null || mFollowersRes.m_page_response == null) {
                    mFollowersRes = new QueryFollowResponsePackage();
                    error = JSONParser.parse(content, mFollowersRes);
                } else {
                    QueryFollowResponsePackage follows = new QueryFollowResponsePackage();
                    error = JSONParser.parse(content, follows);
                    // A repeated page code is skipped so the same page is never appended twice; a
                    // failed parse leaves the stored response untouched, though its error is still
                    // returned.
                    if (error == 0 && follows.result == 0) {
                        if (mFollowersRes.m_page_response == null
                                || mFollowersRes.m_page_response.m_page_code != follows.m_page_response.m_page_code) {
                            if (follows.m_person_list != null) {
                                for (PersonAllInfo info : follows.m_person_list) {
                                    mFollowersRes.m_person_list.add(info);
                                }
                            }
                            follows.m_person_list = mFollowersRes.m_person_list;
                            mFollowersRes = follows;
                        }
                    }
                }
                break;
            case KalaOKProtocol.CMD_QUERY_FANS_LIST: // 粉丝
                if (mFansRes == null || mFansRes.m_page_response == null) {
                    mFansRes = new QueryFansResponsePackage();
                    error = JSONParser.parse(content, mFansRes);
                } else {
                    QueryFansResponsePackage fans = new QueryFansResponsePackage();
                    error = JSONParser.parse(content, fans);
                    if (error == 0 && fans.result == 0) {
                        if (mFansRes.m_page_response == null
                                || mFansRes.m_page_response.m_page_code != fans.m_page_response.m_page_code) {
                            if (fans.m_person_list != null) {
                                for (PersonAllInfo info : fans.m_person_list) {
                                    mFansRes.m_person_list.add(info);
                                }
                            }
                            fans.m_person_list = mFansRes.m_person_list;
                            mFansRes = fans;
                        }
                    }
                }
                break;
            case KalaOKProtocol.CMD_QUERY_WORKS_LIST: // 作品
            case KalaOKProtocol.CMD_QUERY_USER_WORKS:

                if (mUserWorksRes == null || mUserWorksRes.m_page_response == null) {
                    mUserWorksRes = new QueryWorksListResponsePackage();
                    error = JSONParser.parse(content, mUserWorksRes);
                } else {
                    QueryWorksListResponsePackage works = new QueryWorksListResponsePackage();
                    error = JSONParser.parse(content, works);
                    if (error == 0 && works.result == 0) {
                        if (mUserWorksRes.m_page_response == null
                                || mUserWorksRes.m_page_response.m_page_code != works.m_page_response.m_page_code) {
                            if (works.m_works_info_list != null) {
                                for (WorksInfo info : works.m_works_info_list) {
                                    mUserWorksRes.m_works_info_list.add(info);
                                }
                            }
                            works.m_works_info_list = mUserWorksRes.m_works_info_list;
                            mUserWorksRes = works;
                        }
                    }
                }
                break;
            case KalaOKProtocol.CMD_QUERY_PICTURE_LIST: // 相册
                // Album and achievement replies are parsed into the existing object, created when
                // null, without merging.
                if (mIconRes == null) {
                    mIconRes = new QueryPictureListResponsePackage();
                }
                error = JSONParser.parse(content, mIconRes);
                break;
            case KalaOKProtocol.CMD_ACHIEVEMENT: //成就
                if (mAchievementRes == null) {
                    mAchievementRes = new ResAchievementInfo();
                }
                error = JSONParser.parse(content, mAchievementRes);
                break;
        }
        return error;
    }

    /**
     * Treats null and the literal text "null" as empty.
     */
    private String getStrValue(String value) {
        return (value == null || value.equals("null")) ? "" : value;
    }

    private QueryUserInfoResponsePackage mUserRsp;

    /**
     * Two modes. With null it draws profile data from mUserRsp: avatar, background, name,
     * birthday, sign text, city and sex. With player info it fills the level, the listen count and
     * the three tab totals.
     */
    private void initUserInfo(PlayerInfo info) {

        if (info == null) {
            if (mUserRsp != null) {
                UserInfo userInfo = mUserRsp.m_user_info;

                if (userInfo != null) {
                    String url = userInfo.m_logo;
                    // Avatar and background URLs are used only when non-null, not "null" and not
                    // empty. Each is set as its view's tag and passed as the load data, which
                    // onLoaded compares against the two URLs.
                    if (url != null && !"null".equals(url) && !"".equals(url)) {
                        mUserIcons.setTag(url);
                        Bitmap bitmap = mLoadImage.load(AppTools.getTagImageUrl(url, 1), url, 0, 0, this);
                        if (bitmap != null) {
                            mUserBitmap = bitmap;
                            mUserIcons.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.big)));
                        }
                    }

                    url = userInfo.space_background;
                    if (url != null && !"null".equals(url) && !"".equals(url)) {
                        mTopBg.setTag(url);
                        Bitmap bitmap = mLoadImage.load(AppTools.getTagImageUrl(url, 0), url, 0, 0, this);
                        if (bitmap != null) {
                            mTopBg.setImageBitmap(bitmap);
                        }
                    }

                    mUserName.setText(getStrValue(userInfo.m_nick_name));
                    mBirthday.setText("生日：" + getStrValue(userInfo.m_birth_date));
                    mMessage.setText(getStrValue(userInfo.m_sign_text));
                    mAddress.setText("现居：" + getStrValue(userInfo.m_local_city));

                    String sex = userInfo.m_sex;
                    // "m" or "male" shows the male icon; any other value, including null, shows
                    // the female icon.
                    if ("m".equals(sex) || "male".equals(sex)) {
                        mUserSex.setImageResource(R.drawable.new_sex_male);
                    } else {
                        mUserSex.setImageResource(R.drawable.new_sex_female);
                    }
                }
            }
        } else {
            mUserLevel.setText(info.m_grade_name);
            mLietened.setText(info.m_listen_count + "");
            mWorksNums = "共" + info.m_my_works_count + "个作品";
            mFansNums = "共" + info.m_fans_count + "个粉丝";
            mFollowersNums = "共" + info.m_follow_count + "个关注";
            // Only the fans, follows and works tabs show a total; the album and achievement tabs
            // hide mTvNums.
            if (mGallerySelected == 0) {
                mTvNums.setText(mFansNums);
            } else if (mGallerySelected == 1) {
                mTvNums.setText(mFollowersNums);
            } else if (mGallerySelected == 2) {
                mTvNums.setText(mWorksNums);
            }

        }
    }

    /**
     * Shows or hides the loading footer by adding or removing it, judged by the current footer
     * count; nothing happens before the list has an adapter.
     */
    private void setListViewFooterVisible(int visible) {
        if (mListView.getAdapter() == null) {
            return;
        }
        if (mListviewFooter != null) {
            if (visible == View.VISIBLE) {
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.addFooterView(mListviewFooter);
                }

            } else if (visible == View.GONE) {
                if (mListView.getFooterViewsCount() == 1) {
                    mListView.removeFooterView(mListviewFooter);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (mListView == null || mListView.getAdapter() == null) {
            return;
        }
        // The bottom is reached when the visible range meets the total, which includes header and
        // footer. Example: 20 fans plus header and footer make 22 items; once items 12 to 21 are
        // visible, 12 + 10 >= 22 triggers.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) // 滑动到底部，加载下一页
        {
            switch (mGallerySelected) {
                case 0:
                    // No request is sent when the response or its page info is missing, the last
                    // page is loaded (page code 3 of 3), or a request is already pending.
                    // Otherwise the guard is set, the footer shown and page code + 1 requested.
                    if (mFansRes == null || mFansRes.m_page_response == null
                            || mFansRes.m_page_response.m_page_code >= mFansRes.m_page_response.m_page_count || isEnd) {
                        return;
                    }
                    isEnd = true;
                    setListViewFooterVisible(View.VISIBLE);
                    int pageCode = mFansRes.m_page_response.m_page_code + 1;
                    PageRequest nowPageRequest = new PageRequest();
                    nowPageRequest.m_page_code = pageCode;
                    nowPageRequest.m_page_row = PAGE_SIZE;
                    Home.getInstance(this).getHomeInterface().queryFansList(this, mUserID, nowPageRequest, this);
                    break;
                case 1:

                    if (mFollowersRes == null || mFollowersRes.m_page_response == null
                            || mFollowersRes.m_page_response.m_page_code >= mFollowersRes.m_page_response.m_page_count || isEnd) {
                        return;
                    }
                    isEnd = true;
                    setListViewFooterVisible(View.VISIBLE);
                    pageCode = mFollowersRes.m_page_response.m_page_code + 1;
                    nowPageRequest = new PageRequest();
                    nowPageRequest.m_page_code = pageCode;
                    nowPageRequest.m_page_row = PAGE_SIZE;
                    Home.getInstance(this).getHomeInterface().queryFollowList(this, mUserID, nowPageRequest, this);
                    break;
                case 2:

                    if (mUserWorksRes == null || mUserWorksRes.m_page_response == null
                            || mUserWorksRes.m_page_response.m_page_code >= mUserWorksRes.m_page_response.m_page_count || isEnd) {
                        return;
                    }
                    isEnd = true;
                    setListViewFooterVisible(View.VISIBLE);
                    pageCode = mUserWorksRes.m_page_response.m_page_code + 1;
                    nowPageRequest = new PageRequest();
                    nowPageRequest.m_page_code = pageCode;
                    nowPageRequest.m_page_row = PAGE_SIZE;
                    Home.getInstance(this).getHomeInterface().queryAuthorWorks(mySelf, mMyID, mUserID, "", nowPageRequest, this);
                    break;
            }
        }
    }

    /**
     * Paging is driven entirely from onScroll, so state changes need no action.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Receives bitmaps from the async loader; the data object's type says where each belongs: a
     * URL string for the header avatar or background, or a PersonAllInfo or PictureInfo for a list
     * icon found by its tag.
     */
    @Override
    public void onLoaded(Bitmap bitmap, Object data) {
        if (bitmap == null || data == null) {
            return;
        }
        if (data instanceof String) {

            UserInfo userInfo = mUserRsp.m_user_info;

            // When background and logo share one URL, both loads carry the same string, so one
            // bitmap fills both views; otherwise the string is compared with the background URL to
            // decide. A new avatar refreshes the list on the works tab, whose rows draw
            // mUserBitmap.
            if (userInfo.space_background.equals(userInfo.m_logo)) {
                mTopBg.setImageBitmap(bitmap);
                mUserBitmap = bitmap;
                mUserIcons.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.big)));

                if (mGallerySelected == 2) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (data.equals(userInfo.space_background)) {
                    mTopBg.setImageBitmap(bitmap);
                } else {
                    mUserBitmap = bitmap;
                    mUserIcons.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.big)));

                    if (mGallerySelected == 2) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

        } else if (data instanceof PersonAllInfo) {
            // findViewWithTag matches the data object by equals; null means the row scrolled away
            // or was rebound, and the bitmap is not applied.
            ImageView icon = (ImageView) mListView.findViewWithTag(data);
            if (icon != null) {
                icon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
            }
        } else if (data instanceof PictureInfo) {
            ImageView icon = (ImageView) mListView.findViewWithTag(data);
            if (icon != null) {
                icon.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * True between onResume and onPause, readable by other classes through this static field.
     */
    public static boolean isShowing;

    @Override
    protected void onResume() {

        super.onResume();

        isShowing = true;
        initData();

        // The global control is shown while this screen is visible and hidden in onPause, paired
        // with the start and stop of page statistics.
        Home.showGlobalControl();

        ((ACKApplication) getApplication()).startStatistcsPages("page_first", "others_room");
    }

    @Override
    protected void onPause() {

        super.onPause();

        isShowing = false;

        Home.hideGlobalControl();

        ((ACKApplication) getApplication()).stopStatisticsPages("others_room");

    }

    /**
     * Fixed two-page adapter over mViewPagerItems: instantiateItem adds the prebuilt page and tags
     * it with its position, destroyItem removes it, and each page object is the view itself.
     */
    public class ViewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mViewPagerItems.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout child = mViewPagerItems.get(position);

            ((ViewPager) container).addView(child);

            child.setTag(Integer.valueOf(position));
            return child;
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            if (container == object) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Selected tab index, 0 to 4: fans, follows, works, album, achievements; read by the adapter
     * helper, initUserInfo, onScroll and onClick.
     */
    private int mGallerySelected;

    /**
     * True while a finger is on the gallery, so selections during a drag do not start queries.
     */
    private boolean mIsGalleryLock;

    /**
     * Album strip height in pixels, computed in onCreate.
     */
    private float mPicHeight;

    private ViewPager.OnPageChangeListener mPageChanged = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Page 0 grows the add-follow button in and makes it clickable; page 1 shrinks it away
            // and disables it. fillAfter keeps each animation's end state, and each animation is
            // loaded only once.
            if (position == 0) {
                mPoint_01.setChecked(true);
                if (mAnimationIn == null) {
                    mAnimationIn = AnimationUtils.loadAnimation(mySelf, R.anim.small_to_big);
                    mAnimationIn.setFillAfter(true);
                }
                mAddFriends.startAnimation(mAnimationIn);
                mAddFriends.setClickable(true);
            } else {
                mPoint_02.setChecked(true);
                if (mAnimationOut == null) {
                    mAnimationOut = AnimationUtils.loadAnimation(mySelf, R.anim.big_to_small);
                    mAnimationOut.setFillAfter(true);
                }
                mAddFriends.startAnimation(mAnimationOut);
                mAddFriends.setClickable(false);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Debounced tab loader: each message carries a tab index in arg1, resets the paging state,
     * sets the tab total and footer, then calls queryInfo. Senders remove any pending message
     * first and wait 200 ms, so quick tab changes load only the last one.
     */
    private Handler mQueryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            mCurPage = 1;
            isEnd = false;

            switch (msg.arg1) {
                case 0://粉丝
                    mTvNums.setVisibility(View.VISIBLE);
                    setListViewFooterVisible(View.VISIBLE);
                    mTvNums.setText(mFansNums);
                    queryInfo(0);
                    break;
                case 1://关注
                    mTvNums.setVisibility(View.VISIBLE);
                    setListViewFooterVisible(View.VISIBLE);
                    mTvNums.setText(mFollowersNums);
                    queryInfo(1);
                    break;
                case 2://作品
                    mTvNums.setVisibility(View.VISIBLE);
                    setListViewFooterVisible(View.VISIBLE);
                    mTvNums.setText(mWorksNums);
                    queryInfo(2);
                    break;
                case 3://相册
                    mTvNums.setVisibility(View.GONE);
                    setListViewFooterVisible(View.VISIBLE);
                    queryInfo(3);
                    break;
                // The achievement tab shows no total and no footer; the list is refreshed at once
                // before querying.
                case 4://成就

                    mTvNums.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    queryInfo(4);
                    break;

            }
        }

    };

    private AdapterView.OnItemSelectedListener onGalleryItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The gallery position is reduced to one of five tabs, e.g. 1073741823 % 5 = 3, the
            // album tab. The list refreshes at once, but a query is scheduled only when the
            // gallery is not being touched.
            position %= 5;
            mGallerySelected = position;
            mAdapter.notifyDataSetChanged();

            if (!mIsGalleryLock) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = position;
                mQueryHandler.removeMessages(0);
                mQueryHandler.sendMessageDelayed(msg, 200);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    };

    private View.OnTouchListener mGalleryTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Finger down locks the gallery and cancels a pending query; finger up unlocks it and
            // schedules one for whatever tab is selected then. Returning false leaves the
            // gallery's own scrolling intact.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsGalleryLock = true;
                    mQueryHandler.removeMessages(0);

                    break;
                case MotionEvent.ACTION_UP:
                    mIsGalleryLock = false;
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = mGallerySelected;
                    mQueryHandler.removeMessages(0);
                    mQueryHandler.sendMessageDelayed(msg, 200);
                    break;

            }
            return false;
        }
    };

    /**
     * Updates the unread badge on the chat button with the unread count for this profile's user.
     * It is shown only with a positive count and a logged-in account, and counts above 99 show
     * "99+": 150 shows "99+", 7 shows "7".
     */
    @Override
    public void received(Chat chat, ChatMsgInfo chatMessage, org.jivesoftware.smack.packet.Message msg) {
        if (mChatLayout == null) {
            return;
        }
        TextView num = (TextView) mChatLayout.findViewById(R.id.tv_text);
        int count = ChatDBUtil.getInstance(this).queryNotReadCount(mUserID);
        AppInitService initService = AppInitService.getInstance();
        if (num != null && count > 0 && initService != null && initService.isAccountLogin()) {
            num.setVisibility(View.VISIBLE);
            if (count > 99) {
                num.setText("99+");
            } else {
                num.setText(count + "");
            }
        } else {
            num.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Chat responses are not handled here.
     */
    @Override
    public void received(ChatResponse msg) {

    }

    /**
     * Cached child views of one SlideView_02 list row; position is -2 except while the row is
     * bound to a fans, follows or works item.
     */
    class ViewHolder {
        ImageView mUserIcons;
        LinearLayout mInclude01, mInclude02;

        ImageButton mImg_01, mImg_02, mImg_03, mImg_04;

        TextView mWorksName, mUploadTime;
        TextView mTv_01, mTv_02, mTv_03;

        int position = -2;
        ImageView mTagMV;
    }

    /**
     * Latest response for each tab; queryInfo sets the tab's field to null before a new query, and
     * the adapter helper treats null as no rows.
     */
    private ResAchievementInfo mAchievementRes;
    private QueryPictureListResponsePackage mIconRes;

    private QueryFollowResponsePackage mFollowersRes;
    private QueryFansResponsePackage mFansRes;
    private QueryWorksListResponsePackage mUserWorksRes;
    protected int mScreenWidth, mscreenHeight;

    /**
     * Feeds the endless tab gallery: it reports Integer.MAX_VALUE items and maps each position to
     * one of five icon and title pairs by position modulo 5, so the tabs repeat in both
     * directions.
     */
    class GalleryAdapter extends BaseAdapter {

        public int[] imgRes = {R.drawable.n_zone_title_fans, R.drawable.n_zone_title_follow, R.drawable.n_zone_title_works,
                R.drawable.n_zone_title_photos, R.drawable.n_zone_title_honor};

        /**
         * Titles come from a string array read in the same position order as imgRes; it is loaded
         * when the adapter is created, after mySelf is set.
         */
        private String[] strs = mySelf.getResources().getStringArray(R.array.n_zone_titles);

        public GalleryAdapter() {
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final TextView tv;
            if (convertView == null) {
                tv = (TextView) LayoutInflater.from(mySelf).inflate(R.layout.n_textview, null);
                convertView = tv;
            } else {
                tv = (TextView) convertView;
            }

            position %= imgRes.length;

            tv.setCompoundDrawablesWithIntrinsicBounds(imgRes[position], 0, 0, 0);

            tv.setText(strs[position]);

            return convertView;
        }
    }

    /**
     * Same badge update as received, run when chat data changes.
     */
    @Override
    public void notifyChatDataChanged() {
        if (mChatLayout == null) {
            return;
        }
        TextView num = (TextView) mChatLayout.findViewById(R.id.tv_text);
        int count = ChatDBUtil.getInstance(this).queryNotReadCount(mUserID);
        AppInitService initService = AppInitService.getInstance();
        if (num != null && count > 0 && initService != null && initService.isAccountLogin()) {
            num.setVisibility(View.VISIBLE);
            if (count > 99) {
                num.setText("99+");
            } else {
                num.setText(count + "");
            }
        } else {
            num.setVisibility(View.INVISIBLE);
        }
    }
}
