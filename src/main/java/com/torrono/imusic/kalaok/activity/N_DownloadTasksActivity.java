/*
 * Lists the download tasks that IMDownloadTaskManager reports as downloading and refreshes the
 * list once a second while the screen is in front. onResume sends the first message to mHandler.
 * Each handled message schedules the next one only while isResume is true, so onPause ends the
 * loop. The rows are rebuilt only when the task count changes; otherwise the existing rows are
 * redrawn from the tasks already held. Each row's button starts, stops or restarts its task.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.model.IMDownloadTask;
import com.torrono.imusic.kalaok.service.IMDownloadTaskManager;

import java.util.List;

/**
 * 下载列表
 *
 */
public class N_DownloadTasksActivity extends BaseActivity {
	
	private Handler mHandler;
	
	private ListView mListView;
	
	private DownloadTasksAdapter mAdapter;

	/**
	 * Gates the refresh loop; onPause sets it to false so that the pending message does not
	 * reschedule.
	 */
	private boolean isResume = false;
	
	/**
	 * Task count at the last rebuild; a different count from the manager triggers a rebuild.
	 */
	private int mTasksSize = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_tasks);
		init();
	}
		
	public void onResume() {
		super.onResume();
		isResume = true;
		mHandler.sendEmptyMessage(1);
	}
	
	public void onPause() {
		super.onPause();
		isResume = false;
	}

	/**
	 * initListView must run before initData, which adds to mAdapter. mHandler must exist before
	 * onResume sends the first message.
	 */
	private void init() {
		initView();
		initListView();
		initData();
		initHandler();
	}

	private void initView() {
		findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.lv_download_tasks);
		mAdapter = new DownloadTasksAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		List<IMDownloadTask> tasks = IMDownloadTaskManager.getInstance(this).getDownloadingTasks();
		
		if(tasks != null) {
			int size = tasks.size();
			mTasksSize = size;
			for(int i = 0; i < size; i ++) {
				mAdapter.add(tasks.get(i));
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(isResume == true) {
					if(mAdapter != null) {
						// 判断是否有任务结束，有就刷新
						List<IMDownloadTask> taskList = IMDownloadTaskManager.getInstance(N_DownloadTasksActivity.this).getDownloadingTasks();
						
						int listSize = 0;
						if(taskList != null) {
							listSize = taskList.size();
							// Only the counts are compared, so a changed count rebuilds the rows
							// and an equal count keeps them.
							if(mTasksSize != listSize) {
								mAdapter.clear();
								for(int index = 0; index < listSize; index ++) {
									mAdapter.add(taskList.get(index));
								}
								mTasksSize = listSize;
							} 
						}
						
						mAdapter.notifyDataSetChanged();
					}
					
					// Schedules the next refresh one second later.
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		};
	}
	
	private class DownloadTasksAdapter extends ArrayAdapter<IMDownloadTask> {
		
		private Context m_context;
		
		public DownloadTasksAdapter(Context context) {
			// Passes resource id 0 because getView inflates its own row layout.
			super(context, 0);
			m_context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			IMDownloadTask task = getItem(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(m_context).inflate(R.layout.n_download_task_item, null);

				viewHolder = new ViewHolder();
				viewHolder.m_tvSongName = (TextView) convertView.findViewById(R.id.tv_songname);
				viewHolder.m_tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
				viewHolder.m_tvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
				viewHolder.m_ivControll = (ImageView) convertView.findViewById(R.id.iv_download_controll);
				
				viewHolder.m_ivControll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The listener is created once per recycled view, so it reads the current
						// row's task from the tag set on each bind.
						if(view.getTag() instanceof IMDownloadTask){
							IMDownloadTask dt = (IMDownloadTask) view.getTag();
							if(dt.mStatus == IMDownloadTask.STATUS_PAUSE) {
								dt.startDownload();
							} else if(dt.mStatus == IMDownloadTask.STATUS_DOWNLOADING) {
								dt.stopDownload();
							} else if(dt.mStatus == IMDownloadTask.STATUS_FAILUR) {
								dt.restartDownload();
							}
							
							notifyDataSetChanged();
						}
					}
				});
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.m_ivControll.setTag(task);
			viewHolder.m_tvSongName.setText(task.mWorksName);
			viewHolder.m_tvNickName.setText(task.mWorksUserNickName);
			if(task.mStatus == IMDownloadTask.STATUS_PAUSE) {
				viewHolder.m_tvProgress.setText("暂停");
				viewHolder.m_ivControll.setImageResource(R.drawable.n_download_start);
			} else 	if(task.mStatus == IMDownloadTask.STATUS_DOWNLOADING) {
				if(task.mTotal != 0) {
					// Example: 512 of 2048 bytes gives 25%. A zero total shows 0% instead of
					// dividing.
					double progress = (double)task.mCurrent / task.mTotal * 100.0;
					viewHolder.m_tvProgress.setText((int)progress + "%");
				}
				else {
					viewHolder.m_tvProgress.setText("0%");
				}
				viewHolder.m_ivControll.setImageResource(R.drawable.n_download_pause);
			} else if(task.mStatus == IMDownloadTask.STATUS_FAILUR) {
				viewHolder.m_tvProgress.setText("下载失败");
				viewHolder.m_ivControll.setImageResource(R.drawable.n_download_restart);
			} else if(task.mStatus == IMDownloadTask.STATUS_SUCCESS) {
				viewHolder.m_tvProgress.setText("下载成功");
				// A finished task shows no control icon.
				viewHolder.m_ivControll.setImageDrawable(null);
			}

			return convertView;
		}

	}
	
	/**
	 * Holds the row's views in the convertView tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView m_tvSongName;
		public TextView m_tvNickName;
		public TextView m_tvProgress;
		public ImageView m_ivControll;
	}
}
