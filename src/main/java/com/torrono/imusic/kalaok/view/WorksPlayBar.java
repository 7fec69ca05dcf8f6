/*
 * A progress bar view: a cached track built from head, tiled body and tail bitmaps, over which a
 * filled strip and a round button are drawn at a position proportional to progress over max. Only
 * the two-argument constructor calls initView, so with the other two constructors every bitmap
 * stays null and onDraw draws nothing. initView reads display metrics through the context cast to
 * Activity, so it needs an Activity context. setMax and setProgress only store values; viewRefresh
 * or viewClear triggers the redraw.
 */
package com.torrono.imusic.kalaok.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.torrono.imusic.kalaok.activity.R;

public class WorksPlayBar extends View {
	
	Paint m_paint;
	Bitmap m_bgHead;
	Bitmap m_bgTail;
	Bitmap m_bgBody;
	
	Bitmap m_contentHead;
	Bitmap m_contentBody;
	
	Bitmap m_btnBg;
	int m_progress;
	int m_max;
	int m_wholeWidth;
	int m_displayWidth;
	
	int m_bgHeight;
	int m_headWidth;
	int m_tailWidth;
	int m_btnWidth;
	float m_density;
	//合成背景
	Bitmap m_wholeBg;

	
	public WorksPlayBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WorksPlayBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        initView(context);
	}
	
	public WorksPlayBar(Context context) {
		super(context);
	}
	
    protected void initView(Context context) {
    	
    	DisplayMetrics dpm = new DisplayMetrics();
    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dpm);
    	m_displayWidth = dpm.widthPixels;
    	m_density = dpm.density;
    	
    	m_paint = new Paint();
    	
		m_bgHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_1);
		m_bgTail = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_2);
		m_bgBody = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_3);
		m_bgBody = fillHaz(m_bgBody, m_displayWidth);
		
		m_contentHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_4);
		m_contentBody = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_bg_5);
		m_contentBody = fillHaz(m_contentBody, m_displayWidth);
		
		m_btnBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_progress_circle);
		m_bgHeight = m_bgBody.getHeight();
		// The track leaves 40 dp of the screen unused: 720 px at density 2 gives 640 px.
		m_wholeWidth = (int)(m_displayWidth - 40 * m_density);
		m_btnWidth = m_btnBg.getWidth();
		m_headWidth = m_bgHead.getWidth();
		m_tailWidth = m_bgTail.getWidth();
		
		initWholeBg();
    	
    }
    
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
    
    protected void initWholeBg() {
    	
    	if (m_bgHead == null || m_bgBody == null || m_bgTail == null) {
    		
    		return;
    	}
        // The track is as tall as the button so the thinner strips can be centred with a top
        // offset of half the height difference.
        Bitmap bitmap = Bitmap.createBitmap(m_wholeWidth, m_btnBg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bitmap);
        int top = (m_btnBg.getHeight() - m_bgHeight) / 2;
        //头
		cvs.drawBitmap(m_bgHead, 0, top, m_paint);
		//中
		int width = m_wholeWidth - m_headWidth - m_tailWidth;
		Rect src = new Rect(0,0,width, m_bgHeight);
		Rect dst = new Rect(m_headWidth,top, m_wholeWidth - m_tailWidth, m_btnBg.getHeight() - top);
		cvs.drawBitmap(m_bgBody, src, dst, m_paint);
		//尾
		cvs.drawBitmap(m_bgTail, (float) (m_wholeWidth - m_tailWidth), top, m_paint);
		m_wholeBg = bitmap;
    }
    
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(
				resolveSize(m_wholeWidth, widthMeasureSpec),
				resolveSize(m_btnWidth, heightMeasureSpec));
	}
	
	/**
	 * Negative values are ignored; 0 is accepted and keeps drawContent's distance at 0.
	 */
	public void setMax(int max) {
		
		if (max >= 0) {
		
			m_max = max;
		}
	}
	
	/**
	 * Values outside 0..max are dropped and the old progress kept, so setMax must come first;
	 * nothing is redrawn here.
	 */
	public void setProgress(int percent) {
		
		if (percent > m_max || percent < 0) {
			
			return;
		}
		m_progress = percent;
	}
	
	public void viewRefresh() {
		
		invalidate();
	}
	
	public void viewClear() {
		
		setProgress(0);
		invalidate();
	}
	
	protected void onDraw(Canvas canvas) {
		
		if (m_wholeBg == null) {
			
			return;
		}
		canvas.drawBitmap(m_wholeBg, 0, 0, m_paint);
		drawContent(canvas);
	}
	
	protected void drawContent(Canvas canvas) {
		
		if (m_contentHead == null || m_contentBody == null) {
			
			return;
		}
		 // Same vertical offset as the track, so the fill lines up over it.
		 int top = (m_btnBg.getHeight() - m_bgHeight) / 2;
		//头
		canvas.drawBitmap(m_contentHead, 0, top, m_paint);
		
		int distance = 0;
		if (m_max > 0) {
			
			// Progress scaled to the track less twice the head width: 30 of 100 on a 640 px track
			// with a 10 px head gives 30*620/100=186. The product is computed in int before
			// dividing.
			distance = m_progress * (m_wholeWidth - m_headWidth * 2) / m_max;
		}
		// Three cases: if the button would pass the right edge, distance is clamped to keep it
		// inside; if the button clears the head, the fill runs from the head's end to distance
		// with the button centred there; otherwise only the button is drawn at x=0. With a 30 px
		// button and 10 px head, the fill starts once distance exceeds 25.
		if (distance + m_btnWidth / 2 > m_wholeWidth) {
			
			distance = m_wholeWidth - m_btnWidth / 2;
			//中
			Rect src = new Rect(0,0,distance, m_bgHeight);
	        
			Rect dstBody = new Rect(m_headWidth,top, distance, m_btnBg.getHeight() - top);
			canvas.drawBitmap(m_contentBody, src, dstBody, m_paint);
			//按钮
			canvas.drawBitmap(m_btnBg, (float) (distance - m_btnWidth / 2), 0, m_paint);
		} else if (distance - m_btnWidth / 2 > m_headWidth) {
			
			//中
			Rect src = new Rect(0,0,distance, m_bgHeight);
	        
			Rect dstBody = new Rect(m_headWidth,top, distance, m_bgHeight + top);
			canvas.drawBitmap(m_contentBody, src, dstBody, m_paint);
			//按钮
			canvas.drawBitmap(m_btnBg, (float) (distance - m_btnWidth / 2), 0, m_paint);
			
		} else {
			
			//按钮
			canvas.drawBitmap(m_btnBg, 0.0f, 0, m_paint);
		}
		
	}

}
