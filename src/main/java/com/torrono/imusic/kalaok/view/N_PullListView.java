/*
 * Hides the header's top by giving it a negative top padding and reveals it by raising that
 * padding, so the padding is the only record of how far the header is pulled. Moves at the list's
 * top grow the padding through setHeaderPadding. Release starts a Scroller that counts the shown
 * pixels down to zero, and computeScroll applies each step. With no header or a hideHeight of zero
 * or less, touches fall through to normal list scrolling.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * List with a stretchy header: the top hideHeight pixels of the header start hidden, pulling the
 * list down at its top reveals them, and letting go slides them back.
 */
public class N_PullListView extends ListView {
	/**
	 * Each 2 pixels of finger movement reveal 1 pixel of header.
	 */
	private static final float PULL_RATIO = 0.5f;
	private static final int BACK_DURATION = 300;

	private View mHeaderView;
	private int mHideHeight;
	private int mHeaderPadding;
	/**
	 * -1 means no gesture is running; the next move then takes its own Y as the start.
	 */
	private float mLastY = -1;
	private boolean mIsPulling;
	private Scroller mScroller;

	public N_PullListView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public N_PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public N_PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}

	/**
	 * How many pixels of the header's top stay hidden until pulled.
	 */
	public void setHideHeight(int hideHeight) {
		mHideHeight = hideHeight;
		if (mHeaderView != null) {
			setHeaderPadding(0);
		}
	}

	public void setHeaderView(View header) {
		if (mHeaderView != null) {
			removeHeaderView(mHeaderView);
		}
		mHeaderView = header;
		// Read before setHeaderPadding changes it, so it stays the header's own padding that the
		// hiding offsets from.
		mHeaderPadding = header.getPaddingTop();
		addHeaderView(header);
		setHeaderPadding(0);
	}

	/**
	 * Redraws the header and the rows, e.g. after a picture arrived.
	 */
	public void freshView() {
		if (mHeaderView != null) {
			mHeaderView.requestLayout();
			mHeaderView.invalidate();
		}
		invalidateViews();
	}

	/**
	 * @param shown pixels of the hidden part that are shown, 0 to mHideHeight
	 */
	private void setHeaderPadding(int shown) {
		// With padding 10 and hideHeight 100, shown 0 gives top padding -90 and shown 30 gives
		// -60.
		shown = Math.max(0, Math.min(shown, mHideHeight));
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), mHeaderPadding - mHideHeight + shown,
				mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
	}

	private int getShown() {
		// Inverse of setHeaderPadding: padding -60 gives -60 - 10 + 100 = 30.
		return mHeaderView.getPaddingTop() - mHeaderPadding + mHideHeight;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderView == null || mHideHeight <= 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = ev.getRawY();
			mIsPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int shown = getShown();
			// Moving up while part of the header shows also counts, so the header shrinks back
			// before the list itself scrolls.
			if (isAtTop() && (dy > 0 || shown > 0)) {
				mIsPulling = true;
				setHeaderPadding(shown + (int) (dy * PULL_RATIO));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			int rest = getShown();
			if (rest > 0) {
				mScroller.startScroll(0, rest, 0, -rest, BACK_DURATION);
				invalidate();
			}
			if (mIsPulling) {
				mIsPulling = false;
				// The list gets a cancel instead of the up, so a pull is not taken as a tap or
				// fling.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset() && mHeaderView != null) {
			// currY is the shown amount, going from rest down to 0.
			setHeaderPadding(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
}
