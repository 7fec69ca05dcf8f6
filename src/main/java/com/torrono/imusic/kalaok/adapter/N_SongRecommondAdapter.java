/*
 * Binds a list of SongMediaInfo rows, showing each song's name and singer, and routes their
 * clicks. A click on a row opens N_OhterSingAct with the song code. A click on the iv_download
 * image reports a "mp3_sing" action to the application and then starts WorksRecordActivity once
 * external storage is mounted. The adapter also acts as the scroll listener and pinned-header
 * helper of a PinnedHeaderListView, refreshing its header on every scroll. The list passed in is
 * kept, not copied, so addData also grows the caller's list.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrono.imusic.kalaok.activity.N_OhterSingAct;
import com.torrono.imusic.kalaok.activity.WorksRecordActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.HeadView;
import com.torrono.imusic.kalaok.view.PinnedHeaderListView;

import java.util.ArrayList;

public class N_SongRecommondAdapter extends BaseAdapter implements View.OnClickListener,PinnedHeaderListView.PinnedHeaderHelper, AbsListView.OnScrollListener{
	
	Activity mContext;
	LayoutInflater m_layoutInflater;
	/**
	 * Never null: the constructor and clearData fall back to an empty list, and setData ignores
	 * null.
	 */
	ArrayList<SongMediaInfo> m_lst;
	
	public N_SongRecommondAdapter(Activity context, ArrayList<SongMediaInfo> lst) {
		mContext = context;
		m_layoutInflater = LayoutInflater.from(context);
		initData(lst);
	}
	
	private void initData(ArrayList<SongMediaInfo> lst) {
		if (lst == null) {
			m_lst = new ArrayList<SongMediaInfo>();
		} else {
			m_lst = lst;
		}
	}

	/**
	 * Appends to the list currently held, which may be the caller's own list; a null argument is
	 * ignored and triggers no refresh.
	 */
	public void addData(ArrayList<SongMediaInfo> lst) {
		if (lst != null) {
			m_lst.addAll(lst);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A null argument keeps the old rows and skips the refresh.
	 */
	public void setData(ArrayList<SongMediaInfo> lst) {
		if (lst != null) {
			m_lst = lst;
			notifyDataSetChanged();
		}
	}
	
	public void clearData() {
		m_lst = new ArrayList<SongMediaInfo>();
		notifyDataSetChanged();
	}
	
	public void setHeadHeight(int height) {
		notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return m_lst.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public SongMediaInfo getItem(int position) {
		// No bounds check, so a position outside 0..size-1 throws IndexOutOfBoundsException from
		// ArrayList.
		return  m_lst.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are added or removed.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View reuseView, ViewGroup viewGroup) {
		View view = null;
		final SongMediaInfo songInfo = getItem(position);
		if (songInfo != null) {
			if (reuseView == null) {
				reuseView = m_layoutInflater.inflate(R.layout.n_song_list_item, null);
			}
			//取出当前下载按钮进行设置
			ImageView singBtn = (ImageView) reuseView.findViewById(R.id.iv_download);
			// The button is tagged with the SongMediaInfo and the row with an Integer position,
			// and both share this listener; onClick tells the two apart by the tag's type.
			singBtn.setTag(songInfo);
			singBtn.setOnClickListener(this);
			reuseView.setTag(position);
			reuseView.setOnClickListener(this);
			CommonUI.setTextViewString(reuseView, R.id.tv_song_name, songInfo.m_media_name);
			CommonUI.setTextViewString(reuseView, R.id.tv_singer_name, songInfo.m_singer_name);
			view = reuseView;
		}
		return view;
	}
	

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// An Integer tag can only come from a row set up in getView, so this branch handles a row
		// click.
		if (obj instanceof Integer) {
			int position = (Integer) obj;
			final SongMediaInfo info = getItem(position);
			if(info != null){
				Bundle bundle = new Bundle();
				bundle.putString("key_song_code", info.m_media_code);	
				Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_OhterSingAct.class, bundle);
			}
		} else {
			// Any other tag is taken to be the SongMediaInfo placed on the download button.
			final SongMediaInfo info = (SongMediaInfo) v.getTag();
			if (info != null) {
				ACKApplication app = (ACKApplication) mContext.getApplication();
				// The rank is one-based: the third song in the list is reported as 3.
				app.startAction("mp3_sing", m_lst.indexOf(info) + 1, info.m_media_code, info.m_media_name + "<>" + info.m_singer_name);
				// 进入录歌
				entrySingDIY(info);
			}
		}
	}
	
	/**
	 * 进入录制作品
	 */
	protected void entrySingDIY(SongMediaInfo song) {

		// If external storage is not mounted, a toast is shown and no activity starts.
		String sdState = Environment.getExternalStorageState();
		if (!sdState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			Home.showTost("您的存储卡还没有准备好");
			return;
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("media_code", song.m_media_code);
		
		Intent intent = new Intent(mContext, WorksRecordActivity.class);
		intent.putExtras(bundle);
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Home.showTost("SD卡异常,请检查SD卡");
			return;
		}
		mContext.startActivity(intent);
	}

	/*
	 * 滚动时更新悬停的头部
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView has a header to move; for any other list, scrolling is
		// ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	public int getPinnedHeaderState(int position) {
		// Only position 0 gets state 1 and every other position gets 3; PinnedHeaderListView
		// interprets these values.
		if(position == 0){
			return 1;
		}
		return 3;
	}

	@Override
	public void configurePinnedHeader(HeadView headerView, int position) {
		
	}
	
	@Override
	public void onSizeChanged(){}
}
