package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;

/**
 * Adapter of the side menu: ten fixed entries, each named by its icon's drawable id
 * (n_menu_1..n_menu_10), with unread badges on the trends and notification entries.
 */
public class MenuListViewAdapter extends BaseAdapter
{
	/**
	 * Drawable id of each entry, in menu order; the id also tells MainActivity which page to open.
	 */
	private static final int[] ICONS = { R.drawable.n_menu_1, R.drawable.n_menu_2, R.drawable.n_menu_3,
			R.drawable.n_menu_4, R.drawable.n_menu_5, R.drawable.n_menu_6, R.drawable.n_menu_7, R.drawable.n_menu_8,
			R.drawable.n_menu_9, R.drawable.n_menu_10 };

	/**
	 * Icon shown while an entry is the current page.
	 */
	private static final int[] SELECTED_ICONS = { R.drawable.n_menu_1_02, R.drawable.n_menu_2_02,
			R.drawable.n_menu_3_02, R.drawable.n_menu_4_02, R.drawable.n_menu_5_02, R.drawable.n_menu_6_02,
			R.drawable.n_menu_7_02, R.drawable.n_menu_8_02, R.drawable.n_menu_9_02, R.drawable.n_menu_10_02 };

	private static final int[] NAMES = { R.string.menu_1, R.string.menu_2, R.string.menu_3, R.string.menu_4,
			R.string.menu_5, R.string.menu_6, R.string.menu_7, R.string.menu_8, R.string.menu_9, R.string.menu_10 };

	/**
	 * Unread counts: [0] belongs to the trends entry (n_menu_6), [1] to the notification entry
	 * (n_menu_8). A count above 0 shows a badge; callers refresh with notifyDataSetChanged.
	 */
	public int[] mWarn = new int[2];

	private LayoutInflater mInflater;
	private int mItemHeight;
	private int mResTag = R.drawable.n_menu_1;

	/**
	 * itemHeight is the fixed pixel height of every entry.
	 */
	public MenuListViewAdapter(Context context, int itemHeight)
	{
		mInflater = LayoutInflater.from(context);
		mItemHeight = itemHeight;
	}

	/**
	 * Marks the entry whose drawable id is resTag as the current page and redraws the menu.
	 */
	public void setResTag(int resTag)
	{
		mResTag = resTag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return ICONS.length;
	}

	@Override
	public Object getItem(int position)
	{
		return Integer.valueOf(ICONS[position]);
	}

	@Override
	public long getItemId(int position)
	{
		return ICONS[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.n_menu_listview_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.menu_item_name);
			holder.warn = (TextView) convertView.findViewById(R.id.menu_warn);
			holder.go = (ImageView) convertView.findViewById(R.id.menu_go);
			// The tag is read back by MainActivity's item click to learn the entry's id.
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iconID = ICONS[position];
		boolean selected = holder.iconID == mResTag;
		holder.icon.setImageResource(selected ? SELECTED_ICONS[position] : ICONS[position]);
		holder.name.setText(NAMES[position]);
		convertView.setBackgroundResource(selected ? R.drawable.n_menu_item_bg : R.drawable.n_menu_selector);
		holder.go.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

		int warn = 0;
		if (holder.iconID == R.drawable.n_menu_6)
		{
			warn = mWarn[0];
		} else if (holder.iconID == R.drawable.n_menu_8)
		{
			warn = mWarn[1];
		}
		if (warn > 0)
		{
			// Counts above 99 are shortened so the badge keeps its size.
			holder.warn.setText(warn > 99 ? "99+" : String.valueOf(warn));
			holder.warn.setVisibility(View.VISIBLE);
		} else
		{
			holder.warn.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Views of one entry; iconID is the entry's drawable id.
	 */
	public static class ViewHolder
	{
		public int iconID;
		ImageView icon;
		TextView name;
		TextView warn;
		ImageView go;
	}
}
