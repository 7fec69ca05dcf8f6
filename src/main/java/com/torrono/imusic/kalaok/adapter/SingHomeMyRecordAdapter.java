/*
 * Binds the user's recordings to list rows whose buttons all report to one shared click listener,
 * which tells rows apart through the position or item set as each button's tag. The adapter keeps
 * three kinds of row state, all keyed by list position: rows marked for delete confirmation, the
 * one playing row, and the one row whose control strip is open. getView sets the tags first, then
 * calls updateStatus, which reads the position back from a tag, and openWithAnima, which sizes the
 * divider line. openOrClose finds on-screen rows through the local works id tag on each row view,
 * so it only animates rows that are visible.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SingHomeNewActivity;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SingHomeMyRecordAdapter extends BaseAdapter {
	
	/**
	 * Attached to every bound row in getView, which also makes the row long-clickable; null leaves
	 * rows without a touch listener.
	 */
	View.OnTouchListener m_onTouchListener = null;
	LayoutInflater m_layout_inflater;
	ArrayList<RecordListStorageUnit> m_lst;
	/**
	 * Holds the positions, not the items, of rows waiting for delete confirmation, so remove() has
	 * to renumber it when a row disappears.
	 */
	Set<Integer> m_set_delete;
	/**
	 * When true, the delete-flag buttons are hidden and isComfirDelete reports false for every
	 * row.
	 */
	boolean m_is_browse_status = false;
	View.OnClickListener m_onClickListener = null;
	private SingHomeNewActivity.MyCallBack callback;

	
	private Animation mAnimationIn;
	private Animation mAnimationOut;
	private Animation mRightIn;
	private Animation mRightOut;
	
	/**
	 * -1 means no row is playing; updateStatus compares each row's tagged position against this.
	 */
	private int playingPos = -1;
	
	private Context mCon;
	
	/**
	 * Position of the single row whose control strip is open, or -1 when none is; openOrClose
	 * keeps at most one row open.
	 */
	private int mOpenedPos = -1;
	public SingHomeMyRecordAdapter(Context context, ArrayList<RecordListStorageUnit> lst, SingHomeNewActivity.MyCallBack back) {
		mCon = context;
		callback = back;
		m_layout_inflater = LayoutInflater.from(context);
		m_lst = lst;
		m_set_delete = new HashSet<Integer>();
	}
	
	public void setOnTouchListener(View.OnTouchListener touchListener) {
		m_onTouchListener = touchListener;
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		m_onClickListener = l;
	}

	public void setShowDeleteStatus(boolean is_browse_status) {
		m_is_browse_status = is_browse_status;
	}
	
	public boolean isBrowseStatus() {
		return m_is_browse_status;
	}

	/**
	 * Browse mode overrides the set, so a position that is still marked reads as unconfirmed while
	 * browsing.
	 */
	public boolean isComfirDelete(int position) {
		return (m_is_browse_status || m_set_delete == null) ? false : m_set_delete.contains(position);
	}

	/**
	 * Backed by a set, so marking a position twice or clearing one that was never marked changes
	 * nothing.
	 */
	public void setComfirDelete(int position, boolean flag) {
		if (m_set_delete != null) {
			if (flag) {
				m_set_delete.add(position);
			} else {
				m_set_delete.remove(position);
			}
		}
	}

	/**
	 * Looks the unit up with indexOf, so only the first equal element is removed and a unit that
	 * is not present is ignored. Example: with marks {1, 3, 5}, removing position 3 drops mark 3
	 * and shifts 5 to 4, giving {1, 4}.
	 */
	public void remove(RecordListStorageUnit unit) {
		if (m_lst != null) {
			int position = m_lst.indexOf(unit);
			if (position >= 0) {
				// shift the marked positions behind the removed item
				Set<Integer> set_delete = new HashSet<Integer>();
				for (Integer index : m_set_delete) {
					if (index < position) {
						set_delete.add(index);
					} else if (index > position) {
						set_delete.add(index - 1);
					}
				}
				m_set_delete = set_delete;

				// m_lst is the same list object the constructor received, so the caller's list
				// loses the item too.
				m_lst.remove(position);
			}
		}
	}

	@Override
	public int getCount() {
		return m_lst == null ? 0 : m_lst.size();
	}

	@Override
	public RecordListStorageUnit getItem(int position) {
		return m_lst == null ? null : m_lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public void setPlayingPos(int position) {
		playingPos = position;
	}
	
	public int getPalyingPos() {
		return playingPos;
	}
	
	/**
	 * Reads the row position back from the btn_delete_flag tag, so getView must set that tag
	 * before calling this. The play layout is shown only on the playing row, which is then handed
	 * to the callback, and hidden on every other row.
	 */
	public void updateStatus(View convertView, boolean is_comfir_delete, String works_id) {
		if (convertView != null) {
			
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.my_record_play_layout);
			boolean isPlayingRow = false;
			
			Button imgBtn = ((Button) convertView.findViewById(R.id.btn_delete_flag));
			if (imgBtn.getTag() != null && imgBtn.getTag() instanceof Integer) {
				int position = (Integer) imgBtn.getTag();
				if (playingPos != -1 && position == playingPos) {
					isPlayingRow = true;
				}
			}
			setVisible(layout, isPlayingRow ? View.VISIBLE : View.GONE);
			if (isPlayingRow) {
				callback.callback(layout);
			}
			
			// The delete-flag background is only set while the flag is visible; the boolean picks
			// between its two drawables.
			if (!m_is_browse_status) {
				CommonUI.setViewBackground(convertView,
						R.id.btn_delete_flag,
						R.drawable.record_option_delete_1, R.drawable.record_option_delete_2,
						!is_comfir_delete);
			}
			// A row awaiting delete confirmation shows the delete drawable on the download button.
			// Otherwise the drawable depends on whether the recording has a works id, and null,
			// empty and the literal text "null" in any case all count as none.
			if (is_comfir_delete) {
				CommonUI.setViewBackground(convertView,
						R.id.btn_download,
						R.drawable.record_option_delete);
			} else {
				if (works_id == null || works_id.length() <= 0 || "null".equalsIgnoreCase(works_id)) {
					CommonUI.setViewBackground(convertView, R.id.btn_download, R.drawable.record_option_updata_4);
				} else {
					CommonUI.setViewBackground(convertView, R.id.btn_download, R.drawable.record_option_updata);
				}
			}
		}
	}
	
	/**
	 * Animates only when the visibility actually changes, so rebinding a row that is already in
	 * the right state plays nothing. The two animations are loaded once and shared by all rows.
	 */
	private void setVisible(View v, int visible) {
		if (v != null) {
			if (v.getVisibility() != visible) {
				if (mAnimationIn == null || mAnimationOut == null) {
					mAnimationIn = AnimationUtils.loadAnimation(mCon, R.anim.small_to_big);
					mAnimationOut = AnimationUtils.loadAnimation(mCon, R.anim.big_to_small);
				}
				if (visible == View.GONE) {
					v.startAnimation(mAnimationOut);
					v.setVisibility(View.GONE);
				} else if (visible == View.VISIBLE) {
					v.startAnimation(mAnimationIn);
					v.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when the list has no recycled row to offer, so every field below must
			// be reset on each bind.
			convertView = m_layout_inflater.inflate(R.layout.activity_sing_home_my_record_item, null);
		}
		RecordListStorageUnit unit = getItem(position);
		if (unit != null) {
			

			CommonUI.setViewVisable(convertView, R.id.btn_crbt, true);
			// The button tags carry the position or the unit so the one shared listener can tell
			// which row was clicked.
			CommonUI.setViewTag(convertView, R.id.btn_crbt, position);
			
			CommonUI.setViewVisable(convertView, R.id.btn_delete_flag, !m_is_browse_status);
			CommonUI.setViewOnClick(convertView, R.id.btn_crbt, m_onClickListener);
			CommonUI.setViewOnClick(convertView, R.id.btn_delete_flag, m_onClickListener);
			CommonUI.setViewOnClick(convertView, R.id.btn_download, m_onClickListener);
			CommonUI.setViewOnClick(convertView, R.id.my_recoder_btn_more, m_onClickListener);
			
			String s = unit.m_song_name;

			TextView songname = (TextView)convertView.findViewById(R.id.tv_song_name);
			songname.setSelected(true);
			songname.setText(s);
			s = unit.m_singer_name;
			CommonUI.setTextViewString(convertView, R.id.tv_down_time, s);
			// openOrClose finds rows with findViewWithTag on this value, so it must be set on
			// every bind of a recycled row.
			convertView.setTag(unit.m_local_works_id);

			CommonUI.setViewTag(convertView, R.id.btn_download, unit);
			// updateStatus reads the position from this tag, so it has to be set before the call
			// below.
			CommonUI.setViewTag(convertView, R.id.btn_delete_flag, position);
			CommonUI.setViewTag(convertView, R.id.my_recoder_btn_more, position);
			
			updateStatus(convertView, this.isComfirDelete(position), unit.m_works_id);

			if (m_onTouchListener != null) {
				convertView.setOnTouchListener(m_onTouchListener);
				convertView.setLongClickable(true);
			}

			if (m_onClickListener != null) {
				CommonUI.setViewOnClick(convertView, R.id.btn_download, m_onClickListener);
				CommonUI.setViewOnClick(convertView, R.id.btn_delete_flag, m_onClickListener);
			}
			
			// Binding applies the open or closed divider weight without animating; only
			// openOrClose animates.
			openWithAnima(convertView, position, false);
		}
		return convertView;
	}
	
	/**
	 * -1 closes whichever row is open. The open position toggles shut, and any other position
	 * closes the old row and opens the new one. Example: with row 2 open and rows 0 to 6 on
	 * screen, openOrClose(list, 5) slides row 2 out, sets mOpenedPos to 5 and slides row 5 in.
	 */
	public void openOrClose(ListView list, int position) {
		if (position == -1) {
			if (mOpenedPos != -1) {
				if (mOpenedPos >= list.getFirstVisiblePosition() && mOpenedPos <= list.getLastVisiblePosition()) {
					RecordListStorageUnit holdUnit = getItem(mOpenedPos);
					if (holdUnit == null)
						return;
					View parent = list.findViewWithTag(holdUnit.m_local_works_id);
					// Passing -1 while mOpenedPos still holds the old position makes openWithAnima
					// compute weight 0, so the row slides closed before the field is reset.
					openWithAnima(parent, position, true);
				}
				mOpenedPos = -1;
			} 
		} else {
			RecordListStorageUnit checkUnit = getItem(position);
			if (checkUnit != null) {
				View parent = list.findViewWithTag(checkUnit.m_local_works_id);
				if (mOpenedPos == -1) {
					mOpenedPos = position;
				} else if (mOpenedPos == position) {
					mOpenedPos = -1;
				} else {
					if (mOpenedPos >= list.getFirstVisiblePosition() && mOpenedPos <= list.getLastVisiblePosition()) {
						RecordListStorageUnit holdUnit = getItem(mOpenedPos);
						if (holdUnit == null)
							return;
						View holdParent = list.findViewWithTag(holdUnit.m_local_works_id);
						// mOpenedPos still holds the old position at this call, so the old row
						// gets weight 0 and the close animation. The field is only updated on the
						// next line.
						openWithAnima(holdParent, position, true);
					}
					mOpenedPos = position;
				}
				// Runs after mOpenedPos has been updated, so the tapped row gets weight 1 if it
				// just opened and 0 if it just toggled shut.
				openWithAnima(parent, position, true);
			}
		}
	}
	
	/**
	 * Gives the divider line weight 1 on the open row and 0 elsewhere. With anima, the control
	 * layout slides in for weight 1 and out for weight 0.
	 */
	private void openWithAnima(View convertView, int position, boolean anima) {
		TextView line = (TextView) convertView.findViewById(R.id.my_recorder_line);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
		if (params != null) {
			params.weight = 0;
			if (position == mOpenedPos) {
				params.weight = 1;
			}
		}
		if (anima) {
			if (mRightIn == null || mRightOut == null) {
				mRightIn = AnimationUtils.loadAnimation(mCon, R.anim.translate_right_in);
				mRightOut = AnimationUtils.loadAnimation(mCon, R.anim.translate_right_out);
			}
			LinearLayout parent = (LinearLayout) convertView.findViewById(R.id.layout_record_control);
			if (params.weight == 0) {
				parent.startAnimation(mRightOut);
			} else if (params.weight == 1) {
				parent.startAnimation(mRightIn);
			}
			line.setLayoutParams(params);
		} else {
			line.setLayoutParams(params);
		}
	}
	
	public int getOpenedPosition() {
		return mOpenedPos;
	}
	
	public void setOpenedPosition(int pos) {
		mOpenedPos = pos;
	}
}
