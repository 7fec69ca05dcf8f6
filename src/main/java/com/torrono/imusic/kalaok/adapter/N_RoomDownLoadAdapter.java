/*
 * Lists downloaded songs under a fixed header row; each song row is a SlideView that reveals a
 * delete button when slid. Position 0 is the header, inflated once, and position p maps to list
 * entry p-1. The header button opens N_LocalMp3Act. A row's delete button removes the song from
 * DownLoadManager and from this list. Its sing button starts WorksRecordActivity once external
 * storage is mounted. Slide events go to the listener passed in, and that listener is also called
 * with a null view and 0 after a delete.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_LocalMp3Act;
import com.torrono.imusic.kalaok.activity.N_OhterSingAct;
import com.torrono.imusic.kalaok.activity.WorksRecordActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.downloadsong.DownLoadManager;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;

public class N_RoomDownLoadAdapter extends BaseAdapter implements View.OnClickListener {
	
	private LayoutInflater mInflater;
	private ArrayList<SongMediaInfo> mList;
	private Context mContext;
	private LinearLayout mItem;
	private int mItemHeight;
	private SlideView.OnSlideListener mSlideListener;
	
	public N_RoomDownLoadAdapter(Context context, ArrayList<SongMediaInfo> songList, SlideView.OnSlideListener listener)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSlideListener = listener;
		initData(songList);
		initFirstItem();
	}

	protected void initData(ArrayList<SongMediaInfo> songList)
	{
		if (songList == null) {
			mList = new ArrayList<SongMediaInfo>();
		}
		else {
			mList = songList;
		}
	}
	
	protected void setData(ArrayList<SongMediaInfo> songList)
	{
		// A null argument keeps the current list.
		if (songList != null) {
			mList = songList;
			this.notifyDataSetChanged();
		} 
	}
	
	protected void clearData()
	{
		mList = new ArrayList<SongMediaInfo>();
		this.notifyDataSetChanged();
	}
	
	protected void initFirstItem()
	{
		mItem = (LinearLayout) mInflater.inflate(R.layout.n_first_item, null);
		TextView click = (TextView) mItem.findViewById(R.id.tv_item_btn);
		click.setOnClickListener(this);
		// A null tag marks the header. Song rows are always tagged with their song, so getView
		// never reuses the header as a song row.
		mItem.setTag(null);
		mItemHeight = mItem.getHeight();
	}
	
	
	public int getItemHeight()
	{
		return mItemHeight;
	}
	
	protected void removeOneData(int position)
	{
		// Positions count the header, so entry position-1 is removed: position 1 removes the first
		// song.
		mList.remove(position - 1);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The extra one is the header, so an empty list still shows one row.
		return mList.size() + 1;
	}

	@Override
	public SongMediaInfo getItem(int position) {
		// The header at 0 gives null, and position p gives list entry p-1.
		return (position == 0) ? null : mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (position == 0)
			view = mItem;
		else
		{
			SongMediaInfo unit = getItem(position);
			
			if (unit == null) {
				view = null;
			}else {
				SlideView sView;
				if(convertView == null || convertView.getTag() == null){
					sView = new SlideView(mContext);
					View contentView = mInflater.inflate(R.layout.n_song_list_item, null);
					View holderView = mInflater.inflate(R.layout.n_room_delete_item, null);
					LinearLayout tLayout = (LinearLayout) contentView.findViewById(R.id.layout_song_singer_name);
					AppTools.measureView(tLayout);
					// The measured height of the song and singer block sets the square delete
					// holder, the holder width and the content height, so the revealed button
					// matches the row.
					int headHeight = tLayout.getMeasuredHeight();
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(headHeight,headHeight);
					holderView.setLayoutParams(lp);
					sView.setContentView(contentView);
					sView.setHolderView(holderView);
					sView.setHolderWidth(headHeight);
					sView.setContentViewHeight(headHeight);
					sView.setIsSlide(true);
				}
				else
				{
					sView = (SlideView) convertView;
				}
				ImageView delete = (ImageView) sView.findViewById(R.id.n_delete);
				// The delete button carries the adapter position and the sing button carries the
				// media code. onClick tells them apart by view ID and by tag type.
				delete.setTag(Integer.valueOf(position));
				delete.setOnClickListener(this);
				ImageView singBtn = (ImageView)sView.findViewById(R.id.iv_download);
				singBtn.setTag(unit.m_media_code);
				singBtn.setOnClickListener(this);
				CommonUI.setTextViewString(sView, R.id.tv_song_name, unit.m_media_name);
				CommonUI.setTextViewString(sView, R.id.tv_singer_name, unit.m_singer_name);
				// Tagging the row with its song lets it pass the reuse check when it is recycled.
				sView.setTag(unit);
				view = sView;
				sView.setOnSlideListener(mSlideListener);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// View IDs are checked before tag types. A delete tag is also an Integer, so this order
		// keeps it out of the last branch, which opens N_OhterSingAct.
		if (v.getId() == R.id.tv_item_btn) {
			Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, N_LocalMp3Act.class);
		} 
		else if (v.getId() == R.id.n_delete) {
			if (obj != null && obj instanceof Integer) 
			{
				int position = (Integer) v.getTag();
				// The song is read before removeOneData runs, while the position still points at
				// it. It is dropped from DownLoadManager first and then from the list.
				SongMediaInfo unit = getItem(position);
				String mediaCode = unit.m_media_code;
				DownLoadManager dm = DownLoadManager.getInstance(mContext);
				dm.removeOneDownloadInfo(mediaCode);
				
				removeOneData(position);
				if (mSlideListener != null) 
				{
					// Called after the row is gone, with no view and 0.
					mSlideListener.onSlide(null, 0);
				}
			}
		}
		else if (v.getId() == R.id.iv_download ) {
			if (obj != null && obj instanceof String ) 
			{
				String mediaCode = (String) obj;
				entrySingDIY(mediaCode);
			}
		}
		else if (obj != null && obj instanceof Integer ) 
		{
			int position = (Integer) obj;
			SongMediaInfo unit = getItem(position);
			if (unit != null) {
				Bundle bundle = new Bundle();
				bundle.putString("key_song_code", unit.m_media_code);
				Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, N_OhterSingAct.class, bundle);
			}
		}
	}
	/**
	 * Starts WorksRecordActivity with media_code only when external storage reports MEDIA_MOUNTED;
	 * otherwise it shows a toast and starts nothing.
	 */
	private void entrySingDIY(String mediaCode){
		if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
			Home.showTost("您的存储卡还没有准备好");	
		}else{
			Bundle bundle = new Bundle();  
			bundle.putString("media_code", mediaCode);
			Intent intent = new Intent(mContext,WorksRecordActivity.class);
			intent.putExtras(bundle);
			// The storage state is read again just before the activity starts. If it changed since
			// the first check, a different toast is shown and nothing starts.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				mContext.startActivity(intent);
			}else {
				Home.showTost("SD卡异常,请检查SD卡");
			}
		}
	}
}
