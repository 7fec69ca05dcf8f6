package com.torrono.imusic.kalaok.view;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.torrono.imusic.kalaok.activity.MainActivity;

/**
 * Horizontal pager of the main window: screen 0 is the menu, as wide as its own content, and
 * screen 1 is the page, as wide as the workspace. Dragging or snapping moves between them.
 */
public class Workspace extends ViewGroup
{
	/** Told when a snap heads for the left (menu) or the right (page) screen. */
	public interface WorkSpaceScrollListener
	{
		void onScrollToLeft();

		void onScrollToRight();
	}

	/** Told the screen the workspace has settled on. */
	public interface ISpackChangeListener
	{
		void onSpaceChanged(int position);
	}

	private static final int SNAP_VELOCITY = 600;

	private Scroller m_scroller;
	private VelocityTracker m_velocityTracker;
	private int m_touchSlop;
	private int m_curScreen;
	private int m_nextScreen = -1;
	private float m_downX;
	private float m_downY;
	private float m_lastX;
	private boolean m_isDragging;
	private boolean m_isRestricted;
	private WorkSpaceScrollListener m_scrollListener;
	private ISpackChangeListener m_spaceListener;
	private MainActivity m_mainActivity;

	public Workspace(Context context)
	{
		this(context, null);
	}

	public Workspace(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setWorkSpaceScrollListener(WorkSpaceScrollListener listener)
	{
		m_scrollListener = listener;
	}

	public void setSpaceChangeListener(ISpackChangeListener listener)
	{
		m_spaceListener = listener;
	}

	/**
	 * The activity asked, on each touch, for the vertical bands where its page keeps horizontal
	 * drags for itself.
	 */
	public void setMainActivity(MainActivity activity)
	{
		m_mainActivity = activity;
	}

	public int getCurScreen()
	{
		return m_curScreen;
	}

	/** Sets the current screen without moving; the caller has scrolled there already. */
	public void setCurScreen(int screen)
	{
		m_curScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	/**
	 * Scrolls smoothly to the screen. The change listener hears of it when the scroll ends, if the
	 * screen is a new one.
	 */
	public void snapToScreen(int screen)
	{
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		if (m_scrollListener != null && screen != m_curScreen)
		{
			if (screen < m_curScreen)
				m_scrollListener.onScrollToLeft();
			else
				m_scrollListener.onScrollToRight();
		}
		m_nextScreen = screen;
		int delta = getScreenScrollX(screen) - getScrollX();
		if (!m_scroller.isFinished())
			m_scroller.abortAnimation();
		m_scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
		invalidate();
		if (delta == 0)
			finishSnap();
	}

	/** Screen 0 shows from x 0; later screens from their left edge, up to the last full view. */
	private int getScreenScrollX(int screen)
	{
		if (screen <= 0 || getChildCount() == 0)
			return 0;
		int left = 0;
		for (int i = 0; i < screen && i < getChildCount(); i++)
			left += getChildAt(i).getMeasuredWidth();
		return Math.min(left, getMaxScrollX());
	}

	private int getMaxScrollX()
	{
		int total = 0;
		for (int i = 0; i < getChildCount(); i++)
			total += getChildAt(i).getMeasuredWidth();
		return Math.max(0, total - getWidth());
	}

	private void finishSnap()
	{
		if (m_nextScreen == -1)
			return;
		boolean changed = m_curScreen != m_nextScreen;
		m_curScreen = m_nextScreen;
		m_nextScreen = -1;
		if (changed && m_spaceListener != null)
			m_spaceListener.onSpaceChanged(m_curScreen);
	}

	@Override
	public void computeScroll()
	{
		if (m_scroller.computeScrollOffset())
		{
			scrollTo(m_scroller.getCurrX(), 0);
			postInvalidate();
		}
		else if (m_nextScreen != -1)
		{
			finishSnap();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int childWidthSpec;
			if (lp != null && lp.width >= 0)
				childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			else if (lp != null && lp.width == LayoutParams.WRAP_CONTENT)
				childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			else
				childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int left = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// A new layout keeps the current screen in place, unless the screens are moving.
		if (m_scroller.isFinished() && !m_isDragging)
			scrollTo(getScreenScrollX(m_curScreen), 0);
	}

	/**
	 * On the page screen, a touch inside a band the page reports (in workspace rows, which start
	 * right below the status bar) is left to the page.
	 */
	private boolean isInRestrictedSpace(float y)
	{
		if (m_mainActivity == null || m_curScreen == 0)
			return false;
		ArrayList<int[]> bands = m_mainActivity.getRestrictedSpace();
		if (bands == null)
			return false;
		for (int[] band : bands)
		{
			if (band != null && band.length >= 2 && y >= band[0] && y <= band[1])
				return true;
		}
		return false;
	}

	/** On the menu screen, the uncovered part of the page only closes the menu. */
	private boolean isOnPagePeek(float x)
	{
		return m_curScreen == 0 && getChildCount() > 1 && x + getScrollX() >= getChildAt(0).getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			m_downX = m_lastX = ev.getX();
			m_downY = ev.getY();
			m_isRestricted = isInRestrictedSpace(ev.getY());
			m_isDragging = !m_scroller.isFinished();
			return m_isDragging || isOnPagePeek(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (!m_isDragging && !m_isRestricted)
			{
				float dx = Math.abs(ev.getX() - m_downX);
				float dy = Math.abs(ev.getY() - m_downY);
				if (dx > m_touchSlop && dx > dy)
				{
					m_isDragging = true;
					m_lastX = ev.getX();
				}
			}
			return m_isDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_isDragging = false;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (getChildCount() == 0)
			return false;
		if (m_velocityTracker == null)
			m_velocityTracker = VelocityTracker.obtain();
		m_velocityTracker.addMovement(ev);
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			if (!m_scroller.isFinished())
				m_scroller.abortAnimation();
			m_downX = m_lastX = ev.getX();
			m_downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		{
			if (!m_isDragging && Math.abs(ev.getX() - m_downX) > m_touchSlop)
				m_isDragging = true;
			if (m_isDragging)
			{
				int dx = (int) (m_lastX - ev.getX());
				int x = Math.max(0, Math.min(getScrollX() + dx, getMaxScrollX()));
				scrollTo(x, 0);
				m_lastX = ev.getX();
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			int target;
			if (!m_isDragging)
			{
				// A tap on the uncovered page closes the menu; any other tap keeps the screen.
				target = isOnPagePeek(ev.getX()) ? 1 : m_curScreen;
			}
			else
			{
				m_velocityTracker.computeCurrentVelocity(1000);
				float velocity = m_velocityTracker.getXVelocity();
				if (velocity > SNAP_VELOCITY)
					target = 0;
				else if (velocity < -SNAP_VELOCITY)
					target = 1;
				else
					target = getScrollX() < getScreenScrollX(1) / 2 ? 0 : 1;
			}
			m_isDragging = false;
			m_velocityTracker.recycle();
			m_velocityTracker = null;
			snapToScreen(target);
			return true;
		}
		}
		return true;
	}
}
