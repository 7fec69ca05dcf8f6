package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.torrono.imusic.kalaok.activity.R;

/**
 * Waveform figure above the song cut bar: the picked clip [start x, end x] stays bright, the rest
 * is dimmed, and a line marks the playing position. X positions follow SongCutBar's track, which
 * runs from half a tag width to the width less half a tag width.
 */
public class SongFigureView extends View {
	private Drawable mFigure;
	private Paint mMaskPaint;
	private Paint mLinePaint;
	private int mHalfTag;
	private int mDuration;
	private int mMaskStartX = -1;
	private int mMaskEndX = -1;
	private int mPlayingX = -1;

	public SongFigureView(Context context) {
		super(context);
		init();
	}

	public SongFigureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SongFigureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFigure = getResources().getDrawable(R.drawable.song_figure_bg);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.song_cut_tag, opts);
		mHalfTag = Math.max(0, opts.outWidth / 2);
		mMaskPaint = new Paint();
		mMaskPaint.setColor(0x99000000);
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Song length in milliseconds, used to place a playing time.
	 */
	public void setDuration(int duration) {
		mDuration = duration;
		invalidate();
	}

	public void changMasking(int startX, int endX) {
		mMaskStartX = startX;
		mMaskEndX = endX;
		invalidate();
	}

	/**
	 * Moves the playing line to an x position, or, when isTime is set, to the x of a playing time
	 * in milliseconds.
	 */
	public void changePlaying(int value, boolean isTime) {
		if (isTime) {
			if (mDuration <= 0) {
				return;
			}
			int track = getWidth() - 2 * mHalfTag;
			mPlayingX = mHalfTag + (int) ((long) Math.min(value, mDuration) * track / mDuration);
		} else {
			mPlayingX = value;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		mFigure.setBounds(mHalfTag, 0, w - mHalfTag, h);
		mFigure.draw(canvas);
		if (mMaskStartX >= 0 && mMaskEndX >= mMaskStartX) {
			canvas.drawRect(0, 0, mMaskStartX, h, mMaskPaint);
			canvas.drawRect(mMaskEndX, 0, w, h, mMaskPaint);
		}
		if (mPlayingX >= 0) {
			canvas.drawLine(mPlayingX, 0, mPlayingX, h, mLinePaint);
		}
	}
}
