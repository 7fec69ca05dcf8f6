/*
 * Shows friend entries as rows with a square avatar, nickname, sex icon and grade name. The
 * constructor works out the avatar's side length from the width of a placeholder drawable and the
 * width argument. Avatars come from the shared AsyncLoadImage instance and the caller's callback.
 * The list can be extended with addFriendsList or emptied with clearFriendsList, and both refresh
 * the view.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class SpaceAddfriendsAdapter extends BaseAdapter {

	Context m_context;
	ArrayList<PersonAllInfo> m_friendsList;
	LayoutInflater m_inflater;
	/**
	 * Layout resource inflated for each row, which must contain the avatar, nickname, sex and
	 * grade ids used in getView.
	 */
	int m_res;
	
	AsyncLoadImage m_load;
	AsyncLoadImage.CallBack m_callback;
	/**
	 * Holds the constructor's width argument only briefly, and after construction it is the avatar
	 * side length in pixels.
	 */
	int m_width;

	public SpaceAddfriendsAdapter(Context context, int res, int width, ArrayList<PersonAllInfo> friendsList,AsyncLoadImage.CallBack callback) {
		m_inflater = LayoutInflater.from(context);
		m_res = res;
		m_context = context;
		m_callback = callback;
		m_width = width;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_opus_photo);
		// Integer math, multiplying before dividing. Example: a placeholder 100 px wide with width
		// 480 gives 100 - 8 = 92, and with width 720 gives 100 - 12 = 88.
		m_width=bitmap.getWidth()-m_width*8/480;
		setFriendsList(friendsList);
	}

	private void setFriendsList(ArrayList<PersonAllInfo> friendsList) {
		if (friendsList == null)
			m_friendsList = new ArrayList<PersonAllInfo>();
		else
			m_friendsList = friendsList;
	}
	
	/**
	 * A null or empty batch is ignored with no refresh. Otherwise the items are appended to the
	 * current list, which is recreated first if clearFriendsList emptied it.
	 */
	public void addFriendsList(ArrayList<PersonAllInfo> friendsList) {
		if (friendsList != null && friendsList.size() != 0) {
			if (m_friendsList == null)
				m_friendsList = new ArrayList<PersonAllInfo>();
			m_friendsList.addAll(friendsList);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Dropping the list makes getCount report 0 until addFriendsList supplies new items.
	 */
	public void clearFriendsList() {
		m_friendsList = null;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_friendsList != null ? m_friendsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return m_friendsList != null ? m_friendsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted earlier in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonAllInfo allInfo = m_friendsList.get(position);
		if (allInfo == null) {
			convertView = null;
		} else {
			if (convertView == null) {
				convertView = m_inflater.inflate(m_res, null);
			}
			
			ImageView headImage = (ImageView) convertView.findViewById(R.id.iv_space_friends_logo);
			RelativeLayout.LayoutParams tempParm = (android.widget.RelativeLayout.LayoutParams) headImage.getLayoutParams();
			tempParm.height = m_width;
			tempParm.width = m_width;
			headImage.setLayoutParams(tempParm);
			// The avatar view is tagged with the same object passed to load, so the view can be
			// matched to its person.
			headImage.setTag(allInfo);
			// The logo URL is built by AppTools.getTagImageUrl with argument 2. When load returns
			// no bitmap, the background is made transparent so a recycled row does not keep the
			// previous person's picture.
			Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(allInfo.m_user_info.m_logo, 2), allInfo, 0, 0, m_callback);
			if (bitmap != null) {
				headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				headImage.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			
			CommonUI.setTextViewString(convertView, R.id.tv_space_friends_nickname, allInfo.m_user_info.m_nick_name);
			
			String sex = allInfo.m_user_info.m_sex;
			// Only the exact lower-case values "m" and "male" get the male icon, and anything
			// else, including null, gets the other icon.
			if ("m".equals(sex) || "male".equals(sex)) {
				CommonUI.setViewBackground(convertView, R.id.iv_space_friends_sex, R.drawable.zone_message_male);
			} else {
				CommonUI.setViewBackground(convertView, R.id.iv_space_friends_sex, R.drawable.zone_message_femal);
			}
			CommonUI.setTextViewString(convertView, R.id.tv_space_friends_grade, allInfo.m_player_info.m_grade_name);
		}
		return convertView;
	}
}
