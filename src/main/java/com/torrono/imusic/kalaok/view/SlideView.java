/*
 * Holds two FrameLayouts: the content fills the row's width and the holder is laid out just past
 * its right edge. Scrolling right by up to the holder's measured width reveals the holder. A
 * horizontal drag beyond the touch slop scrolls with the finger, clamped to the range 0 to the
 * holder width. On release the Scroller settles the row open or shut and the listener is told.
 * shrink and showHolderView drive the same Scroller, and computeScroll applies its offsets frame
 * by frame.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row whose content slides left to reveal a holder view (delete and other buttons) on its
 * right. The row slides by a horizontal drag when sliding is on, or by showHolderView().
 */
public class SlideView extends ViewGroup
{
	/**
	 * These are the status values passed to OnSlideListener.onSlide.
	 */
	private static final int SLIDE_STATUS_OFF = 0;
	private static final int SLIDE_STATUS_START_SCROLL = 1;
	private static final int SLIDE_STATUS_ON = 2;

	/** Told when the user starts dragging a row (1) and where it settles: 0 shut, 2 open. */
	public interface OnSlideListener
	{
		void onSlide(View view, int status);
	}

	private FrameLayout m_contentLayout;
	private FrameLayout m_holderLayout;
	private Scroller m_scroller;
	private OnSlideListener m_listener;
	/**
	 * Zero leaves the holder at its own measured width.
	 */
	private int m_holderWidth;
	/**
	 * Zero leaves the row at the content's own height.
	 */
	private int m_contentHeight;
	private boolean m_isSlide = true;
	/**
	 * Set once a move counts as a horizontal drag; cleared on each down and on release.
	 */
	private boolean m_isDragging;
	private int m_touchSlop;
	private float m_downX;
	private float m_downY;
	private float m_lastX;

	public SlideView(Context context)
	{
		super(context);
		m_scroller = new Scroller(context);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_contentLayout = new FrameLayout(context);
		m_holderLayout = new FrameLayout(context);
		addView(m_contentLayout);
		addView(m_holderLayout);
	}

	public void setContentView(View view)
	{
		m_contentLayout.removeAllViews();
		m_contentLayout.addView(view);
	}

	public void setHolderView(View view)
	{
		m_holderLayout.removeAllViews();
		m_holderLayout.addView(view);
	}

	/** Fixes the holder's width (the slide distance); by default it is the holder's own width. */
	public void setHolderWidth(int width)
	{
		m_holderWidth = width;
		requestLayout();
	}

	/** Fixes the row's height; by default it is the content's own height. */
	public void setContentViewHeight(int height)
	{
		m_contentHeight = height;
		requestLayout();
	}

	/** Turns sliding by touch on or off; showHolderView() works either way. */
	public void setIsSlide(boolean isSlide)
	{
		m_isSlide = isSlide;
	}

	public void setOnSlideListener(OnSlideListener listener)
	{
		m_listener = listener;
	}

	/** Slides the row shut. */
	public void shrink()
	{
		smoothScrollTo(0);
	}

	/** Slides the row open, showing the holder. */
	public void showHolderView()
	{
		smoothScrollTo(getHolderWidth());
	}

	/**
	 * This is zero until the first measure pass, so showHolderView does nothing before then.
	 */
	private int getHolderWidth()
	{
		return m_holderLayout.getMeasuredWidth();
	}

	private void smoothScrollTo(int x)
	{
		if (!m_scroller.isFinished())
			m_scroller.abortAnimation();
		int dx = x - getScrollX();
		if (dx == 0)
			return;
		// Duration is 3 ms per pixel, capped at 300 ms. For example, 80 px takes 240 ms and 150 px
		// takes 300 ms.
		m_scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 3, 300));
		invalidate();
	}

	@Override
	public void computeScroll()
	{
		if (m_scroller.computeScrollOffset())
		{
			scrollTo(m_scroller.getCurrX(), 0);
			// Redraws keep coming until the Scroller reports that it has finished.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width falls back to the screen width.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			width = getResources().getDisplayMetrics().widthPixels;
		int heightSpec = m_contentHeight > 0 ? MeasureSpec.makeMeasureSpec(m_contentHeight, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		m_contentLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = m_contentLayout.getMeasuredHeight();
		int holderSpec = m_holderWidth > 0 ? MeasureSpec.makeMeasureSpec(m_holderWidth, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The holder is forced to the content's height so that its buttons span the whole row.
		m_holderLayout.measure(holderSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		m_contentLayout.layout(0, 0, width, m_contentLayout.getMeasuredHeight());
		// The holder sits outside the row's own bounds and shows only when the row is scrolled.
		m_holderLayout.layout(width, 0, width + m_holderLayout.getMeasuredWidth(), m_contentLayout.getMeasuredHeight());
		// Pulls the scroll back if the holder has become narrower than the current offset.
		if (getScrollX() > getHolderWidth())
			scrollTo(getHolderWidth(), 0);
	}

	private boolean startDragIfHorizontal(MotionEvent ev)
	{
		float dx = Math.abs(ev.getX() - m_downX);
		float dy = Math.abs(ev.getY() - m_downY);
		// With a slop of 8, a move of dx 20 and dy 5 starts a drag, while dx 20 and dy 25 does
		// not.
		if (!m_isDragging && dx > m_touchSlop && dx > dy)
		{
			m_isDragging = true;
			// Restarting from here keeps the first scroll step from jumping by the slop distance.
			m_lastX = ev.getX();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			if (m_listener != null)
				m_listener.onSlide(this, SLIDE_STATUS_START_SCROLL);
		}
		return m_isDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (!m_isSlide)
			return false;
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_downX = m_lastX = ev.getX();
			m_downY = ev.getY();
			m_isDragging = false;
			// A new touch halts a settle in progress, leaving the row at its current offset.
			if (!m_scroller.isFinished())
				m_scroller.abortAnimation();
			// Down is never intercepted, so child views still receive taps.
			return false;
		case MotionEvent.ACTION_MOVE:
			return startDragIfHorizontal(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!m_isSlide)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_downX = m_lastX = ev.getX();
			m_downY = ev.getY();
			m_isDragging = false;
			// Passing down to the base class keeps the row's press and click handling.
			super.onTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!m_isDragging && startDragIfHorizontal(ev))
			{
				// The drag is no press: the row's click is called off.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (m_isDragging)
			{
				// A finger moving left increases the scroll and opens the row. For example, scroll
				// 30 with the last x at 200 and the new x at 180 gives 50, clamped to the holder
				// width.
				int x = getScrollX() + (int) (m_lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, getHolderWidth())), 0);
				m_lastX = ev.getX();
				return true;
			}
			return super.onTouchEvent(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_isDragging)
			{
				m_isDragging = false;
				// With a holder of 120, a scroll of 61 settles open and a scroll of 60 settles
				// shut.
				boolean open = getScrollX() > getHolderWidth() / 2;
				smoothScrollTo(open ? getHolderWidth() : 0);
				if (m_listener != null)
					m_listener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
				return true;
			}
			// Without a drag, the release is left to the base class as a normal click.
			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
}
