/*
 * Shows the song queue held by SongListManagers as a list of swipeable rows, and lets the user
 * clear the queue, delete one song or pick one to play. Setup runs once, on the first onResume
 * that finds MusicControllerServices, and registers this activity as the manager's callback;
 * onDestroy removes that callback. Row taps reach onClick with the adapter position stored in each
 * view's tag. Picking a song toggles playback and starts a validity query, whose answer in
 * onQueryUsefulResult either opens the play page or drops the song. mHoldPos and mHoldSlideView
 * track the one row whose slide menu is open, and mPlayPos marks the playing row.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.SongListManagers;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;

public class SongListActivity extends BaseActivity implements
		View.OnClickListener, SongListManagers.ISongDeleteCallBack {
	private SongListActivity mAct;
	private ListView mListView;
	private MusicAdapter mAdapter;
	private ArrayList<SimpleSong> mSongList;
	private View mHeaderView;
	private SlideView_02 mHoldSlideView;
	private N_CustomPopView mHintDialog;
	private boolean mIsCreate;
	private SongListManagers mSongManager;
	/**
	 * Adapter position of the row whose slide menu is open, or -1 when no menu is open; getView
	 * uses it to reopen that menu on whatever view is recycled for it.
	 */
	private int mHoldPos = -1;
	/**
	 * Index of the playing song in mSongList, or -1 when nothing is playing; getView shows the
	 * play indicator only on this row.
	 */
	private int mPlayPos = -1;
	/**
	 * Row index recorded when a song is tapped, so the later validity answer can be matched back
	 * to that row.
	 */
	private int mClickUsefulPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsCreate = true;
		mAct = this;
		setContentView(R.layout.n_music_play_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.setGlobalControlIsLock(true);
		MusicControllerServices s = MusicControllerServices.getInstance();
		// Without the playback service the list cannot be shown, so the screen closes; otherwise
		// setup runs only once, so coming back to this screen does not rebuild the adapter.
		if (s == null) {
			finish();
		} else if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Home.setGlobalViewIsLock(false);
		if (mSongManager != null) {
			// Unregistering keeps the manager from calling onDeteled or onPositionChanged on this
			// finished activity.
			mSongManager.setISongDeleteCallback(null);
		}
		super.onDestroy();
	}

	private void initData() {
		mSongManager = SongListManagers.getInstance();
		if (mSongManager != null) {
			// The list, the playing index and the callback all come from the same manager, so
			// later callbacks refer to indices in this list.
			mSongList = mSongManager.getCurrentList();
			mPlayPos = mSongManager.getPositionFromList();
			mSongManager.setISongDeleteCallback(this);
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.n_mpl_listview);
		mListView
				.setDivider(getResources().getDrawable(R.drawable.n_menu_item_divider_01));
		mAdapter = new MusicAdapter();
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.n_first_item,
				null);
		TextView t = (TextView) mHeaderView.findViewById(R.id.tv_item_btn);
		t.setText("清空列表");
		// The header must be added before setAdapter, because older Android versions reject
		// addHeaderView after an adapter is set. Row tags hold adapter positions, so the header
		// never shifts the index that onClick reads.
		mListView.addHeaderView(mHeaderView);
		mListView.setTag(mHeaderView);
		mListView.setAdapter(mAdapter);
	}

	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.n_mpl_back, this);
		CommonUI.setViewOnClick(mHeaderView, R.id.tv_item_btn, this);
	}

	@Override
	public void onClick(View v) {
		// pos stays -1 for views with no Integer tag, such as the back button and the header
		// button; the row views carry their adapter position.
		int pos = -1;
		Object o = v.getTag();
		if (o != null && o instanceof Integer) {
			pos = (Integer) o;
		}

		SimpleSong song = null;
		switch (v.getId()) {
		case R.id.n_mpl_back:
			try {
				onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_item_btn:
			// The confirmation dialog appears only when the service also holds a song list; an
			// empty local list gives a toast instead.
			if (mSongList != null && mSongList.size() > 0) {
				if (MusicControllerServices.getInstance() != null
						&& MusicControllerServices.getInstance().hasSongList()) {
					showClearHint();
				}
			} else {
				Home.showTost("亲，您的歌曲列表已经是空的啦~~");
			}
			break;
		case R.id.n_sideview_item:
			if (mSongList != null && mSongList.size() > 0) {
				if (pos >= 0 && pos < mSongList.size())
					song = mSongList.get(pos);
			}
			// 检验数据合理性总是需要的，不合理修正为无然后可以用于判断非法
			if (song != null && mSongManager != null) {
				// The song is not opened here: getWorksIsUseful answers through
				// onQueryUsefulResult, which checks that the row at this index still has the same
				// works id.
				mClickUsefulPos = pos;
				MusicControllerServices s = MusicControllerServices
						.getInstance();
				if (s != null) {
					s.controlPlayPause();
				}
				mSongManager.getWorksIsUseful(song.getmWorksID());
			}
			break;
		case R.id.n_sideview_del:
			if (mSongList != null) {
				// The open menu belonged to a row that is about to vanish, so the hold state is
				// reset to keep getView from reopening a menu on the wrong row.
				mHoldPos = -1;
				mHoldSlideView = null;
				song = mSongList.get(pos);
				if (mSongManager != null && song != null) {
					mSongManager.removeSong(song.getmWorksID(), true);
					mSongList.remove(song);
					// Removing a song can shift the playing song's index, so it is read again from
					// the manager before the list redraws.
					mPlayPos = mSongManager.getPositionFromList();
				}
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.n_sideview_sing:
			if (mSongList != null) {
				song = mSongList.get(pos);
				// This branch only checks that external storage is mounted and shows a toast when
				// it is not.
				boolean SDCard = Environment.getExternalStorageState()
						.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
				if (!SDCard) {
					Home.showTost("存储卡状态异常,请检查存储卡");
				}
			}
			break;
		}
	}
	
	private void gotoPlayPage(String workID) {
		Bundle b = new Bundle();
		b.putString("key_works_id", workID);
		// The same bundle goes to the static setter and to the start call, and then this list
		// screen is finished.
		WorksPlayActivity.setBundle(b);
		Home.getInstance(mAct).startWorksPlayActivity(mAct, b);
		finish();
	}

	private void clearPlayList() {
		// The local list and the manager's list are cleared together, and the open-menu state is
		// reset before redrawing, because no rows remain.
		if (mSongList != null)
			mSongList.clear();
		if (mSongManager != null) {
			mSongManager.removeAllSong();
		}
		mHoldPos = -1;
		mHoldSlideView = null;
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void showClearHint() {
		// The dialog is created once and reused; it is set up and shown only when it is not
		// already showing, so repeated taps do not stack it.
		if (mHintDialog == null)
			mHintDialog = new N_CustomPopView(mAct, R.style.noTitleDialog);
		if (!mHintDialog.isShowing()) {
			mHintDialog.setPopType(2);
			mHintDialog.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_cancel:
					case R.id.tv_cancel:
						mHintDialog.dismiss();
						break;
					// Confirming dismisses the dialog before clearing the list; cancelling by
					// either the icon or the text only dismisses it.
					case R.id.tv_sure:
						mHintDialog.dismiss();
						clearPlayList();
						break;
					default:
						break;
					}
				}
			});
			mHintDialog.setTitleString("温馨提示");
			ArrayList<String> arrList = new ArrayList<String>();
			arrList.add("确定删除所有点播歌曲？");
			mHintDialog.setHintString(arrList, 1);
			mHintDialog.setIsShowControl(false);
			mHintDialog.show();
		}
	}

	protected class MusicAdapter extends BaseAdapter {
		/**
		 * When true, the adapter reports no rows and builds no views, whatever mSongList holds.
		 */
		private boolean mIsClear;

		/**
		 * true不显示列表,false显示列表
		 */
		public void setISClear(boolean isClear) {
			mIsClear = isClear;
		}

		@Override
		public int getCount() {
			int result = 0;
			if (mSongList != null && !mIsClear) {
				result = mSongList.size();
			}
			return result;
		}

		@Override
		public Object getItem(int position) {
			Object result = null;
			if (mSongList != null && !mIsClear) {
				result = mSongList.get(position);
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (mSongList != null && !mIsClear) {
				SimpleSong song = mSongList.get(position);
				SlideView_02 slideView = null;
				ViewHolder holder = null;
				if (song != null) {
					if (convertView == null) {
						slideView = (SlideView_02) LayoutInflater.from(mAct)
								.inflate(R.layout.n_sideview, null);
						slideView.setSlideListener(mSlideListener);
						holder = new ViewHolder();
						holder.mSong = (TextView) slideView
								.findViewById(R.id.n_sideview_song);
						holder.mSinger = (TextView) slideView
								.findViewById(R.id.n_sideview_singer);
						holder.mDel = (ImageView) slideView
								.findViewById(R.id.n_sideview_del);
						holder.mSing = (ImageView) slideView
								.findViewById(R.id.n_sideview_sing);
						holder.mTag = (ImageView) slideView
								.findViewById(R.id.iv_tag);
						holder.mUpperLayout = (LinearLayout) slideView
								.findViewById(R.id.n_sideview_item);
						holder.mMVTag = (ImageView) slideView
								.findViewById(R.id.tag_mv_04);
						view = slideView;
						view.setTag(holder);
					} else {
						view = convertView;
						holder = (ViewHolder) view.getTag();
						slideView = (SlideView_02) view;
					}
					// A recycled view may still show an open menu from another row, so it is
					// closed first and reopened only for mHoldPos.
					slideView.openMenuNow(false);
					if (mHoldPos == position) {
						slideView.openMenuNow(true);
						mHoldSlideView = slideView;
					}
					// The indicator's tag is the negated position minus one (position 0 gives -1,
					// position 3 gives -4). It can never equal the non-negative position tags on
					// the row buttons, and onPositionChanged uses it to find the indicator.
					holder.mTag.setTag(position * -1 - 1);
					if (mPlayPos == position)
						holder.mTag.setVisibility(View.VISIBLE);
					else
						holder.mTag.setVisibility(View.INVISIBLE);
					holder.position = position;
					holder.mSong.setText(song.getmWorkName());
					holder.mSinger.setText(song.getmNickName());
					// These tags give onClick the row index for taps on the item, the delete
					// button and the sing button.
					holder.mUpperLayout.setTag(position);
					holder.mDel.setTag(position);
					holder.mSing.setTag(position);
					holder.mUpperLayout.setOnClickListener(mAct);
					holder.mDel.setOnClickListener(mAct);
					holder.mSing.setOnClickListener(mAct);
					// The sing button is always hidden, and the MV badge shows only when
					// getmIsMV() returns 1.
					holder.mSing.setVisibility(View.INVISIBLE);
					holder.mMVTag.setVisibility(View.INVISIBLE);
					if (song.getmIsMV() == 1) {
						holder.mMVTag.setVisibility(View.VISIBLE);
					}
				}
			}
			return view;
		}

		protected class ViewHolder {
			public ImageView mTag;
			public LinearLayout mUpperLayout;
			public TextView mSong;
			public TextView mSinger;
			public ImageView mDel;
			public ImageView mSing;
			public ImageView mMVTag;
			/**
			 * Set on every bind so the slide listener can turn an opened view back into its
			 * adapter position.
			 */
			public int position = -1;
		}
	}

	private SlideView_02.SlideListener mSlideListener = new SlideView_02.SlideListener() {
		@Override
		public void isOpen(Object slideView) {
			if (slideView != null && slideView instanceof SlideView_02) {
				// Opening one row closes any other open row, so just one menu stays open, and the
				// opened row's position is read from its ViewHolder tag.
				if (mHoldSlideView != null && mHoldSlideView != slideView) {
					mHoldSlideView.openMenu(false);
				}
				mHoldSlideView = (SlideView_02) slideView;
				mHoldPos = ((MusicAdapter.ViewHolder) mHoldSlideView.getTag()).position;
			}
		}

		@Override
		public void isClose(Object slideView) {
			// A close event clears the hold state only when it comes from the held row, so closing
			// a stale view leaves the current one alone.
			if (mHoldSlideView == slideView) {
				mHoldSlideView = null;
				mHoldPos = -1;
			}
		}
	};

	@Override
	public void onDeteled(SimpleSong song) {
		if (mSongList != null && song != null) {
			int size = mSongList.size();
			// Only the first song with a matching works id is removed; the loop stops right away,
			// so the shrinking list is never indexed past its new size.
			for (int i = 0; i < size; i++) {
				SimpleSong s = mSongList.get(i);
				if (s != null && s.getmWorksID() != null
						&& s.getmWorksID().equals(song.getmWorksID())) {
					mSongList.remove(i);
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void onPositionChanged(int position) {
		View v = null;
		// Only rows on screen have views, so off-screen rows pick up the new mPlayPos when getView
		// binds them. For example, moving from 2 to 3 hides the view tagged -3 and shows the view
		// tagged -4.
		if (mPlayPos != -1 && mListView != null) {
			// 对应的View先隐藏
			v = mListView.findViewWithTag(mPlayPos * -1 - 1);
			if (v != null && v instanceof ImageView) {
				v.setVisibility(View.INVISIBLE);
			}
		}
		mPlayPos = position;
		if (mListView != null) {
			// position对应的View显示
			v = mListView.findViewWithTag(position * -1 - 1);
			if (v != null && v instanceof ImageView) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onQueryUsefulResult(boolean result, String workID) {
		// Both branches act only if mClickUsefulPos is still in range and its song has the queried
		// works id, so a late answer for a changed list is ignored.
		if (result) {
			if (mSongList != null && mSongList.size() > 0
					&& mClickUsefulPos < mSongList.size() && mClickUsefulPos >= 0) {
				SimpleSong curSong = mSongList.get(mClickUsefulPos);
				if (curSong != null && workID != null
						&& workID.equals(curSong.getmWorksID())) {
					gotoPlayPage(workID);
				}
			}
		} else {
			// 此歌不存在,删除
			if (mSongList != null && mSongList.size() > 0
					&& mClickUsefulPos < mSongList.size() && mClickUsefulPos >= 0) {
				SimpleSong curSong = mSongList.get(mClickUsefulPos);
				if (curSong != null && workID != null
						&& workID.equals(curSong.getmWorksID())) {
					if (mSongManager != null && curSong != null) {
						// removeSong with false returns a position, and setCurPosition reports
						// whether any song is left to play from it.
						int songPos = mSongManager.removeSong(
								curSong.getmWorksID(), false);
						mSongList.remove(curSong);
						boolean hasSong = mSongManager.setCurPosition(songPos);
						if (!hasSong) {
							Home.showTost("亲,播放列表全部播放完成...");
						}
					}
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onQueryUsefulError(String workID) {
	}
}
