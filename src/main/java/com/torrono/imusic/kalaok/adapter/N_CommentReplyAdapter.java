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

import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * Replies to one comment. A tap on a reply goes to the listener with the reply's position as an
 * Integer tag (the screen then replies to that reply's author); a tap on the avatar opens the
 * author's space.
 */
public class N_CommentReplyAdapter extends BaseAdapter implements View.OnClickListener
{
	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<ReplyCommentInfo> mReplyList;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private View.OnClickListener mListener;
	private boolean mIsLoadImage = true;

	public N_CommentReplyAdapter(Activity context, ArrayList<ReplyCommentInfo> list, AsyncLoadImage load,
			AsyncLoadImage.CallBack callBack, View.OnClickListener listener)
	{
		mContext = context;
		mListener = listener;
		mInflater = LayoutInflater.from(context);
		mLoad = load;
		mCallBack = callBack;
		mReplyList = list == null ? new ArrayList<ReplyCommentInfo>() : list;
	}

	public void setData(ArrayList<ReplyCommentInfo> list)
	{
		mReplyList = list == null ? new ArrayList<ReplyCommentInfo>() : list;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<ReplyCommentInfo> list)
	{
		if (list != null)
		{
			mReplyList.addAll(list);
			notifyDataSetChanged();
		}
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
		mIsLoadImage = true;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mReplyList.size();
	}

	/**
	 * The reply at position, or null past the end.
	 */
	@Override
	public ReplyCommentInfo getItem(int position)
	{
		return position >= mReplyList.size() ? null : mReplyList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ReplyCommentInfo info = mReplyList.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.n_commment_item, null);
			holder = new ViewHolder();
			holder.head = (ImageButton) convertView.findViewById(R.id.ib_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_singer_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			// Replies have no reply count of their own.
			convertView.findViewById(R.id.layout_comment_count).setVisibility(View.GONE);
			// The avatar is made square from its measured height.
			AppTools.measureView(holder.head);
			ViewGroup.LayoutParams lp = holder.head.getLayoutParams();
			lp.width = holder.head.getMeasuredHeight();
			lp.height = holder.head.getMeasuredHeight();
			holder.head.setLayoutParams(lp);
			holder.head.setOnClickListener(this);
			convertView.setOnClickListener(mListener);
			convertView.setTag(R.id.layout_item, holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag(R.id.layout_item);
		}
		// The row carries its Integer position, the avatar the reply (which also finds it when the
		// picture arrives).
		convertView.setTag(Integer.valueOf(position));
		holder.name.setText(info.m_reply_user_nick_name);
		holder.time.setText(CommonTools.dateFormat(info.m_time_stamp, null, Home.getServiceCurTime()));
		// A reply to another reply names its target first.
		if (AppTools.isNull(info.m_reply_target_nickname))
		{
			holder.content.setText(info.m_reply_text);
		} else
		{
			holder.content.setText("回复" + info.m_reply_target_nickname + ": " + info.m_reply_text);
		}

		holder.head.setTag(info);
		holder.head.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (mIsLoadImage)
		{
			Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.m_reply_user_logo, 2), info, 0, 0, mCallBack);
			if (bitmap != null)
			{
				holder.head.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
			}
		}
		return convertView;
	}

	/**
	 * Only the avatars use this listener; rows go to the listener given to the constructor.
	 */
	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		if (tag instanceof ReplyCommentInfo)
		{
			gotoUserZone(((ReplyCommentInfo) tag).m_reply_user_id);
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
	}
}
