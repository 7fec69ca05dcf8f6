/*
 * Feeds a list of a user's works into list rows, each showing the row's ordinal, work name, listen
 * count, first encouragement count, formatted time and up to three comment previews. The list is
 * set once in the constructor and can later grow through addWorksList, which refreshes the list.
 * Tapping the work area opens the works player through Home with the work's ids and media URL.
 * Tapping the comment block opens CommentHomeActivity for that work, so the context passed in must
 * be an Activity.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.CommentHomeActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.EncourageInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class SpaceUserHomeAdapter extends BaseAdapter {

	ArrayList<WorksDetail> m_worksList;
	LayoutInflater m_inflater;
	int m_res;
	int m_width;

	AsyncLoadImage m_load;
	AsyncLoadImage.CallBack m_callback;
	Context m_context;
	String m_headUrl;

	public SpaceUserHomeAdapter(Context context,
			int res,
			int width,
			String headUrl,
			AsyncLoadImage.CallBack callback,
			ArrayList<WorksDetail> list) {
		m_inflater = LayoutInflater.from(context);
		m_res = res;
		m_width = width;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);

		m_callback = callback;
		m_context = context;
		m_headUrl = headUrl;

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_opus_photo);
		// The width given is scaled into a margin and taken off the placeholder drawable's width,
		// multiplying before dividing so integer math keeps precision; for example, width 720
		// gives 720*8/480 = 12 pixels off.
		m_width = bm.getWidth() - m_width * 8 / 480;

		setWorksList(list);
	}

	/**
	 * A null list becomes an empty list, so getCount, getItem and addWorksList never see null.
	 */
	private void setWorksList(ArrayList<WorksDetail> list) {
		if (list == null) {
			m_worksList = new ArrayList<WorksDetail>();
		} else {
			m_worksList = list;
		}
	}

	/**
	 * Appends in place to the held list, so a list passed to the constructor is changed too; null
	 * or empty input returns without a refresh.
	 */
	public void addWorksList(ArrayList<WorksDetail> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		m_worksList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_worksList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_worksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final WorksDetail work = m_worksList.get(position);

		// A null entry yields no row view at all.
		if (work == null) {
			return null;
		}

		if (convertView == null) {
			convertView = m_inflater.inflate(m_res, null);
		}
		TextView position_tv = (TextView) convertView.findViewById(R.id.space_home_lv_position);
		// Positions are zero-based, so the first row reads "1.".
		position_tv.setText(position + 1 + ".");

		CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_nickname, work.m_works_info.m_works_name);
		CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_listen, String.valueOf(work.m_works_info.m_listen_count));

		EncourageInfo info = null;
		int m_encourageCount = 0;
		// Only the first encouragement entry counts; a null or empty list shows 0.
		if (work.m_works_info.m_list_encourage != null && work.m_works_info.m_list_encourage.size() > 0) {
			info = work.m_works_info.m_list_encourage.get(0);
		}
		if (info == null) {
			m_encourageCount = 0;
		} else {
			m_encourageCount = info.encourage_count;
		}
		CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_flower, String.valueOf(m_encourageCount));
		CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_time, CommonTools.dateFormat(work.m_works_info.m_time_stamp));
		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.layout_space_lv_item_works);
		// The listener is reattached on every bind so a recycled row opens the work now bound, not
		// an earlier one.
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", work.m_works_info.m_user_id);
				bundle.putString("key_works_id", work.m_works_info.m_works_id);
				bundle.putString("key_media_code", work.m_works_info.m_media_code);
				bundle.putString("key_works_media_url", work.m_works_info.m_works_media_url);
				Home.getInstance(m_context).startWorksPlayActivity((Activity) m_context, bundle);
			}
		});
		// Rows without comments hide both the preview block and the tail line, which matters
		// because a recycled row may have shown them before.
		if (work.m_list_comment_info.size() > 0) {
			CommonUI.setViewVisable(convertView, R.id.layout_space_lv_item_comment, true);
			CommonUI.setViewVisable(convertView, R.id.tv_space_lv_item_comment, true);
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.layout_space_lv_item_comment);
			addWorksCommentView(ll, work.m_list_comment_info);
			// The tail line uses the work's total comment count, not the number of previews, so it
			// can read higher than the three rows shown.
			String tailString = "......" + "查看全部" + (work.m_works_info.m_comment_count) + "条评论";
			CommonUI.setTextViewString(convertView, R.id.tv_space_lv_item_comment, tailString);

			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("key_works_id", work.m_works_info.m_works_id);
					Home.getInstance(m_context).getHomeView().appShowWindow((Activity) m_context, CommentHomeActivity.class, bundle);
				}
			});
		} else {
			CommonUI.setViewVisable(convertView, R.id.layout_space_lv_item_comment, false);
			CommonUI.setViewVisable(convertView, R.id.tv_space_lv_item_comment, false);
		}

		return convertView;
	}

	/**
	 * Builds one horizontal row per comment, with the nickname and a colon followed by the comment
	 * text 15 pixels to the right.
	 */
	private void addWorksCommentView(LinearLayout ll, ArrayList<CommentInfo> comments) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		// Clearing first is needed because the layout may come from a recycled row and would
		// otherwise keep piling up old previews.
		ll.removeAllViews();
		for (int i = 0; i < comments.size(); i++) {

			// Caps the previews at the first three comments.
			if (i >= 3) {
				break;
			}

			CommentInfo info = comments.get(i);
			LinearLayout childLayout = new LinearLayout(m_context);
			childLayout.setLayoutParams(params);
			childLayout.setOrientation(LinearLayout.HORIZONTAL);

			TextView textname = new TextView(m_context);
			textname.setLayoutParams(params);
			textname.setSingleLine();
			textname.setTextSize(10);
			// The name uses alpha 176, darker than the content's 144, on black text.
			textname.setTextColor(Color.argb(176, 0, 0, 0));
			textname.setText(info.m_comment_user_nick_name + ":");

			TextView textcontent = new TextView(m_context);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			contentParams.leftMargin = 15;
			textcontent.setLayoutParams(contentParams);
			textcontent.setSingleLine();
			textcontent.setTextSize(10);
			textcontent.setTextColor(Color.argb(144, 0, 0, 0));
			textcontent.setText(info.m_comment_text);

			childLayout.addView(textname);
			childLayout.addView(textcontent);

			ll.addView(childLayout);
		}

	}
}
