/*
 * Shows one of three detail pages chosen by a string flag in the launching Intent. "help" and any
 * other non-"about" flag load a server URL into a WebView with caching off, while "about" shows a
 * local layout instead. Setup waits for the first onResume, guarded by m_isFirstCreate, and
 * initData reads the flag before initView uses it. A null flag or missing extras leave the title
 * and content untouched.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.CommonUI;

public class MoreDetailActivity extends BaseActivity
{
	public static final String KEY_MORE_DETAIL_FLAG = "more_detail_flag";
	
	String m_detailFlag;
	
	WebView m_web_view;
	
	/**
	 * Set true in onCreate and cleared on the first onResume, so setup runs once per instance and
	 * later resumes skip it.
	 */
	boolean m_isFirstCreate = false;
	
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.iv_menu: //返回键
					MoreDetailActivity.this.onBackPressed();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_detail);
		
		m_isFirstCreate = true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (m_isFirstCreate)
		{
			m_isFirstCreate = false;
			
			// Order matters: initView branches on m_detailFlag, which only initData fills.
			initData();
			initView();
			initListener();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	protected void initData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			m_detailFlag = bundle.getString(KEY_MORE_DETAIL_FLAG);
		}
	}
	
	protected void initView()
	{
		/** 返回键盘的stop事件监听 */
		View mainLayout = findViewById(R.id.layout_main);
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (service != null)
		{
			// When the music service exists, touches on the page go to its outside-touch listener.
			mainLayout.setOnTouchListener(service.getOutSideTouch());
		}
		
		if (m_detailFlag != null)
		{
			String urlString;
			if ("help".equals(m_detailFlag))
			{
				urlString = KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_HELP_INFO);
				CommonUI.setTextViewString(this, R.id.iv_detail_title, getResources().getString(R.string.n_more_help));
				
				CommonUI.setViewVisable(this, R.id.layout_about, false);
				m_web_view = (WebView) findViewById(R.id.wv_show);
				
				//设置webview缓存类型
				m_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				// With LOAD_NO_CACHE set just above, the page is fetched from the network each
				// time the activity is set up, not from the WebView cache.
				m_web_view.loadUrl(urlString);
			}
			else if ("about".equals(m_detailFlag))
			{
				CommonUI.setTextViewString(this, R.id.iv_detail_title, getResources().getString(R.string.n_more_about));
				
				// The about branch shows the local layout_about block and loads nothing into the
				// WebView.
				CommonUI.setViewVisable(this, R.id.layout_about, true);
			}
			else
			//版权
			{
				urlString = KalaOKProtocol.getCommandURL(KalaOKProtocol.CMD_HELP_COPYRIGHT);
				CommonUI.setTextViewString(this, R.id.iv_detail_title, getResources().getString(
						R.string.n_more_banquan));
				
				CommonUI.setViewVisable(this, R.id.layout_about, false);
				m_web_view = (WebView) findViewById(R.id.wv_show);
				
				//设置webview缓存类型
				m_web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_web_view.loadUrl(urlString);
			}
		}
	}
	
	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_menu, m_allViewOnClickListener);
	}
}
