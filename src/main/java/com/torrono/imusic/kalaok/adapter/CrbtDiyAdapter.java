package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.CrbtDiayUnit;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;

/**
 * Rows of the ringtone DIY page: my recordings (type 1), recommended songs (type 2) or saved
 * ringtones (type 3). Each row plays a preview and opens the cut screen; on type 3 it slides open
 * a menu (ring, ringback, delete). Every click goes to the given listener: the play button's tag
 * is the URL it plays, the other buttons' tag is the row's unit, and each row's tag is its
 * position.
 */
public class CrbtDiyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private View.OnClickListener mListener;
	private ArrayList<CrbtDiayUnit> mListData;
	private int mType;
	private String mCurUrl;
	private SlideView_02 mOpenedView;

	private SlideView_02.SlideListener mSlideListener = new SlideView_02.SlideListener() {

		@Override
		public void isOpen(Object view) {
			// Only one row stays open: opening one closes the one opened before.
			if (view instanceof SlideView_02) {
				if (mOpenedView != null && mOpenedView != view) {
					mOpenedView.openMenu(false);
				}
				mOpenedView = (SlideView_02) view;
			}
		}

		@Override
		public void isClose(Object view) {
			if (mOpenedView == view) {
				mOpenedView = null;
			}
		}
	};

	public CrbtDiyAdapter(Context context, int type, ArrayList<CrbtDiayUnit> list, View.OnClickListener listener) {
		mInflater = LayoutInflater.from(context);
		mType = type;
		mListener = listener;
		mListData = (list == null) ? new ArrayList<CrbtDiayUnit>() : list;
	}

	public void setType(int type) {
		mType = type;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<CrbtDiayUnit> list) {
		mListData = (list == null) ? new ArrayList<CrbtDiayUnit>() : list;
		notifyDataSetChanged();
	}

	public void clearData() {
		mListData = new ArrayList<CrbtDiayUnit>();
		mOpenedView = null;
		notifyDataSetChanged();
	}

	public void removeOneData(CrbtDiayUnit unit) {
		if (mListData.remove(unit)) {
			notifyDataSetChanged();
		}
	}

	/**
	 * The unit's index in the list, or -1.
	 */
	public int findPosition(CrbtDiayUnit unit) {
		return mListData.indexOf(unit);
	}

	/**
	 * The URL now playing, or null; its row shows the pause button.
	 */
	public void setCurUrl(String url) {
		mCurUrl = url;
	}

	/**
	 * The row whose slide menu is open, or null.
	 */
	public SlideView_02 getOpenedView() {
		return mOpenedView;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public CrbtDiayUnit getItem(int position) {
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideView_02 slideView;
		ViewHolder holder;
		if (convertView == null) {
			slideView = (SlideView_02) mInflater.inflate(R.layout.crbt_diy_item, null);
			slideView.setSlideListener(mSlideListener);
			holder = new ViewHolder();
			holder.control = (ImageView) slideView.findViewById(R.id.iv_control);
			holder.center = slideView.findViewById(R.id.layout_center);
			holder.song = (TextView) slideView.findViewById(R.id.tv_song_name);
			holder.singer = (TextView) slideView.findViewById(R.id.tv_singername);
			holder.right = (ImageView) slideView.findViewById(R.id.iv_right_1);
			holder.ring = slideView.findViewById(R.id.n_sideview_ring);
			holder.crbt = slideView.findViewById(R.id.n_sideview_crbt);
			holder.del = slideView.findViewById(R.id.n_sideview_del);
			holder.control.setOnClickListener(mListener);
			holder.center.setOnClickListener(mListener);
			holder.right.setOnClickListener(mListener);
			holder.ring.setOnClickListener(mListener);
			holder.crbt.setOnClickListener(mListener);
			holder.del.setOnClickListener(mListener);
			// The row's own tag is its position (looked up by the fragment), so the holder
			// goes under a key.
			slideView.setTag(R.id.n_sideview_item, holder);
		} else {
			slideView = (SlideView_02) convertView;
			holder = (ViewHolder) slideView.getTag(R.id.n_sideview_item);
		}
		// A recycled row may still be open for another unit.
		if (slideView == mOpenedView) {
			mOpenedView = null;
		}
		slideView.openMenuNow(false);
		slideView.isSlideView(mType == 3);
		slideView.setTag(position);

		CrbtDiayUnit unit = mListData.get(position);
		holder.song.setText(unit.getmSongname());
		holder.singer.setText(unit.getmSingername());

		String url = AppTools.isNull(unit.getmLocalPath()) ? unit.getmRemoteUrl() : unit.getmLocalPath();
		holder.control.setTag(url);
		holder.control.setBackgroundResource(url != null && url.equals(mCurUrl) ? R.drawable.n_crbt_pause_s : R.drawable.n_crbt_play_s);

		holder.right.setImageResource(mType == 3 ? R.drawable.n_room_item_more : R.drawable.crbt_diy_cut);
		holder.center.setTag(unit);
		holder.right.setTag(unit);
		holder.ring.setTag(unit);
		holder.crbt.setTag(unit);
		holder.del.setTag(unit);
		return slideView;
	}

	private static class ViewHolder {
		ImageView control;
		View center;
		TextView song;
		TextView singer;
		ImageView right;
		View ring;
		View crbt;
		View del;
	}
}
