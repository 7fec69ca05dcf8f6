/*
 * A SeekBar that drops every touch, so its progress only moves when code sets it and the user can
 * watch but not drag it.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 不响应触摸拖动的SeekBar
 */
public class DisableDragSeekBar extends SeekBar {

	public DisableDragSeekBar(Context context) {
		super(context);
	}

	public DisableDragSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisableDragSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false marks the event as unhandled, so it passes to parent views instead of
		// moving the thumb.
		return false;
	}
}
