/*
 * Lists finished downloads from IMDownloadTaskManager and lets a tap play or stop a row's saved
 * file. onCreateView inflates the layout and runs init. Init creates the adapter before initData
 * fills it, and creates the handler before onResume first posts to it. While the fragment is
 * resumed, the handler re-reads the task lists once a second and rebuilds the rows when the
 * finished count changes. DownloadAdapter holds at most one MediaPlayer plus audio focus, and
 * onStop releases both.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.model.IMDownloadTask;
import com.torrono.imusic.kalaok.service.IMDownloadTaskManager;
import com.torrono.imusic.kalaok.service.MusicControllerServices;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class FragmentDownloaded extends MainFragment {
	private ListView mListView;
	private Handler mHandler;
	private RelativeLayout mMainLayout;
	private LinearLayout mDownloadingLayout;
	private TextView mTvDownloadingTag;
	private DownloadAdapter mAdapter;
	/**
	 * Last seen counts; the polling handler compares the downloaded count against the manager's
	 * current list to decide whether to rebuild the rows.
	 */
	private int mDownloadedTasksSize = 0, mDownloadingTasksSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.fragment_download, null);
		init();
		return mMainLayout;
	}

	/**
	 * Gate for the one-second polling loop: the handler re-posts itself only while this is true,
	 * so clearing it in onPause ends the loop at the next message.
	 */
	private boolean isResume = false;

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		// Starts the polling loop; the first pass runs at once and later passes follow every 1000
		// ms.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases the player and audio focus when the fragment leaves the screen, so a preview
		// does not keep playing behind other screens.
		if (mAdapter != null)
			mAdapter.stop();
	}

	/**
	 * Order matters: initData adds to mAdapter (created in initListView) and writes
	 * mTvDownloadingTag (found in initView).
	 */
	private void init() {
		initListView();
		initView();
		initHandler();
		initData();
	}

	private void initListView() {
		mListView = (ListView) mMainLayout.findViewById(R.id.lv_music_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// No header view is added to this list, so the click position is the adapter
				// position.
				if (mAdapter != null)
					mAdapter.setPlayPosition(position);
			}
		});
		mAdapter = new DownloadAdapter(getActivity());
		mListView.setAdapter(mAdapter);
	}

	private void initView() {
		mDownloadingLayout = (LinearLayout) mMainLayout.findViewById(R.id.layout_downloading_task);
		mDownloadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent(getActivity(), N_DownloadTasksActivity.class);
				getActivity().startActivity(intent);
			}
		});
		mTvDownloadingTag = (TextView) mMainLayout.findViewById(R.id.tv_tag_downloading_task);
		mMainLayout.findViewById(R.id.app_menu).setOnClickListener(mAct.menuClickListener);

	}

	private void initData() {
		List<IMDownloadTask> mList = IMDownloadTaskManager.getInstance(getActivity()).getDownloadedTasks();
		if (mList != null) {
			mDownloadedTasksSize = mList.size();
			for (int i = 0; i < mDownloadedTasksSize; i++) {
				mAdapter.add(mList.get(i));
			}
			mAdapter.notifyDataSetChanged();
		}

		// Example: with 3 unfinished tasks the tag says 3 downloads are incomplete; with 0 it says
		// there are no download tasks for now.
		mDownloadingTasksSize = IMDownloadTaskManager.getInstance(getActivity()).getDownloadingTasks().size();
		if (mDownloadingTasksSize == 0) {
			mTvDownloadingTag.setText("暂时没有下载任务");
		} else {
			mTvDownloadingTag.setText("当前有" + mDownloadingTasksSize + "个未完成的下载任务");
		}

	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (isResume) {
					if (mAdapter != null) {
						List<IMDownloadTask> tasks = IMDownloadTaskManager
								.getInstance(FragmentDownloaded.this.getActivity()).getDownloadedTasks();
						if (tasks != null) {
							int listSize = tasks.size();
							// Only a change in the number of finished tasks triggers a rebuild;
							// the downloading-count text is also refreshed only inside this
							// branch.
							if (mDownloadedTasksSize != listSize) {
								FragmentDownloaded.this.mAdapter.clear();
								for (int i = 0; i < listSize; i++) {
									FragmentDownloaded.this.mAdapter.add(tasks.get(i));
								}
								mDownloadedTasksSize = listSize;
								mDownloadingTasksSize = IMDownloadTaskManager
										.getInstance(FragmentDownloaded.this.getActivity()).getDownloadingTasks()
										.size();
								if (mDownloadingTasksSize == 0) {
									mTvDownloadingTag.setText("暂时没有下载任务");
								} else {
									mTvDownloadingTag.setText("当前有" + mDownloadingTasksSize + "个未完成的下载任务");
								}
							}
						}
						// Redraws on every tick, even without changes, so the play/pause icons
						// follow m_currentPlay.
						mAdapter.notifyDataSetChanged();
					}
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
			};
		};
	}

	/**
	 * Empty: the rows come from the download task manager, and this class starts no image or HTTP
	 * loads that would report here.
	 */
	@Override
	public void onFLoaded(Bitmap bmp, Object tag) {

	}

	@Override
	public void onFHttpRespondContent(int what, int retCode, String content, Header[] headers, Object tag) {

	}

	@Override
	public void onFException(int what, Exception ex, Object tag) {

	}

	class DownloadAdapter extends ArrayAdapter<IMDownloadTask> {
		private Context m_context;
		/**
		 * Adapter index of the row now playing, or -1 when nothing plays; getView uses it to pick
		 * the pause icon.
		 */
		private int m_currentPlay = -1;
		/**
		 * Null whenever nothing is loaded; stop() releases it and sets it back to null.
		 */
		private MediaPlayer m_mediaPlayer;
		private AudioManager m_audioManager;

		public DownloadAdapter(Context context) {
			super(context, 0);
			m_context = context;
			m_audioManager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMDownloadTask task = this.getItem(position);
			ViewHolder viewHolder = null;
			// Rows are recycled: the holder lives in the view's tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(m_context).inflate(R.layout.n_download_item, null);

				viewHolder = new ViewHolder();
				viewHolder.m_tvSongName = (TextView) convertView.findViewById(R.id.tv_songname);
				viewHolder.m_tvNickName = (TextView) convertView.findViewById(R.id.tv_user_nickname);
				viewHolder.m_ivControll = (ImageView) convertView.findViewById(R.id.iv_control);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.m_tvSongName.setText(task.mWorksName);
			viewHolder.m_tvNickName.setText(task.mWorksUserNickName);
			if (m_currentPlay == position) {
				viewHolder.m_ivControll.setImageResource(R.drawable.n_crbt_pause);
			} else {
				viewHolder.m_ivControll.setImageResource(R.drawable.n_crbt_play);
			}
			return convertView;
		}

		/**
		 * Any loss of focus stops playback and gives focus up. Regaining
		 * focus does not restart anything.
		 */
		private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					m_audioManager.abandonAudioFocus(afChangeListener);
					stop();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					stop();
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Asks for lasting music-stream focus; afChangeListener then receives any later focus
		 * loss.
		 */
		private boolean requestAudioFocus() {
			int result = m_audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Toggles playback for a row. Example: with row 2 playing, tapping row 2 stops it and
		 * leaves -1. Tapping row 5 instead stops row 2, starts row 5's file and sets the index to
		 * 5 only if a player exists. A missing file or a failed setup leaves the player null, so
		 * the index stays -1. Out-of-range positions are ignored.
		 */
		public void setPlayPosition(int position) {
			if (position >= 0 && position < this.getCount()) {
				if (position == m_currentPlay) {
					this.stop();
					m_currentPlay = -1;
				} else {
					this.stop();
					IMDownloadTask task = this.getItem(position);
					// stop() above has already released any earlier player, so play() finds
					// m_mediaPlayer null and builds a new one.
					this.play(task.mWorksSavePath);
					if (m_mediaPlayer != null)
						m_currentPlay = position;
					this.notifyDataSetChanged();
				}
			}
		}

		private void play(String playUrl) {
			// An empty path or a file that no longer exists returns before the shared controller
			// or audio focus is touched.
			if (!TextUtils.isEmpty(playUrl)) {
				File file = new File(playUrl);
				if (!file.exists()) {
					return;
				}

				// Calls the app-wide controller's play/pause toggle before this preview requests
				// audio focus.
				MusicControllerServices.getInstance().controlPlayPause();
				requestAudioFocus();

				if (m_mediaPlayer == null) {

					m_mediaPlayer = new MediaPlayer();
					try {
						m_mediaPlayer.setDataSource(playUrl);
						// Preparation is asynchronous; playback begins in onPrepared, not here.
						m_mediaPlayer.prepareAsync();
						m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						// At the end of the file the player is released and the row's icon goes
						// back to play.
						m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								DownloadAdapter.this.stop();
							}
						});
					} catch (IllegalArgumentException e) {
						// Any setup failure goes through stop(), which releases the half-built
						// player and sets m_mediaPlayer back to null.
						e.printStackTrace();
						DownloadAdapter.this.stop();
					} catch (SecurityException e) {
						e.printStackTrace();
						DownloadAdapter.this.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						DownloadAdapter.this.stop();
					} catch (IOException e) {
						e.printStackTrace();
						DownloadAdapter.this.stop();
					}
				}
			}
		}

		/**
		 * Works with or without a player. It resets the index, gives up focus and releases any
		 * player, stopping it first only if it is playing. It then redraws so every row shows the
		 * play icon.
		 */
		public void stop() {
			m_currentPlay = -1;
			m_audioManager.abandonAudioFocus(afChangeListener);
			if (m_mediaPlayer != null) {
				if (!m_mediaPlayer.isPlaying()) {
					m_mediaPlayer.reset();
					m_mediaPlayer.release();
					m_mediaPlayer = null;
				} else {
					m_mediaPlayer.stop();
					m_mediaPlayer.release();
					m_mediaPlayer = null;
				}
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Row view references, cached in each recycled row's tag by getView.
	 */
	private class ViewHolder {
		public TextView m_tvSongName;
		public TextView m_tvNickName;
		public ImageView m_ivControll;
	}
}
