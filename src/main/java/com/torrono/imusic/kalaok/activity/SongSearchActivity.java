/*
 * Lists karaoke songs for one of three page types taken from the launching intent: a free-text
 * search page, a singer page or a topic page. On each onResume it reopens the song and topic
 * databases, but only when external storage is available. It then reads cached rows for the singer
 * or topic on a worker thread, or starts a thread that syncs the cache file from the server and
 * then reads. Worker threads lock on the activity while touching m_song_db or m_topic_db, because
 * onPause closes and nulls them under the same lock. Results reach the list through refreshSongs,
 * which hides the spinner through a handler and posts a new adapter to the ListView.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.SongSearchAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryAllMusicSpellBriefResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryAllMusicSpellByTopicResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.service.SyncCacheService;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.SongDatabase;
import com.torrono.imusic.kalaok.util.TopicSongDatabase;

import java.util.ArrayList;

import org.apache.http.Header;

public class SongSearchActivity extends AplicationActivity implements OnHttpResponseListener {
	static final int PAGE_SIZE = 20;
	public static final String KEY_TITLE = "title";
	public static final String KEY_CODE = "code";
	public static final String KEY_PAGE_TYPE = "page_type";
	public static final int PAGE_GENERAL = 0;
	public static final int PAGE_SINGER = 1;
	public static final int PAGE_TOPIC = 2;
	/** 页面类型 */
	int m_page_type;
	/** 页面标题 */
	String m_title;
	/** 关键字 */
	String m_code;
	int m_pageCode = -1;

	/**
	 * Set in onCreate so the listeners, hint and title selection are wired only on the first
	 * onResume, not on every return to the page.
	 */
	boolean m_isFirstCreate = false;

	// 后退类名称
	String m_back_class;

	// 准备歌曲数据库
	SongDatabase m_song_db;
	/**
	 * Both databases are guarded by the activity's monitor. They may be null after onPause or when
	 * no external storage is present, and loadSongs creates them lazily.
	 */
	TopicSongDatabase m_topic_db;

	// 加载返回按钮侦听器
	protected OnClickListener m_backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	};

	// 更新页面的Handler
	Handler m_refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 shows the progress bar and any other value hides it. Routing through this
			// handler lets worker threads change the view on the UI thread.
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			if (msg.what == 1) {
				pb.setVisibility(View.VISIBLE);
			} else {
				pb.setVisibility(View.GONE);
			}
		}
	};

	Handler m_refreshViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 == 2 is sent by refreshSongs when the result list is null or empty, and becomes
			// a short no-records hint.
			if (msg.arg1 == 2) {

				CommonUI.showHintShort(SongSearchActivity.this, "暂时没有搜索到相关记录,请稍后再试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_search);

		m_isFirstCreate = true;

	}

	@Override
	protected void onPause() {

		// 释放资源
		super.onPause();
		// Reports leaving the page with the same code that onResume reports on entry.
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10017");

		// Closing under the activity's lock keeps worker threads from reading a database
		// mid-close. Nulling the fields makes later readers skip them or recreate them.
		synchronized (this) {
			if (m_song_db != null) {
				m_song_db.closeDatabase();
				m_song_db = null;
			}

			if (m_topic_db != null) {
				m_topic_db.closeDatabase();
				m_topic_db = null;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10017");

		// 只有初次创建的时候，载入资源
		if (m_isFirstCreate) {
			m_isFirstCreate = false;

			// 文字变化侦听
			CommonUI.setEditTextChangeListener(this, R.id.edt_search, new OnSearchEditTextWatcher());
			// 搜索提示
			CommonUI.setTextViewHintString(this, R.id.edt_search, getString(R.string.search_song_hint));
			// 搜索按钮动作
			CommonUI.setViewOnClick(this, R.id.btn_search, new OnSearchClickListener());
			// 返回按钮动作
			CommonUI.setViewOnClick(this, R.id.btn_back, m_backClickListener);
			// 跑马灯
			View tv = findViewById(R.id.tv_page_title);
			tv.setSelected(true);
		}
		// 获取输入参数
		getParameters();
		if (m_title != null) {
			CommonUI.setTextViewString(this, R.id.tv_page_title, m_title);
		}
		// With no external storage no database is opened here, and loadSongs does nothing, so the
		// list stays unfilled.
		if (!HomeConstant.externalMemoryAvailable()) {
			CommonUI.showHintLong(this, "您没有安装好内存卡,将无法下载歌曲");
		} else {
			// Any database still open is closed before a new instance replaces it, so repeated
			// resumes do not leave old handles open.
			synchronized (this) {
				if (m_song_db != null) {
					m_song_db.closeDatabase();
				}
				if (m_topic_db != null) {
					m_topic_db.closeDatabase();
				}
				m_song_db = new SongDatabase(this);
				m_topic_db = new TopicSongDatabase(this);
			}
		}
		loadingData();
	}

	// 获取输入参数
	void getParameters() {
		Bundle bundle = getIntent().getExtras();
		// With no extras the page is a plain search page with an empty code and back class. The
		// spinner is hidden because nothing loads until the user searches.
		if (bundle == null) {
			m_page_type = PAGE_GENERAL;
			m_title = getString(R.string.search_song_title);
			m_code = "";
			m_back_class = "";
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			pb.setVisibility(View.GONE);
		} else {
			// getInt returns 0 when the key is absent, which falls back to PAGE_GENERAL. Missing
			// strings come back null.
			m_page_type = bundle.getInt(KEY_PAGE_TYPE);
			m_title = bundle.getString(KEY_TITLE);
			m_code = bundle.getString(KEY_CODE);
			// 加载后退按钮的类名称
			m_back_class = bundle.getString("app_class_back");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 按关键字搜索歌曲
	void searchSongs(final String search) {

		// The read runs off the UI thread. A null database, for example after onPause, yields a
		// null list, which refreshSongs reports as no results.
		new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<MusicSpellBriefInfo> lst = null;
				synchronized (SongSearchActivity.this) {
					if (m_song_db != null) {
						lst = m_song_db.read_music_song(search);
					}
				}
				refreshSongs(lst);
			}
		}).start();
	}

	// 加载歌曲数据
	void loadingData() {
		// For the general page a sync may start, but loadSongs returns early, so the list fills
		// only through searchSongs.
		if (m_page_type == PAGE_GENERAL) {
			// 查询所有歌曲数据
			queryGeneralSong("", "all");

		} else {

			if (PAGE_TOPIC == m_page_type) {
				// 查询话题歌曲数据
				queryAllTopicSongCode(m_code);
			} else if (PAGE_SINGER == m_page_type) {
				// 查询歌手歌曲数据
				queryGeneralSong(m_code, "singer");
			}

			// TYPE_NULL keeps the soft keyboard from opening on the fixed-list singer and topic
			// pages.
			EditText edt_search = (EditText) findViewById(R.id.edt_search);
			edt_search.setInputType(InputType.TYPE_NULL);
		}
		// 调节header高度
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.include_top_search);
		// A height of 0 collapses the search header for singer and topic pages, while the general
		// page keeps WRAP_CONTENT.
		int height = 0;
		if (ll != null) {

			if (m_page_type == PAGE_GENERAL) {
				height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) ll.getLayoutParams();
			lp.height = height;
			ll.setLayoutParams(lp);
		}
	}

	void queryAllTopicSongCode(String topic_code) {

		boolean bReady = false;

		if (m_topic_db != null) {
			bReady = m_topic_db.isReady();
		}

		// A ready cache is shown at once. The sync below may still run and call loadSongs again,
		// so the list can be refreshed twice.
		if (bReady) {
			// 直接取得数据库文件
			loadSongs();
		}

		// 最短时间内不可更新数据库
		if (!bReady || !Home.getInstance(this).getHomeModel().isLastCommand("topic")) {
			// The sync runs when the cache is not ready or when isLastCommand("topic") returns
			// false. The stamp is updated only if get_data succeeds, and loadSongs runs either way
			// so the existing cache is still shown.
			CommonUI.showProgressView(this);
			// 更新话题数据
			final Thread th = new Thread() {
				public void run() {
					String url;
					url = KalaOKProtocol.getFullURL(KalaOKProtocol.URI_SY_TOPIC);
					if (SyncCacheService.get_data(url, TopicSongDatabase.getCacheFilename())) {
						Home.getInstance(SongSearchActivity.this).getHomeModel()
								.updateCurStamp("topic");
					}
					loadSongs();
				}
			};
			th.start();
		}

	}

	// 查询歌名或歌手
	void queryGeneralSong(final String spell_key, final String spell_type) {

		boolean bReady = false;

		if (m_song_db != null) {
			bReady = m_song_db.isReady();
		}

		if (bReady) {
			// 载入数据库显示
			loadSongs();
		}

		// 最短时间内不可更新数据库
		if (!bReady || !Home.getInstance(this).getHomeModel().isLastCommand("song")) {
			// 更新歌曲数据
			final Thread th = new Thread() {
				// Same flow as the topic sync but with the "song" stamp and no progress view. On
				// the general page the trailing loadSongs returns without reading.
				public void run() {
					String url;
					url = KalaOKProtocol.getFullURL(KalaOKProtocol.URI_SY_SONG);
					if (SyncCacheService.get_data(url, SongDatabase.getCacheFilename())) {
						Home.getInstance(SongSearchActivity.this).getHomeModel()
								.updateCurStamp("song");
					}
					// 载入数据库显示
					loadSongs();

				}
			};
			th.start();
		}

	}

	/** 重新刷新显示歌曲列表 */
	void refreshSongs(final ArrayList<MusicSpellBriefInfo> lst) {

		// Called from worker threads and the HTTP callback, so every view change goes through a
		// handler or View.post to run on the UI thread.
		Message msg;
		// 取消层
		msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		// 刷新LISTVIEW
		final ListView lv = (ListView) findViewById(R.id.lv_show);

		// Null or empty results still fall through to the adapter rebuild below, alongside the
		// hint.
		if (lst == null || lst.size() == 0) {
			msg = Message.obtain();
			msg.arg1 = 2;
			m_refreshViewHandler.sendMessage(msg);
		}
		if (lv != null) {
			lv.post(new Runnable() {
				@Override
				public void run() {
					// A fresh adapter is built on every refresh, and one OnDownloadClickListener
					// serves all of its download buttons.
					SongSearchAdapter adapter = new SongSearchAdapter(SongSearchActivity.this, lst);
					adapter.setOnDownloadClickListener(new OnDownloadClickListener());
					CommonUI.setAdapterViewAdapter(SongSearchActivity.this, R.id.lv_show, adapter);
				}
			});
		}
	}

	/** 在本地获取歌曲数据 */
	void loadSongs() {
		if (m_page_type == PAGE_GENERAL) {
			// 通用搜索页不从本地预先加载
			return;
		}
		if (HomeConstant.externalMemoryAvailable()) {
			if (PAGE_SINGER == m_page_type) {
				// 取得歌手歌曲数据
				new Thread(new Runnable() {
					@Override
					public void run() {

						ArrayList<MusicSpellBriefInfo> lst;
						synchronized (SongSearchActivity.this) {
							// If onPause already closed and nulled it, a new instance is opened
							// here. onResume later closes it before opening its own.
							if (m_song_db == null) {
								m_song_db = new SongDatabase(SongSearchActivity.this);
							}

							lst = m_song_db.read_music_song_by_singer(m_code);
						}
						refreshSongs(lst);
					}
				}).start();
			} else if (PAGE_TOPIC == m_page_type) {

				// 取得话题歌曲数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<MusicSpellBriefInfo> lst;
						synchronized (SongSearchActivity.this) {
							if (m_topic_db == null) {
								m_topic_db = new TopicSongDatabase(SongSearchActivity.this);
							}

							lst = m_topic_db.read_topic_song(m_code);
						}
						refreshSongs(lst);
					}
				}).start();
			}
		}
	}

	/** 下载歌曲事件 */
	class OnDownloadClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			ListView lv = (ListView) findViewById(R.id.lv_show);
			if (lv != null) {
				if (v != null) {
					if (lv.getAdapter() instanceof SongSearchAdapter) {
						SongSearchAdapter adapter = (SongSearchAdapter) lv.getAdapter();
						// The clicked view's tag must hold the row position as an Integer, and
						// getItem maps it to the song whose id is passed on.
						int position = (Integer) v.getTag();
						MusicSpellBriefInfo info = adapter.getItem(position);

						// 跳出选择界面
						Bundle bundle = new Bundle();
						bundle.putString("media_code", info.m_id);
						Intent intent = new Intent(SongSearchActivity.this, WorksRecordActivity.class);
						intent.putExtras(bundle);
						SongSearchActivity.this.startActivity(intent);
					}
				}
			}
		}

	}

	/** 搜索输入框改变事件 */
	class OnSearchEditTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			View v = findViewById(R.id.btn_search);
			if (v != null) {
				android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) v
						.getLayoutParams();
				// An empty box collapses the search button to zero width. Any text, even one
				// character, restores WRAP_CONTENT.
				lp.width = s.length() == 0 ? 0 : RelativeLayout.LayoutParams.WRAP_CONTENT;
				v.setLayoutParams(lp);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/** 搜索按钮事件 */
	class OnSearchClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String sKeyString = CommonUI.getEditTextString(SongSearchActivity.this, R.id.edt_search);
			// Blank or whitespace-only input is rejected before the box is cleared or the spinner
			// is shown.
			if (sKeyString == null || sKeyString.trim().length() == 0) {
				Toast.makeText(SongSearchActivity.this, "输入不能为空！", 200).show();
				return;
			}

			CommonUI.setEditTextString(SongSearchActivity.this, R.id.edt_search, "");
			// Upper-casing happens after the box is cleared, so typing "abc" searches "ABC" while
			// the field shows empty.
			sKeyString = sKeyString.toUpperCase();
			// 显示转成菊花
			Message msg = Message.obtain();
			msg.what = 1;
			m_refreshHandler.sendMessage(msg);
			// 搜索
			searchSongs(sKeyString);
		}
	}

	/**
	 * http 应答
	 * 
	 * @param rId
	 *            请求ID
	 * @param errorCode
	 *            错误代码
	 * @param decodebuf
	 *            应答内容
	 * @param headers
	 *            应答头
	 */
	@Override
	public void onHttpRespondContent(int rId, int errorCode, String decodebuf, Header[] headers, Object tag) {
		// Every response first hides the spinner, and then the request id selects which package
		// type to parse.
		Message msg;
		// 取消层
		msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		if (rId == KalaOKProtocol.CMD_QUERY_SONG_INFO) {
			// 1.查询歌曲信息
			QuerySongInfoResponsePackage value = new QuerySongInfoResponsePackage();
			errorCode = JSONParser.parse(decodebuf, value);
			if (errorCode == 0 && value.result == 0) {

			} else {
				CommonUI.showThreadHintShort(SongSearchActivity.this, getString(R.string.network_load_fail));

			}
		} else if (rId == KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL_EX) {
			// 2.查询所有歌数据
			QueryAllMusicSpellBriefResponsePackage value = new QueryAllMusicSpellBriefResponsePackage();
			errorCode = JSONParser.parse(decodebuf, value);
			// A parse failure and a nonzero result both end in the same load-failure hint. Only a
			// clean parse with result 0 refreshes the list.
			if (errorCode == 0) {
				if (value.result == 0) {
					refreshSongs(value.m_spell_brief_list);
				} else {
					CommonUI.showThreadHintShort(SongSearchActivity.this, getString(R.string.network_load_fail));
				}
			} else {
				CommonUI.showThreadHintShort(SongSearchActivity.this, getString(R.string.network_load_fail));
			}
		} else if (KalaOKProtocol.CMD_QUERY_ALL_TOPIC_SONG_CODE_EX == rId) {
			// 通过话题编号查询歌曲列表
			QueryAllMusicSpellByTopicResponsePackage value = new QueryAllMusicSpellByTopicResponsePackage();
			errorCode = JSONParser.parse(decodebuf, value);
			// The topic response follows the same rule: only errorCode 0 with result 0 replaces
			// the list.
			if (errorCode == 0) {
				if (value.result == 0) {
					refreshSongs(value.m_spell_brief_list);
				} else {
					CommonUI.showThreadHintShort(SongSearchActivity.this, getString(R.string.network_load_fail));
				}
			} else {
				CommonUI.showThreadHintShort(SongSearchActivity.this, getString(R.string.network_load_fail));
			}

		}

	}

	/**
	 * http 异常
	 * 
	 * @param rId
	 *            请求ID
	 * @param exception
	 *            异常
	 */
	@Override
	public void onException(int rId, Exception exception, Object tag) {
		// 取消层
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		msg = Message.obtain();
		CommonUI.showThreadHintShort(SongSearchActivity.this, getString(R.string.net_error));
	}

	@Override
	protected void onDestroy() {
		// Clears the image loader instance looked up for this context before the activity is
		// destroyed.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

}
