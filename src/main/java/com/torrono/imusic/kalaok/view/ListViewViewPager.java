package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list that leaves horizontal drags to its rows and headers (a ViewPager in the header, rows
 * that swipe open) and takes only vertical ones for scrolling.
 */
public class ListViewViewPager extends ListView
{
	private int m_touchSlop;
	private float m_downX;
	private float m_downY;
	private boolean m_isHorizontal;

	public ListViewViewPager(Context context)
	{
		this(context, null);
	}

	public ListViewViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_downX = ev.getX();
			m_downY = ev.getY();
			m_isHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
		{
			float dx = Math.abs(ev.getX() - m_downX);
			float dy = Math.abs(ev.getY() - m_downY);
			// Once a drag is seen to go sideways, the rest of the gesture stays with the child.
			if (!m_isHorizontal && dx > m_touchSlop && dx > dy)
				m_isHorizontal = true;
			if (m_isHorizontal)
				return false;
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
