/*
 * Binds works-board entries to rows showing rank, work name, author, an MV badge, listen and
 * flower counts, and a round author avatar requested from AsyncLoadImage. addData appends pages to
 * the list, and each notifyDataSetChanged turns avatar loading back on after setLoadImage may have
 * paused it. The row and the avatar share one click listener: an Integer row tag starts works
 * playback through Home with the work's IDs and URL, while a MainBoardInfo avatar tag opens the
 * author's space, or the viewer's own.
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
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Ranked works of a works board. A tap on the row plays the work; a tap on the avatar opens the
 * author's space.
 */
public class N_kalaxiuWorksAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<MainBoardInfo> mBoardList;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallback;
	private boolean m_isLoadImage = true;

	public N_kalaxiuWorksAdapter(Activity context, ArrayList<MainBoardInfo> boardList, AsyncLoadImage load,
			AsyncLoadImage.CallBack callback) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoad = load;
		mCallback = callback;
		// A null list becomes empty; otherwise the caller's list is kept, not copied, so addData
		// appends to it.
		mBoardList = boardList == null ? new ArrayList<MainBoardInfo>() : boardList;
	}

	public void addData(ArrayList<MainBoardInfo> boardList) {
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
	 * The work at position, or null past the end.
	 */
	@Override
	public MainBoardInfo getItem(int position) {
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
		MainBoardInfo info = mBoardList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.n_works_item_board, null);
			holder = new ViewHolder();
			holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.head = (ImageButton) convertView.findViewById(R.id.ib_head);
			holder.worksName = (TextView) convertView.findViewById(R.id.tv_works_name);
			holder.author = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.mvTag = (ImageView) convertView.findViewById(R.id.tag_mv);
			holder.listen = (TextView) convertView.findViewById(R.id.tv_listen);
			holder.flower = (TextView) convertView.findViewById(R.id.tv_flower);
			// Square avatar from its measured height.
			AppTools.measureView(holder.head);
			ViewGroup.LayoutParams lp = holder.head.getLayoutParams();
			lp.width = holder.head.getMeasuredHeight();
			lp.height = holder.head.getMeasuredHeight();
			holder.head.setLayoutParams(lp);
			holder.head.setOnClickListener(this);
			convertView.setOnClickListener(this);
			// Kept under a key id so that the plain tag slot stays free for the Integer position
			// the row's click reads.
			convertView.setTag(R.id.ib_head, holder);
		} else {
			// Reading by key works on reuse because the setTag(Object) call below does not
			// overwrite keyed tags.
			holder = (ViewHolder) convertView.getTag(R.id.ib_head);
		}
		// The row carries its Integer position; the avatar carries the work, which also finds it
		// when the picture arrives.
		convertView.setTag(Integer.valueOf(position));

		holder.rank.setText(String.valueOf(info.rank_no));
		holder.worksName.setText(info.m_songname);
		holder.author.setText(info.m_authorNickname);
		// Only m_isVideo == 1 shows the badge; INVISIBLE rather than GONE keeps the badge's space
		// in the layout.
		holder.mvTag.setVisibility(info.m_isVideo == 1 ? View.VISIBLE : View.INVISIBLE);
		holder.listen.setText(String.valueOf(info.m_listenCount));
		holder.flower.setText(String.valueOf(info.m_flowerCount));

		holder.head.setTag(info);
		// Cleared first so a recycled row never keeps the previous author's avatar; it stays
		// transparent while loading is paused or no bitmap comes back.
		holder.head.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (m_isLoadImage) {
			// A non-null bitmap is drawn at once as a circle; a null one leaves the slot
			// transparent, with mCallback handed to the loader.
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_authorLogo, 2), info, 0, 0, mCallback);
			if (bitmap != null) {
				holder.head.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// An Integer tag means the row was tapped; a stale position past the end gives null from
		// getItem and the tap is dropped.
		if (tag instanceof Integer) {
			MainBoardInfo info = getItem((Integer) tag);
			if (info != null) {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", info.m_authorId);
				bundle.putString("key_works_id", info.m_workId);
				bundle.putString("key_media_code", info.m_mediaCode);
				bundle.putString("key_works_media_url", info.m_worksUrl);
				// The play screen gets the author, work, media code and media URL; null fields are
				// passed through as null strings.
				Home.getInstance(mContext).startWorksPlayActivity(mContext, bundle);
			}
		} else if (tag instanceof MainBoardInfo) {
			String userID = ((MainBoardInfo) tag).m_authorId;
			// With no author ID there is no space to open, so the avatar tap is ignored.
			if (userID == null) {
				return;
			}
			// One's own work opens one's own space.
			if (userID.equals(Home.getInstance(mContext).getHomeModel().getUserId())) {
				Home.gotoMineZone(mContext);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", userID);
				// Any other author, including when the current user ID is null, opens that
				// author's space under key_user_id.
				Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_UZoneAct.class, bundle);
			}
		}
	}

	static class ViewHolder {
		TextView rank;
		ImageButton head;
		TextView worksName;
		TextView author;
		ImageView mvTag;
		TextView listen;
		TextView flower;
	}
}
