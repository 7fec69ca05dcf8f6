/*
 * Backs a list of saved ring entries and drives an upload flow from each row. Each row has buttons
 * to play or pause its file, set it as the phone ringtone, delete it, or start the upload. Tapping
 * the upload button stores the row's song name, id and file, then starts a chain of server
 * requests. Every response returns to onHttpRespondContent, which picks the next request or dialog
 * from the command code. The chain needs a bound phone number, an open crbt service and, when
 * required, an SMS code. m_phoneNumber and the three stored row fields are shared by every step,
 * so the row's upload tap must come first.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.CrbtHomeNewActivity;
import com.torrono.imusic.kalaok.activity.LoginPhoneActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsCrbtedResponsePackage;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AppRingManager;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.MusicPlayer;

import java.util.ArrayList;

public class CrbtHomeAdapter extends BaseAdapter implements
        OnHttpPostListener, HttpComm.OnProgressListener {
    /**
     * Copied from the row whose crbt button was tapped last and read again only when an upload is
     * sent, so a second tap before the chain ends replaces what gets uploaded.
     */
    String m_ringname, m_mediaCode, m_filename;
    /**
     * Layout resource inflated for each new row view.
     */
    int m_res;
    /**
     * Control button of the row put into the playing state most recently; it is reset to the play
     * icon when another row starts, on delete, or in completePlayToRefresh.
     */
    ImageView m_prePlayView;

    /**
     * May be null; when set, it gets an empty message with what 0 each time a row starts playing.
     */
    Handler m_crbtHandler;
    Context m_context;
    LayoutInflater m_inflater;
    CrbtListStorage m_crbtStorage;
    ArrayList<CrbtListStorageUnit> m_crbtList;
    MusicPlayer m_musicPlayer;

    /**
     * Row position of the last delete, used by getView to give that position the down tag
     * background; it holds the int default 0 until a delete, so row 0 starts with that background.
     */
    int m_positon;

    AppRingManager m_ringManager;  //设置手机振铃
    /**
     * Phone number that every subscription and upload request is sent with; it is set from the
     * bound list, the user profile or the IMSI lookup, and activity methods do nothing while it is
     * null.
     */
    String m_phoneNumber;// 存储avail的号码
    /**
     * Progress popup for uploads, created lazily on the first upload and then reused.
     */
    PopupWindow m_popSpecalWindow;


    /**
     * Told about list size changes; each delete reports -1.
     */
    CrbtHomeNewActivity.CrbtCallBack m_callback;
    /**
     * The context is cast to Activity for progress views, popups and navigation, so it must be an
     * Activity; m_ringManager is created here, so it is never null.
     */
    public CrbtHomeAdapter(Context context, int res,
                           ArrayList<CrbtListStorageUnit> crbtList, MusicPlayer musicPlayer,
                           CrbtListStorage crbtStorage, Handler crbtHandler,
                           CrbtHomeNewActivity.CrbtCallBack callback) {
        m_context = context;
        m_res = res;
        m_callback=callback;
        m_crbtHandler = crbtHandler;
        m_musicPlayer = musicPlayer;
        m_crbtStorage = crbtStorage;
        m_ringManager=new AppRingManager();
        m_inflater = LayoutInflater.from(context);
        setCrbtList(crbtList);
    }

    /**
     * A null list becomes a new empty list, so getCount and getView never see null; a non-null
     * list is kept by reference, so the caller and the adapter share the same list object.
     */
    private void setCrbtList(
            ArrayList<CrbtListStorageUnit> crbtList) {
        if (crbtList == null) {
            m_crbtList = new ArrayList<CrbtListStorageUnit>();
        } else {
            m_crbtList = crbtList;
        }
    }

    /**
     * Appends in place and refreshes only when something was added; a null or empty list is
     * ignored without a redraw.
     */
    public void addCrbtList(
            ArrayList<CrbtListStorageUnit> crbtList) {
        if ((crbtList == null) || (crbtList.size() == 0)) {
            return;
        }
        m_crbtList.addAll(crbtList);
        notifyDataSetChanged();
    }

    /**
     * Puts the last played button back to the play icon with tag 0 and redraws; nothing happens if
     * no row has been played.
     */
    public void completePlayToRefresh() {
        if (m_prePlayView != null) {
            m_prePlayView.setBackgroundResource(R.drawable.ring_option_paly);
            m_prePlayView.setTag(0);
            notifyDataSetChanged();
        }
    }

    /**
     * After this most methods that check m_context stop sending requests and showing dialogs, so
     * it should be called when the hosting activity goes away.
     */
    public void clearContext() {
        m_context = null;
    }

    @Override
    public int getCount() {
        return m_crbtList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_crbtList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are reused: a new view is inflated only when convertView is null, and each call rebinds
     * text, tag background and all four click listeners for the current unit; a null unit yields a
     * null view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final CrbtListStorageUnit unit = m_crbtList.get(position);
        if (unit != null) {
            if (convertView == null) {
                // On first inflate the tag view's own background drawable is saved in its tag, so
                // a reused row can get it back after showing the down state.
                convertView = m_inflater.inflate(m_res, null);
                View newTag = convertView.findViewById(R.id.iv_crbt_home_item_tag);
                if (newTag != null) {
                    newTag.setTag(newTag.getBackground());
                }
            }

            CommonUI.setTextViewString(convertView, R.id.tv_crbt_home_item_workname,
                    unit.m_songname);
            CommonUI.setTextViewString(convertView, R.id.iv_crbt_home_item_tamp, unit.m_timeStamp);
            // The control layout is hidden again on every bind, so a reused view never shows
            // controls left over from another row.
            CommonUI.setViewVisable(convertView, R.id.layout_crbt_home_item_control, false);

            ImageView tag = (ImageView) convertView
                    .findViewById(R.id.iv_crbt_home_item_tag);
            // Example: after deleting the row at position 3, m_positon is 3, so whatever unit now
            // sits at position 3 shows ring_option_down while every other row gets its saved
            // drawable back.
            if (tag != null && (m_positon == position)) {
                tag.setBackgroundResource(R.drawable.ring_option_down);
            } else if (tag != null) {
                tag.setBackgroundDrawable((Drawable) tag.getTag());
            }

            final ImageView controlImage = (ImageView) convertView
                    .findViewById(R.id.iv_crbt_home_item_control);
            // Tag 0 means idle and 1 means playing; every bind resets it to 0, so the first tap on
            // a freshly bound row always takes the play branch.
            controlImage.setTag(0);

            controlImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Other music in the app is stopped before this file starts.
                    if (((Integer) controlImage.getTag()).intValue() == 0) {
                        Home.getInstance(m_context).stopMusicPlay();
                        controlImage
                                .setBackgroundResource(R.drawable.ring_option_parse);
                        controlImage.setTag(1);

                        // Only a different row's button is reset; the current button already shows
                        // the pause icon.
                        if (m_prePlayView != null
                                && !m_prePlayView.equals(controlImage)) {
                            m_prePlayView
                                    .setBackgroundResource(R.drawable.ring_option_paly);
                            m_prePlayView.setTag(0);
                        }
                        if (m_crbtHandler != null) {
                            m_crbtHandler.sendEmptyMessage(0);
                        }
                        // Recorded after play so that the next row to play, a delete or
                        // completePlayToRefresh can reset this button.
                        m_musicPlayer.play(unit.m_filename);
                        m_prePlayView = controlImage;
                    } else if (((Integer) controlImage.getTag()).intValue() == 1) {
                        m_musicPlayer.stop();
                        controlImage
                                .setBackgroundResource(R.drawable.ring_option_paly);
                        controlImage.setTag(0);
                    }
                }
            });

            ImageView alertImage = (ImageView) convertView
                    .findViewById(R.id.iv_crbt_home_item_alert);
            alertImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Since m_ringManager is always set, the failure hint is reached only when
                    // m_context has been cleared.
                    if(m_ringManager!=null&&m_context!=null){
                        m_ringManager.setMyRingtone(m_context, unit.m_filename);
                    }else
                    {
                        // The hint goes through m_showMessageHandler, which shows msg.obj as a
                        // short toast.
                        Message msg = Message.obtain();
                        msg.obj = "设置振铃失败";
                        m_showMessageHandler.sendMessage(msg);
                    }
                }
            });

            ImageView crbtImage = (ImageView) convertView
                    .findViewById(R.id.iv_crbt_home_item_crbt);
            crbtImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_ringname= unit.m_songname;
                    // The numeric works id is turned into a string and sent later as the song code
                    // of the upload.
                    m_mediaCode = unit.m_local_works_id+"";
                    m_filename= unit.m_filename;
                    // Starts the chain: the bound account list comes back as CMD_QUERY_BOUND_LIST
                    // in onHttpRespondContent.
                    queryAccountBound();
                }
            });

            ImageView deleteImage = (ImageView) convertView
                    .findViewById(R.id.iv_crbt_home_item_delete);
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before the redraw so getView marks this position as the last deleted
                    // one.
                    m_positon = position;
                    // The entry is removed from storage by id and from the list by object, then
                    // playback stops, because the removed row may have been playing.
                    m_crbtStorage.deleteCrbt(unit.m_local_works_id);
                    m_crbtList.remove(unit);
                    m_musicPlayer.stop();
                    controlImage
                            .setBackgroundResource(R.drawable.ring_option_paly);
                    controlImage.setTag(0);

                    if (m_prePlayView != null
                            && !m_prePlayView.equals(controlImage)) {
                        m_prePlayView
                                .setBackgroundResource(R.drawable.ring_option_paly);
                        m_prePlayView.setTag(0);
                    }
                    // Redraws before the count callback, so the list is already shorter when the
                    // listener gets -1.
                    notifyDataSetChanged();

                    // 删除铃声后，刷新铃声数量
                    m_callback.onChange(-1);

                }
            });
            view = convertView;
        }

        return view;
    }

    protected void findPhoneFromImsi(String imsi) {
        if (m_context != null) {
            Home.getInstance(m_context).getHomeInterface()
                    .findPhoneFromImsi(m_context, imsi, this);
        }
    }

    /**
     * Needs user info with both user id and user name; if either is missing nothing is sent and no
     * progress view is shown. The response goes to the CMD_QUERY_BOUND_LIST branch.
     */
    protected void queryAccountBound() {
        if (m_context != null) {
            UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
                    .getUserInfo();
            if (userInfo != null) {
                String user_id = userInfo.m_user_id;
                String login_name = userInfo.m_user_name;
                if (user_id != null && login_name != null) {
                    CommonUI.showProgressView((Activity) m_context);
                    Home.getInstance(m_context).getHomeInterface()
                            .queryBoundList(m_context, user_id, login_name,this);
                }
            }
        }
    }

    //根据userid和电话号码进行查询
    public void activityQueryIsCrbtUser() {
        // Asks whether the phone number is a crbt user; the reply arrives as
        // CMD_QUERY_IS_CRBT_USER.
        if (m_context != null && m_phoneNumber != null) {
            UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
                    .getUserInfo();
            if (userInfo != null) {
                String userID = userInfo.m_user_id;
                queryIsCrbtUser(userID, m_phoneNumber);
            }
        }
    }

    //点击生成验证码进行发送短信
    public void activitySendSubscribeSms() {
        // The SMS code is sent to m_phoneNumber; the reply only shows a hint, and the dialog stays
        // open for the code to be typed.
        if (m_context != null && m_phoneNumber != null) {
            UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
                    .getUserInfo();
            if (userInfo != null) {
                String userID = userInfo.m_user_id;
                sendSubscribeSms(userID, m_phoneNumber);
            }
        }
    }

    //输入客户验证码进行订购操作
    public void activityOrdingSubscribe(String randomKey) {
        // randomKey is the six-character code checked by initSendDialog; success comes back as
        // CMD_ORDING_SUBSCRIBE and checks the status again.
        if (m_context != null && m_phoneNumber != null) {
            UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
                    .getUserInfo();
            if (userInfo != null) {
                String userID = userInfo.m_user_id;
                ordingSubscribe(userID, m_phoneNumber, randomKey);
            }
        }
    }

    //根据电话号码查询是否包月
    public void activityQueryUserIsCrbted() {
        // Always uses source type 6; the reply decides between uploading and opening the service.
        if (m_context != null && m_phoneNumber != null) {
            UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
                    .getUserInfo();
            if (userInfo != null) {
                String userID = userInfo.m_user_id;
                queryUesrIsCrbted(userID, m_phoneNumber, 6);
            }
        }
    }

    /**
     * Each request helper below checks its own arguments and m_context, shows the shared progress
     * view and sends the request with this adapter as the listener, so onHttpRespondContent hides
     * that view on the reply.
     */
    protected void queryIsCrbtUser(String userID, String phone) {
        if (userID != null && phone != null && m_context != null) {
            CommonUI.showProgressView((Activity) m_context);
            Home.getInstance(m_context).getHomeInterface()
                    .queryIsCrbtUser(m_context, userID, phone, this);
        }
    }

    protected void sendSubscribeSms(String userID, String phone) {
        if (userID != null && phone != null && m_context != null) {
            CommonUI.showProgressView((Activity) m_context);
            Home.getInstance(m_context).getHomeInterface()
                    .sendSubscribeSms(m_context, userID, phone, this);
        }
    }

    protected void ordingSubscribe(String userID, String phone,
                                   String randomKey) {
        if (userID != null && phone != null && m_context != null) {
            CommonUI.showProgressView((Activity) m_context);
            Home.getInstance(m_context).getHomeInterface()
                    .ordingSubscribe(m_context, userID, phone, randomKey, this);
        }
    }

    protected void queryUesrIsCrbted(String userID, String phone,
                                     int sourceType) {
        if (userID != null && phone != null && m_context != null) {
            CommonUI.showProgressView((Activity) m_context);
            Home.getInstance(m_context).getHomeInterface()
                    .queryUserIsCrbted(m_context, userID, phone, sourceType,
                            this);
        }
    }

    /**
     * Called from onHttpRespondContent with phone type 2, subscriber type 0, user level 0 and
     * source type 6; success leads to an upload with province id "99".
     */
    protected void setUserOpenCrbt(String userID, String phone, int phoneType,
                                   int subscriberType, int userLevel, int sourceType) {
        if (userID != null && phone != null && m_context != null) {
            CommonUI.showProgressView((Activity) m_context);
            Home.getInstance(m_context)
                    .getHomeInterface()
                    .setUserOpenCrbt(m_context, userID, phone, phoneType, subscriberType,
                            userLevel, sourceType, this);
        }
    }

    /**
     * No progress view is shown here; the caller shows the popup first, and onProgressChange fills
     * in its percentage while the upload runs.
     */
    protected void uploadUserCrbt(String userID, int opDeflt, String ringname,
                                  String phone, String proviceId, String songCode,
                                  String filename) {
        if (userID != null && phone != null && filename != null
                && m_context != null) {
            Home.getInstance(m_context)
                    .getHomeInterface()
                    .upLoadUserCrbt(m_context, userID, opDeflt, ringname, phone,
                            this, proviceId, songCode, filename, this);
        }
    }

    /**
     * Picks how to obtain a phone number from the bound list, which must not be null; with no
     * entry whose partner is phone_number it falls back to the SIM's IMSI, otherwise it uses the
     * profile telephone.
     */
    protected void refreshBoundList(
            ArrayList<BoundInfo> boundList) {
        if (m_context != null) {
            boolean isBound = false;
            int size = boundList.size();
            // The loop does not stop at the first match, so with several phone_number entries the
            // last one's uid is kept.
            for (int i = 0; i < size; i++) {
                BoundInfo bound = boundList.get(i);
                if (bound != null && "phone_number".equals(bound.m_partner)) {
                    // 是电话号码登录
                    m_phoneNumber = bound.m_uid;
                    isBound = true;
                }
            }
            if (!isBound) {
                String imsi = CommonTools.getImsi(m_context);
                // Without an IMSI nothing more is sent and the chain stops without any dialog.
                if (imsi != null) {
                    findPhoneFromImsi(imsi);
                }

            } else {
                // 先区查询用户的数据 通过账号绑定查询----------
                UserInfo userInfo = Home.getInstance(m_context).getHomeModel()
                        .getUserInfo();
                if (userInfo != null) {
                    String userID = userInfo.m_user_id;
                    // The uid taken from the loop is replaced here by the profile telephone
                    // whenever user info exists.
                    m_phoneNumber = userInfo.m_telephone;

                    // An empty phone or the literal text "null" counts as missing, so the SMS code
                    // dialog is shown rather than querying the service.
                    if (m_phoneNumber != null && !"".equals(m_phoneNumber) && !"null".equals(m_phoneNumber)) {
                        queryIsCrbtUser(userID, m_phoneNumber);
                    } else {
                        initSendDialog();
                    }
                }
            }
        }
    }

    /**
     * The popup covers the whole window, does not take focus and accepts touches; its progress
     * text view starts with the first progress background.
     */
    protected void initPopupWindow() {
        if (m_context != null) {
            View popView = LayoutInflater.from(m_context).inflate(
                    R.layout.activity_progress_dialog, null);
            m_popSpecalWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);
            m_popSpecalWindow.setFocusable(false);//　不会取得焦点
            m_popSpecalWindow.setTouchable(true);
            CommonUI.setViewBackground(m_popSpecalWindow.getContentView(),
                    R.id.tv_progress,
                    R.drawable.activity_progress_dialog_1);
        }
    }

    protected void showPopWindow() {
        if (m_popSpecalWindow != null && m_context != null) {
            // The popup is anchored to the activity's layout_home view and centered, so the
            // activity layout must have that view.
            RelativeLayout layoutRecord = (RelativeLayout) ((Activity) m_context)
                    .findViewById(R.id.layout_home);
            m_popSpecalWindow.showAtLocation(layoutRecord, Gravity.CENTER, 0,
                    0);
        }
    }

    public void hidePopWindow() {
        if (m_context != null && m_popSpecalWindow != null
                && m_popSpecalWindow.isShowing()) {
            m_popSpecalWindow.dismiss();
        }

    }

    /**
     * Shows whole percent using integer division, for example 37 of 120 bytes gives 3700 / 120 =
     * 30, shown as "30 %"; nothing is updated while the popup is hidden.
     */
    protected void changePopWindowProgress(int position, int total) {
        if (m_context != null && m_popSpecalWindow != null
                && m_popSpecalWindow.isShowing()) {
            CommonUI.setTextViewString(m_popSpecalWindow.getContentView(),
                    R.id.tv_progress,
                    new StringBuilder(String.valueOf(position * 100 / total))
                            .append(" %").toString());
        }
    }

    protected void userBind(String uuid, String username, String password,
                            String type) {
        if (m_context != null) {
            // bindAccount takes its arguments in a different order from this method: uuid,
            // password, type, then username.
            Home.getInstance(m_context).getHomeInterface().bindAccount(m_context, uuid, password, type, username, this);
        }
    }

    /**
     * Shown after a successful upload; its only button closes it.
     */
    protected void initCrbtUploadDialog()
    {
        if (m_context != null) {
            final Dialog m_existDialog = new Dialog(m_context,
                    R.style.noTitleDialog);
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(
                    m_context).inflate(
                    R.layout.activity_app_crbt_upload_dialog, null);
            m_existDialog.setContentView(view);

            // 确定按钮
            CommonUI.setViewOnClick(view, R.id.ib_app_binding,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_existDialog.dismiss();
                        }
                    });
            m_existDialog.show();
        }
    }

    /**
     * Shown whenever a phone number cannot be found or a binding step fails; confirming opens the
     * phone login screen, and cancelling ends the chain.
     */
    protected void initCrbtBindingDialog()
    {
        if (m_context != null) {
            final Dialog m_existDialog = new Dialog(m_context,
                    R.style.noTitleDialog);
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(
                    m_context).inflate(
                    R.layout.activity_app_crbt_binding_dialog, null);
            m_existDialog.setContentView(view);

            // 确定按钮
            CommonUI.setViewOnClick(view, R.id.ib_app_binding,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initToLoginPhoneActivity();
                            m_existDialog.dismiss();
                        }
                    });

            // 取消按钮
            CommonUI.setViewOnClick(view, R.id.ib_app_cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_existDialog.dismiss();
                        }
                    });
            m_existDialog.show();
        }
    }

    /**
     * Asks for an SMS code: send requests a new code and leaves the dialog open, confirm
     * subscribes with the code, cancel closes the dialog.
     */
    protected void initSendDialog() {
        if (m_context != null) {
            final Dialog m_existDialog = new Dialog(m_context,R.style.noTitleDialog);
            final RelativeLayout view = (RelativeLayout) LayoutInflater.from(
                    m_context).inflate(
                    R.layout.layout_app_crbt_ording_dialog, null);
            m_existDialog.setContentView(view);

            // 确定按钮
            CommonUI.setViewOnClick(view, R.id.ib_app_binding,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String subscribe = CommonUI.getEditTextString(view, R.id.et_subscribe);
                            if(subscribe!=null&&!"".equals(subscribe))
                            {
                                // Only a non-empty code of exactly six characters is sent, and
                                // only then does the dialog close; for example "12345" shows a
                                // hint and the dialog stays open.
                                if (subscribe.length() != 6) {
                                    Message msg = Message.obtain();
                                    msg.obj = "请输入正确的六位验证码";
                                    m_showMessageHandler.sendMessage(msg);
                                } else {
                                    activityOrdingSubscribe(subscribe);
                                    m_existDialog.dismiss();
                                }
                            }
                            else
                            {
                                Message msg = Message.obtain();
                                msg.obj = "输入验证码不能为空";
                                m_showMessageHandler.sendMessage(msg);
                            }
                        }
                    });

            // 发送按钮
            CommonUI.setViewOnClick(view, R.id.btn_send,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activitySendSubscribeSms();
                        }
                    });


            // 取消按钮
            CommonUI.setViewOnClick(view, R.id.ib_app_cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_existDialog.dismiss();
                        }
                    });
            m_existDialog.show();
        }

    }

    /**
     * Opens the phone login screen with this home activity's class name as the screen to return to
     * and phone type 1.
     */
    protected void initToLoginPhoneActivity() {
        if (m_context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("login_class_go", CrbtHomeNewActivity.class.getName());
            bundle.putInt("login_phone_type", 1);
            Home.getInstance(m_context).getHomeView()
                    .appShowWindow((Activity) m_context, LoginPhoneActivity.class, bundle);
        }
    }

    /**
     * Offers to bind the given phone number to the current login account; unlike the other dialog
     * builders it does not check m_context first.
     */
    protected void phoneDialogLogin(final String username, final String password, final String phone) {
        final Dialog m_existDialog = new Dialog(m_context,
                R.style.noTitleDialog);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(
                m_context).inflate(
                R.layout.activity_app_get_phone_dialog, null);

        // 支援电话号码登录
        CommonUI.setViewVisable(view, R.id.layout_app_phone, true);
        CommonUI.setTextViewString(view, R.id.tv_dialog_title, "绑定提示");
        CommonUI.setTextViewString(view, R.id.tv_app_phone, phone);
        m_existDialog.setContentView(view);

        // 绑定按钮
        CommonUI.setViewOnClick(view, R.id.ib_app_binding,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // m_phoneNumber is passed as the uuid; when called from the IMSI reply it
                        // equals the phone shown in the dialog. Success comes back as
                        // CMD_BIND_ACCOUNT.
                        userBind(m_phoneNumber, username, password, "phone_number");
                        m_existDialog.dismiss();
                    }
                });

        // 取消按钮
        CommonUI.setViewOnClick(view, R.id.ib_app_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_existDialog.dismiss();
                    }
                });
        // Choosing another phone closes this dialog and opens the phone login screen instead of
        // binding.
        CommonUI.setViewOnClick(view, R.id.iv_other_phone,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_existDialog.dismiss();
                        initToLoginPhoneActivity();
                    }
                });
        m_existDialog.show();
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that builds the adapter, so
     * the adapter must be created on a thread with a looper, and hints posted from listeners show
     * on that thread.
     */
    Handler m_showMessageHandler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.obj must be non-null; every sender in this class sets a string.
            CommonUI.showHintShort(m_context, msg.obj.toString());
        }
    };

    /**
     * One callback serves every request in the chain; the command code in what picks the branch,
     * and the progress view is hidden first for every reply.
     */
    @Override
    public void onHttpRespondContent(final int what, int code, String content) {
        CommonUI.hideProgressView();
        // 根据imsi查询电话号码
        if (what == KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI) {
            FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
            JSONParser.parse(content, rsp);
            // Any non-zero result, an empty number or a missing login account shows the binding
            // dialog; otherwise the user is offered to bind the found number.
            if (rsp.result != 0) {
                initCrbtBindingDialog();
            } else {
                m_phoneNumber = rsp.phoneNumber;
                if (m_phoneNumber != null && !"".equals(m_phoneNumber)) {
                    LoginAccount account = Home.getInstance(m_context).getHomeModel().getLoginAccount();
                    if (account == null) {
                        initCrbtBindingDialog();
                    } else {
                        phoneDialogLogin(account.m_userName, account.m_userPassword, m_phoneNumber);
                    }
                } else {
                    initCrbtBindingDialog();
                }
            }
        }else if (what == KalaOKProtocol.CMD_QUERY_USER_IS_CRBTED) {//电话号码查询是否包月
            // Result 0 uploads with province id "00", and result 1 opens the service first and
            // returns. The failure hint depends only on the parse error, so it can show for any
            // result other than 1.
            QueryUserIsCrbtedResponsePackage rsp = new QueryUserIsCrbtedResponsePackage();
            int error = JSONParser.parse(content, rsp);
            // The popup is created on first use and shown before the upload so onProgressChange
            // has somewhere to draw.
            if (rsp.result == 0) {
                if (m_popSpecalWindow == null) {
                    initPopupWindow();
                }
                showPopWindow();
                String userID=Home.getInstance(m_context).getHomeModel().getUserId();
                uploadUserCrbt(userID, 2,
                        m_ringname, m_phoneNumber, "00", m_mediaCode, m_filename);

            } else if (1 == rsp.result) {
                // The return skips the parse error check below, so result 1 never shows the
                // failure hint.
                String userID=Home.getInstance(m_context).getHomeModel().getUserId();
                setUserOpenCrbt(userID,m_phoneNumber,2,0,0,6);
                return;
            }
            if (error!=0) {
                CommonUI.showHintShort(m_context, "操作失败,请稍后再试");
            }
        }
        //开通彩铃
        else if (what == KalaOKProtocol.CMD_SET_USER_OPEN_CRBT) {
            // Only a clean parse with result 0 leads to the upload; anything else shows the system
            // error string.
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
                if (2 == rsp.result || rsp.result == 0) {
                    if (m_popSpecalWindow == null) {
                        initPopupWindow();
                    }
                    showPopWindow();
                    String userID=Home.getInstance(m_context).getHomeModel().getUserId();
                    uploadUserCrbt(userID, 2,
                            m_ringname, m_phoneNumber, "99", m_mediaCode, m_filename);
                } else if (m_context != null) {
                    CommonUI.showHintShort(m_context, m_context.getResources().getString(R.string.system_error));
                }
            } else if (m_context != null) {
                CommonUI.showHintShort(m_context, m_context.getResources().getString(R.string.system_error));
            }

        }

        //上传彩铃
        else if (what == KalaOKProtocol.CMD_UPLOAD_USER_CRBT) {
            // On success or failure the popup is hidden; success also shows the upload dialog,
            // failure a system error hint.
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
                hidePopWindow();
                initCrbtUploadDialog();
            } else {
                if (m_context != null) {
                    CommonUI.showHintShort(m_context, m_context.getResources().getString(R.string.system_error));
                }
                hidePopWindow();
            }
        }

        //返回账号的绑定信息
        else if (KalaOKProtocol.CMD_QUERY_BOUND_LIST == what) {
            // A clean reply with a list is passed on to refreshBoundList even when it is empty,
            // and a non-empty list also marks the login account as bound; a failed reply shows the
            // binding dialog.
            QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0
                    && rsp.m_userBoundList != null) {
                if (rsp.m_userBoundList != null && rsp.m_userBoundList.size() > 0) {
                    LoginAccount account = Home.getInstance(m_context).getHomeModel().getLoginAccount();
                    if (account != null) {
                        Home.getInstance(m_context).getHomeModel().m_login_account.m_isBinding = true;
                    }
                }
                refreshBoundList(rsp.m_userBoundList);
            } else {
                initCrbtBindingDialog();
            }
        }
        //账户绑定号码
        else if (KalaOKProtocol.CMD_BIND_ACCOUNT == what) {
            // After a successful bind the number is saved into the user profile and the account is
            // marked bound, then the crbt user query runs with the same number.
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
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
            } else {
                initCrbtBindingDialog();
            }
        }
        //查询彩铃用户状态
        else if (KalaOKProtocol.CMD_QUERY_IS_CRBT_USER == what) {
            // Result 0 moves on to the status query, result 1 asks for an SMS code, and any other
            // result ends the chain with a hint.
            GeneralResponse rsp = new GeneralResponse();
            JSONParser.parse(content, rsp);
            if (rsp.result == 0) {
                activityQueryUserIsCrbted();
            } else if (rsp.result == 1) {
                initSendDialog();
            } else {
                CommonUI.showHintShort(m_context, "查询彩铃信息失败,请稍后再试");
            }
        }

        //发送订购验证码短信
        else if (KalaOKProtocol.CMD_SEND_SUBSCRIBE_SMS == what) {
            // Only a hint is shown either way; the code dialog stays open for the user to type or
            // request again.
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
                CommonUI.showHintShort(m_context, "验证码已经下发,请留意您绑定的电话号码的短信");
            } else {
                CommonUI.showHintShort(m_context, "获取验证码信息失败,请尝试重新获取");
            }
        }

        //开通彩铃
        else if (KalaOKProtocol.CMD_ORDING_SUBSCRIBE == what) {
            // After a successful subscribe the status is checked again, which normally ends in the
            // upload branch.
            GeneralResponse rsp = new GeneralResponse();
            int error = JSONParser.parse(content, rsp);
            if (error == 0 && rsp.result == 0) {
                activityQueryUserIsCrbted();
            } else {
                CommonUI.showHintShort(m_context, "开通彩铃业务失败,请稍后再试");
            }
        }
    }

    /**
     * The popup is always hidden, while the progress view and hint need a context; this runs for a
     * failure of any request in the chain.
     */
    @Override
    public void onException(int what, Exception e) {
        hidePopWindow();
        if (m_context != null) {
            CommonUI.hideProgressView();
            CommonUI.showHintShort(m_context, "操作失败,请稍后再试");
        }
    }

    @Override
    public void onProgressChange(int current, int total) {
        // The check keeps changePopWindowProgress from dividing by zero when the total size is
        // unknown or zero.
        if (total > 0) {
            changePopWindowProgress(current, total);
        }
    }

}
