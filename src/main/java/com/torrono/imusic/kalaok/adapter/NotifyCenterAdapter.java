/*
 * Shows notification units as rows of title, content and timestamp, with a delete mode that
 * setDelFlag toggles. In that mode each row shows a mark icon; tapping it adds or removes the
 * row's position in mSelected, and a marked row also shows a delete button. The delete button goes
 * to the listener from setDelClickListener if one is set, otherwise to the built-in handler, which
 * removes the row through delNotify and then asks the server to delete it. Because mSelected
 * stores positions, delNotify renumbers it whenever a row is removed.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class NotifyCenterAdapter extends BaseAdapter {
    private Context mCon;
    /**
     * May be null when the constructor or setData receives null; getCount then reports no rows.
     */
    private ArrayList<NotifyUnit> mList;

    private boolean mDelflag = false;
    /**
     * Positions of the marked rows, held as boxed Integers so the remove calls on this list remove
     * by value, not by index.
     */
    private ArrayList<Integer> mSelected;
    private  android.view.View.OnClickListener delListener;

    public NotifyCenterAdapter(Context con, ArrayList<NotifyUnit> list) {
        this.mCon = con;
        this.mList = list;
        this.mSelected = new ArrayList<Integer>();
    }

    public void setDelClickListener(android.view.View.OnClickListener delclicklistener){
        delListener = delclicklistener;
    }

    public void setData(ArrayList<NotifyUnit> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Each call flips delete mode and redraws the rows; marks in mSelected are kept when the mode
     * is turned off.
     */
    public void setDelFlag() {
        mDelflag = !mDelflag;
        notifyDataSetChanged();
    }

    public boolean getDelFlag() {
        return mDelflag;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    public class ViewHolder {
        public ImageView imgDelFlag;
        public  ImageView btnDel;
        public TextView mTitle;
        public TextView mCenter;
        public TextView mTime;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(mCon)
                    .inflate(
                            R.layout.layout_notify_listview_item,
                            null);
            ViewHolder holder = new ViewHolder();
            holder.imgDelFlag = (ImageView) convertView.findViewById(R.id.notify_flag);
            holder.btnDel = (ImageView) convertView.findViewById(R.id.notify_btn_del);
            holder.mTitle = (TextView) convertView
                    .findViewById(R.id.notify_text_title);
            holder.mCenter = (TextView) convertView
                    .findViewById(R.id.notify_text_center);
            holder.mTime = (TextView) convertView
                    .findViewById(R.id.notify_text_time);
            convertView.setTag(holder);

        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Selected state on the content view lets the text scroll if the layout gives it marquee
        // ellipsizing.
        holder.mCenter.setSelected(true);
        if (mDelflag)
            holder.imgDelFlag.setVisibility(View.VISIBLE);
        else
            holder.imgDelFlag.setVisibility(View.GONE);
        // Mark icon and delete button are reset on every bind because views are recycled; the
        // block below restores them for marked rows.
        holder.imgDelFlag.setImageResource(R.drawable.record_option_delete_1);
        holder.btnDel.setVisibility(View.GONE);
        // Positions are stored as tags so the shared listeners know which row was tapped.
        holder.imgDelFlag.setTag(Integer.valueOf(position));
        holder.btnDel.setTag(Integer.valueOf(position));
        holder.imgDelFlag.setOnClickListener(setFlagListener);
        // A listener set through setDelClickListener replaces the built-in handler, and then the
        // adapter itself neither removes the row nor sends the request.
        holder.btnDel.setOnClickListener(delListener != null ? delListener : delBtnListener);
        // The marked look appears only in delete mode, even though marks survive while the mode is
        // off.
        if (mDelflag && mSelected.contains(Integer.valueOf(position))) {
            holder.imgDelFlag.setImageResource(R.drawable.record_option_delete_2);
            holder.btnDel.setVisibility(View.VISIBLE);
        }
        NotifyUnit unit = mList.get(position);
        holder.mTitle.setText(unit.m_title);
        holder.mCenter.setText(unit.m_content);
        holder.mTime.setText(unit.m_timestamp);
        return convertView;
    }

    private View.OnClickListener setFlagListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (mSelected.contains(position)) {
                mSelected.remove(position);
            } else {
                mSelected.add(position);
            }
            // A tap only marks or clears a row; the delete button of a marked row removes it.
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener delBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // The unit is read before delNotify drops it from mList, so its info_code is still at
            // hand for the server request.
            NotifyUnit unit = mList.get(position);
            if (unit != null) {
                if (delNotify(position))
                    queryDelNotify(unit.info_code);
            }
        }
    };

    private void queryDelNotify(String info_code) {

        // Nothing is sent without a user id; the response and any exception are ignored, so the
        // row is already gone locally whatever the server answers.
        String userID = Home.getInstance(mCon).getHomeModel().getUserId();

            if(userID != null){
            	Home.getInstance(mCon).getHomeInterface()
            	         .queryDelNotify(mCon,userID,info_code, new OnHttpPostListener(){

								@Override
								public void onHttpRespondContent(int what,
										int returnCode, String content) {
								}
								@Override
								public void onException(int what, Exception e) {
								}
							}
            			);
            }
    }

    public boolean delNotify(int position) {
        if (mList == null || mSelected == null)
            return false;
        // Only a marked position can be removed; an unmarked one returns false, so the built-in
        // handler sends no request.
        if (mSelected.contains(Integer.valueOf(position))) {
            mSelected.remove(Integer.valueOf(position));
            // Shift the selected positions after the removed one down by one
            for(Integer i : new ArrayList<Integer>(mSelected)){
                if(i > position){
                    mSelected.remove(i);
                    i = i - 1;
                    mSelected.add(i);
                }
            }
            // The int argument removes by index, moving every later row down by one.
            mList.remove(position);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void delAll() {
        // Marks are cleared as well, since any kept position would point past the now empty list.
        mList.clear();
        mSelected.clear();
        notifyDataSetChanged();
    }

}
