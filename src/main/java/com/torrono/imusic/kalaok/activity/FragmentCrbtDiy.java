/*
 * Shows a two-tab list of songs (the user's recordings, or recommended songs) and lets the user
 * preview one, open the cut screen, set a local ringtone, or run the CRBT subscribe-and-upload
 * sequence. onActivityCreated builds the views once and calls changeType, which clears the list
 * and starts loading for the chosen tab. Recordings come from local storage merged with paged
 * server works; recommended songs come from a local JSON cache and then the network. Every server
 * reply arrives in onFHttpRespondContent or onFException, dispatched by command id. Those handlers
 * rely on shared fields (mPageType, mCurUnit, mBindPhone and the CRBT status flags), so each reply
 * is handled according to the state left by earlier replies.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.adapter.CrbtDiyAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserIsCrbtedResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryWorksDetailListResponsePackage;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.CrbtDiayUnit;
import com.torrono.imusic.kalaok.model.CrbtListStorage;
import com.torrono.imusic.kalaok.model.CrbtListStorageUnit;
import com.torrono.imusic.kalaok.model.MediaFormat;
import com.torrono.imusic.kalaok.model.PageRequest;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppRingManager;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.util.MusicPlayer;
import com.torrono.imusic.kalaok.view.ListViewViewPager;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ProgressDialog;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The fragment is the click listener for its own views and for the adapter's rows, and it receives
 * HTTP results. The upload call gets this object as both listener types; its outcome and byte
 * progress go to onHttpRespondContent, onProgressChange and onException, while the other requests
 * are handled in onFHttpRespondContent and onFException.
 */
public class FragmentCrbtDiy extends MainFragment implements OnHttpPostListener, HttpComm.OnProgressListener {

	/**
	 * Bundle key read from mHoldeBundle in initData. The same key is reused when the phone value
	 * is passed on to the cut screen.
	 */
	public static final String KEY_USE_PHONE = "user_phone";
	/**
	 * Set in onCreateView and consumed in onActivityCreated, so setup runs once for each newly
	 * inflated view.
	 */
	private boolean mIsCreate;
	private ListViewViewPager mListView;
	private RelativeLayout mHintLayout;
	private TextView mTvHint;
	private TextView mTvHintGo;
	private CrbtDiyAdapter mCrbtAdapter;

	private RelativeLayout mMainLayout;

	/**
	 * 1 is the recordings tab and 2 is the recommended tab; 3 selects the slide-menu behaviour in
	 * several handlers. It starts at 0, so the first changeType call always goes ahead.
	 */
	private int mPageType;

	/**
	 * Filled page by page from CMD_CHRISTMAS_WORKS replies and kept across tab switches. While it
	 * is null, changeType(1) starts a fresh query; otherwise it reuses the list.
	 */
	private ArrayList<WorksInfo> mRemoteWorks;
	private RecordListStorage m_record_storage;
	/**
	 * The CRBT-user and DIY status queries are sent together and may return in either order. Each
	 * reply sets its own Back flag and acts on the combined result only if the other reply has
	 * already arrived.
	 */
	private boolean mIsCrbtUserBack;
	private boolean mIsCrbtDIYBack;
	/**
	 * Phone number taken from the bound account whose partner is "phone_number". Every later CRBT
	 * request sends it.
	 */
	private String mBindPhone;
	private CrbtListStorage m_crbtStorage;
	private N_CustomPopView mCrbtUploadDialog;
	private ProgressDialog mProgressDialog;
	private N_CustomPopView mHelpPop;
	private MusicPlayer mPlayer;
	/**
	 * URL of the track loaded in the player, also used as the tag of that row's play button so the
	 * button can be found again. It is null when nothing is loaded.
	 */
	private Object mPlayItemTag;
	private boolean mIsCrbtUser, mIsCrbtDIY;
	/**
	 * Item picked for CRBT. It is kept through the multi-request flow and uploaded at the end.
	 */
	private CrbtDiayUnit mCurUnit;
	private N_CustomPopView mCrbtDialog;
	private String mUsePhone;
	private boolean mHasRecord;
	private OnePhoneStateListener mPhoneListener;
	/**
	 * Tells a dismiss done by code apart from one done by the user. Only the user's dismiss
	 * cancels the running connections.
	 */
	private boolean mIsHideDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Background service music is paused when the fragment is created, and again in onResume,
		// so it does not play over previews.
		Home.pauseServiceMusic();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so full-size layout params are set explicitly.
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.crbt_diy_main, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mMainLayout.setLayoutParams(lp);
		mIsCreate = true;

		return mMainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
			createPhoneListener();
			hideProgress();
			// With no phone in the bundle the recordings tab opens; otherwise the recommended tab
			// opens.
			if (AppTools.isNull(mUsePhone)) {
				changeType(1);
			} else {
				changeType(2);
			}
			// The player is created after changeType. The stop() that changeType calls checks
			// mPlayer for null, so at that point it does nothing.
			initPlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Home.showGlobalControl();
		Home.setGlobalViewIsLock(false);
		Home.pauseServiceMusic();
	}

	@Override
	public void onPause() {
		// Stops the preview and resets its play button before the fragment leaves the screen.
		stop();
		refreshCompelteMusicView();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Registering LISTEN_NONE tells the telephony service to stop sending call events to this
		// destroyed fragment.
		if (mPhoneListener != null) {
			TelephonyManager telephony = (TelephonyManager) mAct.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mPhoneListener = null;
		}
		super.onDestroy();
	}

	private void initData() {
		if (mHoldeBundle != null) {
			mUsePhone = mHoldeBundle.getString(KEY_USE_PHONE);
		}
	}

	private void initView() {
		mListView = (ListViewViewPager) mMainLayout.findViewById(R.id.lv_list);
		mHintLayout = (RelativeLayout) mMainLayout.findViewById(R.id.layout_hint);
		mTvHintGo = (TextView) mHintLayout.findViewById(R.id.tv_hint_go);
		mTvHint = (TextView) mHintLayout.findViewById(R.id.tv_hint);
		CommonUI.setTextViewString(mMainLayout, R.id.tv_options_left, "我的录音");
		CommonUI.setTextViewString(mMainLayout, R.id.tv_options_right, "推荐歌曲");

		MusicControllerServices services = MusicControllerServices.getInstance();
		// getInstance may return null. The outside-touch handler is attached only when the service
		// instance exists.
		if (services != null) {
			mListView.setOnTouchListener(services.getOutSideTouch());
		}

	}

	/**
	 * Built on first use and reused afterwards; later calls only show it again if it is hidden.
	 */
	private void initHelpPopWindow() {
		if (mHelpPop == null) {
			mHelpPop = new N_CustomPopView(mAct, R.style.noTitleDialog);
			mHelpPop.setPopType(0);
			mHelpPop.setClickListener(mHelpClickListener);
			mHelpPop.setTitleString("彩铃帮助");
			mHelpPop.setIsShowControl(false);
			ArrayList<String> list = new ArrayList<String>();
			list.add("1.选择要编辑的录音，点击【裁剪】");
			list.add("2.调节音轨上节点，确定裁剪区域（48S）");
			list.add("3.点击【播放】，试听确认无误后，点击【保存】或点击【彩铃】设置");
			list.add("注：彩铃业务仅限中国电信用户使用，产生的所有费用均由电信代收，具体资费标准见电信计费短信或拨打客服热线：10000");
			mHelpPop.setHintString(list, -1);
		}
		if (mHelpPop != null && !mHelpPop.isShowing()) {
			mHelpPop.show();
		}
	}

	/**
	 * Only the cancel icon is handled; it closes the help dialog.
	 */
	private View.OnClickListener mHelpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_cancel:
				if (mHelpPop != null) {
					mHelpPop.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initListener() {
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_menu, mAct.menuClickListener);
		// These views, and the adapter rows that get this fragment in setDataToAdapter, all route
		// their clicks to onClick below.
		CommonUI.setViewOnClick(mMainLayout, R.id.iv_help, this);
		CommonUI.setViewOnClick(mMainLayout, R.id.tv_options_left, this);
		CommonUI.setViewOnClick(mMainLayout, R.id.tv_options_right, this);
		CommonUI.setViewOnClick(mMainLayout, R.id.tv_hint_go, this);
		mListView.setOnScrollListener(mScrollListener);
	}

	@Override
	public void onClick(View v) {
		// Row actions close any open slide menu first, so the menu does not stay open over the
		// list after the action runs.
		switch (v.getId()) {
		case R.id.tv_options_left:
			changeType(1);
			break;
		case R.id.tv_options_right:
			changeType(2);
			break;
		case R.id.n_sideview_ring:
			closeOpenMenu();
			// The ring, CRBT and delete buttons carry their CrbtDiayUnit as the view tag.
			if (v != null && v.getTag() != null && v.getTag() instanceof CrbtDiayUnit) {
				CrbtDiayUnit unit = (CrbtDiayUnit) v.getTag();
				if (unit != null) {
					setLocalRing(unit);
				}
			}
			break;
		case R.id.n_sideview_crbt:
			closeOpenMenu();
			onCrbtClick(v);
			break;
		case R.id.n_sideview_del:
			closeOpenMenu();
			onDeleteClick(v);
			break;
		case R.id.iv_help:
			initHelpPopWindow();
			break;
		case R.id.tv_hint_go:
			onClickHintGo();
			break;
		case R.id.iv_right_1:
			clickRight1(v);
			break;
		case R.id.iv_control:
			closeOpenMenu();
			clickControl(v);
			break;
		case R.id.layout_center:
			closeOpenMenu();
			clickCenter(v);
			break;
		}
	}

	/**
	 * Reuses the existing listener if there is one and subscribes it to call-state changes.
	 * onDestroy removes the subscription.
	 */
	private void createPhoneListener() {
		// 获取电话服务
		TelephonyManager telephony = (TelephonyManager) mAct.getSystemService(Context.TELEPHONY_SERVICE);
		// 创建一个监听对象，监听电话状态改变事件
		if (mPhoneListener == null) {
			mPhoneListener = new OnePhoneStateListener();
		}
		telephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Pauses a running preview when the phone starts ringing; all other call states are ignored
	 * and playback is not resumed.
	 */
	private class OnePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 电话来了处理的方法

				if (mPlayer != null && mPlayer.isPlaying()) {
					// refreshCompelteMusicView clears mPlayItemTag, so the next tap on that button
					// finds no loaded URL in clickControl and calls play(url), which restarts the
					// track from the beginning.
					refreshCompelteMusicView();
					pause();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Reports a screen band that the host must leave alone, but only in page type 3 and only while
	 * a slide menu is open. The band is the open row's top and bottom measured below the bar.
	 * Example: row top at y=300, mBarHeight=100, height 120 gives [200, 320]. A row top at y=40
	 * gives [0, 60] after clamping. If the row is wholly above the bar the list stays empty and
	 * null is returned.
	 */
	@Override
	public ArrayList<int[]> getRestrictedSpace() {
		ArrayList<int[]> array = null;
		if (mPageType == 3) {
			array = new ArrayList<int[]>();
			if (mListView != null && mListView.getAdapter() != null) {
				SlideView_02 openedView = ((CrbtDiyAdapter) mListView.getAdapter()).getOpenedView();
				if (openedView != null) {
					int yy[] = new int[2];
					int xy[] = new int[2];
					openedView.getLocationOnScreen(xy);
					if (xy[1] - mBarHeight + openedView.getHeight() >= 0) {
						yy[0] = Math.max(xy[1] - mBarHeight, 0);
						yy[1] = xy[1] - mBarHeight + openedView.getHeight();
						array.add(yy);
					}
				}
			}
			if (array.size() == 0) {
				array = null;
			}
		}
		return array;
	}

	/**
	 * Asks for one page of 20 of the user's works, with the user id passed as both ids. No request
	 * is sent without a user id. The reply handler calls this again with the next page number.
	 */
	private void queryRemoteWorksInfo(int page) {
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		if (!AppTools.isNull(userID)) {
			PageRequest pr = new PageRequest();
			pr.m_page_code = page;
			pr.m_page_row = 20;
			Home.getInstance(mAct).getHomeInterface().queryChristmasWorks(mAct, userID, userID, "", pr, this);
		}
	}

	// 查询推荐歌曲
	private void queryRecommendTopic(int pageCode, String topicCode) {
		// A cached reply is shown at once when it parses cleanly. The network request below is
		// always sent, and its reply refreshes both the cache and the list.
		String content = JsonLocalCache.getInstance().getData("crtb_rec");
		if (content != null) {
			QuerySongListResponsePackage rsp = new QuerySongListResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				hideProgress();
				setRecommData(rsp.m_song_list, true);
			}
		}
		// Requests mp3 media, 20 rows per page, for the given topic code and an empty spell key.
		QuerySongListRequestPackage req = new QuerySongListRequestPackage();
		req.m_media_format = new MediaFormat();
		req.m_media_format.m_format = "mp3";
		req.m_page_request = new PageRequest();
		req.m_page_request.m_page_code = pageCode;
		req.m_page_request.m_page_row = 20;
		req.m_topic_code = topicCode;
		req.m_spell_key = "";
		Home.getInstance(mAct).getHomeInterface().querySongList(req, this);
	}

	// ------------------------CRBT UPLOAD----------------------------------

	private void showProgressDialog() {
		// Cleared before showing, so any later dismiss counts as the user's unless
		// hideProgressDialog sets the flag first.
		mIsHideDialog = false;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mAct, R.style.noTitleDialog);
			mProgressDialog.setIsShowControl(false);
			mProgressDialog.setTitleString("正在为您上传，请稍后");
			mProgressDialog.setProgress(0, 100);
			// The listener is installed once, when the dialog is first created. A user dismiss
			// stops both connection kinds and so abandons the upload.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!mIsHideDialog) {
						Home.getInstance(mAct).getHomeInterface().stopConnect();
						Home.getInstance(mAct).getHomeInterface().stopLightConect();
					}
				}
			});
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * The flag must be set before dismiss; otherwise the dismiss listener would stop the
	 * connections.
	 */
	private void hideProgressDialog() {
		mIsHideDialog = true;
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void setDialogProgress(int position, int total) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(position, total);
		}
	}

	// ------------------------CRBT UPLOAD----------------------------------

	private void changeType(int type) {
		// Choosing the tab that is already shown does nothing. A switch stops playback, closes the
		// menu, empties the list, hides the hint and shows the spinner before loading starts.
		if (mPageType != type) {
			mPageType = type;
			stop();
			closeOpenMenu();
			clearAdapterData();
			hideHintText();
			showProgress();
			TextView tvLeft = (TextView) mMainLayout.findViewById(R.id.tv_options_left);
			TextView tvRight = (TextView) mMainLayout.findViewById(R.id.tv_options_right);
			if (type == 1) {
				tvLeft.setBackgroundResource(R.drawable.new_options_left);
				tvLeft.setTextColor(getResources().getColor(R.color.new_text_color));
				tvRight.setBackgroundColor(Color.TRANSPARENT);
				tvRight.setTextColor(getResources().getColor(R.color.new_text_red));

				// Logged out: the hint is shown straight away. No works yet: the first page is
				// queried. Works already loaded: they are merged again without a request.
				if (!Home.getInstance(mAct).getHomeModel().isLogin()) {
					setHintText();
					hideProgress();
				} else if (mRemoteWorks == null) {
					queryRemoteWorksInfo(1);
				} else {
					progressWorksData();
				}
			} else if (type == 2) {
				tvLeft.setBackgroundColor(Color.TRANSPARENT);
				tvLeft.setTextColor(getResources().getColor(R.color.new_text_red));
				tvRight.setBackgroundResource(R.drawable.new_options_right);
				tvRight.setTextColor(getResources().getColor(R.color.new_text_color));
				// Recommended songs are queried again on every switch to this tab.
				queryRecommendTopic(1, "recommend_diy");
			}
		}
	}

	/**
	 * Merges local recordings with the server works. A local item is dropped when a remote work's
	 * m_local_works_id equals its local ID, and the remote items are then appended after the local
	 * ones that remain. Example: local IDs [9, 3] and remote works with local ids "9" and "" give
	 * [local 3, remote 9, remote other].
	 */
	private void progressWorksData() {
		ArrayList<CrbtDiayUnit> data = loadAllRecordList();
		if (mRemoteWorks != null && mRemoteWorks.size() > 0) {
			if (data != null && data.size() > 0) {
				int size = mRemoteWorks.size();
				for (int i = 0; i < size; i++) {
					WorksInfo info = mRemoteWorks.get(i);
					if (info == null) {
						continue;
					}
					int ks = data.size();
					for (int k = 0; k < ks; k++) {
						CrbtDiayUnit unit = data.get(k);
						// A local ID of 0 cannot match a remote id, so those items are skipped.
						if (unit.getmLocalID() == 0) {
							continue;
						}
						String localID = unit.getmLocalID() + "";
						if (localID.equals(info.m_local_works_id)) {
							// Removes at most one local item per remote work. The break also keeps
							// the index loop from running past the removed element.
							data.remove(k);
							break;
						}
					}
				}
				ArrayList<CrbtDiayUnit> worksCrbt = packageWorksList(mRemoteWorks);
				if (worksCrbt != null) {
					data.addAll(worksCrbt);
				}
			} else {
				data = packageWorksList(mRemoteWorks);
			}
		}
		// The spinner is hidden whatever the outcome, before either the hint or the list is shown.
		hideProgress();
		if (data == null || data.size() == 0) {
			setHintText();
		} else {
			// setHintText reads mHasRecord in page type 3 to choose its message.
			mHasRecord = true;
			setDataToAdapter(data);
		}
	}

	/**
	 * Converts server works into list units and returns null for a null or empty list. The local
	 * ID is set only for a numeric m_local_works_id, the local path is left null so the remote URL
	 * is used, and the current user's logo is used for every item.
	 */
	private ArrayList<CrbtDiayUnit> packageWorksList(ArrayList<WorksInfo> list) {
		ArrayList<CrbtDiayUnit> result = null;
		if (list == null || list.size() <= 0) {
			return result;
		}
		result = new ArrayList<CrbtDiayUnit>();
		UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
		String userLogo = null;
		if (userInfo != null) {
			userLogo = userInfo.m_logo;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			WorksInfo info = list.get(i);
			if (info == null) {
				continue;
			}
			CrbtDiayUnit unit = new CrbtDiayUnit();
			if (!AppTools.isNull(info.m_local_works_id) && AppTools.isNumeric(info.m_local_works_id)) {
				unit.setmLocalID(Long.parseLong(info.m_local_works_id));
			}
			unit.setmLocalPath(null);
			unit.setmMediaCode(info.m_media_code);
			unit.setmRemoteUrl(info.m_works_media_url);
			unit.setmSingerLogo(userLogo);
			unit.setmSingername(info.m_user_nick_name);
			unit.setmSongname(info.m_works_name);
			result.add(unit);
		}
		return result;

	}

	/**
	 * isLocal=true is the cache path: the list is filled only when there are items, and the
	 * spinner was already hidden by the caller. isLocal=false is the network path: the spinner is
	 * hidden, and the hint is shown only if the adapter is still empty, so a failed refresh keeps
	 * the cached items.
	 */
	private void setRecommData(ArrayList<SongMediaInfo> songList, boolean isLocal) {
		ArrayList<CrbtDiayUnit> sources = getRecommCrbtDiy(songList);
		if (!isLocal) {
			hideProgress();
			if (sources != null && sources.size() > 0) {
				setDataToAdapter(sources);
			} else if (mCrbtAdapter == null || mCrbtAdapter.getCount() == 0) {
				setHintText();
			}
		} else {
			if (sources == null || sources.size() == 0) {
				return;
			}
			setDataToAdapter(sources);
		}
	}

	/**
	 * Converts song info into list units, giving each one the fixed local ID below, the stereo URL
	 * and the song thumbnail as its logo. It returns null for a null or empty list.
	 */
	private ArrayList<CrbtDiayUnit> getRecommCrbtDiy(ArrayList<SongMediaInfo> songList) {
		ArrayList<CrbtDiayUnit> units = null;
		if (songList != null && songList.size() > 0) {
			units = new ArrayList<CrbtDiayUnit>();
			int size = songList.size();
			for (int i = 0; i < size; i++) {
				SongMediaInfo info = songList.get(i);
				if (info == null) {
					continue;
				}
				CrbtDiayUnit unit = new CrbtDiayUnit();
				unit.setmLocalID(100001L);
				unit.setmMediaCode(info.m_media_code);
				unit.setmRemoteUrl(info.m_stero_media_url);
				unit.setmSingername(info.m_singer_name);
				unit.setmSongname(info.m_media_name);
				unit.setmSingerLogo(info.m_song_thumb_url);
				units.add(unit);
			}
			return units;
		}
		return units;
	}

	/**
	 * The text depends on the page type. The go button appears on the recordings tab, and in type
	 * 3 only when there are no recordings; in that case no text is set.
	 */
	private void setHintText() {
		if (mHintLayout != null && mTvHint != null) {
			mHintLayout.setVisibility(View.VISIBLE);
			mTvHint.setVisibility(View.VISIBLE);
			if (mPageType == 1) {
				mTvHint.setText("您还没有录制歌曲,请先去录制作品");
				mTvHintGo.setVisibility(View.VISIBLE);
			} else if (mPageType == 2) {
				mTvHint.setText("当前没有推荐歌曲哦");
			} else if (mPageType == 3) {
				if (mHasRecord) {
					mTvHint.setText("您还没有剪切好的铃音,请先制作一首铃音");
				} else {
					mTvHintGo.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void hideHintText() {
		if (mHintLayout != null && mTvHint != null) {
			mHintLayout.setVisibility(View.GONE);
			mTvHint.setVisibility(View.GONE);
			mTvHintGo.setVisibility(View.GONE);
		}
	}

	/**
	 * The first call creates the adapter and attaches it to the list. Later calls update its type
	 * and replace its data; an empty list leaves it cleared, and null changes nothing.
	 */
	private void setDataToAdapter(ArrayList<CrbtDiayUnit> sources) {
		if (sources != null) {
			if (mCrbtAdapter == null) {
				mCrbtAdapter = new CrbtDiyAdapter(mAct, mPageType, sources, this);
				mListView.setAdapter(mCrbtAdapter);
			} else {
				mCrbtAdapter.setType(mPageType);
				mCrbtAdapter.clearData();
				if (sources.size() > 0) {
					mCrbtAdapter.setData(sources);
				}
			}
		}
	}

	private void clearAdapterData() {
		if (mCrbtAdapter != null) {
			mCrbtAdapter.clearData();
		}
	}

	/**
	 * Shared by the row actions and changeType. It does nothing while the list has no adapter.
	 */
	private void closeOpenMenu() {
		if (mListView != null && mListView.getAdapter() != null) {
			SlideView_02 openedView = ((CrbtDiyAdapter) mListView.getAdapter()).getOpenedView();
			if (openedView != null) {
				openedView.openMenu(false);
			}
		}
	}

	/**
	 * Loads stored recordings, filters them through partCrbtRecordList, then sorts them by
	 * m_local_works_id, highest first, with a selection sort. Example: IDs 4, 9, 2 come out as 9,
	 * 4, 2. Null storage gives null, and lists of zero or one item are used as they are.
	 */
	private ArrayList<CrbtDiayUnit> loadAllRecordList() {
		if (m_record_storage == null) {
			m_record_storage = new RecordListStorage();
		}
		ArrayList<RecordListStorageUnit> recordList = partCrbtRecordList(m_record_storage.getData());
		ArrayList<RecordListStorageUnit> srotRecordList = new ArrayList<RecordListStorageUnit>();
		if (recordList != null && recordList.size() > 1) {
			while (recordList.size() > 0) {
				RecordListStorageUnit topRecord = recordList.get(0);
				// Each pass starts from the first element and keeps the largest ID found; k holds
				// its index for removal.
				int k = 0;
				for (int j = 0; j < recordList.size(); j++) {
					RecordListStorageUnit record = recordList.get(j);
					if (record == null) {
						continue;
					}
					if (topRecord.m_local_works_id < record.m_local_works_id) {
						topRecord = record;
						k = j;
					}
				}
				// Moves the chosen item into the sorted list, so the loop ends when the source
				// list is empty.
				recordList.remove(k);
				srotRecordList.add(topRecord);
			}
		} else if (recordList == null) {
			return null;
		} else {
			srotRecordList = recordList;
		}

		UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
		String userLogo = null;
		if (userInfo != null) {
			userLogo = userInfo.m_logo;
		}
		ArrayList<CrbtDiayUnit> result = new ArrayList<CrbtDiayUnit>();
		int size = srotRecordList.size();
		for (int i = 0; i < size; i++) {
			RecordListStorageUnit topRecord = srotRecordList.get(i);
			if (topRecord == null) {
				continue;
			}
			CrbtDiayUnit unit = new CrbtDiayUnit();
			unit.setmLocalID(topRecord.m_local_works_id);
			unit.setmLocalPath(topRecord.m_file_name);
			unit.setmMediaCode(topRecord.m_media_code);
			unit.setmSingerLogo(userLogo);
			unit.setmSingername(topRecord.m_singer_name);
			unit.setmSongname(topRecord.m_song_name);
			result.add(unit);
		}
		return result;
	}

	/**
	 * Keeps only units whose m_duration is above 50000, editing them in place. A blank or "NULL"
	 * singer is replaced by the user's nickname when user info exists, and a blank or "NULL" song
	 * name gets a placeholder. A null input returns null; otherwise a new list is returned.
	 */
	private ArrayList<RecordListStorageUnit> partCrbtRecordList(ArrayList<RecordListStorageUnit> recordList) {
		ArrayList<RecordListStorageUnit> result = null;
		if (recordList == null) {
			return null;
		} else {
			result = new ArrayList<RecordListStorageUnit>();
			int size = recordList.size();
			for (int i = 0; i < size; i++) {
				RecordListStorageUnit unit = recordList.get(i);
				if (unit != null && unit.m_duration > 50000) {
					String songname = unit.m_song_name;
					String singername = unit.m_singer_name;
					UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
					if (userInfo != null && (AppTools.isNull(singername) || "NULL".equalsIgnoreCase(singername))) {
						singername = userInfo.m_nick_name;
					}
					if (AppTools.isNull(songname) || "NULL".equalsIgnoreCase(songname)) {
						songname = "未命名歌曲";
					}
					unit.m_song_name = songname;
					unit.m_singer_name = singername;
					result.add(unit);
				}
			}
		}
		return result;
	}

	/**
	 * Same descending selection sort as loadAllRecordList, applied to stored CRBT entries. The
	 * units it builds carry no media code or remote URL.
	 */
	private ArrayList<CrbtDiayUnit> loadMyCrbtList() {
		if (m_crbtStorage == null) {
			m_crbtStorage = new CrbtListStorage();
		}
		ArrayList<CrbtListStorageUnit> data = m_crbtStorage.getCrbtData();
		ArrayList<CrbtListStorageUnit> sortData = new ArrayList<CrbtListStorageUnit>();
		if (data != null && data.size() > 1) {
			while (data.size() > 0) {
				CrbtListStorageUnit topRecord = data.get(0);
				int k = 0;
				for (int j = 0; j < data.size(); j++) {
					CrbtListStorageUnit record = data.get(j);
					if (record == null) {
						continue;
					}
					if (topRecord.m_local_works_id < record.m_local_works_id) {
						topRecord = record;
						k = j;
					}
				}
				data.remove(k);
				sortData.add(topRecord);
			}
		} else if (data == null) {
			return null;
		} else {
			sortData = data;
		}

		UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
		String userLogo = null;
		if (userInfo != null) {
			userLogo = userInfo.m_logo;
		}
		ArrayList<CrbtDiayUnit> result = new ArrayList<CrbtDiayUnit>();
		int size = sortData.size();
		for (int i = 0; i < size; i++) {
			CrbtListStorageUnit topRecord = sortData.get(i);
			if (topRecord == null) {
				continue;
			}
			CrbtDiayUnit unit = new CrbtDiayUnit();
			unit.setmLocalID(topRecord.m_local_works_id);
			unit.setmLocalPath(topRecord.m_filename);
			unit.setmSingerLogo(userLogo);
			unit.setmSingername(topRecord.m_singername);
			unit.setmSongname(topRecord.m_songname);
			result.add(unit);
		}
		return result;
	}

	/**
	 * The button's tag is its track URL. A different URL resets the previous button and plays the
	 * new one. The same URL toggles between pause and continue, or replays the track when the
	 * player is neither paused nor playing. With nothing loaded the URL simply plays. The button
	 * shows the pause image while playing.
	 */
	private void clickControl(View v) {
		if (v != null && v.getTag() != null) {
			String url = (String) v.getTag();
			if (mPlayer != null) {
				if (mPlayItemTag != null) {
					String preUrl = (String) mPlayItemTag;
					if (!preUrl.equals(url)) {
						refreshCompelteMusicView();
						play(url);
						v.setBackgroundResource(R.drawable.n_crbt_pause_s);
					} else {
						int status = mPlayer.getStatus();
						if (status == MusicPlayer.STATUS_PAUSE) {
							continueI();
							v.setBackgroundResource(R.drawable.n_crbt_pause_s);
						} else if (status == MusicPlayer.STATUS_PLAYING) {
							pause();
							v.setBackgroundResource(R.drawable.n_crbt_play_s);
						} else {
							if (url != null) {
								play(url);
								v.setBackgroundResource(R.drawable.n_crbt_pause_s);
							}
						}
					}
				} else {
					play(url);
					v.setBackgroundResource(R.drawable.n_crbt_pause_s);
				}
			}
		}
	}

	private void clickCenter(View v) {

	}

	/**
	 * On tabs 1 and 2 this opens the cut screen for the item. In type 3 it opens that row's slide
	 * menu at the adapter position.
	 */
	private void clickRight1(View v) {
		if (v != null && v.getTag() != null && v.getTag() instanceof CrbtDiayUnit) {
			CrbtDiayUnit unit = (CrbtDiayUnit) v.getTag();
			if (unit != null) {
				if (mPageType == 1 || mPageType == 2) {
					closeOpenMenu();
					gotoCutAct(unit);
				} else if (mPageType == 3) {
					if (mCrbtAdapter != null) {
						int position = mCrbtAdapter.findPosition(unit);
						openSlideView(position);
					}
				}
			}
		}
	}

	/**
	 * Rows are found by a tag equal to their position, so only rows currently on screen can be
	 * opened; a negative position is ignored.
	 */
	private void openSlideView(int position) {
		if (position >= 0) {
			SlideView_02 openView = (SlideView_02) mListView.findViewWithTag(position);
			if (openView != null) {
				openView.openMenu(true);
			}
		}
	}

	/**
	 * The CRBT flow starts only in page type 3.
	 */
	private void onCrbtClick(View v) {
		if (v != null && v.getTag() != null && v.getTag() instanceof CrbtDiayUnit) {
			CrbtDiayUnit unit = (CrbtDiayUnit) v.getTag();
			if (unit != null && mPageType != 1 && mPageType != 2 && mPageType == 3) {
				setCrbtRing(unit);
			}
		}
	}

	/**
	 * Removes the item from the list and stops playback if the loaded URL equals the item's local
	 * path. It then deletes the item from CRBT storage by local ID and shows the hint once the
	 * list is empty.
	 */
	private void onDeleteClick(View v) {
		if (v != null && v.getTag() != null && v.getTag() instanceof CrbtDiayUnit) {
			CrbtDiayUnit unit = (CrbtDiayUnit) v.getTag();
			if (unit != null && mCrbtAdapter != null) {
				mCrbtAdapter.removeOneData(unit);
				if (mPlayItemTag != null) {
					String preUrl = (String) mPlayItemTag;
					if (preUrl.equals(unit.getmLocalPath())) {
						stop();
						refreshCompelteMusicView();
					}
				}
				if (m_crbtStorage == null) {
					m_crbtStorage = new CrbtListStorage();
				}
				m_crbtStorage.deleteCrbt(unit.getmLocalID());
				int size = mCrbtAdapter.getCount();
				if (size <= 0) {
					setHintText();
				}
			}
		}
	}

	/**
	 * Stores the menu bundle on the application and opens the main activity with the same bundle,
	 * selecting the record menu.
	 */
	private void onClickHintGo() {
		Bundle bundle = new Bundle();
		bundle.putInt("MENU_KEY", MainActivity.RECORD_ID);
		((ACKApplication) mAct.getApplication()).setMenuBundle(bundle);
		Home.getInstance(mAct).getHomeView().appShowWindow(mAct, MainActivity.class, bundle);
	}

	/**
	 * Any change in scroll state closes the open slide menu, so a menu never stays open while the
	 * rows move.
	 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			SlideView_02 openedView = ((CrbtDiyAdapter) mListView.getAdapter()).getOpenedView();
			if (openedView != null) {
				openedView.openMenu(false);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Passes the item's fields to the cut screen. A blank logo falls back to the logged-in user's
	 * logo on page types 1 and 3, because those items belong to the user.
	 */
	private void gotoCutAct(CrbtDiayUnit unit) {
		if (unit != null) {
			Bundle bundle = new Bundle();
			bundle.putString("meida_code", unit.getmMediaCode());
			bundle.putString("remote_url", unit.getmRemoteUrl());
			bundle.putString("singer_name", unit.getmSingername());
			bundle.putString("song_name", unit.getmSongname());
			bundle.putString("local_path", unit.getmLocalPath());
			String userLogo = unit.getmSingerLogo();
			if (AppTools.isNull(userLogo)) {
				if (mPageType == 1 || mPageType == 3) {
					UserInfo info = Home.getInstance(mAct).getHomeModel().getUserInfo();
					if (info != null) {
						userLogo = info.m_logo;
					}
				}
			}
			bundle.putString("singer_logo", userLogo);
			bundle.putString(KEY_USE_PHONE, mUsePhone);
			Home.getInstance(mAct).getHomeView().appShowWindow(mAct, CrbtCutActivity.class, bundle);
		}
	}

	/**
	 * Sets the item's local file as the device ringtone through AppRingManager.
	 */
	private void setLocalRing(CrbtDiayUnit unit) {
		AppRingManager ringManager = new AppRingManager();
		if (ringManager != null && unit != null) {
			ringManager.setMyRingtone(mAct, unit.getmLocalPath());
		}
	}

	/**
	 * Needs a logged-in user id. It remembers the item and then starts the CRBT flow by querying
	 * the bound accounts.
	 */
	private void setCrbtRing(CrbtDiayUnit unit) {
		if (unit != null) {
			String userID = Home.getInstance(mAct).getHomeModel().getUserId();
			if (!AppTools.isNull(userID)) {
				mCurUnit = unit;
				queryAccountBound();
			}
		}
	}

	// ------------------------彩铃业务流程----------------------------
	private void queryAccountBound() {
		// First step of the CRBT flow. The reply (CMD_QUERY_BOUND_LIST) goes to refreshBoundList.
		UserInfo userInfo = Home.getInstance(mAct).getHomeModel().getUserInfo();
		if (userInfo != null) {
			String userID = userInfo.m_user_id;
			String loginName = userInfo.m_user_name;
			if (userID != null && userID != null) {
				Home.showProgressView(mAct);
				Home.getInstance(mAct).getHomeInterface().queryBoundList(mAct, userID, loginName, this);
			}
		}
	}

	/**
	 * If several entries are phone bindings, the last one wins. Without one a toast is shown;
	 * otherwise both status queries are sent together, and their replies are combined in
	 * onFHttpRespondContent.
	 */
	private void refreshBoundList(ArrayList<BoundInfo> boundList) {
		boolean isBound = false;
		int size = boundList.size();
		for (int i = 0; i < size; i++) {
			BoundInfo bound = boundList.get(i);
			if (bound != null && "phone_number".equals(bound.m_partner)) {
				mBindPhone = bound.m_uid;
				isBound = true;
			}
		}
		if (!isBound) {
			Home.showTost("设置彩铃出现异常，请稍后再试");
		} else {
			String userID = Home.getInstance(mAct).getHomeModel().getUserId();
			if (!AppTools.isNull(userID) && !AppTools.isNull(mBindPhone)) {
				queryIsCrbtUser(userID, mBindPhone);
				// 6: 铃音DIY业务提供者
				queryIsCrbtDIY(userID, mBindPhone, 6);
			}
		}
	}

	/**
	 * The flags are reset before sending so results from an earlier attempt are not combined with
	 * this one.
	 */
	private void queryIsCrbtUser(String userID, String phone) {
		if (userID != null && phone != null) {
			mIsCrbtUser = false;
			mIsCrbtUserBack = false;
			Home.showProgressView(mAct);
			Home.getInstance(mAct).getHomeInterface().queryIsCrbtUser(mAct, userID, phone, this);
		}
	}

	private void queryIsCrbtDIY(String userID, String phone, int sourceType) {
		if (userID != null && phone != null) {
			mIsCrbtDIY = false;
			mIsCrbtDIYBack = false;
			Home.showProgressView(mAct);
			Home.getInstance(mAct).getHomeInterface().queryUserIsCrbted(mAct, userID, phone, sourceType, this);
		}
	}

	/**
	 * Triggered by the get-code button in the CRBT dialog.
	 */
	private void sendSubscribeSms(String userID, String phone) {
		if (userID != null && phone != null) {
			Home.showProgressView(mAct);
			Home.getInstance(mAct).getHomeInterface().sendSubscribeSms(mAct, userID, phone, this);
		}
	}

	/**
	 * Sends the code the user typed to subscribe the bound phone; the reply is
	 * CMD_ORDING_SUBSCRIBE.
	 */
	private void openCrbtUser(String userID, String phone, String randomKey) {
		if (userID != null && phone != null && randomKey != null) {
			Home.showProgressView(mAct);
			Home.getInstance(mAct).getHomeInterface().ordingSubscribe(mAct, userID, phone, randomKey, this);
		}
	}

	/**
	 * The reply is CMD_SET_USER_OPEN_CRBT, whose handler uploads the item once the CRBT service is
	 * also open.
	 */
	private void openCrbtDIY(String userID, String phone, int phoneType, int subscriberType, int userLevel, int sourceType) {
		if (userID != null && phone != null) {
			Home.showProgressView(mAct);
			Home.getInstance(mAct).getHomeInterface()
					.setUserOpenCrbt(mAct, userID, phone, phoneType, subscriberType, userLevel, sourceType, this);
		}
	}

	/**
	 * Shows the upload progress dialog. This fragment receives both the result and the progress
	 * callbacks.
	 */
	private void uploadUserCrbt(String userID, int opDeflt, String ringname, String phone, String proviceId, String songCode, String filename) {
		if (userID != null && phone != null && filename != null) {
			showProgressDialog();
			Home.getInstance(mAct).getHomeInterface()
					.upLoadUserCrbt(mAct, userID, opDeflt, ringname, phone, this, proviceId, songCode, filename, this);
		}
	}

	// type 0: neither service opened, 1: CRBT not opened, 2: DIY not opened
	private void showCrbtDialog(final int type) {
		// The dialog object is reused: it is dismissed if showing, then set up again. Types 0 and
		// 1 use pop type 4, whose confirm button reads the typed code; type 2 uses pop type 2.
		if (mCrbtDialog == null) {
			mCrbtDialog = new N_CustomPopView(mAct, R.style.noTitleDialog);
		}
		if (mCrbtDialog.isShowing()) {
			mCrbtDialog.dismiss();
		}
		if (type == 0 || type == 1) {
			mCrbtDialog.setPopType(4);
		} else if (type == 2) {
			mCrbtDialog.setPopType(2);
		}
		mCrbtDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					mCrbtDialog.dismiss();
					break;
				case R.id.tv_cancel:
					mCrbtDialog.dismiss();
					break;
				case R.id.tv_sure:
					mCrbtDialog.dismiss();
					// Types 0 and 1 need a non-empty six-character code, which goes to
					// openCrbtUser; the subscribe reply then opens DIY if it is still needed. Type
					// 2 opens DIY directly.
					if (type == 0 || type == 1) {
						String subscribe = mCrbtDialog.getVerifyEditText();
						if (subscribe != null && !"".equals(subscribe)) {
							if (subscribe.length() != 6) {
								Home.showTost("请输入正确的六位验证码");
							} else {
								String userID = Home.getInstance(mAct).getHomeModel().getUserId();
								openCrbtUser(userID, mBindPhone, subscribe);
							}
						} else {
							Home.showTost("输入验证码不能为空");
						}
					} else if (type == 2) {
						String userID = Home.getInstance(mAct).getHomeModel().getUserId();
						openCrbtDIY(userID, mBindPhone, 2, 0, 0, 6);
					}
					break;
				case R.id.tv_get_verify:
					String userID = Home.getInstance(mAct).getHomeModel().getUserId();
					sendSubscribeSms(userID, mBindPhone);
					break;
				default:
					break;
				}
			}
		});
		ArrayList<String> list = new ArrayList<String>();
		if (type == 0 || type == 1) {
			mCrbtDialog.setTitleString("开通彩铃业务");
			if (type == 0) {
				list.add("您尚未开通彩铃业务和铃音DIY业务，彩铃业务月租费5元/月，铃音DIY业务费5元/月，是否立即开通？");
			} else {
				list.add("您尚未开通彩铃业务，彩铃业务月租费5元/月，是否立即开通？");
			}
		} else if (type == 2) {
			mCrbtDialog.setTitleString("开通铃音DIY业务");
			list.add("您尚未开通铃音DIY业务，铃音DIY业务费5元/月，是否立即开通？");
		}
		mCrbtDialog.setHintString(list, 1);
		mCrbtDialog.setIsShowControl(false);
		mCrbtDialog.show();
	}

	/**
	 * Shown after a successful upload to say the ring tone was submitted. Either button just
	 * closes it.
	 */
	private void initCrbtUploadDialog() {
		if (mCrbtUploadDialog == null) {
			mCrbtUploadDialog = new N_CustomPopView(mAct, R.style.noTitleDialog);
		}
		if (mCrbtUploadDialog.isShowing()) {
			mCrbtUploadDialog.dismiss();
		}
		mCrbtUploadDialog.setPopType(1);
		mCrbtUploadDialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_cancel:
					mCrbtUploadDialog.dismiss();
					break;
				case R.id.tv_sure:
					mCrbtUploadDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		mCrbtUploadDialog.setTitleString("彩铃帮助");
		ArrayList<String> list = new ArrayList<String>();
		list.add("彩铃提交成功,审核结果将在24小时内以短信告知。");
		mCrbtUploadDialog.setHintString(list, 1);
		mCrbtUploadDialog.show();
	}

	// ------------------------彩铃业务流程----------------------------

	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {

	}

	@Override
	public void onFHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// The shared progress view is hidden for every reply, before the dispatch on the command
		// id.
		Home.hideProgressView();
		if (KalaOKProtocol.CMD_QUERY_BOUND_LIST == what) {
			QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
			int jsonRe = JSONParser.parse(content, rsp);
			if (jsonRe == 0 && rsp.result == 0) {
				// The list of bound accounts goes on to refreshBoundList to find the phone.
				refreshBoundList(rsp.m_userBoundList);
			} else {
				Home.showTost("设置彩铃出现异常，请稍后再试");
			}
		} else if (KalaOKProtocol.CMD_QUERY_IS_CRBT_USER == what) {
			mIsCrbtUserBack = true;
			GeneralResponse rsp = new GeneralResponse();
			JSONParser.parse(content, rsp);
			if (rsp.result == 0) {
				mIsCrbtUser = true;
				if (mIsCrbtDIYBack) {
					if (mIsCrbtDIY) {
						if (mCurUnit != null) {
							String userID = Home.getInstance(mAct).getHomeModel().getUserId();
							uploadUserCrbt(userID, 2, mCurUnit.getmSongname(), mBindPhone, "00",
									mCurUnit.getmMediaCode(), mCurUnit.getmLocalPath());
						} else {
							Home.showTost("开通彩铃业务失败,请稍后再试");
						}
					} else {
						showCrbtDialog(2);
					}
				}
			} else if (rsp.result == 1) {
				mIsCrbtUser = false;
				if (mIsCrbtDIYBack) {
					if (mIsCrbtDIY) {
						showCrbtDialog(1);
					} else {
						showCrbtDialog(0);
					}
				}
			} else {
				Home.showTost("彩铃业务查询失败,请稍后再试");
			}
		} else if (KalaOKProtocol.CMD_QUERY_USER_IS_CRBTED == what) {
			mIsCrbtDIYBack = true;
			QueryUserIsCrbtedResponsePackage rsp = new QueryUserIsCrbtedResponsePackage();
			JSONParser.parse(content, rsp);
			if (rsp.result == 0) {
				mIsCrbtDIY = true;
				if (mIsCrbtUserBack) {
					if (mIsCrbtUser) {
						if (mCurUnit != null) {
							String userID = Home.getInstance(mAct).getHomeModel().getUserId();
							uploadUserCrbt(userID, 2, mCurUnit.getmSongname(), mBindPhone, "00",
									mCurUnit.getmMediaCode(), mCurUnit.getmLocalPath());
						} else {
							Home.showTost("开通彩铃业务失败,请稍后再试");
						}
					} else {
						showCrbtDialog(1);
					}
				}
			} else if (rsp.result == 1) {
				mIsCrbtDIY = false;
				if (mIsCrbtUserBack) {
					if (mIsCrbtUser) {
						showCrbtDialog(2);
					} else {
						showCrbtDialog(0);
					}
				}
			} else {
				Home.showTost("彩铃业务查询失败,请稍后再试");
			}
		} else if (KalaOKProtocol.CMD_QUERY_SONG_LIST == what) {
			QuerySongListResponsePackage rsp = new QuerySongListResponsePackage();
			int result = JSONParser.parse(content, rsp);
			if (result == 0 && rsp.result == 0) {
				JsonLocalCache.getInstance().addData("crtb_rec", content);
			} else {
				Home.showTost("更新推荐歌曲失败");
			}
			if (mPageType == 2) {
				setRecommData(rsp.m_song_list, false);
			}
		} else if (KalaOKProtocol.CMD_SET_USER_OPEN_CRBT == what) {
			GeneralResponse rsp = new GeneralResponse();
			JSONParser.parse(content, rsp);
			// Result 2 is accepted like 0 and marks DIY as open. The upload runs only if the CRBT
			// user status is already true.
			if (2 == rsp.result || rsp.result == 0) {
				mIsCrbtDIY = true;
				if (mIsCrbtUser) {
					if (mCurUnit != null) {
						String userID = Home.getInstance(mAct).getHomeModel().getUserId();
						uploadUserCrbt(userID, 2, mCurUnit.getmSongname(), mBindPhone, "00",
								mCurUnit.getmMediaCode(), mCurUnit.getmLocalPath());
					} else {
						Home.showTost("开通彩铃业务失败,请稍后再试");
					}
				}
			} else {
				Home.showTost("开通彩铃业务失败");
			}
		} else if (KalaOKProtocol.CMD_ORDING_SUBSCRIBE == what) {
			GeneralResponse rsp = new GeneralResponse();
			int result = JSONParser.parse(content, rsp);
			// After the CRBT subscription succeeds, the flow continues in order: open DIY if
			// needed, then upload.
			if (result == 0 && rsp.result == 0) {
				mIsCrbtUser = true;
				if (mIsCrbtDIY) {
					if (mCurUnit != null) {
						String userID = Home.getInstance(mAct).getHomeModel().getUserId();
						uploadUserCrbt(userID, 2, mCurUnit.getmSongname(), mBindPhone, "00",
								mCurUnit.getmMediaCode(), mCurUnit.getmLocalPath());
					} else {
						Home.showTost("开通彩铃业务失败,请稍后再试");
					}
				} else {
					String userID = Home.getInstance(mAct).getHomeModel().getUserId();
					openCrbtDIY(userID, mBindPhone, 2, 0, 0, 6);
				}
			} else {
				Home.showTost("开通彩铃业务失败,请稍后再试");
			}
		} else if (KalaOKProtocol.CMD_CHRISTMAS_WORKS == what) {
			QueryWorksDetailListResponsePackage works = new QueryWorksDetailListResponsePackage();
			int result = JSONParser.parse(content, works, false);
			boolean isQueryNext = false;
			if (result == 0 && works.result == 0) {
				if (mRemoteWorks == null) {
					mRemoteWorks = new ArrayList<WorksInfo>();
				}
				if (works.m_lst_works_detail != null) {
					int size = works.m_lst_works_detail.size();
					for (int i = 0; i < size; i++) {
						WorksDetail detail = works.m_lst_works_detail.get(i);
						if (detail != null && detail.m_works_info != null) {
							mRemoteWorks.add(detail.m_works_info);
						}
					}
					if (works.m_page_response != null) {
						int pageCode = works.m_page_response.m_page_code;
						int pageCount = works.m_page_response.m_page_count;
						if (pageCode < pageCount) {
							pageCode++;
							isQueryNext = true;
							queryRemoteWorksInfo(pageCode);
						}
					}
				}
			}
			if (!isQueryNext && mPageType == 1) {
				progressWorksData();
			}
		}
	}

	@Override
	public void onFException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		if (what == KalaOKProtocol.CMD_CHRISTMAS_WORKS) {
			if (mPageType == 1) {
				progressWorksData();
			}
		} else if (KalaOKProtocol.CMD_QUERY_SONG_LIST == what) {
			if (mPageType == 2) {
				setRecommData(null, false);
			}
		} else {
			Home.showTost("设置彩铃通信出现异常,请稍后再试");
		}
	}

	@Override
	public void onProgressChange(int position, int total) {
		// Updates the dialog only when the total size is known and positive.
		if (total > 0) {
			setDialogProgress(position, total);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		if (KalaOKProtocol.CMD_UPLOAD_USER_CRBT == what) {
			// Uses hideProgressDialog so the dismiss does not cancel connections. A parse failure
			// and a non-zero result both show the system error.
			hideProgressDialog();
			GeneralResponse rsp = new GeneralResponse();
			int jsonRe = JSONParser.parse(content, rsp);
			if (jsonRe == 0 && rsp.result == 0) {
				initCrbtUploadDialog();
			} else {
				Home.showTost(R.string.system_error);
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		// Closes the upload dialog the same way, so the dismiss listener does not stop
		// connections.
		hideProgressDialog();
		Home.showTost("操作失败,请稍后再试");
	}

	private void initPlayer() {
		mPlayer = new MusicPlayer();
		// Playback status messages, including completion, are delivered to mCompletionHandler.
		mPlayer.setHandler(mCompletionHandler);
	}

	private void setAdapterCurUrl(String url) {
		if (mCrbtAdapter != null) {
			mCrbtAdapter.setCurUrl(url);
		}
	}

	/**
	 * Finds the play button tagged with the loaded URL, resets it to the play image, and clears
	 * the adapter's current URL and mPlayItemTag. It does nothing when no track is loaded or the
	 * list is not yet set up.
	 */
	private void refreshCompelteMusicView() {
		if (mPlayItemTag != null && mCrbtAdapter != null && mListView != null) {
			ImageView view = (ImageView) mListView.findViewWithTag(mPlayItemTag);
			if (view != null) {
				view.setBackgroundResource(R.drawable.n_crbt_play_s);
			}
			setAdapterCurUrl(null);
			mPlayItemTag = null;
		}
	}

	/**
	 * On completion the button of the finished track is reset, so the next tap on it plays from
	 * the start.
	 */
	private Handler mCompletionHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Messages without obj are ignored.
			if (msg != null && msg.obj != null) {
				switch (msg.what) {
				case MusicPlayer.STATUS_COMPLETION:
					if (mCrbtAdapter != null) {
						refreshCompelteMusicView();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Stops any current track first so only one plays. The URL is then recorded as the button tag
	 * and as the adapter's current URL so the row shows the playing state.
	 */
	private void play(String url) {
		stop();
		if (mPlayer != null) {
			mPlayer.play(url);
			mPlayItemTag = url;
			setAdapterCurUrl(url);
		}
	}

	/**
	 * Keeps mPlayItemTag so continueI can restore the adapter's current URL on resume.
	 */
	private void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
			setAdapterCurUrl(null);
		}
	}

	private void continueI() {
		if (mPlayer != null) {
			mPlayer.continuePlay();
			if (mPlayItemTag != null) {
				setAdapterCurUrl((String) mPlayItemTag);
			}
		}
	}

	/**
	 * Does not clear mPlayItemTag or the button image; callers that need that also call
	 * refreshCompelteMusicView.
	 */
	private void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	/**
	 * what 1 shows the spinner and what 2 hides it. Because show and hide are posted as messages,
	 * they run in the order they were requested.
	 */
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				ProgressBar pb = (ProgressBar) mMainLayout.findViewById(R.id.pb_main);
				if (pb != null) {
					if (msg.what == 1) {
						pb.setVisibility(View.VISIBLE);
					} else if (msg.what == 2) {
						pb.setVisibility(View.GONE);
					}
				}
			}
		}

	};

	private void showProgress() {
		if (mProgressHandler != null) {
			Message msg = Message.obtain();
			if (msg != null) {
				msg.what = 1;
				mProgressHandler.sendMessage(msg);
			}
		}
	}

	private void hideProgress() {
		if (mProgressHandler != null) {
			Message msg = Message.obtain();
			if (msg != null) {
				msg.what = 2;
				mProgressHandler.sendMessage(msg);
			}
		}
	}
}
