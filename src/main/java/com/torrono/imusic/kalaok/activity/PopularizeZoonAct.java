/*
 * Lists the zones of one contest activity and sends the user into the zone they tap. initData
 * needs a PopularizeInfo extra, finishing otherwise, and requests the zone list. The
 * CMD_POPULARIZE_ZONE reply is parsed into mQPopularizeZoon and shown through a new
 * PopularizeZoonAdapter. A tap checks the zone's activity_make, then chooses by module_type:
 * PopularizeHomeAct, a WebAct with query parameters added to zone_url, or PopularizeChildrenAct.
 * It copies the zone's code and make into the shared PopularizeInfo before launching.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.PopularizeZoonAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryPopularizeZoon;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

import org.apache.http.Header;

/** 赛区界面 */
public class PopularizeZoonAct extends PopularizeMainAct
{
    /**
     * Same key string that PopularizeVoterAct reads its mPopuInfo from.
     */
    public static final String ZOON_EXTRA = "PopularizeInfo";

    /**
     * Null until the first zone reply; later replies parse into the same instance.
     */
    private QueryPopularizeZoon mQPopularizeZoon;

    private PopularizeInfo mPopularizeInfo;
    
    @Override
    protected void initData()
    {
        mPopularizeInfo = (PopularizeInfo) getIntent().getSerializableExtra(
                ZOON_EXTRA);
        if (mPopularizeInfo == null)
        {
            // addTitle checks for null because this path leaves mPopularizeInfo unset.
            finish();
        }
        else
        {
            String userId = Home.getInstance(this).getHomeModel().getUserId();
            Home.getInstance(this).getHomeInterface().queryZoonList(mSelf, userId, 
                    mPopularizeInfo.act_code, mSelf);
            Home.showProgressView(mSelf);
        }
    }
    
    @Override
    protected void addTitle()
    {
        super.addTitle();
        if (mPopularizeInfo != null)
        {
            setTitleName(mPopularizeInfo.act_name, -1);
        }
    }
    
    /**
     * Empty override; the base class's addTop is not called, so no top section is built.
     */
    @Override
    protected void addTop()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void addCentre()
    {
        super.addCentre();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Taps on positions beyond the loaded zone list are ignored.
                if (mQPopularizeZoon != null 
                        && mQPopularizeZoon.m_popularize_zoon_list.size() > position)
                {
                    PopularizeActZoonInfo zoonInfo = mQPopularizeZoon.m_popularize_zoon_list.get(position);
                    // Trimmed and parsed as an int; a value that is not numeric throws
                    // NumberFormatException here.
                    int activityMake = Integer.parseInt(zoonInfo.activity_make.trim());
                    // A make of 0 means the zone has not started, so only a toast is shown.
                    if (activityMake == 0)
                    {
                        Toast.makeText(mSelf, "亲，这个赛区还没有开始哦...", 300).show();
                    }
                    else 
                    {
                        switch (mPopularizeInfo.module_type)
                        {
                        case 1: 
                            
                            // 如果不为空,那么就是跳转到H5界面;在通用赛事的界面中
                            if(zoonInfo.zone_url.trim().equals(""))
                            {
                                // Changes the shared mPopularizeInfo, so each tap overwrites the
                                // zone fields set by the previous one.
                                mPopularizeInfo.zone_code = zoonInfo.zone_code;
                                mPopularizeInfo.zone_make = zoonInfo.activity_make;
                                Intent intent = new Intent(mSelf, PopularizeHomeAct.class );
                                intent.putExtra(ZOON_EXTRA, 
                                        mPopularizeInfo);
                                // The target gets both the activity info and the tapped zone's
                                // info under their separate keys.
                                intent.putExtra(PopularizeVoterAct.POPULARIZE_HOME_EXTRA, 
                                        mQPopularizeZoon.m_popularize_zoon_list.get(position));
                                startActivity(intent);
                            }
                            else 
                            {
                                // 做User_ID等参数的传递
                                Intent intent = new Intent(mSelf, WebAct.class);
                                String url = zoonInfo.zone_url.trim();
                                // An H5 zone opens in WebAct with the user and activity parameters
                                // appended.
                                url = getFullUrl(url, zoonInfo);
                                intent.putExtra("URL", url);
                                startActivity(intent);
                            }
                            break;
                        case 10:
                            mPopularizeInfo.zone_code = zoonInfo.zone_code;
                            mPopularizeInfo.zone_make = zoonInfo.activity_make;
                            // Children-type activities go to PopularizeChildrenAct with the same
                            // two extras as case 1.
                            Intent intent = new Intent(mSelf, PopularizeChildrenAct.class);
                            intent.putExtra(ZOON_EXTRA, 
                                    mPopularizeInfo);
                            intent.putExtra(PopularizeVoterAct.POPULARIZE_HOME_EXTRA, 
                                    mQPopularizeZoon.m_popularize_zoon_list.get(position));
                            startActivity(intent);
                        default:
                            break;
                        }
                    }
                }
            }
            /** 添加参数到Url */
            private String getFullUrl(String url, PopularizeActZoonInfo zoonInfo)
            {
                String userId = Home.getInstance(mSelf).getHomeModel().getUserId();
                String actCode = mPopularizeInfo.act_code ;
                String actName = mPopularizeInfo.act_name;
                String actLogo = mPopularizeInfo.act_logo;
                String zoonCode = zoonInfo.zone_code;
                String actMake = zoonInfo.activity_make;
                // Uses "?" when zone_url has no query yet and "&" when it does; every value is
                // passed through Uri.encode.
                return url + (url.contains("?") ? "&" : "?") + "user_id=" + Uri.encode(userId) 
                        + "&activity_code=" + Uri.encode(actCode) 
                        + "&activity_name="+ Uri.encode(actName) 
                        + "&activity_logo=" + Uri.encode(actLogo)
                        + "&zone_code=" + Uri.encode(zoonCode)
                        + "&activity_make=" + Uri.encode(actMake);
            }
        });
    }

    @Override
    protected void addBottom()
    {
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        
    }

    @Override
    public void onLoaded(Bitmap bitmap, Object tag)
    {
        // Null bitmaps or tags are ignored.
        if (bitmap != null && tag != null)
        {
            View image = mListView.findViewWithTag(tag);
            if (image != null && image instanceof TextView)
            {
                // The image goes in as the background of the TextView carrying the matching tag.
                image.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
    {
        // The base class handles the reply first; only the zone command is handled here.
        super.onHttpRespondContent(what, code, content, headers, tag);
        String msg = "";
        switch (what)
        {
        case KalaOKProtocol.CMD_POPULARIZE_ZONE:
            Home.hideProgressView();
            int ret = parseZoon(content);
            if (ret == 0)
            {
                // An empty zone list shows a toast and leaves the current list as it is.
                if (mQPopularizeZoon.m_popularize_zoon_list.size() > 0)
                {
                    refreshList(mQPopularizeZoon.m_popularize_zoon_list);
                }
                else
                {
                    msg = "活动暂无...";
                    Toast.makeText(mSelf, msg, 200).show();
                }
            }
            break;
        default:
            break;
        }
    }

    private void refreshList(ArrayList<PopularizeActZoonInfo> activity_zone_lists)
    {
        if (mListView != null)
        {
            mListView.setDivider(new ColorDrawable(0xffd2d2d2));
            mListView.setDividerHeight(1);
            // Each successful reply installs a new adapter rather than updating the old one.
            PopularizeZoonAdapter adapter = new PopularizeZoonAdapter(mSelf,
                    activity_zone_lists, mScreenWidth);
            mListView.setAdapter(adapter);
        }
    }
    

    private int parseZoon(String content){

        int ret = -1;
        if (mQPopularizeZoon == null)
        {
            mQPopularizeZoon = new QueryPopularizeZoon();
        }
        ret = JSONParser.parse(content, mQPopularizeZoon);
        // Success needs both a clean parse and a server result of 0; otherwise a not_data toast is
        // shown and -1 returned.
        if (ret == 0 && mQPopularizeZoon.result == 0)
        {
            ret = 0;
        }
        else
        {
            ret = -1;
            Home.showTost(com.torrono.imusic.kalaok.R.string.not_data);
        }
        
        return ret;
    }
    
    @Override
    public void onBackPressed()
    {
        // As in PopularizeVoterAct, a pending push flag is cleared and the Home window shown after
        // closing.
        super.onBackPressed();
        if (JPushReceiver.RECEIVED)
        {
            JPushReceiver.RECEIVED = false;
            Home.getInstance(this).showWindow(this);
            
        }
    }

}
