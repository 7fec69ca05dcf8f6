/*
 * Lets the user pick a province and then one of its cities, and returns the choice to the caller.
 * A single ListView and adapter serve both levels: mIsProvince chooses whether rows come from
 * mProvinces or mCurCitys, and each switch calls notifyDataSetChanged. Province and city data come
 * from the intent extras when present, otherwise from AddressUtil. The result is sent with
 * RESULT_OK and holds the province and, when one was chosen, the city as strings. Going back in
 * city mode returns to the province list at its saved scroll position.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AddressUtil;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.HashMap;

/**
 * 用户编辑界面  地址选择
 * 
 */
public class UserEditAddressActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The same two keys name the input maps in the starting intent and the chosen strings in the
	 * result.
	 */
	public static final String KEY_ADDRESS_PROVINCE = "key_address_province";
	public static final String KEY_ADDRESS_CITY = "key_address_city";
	
	private LinearLayout           mMainLayout;
	private ListView               mAddressList;
	private AddressUtil            mAddressUtil;
	private UserEditAddressAdapter mAdapter;
	private boolean                mIsProvince  = true;
	/**
	 * Set in onCreate and cleared by the first onResume, so the data, view and listener setup runs
	 * once per instance.
	 */
	private boolean                mIsCraerte   = false;
	/**
	 * The adapter looks rows up with the list position as the key, so a province appears only if
	 * its key equals its row index, e.g. key 0 for the first row.
	 */
	private HashMap<Integer, String>    mProvinces;  //key:省ID 
	/**
	 * Indexed by the clicked province row, in the same way as mProvinces.
	 */
	private HashMap<Integer, String[]>  mProAndCitys;//key:省ID  value:该省的市
	private String[]               mCurCitys;
	private String                 mCurProvince;
	private String                 mCurCity;
	/**
	 * Saved when switching to the cities and restored with setSelectionFromTop when going back.
	 */
	private int                    mFirstPosition;  //省列表的首个可见位置
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_main, null);
    	setContentView(mMainLayout);
		mIsCraerte=true;
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		Home.hideGlobalControl();
		if(mIsCraerte){
			mIsCraerte=false;			
			this.initData();
			this.initView();
			this.initListener();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		release();
	}
	
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle !=null){
			// Unchecked casts: the caller must put HashMaps with these key and value types under
			// the two keys.
			mProvinces   = (HashMap<Integer, String>) bundle.get(KEY_ADDRESS_PROVINCE);
			mProAndCitys = (HashMap<Integer, String[]>) bundle.get(KEY_ADDRESS_CITY);
		}
		//获取省名称列表
		if(mProvinces==null||mProvinces.size()==0){
			mAddressUtil = AddressUtil.getInstance();
			mProvinces   = mAddressUtil.getChinaProvinces();	
		}
		
	}
	
	private void initView(){
		this.initAddressList();
		
		if(mMainLayout !=null){
			// LinearLayout.addView appends the list after the children already in custom_main.
			mMainLayout.addView(mAddressList);
		}
		
		CommonUI.setTextViewString(mMainLayout, R.id.tv_title, "请选择地区");
	}
	
	private void initListener(){
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}
	
	private void release(){

	}

	@Override //全局单击监听器回调方法
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.iv_menu:{ //返回
				// Same two-level back behaviour as the back key in onKeyDown.
				if(mIsProvince){
					onBackPressed();
				}else{
					mIsProvince = true;
					if(mAdapter !=null){
						mAdapter.notifyDataSetChanged();
						if(mAddressList !=null){
							mAddressList.setSelectionFromTop(mFirstPosition, 0);
						}
					}
				}
			}break;
							
			default:break; 
		}
	}
	
	@Override //全局按键按下监听器
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always reported as handled; other keys go to the superclass.
		boolean isHandled = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mIsProvince){
				onBackPressed();
			}else{
				mIsProvince = true;
				if(mAdapter !=null){
					mAdapter.notifyDataSetChanged();
					if(mAddressList !=null){
						mAddressList.setSelectionFromTop(mFirstPosition, 0);
					}
				}
			}
		}else {//提交给系统处理
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	/*********************************************************************************************
	 *																							 *
	 * 内部函数                                                                                   *
	 *                                                                                           *
	 *********************************************************************************************/
	
	/**
	 * 初始话地址选择列表控件
	 */	
	private void initAddressList(){
		if(mAddressList ==null){
			mAddressList = new ListView(this);
			// Transparent cache colour hint and no divider between rows.
			mAddressList.setCacheColorHint(Color.TRANSPARENT);
			mAddressList.setDivider(null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			mAddressList.setLayoutParams(lp);
			
			if(mAdapter == null){
				mAdapter = new UserEditAddressAdapter();
			}
			mAddressList.setAdapter(mAdapter);
			mAddressList.setOnItemClickListener(mAddressItemClickListener);
		}
	}
	
	//列表Item监听器
	private AdapterView.OnItemClickListener mAddressItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In province mode the clicked position picks the cities, first from mProAndCitys if
			// it holds anything, else from AddressUtil. A null city array ends the screen with the
			// province alone.
			if(mIsProvince){
				String[] citys;
				if(mProAndCitys !=null && mProAndCitys.size()>0){
					citys = mProAndCitys.get(position);
				}else{
					if(mAddressUtil ==null){
						mAddressUtil = AddressUtil.getInstance();
					}
					citys = mAddressUtil.getCitysFromProvince(position);	
				}
				if(mAdapter !=null){
					mCurProvince  = mAdapter.getItem(position);
				}
				if(citys==null){
					finishSelf(mCurProvince, null);
				}else if(mAddressList !=null){
					// The province list's scroll position is stored before the mode flips, then
					// the city list is shown from its top.
					mFirstPosition= mAddressList.getFirstVisiblePosition();
					mCurCitys = citys;
					if(mAdapter!=null){
						mIsProvince   = false;
						mAdapter.notifyDataSetChanged();
						mAddressList.setSelectionFromTop(0, 0);
					}
				}
			}else{
				if(mAdapter !=null){
					mCurCity = mAdapter.getItem(position);
				}
				// A city click ends the screen with both names.
				finishSelf(mCurProvince, mCurCity);
			}
		}
	};
	
	private void finishSelf(String province, String city){
		Intent it = new Intent();
		// Extras are added only for non-null names, so the result may carry no city, or neither
		// name, yet is still RESULT_OK.
		if(province !=null){
			it.putExtra(KEY_ADDRESS_PROVINCE, province);
		}
		if(city !=null){
			it.putExtra(KEY_ADDRESS_CITY, city);
		}
		this.setResult(RESULT_OK, it);
		this.finish();
	}
	
	/**
	 * 地址选择列表适配器
	 */
	private class UserEditAddressAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count follows the current mode; a null source counts as zero rows.
			int n = 0;
			
			if(mIsProvince){
				if(mProvinces==null){
					n=0;
				}else{
					n=mProvinces.size();
				}
			}else{
				if(mCurCitys==null){
					n=0;
				}else{
					n=mCurCitys.length;
				}
			}
			return n;
		}

		@Override
		public String getItem(int position) {
			String s = null;
			
			if(mIsProvince){
				// Positions outside the current source give null.
				if(mProvinces==null ||position>=mProvinces.size()){
					s = null;
				}else{
					s = mProvinces.get(position);
				}
			}else{
				if(mCurCitys==null ||position>=mCurCitys.length){
					s = null;
				}else{
					s = mCurCitys[position];
				}
			}
			
			return s;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView, and the iv_tag icon is visible only in province mode. When
			// getItem gives null, null is returned in place of a view.
			View v = null;
			String s = getItem(position);
			if(s != null){
				if(convertView ==null){
					convertView = LayoutInflater.from(UserEditAddressActivity.this).inflate(R.layout.user_edit_address_item,null);
				}
				v = convertView;
				
				if(mIsProvince){
					CommonUI.setViewVisable(v, R.id.iv_tag, true);
				}else{
					CommonUI.setViewVisable(v, R.id.iv_tag, false);
				}
				
				CommonUI.setTextViewString(v, R.id.tv_address_name, s);
				
			}
			
			
			return v;
		}
		
	};
}
