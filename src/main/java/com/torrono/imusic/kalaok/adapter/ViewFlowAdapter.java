/*
 * Supplies image views for an endless, looping flow of bitmaps held in a map and ordered by a key
 * list. setData swaps in the map and key list, and getView picks a key by wrapping the position
 * around the key count. Each view forwards clicks to HomeActivity and carries as its tag either
 * the shown key or Integer 0 when there is nothing to show.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.HomeActivity;
import com.torrono.imusic.kalaok.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Adapter supplying the images of the view flow.
 */
public class ViewFlowAdapter extends BaseAdapter {
	private ArrayList<String> keyList = new ArrayList<String>();
	private HashMap<String, Bitmap> map;
	private HomeActivity mContext;

	public ViewFlowAdapter(HomeActivity context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A huge count lets the flow scroll without end, while getView wraps positions back onto
		// the real keys.
		return Integer.MAX_VALUE;
	}

	/**
	 * The map is always replaced, but the key list is replaced only when both arguments are
	 * non-null, so a null map can sit beside old keys.
	 */
	public void setData(HashMap<String, Bitmap> bitmaps, ArrayList<String> keys) {
		map = bitmaps;
		if (bitmaps != null && keys != null) {
			keyList = keys;
		}
	}

	private void initData(HashMap<String, Bitmap> bitmaps) {
		Iterator<String> i = bitmaps.keySet().iterator();
		while (i.hasNext()) {
			keyList.add(i.next());
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = null;
		if (convertView == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setId(82);
			iv.setOnClickListener(mContext);
			convertView = iv;
		}
		// Resets the tag and image first, so a recycled view never shows an earlier key or bitmap.
		convertView.setTag(Integer.valueOf(0));
		convertView.setBackgroundColor(Color.TRANSPARENT);
		((ImageView) convertView).setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

		// With no keys, a placeholder background is shown instead.
		if (keyList.size() == 0) {
			convertView.setBackgroundResource(R.drawable.home_push_test);
		} else {
			// Wraps the position onto the key list; for example, with 3 keys, position 7 shows key
			// index 1.
			String key = keyList.get(position % keyList.size());
			convertView.setTag(key);
			((ImageView) convertView).setImageBitmap(map.get(key));
		}
		return convertView;
	}
}
