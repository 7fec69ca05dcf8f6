/*
 * Builds a leaderboard home screen whose seven image tiles are sized in proportion to the screen
 * width, and routes taps on them to the matching board screens. onCreateView inflates the root
 * layout into mMainLayout. onActivityCreated then runs initData, initView and initListener in that
 * order, since initView reads the margin unit that initData computes. The shared click listener
 * maps each tile to a position, display name and site code. It then opens either DailyStarAct or a
 * board window through the Home view, and reports the tap to the application.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

public class FragmentBoardHome extends MainFragment implements AsyncLoadImage.CallBack{
	
	private RelativeLayout mMainLayout;
	private int m_oneScale;
	boolean m_isFristCreate = false;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The layout is inflated with no parent, so layout attributes on its XML root are not
    	// applied; the explicit MATCH_PARENT params set next take their place.
    	mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.activity_kalaxiu_options, null);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mMainLayout.setLayoutParams(params);
	
        return mMainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	// initData must come before initView, because every tile margin in initView uses
    	// m_oneScale.
    	initData();
		initView();
		initListener();
 
    }

    @Override
	public void onResume(){
		super.onResume();
		
	}
    @Override
	public void onPause(){
		super.onPause();
	}
	
	
	
    /**
     * Stores the margin unit that every tile in initView uses for its spacing.
     */
    protected void initData() {
    	m_oneScale = this.getDEP();
	}
	protected void initView() {
		ScrollView mainLayout = (ScrollView) mMainLayout.findViewById(R.id.sv_content);
		MusicControllerServices musicServices = MusicControllerServices.getInstance();
	   // The outside-touch listener is attached to the scroll view only when the service singleton
	   // exists; otherwise scrolling works without it.
	   if(musicServices!=null)
	   {
		   mainLayout.setOnTouchListener(musicServices.getOutSideTouch());
	   }
	   
	   //每日一星   
		ImageView view = (ImageView) mMainLayout.findViewById(R.id.iv_day_star);
		// The cast requires each tile to sit directly inside a RelativeLayout in the inflated
		// layout, or it throws ClassCastException.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams) view.getLayoutParams();
		p.topMargin = m_oneScale;
		p.leftMargin = m_oneScale;
		p.rightMargin = m_oneScale;
		// The banner keeps a 697:391 shape scaled to the width; at 720 px wide it is 697 by 391
		// px, with 9 px margins from getDEP.
		p.width = mScreenWidth*697/720;
		p.height = mScreenWidth*391/720;
		view.setLayoutParams(p);
		AppTools.setViewbackgroundRes(mAct, view, R.drawable.board_day_star);
		//最热作品
		ImageView viewHot = (ImageView) mMainLayout.findViewById(R.id.iv_hot_work);
		RelativeLayout.LayoutParams phot=(RelativeLayout.LayoutParams) viewHot.getLayoutParams();
		phot.leftMargin = m_oneScale;
		phot.rightMargin = m_oneScale;
		phot.topMargin = m_oneScale;
		// Large square tiles take 231/480 of the width, so two fit side by side with margins; at
		// 720 px each is 346 px, because 166320/480 truncates.
		phot.width = mScreenWidth*231/480;
		phot.height = mScreenWidth*231/480;
		viewHot.setLayoutParams(phot);
		AppTools.setViewbackgroundRes(mAct, viewHot, R.drawable.board_hot_work);
		//最佳新人榜
		ImageView viewNew = (ImageView) mMainLayout.findViewById(R.id.iv_new_man);
		RelativeLayout.LayoutParams pnew=(RelativeLayout.LayoutParams)viewNew.getLayoutParams();
		pnew.rightMargin = m_oneScale;
		pnew.topMargin = m_oneScale;
		pnew.width = mScreenWidth*231/480;;
		// This tile is as wide as the large squares but 114/480 tall (171 px at 720), about half
		// their height.
		pnew.height = mScreenWidth*114/480;;
		viewNew.setLayoutParams(pnew);
		AppTools.setViewbackgroundRes(mAct, viewNew, R.drawable.board_new_man);
		//k歌达人榜
		ImageView viewMan = (ImageView) mMainLayout.findViewById(R.id.iv_super_man);
		RelativeLayout.LayoutParams pMan=(RelativeLayout.LayoutParams) viewMan.getLayoutParams();
		pMan.topMargin = m_oneScale;
		pMan.rightMargin = m_oneScale;
		pMan.width = mScreenWidth*231/480;;
		pMan.height = mScreenWidth*231/480;;
		viewMan.setLayoutParams(pMan);
		AppTools.setViewbackgroundRes(mAct, viewMan, R.drawable.board_super_man);
		//最佳人气榜
		ImageView viewFlower = (ImageView) mMainLayout.findViewById(R.id.iv_super_flower);
		RelativeLayout.LayoutParams pFlower=(RelativeLayout.LayoutParams)viewFlower.getLayoutParams();
		pFlower.topMargin = m_oneScale;
		pFlower.leftMargin = m_oneScale;
		pFlower.width = mScreenWidth*231/480;
		pFlower.height = mScreenWidth*231/480;
		viewFlower.setLayoutParams(pFlower);
		AppTools.setViewbackgroundRes(mAct, viewFlower, R.drawable.board_super_flower);
		//随便看看
		ImageView viewLook = (ImageView) mMainLayout.findViewById(R.id.iv_rank_look);
		RelativeLayout.LayoutParams pLook=(RelativeLayout.LayoutParams) viewLook.getLayoutParams();
		pLook.topMargin = m_oneScale;
		pLook.leftMargin = m_oneScale;
		// Small square tiles are 114/480 of the width, 171 px at a 720 px screen.
		pLook.width = mScreenWidth*114/480;
		pLook.height = mScreenWidth*114/480;
		viewLook.setLayoutParams(pLook);
		AppTools.setViewbackgroundRes(mAct, viewLook, R.drawable.board_rank_look);
		//个性榜
		ImageView viewGeXing = (ImageView) mMainLayout.findViewById(R.id.iv_ge_xing);
		RelativeLayout.LayoutParams pGeXing=(RelativeLayout.LayoutParams) viewGeXing.getLayoutParams();
		pGeXing.topMargin = m_oneScale;
		pGeXing.leftMargin = m_oneScale;
		pGeXing.width = mScreenWidth*114/480;
		pGeXing.height = mScreenWidth*114/480;
		viewGeXing.setLayoutParams(pGeXing);
		AppTools.setViewbackgroundRes(mAct, viewGeXing, R.drawable.board_ge_xing);
	
		
	}
	
	protected void initListener() {
		// The menu icon uses the activity's own menu listener, while all seven tiles share
		// m_viewOnClickListener, which tells them apart by view id.
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_menu, mAct.menuClickListener);		
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_day_star, m_viewOnClickListener);
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_hot_work, m_viewOnClickListener);
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_new_man, m_viewOnClickListener);	
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_super_man, m_viewOnClickListener);	
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_super_flower, m_viewOnClickListener);	
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_rank_look, m_viewOnClickListener);	
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_ge_xing, m_viewOnClickListener);	
		
	}
	

	/**
	 * Each case sets pos, honorName and site_code for the report sent after the switch, and then
	 * opens a screen.
	 */
	protected View.OnClickListener m_viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Bundle bundle= new Bundle();
        	// These defaults stay in place for an unmatched id, so the report is still sent, with
        	// position 0 and empty strings.
        	int pos = 0;
        	String honorName = "";
        	String site_code = "";
        	String type;
        	
            switch (v.getId()) {
            	case R.id.iv_day_star:
            		pos = 1;
            		honorName = "每日一星";
            		site_code = "day_star";
            		// Only the daily-star tile starts an Activity directly; it passes no bundle
            		// and does not go through the Home view.
            		Intent intent = new Intent(mAct, DailyStarAct.class);
            		FragmentBoardHome.this.startActivity(intent);            		    
					break;
            	case R.id.iv_hot_work:
            		pos = 2;
            		honorName = "最热作品榜";
            		site_code = "hot_work";
            		// The key and value here come from N_BoardListAct constants, while the other
            		// cases write the literal key "key_kalaxiu_flag" with their own values.
            		bundle.putString(N_BoardListAct.KEY_KALAXIU_FLAG, N_BoardListAct.KEY_KALAXIU_WORK_HOT);
            		Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_BoardListAct.class, bundle);
					break;
				case R.id.iv_new_man:
					pos = 3;
					honorName = "最佳新人榜";
					site_code = "new_work";
					type=  "key_kalaxiu_person_new";
					bundle.putString("key_kalaxiu_flag", type);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_BoardListAct.class,bundle);
					break;
				case R.id.iv_super_man:
					pos = 4;
					honorName = "K歌达人榜";
					site_code = "expert_singer";
					type=  "key_kalaxiu_person_hot";
					bundle.putString("key_kalaxiu_flag", type);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_BoardListAct.class,bundle);
					break;
				case R.id.iv_super_flower:
					pos = 5;
					honorName = "最佳人气榜";
					site_code = "high_popularity";
					type=  "key_kalaxiug_person_flowers";
					bundle.putString("key_kalaxiu_flag", type);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_BoardListAct.class,bundle);
					break;
				case R.id.iv_rank_look:
					pos = 6;
					honorName = "随便看看";
					site_code = "look_around";
					type=  "key_kalaxiu_work_ran";
					bundle.putString("key_kalaxiu_flag", type);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_BoardListAct.class,bundle);
					break;
				case R.id.iv_ge_xing:
					pos = 7;
					honorName = "个性榜";
					site_code = "personal";
					type=  "key_kalaxiu_work_classify";
					bundle.putString("key_kalaxiu_flag", type);
					// Unlike the other board tiles, the personal tile opens N_BardianAct, but it
					// passes the flag under the same key.
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, N_BardianAct.class,bundle);
					break;
            	default:
                    break;
            }
			((ACKApplication) mAct.getApplication()).startAction("honor_list", pos, site_code, honorName);
        }
    };
    
    /**
     * Returns the margin unit as 13/960 of the screen width, using integer division; for example
     * 720 gives 9 (9360/960 = 9.75) and 1080 gives 14.
     */
    protected int getDEP(){
    	return mScreenWidth*13/960;
    }
    
    /**
     * The image-load, HTTP and exception callbacks required by AsyncLoadImage.CallBack are left
     * empty, so any result sent to this fragment is ignored.
     */
    @Override
	public void onFLoaded(Bitmap bmp, Object tag) {
		
	}
    @Override
	public void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		
	}

	@Override
	public void onFException(int what, Exception e, Object tag) {
		
	}

	
}
