/*
 * Lists board entries for SubjectAct, showing each author's icon, song name, author nickname with
 * a gender icon, and listen count. Rows reuse views through a ViewHolder kept in the row's tag.
 * Icons load through the shared AsyncLoadImage, with the activity as the callback and the row
 * position as the key.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SubjectAct;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

public class SubjectWorksAdapter extends BaseAdapter {

	private ArrayList<MainBoardInfo> mListData;
	private SubjectAct mAct;
	private int mImgWidth;

	private AsyncLoadImage m_load;

	public SubjectWorksAdapter(SubjectAct act,
			ArrayList<MainBoardInfo> m_boardList, int width) {

		mAct = act;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(act);

		Bitmap bm = BitmapFactory.decodeResource(act.getResources(),
				R.drawable.zone_opus_photo);
		// Icon side length is the placeholder drawable's width minus width*8/480; for example,
		// width 480 takes off 8 pixels.
		mImgWidth = bm.getWidth() - width * 8 / 480;

		initData(m_boardList);
	}

	public void initData(ArrayList<MainBoardInfo> m_boardList) {
		if (m_boardList == null) {
			mListData = new ArrayList<MainBoardInfo>();
		}
		mListData = m_boardList;
	}

	@Override
	public int getCount() {
		// Guards against a null list so an empty adapter reports zero rows.
		return (mListData == null) ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Finding the views and sizing the square icon happen only when a row is first inflated;
		// recycled rows keep their size and their holder.
		if (null == convertView) {
			convertView = LayoutInflater.from(mAct).inflate(
					R.layout.act_subject_listview_item, null);
			holder = new ViewHolder();
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.subject_item_icon);
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) holder.userIcon
					.getLayoutParams();
			param.width = mImgWidth;
			param.height = mImgWidth;
			holder.songName = (TextView) convertView
					.findViewById(R.id.subject_item_song);
			holder.singer = (TextView) convertView
					.findViewById(R.id.subject_item_singer);
			holder.count = (TextView) convertView
					.findViewById(R.id.subject_item_times);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		MainBoardInfo info = mListData.get(position);

		// Tags the icon with its position, the same value passed to load as the request's key.
		holder.userIcon.setTag(position);
		// Asks for the size-2 variant of the author logo URL; a null result means it is still
		// loading, so the icon is cleared to transparent.
		Bitmap bmp = m_load.load(
				AppTools.getTagImageUrl(info.m_authorLogo, 2), position, 0, 0,
				mAct);

		if (bmp != null) {

			holder.userIcon.setImageBitmap(bmp);
		} else {
			holder.userIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		holder.songName.setText(info.m_songname);
		holder.singer.setText(info.m_authorNickname);
		// Clears any earlier gender icon before choosing one, since the row may be recycled.
		holder.singer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Any sex string starting with "m" gets the boy icon, and every other value gets the girl
		// icon.
		if (info.m_authorSex.startsWith("m")) {
			holder.singer.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.home_boy, 0);
		} else {
			holder.singer.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.home_girl, 0);
		}

		holder.count.setText(info.m_listenCount + "");

		return convertView;
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView userIcon;
		public TextView songName;
		public TextView singer;
		public TextView count;
	}
}
