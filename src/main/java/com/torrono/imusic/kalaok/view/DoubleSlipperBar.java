/*
 * An ImageView that paints a fixed-width bar: a cached background made from head, tiled body and
 * tail bitmaps, plus a second tiled strip drawn over the pixels between a start and an end
 * position. initData sizes everything from the screen width less 96 px, widens both strips with
 * fillHaz and caches the composed background from drawSourceBg. onMeasure reports that width and
 * the body height, and onDraw paints the cached background, then the overlay span. Neither setter
 * calls invalidate, so a new span shows only on the next draw. Touch, state saving and layout keep
 * the ImageView behaviour.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.util.CommonTools;

public class DoubleSlipperBar extends ImageView {
	
	Bitmap m_head;
	Bitmap m_tail;
	Bitmap m_body;
	Bitmap m_blueBody;
	Bitmap m_srouceBg;
	int m_buleStart;
	int m_buleEnd;
	int m_width;
	int m_height;
	int m_displayWidth;
	
	Paint m_paint;

	public DoubleSlipperBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initData(context);
	}
	
	public DoubleSlipperBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initData(context);
	}
	
	public DoubleSlipperBar(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initData(context);
	}

	public void initData(Context context) {
		
		// Bar width is the screen width less 96 px, and every bitmap and the measured width below
		// derive from it.
		m_displayWidth = CommonTools.getScreenDisplay(context)[0] - 96;
		
		//默认开始为5,最终输出为结尾-5
		//将不能拖动的区域覆盖上蓝色
		setBlueStart(5);
		// setBlueEnd adds 10, so the stored end is m_displayWidth - 5; e.g. a 720 px screen gives
		// width 624 and end 619.
		setBlueEnd(m_displayWidth - 15);
        
        m_paint = new Paint();
		m_head = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_1);
		m_tail = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_2);
		m_body = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_3);
		// Tiling widens the body strip to the full bar width so drawSourceBg can crop any middle
		// span out of it.
		m_body = fillHaz(m_body, m_displayWidth);
		m_width = m_displayWidth;
		m_height = m_body.getHeight();
		//重新处理blue
		m_blueBody = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_5);
		// The overlay strip is 10 px narrower than the bar; with the defaults on a 720 px screen
		// the span 5..619 is 614 px wide, exactly the strip's width.
		m_blueBody = fillHaz(m_blueBody, m_displayWidth - 10);

		m_srouceBg = drawSourceBg();
	}
	
    /**
     * Repeats src from x=0 rightwards until the width is covered, clipping the last copy at the
     * edge; a 50 px tile into 120 px is drawn at 0, 50 and 100. A null source gives null.
     */
    protected Bitmap fillHaz(Bitmap src, int width) {
    	
    	if (src == null) {
    		
    		return null;
    	}
    	int total = 0;
        Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas cvs = new Canvas(bitmap);
        while (total < width) {
        	
        	cvs.drawBitmap(src, total, 0, null);        	
        	total += src.getWidth();
        }
        return bitmap;
    }
	
	/**
	 * Draws the head at x=0, then the first (width - head - tail) px of the tiled body, then the
	 * tail flush after it, into one bar-sized bitmap; if any piece failed to decode the result is
	 * null.
	 */
	protected Bitmap drawSourceBg() {
		
		if (m_head == null || m_body == null || m_tail == null) {
			
			return null;
		}
		Bitmap bitmap;
		int height = m_body.getHeight();
		
        bitmap = Bitmap.createBitmap(m_displayWidth, height, Bitmap.Config.ARGB_8888);  
        Canvas cvs = new Canvas(bitmap);
		cvs.drawBitmap(m_head, 0, 0, null);
		int widthHead = m_head.getWidth();
		int width = m_displayWidth - widthHead - m_tail.getWidth();
		Rect src = new Rect(0,0,width, height);
		Rect dst = new Rect(widthHead,0, widthHead + width, height);
		cvs.drawBitmap(m_body, src, dst, m_paint);
		cvs.drawBitmap(m_tail, widthHead + width, 0, m_paint);
		return bitmap;
	}
	
	public void setBlueStart(int blueStart) {
		
		if (blueStart >= 0) {
		
			m_buleStart = blueStart;
		}
	}
	
	/**
	 * Stores the given value plus 10, so a caller passes the end 10 px short of the wanted pixel;
	 * negative input is ignored and the previous end stays.
	 */
	public void setBlueEnd(int blueEnd) {
		
		if (blueEnd >= 0) {
		
			m_buleEnd = 10 + blueEnd;
		}
	}
	
	
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Requests the bar width and body height, and resolveSize lets the parent's spec cap or
	 * override them.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		
		setMeasuredDimension(
				resolveSize(m_width, widthMeasureSpec),
				resolveSize(m_height, heightMeasureSpec));	
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	protected void onDraw(Canvas canvas) {
		
		// A failed decode leaves the bar blank instead of throwing.
		if (m_srouceBg == null || m_blueBody == null ) {
			
			return;
		}
		//蓝条
		int height = m_body.getHeight();
		canvas.drawBitmap(m_srouceBg, 0, 0, m_paint);
		// The source is always cropped from x=0 of the strip, so its width equals end minus start
		// whatever the start is.
		Rect source = new Rect(0, 0, m_buleEnd - m_buleStart, height);
		Rect dst = new Rect(m_buleStart, 0, m_buleEnd, height);
		
		canvas.drawBitmap(m_blueBody, source, dst, m_paint);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
