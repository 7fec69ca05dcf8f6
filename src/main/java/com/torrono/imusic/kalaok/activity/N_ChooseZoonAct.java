/*
 * Walks the user through three nested choices taken from the QueryPopularizeUpload extra: an
 * activity, a zone inside that activity, and a group inside that zone. The indices mAct, mZoon and
 * mGroup are the shared state. choose() sets one level and resets the levels below it,
 * refreshChoice() redraws the three labels from the indices, and showList() rebuilds the single
 * LinearLayout of choice rows for one level. getZoons() and getGroups() turn an empty list into
 * null, so every caller needs only one null check. commit() checks the levels from the top down
 * before returning the indices.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.QueryPopularizeUpload;
import com.torrono.imusic.kalaok.model.UploadActInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.model.UploadZoonInfo;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

/**
 * Lets the user pick the activity, its zone and, when the zone has groups, a group for the work
 * being uploaded. The choice goes back to WorksUploadActivity as the int array "ChooseZoon"
 * {activity, zone, group or -1} with RESULT_OK; "不参加活动" returns RESULT_OK without it.
 */
public class N_ChooseZoonAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Level ids; they are stored as the first element of each row's tag, so they must stay
	 * distinct.
	 */
	private static final int LIST_ACT = 0;
	private static final int LIST_ZOON = 1;
	private static final int LIST_GROUP = 2;

	private QueryPopularizeUpload mUpload;
	private LinearLayout mListLayout;
	/**
	 * -1 means the level is not chosen yet, and it is also the group value sent back when a zone
	 * has no groups.
	 */
	private int mAct = -1;
	private int mZoon = -1;
	private int mGroup = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_choose_zone);
		mUpload = (QueryPopularizeUpload) getIntent().getSerializableExtra("QueryPopularizeUpload");
		// Without the activity list there is nothing to choose, and every later method reads
		// user_all_activity_list without a null check.
		if (mUpload == null || mUpload.user_all_activity_list == null) {
			finish();
			return;
		}
		mListLayout = (LinearLayout) findViewById(R.id.n_cz_listlayout);
		findViewById(R.id.n_cz_back).setOnClickListener(this);
		findViewById(R.id.n_cz_ok).setOnClickListener(this);
		findViewById(R.id.n_cz_act_layout).setOnClickListener(this);
		findViewById(R.id.n_cz_zoon_layout).setOnClickListener(this);
		findViewById(R.id.n_cz_group_layout).setOnClickListener(this);
		refreshChoice();
		showList(LIST_ACT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.n_cz_back:
			onBackPressed();
			break;
		case R.id.n_cz_ok:
			commit();
			break;
		case R.id.n_cz_act_layout:
			showList(LIST_ACT);
			break;
		case R.id.n_cz_zoon_layout:
			if (mAct < 0) {
				Home.showTost("请先选择活动");
			} else {
				showList(LIST_ZOON);
			}
			break;
		case R.id.n_cz_group_layout:
			if (mZoon < 0) {
				Home.showTost("请先选择赛区");
			} else {
				showList(LIST_GROUP);
			}
			break;
		default:
			// A choice row: its tag holds {list, position}.
			if (v.getTag() instanceof int[]) {
				int[] choice = (int[]) v.getTag();
				choose(choice[0], choice[1]);
			}
			break;
		}
	}

	/**
	 * Position -1 in the activity list is "不参加活动".
	 */
	private void choose(int list, int position) {
		if (list == LIST_ACT) {
			if (position < 0) {
				setResult(RESULT_OK, new Intent());
				finish();
				return;
			}
			mAct = position;
			// The lower indices point into the previous activity's lists, so they are cleared; a
			// stale zone index could point past the end of the new activity's zone list.
			mZoon = -1;
			mGroup = -1;
			refreshChoice();
			showList(LIST_ZOON);
		} else if (list == LIST_ZOON) {
			mZoon = position;
			mGroup = -1;
			refreshChoice();
			// A zone with groups goes straight on to the group list; a zone without groups leaves
			// the list area empty, because the choice is already complete.
			if (getGroups() != null) {
				showList(LIST_GROUP);
			} else {
				mListLayout.removeAllViews();
			}
		} else {
			mGroup = position;
			refreshChoice();
			mListLayout.removeAllViews();
		}
	}

	private void commit() {
		if (mAct < 0) {
			Home.showTost("请选择活动");
		} else if (mZoon < 0) {
			Home.showTost("请选择赛区");
		} else if (getGroups() != null && mGroup < 0) {
			Home.showTost("请选择分组");
		} else {
			Intent data = new Intent();
			data.putExtra("ChooseZoon", new int[] { mAct, mZoon, mGroup });
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private ArrayList<UploadZoonInfo> getZoons() {
		if (mAct < 0) {
			return null;
		}
		ArrayList<UploadZoonInfo> zoons = mUpload.user_all_activity_list.get(mAct).activity_zone_list;
		return (zoons == null || zoons.size() == 0) ? null : zoons;
	}

	/**
	 * The groups of the chosen zone, or null when the zone has none.
	 */
	private ArrayList<UploadGroupInfo> getGroups() {
		ArrayList<UploadZoonInfo> zoons = getZoons();
		if (zoons == null || mZoon < 0) {
			return null;
		}
		ArrayList<UploadGroupInfo> groups = zoons.get(mZoon).activity_make_groups;
		return (groups == null || groups.size() == 0) ? null : groups;
	}

	private void refreshChoice() {
		TextView act = (TextView) findViewById(R.id.n_cz_act);
		TextView zoon = (TextView) findViewById(R.id.n_cz_zoon);
		TextView group = (TextView) findViewById(R.id.n_cz_group);
		act.setText(mAct < 0 ? "请选择活动" : mUpload.user_all_activity_list.get(mAct).activity_name);
		// getZoons() and getGroups() are non-null here whenever the index is 0 or more, because a
		// zone or group row can only be tapped after that list was shown.
		zoon.setText(mZoon < 0 ? "请选择赛区" : getZoons().get(mZoon).zone_name);
		group.setText(mGroup < 0 ? "请选择分组" : getGroups().get(mGroup).group_name);
		// Before a zone is chosen, the group row stays visible so that tapping it gives the
		// "choose a zone first" prompt. It is hidden only once the chosen zone turns out to have
		// no groups.
		findViewById(R.id.n_cz_group_layout).setVisibility(
				(mZoon >= 0 && getGroups() == null) ? View.GONE : View.VISIBLE);
	}

	private void showList(int list) {
		mListLayout.removeAllViews();
		if (list == LIST_ACT) {
			// The opt-out row uses position -1, which choose() treats as finishing without an
			// activity.
			addChoice(list, -1, "不参加活动");
			ArrayList<UploadActInfo> acts = mUpload.user_all_activity_list;
			for (int i = 0; i < acts.size(); i++) {
				addChoice(list, i, acts.get(i).activity_name);
			}
		} else if (list == LIST_ZOON) {
			ArrayList<UploadZoonInfo> zoons = getZoons();
			if (zoons == null) {
				// The list stays empty after removeAllViews, so the user can only pick another
				// activity.
				Home.showTost("该活动暂无可上传的赛区");
				return;
			}
			for (int i = 0; i < zoons.size(); i++) {
				addChoice(list, i, zoons.get(i).zone_name);
			}
		} else {
			ArrayList<UploadGroupInfo> groups = getGroups();
			if (groups == null) {
				return;
			}
			for (int i = 0; i < groups.size(); i++) {
				addChoice(list, i, groups.get(i).group_name);
			}
		}
	}

	private void addChoice(int list, int position, String name) {
		View item = LayoutInflater.from(this).inflate(R.layout.n_cz_item, null);
		((TextView) item.findViewById(R.id.n_cz_item_text)).setText(name);
		// The {list, position} tag is what onClick's default branch reads, because every row
		// shares this activity as its listener.
		item.setTag(new int[] { list, position });
		item.setOnClickListener(this);
		mListLayout.addView(item);
	}
}
