package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.WindowManager;

public class HomeController {

	/**
	 * At most one stream plays at a time.
	 */
	private SoundPool soundPool =  new SoundPool(1, AudioManager.STREAM_MUSIC,0);

	/**
	 * Sample ID of each raw resource already loaded into the pool.
	 */
	private SparseIntArray sampleIds = new SparseIntArray();
	
	public void playSound(Context context,int rawId){
		int sampleId = sampleIds.get(rawId, 0);
		if(sampleId != 0){
			soundPool.play(sampleId, 1.0f, 1.0f,0, 0, 1.0f);
			return;
		}
		sampleIds.put(rawId, soundPool.load(context, rawId, 2));
		// Playback is started from the listener because a sample can only be played once its load
		// completes. Each first load sets a new listener that plays every sample that finishes loading.
		soundPool.setOnLoadCompleteListener(new OnSoundPoolLoadCompleteListener());
	
		
	}
	/**
	 * 读入图片并根据屏幕分辨率调整大小
	 * @param context 上下文
	 * @param resid 位图资源ID
	 * @return 位图
	 */
	public Bitmap loadScreenBitmap(Context context,int resid) {
		Bitmap	b =BitmapFactory.decodeResource(context.getResources(),resid);
		if(b == null){
			return null;
		}
		// 获得屏幕相关信息
		WindowManager	wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics	dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		System.out.println("display metrics "+dm.widthPixels+" * "+dm.heightPixels+" density:"+dm.density+" densityDPI:"+dm.densityDpi);
		System.out.println("bitmap metrics "+b.getWidth()+" * "+b.getHeight()+" density:"+b.getDensity());
		// A screen exactly 480x800 in either orientation gets the decoded bitmap back unscaled,
		// whatever its density.
		if((dm.heightPixels == HomeConstant.DISP_BASE_HEIGHT && dm.widthPixels ==HomeConstant.DISP_BASE_WIDTH)
		 || (dm.widthPixels == HomeConstant.DISP_BASE_HEIGHT && dm.heightPixels ==HomeConstant.DISP_BASE_WIDTH))
			return b;
		// 缩放到指定的大小
		float	scaleW = dm.widthPixels * HomeConstant.DISP_BASE_DENSITY / (HomeConstant.DISP_BASE_WIDTH * dm.density);
		float	scaleH = dm.heightPixels * HomeConstant.DISP_BASE_DENSITY / (HomeConstant.DISP_BASE_HEIGHT * dm.density);
		return Bitmap.createScaledBitmap(b,(int)(scaleW * b.getWidth()), (int)(scaleH * b.getHeight()),true);
	}
	 
	
	protected class	OnSoundPoolLoadCompleteListener implements SoundPool.OnLoadCompleteListener{

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Plays at full left and right volume with priority 0, no looping and normal rate.
			soundPool.play(sampleId, 1.0f, 1.0f,0, 0, 1.0f);
		}
		
		
	}



}
