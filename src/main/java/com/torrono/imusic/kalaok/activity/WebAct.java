/*
 * Full-screen promotion page built on PopularizeMainAct. initData reads the "URL" extra and
 * finishes when it is null or blank, and addCentre fills the centre container with a WebView that
 * loads it with JavaScript on and no cache. The title, top and bottom hooks add nothing.
 */
package com.torrono.imusic.kalaok.activity;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * 宣传活动内容页
 *
 */
public class WebAct extends PopularizeMainAct {

	private String url;


	@Override
	protected void initData() {
		super.initData();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		url = getIntent().getStringExtra("URL");
		if(null == url || url.trim().equals("")){
			this.finish();
		}
	}

	@Override
	protected void addTitle() {
		
	}

	@Override
	protected void addTop(){
		
	}
	
	@Override
	protected void addCentre() {
		WebView webView = new WebView(mSelf);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);
		
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		mCentreContainer.addView(webView);
		webView.loadUrl(url);
	}

	@Override
	protected void addBottom() {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		
			case R.id.popularize_title_back:
				// The popularize_title_back button acts like the back key.
				this.onBackPressed();
				break;
				
			default:break; 
		}

	}


}
