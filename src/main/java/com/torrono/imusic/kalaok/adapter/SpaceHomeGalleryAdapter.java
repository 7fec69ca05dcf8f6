/*
 * Fills the tiles of a gallery strip on a user's space page. Each entry in m_bg is a drawable
 * resource id that serves twice: it is the tile's background, and initData uses it as the key that
 * decides what goes into the tile's content area. The name-label tile gets an image chosen from
 * the player's grade name. The other known tiles show a PlayerInfo number drawn by
 * AppTools.setNumberToImage. The user and player data are set once in the constructor and read on
 * every getView.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class SpaceHomeGalleryAdapter extends BaseAdapter {

    LayoutInflater m_inflater;

    /**
     * The order of ids here is the order of tiles. An id with no case in initData yields a tile
     * with only its background.
     */
    ArrayList<Integer> m_bg; //显示gallery效果的背景图数据

    AsyncLoadImage m_load;

    int m_res;

    Context m_context;

    UserInfo m_userInfo; //用户基本信息

    PlayerInfo m_playerInfo; //用户模块信息

    public SpaceHomeGalleryAdapter(Context context, int res, ArrayList<Integer> bg, UserInfo userInfo,
            PlayerInfo playerInfo) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
        setBg(bg);
        setUserInfo(userInfo);
        setPlayerInfo(playerInfo);
        m_res = res;
    }

    private void setBg(ArrayList<Integer> bg) {
        // A null list becomes empty, so the gallery simply shows no tiles.
        if (bg == null) {
            m_bg = new ArrayList<Integer>();
        } else {
            m_bg = bg;
        }
    }

    private void setUserInfo(UserInfo userInfo) {
        // A null argument leaves m_userInfo unset, because no fallback is assigned.
        if (null != userInfo) {
            m_userInfo = userInfo;
        }
    }

    private void setPlayerInfo(PlayerInfo playerInfo) {
        // A null argument leaves m_playerInfo null, but initData reads it for every known tile id
        // except the default case. Any m_bg holding those ids therefore needs a PlayerInfo.
        if (null != playerInfo) {
            m_playerInfo = playerInfo;
        }
    }

    @Override
    public int getCount() {
        return m_bg.size();
    }

    @Override
    public Object getItem(int position) {
        return m_bg.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = m_inflater.inflate(m_res, null);
        }
        // The boxed id is unboxed once here, then used both to paint the background and to choose
        // the content.
        int gallerybg = m_bg.get(position);
        CommonUI.setViewBackground(convertView, R.id.iv_space_galley_item_bg, gallerybg);
        initData(convertView,m_context,gallerybg);
        return convertView;
    }

    private void initData(View convertView,Context context,int gallerybg) {
        LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.layout_space_galley_item_content);
        // A recycled view still holds the children of the tile it showed before. Clearing first
        // keeps old labels or digits from piling up next to new ones.
        linear.removeAllViews();
        switch (gallerybg) {
        case R.drawable.zone_label_name:
            ImageView imageview = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageview.setLayoutParams(lp);

            String gradename = m_playerInfo.m_grade_name;
            // The student label is the default, so a null or unrecognised grade name still shows
            // an image. The first branch only restates that default.
            int gardebg = R.drawable.zone_label_student;
            if ("学徒歌手".equals(gradename)) {
                gardebg = R.drawable.zone_label_student;
            } else if ("流浪歌手".equals(gradename)) {
                gardebg = R.drawable.zone_label_vagrancy;
            } else if ("闪亮新秀".equals(gradename)) {
                gardebg = R.drawable.zone_label_star;
            } else if ("人气偶像".equals(gradename)) {
                gardebg = R.drawable.zone_label_idol;
            } else if ("酒吧歌手".equals(gradename)) {
                gardebg = R.drawable.zone_label_bar;
            } else if ("超级明星".equals(gradename)) {
                gardebg = R.drawable.zone_label_super;
            } else if ("传奇巨星".equals(gradename)) {
                gardebg = R.drawable.zone_label_legend;
            }
            imageview.setBackgroundResource(gardebg);
            linear.addView(imageview);
            break;
        case R.drawable.zone_label_exp:
            // Each number tile reads the PlayerInfo field that matches its background id: exp
            // value, ranking, or k money.
            AppTools.setNumberToImage(m_context, linear, m_playerInfo.m_exp_val);
            break;
        case R.drawable.zone_label_ranking:
            AppTools.setNumberToImage(m_context, linear, m_playerInfo.m_ranking);
            break;
        case R.drawable.zone_label_kbi:
            AppTools.setNumberToImage(m_context, linear, m_playerInfo.m_k_money);
            break;
        // The zone_option_photo and zone_option_flower tiles both read m_follow_count.
        case R.drawable.zone_option_photo:
            AppTools.setNumberToImage(m_context, linear, m_playerInfo.m_follow_count);
            break;
        case R.drawable.zone_option_play:
            AppTools.setNumberToImage(m_context, linear, m_playerInfo.m_listen_count);
            break;
        case R.drawable.zone_option_flower:
            AppTools.setNumberToImage(m_context, linear, m_playerInfo.m_follow_count);
            break;
        // Unknown ids leave the content area empty after the clear above.
        default:
            break;
        }
    }

}
