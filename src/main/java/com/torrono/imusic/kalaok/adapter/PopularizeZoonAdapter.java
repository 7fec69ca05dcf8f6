package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.PopularizeMainAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

/**
 * Zones of an activity, one banner row each: the zone name over its logo, which the activity's
 * onLoaded sets as the row's background.
 */
public class PopularizeZoonAdapter extends BaseAdapter {

	private PopularizeMainAct mAct;
	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private ArrayList<PopularizeActZoonInfo> mListData;
	private int mItemHeight;

	/**
	 * Rows are a third of the screen width high, so the zone banners keep a 3:1 shape.
	 */
	public PopularizeZoonAdapter(PopularizeMainAct act, ArrayList<PopularizeActZoonInfo> list, int screenWidth) {
		mAct = act;
		mInflater = LayoutInflater.from(act);
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(act);
		mListData = (list == null) ? new ArrayList<PopularizeActZoonInfo>() : list;
		mItemHeight = screenWidth / 3;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public PopularizeActZoonInfo getItem(int position) {
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_popularize_zoon_item_01, null);
			text = (TextView) convertView.findViewById(R.id.popularize_zoon_item_text);
			if (mItemHeight > 0) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
			}
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		PopularizeActZoonInfo info = mListData.get(position);
		text.setText(info.zone_name);
		// The zone is the load tag: the activity's onLoaded finds this TextView by it.
		text.setTag(info);
		text.setBackgroundResource(R.drawable.home_listview_item_icon_s);
		Bitmap bitmap = mLoad.load(info.zone_logo, info, 0, 0, mAct);
		if (bitmap != null) {
			text.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		return convertView;
	}
}
