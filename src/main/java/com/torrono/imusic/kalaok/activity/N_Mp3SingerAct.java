/*
 * Shows the singer list for MP3 song choice, filtered by a singer type passed in the intent
 * extras. On the first onResume it picks a title and a per-type cache from that type, sets up the
 * views and a floating letter overlay, and shows progress. It then shows the cached list if it
 * parses, and asks the server for page 1. A reply that parses, succeeds and differs from the
 * cached text replaces the adapter and is saved back to the same per-type cache. Touching the
 * letter bar jumps the list and briefly shows the letter in a window overlay. Progress is shown
 * and hidden through m_refreshHandler messages.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_Mp3SingerAdapter;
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

/**
 * @说明 界面，,mp3点歌歌手列表
 */
public class N_Mp3SingerAct extends BaseActivity implements View.OnClickListener, OnHttpResponseListener, AsyncLoadImage.CallBack
{
	/**
	 * Extras key read in initData; its value decides the singer type, the title and the cache
	 * name.
	 */
	public static final String KEY_MP3_TYPE = "type";

	/**
	 * Type values are compared with the extras value and also sent to the server as the request
	 * type.
	 */
	public static final String KEY_MP3_SINGER_ALL = "all";
	public static final String KEY_MP3_SINGER_MALE = "male";
	public static final String KEY_MP3_SINGER_FEMALE = "female";
	public static final String KEY_MP3_SINGER_COMPLEX = "group";

	/**
	 * Screen height in pixels, read once in onCreate; initView sizes the letter bar from it.
	 */
	private int m_displayHeight;

	private ListView m_list;

	private TextView m_overlay_text;
	/**
	 * The handler and the one reused runnable instance let removeCallbacks cancel a pending hide
	 * of the overlay.
	 */
	private Handler m_handler_overlay;
	private OverlayThread m_overlay_thread;

	/**
	 * Stays null until the first list arrives, so the letter listener does nothing before then;
	 * each refresh builds a new adapter.
	 */
	private N_Mp3SingerAdapter m_adapter;
	private String m_currentType = KEY_MP3_SINGER_ALL;

	/**
	 * Raw extras value, null when there are no extras; it selects the cache name both here in
	 * initData and when a reply is saved.
	 */
	private String m_typeKey;

	/**
	 * Cached JSON text for the current type; it is parsed directly in initSingerDelay and replaced
	 * by each newer server body, so later replies are compared against the latest one.
	 */
	private String m_fileCache;

	//初次加载时的刷新
	private boolean m_isFristCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_song_singer);
		// Setup is deferred until the first onResume, so it runs once per instance.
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
			// Progress is shown before the cache is read, so a valid cache hides it at once while
			// the server request is still out.
			showProgress();
			initSingerDelay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The overlay sits in the WindowManager rather than in the layout, so it must be removed
		// from the window here; nulling it makes a late OverlayThread run do nothing.
		if(m_overlay_text!=null){
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(m_overlay_text);
			m_overlay_text = null;
		}
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_typeKey = bundle.getString(KEY_MP3_TYPE);
		}
		// A null or unknown type falls to the last branch (all). An IOException leaves m_fileCache
		// null, and initSingerDelay then skips the cache.
		if (KEY_MP3_SINGER_COMPLEX.equals(m_typeKey)) {
			m_currentType = KEY_MP3_SINGER_COMPLEX;
			CommonUI.setTextViewString(this, R.id.tv_title, "\u4e50\u961f\u7ec4\u5408");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mp3_complex");
			} catch (IOException e) {
			}
		} else if (KEY_MP3_SINGER_FEMALE.equals(m_typeKey)) {
			m_currentType = KEY_MP3_SINGER_FEMALE;
			CommonUI.setTextViewString(this, R.id.tv_title, "\u5973\u6b4c\u624b");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mp3_female");
			} catch (IOException e) {
			}
		} else if (KEY_MP3_SINGER_MALE.equals(m_typeKey)) {
			m_currentType = KEY_MP3_SINGER_MALE;
			CommonUI.setTextViewString(this, R.id.tv_title, "\u7537\u6b4c\u624b");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mp3_male");
			} catch (IOException e) {
			}
		} else {
			m_currentType = KEY_MP3_SINGER_ALL;
			CommonUI.setTextViewString(this, R.id.tv_title, "\u6240\u6709\u6b4c\u624b");
			try {
				m_fileCache = AppTools.getWorksCacheFile("singer_mp3_all");
			} catch (IOException e) {
			}
		}
	}

	protected void initView() {
		m_list = (ListView) findViewById(R.id.lv_list);
		LetterListView letterListView = (LetterListView) findViewById(R.id.lv_letter);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) letterListView.getLayoutParams();
		// The letter bar takes four fifths of the screen height; for example, 1920 px gives 1536
		// px.
		lp.height = m_displayHeight * 4 / 5;
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_menu:
			try{
				onBackPressed();
			}catch(Exception e){
				e.printStackTrace();
			}
				break;
		}
	}

	void initOverlay() {
		// Inflated with no parent and hidden; it is shown only while a letter is being touched.
		m_overlay_text = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		m_overlay_text.setVisibility(View.GONE);
		// The overlay is not touchable and not focusable, so touches and key focus pass to the
		// activity below it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// If addView fails, the failure is ignored and the overlay is never attached, though its
		// text and visibility are still set later.
		try{
			windowManager.addView(m_overlay_text, lp);
		}catch(Exception e){

		}
		m_handler_overlay = new Handler();
		m_overlay_thread = new OverlayThread();
		LetterListView letter = (LetterListView) findViewById(R.id.lv_letter);
		if (letter != null) {
			letter.setOnTouchingLetterChangedListener(new OnLetterListViewListener());
		}
	}

	//根据歌手的列表刷新页面
	protected void refreshSingerList(final ArrayList<SingerInfo> list) {
		// Progress is hidden even when the list is null.
		hideProgress();
		if (list != null) {
			// The adapter swap is posted to the list's queue, so it runs on the UI thread
			// whichever thread delivered the list.
			m_list.post(new Runnable() {
				@Override
				public void run() {
					m_adapter = new N_Mp3SingerAdapter(N_Mp3SingerAct.this, list);
					CommonUI.setAdapterViewAdapter(N_Mp3SingerAct.this, R.id.lv_list, m_adapter);
				}
			});
		}
	}

	/**
	 * 初始化歌手列表
	 */
	protected void initSingerDelay() {
		//加载本地数据
		if (m_fileCache != null && !"".equals(m_fileCache)) {
			// The cache is parsed into a fresh package; it is shown only when both the parse error
			// and the server result code are 0.
			QuerySingerListResponsePackage resp = new QuerySingerListResponsePackage();
			int error = parseSingerList(m_fileCache, resp);
			if (error == 0 && resp.result == 0) {
				refreshSingerList(resp.m_singer_info_list);
			}
		}
		//从服务器更新数据，如果服务器的数据与本地不同，更新界面数据
		querySingerListFromType(m_currentType);
	}

	/**
	 * Always asks for page 1 with 20 rows and an empty spell key; the reply comes back to
	 * onHttpRespondContent because this activity is the listener.
	 */
	protected void querySingerListFromType(String type) {
		QuerySingerListRequestPackage req = new QuerySingerListRequestPackage();
		req.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = 1;
		req.m_page_request.m_page_row = 20;
		req.m_ifPage = 1;
		req.m_spell_key = "";
		req.m_type = type;
		req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
		Home.getInstance(this).getHomeInterface().querySingerList(this, req, this);
	}

	/**
	 * Returns JSONParser's error code, where 0 means parsed; callers also require resp.result to
	 * be 0.
	 */
	protected int parseSingerList(String content, QuerySingerListResponsePackage resp) {
		return JSONParser.parse(content, resp);
	}

	/**
	 * A Runnable posted on m_handler_overlay, not a thread; it hides the letter overlay.
	 */
	private class OverlayThread implements Runnable
    {
        @Override
        public void run() {
        	if (m_overlay_text != null) {
        		m_overlay_text.setVisibility(View.GONE);
        	}
        }
    }

	class OnLetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (m_adapter != null) {
				// A negative index means no row matches the letter; selection and overlay are then
				// left as they are.
				int position = m_adapter.indexOf(s);
				if (position >= 0) {
					m_list.setSelection(position);
					m_overlay_text.setText(s);
					m_overlay_text.setVisibility(View.VISIBLE);
					// The pending hide is cancelled and posted again, so the overlay stays until
					// 1500 ms after the last letter change.
					m_handler_overlay.removeCallbacks(m_overlay_thread);
					m_handler_overlay.postDelayed(m_overlay_thread, 1500);
				}
			}
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		// The bitmap is matched to its ImageView by tag inside the list; if no visible row carries
		// the tag, such as after recycling, the image is dropped.
		if (bitmap != null && tag != null) {
			View v = m_list.findViewWithTag(tag);
			if (v != null && v instanceof ImageView) {
				v.setVisibility(View.VISIBLE);
				((ImageView) v).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header header[], Object tag) {
		hideProgress();
		// Any reply hides the progress bar.
		if (what == KalaOKProtocol.CMD_SEARCH_SINGER) {
			// Replies for other commands are ignored.
			QuerySingerListResponsePackage resp = new QuerySingerListResponsePackage();
			int error = parseSingerList(content, resp);
			if (error == 0 && resp.result == 0) {
				// A body identical to the cached text keeps the current adapter and is not written
				// again.
				if (content == null || !content.equals(m_fileCache)) {
					refreshSingerList(resp.m_singer_info_list);
					try {
						// The cache name is picked from m_typeKey by the same rules as in initData;
						// both places must stay in step or the wrong cache is read back.
						if (KEY_MP3_SINGER_COMPLEX.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(content, "singer_mp3_complex");
						} else if (KEY_MP3_SINGER_FEMALE.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(content, "singer_mp3_female");
						} else if (KEY_MP3_SINGER_MALE.equals(m_typeKey)) {
							AppTools.saveWorksCacheFile(content, "singer_mp3_male");
						} else {
							AppTools.saveWorksCacheFile(content, "singer_mp3_all");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Recorded after saving, so the next identical reply is skipped.
					m_fileCache = content;
				}
			} else {
				// Shown when the parse fails or the server result code is not 0.
				Home.showTost("\u6ca1\u6709\u83b7\u53d6\u5230\u6b4c\u624b\u5217\u8868,\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Any network exception hides progress and shows the network error toast.
		hideProgress();
		Home.showTost(R.string.net_error);
	}

	/**
	 * Created when the activity is constructed on the main thread, so messages run on the UI
	 * thread: 1 shows the bar, 0 hides it and Home's progress view, and 2 shows msg.obj as a
	 * toast.
	 */
	Handler m_refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				pb.setVisibility(View.GONE);
				Home.hideProgressView();
			} else if (msg.what == 2) {
				String desc = (String) msg.obj;
				Home.showTost(desc);
			}
		}
	};

	/**
	 * Goes through the handler, so callers on any thread only queue the visibility change.
	 */
	private void showProgress() {
		Message msg = Message.obtain();
		msg.what = 1;
		m_refreshHandler.sendMessage(msg);

	}

	private void hideProgress() {
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
	}
}
