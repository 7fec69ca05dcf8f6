package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.FragmentHome;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * Home list adapter. Works are laid out in tiles, rows alternating two big tiles and three small
 * ones (five works per pair of rows). The first row is padded by the pinned head's height so it
 * starts below the head.
 */
public class PinnedHeaderNewAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderHelper,
		AbsListView.OnScrollListener, View.OnClickListener
{
	private FragmentHome mFragment;
	private LayoutInflater mInflater;
	private ArrayList<MainBoardInfo> mBoardList;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private int mHeadHeight;
	private int mGap;
	private int mTwoWidth;
	private int mThreeWidth;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Off while the list scrolls; rows shown then get their pictures when scrolling stops.
	 */
	private boolean mIsLoadImage = true;

	public PinnedHeaderNewAdapter(FragmentHome fragment, ArrayList<MainBoardInfo> list, AsyncLoadImage.CallBack callBack)
	{
		mFragment = fragment;
		mInflater = LayoutInflater.from(fragment.getActivity());
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(fragment.getActivity());
		mCallBack = callBack;
		int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
		// A gap of 1/96 of the width; e.g. 720 px gives gap 7, big tiles 349 and small tiles 230.
		mGap = screenWidth / 96;
		mTwoWidth = (screenWidth - mGap * 3) / 2;
		mThreeWidth = (screenWidth - mGap * 4) / 3;
		changeBoardList(list);
	}

	/**
	 * A null list becomes empty. The caller's list is kept by reference and the rows are redrawn.
	 */
	public void changeBoardList(ArrayList<MainBoardInfo> list)
	{
		if (list == null)
		{
			mBoardList = new ArrayList<MainBoardInfo>();
		} else
		{
			mBoardList = list;
		}
		notifyDataSetChanged();
	}

	/**
	 * The height of the pinned head, added to the first row's top padding.
	 */
	public void setHeadHeight(int height)
	{
		mHeadHeight = height;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged()
	{
		mIsLoadImage = true;
		super.notifyDataSetChanged();
	}

	/**
	 * Even rows hold two works and odd rows three: row r starts at work (r / 2) * 5, plus 2 for odd
	 * rows.
	 */
	private int getRowStart(int row)
	{
		return (row / 2) * 5 + (row % 2 == 0 ? 0 : 2);
	}

	private int getRowSize(int row)
	{
		return row % 2 == 0 ? 2 : 3;
	}

	@Override
	public int getCount()
	{
		// For example 7 works: 5 fill two rows, the other 2 make a third, so 3 rows.
		int size = mBoardList.size();
		int rest = size % 5;
		return (size / 5) * 2 + (rest == 0 ? 0 : (rest <= 2 ? 1 : 2));
	}

	/**
	 * The first work of the row, or null past the end.
	 */
	@Override
	public MainBoardInfo getItem(int position)
	{
		int index = getRowStart(position);
		return (position < 0 || index >= mBoardList.size()) ? null : mBoardList.get(index);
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
			convertView = mInflater.inflate(R.layout.act_home_list_item, null);
			holder = new ViewHolder();
			holder.paddingTop = convertView.getPaddingTop();
			holder.layoutTwo = (LinearLayout) convertView.findViewById(R.id.layout_two);
			holder.layoutThree = (LinearLayout) convertView.findViewById(R.id.layout_three);
			holder.frames = new FrameLayout[] { (FrameLayout) convertView.findViewById(R.id.frame_two_left),
					(FrameLayout) convertView.findViewById(R.id.frame_two_right),
					(FrameLayout) convertView.findViewById(R.id.frame_three_left),
					(FrameLayout) convertView.findViewById(R.id.frame_three_middle),
					(FrameLayout) convertView.findViewById(R.id.frame_three_right) };
			holder.images = new ImageView[] { (ImageView) convertView.findViewById(R.id.iv_two_01),
					(ImageView) convertView.findViewById(R.id.iv_two_02),
					(ImageView) convertView.findViewById(R.id.iv_three_01),
					(ImageView) convertView.findViewById(R.id.iv_three_02),
					(ImageView) convertView.findViewById(R.id.iv_three_03) };
			holder.types = new ImageView[] { (ImageView) convertView.findViewById(R.id.iv_two_left_type),
					(ImageView) convertView.findViewById(R.id.iv_two_right_type),
					(ImageView) convertView.findViewById(R.id.iv_three_left_type),
					(ImageView) convertView.findViewById(R.id.iv_three_middle_type),
					(ImageView) convertView.findViewById(R.id.iv_three_right_type) };
			holder.songs = new TextView[] { (TextView) convertView.findViewById(R.id.tv_two_left_01),
					(TextView) convertView.findViewById(R.id.tv_two_right_01),
					(TextView) convertView.findViewById(R.id.tv_three_left_01),
					(TextView) convertView.findViewById(R.id.tv_three_middle_01),
					(TextView) convertView.findViewById(R.id.tv_three_right_01) };
			holder.names = new TextView[] { (TextView) convertView.findViewById(R.id.tv_two_left_02),
					(TextView) convertView.findViewById(R.id.tv_two_right_02),
					(TextView) convertView.findViewById(R.id.tv_three_left_02),
					(TextView) convertView.findViewById(R.id.tv_three_middle_02),
					(TextView) convertView.findViewById(R.id.tv_three_right_02) };
			// Tiles are square: two per row take half the width, three a third, less the gaps.
			for (int i = 0; i < holder.frames.length; i++)
			{
				int side = i < 2 ? mTwoWidth : mThreeWidth;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
				lp.leftMargin = mGap;
				holder.frames[i].setLayoutParams(lp);
			}
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		boolean isTwo = getRowSize(position) == 2;
		holder.layoutTwo.setVisibility(isTwo ? View.VISIBLE : View.GONE);
		holder.layoutThree.setVisibility(isTwo ? View.GONE : View.VISIBLE);
		int first = isTwo ? 0 : 2;
		int start = getRowStart(position);
		for (int i = 0; i < getRowSize(position); i++)
		{
			int index = start + i;
			bindTile(holder, first + i, index < mBoardList.size() ? mBoardList.get(index) : null);
		}

		// Only the first row makes room for the head; recycled rows get their own padding back.
		convertView.setPadding(convertView.getPaddingLeft(), holder.paddingTop + (position == 0 ? mHeadHeight : 0),
				convertView.getPaddingRight(), convertView.getPaddingBottom());
		return convertView;
	}

	/**
	 * The frame's tag is the work: FragmentHome finds the frame by it when the picture arrives and
	 * shows its children 1 (picture) and 2 (type mark).
	 */
	private void bindTile(ViewHolder holder, int slot, MainBoardInfo info)
	{
		FrameLayout frame = holder.frames[slot];
		if (info == null)
		{
			// A short last row leaves its remaining tiles empty.
			frame.setTag(null);
			frame.setOnClickListener(null);
			frame.setVisibility(View.INVISIBLE);
			return;
		}
		frame.setVisibility(View.VISIBLE);
		frame.setTag(info);
		frame.setOnClickListener(this);

		holder.types[slot].setImageResource(info.m_isVideo == 1 ? R.drawable.n_tag_mv : R.drawable.n_tag_work);
		holder.songs[slot].setText(info.m_songname);
		TextView name = holder.names[slot];
		name.setText(info.m_authorNickname);
		name.setCompoundDrawablesWithIntrinsicBounds(0, 0, getSexIcon(info.m_authorSex), 0);

		// The picture and mark stay hidden over the placeholder until the bitmap is there.
		ImageView image = holder.images[slot];
		image.setVisibility(View.INVISIBLE);
		holder.types[slot].setVisibility(View.INVISIBLE);
		if (mIsLoadImage)
		{
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_authorLogo, 1), info, 0, 0, mCallBack);
			if (bitmap != null)
			{
				showImage(frame, bitmap);
			}
		}
	}

	/**
	 * "m..." gives the boy icon and "f..." the girl icon, ignoring case; anything else none.
	 */
	private int getSexIcon(String sex)
	{
		if (sex != null)
		{
			sex = sex.toLowerCase();
			if (sex.startsWith("m"))
			{
				return R.drawable.home_boy;
			} else if (sex.startsWith("f"))
			{
				return R.drawable.home_girl;
			}
		}
		return 0;
	}

	private void showImage(FrameLayout frame, Bitmap bitmap)
	{
		ImageView image = (ImageView) frame.getChildAt(1);
		image.setImageBitmap(bitmap);
		image.setVisibility(View.VISIBLE);
		frame.getChildAt(2).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		if (tag instanceof MainBoardInfo)
		{
			MainBoardInfo info = (MainBoardInfo) tag;
			Bundle bundle = new Bundle();
			bundle.putString("key_user_id", info.m_authorId);
			bundle.putString("key_works_id", info.m_workId);
			bundle.putString("key_media_code", info.m_mediaCode);
			bundle.putString("key_works_media_url", info.m_worksUrl);
			Home.getInstance(mFragment.getActivity()).startWorksPlayActivity(mFragment.getActivity(), bundle);
		}
	}

	@Override
	public int getPinnedHeaderState(int position)
	{
		// The head moves with the first row and is not pinned once that row has left the screen.
		return position == 0 ? 2 : 0;
	}

	@Override
	public void configurePinnedHeader(HeadView headerView, int position)
	{
		// The head shows the banner only; it has no per-row content to update.
	}

	@Override
	public void onSizeChanged()
	{
		mIsLoadImage = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (view instanceof PinnedHeaderListView)
		{
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * Pictures are not requested while the list moves. When it stops, each tile still hidden in
	 * the visible rows asks for its picture; ones not cached arrive through the callback.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		mIsLoadImage = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			return;
		}
		ListView listView = mFragment.getListView();
		for (int row = mFirstVisibleItem; row < mFirstVisibleItem + mVisibleItemCount && row < getCount(); row++)
		{
			int start = getRowStart(row);
			for (int i = 0; i < getRowSize(row) && start + i < mBoardList.size(); i++)
			{
				MainBoardInfo info = mBoardList.get(start + i);
				View frame = listView.findViewWithTag(info);
				if (frame instanceof FrameLayout && ((FrameLayout) frame).getChildAt(1).getVisibility() != View.VISIBLE)
				{
					Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_authorLogo, 1), info, 0, 0, mCallBack);
					if (bitmap != null)
					{
						showImage((FrameLayout) frame, bitmap);
					}
				}
			}
		}
	}

	/**
	 * Slots 0 and 1 are the two-tile row, 2 to 4 the three-tile row.
	 */
	static class ViewHolder
	{
		int paddingTop;
		LinearLayout layoutTwo;
		LinearLayout layoutThree;
		FrameLayout[] frames;
		ImageView[] images;
		ImageView[] types;
		TextView[] songs;
		TextView[] names;
	}
}
