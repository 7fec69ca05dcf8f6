package com.torrono.imusic.kalaok.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter of a user's space. The rows depend on the tab chosen there, so the count and the
 * row views come from the ZoneAdapterHelp the space supplies.
 */
public class N_ZoneAdapter extends BaseAdapter
{
	/**
	 * Supplies the rows of the current tab.
	 */
	public interface ZoneAdapterHelp
	{
		int getCount();

		/**
		 * Builds or refills the row at position; convertView may be a recycled row of another tab.
		 */
		View getView(int position, View convertView);
	}

	private ZoneAdapterHelp mHelp;

	public N_ZoneAdapter(ZoneAdapterHelp help)
	{
		mHelp = help;
	}

	@Override
	public int getCount()
	{
		return mHelp.getCount();
	}

	/**
	 * Rows are drawn from the space's own data, so the adapter holds no items; the position is
	 * returned.
	 */
	@Override
	public Object getItem(int position)
	{
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return mHelp.getView(position, convertView);
	}
}
