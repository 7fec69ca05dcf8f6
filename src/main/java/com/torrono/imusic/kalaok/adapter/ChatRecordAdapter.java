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
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat list: one row per conversation with the other side's avatar, name, last message, time and
 * unread count. Rows slide open to a delete button; at most one row stays open.
 */
public class ChatRecordAdapter extends BaseAdapter implements SlideView_02.SlideListener
{
	private Activity mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener mListener;
	private AsyncLoadImage mLoad;
	private AsyncLoadImage.CallBack mCallBack;
	private List<ChatUsrInfo> mChatList = new ArrayList<ChatUsrInfo>();
	private SlideView_02 mOpenedView;

	/**
	 * listener gets the clicks on the row (rl_chat_item_layout), the avatar and the delete button.
	 */
	public ChatRecordAdapter(Activity context, View.OnClickListener listener, AsyncLoadImage.CallBack callBack)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListener = listener;
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(context);
		mCallBack = callBack;
	}

	/**
	 * Replaces the rows; null shows none. Any open row is closed.
	 */
	public void setData(List<ChatUsrInfo> list)
	{
		mChatList = list == null ? new ArrayList<ChatUsrInfo>() : list;
		if (mOpenedView != null)
		{
			mOpenedView.openMenuNow(false);
			mOpenedView = null;
		}
		notifyDataSetChanged();
	}

	/**
	 * The row whose delete button is showing, or null.
	 */
	public SlideView_02 getOpenedView()
	{
		return mOpenedView;
	}

	@Override
	public int getCount()
	{
		return mChatList.size();
	}

	@Override
	public ChatUsrInfo getItem(int position)
	{
		return position >= mChatList.size() ? null : mChatList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChatUsrInfo info = mChatList.get(position);
		SlideView_02 slideView;
		ViewHolder holder;
		if (convertView == null)
		{
			slideView = (SlideView_02) mInflater.inflate(R.layout.item_chat_record, null);
			slideView.setSlideListener(this);
			holder = new ViewHolder();
			holder.item = slideView.findViewById(R.id.rl_chat_item_layout);
			holder.icon = (ImageView) slideView.findViewById(R.id.iv_chat_usr_icon);
			holder.notRead = (TextView) slideView.findViewById(R.id.tv_not_read_num);
			holder.name = (TextView) slideView.findViewById(R.id.tv_chat_person_name);
			holder.time = (TextView) slideView.findViewById(R.id.tv_chat_record_time);
			holder.lastMsg = (TextView) slideView.findViewById(R.id.tv_chat_last_record);
			holder.warning = (ImageView) slideView.findViewById(R.id.iv_chat_warning_icon);
			holder.delete = slideView.findViewById(R.id.n_sideview_del);
			holder.item.setOnClickListener(mListener);
			holder.icon.setOnClickListener(mListener);
			holder.delete.setOnClickListener(mListener);
			slideView.setTag(holder);
		} else
		{
			slideView = (SlideView_02) convertView;
			holder = (ViewHolder) slideView.getTag();
		}
		// A recycled row may be the open one; it now shows another conversation, so it closes.
		if (slideView == mOpenedView)
		{
			mOpenedView = null;
		}
		slideView.openMenuNow(false);

		String userID = info.getmUsrId();
		String name = AppTools.isNull(info.getmUsrName()) ? userID : info.getmUsrName();
		// The screen opens the chat with these three values.
		holder.item.setTag(R.id.usr_id_tag, userID);
		holder.item.setTag(R.id.usr_name_tag, name);
		holder.item.setTag(R.id.usr_logo_tag, info.getmUsrLogo());
		holder.delete.setTag(userID);

		holder.name.setText(name);
		holder.lastMsg.setText(getLastMessageText(info));
		// The stored date is "yyyy-MM-dd HH:mm:ss"; "0" means none yet.
		String date = info.getmLastMsgDate();
		holder.time.setText("0".equals(date) ? "" : CommonTools.dateFormat(date, "-", Home.getServiceCurTime()));
		int status = info.getmLastMsgStatus();
		holder.warning.setVisibility(status == ChatMsgInfo.SEND_STATUS_FAIL || status == ChatMsgInfo.SEND_STATUS_REFUSED
				? View.VISIBLE : View.GONE);
		int notRead = info.getmNotReadNum();
		if (notRead > 0)
		{
			holder.notRead.setText(notRead > 99 ? "99+" : String.valueOf(notRead));
			holder.notRead.setVisibility(View.VISIBLE);
		} else
		{
			holder.notRead.setVisibility(View.GONE);
		}

		// The avatar's tag is the conversation: the screen reads the user id from it on a click
		// and finds the view by it when the picture arrives.
		holder.icon.setTag(info);
		holder.icon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		Bitmap bitmap = mLoad.load(AppTools.getTagImageUrl(info.getmUsrLogo(), 2), info, 0, 0, mCallBack);
		if (bitmap != null)
		{
			holder.icon.setImageDrawable(new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.small)));
		}
		return slideView;
	}

	/**
	 * Voice and picture messages show a label instead of their content (a file path).
	 */
	private String getLastMessageText(ChatUsrInfo info)
	{
		switch (info.getmLastMsgType())
		{
			case ChatMsgInfo.SEND_TYPE_AUDIO:
				return "[语音]";
			case ChatMsgInfo.SEND_TYPE_IMAGE:
				return "[图片]";
			default:
				return info.getmLastMsgContent() == null ? "" : info.getmLastMsgContent();
		}
	}

	/**
	 * Opening a row closes the one opened before.
	 */
	@Override
	public void isOpen(Object view)
	{
		if (view instanceof SlideView_02)
		{
			if (mOpenedView != null && mOpenedView != view)
			{
				mOpenedView.openMenu(false);
			}
			mOpenedView = (SlideView_02) view;
		}
	}

	@Override
	public void isClose(Object view)
	{
		if (mOpenedView == view)
		{
			mOpenedView = null;
		}
	}

	static class ViewHolder
	{
		View item;
		ImageView icon;
		TextView notRead;
		TextView name;
		TextView time;
		TextView lastMsg;
		ImageView warning;
		View delete;
	}
}
