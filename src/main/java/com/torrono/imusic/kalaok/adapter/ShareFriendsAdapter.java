package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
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
import com.torrono.imusic.kalaok.model.ShareFriendInfo;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Friends of a share platform to mention, each with avatar, name and a check mark. Friends whose
 * name is already in the chosen-names list start checked.
 */
public class ShareFriendsAdapter extends BaseAdapter
{
	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<ShareFriendInfo> mFriendsList = new ArrayList<ShareFriendInfo>();
	private ArrayList<String> mCheckedNames;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private int mHeadSide;

	/**
	 * width is the screen width, which sizes the avatars; checkedNames holds the names (screen or
	 * account name) already chosen and is read, not changed.
	 */
	public ShareFriendsAdapter(Activity context, int width, ArrayList<ShareFriendInfo> list,
			ArrayList<String> checkedNames, AsyncLoadImage.CallBack callBack)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCheckedNames = checkedNames;
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(context);
		mCallBack = callBack;
		// 96 px on a 720 px wide screen.
		mHeadSide = width * 96 / 720;
		addFriendsList(list);
	}

	/**
	 * Appends a page. The entries are copied into the adapter's own list, since the screen keeps
	 * and extends its list separately.
	 */
	public void addFriendsList(ArrayList<ShareFriendInfo> list)
	{
		if (list != null)
		{
			for (ShareFriendInfo info : list)
			{
				if (mCheckedNames.contains(info.m_nickname) || mCheckedNames.contains(info.m_name))
				{
					info.m_isCheck = 1;
				}
				mFriendsList.add(info);
			}
			notifyDataSetChanged();
		}
	}

	public void clearFriendsList()
	{
		mFriendsList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Marks the friend at position as chosen.
	 */
	public void addCheck(int position)
	{
		mFriendsList.get(position).m_isCheck = 1;
		notifyDataSetChanged();
	}

	public void removeCheck(int position)
	{
		mFriendsList.get(position).m_isCheck = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mFriendsList.size();
	}

	/**
	 * The ShareFriendInfo at position, or null past the end.
	 */
	@Override
	public Object getItem(int position)
	{
		return position >= mFriendsList.size() ? null : mFriendsList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ShareFriendInfo info = mFriendsList.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.n_share_friends_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.iv_space_friends_logo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_friends_name);
			holder.check = (ImageView) convertView.findViewById(R.id.btn_check);
			ViewGroup.LayoutParams lp = holder.head.getLayoutParams();
			lp.width = mHeadSide;
			lp.height = mHeadSide;
			holder.head.setLayoutParams(lp);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(AppTools.isNull(info.m_nickname) ? info.m_name : info.m_nickname);
		holder.check.setBackgroundResource(info.m_isCheck == 1 ? R.drawable.account_frame_tick
				: R.drawable.share_frame_nocheck);

		// The screen finds the avatar by the friend when the picture arrives.
		holder.head.setTag(info);
		holder.head.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		Bitmap bitmap = mLoad.load(info.m_userLogo, info, 0, 0, mCallBack);
		if (bitmap != null)
		{
			holder.head.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
		}
		return convertView;
	}

	static class ViewHolder
	{
		ImageView head;
		TextView name;
		ImageView check;
	}
}
