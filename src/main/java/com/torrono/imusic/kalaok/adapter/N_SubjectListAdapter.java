/*
 * Binds MainBoardInfo entries to rows that show the song name, the author's nickname, a round
 * author avatar and a video marker. Row clicks go to the listener passed in, with the row's
 * Integer position as the view tag. Avatar clicks open a user space: the signed-in user's own
 * space through MainActivity, or anyone else's through N_UZoneAct. Avatars come from the shared
 * AsyncLoadImage and the caller's callback. m_isLoadImage can suppress loading, but every
 * notifyDataSetChanged turns it back on.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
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

import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class N_SubjectListAdapter extends BaseAdapter{

	ArrayList<MainBoardInfo> mListData;
	Context mContext;
	LayoutInflater mInflater;
	AsyncLoadImage mLoad;
	AsyncLoadImage.CallBack mCallBack;
	View.OnClickListener mListener;
	/**
	 * When false, getView leaves avatars transparent and skips the loader. Because
	 * notifyDataSetChanged resets it to true, setLoadImage(false) lasts only until the next data
	 * change.
	 */
	boolean m_isLoadImage = true;
	
	public N_SubjectListAdapter(Context context, ArrayList<MainBoardInfo> worksList, AsyncLoadImage load,
			AsyncLoadImage.CallBack callback, View.OnClickListener listener) {

		mContext = context;
		mCallBack = callback;
		mLoad = load;
		initData(worksList);
		mInflater = LayoutInflater.from(context);
		mListener = listener;
	}

	private void initData(ArrayList<MainBoardInfo> worksList) {
		if (worksList == null) {
			mListData = new ArrayList<MainBoardInfo>();
		} else {
			mListData = worksList;
		}
	}

	/**
	 * Unlike addData, a null argument here empties the list and still refreshes.
	 */
	public void setData(ArrayList<MainBoardInfo> worksList) {
		if (worksList == null) {
			mListData = new ArrayList<MainBoardInfo>();
		} else {
			mListData = worksList;
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<MainBoardInfo> worksList) {
		if (worksList != null) {
			mListData.addAll(worksList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live list, so edits made through it appear only after the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<MainBoardInfo> getAllData() {
		return mListData;
	}
	
	/**
	 * 移除一项, 刷界面
	 * @param position
	 */
	public void removeOneData(int position) {
		// Later rows shift down one place, and an index outside the list throws.
		mListData.remove(position);
		notifyDataSetChanged();
	}
	
	public void clearData() {
		mListData = new ArrayList<MainBoardInfo>();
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
		// Reset before the super call so that the redraw it triggers loads avatars again.
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mListData.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public MainBoardInfo getItem(int position) {
		// A position past the end yields null instead of throwing: with 5 items, position 5
		// returns null.
		return position >= mListData.size() ? null : mListData.get(position);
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
		final MainBoardInfo info = getItem(position);
		if (info != null) {
			if (reuseView == null) {
				// Sizing runs only when a row is first inflated; recycled rows keep these layout
				// params.
				reuseView = mInflater.inflate(R.layout.n_works_item_tag, null);
				ImageButton ib = (ImageButton)reuseView.findViewById(R.id.ib_head);
				AppTools.measureView(ib);
				int headHeight = ib.getMeasuredHeight();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
				// Setting the width to the measured height makes the avatar button square.
				lp.width = headHeight;
				lp.height = headHeight;
				ib.setLayoutParams(lp);
			}
			
			CommonUI.setTextViewString(reuseView, R.id.tv_works_name, info.m_songname);
			CommonUI.setTextViewString(reuseView, R.id.tv_singername, info.m_authorNickname);
			ImageButton ib = (ImageButton)reuseView.findViewById(R.id.ib_head);
			// Clears the previous avatar so a recycled row does not show another author's image
			// while the new one loads.
			ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The works URL used as the tag is the same key passed to the loader below.
			ib.setTag(info.m_worksUrl);
			ib.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoUserSpace((Activity)mContext,info.m_authorId);
				}
			});
			if (m_isLoadImage) {
				// When load returns null, the transparent placeholder stays and the loader is
				// given mCallBack.
				Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_authorLogo,2), info.m_worksUrl, 0, 0, mCallBack);
				if (bitmap != null) {
					ib.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
				}
			}
			// The marker is hidden first so a recycled row does not keep it; it shows only when
			// m_isVideo is exactly 1.
			reuseView.findViewById(R.id.tag_mv_06).setVisibility(View.INVISIBLE);
			if ( info.m_isVideo == 1 ) {
				reuseView.findViewById(R.id.tag_mv_06).setVisibility(View.VISIBLE);
			}
			reuseView.setTag(position);
			reuseView.setOnClickListener(mListener);
			view = reuseView;
		}

		return view;
	}
	
	/**
	 * Does nothing for a null id. Otherwise it compares the id with the signed-in user's id to
	 * choose between the user's own space and someone else's.
	 */
	private void gotoUserSpace(Activity activity,String userID){
		if(userID != null){
			String myUserID = Home.getInstance(mContext).getHomeModel().getUserId();
			if(myUserID != null && myUserID.equals(userID)){//自己个人空间
				// 前往我的空间
				Bundle bundle = new Bundle();
				bundle.putInt("MENU_KEY", MainActivity.MZONE_ID);
				((ACKApplication)((Activity)mContext).getApplication()).setMenuBundle(bundle);
				Home.getInstance(mContext).getHomeView().appShowWindow((Activity)mContext, MainActivity.class, bundle);
			}else{//别人的空间
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", userID);
				Home.getInstance(mContext).getHomeView().appShowWindow((Activity)mContext, N_UZoneAct.class, bundle);
			}
		}
	}
}
