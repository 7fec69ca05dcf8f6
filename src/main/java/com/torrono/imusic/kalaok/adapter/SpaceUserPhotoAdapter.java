/*
 * Binds a list of pictures to grid cells, loading each image through AsyncLoadImage with the given
 * callback and sizing every image view from the height and width passed to the constructor. A null
 * list is kept as an empty one, and a cell shows a transparent background until its bitmap is
 * available.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

public class SpaceUserPhotoAdapter extends BaseAdapter {

	ArrayList<PictureInfo> m_pictureList;

	int m_res;
	AsyncLoadImage m_load;
	Context m_context;
	LayoutInflater m_inflater;
	AsyncLoadImage.CallBack m_callback;
	
	int m_width;
	
	public SpaceUserPhotoAdapter(Context context, 
                                int res, 
                                int width,
                                int height, 
                                ArrayList<PictureInfo> list,
                                AsyncLoadImage.CallBack callback){
		
		m_res = res;
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
		m_callback = callback;
		// Cell size comes from the gap between the two measures; for example, height 800 and width
		// 480 give (800-480-60)/2 = 130.
		m_width = (height-width-60)/2;
		
		setPictureList(list);
	}

	private void setPictureList(ArrayList<PictureInfo> list) {
		if(list == null){
			m_pictureList = new ArrayList<PictureInfo>();
		}else{
			m_pictureList = list;
		}
	}

	@Override
	public int getCount() {
		return m_pictureList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_pictureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PictureInfo picture = m_pictureList.get(position);
		
		if(picture == null){
			return null;
		}
		if(convertView == null){
			convertView = m_inflater.inflate(m_res, null);
		}
		
		convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		// The picture object doubles as the load's key, and loading is capped at 480 by 480; a
		// null result means the bitmap is not ready yet.
		Bitmap bm = m_load.load(picture.m_picture_url, 
				                 picture,
				                 480, 
				                 480, 
				                 m_callback);
		
		ImageView iv = (ImageView)convertView.findViewById(R.id.iv_user_photo_item);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		// Changes the existing layout params in place, making each cell 18 pixels shorter than it
		// is wide, so 130 gives 130 by 112.
		params.height = m_width-18;
		params.width = m_width; 
		
		// Tags the view with the same picture object passed to load, tying the cell to its
		// request.
		iv.setTag(picture);
		
		if(bm != null){
			iv.setBackgroundDrawable(new BitmapDrawable(bm));
		}else{
			// Clears the background so a recycled cell does not keep the previous picture while
			// this one loads.
			iv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}
		
		return convertView;
	}

}
