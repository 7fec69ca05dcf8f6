/*
 * Draws BAR_COUNT white bars over the image inside its padding. While mIsAnimating is set, a
 * runnable reposted every FRAME_DELAY ms advances a frame counter, recomputes each bar's height
 * fraction from a shifted sine wave and redraws. startAnimation and stopAnimation switch that flag
 * and the posted runnable, and stopping drops all bars back to REST_LEVEL.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * "Playing" indicator: a row of bars that rise and fall while animating and rest low when
 * stopped.
 */
public class RecWaveImageView extends ImageView {
	private static final int BAR_COUNT = 4;
	private static final int FRAME_DELAY = 120;
	private static final float REST_LEVEL = 0.3f;

	private Paint mPaint;
	private float[] mLevels = new float[BAR_COUNT];
	private int mFrame = 0;
	private boolean mIsAnimating = false;

	private Runnable mFrameRunnable = new Runnable() {
		@Override
		public void run() {
			// Once the flag is cleared the runnable does not post itself again, which ends the
			// frame loop.
			if (mIsAnimating) {
				mFrame++;
				// Levels run from 0.2 to 1.0. For example, at frame 1 bar 0 gets 0.2 + 0.8 *
				// sin(0.5) ≈ 0.58, and bar 1 gets 0.2 + 0.8 * sin(1.5) ≈ 1.0.
				for (int i = 0; i < BAR_COUNT; i++) {
					// Each bar follows the same wave, shifted by its index.
					mLevels[i] = 0.2f + 0.8f * (float) Math.abs(Math.sin((mFrame + i * 2) * 0.5));
				}
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public RecWaveImageView(Context context) {
		super(context);
		init();
	}

	public RecWaveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecWaveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		resetLevels();
	}

	private void resetLevels() {
		for (int i = 0; i < BAR_COUNT; i++) {
			mLevels[i] = REST_LEVEL;
		}
	}

	public void startAnimation() {
		if (!mIsAnimating) {
			mIsAnimating = true;
			// Clears any pending frame so that only one chain of frames runs.
			removeCallbacks(mFrameRunnable);
			post(mFrameRunnable);
		}
	}

	public void stopAnimation() {
		mIsAnimating = false;
		// The flag is cleared as well as the callback being removed, so a frame already running
		// will not post another.
		removeCallbacks(mFrameRunnable);
		resetLevels();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		// Nothing is drawn before layout or when the padding leaves no room.
		if (width <= 0 || height <= 0) {
			return;
		}
		// Each bar takes 60% of its slot and is centred in it. With a width of 100, the slot is
		// 25, the bar is 15 and the first bar starts at left + 5.
		float slot = width / (float) BAR_COUNT;
		float barWidth = slot * 0.6f;
		for (int i = 0; i < BAR_COUNT; i++) {
			float barHeight = height * mLevels[i];
			float x = left + i * slot + (slot - barWidth) / 2;
			// Bars grow upward from the bottom edge of the padded area.
			canvas.drawRect(x, top + height - barHeight, x + barWidth, top + height, mPaint);
		}
	}
}
