package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose HeadView, a sibling laid over the list's top, follows the scrolling: the head's
 * push part scrolls away with the first row while its title part stays pinned. The adapter may
 * steer this per first visible row through PinnedHeaderHelper.
 */
public class PinnedHeaderListView extends ListView
{
	/** Head hidden. */
	private static final int PINNED_HEADER_GONE = 0;
	/** Head shown whole at the top. */
	private static final int PINNED_HEADER_VISIBLE = 1;
	/** Head moved up with the first row, until only its title part is left. */
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	/** Only the title part shown, pinned at the top. */
	private static final int PINNED_HEADER_PINNED = 3;

	/** Implemented by adapters that decide how the head shows for the first visible row. */
	public interface PinnedHeaderHelper
	{
		/** One of 0 (gone), 1 (whole), 2 (pushed up with the first row), 3 (title only). */
		int getPinnedHeaderState(int position);

		/** Lets the adapter fill the head for the first visible row before it is placed. */
		void configurePinnedHeader(HeadView headerView, int position);

		/** Called when the list's size changes. */
		void onSizeChanged();
	}

	private HeadView m_headerView;

	public PinnedHeaderListView(Context context)
	{
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setHeaderView(HeadView view)
	{
		m_headerView = view;
		configureHeaderView(getFirstVisiblePosition());
	}

	private PinnedHeaderHelper getHelper()
	{
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof PinnedHeaderHelper ? (PinnedHeaderHelper) adapter : null;
	}

	/**
	 * Places the head for the given first visible row; called from the scroll listener. Without
	 * a helper, row 0 pushes the head up and later rows leave the title pinned.
	 */
	public void configureHeaderView(int position)
	{
		if (m_headerView == null)
			return;
		PinnedHeaderHelper helper = getHelper();
		int state;
		if (helper != null)
			state = helper.getPinnedHeaderState(position);
		else
			state = position <= 0 ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_PINNED;
		float offset;
		switch (state)
		{
		case PINNED_HEADER_GONE:
			m_headerView.setVisibility(View.INVISIBLE);
			return;
		case PINNED_HEADER_PUSHED_UP:
		{
			View first = getChildAt(0);
			offset = 0;
			if (first != null && position == getFirstVisiblePosition())
				offset = Math.max(Math.min(first.getTop(), 0), -m_headerView.getPushHeight());
			break;
		}
		case PINNED_HEADER_PINNED:
			offset = -m_headerView.getPushHeight();
			break;
		case PINNED_HEADER_VISIBLE:
		default:
			offset = 0;
			break;
		}
		if (helper != null)
			helper.configurePinnedHeader(m_headerView, position);
		m_headerView.setTranslationY(offset);
		m_headerView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		PinnedHeaderHelper helper = getHelper();
		if (helper != null)
			helper.onSizeChanged();
	}

	@Override
	protected void layoutChildren()
	{
		super.layoutChildren();
		// Rows laid out anew (new data, a new size) move the first row, so the head follows.
		configureHeaderView(getFirstVisiblePosition());
	}
}
