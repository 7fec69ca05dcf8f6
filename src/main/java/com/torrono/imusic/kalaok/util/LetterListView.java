/*
 * Draws the 27 index labels in equal cells down the view and maps each touch to the cell under the
 * finger, calling the listener only when that cell changes. mChoose holds the highlighted cell and
 * mIsTouching darkens the background while a finger is down. Both are reset on up or cancel, so
 * the next press reports its letter again, even when it is the same one.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side index bar with the letters A to Z, then "#" (names not starting with a letter), from top to
 * bottom; touching or sliding over it reports each newly touched letter.
 */
public class LetterListView extends View {

	/**
	 * Receives the letter under the finger whenever it changes.
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	/**
	 * Index into LETTERS of the highlighted letter; -1 means none is highlighted, and onDraw then
	 * draws every letter in gray.
	 */
	private int mChoose = -1;
	private boolean mIsTouching;
	private Paint mPaint = new Paint();

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIsTouching) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		// Each letter gets an equal share of the height, e.g. 540 px / 27 = 20 px.
		float cell = (float) getHeight() / LETTERS.length;
		mPaint.setAntiAlias(true);
		// Text size is 80% of the smaller of cell height and view width, so a letter fits in both
		// directions.
		mPaint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#FF3399") : Color.GRAY);
			mPaint.setFakeBoldText(i == mChoose);
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			// Baseline that centres the glyph in its cell: ascent is negative, so (cell - ascent -
			// descent) / 2 puts the text's middle at the cell's middle.
			float y = cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the finger to a cell, e.g. y = 105 in a 540 px view gives 105 / 540 * 27 = 5.25, so
		// index 5 ("F"); the clamp keeps a finger slid above or below the view on "A" or "#".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mIsTouching = true;
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsTouching = false;
			mChoose = -1;
			invalidate();
			break;
		}
		// Claims every event so the view keeps receiving the move and up events of the gesture.
		return true;
	}
}
