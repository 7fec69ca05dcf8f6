package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

/**
 * MVs of a search or a singer, with thumbnail, name and singer; it loads the thumbnails itself.
 */
public class MvSearchAdapter extends BaseAdapter implements AsyncLoadImage.CallBack {

	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private ArrayList<SongMediaInfo> mListData;
	private AdapterView<?> mParent;

	public MvSearchAdapter(Context context, ArrayList<SongMediaInfo> list) {
		mInflater = LayoutInflater.from(context);
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(context);
		mListData = (list == null) ? new ArrayList<SongMediaInfo>() : list;
	}

	/**
	 * Appends a page to the list (the caller's first list, kept by reference).
	 */
	public void addList(ArrayList<SongMediaInfo> list) {
		if (list != null) {
			mListData.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * The live list of every MV loaded so far.
	 */
	public ArrayList<SongMediaInfo> getAllData() {
		return mListData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public SongMediaInfo getItem(int position) {
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent instanceof AdapterView) {
			mParent = (AdapterView<?>) parent;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_mv_search_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_songname);
			holder.singer = (TextView) convertView.findViewById(R.id.tv_singer_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SongMediaInfo info = mListData.get(position);
		holder.name.setText(info.m_media_name);
		holder.singer.setText(info.m_singer_name);
		// The MV is the load tag, so onLoaded finds this row's thumbnail by it.
		holder.thumb.setTag(info);
		holder.thumb.setImageResource(R.drawable.n_mv_item_bg);
		Bitmap bitmap = mLoad.load(info.m_song_thumb_url, info, 0, 0, this);
		if (bitmap != null) {
			holder.thumb.setImageBitmap(bitmap);
		}
		return convertView;
	}

	/**
	 * Shows a loaded thumbnail if its row is still on screen.
	 */
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap != null && tag != null && mParent != null) {
			View view = mParent.findViewWithTag(tag);
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
	}

	private static class ViewHolder {
		ImageView thumb;
		TextView name;
		TextView singer;
	}
}
