/*
 * Fragment that shows a web page under a title bar, with the URI and title taken from the
 * inherited mHoldeBundle under web_uri and web_title. onCreate arms mIsCreate, and the first
 * onActivityCreated afterwards reads the bundle, sets up the WebView and the title, and wires the
 * back icon. The image and HTTP callbacks do nothing.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

/**
 * 用户网页 同时带Title
 *
 */
public class WebTitleAct extends MainFragment implements View.OnClickListener{
	public static final String KEY_WEB_URI   = "web_uri";
	public static final String KEY_WEB_TITLE = "web_title";
	private RelativeLayout mMainLayout;
	private boolean        mIsCreate;
	private String         mURI;
	private String         mTitle;
	
	public WebTitleAct(){
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets onActivityCreated run its setup once per fragment instance, even if
		// onActivityCreated is called again when the view is recreated.
		mIsCreate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated from the host activity mAct with no parent, so the layout root's parameters are
		// not resolved against container.
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.web_title_main, null);
		return mMainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(mIsCreate){
			mIsCreate = false;
			this.initData();
			this.initView();
			this.initListener();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
		
	@Override //全局单击监听器回调方法
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.iv_menu:
				this.onBackPressed();
				break;
			default:break; 
		}
	}
	
	@Override //图片异步下载监听回调方法
	public void onFLoaded(Bitmap bitmap, Object tag) {
		
	}

	@Override //HTTP异步下载监听回调方法
	public void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		
	}

	@Override //HTTP异步下载监听回调方法
	public void onFException(int what, Exception e, Object tag) {
		
	}
	
	private void initData(){
		// With no bundle both fields stay null, and initView skips both the page and the title.
		if(mHoldeBundle !=null){
			mURI   = mHoldeBundle.getString(KEY_WEB_URI);
			mTitle = mHoldeBundle.getString(KEY_WEB_TITLE);
		}
	}
	
	private void initView(){
		//网页控件
		if(!AppTools.isNull(mURI)){
			WebView wv = (WebView)mMainLayout.findViewById(R.id.wb_main);
			WebSettings ws = wv.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.loadUrl(mURI);
		}
		
		//标题
		if(!AppTools.isNull(mTitle)){
			CommonUI.setTextViewString(mMainLayout, R.id.tv_title, mTitle);
		}
	}
	
	private void initListener(){
		// The back icon uses the host activity's menuClickListener, not this fragment's onClick.
		mMainLayout.findViewById(R.id.iv_menu).setOnClickListener(mAct.menuClickListener);
	}

}
