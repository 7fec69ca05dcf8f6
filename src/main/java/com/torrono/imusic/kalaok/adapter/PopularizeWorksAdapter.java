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
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Works of an activity zone, one row each, with the author's avatar and the vote button; the
 * activity is the image callback and gets the vote clicks, whose tag is the row's ViewHolder.
 */
public class PopularizeWorksAdapter extends BaseAdapter {

	private PopularizeMainAct mAct;
	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private ArrayList<PopularizeWorksInfo> mListData;
	private int mHeadHeight;
	private boolean mIsPollAble;
	private boolean mIsRankBoard;

	public PopularizeWorksAdapter(PopularizeMainAct act, ArrayList<PopularizeWorksInfo> list) {
		mAct = act;
		mInflater = LayoutInflater.from(act);
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(act);
		setData(list);
	}

	/**
	 * Keeps the list by reference; null empties the adapter.
	 */
	public void setData(ArrayList<PopularizeWorksInfo> list) {
		mListData = (list == null) ? new ArrayList<PopularizeWorksInfo>() : list;
		notifyDataSetChanged();
	}

	/**
	 * The first row is padded by this height, so it starts below the head view laid over the
	 * list.
	 */
	public void setHeadHeight(int height) {
		mHeadHeight = height;
		notifyDataSetChanged();
	}

	/**
	 * ifAllowVote 0 shows the vote button (the server's flags use 0 for allowed); a board order
	 * type of "1" marks a ranking, whose rows show their place.
	 */
	public void setIsPollAble(int ifAllowVote, String boardOrderType) {
		mIsPollAble = (ifAllowVote == 0);
		mIsRankBoard = "1".equals(boardOrderType == null ? null : boardOrderType.trim());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	/**
	 * Positions outside the list (a header or footer row) give null.
	 */
	@Override
	public Object getItem(int position) {
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_popularize_listview_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.home_search_item_icon);
			holder.tv_works = (TextView) convertView.findViewById(R.id.home_search_item_text_01);
			holder.tv_author = (TextView) convertView.findViewById(R.id.home_search_item_text_02);
			holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
			holder.iv_mv = (ImageView) convertView.findViewById(R.id.tag_mv_05);
			holder.btn_poll = convertView.findViewById(R.id.popularize_item_poll_btn);
			holder.tv_poll = (TextView) convertView.findViewById(R.id.popularize_item_poll_num);
			holder.paddingTop = convertView.getPaddingTop();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		PopularizeWorksInfo info = mListData.get(position);

		// Row 0 starts below the head view; recycled rows get their own padding back.
		convertView.setPadding(convertView.getPaddingLeft(), holder.paddingTop + (position == 0 ? mHeadHeight : 0),
				convertView.getPaddingRight(), convertView.getPaddingBottom());

		holder.tv_works.setText(info.works_name);
		holder.tv_author.setText(info.name);
		holder.tv_poll.setText(info.vote_count == null || info.vote_count.length() == 0 ? "0" : info.vote_count);
		holder.tv_index.setText((position + 1) + "");
		holder.tv_index.setVisibility(mIsRankBoard ? View.VISIBLE : View.GONE);
		holder.iv_mv.setVisibility(info.m_isVideo == 1 ? View.VISIBLE : View.INVISIBLE);

		holder.btn_poll.setVisibility(mIsPollAble ? View.VISIBLE : View.GONE);
		holder.btn_poll.setTag(holder);
		holder.btn_poll.setOnClickListener(mAct);

		// The works object is the load tag, so the activity's onLoaded finds this avatar by it.
		holder.iv_icon.setTag(info);
		holder.iv_icon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.logo, 2), info, 0, 0, mAct);
		if (bitmap != null) {
			holder.iv_icon.setImageDrawable(new CircleDrawable(bitmap, mAct.getResources().getDimension(R.dimen.small)));
		}
		return convertView;
	}

	/**
	 * Views of one row; position is the row's index in the list, tv_poll its vote count.
	 */
	public static class ViewHolder {
		public int position;
		public TextView tv_poll;
		ImageView iv_icon;
		TextView tv_works;
		TextView tv_author;
		TextView tv_index;
		ImageView iv_mv;
		View btn_poll;
		int paddingTop;
	}
}
