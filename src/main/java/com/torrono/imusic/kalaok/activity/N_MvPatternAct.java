/*
 * Shows a menu of four singer categories. Each one opens N_MvSingerActivity with a "type" extra of
 * all, male, female or group, and the menu button goes back.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

/**
 * @说明 界面，，,模式选择界面
 */
public class N_MvPatternAct extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set in onCreate and cleared on the first resume, so setup runs once.
	 */
	boolean m_isFristCreate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_mv_pattern);
		
		m_isFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Global control is hidden on every resume.
		Home.hideGlobalControl();
		if(m_isFristCreate){
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void initData() {
	}
	
	protected void initView() {
		// This activity is registered as Home's global view listener.
		Home.setGlobalViewListener(this);
	}
	
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.layout_all, this);
		CommonUI.setViewOnClick(this, R.id.layout_male, this);
		CommonUI.setViewOnClick(this, R.id.layout_female, this);
		CommonUI.setViewOnClick(this, R.id.layout_complex, this);
	}
	
	@Override
	public void onClick(View view) {
		// Each category builds a fresh bundle; the "type" strings equal the singer type values
		// that N_Mp3SingerAct compares.
		switch(view.getId()){
		case R.id.iv_menu:
			onBackPressed();
			break;
		case R.id.layout_all:
			{
				Bundle bundle = new Bundle();
				bundle.putString("type", "all");
				Home.getInstance(this).getHomeView().appShowWindow(this, N_MvSingerActivity.class, bundle);
			}
			break;
		case R.id.layout_male:
			{
				Bundle bundle = new Bundle();
				bundle.putString("type", "male");
				Home.getInstance(this).getHomeView().appShowWindow(this, N_MvSingerActivity.class, bundle);
			}
			break;
		case R.id.layout_female:
			{
				Bundle bundle = new Bundle();
				bundle.putString("type", "female");
				Home.getInstance(this).getHomeView().appShowWindow(this, N_MvSingerActivity.class, bundle);
			}
			break;
		case R.id.layout_complex:
			{
				Bundle bundle = new Bundle();
				bundle.putString("type", "group");
				Home.getInstance(this).getHomeView().appShowWindow(this, N_MvSingerActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}
}
