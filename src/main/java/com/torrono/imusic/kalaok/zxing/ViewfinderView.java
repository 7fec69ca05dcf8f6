/*
 * Each draw takes the framing square's size from CameraManager and centres it in this view,
 * clipped to the view. It then paints four mask bands, eight corner bars, the scan line and the
 * hint. Last, it schedules a redraw of the square's area 30 ms later, so the line moves one step
 * per draw. Until CameraManager exists and knows the screen size, nothing is drawn and no redraw
 * is scheduled. drawViewfinder sends the line back to the top.
 */
package com.torrono.imusic.kalaok.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torrono.imusic.kalaok.activity.R;

/**
 * Drawn over the camera preview: dims everything but the square where a code is read, marks the
 * square's corners, moves a scan line through it and shows a hint below it.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 30L;
	private static final int LINE_STEP = 6;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mMaskColor;
	private final int mFrameColor;
	private final Drawable mScanLine;
	private final String mTip;
	private final float mDensity;
	private final Rect mFrame = new Rect();
	/**
	 * -1 lies above any frame top, since that is never negative, so the next draw puts the line at
	 * the square's top.
	 */
	private int mLineTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		mMaskColor = res.getColor(R.color.viewfinder_mask);
		mFrameColor = res.getColor(R.color.viewfinder_frame);
		mScanLine = res.getDrawable(R.drawable.qrcode_scan_line);
		mTip = res.getString(R.string.capture_tip);
		mDensity = res.getDisplayMetrics().density;
	}

	/**
	 * Starts the scan line again from the top of the square.
	 */
	public void drawViewfinder() {
		mLineTop = -1;
		invalidate();
	}

	/**
	 * The framing square of CameraManager, centred in this view.
	 */
	private boolean computeFrame() {
		CameraManager manager = CameraManager.get();
		Rect rect = manager == null ? null : manager.getFramingRect();
		if (rect == null) {
			return false;
		}
		// When the view is smaller than the square, the square is cut to the view and the mask
		// bands on those sides have zero width.
		int w = Math.min(rect.width(), getWidth());
		int h = Math.min(rect.height(), getHeight());
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		mFrame.set(left, top, left + w, top + h);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!computeFrame()) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		Rect frame = mFrame;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mMaskColor);
		// Full-width bands above and below, and side bands only between the square's top and
		// bottom, so no area is dimmed twice.
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
		canvas.drawRect(0, frame.bottom, width, height, mPaint);

		// Corner marks
		int len = (int) (20 * mDensity);
		int thick = (int) (4 * mDensity);
		mPaint.setColor(mFrameColor);
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, mPaint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, mPaint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, mPaint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, mPaint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, mPaint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, mPaint);
		canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, mPaint);
		canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, mPaint);

		// Scan line, moving down and starting over at the top
		if (mLineTop < frame.top || mLineTop >= frame.bottom - thick) {
			mLineTop = frame.top;
		} else {
			// The float step is truncated back to int by the compound assignment.
			mLineTop += LINE_STEP * mDensity;
		}
		int lineHeight = Math.max(thick, mScanLine.getIntrinsicHeight());
		// The line runs between the corner bars' inner edges and is cut off at the square's
		// bottom.
		mScanLine.setBounds(frame.left + thick, mLineTop, frame.right - thick,
				Math.min(mLineTop + lineHeight, frame.bottom));
		mScanLine.draw(canvas);

		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(14 * mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The hint is centred under the square, 30 dp below it, in 14 dp white text.
		canvas.drawText(mTip, width / 2f, frame.bottom + 30 * mDensity, mPaint);

		// Only the square's area is invalidated. The loop continues as long as onDraw runs with a
		// frame available.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
