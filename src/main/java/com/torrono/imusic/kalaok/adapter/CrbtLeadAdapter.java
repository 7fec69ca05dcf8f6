/*
 * Binds a list of RecordListStorageUnit to rows built from a layout the caller names. Each
 * recycled row keeps a holder with its two text views, so findViewById runs only when a row is
 * first inflated. The given layout must contain tv_crbt_lead_item_workname and
 * tv_crbt_lead_item_tamp, because getView uses both views directly.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.util.CommonTools;

import java.util.ArrayList;

/**
 * Local recordings to pick one from for a ringtone: song name and recording time, in the row
 * layout the caller names.
 */
public class CrbtLeadAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int mLayoutId;
	private ArrayList<RecordListStorageUnit> mListData;

	public CrbtLeadAdapter(Context context, int layoutId, ArrayList<RecordListStorageUnit> list) {
		mInflater = LayoutInflater.from(context);
		mLayoutId = layoutId;
		// A null list becomes an empty one, so getCount and getView never see null. The list is
		// kept by reference, so the caller's later changes show once the list is refreshed.
		mListData = (list == null) ? new ArrayList<RecordListStorageUnit>() : list;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public RecordListStorageUnit getItem(int position) {
		// An out-of-range position gives null instead of throwing.
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the ListView has none to reuse. Its holder rides in the
		// view's tag for later binds.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_crbt_lead_item_workname);
			holder.stamp = (TextView) convertView.findViewById(R.id.tv_crbt_lead_item_tamp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecordListStorageUnit record = mListData.get(position);
		holder.name.setText(record.m_song_name);
		// The stored time stamp is shown through CommonTools.dateFormat, not as raw text.
		holder.stamp.setText(CommonTools.dateFormat(record.m_time_stamp));
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView stamp;
	}
}
