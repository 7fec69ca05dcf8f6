/*
 * Draws a horizontal bar for choosing a fixed-length slice of a song and lets the user drag the
 * selection along it. Song duration and slice length are kept in milliseconds. The slice width in
 * pixels, mIntervalBlock, is their ratio scaled to the bar width, and the two handle X positions
 * move together at that spacing. setDuration and setInterval rebuild the coordinates through
 * initCoord, initRect and initSelectedRect, which put the selection back at the left end. Touches
 * move m_startLastX and report progress through the optional refresh handler, and
 * getCurrentStartTime converts the left handle's offset back to seconds.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.R;

public class SongCutBar extends ImageView {
	private Bitmap mBarTag, mBarBg, mSelectedBg;
	private Rect mSelectedRect, mRect;
	/**
	 * Slice length in ms; getCurrentStartTime divides it by 1000, so the default is 48 seconds.
	 */
	private int mInterval = 48000;
	private int mDuration;
	/**
	 * Finger offset from the left handle at press time, kept so the handle does not jump to the
	 * finger while dragging.
	 */
	private int mBlock = 0;
	private Handler mRefreshHandler;

	// 实际屏幕宽度
	private int mScreenWidth;
	// selectBar所占的宽度
	private int mBarBgWidth;
	// 滑块高度
	private int mTagHeight;
	// selectBar的高度
	private int mBarBgHeight;

	// 左右留有的空间
	private int mMarginWidth;

	// 滑块宽度
	private int mTagWidth;
	// 左按钮初始位置
	private int m_startInitX;
	// 右按钮初始位置
	private int m_endInitX;
	// 左按钮当前位置
	private int m_startLastX;
	// 右按钮当前位置
	private int m_endLastX;
	// 按下时的坐标
	private int m_keyDownX, m_keyDownY;
	/**
	 * Screen bounds of the view captured at press time; a move outside them ends the drag.
	 */
	private int m_startX, m_startY, m_endX, m_endY;
	private int mWidth, mHeight;

	// 时间间隔的长度
	private int mIntervalBlock;
	// 是否按住
	private int mKeyDownFlag;
	// 时间间隔是否变化
	private boolean mIsTimeChange = false;

	public SongCutBar(Context context) {
		super(context);
		initContext(context);
	}

	public SongCutBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public SongCutBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	private void initContext(Context context) {
		// Ensures onDraw is called for the custom bar drawing.
		setWillNotDraw(false);
		// The cast below requires the context to be an Activity, and the bar is sized from the
		// full display width, not from its parent.
		DisplayMetrics dpm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dpm);
		mScreenWidth = dpm.widthPixels;

		initBitmap(context);

		initSize();
	}

	private void initBitmap(Context context) {
		mBarTag = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.song_cut_tag);
		mBarBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.song_cut_bg);
		mSelectedBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.song_cut_selected);
	}

	private void initSize() {
		if (mScreenWidth / 20 >= mTagWidth / 2) {
			mMarginWidth = 0;
		} else {
			// 由于标签x坐标以中心点为基准,计算时应做相应调整
			mMarginWidth = mScreenWidth / 20 - mTagWidth / 2;
		}

		mTagWidth = mBarTag.getWidth();
		mTagHeight = mBarTag.getHeight();

		// Length between the two handle centres; e.g. a 1080 px screen with tag width 40 and no
		// margin gives 1040 px, with handle limits at 20 and 1060.
		mBarBgWidth = mScreenWidth - mMarginWidth * 2 - mTagWidth;
		mBarBgHeight = mBarBg.getHeight();

		mWidth = mScreenWidth - mMarginWidth * 2;
		mHeight = mTagHeight;

		// Replaces any layout params from XML with screen width and tag height.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mScreenWidth, mHeight);
		setLayoutParams(lp);

		// mDuration is still 0 here, so this sets the duration equal to the default interval and
		// the selection covers the whole bar.
		setDuration(48000);
	}

	protected void initCoord() {
		m_startInitX = m_startLastX = mMarginWidth + mTagWidth / 2;
		m_endInitX = mScreenWidth - mMarginWidth - mTagWidth / 2;
		if (mDuration > mInterval) {
			// E.g. duration 240000 and interval 48000 on a 1040 px bar give 48000*1040/240000 =
			// 208 px, so the right handle starts at 20 + 208 = 228.
			mIntervalBlock = mInterval * mBarBgWidth / mDuration;
			m_endLastX = m_startInitX + mIntervalBlock;
		} else {
			// When the slice is as long as the song or longer, the selection spans the whole bar.
			m_endLastX = m_endInitX;
		}
		initRect();
	}

	protected void initRect() {
		mRect = new Rect();
		mRect.left = mMarginWidth + mTagWidth / 2;
		// The bar background is centred vertically within the tag height.
		mRect.top = (mTagHeight - mBarBgHeight) / 2;
		mRect.right = mScreenWidth - mMarginWidth - mTagWidth / 2;
		mRect.bottom = (mTagHeight + mBarBgHeight) / 2;

		initSelectedRect();
	}

	protected void initSelectedRect() {
		if (mSelectedRect == null) {
			mSelectedRect = new Rect();
		}
		mSelectedRect.left = m_startLastX;
		mSelectedRect.top = (mTagHeight - mBarBgHeight) / 2;
		mSelectedRect.right = m_endLastX;
		mSelectedRect.bottom = (mTagHeight + mBarBgHeight) / 2;
		// Also called from onDraw, so the selected rectangle follows the current handle positions.
		requestLayout();
		invalidate();
	}

	public void setDuration(int duration) {
		// This first rebuild uses the old values and runs only when a duration was already set or
		// the new one is 0; the rebuild at the end uses the new duration.
		if (mDuration != 0 || duration == 0) {
			initCoord();
			invalidate();
			requestLayout();
		}
		mDuration = duration;
		// Equal duration and interval give the full bar width, and so does a shorter duration.
		if (mDuration >= mInterval) {
			mIntervalBlock = mInterval * mBarBgWidth / mDuration;
		} else {
			mIntervalBlock = mBarBgWidth;
		}
		initCoord();
	}

	public void setInterval(int interval) {
		if (mDuration != 0) {
			initCoord();
			invalidate();
		}

		// As with setDuration, the earlier rebuild uses the old interval; this one and the final
		// initCoord apply the new one.
		mInterval = interval;
		if (mDuration >= mInterval) {
			mIntervalBlock = mInterval * mBarBgWidth / mDuration;
		} else {
			mIntervalBlock = mBarBgWidth;
		}
		initCoord();
	}

	public void setRefreshHandler(Handler handler) {
		mRefreshHandler = handler;
	}

	/**
	 * Messages sent: 1 when a drag starts, 3 on each move inside the view, and 2 when the drag
	 * ends by release, cancel or leaving the view.
	 */
	protected void sendRefreshHandler(int what) {
		if (mRefreshHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			mRefreshHandler.sendMessage(msg);
		}
	}

	public boolean getIsTimeChange() {
		return mIsTimeChange;
	}

	/**
	 * 获取截取音乐的当前起始时间点
	 * 
	 * @return 起始时间点的单位为秒
	 */
	public int getCurrentStartTime() {
		// Zero duration returns 0 before the scaling below.
		if (mDuration == 0) {
			return 0;
		}
		int time = 0;
		// Pixel offset of the left handle, times whole seconds, over bar width; e.g. offset 520 on
		// a 1040 px bar with 240000 ms gives 520*240/1040 = 120 s.
		time = (m_startLastX - (mMarginWidth + mTagWidth / 2))
				* (mDuration / 1000) / mBarBgWidth;
		// Clamps so that start plus slice length does not pass the song end, and the result does
		// not go below 0.
		if ((mInterval / 1000) + time > (mDuration / 1000)) {
			time = Math.max(0, mDuration / 1000 - mInterval / 1000);
		}
		return time;
	}

	/**
	 * 获取截取音乐的当前起始X位置
	 * 
	 * @return 起始X坐标
	 */
	public int getCurrentStartX() {
		return m_startLastX;
	}

	/**
	 * 获取截取音乐的当前终止X位置
	 * 
	 * @return 终止X坐标
	 */
	public int getCurrentEndX() {
		return m_endLastX;
	}

	public int getCurrentInterval() {
		return mInterval;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until initRect has run, which initSize ensures through setDuration.
		if (mRect != null && mSelectedRect != null) {
			// 画条
			canvas.drawBitmap(mBarBg, null, mRect, null);
			initSelectedRect();
			// 画时间间隔
			canvas.drawBitmap(mSelectedBg, null, mSelectedRect, null);

			// 画标签
			canvas.drawBitmap(mBarTag, m_startLastX - mTagWidth / 2, 0, null);
			canvas.drawBitmap(mBarTag, m_endLastX - mTagWidth / 2, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no duration, touches are ignored, but true is still returned, so the view keeps
		// receiving the gesture.
		if (mDuration > 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int[] xy = new int[2];
				getLocationOnScreen(xy);
				// 获取控件的绝对坐标
				m_startX = xy[0];
				m_startY = xy[1];
				// 控件右下角的绝对坐标
				m_endX = m_startX + mWidth;
				m_endY = m_startY + mHeight;

				// 获取点击的绝对坐标
				m_keyDownX = (int) event.getRawX();
				m_keyDownY = (int) event.getRawY();

				// E.g. left handle at 20 and a press at 50 give mBlock 30.
				mBlock = m_keyDownX - m_startLastX;
				// 判断是否在有效范围
				if (m_keyDownX > m_startLastX - mTagWidth / 2
						&& m_keyDownX < m_endLastX + mTagWidth / 2) {
					// Reached for a press between the handles or within half a tag width outside
					// them; the whole selection is then dragged, not a single handle.
					mKeyDownFlag = 1;
					mIsTimeChange = true;
					sendRefreshHandler(1);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getRawX();
				int movey = (int) event.getRawY();

				// 如果按下，可以移动
				if (mKeyDownFlag == 1) {
					// dx is how far the left handle must move to keep the press offset; e.g. start
					// 20, mBlock 30 and finger at 300 give dx 250, so start becomes 270 and end
					// 478.
					int dx = moveX - m_startLastX - mBlock;
					int result = m_startLastX;
					if (dx > 0) {
						// The left handle stops at m_endInitX - mIntervalBlock so the right handle
						// stays on the bar; in the example that is 1060 - 208 = 852.
						if (m_startLastX + dx >= m_endInitX - mIntervalBlock) {
							result = m_endInitX - mIntervalBlock;
						} else {
							result = m_startLastX + dx;
						}

					} else if (dx < 0) {
						// Leftward moves stop at the bar's left end.
						if (m_startLastX + dx <= m_startInitX) {
							result = m_startInitX;
						} else {
							result = m_startLastX + dx;
						}
					}
					m_startLastX = result;
					m_endLastX = m_startLastX + mIntervalBlock;

					invalidate();

					if (mKeyDownFlag == 1) {
						// Moving above the view's top plus 5 px, below its bottom, or past either
						// side ends the drag and reports 2. Later moves are ignored until a new
						// press.
						if (movey < m_startY + 5 || movey > m_endY
								|| moveX < m_startX || moveX > m_endX) {
							mKeyDownFlag = 0;
							sendRefreshHandler(2);
						} else {
							sendRefreshHandler(3);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mKeyDownFlag == 1) {
					sendRefreshHandler(2);
				}
				// Release and cancel are handled the same way: 2 is reported only if a drag was
				// active.
				mKeyDownFlag = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mKeyDownFlag == 1) {
					sendRefreshHandler(2);
				}
				mKeyDownFlag = 0;
				break;
			}
		}
		return true;
	}
}
