/*
 * Shows sung works, one row per N_WorksInfo, with grade, flower count, listen count, time,
 * nickname and an author avatar. Avatars come from the shared AsyncLoadImage. A bitmap it returns
 * at once is drawn as a circle; otherwise the row keeps a transparent placeholder, and the result
 * goes to the callback passed in. The m_isLoadImage flag lets the owner pause avatar loading, and
 * every notifyDataSetChanged switches it back on. Row clicks reach the caller's listener with the
 * position as tag. Avatar clicks open a user space: the user's own zone in MainActivity, or
 * N_UZoneAct for anyone else.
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
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

public class N_OtherSingAdapter extends BaseAdapter implements View.OnClickListener {
	
	private LayoutInflater mInflater;
	private ArrayList<N_WorksInfo> mWorksList;
	private Context mContext;
	private View.OnClickListener mListener;
	private AsyncLoadImage m_load;
	private AsyncLoadImage.CallBack mCallBack;
	/**
	 * Reset to true by notifyDataSetChanged, so a pause set through setLoadImage lasts only until
	 * the next data change.
	 */
	private boolean m_isLoadImage = true;
	
	public N_OtherSingAdapter(Context context, ArrayList<N_WorksInfo> list, View.OnClickListener listener, AsyncLoadImage load, AsyncLoadImage.CallBack callBack)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initData(list);
		m_load = load;
		mCallBack = callBack;
		mListener = listener;
	}

	private void initData(ArrayList<N_WorksInfo> list)
	{
		if (list == null) {
			mWorksList = new ArrayList<N_WorksInfo>();
		}else {
			mWorksList = list;
		}
	}
	
	public void setData(ArrayList<N_WorksInfo> list)
	{
		// A null list is replaced by an empty one, and the view is still refreshed.
		if (list == null) {
			mWorksList = new ArrayList<N_WorksInfo>();
		}else {
			mWorksList = list;
		}
		this.notifyDataSetChanged();
	}
	
	public void addData(ArrayList<N_WorksInfo> list)
	{
		if (list != null) {
			mWorksList.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	public void removeOneData(int position)
	{
		// The index is the adapter position itself, because this adapter has no header row.
		mWorksList.remove(position);
		this.notifyDataSetChanged();
	}
	
	public void clearData()
	{
		mWorksList = new ArrayList<N_WorksInfo>();
		this.notifyDataSetChanged();
	}
	
	public void setLoadImage(boolean isLoadImage)
	{
		this.m_isLoadImage = isLoadImage;
	}
	
	@Override
	public void notifyDataSetChanged() {
		m_isLoadImage = true;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mWorksList.size();
	}

	@Override
	public N_WorksInfo getItem(int position) {
		// Null for positions at or past the end of the list.
		return (position >= mWorksList.size()) ? null : mWorksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		N_WorksInfo unit = getItem(position);
		View view = null;
		
		if (unit == null) {
			view = null;
		}else {
			// Only a freshly inflated row gets this one-time setup; a recycled row keeps what it
			// was given when first built.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.n_works_item, null);
				
				CommonUI.setViewVisable(convertView, R.id.iv_grade, true);
				CommonUI.setViewVisable(convertView, R.id.tv_grade, true);
				CommonUI.setViewVisable(convertView, R.id.iv_flower, true);
				CommonUI.setViewVisable(convertView, R.id.tv_flower, true);
				CommonUI.setViewVisable(convertView, R.id.iv_listen, true);
				CommonUI.setViewVisable(convertView, R.id.tv_listen, true);
				
				ImageButton ib = (ImageButton) convertView.findViewById(R.id.ib_head);
				// After AppTools.measureView, the button's measured height is used for both width
				// and height, which makes the avatar square.
				AppTools.measureView(ib);
				int headHeight = ib.getMeasuredHeight();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ib.getLayoutParams();
				lp.width = headHeight;
				lp.height = headHeight;
				ib.setLayoutParams(lp);
			}
			
			//等级
			CommonUI.setTextViewString(convertView, R.id.tv_grade, unit.mGradeName);
			//鲜花数
			CommonUI.setTextViewString(convertView, R.id.tv_flower, ""+unit.mFlowerCount);
			//听歌数
			CommonUI.setTextViewString(convertView, R.id.tv_listen, ""+unit.mListenCount);
			//时间
			CommonUI.setTextViewString(convertView, R.id.tv_time, CommonTools.dataFormat(unit.mTimeStamp));
			//昵称
			CommonUI.setTextViewString(convertView, R.id.tv_works_name, unit.mNickname);
			
			//头像
			ImageButton ib = (ImageButton)convertView.findViewById(R.id.ib_head);
			// Clears the avatar left over from a recycled row, so a reused row never shows the
			// previous work's picture while the new one loads.
			ib.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The avatar button carries the whole work, and onClick reads mUserID from it.
			ib.setTag(unit);
			ib.setOnClickListener(this);
			
			// A non-null bitmap means the image is ready now. A null result leaves the transparent
			// placeholder, and the later image is handled through mCallBack.
			if (m_isLoadImage) {
				Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(unit.mAuthorLogo, 2), unit, 0, 0, mCallBack);
				if (bitmap != null) {
					ib.setImageDrawable(new CircleDrawable(bitmap,mContext.getResources().getDimension(R.dimen.small)));
				}
			}
			// The position tag is what mListener reads for row clicks. The avatar keeps its own
			// tag, the work, so the two clicks stay apart.
			convertView.setTag(position);
			convertView.setOnClickListener(mListener);
			view = convertView;
		}
		
		return view;
	}

	//头像的点击事件
	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// Only an N_WorksInfo tag starts navigation. mContext is cast to Activity, so the adapter
		// must be built with an Activity context.
		if(obj!=null && obj instanceof N_WorksInfo){
			N_WorksInfo info = (N_WorksInfo) obj;
			String userID = info.mUserID;
			gotoUserSpace((Activity)mContext,userID);
		}
		
	}
	/**
	 * 根据用户ID进入个人空间
	 * @param activity
	 * @param userID
	 */
	private void gotoUserSpace(Activity activity,String userID) {
		// A null user ID does nothing.
		if(userID != null) {
			String myUserID = Home.getInstance(mContext).getHomeModel().getUserId();
			// Matching the user's own ID opens MainActivity on the MZONE_ID menu and also stores
			// that bundle in the application. Any other ID opens N_UZoneAct with key_user_id.
			if(myUserID != null && myUserID.equals(userID)) {
				Bundle bundle = new Bundle();
				bundle.putInt("MENU_KEY", MainActivity.MZONE_ID);
				((ACKApplication)((Activity)mContext).getApplication()).setMenuBundle(bundle);
				Home.getInstance(mContext).getHomeView().appShowWindow((Activity)mContext, MainActivity.class, bundle);
			}else {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", userID);
				Home.getInstance(mContext).getHomeView().appShowWindow((Activity)mContext,N_UZoneAct.class,bundle);
			}		
		}
	}
}
