/*
 * A full-size row view that inflates the attention item layout into itself and swaps which of its
 * two images is shown when the user drags sideways. onTouchEvent creates a GestureDetector around
 * the listener field on first use and hands it every touch event. Because onDown claims the
 * gesture, the later move events reach onScroll, which makes the toggle.
 */
package com.torrono.imusic.kalaok.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;

/**
 *  名称：MyAttentionItem 
 *  描述：关注部分item
 **/

public class MyAttentionItem extends RelativeLayout{

	
	Context m_context;
	LayoutInflater m_inflater;
	View viewRoot;
	ImageView attentionImage;
	ImageView cancelAttentionImage;
	GestureDetector m_gestureDetector; 
	 
	public MyAttentionItem(Context context) {
		super(context);
	    m_context = context; 
	    
	    m_inflater = LayoutInflater.from(m_context);
	    
	    LayoutParams l = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);    
	    this.setLayoutParams(l);
	    
	    // With attachToRoot set to true, the layout's children are added to this view, so the
	    // findViewById calls below search this view's own children.
	    viewRoot = m_inflater.inflate(R.layout.myspace_my_attention_item , this, true);
	    
	    attentionImage = (ImageView)findViewById(R.id.ivMyAttentionMore);
	    cancelAttentionImage = (ImageView)findViewById(R.id.ivCancelAttention);
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_gestureDetector == null)
			m_gestureDetector = new GestureDetector(m_GestureListener);
		 return m_gestureDetector.onTouchEvent(event);
	}
	
	GestureDetector.OnGestureListener m_GestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}		
		@Override
		public void onShowPress(MotionEvent e) {

		}		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

		    // distanceX is the movement since the previous onScroll call, not since the finger
		    // went down, so only a fast drag of over 100 px in one step changes the images.
		    if(Math.abs (distanceX)<100){  
			
			  return false;  
		      }  			
			// e1 is the down event that started the gesture, so a positive difference means the
			// finger is now left of where it started.
			if (e1.getX()- e2.getX() > 0 ){
				attentionImage.setVisibility(View.VISIBLE);
				cancelAttentionImage.setVisibility(View.GONE);
			}else
			{				
				attentionImage.setVisibility(View.GONE);
				cancelAttentionImage.setVisibility(View.VISIBLE);
			}			
			return false;
		
		}
		@Override
		public void onLongPress(MotionEvent e) {

		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

	    	return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {

			// Returning true here makes the detector report ACTION_DOWN as handled, so this view
			// keeps receiving the move events that drive onScroll.
			return true;
		}
	};
}
