/*
 * Shows followed users as rows with a square avatar, nickname, sex icon and grade name, loading
 * avatars through the shared AsyncLoadImage instance and the caller's callback. The avatar side
 * length is derived once in the constructor from a placeholder drawable's width and the width
 * argument. The backing list is made non-null at construction and never set to null afterwards, so
 * getCount, getItem and addAttentionList use it without null checks.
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

public class SpaceAttentionAdapter extends BaseAdapter {

	Context m_context;
	ArrayList<PersonAllInfo> m_attentionList;
	LayoutInflater m_inflater;
	int m_res;
	
	AsyncLoadImage m_load;
	AsyncLoadImage.CallBack m_callback;
	/**
	 * Starts as the width argument and is replaced by the avatar side length, e.g. a 100 px
	 * placeholder with width 480 gives 100 - 8*480/480 = 92.
	 */
	int m_width;

	public SpaceAttentionAdapter(Context context, int res, int width, ArrayList<PersonAllInfo> attentionList,AsyncLoadImage.CallBack callback) {
		m_inflater = LayoutInflater.from(context);
		m_res = res;
		m_context = context;
		m_callback = callback;
		m_width = width;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_opus_photo);
		m_width=bitmap.getWidth()-m_width*8/480;
		setAttentionList(attentionList);
	}

	private void setAttentionList(ArrayList<PersonAllInfo> attentionList) {
		// A null list is replaced by an empty one, which keeps the list field non-null for every
		// later call.
		if (attentionList == null)
			m_attentionList = new ArrayList<PersonAllInfo>();
		else
			m_attentionList = attentionList;
	}
	
	/**
	 * Appends to the list the constructor stored, which may be the caller's own list, and
	 * refreshes only when something was added.
	 */
	public void addAttentionList(ArrayList<PersonAllInfo> attentionList) {
		if (attentionList != null && attentionList.size() != 0) {
			m_attentionList.addAll(attentionList);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return m_attentionList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_attentionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not stable per user.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonAllInfo allInfo = m_attentionList.get(position);
		if (allInfo == null) {
			convertView = null;
		} else {
			if (convertView == null) {
				convertView = m_inflater.inflate(m_res, null);
			}
			
			ImageView headImage = (ImageView) convertView.findViewById(R.id.iv_space_attention_logo);
			RelativeLayout.LayoutParams tempParm = (android.widget.RelativeLayout.LayoutParams) headImage.getLayoutParams();
			tempParm.height = m_width;
			tempParm.width = m_width;
			headImage.setLayoutParams(tempParm);
			// The avatar view is tagged with the same object that load receives, so the view can
			// be matched to its user.
			headImage.setTag(allInfo);
			Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(allInfo.m_user_info.m_logo, 2), allInfo, 0, 0, m_callback);
			if (bitmap != null) {
				headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				// A transparent background clears any picture left on a recycled row until a
				// bitmap is available.
				headImage.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			
			CommonUI.setTextViewString(convertView, R.id.tv_space_attention_nickname, allInfo.m_user_info.m_nick_name);
			
			String sex = allInfo.m_user_info.m_sex;
			// Only the exact values "m" and "male" count as male, and any other value or null
			// shows the other icon.
			if ("m".equals(sex) || "male".equals(sex)) {
				CommonUI.setViewBackground(convertView, R.id.iv_space_attention_sex, R.drawable.zone_message_male);
			} else {
				CommonUI.setViewBackground(convertView, R.id.iv_space_attention_sex, R.drawable.zone_message_femal);
			}
			CommonUI.setTextViewString(convertView, R.id.tv_space_attention_grade, allInfo.m_player_info.m_grade_name);
		}
		return convertView;
	}
}
