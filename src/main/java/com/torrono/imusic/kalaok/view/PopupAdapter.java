/*
 * Gives a list view one plain text row per entry of the popup's items, reading the popup's items
 * and context anew on every call instead of keeping its own copy. getView builds white, vertically
 * centred rows and reuses a recycled row when it is a TextView.
 */
package com.torrono.imusic.kalaok.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a ListPopupWindow: the popup's items, each shown as its text.
 */
class PopupAdapter extends BaseAdapter {

	private ListPopupWindow mPopup;

	PopupAdapter(ListPopupWindow popup) {
		mPopup = popup;
	}

	@Override
	public int getCount() {
		// A null item list counts as zero rows, so the popup shows nothing instead of failing.
		return mPopup.items == null ? 0 : mPopup.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list give null instead of throwing, and getView then shows an
		// empty row.
		return (position < 0 || position >= getCount()) ? null : mPopup.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		// Only a recycled TextView is reused; any other view is replaced with a new one.
		if (convertView instanceof TextView) {
			text = (TextView) convertView;
		} else {
			text = new TextView(mPopup.context);
			text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			// Ten density-independent pixels, so on a screen with density 2.0 this is 20 px on
			// each side.
			int pad = (int) (10 * mPopup.context.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextColor(Color.WHITE);
		}
		Object item = getItem(position);
		text.setText(item == null ? "" : item.toString());
		return text;
	}
}
