/*
 * Lets the user pick a 48-second window of a recording on a drag bar drawn into a SurfaceView, and
 * preview that window with MusicPlayer. It then has AutoCrbtTransformService cut the window into a
 * new .wav file, saves it to CrbtListStorage and rebuilds the list of made ringtones. The first
 * onResume runs initView, initData, initListener, createPhoneListener and loadMyCrbtList in that
 * order, because each step reads fields set by the one before. The drag state is kept in
 * screen-pixel handle positions (m_startLastX, m_endLastX), clip times in seconds
 * (m_crbtStartTime, m_crbtEndTime) and the source length in milliseconds (m_duration). Background
 * threads poll playback time and conversion percent and reach the UI only through the Handler
 * fields.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.adapter.CrbtHomeAdapter;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.service.AutoCrbtTransformService;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.MusicPlayer;

import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback so the slider is first drawn once its surface exists. It
 * implements OnHttpPostListener so that only two protocol responses are passed to the superclass.
 */
public class CrbtHomeNewActivity extends MainActivity implements OnHttpPostListener,SurfaceHolder.Callback 
{
	RelativeLayout m_crbtHome;
	
	/**
	 * Holder of the slider surface; initSurfaceView locks and posts its canvas on every redraw.
	 */
	SurfaceHolder m_SurfaceHolder;
	SurfaceHolder m_crbtSurfaceHolder;
	SurfaceView m_surfaceView;
	SurfaceView m_crbtSurfaceView;
	int m_currentPageFlag = 0;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used for the slider hit test.
	 */
	int m_keyDownX;
	int m_keyDownY;
	/**
	 * Set to 1 when a touch-down lands inside the slider hit area and reset to 0 on ACTION_UP;
	 * ACTION_MOVE drags the window only while it is 1.
	 */
	int m_keyDownFlag;
	ListView m_myCrbtList;
	
	//动画
	Animation  m_animationIn,m_animationOut;					// 列表展开动画及关闭动画			
	int m_myCrbtClickPosition = -1;								// 存储列表是否有item点击的所在位置
	View m_myPreCrbtItem;										// 先前点击的item，处理关闭时使用

	//铃音制作
	int m_startInitX;				    //滑动块初始值 为bar最左端
	int m_endInitX;					    //滑动块初始值 为bar最右端
	/**
	 * Current left handle x in raw screen pixels, including the 20dp left margin; after a drag the
	 * right handle m_endLastX is always this plus m_crbtBlock.
	 */
	int m_startLastX;				    //滑动块根据移动改变的值
	int m_endLastX;
	int m_btnHeight;					//滑动块图片高度
	int m_btnWidth;					    //滑动块图片宽度
	int m_textHeight;					//时间框图片高度
	int m_textWidth;					//时间框图片宽度
	int m_width;						//屏幕宽度-40dp
	int m_height;						//surfaceview图片高度
	float m_density;
	int m_crbtStartTime = 0;           //截取铃声开始时间，为大于0小于m_duration的值
	int m_crbtEndTime = 0;             //截取铃声结束时间，为大于m_crbtStartTime的值
	MusicPlayer m_player;
	int m_duration;                    //铃声总长度
	/**
	 * Pixel width of the 48-second window on the track. Example: a 120000 ms recording on a 540 px
	 * track gives 540 * 48000 / 120000 = 216 px. For recordings of 48 s or less it is the whole
	 * track.
	 */
	int m_crbtBlock;				   //滑动块未改变时占的距离
	/**
	 * Text frame height divided by 53; scales the fixed 200..320 vertical band used by the touch
	 * hit test to the device's frame size.
	 */
	float m_surfaceDensity;
	RecordListStorageUnit m_recordStorageUnit;
	String m_crbtSaveFile;
	
	
	/**
	 * Starts at -2, takes the player status when the phone rings, and becomes 0xFF once the call
	 * returns to idle; onPause checks for 0xFF.
	 */
	int m_callPhoneStatus = -2;                                                                 // 电话状态记录
	boolean m_isFirstCreate = false;                                                            // 是否是第一次创建，不是则不处理
	boolean m_isMusicPlaying = false;															// 歌曲是否正在播放
	boolean m_isMusicPause = false;
	/**
	 * Loop condition of the playback observer thread; releasePlayObserver clears it, which ends
	 * that thread after its current sleep.
	 */
	boolean m_isNeedObserver = false;
	/**
	 * Set when a drag starts, so the next listen tap restarts playback from the new start time
	 * instead of resuming.
	 */
	boolean m_isCrbtTimeChange = false;
	boolean m_isNeedShowPop = false;                                                            // 是否需要显示弹出框，即是否还在转换
	/**
	 * True between surfaceCreated and surfaceDestroyed; refreshCrbtRecordInformation draws only
	 * while it is set.
	 */
	boolean m_isSurfaceCreate = false;
	/**
	 * Horizontal offset between the finger and the left handle at touch-down, so the handle keeps
	 * that grip instead of jumping under the finger.
	 */
	int m_block = 0;
	
	CrbtListStorage m_crbtStorage;
	
	/**
	 * Size of the composed track background m_wholeBg built in initWholeBg.
	 */
	int m_wholeBgWidth;
	int m_wholeBgHeight;

	/**
	 * Head, body and tail pieces joined into m_wholeBg; the body is already tiled to the display
	 * width.
	 */
	Bitmap m_wholeBgHead;
	Bitmap m_wholeBgBody;
	Bitmap m_wholeBgTail;
	
	Bitmap m_blueBg;
	Bitmap m_wholeBg;
	Bitmap m_progressBtn;
	Bitmap m_textBg;
	Bitmap m_textBg2;
	
	Paint m_paint;
	/**
	 * Opaque black, used for the time text drawn into the frame bitmaps.
	 */
	int m_textColor = Color.argb(255, 0, 0, 0);
	
	Bitmap m_mexTimeStart;
	Bitmap m_mexTimeEnd;
	
	RecordListStorage m_record_storage;
	//=========================================================
	//导入铃声会用到
	PopupWindow m_popSpecalWindow;										// 监听提示框，主要用在转换过程中进行提示
	Dialog m_dialog = null;
	CrbtHomeAdapter m_crbtAdapter;
	//屏幕的宽度和高度
	int m_displayHeight;
	int m_displayWidth;
	
	
	/* ***********************************************************
     * 界面初始化及函数事件
     * *************************************************************/
	
	/**
     * 首次创建此activity时调用
     */
    @Override
    protected void createView()
    {
        super.createView();
                              
        // Inflates the ringtone screen and adds it to the workspace container with fill-parent
        // size.
        RelativeLayout homelayout = (RelativeLayout)LayoutInflater.from(mySelf).inflate(R.layout.activity_crbt_home, null);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        homelayout.setLayoutParams(layoutparams);
        mWorkspace.addView(homelayout);
        
        // Consumed by the first onResume, so the full view and data setup runs once rather than on
        // every resume.
        m_isFirstCreate = true;

       
        // Display size and density are captured here because initWholeBg derives the track width
        // from them before any layout pass.
        DisplayMetrics dpm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dpm);
        m_displayWidth = dpm.widthPixels;
        m_displayHeight = dpm.heightPixels;
        m_density = dpm.density;
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Reports entry with an id that onPause reports as exit.
        Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10006");
        if (m_isFirstCreate)
        {
            m_isFirstCreate = false;
            Home.getInstance(this).addHomeActivity(this);
            // initView must come before initData: initData may call refreshCrbtRecordInformation,
            // which uses m_width and m_textWidth set during initBitmap. initData creates m_player,
            // which loadMyCrbtList hands to the adapter, so the list is loaded last.
            initView();
            initData();
            initListener();
            createPhoneListener();
            loadMyCrbtList();
        }
        else
        {
            // On later resumes a "true" flag in config.dat is reset to "false" before the adapter
            // re-queries. Each time the flag is set, this query therefore runs only once.
            String crbtContinue = CommonTools.readPreference("is_crbt_continue", "false", CrbtHomeNewActivity.this, "config.dat");
            if("true".equals(crbtContinue))
            {
            	CommonTools.writePreference("is_crbt_continue", "false", CrbtHomeNewActivity.this, "config.dat");
            	
            	if(m_crbtAdapter != null)
            	{
            		m_crbtAdapter.activityQueryIsCrbtUser();
            	}
            }
        }
    }
    /*  ************************************************************************
    *   电话监听事件 
    *	************************************************************************
    */
    OnePhoneStateListener m_phoneListener;

    /**
     * Registers for call-state changes; onDestroy unregisters the same listener with LISTEN_NONE.
     */
    public void createPhoneListener()
    {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        m_phoneListener = new OnePhoneStateListener();
        telephony.listen(m_phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /*////////////////////////////////////////////////////////////////
     * 
     * 电话监听类
     * 
     ////////////////////////////////////////////////////////////////*/
    class OnePhoneStateListener extends PhoneStateListener {

        /**
         * Ringing remembers whether the player was playing and pauses it. Idle resumes only when
         * the status saved at ringing was playing, then stores the 0xFF marker. An idle event with
         * no earlier ring finds -2 and does not resume. Off-hook and other states are ignored.
         */
        public void onCallStateChanged(int state, String incomingNumber) 
        {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    m_callPhoneStatus = m_player.getStatus();
                    if(m_player != null && m_callPhoneStatus == MusicPlayer.STATUS_PLAYING)
                    {
                        m_player.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                	if(m_player != null && m_callPhoneStatus == MusicPlayer.STATUS_PLAYING)
                    {
                        m_player.continuePlay();
                    }
                    m_callPhoneStatus = 0xFF;
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
    
    /**
     * 界面失去焦点时调用
     */
    @Override
    protected void onPause()
    {
    	// The observer is released on pause only after a call has ended, which is marked by 0xFF.
    	if(m_callPhoneStatus == 0xFF)
    	{
    		releasePlayObserver();
    	}
    	// The conversion progress popup is dismissed whenever the activity leaves the foreground.
    	hidePopWindow();
        super.onPause();
        Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10006");
    }
    
    @Override
    public void onBackPressed()
    {
    	// Stops the home interface's connection before default back handling finishes the
    	// activity.
    	Home.getInstance(this).getHomeInterface().stopConnect();
    	super.onBackPressed();
    }
    
    /**
     * 释放资源，模块destroy时调用
     */
    @Override
    protected void onDestroy()
    {
    	// Adapter cleanup comes before super.onDestroy.
    	if(m_crbtAdapter != null)
        {
    		m_crbtAdapter.clearContext();
        }
    	if(m_crbtAdapter != null)
    	{
    		m_crbtAdapter.hidePopWindow();
    	}
    	
    	// Unregisters the call listener so call events no longer reach this activity's player
    	// after destruction.
    	if(m_phoneListener != null)
    	{
    		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    		telephony.listen(m_phoneListener, PhoneStateListener.LISTEN_NONE);
    		m_phoneListener = null;
    	}
    	AsyncLoadImage.getAysncLoadImageInstance(this).clear();
        super.onDestroy();
    }
    
    
    /**
     * 获取录音结束后传递的信息
     */
    protected void initData()
    {
        // Chooses the source recording. When the extras hold "login_class_go", or there are no
        // extras, the newest stored recording is loaded. Otherwise the extras describe the
        // recording directly, with the same keys onActivityResult reads.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            String flag = bundle.getString("login_class_go");
            if (flag != null)
            {
            	loadAllRecordList();
            }
            else
            {
            	
            	if(m_recordStorageUnit == null)
        		{
        			m_recordStorageUnit = new RecordListStorageUnit();
        		}
            	
            	m_recordStorageUnit.m_file_name = bundle.getString("record_file_name");
            	m_recordStorageUnit.m_local_works_id = bundle.getLong("record_local_works_id");
            	m_recordStorageUnit.m_duration = bundle.getInt("record_media_duration");
            	m_recordStorageUnit.m_media_code = bundle.getString("record_media_code");
            	m_recordStorageUnit.m_song_name= bundle.getString("record_song_name");
            	m_recordStorageUnit.m_singer_name = bundle.getString("record_singer_name");
            	refreshCrbtRecordInformation(m_recordStorageUnit.m_duration);
            }
        }
        else
        {
        	loadAllRecordList();
        }
        
        // 创建动画
        m_animationIn = AnimationUtils.loadAnimation(this, R.anim.small_to_big);
        m_animationOut = AnimationUtils.loadAnimation(this, R.anim.big_to_small);
        // The player is created last, after the recording fields and animations are ready.
        initPlayer();
    }
    
    /**
     * 创建播放器
     */
    protected void initPlayer()
    {
        m_isMusicPlaying = false;
        m_player = new MusicPlayer();
        setHandlerForPlayer();
    }
    
    /**
     * 为播放器设置Handler
     */
    private void setHandlerForPlayer()
    {
        // Binds the handler to the calling thread's looper, the main thread when reached from
        // onResume, so handleMessage may touch views. Only MusicPlayer.STATUS_STOP is handled: it
        // resets the listen icon if playback was flagged and lets the adapter refresh.
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper)
        {
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    // 播放完毕后更新 播放按钮状态
                    case MusicPlayer.STATUS_STOP:
                        if(m_isMusicPlaying)                                  
                        {
                            m_isMusicPlaying = false;
                            CommonUI.setImageViewSource(CrbtHomeNewActivity.this, R.id.iv_crbt_control_listen, R.drawable.ring_option_listen);
                        }
                        if(m_crbtAdapter != null)
                        {
                        	m_crbtAdapter.completePlayToRefresh();
                        }
                        break;
                           
                }
            }
        };
        if (m_player != null)
        {
            m_player.setHandler(handler);
        }
    }
    /*//////////////////////////////////////////////////////////////
     * 
     * 界面组件初始化
     * 
     //////////////////////////////////////////////////////////////*/
    
    
    /**
     * 计算有效铃声制作铃声制作区域,从第一个可见位置到最后一个可见位置
	 * @return
	 */
    public ArrayList<int[]> getRestrictedSpace()
    {
    	// Returns one vertical pixel band [start, end]. Its bottom is the combined height of the
    	// top and music info layouts, and its top is raised by the handle height, the text frame
    	// height and 30 px. Example: 100 + 200 - 40 - 53 - 30 = 177, giving {177, 300}.
    	int crbidTypeHeight = getViewHeight(R.id.layout_crbt_top);
    	int crbMusicInfoHeight =  getViewHeight(R.id.layout_crbt_music_info);
    	int start =   crbidTypeHeight +  crbMusicInfoHeight - m_btnHeight - m_textHeight - 30;
        int end = crbidTypeHeight + crbMusicInfoHeight;
        
        ArrayList<int[]> scope = new ArrayList<int[]>();
        int[] spaceOne = {start, end};
        scope.add(spaceOne);
        return scope;   	    	
    }
    
    /**
	 * 获取视图高度
	 * @param viewId
	 * @return
	 */
	protected int getViewHeight(int viewId)
    {
		int result = 0;
		
		View view = findViewById(viewId);
		
		if(view != null)
		{
			// Measuring with UNSPECIFIED gives the view's natural height even before layout has
			// run; a missing view yields 0 and a negative result is clamped to 0.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
			result = view.getMeasuredHeight();
			if(result < 0)
			{
				result = 0;
			}
		}
		
		return result;
    }
    
    /**
     * 初始化弹出框
     */
    protected void initPopupWindow()
    {
        // Full-screen popup that is touchable but not focusable, so it covers the screen during
        // conversion while key events, such as back, still go to the activity.
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_progress_dialog, null);
        m_popSpecalWindow = new PopupWindow(popView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, false);
        m_popSpecalWindow.setFocusable(false);
        m_popSpecalWindow.setTouchable(true);
    }
    
    /**
     * 初始化列表及铃声截取滑动条
     */
    protected void initView()
    {
    	m_myCrbtList = (ListView) findViewById(R.id.lv_crbt_mine_list);
    	
    	// Must run first: it sets m_textHeight, m_btnHeight, m_width and m_textWidth used below.
    	initBitmap();   
	
		m_surfaceView = (SurfaceView)findViewById(R.id.sv_crbt_doubleSlipperBar);
	    RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) m_surfaceView.getLayoutParams();
	    // The surface is exactly one text frame row plus one handle row tall.
	    linearParams.height = m_textHeight + m_btnHeight;
	    // Example: an 80 px frame gives 80 / 53 ≈ 1.51, so the touch band becomes about 302..483
	    // px.
	    m_surfaceDensity = (float)(m_textHeight / 53.0);
	    // Drawing on top with a translucent format lets cleared pixels show the layout behind the
	    // slider.
	    m_surfaceView.setZOrderOnTop(true);		
	    m_SurfaceHolder = m_surfaceView.getHolder();	
	    m_SurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
	    m_SurfaceHolder.addCallback(this);
	    
	    // The left handle starts 20dp in, the same margin initSurfaceView subtracts to get
	    // surface-local x.
	    m_startInitX = (int)(20 * m_density); 
	    m_startLastX = m_startInitX;
	    
	    // On the first resume m_duration is still 0 here, because initData runs afterwards, so the
	    // else branch sets the right limit to the track end. Example: 40 + 640 - 100 = 580 px.
	    if(m_duration > 48000)
	    {
	    	m_crbtBlock = (m_width - m_textWidth) * 48 / (m_duration/1000);
	    	m_endInitX = m_startInitX + m_crbtBlock;
	    }	   
	    else
	    {
	    	m_endInitX = m_startInitX + m_width - m_textWidth;
	    }
	    
	    m_endLastX = m_endInitX;	   
	   
	    initPopupWindow();
    }
    
    /**
     * 初始化所需图片
     */
    protected void initBitmap()
    {
	    // The body tile is repeated across the display width so initWholeBg can crop any body
	    // width it needs without scaling.
	    m_wholeBgHead = BitmapFactory.decodeResource(getResources(), R.drawable.player_progress_bg_1);
	    m_wholeBgBody = fillBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_progress_bg_3),m_displayWidth);
	    m_wholeBgTail = BitmapFactory.decodeResource(getResources(), R.drawable.player_progress_bg_2);
	    m_blueBg = BitmapFactory.decodeResource(getResources(), R.drawable.player_progress_bg_5);
	    m_progressBtn = BitmapFactory.decodeResource(getResources(), R.drawable.player_progress_circle);	    	    
	    m_textBg = BitmapFactory.decodeResource(getResources(), R.drawable.ring_frame_bg_1);
	    m_textBg2 = BitmapFactory.decodeResource(getResources(), R.drawable.ring_frame_bg_5);
	    // initWholeBg reads m_textWidth and m_textHeight from the raw frame, so it must run before
	    // initTextBg allocates a bitmap of that size.
	    initWholeBg();
	    // m_textBg is replaced by the frame with "00:00" drawn in; initTextBg itself reloads the
	    // raw resource, so later calls never draw onto this stamped copy.
	    m_textBg = initTextBg("00:00");
	    // Both start and end fields hold the same frame-plus-handle composite.
	    m_mexTimeStart = m_mexTimeEnd = initTextTimeBg(m_textBg);
    }
    
    /**
     * 初始化拼接好文字的框图片放图1ring_frame_bg_1
     * @param text
     * @return
     */
    protected Bitmap initTextBg(String text)
    {
    	// Returns null while m_textBg is null. Otherwise it reloads the plain frame and draws the
    	// text at x = 10 * density * displayWidth / 480 with its baseline at half the frame
    	// height. Example: density 2 and 720 px give x = 30.
    	Bitmap text_box;
	    if(m_textBg == null)
		{
			text_box = null;
		}
	    else
	    {
		    m_textBg = BitmapFactory.decodeResource(getResources(), R.drawable.ring_frame_bg_1);
		    text_box = Bitmap.createBitmap(m_textWidth, m_textHeight, Bitmap.Config.ARGB_4444);
		    Canvas cas = new Canvas(text_box);

		    Paint pa = new Paint();
			cas.drawBitmap(m_textBg, 0, 0, pa);
		    pa.setColor(m_textColor);
		    pa.setTextSize(25);
		    cas.drawText(text, 10 * m_density * m_displayWidth / 480  ,m_textHeight / 2 , pa);
	    }
	    
	    return text_box;
    }
    /**
     * 初始化拼接好文字的框图片放图5ring_frame_bg_5
     * @param text
     * @return
     */
    protected Bitmap initTextBg2(String text)
    {
    	// Builds the "start/end" label on the second frame. It is as wide as that frame but as
    	// tall as the first frame. Text size is 16, or 20 on displays at least 720 px wide, and
    	// the baseline is at two fifths of the height. Every slider redraw calls this and decodes
    	// the resource again.
    	Bitmap text_box;
    	if(m_textBg2 == null)
		{
			text_box = null;
		}
    	else
    	{
        	m_textBg2 = BitmapFactory.decodeResource(getResources(), R.drawable.ring_frame_bg_5);  
    		text_box = Bitmap.createBitmap(m_textBg2.getWidth(), m_textHeight, Bitmap.Config.ARGB_4444);
    		Canvas cas = new Canvas(text_box);
    		
    		Paint pa = new Paint();
    		cas.drawBitmap(m_textBg2, 0, 0, pa);
		    pa.setColor(m_textColor);

		    int textSize = 16;
		    
		    if(m_displayWidth >= 720)
		    {
		    	textSize = 20;
		    }
		    
		    pa.setTextSize(textSize);
		    cas.drawText(text, 3 * m_density * m_displayWidth / 480  ,m_textHeight*2/5 , pa);
    	}
	    return text_box;
    }
    
    /**
     * 初始化surfaceview的背景图，将头、中、尾三个图组合，防止在绘图过程中利用图片拉伸函数浪费时间
	 */
    protected void initWholeBg()
    {
    	// When any source bitmap is missing nothing is computed, and the size fields and m_paint
    	// keep their defaults.
    	if(m_wholeBgHead == null || m_wholeBgBody == null || m_wholeBgTail == null ||m_textBg == null || m_progressBtn == null)
    	{
    	}
    	else
    	{
		    m_paint = new Paint();
			
			m_wholeBgHeight = m_wholeBgBody.getHeight();
			m_textWidth = m_textBg.getWidth();
			m_textHeight = m_textBg.getHeight();
			m_btnWidth = m_progressBtn.getWidth();
			m_btnHeight = m_progressBtn.getHeight();
			// Usable width is the display minus 40dp. Example: 720 - 40 * 2 = 640 px; subtracting
			// a 100 px frame leaves a 540 px track, which keeps room for a frame at the right end.
			m_width = (int) (m_displayWidth - 40 * m_density);
			m_height = m_textHeight + m_btnHeight;
			
			m_wholeBgWidth = m_width - m_textWidth;
	     
	    	Bitmap center = Bitmap.createBitmap(m_wholeBgWidth, m_wholeBgHeight, Bitmap.Config.ARGB_8888);
			Canvas cas = new Canvas(center);		
			cas.drawBitmap(m_wholeBgHead, 0,0, m_paint);
			int widthHead = m_wholeBgHead.getWidth();
			int widthTail = m_wholeBgTail.getWidth();
			// The body fills what head and tail leave. Because the body bitmap is display-wide and
			// the track is narrower than the display, the crop from its left edge always fits.
			int widthBody = m_wholeBgWidth - widthHead - widthTail;
			
		    Rect src = new Rect(0, 0, widthBody,m_wholeBgHeight);
			Rect dst = new Rect(widthHead, 0,widthHead + widthBody, m_wholeBgHeight);
			cas.drawBitmap(m_wholeBgBody, src , dst, m_paint);                                                
			cas.drawBitmap(m_wholeBgTail, widthHead + widthBody, 0,m_paint);
			
			m_wholeBg = center;
    	}
    }
    
   
    /**
     * 将文字框与滑动块拼成一张图片
     */
    protected Bitmap initTextTimeBg(Bitmap text_bg)
    {
    	Bitmap complex;
    	if(m_progressBtn == null || text_bg == null)
		{
			complex = null;
		}
    	else
    	{
		   // Centres the handle under the frame. Example: (100 - 40) / 2 = 30 px from the left,
		   // drawn just below the text row.
		   int textAndButtonHeight = m_btnHeight + m_textHeight;
		   int btnTruePostionWidth = (m_textWidth - m_btnWidth) / 2;
	
		   complex = Bitmap.createBitmap(m_textWidth, textAndButtonHeight,Bitmap.Config.ARGB_8888);
		   Canvas cas = new Canvas(complex);
		   cas.drawBitmap(text_bg, 0, 0, m_paint);		  
		   cas.drawBitmap(m_progressBtn, btnTruePostionWidth, m_textHeight, m_paint);
    	}

		return complex;
    }
    
    /**
     * 将bitmap向右充满width的宽度并返回
     * @param src
     * @param width
     * @return
     */
    protected Bitmap fillBitmap( Bitmap src, int width)
    {
    	// Tiles src from x = 0 in steps of its own width until width is covered, and the last tile
    	// is clipped at the bitmap edge. Example: width 720 with a 50 px tile draws 15 tiles and
    	// shows 20 px of the last. A null src yields null.
    	Bitmap result;
    	if(src == null)
    	{
    		result = null;
    	}
    	else
    	{
        	result = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);  
        	Canvas cvs = new Canvas(result); 
        	for (int i = 0; i < width; i += src.getWidth()) 
        	{  
        		cvs.drawBitmap(src, i, 0, null);  
        	} 
    	}
    	
    	return result;
    	
    }
    /** 
     * 事件处理函数
     */
    public boolean onTouchEvent(MotionEvent motion)
    {

    	// Touches are handled only once a recording with a known length is loaded. Raw screen
    	// coordinates are used, so they compare directly with the handle fields, which include the
    	// 20dp margin.
    	if(m_duration > 0)
		{
    		switch(motion.getAction())
	        {	        
	        case MotionEvent.ACTION_DOWN:
	        	m_keyDownX = (int)motion.getRawX();
	        	m_keyDownY = (int)motion.getRawY();
	        	m_block = m_keyDownX - m_startLastX;
	        	// A drag starts only when x lies between the left handle and the right handle plus
	        	// one frame width, and y lies inside the scaled band. Starting a drag also stops
	        	// any preview and marks the times as changed.
	        	if(m_keyDownX > m_startLastX && m_keyDownX < m_endLastX + m_textWidth && m_keyDownY > 200 * m_surfaceDensity &&  m_keyDownY < 320 * m_surfaceDensity)
	        	{
	        		m_keyDownFlag = 1;
	        		m_isCrbtTimeChange = true;
	        		releasePlayObserver();
	        	}
	        	break;	        
	        case MotionEvent.ACTION_UP:
	        	m_keyDownFlag = 0;
	        	break;
	        case MotionEvent.ACTION_MOVE:
	        	int x = (int)motion.getRawX();
	        	if(m_keyDownFlag ==1)
	        	{
	        		// Movement relative to the original grip. Example: handle at 30, m_block 60
	        		// and finger now at 130 give offX = 40, so the handle moves to 70.
	        		int offX = x - m_startLastX - m_block;
	        		int temp = m_startLastX;
	        		if(offX > 0)
	        		{
	        			// The left handle may go no further right than m_endInitX - m_crbtBlock,
	        			// which keeps the window's right end at the track limit. When the block
	        			// spans the whole track, this limit equals m_startInitX and the window
	        			// cannot move.
	        			if(m_startLastX + offX >= m_endInitX - m_crbtBlock )
	        			{
	        				temp =  m_endInitX - m_crbtBlock;
	        			}
	        			else
	        			{
	        				temp = m_startLastX + offX;
	        			}
	        			
	        			
	        		}
	        		else if(offX < 0)
	        		{
	        			// The left handle is clamped to its starting x, so the window never starts
	        			// before 0 seconds.
	        			if(m_startLastX + offX <= m_startInitX)
	        			{
	        				temp = m_startInitX;
	        			}
	        			else
	        			{
	        				temp = m_startLastX + offX;
	        			}
	        		}
	        		
	        		m_startLastX = temp;
	        		// The right handle follows at a fixed distance, so the window always covers 48
	        		// seconds.
	        		m_endLastX = m_startLastX + m_crbtBlock;        		
	        		initSurfaceView(temp,m_endLastX);
	        		
	        	}
	        	break;	        	        	       	
	        }
	    }

       // The event is always passed on, so the return value is the superclass's.
       return super.onTouchEvent(motion);
    }
    /**
     * 重绘surfaceview背景图及两个滑动块字体
     * @param startPosition： 起始x坐标值
     * @param endPosition:   滑动块x坐标值
     */
    protected void initSurfaceView(int startPosition,int endPosition)
    {       
        // lockCanvas returns null while the surface is unavailable; in that case nothing is drawn.
        Canvas canvas = m_SurfaceHolder.lockCanvas();  
        if(canvas !=null)
        {
            // Clears the previous frame to full transparency before redrawing.
            canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
            Bitmap bi = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
            canvas.drawBitmap(bi, 0,0, m_paint);
            
            // Converts raw-screen handle positions to surface-local x by removing the 20dp margin.
            // Example: density 2 turns 40 into 0.
            int wholeInitX = startPosition - (int)(m_density * 20);
            int endLastX = endPosition - (int)(m_density * 20);            

            // The track is drawn first so the handles and the label land on top of it.
            changeWholeBg(canvas,wholeInitX,endLastX);
    
            changeTextViewFromPositon(canvas,wholeInitX,endLastX);
            
        	m_SurfaceHolder.unlockCanvasAndPost(canvas);            
        }
    }
    
    
    /**
     * 绘制进度条的背景蓝色部分
     * @param canvas
     * @param startPosition
     * @param endPosition
     */
    protected void changeWholeBg(Canvas canvas,int startPosition,int endPosition)
    {	
      // Draws only while the window lies within the usable width. The track is offset by half a
      // frame width, and the blue span is rescaled to the window width on each call. Both are
      // vertically centred in the handle row below the text row.
      if(startPosition >= 0 && endPosition <= m_width)
      {
    	canvas.drawBitmap(m_wholeBg, (m_width - m_wholeBgWidth) / 2, (m_btnHeight - m_wholeBgHeight) / 2 + m_textHeight, m_paint);
        int scaleBlueWidth = endPosition - startPosition;	
	    Bitmap blueBg =  Bitmap.createScaledBitmap(m_blueBg,scaleBlueWidth,m_wholeBgHeight , true);
		canvas.drawBitmap(blueBg, m_textWidth/2 + startPosition, (m_btnHeight - m_wholeBgHeight) / 2 + m_textHeight, m_paint);	
       }
    }
    
    
    /**
     * 重设铃声长度后改变两边字体的位置及内容
     * @param canvas
     * @param startPosition
     * @param endPosition
     */
    protected void changeTextViewFromPositon(Canvas canvas,int startPosition,int endPosition)
    {
        // Start seconds = total seconds * left position / track width. Example: 120 s, position
        // 135 and track 540 give 30, so the end is 78 and the label reads "00:30/01:18". The
        // label's left edge sits at the window midpoint, and each handle is drawn half a handle
        // width to the right of its position.
        if(startPosition >= 0 && (endPosition + m_textWidth) <= m_width)
        {
        	m_crbtStartTime = (m_duration / 1000) * startPosition / (m_width - m_textWidth);
        	m_crbtEndTime = m_crbtStartTime + 48;
	        String startText = getStartTextFromPosition(startPosition);
	        String endText = getEndTextFromPosition(); 
                    
	        Bitmap text_bg2 = initTextBg2(startText + "/" + endText); 
	        int x = startPosition + (endPosition - startPosition) / 2;
	                    
	        //利用Canvas在画布上显示绘制的图片   	                    
	        canvas.drawBitmap(m_progressBtn,m_btnWidth/2 + startPosition, m_textHeight, m_paint);          		
	        canvas.drawBitmap(text_bg2, x, m_btnHeight/2, m_paint);	        	        	
	        canvas.drawBitmap(m_progressBtn,m_btnWidth/2 + endPosition, m_textHeight, m_paint);
        }
    }
    /**
     *  根据x坐标，获取开始字体
     * @param startPosition
     * @return
     */
    protected String getStartTextFromPosition(int startPosition)
    {
    	// Returns "00:00" with no duration. Otherwise it uses the same seconds formula, clamped so
    	// that start + 48 does not pass the end. Example: 120 s with a raw 80 gives 72, shown as
    	// "01:12".
    	String startText;
    	if(m_duration == 0)
    	{
    		 startText = "00:00";
    	}
    	else
    	{
    		int tempTime = (m_duration / 1000) * startPosition / (m_width - m_textWidth);
    	    if(tempTime + 48 > m_duration / 1000)
    	    {
    	    	tempTime = m_duration / 1000 - 48;
    	    }
    	    startText = String.format("%02d:%02d", tempTime / 60,tempTime % 60);
    	}	    
	   
	    
	    return startText;
    }
    /**
     * 根据截取开始时间，获取结束字体
     * @return
     */
    protected String getEndTextFromPosition()
    {
    	// Reads m_crbtStartTime, so changeTextViewFromPositon sets that field before calling here.
    	// Example: 30 + 48 = 78, shown as "01:18".
    	String endText;
    	if(m_duration == 0)
    	{
    		endText = "00:00";
    	}
    	else
    	{
    		int tempTime = m_crbtStartTime + 48;
    		endText = String.format("%02d:%02d", tempTime/60,tempTime%60);
    	}
	   
    	return endText;
    }
    
    /**
     *  加载最新的录音作为铃声素材
     */
    protected void loadAllRecordList()
    {
    	// Storage is created once and reused on later calls.
    	if(m_record_storage == null)
    	{
    		m_record_storage = new RecordListStorage();
    	}
    	
    	// Keeps the non-null unit with the largest m_local_works_id. Example: ids 5, 9, 7 select
    	// 9. With a null or empty list, the listen and finish icons switch to their "_1" variants
    	// and the current recording is left unchanged.
    	ArrayList<RecordListStorageUnit> recordlist = m_record_storage.getCrbtData();
        if (recordlist != null && recordlist.size() !=0)
        {
        	RecordListStorageUnit tempUnit = null;
        	int length = recordlist.size();
        	for(int i = 0 ; i < length ; i++)
        	{
        		RecordListStorageUnit unit = recordlist.get(i);
				
        		if(unit != null)
        		{
        			if(tempUnit == null)
        			{
        				tempUnit = unit;
        			}
        			else
        			{
        				if(tempUnit.m_local_works_id < unit.m_local_works_id)
        				{
        					tempUnit = unit;
        				}
        			}
        			
        			m_recordStorageUnit = tempUnit;
        			
        		}
        		
        		
        	}
        	refreshCrbtRecordInformation(m_recordStorageUnit.m_duration);

        }
        else
        {
        	 CommonUI.setImageViewSource(CrbtHomeNewActivity.this, R.id.iv_crbt_control_listen, R.drawable.ring_option_listen_1);
        	 CommonUI.setImageViewSource(CrbtHomeNewActivity.this, R.id.iv_crbt_control_finish, R.drawable.ring_option_finish_1);
        }
    }


    /**
     * 弹出对话框
     */
    protected void initDialog()
    {
    	// A new help dialog is built on each tap; its own close button dismisses it.
    	m_dialog = new Dialog(this, R.style.noTitleDialog);

    	RelativeLayout root = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.activity_crbt_home_dialog, null);
    	
    	
    	CommonUI.setViewOnClick(root, R.id.iv_ring_help_close, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				m_dialog.dismiss();
			}
    		
    	});
    	
    	
    	m_dialog.setContentView(root);
    	m_dialog.show();
    }
    
    /******************************************************
     * 
     * 事件监听处理
     * 
     *****************************************************/
    protected void initListener()
    {
    	// Five controls share one click listener; the menu view uses backClickListener.
    	CommonUI.setViewOnClick(this, R.id.iv_crbt_control_listen, m_allViewOnClickListener);
    	CommonUI.setViewOnClick(this, R.id.iv_crbt_control_finish, m_allViewOnClickListener);
    	CommonUI.setViewOnClick(this, R.id.iv_crbt_control_putin, m_allViewOnClickListener);
    	CommonUI.setViewOnClick(this, R.id.iv_crbt_music_help, m_allViewOnClickListener);
    	CommonUI.setViewOnClick(this, R.id.iv_ring_help_close, m_allViewOnClickListener);
    	CommonUI.setViewOnClick(this, R.id.app_menu, backClickListener);  	
    }
    
    /**
     * The listen button handles three cases. After a drag it always restarts from the new start.
     * After a pause it resumes only if playback is still flagged; otherwise that tap just clears
     * the pause flag. Otherwise it toggles between pause and play. Nothing happens without a
     * recording.
     */
    protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) 
        {
            int id = view.getId();
            switch (id) 
            {
            case R.id.iv_crbt_music_help:
            	initDialog();
                break;
            	
            case R.id.iv_crbt_control_putin:
            	leadMusicFromWorks();
                break;
        	case R.id.iv_crbt_control_listen:
	        	if(m_recordStorageUnit != null)
	        	{
	        		if(m_isCrbtTimeChange)
	        		{
	        			m_isCrbtTimeChange = false;
	        			m_isMusicPause = false;
	        			crbtPlay();
	        			CommonUI.setImageViewSource(CrbtHomeNewActivity.this, R.id.iv_crbt_control_listen, R.drawable.ring_option_listen_pause);	                           
	        		}
	        		else if(m_isMusicPause)
	        		{
	        			m_isMusicPause = false;
	        			if(m_isMusicPlaying)
	        			{
	        				crbtContinue();
	        				CommonUI.setImageViewSource(CrbtHomeNewActivity.this, R.id.iv_crbt_control_listen, R.drawable.ring_option_listen_pause);
	        			}
	        			
	        		}
	        		else
	        		{
		        		if(m_isMusicPlaying)
		        		{
		        			m_isMusicPause = true;
		        			crbtPause();
		        			CommonUI.setImageViewSource(CrbtHomeNewActivity.this, R.id.iv_crbt_control_listen, R.drawable.ring_option_listen);
		        		}
		        		else
		        		{
		        			crbtPlay();
		        			CommonUI.setImageViewSource(CrbtHomeNewActivity.this, R.id.iv_crbt_control_listen, R.drawable.ring_option_listen_pause);
		        			
		        		}
	        		}
	        			
	        	}
	
            	break;
        	case R.id.iv_crbt_control_finish:
        		// The service is started before the poller. m_isNeedShowPop is set before the
        		// thread starts, because the poller's loop would exit at once if the flag were
        		// still false.
        		if(m_recordStorageUnit != null)
        		{	
        			startServiceToTransform();	                	
        			showPopWindow();
        			m_isNeedShowPop = true;
        			new Thread(transformRunnable).start();
        		}
        		        		
        		break;
            }
        }
    };
	
	/**
     * 弹出提示框的handle
     */
    protected Handler m_popWindowHandler = new Handler()
    {
        // Created on the main thread, so messages from the poller thread update the popup there;
        // arg1 == -100 means conversion finished.
        @Override
        public void handleMessage(Message msg)
        {
            int progress = msg.arg1;
            int total = msg.arg2;
            if(progress == -100)
            {
                hidePopWindow();
            }
            else
            {
                changePopWindowProgress(progress, total);
            }
        }
    };
    
    /**
     * 弹出提示框
     */
    protected void showPopWindow()
    {
        // Resets the label to "0 %" and centres the popup over the home layout.
        if (m_popSpecalWindow != null)
        {
            CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_progress, "0 %");
            RelativeLayout layoutRecord = (RelativeLayout) findViewById(R.id.layout_home);
            m_popSpecalWindow.showAtLocation(layoutRecord, Gravity.CENTER, 0, 0);
        }
    }
    /**
     * 隐藏提示框
     */
    protected void hidePopWindow()
    {
        // Calling this when the popup is absent or hidden does nothing.
        if (m_popSpecalWindow != null)
        {
            if(m_popSpecalWindow.isShowing())
            {
                m_popSpecalWindow.dismiss();
            }

        }
    }
    
    /**
     * 改变提示框进度
     * @param progress
     * @param total
     */
    protected void changePopWindowProgress(int progress, int total)
    {
        // Progress messages that arrive after the popup is dismissed are dropped.
        if (m_popSpecalWindow != null)
        {
            if(m_popSpecalWindow.isShowing())
            {
            	
                // total is always 100 from transformRunnable, so the text is the percent itself,
                // e.g. 37 * 100 / 100 gives "37 %".
                CommonUI.setTextViewString(m_popSpecalWindow.getContentView(), R.id.tv_progress,
                        (progress * 100 / total) + " %");
            }
        } 
    }
    
    /******************************************************
     * 
     * 制作铃声
     * 
     *****************************************************/
    protected Runnable transformRunnable = new Runnable(){

		// Runs on a worker thread. Once a second it reads the service's static percent and posts
		// it to the popup handler. At 100 or more it ends the loop, resets the static percent to 0
		// so the next conversion starts from zero, and posts the -100 close message. It then asks
		// the main thread to save the result.
		@Override
		public void run() {
			
			while(m_isNeedShowPop)
			{
				try
				{
					Thread.sleep(1000);	
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				
				int progress = AutoCrbtTransformService.m_percent;
            	Message msg2 = new Message();
            	msg2.arg1 = progress;
            	msg2.arg2 = 100;
            	m_popWindowHandler.sendMessage(msg2);
            				
            	if(progress >= 100)
            	{
            		m_isNeedShowPop = false;
            		
                	Message msg = new Message();
                	msg.arg1 = -100;
                	AutoCrbtTransformService.m_percent = 0;
                	m_popWindowHandler.sendMessage(msg);
            	}
            	
            	
	            	
			}
			
			m_transformHandler.sendEmptyMessage(0);                
		}
	};
	
	/**
	 * Runs on the main thread once conversion ends. It saves the new ringtone entry, stops any
	 * preview and rebuilds the list so the new entry appears first.
	 */
	protected Handler m_transformHandler = new Handler()
	{
		 @Override
	     public void handleMessage(Message msg)
	     {
			 saveCrbt();
			 //暂停播放，刷新列表，与加载列表一样
			 releasePlayObserver();
			 loadMyCrbtList();
	     }
	};
    /**
     * 启动服务进行转换铃声
     */
    protected void startServiceToTransform()
    {
    	// Clip bounds are sent in milliseconds, for example 30 s to 78 s becomes 30000 to 78000.
    	// The output path is named by the current time and kept in m_crbtSaveFile for saveCrbt.
    	Intent transformService = new Intent(CrbtHomeNewActivity.this, AutoCrbtTransformService.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("crbt_start_time", m_crbtStartTime * 1000);
    	bundle.putInt("crbt_end_time", m_crbtEndTime* 1000);
    	bundle.putString("crbt_source_file", m_recordStorageUnit.m_file_name);
    	m_crbtSaveFile = HomeConstant.getRecordDir() + "/" + System.currentTimeMillis() + ".wav" ;
    	bundle.putString("crbt_save_file", m_crbtSaveFile);
    	transformService.putExtras(bundle);
    	startService(transformService);
    }
    
    /**
	 * 保存生成的铃声信息
	 */
	protected void saveCrbt()
	{
		// The entry id is the current time in milliseconds, so newer ringtones get larger ids and
		// come first in loadMyCrbtList's descending order. The entry starts as not in use, and the
		// song name fills both name fields.
		CrbtListStorage crbtStorage = new CrbtListStorage();
		
		CrbtListStorageUnit crbtUnit = new CrbtListStorageUnit();
			
		String initFlag = "false";
		crbtUnit.m_local_works_id = System.currentTimeMillis();
		crbtUnit.m_crbtname = m_recordStorageUnit.m_song_name;
		crbtUnit.m_filename = m_crbtSaveFile ;
		crbtUnit.m_isUsing = initFlag;
		crbtUnit.m_singername = m_recordStorageUnit.m_singer_name;
		crbtUnit.m_songname = m_recordStorageUnit.m_song_name;
		crbtUnit.m_timeStamp =CommonTools.dataFormat(System.currentTimeMillis());
		crbtStorage.saveCrbt(crbtUnit);
	}
	
	/*******************************************************
	 * 
	 *  音乐播放
	 *  
	 *****************************************************/	
	protected void play(String filename)
	{
		// Stops any current playback first and creates the player lazily before playing the whole
		// file.
		stop();
		if(m_player == null)
        {
            m_player = new MusicPlayer();
        }
		m_isMusicPlaying = true;
        m_player.play(filename);	
	}
	
	/**
     * 停止播放
     */
    protected void stop()
    {
        // The playing flag is cleared even when no player exists.
        if (m_player != null)
        {
            m_player.stop();
        }
        m_isMusicPlaying = false;
    }
    
    /**
     * 播放生成铃声
     */
    protected void crbtPlay()
    {
    	// Acts only with a player and a known duration. It restarts playback at the clip start in
    	// milliseconds, marks playback and observation active, lets the adapter refresh, and
    	// starts the thread that stops playback at the clip end.
    	if(m_player != null)
    	{
    		if(m_duration != 0)
    		{
	    		m_player.stop();
	    		m_player.positionPlay(m_recordStorageUnit.m_file_name, m_crbtStartTime * 1000);
	    		m_isMusicPlaying = true;
	    		m_isNeedObserver = true;
	    		
	    		if(m_crbtAdapter != null)
	    		{
	    			m_crbtAdapter.completePlayToRefresh();
	    		}
	    		
	    		createPlayObeserver();
    		}
    	}
    	
    }
    
    /**
     * 暂停生成铃声播放
     */
    protected void crbtPause()
    {
    	// With no duration loaded, pausing does nothing.
    	if(m_player != null)
    	{
    		if(m_duration != 0)
    		{
    			m_player.pause();
    		}
    	}
    	
    }
    
    /**
     * 继续铃声播放
     */
    protected void crbtContinue()
    {
    	// With no duration loaded, resuming does nothing.
    	if(m_player != null)
    	{
    		if(m_duration != 0)
    		{
    			m_player.continuePlay();
    		}
    	}
    	
    }
    /**
     * 创建结束铃声播放的线程，在播放铃声到结束铃声点时停止播放
     */
    protected void createPlayObeserver()
    {
    	// Checks the position once a second until the flag is cleared, so playback can run up to
    	// about a second past the clip end. Example: end 78 s stops at the first check at or after
    	// 78000 ms.
    	new Thread(new Runnable()
    	{
			@Override
			public void run() 
			{
				while(m_isNeedObserver)
				{
				    try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				    
					if(m_player != null)
					{
						if(m_player.getCurrentTime() >= m_crbtEndTime * 1000)
						{
							releasePlayObserver();
						}
					}
				}
				
			} 
    	}).start();
    	
    }
    
    /**
     * 释放线程资源
     */
    protected void releasePlayObserver()
    {
    	// Clears the observer flag first so the polling thread ends. A flagged playback has its
    	// icon reset through m_refreshViewHandler, which keeps the view update on the main thread
    	// when this runs from the observer thread. The player is stopped last.
    	m_isNeedObserver = false;
    	if(m_isMusicPlaying)
    	{
    		m_isMusicPlaying = false;
    		Message msg = new Message();
    		msg.what = 1;
    		m_refreshViewHandler.sendMessage(msg);
    	}
    	else if(m_crbtAdapter != null)
    	{
    		m_crbtAdapter.completePlayToRefresh();
    	}
    	stop();
    }
	
	/**
     * 刷新播放按钮
     */
    protected Handler m_refreshViewHandler = new Handler()
    {

		// Only message 1, sent by releasePlayObserver, resets the listen icon.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1)
			{
				CommonUI.setImageViewSource(CrbtHomeNewActivity.this, R.id.iv_crbt_control_listen, R.drawable.ring_option_listen);	
			}
		}
    	
    };
    
    /**
     * Given to the adapter; any message it sends stops this screen's clip preview if one is
     * playing.
     */
    Handler m_refreshCrbtHandler = new Handler()
    {

		@Override
		public void handleMessage(Message msg) 
		{
			refreshCrbtPlay();			
		}   	
    };
    
    /**
     * 若正在播放则停止铃声播放
     */
    public void refreshCrbtPlay()
    {
    	if(m_isMusicPlaying)
    	{
    		releasePlayObserver();
    	}
    }
    
    
    /*******************************************************
     * 
     *  我的铃声listview操作
     *  
     ******************************************************/
    
    /**
     * 铃声库列表
     */ 
	protected void loadMyCrbtList()
	{
		// Storage is created once and reused on later reloads.
		if(m_crbtStorage == null)
		{
			m_crbtStorage = new CrbtListStorage();           	
		}
		
		ArrayList<CrbtListStorageUnit> crbtInitList= m_crbtStorage.getCrbtData();	
		
		
		// The callback lets the adapter update which row this activity treats as expanded.
		CrbtCallBack callBack = new CrbtCallBack() 
		{
			@Override
			public void onChange(int position) {
				setCurrentClickItem(position);
				
			}
			
		};
		
		ArrayList<CrbtListStorageUnit> crbtList = new ArrayList<CrbtListStorageUnit>();
		// Lists with more than one entry are reordered by descending m_local_works_id with a
		// selection sort: each pass finds the largest, removes it and appends it. Example: 3, 8, 5
		// becomes 8, 5, 3. Lists of zero or one entry are used as they are.
		if(crbtInitList.size() > 1)
		{
			while(crbtInitList.size() > 0)
			{
				CrbtListStorageUnit tempUnit = crbtInitList.get(0);
				int tempCon = 0;
				for(int i = 0 ; i < crbtInitList.size(); i++)
				{
					CrbtListStorageUnit unit = crbtInitList.get(i);
					
					if(unit != null)
					{
						if(tempUnit.m_local_works_id < unit.m_local_works_id)
						{
							tempUnit = unit;
							tempCon = i;
						}
					}
				}
				
				crbtInitList.remove(tempCon);
				crbtList.add(tempUnit);
			}
		}
		else
		{
			crbtList = crbtInitList;
		}
       
        // Each reload builds a new adapter around the current player, storage and stop handler, so
        // m_player must already exist.
        m_crbtAdapter = new CrbtHomeAdapter(this,R.layout.activity_crbt_home_item,  crbtList,m_player,m_crbtStorage,m_refreshCrbtHandler,callBack);

        m_myCrbtList.setAdapter(m_crbtAdapter);	
        m_myCrbtList.setOnItemClickListener(m_myCrbtItemClickListener);
        
	}

	/**
	 * 选中item的点击事件
	 */
	protected AdapterView.OnItemClickListener  m_myCrbtItemClickListener = new AdapterView.OnItemClickListener()
	{
		// Same row as last time collapses it with the out animation. With no row open, it expands
		// with the in animation. Otherwise the previous row is closed instantly and the new one
		// opens without animation. The arrow icon follows each state and the position is -1 when
		// nothing is open.
		@Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			if (view != null)
	        {
	        	View controlLayout = view.findViewById(R.id.layout_crbt_home_item_control);
	        	// Animations are normally loaded in initData; they are reloaded here if still
	        	// missing.
	        	if (m_animationIn == null || m_animationOut == null)
	            {
	            	// 创建动画
	                m_animationIn = AnimationUtils.loadAnimation(CrbtHomeNewActivity.this, R.anim.small_to_big);
	                m_animationOut = AnimationUtils.loadAnimation(CrbtHomeNewActivity.this, R.anim.big_to_small);
	            }
	            
	            if (m_myCrbtClickPosition == position)                      // 如果当前点击的位置和上一次点击位置一样就将页面关闭
	            {
	                // 关闭
	                if(controlLayout != null)
	                {
	                	controlLayout.startAnimation(m_animationOut);                               
	                	controlLayout.setVisibility(View.GONE);
	                }
	                
	                ImageView tag = (ImageView) view.findViewById(R.id.iv_crbt_home_item_tag);
	                if (tag != null)
	                {
	                	tag.setBackgroundResource(R.drawable.ring_option_down);
	                }
	                
	                m_myPreCrbtItem = null;
	                m_myCrbtClickPosition = -1;
	            }
	            else if (m_myCrbtClickPosition == -1)                       // 如果位置为-1则是第一次弹出首个选项
	            {
	                // 打开
	                if(controlLayout != null)
	                {
	                	controlLayout.setVisibility(View.VISIBLE);
	                	controlLayout.startAnimation(m_animationIn);
	                }                                
	                
	                ImageView tag = (ImageView) view.findViewById(R.id.iv_crbt_home_item_tag);
	                if (tag != null)
	                {
	                	tag.setBackgroundResource(R.drawable.ring_option_up);
	                }
	                
	                m_myPreCrbtItem = view;
	                m_myCrbtClickPosition = position;
	            }
	            else                                                        // 非关闭和首次展开选项
	            {
	                if (m_myPreCrbtItem != null)                            // 如果之前有点击item则将之前的点击关闭
	                {
	                    View preControlLayout = m_myPreCrbtItem.findViewById(R.id.layout_crbt_home_item_control);
	                    if(preControlLayout != null)
	                    {
	                    	preControlLayout.setVisibility(View.GONE);
	                    }
	                    
	                    ImageView tag = (ImageView) m_myPreCrbtItem.findViewById(R.id.iv_crbt_home_item_tag);
	                    if (tag != null)
	                    {
	                    	tag.setBackgroundResource(R.drawable.ring_option_down);
	                    }

	                }
	                // 开启当前点击的item的选择
	                if(controlLayout != null)
	                {
	                	controlLayout.setVisibility(View.VISIBLE);
	                }                                
	                
	                ImageView tag = (ImageView) view.findViewById(R.id.iv_crbt_home_item_tag);
	                if (tag != null)
	                {
	                	tag.setBackgroundResource(R.drawable.ring_option_up);
	                }
	                
	                m_myPreCrbtItem = view;
	                m_myCrbtClickPosition = position;
	            }
	        }
			
		}
	};
	
	/**
	 * 被点击的对象
	 */
	protected void setCurrentClickItem(int position)
	 {
		 // Called from the adapter through CrbtCallBack, keeping the click handler's open-row
		 // position in step with the adapter.
		 this.m_myCrbtClickPosition = position;
	 }
	
	/**
	 * 监听类
	 *
	 */
	 public interface CrbtCallBack
	 {
		 /**
		  * Called by the adapter with the row position it wants recorded.
		  */
		 public void onChange(int position); 
	 }
	 
	 /*******************************************************
	     *       导入铃声
	     * ***************************************************/
	    protected void leadMusicFromWorks()
	    {
	        // Stops playback before opening the import screen; request code 3 matches the check in
	        // onActivityResult.
	        m_player.stop();
	        Intent intent = new Intent(CrbtHomeNewActivity.this, CrbtLeadActivity.class);
	        startActivityForResult(intent, 3);
	    }
	    
	   
	    
	    /**
	     * 导入铃声回调函数，需再次加载铃声至界面
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        // Only results for request code 3 with extras are handled. Duration and both handles
	        // are reset before the new recording is loaded, so refreshCrbtRecordInformation
	        // recomputes the window and redraws from the left.
	        if (requestCode == 3)
	        {
	            if(data != null)
	            {
	                Bundle bundle = data.getExtras();
	                if(bundle != null)
	                {
	                	m_duration = 0;
	                	m_startLastX = m_startInitX;
	                	m_endLastX = m_endInitX;
	                	
	                	if(m_recordStorageUnit == null)
	                	{
	                		m_recordStorageUnit = new RecordListStorageUnit();
	                	}
	                	
	                	m_recordStorageUnit.m_file_name = bundle.getString("record_file_name");
	                	m_recordStorageUnit.m_local_works_id = bundle.getLong("record_local_works_id");
	                	m_recordStorageUnit.m_duration = bundle.getInt("record_media_duration");
	                	m_recordStorageUnit.m_media_code = bundle.getString("record_media_code");
	                	m_recordStorageUnit.m_song_name= bundle.getString("record_song_name");
	                	m_recordStorageUnit.m_singer_name = bundle.getString("record_singer_name");
	                	
	                	refreshCrbtRecordInformation(m_recordStorageUnit.m_duration);
	                	
	                	
	                }
	            }
	            
	        }
	    }
	    
	    /**
	     * 刷新录音信息及滑动条
	     * @param duration
	     */
	    protected void refreshCrbtRecordInformation(int duration)
	    {
	    	// Shows name, singer and total length. Example: 125000 ms becomes 125 s and "02:05".
	    	// Recordings over 48 s get a proportional window; 1 to 48 s use the whole track, and 0
	    	// leaves m_crbtBlock unchanged. The slider is redrawn only if its surface exists;
	    	// otherwise surfaceCreated draws it later.
	    	if(m_recordStorageUnit != null)
	    	{
		        CommonUI.setTextViewString(CrbtHomeNewActivity.this,R.id.tv_crbt_music_name, m_recordStorageUnit.m_song_name);
		        CommonUI.setTextViewString(CrbtHomeNewActivity.this,R.id.iv_crbt_music_nickname, m_recordStorageUnit.m_singer_name);
		                                        
		        m_duration = duration;
		        int temp = duration / 1000;
		        m_crbtEndTime = 48;
		                                      
		        String defaultTextEnd = String.format("%02d:%02d", temp/ 60,temp % 60);

		                                        
		        CommonUI.setTextViewString(CrbtHomeNewActivity.this,R.id.tv_crbt_music_duration,defaultTextEnd);
		        
		        if(m_duration > 48000)
		        {
		        	m_crbtBlock = (m_width - m_textWidth) * 48000 / m_duration;
		        }
		        else if(m_duration != 0)
		        {
		        	m_crbtBlock = m_width - m_textWidth;
		        }
		        
		        if(m_isSurfaceCreate)
		        {
		        	initSurfaceView((int)(m_density * 20), (int)(m_density * 20) + m_crbtBlock);
		        }
	    	}
	    	
	    }

		@Override
		public void onHttpRespondContent(int postId, int code, String result) {
			// Only the two unread-count commands are handed to the superclass; all other responses
			// are ignored here.
			if(postId == KalaOKProtocol.CMD_UNREAD_HOME ||postId == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT)
	 	   	 {     		
	 			super.onHttpRespondContent(postId,code,result);        	
	 	   	 }
			
		}

		/**
		 * HTTP exceptions cause no action on this screen.
		 */
		@Override
		public void onException(int postId, Exception ex) {
			
		}

		/**
		 * Size changes do not redraw the slider.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}

		/**
		 * Marks the surface ready and draws the window from the left edge. It is proportional for
		 * recordings over 48 s and spans the whole track otherwise, including when no recording is
		 * loaded.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			m_isSurfaceCreate = true;
			if(m_duration > 48000)
		    {
		    	m_crbtBlock = (m_width - m_textWidth) * 48000 / m_duration;
		    	
		    	initSurfaceView((int)(m_density * 20), (int)(m_density * 20) + m_crbtBlock);
   
		    }	   
		    else
		    {
		    	initSurfaceView((int)(m_density * 20),(int)(m_density * 20) + m_width - m_textWidth);
		    }
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// After this, refreshCrbtRecordInformation skips drawing; drags still call
			// initSurfaceView, which draws nothing while lockCanvas returns null.
			m_isSurfaceCreate = false;
		}

     
}
