/*
 * Fills a list with two kinds of row that ListView recycles separately. getItemViewType gives the
 * star layout only to position 0, and only while isNewStar is true, so a reused view always
 * matches its row. Each inflated row stores its layout's own top padding under the
 * daily_star_layout key. getView adds mHeadHeight to that stored padding for position 0 only, so
 * the extra space never piles up as views are reused. setDailyStarInfo only swaps the data, and
 * avatars are fetched through the shared AsyncLoadImage with each works as the key.
 */
package com.torrono.imusic.kalaok.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.PopularizeMainAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.DailyStarInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Works of the daily star page, one per row. On the daily tab (isNewStar) the first row is the
 * star of the day, drawn large with a play button; the other rows are plain works rows. Clicks on
 * the avatars and the play button go to the activity, which is also the image callback.
 */
public class DailyStarAdapter extends BaseAdapter {

	/**
	 * ListView sorts its recycled views by these values, so each must be below getViewTypeCount,
	 * which is 2.
	 */
	private static final int TYPE_STAR = 0;
	private static final int TYPE_WORKS = 1;

	/** True while the daily tab is shown, false for the history tab. */
	public boolean isNewStar = true;

	private PopularizeMainAct mAct;
	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private ArrayList<MainBoardInfo> mListData = new ArrayList<MainBoardInfo>();
	/**
	 * Extra top padding given to the first row only.
	 */
	private int mHeadHeight;
	private int mStarIconSize;

	/**
	 * headHeight pads the first row; the star's picture is a third of the screen width square.
	 */
	public DailyStarAdapter(PopularizeMainAct act, int headHeight, int screenWidth) {
		mAct = act;
		mInflater = LayoutInflater.from(act);
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(act);
		mHeadHeight = headHeight;
		// Integer division: a 1080 px wide screen gives a 360 px square picture.
		mStarIconSize = screenWidth / 3;
	}

	/**
	 * Shows the works of info's board; the caller refreshes the list.
	 */
	public void setDailyStarInfo(DailyStarInfo info) {
		// A null info or a null board_list shows no rows. Otherwise the board's own list is used
		// as it is.
		mListData = (info == null || info.board_list == null) ? new ArrayList<MainBoardInfo>() : info.board_list;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public MainBoardInfo getItem(int position) {
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Changing isNewStar changes the type of row 0. The list must be refreshed afterwards, or
		// an old view of the wrong kind could be reused for it.
		return (isNewStar && position == 0) ? TYPE_STAR : TYPE_WORKS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainBoardInfo info = mListData.get(position);
		if (getItemViewType(position) == TYPE_STAR) {
			convertView = getStarView(info, convertView);
		} else {
			convertView = getWorksView(info, convertView);
		}
		// This is the padding recorded at inflation, not the current one. Example: with layout
		// padding 10 and mHeadHeight 50, row 0 gets 60. The same view reused at row 5 gets 10, not
		// 60.
		Integer top = (Integer) convertView.getTag(R.id.daily_star_layout);
		convertView.setPadding(convertView.getPaddingLeft(), top + (position == 0 ? mHeadHeight : 0),
				convertView.getPaddingRight(), convertView.getPaddingBottom());
		return convertView;
	}

	private View getStarView(MainBoardInfo info, View convertView) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.n_dailystar_top, null);
			// The padding is recorded before getView first changes it.
			convertView.setTag(R.id.daily_star_layout, convertView.getPaddingTop());
			ImageView icon = (ImageView) convertView.findViewById(R.id.daily_star_user_icon);
			ViewGroup.LayoutParams lp = icon.getLayoutParams();
			// The size is set only when the picture has layout params and the screen width gave a
			// positive size.
			if (lp != null && mStarIconSize > 0) {
				lp.width = mStarIconSize;
				lp.height = mStarIconSize;
				icon.setLayoutParams(lp);
			}
			// Set once at inflation; the play button carries no tag, so the activity handles it
			// alone.
			convertView.findViewById(R.id.daily_star_layout_paly_music).setOnClickListener(mAct);
		}
		CommonUI.setTextViewString(convertView, R.id.daily_star_user_name, info.m_authorNickname);
		CommonUI.setTextViewString(convertView, R.id.daily_star_works_name, info.m_songname);
		CommonUI.setTextViewString(convertView, R.id.daily_star_upload_time, CommonTools.dataFormat(info.time_stamp));
		CommonUI.setTextViewString(convertView, R.id.daily_star_listened_times, info.m_listenCount + "");
		CommonUI.setTextViewString(convertView, R.id.daily_star_flowers, info.m_flowerCount + "");
		ImageView sex = (ImageView) convertView.findViewById(R.id.daily_star_user_sex);
		// Any sex not starting with "m", including null, gets the female icon.
		sex.setImageResource(isMale(info) ? R.drawable.new_sex_male : R.drawable.new_sex_female);

		// The works is the load tag; the activity's onLoaded shows this icon square, unrounded.
		ImageView icon = (ImageView) convertView.findViewById(R.id.daily_star_user_icon);
		icon.setTag(info);
		// The placeholder hides the picture of whoever this recycled view showed before.
		icon.setImageResource(R.drawable.home_listview_item_icon_s);
		// A bitmap returned here is shown at once. Otherwise the placeholder stays until the
		// activity's callback finds this icon by its tag.
		Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_authorLogo, 1), info, 0, 0, mAct);
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		}
		return convertView;
	}

	private View getWorksView(MainBoardInfo info, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.n_dailystar_listitem, null);
			// The padding is recorded at inflation, the same as in the star row.
			convertView.setTag(R.id.daily_star_layout, convertView.getPaddingTop());
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.n_user_icon);
			holder.works = (TextView) convertView.findViewById(R.id.n_works_name);
			holder.user = (TextView) convertView.findViewById(R.id.n_user_name);
			holder.time = (TextView) convertView.findViewById(R.id.n_upload_time);
			holder.listened = (TextView) convertView.findViewById(R.id.n_listened);
			holder.flowers = (TextView) convertView.findViewById(R.id.n_flowers);
			holder.mv = (ImageView) convertView.findViewById(R.id.tag_mv);
			// The listener is attached once. The tag set on each bind tells the activity which
			// works was tapped.
			holder.icon.setOnClickListener(mAct);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.works.setText(info.m_songname);
		holder.user.setText(info.m_authorNickname);
		holder.user.setCompoundDrawablesWithIntrinsicBounds(0, 0, isMale(info) ? R.drawable.new_sex_male : R.drawable.new_sex_female, 0);
		holder.time.setText(CommonTools.dataFormat(info.time_stamp));
		holder.listened.setText(info.m_listenCount + "");
		holder.flowers.setText(info.m_flowerCount + "");
		// INVISIBLE rather than GONE keeps the row's layout the same whether or not the works is a
		// video.
		holder.mv.setVisibility(info.m_isVideo == 1 ? View.VISIBLE : View.INVISIBLE);

		// The works is both the load tag and what the activity reads on an avatar click.
		holder.icon.setTag(info);
		// Clears the avatar left by the last use of this view until the new one loads.
		holder.icon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_authorLogo, 2), info, 0, 0, mAct);
		if (bitmap != null) {
			holder.icon.setImageDrawable(new CircleDrawable(bitmap, mAct.getResources().getDimension(R.dimen.small)));
		}
		return convertView;
	}

	private static boolean isMale(MainBoardInfo info) {
		// Null-safe and case-insensitive: "M", "male" and "m" all count as male.
		return info.m_authorSex != null && info.m_authorSex.toLowerCase().startsWith("m");
	}

	private static class ViewHolder {
		ImageView icon;
		TextView works;
		TextView user;
		TextView time;
		TextView listened;
		TextView flowers;
		ImageView mv;
	}
}
