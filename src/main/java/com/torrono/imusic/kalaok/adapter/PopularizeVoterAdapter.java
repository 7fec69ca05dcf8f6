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
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.VoterInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Contestants of a vote, with picture, name, place and votes; the vote button goes to the given
 * listener with the row's ViewHolder as its tag.
 */
public class PopularizeVoterAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private View.OnClickListener mListener;
	private ArrayList<VoterInfo> mListData;

	public PopularizeVoterAdapter(Context context, ArrayList<VoterInfo> list, AsyncLoadImage load,
			AsyncLoadImage.CallBack callBack, View.OnClickListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoad = load;
		mCallBack = callBack;
		mListener = listener;
		mListData = (list == null) ? new ArrayList<VoterInfo>() : list;
	}

	public void setData(ArrayList<VoterInfo> list) {
		mListData = (list == null) ? new ArrayList<VoterInfo>() : list;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<VoterInfo> list) {
		if (list != null) {
			mListData.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clearData() {
		mListData = new ArrayList<VoterInfo>();
		notifyDataSetChanged();
	}

	/**
	 * Adds count votes to the contestant at position; a position outside the list is ignored.
	 */
	public void addVoterVotes(int position, int count) {
		VoterInfo info = getItem(position);
		if (info != null) {
			info.setmVote(info.getmVote() + count);
		}
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public VoterInfo getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.popularize_voter_item, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.mTvZone = (TextView) convertView.findViewById(R.id.tv_zone);
			holder.mTvVotes = (TextView) convertView.findViewById(R.id.tv_votes);
			holder.mBtnVote = convertView.findViewById(R.id.btn_vote);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		VoterInfo info = mListData.get(position);

		holder.mTvName.setText(info.getmPlayerName());
		String province = info.getmProvince() == null ? "" : info.getmProvince();
		String city = info.getmCity() == null ? "" : info.getmCity();
		// A city equal to its province (a municipality) is shown once.
		holder.mTvZone.setText(city.equals(province) ? province : province + city);
		holder.mTvVotes.setText(info.getmVote() + "票");
		holder.mBtnVote.setTag(holder);
		holder.mBtnVote.setOnClickListener(mListener);

		// The contestant is the load tag; the activity's onLoaded finds the picture by it.
		holder.mIcon.setTag(info);
		holder.mIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		Bitmap bitmap = mLoad.load(info.getmPlayerPicture(), info, 0, 0, mCallBack);
		if (bitmap != null) {
			holder.mIcon.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
		}
		return convertView;
	}

	/**
	 * Views of one row; position is the row's index in the list.
	 */
	public static class ViewHolder {
		public int position;
		public TextView mTvVotes;
		ImageView mIcon;
		TextView mTvName;
		TextView mTvZone;
		View mBtnVote;
	}
}
