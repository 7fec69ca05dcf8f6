/*
 * Binds board entries to rows that show rank, nickname with a sex icon, grade and a fan or flower
 * count, plus a round avatar requested from AsyncLoadImage. addData appends pages to the list, and
 * every notifyDataSetChanged turns avatar loading back on after setLoadImage may have paused it.
 * The row and the avatar share one click listener, which tells them apart by tag type: an Integer
 * position on the row, the UserBoardInfo on the avatar. Either tag resolves to a user ID, which
 * opens that user's space or the viewer's own.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.UserBoardInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Ranked users of the popularity board (type 0, counting fans) or the flower board (type 1,
 * counting flowers). A tap on the row or avatar opens the user's space.
 */
public class N_kalaxiuRolesHotAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * 0 selects fans for both the count and its icon; any other value selects flowers, so 1 and,
	 * for example, 2 behave alike.
	 */
	private int mType;
	private ArrayList<UserBoardInfo> mBoardList;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallback;
	private boolean m_isLoadImage = true;

	public N_kalaxiuRolesHotAdapter(Activity context, int type, ArrayList<UserBoardInfo> boardList, AsyncLoadImage load,
			AsyncLoadImage.CallBack callback) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mType = type;
		mLoad = load;
		mCallback = callback;
		// A null list becomes empty; otherwise the caller's list is kept, not copied, so addData
		// appends to it.
		mBoardList = boardList == null ? new ArrayList<UserBoardInfo>() : boardList;
	}

	public void addData(ArrayList<UserBoardInfo> boardList) {
		// Null is ignored; any non-null page, even an empty one, triggers a redraw.
		if (boardList != null) {
			mBoardList.addAll(boardList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Off stops getView from requesting avatars; the next data change turns it back on.
	 */
	public void setLoadImage(boolean isLoadImage) {
		m_isLoadImage = isLoadImage;
	}

	@Override
	public void notifyDataSetChanged() {
		// Because of this reset, every redraw caused by a data change requests avatars again,
		// whatever setLoadImage set before.
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBoardList.size();
	}

	/**
	 * The entry at position, or null past the end.
	 */
	@Override
	public UserBoardInfo getItem(int position) {
		return position >= mBoardList.size() ? null : mBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike getItem, this lookup has no bounds check, so a position at or past getCount()
		// throws.
		UserBoardInfo info = mBoardList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.n_role_item_hot, null);
			holder = new ViewHolder();
			holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.head = (ImageButton) convertView.findViewById(R.id.ib_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.grade = (TextView) convertView.findViewById(R.id.tv_grade);
			holder.countIcon = (ImageView) convertView.findViewById(R.id.iv_fans);
			holder.count = (TextView) convertView.findViewById(R.id.tv_fans);
			// Square avatar from its measured height.
			AppTools.measureView(holder.head);
			ViewGroup.LayoutParams lp = holder.head.getLayoutParams();
			lp.width = holder.head.getMeasuredHeight();
			lp.height = holder.head.getMeasuredHeight();
			holder.head.setLayoutParams(lp);
			holder.head.setOnClickListener(this);
			// Set only at inflation; this is correct because mType is fixed per adapter, so a
			// recycled row already has the right icon.
			holder.countIcon.setImageResource(mType == 0 ? R.drawable.n_zone_title_fans : R.drawable.n_flower);
			convertView.setOnClickListener(this);
			// The holder sits under a key id so the plain tag can hold the row's Integer position,
			// which onClick reads.
			convertView.setTag(R.id.ib_head, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.ib_head);
		}
		// The row carries its Integer position; the avatar carries the entry, which also finds it
		// when the picture arrives.
		convertView.setTag(Integer.valueOf(position));

		holder.rank.setText(String.valueOf(info.rankNO));
		holder.name.setText(info.nickName);
		// 0 means no icon: a null sex, or one starting with neither m nor f after lower-casing
		// ("Male" and "F" match), clears any icon left on a recycled row.
		int sexIcon = 0;
		if (info.userSex != null) {
			String sex = info.userSex.toLowerCase();
			if (sex.startsWith("m")) {
				sexIcon = R.drawable.new_sex_male;
			} else if (sex.startsWith("f")) {
				sexIcon = R.drawable.new_sex_female;
			}
		}
		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, sexIcon, 0);
		holder.grade.setText(info.gradeName);
		// With type 0 an entry with userFans 120 shows "120"; otherwise its flower_count is shown.
		holder.count.setText(String.valueOf(mType == 0 ? info.userFans : info.flower_count));

		holder.head.setTag(info);
		// Cleared first so a recycled row never keeps the previous user's avatar; it stays
		// transparent while loading is paused or no bitmap comes back.
		holder.head.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (m_isLoadImage) {
			// A non-null bitmap is drawn at once as a circle; a null one leaves the slot
			// transparent, with mCallback handed to the loader.
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.userLogo, 2), info, 0, 0, mCallback);
			if (bitmap != null) {
				holder.head.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		UserBoardInfo info = null;
		if (tag instanceof Integer) {
			info = getItem((Integer) tag);
		} else if (tag instanceof UserBoardInfo) {
			info = (UserBoardInfo) tag;
		}
		// A stale position past the end gives null from getItem, and an entry with no ID has no
		// space to open, so both taps are dropped.
		if (info == null || info.userID == null) {
			return;
		}
		// Compared as info.userID.equals(myUserID), so a null current ID never matches and the
		// other user's space opens.
		String myUserID = Home.getInstance(mContext).getHomeModel().getUserId();
		// One's own entry opens one's own space.
		if (info.userID.equals(myUserID)) {
			Home.gotoMineZone(mContext);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("key_user_id", info.userID);
			Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_UZoneAct.class, bundle);
		}
	}

	static class ViewHolder {
		TextView rank;
		ImageButton head;
		TextView name;
		TextView grade;
		ImageView countIcon;
		TextView count;
	}
}
