/*
 * A focusable popup that holds the share buttons on a two-page ViewFlipper, with two dots marking
 * the current page. The constructor looks up the flipper and the dots in the given content view.
 * It installs a touch interceptor that passes every touch on the popup to a GestureDetector
 * without consuming it. onFling reads the current page index from the visible child's tag and
 * calls onLeftFlipper or onRightFlipper; these set slide animations built by getAnimation, switch
 * the page and update the dots. Button taps reach a listener only after the owner calls
 * setOnclickListener.
 */
package com.torrono.imusic.kalaok.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.util.CommonUI;

public class SharePopupWindow extends PopupWindow {

	/**
	 * Duration in milliseconds of each page slide, used by getAnimation.
	 */
	public static final int DELAY_DURATION = 300; // 动画速度

	private View mContentView; // 窗体布局
	private ViewFlipper mViewFlipper;
	private ImageView mPointOne, mPointTwo;
	private GestureDetector m_GestureDetector; // 手势动作

	public SharePopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		this.mContentView = contentView;
		setOutsideTouchable(false);
		
		setAnimationStyle(R.style.work_play_anim_style);
		setBackgroundDrawable(new BitmapDrawable());
		// The interceptor field is already set here because field initializers run right after
		// super(). m_GestureDetector is still null until below, which is why onTouch checks it.
		setTouchInterceptor(m_lOnTouchListener);

		mViewFlipper = (ViewFlipper) contentView.findViewById(R.id.layout_share_center);
		mPointOne = (ImageView) contentView.findViewById(R.id.share_point_one);
		mPointTwo = (ImageView) contentView.findViewById(R.id.share_point_two);
		
		m_GestureDetector = new GestureDetector(m_lOnGestureListener);
		mViewFlipper.setLongClickable(true);
		
		// Marks the first dot, matching the flipper's first child shown at start.
		setPointSelect(0);
	}

	public void setOnclickListener(View.OnClickListener mOnClickListener) {
		// Does nothing if the content view is null; otherwise binds the same listener to each
		// share button and to the cancel view.
		if (null != mContentView) {
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_sina, mOnClickListener);  //新浪
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_renren, mOnClickListener); //人人
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_tencent, mOnClickListener); //腾讯微博
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_wx, mOnClickListener); //微信
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_qq, mOnClickListener); //qq好友
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_wxfd, mOnClickListener); //微信朋友圈
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_zone, mOnClickListener); //qq空间
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_message, mOnClickListener); //短信
			CommonUI.setupViewOnClick(mContentView, R.id.tv_share, mOnClickListener); //取消按钮
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_yx, mOnClickListener); //易信
			CommonUI.setupViewOnClick(mContentView, R.id.iv_share_pop_yxfd, mOnClickListener); //易信朋友圈
		}
	}
	
	protected View.OnTouchListener m_lOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			System.out.println("onTouch");
			if (m_GestureDetector != null) {
				m_GestureDetector.onTouchEvent(event);
			}
			// Returning false lets the popup handle the event normally, so the detector only
			// observes touches and the buttons still get their clicks.
			return false;
		}

	};

	protected GestureDetector.OnGestureListener m_lOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean bLeft = false;
			int position = 0;
			// Direction comes only from the start and end X; velocity is ignored, and equal X
			// counts as a rightward fling.
			if (e1.getX() - e2.getX() > 0) {
				bLeft = true;
			} else {
				bLeft = false;
			}
			View v = mViewFlipper.getCurrentView();
			if(v != null) {
				// Each flipper child needs a numeric tag. Pages are 0 and 1, so a left fling on
				// page 1 or a right fling on page 0 does nothing; e.g. a left fling on page 0
				// calls onLeftFlipper(1).
				position = Integer.parseInt(v.getTag().toString()); //获取当前viewflipper TAG
				if(bLeft) {
					if(position != 1) {
						onLeftFlipper(position + 1);
					}
				}else {
					if(position - 1 >= 0) {
						onRightFlipper(position - 1);
					}
				}
				System.out.println("bLeft = " + bLeft + "position = " + position);
			}
			return false;
		}

	};

	
	/**
	 * 向左切换页面
	 */
	protected void onLeftFlipper(int position) {
		// The new page slides in from the right (1.0 of parent width to 0) while the old one
		// leaves to the left (0 to -1).
		Animation inAnimation = getAnimation(1.0f, 0.0f);
		mViewFlipper.setInAnimation(inAnimation);
		Animation outAnimation = getAnimation(0.0f, -1.0f);
		mViewFlipper.setOutAnimation(outAnimation);
		mViewFlipper.showNext();
		setPointSelect(position);
		
	}

	/**
	 * 向右切换页面
	 */
	protected void onRightFlipper(int position) {
		// Mirror of onLeftFlipper: the new page enters from the left (-1 to 0) and the old one
		// leaves to the right (0 to 1).
		Animation inAnimation = getAnimation(-1.0f, 0.0f);
		mViewFlipper.setInAnimation(inAnimation);
		Animation outAnimation = getAnimation(0.0f, 1.0f);
		mViewFlipper.setOutAnimation(outAnimation);
		mViewFlipper.showPrevious();
		
		setPointSelect(position);
	}
	
	/**
	 * 视图轮转动画
	 */
	protected Animation getAnimation(float fromXValue, float toXValue) {
		// Offsets are fractions of the parent's width and Y stays 0, so the motion is purely
		// horizontal and speeds up over 300 ms.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromXValue,
				Animation.RELATIVE_TO_PARENT, toXValue,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(DELAY_DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
	
	/**
	 * 设置点选中状态
	 */
	private void setPointSelect(int position) {
		// share_point_02 marks the selected dot and share_point_01 the other; positions other than
		// 0 and 1 leave the dots unchanged.
		if(position == 0) {
			mPointOne.setImageResource(R.drawable.share_point_02);
			mPointTwo.setImageResource(R.drawable.share_point_01);
		}else if(position == 1) {
			mPointOne.setImageResource(R.drawable.share_point_01);
			mPointTwo.setImageResource(R.drawable.share_point_02);
		}
	}
	
}
