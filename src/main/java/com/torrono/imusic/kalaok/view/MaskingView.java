package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Guide overlay: a dimmed layer over the screen with a tag image and hint images placed at given
 * pixel positions; taps on each image and on the layer go to an IMaskingViewOnClickListener.
 */
public class MaskingView extends RelativeLayout {

	/**
	 * Taps on the overlay's parts.
	 */
	public interface IMaskingViewOnClickListener {
		void onTageViewOnClick();

		void onHintView1OnClick();

		void onHintView2OnClick();

		void onHintView3OnClick();

		void onHintView4OnClick();

		void onHintView5OnClick();

		void onBackgroundViewClick();
	}

	private static final int MASK_COLOR = 0xB0000000;

	private IMaskingViewOnClickListener mListener;
	private ImageView mTagView;
	private ImageView mHintView1;
	private ImageView mHintView2;
	private int mWidth = LayoutParams.MATCH_PARENT;
	private int mHeight = LayoutParams.MATCH_PARENT;

	public MaskingView(Context context) {
		super(context);
		init();
	}

	public MaskingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaskingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundColor(MASK_COLOR);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onBackgroundViewClick();
				}
			}
		});
	}

	public void setMaskingViewListener(IMaskingViewOnClickListener listener) {
		mListener = listener;
	}

	public void setWidth(int width) {
		mWidth = width;
		applySize();
	}

	public void setHeight(int height) {
		mHeight = height;
		applySize();
	}

	private void applySize() {
		android.view.ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = mWidth;
			lp.height = mHeight;
			setLayoutParams(lp);
		}
	}

	public void setTageImageView(int resId, int width, int height, int x, int y) {
		mTagView = placeImage(mTagView, resId, width, height, x, y, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTageViewOnClick();
				}
			}
		});
	}

	public void setHintImageView1(int resId, int width, int height, int x, int y) {
		mHintView1 = placeImage(mHintView1, resId, width, height, x, y, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onHintView1OnClick();
				}
			}
		});
	}

	public void setHintImageView2(int resId, int width, int height, int x, int y) {
		mHintView2 = placeImage(mHintView2, resId, width, height, x, y, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onHintView2OnClick();
				}
			}
		});
	}

	private ImageView placeImage(ImageView view, int resId, int width, int height, int x, int y,
			OnClickListener click) {
		if (view == null) {
			view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(view);
		}
		view.setImageResource(resId);
		LayoutParams lp = new LayoutParams(width, height);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(ALIGN_PARENT_TOP);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		view.setOnClickListener(click);
		return view;
	}
}
