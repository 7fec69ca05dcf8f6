/*
 * Shows a centred square prompt box during voice recording. The box first holds a loading spinner;
 * isPrepared(true) replaces it with a trashcan icon, an animated microphone and a prompt text.
 * onTouchEvent compares the finger's raw screen Y with the box position stored by onMeasure. As
 * the finger moves it switches between the microphone, an open or closed trashcan and the prompt
 * texts. On release it hides the view and reports a delete or a send through OnTouchViewListener.
 * The inner MicView draws a random number of bars over the microphone and redraws itself every 500
 * ms through a Handler.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.util.AppTools;

/** 
 * 功能：语音消息提示框类 	</br>
 *      显示准备提示                </br>
 *      显示录音提示                </br>
 *      滑动删除录音提示             </br>   
 *      
 */
public class VoicePromptView extends LinearLayout {
	private OnTouchViewListener mOnTouchViewListener;
	private LinearLayout mCenterLayout;
	private TextView mPromptTv;
	private ProgressBar mLoadingPb;
	private ImageView mTrashcanIv;
	private MicView mMicView;
	private int mScreenH;
	private int mScreenW;
	/**
	 * Side length of the square box: half of the smaller screen dimension, e.g. a 720x1280 screen
	 * gives 360.
	 */
	private int mCenterSize;
	/**
	 * Location of mCenterLayout from AppTools.getViewLocation; onTouchEvent compares index 1 with
	 * getRawY as the box's top edge.
	 */
	private int[] mCenterLoc;
	private Context ctx;
	/**
	 * Y of the previous touch event, updated at the end of every onTouchEvent call.
	 */
	private int mLastY;

	private String mSlidUpPrompt = "手指上滑取消发送";
	private String mMoveHerePrompt = "移动至此取消发送";
	private String mFingerLoosenPrompt = "松开手指取消发送";

	private OnPreparedListener mOnPreparedListener;


	public VoicePromptView(Context context) {
		super(context);
		ctx = context;
		initView();
	}

	public VoicePromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		initView();
	}

	public VoicePromptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		initView();
	}
	/**初始化 **/
	private void initView() {
		// The context must be an Activity; the cast throws otherwise.
		Display display = ((Activity) ctx).getWindowManager()
				.getDefaultDisplay();
		// 得到屏幕大小
		mScreenW = display.getWidth();
		mScreenH = display.getHeight();

		// 窗口的总大小
		if (mScreenH > mScreenW) {
		    mCenterSize = mScreenW / 2;
		} else {
            mCenterSize = mScreenH / 2;
        }

		// 整体layout居中显示
		setGravity(Gravity.CENTER);

		// 定义窗口
		mCenterLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams centerLp = new LinearLayout.LayoutParams(
				mCenterSize, mCenterSize);

		mCenterLayout.setLayoutParams(centerLp);
		mCenterLayout.setBackgroundResource(R.drawable.voice_bg);
		mCenterLayout.setOrientation(LinearLayout.VERTICAL);
		mCenterLayout.setGravity(Gravity.CENTER);
		addView(mCenterLayout);

		// 加载动画
		mLoadingPb = new ProgressBar(ctx, null,
				android.R.attr.progressBarStyleLarge);
		// The spinner is half the box side, e.g. 180 for a 360 box.
		LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(
				mCenterSize / 2, mCenterSize / 2);
		mLoadingPb.setLayoutParams(pbLp);
		mCenterLayout.addView(mLoadingPb);

		// 删除文件图标
		mTrashcanIv = new ImageView(ctx);
		mTrashcanIv.setImageResource(R.drawable.voice_trashcan_close);
		LinearLayout.LayoutParams tcLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margin is one sixteenth of the box side, e.g. 360 >> 4 = 22.
		tcLp.bottomMargin = mCenterSize >> 4;
		mTrashcanIv.setLayoutParams(tcLp);
		// Hidden until the finger slides near the box; MicView shows in its place.
		mTrashcanIv.setVisibility(GONE);

		// 麦克风图标
		mMicView = new MicView(ctx);
		// Must run after the trashcan image is set, because setBitmap sizes MicView from the
		// trashcan drawable.
		mMicView.setBitmap(R.drawable.voice_mic, mCenterSize / 2);

		// 准备和上滑提示语
		mPromptTv = new TextView(ctx);
		mPromptTv.setTextColor(Color.WHITE);
		mPromptTv.setText(mSlidUpPrompt);
		mPromptTv.setGravity(Gravity.CENTER);
	}

	/**
	 * Clears the box, then adds either the prepared trio and notifies mOnPreparedListener with the
	 * box, or the spinner alone; the trio's views exist from initView but are attached only here.
	 */
	public void isPrepared(boolean isPrepared) {
		mCenterLayout.removeAllViews();
		if (isPrepared) {
			mCenterLayout.addView(mTrashcanIv);
			mCenterLayout.addView(mMicView);
			mCenterLayout.addView(mPromptTv);
			if (null != mOnPreparedListener) {
				mOnPreparedListener.onPrepared(mCenterLayout);
			}
		} else {
			mCenterLayout.addView(mLoadingPb);
		}
	}

	/**
	 * Hides the view and puts the spinner back, so the next display starts in the loading state.
	 */
	public void dimiss() {
		setVisibility(View.GONE);
		isPrepared(false);
	}

	private boolean isOpen = false;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Refreshed on every measure, so the zones used by onTouchEvent follow the box's current
		// position.
		mCenterLoc = AppTools.getViewLocation(mCenterLayout);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Relative to this view; the zone checks below use getRawY instead.
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (null != mOnTouchViewListener) {
				mOnTouchViewListener.onTouchStart();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mLastY;

			// 手指滑动过程中更改图标和提示语，并回调
			if (null != mCenterLoc) {
				// Four zones along screen Y. For a box top of 460, a size of 360 and a screen
				// height of 1280: below 460 is above the box; below 820 is inside (open trashcan);
				// below (820+1280)/2=1050 is the closed trashcan; anything lower restores the
				// microphone.
				if (event.getRawY() < mCenterLoc[1]) {
					// 手指在窗口上方
					if (mTrashcanIv.getVisibility() == View.VISIBLE) {
						mTrashcanIv.setVisibility(GONE);
						mMicView.setVisibility(VISIBLE);
					}
					mPromptTv.setText(mMoveHerePrompt);

				} else if (event.getRawY() < mCenterLoc[1] + mCenterSize) {
					// 手指在窗口内显示打开的垃圾箱
					mTrashcanIv.setImageResource(R.drawable.voice_trashcan_open);
					if (mTrashcanIv.getVisibility() == View.GONE) {
						mTrashcanIv.setVisibility(VISIBLE);
						mMicView.setVisibility(GONE);
					}
					mPromptTv.setText(mFingerLoosenPrompt);

				} else if (event.getRawY() < (mCenterLoc[1] + mCenterSize + mScreenH) / 2) {
					// 手指在窗口下方显示关闭的垃圾箱
					mTrashcanIv.setImageResource(R.drawable.voice_trashcan_close);
					if (mTrashcanIv.getVisibility() == View.GONE) {
						mTrashcanIv.setVisibility(VISIBLE);
						mMicView.setVisibility(GONE);
					}
					mPromptTv.setText(mMoveHerePrompt);

				} else {
					// 手指离窗口较远时恢复麦克风图标
					if (mTrashcanIv.getVisibility() == View.VISIBLE) {
						mTrashcanIv.setVisibility(GONE);
						mMicView.setVisibility(VISIBLE);
					}
					mPromptTv.setText(mSlidUpPrompt);
				}

				// Fires once for each MOVE, but only after onMeasure has stored the box location.
				if (null != mOnTouchViewListener) {
					mOnTouchViewListener.onTouchInprogress();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Icons are reset before hiding, so the next display starts with the microphone.
			mTrashcanIv.setVisibility(GONE);
			mMicView.setVisibility(VISIBLE);
			setVisibility(View.GONE);
			// 在窗口内松开手指取消发送
			if (event.getRawY() > mCenterLoc[1] && event.getRawY() < mCenterLoc[1] + mCenterSize) {
				if (null != mOnTouchViewListener) {
					mOnTouchViewListener.onTouchDelEnd();
				}
			} else {
				if (null != mOnTouchViewListener) {
					mOnTouchViewListener.onTouchSendEnd();
				}
			}

			break;
		}
		;
		mLastY = y;
		// The result comes from View.onTouchEvent, so whether the MOVE and UP events after a DOWN
		// arrive depends on the view's clickable state.
		return super.onTouchEvent(event);
	}

	/**
	 * Uses the microphone bitmap as its background and draws count+1 white horizontal bars over it
	 * in onDraw. Each draw schedules a message 500 ms later that picks a new count and
	 * invalidates, so the bars keep changing while the view is drawn.
	 */
	class MicView extends View {
		private Context ctx;
		private Bitmap bmp;
		private Paint mPaint;
		private int animW;
		private int animInterval;
		private int animPos;
		private Canvas mCanvas;

		public MicView(Context context) {
			super(context);
			ctx = context;
			initView();
		}

		public MicView(Context context, AttributeSet attrs) {
			super(context, attrs);
			ctx = context;
			initView();
		}

		public MicView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			ctx = context;
			initView();
		}

		private void initView() {
			mPaint = new Paint();
			mPaint.setColor(Color.WHITE);

			// Sets the gravity of the enclosing VoicePromptView, not of MicView.
			VoicePromptView.this.setGravity(Gravity.CENTER);
		}

		//测量视图大小
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			mCanvas = canvas;

			drawLine();
		}

		public void setBitmap(int id, int size) {
			bmp = BitmapFactory.decodeResource(getResources(), id);

			// compute mustache's width,interval and the position of y by the id(bmp)
			animW = bmp.getWidth() >> 3;
			animInterval = (bmp.getHeight() >> 2) / 8;
			animPos = (bmp.getHeight() >> 1) - 15;

			setBackgroundResource(id);

			// layout params take the size of the trashcan icon
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					mTrashcanIv.getDrawable().getMinimumWidth(), mTrashcanIv.getDrawable().getMinimumHeight());
			lp.gravity = Gravity.CENTER;
			lp.bottomMargin = mCenterSize >> 4;
			setLayoutParams(lp);

			invalidate();
		}

		private int count = 1;

		/**
		 * Returns early until setBitmap has run; it draws on mCanvas, which onDraw sets just
		 * before calling it.
		 */
		public void drawLine() {
			if (null == bmp || null == mPaint) {
				return;
			}
			
			int j = getWidth() >> 1;
			// Bar i is drawn at animPos - i*animInterval, centred on the view's horizontal middle,
			// so count 0..8 gives 1 to 9 bars stacked upward.
			for (int i = 0; i <= count; i++) {
				mCanvas.drawLine(j - animW, animPos - animInterval * i, j
						+ animW, animPos - animInterval * i, mPaint);
			}

			// Every draw queues the next tick, which keeps the animation running.
			mHandler.sendEmptyMessageDelayed(0, 500);
		}

		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				postInvalidate();
				// The cast truncates, so count falls in 0..8.
				count = (int) (Math.random() * 9);
				if (count == 9) {
					count = 1;
				}

				super.handleMessage(msg);
			}
		};
	};

	public void setOnPreparedListener(OnPreparedListener listener) {
		this.mOnPreparedListener = listener;
	}

	public interface OnPreparedListener {
		public void onPrepared(View view);
	}

	public void setOnTouchViewListener(OnTouchViewListener listener) {
		this.mOnTouchViewListener = listener;
	}

	/**
	 * onTouchStart fires on DOWN; onTouchInprogress on each MOVE once the box location is known;
	 * onTouchDelEnd on a release inside the box; onTouchSendEnd on any other release.
	 */
	public interface OnTouchViewListener {
		public void onTouchStart();

		public void onTouchInprogress();

		public void onTouchSendEnd();

		public void onTouchDelEnd();
	}
}
