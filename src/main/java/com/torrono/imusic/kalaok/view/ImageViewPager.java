package com.torrono.imusic.kalaok.view;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.util.AsyncLoadImage;

/**
 * A pager of pictures given by URL, loaded in the background. It can repeat endlessly, turn the
 * page by itself on a timer, and ignore touches.
 */
public class ImageViewPager extends FrameLayout
{
	/** Told of the pager's scroll state (ViewPager.SCROLL_STATE_*) and of the page shown. */
	public interface IvpPageChangeListener
	{
		void IvpPageScrollStateChanged(int state);

		void IvpPageSelected(int position);
	}

	/** Pages per picture in repeat mode; the pager starts in the middle. */
	private static final int REPEAT_LOOPS = 1000;

	private ViewPager m_pager;
	private ImagePagerAdapter m_adapter;
	private ArrayList<String> m_sources = new ArrayList<String>();
	private ArrayList<ImageView> m_images = new ArrayList<ImageView>();
	private IvpPageChangeListener m_listener;
	private int m_wholeWidth;
	private int m_wholeHeight;
	private int m_imageWidth;
	private int m_imageHeight;
	private boolean m_isRepeat;
	private boolean m_isAutoScroll;
	private boolean m_isAbleTouch = true;
	private boolean m_isPause;
	private boolean m_isDragging;
	private long m_autoScrollTime = 4000;

	private Runnable m_autoScrollTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (!canAutoScroll())
				return;
			int next = m_pager.getCurrentItem() + 1;
			if (next >= m_adapter.getCount())
				m_pager.setCurrentItem(0, false);
			else
				m_pager.setCurrentItem(next, true);
			postDelayed(this, m_autoScrollTime);
		}
	};

	public ImageViewPager(Context context)
	{
		this(context, null);
	}

	public ImageViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_pager = new ViewPager(context)
		{
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				return m_isAbleTouch && super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev)
			{
				return m_isAbleTouch && super.onTouchEvent(ev);
			}
		};
		m_adapter = new ImagePagerAdapter();
		m_pager.setAdapter(m_adapter);
		m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				if (m_listener != null && m_sources.size() > 0)
					m_listener.IvpPageSelected(position % m_sources.size());
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// A page turned by hand waits a whole period before the next automatic turn.
				m_isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
				if (state == ViewPager.SCROLL_STATE_IDLE)
					restartAutoScroll();
				if (m_listener != null)
					m_listener.IvpPageScrollStateChanged(state);
			}
		});
		addView(m_pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setWholeWidth(int width)
	{
		m_wholeWidth = width;
		requestLayout();
	}

	public void setWholeHeight(int height)
	{
		m_wholeHeight = height;
		requestLayout();
	}

	/** The size of each picture, centred on its page. */
	public void setImageWidth(int width)
	{
		m_imageWidth = width;
	}

	public void setImageHeight(int height)
	{
		m_imageHeight = height;
	}

	/** Endless paging: after the last picture comes the first again. */
	public void setIsRepeat(boolean isRepeat)
	{
		m_isRepeat = isRepeat;
		m_adapter.notifyDataSetChanged();
	}

	public void setAutoScroll(boolean isAutoScroll)
	{
		m_isAutoScroll = isAutoScroll;
		restartAutoScroll();
	}

	/** Seconds between automatic page turns. */
	public void setAutoScrollTimer(int seconds)
	{
		m_autoScrollTime = Math.max(1, seconds) * 1000L;
		restartAutoScroll();
	}

	/** False makes the pager ignore the finger; it still turns by itself. */
	public void setAbleTouch(boolean isAbleTouch)
	{
		m_isAbleTouch = isAbleTouch;
	}

	public void setIvpPageChangeListener(IvpPageChangeListener listener)
	{
		m_listener = listener;
	}

	/** Stops (true) or resumes (false) the automatic page turns. */
	public void setIsPause(boolean isPause)
	{
		m_isPause = isPause;
		restartAutoScroll();
	}

	/** Shows these pictures from the first one; the listener hears of page 0. */
	public void setSourceData(ArrayList<String> sources)
	{
		m_sources = sources == null ? new ArrayList<String>() : new ArrayList<String>(sources);
		m_adapter.notifyDataSetChanged();
		m_pager.setCurrentItem(getFirstItem(0), false);
		if (m_listener != null && m_sources.size() > 0)
			m_listener.IvpPageSelected(0);
		restartAutoScroll();
	}

	/** Index of the picture shown, from 0. */
	public int getCurrentPosition()
	{
		return m_sources.size() == 0 ? 0 : m_pager.getCurrentItem() % m_sources.size();
	}

	public int getTotalCount()
	{
		return m_sources.size();
	}

	/** Removes the picture shown; the next one (or the new last one) is shown and reported. */
	public void deleteCurrentPic()
	{
		if (m_sources.size() == 0)
			return;
		int index = getCurrentPosition();
		m_sources.remove(index);
		m_adapter.notifyDataSetChanged();
		index = Math.min(index, m_sources.size() - 1);
		if (index >= 0)
		{
			m_pager.setCurrentItem(getFirstItem(index), false);
			if (m_listener != null)
				m_listener.IvpPageSelected(index);
		}
		restartAutoScroll();
	}

	/** Stops the page turns and lets go of the pictures. */
	public void release()
	{
		removeCallbacks(m_autoScrollTask);
		for (ImageView image : m_images)
			image.setImageBitmap(null);
		m_sources = new ArrayList<String>();
		m_adapter.notifyDataSetChanged();
	}

	protected int getSourceCount()
	{
		return m_sources.size();
	}

	/** Hook for subclasses: called for each picture view made for a page. */
	protected void onImageCreated(ImageView image)
	{
	}

	/** The pager item showing the given picture; in repeat mode, one in the middle. */
	private int getFirstItem(int index)
	{
		int count = m_sources.size();
		if (m_isRepeat && count > 1)
			return count * (REPEAT_LOOPS / 2) + index;
		return index;
	}

	private boolean canAutoScroll()
	{
		return m_isAutoScroll && !m_isPause && !m_isDragging && m_sources.size() > 1;
	}

	private void restartAutoScroll()
	{
		removeCallbacks(m_autoScrollTask);
		if (canAutoScroll())
			postDelayed(m_autoScrollTask, m_autoScrollTime);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		restartAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(m_autoScrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (m_wholeWidth > 0)
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(m_wholeWidth, MeasureSpec.EXACTLY);
		if (m_wholeHeight > 0)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(m_wholeHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Puts a loaded picture on every live page that shows its URL (the load's tag). */
	private AsyncLoadImage.CallBack m_loadCallBack = new AsyncLoadImage.CallBack()
	{
		@Override
		public void onLoaded(Bitmap bitmap, Object tag)
		{
			if (bitmap == null)
				return;
			for (ImageView image : m_images)
			{
				Object index = image.getTag();
				if (index instanceof Integer && (Integer) index < m_sources.size()
						&& m_sources.get((Integer) index).equals(tag))
					image.setImageBitmap(bitmap);
			}
		}
	};

	/** One page per picture, or many per picture in repeat mode. */
	private class ImagePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			int count = m_sources.size();
			return m_isRepeat && count > 1 ? count * REPEAT_LOOPS : count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Pages are made anew after a data change.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			int index = position % m_sources.size();
			FrameLayout page = new FrameLayout(getContext());
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The picture's index in the source list.
			image.setTag(Integer.valueOf(index));
			int width = m_imageWidth > 0 ? m_imageWidth : ViewGroup.LayoutParams.MATCH_PARENT;
			int height = m_imageHeight > 0 ? m_imageHeight : ViewGroup.LayoutParams.MATCH_PARENT;
			page.addView(image, new LayoutParams(width, height, Gravity.CENTER));
			onImageCreated(image);
			String url = m_sources.get(index);
			Bitmap bitmap = AsyncLoadImage.getAysncLoadImageInstance(getContext()).load(url, url, m_imageWidth,
					m_imageHeight, m_loadCallBack);
			if (bitmap != null)
				image.setImageBitmap(bitmap);
			m_images.add(image);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			View page = (View) object;
			m_images.remove(((ViewGroup) page).getChildAt(0));
			container.removeView(page);
		}
	}
}
