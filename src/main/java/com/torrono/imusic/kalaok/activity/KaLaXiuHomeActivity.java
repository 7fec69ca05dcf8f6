/*
 * Builds the karaoke-show home screen, a grid of image tiles that open the show's sub-screens.
 * createView inflates the layout into the inherited workspace and records the screen metrics. The
 * first onResume after that sets the spacing, sizes the seven tiles in proportion to screen width
 * and attaches the click listeners. A tap either starts DailyStarAct directly or asks Home's view
 * to show KalaXiuListActivity, passing a bundle whose "key_kalaxiu_flag" string selects the list.
 * onResume and onPause report entry and exit for this screen, and the network callbacks hide the
 * progress view.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryBoardLogoListResponsePackage;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

/**
 * 卡拉秀首页
 */
public class KaLaXiuHomeActivity extends MainActivity implements
        OnHttpPostListener, AsyncLoadImage.CallBack {

	/**
	 * Gap between tiles in pixels, used as each tile's margins; initData fills it from getDEP, so
	 * it is zero until the first onResume after createView.
	 */
	int m_oneScale;
	/**
	 * Screen size and density from createView; every tile size and margin is derived from the
	 * width.
	 */
	int m_displayWidth;
	int m_displayHeight;
	float m_density;
	/**
	 * Set only by createView and cleared by the first onResume, so layout sizing and listener
	 * wiring run once per created view rather than on every resume.
	 */
	boolean m_isFristCreate = false;
	@Override
	protected void createView() {
		super.createView();

		// Inflated without a parent, so the layout carries no parent params and needs the
		// MATCH_PARENT params set just below before it is added to mWorkspace.
		RelativeLayout relayout = (RelativeLayout) LayoutInflater.from(mySelf).inflate(R.layout.activity_kalaxiu_options, null);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		relayout.setLayoutParams(param);

		mWorkspace.addView(relayout);
		m_isFristCreate = true;
		// Metrics are read here, before onResume runs initData, because getDEP and initView divide
		// m_displayWidth.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		m_displayWidth = metrics.widthPixels;
		m_displayHeight = metrics.heightPixels;
		m_density = metrics.density;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Entry report paired with the access_exit call in onPause using the same code, so each
		// resume/pause cycle is logged.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10003");
		if (m_isFristCreate ) {
			m_isFristCreate = false;
			Home.getInstance(this).addHomeActivity(this);
			// Order matters: initData must set m_oneScale before initView uses it for margins, and
			// the views must exist before initListener looks them up by id.
			initData();
			initView();
			initListener();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10003");
	}
	

	/** 初始化Data. */
	protected void initData() {
		// Replaces any earlier spacing value with the width-based value from getDEP.
		m_oneScale = getDEP();
	}

	/**
	 * Sizes every tile as a fraction of a 480-pixel-wide design, multiplying before dividing so
	 * integer division loses at most one pixel; on a 1080-wide screen the daily-star banner
	 * becomes 467*1080/480 = 1050 by 201*1080/480 = 452.
	 */
	protected void initView() {
		ImageView iv_day_star = (ImageView) findViewById(R.id.iv_day_star);
		// The cast requires each tile's parent in the layout to be a RelativeLayout; a different
		// parent type throws ClassCastException here.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_day_star.getLayoutParams();
		layoutParams.topMargin = m_oneScale;
		layoutParams.leftMargin = m_oneScale;
		layoutParams.rightMargin = m_oneScale;
		layoutParams.width = 467 * m_displayWidth / 480;
		layoutParams.height = 201 * m_displayWidth / 480;
		iv_day_star.setLayoutParams(layoutParams);

		ImageView iv_hot_work = (ImageView) findViewById(R.id.iv_hot_work);
		RelativeLayout.LayoutParams hotWorkParams = (RelativeLayout.LayoutParams) iv_hot_work.getLayoutParams();
		hotWorkParams.leftMargin = m_oneScale;
		hotWorkParams.rightMargin = m_oneScale;
		hotWorkParams.topMargin = m_oneScale;
		// The large square tiles are 231/480 of the width, about half the screen, so two fit side
		// by side with the margins.
		hotWorkParams.width = 231 * m_displayWidth / 480;
		hotWorkParams.height = 231 * m_displayWidth / 480;
		iv_hot_work.setLayoutParams(hotWorkParams);

		ImageView iv_new_man = (ImageView) findViewById(R.id.iv_new_man);
		RelativeLayout.LayoutParams newManParams = (RelativeLayout.LayoutParams) iv_new_man.getLayoutParams();
		newManParams.rightMargin = m_oneScale;
		newManParams.topMargin = m_oneScale;
		newManParams.width = 231 * m_displayWidth / 480;
		// 114 is just under half of 231, so this short tile and its margin fill the height of one
		// large square tile next to it.
		newManParams.height = 114 * m_displayWidth / 480;
		iv_new_man.setLayoutParams(newManParams);

		ImageView iv_super_man = (ImageView) findViewById(R.id.iv_super_man);
		RelativeLayout.LayoutParams superManParams = (RelativeLayout.LayoutParams) iv_super_man.getLayoutParams();
		superManParams.topMargin = m_oneScale;
		superManParams.rightMargin = m_oneScale;
		superManParams.width = 231 * m_displayWidth / 480;
		superManParams.height = 231 * m_displayWidth / 480;
		iv_super_man.setLayoutParams(superManParams);

		ImageView iv_super_flower = (ImageView) findViewById(R.id.iv_super_flower);
		RelativeLayout.LayoutParams superFlowerParams = (RelativeLayout.LayoutParams) iv_super_flower.getLayoutParams();
		superFlowerParams.topMargin = m_oneScale;
		superFlowerParams.leftMargin = m_oneScale;
		superFlowerParams.width = 231 * m_displayWidth / 480;
		superFlowerParams.height = 231 * m_displayWidth / 480;
		iv_super_flower.setLayoutParams(superFlowerParams);

		ImageView iv_rank_look = (ImageView) findViewById(R.id.iv_rank_look);
		RelativeLayout.LayoutParams rankLookParams = (RelativeLayout.LayoutParams) iv_rank_look.getLayoutParams();
		rankLookParams.topMargin = m_oneScale;
		rankLookParams.leftMargin = m_oneScale;
		// These small squares are 114/480 of the width, so two stacked with a margin span one 231
		// tile.
		rankLookParams.width = 114 * m_displayWidth / 480;
		rankLookParams.height = 114 * m_displayWidth / 480;
		iv_rank_look.setLayoutParams(rankLookParams);

		ImageView iv_ge_xing = (ImageView) findViewById(R.id.iv_ge_xing);
		RelativeLayout.LayoutParams geXingParams = (RelativeLayout.LayoutParams) iv_ge_xing.getLayoutParams();
		geXingParams.topMargin = m_oneScale;
		geXingParams.leftMargin = m_oneScale;
		geXingParams.width = 114 * m_displayWidth / 480;
		geXingParams.height = 114 * m_displayWidth / 480;
		iv_ge_xing.setLayoutParams(geXingParams);
	}

	/**
	 * The menu button gets m_allViewOnClickListener while the tiles from the layout get
	 * m_viewOnClickListener, which dispatches on their XML ids.
	 */
	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_app_menu, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_day_star,
				m_viewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_hot_work,
				m_viewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_new_man,
				m_viewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_super_man,
				m_viewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_super_flower,
				m_viewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_rank_look,
				m_viewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_ge_xing,
				m_viewOnClickListener);
	}
	
	/**
	 * Dispatches on the clicked view's XML id; each list case puts a different flag value under
	 * the same bundle key and opens the same list activity, so the flag alone tells the list which
	 * content to show.
	 */
	protected View.OnClickListener m_viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.iv_app_menu:
				KaLaXiuHomeActivity.this.onBackPressed();
				break;
			case R.id.iv_day_star:
				// The daily-star tile starts its own activity directly instead of going through
				// Home's window, and sends no bundle.
				Intent intent = new Intent(KaLaXiuHomeActivity.this, DailyStarAct.class);
				KaLaXiuHomeActivity.this.startActivity(intent);
				break;
			case R.id.iv_hot_work:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_work_hot");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.id.iv_new_man:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_person_new");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.id.iv_super_man:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_person_hot");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.id.iv_super_flower:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiug_person_flowers");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.id.iv_rank_look:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_work_ran");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.id.iv_ge_xing:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_work_classify");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Dispatches on drawable resource ids rather than layout ids, which matches views built by
	 * getContentImageView because that method uses the background drawable as the view id; the
	 * flag values per tile are the same as in m_viewOnClickListener.
	 */
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.iv_app_menu:
				KaLaXiuHomeActivity.this.onBackPressed();
				break;
			case R.drawable.board_day_star:
				Intent intent = new Intent(KaLaXiuHomeActivity.this, DailyStarAct.class);
				KaLaXiuHomeActivity.this.startActivity(intent);
				break;
			case R.drawable.board_hot_work:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_work_hot");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.drawable.board_new_man:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_person_new");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.drawable.board_super_man:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_person_hot");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.drawable.board_super_flower:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiug_person_flowers");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.drawable.board_rank_look:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_work_ran");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			case R.drawable.board_ge_xing:
				bundle.putString("key_kalaxiu_flag",
						"key_kalaxiu_work_classify");
				Home.getInstance(KaLaXiuHomeActivity.this).getHomeView()
						.appShowWindow(KaLaXiuHomeActivity.this, KalaXiuListActivity.class,
								bundle);
				break;
			default:
				break;
			}
		}
	};
	
	// 获取dep
	protected int getDEP() {
		// Spacing of 13/960 of the screen width, e.g. 13*1080/960 = 14 pixels on a 1080-wide
		// screen or 6 on a 480-wide one.
		return (13 * m_displayWidth) / 960;
	}

	// 设置内容分割线间距
	protected void initScale() {
		// Alternative spacing of one forty-eighth of the width, e.g. 1080/48 = 22 pixels.
		m_oneScale = m_displayWidth / 48;
	}

	/** 设置imageview的属性. */
	protected ImageView getContentImageView(int resource, int width, int height) {
		ImageView result = new ImageView(this);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		param.leftMargin = m_oneScale;
		result.setLayoutParams(param);
		// The drawable id doubles as the view id, which is what lets m_allViewOnClickListener pick
		// the action from the background resource.
		result.setId(resource);
		result.setBackgroundResource(resource);
		result.setOnClickListener(m_allViewOnClickListener);
		return result;
	}

	@Override
	public void onHttpRespondContent(int actionId, int statusCode,
			String content) {
		// The progress view is hidden for every response, whatever its action id or status.
		CommonUI.hideProgressView();
		if (actionId == KalaOKProtocol.CMD_UNREAD_HOME || actionId == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT) {
			// Only the two unread-count commands are passed up to MainActivity's handling.
			super.onHttpRespondContent(actionId, statusCode, content);
			
		}
		if(actionId == KalaOKProtocol.CMD_QUERY_BOARD_LOGO_LIST)
		{
			QueryBoardLogoListResponsePackage response = new QueryBoardLogoListResponsePackage();
			// A parse result of 0 means the JSON was read into the response package; only then is
			// the package's own result field checked.
			int result = JSONParser.parse(content, response);
			if(result == 0)
			{
				if(response.result != 0)
				{
					
				}
			}
		}
	}

	@Override
	public void onException(int actionId, Exception e) {
		// Any request failure hides the progress view and shows the short network-error hint,
		// whatever the action id.
		CommonUI.hideProgressView();
		CommonUI.showHintShort(KaLaXiuHomeActivity.this,
				getResources().getString(R.string.net_error));
		
	}
	@Override
	public void onLoaded(Bitmap bitmap, Object rowData) {

	}

	@Override
	protected void onDestroy() {
		// Clears the shared image loader obtained for this activity before the activity itself is
		// torn down.
		AsyncLoadImage aysncLoadImage = AsyncLoadImage
				.getAysncLoadImageInstance(this);
		aysncLoadImage.clear();
		super.onDestroy();
	}
}
