package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Users found to chat with (or the user's follow list). A tap on the row (layout_content) opens
 * the chat and a tap on the avatar (ib_head) the user's space; both go to the screen's listener.
 */
public class ChatSearchAdapter extends BaseAdapter
{
	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<PersonAllInfo> mPersonList;
	private AsyncLoadImage mLoad;
	private View.OnClickListener mListener;
	private AsyncLoadImage.CallBack mCallBack;
	private boolean mIsLoadImage = true;

	public ChatSearchAdapter(Activity context, ArrayList<PersonAllInfo> list, AsyncLoadImage load,
			View.OnClickListener listener, AsyncLoadImage.CallBack callBack)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoad = load;
		mListener = listener;
		mCallBack = callBack;
		mPersonList = list == null ? new ArrayList<PersonAllInfo>() : list;
	}

	public void setData(ArrayList<PersonAllInfo> list)
	{
		mPersonList = list == null ? new ArrayList<PersonAllInfo>() : list;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<PersonAllInfo> list)
	{
		if (list != null)
		{
			mPersonList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Off stops getView from requesting avatars until it is turned on again.
	 */
	public void setIsLoadImage(boolean isLoadImage)
	{
		mIsLoadImage = isLoadImage;
	}

	@Override
	public int getCount()
	{
		return mPersonList.size();
	}

	/**
	 * The person at position, or null past the end.
	 */
	@Override
	public PersonAllInfo getItem(int position)
	{
		return position >= mPersonList.size() ? null : mPersonList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PersonAllInfo info = mPersonList.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.n_search_person_item, null);
			holder = new ViewHolder();
			holder.content = convertView.findViewById(R.id.layout_content);
			holder.head = (ImageButton) convertView.findViewById(R.id.ib_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.grade = (TextView) convertView.findViewById(R.id.tv_grade);
			holder.content.setOnClickListener(mListener);
			holder.head.setOnClickListener(mListener);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfo user = info.m_user_info;
		// The screen opens the chat with these three values.
		holder.content.setTag(R.id.usr_id_tag, user.m_user_id);
		holder.content.setTag(R.id.usr_name_tag, user.m_nick_name);
		holder.content.setTag(R.id.usr_logo_tag, user.m_logo);

		holder.name.setText(user.m_nick_name);
		int sexIcon = 0;
		if (user.m_sex != null)
		{
			String sex = user.m_sex.toLowerCase();
			if (sex.startsWith("m"))
			{
				sexIcon = R.drawable.new_sex_male;
			} else if (sex.startsWith("f"))
			{
				sexIcon = R.drawable.new_sex_female;
			}
		}
		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, sexIcon, 0);
		holder.grade.setText(info.m_player_info.m_grade_name);

		// The avatar's tag is the person: the screen reads it on a click and finds the view by it
		// when the picture arrives.
		holder.head.setTag(info);
		holder.head.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (mIsLoadImage)
		{
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(user.m_logo, 2), info, 0, 0, mCallBack);
			if (bitmap != null)
			{
				holder.head.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
			}
		}
		return convertView;
	}

	static class ViewHolder
	{
		View content;
		ImageButton head;
		TextView name;
		TextView grade;
	}
}
