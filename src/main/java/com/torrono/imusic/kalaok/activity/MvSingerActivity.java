/*
 * Lists singers of one category (male, female, group or all), chosen by an intent extra, with an
 * alphabetical index bar and a floating letter overlay. On first resume it shows the category's
 * cached reply text at once, then always requests page 1 from the server. A reply that differs
 * from the cache rebuilds the list and rewrites the cache. Singer images load asynchronously: the
 * scroll state turns adapter loading on and off, and when scrolling stops the visible rows are
 * loaded directly. The overlay view is added to the WindowManager in initOverlay and removed in
 * onDestroy.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_MvSingerAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QuerySingerListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerListResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MvLineInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.LetterListView;

import java.io.IOException;
import java.util.ArrayList;

public class MvSingerActivity extends AplicationActivity implements
		View.OnClickListener,OnHttpPostListener, AsyncLoadImage.CallBack, AbsListView.OnScrollListener {
	
	/**
	 * Intent extra whose value picks the category; a missing extra or any other value falls back
	 * to KEY_MV_SINGER_ALL in initData.
	 */
	public static final String KEY_MV_TYPE = "type";
	public static final String KEY_MV_SINGER_MALE  = "male";			//男歌手		
	public static final String KEY_MV_SINGER_FEMALE  = "female";		//女歌手	
	public static final String KEY_MV_SINGER_COMPLEX = "group";			//乐队组合	
	public static final String KEY_MV_SINGER_ALL     = "all";			//所有歌手

	ListView m_list;
	
	String m_typeKey;
	/**
	 * Holds the cached reply text for the current category, not a path. It is null if reading
	 * failed and is replaced by each new successful reply.
	 */
	String m_fileCache;
	/**
	 * Screen size from onCreate: the width goes to the adapter and the height sizes the letter
	 * bar.
	 */
	int m_displayWidth = 0;
	int m_displayHeight = 0;
	boolean m_isFristCreate = false;
	
	N_MvSingerAdapter m_adapter;
	AsyncLoadImage m_load;
	ArrayList<SingerInfo> m_listData;
	String m_currentType = KEY_MV_SINGER_ALL;
	 /** 当前第一个可见Item的位置 */
    int m_firstVisibleItem;  
    /** 当前页面可见Item个数*/
    int m_visibleItemCount;     
    /**
     * onScroll updates these three only while the list has rows; onScrollStateChanged uses the
     * first two to find the rows needing images.
     */
    int m_totalItemCount;
    
    /** 显示当前字母的TextView */
    TextView m_overlay_text;
    /**隐藏字母浮层的任务*/
	OverlayThread m_overlay_thread;
	/**字母处理句柄*/
	Handler m_handler_overlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mv_singer);
		m_isFristCreate = true;
		
		// Index 0 is taken as the width and index 1 as the height.
		int[] display = CommonTools.getScreenDisplay(this);
		m_displayWidth = display[0];
		m_displayHeight = display[1];
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10049");
		
		// Order matters: initData sets m_fileCache and m_currentType and initView sets m_list, and
		// initSingerDelay needs all three.
		if(m_isFristCreate){
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			initOverlay();
			initSingerDelay();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10049");
	}
	
	@Override
	protected void onDestroy() {
		// The overlay sits directly in the WindowManager, so it is removed here; nulling the field
		// makes a still-pending OverlayThread do nothing.
		if (m_overlay_text != null) {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(m_overlay_text);
			m_overlay_text = null;
		}
		
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		
		super.onDestroy();
	}
	
	protected void initData(){
		
		// 获取大分类的类型
		Bundle b = this.getIntent().getExtras();
		// With no extras, m_typeKey stays null, matches none of the keys and selects "all".
		if (b != null) {
			m_typeKey = b.getString(KEY_MV_TYPE);
		}
		
		if (KEY_MV_SINGER_COMPLEX.equals(m_typeKey)) {
			m_currentType = KEY_MV_SINGER_COMPLEX;
			CommonUI.setTextViewString(this, R.id.tv_title, "乐队组合");
			// A read failure is ignored and leaves m_fileCache null, which initSingerDelay treats
			// as no cache.
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_complex");
			} catch (IOException e) {
			}
		}
		else if (KEY_MV_SINGER_FEMALE.equals(m_typeKey)) {
			m_currentType = KEY_MV_SINGER_FEMALE;
			CommonUI.setTextViewString(this, R.id.tv_title, "女歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_female");
			} catch (IOException e) {
			}
		}
		else if (KEY_MV_SINGER_MALE.equals(m_typeKey)) {
			m_currentType = KEY_MV_SINGER_MALE;
			CommonUI.setTextViewString(this, R.id.tv_title, "男歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_male");
			} catch (IOException e) {
			}
		}
		else{
			m_currentType = KEY_MV_SINGER_ALL;
			CommonUI.setTextViewString(this,R.id.tv_title, "所有歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_all");			
			} catch (IOException e) {
			}
		}
		
		m_load = AsyncLoadImage.getAysncLoadImageInstance(this);

	}
	
	protected void initView() {
		m_list = (ListView) findViewById(R.id.lv_list);
		LetterListView letterListView = (LetterListView) findViewById(R.id.lv_letter);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)letterListView.getLayoutParams();
		// The letter bar gets four fifths of the screen height, e.g. 1280 gives 1024.
		lp.height = m_displayHeight * 4 / 5;
	}
	
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.app_menu, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.app_menu:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	void initOverlay() {
		m_overlay_text = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		m_overlay_text.setVisibility(View.GONE);
		// Wraps content, and is neither touchable nor focusable, so touches pass through to the
		// activity beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		try{
			// If adding fails the error is swallowed and the overlay simply never appears.
			wm.addView(m_overlay_text, lp);
		}
		catch(Exception e){
			
		}
		m_handler_overlay = new Handler();
		m_overlay_thread = new OverlayThread();
		LetterListView letterListView = (LetterListView) findViewById(R.id.lv_letter);
		if(letterListView != null){
			letterListView.setOnTouchingLetterChangedListener(new OnLetterListViewListener());
		}
	}
	
	class OnLetterListViewListener implements LetterListView.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(final String s) {
			if(m_adapter != null){
				// Position of the first row for the touched letter; a negative result leaves the
				// list and overlay unchanged.
				int position = m_adapter.indexOf(s);
				if (position >= 0) {
					m_list.setSelection(position);
					m_overlay_text.setText(s);
					m_overlay_text.setVisibility(View.VISIBLE);
					// Dropping the pending hide before reposting keeps the overlay up while
					// letters change quickly; it hides only after the delay following the last
					// one.
					m_handler_overlay.removeCallbacks(m_overlay_thread);
					// 延迟1.5秒后执行，让overlay为不可见
					m_handler_overlay.postDelayed(m_overlay_thread, 1500);
				}
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if (m_overlay_text != null) {
				m_overlay_text.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A null list is ignored. Each call builds a fresh adapter, so a server reply fully replaces
	 * the list shown from cache. The adapter is built in a Runnable posted to the list rather than
	 * directly.
	 */
	protected void refreshSingerList(final ArrayList<SingerInfo> list) {
		
		if(list != null){
			m_list.setOnScrollListener(this);
			
			m_list.post(new Runnable() {
				@Override
				public void run() {	
					m_adapter = new N_MvSingerAdapter(MvSingerActivity.this,m_displayWidth,list,MvSingerActivity.this);
					CommonUI.setAdapterViewAdapter(MvSingerActivity.this, R.id.lv_list, m_adapter);
				}
			});
		}
	}
	
	protected void initSingerDelay(){
		// The cached text is parsed and shown first if present, but the server is queried either
		// way.
		if(m_fileCache != null && !"".equals(m_fileCache)){
			QuerySingerListResponsePackage responsePackage = new QuerySingerListResponsePackage();
			int ret = parseSingerList(m_fileCache,responsePackage);
			if(ret == 0 && responsePackage.result == 0){
				refreshSingerList(responsePackage.m_singer_info_list);
			}
		}
		querySingerListFromType(m_currentType);
	}
	
	/**
	 * Only page 1 of 20 rows is requested, and this class sends no later pages.
	 */
	protected void querySingerListFromType(String type){
		QuerySingerListRequestPackage m_requestPackage= new QuerySingerListRequestPackage();
		m_requestPackage.m_format = "mv";
		m_requestPackage.m_page_request = new PageRequest();
		m_requestPackage.m_page_request.m_page_code = 1;
		m_requestPackage.m_page_request.m_page_row = 20;
		m_requestPackage.m_ifPage = 1;
		m_requestPackage.m_spell_key = "";  // 根据大分类类型查询
		m_requestPackage.m_type = type; // 根据大分类类型查询
		m_requestPackage.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		
		CommonUI.showProgressView(this);		
		Home.getInstance(this).getHomeInterface().querySingerList(this, m_requestPackage, this);
	}
	
	/**
	 * Cache text and network replies go through the same parser, so both must be in the same JSON
	 * format.
	 */
	protected int parseSingerList(String content,QuerySingerListResponsePackage responsePackage){
		return JSONParser.parse(content, responsePackage);
	}

	@Override
	public void onHttpRespondContent(int cmd, int code, String result) {
		CommonUI.hideProgressView();
		
		// The progress view is hidden for every response.
		if (cmd== KalaOKProtocol.CMD_SEARCH_SINGER) {
			QuerySingerListResponsePackage responsePackage = new QuerySingerListResponsePackage();
			int ret = parseSingerList(result,responsePackage);
			if(ret == 0 && responsePackage.result == 0){
								
				// A reply identical to the cached text neither rebuilds the list nor rewrites the
				// cache. The cache name follows the same m_typeKey rules as initData.
				if(result != null && result.equals(m_fileCache)){
				}
				else{
					refreshSingerList(responsePackage.m_singer_info_list);
					try {
						if (KEY_MV_SINGER_COMPLEX.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(result, "singer_mv_complex");
						}
						else if (KEY_MV_SINGER_FEMALE.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(result,"singer_mv_female");
						}
						else if (KEY_MV_SINGER_MALE.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(result,"singer_mv_male");
						}
						else{
							AppTools.saveWorksCacheFile(result,"singer_mv_all");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Recorded even if saving failed, so a later identical reply in this session
					// is skipped.
					m_fileCache = result;
				}
			} 
			else {
				// On failure any list already shown, such as the cached one, stays as it is.
				CommonUI.showHintShort(this, "没有获取到歌手列表,请稍后再试");
			}					
		}
	}

	@Override
	public void onException(int cmd, Exception e) {
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(m_adapter != null){
			// Adapter image loading stops while the list scrolls and resumes when it comes to rest,
			// when this loop also loads images for the visible rows itself.
			m_adapter.setLoadImage(scrollState == SCROLL_STATE_IDLE);
		}
		
		// Each visible row is an MvLineInfo covering singers m_startPos up to m_endPos, at most
		// three. Example: start 6, end 8 gives a difference of 2 and loads singer 7, then singer
		// 6.
		if(scrollState == SCROLL_STATE_IDLE){
			if(m_adapter != null){
				for(int i = m_firstVisibleItem; i < m_firstVisibleItem + m_visibleItemCount; ++i){
					MvLineInfo info = m_adapter.getMvLineInfo(i);
					if(info != null){
						int start = info.m_startPos;
						int end = info.m_endPos;
						
						// Rows with no singers are skipped; the first singer loads for any
						// non-empty row, the second and third only when present.
						if(end -start > 0){
							// 第3个
							if(end - start >= 3){
								SingerInfo sinfo = m_adapter.getSingerInfo(start + 2);
								if(sinfo != null){
									// A bitmap returned here is applied at once; onLoaded handles
									// images delivered later. The view is looked up by its
									// SingerInfo tag, so a row recycled for another singer is left
									// alone.
									Bitmap bm = m_load.load(AppTools.getTagImageUrl(sinfo.m_singer_picture, 1), sinfo, 0, 0, this);
									if(bm != null){
										View view1 = m_list.findViewWithTag(sinfo);
										if(view1 != null && view1 instanceof ImageView){
											view1.setVisibility(View.VISIBLE);
											((ImageView)view1).setBackgroundDrawable(new BitmapDrawable(bm));
										}
									}
								}
							}
							// 第2个
							if(end - start >= 2){
								SingerInfo sinfo = m_adapter.getSingerInfo(start + 1);
								if(sinfo != null){
									Bitmap bm = m_load.load(AppTools.getTagImageUrl(sinfo.m_singer_picture, 1), sinfo, 0, 0, this);
									if(bm != null){
										View view1 = m_list.findViewWithTag(sinfo);
										if(view1 != null && view1 instanceof ImageView){
											view1.setVisibility(View.VISIBLE);
											((ImageView)view1).setBackgroundDrawable(new BitmapDrawable(bm));
										}
									}
								}
							}
							// 第1个
							{
								SingerInfo sinfo = m_adapter.getSingerInfo(start);
								if(sinfo != null){
									Bitmap bm = m_load.load(AppTools.getTagImageUrl(sinfo.m_singer_picture, 1), sinfo, 0, 0, this);
									if(bm != null){
										View view1 = m_list.findViewWithTag(sinfo);
										if(view1 != null && view1 instanceof ImageView){
											view1.setVisibility(View.VISIBLE);
											((ImageView)view1).setBackgroundDrawable(new BitmapDrawable(bm));
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Updates from an empty list are ignored, so the last non-empty values remain.
		if (totalItemCount > 0) {
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;
		}
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, Object object) {
		// A null bitmap or key is ignored. If the tagged view has scrolled away, no view matches
		// and the bitmap is not shown.
		if(bitmap != null && object != null){
			View view = m_list.findViewWithTag(object);
			if(view != null && view instanceof ImageView){
				view.setVisibility(View.VISIBLE);
				((ImageView)view).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}
	
}
