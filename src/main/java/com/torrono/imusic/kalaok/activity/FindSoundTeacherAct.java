/*
 * Shows the teachers of a voice-finding activity and the works of their students, twenty at a
 * time, using the PopularizeInfo passed in the intent. initData sends the first query, and every
 * reply comes back through onHttpRespondContent. That method builds the teacher strip once and
 * adds each page to mWorks, while onScroll asks for the next page when the bottom of the list is
 * reached. Choosing a teacher sets mTeacherCode, empties the list and starts again from page one,
 * and replies whose teacher code no longer matches are ignored. Icons are tagged with their url
 * and set either at once from the loader or later in onLoaded by walking the view tree.
 */
package com.torrono.imusic.kalaok.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QueryFindSoundTeacher;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Teacher interview stage of a voice-finding activity, opened with the PopularizeInfo extra: the
 * teachers across the top, the chosen teacher's description, and the works of that teacher's
 * students, two per row and page by page. A teacher narrows the works; a work opens the player.
 */
public class FindSoundTeacherAct extends PopularizeMainAct {

	/**
	 * Rows asked for per page. The adapter shows two per list row, so a full page fills ten rows.
	 */
	private static final int PAGE_ROW = 20;

	private PopularizeInfo mPopuInfo;
	private LinearLayout mTeachersLayout;
	private TextView mDetails;
	private LinearLayout mListviewFooter;
	private WorksAdapter mAdapter;
	private ArrayList<FindSoundTeacherInfo> mTeachers;
	private ArrayList<PopularizeWorksInfo> mWorks = new ArrayList<PopularizeWorksInfo>();
	/**
	 * Teacher filter sent with each query. The empty string asks for every teacher's works and
	 * marks no teacher as chosen.
	 */
	private String mTeacherCode = "";
	/**
	 * Last page number received, with the page total from the same reply. onScroll only asks for
	 * more while the first is below the second.
	 */
	private int mPageCode;
	private int mPageCount;
	/**
	 * Set by each query and cleared by its reply or failure, so onScroll does not send the same
	 * next page twice while one is pending.
	 */
	private boolean mIsLoading;

	@Override
	protected void initData() {
		mPopuInfo = (PopularizeInfo) getIntent().getSerializableExtra("PopularizeInfo");
		// Without the extra the screen closes, but an empty PopularizeInfo is kept so that methods
		// such as addTitle, which read its fields, still find an object.
		if (mPopuInfo == null) {
			finish();
			mPopuInfo = new PopularizeInfo();
			return;
		}
		queryTeacherWorks(1);
	}

	private void queryTeacherWorks(int pageCode) {
		mIsLoading = true;
		// Only the first page shows the progress view; later pages show the list footer instead.
		if (pageCode == 1) {
			Home.showProgressView(mSelf);
		}
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = Home.getInstance(this).getHomeModel().getUserId();
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_code = mPopuInfo.zone_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.order_type = mPopuInfo.order_type;
		pr.condition = "";
		pr.page_code = pageCode;
		pr.page_row = PAGE_ROW;
		pr.board_order_type = mPopuInfo.board_order_type;
		pr.group_code = mPopuInfo.group_code;
		pr.teacher_code = mTeacherCode;
		Home.getInstance(this).getHomeInterface().queryPopuWorks(mSelf, pr, mSelf, KalaOKProtocol.CMD_FIND_SOUND_TEACHER_HOME);
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName(mPopuInfo.act_name, -1);
	}

	@Override
	protected void addTop() {
		View top = LayoutInflater.from(mSelf).inflate(R.layout.find_sound_teacher, null);
		top.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTeachersLayout = (LinearLayout) top.findViewById(R.id.find_sound_teachers_layout);
		mDetails = (TextView) top.findViewById(R.id.find_sound_details);
		mTopContainer.addView(top);
	}

	@Override
	protected void addCentre() {
		super.addCentre();
		mListviewFooter = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_listview_foot_waiting, null);
		mListviewFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.addFooterView(mListviewFooter);
		mAdapter = new WorksAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Object tag = v.getTag();
		if (tag instanceof FindSoundTeacherInfo) {
			FindSoundTeacherInfo teacher = (FindSoundTeacherInfo) tag;
			// Tapping the chosen teacher again shows every teacher's works.
			mTeacherCode = teacher.teacher_code == null || teacher.teacher_code.equals(mTeacherCode) ? "" : teacher.teacher_code;
			refreshTeachers();
			// The old works are dropped at once, so the list does not show another teacher's works
			// while page one loads.
			mWorks.clear();
			mAdapter.notifyDataSetChanged();
			queryTeacherWorks(1);
		} else if (tag instanceof PopularizeWorksInfo) {
			Bundle bundle = new Bundle();
			bundle.putString("key_works_id", ((PopularizeWorksInfo) tag).works_id + "");
			Home.getInstance(mSelf).startWorksPlayActivity(mSelf, bundle);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Other commands may also come through this callback; only this screen's query is handled.
		if (what != KalaOKProtocol.CMD_FIND_SOUND_TEACHER_HOME) {
			return;
		}
		Home.hideProgressView();
		QueryFindSoundTeacher rsp = new QueryFindSoundTeacher();
		// A parse error or a nonzero result ends loading and hides the footer, so a later scroll
		// to the bottom can try again.
		if (JSONParser.parse(content, rsp) != 0 || rsp.result != 0) {
			mIsLoading = false;
			Home.showTost(R.string.system_error);
			setFooterVisible(false);
			return;
		}
		// A late reply for another teacher is dropped.
		if (!(rsp.teacher_code == null ? "" : rsp.teacher_code).equals(mTeacherCode)) {
			// Returning before mIsLoading is cleared leaves the flag as the newer request set it.
			return;
		}
		mIsLoading = false;
		// The strip is built from the first reply that carries teachers and is not replaced later,
		// so narrowing the list to one teacher keeps the full strip.
		if (mTeachers == null && rsp.teacher_list != null && rsp.teacher_list.size() > 0) {
			mTeachers = rsp.teacher_list;
			refreshTeachers();
		}
		mPageCode = rsp.page_code;
		mPageCount = rsp.page_count;
		// Page one replaces the list and later pages add to it. Example: page 2 of 3 with 20 works
		// gives 40 entries and keeps the footer; page 3 hides the footer.
		if (mPageCode <= 1) {
			mWorks.clear();
		}
		mWorks.addAll(rsp.mWorksInfo);
		mAdapter.notifyDataSetChanged();
		setFooterVisible(mPageCode < mPageCount);
		if (mWorks.size() == 0) {
			Home.showTost("暂无作品...");
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		super.onException(what, e, tag);
		// Clearing the flag lets the next scroll to the bottom retry the same page.
		mIsLoading = false;
		setFooterVisible(false);
	}

	/**
	 * Rebuilds the teacher strip, marking the chosen one, and shows its description.
	 */
	private void refreshTeachers() {
		mTeachersLayout.removeAllViews();
		// Cleared first so the description stays empty when no teacher is chosen.
		mDetails.setText("");
		if (mTeachers == null) {
			return;
		}
		for (FindSoundTeacherInfo teacher : mTeachers) {
			View item = LayoutInflater.from(mSelf).inflate(R.layout.find_sound_teacher_item, null);
			CommonUI.setTextViewString(item, R.id.tv_name, teacher.teacher_name);
			boolean selected = teacher.teacher_code != null && teacher.teacher_code.equals(mTeacherCode);
			item.setSelected(selected);
			if (selected) {
				mDetails.setText(teacher.teacher_desc);
			}
			ImageView icon = (ImageView) item.findViewById(R.id.find_sound_teacher_icon);
			loadIcon(icon, teacher.teacher_logo);
			item.setTag(teacher);
			item.setOnClickListener(mSelf);
			mTeachersLayout.addView(item);
		}
	}

	private void loadIcon(ImageView icon, String url) {
		// The old picture is removed and the url set as tag before loading. This way a recycled
		// cell never keeps another work's icon, and onLoaded can find the view by that url.
		icon.setImageBitmap(null);
		icon.setTag(url);
		if (AppTools.isNull(url)) {
			return;
		}
		// A bitmap already at hand comes back here; otherwise the loader calls onLoaded later.
		Bitmap bitmap = AsyncLoadImage.getAysncLoadImageInstance(mSelf).load(AppTools.getTagImageUrl(url, 2), url, 0, 0, mSelf);
		if (bitmap != null) {
			icon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if (bitmap == null || tag == null) {
			return;
		}
		// Walks the whole screen from mRootLayout, because the same url may sit on several icons,
		// such as one singer with two works.
		setIconsWithTag(mRootLayout, tag, bitmap);
	}

	private void setIconsWithTag(View view, Object tag, Bitmap bitmap) {
		// Only ImageViews are compared and other views are searched into. The walk goes on after a
		// match, so every icon with that url is set.
		if (view instanceof ImageView && tag.equals(view.getTag())) {
			((ImageView) view).setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.small)));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setIconsWithTag(group.getChildAt(i), tag, bitmap);
			}
		}
	}

	private void setFooterVisible(boolean visible) {
		// Checking the footer count keeps the footer from being added twice or removed when it is
		// absent.
		if (visible && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mListviewFooter);
		} else if (!visible && mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListviewFooter);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with page 2 of 3 loaded and the last row visible, page 3 is requested. Once
		// mPageCode reaches mPageCount, nothing more is asked.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mIsLoading
				&& mPageCode < mPageCount) {
			queryTeacherWorks(mPageCode + 1);
		}
	}

	/**
	 * Two works per row: the singer's icon and name and the work's name.
	 */
	private class WorksAdapter extends BaseAdapter {

		/**
		 * For the left and then the right cell: the ids of its layout, user icon, user name and
		 * work name.
		 */
		private final int[][] CELL_IDS = {
				{ R.id.find_sound_teacher_list_item_layout01, R.id.find_sound_teacher_list_item_user_icon01,
						R.id.find_sound_teacher_list_item_user_name01, R.id.find_sound_teacher_list_item_works01 },
				{ R.id.find_sound_teacher_list_item_layout02, R.id.find_sound_teacher_list_item_user_icon02,
						R.id.find_sound_teacher_list_item_user_name02, R.id.find_sound_teacher_list_item_works02 } };

		@Override
		public int getCount() {
			// Rounds up so an odd last work still gets a row: 5 works give 3 rows.
			return (mWorks.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			// Returns only the left work of the row.
			return mWorks.get(position * 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mSelf).inflate(R.layout.find_sound_teacher_list_item, null);
			}
			for (int i = 0; i < 2; i++) {
				View cell = convertView.findViewById(CELL_IDS[i][0]);
				// Example: row 2 holds works 4 and 5. With 5 works, index 5 is past the end and
				// its cell is hidden.
				int index = position * 2 + i;
				if (index >= mWorks.size()) {
					// INVISIBLE keeps the space so the left cell keeps its width. Clearing the tag
					// and listener stops a recycled cell from opening its old work.
					cell.setVisibility(View.INVISIBLE);
					cell.setTag(null);
					cell.setOnClickListener(null);
					continue;
				}
				PopularizeWorksInfo info = mWorks.get(index);
				cell.setVisibility(View.VISIBLE);
				cell.setTag(info);
				cell.setOnClickListener(mSelf);
				CommonUI.setTextViewString(cell, CELL_IDS[i][2], info.name);
				CommonUI.setTextViewString(cell, CELL_IDS[i][3], info.works_name);
				loadIcon((ImageView) cell.findViewById(CELL_IDS[i][1]), info.logo);
			}
			return convertView;
		}
	}
}
