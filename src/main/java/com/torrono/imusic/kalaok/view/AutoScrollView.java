package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The banner at the top of the home and song-room pages: an ImageViewPager whose pictures can be
 * tapped. A tapped picture reaches the click listener with view id 8212 and its index in the
 * source list as an Integer tag.
 */
public class AutoScrollView extends ImageViewPager
{
	/** The id every banner picture carries, which the page's click handler switches on. */
	private static final int PAGE_ID = 8212;

	private View.OnClickListener m_pageClickListener;

	public AutoScrollView(Context context)
	{
		super(context);
	}

	public void setPageClickListener(View.OnClickListener listener)
	{
		m_pageClickListener = listener;
	}

	/** The number of pictures the banner holds. */
	public int getDataSize()
	{
		return getSourceCount();
	}

	@Override
	protected void onImageCreated(ImageView image)
	{
		image.setId(PAGE_ID);
		if (m_pageClickListener != null)
			image.setOnClickListener(m_pageClickListener);
	}
}
