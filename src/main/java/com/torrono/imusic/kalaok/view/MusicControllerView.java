/*
 * A bottom-docked music controller overlay that slides in and out with animations. Show and hide
 * requests go through one main-looper Handler as delayed messages, so a newer request replaces a
 * pending one. Its buttons launch screens: play opens the current work, the song list, or a hint
 * dialog when the list is empty; user opens login or the main zone; record opens the main record
 * tab. Touch events forwarded by a host through getOutSideTouch or setMotionEvent become show or
 * hide by drag direction or fling velocity. The mVisibility field tracks the target state apart
 * from the view's own visibility, because hiding only sets GONE once the out animation ends.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SongListActivity;
import com.torrono.imusic.kalaok.activity.WorksPlayActivity;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class MusicControllerView extends LinearLayout{

	private Context mContext;
	private FrameLayout mMainlayout;
	
	private Button mPlayMusic;
	private Button mUser;
	private ImageView mRecord;

	private RecWaveImageView mPlayingImg;
	/**
	 * Starts at -1, which matches neither VISIBLE nor GONE, so the first request of either kind
	 * always runs its animation.
	 */
	private int mVisibility = -1;

	private Animation mAnimIn;
	private Animation mAnimOut;
	
	/**
	 * Delay in milliseconds that setControllerVisibilityDelayed substitutes when it is passed -1.
	 */
	private int SHOWING_TIME = 4500;
	private N_CustomPopView mHintDialog;
	
	/**
	 * Compared against velocity in pixels per second, because onOutSideTouched computes velocity
	 * over 1000 ms units.
	 */
	private static final int SNAP_VELOCITY = 300;
	private VelocityTracker mVelocityTracker;
	/**
	 * Y anchor of the current drag; -1 means no anchor, so the next move event sets one.
	 */
	private int mHoldPos;
	
	/**
	 * Sets GONE only when the out animation ends, so the slide-out stays visible while it plays;
	 * the show path sets VISIBLE at once instead.
	 */
	private Animation.AnimationListener mOutAnimListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}
	};

	/**
	 * Every message uses what 0 and carries the target visibility in arg1; a repeated request for
	 * the state already reached only clears queued messages.
	 */
	private Handler mHideViewHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			if (msg == null) {
				return;
			}
			int visibility = msg.arg1;
			switch (visibility) {
			case View.VISIBLE:
				if (mVisibility == View.VISIBLE) {
					mHideViewHandler.removeMessages(0);
				} else {
					mVisibility = View.VISIBLE;
					mMainlayout.clearAnimation();
					mMainlayout.startAnimation(mAnimIn);
					MusicControllerView.this.setVisibility(View.VISIBLE);
				}
				
				break;
			case View.GONE:
				if (mVisibility == View.GONE) {
					mHideViewHandler.removeMessages(0);
				} else {
					mVisibility = View.GONE;
					mMainlayout.clearAnimation();
					mMainlayout.startAnimation(mAnimOut);
				}
				// When pinned visible, bring the controller back after the showing delay
				if (isVisible) {
					// Passing -1 resolves to SHOWING_TIME, so a pinned controller reappears 4500
					// ms after each hide.
					setControllerVisibilityDelayed(View.VISIBLE, -1);
				}
				break;
			}
		}
	};

	public MusicControllerView(Context context) {
		super(context);
		initView();
	}

	public MusicControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MusicControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {

		mContext = getContext();
		// Whatever params exist are overridden to fill the parent; if there are none, new
		// fill-parent params are created.
		LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		} else {
			lp.width = LayoutParams.FILL_PARENT;
			lp.height = LayoutParams.FILL_PARENT;
		}
		setLayoutParams(lp);

		// Inflated with a null root, so the layout file's root params are dropped and FILL_PARENT
		// by WRAP_CONTENT params are set explicitly.
		mMainlayout = (FrameLayout) LayoutInflater.from(mContext).inflate(
				R.layout.new_music_controller, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mMainlayout.setLayoutParams(params);

		// 底部播放按钮
		mPlayMusic = (Button) mMainlayout.findViewById(R.id.n_music_play);
		mUser = (Button) mMainlayout.findViewById(R.id.n_music_user);
		mRecord = (ImageView) mMainlayout.findViewById(R.id.n_music_record);

		mPlayMusic.setOnClickListener(onClickListener);
		mUser.setOnClickListener(onClickListener);
		mRecord.setOnClickListener(onClickListener);

		mPlayMusic.setOnTouchListener(onTouch);

		mPlayingImg = (RecWaveImageView) mMainlayout.findViewById(R.id.n_music_playing_img);
		mPlayingImg.setBackgroundColor(Color.TRANSPARENT);

		mUser.setOnTouchListener(onTouch);
		mRecord.setOnTouchListener(onTouch);

		addView(mMainlayout);

		mAnimIn = AnimationUtils.loadAnimation(mContext, R.anim.n_bottom_in);
		// Fill-after keeps each animation's end position, so the panel stays in or out after the
		// animation finishes.
		mAnimIn.setFillAfter(true);
		mAnimOut = AnimationUtils.loadAnimation(mContext, R.anim.n_bottom_out);
		mAnimOut.setFillAfter(true);
		mAnimOut.setAnimationListener(mOutAnimListener);
		// Starts hidden; only a handler message or the out-animation listener changes visibility
		// after this.
		setVisibility(View.GONE);
		
		// Shows the iv_hint badge only when the chat store reports at least one unread message.
		int personNoReadCount = ChatDBUtil.getInstance(mContext).queryNotReadCount(null);
		if(personNoReadCount > 0) {
			CommonUI.setViewVisable(mMainlayout, R.id.iv_hint, true);
		} else {
			CommonUI.setViewVisable(mMainlayout, R.id.iv_hint, false);
		}
	}

	/**
	 * Sets the pin flag read by the handler; with true, each later hide schedules a re-show.
	 */
	public void setControllerVisibility(int visibility, boolean mIsShowing) {
		isVisible = mIsShowing;
		setControllerVisibility(visibility);
	}

	public void setControllerVisibility(int visibility) {
		setControllerVisibilityDelayed(visibility, 0);
	}

	/**
	 * Removing pending messages first keeps only the latest request: a show followed within the
	 * delay by a hide runs only the hide.
	 */
	public void setControllerVisibilityDelayed(int visibility, int delayMillis) {
		if (mHideViewHandler != null) {
			mHideViewHandler.removeMessages(0);
			if (delayMillis == -1) {
				delayMillis = SHOWING_TIME;
			}
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = visibility;
			mHideViewHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * Hides at once with no animation and cancels pending requests, leaving mVisibility as GONE so
	 * the next show animates in.
	 */
	public void close() {
		if (mHideViewHandler != null && mMainlayout != null) {
			mHideViewHandler.removeMessages(0);
			mMainlayout.clearAnimation();
			setVisibility(View.GONE);
			mVisibility = View.GONE;
		}
	}

	public void startRecAnima() {
		mPlayingImg.startAnimation();
	}

	public void stopRecAnima() {
		mPlayingImg.stopAnimation();
	}
	
	/**
	 * Returns false for every event, so the buttons' click listeners still receive their clicks.
	 */
	private OnTouchListener onTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
			return false;
		}
	};

	/**
	 * Pin flag set through the two-argument setControllerVisibility and read on every hide.
	 */
	private boolean isVisible = false;
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.n_music_play:
				if (MusicControllerServices.getInstance() == null) {
					return;
				}
				// Only status 1 or 2 opens the play page for the current work; any other status
				// falls through to the song list check.
				int status = MusicControllerServices.getInstance().getCurPlayStatus();
				if (status == 1 || status == 2) {
					WorksInfo song = MusicControllerServices.getInstance().getCurWorksInfo();
					Bundle bb = new Bundle();
					bb.putString("key_works_id", song.m_works_id);
					Intent i = new Intent(mContext, WorksPlayActivity.class);
					i.putExtras(bb);
					// FLAG_ACTIVITY_NEW_TASK is required because the context here is not an
					// Activity.
					i.addFlags(i.FLAG_ACTIVITY_NEW_TASK);
					Home.getInstance(mContext).getHomeInterface().stopLightConect();
					mContext.startActivity(i);
				} else {
					if (MusicControllerServices.getInstance().hasSongList()) {
						Home.getInstance(mContext).getHomeInterface().stopLightConect();
						Intent i = new Intent(mContext, SongListActivity.class);
						i.addFlags(i.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					} else {
						showHintOnListEmpty();
					}
				}
				break;
			case R.id.n_music_user:	
				Intent i;
				if (!Home.getInstance(mContext).getHomeModel().isLogin()) {
					// 用户未登录
					Bundle bundle = new Bundle();
					bundle.putString("login_class_go", MainActivity.class.getName());
					bundle.putInt("MENU_KEY", MainActivity.MZONE_ID);

					i = new Intent(mContext, LoginTypeActivity.class);
					i.addFlags(i.FLAG_ACTIVITY_NEW_TASK);
					i.putExtras(bundle);
					Home.getInstance(mContext).getHomeInterface().stopLightConect();
					mContext.startActivity(i);
				}else{
					i = new Intent(mContext, MainActivity.class);
					Bundle b = new Bundle();
					b.putInt("MENU_KEY", MainActivity.MZONE_ID);
					((ACKApplication) ((Service)mContext).getApplication()).setMenuBundle(b);
					i.putExtras(b);
					i.addFlags(i.FLAG_ACTIVITY_NEW_TASK);
					Home.getInstance(mContext).getHomeInterface().stopLightConect();
					mContext.startActivity(i);
				}
				
				break;
			case R.id.n_music_record:
				Bundle b = new Bundle();
				b.putInt("MENU_KEY", MainActivity.RECORD_ID);
				i = new Intent(mContext, MainActivity.class);
				((ACKApplication) ((Service)mContext).getApplication()).setMenuBundle(b);
				i.putExtras(b);
				i.addFlags(i.FLAG_ACTIVITY_NEW_TASK);
				Home.getInstance(mContext).getHomeInterface().stopLightConect();
				mContext.startActivity(i);
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Reuses a single dialog and shows it only if it is not already showing; every one of its
	 * three buttons just dismisses it. The system-alert window type lets it appear from this
	 * non-activity context, and any exception is printed and swallowed.
	 */
	private void showHintOnListEmpty() {
		try {
			if(mHintDialog == null) {
				mHintDialog = new N_CustomPopView(mContext, R.style.noTitleDialog);
			}
			
			if(!mHintDialog.isShowing()){
				mHintDialog.setPopType(1);
				mHintDialog.setClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.iv_cancel:
							mHintDialog.dismiss();
							break;
						case R.id.tv_cancel:
							mHintDialog.dismiss();
							break;
						case R.id.tv_sure:
							mHintDialog.dismiss();
							break;
						default:
							break;
						}

					}
				});
				mHintDialog.setTitleString("温馨提示");
				ArrayList<String> contentList = new ArrayList<String>();
				contentList.add("播放列表没有作品，快去收听吧！");
				mHintDialog.setHintString(contentList, 1);
				mHintDialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				mHintDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private OnTouchListener onOutSideTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			onOutSideTouched(event);
			return false;
		}
	};
	
	// Swipe down (or fling down) shows the controller, swipe up hides it
	private void onOutSideTouched(MotionEvent event) {
		// Obtained lazily on the first event of a gesture and recycled on up or cancel, so each
		// gesture starts with fresh velocity data.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mHoldPos = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clears the anchor so the next gesture's first move event sets a new one.
			mHoldPos = -1;
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity is in pixels per second: 450 shows the controller, -450 hides it, and 200
			// leaves it unchanged.
			velocityTracker.computeCurrentVelocity(1000);

			int velocityY = (int) velocityTracker.getYVelocity();
			if(velocityY > SNAP_VELOCITY) {
				setControllerVisibility(View.VISIBLE);
			} else if(velocityY < -SNAP_VELOCITY) {
				setControllerVisibility(View.GONE);
			}
			
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int current = (int) event.getY();
			// Covers a move that arrives without a preceding down, anchoring at the current
			// position.
			if (mHoldPos == -1) {
				mHoldPos = current;
			}
			// Screen Y grows downward: with an anchor of 100 and a current Y of 108, the
			// difference of 8 exceeds 5 and the finger moved down, so the controller shows and the
			// anchor becomes 108.
			if (Math.abs(mHoldPos - current) > MIN_MOVE) {
				if (mHoldPos > current) {
					setControllerVisibility(View.GONE);
				} else {
					setControllerVisibility(View.VISIBLE);
				}
				mHoldPos = current;
			}
			break;
		}
	}

	/**
	 * Minimum drag in pixels before a move toggles visibility; it filters small jitter.
	 */
	private int MIN_MOVE = 5;
	
	/**
	 * Lets a host forward events directly instead of attaching the listener.
	 */
	public void setMotionEvent(MotionEvent event) {
		onOutSideTouched(event);
	}
	
	/**
	 * The returned listener always returns false, so the view it is attached to still handles its
	 * own touches.
	 */
	public OnTouchListener getOutSideTouch(){
		return onOutSideTouch;
	}

}
