/*
 * Binds a list of fans (PersonAllInfo) to list rows, showing each fan's square avatar, nickname, a
 * sex icon and grade name. The constructor works out the avatar edge length once, from the
 * zone_opus_photo drawable and the width argument, and getView applies it to every row. Avatars
 * are requested from the shared AsyncLoadImage, and the supplied callback is passed along with
 * each request. addFansList appends further pages to the same list and redraws.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class SpaceFansAdapter extends BaseAdapter{
    
    LayoutInflater m_inflater;
    ArrayList<PersonAllInfo> m_fansList;   //粉丝列表数据
    AsyncLoadImage m_load;
    AsyncLoadImage.CallBack m_callback;
    int m_res;
    Context m_context;
    int m_width;
    
    public SpaceFansAdapter(Context context,int res,int width,ArrayList<PersonAllInfo> fanslist,AsyncLoadImage.CallBack callback) {
        m_inflater = LayoutInflater.from(context);
        m_res = res;
        m_context = context;
        m_callback = callback;
        m_width = width;
        m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
        
        Bitmap header = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.zone_opus_photo);
        // Integer math, multiply before divide: with a drawable 100 px wide and width 720,
        // 720*8/480 = 12, so avatars become 88 px square. A width of 480 takes off exactly 8 px.
        m_width = header.getWidth() - m_width * 8 / 480;  //设置头像宽高
        setFansList(fanslist);
    }
    
    /**
     * A null list becomes an empty one so getCount and addFansList never meet null. A non-null
     * list is kept as the same object, not a copy, so later additions also grow the caller's list.
     */
    private void setFansList(ArrayList<PersonAllInfo> mFansList) {
        if(mFansList == null) {
            m_fansList = new ArrayList<PersonAllInfo>();
        }else {
            m_fansList = mFansList;
        }
    }
    
    public void addFansList(ArrayList<PersonAllInfo> fanslist) {
        // Null or empty pages are ignored, which also skips a needless redraw.
        if(null != fanslist && fanslist.size() != 0) {
            this.m_fansList.addAll(fanslist);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return m_fansList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_fansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonAllInfo interPerson = m_fansList.get(position);
        // A null entry in the list produces no row view.
        if(interPerson == null)
            return null;
        
        if(null == convertView) {
            convertView = m_inflater.inflate(m_res, null);
        }
        // 初始化头像宽高
        ImageView imageview = (ImageView) convertView.findViewById(R.id.iv_space_fans_logo);
        // The tag is the same PersonAllInfo later handed to load, tying the view to the fan it now
        // shows, which changes as rows are recycled.
        imageview.setTag(interPerson);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
        lp.height = m_width;
        lp.width = m_width;
        imageview.setLayoutParams(lp);
        
        Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(interPerson.m_user_info.m_logo, 2), interPerson,
                0, 0, m_callback);
        if (null != bitmap) {
            imageview.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            // When load returns no bitmap, the background is replaced with transparent so a
            // recycled row does not keep the previous fan's avatar.
            imageview.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
        CommonUI.setTextViewString(convertView, R.id.tv_space_fans_nickname, interPerson.m_user_info.m_nick_name);
        String sex = interPerson.m_user_info.m_sex;
        // Only "m" and "male" pick the male icon. Any other value, including null or empty, gets
        // the female icon.
        if("m".equals(sex) || "male".equals(sex)) {
            CommonUI.setViewBackground(convertView, R.id.iv_space_fans_sex, R.drawable.zone_message_male);
        }else {
            CommonUI.setViewBackground(convertView, R.id.iv_space_fans_sex, R.drawable.zone_message_femal);
        }
        CommonUI.setTextViewString(convertView, R.id.tv_space_fans_grade, interPerson.m_player_info.m_grade_name);
        return convertView;
    }

}
