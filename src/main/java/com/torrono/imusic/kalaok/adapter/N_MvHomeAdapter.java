package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;

import java.util.ArrayList;

/**
 * MV home list: three MVs per row, each a cover with its name and singer. A tap on a cell goes to
 * the listener with the MV's list index as an Integer tag.
 */
public class N_MvHomeAdapter extends BaseAdapter
{
	private static final int COLUMNS = 3;

	private LayoutInflater mInflater;
	private ArrayList<SongMediaInfo> mMvList;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private View.OnClickListener mListener;
	private int mCoverWidth;
	private int mCoverHeight;
	/**
	 * Rows above the first data row (list headers); a row's root is tagged with the negated list
	 * index, that is -(position + mHeaderCount).
	 */
	private int mHeaderCount;
	private boolean mIsLoadImage = true;

	public N_MvHomeAdapter(Fragment fragment, ArrayList<SongMediaInfo> list, AsyncLoadImage load,
			AsyncLoadImage.CallBack callBack, View.OnClickListener listener)
	{
		mInflater = LayoutInflater.from(fragment.getActivity());
		mLoad = load;
		mCallBack = callBack;
		mListener = listener;
		DisplayMetrics dm = fragment.getResources().getDisplayMetrics();
		// Three covers share the width less 6 dp around each; 1080 px at density 3 gives 342 x 256.
		mCoverWidth = (int) (dm.widthPixels / COLUMNS - 12 * dm.density);
		mCoverHeight = mCoverWidth * 3 / 4;
		mMvList = list == null ? new ArrayList<SongMediaInfo>() : list;
	}

	/**
	 * The MVs shown, in order; the list passed to the player.
	 */
	public ArrayList<SongMediaInfo> getAllData()
	{
		return mMvList;
	}

	public void setData(ArrayList<SongMediaInfo> list)
	{
		mMvList = list == null ? new ArrayList<SongMediaInfo>() : list;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<SongMediaInfo> list)
	{
		if (list != null)
		{
			mMvList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clearData()
	{
		mMvList = new ArrayList<SongMediaInfo>();
		notifyDataSetChanged();
	}

	/**
	 * Off stops getView from requesting covers; the next data change turns it back on.
	 */
	public void setLoadImage(boolean isLoadImage)
	{
		mIsLoadImage = isLoadImage;
	}

	@Override
	public void notifyDataSetChanged()
	{
		mIsLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (mMvList.size() + COLUMNS - 1) / COLUMNS;
	}

	/**
	 * The first MV of the row, or null past the end.
	 */
	@Override
	public SongMediaInfo getItem(int position)
	{
		int index = position * COLUMNS;
		return index >= mMvList.size() ? null : mMvList.get(index);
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
			convertView = mInflater.inflate(R.layout.n_mv_home_item, null);
			holder = new ViewHolder();
			holder.cells = new View[] { convertView.findViewById(R.id.layout_item_one),
					convertView.findViewById(R.id.layout_item_two), convertView.findViewById(R.id.layout_item_three) };
			holder.covers = new ImageView[] { (ImageView) convertView.findViewById(R.id.iv_one_logo),
					(ImageView) convertView.findViewById(R.id.iv_two_logo),
					(ImageView) convertView.findViewById(R.id.iv_three_logo) };
			holder.names = new TextView[] { (TextView) convertView.findViewById(R.id.tv_one_songname),
					(TextView) convertView.findViewById(R.id.tv_two_songname),
					(TextView) convertView.findViewById(R.id.tv_three_songname) };
			holder.singers = new TextView[] { (TextView) convertView.findViewById(R.id.tv_one_singername),
					(TextView) convertView.findViewById(R.id.tv_two_singername),
					(TextView) convertView.findViewById(R.id.tv_three_singername) };
			for (int i = 0; i < COLUMNS; i++)
			{
				ViewGroup.LayoutParams lp = holder.covers[i].getLayoutParams();
				lp.width = mCoverWidth;
				lp.height = mCoverHeight;
				holder.covers[i].setLayoutParams(lp);
				holder.cells[i].setOnClickListener(mListener);
			}
			convertView.setTag(R.id.layout_item_one, holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag(R.id.layout_item_one);
		}
		if (parent instanceof ListView)
		{
			mHeaderCount = ((ListView) parent).getHeaderViewsCount();
		}
		convertView.setTag(Integer.valueOf(-(position + mHeaderCount)));

		for (int i = 0; i < COLUMNS; i++)
		{
			int index = position * COLUMNS + i;
			if (index < mMvList.size())
			{
				SongMediaInfo info = mMvList.get(index);
				holder.cells[i].setVisibility(View.VISIBLE);
				holder.cells[i].setTag(Integer.valueOf(index));
				holder.names[i].setText(info.m_media_name);
				holder.singers[i].setText(info.m_singer_name);
				// The cover is found by the MV when its bitmap arrives; until then it is blank.
				holder.covers[i].setTag(info);
				holder.covers[i].setImageBitmap(null);
				if (mIsLoadImage)
				{
					loadCover(holder.covers[i], info);
				}
			} else
			{
				// A short last row keeps its layout with the empty cells hidden.
				holder.cells[i].setVisibility(View.INVISIBLE);
				holder.cells[i].setTag(null);
				holder.covers[i].setTag(null);
			}
		}
		return convertView;
	}

	/**
	 * Loads the covers of the row at list index listIndex, whose root view is v; for rows drawn
	 * while loading was off.
	 */
	public void fillImageData(View v, int listIndex)
	{
		int position = listIndex - mHeaderCount;
		if (position < 0 || position >= getCount())
		{
			return;
		}
		ViewHolder holder = (ViewHolder) v.getTag(R.id.layout_item_one);
		if (holder == null)
		{
			return;
		}
		for (int i = 0; i < COLUMNS; i++)
		{
			int index = position * COLUMNS + i;
			if (index < mMvList.size())
			{
				loadCover(holder.covers[i], mMvList.get(index));
			}
		}
	}

	/**
	 * A cached cover is shown at once with rounded corners; otherwise it comes through the
	 * callback.
	 */
	private void loadCover(ImageView cover, SongMediaInfo info)
	{
		Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_song_thumb_url, 1), info, 0, 0, mCallBack);
		if (bitmap != null)
		{
			cover.setImageBitmap(CommonTools.toRoundCorner(bitmap, 10));
		}
	}

	static class ViewHolder
	{
		View[] cells;
		ImageView[] covers;
		TextView[] names;
		TextView[] singers;
	}
}
