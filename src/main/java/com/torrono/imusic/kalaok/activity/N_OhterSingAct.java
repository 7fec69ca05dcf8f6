/*
 * Shows one song, picked by the song code in the launching Intent, together with a list of other
 * users' recorded works of it. After each resume a chain of requests runs in a fixed order: song
 * info, then the current user's works for the song, then a one-row works query whose page count is
 * used as the total. Each step's response, success or exception, starts the next step. Three load
 * flags gate initHeader, which builds the square header once and afterwards only refreshes its
 * counters. The first count response selects the left tab, which loads 20-work pages that onScroll
 * extends one page at a time, and images arrive through onLoaded.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.N_OtherSingAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.N_QueryUserWorksBySongCodeResponse;
import com.torrono.imusic.kalaok.comm.N_QueryWorksBySongCodeResponse;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QuerySongInfoRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongInfoResponsePackage;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.N_PullListView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Acts as its own HTTP, click, scroll and image-load listener, so every request and the adapter
 * are given this activity as their callback.
 */
public class N_OhterSingAct extends BaseActivity implements OnHttpResponseListener, View.OnClickListener, AbsListView.OnScrollListener, AsyncLoadImage.CallBack
{

    /** 外界发来的MediaID */
    public final static String KEY_SONG_CODE = "key_song_code";

    /** 页面是否是新创建的 */
    boolean mIsCreate = false;

    /** 是否已经加载字歌曲信息 */
    boolean mIsLoadSongInfo = false;

    /** 是否已经加载玩家信息 */
    boolean mIsLoadPlayerInfo = false;

    /** 是否已经加载作品数目信息 */
    boolean mIsLoadWorksCount = false;

    /** 当前请求是否是为了获取作品总数目 */
    boolean mCurrentIsRequestCount = false;
    
	/** 是否初始化了头部View */
	boolean mIsInitHeader = false;	
    
    /** 获取作品列表的类型 */
    int mPageFlag = -1;

    /** 外界传入的MediaID */
    String mSongCode;

    /** 当前用户id */
    String mUserID;

    /** 作品总数目 */
	int mWorksCount;
	
	/** 当前页码 */
	int mCurrentPage = 1;
	
	/** 响应页面 */
	int mResponsePage = 0;
	
	/** 当前作品总数*/
	int mPageCount = 0;
	
	/** 头部View */
	LinearLayout mHeaderView;
    
    /** 页面显示数据 */
    SongMediaInfo mSongMediaInfo;	
	/**
	 * Result of the user-works query; its flower and listen counts fill the header, and while it
	 * is null (query failed or skipped) both show 0.
	 */
	N_WorksInfo mUserWorksInfo;
	
	/** 作品列表 */
	N_PullListView mListView;
	
	/** 作品列表适配器 */
	N_OtherSingAdapter mOtherAdapter;
	
	/** 图片加载器 */
	AsyncLoadImage mLoad;
	
	/** 第一个处于显示状态的Item位置 */
	int m_firstVisibleItem;
	
	/** 当前显示状态的Item数目 */
	int m_visibleItemCount;
	
	/** Item总数目 */
	int m_totalItemCount;
	
	/** 上一个 firstVisibleItem */
	int m_preFirstVisibleItem;
	
	/** 上一个 visibleItemCount */
	int m_preVisibleItemCount;
	
    /** 更新UI的Handler */
    Handler m_refreshHandler = new Handler()
    {
        // The handler is created with the activity on the main thread, so the show, hide and toast
        // helpers post view work here: what 1 shows the spinner, 0 hides it and the global
        // progress view, 2 toasts the String in msg.obj, and any other value is ignored.
        @Override public void handleMessage(Message msg)
        {
			ProgressBar pb = (ProgressBar) findViewById(R.id.pb_main);
			if(msg.what == 1)
	            pb.setVisibility(View.VISIBLE);
			else if(msg.what == 0)
			{
	            pb.setVisibility(View.GONE);
	            Home.hideProgressView();
			}
			else if(msg.what == 2)
			{
				String desc = (String)msg.obj;
				Home.showTost(desc);
			}
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_other_sing);
        // Tells handlerResume that data, views and listeners still need setting up on the first
        // resume.
        mIsCreate = true;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Posting runs handlerResume after onResume has returned, on a later turn of the main
        // looper, rather than inside onResume.
        mMainViewRefreshHanlder.sendEmptyMessage(0);
    }
    
    /**
     * On the first resume after creation it sets up data, views and listeners before querying; on
     * later resumes it only rereads the user id and restarts the query chain, which then refreshes
     * the existing header instead of building a new one.
     */
    protected void handlerResume()
    {
        // Paired with hideGlobalControl in onPause.
        Home.showGlobalControl();
        if (mIsCreate == true)
        {
            mIsCreate = false;
            initData();
            initView();
            initListener();
            
            // 查询点歌信息
            querySongInfo(mSongCode);
        }
        else
        {
            mUserID = Home.getInstance(this).getHomeModel().getUserId();       	
            
            // 查询点歌信息
            querySongInfo(mSongCode);
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Home.hideGlobalControl();
        mIsCreate = false;
        // Clearing the load flags makes initHeader wait for the whole chain again after the next
        // resume; mPageFlag and the list are kept, so that chain does not reselect a tab.
        mIsLoadSongInfo = false;
        mIsLoadPlayerInfo = false;
        mIsLoadWorksCount = false;
        mCurrentIsRequestCount = false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 初始化数据，例如从上一个界面传递过来的数据等
     */
    protected void initData()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Without this extra mSongCode stays null, and querySongInfo then sends nothing.
            mSongCode = bundle.getString(KEY_SONG_CODE);
        }
        mUserID = Home.getInstance(this).getHomeModel().getUserId();
        mLoad = AsyncLoadImage.getAysncLoadImageInstance(this);
    }

    /**
     * 初始化页面
     */
    protected void initView()
    {
        mListView = (N_PullListView) findViewById(R.id.lv_list);
		View mainLayout = findViewById(R.id.layout_main);
		MusicControllerServices service = MusicControllerServices
		.getInstance();
		// The music service's outside-touch listener is attached to the page and the list only
		// when a service instance exists.
		if (service != null) {
			mainLayout.setOnTouchListener(service.getOutSideTouch());
			mListView.setOnTouchListener(service.getOutSideTouch());

		}
    }

    /**
     * 设置相关监听事件
     */
    protected void initListener()
    {
        // Only the menu button is wired here; the header's tabs and sing button get this listener
        // in initHeader.
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
    }

    @Override public void onClick(View v)
    {
    	switch(v.getId())
    	{
        case R.id.iv_menu:
        	onBackPressed();
    		break;
        
        case R.id.tv_options_left:
        	onLeftOptionsClick();
        	break;
        	
        case R.id.tv_options_right:
        	onRightOptionsClick();
        	break;
        	
        case R.id.iv_sing:
        	entrySingDIY(mSongCode);
            break;
            
        default:
        {
        	// Rows tag their clickable views with the Integer adapter position, which picks the
        	// work to play; a missing or non-Integer tag, or a null item, does nothing.
        	Object obj = v.getTag();
        	if(obj != null)
        	{
        		if(obj instanceof Integer)
        		{
        			int position = (Integer) obj;
        			if(mOtherAdapter != null)
        			{
        				N_WorksInfo info = mOtherAdapter.getItem(position);
        				if(info != null)
        					goToWorksPlay(info);
        			}
        		}
        	}
        }       		
        	break;
    	}
    }
    
    /**
     * 跳转到作品播放界面
     */
    private void goToWorksPlay(N_WorksInfo info)
    {
    	Bundle bundle = new Bundle();
    	bundle.putString("key_works_id", info.mWorksID);
		Home.getInstance(this).startWorksPlayActivity(this, bundle);
    }
    
    /**
     * 进入演唱录制界面
     */
    protected void entrySingDIY(String mediaCode) 
    {
    	// The recording window opens only when external storage is mounted; otherwise a toast is
    	// shown and nothing starts.
    	if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			Home.showTost("您的存储卡还没有准备好");
		else
		{
	        Bundle bundle = new Bundle();
			bundle.putString("media_code", mediaCode);
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Home.getInstance(this).getHomeView().appShowWindow(this, WorksRecordActivity.class, bundle);
			} else {
				Home.showTost("SD卡异常,请检查SD卡");
			}				
		}
    }
    
    /**
     * 左边选项按钮被点击
     */
    protected void onLeftOptionsClick() 
    {
		// Nothing happens when the left tab (flag 0, history ranking) is already active, so
		// repeated taps send no query; otherwise paging restarts at page 1 with nothing received
		// yet and 20 works are requested.
		if(mPageFlag != 0)
		{
	    	changeTwoOptionsStatus(this, mHeaderView, true);
			mCurrentPage = 1;
			mResponsePage = 0;
			mPageFlag = 0;
			// On the first selection no adapter exists yet, so nothing is cleared and no spinner
			// shown; refreshListView creates the list when page 1 arrives.
			if(mOtherAdapter!=null)
			{
				mOtherAdapter.clearData();
				showProgress();
			}
			queryWorksBySongCode(mSongCode, mPageFlag, mCurrentPage, 20);			
		}
	}

    /**
     * 右边选项按钮被点击
     */
    protected void onRightOptionsClick() 
    {
		// Same as the left tab, with flag 1 (newest singing) and order type 1.
		if(mPageFlag != 1)
		{
	    	changeTwoOptionsStatus(this, mHeaderView, false);
			mCurrentPage = 1;
			mResponsePage = 0;
			mPageFlag = 1;
			if(mOtherAdapter!=null)
			{
				mOtherAdapter.clearData();
				showProgress();
			}
			queryWorksBySongCode(mSongCode, mPageFlag, mCurrentPage, 20);
		}
	}
    
	/**
	 * 选项按钮切换
	 * @param isLeft	true :向左切换; false:向右切换
	 */
    public void changeTwoOptionsStatus(Context context, View parent, boolean isLeft)
	{
		// Returns quietly while the header is not built, since both tabs live inside the header
		// view.
		if (context == null || parent == null)
			return;
		TextView tvLeft = (TextView) parent.findViewById(R.id.tv_options_left);
		TextView tvRight = (TextView) parent.findViewById(R.id.tv_options_right);		
		
		// The selected tab gets its drawable background and new_text_color; the other becomes
		// transparent with red text.
		if(isLeft)
		{
			tvLeft.setBackgroundResource(R.drawable.new_options_left);
			tvLeft.setTextColor(context.getResources().getColor(R.color.new_text_color));
			tvRight.setBackgroundColor(Color.TRANSPARENT);
			tvRight.setTextColor(context.getResources().getColor(R.color.new_text_red));
		}
		else
		{
			tvLeft.setBackgroundColor(Color.TRANSPARENT);
			tvLeft.setTextColor(context.getResources().getColor(R.color.new_text_red));
			tvRight.setBackgroundResource(R.drawable.new_options_right);
			tvRight.setTextColor(context.getResources().getColor(R.color.new_text_color));
		}
	}	

	/**
	 * 查询歌曲信息
	 * 
	 * @param mediaCode
	 */
	protected void querySongInfo(final String mediaCode) {
		// Always asks for the high-speed mp3 format; with an empty code nothing is sent and no
		// callback follows, so the chain never starts.
		if (!AppTools.isNull(mediaCode)) {
			QuerySongInfoRequestPackage req = new QuerySongInfoRequestPackage();
			req.m_user_id = Home.getInstance(this).getHomeModel().getUserId();
			req.m_media_code = mediaCode;
			req.m_media_format = new MediaFormat();
			req.m_media_format.m_code_speed = "hight";
			req.m_media_format.m_format = "mp3";
			Home.getInstance(this).getHomeInterface()
					.querySongInfo(this, req, this);
		}
	}
	
	
	/**
	 * 查询玩家信息作品
	 * @param mediaCode
	 */
	protected void queryUserWorksBySongCode(final String mediaCode, final String userID)
	{
		// Without a song code or user id the request is skipped and treated as done: the player
		// flag is set and the chain moves straight to the count query, as the response handler
		// would.
		if (!AppTools.isNull(mediaCode) && !AppTools.isNull(userID)) {
			Home.getInstance(this).getHomeInterface()
					.queryUserWorksBySongCode(this, mediaCode, userID, this);
		}
		else
		{
			mIsLoadPlayerInfo = true;
			initHeader();
			queryWorksBySongCode(mSongCode, 0, 1, 1);
		}
	}
		
	/**
	 * 查询作品列表
	 * @param mediaCode
	 * @param orderType	榜单类型				(0:历史排名;1:最新演唱)
	 */
	protected void queryWorksBySongCode(final String mediaCode, final int orderType, final int pageCode, final int pageRow)
	{
		// With no song code the count is 0 and marked loaded, but no request is sent, so no
		// response will call initHeader.
		if (AppTools.isNull(mediaCode)) {
			mIsLoadWorksCount = true;
			mWorksCount = 0;
		}
		else
		{
			// A one-row request is the count query; the flag tells the shared response handler how
			// to read the next CMD_N_QUERY_SONG_BY_CODE answer, and that handler clears it.
			if(pageRow == 1)
				mCurrentIsRequestCount = true;
			else
				mCurrentIsRequestCount = false;
			Home.getInstance(this).getHomeInterface()
					.queryWorksBySongCode(this, mediaCode, orderType, pageCode, pageRow, this);
		}
	}	

	/**
	 * 初始化头部
	 */
	protected void initHeader()
	{
		// Each chain step calls this after setting its own flag, so only the call after the last
		// step gets past this check.
		if(mIsLoadSongInfo && mIsLoadPlayerInfo && mIsLoadWorksCount == true)
		{
			// 刷新头部View
			if(mIsInitHeader)
				refreshHeaderView();
			else
			{
				// Built once per activity; later chains reach refreshHeaderView instead.
				mIsInitHeader = true;
				// 获取屏幕宽度
		    	DisplayMetrics dm = new DisplayMetrics();
		    	getWindowManager().getDefaultDisplay().getMetrics(dm);
		        mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.n_other_sing_header, null);
			        
		        // 设置头部宽高
	    		RelativeLayout layoutContent = (RelativeLayout) mHeaderView.findViewById(R.id.layout_content);		        
		        // Content and image are made square with the screen width as side, e.g. a 1080 px
		        // wide screen gives 1080 x 1080.
		        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutContent.getLayoutParams();
		        lp.width = dm.widthPixels;
		        lp.height = dm.widthPixels;
		        layoutContent.setLayoutParams(lp);
		        
		        // 设置图片宽高
	    		ImageView image = (ImageView) mHeaderView.findViewById(R.id.iv_header);		        
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
				params.width = dm.widthPixels;
				params.height = dm.widthPixels;
				image.setLayoutParams(params);
				
		        // 设置歌曲歌手信息的位置
				LinearLayout singerLayout = (LinearLayout) mHeaderView.findViewById(R.id.layout_song_singer);
				RelativeLayout.LayoutParams singerParams = (RelativeLayout.LayoutParams) singerLayout.getLayoutParams();
				// Integer arithmetic: 1080 * 3 / 10 = 324 px and 720 gives 216 px; the same value
				// becomes the list's hide height below.
				singerParams.topMargin = dm.widthPixels * 3 / 10;
				singerLayout.setLayoutParams(singerParams);
				
				// 填充数据
				ImageView singImage = (ImageView) mHeaderView.findViewById(R.id.iv_sing);
				singImage.setOnClickListener(this);
				if(mSongMediaInfo != null)
				{
					// The thumbnail URL is both the view tag and the load tag, so onLoaded finds
					// this view by its String tag; a bitmap returned at once is shown now as a
					// circle.
					image.setTag(mSongMediaInfo.m_song_thumb_url);
					Bitmap bitmap = mLoad.load(mSongMediaInfo.m_song_thumb_url, mSongMediaInfo.m_song_thumb_url, 0, 0, this);
					if(bitmap != null)
						image.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
					CommonUI.setTextViewString(mHeaderView, R.id.tv_songname, mSongMediaInfo.m_media_name);
					CommonUI.setTextViewString(mHeaderView, R.id.tv_singername, mSongMediaInfo.m_singer_name);
				}		
				// Both counters default to 0 when no user-works result is present.
				int flowerCount = 0;
				int listenCount = 0;
				if(mUserWorksInfo != null)
				{
					flowerCount = mUserWorksInfo.mFlowerCount;
					listenCount = mUserWorksInfo.mListenCount;
				}
				CommonUI.setTextViewString(mHeaderView, R.id.tv_flower, flowerCount + "");
				CommonUI.setTextViewString(mHeaderView, R.id.tv_listen, listenCount + "");
				CommonUI.setTextViewString(mHeaderView, R.id.tv_sing_count, "共有" + mWorksCount + "位用户演唱过该歌曲");
		
				// 设置选项按钮
				CommonUI.setTextViewString(mHeaderView, R.id.tv_options_left, getResources().getString(R.string.n_li_shi_pai_ming));
				CommonUI.setTextViewString(mHeaderView, R.id.tv_options_right, getResources().getString(R.string.n_zui_xin_yan_chang));		
				LinearLayout optionsLayout = (LinearLayout) mHeaderView.findViewById(R.id.layout_options);
				CommonUI.setViewOnClick(optionsLayout, R.id.tv_options_left, this);
				CommonUI.setViewOnClick(optionsLayout, R.id.tv_options_right, this);
							
				// 将头部数据设置给列表
				mListView.setHideHeight(dm.widthPixels * 3 / 10);
				mListView.setHeaderView(mHeaderView);
		        // The scroll listener is attached only here, so paging and visible-row image
		        // loading start once the header exists.
		        mListView.setOnScrollListener(this);
			}
		}
	}
	
	/**
	 * 刷新头部View信息
	 */
	protected void refreshHeaderView()
	{
		// Only the counters change; song name, singer and image stay as first built.
		int flowerCount = 0;
		int listenCount = 0;
		if(mUserWorksInfo != null)
		{
			flowerCount = mUserWorksInfo.mFlowerCount;
			listenCount = mUserWorksInfo.mListenCount;
		}
		CommonUI.setTextViewString(mHeaderView, R.id.tv_flower, flowerCount + "");
		CommonUI.setTextViewString(mHeaderView, R.id.tv_listen, listenCount + "");
		CommonUI.setTextViewString(mHeaderView, R.id.tv_sing_count, "共有" + mWorksCount + "位用户演唱过该歌曲");		
	}
	
	/**
	 * 填充Listview
	 */
	protected void refreshListView(ArrayList<N_WorksInfo> workList)
	{
		// Page 1 replaces the list, or creates the adapter the first time; higher pages are
		// appended, so pages must arrive in ascending order.
		if(mCurrentPage == 1)
		{
			if(mOtherAdapter == null)
			{
				mOtherAdapter = new N_OtherSingAdapter(this, workList,this,mLoad, this);
				mListView.setAdapter(mOtherAdapter);
			}
			else
				mOtherAdapter.setData(workList);
		}
		else
			mOtherAdapter.addData(workList);	
	}
	
	/**
	 * 网络请求返回
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		if(what == KalaOKProtocol.CMD_QUERY_SONG_INFO)
		{
			// Each branch marks its step loaded before parsing, so initHeader can still proceed
			// when later steps finish.
			mIsLoadSongInfo = true;
			QuerySongInfoResponsePackage fromIdRsp = new QuerySongInfoResponsePackage();
			int error = JSONParser.parse(content, fromIdRsp);
			// On a parse error, nonzero result or missing song info the chain stops here: a toast
			// appears and neither the user-works nor the count query is sent.
			if (error == 0 && fromIdRsp.result == 0 && fromIdRsp.m_song_info != null) {
				mSongMediaInfo = fromIdRsp.m_song_info;
				// 查询玩家的现场作品信息
				queryUserWorksBySongCode(mSongCode, mUserID);
				// Runs after the next request is sent; the player flag is still false, so the
				// header keeps waiting.
				initHeader();
			}
			else
				sendDescMessage(getResources().getString(R.string.network_load_fail));
		}
		else if(what == KalaOKProtocol.CMD_N_QUERY_USER_SONG_BY_CODE)
		{
			mIsLoadPlayerInfo = true;
			N_QueryUserWorksBySongCodeResponse rsp = new N_QueryUserWorksBySongCodeResponse();
			int error = JSONParser.parse(content, rsp);
			// A parse error keeps the previous mUserWorksInfo and the chain still continues to the
			// count query.
			if(error != 0)
				sendDescMessage(getResources().getString(R.string.network_load_fail));		
			else
				mUserWorksInfo = rsp.mWorksInfo;
			// 查询作品总数
			queryWorksBySongCode(mSongCode, 0, 1, 1);
			initHeader();
		}
		else if(what == KalaOKProtocol.CMD_N_QUERY_SONG_BY_CODE)
		{
			mIsLoadWorksCount = true;
			N_QueryWorksBySongCodeResponse rsp = new N_QueryWorksBySongCodeResponse();
			int error = JSONParser.parse(content, rsp);
			if(error != 0)
			{
				sendDescMessage(getResources().getString(R.string.network_load_fail));
				// A failed count still lets the header appear with the previous count and opens
				// the left tab on the first pass.
				if(mCurrentIsRequestCount)
				{
					initHeader();
					if(mPageFlag == -1)
						onLeftOptionsClick();
				}
			}
			else
			{
				if(mCurrentIsRequestCount)
				{
					// With one row per page, the page count of this response is shown as the
					// number of users who sang the song.
					mWorksCount = rsp.pageCount;
					initHeader();
					// Starts the first list page while no tab has been chosen yet (mPageFlag is
					// still -1). Later count responses leave the selected tab and its list alone.
					if(mPageFlag == -1)
						onLeftOptionsClick();
				}
				else
				{
					hideProgress();
					// pageCode becomes both the current and the received page, which lets onScroll
					// ask for the next one, and pageCount is the last page number.
					mCurrentPage = rsp.pageCode;
					mResponsePage = mCurrentPage;
					mPageCount = rsp.pageCount;
					refreshListView(rsp.mWorksList);
				}
			}
			// Reset after every works response so the next response is read as a page unless a new
			// count query sets it again.
			mCurrentIsRequestCount = false;
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		// Failures mostly mirror successes: each step sets its flag and starts the next request,
		// so the header still appears, with missing values shown as 0.
		sendDescMessage(getResources().getString(R.string.net_error));
		if(what == KalaOKProtocol.CMD_QUERY_SONG_INFO)
		{
			mIsLoadSongInfo = true;
			// 查询玩家的现场作品信息
			queryUserWorksBySongCode(mSongCode, mUserID);
			initHeader();
		}
		else if(what == KalaOKProtocol.CMD_N_QUERY_USER_SONG_BY_CODE)
		{
			mIsLoadPlayerInfo = true;
			// 查询作品总数
			queryWorksBySongCode(mSongCode, 0, 1, 1);
			initHeader();
		}
		else if(what == KalaOKProtocol.CMD_N_QUERY_SONG_BY_CODE)
		{
			mIsLoadWorksCount = true;
			// Zeroed on failure of either a count or a page request; only the count case rebuilds
			// the header, opens a tab and hides the spinner.
			mWorksCount = 0;
			// 设置历史排名接口
			if(mCurrentIsRequestCount)
			{
				initHeader();
				if(mPageFlag == -1)
					onLeftOptionsClick();
				hideProgress();
			}
			mCurrentIsRequestCount = false;
		}
	}
	
    /**
     * 显示进度
     */
    protected void showProgress()
    {
        // Message.obtain takes a pooled message; the handler does the view work.
        Message msg = Message.obtain();
        msg.what = 1;
        m_refreshHandler.sendMessage(msg);
    }

    /**
     * 隐藏进度
     */
    protected void hideProgress()
    {
        Message msg = Message.obtain();
        msg.what = 0;
        m_refreshHandler.sendMessage(msg);
    }
    
    /**
     * 发送文字提示消息
     */
    protected void sendDescMessage(String desc)
    {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = desc;
        m_refreshHandler.sendMessage(msg);
    }
    
    
	/**
	 * 刷新回调入口
	 */
	private Handler mMainViewRefreshHanlder = new Handler()
	{
        @Override public void handleMessage(Message msg)
        {
        	// msg.what is ignored; any message reruns the resume logic.
        	handlerResume();
        }
    };    
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Skipped while the list is empty; otherwise positions are cached for
		// onScrollStateChanged, which loads images once scrolling stops.
		if (totalItemCount > 0)
		{           
			m_firstVisibleItem = firstVisibleItem;
			m_visibleItemCount = visibleItemCount;
			m_totalItemCount = totalItemCount;

			// 加载更多
			if (firstVisibleItem + visibleItemCount == totalItemCount)
	        {
				// Allows one outstanding page: after page 1 of 3 arrives, 1 <= 1 and 1 < 3, so
				// page 2 is requested and mCurrentPage becomes 2; further scroll events fail 2 <=
				// 1 until page 2 arrives, and after page 3 the check 3 < 3 stops paging.
				if(mCurrentPage <= mResponsePage && mCurrentPage < mPageCount)
				{
					int orderType;
					// Any flag other than 0 asks for order type 1.
					if(mPageFlag == 0)
						orderType = 0;
					else
						orderType = 1;
					queryWorksBySongCode(mSongCode, orderType, ++mCurrentPage, 20);
				}
	        }
			
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Adapter image loading is switched off on every state change; in the idle state the
		// visible rows' images are requested below.
		if (mOtherAdapter != null)
			mOtherAdapter.setLoadImage(false);
		if (scrollState == SCROLL_STATE_IDLE)
		{
			if (mOtherAdapter != null)
			{
				// 加载当前可视区域个item图片
				int headerCount = mListView.getHeaderViewsCount();
				// List positions count the header rows, adapter positions do not: with one header,
				// first visible 0 and 6 visible, adapter items 0 to 4 are loaded.
				for (int i = Math.max(m_firstVisibleItem - headerCount, 0); i < m_firstVisibleItem + m_visibleItemCount - headerCount; i++)
				{
					Object obj = mOtherAdapter.getItem(i);
					// A null item means the index is past the adapter's data, so the loop ends.
					if(obj == null)
						break;
					N_WorksInfo info = (N_WorksInfo) obj;

					if (info != null)
					{
						// The info object is the load tag, so here and in onLoaded findViewWithTag
						// reaches the row's ImageButton carrying the same tag.
						Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.mAuthorLogo, 2), info, 0, 0, this);
						if (bitmap != null)
						{						
							View child = mListView.findViewWithTag(info);
							if (child != null)
							{
								if (child instanceof ImageButton)
								{

									((ImageButton) child).setImageDrawable(new CircleDrawable(bitmap,getResources().getDimension(R.dimen.small)));
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, Object tag)
	{
		// String tags come only from the header thumbnail; any other tag is a row's works info.
		if (bitmap != null && tag != null)
		{
			// 加载成功了则刷新头部背景
			if(tag instanceof String)
			{
				ImageView iv = (ImageView) mHeaderView.findViewWithTag(tag);
				if (iv != null)
				{
					if (iv instanceof ImageView)
					{
						// An asynchronously loaded header image becomes the background, unlike the
						// circle drawable used for an immediate hit, and freshView then redraws
						// the list header.
						iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				}
				mListView.freshView();
			}
			else
			{
				// When no row shows this tag any more, findViewWithTag returns null and the bitmap
				// is not applied.
				View ib = mListView.findViewWithTag(tag);
				if (ib != null)
				{
					if (ib instanceof ImageButton)
					{
						((ImageButton) ib).setImageDrawable(new CircleDrawable(bitmap,
						getResources().getDimension(R.dimen.small)));
					}
				}
			}
			
		}
	}
}
