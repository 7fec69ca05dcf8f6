package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * The frame holding a list with a HeadView laid over its top. A vertical drag that starts on the
 * head is handed to the list, so the list scrolls from anywhere; taps and horizontal drags stay
 * with the head.
 */
public class HomeContentLayout extends FrameLayout
{
	private int m_touchSlop;
	private float m_downX;
	private float m_downY;
	private boolean m_isOnHead;
	private boolean m_isForwarding;
	private boolean m_isForwardStarted;

	public HomeContentLayout(Context context)
	{
		this(context, null);
	}

	public HomeContentLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private AbsListView findList()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) instanceof AbsListView && getChildAt(i).getVisibility() == View.VISIBLE)
				return (AbsListView) getChildAt(i);
		}
		return null;
	}

	private boolean isOnHead(float x, float y)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof HeadView && child.getVisibility() == View.VISIBLE)
			{
				float top = child.getTop() + child.getTranslationY();
				if (x >= child.getLeft() && x < child.getRight() && y >= top && y < top + child.getHeight())
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_downX = ev.getX();
			m_downY = ev.getY();
			m_isOnHead = isOnHead(m_downX, m_downY);
			m_isForwarding = false;
			m_isForwardStarted = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_isOnHead && findList() != null)
			{
				float dx = Math.abs(ev.getX() - m_downX);
				float dy = Math.abs(ev.getY() - m_downY);
				if (dy > m_touchSlop && dy > dx)
				{
					m_isForwarding = true;
					return true;
				}
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		AbsListView list = findList();
		if (!m_isForwarding || list == null)
			return super.onTouchEvent(ev);
		if (!m_isForwardStarted)
		{
			// The list starts tracking from where the finger first went down.
			MotionEvent down = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, m_downX, m_downY, 0);
			forward(list, down);
			m_isForwardStarted = true;
		}
		forward(list, MotionEvent.obtain(ev));
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			m_isForwarding = false;
		return true;
	}

	/** Hands the event, moved into the list's coordinates, to the list and recycles it. */
	private void forward(AbsListView list, MotionEvent ev)
	{
		ev.offsetLocation(getScrollX() - list.getLeft(), getScrollY() - list.getTop());
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
