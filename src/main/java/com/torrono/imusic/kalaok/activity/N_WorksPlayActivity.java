/*
 * Plays one sung work through the shared MusicControllerServices singleton and shows its author,
 * scores, lyrics, picture carousel, an optional video surface and a list of other works for the
 * same song. onCreate reads the work id and builds the views. onResume registers
 * mMusicPlayListener and asks the service to prepare that id. The service's onPrepared callback
 * stores the WorksInfo and starts a batch request plus the same-song list, vote and follow
 * queries. Every server reply comes back through onHttpRespondContent, which dispatches on the
 * command number and updates the views. Button taps pass through a 200 ms debounce handler into
 * onDelayClick, and the MUSIC_STATUS mirror drives the seek-bar refresh loop.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_WorksPlayAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.AppMultCmdRequestPackage;
import com.torrono.imusic.kalaok.comm.AppMultCmdResponsePackage;
import com.torrono.imusic.kalaok.comm.EncourageWorksResponsePackage;
import com.torrono.imusic.kalaok.comm.ExchangeKbFlowerResponsePackage;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.N_QueryWorksBySongCodeResponse;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryPlayerInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsAttentionResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.AppMultMessageUnit;
import com.torrono.imusic.kalaok.model.EncourageInfo;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.N_SimpleSong;
import com.torrono.imusic.kalaok.model.N_SongList;
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.PlayingActInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.ImageViewPager;
import com.torrono.imusic.kalaok.view.LrcAutoScrollTextView;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SharePopupWindow;

import im.yixin.sdk.util.BitmapUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is handed to every Home interface request as the HTTP callback, to the image loader
 * as the load callback, to the lyric view as its time source, and to the list adapter as the click
 * listener for row avatars.
 */
public class N_WorksPlayActivity extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack,
        LrcAutoScrollTextView.OnTimeChangerListener, View.OnClickListener
{
    /**
     * Key for the work id in intent extras and in PLAY_BUNDLE; the comment screen bundle also uses
     * it.
     */
    public static final String KEY_WORKS_ID = "key_works_id";
    /**
     * Request code for the song list screen opened from the menu button; onActivityResult acts
     * only on this code with RESULT_OK.
     */
    public static final int REQUEST_CODE = 256;
    /**
     * Static, so it is shared by every instance. onCreate clears it, and onResume reads the work
     * id from it whenever it is non-null, which lets an existing instance switch to another work
     * when it resumes.
     */
    public static Bundle PLAY_BUNDLE = null;
    public static void setBundle(Bundle bundle)
    {
        PLAY_BUNDLE = bundle;
    }

    /**
     * Holds this activity for anonymous listeners, where this would mean the listener.
     */
    private N_WorksPlayActivity mAct;
    // views
    private ListView mListView;
    private Button mReply, mFollow, mFlower;
    private ImageButton mPlayMode, mPlayPre, mPlayBtn, mPlayNext, mWar;
    private ImageButton mUserIcon;
    private TextView mUserName, mMusicTime, mLevel, mListened, mExp, mWorksName;
    private SeekBar mSeek;
    private LinearLayout mLayoutIconSeek, mLayoutWSing;
    private ViewPager mViewPage;
    private ArrayList<LinearLayout> mViewPagerItems;
    private N_WorksPlayAdapter mAdapter;
    // playing
    private String mStrWorkID;
    // header view
    private FrameLayout mHeaderView;
    private ImageView mImg;
    private ImageViewPager mIVP;
    // data
    private HashMap<N_SongList.PLAY_MODE, Integer> mPlayModeRes;
    /**
     * The work the service last reported through onPrepared; null until the first callback, which
     * is why the share, follow and avatar paths check it.
     */
    private WorksInfo mWorksInfo;
    /**
     * The same-song list built up from list replies; set back to null for each new work so the
     * first page replaces the rows and later pages append to them.
     */
    private N_QueryWorksBySongCodeResponse mWorksInfoList;
    /**
     * Author avatar bitmap, set from an immediate cache hit in refreshUserInfo or later in
     * onLoaded; it becomes the thumbnail for the YX share.
     */
    private Bitmap m_headBitmap = null;
    private SharePopupWindow mSharePopupWindow;
    /**
     * -1 means no share is chosen, 0 the QQ session path and 1 the zone path; it is set before
     * setWorksToShare and read by shareMessageToQQ once the share reply arrives.
     */
    private int m_shareType = -1;
    /**
     * One-shot flags that tell the share reply which channel started the request; the reply
     * handler checks them in the order SMS, YX, WX and clears the one it finds.
     */
    private boolean m_isSmsMessageShare = false;
    private boolean m_isYXShare = false;
    private boolean m_isWXSHareTarget = false;
    /**
     * Share link built from the share code; it is part of the share texts and the fallback media
     * url.
     */
    private String m_shareUrl;
    private AppShare mAppShare;
    /**
     * Filled from the user-info and song-info replies and from refreshWorkInfo; they stay null
     * until those arrive, and the share texts concatenate them as they are.
     */
    private String m_nickname, m_songname, m_workname, m_userLogo, m_kscUrl;
    private SongMediaInfo m_songMediaInfo;
    private LrcAutoScrollTextView mLrcScrollView;
    /**
     * When true, both sing buttons show a toast instead of opening the recorder.
     */
    private boolean m_isLocalUploadWork = false;
    // 点赞
    private int m_fansCount,m_encourageCount;//点赞数
    /**
     * Only the width is used below, as the side of the square carousel, pager and lyric view.
     */
    private int mScreenWidth,mScreenHeight;//屏幕宽高
    private AsyncLoadImage m_load;
    //加载提示
    private LinearLayout mListviewFooter;
    private LinearLayout mOtherSinger;
    private TextView mScoreTotal,mScoreAve,mScoreBeat;
    private TextView mNoScore;
    private LinearLayout mScoreLayout;
    /**
     * Whether the viewer follows the author; set by the is-attention reply and by the follow
     * reply, and it decides whether the follow button follows or unfollows.
     */
    private boolean m_isAttentioned = false;
    /**
     * True while an encourage request is outstanding; onDelayClick refuses another flower tap
     * until the encourage reply sets it back to false.
     */
    private boolean m_isFlowerUp = false;// 点花花
    /**
     * Flower count picked in the exchange dialog; 0 while the user types a custom number, and the
     * exchange reply multiplies it by the rate to deduct the balance.
     */
    private int m_currentSelectedCount = 10;// 当前正在被使用的鲜花数
    private ImageView mVoteTag;
    private PopupWindow mVoteWindow;
    private TextView mVoteAct;
    private ProgressBar mVoteProgress;
    private TextView mVoteText;
    private PlayingActInfo mVoteInfo;
    private ImageView mChangeVideo;
    /**
     * Both prompts are built lazily on first use and then reused.
     */
    private N_CustomPopView mWifiCheckPopu;
    private N_CustomPopView mMVChanged;
    /**
     * Video output for MV works; it is square-width with a 3:4 height and stays invisible until a
     * video work is prepared or the user picks video.
     */
    private SurfaceView mSurfaceVideo;
    
    /**
     * Writes the current encourage count onto the flower button after a successful encourage
     * reply.
     */
    protected void refreshEncourage()
    {
        mFlower.setText(String.valueOf(m_encourageCount));
    }
    
    /**
     * The order matters: the listener is registered before prepare so callbacks that prepare
     * triggers reach this screen, PLAY_BUNDLE is read before prepare so prepare gets the new id,
     * and playUIChanged then brings the buttons in line with the service's state.
     */
    @Override
    protected void onResume()
    {
        //用来解自动锁屏幕--
        AppTools.setGlobalControlIsLock(true);
        super.onResume();
        // Restarts the carousel auto-scroll that onPause stopped.
        if (mIVP != null)
        {
            mIVP.setIsPause(false);
        }
        // 统计
        Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10009");
        ((ACKApplication) getApplication()).startStatistcsPages("page_second", "playing");
        // Records the resume time in milliseconds.
        mPageLast = System.currentTimeMillis();
        if(MusicControllerServices.getInstance() != null){
            MusicControllerServices.getInstance().setMusicPlayListener(mMusicPlayListener);
        }
        // A non-null static bundle overrides the id taken from the intent, so a caller can
        // retarget a screen that is already open.
        if(PLAY_BUNDLE != null)
        {
            getPlayBundleParams();
        }
        if(MusicControllerServices.getInstance() != null)
        {
            MusicControllerServices.getInstance().prepare(mStrWorkID);
        }
        playUIChanged();
    }
    
    /**
     * Syncs the controls with a service that may already have been playing before this screen
     * appeared. It does nothing unless the service's current song is mStrWorkID; status 2 is
     * handled like a stop and also draws the final time and seek position once, status 1 restarts
     * the seek loop and lyrics, and any other status leaves the views as built.
     */
    private void playUIChanged()
    {
        if(MusicControllerServices.getInstance() == null)
        {
            // Without the singleton none of the playback controls can work, so the screen closes.
            finish();
        }
        else
        {
            if(MusicControllerServices.getInstance().isRightSong(mStrWorkID))
            {
                // 2: 播放完成
                if (MusicControllerServices.getInstance().getCurrentStatus() == 2)
                {
                    mMusicPlayListener.onStoped();
                    // setPlayingTime returns true only while the service exists, which guards the
                    // getDuration and getPosition calls.
                    if (setPlayingTime())
                    {
                        mSeek.setMax(MusicControllerServices.getInstance().getDuration());
                        mSeek.setProgress(MusicControllerServices.getInstance().getPosition());
                    }
                }
                // 1: 正在播放
                else if (MusicControllerServices.getInstance().getCurrentStatus() == 1)
                {
                    mMusicPlayListener.onPlaying();
                }
            }
        }
    }

    /**
     * Stops everything that touches views while the screen is hidden: the refresh loop, the lyric
     * scroll and the carousel. The listener is set to null so service callbacks no longer reach
     * this screen until onResume registers it again.
     */
    @Override
    protected void onPause()
    {
        //用来解锁屏幕常亮
        AppTools.setGlobalControlIsLock(false);
        
        // 统计
        ((ACKApplication) getApplication()).stopStatisticsPages("playing");
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10009");
        Home.getInstance(this).reportVodInformation(this);
        // 歌词滚动停止
        if (mLrcScrollView != null)
        {
            mLrcScrollView.pause();
        }
        // Message 0 is the only message the refresh handler uses, so removing it ends the
        // self-rescheduling loop.
        refreshSeekBar.removeMessages(0);
        if(MusicControllerServices.getInstance() != null){
            MusicControllerServices.getInstance().setMusicPlayListener(null);
        }
        if (mIVP != null) 
        {
            mIVP.setIsPause(true);
        }
        super.onPause();
    }

    /**
     * Releases the carousel and clears the image loader instance obtained for this context.
     */
    @Override
    protected void onDestroy()
    {
        if (mIVP != null)
        {
            mIVP.release();
        }
        // Must come after the carousel release and before super so pending image loads for this
        // screen are dropped while the activity still exists.
        AsyncLoadImage.getAysncLoadImageInstance(this).clear();
        super.onDestroy();
    }

    /**
     * Checks run in order. An open share popup is only closed. While an MV is playing with the
     * surface present, a confirm dialog appears and the screen stays. An MV that is not playing is
     * stopped through onStartCommand before leaving. Finally a push-launched screen opens the home
     * window, and otherwise the lyric view is released.
     */
    @Override
    public void onBackPressed()
    {
        if(mSharePopupWindow.isShowing()){
            mSharePopupWindow.dismiss();
        }else{
            /* mv播放时加弹框 */
            if(MusicControllerServices.getInstance() != null && MusicControllerServices.getInstance().isMV(1)){
                if(MusicControllerServices.getInstance().isPlaying() && mSurfaceVideo != null){
                    initMVChange();
                    return;
                }else{
                    MusicControllerServices.getInstance().onStartCommand();
                }
            }
            // The static flag is set by the push receiver; it is cleared here so only the first
            // back press after a push opens the home window, and in that branch the lyric view is
            // not released.
            if(JPushReceiver.RECEIVED){
                JPushReceiver.RECEIVED = false;
                Home.getInstance(this).showWindow(this);
            }else{
                if(mLrcScrollView != null){
                    mLrcScrollView.pause();
                    mLrcScrollView.release();
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Builds the share code: the MD5 digest of the platform-default bytes of str, printed as hex
     * with one or two chars per byte and no separator, cut to the 16 chars at indexes 7 to 22. If
     * the MD5 algorithm is unavailable, the input is returned unchanged. Callers put the current
     * time into str, so each share gets a new code.
     */
    private String getMD5String(String str)
    {
        MessageDigest digest = null;// 一般用来保存摘要
        String output = str;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(str.getBytes());
            byte[] resultbyte = digest.digest();
            output = toHexString(resultbyte, "");
            // 去头减尾
            output = output.substring(7, 23);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();

        }
        return output;
    }

    /**
     * @param userId 自己的Id
     * @param authorId 被查询的用户的Id
     */
    private void queryUserIsAttention(String userId, String authorId) {
        if(userId != null && authorId != null){
            Home.getInstance(this).getHomeInterface().queryIsAttention(this,userId, authorId, this);
        }
    }

    /**
     * The separator is appended after every byte, including the last one.
     */
    private String toHexString(byte[] nbytes, String separator)
    {
        StringBuilder sb = new StringBuilder();
        for (byte nbyte : nbytes)
        {
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as "ff" rather
            // than "ffffffff"; values below 16 give a single digit, such as 0x0a giving "a".
            sb.append(Integer.toHexString(nbyte & 0xff)).append(separator);
        }
        return sb.toString();
    }

    /**
     * The reply comes back as CMD_APP_MULT_CMD and is unpacked in onHttpRespondContent; a null
     * package sends nothing.
     */
    private void appMultCmdRequest(AppMultCmdRequestPackage req)
    {
        if (req != null)
        {
            Home.getInstance(this).getHomeInterface().appMultCmd(this,req, this);
        }
    }
    
    /**
     * Bundles four queries into one request in this order: the author's user info, the author's
     * player info, the author's "head" picture list with the viewer as requester, and the song
     * info for the work's media code. onHttpRespondContent splits the reply and feeds each unit
     * back through its own handler, so single and batched replies share one code path.
     */
    private AppMultCmdRequestPackage initMultCmdRequstPackage(WorksInfo worksInfo)
    {
        AppMultCmdRequestPackage req = new AppMultCmdRequestPackage();
        req.cmdList = new ArrayList<AppMultMessageUnit>();
        String userId = Home.getInstance(this).getHomeModel().getUserId();
        AppMultMessageUnit unit = Home.getInstance(this).getHomeInterface().getQueryUserInfoJson(worksInfo.m_user_id );
        req.cmdList.add(unit);
        
        unit = Home.getInstance(this).getHomeInterface().getQueryPlayInfoJson(worksInfo.m_user_id);
        req.cmdList.add(unit);
        
        unit = Home.getInstance(this).getHomeInterface().getQueryPictureListJson(userId, "head",
                worksInfo.m_user_id);
        req.cmdList.add(unit);
        
        QuerySongInfoRequestPackage reqPackage = new QuerySongInfoRequestPackage();
        reqPackage.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
        reqPackage.m_media_code = worksInfo.m_media_code;
        reqPackage.m_media_format = new MediaFormat();
        // Uses the same format fields as querySongInfo, so the batched and single song-info
        // requests return the same song info.
        reqPackage.m_media_format.m_code_speed = "hight";
        reqPackage.m_media_format.m_format = "mp3";
        
        unit = Home.getInstance(this).getHomeInterface().getQuerySongInfoJson(reqPackage);
        req.cmdList.add(unit);
        
        return req;
    }

    /**
     * Reports a listen of the current work for the logged-in user; nothing is sent when the work
     * id is null.
     */
    private void listenWorks()
    {
        if (mStrWorkID != null)
        {
            Home.getInstance(this).getHomeInterface().listenWorks(this,
                    Home.getInstance(this).getHomeModel().getUserId(), mStrWorkID, this);
        }
    }

    private void queryUserInfo(String userId)
    {
        if (userId != null)
        {
            Home.getInstance(this).getHomeInterface().queryUserInfo(this,userId, this);
        }
    }

    /**
     * Unlike queryUserInfo, this sends the request even when userId is null.
     */
    private void queryPlayerInfo(String userId)
    {
        Home.getInstance(this).getHomeInterface().queryPlayerInfo(this,userId, this);
    }

    /**
     * Single-request form of the song-info unit built in initMultCmdRequstPackage; its reply goes
     * to refreshSongInfo.
     */
    private void querySongInfo(String songCode)
    {
        QuerySongInfoRequestPackage reqPackage = new QuerySongInfoRequestPackage();
        reqPackage.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
        reqPackage.m_media_code = songCode;
        reqPackage.m_media_format = new MediaFormat();
        reqPackage.m_media_format.m_code_speed = "hight";
        reqPackage.m_media_format.m_format = "mp3";
        Home.getInstance(this).getHomeInterface().querySongInfo(this,reqPackage, this);
    }

    private void queryWorksInfo(String worksId)
    {
        Home.getInstance(this).getHomeInterface().queryWorksInfo(this,Home.getInstance(this).getHomeModel()
                .getUserId(), worksId, this);
    }

    /**
     * Asks for the author's "head" pictures; the reply fills the carousel through refreshUserBg.
     */
    private void queryUserBgList(String userId)
    {
        Home.getInstance(this).getHomeInterface().queryPictureList(this,Home.getInstance(this).getHomeModel()
                .getUserId(), "head", userId, this);
    }
    
    /**
     * A null or empty user id only shows a login prompt. Otherwise m_isFlowerUp is set before the
     * request goes out, so later flower taps are refused until the CMD_ENCOURAGE_WORKS reply
     * clears it. The request always asks for one encourage.
     */
    private void encourageWork(String worksId)
    {
        String user_id = Home.getInstance(this).getHomeModel().getUserId();
        if(user_id == null || "".equals(user_id)){
            CommonUI.showMessage(this, "您还没有登录,请先登录...");
        }else{
            m_isFlowerUp = true;
            Home.getInstance(this).getHomeInterface().encourageWorks(this,Home.getInstance(this).getHomeModel()
                    .getUserId(), worksId, 1, this);
        }
    }

    /**
     * A null followID or null viewer id sends nothing, and following oneself is refused with a
     * message. The value 1 asks to follow; cancelAttention sends 0 to the same command.
     */
    private void followUser(String followID)
    {
        if (followID != null)
        {
            String user_id = Home.getInstance(this).getHomeModel().getUserId();
            if(user_id != null){
                if(user_id.equals(followID)){
                    CommonUI.showMessage(this, "您时时刻刻关注着自己呢...");
                }else{
                    Home.getInstance(this).getHomeInterface().followUser(this,Home.getInstance(this).getHomeModel()
                            .getUserId(), followID, 1, this);
                }
            }
        }
    }

    /**
     * Shares the CMD_FOLLOW_USER reply with followUser; that handler flips m_isAttentioned based
     * on its value before the reply, which is how it tells an unfollow from a follow.
     */
    private void cancelAttention()
    {
        if(mWorksInfo != null){
            Home.getInstance(this).getHomeInterface().followUser(this,Home.getInstance(this).getHomeModel()
                    .getUserId(), mWorksInfo.m_user_id, 0, this);
        }
    }

    /**
     * The work id is parsed to an Integer for the request, and a null id is sent as null. Every
     * caller here passes type 2, with the description as free text.
     */
    private void worksInform(String informDes, int informType)
    {
        String user_id = Home.getInstance(this).getHomeModel().getUserId();
        Home.getInstance(this).getHomeInterface().kalaokInform(this,user_id,
                mStrWorkID == null ? null : Integer.parseInt(mStrWorkID), informType, informDes, this);
    }

    /**
     * The input is limited to 100 characters and 6 lines. Blank or whitespace-only text just
     * closes the dialog; anything else is sent as a report of type 2.
     */
    private void showInformEditDialog()
    {
        final EditText editText = new EditText(this);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(100);
        editText.setFilters(filters);
        editText.setMaxLines(6);
        new AlertDialog.Builder(this).setTitle("请输入举报内容").setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String strInput = editText.getText().toString();
                        if (strInput != null && !"".equals(strInput.trim()))
                        {
                            worksInform(strInput, 2);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
    }
    
    /**
     * Shows the author's new fan count. It also moves the viewer's cached follow count by one in
     * the direction of m_isAttentioned, which the follow reply has already flipped before this
     * call; with no cached PlayerInfo only the text changes.
     */
    private void refreshFollow(int count){
        mFollow.setText(count + "");
        PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().getPlayerInfo();
        if(playerInfo != null){
            if(m_isAttentioned){
                Home.getInstance(this).getHomeModel().getPlayerInfo().m_follow_count++;
            }else{
                Home.getInstance(this).getHomeModel().getPlayerInfo().m_follow_count--;
            }
        }
    }
    
    /**
     * setCompoundDrawables draws nothing without bounds, so the bounds are set from the drawable's
     * minimum size first.
     */
    private void refreshFollowView(){
        int resId = R.drawable.n_music_play_follow;
        if(m_isAttentioned){
            resId = R.drawable.n_attention_red;
        }
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mFollow.setCompoundDrawables(drawable, null, null, null);
    }
    
    /**
     * Playback position in milliseconds, or 0 when the service is gone; the lyric view reads it
     * through getCurrentTime.
     */
    private int getMusicPosition(){
        int millPos = 0;
        if(MusicControllerServices.getInstance() != null){
            millPos = MusicControllerServices.getInstance().getPosition();
        }
        return millPos;
    }

    //---------------------------鲜花奖励-------------------------------------
    private RelativeLayout m_flowerView;
    private Dialog m_flowerDialog;

    /**
     * The progress view shown here is hidden at the top of onHttpRespondContent or onException.
     */
    private void exchangFlowerFromKB(int flowerCount)
    {
        CommonUI.showProgressView(this);
        Home.getInstance(this).getHomeInterface().queryExchangerFlower(this,
                Home.getInstance(this).getHomeModel().getUserId(),flowerCount, this);
        
    }

    /**
     * Builds a fresh dialog unless one is already showing, so a second tap while it is open does
     * nothing. With no cached PlayerInfo, only a toast appears and the dialog is not shown.
     * Otherwise it shows the balance and wires the text watcher and all option, confirm and cancel
     * views to m_flowerExchangeClickListener.
     */
    protected void initFlowerExchangeDialog()
    {
        if(m_flowerDialog == null || !m_flowerDialog.isShowing()){
            m_flowerDialog = new Dialog(this, R.style.noTitleDialog);
            m_flowerView = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.app_flower_exchange_dialog, null);
            // A new dialog starts at the first option's 10, also after one closed unused.
            m_currentSelectedCount = 10;
            
            PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().m_player_info;
            if(playerInfo == null){
                AppTools.showTost("您今天的鲜花已经用光了");
            }else{
                CommonUI.setTextViewString(m_flowerView, R.id.tv_count, playerInfo.m_k_money + "");
                CommonUI.setEditTextChangeListener(m_flowerView, R.id.et_input,
                        new OnSearchEditTextWatcher());
                CommonUI.setViewOnClick(m_flowerView, R.id.iv_cancel, m_flowerExchangeClickListener);
                CommonUI.setViewOnClick(m_flowerView, R.id.tv_1, m_flowerExchangeClickListener);
                CommonUI.setViewOnClick(m_flowerView, R.id.tv_3, m_flowerExchangeClickListener);
                CommonUI.setViewOnClick(m_flowerView, R.id.tv_6, m_flowerExchangeClickListener);
                CommonUI.setViewOnClick(m_flowerView, R.id.tv_10, m_flowerExchangeClickListener);
                CommonUI.setViewOnClick(m_flowerView, R.id.tv_30, m_flowerExchangeClickListener);
                CommonUI.setViewOnClick(m_flowerView, R.id.tv_sure, m_flowerExchangeClickListener);

                m_flowerDialog.setContentView(m_flowerView);
                m_flowerDialog.show();
            }
        }
    }
    
    /**
     * Typed text wins over the option buttons; empty text falls back to the selected option. For
     * example, typing "25" gives 25, and empty text after tapping tv_6 gives 60. With no dialog
     * view the result is 0, which the confirm handler rejects.
     */
    private int getFlowerEditCount(){
        int flowerCount = 0;
        if(m_flowerView != null){
            EditText edit = (EditText) m_flowerView.findViewById(R.id.et_input);
            String inputCount = edit.getText().toString();
            if(inputCount != null && !"".equals(inputCount)){
                flowerCount = Integer.parseInt(inputCount);
            }else{
                flowerCount = m_currentSelectedCount;
            }
        }
        return flowerCount;
    }
    
    /**
     * 1 is the sentinel for deselecting every option; it also sets the count to 0, so only a typed
     * number can pass the confirm check.
     */
    private void clearFlowerOptionsSelected(){
        changeFlowerOptionStatus(1);
    }
    
    /**
     * Setting the text to empty fires OnSearchEditTextWatcher, which selects tv_1; callers
     * therefore select their own option afterwards.
     */
    private void clearFlowerEditInputed(){
        if(m_flowerView != null){
            EditText edit = (EditText) m_flowerView.findViewById(R.id.et_input);
            edit.setText("");
        }
    }
    
    /**
     * Takes either the sentinel 1 or an option view id. It sets the count (tv_1 gives 10, tv_3 30,
     * tv_6 60, tv_10 100, tv_30 300), paints the chosen option red with the selected drawable and
     * every other option in the unselected style. An unmatched id changes nothing.
     */
    private void changeFlowerOptionStatus(int resId){
        if(m_flowerView != null){
            TextView tv1 = (TextView) m_flowerView.findViewById(R.id.tv_1);
            TextView tv3 = (TextView) m_flowerView.findViewById(R.id.tv_3);
            TextView tv6 = (TextView) m_flowerView.findViewById(R.id.tv_6);
            TextView tv10 = (TextView) m_flowerView.findViewById(R.id.tv_10);
            TextView tv30 = (TextView) m_flowerView.findViewById(R.id.tv_30);
            if(resId == 1){
                m_currentSelectedCount = 0;
                tv1.setTextColor(Color.parseColor("#b0000000"));
                tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv3.setTextColor(Color.parseColor("#b0000000"));
                tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv6.setTextColor(Color.parseColor("#b0000000"));
                tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv10.setTextColor(Color.parseColor("#b0000000"));
                tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv30.setTextColor(Color.parseColor("#b0000000"));
                tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
            }else if(resId == R.id.tv_1){
                m_currentSelectedCount = 10;
                tv1.setTextColor(Color.RED);
                tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
                tv3.setTextColor(Color.parseColor("#b0000000"));
                tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv6.setTextColor(Color.parseColor("#b0000000"));
                tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv10.setTextColor(Color.parseColor("#b0000000"));
                tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv30.setTextColor(Color.parseColor("#b0000000"));
                tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
            }else if(resId == R.id.tv_3){
                m_currentSelectedCount = 30;
                tv1.setTextColor(Color.parseColor("#b0000000"));
                tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv3.setTextColor(Color.RED);
                tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
                tv6.setTextColor(Color.parseColor("#b0000000"));
                tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv10.setTextColor(Color.parseColor("#b0000000"));
                tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv30.setTextColor(Color.parseColor("#b0000000"));
                tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
            }else if(resId == R.id.tv_6){
                m_currentSelectedCount = 60;
                tv1.setTextColor(Color.parseColor("#b0000000"));
                tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv3.setTextColor(Color.parseColor("#b0000000"));
                tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv6.setTextColor(Color.RED);
                tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
                tv10.setTextColor(Color.parseColor("#b0000000"));
                tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv30.setTextColor(Color.parseColor("#b0000000"));
                tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
            }else if(resId == R.id.tv_10){
                m_currentSelectedCount = 100;
                tv1.setTextColor(Color.parseColor("#b0000000"));
                tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv3.setTextColor(Color.parseColor("#b0000000"));
                tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv6.setTextColor(Color.parseColor("#b0000000"));
                tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv10.setTextColor(Color.RED);
                tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
                tv30.setTextColor(Color.parseColor("#b0000000"));
                tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
            }else if(resId == R.id.tv_30){
                m_currentSelectedCount = 300;
                tv1.setTextColor(Color.parseColor("#b0000000"));
                tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv3.setTextColor(Color.parseColor("#b0000000"));
                tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv6.setTextColor(Color.parseColor("#b0000000"));
                tv6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv10.setTextColor(Color.parseColor("#b0000000"));
                tv10.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_select_bg);
                tv30.setTextColor(Color.RED);
                tv30.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.n_flower_selected);
            }
        }
    }
    
    /**
     * Keeps the options and the typed number exclusive: after each edit, empty text selects tv_1
     * again with its count of 10, and any text clears all options so only the typed value counts.
     */
    private class OnSearchEditTextWatcher implements TextWatcher
    {
        public void beforeTextChanged(CharSequence pCharSequence, int pInt1, int pInt2, int pInt3)
        {
        }

        public void onTextChanged(CharSequence pCharSequence, int pInt1, int pInt2, int pInt3)
        {
        }

        public void afterTextChanged(Editable pEditable)
        {
            if(m_flowerView != null){
                int len = pEditable.length();
                if(len == 0){
                    changeFlowerOptionStatus(R.id.tv_1);
                }else{
                    clearFlowerOptionsSelected();
                }
            }
        }
    }
    
    protected View.OnClickListener m_flowerExchangeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_1:
                    // The edit box is cleared before the option is selected because clearing fires
                    // the watcher, which selects tv_1; selecting afterwards overrides that reset.
                    clearFlowerEditInputed();
                    changeFlowerOptionStatus(R.id.tv_1);
                    break;
                case R.id.tv_3:
                    clearFlowerEditInputed();
                    changeFlowerOptionStatus(R.id.tv_3);
                    break;
                case R.id.tv_6:
                    clearFlowerEditInputed();
                    changeFlowerOptionStatus(R.id.tv_6);
                    break;
                case R.id.tv_10:
                    clearFlowerEditInputed();
                    changeFlowerOptionStatus(R.id.tv_10);
                    break;
                case R.id.tv_30:
                    clearFlowerEditInputed();
                    changeFlowerOptionStatus(R.id.tv_30);
                    break;
                // Confirm checks the count first: zero or less shows a toast. The rate comes from
                // the flower_exchange_count preference with "10" as default, and a rate of 0 does
                // nothing. The exchange goes out only when count times rate fits the cached
                // balance; for example 30 flowers at rate 10 need 300, so a balance of 250 is
                // refused. The dialog stays open until the reply closes it.
                case R.id.tv_sure:
                    int flowerCount = getFlowerEditCount();
                    if(flowerCount <= 0){
                        AppTools.showTost("请输入正确的兑换值");
                    }else{
                        PlayerInfo playerInfo = Home.getInstance(N_WorksPlayActivity.this).getHomeModel().m_player_info;
                        if(playerInfo != null){
                            String kbFlowerExchange = CommonTools.readPreference("flower_exchange_count","10",N_WorksPlayActivity.this,"config.dat");
                            int exchangeCount = Integer.parseInt(kbFlowerExchange);
                            if(exchangeCount == 0){
                                // 兑换比例为0时不处理
                            }else if(flowerCount * exchangeCount > playerInfo.m_k_money){
                                AppTools.showTost("银子不够咯，赶紧挣点呗~~");
                            }else{
                                // Stores the count that was sent so the exchange reply deducts the
                                // same number, including a typed one.
                                m_currentSelectedCount = flowerCount;
                                exchangFlowerFromKB(flowerCount);
                            }
                        }
                    }
                    break;
                case R.id.iv_cancel:
                    m_flowerDialog.dismiss();
                    break;
            }
        }
    };

    // 分享
    Handler m_shareHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.arg1;
            int what = msg.what;
            String failed = "分享失败";
            String success = "耶！QQ空间分享成功";
            if (type == 1)
            {
                success = "耶！QQ分享成功";
            }
            if(what == 0){
                AppTools.showTost(failed);
            }else if(1 == what){
                AppTools.showTost(success);
            }
        }
    };

    /**
     * Handles two tag kinds. An N_WorksInfo tag targets a list-row avatar found by that tag in the
     * list. A String tag is an author id and is applied to the header avatar only when it still
     * matches the current author, so a late load for the previous work is dropped. A null bitmap
     * is ignored.
     */
    @Override
    public void onLoaded(Bitmap bmp, Object tag)
    {
        if (bmp != null)
        {
            if (tag instanceof N_WorksInfo)
            {
                ImageView iv = (ImageView) mListView.findViewWithTag(tag);
                if (null != iv)
                {
                    iv.setImageDrawable(new CircleDrawable(bmp, getResources().getDimension(
                            R.dimen.small)));
                }
            }
            else
            {
                if (null != mWorksInfo && null != tag && ((String) tag).equals(mWorksInfo.m_user_id))
                {
                    this.m_headBitmap = bmp;
                    mUserIcon
                            .setImageDrawable(new CircleDrawable(bmp, getResources().getDimension(
                                    R.dimen.normal)));
                }
            }
        }
    }

    /**
     * Runs from the share reply once no other channel flag is set. The site code is the work id
     * plus "<>2" and travels with the share as its tag. Type 0 shares to a session with the
     * service's current media url, falling back to m_shareUrl. Type 1 shares to the zone with a
     * text holding the share link and, when known, the author logo. Type -1 does nothing.
     */
    private void shareMessageToQQ()
    {
        String siteCode = mStrWorkID + "<>2";
        String worksName = null;
        if (null != mWorksName)
        {
            worksName = mWorksName.getText().toString();
        }
        if (m_shareType == 0)
        {
            Bundle params = new Bundle();
            if (mAppShare != null)
            {
                String url = m_shareUrl;
                MusicControllerServices mc = MusicControllerServices.getInstance();
                if(mc != null){
                    WorksInfo info = mc.getSimpleSong();
                    if(info != null){
                        url = info.m_works_media_url;
                    }
                }
                mAppShare.packageQQShareParams(
                        2,
                        params,
                        m_songname,
                        "http://ack.example/us",
                        m_nickname,
                        m_userLogo == null ? "" : AppTools.getTagImageUrl(m_userLogo,1),
                        "爱唱K",
                        url, 0);
                mAppShare.shareToQQ(params, siteCode, worksName, mAct);
            }
        }
        else if (m_shareType == 1)
        {
            Bundle params = new Bundle();
            if (mAppShare != null)
            {
                ArrayList<String> list = new ArrayList<String>();
                if (m_userLogo != null)
                    list.add(AppTools.getTagImageUrl(m_userLogo,1));
                mAppShare.packageQQZoneShareParams(
                        1,
                        params,
                        m_songname,
                        m_nickname + "通过# 爱唱K #录制的# " + m_songname
                                + " #唱的不错哦,赶快来听听吧" + m_shareUrl + " ",
                        "http://ack.example/us",
                        list);
                mAppShare.shareToQQZone(params, siteCode, worksName, mAct, m_shareHandler);
            }
        }
    }

    /**
     * Registers the share code with the server for the current work. The posting to each channel
     * happens later, in the CMD_SET_WORKS_SHARE reply, which picks the channel from the share
     * flags.
     */
    protected void setWorksToShare(String strCode, String shareContent)
    {
        CommonUI.showProgressView(this);
        Home.getInstance(this).getHomeInterface().setWorksShare(this,Home.getInstance(this).getHomeModel().getUserId(),
                mStrWorkID, strCode, this);
    }

    /**
     * Result of the song list screen. A null NextWorksID closes this screen; otherwise the id
     * replaces mStrWorkID, and onResume, which runs after this callback, passes it to prepare.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            String id = data.getStringExtra("NextWorksID");
            if(id == null){
                this.finish();
            }else{
                this.mStrWorkID = id;
            }
        }
    }

    /**
     * Stores four auth values under keys prefixed with base and "_" in the weibo_info.dat
     * preference file; a null context or bundle writes nothing.
     */
    public void writeAuthInfo(Context ctx, String base, Bundle values)
    {
        if (ctx != null && values != null)
        {
            String uid = values.getString("uid");
            String access_token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String login_type = values.getString("login_type");
            CommonTools.writePreference(base + "_" + "uid", uid, ctx, "weibo_info.dat");
            CommonTools.writePreference(base + "_" + "access_token", access_token, ctx,
                    "weibo_info.dat");
            CommonTools.writePreference(base + "_" + "expires_in", expires_in, ctx, "weibo_info.dat");
            CommonTools.writePreference(base + "_" + "login_type", login_type, ctx, "weibo_info.dat");
        }
    }

    /**
     * Replaces the bundle's contents with the four stored values; a key never written reads back
     * as an empty string.
     */
    public void readAuthInfo(Context ctx, String base, Bundle values)
    {
        if (ctx != null && values != null)
        {
            String uid = CommonTools
                    .readPreference(base + "_" + "uid", "", ctx, "weibo_info.dat");
            String access_token = CommonTools.readPreference(base + "_" + "access_token", "", ctx,
                    "weibo_info.dat");
            String expires_in = CommonTools.readPreference(base + "_" + "expires_in", "", ctx,
                    "weibo_info.dat");
            String login_type = CommonTools.readPreference(base + "_" + "login_type", "", ctx,
                    "weibo_info.dat");
            values.clear();
            values.putString("uid", uid);
            values.putString("access_token", access_token);
            values.putString("expires_in", expires_in);
            values.putString("login_type", login_type);

        }
    }
    
    /**
     * PLAY_BUNDLE is cleared so a bundle left over from an earlier screen cannot override this
     * intent's id at the first onResume. initData runs before initView because initView reads
     * mPlayModeRes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mAct = this;
        // 屏幕常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 获取屏幕宽高来做适配
        int[] screen = CommonTools.getScreenDisplay(this);
        mScreenWidth = screen[0];
        mScreenHeight = screen[1];
       
        PLAY_BUNDLE = null;
        initData();
        initView();
    }

    /**
     * Prepares the mode icons and the share SDKs, then takes the work id from the launching
     * intent's extras.
     */
    private void initData()
    {
        // 这里准备4种播放模式状态对应图片
        if (mPlayModeRes == null)
        {
            mPlayModeRes = new HashMap<N_SongList.PLAY_MODE, Integer>();
            mPlayModeRes.put(N_SongList.PLAY_MODE.LIST_ORDER, R.drawable.n_music_play_mode_0);
            mPlayModeRes.put(N_SongList.PLAY_MODE.SINGLE_CYCLE, R.drawable.n_music_play_mode_1);
            mPlayModeRes.put(N_SongList.PLAY_MODE.LIST_RAND, R.drawable.n_music_play_mode_2);
            mPlayModeRes.put(N_SongList.PLAY_MODE.LIST_CYCLE, R.drawable.n_music_play_mode_3);
        }
        // share
        mAppShare = new AppShare();
        mAppShare.initQQShare(mAct);
        mAppShare.initYXShare(mAct);
        mAppShare.registerAppToWX(mAct);
        
        Bundle bundle = getIntent().getExtras();
        mStrWorkID = bundle.getString(KEY_WORKS_ID);
        
    }

    /**
     * 获取传递参数
     */
    protected void getParams_2()
    {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle)
        {
            mStrWorkID = bundle.getString(KEY_WORKS_ID);
        }
    }

    /**
     * Builds the whole screen. The list gets a loading footer and a header holding the carousel,
     * pager, seek bar and controls. The header pieces are sized to the screen width, and the video
     * surface is sized to a 3:4 portrait box. Clicks on the buttons all go through the debounced
     * onClick.
     */
    private void initView()
    {
        setContentView(R.layout.n_music_play);
        mOtherSinger = (LinearLayout) findViewById(R.id.n_music_play_top);
        mOtherSinger.setVisibility(View.GONE);
        mListviewFooter = (LinearLayout) LayoutInflater.from(mAct).inflate(
                R.layout.layout_listview_foot_waiting, null);
        AbsListView.LayoutParams aParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        mListviewFooter.setLayoutParams(aParams);
        mListView = (ListView) findViewById(R.id.n_music_play_listview);
        // The footer is added before setAdapter; older list views accept footers only before an
        // adapter is set. It shows a loading row until the list reply removes it.
        mListView.addFooterView(mListviewFooter);
        mListView.setOnScrollListener(mListViewOnScroll);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(mListViewItemClick);
        
        mListView.setFadingEdgeLength(0);
        mReply = (Button) findViewById(R.id.n_music_play_reply);
        mFollow = (Button) findViewById(R.id.n_music_play_follow);
        mFlower = (Button) findViewById(R.id.n_music_play_flower);
        findViewById(R.id.n_music_play_top_btn).setOnClickListener(onClick);
        mReply.setOnClickListener(onClick);
        mFollow.setOnClickListener(onClick);
        mFlower.setOnClickListener(onClick);
        findViewById(R.id.n_music_play_share).setOnClickListener(onClick);

        mHeaderView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.n_music_play_top,
                null);
        // The header becomes list position 0, which is why the item click handler subtracts one.
        mListView.addHeaderView(mHeaderView);
        mListView.setTag(mHeaderView);
        
        // Starts with no rows; this activity is passed as the image callback and as the click
        // listener for row avatars.
        mAdapter = new N_WorksPlayAdapter(this, null, this, this);
        mListView.setAdapter(mAdapter);
        
        // vote
        mVoteTag = (ImageView) mHeaderView.findViewById(R.id.n_music_play_vote);
        mVoteTag.setOnClickListener(onVoteClick);
        mUserIcon = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_icon);
        mUserName = (TextView) mHeaderView.findViewById(R.id.n_music_play_name);
        mMusicTime = (TextView) mHeaderView.findViewById(R.id.n_music_play_time);
        mLevel = (TextView) mHeaderView.findViewById(R.id.n_music_play_level);
        mListened = (TextView) mHeaderView.findViewById(R.id.n_music_play_listener);
        mExp = (TextView) mHeaderView.findViewById(R.id.n_music_play_exp);
        mSeek = (SeekBar) mHeaderView.findViewById(R.id.n_music_play_seek);
        mSeek.setOnSeekBarChangeListener(seekbarChangedListener);
        mPlayMode = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_mode);
        if(MusicControllerServices.getInstance() != null)
        {
            // Shows the service's current mode, so the icon matches a mode chosen on an earlier
            // screen.
            mPlayMode.setImageResource(mPlayModeRes.get(MusicControllerServices.getInstance().getCurPlayMode()));
        }
        mWar = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_war);
        mPlayPre = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_pre);
        mPlayBtn = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_btn);
        // 初始状态，不应该显示"||"
        mPlayBtn.setImageResource(R.drawable.n_music_play_play);
        mPlayNext = (ImageButton) mHeaderView.findViewById(R.id.n_music_play_next);
        mHeaderView.findViewById(R.id.n_music_play_wsing).setOnClickListener(onClick);
        mLayoutWSing = (LinearLayout) mHeaderView.findViewById(R.id.n_music_play_wsing_layout);

        mLayoutIconSeek = (LinearLayout) mHeaderView
                .findViewById(R.id.n_music_play_layout_seekbar);
        
        // The seek and avatar bar is centred on the bottom edge of the square picture: its top
        // margin is the width minus half the background height. For example, a width of 720 and a
        // height of 120 give 660, so the bar overlaps the edge by 60 on each side. The bitmap is
        // decoded only to read that height and is recycled at once.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayoutIconSeek
                .getLayoutParams();
        Bitmap bmp_01 = BitmapFactory.decodeResource(getResources(), R.drawable.n_music_play_user_bg_01);
        int seekH = bmp_01.getHeight();
        bmp_01.recycle();
        params.topMargin = mScreenWidth - seekH / 2;
        mLayoutIconSeek.setLayoutParams(params);
        
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mUserIcon.getLayoutParams();
        // The avatar button is made as tall and wide as the bar background so it fits the bar
        // exactly.
        lParams.width = seekH;
        lParams.height = seekH;
        mUserIcon.setLayoutParams(lParams);
        
        mImg = (ImageView) mHeaderView.findViewById(R.id.n_music_play_imgs);
        // The layout params object belongs to the view and is edited in place, which makes the
        // image a square of the screen width.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImg.getLayoutParams();
        lp.width = mScreenWidth;
        lp.height = mScreenWidth;
        
        mIVP = (ImageViewPager) mHeaderView.findViewById(R.id.ivp_pictures);
        initIVP();
        
        mViewPage = (ViewPager) mHeaderView.findViewById(R.id.n_music_play_viewpage);
        mViewPage.setOnPageChangeListener(mPageChanged);

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViewPage
                .getLayoutParams();
        param.width = mScreenWidth;
        param.height = mScreenWidth;
        mViewPage.setLayoutParams(param);
        // Two fixed pages: page 0 holds the work name with back and menu buttons, page 1 the
        // lyrics and the score block.
        mViewPagerItems = new ArrayList<LinearLayout>();
        
        ViewGroup.LayoutParams VGparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout_01 = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.n_music_play_viewpager_01, null);
        layout_01.setLayoutParams(VGparams);
        
        ViewGroup.LayoutParams VGparams_1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout_02 = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.n_music_play_viewpager_02, null);
        layout_02.setLayoutParams(VGparams_1);
        
        // The lyric view is created once and sized as a square of the screen width so it fills the
        // page.
        if (mLrcScrollView == null)
        {
            mLrcScrollView = new LrcAutoScrollTextView(this);
            mLrcScrollView.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth));
        }
        layout_02.addView(mLrcScrollView);
        layout_01.findViewById(R.id.n_music_play_viewpager_back).setOnClickListener(onClick);
        layout_01.findViewById(R.id.n_music_play_viewpager_menu).setOnClickListener(onClick);
        mWorksName = (TextView) layout_01.findViewById(R.id.n_music_play_viewpager_name);
        mScoreTotal = (TextView) layout_02.findViewById(R.id.n_music_play_vp_total);
        mScoreAve = (TextView) layout_02.findViewById(R.id.n_music_play_vp_ave);
        mScoreBeat = (TextView) layout_02.findViewById(R.id.n_music_play_vp_beat);
        mScoreLayout = (LinearLayout) layout_02.findViewById(R.id.n_music_play_Layout_score);
        // Both score views start hidden; refreshWorkInfo shows one of them once the work is known.
        mScoreLayout.setVisibility(View.GONE);
        mNoScore = (TextView) layout_02.findViewById(R.id.n_music_play_pv_no_score);
        mNoScore.setVisibility(View.GONE);
        mViewPagerItems.add(layout_01);
        mViewPagerItems.add(layout_02);

        ViewPageAdapter adapter = new ViewPageAdapter();
        mViewPage.setAdapter(adapter);
        mChangeVideo = (ImageView) mHeaderView.findViewById(R.id.n_music_change);
        // The video switch button stays invisible until refreshWorkInfo or onPrepared finds a
        // video work.
        mChangeVideo.setVisibility(View.INVISIBLE);
        mChangeVideo.setOnClickListener(onClick);
        
        mSurfaceVideo = (SurfaceView) findViewById(R.id.n_music_play_video);
        FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) mSurfaceVideo.getLayoutParams();
        fparams.width = mScreenWidth;
        // A 4:3 height gives a portrait 3:4 box, matching the fixed 480 by 640 buffer; for
        // example, a width of 720 gives a height of 960.
        fparams.height = mScreenWidth * 4 / 3;
        mSurfaceVideo.setLayoutParams(fparams);
        mSurfaceVideo.setVisibility(View.INVISIBLE);
        mSurfaceVideo.getHolder().setFixedSize(480, 640);
        mSurfaceVideo.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The callback attaches the display to the service only after the surface exists.
        mSurfaceVideo.getHolder().addCallback(new SurceCallBack());
        mUserIcon.setOnClickListener(onClick);
        mPlayMode.setOnClickListener(onClick);
        mPlayPre.setOnClickListener(onClick);
        mPlayBtn.setOnClickListener(onClick);
        mPlayNext.setOnClickListener(onClick);
        mWar.setOnClickListener(onClick);
        initSharePopView();
        initPopwindow();
    }
    
    /**
     * Square images of the screen width that scroll automatically with a timer of 3, repeat, and
     * ignore touch.
     */
    private void initIVP()
    {
        mIVP.setWholeWidth(mScreenWidth);
        mIVP.setWholeHeight(mScreenWidth);
        mIVP.setImageWidth(mScreenWidth);
        mIVP.setImageHeight(mScreenWidth);
        
        mIVP.setAutoScrollTimer(3);
        mIVP.setIsRepeat(true);
        mIVP.setAutoScroll(true); 
        mIVP.setAbleTouch(false);
    }

    /**
     * 防抖点击处理，延迟200毫秒后分发
     */
    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // 防抖事件 begin
            mClickHandler.removeMessages(0);
            Message msg = Message.obtain();
            msg.obj = view;
            mClickHandler.sendMessageDelayed(msg, 200);
            // end
            
        }
    };

    /**
     * Runs on the main thread after the delay and hands the tapped view to onDelayClick.
     */
    private Handler mClickHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            View view = (View) msg.obj;
            if (view != null)
            {
                onDelayClick(view);
            }
        };
    };
    
    /**
     * The share popup's channel icons also route through the debounced onClick into onDelayClick.
     */
    protected void initSharePopView(){
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_share_pop, null);
        mSharePopupWindow = new SharePopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSharePopupWindow.setOnclickListener(onClick);
    }
    
    private PopupWindow mInformWindow;
    
    /**
     * Report popup with two fixed reasons, a free-text option and cancel, all handled in
     * onDelayClick.
     */
    protected void initPopwindow(){
        View view = LayoutInflater.from(this).inflate(R.layout.layout_works_inform_pop, null);
        CommonUI.setupViewOnClick(view, R.id.btn_type_1, onClick);
        CommonUI.setupViewOnClick(view, R.id.btn_type_2, onClick);
        CommonUI.setupViewOnClick(view, R.id.btn_type_3, onClick);
        CommonUI.setupViewOnClick(view, R.id.btn_cancel, onClick);
        
        mInformWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        mInformWindow.setOutsideTouchable(false);
        mInformWindow.setAnimationStyle(R.style.work_play_anim_style);
        mInformWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Central dispatcher for every debounced tap, keyed by view id. Share channels either open the
     * share screen directly or first register a share code and post in the reply. The remaining
     * cases cover reporting, singing, comments, follow, flowers, playback controls, video
     * switching and navigation.
     */
    private void onDelayClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_share: // 分享
                mSharePopupWindow.dismiss();
                break;
            // The sina, renren, tencent and wxfd cases all open the share screen with the same
            // bundle, differing only in key_share_tag_type; nothing happens until mWorksInfo is
            // known.
            case R.id.iv_share_pop_sina:
                mSharePopupWindow.dismiss();
                if(mWorksInfo != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_share_nickname", m_nickname);
                    bundle.putString("key_share_songname",m_workname);
                    bundle.putString("key_share_work_url",
                    		mWorksInfo.m_works_media_url);
                    bundle.putSerializable("key_share_author_logo",
                            m_userLogo);
                    bundle.putString("key_works_id",mStrWorkID);
                    bundle.putString("key_share_tag_type", "sina_weibo");
                    bundle.putInt("key_share_type", N_ShareAct.VALUE_TYPE_WORK);
                    Home.getInstance(this).getHomeView().appShowWindow(this,N_ShareAct.class, bundle);
                }
                break;
            case R.id.iv_share_pop_renren:
                mSharePopupWindow.dismiss();
                if(mWorksInfo != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_share_nickname", m_nickname);
                    bundle.putString("key_share_songname",m_workname);
                    bundle.putString("key_share_work_url", 
                    		mWorksInfo.m_works_media_url);
                    bundle.putSerializable("key_share_author_logo",
                            m_userLogo);
                    bundle.putString("key_works_id",mStrWorkID);
                    bundle.putString("key_share_tag_type", "renren_weibo");
                    bundle.putInt("key_share_type", N_ShareAct.VALUE_TYPE_WORK);
                    Home.getInstance(this).getHomeView().appShowWindow(this,N_ShareAct.class, bundle);
                }
                
                
                break;
            // The code is derived from the song, work id, nickname and current time, so every
            // share gets a fresh link. The server registers it first, and the share reply then
            // calls shareMessageToQQ with type 0.
            case R.id.iv_share_pop_qq:
                mSharePopupWindow.dismiss();
                m_shareType = 0;
                String str_qq = getMD5String(m_songname + "0" + mStrWorkID + "0" + m_nickname
                        + System.currentTimeMillis());
                m_shareUrl = AppTools.getShareUrl(str_qq);
                String content = m_nickname + "通过# 爱唱K #录制的# " + m_workname
                        + " #唱的不错哦,赶快来听听吧" + m_shareUrl + " ";
                setWorksToShare(str_qq, content);
                
                
                break;
            case R.id.iv_share_pop_tencent:
                mSharePopupWindow.dismiss();
                if(mWorksInfo != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_share_nickname", m_nickname);
                    bundle.putString("key_share_songname",m_workname);
                    bundle.putString("key_share_work_url",
                    		mWorksInfo.m_works_media_url);
                    bundle.putString("key_share_author_logo",
                            m_userLogo);
                    bundle.putString("key_works_id", mStrWorkID);
                    bundle.putString("key_share_tag_type", "qq_weibo");
                    bundle.putInt("key_share_type", N_ShareAct.VALUE_TYPE_WORK);
                    Home.getInstance(this).getHomeView().appShowWindow(this,N_ShareAct.class, bundle);
                }
                break;
            // The flag makes the share reply send a session message instead of calling
            // shareMessageToQQ.
            case R.id.iv_share_pop_wx:
                mSharePopupWindow.dismiss();
                String wx_md5Value = getMD5String(m_songname + "0" + mStrWorkID + "0" + m_nickname
                        + System.currentTimeMillis());
                m_shareUrl = AppTools.getShareUrl(wx_md5Value);
                m_isWXSHareTarget = true;
                setWorksToShare(wx_md5Value, m_shareUrl);
                
                break;
            case R.id.iv_share_pop_wxfd:
                mSharePopupWindow.dismiss();
                if(mWorksInfo != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_share_nickname", m_nickname);
                    bundle.putString("key_share_songname",m_workname);
                    bundle.putString("key_share_work_url",
                    		mWorksInfo.m_works_media_url);
                    bundle.putSerializable("key_share_author_logo",
                            m_userLogo);
                    bundle.putString("key_works_id", mStrWorkID);
                    bundle.putString("key_share_tag_type", "qq_weixin");
                    bundle.putInt("key_share_type", N_ShareAct.VALUE_TYPE_WORK);
                    Home.getInstance(this).getHomeView().appShowWindow(this,N_ShareAct.class, bundle);
                }
                
                break;
            // Same as the QQ case but with type 1, so the reply takes the zone path.
            case R.id.iv_share_pop_zone:
                mSharePopupWindow.dismiss();
                m_shareType = 1;
                String zone_md5Value = getMD5String(m_songname + "0" + mStrWorkID + "0" + m_nickname
                        + System.currentTimeMillis());
                m_shareUrl = AppTools.getShareUrl(zone_md5Value);
                String zone_content = m_nickname + "通过# 爱唱K #录制的# " + m_workname
                        + " #唱的不错哦,赶快来听听吧" + m_shareUrl + " ";
                setWorksToShare(zone_md5Value, zone_content);
                
                break;
            // Unlike the other channels, the SMS composer opens immediately instead of waiting for
            // the reply. The link is built from the protocol's full url plus the code, and the
            // flag only makes the reply skip the QQ path.
            case R.id.iv_share_pop_message:
                {
                    mSharePopupWindow.dismiss();
                    m_isSmsMessageShare = true;
                    String md5Value = getMD5String(m_songname + "0" + mStrWorkID + "0" + m_nickname
                            + System.currentTimeMillis());
                    String messageContent = m_nickname + "通过#爱唱K#录制的 #" + m_workname
                            + " #唱的不错哦,赶快来听听吧" + 
                            KalaOKProtocol.getFullURL("us")
                            + "/" + md5Value;
                    Home.getInstance(this).getHomeInterface().setWorksShare(this,
                            Home.getInstance(this).getHomeModel().getUserId(), mStrWorkID, md5Value,
                            N_WorksPlayActivity.this);
                    // 8: 短信分享
                    AppTools.startAction("share", 8, mStrWorkID +
                            "<>2", mWorksName.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", "");
                    intent.putExtra("sms_body", messageContent);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                }
                break;
                
            /******************* 易信 ***************/
            case R.id.iv_share_pop_yxfd:// 易信朋友圈
            // Both cases share this code. The share is registered and sent straight away; the
            // reply then only clears m_isYXShare. The feed case sends type 0 and the session case
            // type 1. The author avatar becomes the thumbnail when present and not recycled.
            case R.id.iv_share_pop_yx:// 易信会话
                this.m_isYXShare = true;
                mSharePopupWindow.dismiss();      
                String yx_md5Value = getMD5String(m_songname + "0" + mStrWorkID + "0" + m_nickname
                        + System.currentTimeMillis());
                m_shareUrl = KalaOKProtocol.YX_SHARE_URL + yx_md5Value;
                String yx_content = m_nickname + "通过# 爱唱K #录制的# " + m_workname
                        + " #唱的不错哦,赶快来听听吧" + m_shareUrl + " ";
                setWorksToShare(yx_md5Value, yx_content);
                
                String yxSifeCode = mStrWorkID + "<>2";
                String yxWorksName = mWorksName.getText().toString();
                int type = 0;
                if (view.getId() == R.id.iv_share_pop_yxfd)
                {
                    type = 0;
                }
                else if (view.getId() == R.id.iv_share_pop_yx)
                {
                    type = 1;
                }
                
                if (mAppShare != null && mWorksInfo != null)
                {
                    byte[] thumBitmap = null;
                    if (null != m_headBitmap)
                    {
                        if (!m_headBitmap.isRecycled())
                        {
                            thumBitmap = BitmapUtil.bmpToByteArray(m_headBitmap, true);
                        }
                    }
                    mAppShare.shareMusicToYX(type, m_shareUrl, mWorksInfo.m_works_media_url, m_workname, m_nickname, thumBitmap, yxSifeCode, yxWorksName);
                }
                break;
            // Each report option closes the popup first; the third one asks for free text instead
            // of sending a fixed reason.
            case R.id.btn_type_1:
                mInformWindow.dismiss();
                worksInform("政治或色情", 2);
                break;
            case R.id.btn_type_2:
                mInformWindow.dismiss();
                worksInform("版权问题(盗用他人作品,头像等)", 2);
                break;
            case R.id.btn_type_3:
                mInformWindow.dismiss();
                showInformEditDialog();
                break;
            case R.id.btn_cancel:
                mInformWindow.dismiss();
                break;
            // Needs the song info from the batch reply and mounted external storage; the recorder
            // receives only the media code.
            case R.id.n_music_play_top_btn:// 唱
            case R.id.n_music_play_wsing:
                if(m_isLocalUploadWork){
                    AppTools.showTost("亲,该歌曲不支持此功能!");
                    return;
                }
                if (null != m_songMediaInfo)
                {
                    if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
                        AppTools.showTost("您的存储卡还没有准备好");
                        break;
                    }
                    Bundle bun = new Bundle();
                    bun.putString("media_code", m_songMediaInfo.m_media_code);
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        Home.getInstance(this).getHomeView().appShowWindow(this, WorksRecordActivity.class, bun);
                    }else{
                        AppTools.showTost("SD卡异常,请检查SD卡");
                    }
                } 
                break;
            // A logged-out user goes to login, and login_class_go tells the login screen to open
            // the comment screen afterwards.
            case R.id.n_music_play_reply: // 评论
                Bundle bundle = new Bundle();
                bundle.putString(KEY_WORKS_ID, mStrWorkID);
                if (!Home.getInstance(this).getHomeModel().isLogin())
                {
                    bundle.putString("login_class_go", N_CommentAct.class.getName());
                    Home.getInstance(this).getHomeView().appShowWindow(this,LoginTypeActivity.class, bundle);
                }
                else
                {
                    Home.getInstance(this).getHomeView().appShowWindow(this,N_CommentAct.class, bundle);
                }
                break;
            // One button does both jobs: when already following it unfollows, otherwise it follows
            // the author of the current work.
            case R.id.n_music_play_follow: // 关注
                if (!Home.getInstance(this).getHomeModel().isLogin())
                {
                    Home.getInstance(this).getHomeView().appShowWindow(this,LoginTypeActivity.class);
                }
                else
                {
                    if (m_isAttentioned)
                    {
                        // 取消关注
                        cancelAttention();
                    }
                    else
                    {
                        // 添加关注
                        if (null != mWorksInfo)
                        {
                            followUser(mWorksInfo.m_user_id);
                        }
                    }
                }
                break;
            // Logged-in taps are refused while an encourage request is in flight.
            case R.id.n_music_play_flower: // 赠花
                if (!Home.getInstance(this).getHomeModel().isLogin())
                {
                    Home.getInstance(this).getHomeView().appShowWindow(this,LoginTypeActivity.class);
                }
                else
                {
                    if(m_isFlowerUp){
                        AppTools.showTost("亲,您操作得过于频繁");
                    }else{
                        encourageWork(mStrWorkID);
                    }
                }
                break;
            case R.id.n_music_play_share: // 分享
                if (!Home.getInstance(this).getHomeModel().isLogin())
                {
                    Home.getInstance(this).getHomeView().appShowWindow(this,LoginTypeActivity.class);
                }
                else
                {
                    mSharePopupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                }
                break;
            // changePlayMode returns the new mode, which picks the icon from mPlayModeRes.
            case R.id.n_music_play_mode: // 改变播放模式
                if(MusicControllerServices.getInstance() != null){
                mPlayMode.setImageResource(mPlayModeRes.get(MusicControllerServices.getInstance()
                        .changePlayMode()));
                }
                break;
            // The seek loop and lyrics stop before the switch; the new song's onPrepared and
            // onPlaying callbacks start them again. A false return means there is no earlier song.
            case R.id.n_music_play_pre:
                refreshSeekBar.removeMessages(0);
                if(mLrcScrollView != null){
                    mLrcScrollView.pause();
                }
                if(MusicControllerServices.getInstance() != null && !MusicControllerServices.getInstance().preSong()){
                    AppTools.showTost("亲,已经是第一首歌曲了...");
                }
                break;
            // Toggles on the local MUSIC_STATUS mirror, not on the service's state; the listener
            // callbacks keep the two in step.
            case R.id.n_music_play_btn:
                if (MUSIC_STATUS == PLAY)
                {
                    MUSIC_STATUS = STOP;
                    refreshSeekBar.removeMessages(0);
                    if (mLrcScrollView != null)
                    {
                        mLrcScrollView.pause();
                    }
                    mPlayBtn.setImageResource(R.drawable.n_music_play_play);
                    if(MusicControllerServices.getInstance() != null) {
                        MusicControllerServices.getInstance().pause();
                    }
                }
                else if (MUSIC_STATUS == STOP)
                {
                    MUSIC_STATUS = PLAY;
                    refreshSeekBar.removeMessages(0);
                    mPlayBtn.setImageResource(R.drawable.n_music_play_pause);
                    if(MusicControllerServices.getInstance() != null) {
                        MusicControllerServices.getInstance().continuePlay();
                    }
                    
                    if (null != mLrcScrollView)
                    {
                        mLrcScrollView.continueI();
                    }
                }
                break;
            // A null result from nextSong means there is no later song.
            case R.id.n_music_play_next:
                refreshSeekBar.removeMessages(0);
                if(mLrcScrollView != null){
                    mLrcScrollView.pause();
                }
                if(MusicControllerServices.getInstance() != null && MusicControllerServices.getInstance().nextSong() == null){
                    AppTools.showTost("亲,已经是最后一首歌曲了...");
                }
                break;
            case R.id.n_music_play_war:
                mInformWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
                break;
            // Flips between video and audio for the same work. The wifi prompt is turned off for
            // this change, playback stops through onStartCommand, the MV flag and icon swap, and
            // the same id is prepared again so onPrepared can pick the matching views.
            case R.id.n_music_change:
                if (mLrcScrollView != null)
                {
                    mLrcScrollView.pause();
                }
                isShowWifiCheck = false;
                if(MusicControllerServices.getInstance() != null)
                {
                    MusicControllerServices.getInstance().onStartCommand();
                    if (MusicControllerServices.getInstance().isMV(1))
                    {
                        mChangeVideo.setImageResource(R.drawable.n_video_change);
                        MusicControllerServices.getInstance().setMVStatus(false);
                    }
                    else
                    {
                        MusicControllerServices.getInstance().setMVStatus(true);
                        mChangeVideo.setImageResource(R.drawable.n_audio_change);
                    }
                    MusicControllerServices.getInstance().prepare(mStrWorkID);
                }
                break;
            // Tapping one's own avatar opens the main screen on the zone menu; any other author
            // opens that user's zone.
            case R.id.n_music_play_icon: // 头像
                if (mWorksInfo != null) 
                {
                    String uid = Home.getInstance(this).getHomeModel().getUserId();
                    if (null != uid && uid.equals(mWorksInfo.m_user_id))
                    {
                        Bundle uStyleBundle = new Bundle();
                        uStyleBundle.putInt("MENU_KEY", MainActivity.MZONE_ID);
                        ((ACKApplication) getApplication()).setMenuBundle(uStyleBundle);
                        Home.getInstance(this).getHomeView().appShowWindow(this,MainActivity.class);
                    }
                    else
                    {
                        Bundle userBundle = new Bundle();
                        userBundle.putString("key_user_id", mWorksInfo.m_user_id);
                        Home.getInstance(this).getHomeView().appShowWindow(this,N_UZoneAct.class, userBundle);
                    }
                }
                break;
            case R.id.n_music_play_viewpager_back:// 回退
                onBackPressed();
                break;
            // Opens the song list for a result; onActivityResult then switches the work or closes
            // the screen.
            case R.id.n_music_play_viewpager_menu:// 菜单
                {
                    Home.getInstance(mAct).getHomeInterface().stopLightConect();
                    Intent intent = new Intent(mAct, N_SongListAct.class);
                    intent.putExtra("WorksID", mStrWorkID);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the time text, seek maximum and progress, then reschedules itself every 100 ms
     * while MUSIC_STATUS is PLAY. A STOP state ends the loop, and nothing happens when the service
     * is gone.
     */
    private Handler refreshSeekBar = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            if(MusicControllerServices.getInstance() != null)
            {
                if (setPlayingTime())
                {
                    mSeek.setMax(MusicControllerServices.getInstance().getDuration());
                    mSeek.setProgress(MusicControllerServices.getInstance().getPosition());
                    if (MUSIC_STATUS == PLAY)
                    {
                        sendEmptyMessageDelayed(0, 100);
                    }
                    else if (MUSIC_STATUS == STOP)
                    {
                        removeMessages(0);
                    }
                }
            }
        }
    };

    /**
     * Dragging pauses playback and the loop so the refresh cannot move the thumb under the finger.
     * Releasing seeks to the progress value, which is in milliseconds because the maximum came
     * from getDuration; for example, the middle of a 240000 ms work seeks to 120000. It then
     * restarts the loop as PLAY.
     */
    private SeekBar.OnSeekBarChangeListener seekbarChangedListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if(MusicControllerServices.getInstance() != null) {
                int seekProgress = seekBar.getProgress();
                MusicControllerServices.getInstance().seekToPlay(seekProgress);
                MUSIC_STATUS = PLAY;
                refreshSeekBar.sendEmptyMessage(0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            if(MusicControllerServices.getInstance() != null) {
                MusicControllerServices.getInstance().pause();
                MUSIC_STATUS = STOP;
                refreshSeekBar.removeMessages(0);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {

        }
    };

    // 用来控制播放或停止流程，主要用于播放完毕之后
    // 设置默认是停止状态
    private int MUSIC_STATUS = 0;
    /**
     * Values of MUSIC_STATUS; they are compared against it but never sent to the service.
     */
    private final int PLAY = 1;
    private final int STOP = 0;

    private ViewPager.OnPageChangeListener mPageChanged = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int arg0)
        {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    };
    /**
     * Page size constant; the list query in onPrepared passes its own numbers.
     */
    private final int PAGE_SIZE = 20;
    private long mPageLast = 0;

    /**
     * Serves the two prebuilt pages in order. Each page is added to the pager when needed and
     * removed again, so its views and listeners survive paging. Views are matched to items by
     * identity.
     */
    public class ViewPageAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return 2;
        }

        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView(mViewPagerItems.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {

            LinearLayout vp = mViewPagerItems.get(position);
            ((ViewPager) container).addView(vp);
            // The tag records the page index on the page view.
            vp.setTag(position);

            return vp;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
    }

    /**
     * Adds the footer only when there is none and removes it only when there is exactly one, so
     * repeated calls with the same value change nothing; nothing happens before an adapter is set.
     */
    private void setListViewFooterVisible(int visible)
    {
        if(mListView.getAdapter() != null){
            if(mListviewFooter != null){
                if(visible == View.VISIBLE && mListView.getFooterViewsCount() == 0){
                    mListView.addFooterView(mListviewFooter);
                }else if(visible == View.GONE && mListView.getFooterViewsCount() == 1){
                    mListView.removeFooterView(mListviewFooter);
                }
            }
        }
    }

    /**
     * Position 0 is the header, so the row index is position minus one. The list scrolls to the
     * top, and a different work is stopped and prepared through the service; onPrepared then
     * reloads this screen for it. Tapping the work already playing only scrolls.
     */
    private AdapterView.OnItemClickListener mListViewItemClick = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (mWorksInfoList != null && mWorksInfoList.mWorksList != null
                    && mWorksInfoList.mWorksList.size() != 0 && position > 0)
            {
                N_WorksInfo simpleSong = mWorksInfoList.mWorksList.get(position - 1);
                // 自动滚动屏幕到最上端
                mListView.requestFocusFromTouch();
                mListView.setSelection(0);
                if (MusicControllerServices.getInstance() != null && !MusicControllerServices.getInstance().isRightSong(simpleSong.mWorksID)){
                    MusicControllerServices.getInstance().onStartCommand();
                    MusicControllerServices.getInstance().prepare(simpleSong.mWorksID);
                }
            }
        }
    };

    /**
     * The top bar appears once the header's bottom has risen to the height of the sing layout or
     * the header has left the screen. During MV playback the video surface follows the header's
     * top, clamped at minus its own height; for example, a top of -300 with a height of 960 gives
     * -300, and a top of -1200 gives -960.
     */
    private android.widget.AbsListView.OnScrollListener mListViewOnScroll = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount)
        {
            if (mListView != null && mListView.getAdapter() != null)
            {
                if (firstVisibleItem == 0)
                {
                    if (mHeaderView.getBottom() <= mLayoutWSing.getHeight())
                    {
                        mOtherSinger.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mOtherSinger.setVisibility(View.GONE);
                    }
                }
                else
                {
                    mOtherSinger.setVisibility(View.VISIBLE);
                }
                if (MusicControllerServices.getInstance() != null && MusicControllerServices.getInstance().isMV(1))
                {
                    if (null != mSurfaceVideo && mSurfaceVideo.getVisibility() == View.VISIBLE)
                    {
                        if (firstVisibleItem == 0)
                        {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceVideo
                                    .getLayoutParams();
                            View headerView = mListView.getChildAt(0);
                            int top = headerView.getTop();
                            int bottom = -mSurfaceVideo.getHeight();
                            params.setMargins(0, Math.max(top, bottom), 0, 0);
                            mSurfaceVideo.requestLayout();
                        }
                    }
                }
            }
        }
    };
    /**
     * Service callbacks that keep the controls, lyrics and loaded data in step with the service.
     * They are registered in onResume and removed in onPause.
     */
    private MusicControllerServices.MusicPlayListener mMusicPlayListener = new MusicControllerServices.MusicPlayListener()
    {
        @Override
        public void onStoped()
        {
            // A stop also releases the lyric view; the next song's refreshSongInfo starts it
            // again.
            MUSIC_STATUS = STOP;
            refreshSeekBar.removeMessages(0);
            if (mLrcScrollView != null) { mLrcScrollView.pause(); mLrcScrollView.release(); }
            mPlayBtn.setImageResource(R.drawable.n_music_play_play);
        }

        @Override
        public void onPrepared(WorksInfo worksInfo)
        {
            // Reloads only for a different WorksInfo object, compared by reference, so repeated
            // callbacks for the same object do nothing.
            if(mWorksInfo != worksInfo){
                mWorksInfo = worksInfo;
                if(MusicControllerServices.getInstance() != null){
                    //1.将要播放的作品为视频时.2.并且不是同一首.3.需要检查网络
                    if(MusicControllerServices.getInstance().isMV(0) && !MusicControllerServices.getInstance().isRightSong(mStrWorkID)
                            && isShowWifiCheck)
                    {
                        MusicControllerServices.getInstance().setMVStatus(true);
                        isShowWifiCheck = false;
                        ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                        if(networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
                        {
                            initWifiCheck();
                            return;
                        }
                    }
                }
                // From here on the prompt is skipped, and mStrWorkID follows the work the service
                // actually prepared.
                isShowWifiCheck = false;
                mStrWorkID = mWorksInfo.m_works_id;
                Home.getInstance(mAct).getHomeInterface().queryWorksBySongCode(mAct,worksInfo.m_media_code,
                        0, 1, 5, mAct);      
                // A new empty adapter clears the old rows at once, and the list state resets so
                // the coming list reply starts a fresh list instead of appending.
                mAdapter = new N_WorksPlayAdapter(mAct, null, mAct, mAct);
                mListView.setAdapter(mAdapter);
                
                mWorksInfoList = null;
                setListViewFooterVisible(View.VISIBLE);
                // The batch fills the author, picture and song views, while refreshWorkInfo fills
                // the work's own fields at once.
                AppMultCmdRequestPackage packageReq = initMultCmdRequstPackage(worksInfo);
                appMultCmdRequest(packageReq);
                refreshWorkInfo(worksInfo);
                // The vote tag stays hidden until the playing-act reply reports an activity, and
                // any open vote popup belongs to the previous work, so it is closed.
                if (null != mVoteTag){
                    mVoteTag.setVisibility(View.GONE);
                }
                Home.getInstance(mAct).getHomeInterface().queryPlayingAct(mAct, KalaOKProtocol.CMD_PLAYING_VOTE,Integer.parseInt(mStrWorkID), mAct);
                if (mVoteWindow != null && mVoteWindow.isShowing()){
                    mVoteWindow.dismiss();
                }
                String userId = Home.getInstance(mAct).getHomeModel().getUserId();
                queryUserIsAttention(userId, worksInfo.m_user_id);
                // Without video mode, the carousel and cover show and the surface hides; the
                // switch button stays visible only for works that have a video. In video mode, the
                // surface shows instead of the pictures.
                if(MusicControllerServices.getInstance() != null && !MusicControllerServices.getInstance().isMV(1)){
                    if(mSurfaceVideo != null){
                        mIVP.setVisibility(View.VISIBLE);
                        mImg.setVisibility(View.VISIBLE);
                        mSurfaceVideo.setVisibility(View.INVISIBLE);
                        if(!MusicControllerServices.getInstance().isMV(0)){
                            mChangeVideo.setVisibility(View.INVISIBLE);
                        }
                    }
                }else{
                    if(mSurfaceVideo != null){
                        mIVP.setVisibility(View.INVISIBLE);
                        mImg.setVisibility(View.INVISIBLE);
                        mSurfaceVideo.setVisibility(View.VISIBLE);
                        mChangeVideo.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        @Override
        public void onPreSong(N_SimpleSong song)
        {
        }
        @Override
        public void onNextSong(N_SimpleSong song)
        {
        }

        @Override
        public void onPlaying()
        {
            // Starting playback restarts the seek loop and resumes the lyrics.
            MUSIC_STATUS = PLAY;
            refreshSeekBar.sendEmptyMessage(0);
            mPlayBtn.setImageResource(R.drawable.n_music_play_pause);
            if(mLrcScrollView != null){
                mLrcScrollView.continueI();
            }
        }
    };
    /**
     * 获取传递参数
     */
    private void getPlayBundleParams()
    {
        if (PLAY_BUNDLE != null)
        {
            mStrWorkID = PLAY_BUNDLE.getString(KEY_WORKS_ID);
        }
    }

    /**
     * 刷新播放时间显示
     * 
     * @return 播放服务存在时返回true
     */
    private boolean setPlayingTime()
    {
        if(MusicControllerServices.getInstance() != null) {
            int mDuration = MusicControllerServices.getInstance().getDuration();
            int mPlayed = MusicControllerServices.getInstance().getPosition();
            if (mDuration == 0)
            {
                mMusicTime.setText("缓冲中...");
            }
            else
            {
                String palyed, duration;
                palyed = String.format("%02d:%02d", mPlayed / 1000 / 60, mPlayed / 1000 % 60);
                duration = String.format("%02d:%02d", mDuration / 1000 / 60, mDuration / 1000 % 60);
                mMusicTime.setText(String.format("%s/%s", palyed, duration));
            }
            return true;
        }else{
            return false;
        }
        
        
    }

    /**
     * Single entry for every server reply, picked by cmdNo. The progress view is hidden first,
     * whichever request showed it.
     */
    @Override
    public void onHttpRespondContent(int cmdNo, int errorCode, String content, Header[] headers,
            Object tag)
    {
        CommonUI.hideProgressView();
        // A batch reply is split into units, and each unit re-enters this method with its own
        // command and body and the outer errorCode, with null headers and tag.
        if(KalaOKProtocol.CMD_APP_MULT_CMD == cmdNo){ // 批量请求
            AppMultCmdResponsePackage rsp = new AppMultCmdResponsePackage();
            int result = JSONParser.parse(content, rsp);
            if(result == 0 && rsp.result == 0){
                int size = rsp.cmdList.size();
                for(int i=0;i<size;i++){
                    AppMultMessageUnit unit = rsp.cmdList.get(i);
                    onHttpRespondContent(unit.cmd, errorCode, unit.body, null, null);
                }
            }else{
                AppTools.showTost("请求数据失败,请稍后再试");
            }
        }else if(KalaOKProtocol.CMD_QUERY_USER_INFO == cmdNo){ // 用户信息
            QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();
            int result = JSONParser.parse(content, rsp);
            // In the handlers below, a 0 from JSONParser.parse means the body parsed, and
            // rsp.result 0 means the server accepted the request.
            if(result == 0 && rsp.result == 0){
                refreshUserInfo(rsp.m_user_info);
            }
        }else if(KalaOKProtocol.CMD_QUERY_PLAYER_INFO == cmdNo){ // 玩家信息
            QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
            int result = JSONParser.parse(content, rsp);
            if(result == 0 && rsp.result == 0){
                refreshPlayerInfo(rsp.m_player_info);
            }
        }else if(KalaOKProtocol.CMD_QUERY_PICTURE_LIST == cmdNo){ // 图片列表
            QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
            int result = JSONParser.parse(content, rsp);
            if(result == 0 && rsp.result == 0){
                refreshUserBg(rsp.m_picture_list);
            }
        }else if(KalaOKProtocol.CMD_ENCOURAGE_WORKS == cmdNo){
            // 点赞
            EncourageWorksResponsePackage rsp = new EncourageWorksResponsePackage();
            int result = JSONParser.parse(content, rsp);
            m_isFlowerUp = false;
            if(result != 0){
                if(rsp.result == 2){
                    // 弹框展示
                    initFlowerExchangeDialog();
                }else{
                    AppTools.showTost(rsp.desc);
                }
            }else{
                AppTools.showTost(rsp.desc);
                m_encourageCount++;
                refreshEncourage();
            }
        }else if(KalaOKProtocol.CMD_FOLLOW_USER == cmdNo){ // 关注
            GeneralResponse rsp = new GeneralResponse();
            int result = JSONParser.parse(content, rsp);
            // Server result 2 means the viewer already follows the author. On success the state
            // flips from its value before the reply, because follow and unfollow share this
            // command, and the fan count moves by one to match.
            if(rsp.result == 2){  // 已关注过该用户
                 m_isAttentioned = true;
                 refreshFollowView();
                 AppTools.showTost("您已经关注过TA了");
            }else if(rsp.result == 0 && result == 0){
                String ts = "您关注的小伙伴多了一个喔~~";
                if(m_isAttentioned){
                    m_isAttentioned = false;
                    refreshFollowView();
                    m_fansCount--;
                    ts = "您关注的小伙伴少了一个喔~~";
                }
                else
                {
                    m_isAttentioned = true;
                    refreshFollowView();
                    m_fansCount++;
                }
                AppTools.showTost(ts);
                refreshFollow(m_fansCount);
            }
        }else if(KalaOKProtocol.CMD_QUERY_SONG_INFO == cmdNo){ // 歌曲信息
            QuerySongInfoResponsePackage rsp = new QuerySongInfoResponsePackage();
            int result = JSONParser.parse(content, rsp);
            if(result == 0 && rsp.result == 0){
                refreshSongInfo(rsp.m_song_info);
            }
        }else if(91 == cmdNo){
            // 作品信息查询，不处理
        }else if (KalaOKProtocol.CMD_SET_WORKS_SHARE == cmdNo){ // 分享作品
            if (m_isSmsMessageShare)
            {
                m_isSmsMessageShare = false;
            }else if (m_isYXShare){
                m_isYXShare = false;
            }
            else if (m_isWXSHareTarget)
            {
                m_isWXSHareTarget = false;
                if (null != mAppShare)
                {
                    String strTxt = m_nickname + "通过# 爱唱K #录制的# " + m_songname + " #唱的不错哦,赶快来听听吧  "
                            + m_shareUrl;
                    
                    mAppShare.sendMessageToWxSession(strTxt, mStrWorkID + "<>2", mWorksName
                            .getText().toString());
                }
            }
            else
            {
                shareMessageToQQ();
            }
            
        }else if(KalaOKProtocol.CMD_KB_EXCHANGER_FLOWER == cmdNo){ // 鲜花兑换
            if(m_flowerDialog != null)
                m_flowerDialog.dismiss();
            ExchangeKbFlowerResponsePackage rsp = new ExchangeKbFlowerResponsePackage();
            JSONParser.parse(content, rsp);
            String title = "";
            if(rsp.result == 0){
                PlayerInfo playerInfo = Home.getInstance(this).getHomeModel().m_player_info;
                if(playerInfo != null){
                    // The deduction uses the stored flower_exchange_count, as the balance check
                    // in the dialog does. For example, 30 flowers deduct 300 when the rate is 10.
                    String kbFlowerExchange = CommonTools.readPreference("flower_exchange_count","10",this,"config.dat");
                    playerInfo.m_k_money -= (m_currentSelectedCount * Integer.parseInt(kbFlowerExchange));
                    Home.getInstance(this).getHomeModel().m_player_info = playerInfo;
                }
                title = "Wow~又有花花了耶~~";
            }else if(rsp.result == 1){
                title = "银子不够咯，赶紧挣点呗~~";
            }else{
                title = this.getResources().getString(R.string.system_error);
            }
            AppTools.showTost(title);
            m_currentSelectedCount = 10;
        }else if(KalaOKProtocol.CMD_N_QUERY_SONG_BY_CODE == cmdNo){ // 同歌曲作品列表
            N_QueryWorksBySongCodeResponse rsp = new N_QueryWorksBySongCodeResponse();
            int result = JSONParser.parse(content, rsp);
            if(result != 0){
                AppTools.showTost(R.string.network_load_fail);
                setListViewFooterVisible(View.GONE);
            }else{
                if(mWorksInfoList == null){
                    mWorksInfoList = rsp;
                }else{
                    if(null != mWorksInfoList.mWorksList && rsp.mWorksList != null){
                        mWorksInfoList.mWorksList.addAll(rsp.mWorksList);
                    }
                    rsp.mWorksList = mWorksInfoList.mWorksList;
                    mWorksInfoList = rsp;
                }
                refreshListView(mWorksInfoList.mWorksList);
            }
        }else if(cmdNo == KalaOKProtocol.CMD_KALAOK_INFORM){
        	 GeneralResponse rsp = new GeneralResponse();
             int result = JSONParser.parse(content, rsp);
            
            if(result == 0 && rsp.result == 0){
            	AppTools.showTost("好嘞，灰常感谢~~");
            }else{
            	AppTools.showTost(R.string.system_error);
            } 
        } else if(cmdNo == KalaOKProtocol.CMD_QUERY_USER_IS_ATTENTION){ // 是否已关注
            QueryUserIsAttentionResponsePackage rsp = new QueryUserIsAttentionResponsePackage();
            int result = JSONParser.parse(content, rsp);
            if(result == 0 && rsp.result == 0){
                m_isAttentioned = (rsp.isFollow == 1);
                refreshFollowView();
            }
        } else if(KalaOKProtocol.CMD_PLAYING_VOTE == cmdNo){ // 参与的活动
            mVoteInfo = new PlayingActInfo();
            int result = JSONParser.parse(content, mVoteInfo);
            if(result != 0)
            {
                AppTools.showTost(R.string.network_load_fail);
            }
            else
            {
                initVote(mVoteInfo);
            }
        } else if(KalaOKProtocol.CMD_POPULARIZE_VOTE == cmdNo){ // 投票
            int res = 0;  
            try {  
                JSONObject jsonObject = new JSONObject(content);  
                res = jsonObject.optInt("result");  
                if (null != mVoteProgress)
                {
                    mVoteProgress.setVisibility(View.INVISIBLE);
                }
                if (null != mVoteText)
                {
                    mVoteText.setText("投票");
                }
                String str = "";
                if (res == 0)
                {
                    str = "投票成功";
                    Toast.makeText(this, str, 300).show();
                }else{
                    switch (res)
                    {
                        case 1:
                            str = "亲,当前时间不能投票..";
                            break;
                        case 2:
                            str = "投票失败，该作品接收票额数已满~~";
                            break;
                        case 3:
                            str = "亲，不能给自己投票喔~~";
                            break;
                        case 4:
                            str = "亲，今天的票已用完，明天再来喔~~";
                            break;
                        case 5:
                            str = "亲，您的票数已用完~~";
                            break;
                        case 6:
                            str = "亲，您的票数已用完~~";
                            break;
                        case 100:
                            str = "投票失败，请稍后再试~~";
                            break;
                        case 255:
                            str = "系统君很累，稍后再试喔~~";
                            break;
                        default:
                            str = "系统君很累，稍后再试喔~~";
                            break;
                    }
                    Toast.makeText(this, str, 300).show();
                }
            }  catch (JSONException e) {  
                 e.printStackTrace();  
            }  
        } 
    }
    /**
     * Hands the full accumulated list to the adapter and removes the loading footer.
     */
    private void refreshListView(ArrayList<N_WorksInfo> worksList)
    {
        mAdapter.initData(worksList);
        mAdapter.notifyDataSetChanged();
        setListViewFooterVisible(View.GONE);
    }

    /**
     * Any request failure hides the progress view and shows a network error toast.
     */
    @Override
    public void onException(int cmdNo, Exception exception, Object tag)
    {
        CommonUI.hideProgressView();
        AppTools.showTost(R.string.net_error);
    }

    /**
     * Sets the nickname and a gender icon: a sex value starting with "m" gets the male icon and
     * any other value the female one. The avatar button is tagged with the author id so onLoaded
     * can match a late load. A bitmap the loader returns right away is used at once; otherwise
     * onLoaded applies it when it arrives.
     */
    protected void refreshUserInfo(UserInfo userInfo)
    {
        if (userInfo != null)
        {
            m_nickname = userInfo.m_nick_name;
            mUserName.setText(userInfo.m_nick_name);
            if (userInfo.m_sex.startsWith("m"))
            {
                mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_sex_male, 0);
            }
            else
            {
                mUserName
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_sex_female, 0);
            }
            // 获取listview中的logo信息
            m_userLogo = userInfo.m_logo;
            mUserIcon.setTag(mWorksInfo.m_user_id);
            if (m_userLogo != null)
            {
                if (m_load == null)
                {
                    m_load = AsyncLoadImage.getAysncLoadImageInstance(this);
                }
                // 下载图片
                Bitmap bmp = m_load.load(AppTools.getTagImageUrl(m_userLogo, 2), mWorksInfo.m_user_id, 0, 0, this);
                if (bmp != null)
                {
                    m_headBitmap = bmp;
                    mUserIcon.setImageDrawable(new CircleDrawable(bmp, getResources().getDimension(
                            R.dimen.normal)));
                }
            }
        }
    }

    /**
     * The follow button shows the author's fan count, which later follow replies adjust locally.
     */
    protected void refreshPlayerInfo(PlayerInfo playerInfo)
    {
        if (playerInfo != null)
        {
            m_fansCount = playerInfo.m_fans_count;
            mLevel.setText(playerInfo.m_grade_name);
            mFollow.setText(String.valueOf(m_fansCount));
            mExp.setText("经验：" + playerInfo.m_exp_val);
        }
    }

    /**
     * Keeps the song info for the sing buttons, then points the lyric view at the lyric url with
     * this activity as its clock and starts it.
     */
    protected void refreshSongInfo(SongMediaInfo songInfo)
    {
        if (songInfo != null)
        {
            m_songMediaInfo = songInfo;
            m_kscUrl = songInfo.m_song_word_url;
            m_songname = songInfo.m_media_name;
            if (mLrcScrollView != null)
            {
                mLrcScrollView.setLrcLocalUrl(m_kscUrl);
                mLrcScrollView.setOnTimeChangleListener(this);
                mLrcScrollView.start();
            }
        }
    }

    /**
     * Fills the counts, name and score block. The encourage count comes from the first encourage
     * entry, or 0 when there is none. A missing defeat value shows "5%". One fixed media code
     * shows the no-score text instead of scores. The average is hidden when it is 0 and the mark
     * is above 20. A video work reveals the switch button.
     */
    protected void refreshWorkInfo(WorksInfo workInfo)
    {
        if (workInfo != null)
        {
            mListened.setText(String.valueOf(workInfo.m_listen_count));
            mWorksName.setText(workInfo.m_works_name);
            
            // 点花
            EncourageInfo info = null;
            if(workInfo.m_list_encourage.size() > 0)
                info = workInfo.m_list_encourage.get(0);
            m_encourageCount = info == null ? 0 : info.encourage_count;
            
            //评分
            String strDefeat = workInfo.m_defeat;
            m_workname = workInfo.m_works_name;
            if(workInfo.m_defeat == null || "".equals(workInfo.m_defeat))
            {
                strDefeat = "5%";
            }
            //评分布局
            if("000100000001".equals(workInfo.m_media_code))
            {
                mScoreLayout.setVisibility(View.GONE);
                mNoScore.setVisibility(View.VISIBLE);
            }
            else
            {
                mScoreLayout.setVisibility(View.VISIBLE);
                mNoScore.setVisibility(View.GONE);
                mScoreTotal.setText(workInfo.m_mark + "分");
                mScoreBeat.setText("击败全国" + strDefeat + "的人");
                
                if(workInfo.m_averMark == 0 && workInfo.m_mark>20)
                {
                    mScoreAve.setVisibility(View.GONE);
                }
                else
                {
                    mScoreAve.setVisibility(View.VISIBLE);
                    mScoreAve.setText(workInfo.m_averMark + "分");
                } 
            }
            // 参与赞和评论
            mFlower.setText(String.valueOf(m_encourageCount));
            mReply.setText(String.valueOf(workInfo.m_comment_count));
            
            if (workInfo.m_isVideo == 1)
            {
                mChangeVideo.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Null entries are skipped; a null or empty list, or a missing carousel, keeps the current
     * images.
     */
    protected void refreshUserBg(ArrayList<PictureInfo> pictureList)
    {
        if (pictureList == null || pictureList.size() == 0 || mIVP == null)
            return;
        ArrayList<String> list = new ArrayList<String>();
        PictureInfo info = null;
        int size = pictureList.size();
        for(int i=0;i<size;i++){
            info = pictureList.get(i);
            if(info != null)
                list.add(info.m_picture_url);
        }
        mIVP.setSourceData(list);
    }

    /**
     * Lyric clock in milliseconds from the service, or 0 without it.
     */
    @Override
    public long getCurrentTime()
    {
        return getMusicPosition();
    }

    /**
     * Direct, undebounced clicks from list-row avatars, which carry their N_WorksInfo as the tag.
     * One's own avatar opens the main screen on the zone menu; any other opens that user's zone.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.n_musicp_item_icon:
                if(view.getTag() != null && view.getTag() instanceof N_WorksInfo)
                {
                    N_WorksInfo item = (N_WorksInfo) view.getTag();
                    String userId = item.mUserID;
                    if (null != userId)
                    {
                        String uid = Home.getInstance(this).getHomeModel().getUserId();
                        if (null != uid && uid.equals(userId))
                        {
                            Bundle uStyleBundle = new Bundle();
                            uStyleBundle.putInt("MENU_KEY", MainActivity.MZONE_ID);
                            ((ACKApplication) getApplication()).setMenuBundle(uStyleBundle);
                            Home.getInstance(this).getHomeView().appShowWindow(this,MainActivity.class, uStyleBundle);
                        }
                        else
                        {
                            Bundle userBundle = new Bundle();
                            userBundle.putString("key_user_id", userId);
                            Home.getInstance(this).getHomeView().appShowWindow(this,N_UZoneAct.class, userBundle);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化投票按钮
     */
    private void initVote(PlayingActInfo playingActInfo)
    {
        if (null != playingActInfo)
        {
            if (null == playingActInfo.activity_code || playingActInfo.activity_code.equals(""))
            {
                mVoteTag.setVisibility(View.GONE);
            }
            else
            {
                mVoteTag.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    /**
     * 初始化投票弹框
     */
    private void initVoteWindow()
    {
        if (null == mVoteWindow)
        {
            int VoteWindowW = (int)(mScreenWidth * 0.9);
            int VoteWindowH = (int)(VoteWindowW * 0.8);
            LinearLayout mainlayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.n_music_play_vote, null);
            mVoteWindow = new PopupWindow(mainlayout, VoteWindowW,
                    VoteWindowH, true);
            mainlayout.findViewById(R.id.n_mp_close).setOnClickListener(onVoteClick);
            mVoteAct = (TextView)mainlayout.findViewById(R.id.n_mp_text);
            mVoteProgress = (ProgressBar)mainlayout.findViewById(R.id.n_mp_progress);
            mVoteProgress.setVisibility(View.INVISIBLE);
            mainlayout.findViewById(R.id.n_mp_vote).setOnClickListener(onVoteClick);
            
            mVoteText = (TextView)mainlayout.findViewById(R.id.n_mp_vote_text);
            mVoteText.setText("投票");
            mVoteWindow.setOutsideTouchable(false);
            mVoteWindow.setAnimationStyle(R.style.home_tag_show_style);
            mVoteWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        mVoteAct.setText(Html.fromHtml("该作品参加了<big><font color=\"#f0454f\">" + mVoteInfo.activity_name + "</big>活动，<br><br>请投上宝贵一票哦！"));
        
        mVoteWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Handles the vote tag, the popup's close button and its vote button.
     */
    private View.OnClickListener onVoteClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.n_music_play_vote:
                    initVoteWindow();
                    break;
                case R.id.n_mp_close:
                    if(mVoteWindow.isShowing())
                    {
                        mVoteWindow.dismiss();
                    }
                    break;
                case R.id.n_mp_vote:
                    // A vote tap without activity data only closes the popup.
                    if (null == mVoteInfo)
                    {
                        mVoteWindow.dismiss();
                        return;
                    }
                    // 投票
                    if (mVoteProgress.getVisibility() == View.INVISIBLE)
                    { 
                        mVoteProgress.setVisibility(View.VISIBLE);
                        mVoteText.setText("投票中...");
                        String user_id = Home.getInstance(N_WorksPlayActivity.this).getHomeModel().getUserId();
                        
                        Home.getInstance(N_WorksPlayActivity.this).getHomeInterface().queryPopuPoll(N_WorksPlayActivity.this, user_id, 
                                mVoteInfo.works_id, mVoteInfo.activity_code, mVoteInfo.zone_code, mVoteInfo.activity_make, N_WorksPlayActivity.this, KalaOKProtocol.CMD_POPULARIZE_VOTE);

                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * True until the first onPrepared passes the network check or the user switches video by hand,
     * so the wifi prompt can appear at most once per screen.
     */
    private boolean isShowWifiCheck = true;
    
    /**
     * Built once and reused. "Continue video" and the close icon both pick video mode; "audio
     * only" turns video mode off but keeps the switch button visible. Each choice prepares the
     * same id again, and the dialog closes only while the service exists.
     */
    private void initWifiCheck()
    {
        if (mWifiCheckPopu == null)
        {
            mWifiCheckPopu = new N_CustomPopView(mAct, R.style.noTitleDialog);
            mWifiCheckPopu.setSureTextString("继续播放视频");
            mWifiCheckPopu.setCancelTextString("仅播放音频");
            mWifiCheckPopu.setPopType(2);
            mWifiCheckPopu.setClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    switch (view.getId())
                    {
                        case R.id.tv_sure:
                        case R.id.iv_cancel:
                            if (MusicControllerServices.getInstance() != null)
                            {
                                MusicControllerServices.getInstance().setMVStatus(true);
                                if (mSurfaceVideo != null)
                                {
                                    mIVP.setVisibility(View.INVISIBLE);
                                    mImg.setVisibility(View.INVISIBLE);
                                    mSurfaceVideo.setVisibility(View.VISIBLE);
                                    mChangeVideo.setVisibility(View.VISIBLE);
                                    mChangeVideo.setImageResource(R.drawable.n_audio_change);
                                }
                                MusicControllerServices.getInstance().prepare(mStrWorkID);
                                mWifiCheckPopu.dismiss();
                            }
                            break;
                        case R.id.tv_cancel:
                            if (MusicControllerServices.getInstance() != null)
                            {
                                MusicControllerServices.getInstance().setMVStatus(false);
                                if (mSurfaceVideo != null)
                                {
                                    mIVP.setVisibility(View.VISIBLE);
                                    mImg.setVisibility(View.VISIBLE);
                                    mSurfaceVideo.setVisibility(View.INVISIBLE);
                                    mChangeVideo.setVisibility(View.VISIBLE);
                                    mChangeVideo.setImageResource(R.drawable.n_video_change);
                                }
                                MusicControllerServices.getInstance().prepare(mStrWorkID);
                                mWifiCheckPopu.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    
                }
            });
            ArrayList<String> list = new ArrayList<String>();
            mWifiCheckPopu.setTitleString("网络提示");
            list.add("检测当前不是WIFI环境，是否播放视频？");
            mWifiCheckPopu.setHintString(list, 1);
            mWifiCheckPopu.setIsShowControl(false);
        }
        mWifiCheckPopu.show();
    }
    /**
     * Built once and reused. Confirming stops the video, sets audio mode and prepares the same
     * work again so it keeps playing as audio, then handles the push case as onBackPressed does
     * and finishes the screen. Cancel only closes the dialog.
     */
    private void initMVChange()
    {
        if (mMVChanged == null)
        {
            mMVChanged = new N_CustomPopView(mAct, R.style.noTitleDialog);
            mMVChanged.setSureTextString("确定");
            mMVChanged.setCancelTextString("取消");
            mMVChanged.setPopType(2);
            mMVChanged.setClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    switch (view.getId())
                    {
                        case R.id.tv_sure:
                            if (mLrcScrollView != null)
                            {
                                mLrcScrollView.pause();
                            }
                            if(MusicControllerServices.getInstance() != null)
                            {
                                MusicControllerServices.getInstance().onStartCommand();
                                mChangeVideo.setImageResource(R.drawable.n_video_change);
                                MusicControllerServices.getInstance().setMVStatus(false);
                                MusicControllerServices.getInstance().prepare(mStrWorkID);
                                if(JPushReceiver.RECEIVED){
                                    JPushReceiver.RECEIVED = false;
                                    Home.getInstance(N_WorksPlayActivity.this).showWindow(N_WorksPlayActivity.this);
                                }else{
                                    if(mLrcScrollView != null){
                                        mLrcScrollView.release();
                                    }
                                }
                            }
                            N_WorksPlayActivity.this.finish();
                            mMVChanged.dismiss();
                            break;
                        case R.id.tv_cancel:
                            mMVChanged.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            ArrayList<String> list = new ArrayList<String>();
            mMVChanged.setTitleString("温馨提示");
            list.add("正在播放视频，退出将切换成音频模式。");
            mMVChanged.setHintString(list, 1);
            mMVChanged.setIsShowControl(false);
        }
        mMVChanged.show();
    }
    /**
     * Connects the video surface to the service's player. When the surface exists in MV mode, the
     * holder becomes the display and mWorksInfo starts playing. When it is destroyed, MV playback
     * stops and the display is cleared before the service can draw into a surface that no longer
     * exists.
     */
    private final class SurceCallBack implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            System.out.println("--------------------------------surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            System.out.println("--------------------------------surfaceCreated");
            if (MusicControllerServices.getInstance() != null && MusicControllerServices.getInstance().isMV(1) )
            {
                MusicControllerServices.getInstance().setDisplay(holder);
                MusicControllerServices.getInstance().play(mWorksInfo);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            System.out.println("--------------------------------surfaceDestroyed");
            if(MusicControllerServices.getInstance() != null)
            {
                if (MusicControllerServices.getInstance().isMV(1))
                {
                    MusicControllerServices.getInstance().onStartCommand();
                }
                MusicControllerServices.getInstance().setDisplay(null);
            }
        }
    }
}
