/*
 * Base activity that builds its whole screen in code: a vertical root holding title, top, centre
 * and bottom strips, each filled by an overridable add* hook. onCreate reads the screen size and
 * then runs initData, createView and initAction in that order, so subclass data is loaded before
 * any view exists. Subclasses opt into the global music control through isShowMusicControl. That
 * one flag both attaches the outside-touch listener to the root and list and shows the control on
 * resume, while every pause hides it. Network, image, scroll and click callbacks land here, most
 * with empty defaults for subclasses to override.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.N_CustomPopView;

import java.util.ArrayList;

import org.apache.http.Header;

public class PopularizeMainAct extends BaseActivity implements OnHttpResponseListener, AsyncLoadImage.CallBack , View.OnClickListener , AbsListView.OnScrollListener {

	/**
	 * Set to this activity first thing in onCreate, and used as the Context and listener by every
	 * view-building hook and by inner classes.
	 */
	protected PopularizeMainAct mSelf;
	
	/**
	 * Filled from CommonTools.getScreenDisplay (index 0 width, index 1 height) before initData
	 * runs, so subclasses can read them from initData on.
	 */
	protected int mScreenWidth;
	protected int mScreenHeight;
	
	protected LinearLayout mRootLayout = null;
	protected LinearLayout mTitleLayout = null;
	protected LinearLayout mTopContainer = null;
	protected LinearLayout mCentreContainer = null;
	protected LinearLayout mBottomContainer = null;
	
	protected ListView mListView;
	protected EditText mSearchEdit;
	
	/**
	 * Forwards tab changes from the top bar to the protected onCheckedChanged hook, so subclasses
	 * override a method instead of replacing the listener.
	 */
	private RadioGroup.OnCheckedChangeListener onTitleChanged = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			PopularizeMainAct.this.onCheckedChanged(group , checkedId);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		int[] display = CommonTools.getScreenDisplay(this);
		mScreenWidth = display[0];
		mScreenHeight = display[1];
		
		// initData runs before createView so that add* overrides can use the data it loads; at
		// that point every layout field and mListView is still null.
		initData();
		createView();
		initAction();
	}
	
	protected void initAction() {}

	protected void initData() {}

	private void createView() {
		mRootLayout = new LinearLayout(mSelf);
		
		mTitleLayout = new LinearLayout(mSelf);
		mTopContainer = new LinearLayout(mSelf);
		mCentreContainer = new LinearLayout(mSelf);
		mBottomContainer = new LinearLayout(mSelf);
		
		ViewGroup.LayoutParams vgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mRootLayout.setLayoutParams(vgParams);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		
		mTitleLayout.setLayoutParams(getLLParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		
		mTopContainer.setLayoutParams(getLLParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		// Weight 1 with fill height lets the centre strip take whatever height the three
		// wrap_content strips (weight 0) leave over.
		mCentreContainer.setLayoutParams(getLLParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1));
		mBottomContainer.setLayoutParams(getLLParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		
		mRootLayout.addView(mTitleLayout);
		mRootLayout.addView(mTopContainer);
		mRootLayout.addView(mCentreContainer);
		mRootLayout.addView(mBottomContainer);
		
		mRootLayout.setBackgroundColor(0xFFFAFAFA);
		
		// A clickable root consumes taps that land on its empty areas instead of passing them on.
		mRootLayout.setClickable(true);
		
		// The outside-touch listener is attached only when the subclass opts in and
		// MusicControllerServices.getInstance() returns an instance.
		if(isShowMusicControl())
		{
			MusicControllerServices mMusicControllerServices = MusicControllerServices.getInstance();
			if (mMusicControllerServices != null) {
				mRootLayout.setOnTouchListener(mMusicControllerServices.getOutSideTouch());//外部点击响应，隐藏全局按钮
			}
		}
		
		// The content view is set before the hooks run; the hooks then fill the containers, and
		// the setter helpers find their views by searching those containers.
		setContentView(mRootLayout);
		
		addTitle();
		addTop();
		addCentre();
		addBottom();
	}

	protected void addBottom() {}

	/**
	 * Default does nothing and reports true; subclasses with a bottom strip override it.
	 */
	protected boolean setBottomText(String details) {
		return true;
	}

	protected void addCentre() {
		// Inflated without a parent, so its layout params are set explicitly below; its scroll
		// events go to this activity's onScroll.
		mListView = (ListView) LayoutInflater.from(mSelf).inflate(R.layout.layout_popularize_listview, null);
		mListView.setOnScrollListener(mSelf);
		mListView.setFadingEdgeLength(0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mListView.setLayoutParams(lp);
		mListView.setSelector(R.drawable.n_menu_selector);
		mListView.setDivider(null);
		if (isShowMusicControl()) {
			MusicControllerServices mMusicControllerServices = MusicControllerServices.getInstance();
			if (mMusicControllerServices != null) {
				mListView.setOnTouchListener(mMusicControllerServices.getOutSideTouch());// 隐藏全局按钮
			}
		}
		mListView.setBackgroundColor(Color.WHITE);
		mCentreContainer.addView(mListView);
		
	}

	protected void addTop() {
		
		// Must be added before setTableName, which looks the two radio buttons up inside
		// mTopContainer.
		LinearLayout tables = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.n_hd_titles, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tables.setLayoutParams(params);
        mTopContainer.addView(tables);
        RadioGroup group = (RadioGroup)tables.findViewById(R.id.n_hd_tables);
        group.setOnCheckedChangeListener(onTitleChanged);
        tables.findViewById(R.id.btn_search).setOnClickListener(mSelf);
        mSearchEdit = (EditText) tables.findViewById(R.id.edt_search);
        setTableName("每日一星","历史一星");
        
	}
	
	/**
	 * Requires the default top bar to be in mTopContainer; if an override of addTop adds nothing,
	 * both lookups return null and the setText calls throw.
	 */
	protected void setTableName(String left, String right) {
		
		RadioButton btn_01 = (RadioButton) mTopContainer.findViewById(R.id.tv_options_left);
		RadioButton btn_02 = (RadioButton) mTopContainer.findViewById(R.id.tv_options_right);
		btn_01.setText(left);
		btn_02.setText(right);
		
	}

	protected void onCheckedChanged(RadioGroup group, int checkedId) {}

	protected void addTitle() {

		// The title is added to mTitleLayout before setTitleName and setTitleBtnRight run, because
		// both look their views up there and return false when they are absent.
		LinearLayout title = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_popularize_title, null);
		title.setLayoutParams(getLLParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

		((TextView)title.findViewById(R.id.popularize_title_name)).setFocusable(true);
		((TextView)title.findViewById(R.id.popularize_title_name)).requestFocus();
		
		mTitleLayout.addView(title);
		// -1 leaves the background alone, and the right button starts hidden with its text
		// unchanged.
		setTitleName("活动" , -1);
		setTitleBtnRight(View.GONE, -1);
		title.findViewById(R.id.popularize_title_back).setOnClickListener(mSelf);
	}

	/**
	 * 标题右键属性设置
	 * @param visibility View.VISIBLE,View.INVISIBLE,View.GONE
	 * @param resStr -1为不用更新。其他对应内容
	 * @return successed
	 */
	protected boolean setTitleBtnRight(int visibility,int resStr) {
		// Returns true only when resStr is not -1; with -1 the visibility and listener are still
		// applied but false comes back, as with the GONE, -1 call made from addTitle.
		boolean flag = false;
		if(mTitleLayout == null || mTitleLayout.findViewById(R.id.popularize_title_btn_right) == null){
			return flag;
		}
		TextView btn = (TextView) mTitleLayout.findViewById(R.id.popularize_title_btn_right);
		btn.setVisibility(visibility);
		btn.setOnClickListener(mSelf);
		if(resStr != -1){
			String name = getString(resStr);
			// The tag keeps the resource id of the text that is shown.
			btn.setTag(resStr);
			if(name != null){
				btn.setText(name);
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 标题属性设置
	 * @param titleName 为空时清空标题内容
	 * @param resID -1为不更新背景
	 * @return 找到标题控件时为true
	 */
	protected boolean setTitleName(String titleName,int resID) {
		boolean flag = false;
		if(mTitleLayout == null || mTitleLayout.findViewById(R.id.popularize_title_name) == null){
			return flag;
		}
		TextView titleTv = (TextView) mTitleLayout.findViewById(R.id.popularize_title_name);
		titleTv.setSelected(true);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
		// Text and background are reset first, so every call starts from a blank title.
		// setTitleName("活动", -1) shows text on a transparent background, and an empty name with a
		// drawable id shows only that drawable.
		titleTv.setText("");
		if(titleName == null || titleName.trim().equals("")){
			if(resID == -1){
				titleTv.setBackgroundColor(Color.TRANSPARENT);
			}else{
				titleTv.setBackgroundResource(resID);
			}
		}else{
			titleTv.setText(titleName);
		}
		flag = true;
		return flag;
	}
	
	private LinearLayout.LayoutParams getLLParams(int width, int height, int weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown only for subclasses that opt in; onPause hides it for all of them.
		if (isShowMusicControl()) {
			Home.showGlobalControl();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Home.hideGlobalControl();
	}
	
	/**
	 * 继承类重写，展开后显示或者隐藏全局按钮
	 * @return true 显示全局按钮，默认否
	 */
	protected boolean isShowMusicControl(){
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {}

	@Override
	public void onHttpRespondContent(int action_id, int result, String content, Header[] headers, Object tag) {}

	/**
	 * Any failed request hides the progress view and shows the network-error toast; subclasses
	 * call super and then handle their own action ids.
	 */
	@Override
	public void onException(int action_id, Exception ex, Object tag) {
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}
	
	@Override
	public void onClick(View v) {
		// Only the title back button is handled here; subclasses call super and then check their
		// own ids.
		switch(v.getId()){
		case R.id.popularize_title_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
	 * Shows a login prompt dialog whose two cancel ids just dismiss it. On confirm, the
	 * login_class_go key is written into the caller's bundle, LoginTypeActivity is opened with
	 * that bundle through the home view, and the dialog is dismissed. The bundle must be non-null
	 * by the time confirm is tapped.
	 */
	public void initAppBindingDialog(Context context, final Bundle bundle) {
		final N_CustomPopView dialog = new N_CustomPopView(PopularizeMainAct.this ,R.style.noTitleDialog);
		dialog.setPopType(2);
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:
					dialog.dismiss();
					break;
				case R.id.iv_cancel:
					dialog.dismiss();
					break;
				case R.id.tv_sure:
				     bundle.putString("login_class_go", WorksUploadActivity.class.getName());
				     Home.getInstance(PopularizeMainAct.this.mSelf).getHomeView().appShowWindow(PopularizeMainAct.this.mSelf, LoginTypeActivity.class,bundle);
					 dialog.dismiss();
					 break;
				default:
					break;
				}
			}
		});

		dialog.setTitleString("请先登录");
		ArrayList<String> list = new ArrayList<String>();
		list.add("您需要先登录爱唱K");
		list.add("才能完成当前操作。");
		
		dialog.setHintString(list,1);
		
		dialog.show();
	}
	
	public int getScrollTopHeight(){
		return -1;
	}
}
