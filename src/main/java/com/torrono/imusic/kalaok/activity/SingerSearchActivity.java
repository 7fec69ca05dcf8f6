/*
 * Shows a list of singers, filtered by a singer type passed in the launching intent, lets the user
 * jump to entries by letter or by typed key, and opens a song list for the tapped singer. Setup
 * runs on the first resume: it reads the parameters, adds a floating letter overlay, opens the
 * cache database and loads the singers. Singers come from the database on a worker thread when the
 * home model reports the singer data as newest and the database says singers are ready; otherwise
 * they are requested from the server. A successful server reply is shown at once and then written
 * to the database by a background thread, which also records the access stamp. m_beginTime, reset
 * on each resume, blocks back presses within 2000 ms and item clicks within 500 ms.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.SingerSearchAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryAllMusicSpellBriefResponsePackage;
import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CacheDatabase;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.LetterListView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 歌手搜索界面后台处理类
 */
public class SingerSearchActivity extends AplicationActivity implements OnHttpResponseListener {
	/**
	 * Floating letter bubble added straight to the window manager in initOverlay rather than to
	 * the layout, so onDestroy must remove it.
	 */
	TextView m_overlay_text;
	/**
	 * Handler and runnable that hide the bubble 1500 ms after the last letter touch.
	 */
	Handler m_handler_overlay;
	OverlayThread m_overlay_thread;
	/**
	 * Screen size read in onCreate; only the height is used, to size the letter bar.
	 */
	int m_displayWidth;
	int m_displayHeight;
    /**
     * Time of the latest onResume, used to ignore back presses and item taps that come too soon
     * after the screen appears.
     */
    long m_beginTime;
	/**
	 * Set in onCreate and cleared on the first onResume, so the setup there runs once per instance
	 * and not on every resume.
	 */
	boolean m_isFirstCreate = false;
	/**
	 * Compared case-insensitively with each entry's m_memo; null or "all" keeps every entry.
	 */
	String m_singer_type;
	CacheDatabase m_database;
	/**
	 * Headers and list from the last successful server reply, read later by BulkInsertThread.
	 */
	Header[] m_header;
	ArrayList<MusicSpellBriefInfo> m_lst_data;
	BulkInsertThread m_bulk_insert;
	String m_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singer_search);

		CommonUI.setEditTextChangeListener(this, R.id.edt_search, new OnSearchEditTextWatcher());

		CommonUI.setViewOnClick(this, R.id.btn_search, new OnSearchClickListener());

		// Heavier setup is deferred to the first onResume.
		m_isFirstCreate = true;
		
		int[] display = CommonTools.getScreenDisplay(this);
		m_displayWidth = display[0];
		m_displayHeight = display[1];
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// 行为上报
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10020");
	}

	@Override
	protected void onDestroy() {
		// BulkInsertThread checks m_database and m_lst_data for null before writing, so both are
		// nulled here besides interrupting the thread.
		if (m_database != null) {
			m_database.closeDatabase();
			m_database = null;
		}

		if (m_bulk_insert != null) {
			m_bulk_insert.interrupt();
		}
		m_bulk_insert = null;
		m_lst_data = null;

		if (m_overlay_text != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(m_overlay_text);
			m_overlay_text = null;
		}
		
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 行为上报
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10020");

		if (m_isFirstCreate) {
			m_isFirstCreate = false;

			// Order matters: getParameter supplies the filter and title, and m_database must exist
			// before queryAllSinger asks whether singers are ready.
			getParameter();
			// 字母列表
			initOverlay();

			// 打开数据库
			m_database = new CacheDatabase(this);

			// 初始化歌手列表
			queryAllSinger();

			// 返回按钮
			CommonUI.setViewOnClick(this, R.id.btn_back, new OnBackClickListener());
			
			CommonUI.setTextViewString(this, R.id.tv_page_title, m_title);
			
		}
        // Reset on every resume, so the 2000 ms back-press window restarts each time the screen
        // returns.
        m_beginTime = System.currentTimeMillis();
	}

	void getParameter() {
		// 获取参数
		Bundle bundle = getIntent().getExtras();
		// With extras present, a missing type key gives null, which refreshAllSinger treats like
		// "all".
		if (bundle != null) {
			m_singer_type = bundle.getString("key_singer_type");
			m_title = bundle.getString("key_singer_title");
		} else {
			m_title = getString(R.string.singer_type_all);
			m_singer_type = "all";
		}
	}
	
	@Override
	public void onBackPressed() {		
	       long clickTime = System.currentTimeMillis();
	        // Example: a back press 1500 ms after resume shows the hint and stays; one at 2500 ms
	        // closes the screen. The back button goes through this same check.
	        if (clickTime - m_beginTime < 2000) {
	          CommonUI.showHintShort(this,"正在为您查询数据,请稍后");
	            return;
	        } else {
	            super.onBackPressed();
	        }
	    }
	
	/**
	 * 歌手查询.
	 */
	void queryAllSinger() {
		// 判断是否是最新数据
		boolean l_newest = Home.getInstance(this).getHomeModel().isNewestCommand(HomeConstant.SYNC_ALL_SINGER);

		// 检查是否准备完成
		// 歌手
		boolean l_singer_ready = false;
		if (m_database != null) {
			l_singer_ready = m_database.isSingerReady();
		}

		// Both conditions are needed for the database path; the read runs on a new thread.
		// Otherwise the server reply arrives in onHttpRespondContent as
		// CMD_QUERY_ALL_SINGER_BY_SPELL.
		if (l_newest && l_singer_ready) {
			new Thread(new Runnable() {
				public void run() {
					// 数据库获取
					ArrayList<MusicSpellBriefInfo> lst = m_database.read_music_singer(m_singer_type);
					refreshAllSinger(lst);
				}
			}).start();
		} else {
			// 服务器获取
			Home.getInstance(this).getHomeInterface().postGeneralCommand(KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL,
					Home.getInstance(this).getHomeModel().getUserId(), this);
		}
	}

	/**
	 * 刷新列表数据
	 * 
	 * @param lst
	 */
	void refreshAllSinger(ArrayList<MusicSpellBriefInfo> lst) {
		// Called from a worker thread or the HTTP callback, so the progress bar is hidden through
		// m_refreshHandler (what 0) instead of directly.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		// Example: with type "X", entries whose m_memo is "x" are kept and entries with a null
		// m_memo are dropped. A null list yields an empty adapter.
		final ArrayList<MusicSpellBriefInfo> bref_list = new ArrayList<MusicSpellBriefInfo>();
		if (lst != null) {
			if (m_singer_type == null || "all".equalsIgnoreCase(m_singer_type)) {
				bref_list.addAll(lst);
			} else {
				for (MusicSpellBriefInfo brief : lst) {
					if (brief != null && brief.m_memo != null) {
						if(m_singer_type.equalsIgnoreCase(brief.m_memo)) {
							bref_list.add(brief);
						}
					}
				}
			}
		}

		ListView listView = (ListView) findViewById(R.id.lv_show);
		if (listView != null) {
			// Posting to the list view runs the adapter setup on the UI thread; if the view is not
			// found nothing is shown.
			listView.post(new Runnable() {
				@Override
				public void run() {
					SingerSearchAdapter adapter = new SingerSearchAdapter(SingerSearchActivity.this, bref_list);
					CommonUI.setAdapterViewAdapter(SingerSearchActivity.this, R.id.lv_show, adapter);
					CommonUI.setAdapterViewItemClickListener(SingerSearchActivity.this, R.id.lv_show, new OnSingerItemClickListener());
					
				}
			});
		}
	}

	/**
	 * Created during field initialisation, so it runs on the thread that built the activity. what
	 * 1 shows the bar and any other value hides it; only 0 is sent here.
	 */
	Handler m_refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else {
				pb.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 建立字母列表
	 */
	void initOverlay() {
		m_overlay_text = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		m_overlay_text.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the bubble never takes input from the screen beneath
		// it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(m_overlay_text, lp);
		} catch (Exception e) {
		}
		m_handler_overlay = new Handler();
		m_overlay_thread = new OverlayThread();

		LetterListView letterListView = (LetterListView) findViewById(R.id.lv_letter);
		if (letterListView != null) {
			RelativeLayout.LayoutParams letter_lp = (RelativeLayout.LayoutParams) letterListView.getLayoutParams();
			// Letter bar takes four fifths of the screen height, e.g. 1920 pixels gives 1536.
			letter_lp.height = m_displayHeight * 4 / 5;
			letterListView.setOnTouchingLetterChangedListener(new OnLetterListViewListener());
		}
	}

	/**
	 * A plain Runnable posted on m_handler_overlay, not a separate thread.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if (m_overlay_text != null) {
				m_overlay_text.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onHttpRespondContent(int what, int state, String content, Header[] headers, Object obj) {
		// For this command an empty reply shows a hint but still refreshes, leaving an empty list;
		// nothing is saved to the database.
		if (what == KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL_EX) {
			QueryAllMusicSpellBriefResponsePackage value = new QueryAllMusicSpellBriefResponsePackage();
			JSONParser.parse(content, value);

			if (value.m_spell_brief_list == null || value.m_spell_brief_list.size() == 0) {
				// 返回0
				CommonUI.showThreadHintShort(this, "暂时没有相关记录,请稍后再试");
			}
			refreshAllSinger(value.m_spell_brief_list);
		} else if (what == KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL) {
			QueryAllMusicSpellBriefResponsePackage value = new QueryAllMusicSpellBriefResponsePackage();
			int error = JSONParser.parse(content, value);
			// Only a clean parse with result 0 is shown and saved; any other reply is ignored
			// here.
			if (error == 0 && value.result == 0) {
				// 获取时间戳
				String newest_stamp = HomeConstant.getHeaderCommandText(headers);
				if (newest_stamp != null && newest_stamp.length() > 0) {
					Home.getInstance(this).getHomeModel().updateNewestStamp(newest_stamp);
				}

				// 保存到数据库
				m_header = headers;
				m_lst_data = value.m_spell_brief_list;
				refreshAllSinger(m_lst_data);

				// 后台更新歌手列表
				if (m_bulk_insert != null) {
					m_bulk_insert.interrupt();
				}
				m_bulk_insert = new BulkInsertThread();
				m_bulk_insert.start();
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object obj) {
		// A network failure only shows a hint; the list is left as it is.
		CommonUI.showThreadHintShort(this, getString(R.string.net_error));
	}

	/**
	 * Only when update_music succeeds is the stamp from the saved headers recorded under
	 * SYNC_ALL_SINGER, the same key queryAllSinger checks with isNewestCommand.
	 */
	class BulkInsertThread extends Thread {
		@Override
		public void run() {
			if (m_database != null && m_lst_data != null) {
				if (m_database.update_music(m_lst_data, 1)) {
					int stamp = HomeConstant.getHeaderCommandStamp(SingerSearchActivity.this, HomeConstant.SYNC_ALL_SINGER,
							m_header);
					Home.getInstance(SingerSearchActivity.this).getHomeModel().updateAccessStamp(HomeConstant.SYNC_ALL_SINGER, stamp);
				}
			}
		}
	};

	// 返回键
	class OnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	/**
	 * 左边英文字母列表
	 */
	class OnLetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			ListView listView = (ListView) findViewById(R.id.lv_show);
			SingerSearchAdapter adapter = (SingerSearchAdapter) listView.getAdapter();
			if (adapter != null) {
				int position = 0;
				// "#" jumps to the top; any other letter uses adapter.indexOf, and a negative
				// result leaves the list and bubble unchanged.
				if (!"#".equals(s)) {
					position = adapter.indexOf(s);
				}
				if (position >= 0) {
					listView.setSelection(position);
					m_overlay_text.setText(s);
					m_overlay_text.setVisibility(View.VISIBLE);
					// Removing and reposting restarts the 1500 ms timer, so the bubble stays
					// visible while the user drags across letters.
					m_handler_overlay.removeCallbacks(m_overlay_thread);
					m_handler_overlay.postDelayed(m_overlay_thread, 1500);
				}
			}
		}
	}

	// 歌手列表点击
	class OnSingerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 long clickTime = System.currentTimeMillis();
		        // Taps within 500 ms of resume are ignored.
		        if (clickTime - m_beginTime < 500) {
		            return;
		        }
			SingerSearchAdapter adapter = (SingerSearchAdapter) parent.getAdapter();
			MusicSpellBriefInfo value = adapter.getItem(position);
			if (value != null) {
				// 跳转到歌手查询歌曲列表界面
				Bundle bundle = new Bundle();
				// The song screen gets this activity's name to return to, and the singer's m_name
				// as both the title and the search code.
				bundle.putString("app_class_back", SingerSearchActivity.class.getName());
				bundle.putInt("page_type", SongSearchActivity.PAGE_SINGER);
				// 刷新界面的标题
				String title = value.m_name;
				bundle.putString("title", title);

				// 非用户展示字符串，用来确定搜索
				bundle.putString("code", value.m_name);
				Home.getInstance(SingerSearchActivity.this).getHomeView().appShowWindow(SingerSearchActivity.this, SongSearchActivity.class, bundle);
			}
		}
	}

	/**
	 * 搜索框键盘搜索点击事件
	 */
	class OnSearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String keyString = CommonUI.getEditTextString(SingerSearchActivity.this, R.id.edt_search);
			if (keyString != null && keyString.length() != 0) {
				// The field is cleared before searching; the key is uppercased, e.g. "ab" becomes
				// "AB", then looked up with indexOf, and a miss leaves the list where it is.
				CommonUI.setEditTextString(SingerSearchActivity.this, R.id.edt_search, "");
				keyString = keyString.toUpperCase();
				ListView lstView = (ListView) findViewById(R.id.lv_show);
				SingerSearchAdapter adapter = (SingerSearchAdapter) lstView.getAdapter();
				// 列表数据尚未加载时没有适配器
				if (adapter == null) {
					return;
				}
				int position = adapter.indexOf(keyString);
				if (position >= 0) {
					lstView.setSelection(position);
				}
			}
		}
	}

	/**
	 * 搜索框改变字符监听
	 */
	class OnSearchEditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			View view = findViewById(R.id.btn_search);
			if (view != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Width is reset to wrap content; the button gets its drawable only while the
				// field holds text, and none when it is empty.
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				view.setLayoutParams(params);

				if (s.length() == 0) {
					view.setBackgroundDrawable(null);
				} else {
					view.setBackgroundResource(R.drawable.search_option_button);
				}
			}
		}
	}

}
