/*
 * Shows locally stored crbt recordings as swipeable list rows and drives the chain of server
 * requests that uploads one of them as a crbt. getView binds each row to a SlideView, and row
 * button clicks come back through onClick, which previews the file, sets it as the local ringtone,
 * or starts the upload. The upload is a sequence of requests whose replies all arrive in
 * onHttpRespondContent, keyed by command id: bound-list query, then the phone number from a
 * binding or an IMSI lookup, then the crbt-user check, then the DIY check (with subscription or
 * opening when needed), then the upload itself. The steps share state through m_phoneNumber,
 * m_ringname, m_mediaCode, m_filename and mIsOpenCrbt, so uploadRing must fill the upload fields
 * before the chain starts.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.LoginPhoneActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.WorkLocalUploadActivity;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsCrbtedResponsePackage;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppRingManager;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The adapter is its own listener for the more, upload and ring buttons and for row clicks, for
 * slide events, and for every HTTP request it sends, so one response method has to tell the
 * replies apart by their command id.
 */
public class N_CrbtHomeAdapter extends BaseAdapter implements View.OnClickListener, SlideView.OnSlideListener, OnHttpResponseListener, OnHttpPostListener, HttpComm.OnProgressListener {
    
    /**
     * Cast to Activity for progress views, the popup anchor and screen changes, so the context
     * passed in must be an Activity.
     */
    private Context m_context;
    /**
     * Full-screen popup that shows upload percentage; it is created lazily by the response handler
     * just before the first upload, and showPopWindow does nothing while it is still null.
     */
    private PopupWindow m_popSpecalWindow;
    
    private LayoutInflater mInflater;
    
    /**
     * onTouchItem is called for every click handled here except iv_more, and also by
     * deleteOndeImte; onSlide is called only for iv_more.
     */
    private SeletedCallback mSlideCallback;
    
    /**
     * Never null once the constructor has run, because initData and clearData substitute an empty
     * list and setData ignores null.
     */
    private ArrayList<CrbtListStorageUnit> m_crbtList;
    
    /**
     * The one row currently slid open; onSlide shrinks it when a different row opens, so at most
     * one row stays open at a time.
     */
    private SlideView mLastSlideViewWithStatusOn;
    
    private MusicPlayer m_musicPlayer;
    
    /**
     * The control ImageView of the row being previewed, or null when nothing plays; its tag holds
     * that row's filename, which clickControl compares to decide between stopping and switching.
     */
    private View mClickView;// 记录点击的View(用于播放音乐，向上传铃声点击播放，更新UI)
    
    private CrbtListStorage m_crbtStorage;
    
    private AppRingManager m_ringManager;// 铃声设置
    
    /**
     * Phone number used by every crbt request; it is filled from the bound list, the IMSI lookup
     * or activityQueryIsCrbtUser, and it is kept across uploads.
     */
    private String m_phoneNumber;
    
    /**
     * These three fields hold the upload parameters captured by uploadRing; they are only read
     * when the chain finally reaches uploadUserCrbt, possibly several replies later.
     */
    private String m_ringname;
    
    private String m_mediaCode;
    
    private String m_filename;
    
    private N_CustomPopView mCrbtUploadDialog, mCrbtBindingDialog, mPhoneDialog, mOpenCrbtDialog, mOpenDIYDialog;
    
    private View.OnClickListener mListener;
    
    /**
     * True when the crbt-user check reported an existing subscriber. A later "not DIY" reply then
     * asks first through the DIY dialog; when false, the user has just subscribed through the crbt
     * dialog, whose text already names the DIY fee, so DIY is opened without asking again.
     */
    private boolean mIsOpenCrbt;// 判断调订购彩铃点击确认还是调开通DIY
    
    public N_CrbtHomeAdapter(Context cxt, ArrayList<CrbtListStorageUnit> lst, MusicPlayer musicPlayer,
            CrbtListStorage crbtStorage, SeletedCallback slideCallback, View.OnClickListener listener) {
        m_context = cxt;
        
        m_musicPlayer = musicPlayer;
        m_crbtStorage = crbtStorage;
        
        m_ringManager = new AppRingManager();
        
        mInflater = LayoutInflater.from(cxt);
        mSlideCallback = slideCallback;
        
        mListener = listener;
        
        // Stores the caller's list reference itself, so later addData calls also grow the caller's
        // list.
        initData(lst);
    }
    
    private void initData(ArrayList<CrbtListStorageUnit> lst) {
        if (null == lst)
            m_crbtList = new ArrayList<>();
        else
            m_crbtList = lst;
    }
    
    /**
     * Replaces the backing list with the given reference; a null list is ignored and the old data
     * stays on screen.
     */
    public void setData(ArrayList<CrbtListStorageUnit> lst) {
        if (null != lst) {
            m_crbtList = lst;
            notifyDataSetChanged();
        }
    }
    
    public void addData(ArrayList<CrbtListStorageUnit> lst) {
        if (null != lst) {
            m_crbtList.addAll(lst);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Swaps in a fresh list rather than clearing, so a list handed in earlier through setData or
     * the constructor keeps its contents.
     */
    public void clearData() {
        m_crbtList = new ArrayList<>();
        notifyDataSetChanged();
    }
    
    /**
     * Removes the unit at this position from persistent storage by its local works id and then
     * from the list. A position past the end makes getItem return null, so nothing is deleted, but
     * the callback has still been told of the touch. isStopAndPlay stops the player; mClickView is
     * left as it was.
     */
    public void deleteOndeImte(int postion, boolean isStopAndPlay) {
        mSlideCallback.onTouchItem(postion);
        CrbtListStorageUnit entity = getItem(postion);
        if (null != entity) {
            m_crbtStorage.deleteCrbt(entity.m_local_works_id);
            m_crbtList.remove(entity);
            // 如果删除的彩铃正在播放则停止
            if (isStopAndPlay) {
                m_musicPlayer.stop();
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * Treats position as one greater than the list index, e.g. position 3 removes index 2, so
     * position must be at least 1.
     */
    protected void removeOneData(int position) {
        m_crbtList.remove(position - 1);
        notifyDataSetChanged();
    }
    
    protected void removeOneData(CrbtListStorageUnit unit) {
        m_crbtList.remove(unit);
        notifyDataSetChanged();
    }
    
    /**
     * 彩铃播放done,刷新list
     */
    public void completePlayToRefresh() {
        // Does nothing when no preview is marked. Otherwise it restores the play icon and forgets
        // the view; the tag set to 0 is replaced on the next getView, which notifyDataSetChanged
        // triggers for visible rows.
        if (null != mClickView) {
            mClickView.setBackgroundResource(R.drawable.n_crbt_play_s);
            mClickView.setTag(0);
            mClickView = null;
            notifyDataSetChanged();
        }
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return m_crbtList.size();
    }
    
    @Override
    public CrbtListStorageUnit getItem(int position) {
        // Returns null instead of throwing past the end, which every caller checks; a negative
        // position still reaches ArrayList.get and throws.
        return position >= m_crbtList.size() ? null : m_crbtList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when earlier rows are removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideView slideView = null;
        CrbtListStorageUnit info = getItem(position);
        if (null == info) {
            return null;
        }
        if (null == convertView || null == convertView.getTag()) {
            slideView = new SlideView(m_context);
            View itemView = mInflater.inflate(R.layout.n_crbt_item, null);
            View holderView = mInflater.inflate(R.layout.n_room_second_item, null);
            CommonUI.setImageViewSource(holderView, R.id.iv_upload, R.drawable.n_crbt_ring_s);
            slideView.setContentView(itemView);
            slideView.setHolderView(holderView);
        } else {
            slideView = (SlideView) convertView;
        }
        
        ImageView singBtn = (ImageView) slideView.findViewById(R.id.iv_more);
        // Position tags let onClick look the unit up again through getItem; the control button
        // instead carries the filename so clickControl can compare rows by file.
        singBtn.setTag(Integer.valueOf(position));
        singBtn.setOnClickListener(this);
        CommonUI.setTextViewString(slideView, R.id.tv_songname, info.m_songname);
        CommonUI.setTextViewString(slideView, R.id.tv_singername, info.m_singername);
        // 设置listener
        ImageView controlImage = (ImageView) slideView.findViewById(R.id.iv_control);
        controlImage.setTag(info.m_filename);
        // Control and delete clicks go to the listener supplied by the caller rather than to this
        // adapter.
        controlImage.setOnClickListener(mListener);
        // 长亮
        ImageView uploadImage = (ImageView) slideView.findViewById(R.id.iv_upload);
        ImageView ringImage = (ImageView) slideView.findViewById(R.id.iv_ring);
        ImageView deleteImage = (ImageView) slideView.findViewById(R.id.iv_delete);
        // 为长亮控件设置监听
        uploadImage.setTag(Integer.valueOf(position));
        uploadImage.setOnClickListener(this);
        ringImage.setTag(Integer.valueOf(position));
        ringImage.setOnClickListener(this);
        deleteImage.setTag(Integer.valueOf(position));
        deleteImage.setOnClickListener(mListener);
        // The row's tag is the unit itself, which also marks the view as reusable for the
        // convertView check above.
        slideView.setTag(info);
        slideView.setOnClickListener(this);
        return slideView;
    }
    
    @Override
    public void onSlide(View view, int status) {
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        
        // 2: 展开状态
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only Integer tags yield a position and item; row clicks carry a unit tag, so they arrive
        // with position -1 and a null info.
        Object obj = v.getTag();
        CrbtListStorageUnit info = null;
        int intPostion = -1;
        if (null != obj && obj instanceof Integer) {
            intPostion = (Integer) obj;
            info = getItem(intPostion);
        }
        // iv_more only toggles the slide, so it is kept from also reporting a touch.
        if (R.id.iv_more != v.getId())
            mSlideCallback.onTouchItem(intPostion);
        switch (v.getId()) {
        case R.id.iv_control:
            clickControl(v);
            break;
        case R.id.iv_more:
            mSlideCallback.onSlide(intPostion);
            break;
        // Opens the local works upload screen through the shared home view.
        case R.id.tv_item_btn:
            Home.getInstance(m_context).getHomeView()
                    .appShowWindow((Activity) m_context, WorkLocalUploadActivity.class);
            break;
        // 设为振铃
        case R.id.iv_upload:
            // iv_upload sets the file as the phone's ringtone, while iv_ring starts the server
            // upload chain.
            setLocalRing(info);
            break;
        case R.id.iv_ring:
            uploadRing(info);
            break;
        case R.id.iv_delete:
            break;
        
        default:
            if (null != obj && obj instanceof CrbtListStorageUnit) {
                CrbtListStorageUnit unit = (CrbtListStorageUnit) obj;
            }
            break;
        }
    }
    
    /**
     * 点击播放控件
     * 
     * @param view
     */
    private void clickControl(View view) {
        // 判断view类型
        if (view instanceof ImageView) {
            Object tag = view.getTag();
            if (null != tag) {
                if (null == mClickView) {
                    mClickView = view;
                    view.setBackgroundResource(R.drawable.n_crbt_pause_s);
                    // 当前播放单曲时暂停后台音乐，停止正在播放的
                    Home.pauseServiceMusic();
                    m_musicPlayer.play((String) tag);
                    
                } else {
                    Object clickTag = mClickView.getTag();
                    // 暂停单文件播放
                    m_musicPlayer.stop();
                    
                    if (tag.equals(clickTag)) { // 点击的正在播放的来进行停止
                        view.setBackgroundResource(R.drawable.n_crbt_play_s);
                        mClickView = null;
                        notifyDataSetChanged();
                    } else { // 点击其他的进行播放
                        if (null != mClickView)
                            mClickView.setBackgroundResource(R.drawable.n_crbt_play_s);
                        Home.pauseServiceMusic();
                        m_musicPlayer.play((String) tag);
                        view.setBackgroundResource(R.drawable.n_crbt_pause_s);
                        mClickView = view;
                    }
                }
            }
        }
    }
    
    // 设置本地铃声
    private void setLocalRing(CrbtListStorageUnit unit) {
        if (null != m_ringManager && null != m_context) {
            m_ringManager.setMyRingtone(m_context, unit.m_filename);
        } else {
            Message msg = Message.obtain();
            msg.obj = "设置振铃失败";
            m_showMessageHandler.sendMessage(msg);
        }
    }
    
    // 上传彩铃
    private void uploadRing(CrbtListStorageUnit unit) {
        m_ringname = unit.m_songname;
        m_mediaCode = String.valueOf(unit.m_local_works_id);
        m_filename = unit.m_filename;
        // 先查询是否已经绑定过手机号,如果绑定过就不用重新绑定
        queryAccountBound();
    }
    
    /**
     * 查询手机，手机有可能没有绑定
     */
    protected void queryAccountBound() {
        // Every check returns silently, so the upload chain simply does not start without a
        // context or a logged-in user. The progress view shown here is hidden when the
        // CMD_QUERY_BOUND_LIST reply or an exception arrives.
        if (null == m_context)
            return;
        
        UserInfo userInfo = Home.getInstance(m_context).getHomeModel().getUserInfo();
        if (null == userInfo)
            return;
        
        String user_id = userInfo.m_user_id;
        String login_name = userInfo.m_user_name;
        if (null == user_id || null == login_name)
            return;
        
        Home.showProgressView((Activity) m_context);
        Home.getInstance(m_context).getHomeInterface().queryBoundList(m_context, user_id, login_name, this);
    }
    
    // 活动之间查询是否彩铃用户
    public void activityQueryIsCrbtUser(String phoneNumber) {
        if (null != phoneNumber)
            m_phoneNumber = phoneNumber;
        
        if (null == m_context || null == m_phoneNumber)
            return;
        
        UserInfo userInfo = Home.getInstance(m_context).getHomeModel().getUserInfo();
        if (null == userInfo)
            return;
        
        String userID = userInfo.m_user_id;
        queryIsCrbtUser(userID, m_phoneNumber);
    }
    
    // 发送订购验证码
    public void activitySendSubscribeSms() {
        if (null == m_context || null == m_phoneNumber)
            return;
        
        UserInfo userInfo = Home.getInstance(m_context).getHomeModel().getUserInfo();
        if (null == userInfo)
            return;
        
        String userID = userInfo.m_user_id;
        sendSubscribeSms(userID, m_phoneNumber);
    }
    
    // 彩铃订购验证码订购确认
    public void activityOrdingSubscribe(String verifyCode) {
        if (null == m_context || null == m_phoneNumber)
            return;
        
        UserInfo userInfo = Home.getInstance(m_context).getHomeModel().getUserInfo();
        if (null == userInfo)
            return;
        
        String userID = userInfo.m_user_id;
        ordingSubscribe(userID, m_phoneNumber, verifyCode);
    }
    
    // 查询是否开通了DIY
    public void activityQueryUserIsDIY() {
        if (null == m_context || null == m_phoneNumber)
            return;
        
        UserInfo userInfo = Home.getInstance(m_context).getHomeModel().getUserInfo();
        if (null == userInfo)
            return;
        
        String userID = userInfo.m_user_id;
        int busiType = 6;
        queryUesrIsDIY(userID, m_phoneNumber, busiType);
    }
    
    /**
     * 查询是否彩铃用户，指定电话号码
     * 
     * @param userID
     * @param phoneNumber
     * @return void
     */
    protected void queryIsCrbtUser(String userID, String phoneNumber) {
        if (null == userID || null == phoneNumber || null == m_context)
            return;
        
        Home.showProgressView((Activity) m_context);
        Home.getInstance(m_context).getHomeInterface().queryIsCrbtUser(m_context, userID, phoneNumber, this);
    }
    
    /**
     * 发送订购验证码短信
     * 
     * @param userID
     * @param phoneNumber
     * @return void
     */
    protected void sendSubscribeSms(String userID, String phoneNumber) {
        if (null == userID || null == phoneNumber || null == m_context)
            return;
        
        Home.showProgressView((Activity) m_context);
        Home.getInstance(m_context).getHomeInterface().sendSubscribeSms(m_context, userID, phoneNumber, this);
    }
    
    /**
     * 彩铃订购验证码确认订购
     * 
     * @param userID
     * @param phoneNumber
     * @param verifyCode
     * @return void
     */
    private void ordingSubscribe(String userID, String phoneNumber, String verifyCode) {
        if (null == userID || null == phoneNumber || null == m_context)
            return;
        
        Home.showProgressView((Activity) m_context);
        Home.getInstance(m_context).getHomeInterface()
                .ordingSubscribe(m_context, userID, phoneNumber, verifyCode, this);
    }
    
    /**
     * 查询是否DIY用户
     * 
     * @param userID
     * @param phoneNumber
     * @return void
     */
    protected void queryUesrIsDIY(String userID, String phoneNumber, int busiType) {
        if (null == userID || null == phoneNumber || null == m_context)
            return;
        
        Home.showProgressView((Activity) m_context);
        Home.getInstance(m_context).getHomeInterface().queryUserIsCrbted(m_context, userID, phoneNumber, busiType, this);
    }
    
    /**
     * 开通彩铃DIY业务
     * 
     * @param userID
     * @param phoneNumber
     * @return void
     */
    private void setUserOpenCrbt(String userID, String phoneNumber, int opName, int payType, int mode, int busiType) {
        if (null == userID || null == phoneNumber || null == m_context)
            return;
        
        Home.showProgressView((Activity) m_context);
        Home.getInstance(m_context).getHomeInterface()
                .setUserOpenCrbt(m_context, userID, phoneNumber, opName, payType, mode, busiType, this);
    }
    
    /**
     * 上传彩铃
     * 
     * @param userID
     * @param opName
     * @param ringname
     * @param phoneNumber
     * @param provinceId
     * @param mediaCode
     * @param filename
     */
    protected void uploadUserCrbt(String userID, int opName, String ringname, String phoneNumber, String provinceId,
            String mediaCode, String filename) {
        if (null == userID || null == phoneNumber || null == filename || null == m_context)
            return;
        
        showPopWindow();
        Home.getInstance(m_context)
                .getHomeInterface()
                .upLoadUserCrbt(m_context, userID, opName, ringname, phoneNumber, this, provinceId, mediaCode,
                        filename, this);
    }
    
    // 处理查询电话的返回数据
    private void refreshBoundList(ArrayList<BoundInfo> lst) {
        if (null == m_context)
            return;
        
        boolean isFindPhone = false;
        int size = lst.size();
        for (int num = 0; num < size; num++) {
            BoundInfo bound = lst.get(num);
            if (null != bound && "phone_number".equals(bound.m_partner)) { // 判断是否手机绑定信息
                m_phoneNumber = bound.m_uid;
                isFindPhone = true;
            }
        }
        
        // Without a bound phone the number is looked up from the SIM's IMSI; if there is no IMSI
        // either, the user is sent to the binding dialog.
        if (!isFindPhone) {// 如果未找到手机那么根据imsi查询号码
            String imsi = CommonTools.getImsi(m_context);
            if (!AppTools.isNull(imsi)) {
                findPhoneFromImsi(imsi);
            } else {
                initCrbtBindingDialog();
            }
        } else {
            // A bound phone skips the IMSI lookup and goes straight to the crbt-user check.
            String userID = Home.getInstance(m_context).getHomeModel().getUserId();
            if (!AppTools.isNull(userID) && !AppTools.isNull(m_phoneNumber)) {
                queryIsCrbtUser(userID, m_phoneNumber);
            }
        }
    }
    
    private void findPhoneFromImsi(String imsi) {
        if (null != m_context)
            Home.getInstance(m_context).getHomeInterface().findPhoneFromImsi(m_context, imsi, this);
    }
    
    // ----------------业务执行提示窗口--------------------
    private void initPopupWindow() {
        if (null != m_context) {
            View popView = LayoutInflater.from(m_context).inflate(R.layout.activity_progress_dialog, null);
            
            // Fills the screen and takes no focus, so the activity keeps key input while the
            // percentage text is shown.
            m_popSpecalWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, false);
            m_popSpecalWindow.setFocusable(false);
            m_popSpecalWindow.setTouchable(true);
            CommonUI.setViewBackground(m_popSpecalWindow.getContentView(), R.id.tv_progress,
                    R.drawable.activity_progress_dialog_1);
        }
    }
    
    /**
     * Anchors to the activity's layout_main view, which the hosting layout must contain.
     */
    private void showPopWindow() {
        if (null != m_popSpecalWindow && null != m_context) {
            RelativeLayout layoutMain = (RelativeLayout) ((Activity) m_context).findViewById(R.id.layout_main);
            m_popSpecalWindow.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
        }
    }
    
    public void hidePopWindow() {
        if (null != m_context && null != m_popSpecalWindow && m_popSpecalWindow.isShowing()) {
            m_popSpecalWindow.dismiss();
        }
    }
    
    /**
     * Integer percentage, e.g. 300 of 1200 gives "25 %"; the text changes only while the popup is
     * showing.
     */
    private void changePopWindowProgress(int current, int total) {
        if (null != m_context && null != m_popSpecalWindow && m_popSpecalWindow.isShowing()) {
            CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_progress,
                    new StringBuilder(String.valueOf(current * 100 / total)).append(" %").toString());
        }
    }
    
    /**
     * Created with the default constructor, so it runs on the looper of the thread that built the
     * adapter; msg.obj must be non-null text.
     */
    Handler m_showMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Home.showTost(msg.obj.toString());
        }
    };
    
    /**
     * Implemented by the owning screen to react to row touches and to iv_more slide requests by
     * position.
     */
    public interface SeletedCallback {
        void onSlide(int position);
        
        void onTouchItem(int position);
    }
    
    /**
     * Binds the phone to the account with account type "phone_number" and the number as uuID,
     * adding config code, version name, the province stored in config.dat and the device id;
     * reading the device id needs the phone-state permission. Reply arrives as CMD_REGISTE_WEIBO.
     */
    private void registeWeiboUser(String accountType, String uuID, String userID, String userName) {
        String configCode = AppTools.getConfigCode(m_context);
        String verionCode = CommonTools.getVersionName(m_context);
        String province = CommonTools.readPreference("user_province", "", m_context, "config.dat");
        TelephonyManager tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
        String devID = tm.getDeviceId();
        Home.getInstance(m_context)
                .getHomeInterface()
                .registeWeiboUser(m_context, accountType, uuID, userID, userName, "android_mobile", configCode,
                        verionCode, province, devID, this);
    }
    
    // ----------------------------------页面dialog------------------------------------//
    /**
     * 初始化彩铃上传提示视图
     * 
     * @return void
     */
    private void initCrbtUploadDialog() {
        // A new dialog is built only when none is showing, so repeated successes never stack
        // dialogs; both buttons only dismiss it.
        if (mCrbtUploadDialog == null || !mCrbtUploadDialog.isShowing()) {
            mCrbtUploadDialog = new N_CustomPopView(m_context, R.style.noTitleDialog);
            mCrbtUploadDialog.setPopType(1);
            mCrbtUploadDialog.setClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.iv_cancel: // 关闭按钮
                        mCrbtUploadDialog.dismiss();
                        break;
                    case R.id.tv_sure: // 确定按钮
                        mCrbtUploadDialog.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            });
            mCrbtUploadDialog.setTitleString("彩铃帮助");
            ArrayList<String> hints = new ArrayList<String>();
            hints.add("彩铃提交成功,审核结果将在24小时内以短信告知。");
            mCrbtUploadDialog.setHintString(hints, 1);
            mCrbtUploadDialog.show();
        }
    }
    
    /**
     * 初始化是否绑定手机提示页面
     * 
     * @return void
     */
    private void initCrbtBindingDialog() {
        // Same no-stacking rule; only the confirm button leads on, to the phone login screen for
        // binding.
        if (mCrbtBindingDialog == null || !mCrbtBindingDialog.isShowing()) {
            mCrbtBindingDialog = new N_CustomPopView(m_context, R.style.noTitleDialog);
            mCrbtBindingDialog.setPopType(2);
            mCrbtBindingDialog.setClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.iv_cancel: // 关闭按钮
                        mCrbtBindingDialog.dismiss();
                        break;
                    case R.id.tv_cancel: // 取消按钮
                        mCrbtBindingDialog.dismiss();
                        break;
                    case R.id.tv_sure: // 确定按钮
                        mCrbtBindingDialog.dismiss();
                        initToLoginPhoneActivity();
                        break;
                    default:
                        break;
                    }
                }
            });
            mCrbtBindingDialog.setTitleString("彩铃帮助");
            ArrayList<String> hints = new ArrayList<String>();
            hints.add("请先绑定电信号码，才能使用彩铃功能。");
            mCrbtBindingDialog.setHintString(hints, 1);
            mCrbtBindingDialog.show();
        }
    }
    
    /**
     * 开通彩铃订购提示
     * 
     * @return void
     */
    protected void showOpenCrbtDialog() {
        // Built anew on every call. Get-code keeps the dialog open so the code can be typed in it;
        // confirm rejects an empty code, then any code whose length is not 6 (e.g. "12345"), and
        // only otherwise sends the subscription request.
        mOpenCrbtDialog = new N_CustomPopView(m_context, R.style.noTitleDialog);
        mOpenCrbtDialog.setPopType(4);
        mOpenCrbtDialog.setClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.iv_cancel: // 关闭按钮
                    mOpenCrbtDialog.dismiss();
                    break;
                case R.id.tv_get_verify: // 获取验证码
                    activitySendSubscribeSms();
                    break;
                case R.id.tv_cancel: // 取消按钮
                    mOpenCrbtDialog.dismiss();
                    break;
                case R.id.tv_sure: // 确定按钮
                    mOpenCrbtDialog.dismiss();
                    String verifyCode = mOpenCrbtDialog.getVerifyEditText();
                    if (verifyCode == null || "".equals(verifyCode)) {
                        Message msg = Message.obtain();
                        msg.obj = "输入验证码不能为空";
                        m_showMessageHandler.sendMessage(msg);
                    } else if (verifyCode.length() != 6) {
                        Message msg = Message.obtain();
                        msg.obj = "请输入正确的六位验证码";
                        m_showMessageHandler.sendMessage(msg);
                    } else {
                        // 请求彩铃订购验证
                        activityOrdingSubscribe(verifyCode);
                    }
                    break;
                default:
                    break;
                }
            }
        });
        mOpenCrbtDialog.setTitleString("开通彩铃业务");
        ArrayList<String> hints = new ArrayList<String>();
        hints.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，彩铃DIY业务费5元/月，是否立即开通？");
        mOpenCrbtDialog.setHintString(hints, 1);
        mOpenCrbtDialog.show();
    }
    
    /**
     * 开通彩铃DIY业务提示
     * 
     * @return void
     */
    protected void showOpenDIYDialog() {
        // Confirm opens DIY with the same arguments the response handler uses when it opens DIY
        // without asking.
        mOpenDIYDialog = new N_CustomPopView(m_context, R.style.noTitleDialog);
        mOpenDIYDialog.setPopType(2);
        mOpenDIYDialog.setClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.iv_cancel: // 关闭按钮
                    mOpenDIYDialog.dismiss();
                    break;
                case R.id.tv_cancel: // 取消按钮
                    mOpenDIYDialog.dismiss();
                    break;
                case R.id.tv_sure: // 确定按钮
                    mOpenDIYDialog.dismiss();
                    String userID = Home.getInstance(m_context).getHomeModel().getUserId();
                    setUserOpenCrbt(userID, m_phoneNumber, 2, 0, 0, 6);
                    break;
                
                default:
                    break;
                }
            }
        });
        mOpenDIYDialog.setTitleString("开通彩铃业务");
        ArrayList<String> hints = new ArrayList<String>();
        hints.add("您尚未开通彩铃DIY业务，彩铃DIY业务费5元/月，是否立即开通？");
        mOpenDIYDialog.setHintString(hints, 1);
        mOpenDIYDialog.show();
    }
    
    /**
     * 跳转至登录手机页面
     * 
     * @return void
     */
    protected void initToLoginPhoneActivity() {
        // The bundle is both stored on the application as the menu bundle and passed to the login
        // screen, so both see the same values.
        if (null != m_context) {
            Bundle bundle = new Bundle();
            bundle.putString("login_class_go", MainActivity.class.getName());
            bundle.putInt("MENU_KEY", R.drawable.n_menu_7);
            bundle.putInt("check_crbt", 1);
            bundle.putInt("login_phone_type", 2);
            ((ACKApplication) ((Activity) m_context).getApplication()).setMenuBundle(bundle);
            Home.getInstance(m_context)
                    .getHomeView()
                    .appShowWindow((Activity) m_context, LoginPhoneActivity.class, bundle);
        }
    }
    
    /**
     * 初始化当前绑定电话号码提示页面
     * 
     * @param username
     * @param userID
     * @param password
     * @param phoneNumber
     * @return void
     */
    protected void initPhoneDialog(final String username, final String userID, String password,
            String phoneNumber) {
        mPhoneDialog = new N_CustomPopView(m_context, R.style.noTitleDialog);
        mPhoneDialog.setPopType(3);
        mPhoneDialog.setClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.iv_cancel: // 关闭按钮
                    mPhoneDialog.dismiss();
                    break;
                case R.id.tv_cancel: // 取消按钮
                    mPhoneDialog.dismiss();
                    break;
                case R.id.tv_sure: // 确定按钮
                    mPhoneDialog.dismiss();
                    registeWeiboUser("phone_number", m_phoneNumber, userID, username);
                    break;
                case R.id.tv_other_phone: // 其他号码
                    mPhoneDialog.dismiss();
                    initToLoginPhoneActivity();
                    break;
                default:
                    break;
                }
            }
        });
        mPhoneDialog.setTitleString("绑定提示");
        ArrayList<String> hints = new ArrayList<String>();
        hints.add("您当前电话号码为");
        mPhoneDialog.setHintString(hints, 1);
        mPhoneDialog.setPhoneNumber(phoneNumber);
        mPhoneDialog.show();
    }
    
    @Override
    public void onProgressChange(int current, int total) {
        // Skips zero or negative totals, so changePopWindowProgress never divides by zero.
        if (total > 0) {
            changePopWindowProgress(current, total);
        }
        
    }
    
    @Override
    public void onHttpRespondContent(int what, int StatusCode, String responsecontent) {
        if (what == KalaOKProtocol.CMD_UPLOAD_USER_CRBT) {
            GeneralResponse response = new GeneralResponse();
            int result = JSONParser.parse(responsecontent, response);
            if (result == 0 && response.result == 0) {
                hidePopWindow();
                initCrbtUploadDialog();
            } else {
                Home.showTost(R.string.system_error);
                hidePopWindow();
            }
        }
    }
    
    @Override
    public void onException(int what, Exception e) {
        hidePopWindow();
        if (null != m_context) {
            Home.hideProgressView();
            Home.showTost("操作失败,请稍后再试");
        }
    }
    
    @Override
    public void onHttpRespondContent(int what, int StatusCode, String responsecontent, Header[] headers, Object tag) {
        // Every request started through showProgressView is answered here, so the progress view is
        // hidden before dispatching.
        Home.hideProgressView();
        // The binding dialog is shown when the lookup fails, returns no number or there is no
        // login account; otherwise the user confirms the found number before it is bound.
        if (what == KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI) { // 根据imsi查询号码
            FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
            JSONParser.parse(responsecontent, rsp);
            // 没有找到电话号码,进入登陆或者注册界面
            if (rsp.result != 0) {
                initCrbtBindingDialog();
            } else {
                m_phoneNumber = rsp.phoneNumber;
                if (AppTools.isNull(m_phoneNumber)) {
                    initCrbtBindingDialog();
                } else {
                    LoginAccount account = Home.getInstance(m_context).getHomeModel().getLoginAccount();
                    if (null == account) {
                        initCrbtBindingDialog();
                    } else {
                        initPhoneDialog(account.m_userName, account.m_userID, account.m_userPassword, m_phoneNumber);
                    }
                }
            }
        } else if (what == KalaOKProtocol.CMD_QUERY_USER_IS_CRBTED) { // 查询是否DIY用户
            QueryUserIsCrbtedResponsePackage rsp = new QueryUserIsCrbtedResponsePackage();
            JSONParser.parse(responsecontent, rsp);
            if (rsp.result == 0) {
                // The popup is created once on the first upload and reused afterwards.
                if (m_popSpecalWindow == null) {
                    initPopupWindow();
                }
                showPopWindow();
                String userID = Home.getInstance(m_context).getHomeModel().getUserId();
                // Both paths to the upload pass opName 2 and provinceId "00" with the fields
                // stored by uploadRing.
                uploadUserCrbt(userID, 2, m_ringname, m_phoneNumber, "00", m_mediaCode, m_filename);
            } else if (1 == rsp.result) { // 不是DIY用户
                // mIsOpenCrbt was set by the crbt-user reply earlier in the same chain.
                if (mIsOpenCrbt) {
                    showOpenDIYDialog();
                } else {
                    String userID = Home.getInstance(m_context).getHomeModel().getUserId();
                    setUserOpenCrbt(userID, m_phoneNumber, 2, 0, 0, 6);
                }
            } else {
                Home.showTost("操作失败,请稍后再试");
            }
        } else if (what == KalaOKProtocol.CMD_SET_USER_OPEN_CRBT) { // 开通彩铃DIY业务
            GeneralResponse rsp = new GeneralResponse();
            JSONParser.parse(responsecontent, rsp);
            // Results 0 and 2 are both treated as success and continue to the upload.
            if (2 == rsp.result || 0 == rsp.result) {
                if (m_popSpecalWindow == null) {
                    initPopupWindow();
                }
                showPopWindow();
                String userID = Home.getInstance(m_context).getHomeModel().getUserId();
                uploadUserCrbt(userID, 2, m_ringname, m_phoneNumber, "00", m_mediaCode, m_filename);
            } else {
                Home.showTost("开通彩铃业务失败");
            }
        } else if (what == KalaOKProtocol.CMD_UPLOAD_USER_CRBT) { // 上传彩铃
            GeneralResponse response = new GeneralResponse();
            int result = JSONParser.parse(responsecontent, response);
            if (result == 0 && response.result == 0) {
                hidePopWindow();
                initCrbtUploadDialog();
            } else {
                Home.showTost("上传彩铃业务失败");
                hidePopWindow();
            }
        } else if (what == KalaOKProtocol.CMD_REGISTE_WEIBO) { // 绑定手机号
            RegisteWeiboUserResponsePackage rsp = new RegisteWeiboUserResponsePackage();
            int result = JSONParser.parse(responsecontent, rsp);
            if (result == 0) {
                // 绑定成功后替换掉UserAccount中相应的手机号和绑定信息
                UserInfo userInfo = Home.getInstance(m_context).getHomeModel().getUserInfo();
                if (userInfo != null) {
                    userInfo.m_telephone = m_phoneNumber;
                    Home.getInstance(m_context).getHomeModel().m_user_info = userInfo;
                }
                LoginAccount account = Home.getInstance(m_context).getHomeModel().getLoginAccount();
                if (account != null) {
                    Home.getInstance(m_context).getHomeModel().m_login_account.m_isBinding = true;
                }
                String userID = Home.getInstance(m_context).getHomeModel().getUserId();
                queryIsCrbtUser(userID, m_phoneNumber);
            } else if (rsp.result == 1) {
                Home.showTost("当前号码已经被绑定，请使用其他号码");
            } else {
                Home.showTost("绑定号码失败，请稍后再试");
            }
        } else if (KalaOKProtocol.CMD_QUERY_BOUND_LIST == what) { // 查询绑定列表
            QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
            int result = JSONParser.parse(responsecontent, rsp);
            if (result == 0 && (rsp.result == 0) && rsp.m_userBoundList != null) {
                
                if (rsp.m_userBoundList != null) {
                    if (rsp.m_userBoundList.size() > 0) {
                        LoginAccount account = Home.getInstance(m_context).getHomeModel().getLoginAccount();
                        if (account != null) {
                            Home.getInstance(m_context).getHomeModel().m_login_account.m_isBinding = true;
                        }
                    }
                }
                
                refreshBoundList(rsp.m_userBoundList);
            } else {
                String imsi = CommonTools.getImsi(m_context);
                if (!AppTools.isNull(imsi)) {
                    findPhoneFromImsi(imsi);
                } else {
                    initCrbtBindingDialog();
                }
            }
        } else if (KalaOKProtocol.CMD_QUERY_IS_CRBT_USER == what) { // 查询是否彩铃用户
            GeneralResponse rsp = new GeneralResponse();
            JSONParser.parse(responsecontent, rsp);
            if (rsp.result == 0) { // 是彩铃用户
                mIsOpenCrbt = true;
                activityQueryUserIsDIY();
            } else if (rsp.result == 1) { // 不是彩铃用户
                mIsOpenCrbt = false;
                showOpenCrbtDialog();
            } else {
                Home.showTost("查询彩铃信息失败,请稍后再试");
            }
        } else if (KalaOKProtocol.CMD_SEND_SUBSCRIBE_SMS == what) { // 发送订购验证码
            GeneralResponse rsp = new GeneralResponse();
            int result = JSONParser.parse(responsecontent, rsp);
            if (result == 0 && rsp.result == 0) { // 验证码已经下发
                Home.showTost("验证码已经下发,请留意您绑定的电话号码的短信");
            } else {
                Home.showTost("获取验证码信息失败,请尝试重新获取");
            }
        } else if (KalaOKProtocol.CMD_ORDING_SUBSCRIBE == what) { // 验证码确认订购
            GeneralResponse rsp = new GeneralResponse();
            int result = JSONParser.parse(responsecontent, rsp);
            if (result == 0 && rsp.result == 0) { // 彩铃订购成功
                activityQueryUserIsDIY();
            } else {
                Home.showTost("开通彩铃业务失败,请稍后再试");
            }
        }
    }
    
    @Override
    public void onException(int what, Exception e, Object tag) {
        hidePopWindow();
        if (null != m_context) {
            Home.hideProgressView();
            Home.showTost("操作失败,请稍后再试");
        }
    }
}
