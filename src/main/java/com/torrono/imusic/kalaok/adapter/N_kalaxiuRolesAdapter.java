/*
 * Binds UserBoardInfo entries to rows that show a grade, a fan count, a nickname with a sex icon
 * and a round avatar. Clicks on either the row or the avatar lead to gotoUserZone, which opens the
 * signed-in user's own zone or N_UZoneAct for another user. onClick tells the two click sources
 * apart by their tag: an Integer position for the row, the UserBoardInfo itself for the avatar.
 * Avatar loading follows the same m_isLoadImage flag as the works list, and every
 * notifyDataSetChanged turns it back on.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.UserBoardInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class N_kalaxiuRolesAdapter extends BaseAdapter implements View.OnClickListener{

	ArrayList<UserBoardInfo> mBoardList;
	Activity mContext;
	LayoutInflater mInflater;
	AsyncLoadImage mLoad;
	AsyncLoadImage.CallBack mCallback;
	/**
	 * When false, getView skips the loader; notifyDataSetChanged resets it to true.
	 */
	boolean m_isLoadImage = true;
	
	public N_kalaxiuRolesAdapter(Activity context, ArrayList<UserBoardInfo> boardList, AsyncLoadImage load,
			AsyncLoadImage.CallBack callback) {

		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoad = load;
		mCallback = callback;
		initData(boardList);
	}

	private void initData(ArrayList<UserBoardInfo> worksList) {
		if (worksList == null) {
			mBoardList = new ArrayList<UserBoardInfo>();
		} else {
			mBoardList = worksList;
		}
	}

	/**
	 * A null argument empties the list rather than keeping the old rows.
	 */
	public void setData(ArrayList<UserBoardInfo> worksList) {
		if (worksList == null) {
			mBoardList = new ArrayList<UserBoardInfo>();
		} else {
			mBoardList = worksList;
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends to the held list, which may be the caller's own; null is ignored without a refresh.
	 */
	public void addData(ArrayList<UserBoardInfo> worksList) {
		if (worksList != null) {
			mBoardList.addAll(worksList);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 移除一项, 刷界面
	 * @param position
	 */
	public void removeOneData(int position) {
		// Later rows shift down one place, and an index outside the list throws.
		mBoardList.remove(position);
		notifyDataSetChanged();
	}
	
	public void clearData() {
		mBoardList = new ArrayList<UserBoardInfo>();
		notifyDataSetChanged();
	}
	
	public void setLoadImage(boolean isLoadImage) {
		m_isLoadImage = isLoadImage;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// Reset before the super call so that the redraw loads avatars again.
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mBoardList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public UserBoardInfo getItem(int position) {
		// A position past the end yields null instead of throwing, which gotoUserZone then
		// ignores.
		return position >= mBoardList.size() ? null : mBoardList.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View reuseView, ViewGroup viewGroup) {
		View view = null;
		final UserBoardInfo info = getItem(position);
		if (info != null) {
			// Sizing runs once per inflated row; recycled rows keep the square layout params.
			if (reuseView == null) {
				reuseView = mInflater.inflate(R.layout.n_role_item_board, null);
				ImageButton ib = (ImageButton)reuseView.findViewById(R.id.ib_head);
				AppTools.measureView(ib);
				int headHeight = ib.getMeasuredHeight();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
				lp.width = headHeight;
				lp.height = headHeight;
				ib.setLayoutParams(lp);
			}
			
			CommonUI.setTextViewString(reuseView, R.id.tv_grade, info.gradeName);
			// Appending "" makes the fan count a String, so setText shows it as text instead of
			// looking up a resource id.
			CommonUI.setTextViewString(reuseView, R.id.tv_fans, info.userFans + "");
			TextView singer = (TextView)reuseView.findViewById(R.id.tv_singer);
			singer.setText(info.nickName);
			//男女标
			String sex = info.userSex;
			// Sex is read from its first letter, ignoring case: "M" or "male" shows the male icon,
			// "f" the female one. Null, empty or any other value shows no icon.
			singer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// The icon was cleared just above so that a recycled row never keeps the previous
			// user's icon. toLowerCase uses the default locale.
			if (sex != null && !"".equals(sex)) {
				sex = sex.toLowerCase();
				if (sex.startsWith("m")) {
					singer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_sex_male, 0); 
				} else if (sex.startsWith("f")) {
					singer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_sex_female, 0);
				}
			}
			ImageButton ib = (ImageButton)reuseView.findViewById(R.id.ib_head);
			// Clears the previous avatar while the new one loads.
			ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			// A UserBoardInfo tag marks an avatar click in onClick.
			ib.setTag(info);
			ib.setOnClickListener(this);
			if (m_isLoadImage) {
				// The loader is keyed by the UserBoardInfo; a null result leaves the transparent
				// placeholder.
				Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.userLogo,2), info, 0, 0, mCallback);
				if (bitmap != null) {
					ib.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
				}
			}
			// An Integer tag marks a row click in onClick.
			reuseView.setTag(position);
			reuseView.setOnClickListener(this);
			view = reuseView;
		}

		return view;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		final Object tag = v.getTag();
		// A stale position can give a null item, which gotoUserZone ignores.
		if ( tag != null && tag instanceof Integer ) {
			UserBoardInfo info = getItem((Integer) tag);
			gotoUserZone(info);
		} else if ( tag != null && tag instanceof UserBoardInfo ) {//点头像
			UserBoardInfo info = (UserBoardInfo) tag;
			gotoUserZone(info);
		}
	}
	
	/**
	 * Does nothing when the info or its user id is null. Otherwise it compares the id with the
	 * signed-in user's id.
	 */
	private void gotoUserZone(UserBoardInfo info) {
		if (info != null) {
			String userID = info.userID;
			if(userID != null){
				String myUserID = Home.getInstance(mContext).getHomeModel().getUserId();
				if(myUserID != null && myUserID.equals(userID)){//自己个人空间
					Home.gotoMineZone(mContext);
				}else{//别人的空间
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", info.userID);
					Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_UZoneAct.class, bundle);
				}
			}
		}
	}
	
}
