/*
 * Backs a notification list in which position 0 is always one fixed header row holding a button,
 * and positions 1 to n show list entries 0 to n-1. The header is inflated once in the constructor,
 * and its button sends clicks to the listener passed in. Each notification row shows a title, the
 * content and a time string built from the entry's timestamp and the service's current time. The
 * data methods replace, extend, shorten or empty the backing list, then refresh the view.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class N_NotifyAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ArrayList<NotifyUnit> mNotifyList;
	Context mContext;
	View.OnClickListener mListener;
	LinearLayout mItem;
	int mItemHeight;

	public N_NotifyAdapter(Context context, ArrayList<NotifyUnit> notifyList, View.OnClickListener listener)
	{
		mContext = context;
		mListener = listener;
		mInflater = LayoutInflater.from(context);
		initData(notifyList);
		// Runs after mListener is assigned, so the header button gets the caller's listener.
		initFirstItem();
	}

	private void initData(ArrayList<NotifyUnit> notifyList)
	{
		if (notifyList == null) {
			mNotifyList = new ArrayList<NotifyUnit>();
		} else {
			mNotifyList = notifyList;
		}
	}

	public void setData(ArrayList<NotifyUnit> notifyList)
	{
		// A null argument is ignored and the current list is kept. The given list is held by
		// reference, so later changes the caller makes to it show up here.
		if (notifyList != null) {
			this.mNotifyList = notifyList;
			this.notifyDataSetChanged();
		}
	}

	public void addData(ArrayList<NotifyUnit> notifyList)
	{
		if (notifyList != null) {
			mNotifyList.addAll(notifyList);
			this.notifyDataSetChanged();
		}
	}

	public void removeOneData(int position)
	{
		// Positions count the header, so entry position-1 is removed: position 3 removes index 2.
		// Position size+1 and beyond fail the check and are ignored.
		if (position - 1 < mNotifyList.size()) {
			mNotifyList.remove(position - 1);
			this.notifyDataSetChanged();
		}
	}

	public void clearData()
	{
		mNotifyList = new ArrayList<NotifyUnit>();
		this.notifyDataSetChanged();
	}

	protected void initFirstItem()
	{
		mItem = (LinearLayout) mInflater.inflate(R.layout.n_first_item, null);
		TextView click = (TextView) mItem.findViewById(R.id.tv_item_btn);
		click.setText("清除列表");
		click.setOnClickListener(mListener);
		// A null tag marks the header, and getView inflates a fresh row for any recycled view
		// whose tag is null.
		mItem.setTag(null);
		mItemHeight = mItem.getHeight();
	}

	public int getItemHeight()
	{
		return mItemHeight;
	}

	@Override
	public int getCount() {
		// The extra one is the header, so an empty list still yields a count of 1.
		return mNotifyList.size() + 1;
	}

	@Override
	public NotifyUnit getItem(int position) {
		// Null for the header and for any position past the list. With 2 entries, positions 1 and
		// 2 give indexes 0 and 1, and position 3 gives null.
		return (position > mNotifyList.size() || position == 0) ? null : mNotifyList
			.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (position == 0) {
			view = mItem;
		} else {
			NotifyUnit unit = getItem(position);

			if (unit != null) {
				// A recycled view with a null tag, such as the header, is not filled with
				// notification text; a new row is inflated instead.
				if (convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(R.layout.n_notify_item, null);
				}
				long serviceTime = Home.getServiceCurTime();
				CommonUI.setTextViewString(convertView, R.id.tv_type, unit.m_title);
				CommonUI.setTextViewString(convertView, R.id.tv_message, unit.m_content);
				CommonUI.setTextViewString(convertView, R.id.tv_time,
					CommonTools.dateFormat(unit.m_timestamp, null, serviceTime));

				view = convertView;
			}
		}

		// Stays null when getItem returns null.
		return view;
	}
}
