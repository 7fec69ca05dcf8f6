/*
 * Shows one category of MV singers (male, female, group or all), picked by the "type" intent
 * extra, in a list with an alphabet side bar. On the first resume it reads that category's cached
 * response, shows it if it parses, and then always asks the server for the list. The HTTP callback
 * parses the reply, and only when the text differs from what is already shown does it refresh the
 * list and overwrite the per-category cache file. Touching a letter on the side bar jumps the list
 * to that letter and flashes the letter in a floating window for 1.5 seconds.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_MvSingerAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySingerListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySingerListResponsePackage;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.LetterListView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class N_MvSingerActivity extends BaseActivity implements View.OnClickListener,
		OnHttpResponseListener, AsyncLoadImage.CallBack {

	/**
	 * Each singer key value is both read from the "type" extra and sent to the server as the
	 * request type.
	 */
	public static final String KEY_MV_TYPE = "type";
	public static final String KEY_MV_SINGER_MALE = "male";
	public static final String KEY_MV_SINGER_FEMALE = "female";
	public static final String KEY_MV_SINGER_COMPLEX = "group";
	public static final String KEY_MV_SINGER_ALL = "all";

	private ListView m_list = null;
	private N_MvSingerAdapter m_adapter = null;
	private String m_typeKey = null;
	private String m_currentType = KEY_MV_SINGER_ALL;
	/**
	 * Holds the raw response text last loaded from or saved to the cache, not a path; it is parsed
	 * directly and compared with new server replies.
	 */
	private String m_fileCache = null;
	private boolean m_isFristCreate = false;
	private int m_displayHeight = 0;
	private TextView m_overlay_text = null;
	private Handler m_handler_overlay = null;
	private OverlayThread m_overlay_thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mv_singer);
		// Setup is deferred to the first onResume; the flag makes it run once per instance, not on
		// every return to the screen.
		m_isFristCreate = true;
		m_displayHeight = AppTools.getScreenHeight(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_isFristCreate) {
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			initOverlay();
	            // Must run after initData, which sets m_fileCache and m_currentType, and after
	            // initView, because refreshSingerList posts through m_list.
	            initSingerDelay();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The overlay is removed only if it is attached, since a failed addView in initOverlay
		// leaves it without a parent.
		if (m_overlay_text != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			if (m_overlay_text.getParent() != null) {
				windowManager.removeView(m_overlay_text);
			}
			m_overlay_text = null;
		}
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_typeKey = bundle.getString(KEY_MV_TYPE);
		}
		// A missing bundle, missing extra or unknown value falls through to the "all" branch.
		if (KEY_MV_SINGER_COMPLEX.equals(m_typeKey)) {
			m_currentType = KEY_MV_SINGER_COMPLEX;
			CommonUI.setTextViewString(this, R.id.tv_title, "乐队组合");
			try {
				// If reading the cache throws, m_fileCache stays null and initSingerDelay goes
				// straight to the network query.
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_complex");
			} catch (IOException e) {
			}
		} else if (KEY_MV_SINGER_FEMALE.equals(m_typeKey)) {
			m_currentType = KEY_MV_SINGER_FEMALE;
			CommonUI.setTextViewString(this, R.id.tv_title, "女歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_female");
			} catch (IOException e) {
			}
		} else if (KEY_MV_SINGER_MALE.equals(m_typeKey)) {
			m_currentType = KEY_MV_SINGER_MALE;
			CommonUI.setTextViewString(this, R.id.tv_title, "男歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_male");
			} catch (IOException e) {
			}
		} else {
			m_currentType = KEY_MV_SINGER_ALL;
			CommonUI.setTextViewString(this, R.id.tv_title, "所有歌手");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mv_all");
			} catch (IOException e) {
			}
		}
	}

	protected void initView() {
		m_list = (ListView) findViewById(R.id.lv_list);
		LetterListView letterListView = (LetterListView) findViewById(R.id.lv_letter);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) letterListView
				.getLayoutParams();
		// The letter bar takes four fifths of the screen height, for example 1920 * 4 / 5 = 1536
		// pixels.
		lp.height = m_displayHeight * 4 / 5;
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	void initOverlay() {
		// The letter overlay is a separate application window, not a child of the layout, so it
		// can float over the list.
		m_overlay_text = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		m_overlay_text.setVisibility(View.GONE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(m_overlay_text, lp);
        } catch (Exception e) {}

		m_handler_overlay = new Handler();
		m_overlay_thread = new OverlayThread();
		LetterListView letterListView = (LetterListView) findViewById(R.id.lv_letter);
		if (letterListView != null) {
			letterListView
					.setOnTouchingLetterChangedListener(new OnLetterListViewListener());
		}
	}

	protected void refreshSingerList(final ArrayList<SingerInfo> list) {
		if (list == null) {
			return;
		}
		// Posting to the list runs the adapter swap on the UI thread, whichever thread calls this
		// method.
		m_list.post(new Runnable() {
			@Override
			public void run() {
				// A new adapter is built each time, so a server reply fully replaces the cached
				// list rather than merging with it.
				m_adapter = new N_MvSingerAdapter(N_MvSingerActivity.this, list);
				CommonUI.setAdapterViewAdapter(N_MvSingerActivity.this, R.id.lv_list,
						m_adapter);
			}
		});
	}

	protected void initSingerDelay() {
		// A cache that fails to parse or reports a nonzero result is ignored, and the network
		// query below still runs.
		if (m_fileCache != null && !"".equals(m_fileCache)) {
			QuerySingerListResponsePackage resp = new QuerySingerListResponsePackage();
			int error = parseSingerList(m_fileCache, resp);
			if (error != 0 || resp.result != 0) {
			} else {
				refreshSingerList(resp.m_singer_info_list);
			}
		}
		querySingerListFromType(m_currentType);
	}

	protected void querySingerListFromType(String type) {
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
		req.m_format = "mv";
		req.m_page_request = new PageRequest();
		// Asks for page 1 with 20 rows; no later page is requested here.
		req.m_page_request.m_page_code = 1;
		req.m_page_request.m_page_row = 20;
		req.m_ifPage = 1;
		req.m_spell_key = "";
		req.m_type = type;
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		// The progress view is hidden again in both onHttpRespondContent and onException.
		Home.showProgressView(this);
		Home.getInstance(this).getHomeInterface()
				.querySingerList(this, req, this);
	}

	protected int parseSingerList(String content,
			QuerySingerListResponsePackage resp) {
		// Callers treat a nonzero return as a parse failure and also check resp.result.
		return JSONParser.parse(content, resp);
	}

	/**
	 *==================callback=============================
	 */
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap == null || tag == null) {
			return;
		}
		// Image views are found by tag; if the row has scrolled out of view, no view matches and
		// the bitmap is dropped.
		View child = m_list.findViewWithTag(tag);
		if (child != null && child instanceof ImageView) {
			ImageView pic = (ImageView) child;
			pic.setVisibility(View.VISIBLE);
			pic.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		Home.hideProgressView();
		// Replies for other commands still hide the progress view but are otherwise ignored.
		if (what == KalaOKProtocol.CMD_SEARCH_SINGER) {
			QuerySingerListResponsePackage resp = new QuerySingerListResponsePackage();
			int error = parseSingerList(content, resp);
			if (error != 0 || resp.result != 0) {
				Home.showTost("没有获取到歌手列表,请稍后再试");
			} else {
				// If the reply equals the cached text already on screen, the list is neither
				// rebuilt nor rewritten to disk.
				if (content == null || !content.equals(m_fileCache)) {
					refreshSingerList(resp.m_singer_info_list);
					try {
						// The file name chosen here matches the one initData reads for the same
						// m_typeKey, so the next launch shows this reply first.
						if (KEY_MV_SINGER_COMPLEX.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(content, "singer_mv_complex");
						}else if (KEY_MV_SINGER_FEMALE.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(content, "singer_mv_female");
						}else if (KEY_MV_SINGER_MALE.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(content, "singer_mv_male");
						}else{
							AppTools.saveWorksCacheFile(content, "singer_mv_all");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Updating m_fileCache means a later identical reply is also skipped.
					m_fileCache = content;
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}
	
	class OnLetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (m_adapter != null) {
				// A negative index means no singer starts with that letter, so nothing moves and
				// no overlay is shown.
				int position = m_adapter.indexOf(s);
				if (position >= 0) {
					m_list.setSelection(position);
					m_overlay_text.setText(s);
					m_overlay_text.setVisibility(View.VISIBLE);
					// Cancelling the pending hide before posting it again keeps the overlay
					// visible until 1.5 seconds after the last letter change.
					m_handler_overlay.removeCallbacks(m_overlay_thread);
					m_handler_overlay.postDelayed(m_overlay_thread, 1500);
				}
			}
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// onDestroy nulls m_overlay_text, and a hide posted earlier may still run after that.
			if (m_overlay_text != null)
				m_overlay_text.setVisibility(View.GONE);
		}

	}
}
