/*
 * Shows a menu of four singer categories. Each tap opens MvSingerActivity with a "type" extra of
 * "all", "male", "female" or "group". Setup runs once, on the first onResume after onCreate sets
 * the flag. Each resume and pause also reports entry and exit.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

public class MvPatternActivity extends AplicationActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared on the first resume, so the click handlers are bound only once.
     */
    boolean m_isFristCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mv_pattern);
        m_isFristCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Home.getInstance(MvPatternActivity.this).getHomeModel().getReportInformation()
                .access_entry("10046");
        if (m_isFristCreate) {
            m_isFristCreate = false;
            initData();
            initView();
            initListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Home.getInstance(MvPatternActivity.this).getHomeModel().getReportInformation()
                .access_exit("10046");
    }

    /**
     * Nothing to load here; onResume still calls it as part of the same setup order the other MV
     * screens use.
     */
    protected void initData() {

    }

    protected void initView() {

    }

    protected void initListener() {
        // All five ids share this activity as their click listener; onClick tells them apart by
        // id.
        CommonUI.setViewOnClick(this, R.id.app_menu, this);
        CommonUI.setViewOnClick(this, R.id.iv_all, this);
        CommonUI.setViewOnClick(this, R.id.iv_male, this);
        CommonUI.setViewOnClick(this, R.id.iv_female, this);
        CommonUI.setViewOnClick(this, R.id.iv_complex, this);

    }

    @Override
    public void onClick(View v) {
        // Stays null for the back button. Each category tap builds its own bundle.
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.app_menu:
                this.onBackPressed();
                break;
            case R.id.iv_all:
                bundle = new Bundle();
                // The value is read by MvSingerActivity under the key "type".
                bundle.putString("type", "all");
                Home.getInstance(MvPatternActivity.this)
                        .getHomeView()
                        .appShowWindow(this, MvSingerActivity.class,
                                bundle);
                break;
            case R.id.iv_male:
                bundle = new Bundle();
                bundle.putString("type", "male");
                Home.getInstance(MvPatternActivity.this)
                        .getHomeView()
                        .appShowWindow(this, MvSingerActivity.class,
                                bundle);
                break;
            case R.id.iv_female:
                bundle = new Bundle();
                bundle.putString("type", "female");
                Home.getInstance(MvPatternActivity.this)
                        .getHomeView()
                        .appShowWindow(this, MvSingerActivity.class,
                                bundle);
                break;
            // The iv_complex button maps to the "group" type.
            case R.id.iv_complex:
                bundle = new Bundle();
                bundle.putString("type", "group");
                Home.getInstance(MvPatternActivity.this)
                        .getHomeView()
                        .appShowWindow(this, MvSingerActivity.class,
                                bundle);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The shared image loader is cleared before the base class tears down the activity.
        AsyncLoadImage.getAysncLoadImageInstance(this).clear();
        super.onDestroy();
    }
}
