/*
 * Lists a user's works on the space page as numbered rows. Each row shows the title, listen count,
 * encouragement count, date, a lock mark for works not open, and a preview of up to three
 * comments. A tap on a row starts the play screen through Home, and a tap on the preview opens the
 * comment list. A long press asks for confirmation, shows a progress view and sends a delete
 * request with this adapter as listener. The chosen work is kept in m_removeWorks until
 * onHttpRespondContent gets the answer. On success the cached work count and the activity's
 * gallery are updated, and the row is dropped.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.CommentHomeActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SpaceHomeActivity;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.EncourageInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class SpaceHomeLvAdapter extends BaseAdapter implements OnHttpPostListener {
    LayoutInflater m_inflater;
    
    Bitmap m_logoBitmap;
    
    AsyncLoadImage m_load;
    
    AsyncLoadImage.CallBack m_callback;
    
    int m_res;
    
    Context m_context;
    
    int m_width;
    
    /**
     * Holds the work from the most recent confirmed deletion, set before the request is sent and
     * read when the response arrives. Only one pending deletion is remembered.
     */
    WorksDetail m_removeWorks;
    
    /**
     * The same object as m_context, kept with its activity type so the response handler can call
     * initGalleryData.
     */
    private SpaceHomeActivity mContext;

    ArrayList<WorksDetail> m_worksList;

    public SpaceHomeLvAdapter(SpaceHomeActivity context, int res, int width, Bitmap logoBitmap,
            AsyncLoadImage.CallBack callback, ArrayList<WorksDetail> worksList) {
        mContext = context;
        m_inflater = LayoutInflater.from(context);
        m_res = res;
        m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
        m_callback = callback;
        m_context = context;
        m_logoBitmap = logoBitmap;
        m_width = width;
        Bitmap header = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.zone_opus_photo);
        // Same integer math as the fans list: a 100 px drawable with width 480 gives 100 - 8 = 92.
        m_width = header.getWidth() - m_width * 8 / 480;
        setWorksList(worksList);
    }

    /**
     * A null list becomes empty. Otherwise the caller's list is kept as is. No
     * notifyDataSetChanged is called here, so a caller swapping lists on a live adapter must
     * refresh it.
     */
    public void setWorksList(ArrayList<WorksDetail> worksList) {
        if (worksList == null) {
            m_worksList = new ArrayList<WorksDetail>();
        } else {
            m_worksList = worksList;
        }
    }

    public void addWorksList(ArrayList<WorksDetail> worksList) {
        // Null or empty pages are ignored and cause no redraw.
        if (null != worksList && worksList.size() != 0) {
            m_worksList.addAll(worksList);
            notifyDataSetChanged();
        }
    }
    
    public void removeWorks(WorksDetail work) {
        if(null != work && m_worksList != null) {
            // ArrayList.remove(Object) drops only the first element equal to work. If none
            // matches, the list is unchanged, but the redraw still runs.
            m_worksList.remove(work);
            notifyDataSetChanged();
        }
    }
    
    public void setLogoBitmap(Bitmap bitmap) {
        // Stores the bitmap and redraws every visible row.
        m_logoBitmap = bitmap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_worksList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_worksList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WorksDetail work = m_worksList.get(position);
        // A null entry produces no row view.
        if (work == null)
            return null;

        if (null == convertView) {
            convertView = m_inflater.inflate(m_res, null);
        }
        
        TextView posTv = (TextView) convertView.findViewById(R.id.space_home_lv_position);
        // Numbering is one-based, so position 0 shows "1.".
        posTv.setText(String.valueOf(position + 1) + ".");
        
        CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_nickname, work.m_works_info.m_works_name);
        CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_listen,
                String.valueOf(work.m_works_info.m_listen_count));
        EncourageInfo eInfo = null;
        // Only the first EncourageInfo is read. A null or empty list gives a count of 0.
        if (null != work.m_works_info.m_list_encourage && work.m_works_info.m_list_encourage.size() > 0) {
            eInfo = work.m_works_info.m_list_encourage.get(0);
        }
        int mEncourageCount = eInfo == null ? 0 : eInfo.encourage_count;
        CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_flower, String.valueOf(mEncourageCount));
        CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_time,
                CommonTools.dateFormat(work.m_works_info.m_time_stamp));
        // An is_open of exactly 1 hides the lock. Any other value shows it.
        if(work.m_works_info.is_open==1) {
            CommonUI.setViewVisable(convertView,R.id.tv_space_lv_item_lock,false);
        }else {
            CommonUI.setViewVisable(convertView, R.id.tv_space_lv_item_lock,true);
        }

        // 初始作品条目，点击进入播放作品界面，长按可以删除该作品。
        RelativeLayout worksLayout = (RelativeLayout) convertView.findViewById(R.id.layout_space_lv_item_works);
        // A new listener is set on every bind because the row may be recycled. Each listener
        // captures this position's work, so a tap always acts on the work currently shown.
        worksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // These four bundle keys are what the play screen receives to identify and stream
                // the work.
                bundle.putString("key_user_id", work.m_works_info.m_user_id);
                bundle.putString("key_works_id", work.m_works_info.m_works_id);
                bundle.putString("key_media_code", work.m_works_info.m_media_code);
                bundle.putString("key_works_media_url", work.m_works_info.m_works_media_url);
                // m_context is cast to Activity here. The constructor only accepts
                // SpaceHomeActivity, so the cast holds.
                Home.getInstance(m_context).startWorksPlayActivity((Activity) m_context, bundle);
            }
        });

        worksLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The null last argument means nothing runs when the confirmation is dismissed
                // without agreeing.
                CommonUI.showMessage(m_context, "删除确认", "您确认删除该作品？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除该作品
                        m_removeWorks = work;
                        CommonUI.showProgressView((Activity)m_context);
                        // The delete is sent for the logged-in user's id from the home model, not
                        // for the work's own m_user_id. The response comes back to
                        // onHttpRespondContent or onException on this adapter.
                        Home.getInstance(m_context).getHomeInterface().deleteUserWorks(m_context, Home.getInstance(m_context).getHomeModel().getUserId(), work.m_works_info.m_works_id, SpaceHomeLvAdapter.this);
                    }
                }, null);
                // Returning true consumes the long press, so the click listener does not run
                // when the finger lifts.
                return true;
            }
        });

        // 初次评论条目相关信息；点击评论区进入评论列表界面。
        if (work.m_list_comment_info.size() > 0) {
            // The preview area and its summary line are shown together, and hidden together in the
            // else branch, so a recycled row never keeps a stale preview.
            CommonUI.setViewVisable(convertView, R.id.layout_space_lv_item_comment, true);
            CommonUI.setViewVisable(convertView, R.id.tv_space_lv_item_comment, true);
            LinearLayout commentLayout = (LinearLayout) convertView.findViewById(R.id.layout_space_lv_item_comment);
            addWorksCommentView(commentLayout, work.m_list_comment_info, work);
            // The total shown comes from m_comment_count, not from the preview list. For example,
            // two previews and a count of 12 give "......查看全部12条评论".
            CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_comment, "......查看全部" + work.m_works_info.m_comment_count+"条评论");
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_works_id", work.m_works_info.m_works_id);
                    // Only the work id is passed on to the comment screen.
                    Home.getInstance(m_context).getHomeView().appShowWindow((Activity) m_context, CommentHomeActivity.class, bundle);
                }
            });
        } else {
            CommonUI.setViewVisable(convertView, R.id.layout_space_lv_item_comment, false);
            CommonUI.setViewVisable(convertView, R.id.tv_space_lv_item_comment, false);
        }
        return convertView;
    }

    // 动态添加作品评论摘要（最多三条）
    private void addWorksCommentView(LinearLayout parent, ArrayList<CommentInfo> comments, WorksDetail work) {
        // This single LayoutParams object is shared by every row container and nickname view built
        // in this call.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Recycled rows keep their earlier preview lines, so they are cleared before rebuilding.
        parent.removeAllViews();
        // Stops at the smaller of the list size and three. For example, five comments yield three
        // lines, and two comments yield two.
        for (int i = 0; i < comments.size() && i < 3; i++) {
            CommentInfo info = comments.get(i);
            LinearLayout ll = new LinearLayout(m_context);
            ll.setLayoutParams(lp);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // 在用户评论信息区域中最前端添加一张消息标签图片，用以标识要阅读的消息
            if (i == 0) {
                int unReadCount =work.m_works_info.m_noread_commend_count;
                if (unReadCount > 0) {
                    ImageView iv = new ImageView(m_context);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.gravity = Gravity.CLIP_VERTICAL;
                    iv.setLayoutParams(llp);
                    iv.setImageResource(R.drawable.app_message_notition);
                    ll.addView(iv);
                }
            }
            TextView nickname = new TextView(m_context);
            nickname.setLayoutParams(lp);
            nickname.setSingleLine();
            // setTextSize(float) takes scaled pixels, so both preview texts follow the user's font
            // scale.
            nickname.setTextSize(10);
            // Alpha 176 for the nickname against 144 for the text makes the name slightly darker
            // than the comment.
            nickname.setTextColor(Color.argb(176, 0, 0, 0));
            nickname.setText(info.m_comment_user_nick_name + ":");

            TextView content = new TextView(m_context);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, so this 15 px gap is not scaled by screen
            // density.
            clp.leftMargin = 15;
            content.setLayoutParams(clp);
            content.setSingleLine();
            content.setTextSize(10);
            content.setTextColor(Color.argb(144, 0, 0, 0));
            content.setText(info.m_comment_text);

            ll.addView(nickname);
            ll.addView(content);
            parent.addView(ll);
        }
    }
    
    @Override
    public void onHttpRespondContent(int atkID, int errorCode, String content) {
        // The progress view shown before the delete request is hidden for any response, whatever
        // its command id.
        CommonUI.hideProgressView();
        if(atkID == KalaOKProtocol.CMD_DELETE_WORKS) {
            GeneralResponse rsp = new GeneralResponse();
            int ret = JSONParser.parse(content, rsp);
            // The delete counts as failed if the JSON cannot be parsed or the server result is
            // non-zero. In that case only a system error hint is shown and the list is left
            // unchanged.
            if(ret != 0 || rsp.result != 0) {
                CommonUI.showHintShort(m_context,m_context.getResources().getString(R.string.system_error));
            }else {
                PlayerInfo playerInfo = Home.getInstance(mContext).getHomeModel().m_player_info;
                // The cached work count is lowered first, and then initGalleryData lets the
                // activity redraw its gallery from the updated PlayerInfo.
                playerInfo.m_my_works_count --;
                mContext.initGalleryData(playerInfo);
                CommonUI.showHintShort(m_context, "亲，删除成功啦~~");
                // The row is removed only after the server confirms, using the work stored when
                // the deletion was confirmed.
                removeWorks(m_removeWorks);
            }
        }
    }
    
    @Override
    public void onException(int atkID, Exception e) {
        // On a request exception only the progress view is hidden. No message is shown, and the
        // work stays in the list.
        CommonUI.hideProgressView();
    }

}
