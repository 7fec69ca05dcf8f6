/*
 * Shows a karaoke "recording room" screen with three tabs: a server song list under a scrolling
 * banner header (ROOM_DGT), a list of downloaded songs (ROOM_YDGQ), and the user's saved
 * recordings sorted newest id first (ROOM_WDZP). onCreateView builds the layout once; onResume
 * posts to mMainViewRefreshHanlder, whose handlerResume does one-time setup after each onCreate
 * and then refreshes the current tab. Cached JSON is shown first, and network replies arriving in
 * onFHttpRespondContent replace the banner data and song list and update the caches.
 * m_refreshHandler hides the progress bar or shows a toast. mLastSlideViewWithStatusOn is shared
 * by the touch listener, onSlide and RoomSlideCallBack so that at most one row stays slid open.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.N_RoomDownLoadAdapter;
import com.torrono.imusic.kalaok.adapter.N_RoomRecordAdapter;
import com.torrono.imusic.kalaok.adapter.N_SongRecommondAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.comm.RoomRecommendResponse;
import com.torrono.imusic.kalaok.downloadsong.DownLoadManager;
import com.torrono.imusic.kalaok.model.HomeRecommendInfo;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.Mp3RecommendInfo;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.AutoScrollView;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 录唱作品室
 */
public class FragmentRecordingRoom extends MainFragment implements AbsListView.OnScrollListener, SlideView.OnSlideListener
{
	/**
	 * Read from mHoldeBundle in initData to pick the starting tab; a missing key reads as 0, which
	 * initData turns into ROOM_DGT.
	 */
	public static final String KEY_ROOM_TYPE = "key_room_type";// 录音室类型
	public static final int ROOM_YDGQ = 2;//演唱歌曲
	public static final int ROOM_DGT = 1;// 点歌台
	public static final int ROOM_WDZP = 3;// 我的作品
	/**
	 * Last banner response that parsed with error 0 and result 0, from the "record_rec" cache or
	 * the network; onClick indexes its list with the banner tag.
	 */
	private RoomRecommendResponse mRecommendResponse;
	private ListView mListView; // 服务器获取的数据
	private LinearLayout mHeaderView; // 轮播图需要与“点歌台”、“我的作品”同时滚动，因此放在header中
	private AutoScrollView mAutoScorllView;// 轮播图
	private ListView mConstomList; // 本地数据
	private N_RoomRecordAdapter mRoomRecordAdapter; // 本地数据的适配器
	/**
	 * 用于获得头部布局高度
	 */
	private int mHeadViewHeight = -1;
	private N_SongRecommondAdapter m_recommondAdapter; // 服务器获取的数据的适配器

	/**
	 * Selects the visible list, and also decides whether the banner may run, whether a song-list
	 * reply refreshes the screen, and whether onSlide remembers a row.
	 */
	private int m_currentFlag = ROOM_DGT; // 点歌台
	private RelativeLayout mMainLayout; // 主布局
	private RecordListStorage m_record_storage;
	private QuerySongListResponsePackage m_songListRsp;
	/**
	 * Set in onCreate and cleared by the first handlerResume, so the setup there runs once per
	 * creation, not on every resume.
	 */
	private boolean m_isCreate = false;
	private LinearLayout mOptionsView;// 点歌台我的作品条
	private DownLoadManager m_downloadManager;
	/**
	 * Reused by refreshDownloadInfo, which clears and refills it on each call.
	 */
	private ArrayList<SongMediaInfo> m_lst_song;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_isCreate = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		return initContext();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Goes through the handler, so handlerResume runs in a later pass of the message loop
		// instead of inside onResume itself.
		mMainViewRefreshHanlder.sendEmptyMessage(0);
	}

	private Handler mMainViewRefreshHanlder = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			handlerResume();
		};
	};

	private void handlerResume()
	{
		if (m_isCreate)
		{
			m_isCreate = false;
			// initData must run before the refresh below, because it sets m_currentFlag, which the
			// refresh reads.
			initData();
			initView();
			initListener();
			// Type 9 matches the m_recommendType filter in recommendProcess, which keeps only
			// type-9 items as banner images.
			queryRecommendByType(9);
		}

		// Runs on every resume; resumeAutoScorllView unpauses the banner only while the ROOM_DGT
		// tab is shown.
		resumeAutoScorllView();
		refreshCurrentTypeView();

	}

	@Override
	public void onPause()
	{
		// 当界面消失时，停止轮播图，再次显示时恢复
		pauseAutoScorllView();
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		pauseAutoScorllView();
		releaseAutoScorllView();

		super.onDestroy();
	}

	@Override
	public ArrayList<int[]> getRestrictedSpace()
	{
		// Returns one vertical band, measured below mBarHeight: the banner's band on ROOM_DGT,
		// otherwise the band of the open slide row. Example: banner top at screen y 300,
		// mBarHeight 100, height 200 gives [200, 400]; top at y 50 gives [0, 150]. It returns null
		// if the band is wholly above the bar, and a list holding [0, 0] when no row is open.
		int[] yy = new int[2];
		ArrayList<int[]> array = new ArrayList<int[]>();
		int[] xy = new int[2];

		if (m_currentFlag == ROOM_DGT)
		{
			if (mAutoScorllView == null)
				return null;
			mAutoScorllView.getLocationOnScreen(xy);
			if (xy[1] - mBarHeight + mAutoScorllView.getHeight() < 0)
				return null;
			yy[0] = Math.max(xy[1] - mBarHeight , 0);
			yy[1] = xy[1] - mBarHeight + mAutoScorllView.getHeight();
		}

		else
		{
			if (mLastSlideViewWithStatusOn != null)
			{
				mLastSlideViewWithStatusOn.getLocationOnScreen(xy);
				if (xy[1] - mBarHeight + mLastSlideViewWithStatusOn.getHeight() < 0)
					return null;
				yy[0] = Math.max(xy[1] - mBarHeight , 0);
				yy[1] = xy[1] - mBarHeight + mLastSlideViewWithStatusOn.getHeight();
			}
		}

		array.add(yy);
		return array;
	}

	protected View initContext()
	{
		// The banner and the options bar go into a list header so they scroll together with the
		// song list.
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.n_recording_room , null);
		mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT));

		mListView = (ListView) mMainLayout.findViewById(R.id.lv_list);
		mListView.setFadingEdgeLength(0);
		MusicControllerServices controllerService = MusicControllerServices.getInstance();
		if (controllerService != null)
		{
			mListView.setOnTouchListener(controllerService.getOutSideTouch());
		}

		mConstomList = (ListView) mMainLayout.findViewById(R.id.lv_song);
		mConstomList.setOnTouchListener(mListViewOnTouchListener);

		// 本地轮播
		initAutoScrollView();

		mHeaderView = (LinearLayout) LayoutInflater.from(mAct).inflate(R.layout.n_room_header , null);
		mOptionsView = (LinearLayout) LayoutInflater.from(mAct).inflate(R.layout.n_room_options , null);
		mOptionsView.findViewById(R.id.iv_room_singer).setOnClickListener(this);
		mOptionsView.findViewById(R.id.iv_room_classify).setOnClickListener(this);
		mOptionsView.findViewById(R.id.iv_room_five).setOnClickListener(this);
		mHeaderView.addView(mAutoScorllView);
		mHeaderView.addView(mOptionsView);
		// 通知控件自身和子类根据内容及布局参数重新设置自身大小，否由getMeasuredHeight()会为0
		mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED) , View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED));
		// The header is measured with UNSPECIFIED specs to get a height before layout; the adapter
		// later receives this value through setHeadHeight.
		mHeadViewHeight = mHeaderView.getMeasuredHeight();
		// Added here, before refreshSongList ever calls setAdapter, because older ListView
		// versions accept header views only before an adapter is set.
		mListView.addHeaderView(mHeaderView);
		mListView.setTag(mHeaderView);

		return mMainLayout;
	}

	private void initAutoScrollView()
	{
		mAutoScorllView = new AutoScrollView(mAct);
		mAutoScorllView.setWholeWidth(mScreenWidth);
		// The image is 35/36 of the screen wide with a 3:7 height ratio; for a 720 px screen,
		// width 700 and height 300.
		int width = mScreenWidth * 35 / 36;
		mAutoScorllView.setWholeHeight(width * 3 / 7);
		mAutoScorllView.setImageWidth(width);
		mAutoScorllView.setImageHeight(width * 3 / 7);
		mAutoScorllView.setIsRepeat(true);
		mAutoScorllView.setAutoScroll(true);
		mAutoScorllView.setAbleTouch(true);
		mAutoScorllView.setPageClickListener(this);
	}

	private void pauseAutoScorllView()
	{
		if (mAutoScorllView != null)
			mAutoScorllView.setIsPause(true);

	}

	private void resumeAutoScorllView()
	{
		if (mAutoScorllView != null && m_currentFlag == ROOM_DGT)
			mAutoScorllView.setIsPause(false);
	}

	private void releaseAutoScorllView()
	{
		if (mAutoScorllView != null)
			mAutoScorllView.release();
	}

	private void initData()
	{
		if (mHoldeBundle != null)
			m_currentFlag = mHoldeBundle.getInt(KEY_ROOM_TYPE);
		// Covers both a missing bundle key and a bundle holding 0.
		if (m_currentFlag == 0)
			m_currentFlag = ROOM_DGT;
	}

	private void initView()
	{
	}

	protected void initListener()
	{
		// The menu button uses the activity's listener; every other click comes to this fragment's
		// onClick.
		mMainLayout.findViewById(R.id.iv_menu).setOnClickListener(mAct.menuClickListener);
		mMainLayout.findViewById(R.id.iv_search).setOnClickListener(this);
		mMainLayout.findViewById(R.id.tv_options_left).setOnClickListener(this);
		mMainLayout.findViewById(R.id.tv_options_middle).setOnClickListener(this);
		mMainLayout.findViewById(R.id.tv_options_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_item_banner:
			// The banner tag is used as an index into m_recommendList; taps without an Integer tag
			// are ignored.
			if (null != v.getTag() && v.getTag() instanceof Integer)
			{
				if (mRecommendResponse != null && mRecommendResponse.m_recommendList != null)
				{
					HomeRecommendInfo info = mRecommendResponse.m_recommendList.get((Integer) v.getTag());
					if (info != null)
					{
						// The item payload is assumed to be an Mp3RecommendInfo; its topic code
						// opens the MP3 list page with page_type 3.
						Mp3RecommendInfo mp3 = (Mp3RecommendInfo) info.m_info;
						Bundle bundle = new Bundle();
						bundle.putInt("page_type" , 3);
						bundle.putString("code" , mp3.m_topicCode);// 我传给Mp3ListActivity的值
						Home.getInstance(mAct).getHomeView().appShowWindow(mAct , N_Mp3ListAct.class , bundle);
						ACKApplication app = (ACKApplication) mAct.getApplication();
						// indexOf + 1 reports the item's position counting from 1.
						app.startAction("recommend_mp3" , mRecommendResponse.m_recommendList.indexOf(info) + 1 , mp3.m_topicCode , mp3.m_topicCode);
					}
				}
			}
			break;
		case R.id.iv_search:
			Bundle bundle = new Bundle();
			bundle.putInt("key_search_type" , 0);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct , N_SearchAct.class , bundle);
			break;
		case R.id.tv_options_left:
			m_currentFlag = ROOM_DGT;
			changeOptionsStatus();
			refreshCurrentTypeView();
			break;
		case R.id.tv_options_right:

			m_currentFlag = ROOM_WDZP;
			changeOptionsStatus();
			refreshCurrentTypeView();
			break;
		case R.id.iv_room_singer:
			Bundle singer = new Bundle();
			singer.putInt("classify_type" , N_SingClassifyAc.VALUE_SINGER);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct , N_SingClassifyAc.class , singer);
			break;
		case R.id.iv_room_classify:
			Bundle classify = new Bundle();
			classify.putInt("classify_type" , N_SingClassifyAc.VALUE_CLASSIFY);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct , N_SingClassifyAc.class , classify);
			break;
		case R.id.iv_room_five:
			Bundle five = new Bundle();
			five.putString("media_code" , "000100000001");
			five.putString("song_name" , "五分钟清唱");
			five.putString("singer_name" , "清唱");
			// Recording needs mounted external storage; otherwise only a toast is shown.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				Home.getInstance(mAct).getHomeView().appShowWindow(mAct , WorksRecordActivity.class , five);
			}
			else
				Home.showTost("SD卡异常,请检查SD卡");
			break;
		case R.id.tv_options_middle:
			m_currentFlag = ROOM_YDGQ;
			changeOptionsStatus();
			refreshCurrentTypeView();
			break;
		default:
			break;
		}
	}

	private void queryRecommendByType(int status)
	{
		// Shows the cached response at once, if it parses with error 0 and result 0, and then
		// always asks the network; a successful reply replaces the banner again.
		String content = JsonLocalCache.getInstance().getData("record_rec");
		if (content != null)
		{
			mRecommendResponse = new RoomRecommendResponse();
			int error = JSONParser.parse(content , mRecommendResponse);
			if (error == 0 && mRecommendResponse.result == 0)
				recommendProcess();
		}
		Home.getInstance(mAct).getHomeInterface().queryRecommendsByType(mAct , status , this);
	}

	private ArrayList<String> mAutoScrollSources;

	private void recommendProcess()
	{
		// An empty list keeps the current banner images, because the function returns before
		// release clears them.
		if (mRecommendResponse == null || mRecommendResponse.m_recommendList.size() <= 0)
		{
			return;
		}
		if (mAutoScorllView == null)
		{
			return;
		}

		if (mAutoScrollSources == null)
			mAutoScrollSources = new ArrayList<String>();
		else
			mAutoScrollSources.clear();
		// The old images are released before the new source list is set.
		mAutoScorllView.release();
		for (HomeRecommendInfo info : mRecommendResponse.m_recommendList)
		{
			if (info.m_recommendType == 9)
			{
				String logoUrl = info.m_logo;
				mAutoScrollSources.add(logoUrl);
			}
		}
		mAutoScorllView.setSourceData(mAutoScrollSources);
	}

	protected void changeOptionsStatus()
	{
		TextView tvLeft = (TextView) mMainLayout.findViewById(R.id.tv_options_left);
		TextView tvMiddle = (TextView) mMainLayout.findViewById(R.id.tv_options_middle);
		TextView tvRight = (TextView) mMainLayout.findViewById(R.id.tv_options_right);
		// The selected tab gets its shaped background and new_text_color, and the other two get a
		// transparent background with pink text; any other flag value changes nothing.
		if (m_currentFlag == ROOM_DGT)
		{
			tvLeft.setBackgroundResource(R.drawable.new_options_left);
			tvLeft.setTextColor(getResources().getColor(R.color.new_text_color));
			tvMiddle.setBackgroundColor(Color.TRANSPARENT);
			tvMiddle.setTextColor(getResources().getColor(R.color.n_pink));
			tvRight.setBackgroundColor(Color.TRANSPARENT);
			tvRight.setTextColor(getResources().getColor(R.color.n_pink));
		}
		else if (m_currentFlag == ROOM_YDGQ)
		{

			tvLeft.setBackgroundColor(Color.TRANSPARENT);
			tvLeft.setTextColor(getResources().getColor(R.color.n_pink));
			tvMiddle.setBackgroundResource(R.drawable.new_options_middle);
			tvMiddle.setTextColor(getResources().getColor(R.color.new_text_color));
			tvRight.setBackgroundColor(Color.TRANSPARENT);
			tvRight.setTextColor(getResources().getColor(R.color.n_pink));
		}
		else if (m_currentFlag == ROOM_WDZP)
		{
			tvLeft.setBackgroundColor(Color.TRANSPARENT);
			tvLeft.setTextColor(getResources().getColor(R.color.n_pink));
			tvMiddle.setBackgroundColor(Color.TRANSPARENT);
			tvMiddle.setTextColor(getResources().getColor(R.color.n_pink));
			tvRight.setBackgroundResource(R.drawable.new_options_right);
			tvRight.setTextColor(getResources().getColor(R.color.new_text_color));
		}
	}

	protected void refreshCurrentTypeView()
	{
		// Both lists share one area: mListView is shown only for ROOM_DGT, and mConstomList serves
		// the other two tabs with a different adapter for each.
		if (m_currentFlag == ROOM_DGT)
		{
			resumeAutoScorllView();
			mListView.setVisibility(View.VISIBLE);
			mConstomList.setVisibility(View.GONE);

			// Each switch to this tab requests page 1 again.
			queryRecommendSong(1);
		}
		else if (m_currentFlag == ROOM_YDGQ)
		{
			pauseAutoScorllView();
			mListView.setVisibility(View.GONE);
			mConstomList.setVisibility(View.VISIBLE);

			refreshDownloadInfo();
		}
		else if (m_currentFlag == ROOM_WDZP)
		{
			pauseAutoScorllView();
			mListView.setVisibility(View.GONE);
			mConstomList.setVisibility(View.VISIBLE);

			refreshMyWorksView();
		}
	}

	protected void queryRecommendSong(int pageCode)
	{
		// A valid cached file is shown right away and hides the progress bar; the network request
		// below is sent in every case.
		if (Home.getInstance(mAct).getHomeModel().isValidTextFileCache("mp3_new_song.dat"))
		{
			String content = Home.getInstance(mAct).getHomeModel().ReadTextFileCache("mp3_new_song.dat");
			parseSongList(content);
			if (m_songListRsp != null)
			{
				Message msg = Message.obtain();
				msg.what = 0;
				m_refreshHandler.sendMessage(msg);
				refreshSongList(m_songListRsp.m_song_list);
			}
		}

		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		// Up to 200 songs are requested in one page.
		req.m_page_request.m_page_row = 200;
		req.m_topic_code = "mp3_new_song";
		req.m_spell_key = "";
		Home.getInstance(mAct).getHomeInterface().querySongList(req , this);
	}

	protected int parseSongList(String content)
	{
		// The same response object is reused for every parse; the parser's return code is 0 on
		// success.
		if (m_songListRsp == null)
		{
			m_songListRsp = new QuerySongListResponsePackage();
		}

		return JSONParser.parse(content , m_songListRsp);

	}

	protected void refreshSongList(final ArrayList<SongMediaInfo> lst)
	{
		if (mListView != null)
		{
			// View.post runs the adapter update on the UI thread after any pending work in the
			// list's queue.
			mListView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// An existing song adapter only gets new data and the header height; otherwise
					// an adapter is created or reused, attached, and also set as the scroll
					// listener.
					if (mListView.getAdapter() != null && (mListView.getAdapter() instanceof N_SongRecommondAdapter))
					{
						// 通知控件自身和子类根据内容及布局参数重新设置自身大小，否由getMeasuredHeight()会为0
						mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED) , View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED));
						// 获得头部布局
						mHeadViewHeight = mHeaderView.getMeasuredHeight();
						m_recommondAdapter.setHeadHeight(mHeadViewHeight);
						m_recommondAdapter.setData(lst);
					}
					else
					{
						if (m_recommondAdapter == null)
						{
							m_recommondAdapter = new N_SongRecommondAdapter(mAct , lst);
							m_recommondAdapter.setHeadHeight(mHeadViewHeight);
						}
						else
						{
							// 通知控件自身和子类根据内容及布局参数重新设置自身大小，否由getMeasuredHeight()会为0
							mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED) , View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED));
							// 获得头部布局
							mHeadViewHeight = mHeaderView.getMeasuredHeight();
							m_recommondAdapter.setHeadHeight(mHeadViewHeight);
							m_recommondAdapter.setData(lst);
						}
						mListView.setAdapter(m_recommondAdapter);
						mListView.setOnScrollListener(m_recommondAdapter);
					}
				}
			});
		}
	}

	private void refreshDownloadInfo()
	{

		if (mConstomList != null)
		{
			if (m_downloadManager == null)
			{
				m_downloadManager = DownLoadManager.getInstance(mAct);
			}
			if (m_downloadManager != null)
			{
				// Only the non-null values of the download map are kept; their order follows
				// HashMap iteration, so it is not fixed.
				HashMap<String , SongMediaInfo> downloadlist = m_downloadManager.getAllDownloadInfo();
				if (downloadlist != null)
				{
					if (m_lst_song == null)
					{
						m_lst_song = new ArrayList<SongMediaInfo>();
					}
					else
					{
						m_lst_song.clear();
					}
					for (SongMediaInfo info : downloadlist.values())
					{
						if (info == null)
						{
							continue;
						}
						m_lst_song.add(info);
					}
				}
			}
			// A new adapter is built on every call, even when the download map is null and
			// m_lst_song keeps its old contents or stays null.
			N_RoomDownLoadAdapter adapter = new N_RoomDownLoadAdapter(mAct , m_lst_song , this);
			mConstomList.setAdapter(adapter);
			// Scrolls so that row 1 starts one row height above the top edge; with equal row
			// heights, row 2 is the first one fully shown.
			mConstomList.setSelectionFromTop(1 , -adapter.getItemHeight());
			mConstomList.setOnScrollListener(this);
		}
	}

	Handler m_refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message codes: 1 shows the progress bar, 0 hides it, 2 shows msg.obj as a toast. The
			// toast branch also sits inside the null check, so it needs pb_main to be found.
			ProgressBar pb = (ProgressBar) mAct.findViewById(R.id.pb_main);
			if (pb != null)
			{
				if (msg.what == 1)
				{
					pb.setVisibility(View.VISIBLE);
				}
				else if (msg.what == 0)
				{
					pb.setVisibility(View.GONE);
				}
				else if (msg.what == 2)
				{
					String desc = (String) msg.obj;
					Home.showTost(desc);
				}
			}
		}
	};

	protected void refreshMyWorksView()
	{

		if (mConstomList != null)
		{

			if (m_record_storage == null)
			{
				m_record_storage = new RecordListStorage();
			}
			ArrayList<RecordListStorageUnit> recordList = m_record_storage.getData();

			// *************排序开始(按m_local_works_id降序)********
			ArrayList<RecordListStorageUnit> srotRecordList = new ArrayList<RecordListStorageUnit>();
			// Selection sort by m_local_works_id, highest first, which empties the list getData
			// returned. Example: ids [3, 7, 5] are taken as 7, then 5, then 3. Null entries are
			// skipped in the comparison.
			if (recordList != null && recordList.size() > 0)
			{
				while (recordList.size() > 0)
				{
					RecordListStorageUnit topRecord = recordList.get(0);
					int k = 0;
					for (int j = 0 ; j < recordList.size() ; j++)
					{
						RecordListStorageUnit record = recordList.get(j);
						if (record == null)
						{
							continue;
						}
						if (topRecord.m_local_works_id < record.m_local_works_id)
						{
							topRecord = record;
							k = j;
						}
					}
					recordList.remove(k);
					srotRecordList.add(topRecord);
				}
			}

			// ============排序结束==================

			mRoomCallback = new RoomSlideCallBack();
			// A new callback and adapter are created on each refresh, so any old open-row state is
			// dropped with them.
			mRoomRecordAdapter = new N_RoomRecordAdapter(mAct , srotRecordList , mRoomCallback);
			mConstomList.setAdapter(mRoomRecordAdapter);
			// Same offset as in refreshDownloadInfo: row 1 starts one row height above the top
			// edge.
			mConstomList.setSelectionFromTop(1 , -mRoomRecordAdapter.getItemHeight());

			mConstomList.setOnScrollListener(this);

		}
	}

	/**
	 * 记录上次触发侧滑View
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public void onSlide(View view , int status)
	{
		// A null view closes the open row. Otherwise any other open row is closed, and the new
		// view is remembered only on the ROOM_YDGQ tab; the recordings tab tracks its row through
		// RoomSlideCallBack.
		if (view == null)
		{
			if (mLastSlideViewWithStatusOn != null)
			{
				mLastSlideViewWithStatusOn.shrink();
				mLastSlideViewWithStatusOn = null;
			}
		}
		else
		{
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view)
			{
				mLastSlideViewWithStatusOn.shrink();
			}
			if (m_currentFlag == ROOM_YDGQ)
			{
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}
	}

	View.OnTouchListener mListViewOnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v , MotionEvent event)
		{
			switch (event.getAction())
			{
			// Any touch-down on the local list closes the open row.
			case MotionEvent.ACTION_DOWN:
				if (mLastSlideViewWithStatusOn != null)
				{
					mLastSlideViewWithStatusOn.shrink();
					mLastSlideViewWithStatusOn = null;
				}
				break;
			}
			if (MusicControllerServices.getInstance() != null)
			{
				MusicControllerServices.getInstance().setMotionEvent(event);
			}
			// Returning false leaves the event to the list for normal scrolling and clicks.
			return false;
		}
	};

	protected void sendDescMessage(String desc)
	{
		Message msg = Message.obtain();
		// Code 2 makes m_refreshHandler show desc as a toast.
		msg.what = 2;
		msg.obj = desc;

		m_refreshHandler.sendMessage(msg);
	}

	@Override
	public void onScroll(AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount)
	{

	}

	@Override
	public void onScrollStateChanged(AbsListView view , int scrollState)
	{
		if (mRoomCallback != null)
		{
			// Any change of scroll state closes the open row; onTouchItem does not use the
			// position.
			mRoomCallback.onTouchItem(0);
		}
	}

	private class RoomSlideCallBack implements N_RoomRecordAdapter.RoomSeletedCallback
	{

		@Override
		public void onSlide(int position)
		{
			if (mRoomRecordAdapter != null)
			{
				// If a row is open it is closed first. A position of -1 or the same position as
				// before ends there, so sliding the same row twice leaves it closed. Example: row
				// 2 is open (prePosition 2), and sliding row 2 again closes it and returns.
				if (mLastSlideViewWithStatusOn != null)
				{
					mLastSlideViewWithStatusOn.shrink();
					mLastSlideViewWithStatusOn = null;
					if (position == -1 || position == prePosition || mRoomRecordAdapter == null || mConstomList == null)
					{
						return;
					}
					prePosition = position;
					// The row view is found by the tag equal to the adapter item at that position,
					// and its hidden part is then shown.
					mLastSlideViewWithStatusOn = (SlideView) mConstomList.findViewWithTag(mRoomRecordAdapter.getItem(position));
					mLastSlideViewWithStatusOn.showHolderView();
				}
				else
				{
					if (mRoomRecordAdapter == null || mConstomList == null)
					{
						return;
					}
					prePosition = position;
					mLastSlideViewWithStatusOn = (SlideView) mConstomList.findViewWithTag(mRoomRecordAdapter.getItem(position));
					mLastSlideViewWithStatusOn.showHolderView();
				}
			}
		}

		@Override
		public void onTouchItem(int position)
		{
			if (mLastSlideViewWithStatusOn != null)
			{
				mLastSlideViewWithStatusOn.shrink();
				mLastSlideViewWithStatusOn = null;
			}

		}
	}

	/**
	 * Position of the row last opened through RoomSlideCallBack; -1 until a row is opened.
	 */
	private int prePosition = -1;

	private RoomSlideCallBack mRoomCallback;

	@Override
	public void onFLoaded(Bitmap bitmap , Object tag)
	{

	}

	@Override
	public void onFHttpRespondContent(int what , int code , String content , Header[] headers , Object tag)
	{
		Message msg = Message.obtain();
		// The progress bar is hidden for every reply, before the reply is checked.
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		if (what == KalaOKProtocol.CMD_UNREAD_HOME || what == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT)
		{
			// Unread-count replies are passed on to the superclass handler.
			super.onHttpRespondContent(what , code , content , headers , tag);
		}

		if (what == KalaOKProtocol.CMD_QUERY_SONG_LIST)
		{
			int error = parseSongList(content);

			// A successful song list is compared with the cached text, and only changed content
			// refreshes the list (on ROOM_DGT only) and rewrites the cache. m_songListRsp is
			// updated even when another tab is shown.
			if (error == 0 && m_songListRsp.result == 0)
			{
				String cache = Home.getInstance(mAct).getHomeModel().ReadTextFileCache("mp3_new_song.dat");
				if (!content.equals(cache))

				{

					if (m_currentFlag == ROOM_DGT) // 只有当前在“点歌台”时才刷新列表
					{
						refreshSongList(m_songListRsp.m_song_list);
					}

					Home.getInstance(mAct).getHomeModel().writeTextFileCache("mp3_new_song.dat" , content);
				}

			}
			else
			{
				// A parse error or a nonzero result shows the network_load_fail toast.
				sendDescMessage(getString(R.string.network_load_fail));
			}
		}
		else if (what == KalaOKProtocol.CMD_N_QUERY_RECOMMEND_BY_TYPE)
		{
			// Parsed into a new object, so a failed reply leaves the previous banner data in
			// place; a good one is cached under "record_rec" and rebuilds the banner.
			RoomRecommendResponse response = new RoomRecommendResponse();
			int error = JSONParser.parse(content , response);
			if (error == 0 && response.result == 0)
			{
				mRecommendResponse = response;
				JsonLocalCache.getInstance().addData("record_rec" , content);
				recommendProcess();
			}
			else
			{
				sendDescMessage(getString(R.string.network_load_fail));
			}
		}
	}

	@Override
	public void onFException(int what , Exception e , Object tag)
	{

		// Any request failure hides the progress bar and shows the net_error toast.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);

		sendDescMessage(getResources().getString(R.string.net_error));
	}

}
