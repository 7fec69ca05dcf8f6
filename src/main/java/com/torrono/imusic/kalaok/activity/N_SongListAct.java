/*
 * Lists the songs in the MusicControllerServices play list and returns to the caller which work
 * should play next. The adapter reads the service's play list on every call, so the list always
 * shows its current contents. Clicks from the back button, the header button and each row's
 * delete, sing and body views all go through one listener, which tells them apart by view id and
 * by an Integer position tag. Deleting, clearing and leaving the screen update mNextWorksID, and
 * the back path hands it to the caller as "NextWorksID".
 */
package com.torrono.imusic.kalaok.activity;

import android.app.Activity;
import android.content.Intent;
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

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.N_SimpleSong;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView_02;

import java.util.ArrayList;

/**
 * Shows the play list held by MusicControllerServices as swipe rows. At most one row's menu is open
 * at a time, tracked by mHoldSlideView and mHoldPos.
 */
public class N_SongListAct extends BaseActivity {

	private ListView mListView;
	private MusicAdapter mAdapter;
	private SlideView_02 mHoldSlideView;
	private Activity mAct;
	/**
	 * -1 means no row is open; getView compares it with each position it draws, so the open menu
	 * is restored after views are recycled.
	 */
	private int mHoldPos = -1;
	private View mHeaderView;
	/**
	 * Starts from the "WorksID" extra, is replaced by the value removeSong returns and is set to
	 * null when the list is cleared.
	 */
	private String mNextWorksID;
	private N_CustomPopView mHintDialog;

	/**
	 * On open, any other row that is still open is closed with animation, and the new row's
	 * position is read from the ViewHolder that getView stored as its tag.
	 */
	private SlideView_02.SlideListener mSlideListener = new SlideView_02.SlideListener() {
		@Override
		public void isOpen(Object view) {
			if (view != null && view instanceof SlideView_02) {
				if (mHoldSlideView != null && mHoldSlideView != view)
					mHoldSlideView.openMenu(false);
				mHoldSlideView = (SlideView_02) view;
				mHoldPos = ((MusicAdapter.ViewHolder) mHoldSlideView.getTag()).position;
			}
		}

		@Override
		public void isClose(Object view) {
			// Only the recorded row resets the state, so a late close from an older row cannot
			// wipe out the row that has just opened.
			if (mHoldSlideView == view) {
				mHoldSlideView = null;
				mHoldPos = -1;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter calls the service without a null check, so without the service the screen
		// finishes before any list is built.
		if (MusicControllerServices.getInstance() == null) {
			finish();
			return;
		}
		mAct = this;
		setContentView(R.layout.n_music_play_list);

		mListView = (ListView) findViewById(R.id.n_mpl_listview);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.n_menu_item_divider_01));
		findViewById(R.id.n_mpl_back).setOnClickListener(onclick);

		mAdapter = new MusicAdapter();
		mHeaderView = LayoutInflater.from(mAct).inflate(R.layout.n_first_item,
				null);
		TextView text = (TextView) mHeaderView.findViewById(R.id.tv_item_btn);
		text.setText("清空列表");
		text.setOnClickListener(onclick);
		mListView.addHeaderView(mHeaderView);

		mListView.setTag(mHeaderView);

		mListView.setAdapter(mAdapter);
		mNextWorksID = getIntent().getStringExtra("WorksID");
	}

	/**
	 * The result is always RESULT_OK; the id can be null after the list is cleared or when no
	 * "WorksID" extra was given.
	 */
	@Override
	public void onBackPressed() {
		Intent reIntent = new Intent();
		reIntent.putExtra("NextWorksID", mNextWorksID);
		setResult(RESULT_OK, reIntent);
		super.onBackPressed();
	}

	/**
	 * Reached only from the confirm button of the clear dialog; the open-row state is reset
	 * because its rows no longer exist.
	 */
	private void clearPlayList() {
		MusicControllerServices.getInstance().cleanPlayList();

		mNextWorksID = null;

		mHoldPos = -1;
		mHoldSlideView = null;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row views carry their adapter position as an Integer tag; the header and back
			// views carry none, so they get -1.
			int pos = -1;
			if (v.getTag() != null && v.getTag() instanceof Integer) {
				pos = ((Integer) v.getTag()).intValue();
			}

			switch (v.getId()) {
			case R.id.n_mpl_back:
				onBackPressed();
				break;
			// An empty list only shows a toast; otherwise the user has to confirm in a dialog
			// before the list is cleared.
			case R.id.tv_item_btn:
				// 清除后台播放列表
				if (MusicControllerServices.getInstance() != null) {
					if (MusicControllerServices.getInstance()
							.getMusicPlaylist().getSongListSize() == 0) {
						AppTools.showTost("亲，您的歌曲列表已经是空的啦~~");
					} else {
						showClearHint();
					}
				}
				break;
			// Positions shift after a removal: deleting row 2 of 5 moves songs 3 and 4 to rows 2
			// and 3. The remembered open row is therefore dropped, or it would point at a
			// different song.
			case R.id.n_sideview_del:
				if (MusicControllerServices.getInstance() != null) {
					mNextWorksID = MusicControllerServices.getInstance().removeSong(
							pos);
					mHoldPos = -1;
					mHoldSlideView = null;

					mAdapter.notifyDataSetChanged();
				}
				break;
			// Opens the play screen for this song's work id, then goes back, which finishes this
			// screen with its result.
			case R.id.n_sideview_item:
				Bundle bundle = new Bundle();
				if (MusicControllerServices.getInstance() != null) {
					N_SimpleSong song = MusicControllerServices.getInstance()
							.getMusicPlaylist().getPlayList().get(pos);
					if (song != null) {
						bundle.putString("key_works_id", song.mWorkId);
						Home.getInstance(mAct).startWorksPlayActivity(mAct,
								bundle);
						onBackPressed();
					}
				}
				break;
			// Recording needs mounted external storage; the song's media code is passed to the
			// record window.
			case R.id.n_sideview_sing:
				if (MusicControllerServices.getInstance() != null) {
					N_SimpleSong song = MusicControllerServices.getInstance()
							.getMusicPlaylist().getPlayList().get(pos);
					if (Environment.getExternalStorageState().equalsIgnoreCase(
							Environment.MEDIA_MOUNTED)) {
						if (song != null) {
							bundle = new Bundle();
							bundle.putString("media_code", song.mMediaCode);
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Home.getInstance(mAct)
										.getHomeView()
										.appShowWindow(mAct,
												WorksRecordActivity.class, bundle);
							} else {
								AppTools.showTost("SD卡异常,请检查SD卡");
							}
						}
					} else {
						AppTools.showTost("您的存储卡还没有准备好");
					}
				}
			}
		}
	};

	/**
	 * Rows are fetched by position straight from the service's play list, not through getItem.
	 */
	class MusicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MusicControllerServices.getInstance().getMusicPlaylist()
					.getSongListSize();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			SlideView_02 slideView = null;
			ViewHolder holder = null;
			if (view == null) {
				slideView = (SlideView_02) LayoutInflater.from(mAct).inflate(
						R.layout.n_sideview, null);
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
				holder.mUpperLayout = (LinearLayout) slideView
						.findViewById(R.id.n_sideview_item);
				// mv标签
				holder.mMVTag = (ImageView) slideView.findViewById(R.id.tag_mv_04);
				view = slideView;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				slideView = (SlideView_02) view;
			}
			// A recycled view may still show another row's open menu, so it is first closed at
			// once and then reopened only for the remembered position. mHoldSlideView is pointed
			// at this new view.
			slideView.openMenuNow(false);
			if (mHoldPos == position) {
				slideView.openMenuNow(true);
				mHoldSlideView = slideView;
			}
			// The slide listener reads this value to learn which position was opened.
			holder.position = position;

			N_SimpleSong song = MusicControllerServices.getInstance()
					.getMusicPlaylist().getPlayList().get(position);

			holder.mSong.setText(song.mWorksName);
			holder.mSinger.setText(song.mUserName);
			// setOnclick
			holder.mUpperLayout.setOnClickListener(onclick);
			// Each clickable child gets the position as its tag, so the shared listener knows
			// which song was hit.
			holder.mUpperLayout.setTag(position);
			// setOnclick
			holder.mDel.setOnClickListener(onclick);
			holder.mDel.setTag(position);

			// setOnclick
			holder.mSing.setOnClickListener(onclick);
			holder.mSing.setTag(position);

			// 列表上隐藏mv的标志
			holder.mSing.setVisibility(View.INVISIBLE);

			holder.mMVTag.setVisibility(View.INVISIBLE);
			
			
			if (1 == song.isMV ) {
				holder.mMVTag.setVisibility(View.VISIBLE);
			}

			return view;
		}

		class ViewHolder {
			public TextView mSong;
			public TextView mSinger;
			public LinearLayout mUpperLayout;
			public ImageView mDel;
			public ImageView mSing;
			public ImageView mMVTag;
			public int position = -1;
		}

	}

	/** 显示提示框 */
	private void showClearHint() {
		// The dialog is built once and reused; setup runs only while it is hidden, so repeated
		// taps do not show it again.
		if (mHintDialog == null) {
			mHintDialog = new N_CustomPopView(this, R.style.noTitleDialog);
		}
		if (!mHintDialog.isShowing()) {
			mHintDialog.setPopType(2);
			mHintDialog.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both cancel views only dismiss the dialog; the confirm view dismisses it and
					// then clears the play list.
					switch (v.getId()) {
					case R.id.iv_cancel:
						mHintDialog.dismiss();
						break;
					case R.id.tv_cancel:
						mHintDialog.dismiss();
						break;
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
			ArrayList<String> hints = new ArrayList<String>();
			hints.add("确定删除所有点播歌曲？");

			mHintDialog.setHintString(hints, 1);
			mHintDialog.setIsShowControl(false);
			mHintDialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		// Starts page statistics for this screen; onPause stops them under the same page key.
		super.onResume();
		((ACKApplication) getApplication()).startStatistcsPages("page_first","playing_back");
	}

	@Override
	protected void onPause() {
		super.onPause();
		((ACKApplication) getApplication()).stopStatisticsPages("playing_back");
	}
}
