/*
 * Renders N_WorksInfo entries with the ViewHolder pattern, each row showing a nickname, a
 * formatted upload time, a grade, listen and flower counts, an MV marker and a round author
 * avatar. The avatar is a square whose side comes from R.dimen.small, computed once in the
 * constructor. Avatar clicks go to the listener supplied by the caller, with the row's N_WorksInfo
 * as the tag. Bitmaps come from the AsyncLoadImage instance keyed by that N_WorksInfo, and a
 * transparent placeholder shows until one is available.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class N_WorksPlayAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<N_WorksInfo> mWorksList;
	private AsyncLoadImage m_load;
	private AsyncLoadImage.CallBack mCallBack;
	private android.view.View.OnClickListener mClickListener;
	/**
	 * Pixel size of R.dimen.small cut to an int, used as both the width and the height of every
	 * avatar.
	 */
	private int height;

	public N_WorksPlayAdapter(Context con,ArrayList<N_WorksInfo> list,AsyncLoadImage.CallBack back,View.OnClickListener listener) {
		mContext = con;
		mCallBack = back;
		mClickListener = listener;
		// The loader comes from AsyncLoadImage's static getter rather than from the caller.
		m_load = AsyncLoadImage.getAysncLoadImageInstance(mContext);
		initData(list);
		height = (int)con.getResources().getDimension(R.dimen.small);
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so a caller that changes data later
	 * must refresh the list itself.
	 */
	public void initData( ArrayList<N_WorksInfo> list){
		if(list == null){
			mWorksList = new ArrayList<N_WorksInfo>();
		}else{
			mWorksList = list;
		}
	}
	
	@Override
	public int getCount() {
		return mWorksList == null ? 0 : mWorksList.size();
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
		// Child lookups, the click listener and the avatar size are set up only when a row is
		// inflated; recycled rows reuse them through the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.n_music_play_listitem, null);
			holder = new ViewHolder();
			holder.mUerIcon = (ImageView) convertView
					.findViewById(R.id.n_musicp_item_icon);
			holder.mUerIcon.setOnClickListener(mClickListener);
			holder.mWorksName = (TextView) convertView
					.findViewById(R.id.n_musicp_item_wname);
			holder.mUploadTime = (TextView) convertView
					.findViewById(R.id.n_musicp_item_utime);
			holder.mLevel = (TextView) convertView
					.findViewById(R.id.n_musicp_item_level_01);
			holder.mListenCount = (TextView) convertView
					.findViewById(R.id.n_musicp_item_listener_01);
			holder.mFlowerCount = (TextView) convertView
					.findViewById(R.id.n_musicp_item_flower_01);
			holder.mTagMV = (ImageView)convertView.findViewById(R.id.tag_mv_02);
			
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mUerIcon.getLayoutParams();
			params.width = height;
			params.height = height;
			
			holder.mUerIcon.setLayoutParams(params);
			
			convertView.setBackgroundResource(R.drawable.n_menu_selector_w);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// No bounds check, so a position outside the list throws.
		N_WorksInfo info = mWorksList.get(position);
		if(info != null){
			// Hidden first so a recycled row does not keep the marker; it shows only when if_mv is
			// exactly 1.
			holder.mTagMV.setVisibility(View.INVISIBLE);
			if(info.if_mv == 1){
				holder.mTagMV.setVisibility(View.VISIBLE);
			}
			holder.mWorksName.setText(info.mNickname);
			holder.mUploadTime
					.setText(CommonTools.dataFormat(info.mTimeStamp));
			// Appending "" makes each value a String, so setText shows text instead of treating a
			// numeric field as a resource id.
			holder.mLevel.setText(info.mGradeName + "");

			holder.mListenCount.setText(info.mListenCount + "");
			holder.mFlowerCount.setText(info.mFlowerCount + "");

			Bitmap bitmap = m_load.load(
					AppTools.getTagImageUrl(info.mAuthorLogo, 2), info, 0, 0,
					mCallBack);
			// The click listener reads the clicked work from this tag.
			holder.mUerIcon.setTag(info);
			
			if (bitmap != null) {
				holder.mUerIcon.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
			} else {
				// Clears any bitmap left over from the row's previous use.
				holder.mUerIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}

		return convertView;
	}
	
	/**
	 * Caches a row's child views so getView does not call findViewById each time the row is
	 * reused.
	 */
	class ViewHolder{
		public ImageView mUerIcon;
		public TextView mWorksName;
		public TextView mUploadTime;
		public TextView mLevel;
		public TextView mListenCount;
		public TextView mFlowerCount;
		public ImageView mTagMV;
	}

}
