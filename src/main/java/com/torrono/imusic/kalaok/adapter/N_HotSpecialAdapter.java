package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.MainFragment;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

/**
 * Hot specials below the banner. The banner shows the first special, so rows start at the second
 * one, two specials per row (upper and lower cell). Each picture is tagged with its special and
 * clicks go to the fragment, which opens it.
 */
public class N_HotSpecialAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<HomeSubjectInfo> mSpecialList;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private View.OnClickListener mListener;

	/**
	 * fragment gives the context and receives the clicks; callBack receives pictures not cached.
	 */
	public N_HotSpecialAdapter(MainFragment fragment, ArrayList<HomeSubjectInfo> list, AsyncLoadImage load,
			AsyncLoadImage.CallBack callBack)
	{
		mInflater = LayoutInflater.from(fragment.getActivity());
		mListener = fragment;
		mLoad = load;
		mCallBack = callBack;
		mSpecialList = list == null ? new ArrayList<HomeSubjectInfo>() : list;
	}

	public void setData(ArrayList<HomeSubjectInfo> list)
	{
		mSpecialList = list == null ? new ArrayList<HomeSubjectInfo>() : list;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<HomeSubjectInfo> list)
	{
		if (list != null)
		{
			mSpecialList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * The special's index in the whole list (0 for the banner's), or -1 when absent.
	 */
	public int getIndex(HomeSubjectInfo info)
	{
		return mSpecialList.indexOf(info);
	}

	@Override
	public int getCount()
	{
		// Specials 1..n-1, two per row, rounded up: 6 specials give 3 rows.
		return mSpecialList.size() / 2;
	}

	/**
	 * The upper special of the row, or null past the end.
	 */
	@Override
	public HomeSubjectInfo getItem(int position)
	{
		int index = position * 2 + 1;
		return index >= mSpecialList.size() ? null : mSpecialList.get(index);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.n_special_item, null);
			holder = new ViewHolder();
			holder.cells = new View[] { convertView.findViewById(R.id.layout_middle_up),
					convertView.findViewById(R.id.layout_middle_down) };
			holder.pictures = new ImageView[] { (ImageView) convertView.findViewById(R.id.iv_middle_up),
					(ImageView) convertView.findViewById(R.id.iv_middle_down) };
			holder.types = new ImageView[] { (ImageView) convertView.findViewById(R.id.iv_middle_up_tag),
					(ImageView) convertView.findViewById(R.id.iv_middle_down_tag) };
			holder.names = new TextView[] { (TextView) convertView.findViewById(R.id.tv_middle_up),
					(TextView) convertView.findViewById(R.id.tv_middle_down) };
			holder.pictures[0].setOnClickListener(mListener);
			holder.pictures[1].setOnClickListener(mListener);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		for (int i = 0; i < 2; i++)
		{
			int index = position * 2 + 1 + i;
			if (index < mSpecialList.size())
			{
				holder.cells[i].setVisibility(View.VISIBLE);
				bindCell(holder, i, mSpecialList.get(index));
			} else
			{
				holder.cells[i].setVisibility(View.INVISIBLE);
				holder.pictures[i].setTag(null);
			}
		}
		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void bindCell(ViewHolder holder, int cell, HomeSubjectInfo info)
	{
		ImageView type = holder.types[cell];
		// MV and works specials carry a mark; other types show none.
		if ("mv".equalsIgnoreCase(info.m_special_type))
		{
			type.setVisibility(View.VISIBLE);
			type.setBackgroundResource(R.drawable.n_tag_mv);
		} else if ("work".equalsIgnoreCase(info.m_special_type))
		{
			type.setVisibility(View.VISIBLE);
			type.setBackgroundResource(R.drawable.n_tag_work);
		} else
		{
			type.setVisibility(View.GONE);
		}
		holder.names[cell].setText(info.m_special_name);

		ImageView picture = holder.pictures[cell];
		picture.setTag(info);
		picture.setBackgroundResource(R.drawable.home_listview_item_icon_s);
		Bitmap bitmap = mLoad.load(AppTools.getLV2Url(info.m_special_logo, 2), info, 0, 0, mCallBack);
		if (bitmap != null)
		{
			picture.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	static class ViewHolder
	{
		View[] cells;
		ImageView[] pictures;
		ImageView[] types;
		TextView[] names;
	}
}
