/*
 * Shows a swipeable set of greeting-card backgrounds for a promotion, plays a suggested recording,
 * lets the user edit a wish and shares the card through several channels. initData asks the server
 * for the promotion data. onHttpRespondContent then parses it, fills the song and wish fields,
 * starts playback and loads the background images, which become ImageViews kept in mBgBitmap and
 * ordered by mKeyList. Each share first builds a short hash from the song, works id, singer and
 * current time and registers it with the server through setWorksToShare; the share then goes out
 * at once or waits for the server reply, where the m_is* flags decide what happens. mCurPage ties
 * the pager, card label, wish colour, thumbnail and shared element id to the same card.
 */
package com.torrono.imusic.kalaok.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.model.ChristmasElement;
import com.torrono.imusic.kalaok.model.ChristmasElementList;
import com.torrono.imusic.kalaok.model.ChristmasInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SharePopupWindow;
import com.tencent.weibo.oauthv2.OAuthV2;

import im.yixin.sdk.util.BitmapUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * mCentreContainer, mSelf and mScreenWidth are not declared here and come from PopularizeMainAct
 * or above; the add*, init* and isShowMusicControl overrides fill in that base layout.
 */
public class PopularizePostcardAct extends PopularizeMainAct {

    public static final String KEY_WORKS_ID = "key_works_id";
    public static final String KEY_MEDIA_CODE = "key_media_code";
    public static final String KEY_WORKS_MEDIA_URL = "key_works_media_url";

    /**
     * Request code for the work-chooser screen opened from postcard_choose; onActivityResult reads
     * a chosen work only under this code.
     */
    public static final int m_requestCode = 21;

    private ViewPager mCardPager;                           // 贺卡图片滑动布局
    private TextView mCardNum;                              // 贺卡编号
    private TextView mSongName;                             // 作品名字
    private TextView mSinger;                               // 作品歌手
    private EditText mWish;                                 // 贺卡祝福语
    private ImageView mPlayBtn;                             // 试听
    private Button mSendWishs;                              // 发送祝福

    /**
     * Keyed by ChristmasElement.element_name; the size of this map is the page count the adapter
     * reports.
     */
    private HashMap<String, ImageView> mBgBitmap = new HashMap<String, ImageView>();        // 存放贺卡图片背景的hash
    /**
     * Fixes page order: pager position i shows the view stored under mKeyList.get(i).element_name,
     * and setWorksToShare sends the element_id of the entry at mCurPage.
     */
    private ArrayList<ChristmasElement> mKeyList = new ArrayList<ChristmasElement>();    // 存放贺卡图片背景keyword的集合
    private ViewPageAdapter mAdapter;
    private ChristmasInfo mChristmasInfo;
    private PopularizeInfo mInfo;
    /**
     * Index of the shown card in both mKeyList and the pager; onPageSelected and the previous/next
     * buttons keep it in step.
     */
    private int mCurPage = 0;

    private AppShare mAppShare;
    private String m_shareUrl;
    private SharePopupWindow m_popSpecalWindow;
    private String mStrSongName;                        // 贺卡中作品名字
    private String mStrSinger;                          // 贺卡中作品歌手
    private String mSongUrl;                            // 贺卡作品试听url
    private String mWishWords;                          // 贺卡祝福语
    private String mWorksID;                            // 贺卡作品ID

    private MusicPlayer m_player;

    /**
     * 0 after the QQ button, 1 after the QQ zone button, -1 before either; shareMessageToQQ picks
     * its path from it once the server confirms the share.
     */
    private int m_shareType = -1;
    /**
     * Set by the matching share paths and cleared by the CMD_CHRISTMAS_SHARE reply, tested in the
     * order SMS, YX, authorized; the first set one is cleared and nothing more happens, while a
     * reply with none set goes on to the WX-session or QQ share.
     */
    boolean m_isWXSHareTarget = false;
    boolean m_isYXShare = false;
    boolean m_isSmsMessageShare = false;
    boolean m_isAuthed = false;

    /**
     * Base of the share links; the 16-character hash from getMD5String is appended to it, and
     * YX_SHARE plays the same part for the YX path.
     */
    private String SHARE_URL = "http://share.example:8080/activity_share/";
    private String YX_SHARE = "http://share.example:8080/activity_share/";

    private N_CustomPopView mRuleDialog;
    private ValueAnimator mColorAnim;

    @Override
    protected void initData() {
        // The promotion must arrive as the "EXTRA_INFO" serializable extra; without it the
        // activity closes before any request, player or share setup.
        mInfo = (PopularizeInfo) this.getIntent().getSerializableExtra("EXTRA_INFO");
        if (mInfo == null) {
            this.finish();
            return;
        }
        // Starts from a fresh player so no earlier playback carries over.
        onStartCommand();
        // Requests the promotion data by act_code; the reply comes to onHttpRespondContent as
        // CMD_CHRISTMAS, which also hides this progress view.
        Home.getInstance(this).getHomeInterface().queryChristmas(mSelf, mInfo.act_code, this);
        Home.showProgressView(mSelf);

        // The share helper is built here; appShare, the auth callback and onActivityResult only
        // rebuild it when it is null.
        mAppShare = new AppShare();
        mAppShare.initQQShare(this);
        mAppShare.initYXShare(this);
        mAppShare.registerAppToWX(this);
        initSharePopView();
    }

    /**
     * true plays mSongUrl from the start and shows the pause icon; false only swaps the icon back
     * to play and leaves the player as it is, which is how the completion handler resets the
     * button.
     */
    private void playMusic(boolean startFlag) {
        if (startFlag) {
            play(mSongUrl);
            mPlayBtn.setImageResource(R.drawable.postcard_pause);
        } else {
            mPlayBtn.setImageResource(R.drawable.postcard_play);
        }
    }

    /**
     * Stops and releases any current player and builds a new one with a completion handler; used
     * on start and when a new work is chosen, so the old recording never keeps playing under the
     * new one.
     */
    public void onStartCommand() {
        stop();
        releasePlayer();
        createPlayer();
    }

    private void stop() {
        if (m_player != null && m_player.isPlaying()) {
            m_player.stop();
        }
    }

    /**
     * After release the field is null; play() then builds a new player, while continuePlay() and
     * pause() do nothing.
     */
    public void releasePlayer() {
        if (m_player != null) {
            if (m_player.isPlaying()) {
                m_player.stop();
            }
            m_player.release();
            m_player = null;
        }
    }

    private void createPlayer() {
        m_player = new MusicPlayer();
        // When playback ends, only the button image is reset.
        m_player.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == MusicPlayer.STATUS_COMPLETION) {
                    playMusic(false);
                }
            }
        });
    }

    /**
     * Builds a player with the same completion handler when none exists, for example after
     * releasePlayer, then plays url from the start.
     */
    private void play(String url) {
        if (m_player == null) {
            m_player = new MusicPlayer();
            m_player.setHandler(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == MusicPlayer.STATUS_COMPLETION) {
                        playMusic(false);
                    }
                }
            });
        }
        m_player.play(url);
    }

    public void pause() {
        if (m_player != null && m_player.isPlaying()) {
            m_player.pause();
        }
    }

    /**
     * Resumes from the paused position when the player reports STATUS_PAUSE; in any other state it
     * restarts mSongUrl from the beginning. With no player it does nothing.
     */
    public void continuePlay() {
        if (m_player != null) {
            if (m_player.getStatus() == MusicPlayer.STATUS_PAUSE) {
                m_player.continuePlay();
            } else {
                m_player.play(mSongUrl);
            }
        }
    }

    @Override
    protected void initAction() {

    }

    /**
     * The popup is built once and reused; its buttons report to this activity's onClick, which is
     * why the iv_share_pop_* cases live there.
     */
    private void initSharePopView() {
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_share_pop, null);
        m_popSpecalWindow = new SharePopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popSpecalWindow.setOnclickListener(this);
    }

    /**
     * Shown at the bottom of mCentreContainer and only when not already showing, so repeated taps
     * don't stack it.
     */
    private void showSharePopWindow() {
        if (m_popSpecalWindow != null && !m_popSpecalWindow.isShowing()) {
            if (mCentreContainer != null) {
                m_popSpecalWindow.showAtLocation(mCentreContainer, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    private void hideSharePopWindow() {
        if (m_popSpecalWindow != null) {
            m_popSpecalWindow.dismiss();
        }
    }

    @Override
    protected void addTitle() {
        super.addTitle();
        setTitleName(mInfo.act_name, -1);
        // The right title button routes to the popularize_title_btn_right case in onClick, which
        // opens the rules dialog.
        setTitleBtnRight(View.VISIBLE, R.string.n_act_details);
    }

    @Override
    protected boolean isShowMusicControl() {
        return false;
    }

    @Override
    protected void addTop() {
    }

    @Override
    protected void addCentre() {
        // Centre area holding the card pager, card number, song, singer, wish editor and buttons;
        // every button sends its click to this activity.
        LinearLayout mContent = (LinearLayout) LayoutInflater.from(mSelf).inflate(
                R.layout.layout_popularize_postcard, null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mContent.setLayoutParams(param);
        mCentreContainer.addView(mContent);
        mCardPager = (ViewPager) mContent.findViewById(R.id.postcard_viewpage);
        mCardPager.setOnPageChangeListener(mPageChanged);
        mCardNum = (TextView) mContent.findViewById(R.id.postcard_num);
        mSongName = (TextView) mContent.findViewById(R.id.postcard_works_name);
        mSinger = (TextView) mContent.findViewById(R.id.postcard_singer);
        mWish = (EditText) mContent.findViewById(R.id.postcard_words);
        mPlayBtn = (ImageView) mContent.findViewById(R.id.postcard_play);
        mPlayBtn.setOnClickListener(mSelf);
        mSendWishs = (Button) mContent.findViewById(R.id.postcard_post);
        mSendWishs.setOnClickListener(mSelf);
        mContent.findViewById(R.id.postcard_pre).setOnClickListener(mSelf);
        mContent.findViewById(R.id.postcard_next).setOnClickListener(mSelf);
        mContent.findViewById(R.id.postcard_choose).setOnClickListener(mSelf);
    }

    @Override
    protected void addBottom() {
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; then share-popup buttons, card navigation, playback, the
        // chooser and the rules dialog are dispatched by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_share:
                hideSharePopWindow();
                break;
            case R.id.iv_share_pop_zone:
                hideSharePopWindow();
                // QQ zone path: the send itself happens in shareMessageToQQ once the server
                // confirms the registration, using m_shareType 1.
                m_shareType = 1;
                // Link id is the hash of song name, "0", works id, "0", singer and the current
                // time in ms, so two taps give two different links.
                String id0 = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger
                        + System.currentTimeMillis());
                m_shareUrl = SHARE_URL + id0;
                setWorksToShare(id0, getWishWords());
                break;
            case R.id.iv_share_pop_tencent:
                hideSharePopWindow();
                authFromType("qq_weibo");
                break;
            case R.id.iv_share_pop_sina:
                hideSharePopWindow();
                authFromType("sina_weibo");
                break;
            case R.id.iv_share_pop_qq:
                hideSharePopWindow();
                // QQ path, the same as QQ zone but with m_shareType 0.
                m_shareType = 0;
                String id = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger
                        + System.currentTimeMillis());
                m_shareUrl = SHARE_URL + id;
                setWorksToShare(id, getWishWords());
                break;
            case R.id.iv_share_pop_renren:
                hideSharePopWindow();
                authFromType("renren_weibo");
                break;
            case R.id.iv_share_pop_wxfd:
                hideSharePopWindow();
                authFromType("qq_weixin");
                break;
            case R.id.iv_share_pop_wx:
                hideSharePopWindow();
                String idStr = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger
                        + System.currentTimeMillis());
                m_shareUrl = SHARE_URL + idStr;
                // This flag makes the server reply send the card to the WX session; here the link
                // itself is passed as the message.
                m_isWXSHareTarget = true;
                setWorksToShare(idStr, m_shareUrl);
                break;
            case R.id.iv_share_pop_yx:
            case R.id.iv_share_pop_yxfd:
                // The flag tells the server reply to do nothing more, because the YX share is sent
                // right below without waiting for that reply.
                m_isYXShare = true;
                hideSharePopWindow();
                String id2 = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger
                        + System.currentTimeMillis());
                // 易信
                m_shareUrl = YX_SHARE + id2;

                setWorksToShare(id2, getWishWords());

                // siteCode joins the works id and 3; works id "512" gives "512<>3", the same form
                // every share path uses.
                String siteCode = mWorksID + "<>" + 3;
                String workName = mStrSongName;
                int timeLineSupport = 0;
                // The "fd" button passes 0 and the plain button 1 as timeLineSupport.
                if (v.getId() == R.id.iv_share_pop_yxfd) {
                    timeLineSupport = 0;
                } else if (v.getId() == R.id.iv_share_pop_yx) {
                    timeLineSupport = 1;
                }

                if (mAppShare != null) {
                    // 缩略图使用当前贺卡
                    byte[] thumbBitmapArray = null;
                    // getCurPostcard makes a new copy scaled to an eighth of the screen width on
                    // each call; the thumbnail stays null when no bitmap is available.
                    if (getCurPostcard() != null && !getCurPostcard().isRecycled()) {
                        thumbBitmapArray = BitmapUtil.bmpToByteArray(getCurPostcard(), true);// 最后一个参数表示是否需要回收
                    }
                    mAppShare.shareMusicToYX(timeLineSupport, m_shareUrl, mSongUrl, mStrSongName, mStrSinger,
                            thumbBitmapArray, siteCode, workName);
                }
                break;
            case R.id.iv_share_pop_message: // 短信
                hideSharePopWindow();

                // 短信分享的请求结果也会回到onHttpRespondContent()，由此标志跳过后续的分享处理
                m_isSmsMessageShare = true;

                String shareMd5 = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger
                        + System.currentTimeMillis());
                // The SMS body is the trimmed wish followed straight by the link, with no
                // separator; a wish "Merry" and hash h give "Merry" + SHARE_URL + h.
                String content = getWishWords() + SHARE_URL + shareMd5;
                setWorksToShare(shareMd5, getWishWords());

                ACKApplication app = (ACKApplication) this.getApplication();
                app.startAction("share", 8, mWorksID + "<>" + 3, mStrSongName);

                // Opens the system SMS composer with no recipient and the body filled in; the user
                // sends it from there.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("address", "");
                intent.putExtra("sms_body", content);
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
                break;
            case R.id.postcard_pre:
                // Clamped to the first card, so a tap at page 0 stays on page 0.
                mCurPage--;
                if (mCurPage < 0) {
                    mCurPage = 0;
                }
                mCardPager.setCurrentItem(mCurPage);
                break;
            case R.id.postcard_next:
                // Clamped to the last loaded card: with 3 cards at page 2, the 3 is cut back to 2;
                // with no cards it stays 0.
                mCurPage++;
                if (mCurPage >= mBgBitmap.size()) {
                    mCurPage = Math.max(mBgBitmap.size() - 1, 0);
                }
                mCardPager.setCurrentItem(mCurPage);
                break;
            case R.id.postcard_play:
                // Toggles: a playing player is paused; otherwise, once a song URL is known,
                // continuePlay resumes or restarts playback.
                if (null != m_player && m_player.isPlaying()) {
                    pause();
                    mPlayBtn.setImageResource(R.drawable.postcard_play);
                } else {
                    if (mSongUrl != null) {
                        continuePlay();
                        mPlayBtn.setImageResource(R.drawable.postcard_pause);
                    }
                }
                break;
            case R.id.postcard_choose:
                /* 打开贺卡作品选择界面 */
                Intent it = new Intent(mSelf, PopularizePostcardSongsAct.class);
                it.putExtra("Christmas", mChristmasInfo);
                startActivityForResult(it, m_requestCode);
                break;
            case R.id.postcard_post:
                // mSongUrl stays null until the activity data or a chosen work has arrived, so
                // sharing waits for it, and for at least one loaded card.
                if (null == mSongUrl || mKeyList.isEmpty()) {
                    Home.showTost("正在为您加载作品信息,请稍后再试!");
                    return;
                }
                // A user who is not logged in gets the login screen instead of the popup and has
                // to tap again after logging in.
                if (!Home.getInstance(mSelf).getHomeModel().isLogin()) {
                    Home.getInstance(mSelf).getHomeView()
                            .appShowWindow(mSelf, LoginTypeActivity.class);
                    return;
                }
                showSharePopWindow();
                break;
            case R.id.popularize_title_btn_right:
                // The rule text comes from the parsed data, so the dialog is offered only once it
                // has arrived.
                if (mChristmasInfo != null) {
                    initRuleDialog();
                }
                break;
            case R.id.postcard_dialog_ok:
                if (mRuleDialog != null && mRuleDialog.isShowing()) {
                    mRuleDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * For the three weibo types, a stored unexpired token (isAuthed) means the link is registered
     * and shared at once, with m_isAuthed set so the server reply adds nothing. Otherwise only
     * authorization starts, and the user must tap again to share. "qq_weixin" never checks
     * authorization.
     */
    protected void authFromType(String authType) {
        if ("sina_weibo".equals(authType)) {
            if (isAuthed("sina_weibo")) {
                String id = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger
                        + System.currentTimeMillis());
                m_shareUrl = SHARE_URL + id;

                setWorksToShare(id, getWishWords());

                m_isAuthed = true;

                appShare("sina_weibo", getWishWords() + m_shareUrl);
            } else {
                mAppShare.startSina(mSelf, shareListener);
            }
        } else if ("renren_weibo".equals(authType)) {
            if (isAuthed("renren_weibo")) {
                String id = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger
                        + System.currentTimeMillis());
                m_shareUrl = SHARE_URL + id;

                setWorksToShare(id, getWishWords());

                m_isAuthed = true;

                appShare("renren_weibo", getWishWords() + m_shareUrl);
            } else {
                mAppShare.startRenren(mSelf, shareListener);
            }
        } else if ("qq_weibo".equals(authType)) {
            if (isAuthed("qq_weibo")) {
                String id = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger
                        + System.currentTimeMillis());
                m_shareUrl = SHARE_URL + id;

                setWorksToShare(id, getWishWords());

                m_isAuthed = true;
                appShare("qq_weibo", getWishWords() + m_shareUrl);
            } else {
                // The QQ weibo authorization result comes back to onActivityResult under request
                // code 2, where the token and its expiry are stored.
                mAppShare.startQQAuth(mSelf, 2);
            }
        } else if ("qq_weixin".equals(authType)) {
            String id = getMD5String(mStrSongName + "0" + mWorksID + "0" + mStrSinger + System.currentTimeMillis());
            m_shareUrl = SHARE_URL + id;

            setWorksToShare(id, getWishWords());

            m_isAuthed = true;
            appShare("qq_weixin", getWishWords() + m_shareUrl);
        }
    }

    /**
     * Sends content to the chosen service: sina, renren and qq weibo report through mShareHandler,
     * while any other type goes to WX with the app icon as thumbnail and shows its result at once.
     */
    private void appShare(String authType, String content) {
        if (authType != null) {
            if (mAppShare == null) {
                mAppShare = new AppShare();
            }
            String siteCode = mWorksID + "<>" + 3;
            String workName = mStrSongName;
            if ("sina_weibo".equals(authType)) {
                mAppShare.sinaShare(this, content, siteCode, workName, mShareHandler);
            } else if ("renren_weibo".equals(authType)) {
                mAppShare.renrenShare(this, content, m_shareUrl, siteCode, workName, mShareHandler);
            } else if ("qq_weibo".equals(authType)) {
                mAppShare.tencentShare(this, content, siteCode, workName, mShareHandler);
            } else {
                Bitmap m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app);
                boolean ret = mAppShare.sendMusicToWx(m_headBitmap, mStrSongName, mStrSinger, m_shareUrl, siteCode,
                        workName);
                if (ret) {
                    Home.showTost("耶！微信分享成功");
                } else {
                    Home.showTost("微信分享失败");
                }

            }
        }

    }

    /**
     * Reads the stored expires_in for the type from "weibo_info.dat" and treats it as an absolute
     * time in ms, authorized only when it is non-empty and not before now. Unknown types leave it
     * null and return false.
     */
    protected boolean isAuthed(String authType) {
        String expires_in = null;
        if ("sina_weibo".equals(authType)) {
            expires_in = CommonTools.readPreference(
                    "sina_weibo_expires_in", "", this,
                    "weibo_info.dat");
        } else if ("renren_weibo".equals(authType)) {
            expires_in = CommonTools.readPreference(
                    "renren_weibo_expires_in", "", this,
                    "weibo_info.dat");
        } else if ("qq_weibo".equals(authType)) {
            expires_in = CommonTools.readPreference(
                    "qq_weibo_expires_in", "", this,
                    "weibo_info.dat");
        }

        return (expires_in != null && !"".equals(expires_in) && Long.valueOf(expires_in) >= System
                .currentTimeMillis());

    }

    /**
     * MD5 编码
     */
    protected String getMD5String(String string) {
        // The 16-byte digest of the input's default-charset bytes is written as unpadded hex, and
        // characters 7 to 22 are kept, giving 16 characters; if MD5 is unavailable the input comes
        // back unchanged.
        try {
            MessageDigest msgDigest = null; // 生成实现指定摘要算法的 MessageDigest 对象。
            msgDigest = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要。

            msgDigest.reset();
            msgDigest.update(string.getBytes());
            string = toHexString(msgDigest.digest(), "");
            // Begin index 7 is inclusive and end 23 exclusive, so exactly 16 characters are taken.
            string = string.substring(7, 23);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return string;
    }

    private String toHexString(byte[] b, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte element : b) {
            // Masking to 0..255 stops sign extension: (byte) 0xF0 gives "f0", not "fffffff0";
            // values under 16 give a single digit, so 0x0A gives "a".
            sb.append(Integer.toHexString(element & 0xFF)).append(separator);
        }
        return sb.toString();
    }

    protected void setWorksToShare(String tinyUrl, String message) {
        // Registers the share with the server using the user id, works id, link hash, trimmed wish
        // and the element_id of the card at mCurPage; the reply arrives as CMD_CHRISTMAS_SHARE. It
        // relies on mKeyList holding mCurPage, which the postcard_post and rules-dialog checks
        // ensure before the popup opens.
        Home.showProgressView(this);
        Home.getInstance(this).getHomeInterface()
                .sharePostcard(this, Home.getInstance(this).getHomeModel().getUserId(), mWorksID, tinyUrl,
                        getWishWords(), mKeyList.get(mCurPage).element_id, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideSharePopWindow();
    }

    // 初始化Popview
    private void initRuleDialog() {
        // Built once and reused; the rule text is read from the first "rule_text" element when the
        // dialog is first created, so later data doesn't change it.
        if (mRuleDialog == null) {
            mRuleDialog = new N_CustomPopView(PopularizePostcardAct.this,
                    R.style.noTitleDialog);
            mRuleDialog.setPopType(1);
            mRuleDialog.setIsShowControl(false);
            mRuleDialog.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.iv_cancel:
                            mRuleDialog.dismiss();
                            break;
                        case R.id.tv_sure:
                            // Same guards as postcard_post: a song URL, at least one card and a
                            // logged-in user are needed before the share popup opens.
                            if (null == mSongUrl || mKeyList.isEmpty()) {
                                Home.showTost("正在为您加载作品信息,请稍后再试!");
                                return;
                            }
                            if (!Home.getInstance(mSelf).getHomeModel()
                                    .isLogin()) {
                                Home.getInstance(mSelf).getHomeView()
                                        .appShowWindow(mSelf, LoginTypeActivity.class);
                                return;
                            }
                            showSharePopWindow();
                            mRuleDialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });
            mRuleDialog.setTitleString("活动规则");
            ArrayList<String> ruleList = new ArrayList<String>();
            ruleList.add(mChristmasInfo.elements_map.get("rule_text").elements.get(0).element_value);
            mRuleDialog.setHintString(ruleList, -1);
        }
        mRuleDialog.show();
    }

    /**
     * onActivityResult 音乐选择界面返回 qq授权回调获取（qq分享前获得）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == m_requestCode) {
            // The chosen work replaces song, singer, id and URL, and the player is rebuilt so the
            // previous recording stops; setWishAndSong also resets the edit box to the promotion's
            // default wish, replacing any typed text.
            if (resultCode == Activity.RESULT_OK) {
                onStartCommand();
                mStrSongName = data.getStringExtra("songName");
                mStrSinger = data.getStringExtra("singer");
                mWorksID = data.getStringExtra("worksID");
                mSongUrl = data.getStringExtra("worksURL");
                setWishAndSong();
            }
        }else if (requestCode == 2) {
            // Request 2 with result 2 carries a QQ weibo OAuthV2 object; only status 0 is stored.
            if (resultCode == 2) {
                OAuthV2 oauth = (OAuthV2) data.getExtras().getSerializable("oauth");
                if (oauth.getStatus() == 0) {
                    Bundle values = new Bundle();
                    String id = oauth.getOpenid();
                    String accessToken = oauth.getAccessToken();
                    // Stored as an absolute expiry in ms: an expiresIn of "7200" seconds becomes
                    // now + 7,200,000, which isAuthed compares against the clock.
                    String expiresIn = "" + (System.currentTimeMillis() + Long.valueOf(oauth.getExpiresIn()) * 1000l);
                    values.putString("uid", id);
                    values.putString("access_token", accessToken);
                    values.putString("expires_in", expiresIn);
                    values.putString("login_type", "qq_weibo");
                    if (mAppShare == null) {
                        mAppShare = new AppShare();
                    }
                    mAppShare.writeAuthInfo(this, "qq_weibo", values);
                }
            }
        }
    }

    @Override
    public void onHttpRespondContent(int id, int statusCode, String respond, Header[] headers, Object tag) {
        // Any reply ends the progress view shown by initData or setWorksToShare.
        Home.hideProgressView();
        switch (id) {
            case KalaOKProtocol.CMD_CHRISTMAS:
                int result = parseChristmas(respond);
                // Only a fully parsed reply fills the screen; it reads the first "background_text"
                // and "config_words" elements and the first recommended work.
                if (result == 0) {
                    mWishWords = mChristmasInfo.elements_map.get("background_text").elements.get(0).element_value;
                    String name = mChristmasInfo.elements_map.get("config_words").elements.get(0).element_value;
                    mSendWishs.setText(name);
                    WorksInfo info = mChristmasInfo.recommend_works_list.get(0);
                    if (null != info) {
                        mStrSongName = info.m_works_name;
                        mStrSinger = info.m_user_nick_name;
                        mSongUrl = info.m_works_media_url;
                        mWorksID = info.m_works_id + "";
                        setWishAndSong();
                        // Playback starts as soon as the suggested work is known.
                        playMusic(true);
                    }
                    // Each background URL is trimmed and requested. A bitmap returned at once
                    // becomes a page here, and a null result adds nothing here; onLoaded adds
                    // cards in the same way when it gets a bitmap with a ChristmasElement.
                    AsyncLoadImage m_load = AsyncLoadImage.getAysncLoadImageInstance(mSelf);
                    ChristmasElementList list = mChristmasInfo.elements_map.get("background_image");
                    for (ChristmasElement ele : list.elements) {
                        String url = ele.element_value;
                        url = url.trim();
                        Bitmap bitmap = m_load.load(url, ele, 0, 0, this);
                        if (bitmap != null) {
                            mBgBitmap.put(ele.element_name, createImg(bitmap));
                            if (!mKeyList.contains(ele.element_name)) {
                                mKeyList.add(ele);
                            }
                            refreshPageView();
                        }
                    }
                }
                break;
            case KalaOKProtocol.CMD_CHRISTMAS_SHARE:
                // Each registration brings one reply; the flags show whether the share is already
                // done (SMS, YX, authorized weibo or WX through appShare), so only the WX-session
                // and QQ paths send from here.
                if (m_isSmsMessageShare) {
                    // 短信分享在这里不处理
                    m_isSmsMessageShare = false;
                } else if (m_isYXShare) {
                    m_isYXShare = false;
                } else if (m_isAuthed) {
                    m_isAuthed = false;
                } else {
                    String siteCode = mWorksID + "<>" + 3;
                    String workName = mStrSongName;
                    if (m_isWXSHareTarget) {
                        // 微信朋友圈
                        m_isWXSHareTarget = false;
                        Bitmap m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app);
                        mAppShare.sendMusicToWxSession(m_headBitmap, mStrSongName, mStrSinger, m_shareUrl,
                                siteCode, workName);
                    } else {
                        shareMessageToQQ();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Callback for the sina and renren authorization started in authFromType; on success the uid,
     * token, expiry and login type are stored under that login type, and nothing is shared until
     * the user taps again.
     */
    private AppShare.IAuthListener shareListener = new AppShare.IAuthListener() {
        @Override
        public void onFail() {
            Home.showTost("授权失败,请稍候再试");
        }

        @Override
        public void onComplete(Bundle values) {
            String id = values.getString("uid");
            String accessToken = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            String authType = values.getString("login_type");
            values.putString("uid", id);
            values.putString("access_token", accessToken);
            values.putString("expires_in", expiresIn);
            values.putString("login_type", authType);
            if (mAppShare == null) {
                mAppShare = new AppShare();
            }
            mAppShare.writeAuthInfo(mSelf, authType, values);
        }
    };

    /* 读取分享授权信息 */
    public void readAuthInfo(Context context, String authType, Bundle values) {
        // Fills values with the four stored entries for authType, so "sina_weibo" reads
        // "sina_weibo_uid", "sina_weibo_access_token" and so on; the bundle is cleared first, and
        // missing entries come back as "". A null context or bundle does nothing.
        if (context != null && values != null) {
            String id = CommonTools.readPreference(authType + "_" + "uid", "", context,
                    "weibo_info.dat");
            String accessToken = CommonTools.readPreference(authType + "_" + "access_token", "", context,
                    "weibo_info.dat");
            String expiresIn = CommonTools.readPreference(authType + "_" + "expires_in", "", context,
                    "weibo_info.dat");
            String authLoginType = CommonTools.readPreference(authType + "_" + "login_type", "", context,
                    "weibo_info.dat");
            values.clear();
            values.putString("uid", id);
            values.putString("access_token", accessToken);
            values.putString("expires_in", expiresIn);
            values.putString("login_type", authLoginType);
        }
    }

    /* 写入分享授权信息 */
    public void writeAuthInfo(Context context, String authType, Bundle values) {
        // Stores the four bundle values under authType + "_" + name in "weibo_info.dat", the same
        // keys that isAuthed and readAuthInfo read; a null context or bundle does nothing.
        if (context != null && values != null) {
            String id = values.getString("uid");
            String accessToken = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            String authLoginType = values.getString("login_type");
            CommonTools.writePreference(authType + "_" + "uid", id, context,
                    "weibo_info.dat");
            CommonTools.writePreference(authType + "_" + "access_token", accessToken, context,
                    "weibo_info.dat");
            CommonTools.writePreference(authType + "_" + "expires_in", expiresIn, context,
                    "weibo_info.dat");
            CommonTools.writePreference(authType + "_" + "login_type", authLoginType, context,
                    "weibo_info.dat");
        }
    }

    /**
     * QQ zone result: arg1 1 picks the QQ text and anything else the QQ zone text; what 0 shows
     * failure, 1 success, other values nothing. It is bound to the looper of the thread that
     * creates the activity.
     */
    Handler mQQZoneShareHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            int shareType = msg.arg1;
            int ret = msg.what;
            String failText = "分享失败";
            String successText;
            if (shareType == 1) {
                successText = "耶！QQ分享成功";
            } else {
                successText = "耶！QQ空间分享成功";
            }
            if (0 == ret) {
                Home.showTost(failText);
            } else if (1 == ret) {
                Home.showTost(successText);
            }
        };

    };

    private void shareMessageToQQ() {
        // Runs after the server confirms the share: type 0 sends to QQ with the user's logo as
        // image when known, and type 1 sends to QQ zone with the logo in the image list; -1 sends
        // nothing.
        UserInfo m_user = Home.getInstance(mSelf).getHomeModel().getUserInfo();
        String logoUrl = null;
        if (m_user != null) {
            logoUrl = m_user.m_logo;
        }

        String siteCode = mWorksID + "<>" + 3;
        String workName = mStrSongName;

        if (m_shareType == 0) {
            Bundle params = new Bundle();
            if (mAppShare != null) {
                mAppShare.packageQQShareParams(2, params, mStrSongName, "http://ack.example/us", mStrSinger,
                        logoUrl == null ? "" : AppTools.getTagImageUrl(logoUrl, 1), "爱唱K", m_shareUrl, 0);
                mAppShare.shareToQQ(params, siteCode, workName, mSelf);
            }
        } else if (m_shareType == 1) {
            Bundle params = new Bundle();
            if (mAppShare != null) {
                ArrayList<String> imgPath = new ArrayList<String>();
                if (logoUrl != null) {
                    imgPath.add(AppTools.getTagImageUrl(logoUrl, 1));
                }
                mAppShare.packageQQZoneShareParams(1, params, mStrSongName,
                        "来自 #爱唱K# android客户端的分享", "http://ack.example/us", imgPath);
                mAppShare.shareToQQZone(params, siteCode, workName, mSelf, mQQZoneShareHandler);
            }
        }
    }

    private ImageView createImg(Bitmap bit) {
        // Each card is a full-size, centre-cropped view; on API 14 and up an alpha of 200 out of
        // 255 lets the animated pager background show through.
        ImageView img = new ImageView(mSelf);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        img.setLayoutParams(param);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setImageBitmap(bit);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            img.setAlpha(200);
        }
        return img;
    }

    private void refreshPageView() {
        // Attaches the adapter the first time and notifies it after that, then reselects mCurPage
        // and updates the label and wish colour. It is only called right after a card is added, so
        // mKeyList is not empty here.
        if (mAdapter == null) {
            mAdapter = new ViewPageAdapter();
            mCardPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mCardPager.setCurrentItem(mCurPage);
        mCardNum.setText(mKeyList.get(mCurPage).element_name);
        mCardPager.clearAnimation();
        String color = mKeyList.get(mCurPage).element_color;
        // element_color goes through Color.parseColor, for example "#ff0000"; a null or empty
        // value keeps the current colour.
        if (!AppTools.isNull(color)) {
            mWish.setTextColor(Color.parseColor(color));
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            final int colorOne = 0xffff8080;
            final int colorTwo = 0xff8080ff;
            // Fades the pager background between the two colours every 300 ms, reversing forever.
            // A new animator replaces the previous one on each refresh.
            if (mColorAnim != null) {
                mColorAnim.cancel();
            }
            ValueAnimator colorAnim = ObjectAnimator.ofInt(mCardPager, "backgroundColor", colorOne,
                    colorTwo);
            colorAnim.setDuration(300);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            colorAnim.start();
            mColorAnim = colorAnim;
        }
    }

    /**
     * The pages are the stored ImageViews themselves: destroyItem removes a view from the pager,
     * but mBgBitmap keeps it so instantiateItem can add the same view back.
     */
    public class ViewPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mBgBitmap.size();
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            String key = mKeyList.get(position).element_name;
            ((ViewPager) view).removeView(mBgBitmap.get(key));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String key = mKeyList.get(position).element_name;
            ImageView child = mBgBitmap.get(key);
            ((ViewPager) container).addView(child);
            // The tag holds the page position.
            child.setTag(position);
            return child;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A plain identity check works because instantiateItem returns the view itself as the
            // page object.
            return view == object;
        }
    }

    private void setWishAndSong() {
        mSongName.setText(mStrSongName);
        mSinger.setText(mStrSinger);
        // Overwrites the edit box with the default wish text.
        mWish.setText(mWishWords);
    }

    private ViewPager.OnPageChangeListener mPageChanged = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            // A swipe updates mCurPage, so previous/next, the shared element id and the thumbnail
            // follow the card on screen.
            mCurPage = index;
            mCardNum.setText(mKeyList.get(mCurPage).element_name);
            String color = mKeyList.get(mCurPage).element_color;
            if (!AppTools.isNull(color)) {
                mWish.setTextColor(Color.parseColor(color));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is visible the app's background music is paused and its global control
        // hidden; the card song resumes or restarts if known.
        Home.pauseServiceMusic();
        Home.hideGlobalControl();
        if (null != mSongUrl) {
            mPlayBtn.setImageResource(R.drawable.postcard_pause);
            continuePlay();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaves the player paused with the play icon, so onResume can continue from the same
        // spot.
        mPlayBtn.setImageResource(R.drawable.postcard_play);
        pause();

    }

    // 分享成功和失败回调
    protected Handler mShareHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // what 1 means success and 2 failure; msg.obj is the service name shown in the toast.
            switch (msg.what) {
                case 1: // 成功
                    Home.showTost("耶!" + msg.obj.toString() + "分享成功");
                    break;
                case 2: // 失败
                    Home.showTost(msg.obj.toString() + "分享失败,请稍后再试");
                    break;
                default:
                    break;
            }
        };

    };

    @Override
    protected void onDestroy() {
        // The player and the endless colour animator are stopped before base teardown so neither
        // outlives the activity.
        releasePlayer();
        if (mColorAnim != null) {
            mColorAnim.cancel();
            mColorAnim = null;
        }
        super.onDestroy();
        for (ChristmasElement key : mKeyList) {
            ImageView img = mBgBitmap.get(key.element_name);
            Drawable drawable = img.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                bd.getBitmap();
            }
        }
    }

    private Bitmap getCurPostcard() {
        // Returns a scaled copy of the shown card's bitmap, or null when its view holds no bitmap;
        // a card must exist at mCurPage.
        String key = mKeyList.get(mCurPage).element_name;
        ImageView img = mBgBitmap.get(key);
        Drawable drawable = img.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bmp = bd.getBitmap();
            if (bmp != null) {
                return this.matrixBitmaps(mScreenWidth, bmp);
            } else {
                return null;
            }
        }

        return null;
    }

    public Bitmap matrixBitmaps(int newWidth, Bitmap bitmap) {
        // 等比缩放到屏幕宽度的1/8
        int bHeight = bitmap.getHeight();
        int bWidth = bitmap.getWidth();

        int zoomWidth = newWidth / 8;
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) zoomWidth / bWidth);
        float scaleHeight = ((float) zoomWidth / bWidth);

        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
    }

    private String getWishWords() {
        // Trimmed, so a wish of only spaces is sent as an empty string.
        return mWish.getText().toString().trim();
    }

    /**
     * 解析数据
     */
    private int parseChristmas(String msg) {
        // One info object is reused across replies and filled by JSONParser.
        if (mChristmasInfo == null) {
            mChristmasInfo = new ChristmasInfo();
        }
        int result = -999;
        result = JSONParser.parse(msg, mChristmasInfo);
        // Success needs both a parse code of 0 and a result field of 0; anything else shows a
        // toast and returns -1, and the caller then skips filling the screen.
        if (result == 0 && mChristmasInfo.result == 0) {
            // 解析成功
        } else {
            Home.showTost(R.string.system_error);
            result = -1;
        }
        return result;
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object obj) {
        // Loader callback: only a non-null bitmap with a ChristmasElement becomes a page; for an
        // element already in mKeyList only its view is replaced.
        if (bitmap != null && obj != null) {
            if (obj instanceof ChristmasElement) {
                String key = ((ChristmasElement) obj).element_name;
                mBgBitmap.put(key, createImg(bitmap));
                if (!mKeyList.contains(obj)) {
                    mKeyList.add((ChristmasElement) obj);
                }
                refreshPageView();
            }
        }
    }
}
