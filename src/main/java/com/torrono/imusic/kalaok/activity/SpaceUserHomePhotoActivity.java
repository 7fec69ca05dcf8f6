/*
 * Shows one user's head pictures as a large swipeable ViewFlipper above a Gallery strip, with a
 * title giving the 1-based position and the total. The first onResume reads the user ID from the
 * intent, sizes both views from the screen, and requests the picture list. The reply builds the
 * Gallery adapter and adds one ImageView per picture to the flipper. m_index is the shared
 * position: Gallery clicks and selections set it and jump the flipper, while flings step the
 * flipper and push the new index back into the Gallery with setSelection. Images that were not yet
 * cached arrive later through onLoaded and are found by their URL tag.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.torrono.imusic.kalaok.adapter.SpaceUserPhotoAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class SpaceUserHomePhotoActivity extends AplicationActivity implements OnHttpPostListener, AsyncLoadImage.CallBack
{
	ViewFlipper m_viewFlipper;

	Gallery m_gallery;

	int m_displayWidth;

	int m_displayHeight;

	/**
	 * Current 0-based picture position, kept equal to the flipper child index and the Gallery
	 * selection. m_count holds the number of pictures from the last non-empty reply.
	 */
	int m_index;

	int m_count;

	String m_userID;

	SpaceUserPhotoAdapter m_photoAdapter;

	int m_preIndex = -1;

	AsyncLoadImage m_load;

	/**
	 * Gallery item view highlighted last, so the next click or selection can clear its background
	 * before highlighting the new one.
	 */
	View m_preView;

	/**
	 * Null until refreshViewFlipper runs, which is why the touch listener checks it before
	 * forwarding events.
	 */
	GestureDetector m_GestureDetector;

	boolean m_isFristCreate = false;

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_space_user_photo_back:
				{
					onBackPressed();
				}
					break;
			}
		}
	};

	protected AdapterView.OnItemClickListener m_galleryOnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A same or later item slides the new picture in from the right and the old one out to
			// the left. An earlier item slides the other way.
			if (position >= m_index)
			{
				m_viewFlipper.setInAnimation(getAnimation(1.0f, 0.0f));
				m_viewFlipper.setOutAnimation(getAnimation(0.0f, -1.0f));
			}
			else
			{
				m_viewFlipper.setInAnimation(getAnimation(-1.0f, 0.0f));
				m_viewFlipper.setOutAnimation(getAnimation(0.0f, 1.0f));
			}
			m_preIndex = m_index;
			m_index = position;
			// Jumps straight to the child, because flipper children are added in list order and so
			// share the Gallery's positions.
			m_viewFlipper.setDisplayedChild(m_index);
			refreshTitleCount(m_index + 1, m_count);
			if (m_preView != null)
			{
				m_preView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			m_preView = view;
			view.setBackgroundResource(R.drawable.photos_option_bg_2);

		}
	};

	protected AdapterView.OnItemSelectedListener m_galleryOnItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Unlike the click handler, an equal position counts as backward here, so reselecting
			// the current item uses the slide-in-from-left pair.
			if (position > m_index)
			{
				m_viewFlipper.setInAnimation(getAnimation(1.0f, 0.0f));
				m_viewFlipper.setOutAnimation(getAnimation(0.0f, -1.0f));
			}
			else
			{
				m_viewFlipper.setInAnimation(getAnimation(-1.0f, 0.0f));
				m_viewFlipper.setOutAnimation(getAnimation(0.0f, 1.0f));
			}
			m_preIndex = m_index;
			m_index = position;
			m_viewFlipper.setDisplayedChild(m_index);
			refreshTitleCount(m_index + 1, m_count);
			if (m_preView != null)
			{
				m_preView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			m_preView = view;
			view.setBackgroundResource(R.drawable.photos_option_bg_2);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	protected GestureDetector.OnGestureListener m_lOnGestureListener = new GestureDetector.OnGestureListener()
	{

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			boolean bLeft;
			// Horizontal flings slower than 200 pixels per second in either direction are ignored.
			if (Math.abs(velocityX) < 200)
			{
				return false;
			}
			// A finger moving leftward (start x greater than end x) means the next picture, and
			// anything else means the previous one. Returning false leaves the event unconsumed.
			if (e1.getX() - e2.getX() > 0)
			{
				bLeft = true;
			}
			else
			{
				bLeft = false;
			}

			if (bLeft)
			{
				onLeftFlipper();
			}
			else
			{
				onRightFlipper();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

	};
	protected View.OnTouchListener m_lOnTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (m_GestureDetector != null)
			{
				m_GestureDetector.onTouchEvent(event);
			}
			// Returns false so the flipper keeps its own touch handling after the detector has
			// seen the event.
			return false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_user_photo);
		m_isFristCreate = true;
		int[] display = CommonTools.getScreenDisplay(this);
		m_displayWidth = display[0];
		m_displayHeight = display[1];

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry(this);
		if (m_isFristCreate)
		{
			m_isFristCreate = false;
			initData();
			initView();
			initListener();
			queryUserPicList(m_userID);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit(this);
	}

	protected void initView()
	{
		m_viewFlipper = (ViewFlipper) findViewById(R.id.vf_space_user_photo);
		m_gallery = (Gallery) findViewById(R.id.gallery_space_user_photo);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_viewFlipper.getLayoutParams();
		// Makes the flipper square, one screen width tall, to match the width-by-width ImageViews
		// built in refreshViewFlipper.
		layoutParams.height = m_displayWidth;
		m_viewFlipper.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams galleryParams = (RelativeLayout.LayoutParams) m_gallery.getLayoutParams();
		// The gallery gets half of the height left below the square after 60 pixels are reserved.
		// For example, a 720x1280 screen gives (1280 - 720 - 60) / 2 = 250.
		galleryParams.height = (m_displayHeight - m_displayWidth - 60) / 2;
		m_gallery.setLayoutParams(galleryParams);
		m_load = AsyncLoadImage.getAysncLoadImageInstance(this);
	}

	protected void initData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			m_userID = bundle.getString("key_user_id");
		}
	}

	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_space_user_photo_back, m_allViewOnClickListener);
	}

	protected void queryUserPicList(String personalID)
	{
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		// Needs both the viewed user's ID from the intent and a logged-in user ID. If either is
		// null, no request is sent and both views stay empty.
		if (personalID != null && userID != null)
		{
			CommonUI.showProgressView(this);
			Home.getInstance(this).getHomeInterface().queryPictureList(this, userID, "head", personalID, this);
		}
	}

	protected void refreshUserPicList(ArrayList<PictureInfo> pictureList)
	{
		// A null or empty list leaves the adapter, listeners, count and flipper untouched.
		if (pictureList != null && pictureList.size() != 0)
		{
			m_photoAdapter = new SpaceUserPhotoAdapter(this, R.layout.activity_space_user_photo_item, m_displayWidth, m_displayHeight, pictureList, this);
			m_gallery.setAdapter(m_photoAdapter);
			m_gallery.setOnItemClickListener(m_galleryOnItemClickListener);
			m_gallery.setOnItemSelectedListener(m_galleryOnItemSelectedListener);
			m_count = pictureList.size();
			// Reset before refreshViewFlipper, which reads it to show the first picture as
			// position 1.
			m_index = 0;
			refreshViewFlipper(pictureList);
		}

	}

	protected void refreshViewFlipper(ArrayList<PictureInfo> pictureList)
	{
		// One LayoutParams instance is shared by every ImageView, each sized screen width by
		// screen width.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(m_displayWidth, m_displayWidth);
		int count = pictureList.size();
		for (int i = 0; i < count; i++)
		{
			PictureInfo picture = pictureList.get(i);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(layoutParams);
			// The URL serves as both cache key and callback tag. A non-null return is shown at
			// once; otherwise onLoaded fills the view later, finding it through the tag set on the
			// next line.
			Bitmap bitmap = m_load.load(picture.m_picture_url, picture.m_picture_url, 0, 0, this);
			imageView.setTag(picture.m_picture_url);
			if (bitmap != null)
			{
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			m_viewFlipper.addView(imageView);
		}
		// The gesture detector is created only once pictures exist, so flings before the first
		// reply do nothing.
		m_GestureDetector = new GestureDetector(m_lOnGestureListener);
		m_viewFlipper.setOnTouchListener(m_lOnTouchListener);
		// Making the flipper long-clickable lets it consume the down event, so the later move and
		// up events the fling detector needs keep reaching its touch listener.
		m_viewFlipper.setLongClickable(true);
		refreshTitleCount(m_index + 1, m_count);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content)
	{
		CommonUI.hideProgressView();
		if (KalaOKProtocol.CMD_QUERY_PICTURE_LIST == what)
		{
			QueryPictureListResponsePackage mquerypackage = new QueryPictureListResponsePackage();
			int ret = JSONParser.parse(content, mquerypackage);
			if (ret == 0 && mquerypackage.result == 0)
			{
				refreshUserPicList(mquerypackage.m_picture_list);
			}
			else
			{
				CommonUI.showHintShort(SpaceUserHomePhotoActivity.this, "请求服务器异常,请稍后再试");
			}
		}
	}

	@Override
	public void onException(int what, Exception e)
	{
		CommonUI.hideProgressView();
		CommonUI.showHintShort(SpaceUserHomePhotoActivity.this, this.getResources().getString(R.string.net_error));

	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag)
	{
		if (bitmap != null && tag != null)
		{
			// The gallery is searched first, and the flipper only when no gallery view carries the
			// tag, so at most one view receives the bitmap.
			View view = m_gallery.findViewWithTag(tag);
			if (view != null && view instanceof ImageView)
			{
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			if (view == null)
			{
				view = m_viewFlipper.findViewWithTag(tag);
				if (view != null && view instanceof ImageView)
				{
					view.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
		}
	}

	protected Animation getAnimation(float fromXValue, float toXValue)
	{
		// Builds a horizontal slide measured in parent widths: (1.0, 0.0) enters from the right
		// edge and (0.0, -1.0) leaves to the left. Vertical offsets are zero, and each slide lasts
		// 500 ms while speeding up.
		Animation result = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXValue, Animation.RELATIVE_TO_PARENT, toXValue, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		result.setDuration(500);
		result.setInterpolator(new AccelerateInterpolator());
		return result;
	}

	protected void onLeftFlipper()
	{
		m_viewFlipper.setInAnimation(getAnimation(1.0f, 0.0f));
		m_viewFlipper.setOutAnimation(getAnimation(0.0f, -1.0f));
		m_viewFlipper.showNext();
		m_preIndex = m_index;

		// Wraps to the first picture after the last one, as showNext also wraps the flipper. With
		// 5 pictures, index 4 becomes 0.
		if (m_index >= m_count - 1)
		{
			m_index = 0;
			m_gallery.setSelection(m_index);
		}
		else
		{
			m_gallery.setSelection(++m_index);
		}
		refreshTitleCount(m_index + 1, m_count);
	}

	protected void onRightFlipper()
	{
		m_viewFlipper.setInAnimation(getAnimation(-1.0f, 0.0f));
		m_viewFlipper.setOutAnimation(getAnimation(0.0f, 1.0f));
		m_viewFlipper.showPrevious();
		m_preIndex = m_index;
		// Wraps the other way, matching showPrevious. From index 0 with 5 pictures, the index
		// becomes 4.
		if (m_index <= 0)
		{
			m_index = m_count - 1;
			m_gallery.setSelection(m_index);
		}
		else
		{
			m_gallery.setSelection(--m_index);
		}
		refreshTitleCount(m_index + 1, m_count);
	}

	protected void refreshTitleCount(int index, int count)
	{
		// Callers pass m_index + 1, so the first picture is shown as position 1 next to the total
		// count.
		CommonUI.setTextViewString(SpaceUserHomePhotoActivity.this, R.id.tv_space_user_photo_position, "第" + index + "张");
		CommonUI.setTextViewString(SpaceUserHomePhotoActivity.this, R.id.tv_space_user_photo_count, "(共" + count + "张)");
	}

	@Override
	protected void onDestroy()
	{
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}

}
