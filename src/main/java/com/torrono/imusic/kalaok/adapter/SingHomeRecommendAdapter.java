/*
 * Lists songs one row each, showing a SongMediaInfo's media name and singer name beside a download
 * image. The list can be swapped with setListData, and rows are rebuilt from it in getView, which
 * reuses recycled rows through a ViewHolder kept as the row's tag. Clicks on the download image go
 * to the listener given to setOnDownloadClickListener, which can read the row's position from the
 * image's tag.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.SongMediaInfo;

import java.util.ArrayList;

/**
 * Songs to sing, with name, singer and a sing button; the button goes to the listener set with
 * setOnDownloadClickListener, its tag the row's position.
 */
public class SingHomeRecommendAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SongMediaInfo> mListData;
	private View.OnClickListener mDownloadListener;

	public SingHomeRecommendAdapter(Context context, ArrayList<SongMediaInfo> list) {
		mInflater = LayoutInflater.from(context);
		setListData(list);
	}

	/**
	 * Keeps the list by reference; the caller refreshes.
	 */
	public void setListData(ArrayList<SongMediaInfo> list) {
		// A null list becomes empty, so getCount returns 0 instead of throwing. No
		// notifyDataSetChanged is sent here.
		mListData = (list == null) ? new ArrayList<SongMediaInfo>() : list;
	}

	/**
	 * The listener is attached only when a row is bound in getView, so rows already on screen keep
	 * their old listener until they are redrawn.
	 */
	public void setOnDownloadClickListener(View.OnClickListener listener) {
		mDownloadListener = listener;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public SongMediaInfo getItem(int position) {
		// A position outside the list, such as a header row, gives null instead of throwing.
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.n_song_list_item, null);
			holder = new ViewHolder();
			holder.song = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.singer = (TextView) convertView.findViewById(R.id.tv_singer_name);
			holder.download = (ImageView) convertView.findViewById(R.id.iv_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SongMediaInfo info = mListData.get(position);
		holder.song.setText(info.m_media_name);
		holder.singer.setText(info.m_singer_name);
		// The tag is the boxed position, reset on every bind, because a recycled row may have
		// shown another song; a click listener can pass it to getItem.
		holder.download.setTag(position);
		holder.download.setOnClickListener(mDownloadListener);
		return convertView;
	}

	private static class ViewHolder {
		TextView song;
		TextView singer;
		ImageView download;
	}
}
