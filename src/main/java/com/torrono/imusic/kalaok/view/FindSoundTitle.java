/*
 * Builds one equal-width tab per group in the inflated layout. Selecting a tab shows either the
 * search box, for group_code "search", or up to two order buttons filled from the group's
 * orderItems, and marks order 0 as chosen. mCurGroup and mCurOrder hold the selection, so taps on
 * the current tab or order are not reported. Taps do nothing until initTitleItems has set the
 * groups.
 */
package com.torrono.imusic.kalaok.view;

import java.util.ArrayList;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;

/**
 * Title block of an activity zone's works list: a tab per group, the orders of the chosen group
 * and, for the "search" group, a search box. Taps are reported to a HomeTitleView listener:
 * tab i as position i, order j as position groups.size() + j, the search button as its view id.
 */
public class FindSoundTitle implements View.OnClickListener {
	/**
	 * At most four tabs share the screen width, e.g. 1080 px with 6 groups gives 270 px each, and
	 * with 3 groups 360 px.
	 */
	private static final int MAX_VISIBLE_TABS = 4;

	private Context mContext;
	private int mScreenWidth;
	private View mMainView;
	private LinearLayout mTitleLayout;
	private View mOrderLayout;
	/**
	 * Two fixed order buttons; a group's orders beyond the second get no button.
	 */
	private TextView[] mOrderViews;
	private View mSearchLayout;
	private EditText mSearchEdit;
	private HomeTitleView.OnItemClickListener mListener;

	private ArrayList<UploadGroupInfo> mGroups;
	private ArrayList<TextView> mTabViews = new ArrayList<TextView>();
	private int mCurGroup = -1;
	private int mCurOrder = -1;

	public FindSoundTitle(Context context, int screenWidth) {
		mContext = context;
		mScreenWidth = screenWidth;
		mMainView = LayoutInflater.from(context).inflate(R.layout.find_sound_home_title, null);
		mTitleLayout = (LinearLayout) mMainView.findViewById(R.id.find_sound_title_layout);
		mOrderLayout = mMainView.findViewById(R.id.find_sound_title_order_layout);
		mOrderViews = new TextView[] { (TextView) mMainView.findViewById(R.id.find_sound_order_1),
				(TextView) mMainView.findViewById(R.id.find_sound_order_2) };
		mSearchLayout = mMainView.findViewById(R.id.find_sound_layout_search);
		mSearchEdit = (EditText) mMainView.findViewById(R.id.edt_search);
		for (TextView order : mOrderViews) {
			order.setOnClickListener(this);
		}
		mMainView.findViewById(R.id.btn_search).setOnClickListener(this);
		mOrderLayout.setVisibility(View.GONE);
		mSearchLayout.setVisibility(View.GONE);
	}

	public View getMainView() {
		return mMainView;
	}

	public void setTitleItemClickListener(HomeTitleView.OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Builds one tab per group and selects the tab at index with its first order.
	 */
	public void initTitleItems(ArrayList<UploadGroupInfo> groups, int index) {
		mGroups = groups;
		mTabViews.clear();
		mTitleLayout.removeAllViews();
		// With no groups the tabs are cleared and nothing is selected; a null list also makes
		// onClick ignore every tap.
		if (groups == null || groups.size() == 0) {
			return;
		}
		int tabWidth = mScreenWidth / Math.min(groups.size(), MAX_VISIBLE_TABS);
		for (int i = 0; i < groups.size(); i++) {
			TextView tab = new TextView(mContext);
			tab.setText(groups.get(i).group_name);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(mContext.getResources().getColorStateList(R.color.find_sound_title_text_color));
			// The tab's index, read back in onClick to tell which tab was tapped.
			tab.setTag(i);
			tab.setOnClickListener(this);
			mTitleLayout.addView(tab, new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			mTabViews.add(tab);
		}
		// index must be a valid position in groups, since selectGroup reads that group.
		selectGroup(index);
	}

	/**
	 * Marks the order at the given index as chosen; -1 marks none, so the next tap on the current
	 * tab or any order is reported again.
	 */
	public void setLayoutStyle(int style) {
		mCurOrder = style;
		for (int i = 0; i < mOrderViews.length; i++) {
			mOrderViews[i].setSelected(i == style);
		}
	}

	public String getSearchText() {
		return mSearchEdit.getText().toString().trim();
	}

	private void selectGroup(int index) {
		mCurGroup = index;
		for (int i = 0; i < mTabViews.size(); i++) {
			mTabViews.get(i).setSelected(i == index);
		}
		UploadGroupInfo group = mGroups.get(index);
		if ("search".equals(group.group_code)) {
			mOrderLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
		} else {
			mSearchLayout.setVisibility(View.GONE);
			int count = group.orderItems == null ? 0 : group.orderItems.size();
			for (int i = 0; i < mOrderViews.length; i++) {
				if (i < count) {
					mOrderViews[i].setText(group.orderItems.get(i).order_name);
					mOrderViews[i].setVisibility(View.VISIBLE);
				} else {
					mOrderViews[i].setVisibility(View.GONE);
				}
			}
			mOrderLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
		// Each group selection resets the choice to the first order, even for the search group,
		// where the orders are hidden.
		setLayoutStyle(0);
	}

	@Override
	public void onClick(View v) {
		if (mGroups == null) {
			return;
		}
		if (v.getId() == R.id.btn_search) {
			if (mListener != null) {
				// The search button reports false with its own view id as the position.
				mListener.onItemSelected(false, v, R.id.btn_search);
			}
			return;
		}
		for (int i = 0; i < mOrderViews.length; i++) {
			if (v == mOrderViews[i]) {
				// A tap on the chosen order is ignored; a new one reports groups.size() + i, e.g.
				// 5 groups and the second order give 6.
				if (i != mCurOrder) {
					setLayoutStyle(i);
					if (mListener != null) {
						mListener.onItemSelected(true, v, mGroups.size() + i);
					}
				}
				return;
			}
		}
		// Any other view reaching here is a tab, and its tag holds its index.
		int index = (Integer) v.getTag();
		// A tap on the current tab is reported only after setLayoutStyle(-1) has cleared the
		// order.
		if (index != mCurGroup || mCurOrder == -1) {
			selectGroup(index);
			if (mListener != null) {
				mListener.onItemSelected(false, v, index);
			}
		}
	}
}
