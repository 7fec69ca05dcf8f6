/*
 * Feeds a list view with one of two kinds of trend rows: works posted by users, or notifications
 * about comments, flowers and follows. The constructors pick which list is active, and getCount,
 * getItem and getView all branch on whether m_worksTrends is null, so each adapter shows only one
 * kind of row. Each row loads its avatar through the AsyncLoadImage and tags the image view with
 * its info object, so one shared click listener can open that user's zone. Tapping the row itself
 * opens a comment thread or starts the works player.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.FragmentSpaceTrends;
import com.torrono.imusic.kalaok.activity.N_CommentRelpayAct;
import com.torrono.imusic.kalaok.activity.N_UZoneAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.CommentTrendsInfo;
import com.torrono.imusic.kalaok.model.WorksTrendsInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.AsyncLoadImage.CallBack;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

/**
 * 动态适配器
 */
public class SpaceTrendsAdapter extends BaseAdapter {

	// 作品列表
	ArrayList<WorksTrendsInfo> m_worksTrends;
	// 通知列表
	ArrayList<CommentTrendsInfo> m_commentTrends;
	// 资源加载
	LayoutInflater m_inflater;
	int m_res;
	// 回调
	CallBack m_callback;
	// 上下文
	Activity m_act;
	/**
	 * Image loader from the host; when its load returns null, the row keeps a transparent
	 * placeholder until m_callback is told the image is ready.
	 */
	AsyncLoadImage m_loadImg;
	// 获取类型 （0=个人;1=用户）
	int m_type;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            上下文
	 * @param levelwidth
	 *            宽度（未使用）
	 * @param type
	 *            获取类型 （0=个人;1=用户）
	 * @param callback
	 * @param worksTrends
	 * @param commentTrends
	 */
	public SpaceTrendsAdapter(FragmentSpaceTrends context, int levelwidth, int type, CallBack callback, ArrayList<WorksTrendsInfo> worksTrends,
			ArrayList<CommentTrendsInfo> commentTrends) {
		// Takes the fragment's activity and image loader; levelwidth is not used.
		this(context.mAct, context.mLoadImg, type, callback, worksTrends, commentTrends);
	}

	/** The older trends screen's form: the activity itself, with the shared image loader. */
	public SpaceTrendsAdapter(Activity act, int levelwidth, int type, CallBack callback, ArrayList<WorksTrendsInfo> worksTrends,
			ArrayList<CommentTrendsInfo> commentTrends) {
		// Gets the image loader instance for this activity instead of taking one from a fragment.
		this(act, AsyncLoadImage.getAysncLoadImageInstance(act), type, callback, worksTrends, commentTrends);
	}

	/**
	 * Shared body of both public constructors, which differ only in where the activity and image
	 * loader come from.
	 */
	private SpaceTrendsAdapter(Activity act, AsyncLoadImage loadImg, int type, CallBack callback, ArrayList<WorksTrendsInfo> worksTrends,
			ArrayList<CommentTrendsInfo> commentTrends) {
		m_inflater = LayoutInflater.from(act);
		m_callback = callback;
		m_act = act;
		m_loadImg = loadImg;
		m_type = type;
		setWorksList(worksTrends, commentTrends);
	}

	/**
	 * 设置作品列表
	 * 
	 * @param worksTrends
	 * @param commentTrends
	 */
	private void setWorksList(ArrayList<WorksTrendsInfo> worksTrends, ArrayList<CommentTrendsInfo> commentTrends) {
		// A non-null works list puts the adapter in works mode, and any comment list passed with
		// it is ignored. Only when both lists are null is an empty works list created, so
		// m_worksTrends being null always means m_commentTrends is set.
		if (worksTrends == null) {
			if (commentTrends == null) {
				m_worksTrends = new ArrayList<WorksTrendsInfo>();
			} else {
				m_commentTrends = commentTrends;
			}
		} else {
			m_worksTrends = worksTrends;
		}
	}

	@Override
	public int getCount() {
		// m_worksTrends being null is the mode flag, and setWorksList guarantees the comment list
		// exists in that case.
		return m_worksTrends == null ? m_commentTrends.size() : m_worksTrends.size();
	}

	@Override
	public Object getItem(int position) {
		return m_worksTrends == null ? m_commentTrends.get(position) : m_worksTrends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 用户头像监听
	private OnClickListener mIconClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the row's info object set in getView, so one listener serves both
			// kinds of row: comment rows open the commenter's zone, and works rows open the
			// author's.
			if (v.getTag() != null) {
				String userID = null;
				if (v.getTag() instanceof CommentTrendsInfo) {
					userID = ((CommentTrendsInfo) v.getTag()).m_commentUserID;
				} else if (v.getTag() instanceof WorksTrendsInfo) {
					userID = ((WorksTrendsInfo) v.getTag()).m_authorUserID;
				}
				// A tag of neither type, or an info object with no user ID, does nothing.
				if (userID != null) {

					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", userID);
					Home.getInstance(m_act).getHomeView().appShowWindow(m_act, N_UZoneAct.class, bundle);
				}
			}
		};
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (m_worksTrends == null) {// 用户通知
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.n_trends_uer, null);
			}
			final CommentTrendsInfo info = m_commentTrends.get(position);
			if (info == null) {
				return null;
			}
			// 设置用户头像
			ImageView headImage = (ImageView) convertView.findViewById(R.id.n_trends_icon);
			// Tagged before the image loads so the click listener can read the user ID from it.
			headImage.setTag(info);
			Bitmap bitmap = m_loadImg.load(AppTools.getTagImageUrl(info.m_commentUserlogo, 2), info, 0, 0, m_callback);
			// Cleared first so a recycled row does not show the previous user's avatar while this
			// one loads; it is replaced by a circular crop only if the bitmap is already
			// available.
			headImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (bitmap != null) {
				headImage.setImageDrawable(new CircleDrawable(bitmap, m_act.getResources().getDimension(R.dimen.small)));
			}
			// 设置监听
			headImage.setOnClickListener(mIconClick);

			// The server's current time is passed to dateFormat as the reference point for the
			// displayed time.
			long serviceTime = Home.getServiceCurTime();

			CommonUI.setTextViewString(convertView, R.id.n_trends_name, info.m_commentNickname);
			CommonUI.setTextViewString(convertView, R.id.n_trends_message, info.content_text);
			CommonUI.setTextViewString(convertView, R.id.n_trends_time, CommonTools.dateFormat(info.m_addDatetime, null, serviceTime));

			// 1=评论了您的作品 ： 作品名称，2=回复了您的评论，3=送花给您的作品 ： 作品名称，4=关注了你
			if (info.m_trendsType == 1) {
				// Wording depends on m_type: 0 addresses the viewer (您), and any other value
				// refers to a third person (Ta). For example, m_type 1 with m_trendsType 3 reads
				// 送花给Ta的作品 ： followed by the works name.
				CommonUI.setTextViewString(convertView, R.id.n_trends_content, "评论了" + (m_type == 0 ? "您" : "Ta") + "的作品 ： " + info.m_worksname);
			} else if (info.m_trendsType == 2) {
				CommonUI.setTextViewString(convertView, R.id.n_trends_content, "回复了" + (m_type == 0 ? "您" : "Ta") + "的评论");
			} else if (info.m_trendsType == 3) {
				CommonUI.setTextViewString(convertView, R.id.n_trends_content, "送花给" + (m_type == 0 ? "您" : "Ta") + "的作品 ： " + info.m_worksname);
			} else if (info.m_trendsType == 4) {
				CommonUI.setTextViewString(convertView, R.id.n_trends_content, "关注了" + (m_type == 0 ? "您" : "Ta") + ",赶快过去打个招呼吧。");
			}

			// 设置监听
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only comment and reply notifications navigate, opening the thread by comment
					// ID; flower and follow rows take the click but do nothing.
					if (info.m_trendsType == 1 || info.m_trendsType == 2) {

						Bundle bundle = new Bundle();
						bundle.putString("key_comment_id", info.m_commentID);
						Home.getInstance(m_act).getHomeView().appShowWindow(m_act, N_CommentRelpayAct.class, bundle);
					}
				}
			});
		} else {// 作品通知
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.n_trends_works, null);
			}
			final WorksTrendsInfo info = m_worksTrends.get(position);
			if (info == null) {
				return null;
			}
			// 设置用户头像
			ImageView headImage = (ImageView) convertView.findViewById(R.id.n_trends_icon);
			headImage.setTag(info);
			Bitmap bitmap = m_loadImg.load(AppTools.getTagImageUrl(info.m_authorUserlogo, 2), info, 0, 0, m_callback);
			headImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (bitmap != null) {
				headImage.setImageDrawable(new CircleDrawable(bitmap, m_act.getResources().getDimension(R.dimen.small)));
			}
			// 设置监听
			headImage.setOnClickListener(mIconClick);

			// 设置作品音乐或视频
			ImageView tag = (ImageView) convertView.findViewById(R.id.tag_mv);
			// Only m_isVideo == 1 shows the MV tag; INVISIBLE keeps its space so the text beside
			// it does not shift.
			if (info.m_isVideo == 1) {
				tag.setVisibility(View.VISIBLE);
			} else {
				tag.setVisibility(View.INVISIBLE);
			}

			long serviceTime = Home.getServiceCurTime();

			CommonUI.setTextViewString(convertView, R.id.n_trends_name, info.m_authorNickname);
			CommonUI.setTextViewString(convertView, R.id.n_trends_works_name, info.m_worksname);
			CommonUI.setTextViewString(convertView, R.id.n_trends_time, CommonTools.dateFormat(info.m_addDatetime, null, serviceTime));
			CommonUI.setTextViewString(convertView, R.id.n_trends_level, info.grade_name);
			// The counts are appended to empty strings to turn them into text.
			CommonUI.setTextViewString(convertView, R.id.n_trends_listened, info.listen_count + "");
			CommonUI.setTextViewString(convertView, R.id.n_trends_flowers, info.flower_count + "");
			CommonUI.setTextViewString(convertView, R.id.n_trends_message, info.works_instr);

			// 设置监听
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The works ID is turned into a string for the bundle; playback is started
					// through Home's works player instead of the window stack used for zones and
					// comments.
					bundle.putString("key_works_id", info.m_worksID + "");
					Home.getInstance(m_act).startWorksPlayActivity(m_act, bundle);
				}
			});
		}
		return convertView;
	}
}
