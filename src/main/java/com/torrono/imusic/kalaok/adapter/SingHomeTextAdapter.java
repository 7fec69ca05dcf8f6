/*
 * Shows each TextAndCode as a one-line row with its m_name. Recycled rows keep their TextView as
 * the view tag, so getView only sets the text.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.TextAndCode;

import java.util.ArrayList;

/**
 * A plain text list of names (topics, singer kinds); each row is a TextAndCode.
 */
public class SingHomeTextAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<TextAndCode> mListData;

	public SingHomeTextAdapter(Context context, ArrayList<TextAndCode> list) {
		mInflater = LayoutInflater.from(context);
		// A null list becomes empty. The caller's list is kept by reference, and there is no
		// setter, so the caller must change that list and refresh the adapter.
		mListData = (list == null) ? new ArrayList<TextAndCode>() : list;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public TextAndCode getItem(int position) {
		// A position outside the list, such as a header row, gives null.
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_sing_spell_text_item, null);
			name = (TextView) convertView.findViewById(R.id.tv_spell_name);
			// The row has a single view to update, so the TextView itself is the tag instead of a
			// holder.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(mListData.get(position).m_name);
		return convertView;
	}
}
