/*
 * Drives a three-page singing home screen that shares one ListView: recommended songs from a file
 * cache and then the server, downloaded accompaniments from DownLoadManager, and local recordings
 * from RecordListStorage that can be played in the row. m_currentPage picks the page, and
 * refreshCurrentPage resets delete mode, swaps in an empty adapter, sets the header and bottom
 * bar, then builds that page's adapter. Recordings play through one MusicPlayer, and
 * musicPlayHandler re-posts itself every 100 ms while MUSIC_STATUS is PLAY to move the seek bar
 * and time text. Server replies arrive in onHttpRespondContent, which parses song lists into
 * m_songListRsp and posts list updates to the ListView. createView must run before the first
 * onResume, which builds data, views and listeners in that order.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.SingHomeMyDownloadAdapter;
import com.torrono.imusic.kalaok.adapter.SingHomeMyRecordAdapter;
import com.torrono.imusic.kalaok.adapter.SingHomeRecommendAdapter;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.downloadsong.DownLoadManager;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.MusicPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.Header;

/** 
 * 首页DIY唱歌页面新方案
 */
public class SingHomeNewActivity extends MainActivity implements OnHttpResponseListener 
{
	/**
	 * Intent extra read by initData to choose the starting page; its value is one of the three
	 * page constants below.
	 */
	public static final String KEY_INIT_TYPE = "init_type";
	/**
	 * Page indices kept in m_currentPage: 0 recommended songs, 1 downloaded accompaniments, 2
	 * local recordings; every page branch in this class compares against these.
	 */
	public static final int    VALUE_DIANGETAI = 0;
	public static final int    VALUE_BANZHOU = 1;
	public static final int    VALUE_LUYIN = 2;
	
	/**
	 * Screen width and height, in the order CommonTools.getScreenDisplay returns them, set once in
	 * createView.
	 */
	int       m_displayWidth;
	int       m_displayHeight;
	int 	  m_currentPage = 0;
	int       m_pageCode = 1;
	/**
	 * Set by createView and cleared by the first onResume, so data, views and listeners are built
	 * once while later resumes only refresh.
	 */
	boolean   m_isFirstCreate = false;
	/**
	 * True is browse mode, where recording rows play on tap; false is delete mode. The edit
	 * control flips it and refreshCurrentPage sets it back to true.
	 */
	boolean   m_isBrowseStatus = true;
	
	/**
	 * Downloaded songs copied out of DownLoadManager by refreshDownloadInfo; queryOneSong reads it
	 * to skip song info requests for media already present and drops entries with status 5 from
	 * it.
	 */
	ArrayList<SongMediaInfo> 			m_lst_song;  				// 已下载歌曲
	DownLoadManager                     m_downloadManager;   		// 管理歌曲下载
	QuerySongListResponsePackage        m_songListRsp;   			// 点歌台歌单数据集封装
	RecordListStorage                   m_record_storage; 			// 录音列表集封装
	/**
	 * Recordings that have a server works id are added here when deleted; each successful
	 * CMD_DELETE_WORKS reply takes the head with remove(), so replies are matched to units in
	 * queue order.
	 */
	Queue<RecordListStorageUnit>		m_queue_record_delete; 		// 待删除录音队列
	
	ListView        m_songList;									// 歌曲列表
	ImageView	    mBarRightIcon;

	ImageView       m_diangetaiBg;
	ImageView       m_banzouBg;
	ImageView       m_luyinBg;
	
	Animation       m_showAnimation;
	Animation       m_outAnimation;
	
	/**
	 * Polling worker that every 500 ms sends DownLoadManager progress to m_handler_download when
	 * that handler is set.
	 */
	DownloadRefreshRunnable m_dowload_runnable;
	Handler                 m_handler_download;
	
	Button              m_localBanzou;
	Button              m_localUpload;
	RelativeLayout      m_bottomLocalUpload;

	/**
	 * Tick state for musicPlayHandler: PLAY keeps the 100 ms progress loop running and STOP ends
	 * it. MUSIC_STATUS is static, so it is shared by every instance of this activity in the
	 * process.
	 */
	private static final int PLAY = 0x51;
	private static final int STOP = 0x52;
    private static int MUSIC_STATUS = STOP;
    
    /**
     * One player shared by all recording rows; it is created in initData, so playback on the
     * recordings page needs initData to have run.
     */
    private MusicPlayer m_player;  									// 播放器
    /**
     * Widgets of the row being played; rebound by initMyRecordMusicPlayer and by myCallBack, and
     * read by musicPlayHandler and setPlayingTime.
     */
    private SeekBar mSeekBar; 
    private TextView mMusicTime; 
    private ImageView mPlayBtn;
	
	/** 列表项点击监听 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// A row tap on the recordings page first closes any opened row options; only when none
			// is open does it play, and only while m_isBrowseStatus is true.
			if (m_currentPage == VALUE_LUYIN && m_songList != null) 
			{
				if (m_songList.getAdapter() != null && m_songList.getAdapter() instanceof SingHomeMyRecordAdapter) 
				{
					SingHomeMyRecordAdapter adapter = (SingHomeMyRecordAdapter)m_songList.getAdapter();
					if (adapter.getOpenedPosition() != -1) 
					{
						// Passing -1 closes whichever row is open; the tap is used up here and no
						// playback starts.
						adapter.openOrClose(m_songList, -1);
					} 
					else 
					{
						// 删除状态时不能播放
						if (m_isBrowseStatus) 
						{
							playMusic(position);
						}
					}
				}
			}
		}
	};
	
	/** 创建刷新列表 handler */
	protected Handler m_refreshHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// The message content is ignored; any message rebuilds the whole current page, which
			// also leaves delete mode. handlerRefreshCurrentPage sends these.
			SingHomeNewActivity.this.refreshCurrentPage();	
		}
	};
	
	/** 创建点击监听 */
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() 
	{
		// One listener for the three tab icons, the edit control, the two category buttons and the
		// two bottom buttons, chosen by view id. Each tab switch calls playMusic(-1) while the old
		// adapter is still on the list, so a playing recording row is cleared before
		// refreshCurrentPage replaces the adapter.
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.layout_sing_edit:
			{
				// 进入编辑模式
				if (m_currentPage == VALUE_DIANGETAI) 
				{
					// On the song page the edit control opens search instead of switching delete
					// mode.
					Home.getInstance(SingHomeNewActivity.this).getHomeView().appShowWindow(SingHomeNewActivity.this, SongSearchActivity.class);
				} 
				else 
				{
					// On the other two pages the control flips browse and delete mode, pushes the
					// flag into the current adapter and stops playback, since delete mode does not
					// allow playing.
					m_isBrowseStatus = !m_isBrowseStatus;
					refreshDownOrRecStatus();
					playMusic(-1);
				}
			}
				break;
			case R.id.iv_sing_diangetai:
			{
				// 会来到--点歌台
				m_currentPage = VALUE_DIANGETAI;

				// Lazy load of the header animations and bottom bar views; the same null-checked
				// setup appears in each tab branch and in refreshCurrentPage, so whichever runs
				// first does the lookup.
				if (m_showAnimation == null || m_outAnimation == null) 
				{
	                m_showAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_show);
	                m_outAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_hide);
				}

				if (m_bottomLocalUpload == null) 
				{
					m_bottomLocalUpload = (RelativeLayout)findViewById(R.id.layout_sing_bottom);
					m_localBanzou = (Button)findViewById(R.id.btn_local_banzou);
					m_localUpload = (Button)findViewById(R.id.btn_local_upload);
				}

				// The song page hides the bottom bar and plays the hide animation on it.
				m_bottomLocalUpload.setVisibility(View.GONE);
				m_bottomLocalUpload.startAnimation(m_outAnimation);
				
				playMusic(-1);
				refreshCurrentPage();
			}
				break;
			case R.id.iv_sing_banzhou:
			{
				// 会来到--我的伴奏
				m_currentPage = VALUE_BANZHOU;

				if (m_showAnimation == null || m_outAnimation == null) 
				{
	                m_showAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_show);
	                m_outAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_hide);
				}

				if (m_bottomLocalUpload == null) 
				{
					m_bottomLocalUpload = (RelativeLayout)findViewById(R.id.layout_sing_bottom);
					m_localBanzou = (Button)findViewById(R.id.btn_local_banzou);
					m_localUpload = (Button)findViewById(R.id.btn_local_upload);
				}

				// The accompaniment page shows the bar with only the local accompaniment button.
				m_bottomLocalUpload.setVisibility(View.VISIBLE);
				m_localBanzou.setVisibility(View.VISIBLE);
				m_localUpload.setVisibility(View.GONE);
				m_bottomLocalUpload.startAnimation(m_showAnimation);
				
				playMusic(-1);
				refreshCurrentPage();
			}
				break;
			case R.id.iv_sing_luyin:
			{
				// 会来到--我的录音
				m_currentPage = VALUE_LUYIN;

				if (m_showAnimation == null || m_outAnimation == null) 
				{
	                m_showAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_show);
	                m_outAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_hide);
				}

				if (m_bottomLocalUpload == null) 
				{
					m_bottomLocalUpload = (RelativeLayout)findViewById(R.id.layout_sing_bottom);
					m_localBanzou = (Button)findViewById(R.id.btn_local_banzou);
					m_localUpload = (Button)findViewById(R.id.btn_local_upload);
				}

				// The recordings page shows the bar with only the local upload button.
				m_bottomLocalUpload.setVisibility(View.VISIBLE);
				m_localBanzou.setVisibility(View.GONE);
				m_localUpload.setVisibility(View.VISIBLE);
				m_bottomLocalUpload.startAnimation(m_showAnimation);
				
				playMusic(-1);
				refreshCurrentPage();
			}
				break;
			case R.id.iv_classify_song: // 按歌曲分类
			{
				Intent intent = new Intent(SingHomeNewActivity.this, SingClassifyActivity.class);
				Bundle bundle = new Bundle();
				// The two category buttons open the same activity and differ only in the
				// classify_type value put in the extras.
				bundle.putInt("classify_type", SingClassifyActivity.VALUE_CLASSIFY);
				intent.putExtras(bundle);
				startActivity(intent);
			}
				break;
			case R.id.iv_classify_singer: // 按演唱歌手分类
			{
				Intent intent = new Intent(SingHomeNewActivity.this, SingClassifyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("classify_type", SingClassifyActivity.VALUE_SINGER);
				intent.putExtras(bundle);
				startActivity(intent);
			}
				break;
			case R.id.btn_local_upload: // 本地上传
			{
				Home.getInstance(SingHomeNewActivity.this).getHomeView().appShowWindow(SingHomeNewActivity.this, WorkLocalUploadActivity.class);
			}
				break;
			case R.id.btn_local_banzou: // 本地伴奏
			{
				Home.getInstance(SingHomeNewActivity.this).getHomeView().appShowWindow(SingHomeNewActivity.this, SingLocalBanzouActivity.class);
			}
				break;
			default:
				break;
			}
		}
	};

	/** 进度条监听 */
	private SeekBar.OnSeekBarChangeListener seekbarChangedListener = new SeekBar.OnSeekBarChangeListener() 
	{
		// Dragging pauses the player on touch down, seeks on each user move and resumes on
		// release; if the ticker was stopped it is restarted, with removeMessages first so only
		// one 100 ms loop runs.
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			m_player.continuePlay();
			mPlayBtn.setImageResource(R.drawable.my_record_pause);
			if (MUSIC_STATUS == STOP) 
			{
				MUSIC_STATUS = PLAY;
				musicPlayHandler.removeMessages(0);
				musicPlayHandler.sendEmptyMessage(0);
			}
		}
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			m_player.pause();
		}
		public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser) 
		{
			// Only user drags seek the player; progress set by musicPlayHandler arrives with
			// fromUser false and so does not feed back into playback.
			if (fromUser) 
			{
				m_player.seekTo(progress);
			}
		}
	};
	
	// 回调接口
	public interface MyCallBack 
	{
		/**
		 * Varargs callback passed to SingHomeMyRecordAdapter; the implementation below reads only
		 * obj[0], as a row view.
		 */
		public void callback(Object ... obj);
	}
	
	/** 创建回调具体实现 */
	private MyCallBack myCallBack = new MyCallBack() 
	{
		public void callback(Object... obj) 
		{
			// Rebinds the progress widgets to the row view in obj[0], so later ticks update that
			// view; the seek range and position come from the player in milliseconds.
			if (obj != null && obj.length > 0) 
			{
				View view = (View)obj[0];
				mPlayBtn = (ImageView)view.findViewById(R.id.my_record_play);
				mMusicTime = (TextView)view.findViewById(R.id.my_record_time);
				mSeekBar = (SeekBar)view.findViewById(R.id.my_record_seek);
				mSeekBar.setOnSeekBarChangeListener(seekbarChangedListener);
				mSeekBar.setMax(m_player.getDuration());
				mSeekBar.setProgress(m_player.getCurrentTime());
				// 设置播放时间
				setPlayingTime();
				
				view.setOnClickListener(m_allViewOnClickListener);
				mPlayBtn.setOnClickListener(musicPlayClick);

				// STATUS_UNKNOW is treated like playing here, so the row shows the pause icon in
				// both states; musicPlayClick and initMyRecordMusicPlayer use the same pairing.
				if (m_player != null 
						&& (m_player.getStatus() == MusicPlayer.STATUS_UNKNOW || m_player.getStatus() == MusicPlayer.STATUS_PLAYING)) 
				{
					mPlayBtn.setImageResource(R.drawable.my_record_pause);
				} 
				else 
				{
					mPlayBtn.setImageResource(R.drawable.my_record_play);
				}
			}
		}
	};

	/** 创建播放器监听 */
	private View.OnClickListener musicPlayClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Toggles pause and resume of the current recording. Either way one tick is sent:
			// under PLAY it starts the 100 ms loop, under STOP it redraws the time once and
			// removes pending ticks.
			if (m_player != null) 
			{
				// 即将停止播放
				if (m_player.getStatus() == MusicPlayer.STATUS_UNKNOW || m_player.getStatus() == MusicPlayer.STATUS_PLAYING) 
				{
					((ImageView)v).setImageResource(R.drawable.my_record_play);
					MUSIC_STATUS = STOP;
					m_player.pause();
				}
				// 即将开始播放
				else 
				{
					((ImageView)v).setImageResource(R.drawable.my_record_pause);
					MUSIC_STATUS = PLAY;
					m_player.continuePlay();
				}
				musicPlayHandler.sendEmptyMessage(0);
			}
		}
	};
	
	/** 创建播放器更新 handler */
	private Handler musicPlayHandler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{ 
			// Each tick redraws the time text and seek bar and, while MUSIC_STATUS is PLAY, posts
			// the next tick 100 ms later; off the recordings page, or without the record adapter,
			// a tick does nothing and the loop ends. For a 180000 ms track the bar max is 180000
			// and progress moves about 100 per tick.
			if (m_currentPage == VALUE_LUYIN && m_songList != null) 
			{
				if (m_songList.getAdapter() != null && m_songList.getAdapter() instanceof SingHomeMyRecordAdapter) 
				{
					if (mSeekBar != null && mMusicTime != null && m_player != null) 
					{
						setPlayingTime();
						mSeekBar.setMax(m_player.getDuration());
						mSeekBar.setProgress(m_player.getCurrentTime());

						if (MUSIC_STATUS == PLAY) 
						{
							sendEmptyMessageDelayed(0, 100);
						} 
						else if (MUSIC_STATUS == STOP) 
						{
							removeMessages(0);
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void createView()
	{
		// Inflates the page into mWorkspace from the base activity and sets m_isFirstCreate;
		// nothing else is built until onResume.
		super.createView();
		
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(mySelf).inflate(R.layout.activity_sing_home_new, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		mWorkspace.addView(layout);
		
		m_isFirstCreate = true;
		
		int [] display = CommonTools.getScreenDisplay(this);
		m_displayWidth = display[0];
		m_displayHeight = display[1];
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Entry is reported under code 10002 and the activity is registered with Home on every
		// resume.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10002");
		Home.getInstance(this).addHomeActivity(this);
		
		// The first resume builds data, views and listeners in that order, since initView draws
		// the page and that needs the player and delete queue from initData. Later resumes rebuild
		// every page but the song page, so downloads and recordings made elsewhere appear.
		if (m_isFirstCreate)
		{
			m_isFirstCreate = false;
			
			initData();
			initView();
			initListener();
		}
		else
		{
			if (m_currentPage != VALUE_DIANGETAI)
			{
				refreshCurrentPage();
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		// Exit is reported under the same code as entry, and recording playback is stopped before
		// the base pause.
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10002");
		playMusic(-1);
		super.onPause();
	}
	
	@Override 
	protected void onDestroy()
	{
		// Drops queued deletions that have not had a server reply yet, then clears the shared
		// image loader.
		if (m_queue_record_delete != null) 
		{
			m_queue_record_delete.clear();
		}
		m_queue_record_delete = null;
		
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		playMusic(-1);
	}
	
	/**
	 * 初始化数据
	 */
	protected void initData()
	{
		// 获取跳转值
		Bundle bundle = getIntent().getExtras();
		// Without extras m_currentPage keeps its default 0, the song page; a bundle without
		// KEY_INIT_TYPE also yields 0 from getInt.
		if (bundle != null) 
		{
			m_currentPage = bundle.getInt(KEY_INIT_TYPE);
		}
		// 创建待删除录音队列
		m_queue_record_delete = new LinkedList<RecordListStorageUnit>();
		// 创建播放器
		m_player = new MusicPlayer();
		// The player reports to a main-looper handler; on STATUS_STOP it runs playMusic(-1), which
		// clears the playing row and resets its icon when a track ends.
		m_player.setHandler(new Handler(Looper.getMainLooper()) 
		{
            public void handleMessage(Message msg) 
            {
            	// 播放结束
            	if (msg.what == MusicPlayer.STATUS_STOP) 
            	{
            		playMusic(-1);
            	}
            }
        });
	}
	
	/**
	 * 初始化视图
	 */
	protected void initView()
	{
		// The list and the three tab backgrounds are found before the first refresh, because
		// refreshCurrentPage returns at once while any background is null.
		m_songList = (ListView)findViewById(R.id.lv_song);
		m_songList.setOnItemClickListener(itemClick);
		mBarRightIcon = (ImageView)findViewById(R.id.sing_new_bar_icon);
		
		m_diangetaiBg = (ImageView)findViewById(R.id.iv_sing_item_bg_1);
		m_banzouBg = (ImageView)findViewById(R.id.iv_sing_item_bg_2);
		m_luyinBg = (ImageView)findViewById(R.id.iv_sing_item_bg_3);
		
		refreshCurrentPage();
	}
	
	/**
	 * 获得限制空间
	 */
	@Override
	public ArrayList<int []> getRestrictedSpace()
	{
		// Returns the vertical band, measured from below the title bar, taken by the playing
		// recording's controls; null when not on the recordings page, nothing plays, the row is
		// off screen or the controls lie wholly above the bar.
		ArrayList<int []> lstSpace = null;
		if (m_currentPage == VALUE_LUYIN) 
		{
			if (m_songList != null && m_songList.getAdapter() != null) 
			{
				if (m_songList.getAdapter() instanceof SingHomeMyRecordAdapter) 
				{
					SingHomeMyRecordAdapter adapter = (SingHomeMyRecordAdapter)m_songList.getAdapter();
					int index = adapter.getPalyingPos();
					if (index != -1) 
					{
						if (index >= m_songList.getFirstVisiblePosition() && index <= m_songList.getLastVisiblePosition()) 
						{
							RecordListStorageUnit unit = adapter.getItem(index);
							if (unit != null) 
							{
								// Rows are tagged with their local works id, which is how a row
								// view is found from an adapter position.
								View view = m_songList.findViewWithTag(unit.m_local_works_id);
								LinearLayout layout = (LinearLayout)view.findViewById(R.id.my_record_play_layout);
								
								int [] xy = new int[2];
								
								lstSpace = new ArrayList<int[]>();
								layout.getLocationOnScreen(xy);
								// With mBarHeight 100, controls at screen y 80 and height 60 give
								// the band [0, 40]; at y 30 the bottom is 30 - 100 + 60 = -10, so
								// null is returned.
								if (xy[1] - mBarHeight + layout.getHeight() < 0) 
								{
									lstSpace = null;
									return null;
								}
								int [] yy = new int[2];
								yy[0] = Math.max(xy[1] - mBarHeight, 0);
								yy[1] = xy[1] - mBarHeight + layout.getHeight();
								lstSpace.add(yy);
							}
						}
					}
				}
			}
		}
		return lstSpace;
	}
	
	/**
	 * 刷新当前页
	 */
	protected void refreshCurrentPage()
	{
		// Does nothing until initView has found the tab backgrounds, so tab clicks or handler
		// messages before setup have no effect.
		if (m_diangetaiBg == null || m_banzouBg == null || m_luyinBg == null)
		{
			return;
		}
		
		// Each refresh leaves delete mode; m_isBrowseStatus true is the state in which rows can be
		// played.
		m_isBrowseStatus = true;
		// 刷新列表
		if (m_songList != null) 
		{
			// An empty adapter is set first so the old page's rows vanish at once; the song page
			// fills its list later from a posted Runnable, and without this the previous page's
			// rows would stay until then.
			BaseAdapter baseApdater = new BaseAdapter()
			{
				@Override
				public View getView(int position, View convertView,ViewGroup parent) 
				{
					return null;
				}
				@Override
				public long getItemId(int position) 
				{
					return 0;
				}
				@Override
				public Object getItem(int position) 
				{
					return null;
				}
				@Override
				public int getCount() 
				{
					return 0;
				}
			};
			m_songList.setAdapter(baseApdater);
		}
		// 根据不同标记页面，进行相应操作
		if (m_currentPage == VALUE_DIANGETAI)
		{
			// The empty-list warning is hidden on each page here; refreshDownloadInfo and
			// refreshRecordInfo show it again when their lists are empty.
			CommonUI.setViewVisable(SingHomeNewActivity.this, R.id.sing_home_new_warn,false);
			
			m_diangetaiBg.setVisibility(View.VISIBLE);
			m_banzouBg.setVisibility(View.GONE);
			m_luyinBg.setVisibility(View.GONE);
			if (m_showAnimation == null || m_outAnimation == null) 
			{
    			m_showAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_show);
    			m_outAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_hide);
    		}
			
			// Here the lookup reruns when any of the three views is missing, while the tab
			// branches check only the bar.
			if (m_bottomLocalUpload == null || m_localUpload == null || m_localBanzou == null) 
			{
				m_bottomLocalUpload = (RelativeLayout)findViewById(R.id.layout_sing_bottom);
				m_localBanzou = (Button)findViewById(R.id.btn_local_banzou);
				m_localUpload = (Button)findViewById(R.id.btn_local_upload);
			}

			m_bottomLocalUpload.setVisibility(View.GONE);
			m_bottomLocalUpload.startAnimation(m_showAnimation);
			
			mBarRightIcon.setBackgroundResource(R.drawable.record_top_search);
			CommonUI.setViewVisable(this, R.id.layout_sing_classify, true);
			
			// Page 1 of the recommended list; cached content is shown first and the network reply
			// may replace it.
			queryRecommendSong(1);
		}
		else if (m_currentPage == VALUE_BANZHOU)
		{
			CommonUI.setTextViewString(SingHomeNewActivity.this, R.id.sing_home_new_warn, "亲,赶紧去下载您心爱的伴奏吧!");
			CommonUI.setViewVisable(SingHomeNewActivity.this, R.id.sing_home_new_warn,false);
			
			if (m_showAnimation == null || m_outAnimation == null) 
			{
    			m_showAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_show);
    			m_outAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_hide);
			}
			
			if (m_bottomLocalUpload == null || m_localBanzou == null || m_localUpload == null) 
			{
				m_bottomLocalUpload = (RelativeLayout)findViewById(R.id.layout_sing_bottom);
				m_localBanzou = (Button)findViewById(R.id.btn_local_banzou);
				m_localUpload = (Button)findViewById(R.id.btn_local_upload);
			}

			m_bottomLocalUpload.setVisibility(View.VISIBLE);
			m_localBanzou.setVisibility(View.VISIBLE);
			m_localUpload.setVisibility(View.GONE);
			m_bottomLocalUpload.startAnimation(m_showAnimation);
			
			m_diangetaiBg.setVisibility(View.GONE);
			m_banzouBg.setVisibility(View.VISIBLE);
			m_luyinBg.setVisibility(View.GONE);
			
			mBarRightIcon.setBackgroundResource(R.drawable.record_top_edit);
			CommonUI.setViewVisable(this, R.id.layout_sing_classify, false);
			
			refreshDownloadInfo();
		}
		else if (m_currentPage == VALUE_LUYIN)
		{
			CommonUI.setTextViewString(SingHomeNewActivity.this, R.id.sing_home_new_warn, "亲,赶紧去录制属于您的作品吧!");
			CommonUI.setViewVisable(SingHomeNewActivity.this, R.id.sing_home_new_warn,false);
			
			if (m_showAnimation == null || m_outAnimation == null) 
			{
    			m_showAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_show);
    			m_outAnimation = AnimationUtils.loadAnimation(SingHomeNewActivity.this, R.anim.header_edit_hide);
			}
			
			if (m_bottomLocalUpload == null || m_localBanzou == null || m_localUpload == null) 
			{
				m_bottomLocalUpload = (RelativeLayout)findViewById(R.id.layout_sing_bottom);
				m_localBanzou = (Button)findViewById(R.id.btn_local_banzou);
				m_localUpload = (Button)findViewById(R.id.btn_local_upload);
			}
			m_bottomLocalUpload.setVisibility(View.VISIBLE);
			m_localBanzou.setVisibility(View.GONE);
			m_localUpload.setVisibility(View.VISIBLE);
			m_bottomLocalUpload.startAnimation(m_showAnimation);
			
			m_diangetaiBg.setVisibility(View.GONE);
			m_banzouBg.setVisibility(View.GONE);
			m_luyinBg.setVisibility(View.VISIBLE);
			
			mBarRightIcon.setBackgroundResource(R.drawable.record_top_edit);
			CommonUI.setViewVisable(this, R.id.layout_sing_classify, false);
			
			refreshRecordInfo();
		}
	}
	
	/**
	 * 通过 handler 刷新当前页
	 */
	protected void handlerRefreshCurrentPage()
	{
		// Routes a refresh through m_refreshHandler so the rebuild runs on that handler's thread;
		// onHttpRespondContent uses this instead of calling refreshCurrentPage.
		if (m_refreshHandler != null) 
		{
			m_refreshHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 初始化监听器
	 */
	protected void initListener()
	{
		// 返回
		CommonUI.setViewOnClick(this, R.id.iv_app_menu, backClickListener);
		// 点歌台
		CommonUI.setViewOnClick(SingHomeNewActivity.this, R.id.iv_sing_diangetai, m_allViewOnClickListener);
		// 我的伴奏
		CommonUI.setViewOnClick(SingHomeNewActivity.this, R.id.iv_sing_banzhou, m_allViewOnClickListener);
		// 我的录音
		CommonUI.setViewOnClick(SingHomeNewActivity.this, R.id.iv_sing_luyin, m_allViewOnClickListener);
		// 按歌曲
		CommonUI.setViewOnClick(SingHomeNewActivity.this, R.id.iv_classify_song, m_allViewOnClickListener);
		// 歌手
		CommonUI.setViewOnClick(SingHomeNewActivity.this, R.id.iv_classify_singer, m_allViewOnClickListener);
		// 编辑
		CommonUI.setViewOnClick(SingHomeNewActivity.this, R.id.layout_sing_edit, m_allViewOnClickListener);
		// 上传
		CommonUI.setViewOnClick(SingHomeNewActivity.this, R.id.btn_local_upload, m_allViewOnClickListener);
		// 伴奏
		CommonUI.setViewOnClick(SingHomeNewActivity.this, R.id.btn_local_banzou, m_allViewOnClickListener);
	}
	
	/**
	 * 编辑状态
	 */
	protected void refreshDownOrRecStatus()
	{
		// Pushes m_isBrowseStatus into whichever of the two list adapters is set and redraws it;
		// on the song page neither matches and nothing changes.
		ListView listView = (ListView)findViewById(R.id.lv_song);
		if (listView != null) 
		{
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof SingHomeMyRecordAdapter) 
			{
				((SingHomeMyRecordAdapter)adapter).setShowDeleteStatus(m_isBrowseStatus);
				((SingHomeMyRecordAdapter)adapter).notifyDataSetChanged();
			} 
			else if(adapter instanceof SingHomeMyDownloadAdapter) 
			{
				((SingHomeMyDownloadAdapter)adapter).setShowDeleteStatus(m_isBrowseStatus);
				((SingHomeMyDownloadAdapter)adapter).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 刷新录音信息
	 */
	protected void refreshRecordInfo()
	{
		// Builds the recordings page from RecordListStorage with the largest local works id first.
		ListView listView = (ListView)findViewById(R.id.lv_song);
		if (listView != null) 
		{
			if (m_record_storage == null) 
			{
				m_record_storage = new RecordListStorage();
			}
			ArrayList<RecordListStorageUnit> recoderList =  m_record_storage.getData();
			// 按时间戳本地作品id排序
			ArrayList<RecordListStorageUnit> srotRecordList = new ArrayList<RecordListStorageUnit>();
			// 数据不为空
			if (recoderList != null && recoderList.size() > 0) 
			{
				// Selection sort by descending m_local_works_id: each pass finds the largest id,
				// removes it from the storage list and appends it. For ids 3, 9, 5 the passes pick
				// 9, then 5, then 3.
				while (recoderList.size() > 0) 
				{
					RecordListStorageUnit topRecord = recoderList.get(0);
					int k = 0;
					for (int j = 0; j < recoderList.size(); j++) 
					{
						RecordListStorageUnit record =  recoderList.get(j);
						if (record != null && topRecord.m_local_works_id < record.m_local_works_id) 
						{
							topRecord = record;
							k = j;
						}
					}
					recoderList.remove(k);
					srotRecordList.add(topRecord);
				}
			}
			// 数据为空
			else 
			{
				// An empty or null list goes to the adapter as it is, and the empty warning is
				// shown.
				srotRecordList = recoderList;
				// 空数据提醒语句
				CommonUI.setTextViewString(this, R.id.sing_home_new_warn, "亲,赶紧去录制属于您的作品吧!");
				CommonUI.setViewVisable(this, R.id.sing_home_new_warn, true);
			}
			// myCallBack is handed to the adapter; its code rebinds progress widgets from a row
			// view it receives.
			SingHomeMyRecordAdapter adapter = new SingHomeMyRecordAdapter(SingHomeNewActivity.this, srotRecordList,myCallBack);
			adapter.setShowDeleteStatus(m_isBrowseStatus);
			adapter.setOnClickListener(new OnMyRecordItemClickListener());
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * 刷新当前下载信息
	 */
	protected void refreshDownloadInfo()
	{
		// Copies each non-null entry of DownLoadManager's download map into m_lst_song, reusing
		// the list, and shows it; rows follow HashMap iteration order and are not sorted.
		ListView listView = (ListView)findViewById(R.id.lv_song);
		if (listView != null) 
		{
			if (m_downloadManager == null) 
			{
				m_downloadManager = DownLoadManager.getInstance(SingHomeNewActivity.this);
			}
			if (m_downloadManager != null) 
			{
				HashMap<String, SongMediaInfo> hashmapDownloadList = m_downloadManager.getAllDownloadInfo();
				if (hashmapDownloadList != null) 
				{
					if (m_lst_song == null) 
					{
						m_lst_song = new ArrayList<SongMediaInfo>();
					}
					else 
					{
						m_lst_song.clear();
					}
					
					Iterator<SongMediaInfo> it = hashmapDownloadList.values().iterator();
					while (it.hasNext()) 
					{
						SongMediaInfo info = it.next();
						if (info != null) 
						{
							m_lst_song.add(info);
						}
					}
				}
			}
			SingHomeMyDownloadAdapter adapter = new SingHomeMyDownloadAdapter(SingHomeNewActivity.this,m_lst_song);
			adapter.setShowDeleteStatus(m_isBrowseStatus);
			adapter.setOnClickListener(new OnMyDownItemClickListener());
			listView.setAdapter(adapter);
			
			// 空数据提醒语句
			if (m_currentPage != VALUE_DIANGETAI && m_lst_song != null && m_lst_song.size() == 0) 
			{
				CommonUI.setTextViewString(SingHomeNewActivity.this, R.id.sing_home_new_warn, "亲,赶紧去下载您心爱的伴奏吧!");
				CommonUI.setViewVisable(SingHomeNewActivity.this, R.id.sing_home_new_warn, true);
			}
		}
	}
	
	/**
	 * 播放音乐
	 */
	private void playMusic(int index)
	{
		// Index -1 stops playback and clears the playing row; any other index is a tap on that
		// row: start it if nothing plays, stop it if it is the row already playing, otherwise stop
		// the old track and start the new one. Without the record adapter it only stops the
		// player.
		if (m_songList.getAdapter() != null && m_songList.getAdapter() instanceof SingHomeMyRecordAdapter) 
		{
			SingHomeMyRecordAdapter adapter = (SingHomeMyRecordAdapter)m_songList.getAdapter();
			if (adapter == null) 
			{
				return;
			}
			
			if (index == -1) 
			{
				int holdPos = adapter.getPalyingPos();
				if (holdPos != -1) 
				{
					// The row icon is reset only when the row is on screen, since findViewWithTag
					// finds only attached views; off-screen rows take their state from
					// notifyDataSetChanged.
					if (holdPos >= m_songList.getFirstVisiblePosition() && holdPos <= m_songList.getLastVisiblePosition()) 
					{
						RecordListStorageUnit holdUnit = adapter.getItem(holdPos);
						if (holdUnit == null) 
						{
							return;
						}
						View holdView = m_songList.findViewWithTag(holdUnit.m_local_works_id);
						holdView.findViewById(R.id.btn_delete_flag).setBackgroundResource(R.drawable.player_song_play);
					}
					// The playing position is cleared even when the track has already ended, so
					// the row redraws as idle.
					adapter.setPlayingPos(-1);
					// 关闭播放器
					if (m_player.isPlaying()) 
					{
						MUSIC_STATUS = STOP;
						m_player.stop();
					}
				}
				adapter.notifyDataSetChanged();
			}
			else 
			{ 
				RecordListStorageUnit checkUnit = adapter.getItem(index);
				if (checkUnit == null) 
				{
					return;
				}
				
				// The row's view is looked up by its works-id tag so the controls inside it can be
				// bound.
				View view = m_songList.findViewWithTag(checkUnit.m_local_works_id);
				view = view.findViewById(R.id.my_record_play_layout);

				int holdPos = adapter.getPalyingPos();
				// 之前没有播放
				if (holdPos == -1) 
				{
					adapter.setPlayingPos(index);
					// 开启播放器
					m_player.play(checkUnit.m_file_name);
					// 保存与本地音乐播放有关的控件
					initMyRecordMusicPlayer(view);
				} 
				else if (holdPos == index) 
				{
					// A second tap on the row that is playing stops it and leaves no row playing.
					adapter.setPlayingPos(-1);
					// 关闭播放器
					if (m_player.isPlaying()) 
					{
						MUSIC_STATUS = STOP;
						m_player.stop();
					}
				} 
				else 
				{
					adapter.setPlayingPos(index);
					// 关闭播放器
					if (m_player.isPlaying()) 
					{
						MUSIC_STATUS = STOP;
						m_player.stop();
					}
					// 开启播放器
					m_player.play(checkUnit.m_file_name);
					// 保存与本地音乐播放有关的控件
					initMyRecordMusicPlayer(view);
				}
				adapter.notifyDataSetChanged();
			}
		} 
		else  
		{
			if (m_player!=null) 
			{
				if (m_player.isPlaying()) 
				{
					MUSIC_STATUS = STOP;
					m_player.stop();
				}
			}
		}
	}
	
	/**
	 * 初始化播放资源
	 */
	private void initMyRecordMusicPlayer(View layout) 
	{
		// Binds the progress widgets of the given row and, when the player is playing or in
		// STATUS_UNKNOW, starts the 100 ms ticker after removing pending ticks so two loops never
		// overlap.
		if (layout != null) 
		{
			mPlayBtn = (ImageView)layout.findViewById(R.id.my_record_play);
			mMusicTime = (TextView)layout.findViewById(R.id.my_record_time);
			mSeekBar = (SeekBar)layout.findViewById(R.id.my_record_seek);
			mSeekBar.setOnSeekBarChangeListener(seekbarChangedListener);
			mPlayBtn.setOnClickListener(musicPlayClick);

			if (m_player != null && (m_player.getStatus() == MusicPlayer.STATUS_UNKNOW || m_player.getStatus() == MusicPlayer.STATUS_PLAYING)) 
			{
				mPlayBtn.setImageResource(R.drawable.my_record_pause);
				MUSIC_STATUS = PLAY;
				musicPlayHandler.removeMessages(0);
				musicPlayHandler.sendEmptyMessage(0);
			} 
			else 
			{
				MUSIC_STATUS = STOP;
				mPlayBtn.setImageResource(R.drawable.my_record_play);
			}
			layout.setOnClickListener(m_allViewOnClickListener);
		}
	}

	/**
	 * 设定播放时间
	 */
	private void setPlayingTime() 
	{
		// Formats current and total time from milliseconds as mm:ss; 125400 ms gives 02:05.
		// Minutes are not capped at 59, so 3725000 ms shows 62:05.
		int mDuration = m_player.getDuration();
		int mPlayed = m_player.getCurrentTime();
		String palyed = String.format("%02d:%02d",
				mPlayed / 1000 / 60,
				mPlayed / 1000 % 60);
		String duration = String.format("%02d:%02d",
				mDuration / 1000 / 60,
				mDuration / 1000 % 60);
		mMusicTime.setText(String.format("%s/%s", palyed, duration));
	}
	
	protected void entrySingDIY(SongMediaInfo song)
	{
		// Opens the recording screen with only the song's media code, and only while external
		// storage is mounted; a null song is ignored.
		if (song != null) 
		{
			if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) 
			{
				CommonUI.showHintShort(SingHomeNewActivity.this, "您的存储卡还没有准备好");
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("media_code", song.m_media_code);
				Intent intent = new Intent(SingHomeNewActivity.this, WorksRecordActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Binding prompt for accounts that may not upload: the bind button forwards the upload extras
	 * to the login screen with login_class_go set to the upload activity's class name, and both
	 * buttons close the dialog.
	 */
	public void initAppBindingDialog(final Context context, final Bundle bundle) {
		final Dialog m_existDialog = new Dialog(context, R.style.noTitleDialog);
		final RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.activity_app_bunding_dialog, null);

		m_existDialog.setContentView(view);
		CommonUI.setViewOnClick(view, R.id.ib_app_binding, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bundle.putString("login_class_go", WorksUploadActivity.class.getName());
				Home.getInstance(SingHomeNewActivity.this).getHomeView().appShowWindow(SingHomeNewActivity.this, LoginTypeActivity.class,bundle);
				m_existDialog.dismiss();
			}
		});
		
		CommonUI.setViewOnClick(view, R.id.ib_app_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_existDialog.dismiss();
			}
		});

		m_existDialog.show();
	}
	
	protected void showUploadWindows(RecordListStorageUnit unit) 
	{
		// Packs the recording's metadata into extras and opens the upload screen for a signed-in
		// non-visitor account; a null account or a visitor gets the binding dialog with the same
		// extras.
		if (unit != null) 
		{
			// 赋值跳转数据
			Bundle bundle = new Bundle();
			bundle.putString("media_code", unit.m_media_code);
			bundle.putString("song_name", unit.m_song_name);
			bundle.putString("singer_name", unit.m_singer_name);
			bundle.putString("key_works_local_url", unit.m_file_name);
			bundle.putInt("key_works_duration", unit.m_duration);
			bundle.putInt("key_works_score", unit.m_worksScore);
			bundle.putLong("key_works_local_id", unit.m_local_works_id);
			bundle.putInt("key_aver_score", unit.m_averScore);
			bundle.putBoolean("key_works_need_transform", false);
			LoginAccount account = Home.getInstance(this).getHomeModel().getLoginAccount();
			if (account != null && account.m_isVisitor == false) 
			{
				Home.getInstance(SingHomeNewActivity.this).getHomeView().appShowWindow(SingHomeNewActivity.this, WorksUploadActivity.class, bundle);
			} 
			else 
			{
				initAppBindingDialog(SingHomeNewActivity.this, bundle);
			}
		}
	}
	
	/**
	 * 请求推荐歌曲
	 */
	protected void queryRecommendSong(int pageCode)
	{
		// A valid cache file is shown at once; the server is then asked in any case for up to 200
		// mp3 rows of the mp3_new_song topic on the given page, and the reply is handled in
		// onHttpRespondContent.
		if (Home.getInstance(this).getHomeModel().isValidTextFileCache("mp3_new_song.dat")) 
		{
			String content = Home.getInstance(this).getHomeModel().ReadTextFileCache("mp3_new_song.dat");
			parseSongList(content);
			if (m_songListRsp != null) 
			{
				refreshSongList(m_songListRsp.m_song_list);			
			}
		}

		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = 200;
		req.m_topic_code = "mp3_new_song";
		req.m_spell_key = "";
		
		Home.getInstance(this).getHomeInterface().querySongList(req, this);
	}
	
	/**
	 * 刷新推荐歌单
	 */
	private SingHomeRecommendAdapter adapter = null;
	/**
	 * Posts the list work to the ListView so it runs on the UI thread even from the HTTP callback.
	 * The recommend adapter is kept in a field and reused across tab switches: if it is already on
	 * the list its data is swapped, otherwise it is made only when null and set back on the list.
	 */
	protected void refreshSongList(final ArrayList<SongMediaInfo> lst)
	{
		final ListView listView = (ListView)findViewById(R.id.lv_song);
		if (listView != null) 
		{
			listView.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					if (listView.getAdapter() != null && listView.getAdapter() instanceof SingHomeRecommendAdapter) 
					{
						adapter.setListData(lst);
						adapter.notifyDataSetChanged();
					} 
					else 
					{
						if (adapter == null) 
						{
							adapter = new SingHomeRecommendAdapter(SingHomeNewActivity.this, lst);
						} 
						else 
						{
							adapter.setListData(lst);
							adapter.notifyDataSetChanged();
						}
						adapter.setOnDownloadClickListener(new OnDownloadClickListener());
						CommonUI.setAdapterViewAdapter(SingHomeNewActivity.this, R.id.lv_song, adapter);
					}
				}
			});
		}
	}
	
	/****************************************************************************************
	 设置下载过程的线程
	 ****************************************************************************************/
	class DownloadRefreshRunnable implements Runnable
	{
		/**
		 * Loop flag cleared by terminate(); the worker checks it once per cycle, so it stops
		 * within about one 500 ms sleep.
		 */
		boolean b_is_running = true;
		public void terminate()
		{
			b_is_running = false;
		}
		
		@Override
		public void run() 
		{		
			while (b_is_running)
			{
				try 
				{
					// An interrupt is only printed and does not end the loop; only terminate()
					// does.
					Thread.sleep(500);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
					
				if (m_downloadManager != null)
				{
					HashMap<String, SongMediaInfo> downloadInfoList = m_downloadManager.getAllDownloadProgress();
					// Only a non-empty progress map is sent, and the map object itself travels in
					// msg.obj.
					if (downloadInfoList != null && downloadInfoList.size() != 0)
					{
						if (m_handler_download != null)
						{
							Message msg = m_handler_download.obtainMessage();
							msg.obj = downloadInfoList;
							m_handler_download.sendMessage(msg);
						}
					}
				}
			}	
		}
	}
	
	/**
	 * 点击监听
	 */
	class OnDownloadClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// The row position comes from the clicked view's tag and is resolved through the
			// recommend adapter now on the list.
			ListView lsView = (ListView)findViewById(R.id.lv_song);
			if (lsView != null && v != null && lsView.getAdapter() instanceof SingHomeRecommendAdapter) 
			{
				SingHomeRecommendAdapter recommendAdapter = (SingHomeRecommendAdapter)lsView.getAdapter();
				int position = (Integer)v.getTag();
				SongMediaInfo info = recommendAdapter.getItem(position);
				entrySingDIY(info);
			}
		}
	}
	
	/**
	 * 查询歌曲
	 */
	protected void queryOneSong(String media_code)
	{
		// Requests high rate mp3 song info only when the media code is not already in m_lst_song
		// with a status other than 5, and only while external storage is mounted.
		if (media_code != null)
		{
			if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) 
			{
				CommonUI.showHintShort(SingHomeNewActivity.this, "您的存储卡还没有准备好");
			}
			else
			{	
				boolean isDownlaod = false;
				if (m_lst_song != null) 
				{
					int size = m_lst_song.size();
					for (int i = 0; i < size; i++) 
					{
						SongMediaInfo info = m_lst_song.get(i);
						if (info != null && media_code.equals(info.m_media_code)) 
						{
							// 状态 5: 已取消下载
							if (info.m_status != 5) 
							{
								isDownlaod = true;
							} 
							else 
							{
								// Entries with status 5 are removed on the way, with i and size
								// stepped back so the entry that shifts into this slot is still
								// checked; with size 3 and a removal at i 0, the loop checks the
								// new index 0 with size 2.
								m_lst_song.remove(info);
								i--;
								size--;
							}
						}
					}
				}

				if (isDownlaod == false) 
				{
					QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
					req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
					req.m_media_code = media_code;
					req.m_media_format = new MediaFormat();
					req.m_media_format.m_code_speed = "hight";
					req.m_media_format.m_format = "mp3";

					Home.getInstance(this).getHomeInterface().querySongInfo(req, this);				
				}
			}
		}
	}
	
	/**
	 * 删除录音
	 */
	protected void deleteRecordFromLocal(final RecordListStorageUnit unit) 
	{
		// Called for the head of m_queue_record_delete after a successful server delete; it posts
		// to the list, deletes the unit from storage by local id and removes it from the adapter,
		// and does nothing if the list is not showing recordings at call time.
		final  ListView lvView = (ListView)findViewById(R.id.lv_song);
		if (lvView != null && lvView.getAdapter() instanceof SingHomeMyRecordAdapter) 
		{
			lvView.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					SingHomeMyRecordAdapter adapter = (SingHomeMyRecordAdapter)lvView.getAdapter();
					if (m_record_storage != null) 
					{
						m_record_storage.delete(unit.m_local_works_id);
					}
					adapter.remove(unit);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * 解析制定歌单
	 */
	protected int parseSongList(String content)
	{
		// Parses into one reused response object and returns JSONParser's code; callers treat 0 as
		// success.
		if(m_songListRsp == null)
		{
			m_songListRsp = new QuerySongListResponsePackage();
		}
		
		return JSONParser.parse(content, m_songListRsp);
	}
	
	/****************************************************************************************
	 录音列表项点击监听
	 ****************************************************************************************/
	class OnMyRecordItemClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v)
		{
			// Handles the buttons inside a recording row by view id: delete, ringback tone, upload
			// and the more-options toggle.
			if (v != null) 
			{
				ListView lsvView = (ListView)findViewById(R.id.lv_song);
				if (lsvView != null) 
				{
					SingHomeMyRecordAdapter adapter = (SingHomeMyRecordAdapter)lsvView.getAdapter();
					if (adapter != null) 
					{
						if (v.getId() == R.id.btn_delete_flag) 
						{
							if (v.getTag() != null && v.getTag() instanceof Integer) 
							{
								// Delete acts only in delete mode; in browse mode the tap is
								// ignored.
								if (adapter.isBrowseStatus()) 
								{
									return;
								}
								
								int position = (Integer)v.getTag();
								RecordListStorageUnit unit = adapter.getItem(position);
								if (unit != null) 
								{
									// Keeps the opened-options index on the same row after the
									// removal below: deleting the open row clears it, and deleting
									// a row above it moves it up by one. With row 4 open, deleting
									// row 1 makes it 3; deleting row 6 leaves 4.
									if (adapter.getOpenedPosition() != -1) 
									{
										if (adapter.getOpenedPosition() == position) 
										{
											adapter.setOpenedPosition(-1);
										} 
										else 
										{
											if (position < adapter.getOpenedPosition()) 
											{
												adapter.setOpenedPosition(adapter.getOpenedPosition() - 1);
											}
										}
									}

									// A unit without a server works id (null, the text null, or
									// empty) exists only locally and is just removed; otherwise it
									// is also queued so the next delete reply can find it.
									if (unit.m_works_id == null	|| "null".equals(unit.m_works_id) || unit.m_works_id.length() == 0) 
									{
										if (m_record_storage != null) 
										{
											m_record_storage.delete(unit.m_local_works_id);
										}

										adapter.remove(unit);
										adapter.notifyDataSetChanged();
									} 
									else 
									{
										if (m_queue_record_delete != null) 
										{
											m_queue_record_delete.add(unit);
										}
										
										if (m_record_storage != null) 
										{
											m_record_storage.delete(unit.m_local_works_id);
										}
										adapter.remove(unit);
										adapter.notifyDataSetChanged();
									}
								}
							}
						} 
						else if(v.getId() == R.id.btn_crbt) 
						{
							int position = (Integer)v.getTag();
							RecordListStorageUnit unit = adapter.getItem(position);
							if (unit != null) 
							{
								// Recordings shorter than 60000 ms cannot become ringback tones;
								// 59999 is refused and 60000 is accepted.
								if (unit.m_duration < 60 * 1000) 
								{
									CommonUI.showHintShort(SingHomeNewActivity.this, "亲,录音少于一分钟不能制作彩铃哦.");
								} 
								else 
								{
									Bundle bundle = new Bundle();
									bundle.putLong("record_local_works_id", unit.m_local_works_id);
									bundle.putString("record_media_code", unit.m_media_code);
									bundle.putString("record_song_name", unit.m_song_name);
									bundle.putString("record_singer_name", unit.m_singer_name);
									bundle.putString("record_file_name", unit.m_file_name);
									bundle.putInt("record_media_duration", unit.m_duration);
									Home.getInstance(SingHomeNewActivity.this).getHomeView().appShowWindowOnLogin(SingHomeNewActivity.this, CrbtHomeNewActivity.class, bundle);
								}
							}
						} 
						else if(v.getId() == R.id.btn_download) 
						{
							// The upload button's tag is the unit itself; its position comes from
							// the delete button in the same row, found through the row's works-id
							// tag.
							if (v.getTag() != null && v.getTag() instanceof RecordListStorageUnit) 
							{
								RecordListStorageUnit unit = (RecordListStorageUnit)v.getTag();
								View convertView = lsvView.findViewWithTag(unit.m_local_works_id);
								if (convertView != null) 
								{
									View delete_flag_view = convertView.findViewById(R.id.btn_delete_flag);
									if (delete_flag_view != null && delete_flag_view.getTag() != null && delete_flag_view.getTag() instanceof Integer) 
									{
										int position = (Integer)delete_flag_view.getTag();
										boolean flag = adapter.isComfirDelete(position);
										// Upload opens in browse mode, or in delete mode when the
										// row is not marked for deletion, and only for units not
										// yet uploaded.
										if (flag == false || adapter.isBrowseStatus()) 
										{
											if (unit.isUploaded() == false) 
											{
												showUploadWindows(unit);
											}
										}
									}
								}
							}
						} 
						else if(v.getId() == R.id.my_recoder_btn_more) 
						{
							if (v.getTag() != null && v.getTag() instanceof Integer) 
							{
								int position = (Integer)v.getTag();
								// 关闭本地音乐播放
								if (m_player != null && m_player.isPlaying()) 
								{
									playMusic(-1);
								}
								
								adapter.openOrClose(m_songList, position);
							}
						}
					}
				}
			}
		}
	}
	
	/****************************************************************************************
	 on my download item click listener.
	 ****************************************************************************************/
	class OnMyDownItemClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Handles the delete and download buttons in accompaniment rows; both read the row
			// position from the view tag.
			ListView lsView = (ListView)findViewById(R.id.lv_song);	
			if (lsView != null && v.getTag() != null)
			{
				ListAdapter lst_adapter = lsView.getAdapter();
				if (lst_adapter instanceof SingHomeMyDownloadAdapter)
				{	
					SingHomeMyDownloadAdapter adapter = (SingHomeMyDownloadAdapter)lst_adapter;
					//点击删除
					if(v.getId() == R.id.btn_delete_flag)
					{
						if(v.getTag() instanceof Integer)
						{
							int position = (Integer)v.getTag();
							// The confirm flag is flipped and its icon set, and then the song is
							// cancelled in DownLoadManager and removed from the list in the same
							// tap.
							boolean flag = adapter.isComfirDelete(position);
							flag = !flag;
							
							adapter.setComfirDelete(position, flag);
							v.setBackgroundResource((flag)?R.drawable.record_option_delete_2:R.drawable.record_option_delete_1);
							
							SongMediaInfo song = adapter.getItem(position);
							if(song != null)
							{
								if (m_downloadManager != null) 
								{
									m_downloadManager.cancleOneDownLoadInfo(song.m_media_code);
								}
								adapter.remove(song);
								adapter.notifyDataSetChanged();
							}
						}
					}			
					//点击下载的标签
					else if(v.getId() == R.id.btn_download)
					{
						if(v.getTag() instanceof Integer)
						{							
							int position = (Integer)v.getTag();
							SongMediaInfo song = adapter.getItem(position);
							if(song != null)
							{
								// In delete mode with the row marked, the download button deletes
								// like the delete button; otherwise it opens recording for the
								// song.
								if (!adapter.isBrowseStatus() && adapter.isComfirDelete(position)) 
								{
									if (m_downloadManager != null) 
									{
										m_downloadManager.cancleOneDownLoadInfo(song.m_media_code);
									}
									adapter.remove(song);
									adapter.notifyDataSetChanged();
								} 
								else 
								{
									entrySingDIY(song);
								}
							}
						}
					}
				}
			}		
		}	
	}
	
	/************************************************************************
	 处理请求回应
	 ***********************************************************************/
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header [] headers, Object obj)
	{
		// Sends replies by command id: unread counts go to the base class, while song list, song
		// info and works delete replies are handled below, at most one of these three per reply.
		if (what == KalaOKProtocol.CMD_UNREAD_HOME || what == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT) 
		{
			super.onHttpRespondContent(what, code, content);
		}
		
		// 获取推荐歌曲列表
		if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST) 
		{
			int error = parseSongList(content);
			if (error == 0) 
			{
				if (m_songListRsp.result == 0) 
				{
					// The list is redrawn and the cache rewritten only when the reply differs from
					// the cached text, because queryRecommendSong already showed the cached copy;
					// a reply that arrives after a tab switch updates the cache but not the list.
					String cache = Home.getInstance(this).getHomeModel().ReadTextFileCache("mp3_new_song.dat");
					if (!content.equals(cache)) 
					{
						if (m_currentPage == VALUE_DIANGETAI) 
						{
							refreshSongList(m_songListRsp.m_song_list);							
						}
						Home.getInstance(this).getHomeModel().writeTextFileCache("mp3_new_song.dat", content);
					}
				} 
				else 
				{
					CommonUI.showThreadHintShort(SingHomeNewActivity.this, getString(R.string.network_load_fail));
				}
			} 
			else 
			{
				CommonUI.showThreadHintShort(SingHomeNewActivity.this, getString(R.string.network_load_fail));
			}
		}
		// 获取歌曲信息
		else if (what == KalaOKProtocol.CMD_QUERY_SONG_INFO) 
		{
			QuerySongInfoResponsePackage value = new QuerySongInfoResponsePackage();
			int error = JSONParser.parse(content, value);
			if (error == 0) 
			{
				if (value.result == 0) 
				{
					// A successful song info reply rebuilds the accompaniment page through the
					// handler when that page is showing.
					if (m_currentPage == VALUE_BANZHOU) 
					{
						handlerRefreshCurrentPage();
					}
				} 
				else 
				{
					CommonUI.showThreadHintShort(SingHomeNewActivity.this, getString(R.string.network_load_fail));
				}
			} 
			else 
			{
				CommonUI.showThreadHintShort(SingHomeNewActivity.this, getString(R.string.network_load_fail));
			}
		} 
		// 删除作品
		else if (KalaOKProtocol.CMD_DELETE_WORKS == what)
		{
			GeneralResponse value = new GeneralResponse();
			int error = JSONParser.parse(content, value);
			if (error != 0) 
			{
				CommonUI.showThreadHintShort(SingHomeNewActivity.this, getString(R.string.system_error));
			} 
			else 
			{
				if (m_queue_record_delete != null) 
				{
					if (m_queue_record_delete.size() > 0) 
					{
						// Each successful delete reply consumes one queued unit in queue order; a
						// failed parse leaves the queue as it was.
						RecordListStorageUnit unit = m_queue_record_delete.remove();
						deleteRecordFromLocal(unit);

						if (m_queue_record_delete.size() > 0) 
						{
							RecordListStorageUnit uNext = m_queue_record_delete.peek();
							if (uNext != null && uNext.m_works_id == null) 
							{
							}
						}
					}
				}
			}
		}
	}
	
	/************************************************************************
	 处理请求回应异常
	 ***********************************************************************/
	@Override
	public void onException(int what, Exception e, Object obj)
	{
		// Every request failure shows the same network error hint, whatever the command.
		CommonUI.showThreadHintShort(SingHomeNewActivity.this, getString(R.string.net_error));
	}
}
