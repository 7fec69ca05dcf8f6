/*
 * Binds a list of activity zones to rows that show each zone's name and logo, loading the logos
 * through the shared AsyncLoadImage instance. getView puts up a placeholder and asks the loader
 * for the logo, with the zone object as tag. If a bitmap comes back at once, getView sets it
 * directly. Otherwise the adapter's own onLoaded receives the logo later and finds the row's
 * ImageView by that tag, inside the AdapterView that getView recorded in mParent.
 */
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
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

/**
 * Zones of a find-the-voice activity, with name and logo; it loads the logos itself.
 */
public class FindSoundZoonAdapter extends BaseAdapter implements AsyncLoadImage.CallBack {

	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private ArrayList<PopularizeActZoonInfo> mListData;
	/**
	 * Set by getView, so it stays null until the first row is drawn; while null, onLoaded drops
	 * every arriving logo.
	 */
	private AdapterView<?> mParent;

	public FindSoundZoonAdapter(Context context, ArrayList<PopularizeActZoonInfo> list) {
		mInflater = LayoutInflater.from(context);
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(context);
		// A null list becomes an empty one. A given list is kept by reference, so the caller's
		// changes show after notifyDataSetChanged.
		mListData = (list == null) ? new ArrayList<PopularizeActZoonInfo>() : list;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public PopularizeActZoonInfo getItem(int position) {
		// Out-of-range positions give null instead of throwing.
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
			convertView = mInflater.inflate(R.layout.find_sound_zoon_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.find_sound_zoon_name);
			holder.logo = (ImageView) convertView.findViewById(R.id.find_sound_zoon_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PopularizeActZoonInfo info = mListData.get(position);
		holder.name.setText(info.zone_name);
		// The zone is the load tag, so onLoaded finds this row's logo by it.
		holder.logo.setTag(info);
		// Reset to the placeholder first, so a recycled row never keeps the previous zone's logo
		// while this one loads.
		holder.logo.setImageResource(R.drawable.home_listview_item_icon_s);
		Bitmap bitmap = mLoad.load(info.zone_logo, info, 0, 0, this);
		if (bitmap != null) {
			holder.logo.setImageBitmap(bitmap);
		}
		return convertView;
	}

	/**
	 * Shows a loaded logo if its row is still on screen.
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
		TextView name;
		ImageView logo;
	}
}
