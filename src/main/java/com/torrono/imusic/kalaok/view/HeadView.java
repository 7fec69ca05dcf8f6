package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The head laid over the top of a PinnedHeaderListView: a push part (banner, synopsis) that the
 * list pushes up as it scrolls, above a title part that stays pinned at the top.
 */
public class HeadView extends LinearLayout
{
	private FrameLayout m_pushLayout;
	private FrameLayout m_titleLayout;

	public HeadView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		m_pushLayout = new FrameLayout(context);
		m_titleLayout = new FrameLayout(context);
		addView(m_pushLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(m_titleLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Placed at the top of a frame, leaving the list's scroll bar uncovered on the right.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		lp.rightMargin = ViewConfiguration.get(context).getScaledScrollBarSize();
		setLayoutParams(lp);
	}

	/** Sets the part that scrolls away with the list, replacing any earlier one. */
	public void addPushLayout(View view)
	{
		removePushLayout();
		if (view != null)
		{
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			m_pushLayout.addView(view);
		}
	}

	public void removePushLayout()
	{
		m_pushLayout.removeAllViews();
	}

	/** Sets the part that stays pinned at the top, replacing any earlier one. */
	public void addTitleLayout(View view)
	{
		m_titleLayout.removeAllViews();
		if (view != null)
		{
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			m_titleLayout.addView(view);
		}
	}

	/** The height the list may push the head up by before the title part reaches the top. */
	int getPushHeight()
	{
		return m_pushLayout.getHeight() > 0 ? m_pushLayout.getHeight() : m_pushLayout.getMeasuredHeight();
	}
}
