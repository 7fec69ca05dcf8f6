/*
 * Shows a web page given by the details_url extra. The title comes from details_title when that is
 * non-blank, and a fixed title image is used otherwise.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrono.imusic.kalaok.service.MusicControllerServices;

/**
 * @Package com.torrono.imusic.kalaok.activity
 * @Class PopularizeDetailsAct.java
 *
 */
public class PopularizeDetailsAct extends PopularizeMainAct{

	private String url;
	private String mTitleName;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		url = intent.getStringExtra("details_url");
		mTitleName = intent.getStringExtra("details_title");
	}
	
	
	@Override
	protected void addBottom() {
	}

	@Override
	protected void addCentre() {
		WebView view = new WebView(mSelf);
		// When the music controller service instance exists, its outside-touch listener is
		// attached to the page.
		MusicControllerServices servcie = MusicControllerServices.getInstance();
		if(servcie != null){
			view.setOnTouchListener(servcie.getOutSideTouch());
		}
		// Without a URL the WebView is never added, and the centre area stays empty.
		if(url !=null ){
			// 不使用缓存加载html
			view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			view.loadUrl(url);
			mCentreContainer.addView(view);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void addTop() {
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		// Blank or whitespace-only titles fall back to the title image.
		if(mTitleName != null && !mTitleName.trim().equals("")){
			setTitleName(mTitleName, -1);
		}else{
			setTitleName(null, R.drawable.popularize_details_title);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
