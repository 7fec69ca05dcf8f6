/*
 * Backs a list of recorded works. Position 0 is a fixed header row with a local-upload button, and
 * every later position maps to m_lst index position - 1, drawn as a SlideView with more, upload,
 * ring and delete buttons. A single onClick sorts all taps by view id, using either an Integer
 * position tag or the RecordListStorageUnit tag on the row. The ring flow stores the tapped unit
 * in mClickUnit, checks login, then reads a phone number cached in JsonLocalCache or sends a
 * bound-list request with this adapter as listener. onHttpRespondContent then opens
 * CrbtCutActivity or a binding dialog. Upload and delete act on the unit at once.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.CrbtCutActivity;
import com.torrono.imusic.kalaok.activity.LoginPhoneActivity;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_WorksPLaybackAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.WorkLocalUploadActivity;
import com.torrono.imusic.kalaok.activity.WorksUploadActivity;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Also serves as the HTTP listener for the requests it starts, passing itself as the callback, so
 * every response for those commands comes back to onHttpRespondContent.
 */
public class N_RoomRecordAdapter extends BaseAdapter implements View.OnClickListener, SlideView.OnSlideListener,
        OnHttpResponseListener
{

    /**
     * Callback to the owning screen; both methods receive adapter positions, header included, not
     * list indexes.
     */
    public interface RoomSeletedCallback
    {
        /**
         * Called only for taps on iv_more, with the row's adapter position.
         */
        void onSlide(int index);

        /**
         * Called for every other tap before its action runs; index is -1 when the tapped view has
         * no Integer tag (header button, row body, upload button of an already uploaded work).
         */
        void onTouchItem(int index);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Header view inflated once in initFirstItem and returned for position 0 on every getView
     * call.
     */
    private LinearLayout mItem;
    /**
     * Read in initFirstItem right after inflation, before the header is attached or laid out, and
     * not updated afterwards.
     */
    private int mItemHeight;
    /**
     * Backing list; when the constructor gets a non-null list this is that same reference, so
     * addData also grows the caller's list.
     */
    private ArrayList<RecordListStorageUnit> m_lst;
    /**
     * Created on the first delete and reused for later ones.
     */
    private RecordListStorage mRecordStorage;
    private RoomSeletedCallback mSlideCallback;
    /**
     * Unit whose ring button was tapped; kept in a field because the bound-list and IMSI replies
     * arrive later and goToRing and gotoLoginPhone read it then.
     */
    private RecordListStorageUnit mClickUnit;
    /**
     * Single binding dialog, created on first need and reused so repeated replies do not stack
     * dialogs.
     */
    private N_CustomPopView mBindingDialog;
    /**
     * Row currently slid open, so opening another row can close this one first.
     */
    private SlideView mLastSlideViewWithStatusOn;

    public N_RoomRecordAdapter(Context context, ArrayList<RecordListStorageUnit> lst,
            RoomSeletedCallback slideCallback)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSlideCallback = slideCallback;
        initData(lst);

    }

    /**
     * A null list becomes an empty one so getCount and getItem never meet a null list; the header
     * is then built regardless.
     */
    private void initData(ArrayList<RecordListStorageUnit> lst)
    {
        if (lst == null)
        {
            m_lst = new ArrayList<RecordListStorageUnit>();
        } else
        {
            m_lst = lst;
        }
        initFirstItem();
    }

    // 增加作品
    public void addData(ArrayList<RecordListStorageUnit> lst)
    {
        // Appends and refreshes; a null argument leaves the list and views untouched.
        if (lst != null)
        {
            m_lst.addAll(lst);
            this.notifyDataSetChanged();
        }
    }

    // 清空作品数据信息
    public void clearData()
    {
        // Swaps in a new list instead of clearing, so a list passed to the constructor keeps its
        // contents; the header row stays because getCount adds one.
        m_lst = new ArrayList<RecordListStorageUnit>();
        this.notifyDataSetChanged();
    }

    protected void initFirstItem()
    {

        mItem = (LinearLayout) mInflater.inflate(R.layout.n_first_item, null);

        // The header button's tag stays null, so its click reaches onTouchItem with -1 and then
        // opens WorkLocalUploadActivity.
        TextView click = (TextView) mItem.findViewById(R.id.tv_item_btn);
        click.setText(mContext.getResources().getString(R.string.n_ben_di_shang_chuan));
        click.setOnClickListener(this);

        // A null tag marks this view as not reusable: getView only recycles convertViews that
        // carry a tag, so the header is never reused as a work row.
        mItem.setTag(null);
        mItemHeight = mItem.getHeight();
    }

    public int getItemHeight()
    {
        return mItemHeight;
    }

    /**
     * Takes an adapter position and subtracts the header; position 1 removes m_lst index 0.
     */
    protected void removeOneData(int position)
    {
        m_lst.remove(position - 1);
        this.notifyDataSetChanged();
    }

    /**
     * Removes by equals; if the unit is absent nothing is removed, but the list is still
     * refreshed.
     */
    protected void removeOneData(RecordListStorageUnit unit)
    {
        m_lst.remove(unit);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {

        // One extra row for the header, so an empty list still reports 1.
        return m_lst.size() + 1;
    }

    @Override
    public RecordListStorageUnit getItem(int position)
    {

        // Position 0 is the header and has no unit; position n returns m_lst.get(n - 1).
        return position == 0 ? null : m_lst.get(position - 1);
    }

    @Override
    public long getItemId(int position)
    {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View view = null;
        if (position == 0)
        {
            view = mItem;
        } else
        {
            RecordListStorageUnit info = getItem(position);
            if (info == null)
            {
                view = null;
            } else
            {
                SlideView slideView;
                // Rows reach this point tagged with their unit, so a recycled row is reused as a
                // SlideView; a null convertView or the untagged header gets a new SlideView with
                // content and holder layouts.
                if (convertView == null || convertView.getTag() == null)
                {
                    slideView = new SlideView(mContext);
                    view = slideView;
                    View itemView = mInflater.inflate(R.layout.n_room_works_item, null);
                    View holderView = mInflater.inflate(R.layout.n_room_second_item, null);
                    slideView.setContentView(itemView);
                    slideView.setHolderView(holderView);
                    slideView.setIsSlide(false);
                } else
                {
                    slideView = (SlideView) convertView;
                    view = slideView;
                }

                ImageView singBtn = (ImageView) view.findViewById(R.id.iv_more);
                // The button tags hold the adapter position, not the list index; onClick turns
                // them back into a unit through getItem.
                singBtn.setTag(Integer.valueOf(position));
                singBtn.setOnClickListener(this);

                CommonUI.setTextViewString(slideView, R.id.tv_songname, info.m_song_name);
                CommonUI.setTextViewString(slideView, R.id.tv_singername, info.m_singer_name);

                // Record type 1 shows the iv_video_tag marker; any other value hides it, which
                // also resets recycled rows.
                if (info.m_record_type == 1)
                {
                    CommonUI.setViewVisable(slideView, R.id.iv_video_tag, true);
                } else
                {
                    CommonUI.setViewVisable(slideView, R.id.iv_video_tag, false);
                }

                ImageView uploadImage = (ImageView) view.findViewById(R.id.iv_upload);
                ImageView ringImage = (ImageView) view.findViewById(R.id.iv_ring);
                ImageView deleteImage = (ImageView) view.findViewById(R.id.iv_delete);
                // A works id that is empty or the text "NULL" in any case gets an enabled upload
                // icon tagged with the position. Otherwise the tag is null, so onClick finds no
                // unit and goToUpload does nothing.
                if (AppTools.isNull(info.m_works_id) || "NULL".equalsIgnoreCase(info.m_works_id))
                {
                    uploadImage.setTag(Integer.valueOf(position));
                    uploadImage.setImageResource(R.drawable.n_room_upload_s);
                } else
                {
                    uploadImage.setTag(null);
                    uploadImage.setImageResource(R.drawable.n_room_second_upload_press);
                }
                // The listener is set in both cases; with a null tag a tap only reports
                // onTouchItem(-1).
                uploadImage.setOnClickListener(this);

                ringImage.setTag(Integer.valueOf(position));
                ringImage.setOnClickListener(this);

                deleteImage.setTag(Integer.valueOf(position));
                deleteImage.setOnClickListener(this);

                // Tagging the row with its unit lets onClick's default branch open playback and
                // lets getView recycle this view later.
                view.setTag(info);
                view.setOnClickListener(this);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Defaults used when the tag is not an Integer: the row body (tag is a unit) and untagged
        // buttons.
        int position = -1;
        RecordListStorageUnit info = null;
        Object obj = v.getTag();
        if (obj != null && obj instanceof Integer)
        {
            position = ((Integer) obj).intValue();
            info = getItem(position);
        }
        // Every tap except the more button tells the owner before the action below.
        if (v.getId() != R.id.iv_more)
        {
            mSlideCallback.onTouchItem(position);
        }
        switch (v.getId())
        {
            case R.id.iv_more:
            {
                mSlideCallback.onSlide(position);
                break;
            }
            case R.id.tv_item_btn:
            {
                // Casts the context to Activity; the adapter must be built with an Activity
                // context for this and the other screen launches.
                Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext,
                        WorkLocalUploadActivity.class);
                break;
            }
            case R.id.iv_upload:
            {
                goToUpload(info);
                break;
            }
            case R.id.iv_ring:
            {
                // Stored before the check because the ring screen may open only after an
                // asynchronous reply.
                mClickUnit = info;
                checkCrbtInfo();
                break;
            }
            case R.id.iv_delete:
            {
                deleteRecord(info);
                break;
            }
            default:
            {
                // Row body tap: the unit travels under key_work_storage to the playback screen;
                // putSerializable means the unit type is Serializable.
                if (obj != null && obj instanceof RecordListStorageUnit)
                {
                    info = (RecordListStorageUnit) obj;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_work_storage", info);
                    Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext,
                            N_WorksPLaybackAct.class, bundle);
                }
                break;
            }
        }
    }

    @Override
    public void onSlide(View view, int status)
    {
        // Closes the previously opened row when a different row slides. Example: row A open, row B
        // reports status 2, so A shrinks and B becomes the tracked row.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view)
        {
            mLastSlideViewWithStatusOn.shrink();
        }

        // Only status 2 updates the tracked row; other statuses leave the old reference in place.
        if (status == 2)
        {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    private void checkCrbtInfo()
    {
        // When logged out the login screen opens and mClickUnit stays set; the ring flow does not
        // resume by itself here.
        if (!Home.getInstance(mContext).getHomeModel().isLogin())
        {
            Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, LoginTypeActivity.class);
        } else
        {
            queryAccountBound();
        }
    }

    private void gotoWebView(String uri)
    {
        // Opens MainActivity on a web page titled for ring DIY.
        Intent intent = new Intent(mContext, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_uri", uri);
        bundle.putString("web_title", "铃音DIY");
        bundle.putInt("MENU_KEY", MainActivity.WEB_TITLE_ID);
        ((ACKApplication) mContext.getApplicationContext()).setMenuBundle(bundle);
        intent.putExtras(bundle);
        // NEW_TASK allows the launch whatever kind of context this is.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 停止光应用链接
        Home.getInstance(mContext).getHomeInterface().stopLightConect();
        mContext.startActivity(intent);

    }

    private void findPhoneFromImsi(String imsi)
    {
        // Shows progress before the request; the CMD_FIND_PHONE_FROM_IMSI branch of
        // onHttpRespondContent hides it and caches the number under the IMSI.
        Home.showProgressView((Activity) mContext);
        Home.getInstance(mContext).getHomeInterface().findPhoneFromImsi(mContext, imsi, this);
    }

    /**
     * Resolves the phone for the ring flow: a cached value keyed by user id goes straight to
     * goToRing, otherwise a bound-list request is sent and handled in onHttpRespondContent.
     */
    private void queryAccountBound()
    {
        UserInfo user = Home.getInstance(mContext).getHomeModel().getUserInfo();
        String phone;
        if (user != null)
        {
            String user_id = user.m_user_id;
            JsonLocalCache jCache = JsonLocalCache.getInstance();
            phone = null;
            if (jCache != null)
            {
                phone = jCache.getData(user_id);
            }
            if (!AppTools.isNull(phone))
            {
                goToRing(mClickUnit, phone);
            } else
            {
                String login_name = user.m_user_name;
                // If the user, user id or login name is missing, nothing happens and no message is
                // shown.
                if (user_id != null && login_name != null)
                {
                    Home.getInstance(mContext).getHomeInterface().queryBoundList(mContext, user_id, login_name, this);
                }
            }
        }
    }

    /**
     * Collects the work's fields for CrbtCutActivity; the media code key is spelled meida_code,
     * and gotoLoginPhone uses the same spelling.
     */
    private void goToRing(RecordListStorageUnit unit, String phone)
    {
        Bundle bundle = new Bundle();
        bundle.putString("meida_code", unit.m_media_code);
        bundle.putString("singer_name", unit.m_singer_name);
        bundle.putString("song_name", unit.m_song_name);
        bundle.putString("local_path", unit.m_file_name);

        UserInfo info = Home.getInstance(mContext).getHomeModel().getUserInfo();
        String userLogo = null;
        if (info != null)
        {
            userLogo = info.m_logo;
        }
        // user_phone is added only for a non-empty phone; the bound-list reply calls this with
        // null, so that launch carries no phone key.
        if (!AppTools.isNull(phone))
        {
            bundle.putString("user_phone", phone);
        }
        // Added even when null, when no user info is available.
        bundle.putString("singer_logo", userLogo);
        Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, CrbtCutActivity.class, bundle);
    }

    /**
     * A null unit does nothing. The row leaves the adapter list first, then the stored record is
     * deleted by its local works id.
     */
    protected void deleteRecord(RecordListStorageUnit unit)
    {
        if (unit != null)
        {
            if (mRecordStorage == null)
            {
                mRecordStorage = new RecordListStorage();
                // Loads the stored data before the first delete on this new storage object.
                mRecordStorage.getData(); // 提前初始化数据

            }
            removeOneData(unit); // 过程中会调用 notifyDataSetChanged();
            mRecordStorage.delete(unit.m_local_works_id);

        }
    }

    /**
     * A null unit (already uploaded work, see getView) does nothing; otherwise every field the
     * upload screen needs is packed into one bundle.
     */
    protected void goToUpload(RecordListStorageUnit unit)
    {
        if (unit != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("media_code", unit.m_media_code);
            bundle.putString("song_name", unit.m_song_name);
            bundle.putString("singer_name", unit.m_singer_name);
            bundle.putString("key_works_local_url", unit.m_file_name);
            bundle.putInt("key_works_duration", unit.m_duration);
            bundle.putInt("key_works_score", unit.m_worksScore);
            bundle.putLong("key_works_local_id", unit.m_local_works_id);
            bundle.putInt("key_aver_score", unit.m_averScore);
            bundle.putBoolean("key_works_need_transform", false);

            bundle.putInt("key_record_type", unit.m_record_type);
            bundle.putString("key_video_file", unit.m_video_filename);
            bundle.putString("key_remote_video_filename", unit.m_remote_filename);
            bundle.putInt("key_video_is_updated", unit.m_is_video_updated);
            bundle.putString("ksc_filename", unit.m_ksc_filename);
            bundle.putInt("video_rotate", unit.mRotate);
            // Logged-out users get a login prompt that carries this bundle so the login screen can
            // continue to WorksUploadActivity.
            if (!Home.getInstance(mContext).getHomeModel().isLogin())
            {
                // 提示先登录

                initAppBindingDialog((Activity) mContext, bundle);
            } else
            {
                Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext,
                        WorksUploadActivity.class, bundle);
            }

        }
    }

    /**
     * Builds a new dialog on each call. Both cancel controls only dismiss; sure adds
     * login_class_go naming WorksUploadActivity to the caller's bundle and opens the login type
     * screen with it.
     */
    public void initAppBindingDialog(final Activity activity, final Bundle bundle)
    {
        final N_CustomPopView dialog = new N_CustomPopView(activity, R.style.noTitleDialog);
        dialog.setPopType(2);
        dialog.setClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.iv_cancel:
                    {
                        dialog.dismiss();
                        break;
                    }
                    case R.id.tv_cancel:
                    {
                        dialog.dismiss();
                        break;
                    }
                    case R.id.tv_sure:
                    {
                        bundle.putString("login_class_go", WorksUploadActivity.class.getName());
                        Home.getInstance(activity).getHomeView()
                                .appShowWindow(activity, LoginTypeActivity.class, bundle);
                        dialog.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        dialog.setTitleString("请先登录");
        ArrayList<String> list = new ArrayList<String>();
        list.add("您需要先登录爱唱K");
        list.add("才能完成当前操作。");
        dialog.setHintString(list, 1);
        dialog.show();
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
    {
        // Progress is hidden for every response, including those for other commands.
        Home.hideProgressView();
        if (KalaOKProtocol.CMD_QUERY_BOUND_LIST == what)
        {
            Home.hideProgressView();

            QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
            int error = JSONParser.parse(content, rsp);
            // A parse error or a non-zero result ends here with no message.
            if (error == 0)
            {
                if (rsp.result == 0 && rsp.m_userBoundList != null)
                {
                    boolean isphone = false;
                    BoundInfo bound;
                    int size = rsp.m_userBoundList.size();
                    // Scans every entry; each phone_number entry caches its uid under the current
                    // user id, so the last one wins. Example: [other, phone_number uid X] caches X
                    // and sets isphone.
                    for (int i = 0; i < size; i++)
                    {
                        bound = rsp.m_userBoundList.get(i);
                        if (bound != null && "phone_number".equals(bound.m_partner))
                        {
                            JsonLocalCache jCache = JsonLocalCache.getInstance();
                            if (jCache != null)
                            {
                                String userID = Home.getInstance(mContext).getHomeModel().getUserId();
                                if (!AppTools.isNull(userID))
                                {
                                    jCache.addData(userID, bound.m_uid);

                                }
                            }
                            isphone = true;
                        }
                    }
                    if (isphone)
                    {
                        // Passes null as the phone; the value just cached is picked up by
                        // queryAccountBound on the next ring tap.
                        goToRing(mClickUnit, null);
                    } else
                    {
                        // No phone-type binding found, so the user is asked to bind a number.
                        showBoundingDialog();
                    }
                }
            }
        } else if (what == KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI)
        {
            FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
            int error = JSONParser.parse(content, rsp);
            // Success needs a clean parse, result 0 and a non-empty number; the number is cached
            // under the device IMSI and then used for the ring screen.
            if (error == 0 && rsp.result == 0 && (!AppTools.isNull(rsp.phoneNumber)))
            {
                JsonLocalCache jCache = JsonLocalCache.getInstance();
                if (jCache != null && rsp.phoneNumber != null)
                {
                    String imsi = CommonTools.getImsi(mContext);
                    jCache.addData(imsi, rsp.phoneNumber);
                }
                goToRing(mClickUnit, rsp.phoneNumber);
            } else
            {
                Home.showTost("亲,只有电信号码才能设置彩铃哦");
            }
        }
    }

    @Override
    public void onException(int what, Exception e, Object tag)
    {
        // Only the two commands this adapter sends are handled; other failures are ignored here.
        if (KalaOKProtocol.CMD_QUERY_BOUND_LIST == what || what == KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI)
        {
            Home.hideProgressView();
            Home.showTost("亲,操作执行异常");
        }
    }

    /**
     * Reached from the binding dialog's sure button; does nothing if no ring unit was stored.
     */
    private void gotoLoginPhone()
    {
        if (mClickUnit != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("meida_code", mClickUnit.m_media_code);
            bundle.putString("singer_name", mClickUnit.m_singer_name);
            bundle.putString("song_name", mClickUnit.m_song_name);
            bundle.putString("local_path", mClickUnit.m_file_name);
            UserInfo info = Home.getInstance(mContext).getHomeModel().getUserInfo();
            String userLogo = null;
            if (info != null)
            {
                userLogo = info.m_logo;
            }
            bundle.putString("singer_logo", userLogo);
            // Sends the same work fields as goToRing plus login_class_go naming CrbtCutActivity
            // and login_phone_type 2.
            bundle.putString("login_class_go", CrbtCutActivity.class.getName());
            bundle.putInt("login_phone_type", 2);
            Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, LoginPhoneActivity.class,
                    bundle);
        }
    }

    private void showBoundingDialog()
    {
        // Created once; if it is already showing the call returns, so repeated replies do not
        // reopen it.
        if (mBindingDialog == null)
        {
            mBindingDialog = new N_CustomPopView(mContext, R.style.noTitleDialog);

        } else if (mBindingDialog.isShowing())
        {
            return;
        }
        mBindingDialog.setPopType(2);
        // The listener and texts are set again on every show; sure dismisses, then starts the
        // phone login flow.
        mBindingDialog.setClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.iv_cancel:
                    {
                        mBindingDialog.dismiss();
                        break;
                    }
                    case R.id.tv_cancel:
                    {
                        mBindingDialog.dismiss();
                        break;
                    }
                    case R.id.tv_sure:
                    {
                        mBindingDialog.dismiss();
                        gotoLoginPhone();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        mBindingDialog.setTitleString("温馨提示");
        ArrayList<String> list = new ArrayList<String>();
        list.add("此功能需要绑定电信号码，是否前去绑定？");
        mBindingDialog.setHintString(list, 1);
        mBindingDialog.setIsShowControl(false);
        mBindingDialog.show();
    }
}
