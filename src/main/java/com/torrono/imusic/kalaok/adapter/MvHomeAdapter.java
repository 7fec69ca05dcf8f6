/*
 * Binds MV entries to rows that show a square cover, the MV name and the singer, sized for three
 * columns across the screen. Covers come from the AsyncLoadImage passed in, keyed by the entry and
 * reported through the given callback, and a cover is shown only when load returns a bitmap. Image
 * loading can be paused with setLoadImage(false) and is switched back on by every
 * notifyDataSetChanged, including the one addList makes.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

/**
 * 类型：MvHomeAdapter
 * 功能描述：MV首页列表的适配器，每行三列显示MV封面、名称与歌手
 */
public class MvHomeAdapter extends BaseAdapter {
	
	ArrayList<SongMediaInfo> m_list;
	/**
	 * When false, getView makes no cover requests and the covers stay hidden.
	 */
	boolean m_isLoadImage=true;
	LayoutInflater m_inflater;
	AsyncLoadImage.CallBack m_callback;
	AsyncLoadImage m_load;
	
	float m_density;
	/**
	 * Side length in pixels of the cover in one of the three columns.
	 */
	int m_width;
	
	public MvHomeAdapter(Context context,
							ArrayList<SongMediaInfo> list,
							AsyncLoadImage load,
							AsyncLoadImage.CallBack callback){

		m_inflater = LayoutInflater.from(context);
		m_callback = callback;
		setList(list);
		m_load = load;
		DisplayMetrics dm = new DisplayMetrics();	
		dm = context.getResources().getDisplayMetrics();
		m_density = dm.density;
		// Takes 12dp of total margin off the screen width, splits the rest three ways and removes
		// 6dp more: on a 1080-pixel screen at density 3, (1080 - 36) / 3 - 18 = 330, truncated to
		// int.
		m_width =dm.widthPixels;
		m_width = (int)(((m_width-12*m_density)/3)-6*m_density);
	}
	
	protected void setList(ArrayList<SongMediaInfo> list){
		// The caller's list is kept by reference; null becomes an empty list so getCount and
		// addList can work on it.
		if(list==null){
			m_list = new ArrayList<SongMediaInfo>();
		}else{
			m_list = list;
		}
	}
	
	public void addList(ArrayList<SongMediaInfo> list){
		if(list!=null){
			m_list.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Set after the base refresh, so every refresh re-enables loading, and a caller that
		// paused it must call setLoadImage(false) again.
		m_isLoadImage = true;
	}

	public void setLoadImage(boolean isloadImage){
		m_isLoadImage = isloadImage;
	}
	
	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		SongMediaInfo item = m_list.get(position);
		
		if(item!=null){
			ViewHolder holder;
			if(convertView == null){
				convertView =m_inflater.inflate(R.layout.activity_mv_home_item,null);
				holder = new ViewHolder();
				holder.framImage = (ImageView)convertView.findViewById(R.id.iv_frame);
				// The cover size is set only while a row is inflated; recycled rows keep it.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.framImage.getLayoutParams();
		        lp.height = lp.width =m_width;
				holder.mvName = (TextView)convertView.findViewById(R.id.tv_mv_name);
				holder.mvSinger = (TextView)convertView.findViewById(R.id.tv_mv_singer);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.framImage.setTag(item);
			// Hidden first so a recycled row never shows the previous entry's cover; INVISIBLE
			// keeps the space, so the text below stays aligned.
			holder.framImage.setVisibility(View.INVISIBLE);
			if(m_isLoadImage){
				Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(item.m_song_thumb_url, 1), item, 0, 0,m_callback);
					if(null!=bitmap){
						holder.framImage.setVisibility(View.VISIBLE);
					    holder.framImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
			}
			holder.mvName.setText(item.m_media_name);
			holder.mvSinger.setText(item.m_singer_name);
			view = convertView;
		}
		
		return view;
	}
	
	class ViewHolder {
		ImageView framImage;
		TextView mvName;
		TextView mvSinger;
	}

}
