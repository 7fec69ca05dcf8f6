/*
 * Binds a list of comments to rows that show the author's nick, time, text, reply count and a
 * round avatar, and it routes taps on them. The caller supplies the list, the image loader and the
 * callback. getView asks the loader for each avatar with the comment as tag, and the caller's
 * callback receives avatars that are not ready at once. Each row carries its position as tag and
 * each avatar its comment, so a single onClick tells the two apart by the tag's type. mIsLoadImage
 * lets the caller pause avatar requests, and every notifyDataSetChanged turns them back on.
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
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_CommentRelpayAct;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Comments on a work. A tap on a comment opens its replies; a tap on the avatar opens the
 * author's space.
 */
public class N_CommentAdapter extends BaseAdapter implements View.OnClickListener
{
	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<CommentInfo> mCommentList;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private boolean mIsLoadImage = true;

	public N_CommentAdapter(Activity context, ArrayList<CommentInfo> list, AsyncLoadImage load,
			AsyncLoadImage.CallBack callBack)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoad = load;
		mCallBack = callBack;
		// A null list becomes an empty one. A given list is kept by reference, so addData appends
		// to the caller's own list.
		mCommentList = list == null ? new ArrayList<CommentInfo>() : list;
	}

	public void setData(ArrayList<CommentInfo> list)
	{
		mCommentList = list == null ? new ArrayList<CommentInfo>() : list;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<CommentInfo> list)
	{
		if (list != null)
		{
			mCommentList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clearData()
	{
		// A new empty list is swapped in instead of calling clear, so a list handed in earlier is
		// left untouched.
		mCommentList = new ArrayList<CommentInfo>();
		notifyDataSetChanged();
	}

	/**
	 * Off stops getView from requesting avatars; the next data change turns it back on.
	 */
	public void setLoadImage(boolean isLoadImage)
	{
		mIsLoadImage = isLoadImage;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Runs before every redraw the adapter triggers, including those from setData, addData and
		// clearData.
		mIsLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mCommentList.size();
	}

	/**
	 * The comment at position, or null past the end.
	 */
	@Override
	public CommentInfo getItem(int position)
	{
		return position >= mCommentList.size() ? null : mCommentList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CommentInfo info = mCommentList.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.n_commment_item, null);
			holder = new ViewHolder();
			holder.head = (ImageButton) convertView.findViewById(R.id.ib_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_singer_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.replyCount = (TextView) convertView.findViewById(R.id.tv_comment);
			// The avatar is made square from its measured height.
			AppTools.measureView(holder.head);
			ViewGroup.LayoutParams lp = holder.head.getLayoutParams();
			lp.width = holder.head.getMeasuredHeight();
			lp.height = holder.head.getMeasuredHeight();
			holder.head.setLayoutParams(lp);
			holder.head.setOnClickListener(this);
			convertView.setOnClickListener(this);
			// The holder uses a keyed tag so the plain tag stays free for the row's position,
			// which onClick reads.
			convertView.setTag(R.id.layout_item, holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag(R.id.layout_item);
		}
		// The row carries its Integer position, the avatar the comment (which also finds it when the
		// picture arrives).
		convertView.setTag(Integer.valueOf(position));
		holder.name.setText(info.m_comment_user_nick_name);
		holder.time.setText(CommonTools.dateFormat(info.m_time_stamp, null, Home.getServiceCurTime()));
		holder.content.setText(info.m_comment_text);
		holder.replyCount.setText(String.valueOf(info.m_reply_count));

		holder.head.setTag(info);
		// Cleared first, so a recycled row shows no avatar from its previous comment while the new
		// one loads or while loading is paused.
		holder.head.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (mIsLoadImage)
		{
			// A non-null result is drawn at once. For a null one, only mCallBack, given this
			// comment as tag, can show the avatar later.
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_comment_user_logo, 2), info, 0, 0, mCallBack);
			if (bitmap != null)
			{
				holder.head.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		if (tag instanceof Integer)
		{
			// A position past the end, as after clearData has emptied the list, gives null, and
			// the tap is ignored.
			CommentInfo info = getItem((Integer) tag);
			if (info != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString(N_CommentRelpayAct.KEY_COMMENT_ID, info.m_comment_id);
				// Opens the replies window with only the comment id in the bundle.
				Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_CommentRelpayAct.class, bundle);
			}
		} else if (tag instanceof CommentInfo)
		{
			gotoUserZone(((CommentInfo) tag).m_comment_user_id);
		}
	}

	/**
	 * One's own id opens one's own space; another id opens that user's space.
	 */
	private void gotoUserZone(String userID)
	{
		if (AppTools.isNull(userID))
		{
			return;
		}
		String myUserID = Home.getInstance(mContext).getHomeModel().getUserId();
		// A null own id never equals userID, so that case falls to the other-user branch.
		if (userID.equals(myUserID))
		{
			Home.gotoMineZone(mContext);
		} else
		{
			Bundle bundle = new Bundle();
			bundle.putString("key_user_id", userID);
			Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_UZoneAct.class, bundle);
		}
	}

	static class ViewHolder
	{
		ImageButton head;
		TextView name;
		TextView time;
		TextView content;
		TextView replyCount;
	}
}
