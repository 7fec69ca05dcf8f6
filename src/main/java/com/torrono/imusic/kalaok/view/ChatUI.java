/*
 * Keeps its own copy of the messages in mData, oldest first, and shows them through ChatAdapter
 * below a non-selectable header that holds the earlier-page progress. Reaching the top calls
 * getMoreData once, guarded by mIsLoading, until addHistoryData prepends the page. setData and
 * sendOneData replace or append and then jump to the end. Voice animation depends on two fields:
 * mVoiceMsgId is set when a voice bubble is tapped and mVoicePlaying by startCurVoiceAnim, and
 * each refresh redraws every voice icon from them.
 */
package com.torrono.imusic.kalaok.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

/**
 * Chat message list: received messages on the left, own messages on the right with their send
 * state, a time stamp between messages far apart, a "load earlier" header at the top, voice
 * playing animation and a copy/delete popup on long press. Taps go to an IChatUIListener.
 */
public class ChatUI extends ListView {

	/**
	 * What the chat screen does for the list.
	 */
	public interface IChatUIListener {
		/** Load the page of history before the first start messages shown. */
		void getMoreData(int start);

		/**
		 * Tap on an avatar; gets the sender's user id for received messages and the own user id
		 * for own ones.
		 */
		void onClickHeaderView(String userID);

		/** Tap on the failed mark of an own message: resend it. */
		void onClickErrorView(ChatMsgInfo unit);

		void onClickVioceView(ChatMsgInfo unit);

		void onClickDeleteView(ChatMsgInfo unit);

		void onClickCopyView(ChatMsgInfo unit);
	}

	/**
	 * Five minutes in milliseconds: a message gets a time stamp only if it is at least this much
	 * later than the one above it.
	 */
	private static final long STAMP_INTERVAL = 5 * 60 * 1000L;

	/**
	 * Oldest first; position 0 is the first row under the header.
	 */
	private ArrayList<ChatMsgInfo> mData = new ArrayList<ChatMsgInfo>();
	/**
	 * Sender id to chat user, used only for the avatars of received messages; null or a missing id
	 * shows the default icon.
	 */
	private HashMap<String, ChatUsrInfo> mUserList;
	private IChatUIListener mListener;
	private ChatAdapter mAdapter;
	private View mHeaderView;
	private boolean mHasNext;
	private boolean mIsLoading;
	/**
	 * Id of the voice message last tapped, -1 when none; together with mVoicePlaying it picks the
	 * one animated row.
	 */
	private long mVoiceMsgId = -1;
	private boolean mVoicePlaying;
	private PopupWindow mPopup;
	private AsyncLoadImage mLoad;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ChatUI(Context context) {
		super(context);
		init();
	}

	public ChatUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(getContext());
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.chat_header, null);
		// Added as not selectable; it still counts in getHeaderViewsCount, which every
		// setSelection here adds to the message index.
		addHeaderView(mHeaderView, null, false);
		setHasNext(false);
		mAdapter = new ChatAdapter();
		setAdapter(mAdapter);
		setDivider(null);
		setTranscriptMode(TRANSCRIPT_MODE_DISABLED);
		setOnScrollListener(mScrollListener);
	}

	public void setUserList(HashMap<String, ChatUsrInfo> userList) {
		mUserList = userList;
		mAdapter.notifyDataSetChanged();
	}

	public void setGetMoreDataListener(IChatUIListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the newest page, scrolled to its end.
	 */
	public void setData(ArrayList<ChatMsgInfo> data, boolean hasNext) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		setHasNext(hasNext);
		mAdapter.notifyDataSetChanged();
		// Jumps to the last row through setSelection rather than scrolling smoothly.
		smoothScrollToLastCount();
	}

	/**
	 * Puts an earlier page before the messages shown, keeping the first one shown in place.
	 */
	public void addHistoryData(ArrayList<ChatMsgInfo> data, boolean hasNext) {
		// Clears the loading flag so the next time the top is reached another page can be
		// requested.
		mIsLoading = false;
		int added = 0;
		if (data != null) {
			mData.addAll(0, data);
			added = data.size();
		}
		setHasNext(hasNext);
		mAdapter.notifyDataSetChanged();
		// Keeps the old first message in place, e.g. 1 header row plus 10 prepended messages
		// selects row 11, which is that message.
		setSelection(getHeaderViewsCount() + added);
	}

	public void sendOneData(ChatMsgInfo unit) {
		if (unit == null) {
			return;
		}
		mData.add(unit);
		mAdapter.notifyDataSetChanged();
		smoothScrollToLastCount();
	}

	public void changeOneStatus(long msgId, int status) {
		for (ChatMsgInfo unit : mData) {
			if (unit.getmMsgId() == msgId) {
				unit.setmContentStatus(status);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	public void removeOneData(ChatMsgInfo unit) {
		if (unit != null && mData.remove(unit)) {
			// Stops the animation if the removed message was playing, so mVoicePlaying is not left
			// set for a row that no longer exists.
			if (unit.getmMsgId() == mVoiceMsgId) {
				stopCurVoiceAnim();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void clearAllData() {
		mData.clear();
		mVoiceMsgId = -1;
		mVoicePlaying = false;
		setHasNext(false);
		mAdapter.notifyDataSetChanged();
	}

	public void smoothScrollToLastCount() {
		// Last row index: header rows plus messages minus one; with no messages this lands on the
		// header.
		setSelection(mAdapter.getCount() + getHeaderViewsCount() - 1);
	}

	/**
	 * Animates the voice message last tapped.
	 */
	public void startCurVoiceAnim() {
		// Does nothing until a voice bubble has been tapped and has set mVoiceMsgId.
		if (mVoiceMsgId != -1) {
			mVoicePlaying = true;
			mAdapter.notifyDataSetChanged();
		}
	}

	public void stopCurVoiceAnim() {
		if (mVoicePlaying) {
			mVoicePlaying = false;
			mAdapter.notifyDataSetChanged();
		}
	}

	public void release() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = null;
		mListener = null;
		mData.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The "loading earlier messages" header shows only while there is an earlier page.
	 */
	private void setHasNext(boolean hasNext) {
		mHasNext = hasNext;
		int visibility = hasNext ? View.VISIBLE : View.GONE;
		mHeaderView.findViewById(R.id.pb_refresh).setVisibility(visibility);
		mHeaderView.findViewById(R.id.tv_refresh).setVisibility(visibility);
	}

	/**
	 * Reaching the top asks for the earlier page, once until it arrives.
	 */
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Requests a page only when the top row (the header) is visible, an earlier page
			// exists, no request is pending, messages are shown and a listener is set.
			if (firstVisibleItem == 0 && visibleItemCount > 0 && mHasNext && !mIsLoading && mData.size() > 0
					&& mListener != null) {
				mIsLoading = true;
				// The number of messages already held is passed as the offset of the page to load.
				mListener.getMoreData(mData.size());
			}
		}
	};

	private AsyncLoadImage.CallBack mImageLoaded = new AsyncLoadImage.CallBack() {
		@Override
		public void onLoaded(Bitmap bitMap, Object tag) {
			if (bitMap != null) {
				// Each arriving picture refreshes the whole list, so getView runs again and asks
				// the loader for the avatar once more.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private void showChoicePopup(View anchor, final ChatMsgInfo unit) {
		View content = LayoutInflater.from(getContext()).inflate(R.layout.chat_cd_popwindow, null);
		// Focusable, with a transparent background and outside touches allowed, so a touch outside
		// the popup closes it.
		mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		View copy = content.findViewById(R.id.tv_copy);
		// Copy is offered only for text messages; delete is offered for every type.
		copy.setVisibility(unit.getmContentType() == ChatMsgInfo.SEND_TYPE_MESSAGE ? View.VISIBLE : View.GONE);
		copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
				if (mListener != null) {
					mListener.onClickCopyView(unit);
				}
			}
		});
		content.findViewById(R.id.tv_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
				// The row is removed here before the listener is told, so the list updates even
				// with no listener set.
				removeOneData(unit);
				if (mListener != null) {
					mListener.onClickDeleteView(unit);
				}
			}
		});
		// The negative offset of twice the bubble's height lifts the popup so its top sits one
		// bubble height above the bubble.
		mPopup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
	}

	/**
	 * Returns the stamp text for a row, or null to hide it. A row without a date or with "0" gets
	 * none. Dates parse as yyyy-MM-dd HH:mm:ss, and the first row always shows its date. Later
	 * rows show it only if at least five minutes have passed since the row above, e.g. 12:00:00
	 * then 12:04:59 is hidden and 12:05:00 is shown.
	 */
	private String getStamp(int position) {
		String date = mData.get(position).getmMsgDate();
		if (date == null || "0".equals(date)) {
			return null;
		}
		if (position > 0) {
			String last = mData.get(position - 1).getmMsgDate();
			try {
				long cur = mDateFormat.parse(date).getTime();
				long prev = mDateFormat.parse(last).getTime();
				if (cur - prev < STAMP_INTERVAL) {
					return null;
				}
			} catch (ParseException e) {
				// A date that cannot be parsed is hidden only when its text matches the row above.
				if (date.equals(last)) {
					return null;
				}
			} catch (NullPointerException e) {
				// an earlier message without a date: show this one's
			}
		}
		// Keeps the first 16 characters, yyyy-MM-dd HH:mm, which drops the seconds.
		return date.length() >= 16 ? date.substring(0, 16) : date;
	}

	private void setHeader(ImageView header, String logo, final String userID) {
		Bitmap bitmap = null;
		if (logo != null && logo.length() > 0) {
			// The loader may return null until the picture is available; mImageLoaded then
			// refreshes the list, and the default icon shows meanwhile.
			bitmap = mLoad.load(logo, logo, 0, 0, mImageLoaded);
		}
		if (bitmap != null) {
			header.setImageBitmap(bitmap);
		} else {
			header.setImageResource(R.drawable.n_music_play_user_icon);
		}
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickHeaderView(userID);
				}
			}
		});
	}

	/**
	 * Each row inflates one layout holding both a left (received) and a right (own) half, and the
	 * half not used is hidden.
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they shift when history is prepended.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item, null);
			}
			final ChatMsgInfo unit = mData.get(position);
			String stamp = getStamp(position);
			TextView stampView = (TextView) convertView.findViewById(R.id.tv_stamp);
			stampView.setVisibility(stamp == null ? View.GONE : View.VISIBLE);
			stampView.setText(stamp);

			// Type 1 was received from the peer; type 0 is an own message.
			boolean isLeft = unit.getmMsgType() == 1;
			convertView.findViewById(R.id.layout_left).setVisibility(isLeft ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.layout_right).setVisibility(isLeft ? View.GONE : View.VISIBLE);
			ImageView header;
			View contentLayout;
			ImageView audio;
			TextView content;
			TextView temp;
			View progress;
			if (isLeft) {
				header = (ImageView) convertView.findViewById(R.id.iv_left_header);
				contentLayout = convertView.findViewById(R.id.layout_left_content);
				audio = (ImageView) convertView.findViewById(R.id.iv_left_audio);
				content = (TextView) convertView.findViewById(R.id.tv_left_content);
				temp = (TextView) convertView.findViewById(R.id.tv_left_temp);
				progress = convertView.findViewById(R.id.pb_left);
				// A received message's avatar comes from mUserList by sender id.
				ChatUsrInfo user = mUserList == null ? null : mUserList.get(unit.getmUsrId());
				setHeader(header, user == null ? null : user.getmUsrLogo(), unit.getmUsrId());
			} else {
				header = (ImageView) convertView.findViewById(R.id.iv_right_header);
				contentLayout = convertView.findViewById(R.id.layout_right_content);
				audio = (ImageView) convertView.findViewById(R.id.iv_right_audio);
				content = (TextView) convertView.findViewById(R.id.tv_right_content);
				temp = (TextView) convertView.findViewById(R.id.tv_right_temp);
				progress = convertView.findViewById(R.id.pb_right);
				// An own message shows the signed-in user's logo, and a tap on it reports the home
				// model's user id.
				Home home = Home.getInstance(getContext());
				UserInfo me = home.getHomeModel().getUserInfo();
				setHeader(header, me == null ? null : me.m_logo, home.getHomeModel().getUserId());
			}

			boolean isVoice = unit.getmContentType() == ChatMsgInfo.SEND_TYPE_AUDIO;
			content.setVisibility(isVoice ? View.GONE : View.VISIBLE);
			audio.setVisibility(isVoice ? View.VISIBLE : View.GONE);
			if (isVoice) {
				// Only the row whose id was last tapped animates, and only while playing is
				// flagged.
				boolean playing = mVoicePlaying && unit.getmMsgId() == mVoiceMsgId;
				setAudioImage(audio, isLeft, playing);
			} else {
				content.setText(unit.getmMsgContent());
			}

			int status = unit.getmContentStatus();
			// The spinner shows only on own messages that are still sending.
			progress.setVisibility(!isLeft && status == ChatMsgInfo.SEND_STATUS_DOING ? View.VISIBLE : View.GONE);
			if (!isLeft) {
				// Set on every call because rows are reused: a refused own message gets the refuse
				// background, others the normal one.
				contentLayout.setBackgroundResource(status == ChatMsgInfo.SEND_STATUS_REFUSED ? R.drawable.chat_refuse_bg
						: R.drawable.chat_item_right_bg);
			}
			if (!isLeft && status == ChatMsgInfo.SEND_STATUS_FAIL) {
				// The failed mark takes the place of the duration; a tap resends.
				temp.setVisibility(View.VISIBLE);
				temp.setText("");
				temp.setBackgroundResource(R.drawable.chat_error_small);
				temp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onClickErrorView(unit);
						}
					}
				});
			} else {
				// Undoes a reused row's failed look (background, listener, clickability), then
				// shows the duration, e.g. 12'', only for voice messages.
				temp.setBackgroundDrawable(null);
				temp.setOnClickListener(null);
				temp.setClickable(false);
				temp.setVisibility(isVoice ? View.VISIBLE : View.GONE);
				temp.setText(unit.getmMsgDuration() + "''");
			}

			contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (unit.getmContentType() == ChatMsgInfo.SEND_TYPE_AUDIO) {
						// Tapping the bubble that is playing stops its animation first. The tapped
						// id is then stored, and the listener decides what plays; the animation
						// only starts through startCurVoiceAnim.
						if (mVoicePlaying && unit.getmMsgId() == mVoiceMsgId) {
							stopCurVoiceAnim();
						}
						mVoiceMsgId = unit.getmMsgId();
						if (mListener != null) {
							mListener.onClickVioceView(unit);
						}
					}
				}
			});
			contentLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showChoicePopup(v, unit);
					return true;
				}
			});
			return convertView;
		}

		private void setAudioImage(ImageView audio, boolean isLeft, boolean playing) {
			if (playing) {
				audio.setImageResource(isLeft ? R.drawable.chat_audio_left_animation : R.drawable.chat_audio_right_animation);
				// The new resource is an animation list, which has to be started to run.
				Drawable d = audio.getDrawable();
				if (d instanceof AnimationDrawable) {
					((AnimationDrawable) d).start();
				}
			} else {
				// Stops a running animation before swapping to the still frame.
				Drawable d = audio.getDrawable();
				if (d instanceof AnimationDrawable) {
					((AnimationDrawable) d).stop();
				}
				audio.setImageResource(isLeft ? R.drawable.chat_audio_left_2 : R.drawable.chat_audio_right_2);
			}
		}
	}
}
