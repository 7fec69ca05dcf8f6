package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.torrono.imusic.kalaok.activity.R;

/**
 * A list row laid out in XML as two layers: the menu layer (n_sideview_lower, buttons on the
 * right) under the upper layer (n_sideview_upper, the row's content). Swiping left slides the
 * upper layer aside to open the menu; swiping right shuts it.
 */
public class SlideView_02 extends FrameLayout
{
	/** Told when the row's menu opens or shuts; the argument is the row. */
	public interface SlideListener
	{
		void isOpen(Object view);

		void isClose(Object view);
	}

	private static final int ANIM_TIME = 200;

	private View m_upper;
	private View m_lower;
	private SlideListener m_listener;
	private boolean m_isSlide = true;
	private boolean m_isOpen;
	private boolean m_isDragging;
	private int m_touchSlop;
	private float m_downX;
	private float m_downY;
	private float m_startTranslation;

	public SlideView_02(Context context)
	{
		this(context, null);
	}

	public SlideView_02(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		m_upper = findViewById(R.id.n_sideview_upper);
		m_lower = findViewById(R.id.n_sideview_lower);
		// Without the ids, the last child is the upper layer and the first the menu layer.
		if (m_upper == null && getChildCount() > 0)
			m_upper = getChildAt(getChildCount() - 1);
		if (m_lower == null && getChildCount() > 1)
			m_lower = getChildAt(0);
	}

	public void setSlideListener(SlideListener listener)
	{
		m_listener = listener;
	}

	/** Turns swiping on or off; openMenu() works either way. */
	public void isSlideView(boolean isSlide)
	{
		m_isSlide = isSlide;
	}

	/** The distance the upper layer moves: the width of the menu layer's buttons. */
	private int getMenuWidth()
	{
		if (m_lower == null)
			return 0;
		return m_lower.getWidth() > 0 ? m_lower.getWidth() : m_lower.getMeasuredWidth();
	}

	/** Opens or shuts the menu with a slide, telling the listener. */
	public void openMenu(boolean open)
	{
		if (m_upper == null)
			return;
		m_upper.animate().cancel();
		m_upper.animate().translationX(open ? -getMenuWidth() : 0).setDuration(ANIM_TIME).start();
		setOpen(open);
	}

	/** Opens or shuts the menu at once, without telling the listener (for recycled rows). */
	public void openMenuNow(boolean open)
	{
		if (m_upper == null)
			return;
		m_upper.animate().cancel();
		if (open && getMenuWidth() == 0)
		{
			// Not laid out yet: the menu width is known after layout.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_isOpen)
						m_upper.setTranslationX(-getMenuWidth());
				}
			});
		}
		m_upper.setTranslationX(open ? -getMenuWidth() : 0);
		m_isOpen = open;
	}

	private void setOpen(boolean open)
	{
		boolean changed = m_isOpen != open;
		m_isOpen = open;
		if (changed && m_listener != null)
		{
			if (open)
				m_listener.isOpen(this);
			else
				m_listener.isClose(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (!m_isSlide || m_upper == null)
			return false;
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_downX = ev.getX();
			m_downY = ev.getY();
			m_isDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startDragIfHorizontal(ev);
		}
		return false;
	}

	private boolean startDragIfHorizontal(MotionEvent ev)
	{
		float dx = Math.abs(ev.getX() - m_downX);
		float dy = Math.abs(ev.getY() - m_downY);
		if (!m_isDragging && dx > m_touchSlop && dx > dy)
		{
			m_isDragging = true;
			m_upper.animate().cancel();
			m_startTranslation = m_upper.getTranslationX();
			m_downX = ev.getX();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
		return m_isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!m_isSlide || m_upper == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_downX = ev.getX();
			m_downY = ev.getY();
			m_isDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (m_isDragging || startDragIfHorizontal(ev))
			{
				float x = m_startTranslation + ev.getX() - m_downX;
				m_upper.setTranslationX(Math.max(-getMenuWidth(), Math.min(0, x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_isDragging)
			{
				m_isDragging = false;
				openMenu(m_upper.getTranslationX() < -getMenuWidth() / 2f);
			}
			return true;
		}
		return true;
	}
}
