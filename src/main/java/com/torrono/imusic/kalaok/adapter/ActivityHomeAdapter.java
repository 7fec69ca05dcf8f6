package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.MainFragment;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;

import java.util.ArrayList;

/**
 * Activity list of the activity page: a banner per activity with its name and a countdown to its
 * start or end, counted on the server's clock and refreshed every second. Row clicks go to the
 * fragment (or the older activity screen) with the row's ViewHolder as tag; it is also the image
 * callback.
 */
public class ActivityHomeAdapter extends BaseAdapter {

	private static final long SECOND = 1000L;
	private static final long DAY = 24 * 3600 * SECOND;

	private AsyncLoadImage mLoadImg;
	private AsyncLoadImage.CallBack mCallBack;
	private View.OnClickListener mClickListener;
	private LayoutInflater mInflater;
	private ArrayList<PopularizeInfo> mListData;
	private int mImageWidth;
	private int mImageHeight;
	/** Server time minus device time, once the server time is known. */
	private long mTimeOffset;
	private boolean mHasRemoteTime;
	private boolean mIsTimerRunning;
	private boolean mIsTimerStopped;
	private ArrayList<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mRefreshTask = new Runnable() {

		@Override
		public void run() {
			for (ViewHolder holder : mHolders) {
				if (holder.position >= 0 && holder.position < mListData.size()) {
					refreshTime(holder, mListData.get(holder.position));
				}
			}
			mHandler.postDelayed(this, SECOND);
		}
	};

	/**
	 * Banners fill the screen width at a 5:2 shape. The countdown timer starts at once.
	 */
	public ActivityHomeAdapter(MainFragment fragment, int screenWidth, ArrayList<PopularizeInfo> list) {
		this(fragment.mAct, fragment.mLoadImg, fragment, fragment, screenWidth, list);
	}

	/** The older activity screen's form: the screen takes the clicks and the pictures. */
	public ActivityHomeAdapter(MainActivity act, int screenWidth, ArrayList<PopularizeInfo> list) {
		this(act, AsyncLoadImage.getAysncLoadImageInstance(act), act, act, screenWidth, list);
	}

	private ActivityHomeAdapter(Activity act, AsyncLoadImage loadImg, AsyncLoadImage.CallBack callBack,
			View.OnClickListener clickListener, int screenWidth, ArrayList<PopularizeInfo> list) {
		mLoadImg = loadImg;
		mCallBack = callBack;
		mClickListener = clickListener;
		mInflater = LayoutInflater.from(act);
		mListData = (list == null) ? new ArrayList<PopularizeInfo>() : list;
		mImageWidth = screenWidth;
		mImageHeight = screenWidth * 2 / 5;
		continueRefreshTimer();
	}

	/**
	 * Server time as "yyyy-MM-dd HH:mm:ss"; null or unparseable text keeps the current clock.
	 */
	public void setRemoteCurTime(String remoteCurTime) {
		long remote = CommonTools.DateStringToLong(remoteCurTime);
		if (remote > 0) {
			mTimeOffset = remote - System.currentTimeMillis();
			mHasRemoteTime = true;
			notifyDataSetChanged();
		}
	}

	public void continueRefreshTimer() {
		if (!mIsTimerRunning && !mIsTimerStopped) {
			mIsTimerRunning = true;
			mHandler.postDelayed(mRefreshTask, SECOND);
		}
	}

	public void pauseRefreshTimer() {
		mIsTimerRunning = false;
		mHandler.removeCallbacks(mRefreshTask);
	}

	/**
	 * Ends the timer for good; continueRefreshTimer no longer restarts it.
	 */
	public void stopRefreshTimer() {
		pauseRefreshTimer();
		mIsTimerStopped = true;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public PopularizeInfo getItem(int position) {
		return (position < 0 || position >= mListData.size()) ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_activity_home_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_activity_content_bg);
			holder.flag = (ImageView) convertView.findViewById(R.id.iv_activity_content_flag);
			holder.name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
			if (lp != null && mImageWidth > 0) {
				lp.width = mImageWidth;
				lp.height = mImageHeight;
				holder.image.setLayoutParams(lp);
			}
			convertView.setTag(holder);
			mHolders.add(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		PopularizeInfo info = mListData.get(position);

		holder.name.setText(info.act_name);
		// Activities open to verified users only carry the lock flag.
		if (info.isPublic == 1) {
			holder.flag.setImageResource(R.drawable.n_activity_lock);
			holder.flag.setVisibility(View.VISIBLE);
		} else {
			holder.flag.setVisibility(View.GONE);
		}
		refreshTime(holder, info);

		// The activity is the load tag, so the fragment's onFLoaded finds this banner by it.
		holder.image.setTag(info);
		holder.image.setImageResource(R.drawable.home_listview_item_icon_s);
		Bitmap bitmap = mLoadImg.load(info.act_logo, info, 0, 0, mCallBack);
		if (bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		}

		convertView.setOnClickListener(mClickListener);
		return convertView;
	}

	/**
	 * "距开始" before the start, "距结束" until the end, "已结束" after it; hidden when the activity
	 * has no valid times.
	 */
	private void refreshTime(ViewHolder holder, PopularizeInfo info) {
		long start = CommonTools.DateStringToLong(info.mActStart);
		long end = CommonTools.DateStringToLong(info.mActEnd);
		if (start <= 0 && end <= 0) {
			holder.time.setVisibility(View.GONE);
			return;
		}
		long now = mHasRemoteTime ? System.currentTimeMillis() + mTimeOffset : Home.getServiceCurTime();
		String text;
		if (start > now) {
			text = "距开始 " + formatSpan(start - now);
		} else if (end > now) {
			text = "距结束 " + formatSpan(end - now);
		} else {
			text = "已结束";
		}
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(text);
	}

	/**
	 * For example 1 day 2 h 3 min 4 s gives "1天02:03:04", and 59 s gives "00:00:59".
	 */
	private static String formatSpan(long millis) {
		long days = millis / DAY;
		long rest = (millis % DAY) / SECOND;
		String hms = String.format("%02d:%02d:%02d", rest / 3600, (rest % 3600) / 60, rest % 60);
		return days > 0 ? days + "天" + hms : hms;
	}

	/**
	 * Views of one row; position is the row's index in the list.
	 */
	public static class ViewHolder {
		public int position;
		ImageView image;
		ImageView flag;
		TextView name;
		TextView time;
	}
}
