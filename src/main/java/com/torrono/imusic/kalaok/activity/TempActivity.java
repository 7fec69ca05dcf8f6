/*
 * Sends one share through the WX API and then closes. onCreate reads the share fields from the
 * intent extras and a head bitmap from the local image cache. The first onResume calls initShare,
 * and the next onResume, reached on returning from the share screen, calls onBackPressed.
 * m_isFirstCreate is what tells these two resumes apart.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AppShare;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.tools.Home;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class TempActivity extends BaseActivity {

    String m_nickname;
    String m_songname;
    String m_workurl;
    String m_shareContent;
    String m_userlogo;
    Bitmap m_headBitmap;
    /**
     * Set in onCreate and cleared on the first resume, so a recreated activity shares again.
     */
    boolean m_isFirstCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        m_isFirstCreate = true;
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Share on first show; leave when returning from the share screen
        if (m_isFirstCreate) {
            m_isFirstCreate = false;
            initShare();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            m_nickname = bundle.getString("key_share_nickname");
            m_songname = bundle.getString("key_share_songname");
            m_workurl = bundle.getString("key_share_work_url");
            m_userlogo = bundle.getString("key_share_author_logo");
            m_shareContent = bundle.getString("key_share_text_content");
        }

        // For text shares the signed-in user's logo is tried first; a key_share_author_logo extra,
        // when present, replaces it below. Both loads read the cached file at 74 by 74.
        if (null != m_shareContent) {
            UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
            if (null != userInfo && null != userInfo.m_logo) {
                String fullname = AsyncLoadImage.getURLCacheFullFileName(userInfo.m_logo);
                m_headBitmap = AsyncLoadImage.loadLocalBitmap(fullname, 74, 74);
            }
        }

        if (null != m_userlogo) {
            String fullname = AsyncLoadImage.getURLCacheFullFileName(m_userlogo);
            m_headBitmap = AsyncLoadImage.loadLocalBitmap(fullname, 74, 74);
        }

    }

    protected void initShare() {
        AppShare appShare = new AppShare();
        String wxAppID = "YOUR_WX_APP_ID";

        // The API handle is registered through AppShare before any message is sent.
        IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(this, wxAppID);

        appShare.registerAppToWX(this, mWeixinAPI);

        // Falls back to the app's own drawable when no cached logo could be loaded.
        if (m_headBitmap == null) {
            m_headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app);
        }

        // A text share takes precedence; otherwise the song name, nickname and work URL go out as
        // a music share with the head bitmap.
        if (null != m_shareContent) {
            appShare.sendMessageToWxSession(m_shareContent);
        } else {
            appShare.sendMusicToWxSession(m_headBitmap, m_songname, m_nickname, m_workurl);
        }

    }

}
