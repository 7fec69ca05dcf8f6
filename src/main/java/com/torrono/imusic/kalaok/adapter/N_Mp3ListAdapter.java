package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_OhterSingAct;
import com.torrono.imusic.kalaok.activity.WorksRecordActivity;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

/**
 * Accompaniment list of a singer or topic. The sing button opens the recorder for the song; a tap
 * on the row lists other people's works of it.
 */
public class N_Mp3ListAdapter extends BaseAdapter implements View.OnClickListener
{
	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<SongMediaInfo> mSongList;

	/**
	 * A null list becomes empty; otherwise the caller's list is kept, so addList appends to it.
	 */
	public N_Mp3ListAdapter(Activity context, ArrayList<SongMediaInfo> list)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSongList = list == null ? new ArrayList<SongMediaInfo>() : list;
	}

	/**
	 * Appends the next page; null is ignored.
	 */
	public void addList(ArrayList<SongMediaInfo> list)
	{
		if (list != null)
		{
			mSongList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount()
	{
		return mSongList.size();
	}

	/**
	 * The SongMediaInfo at position, or null past the end.
	 */
	@Override
	public Object getItem(int position)
	{
		return position >= mSongList.size() ? null : mSongList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SongMediaInfo info = mSongList.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.n_song_list_item, null);
			holder = new ViewHolder();
			holder.songName = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.singerName = (TextView) convertView.findViewById(R.id.tv_singer_name);
			holder.sing = (ImageView) convertView.findViewById(R.id.iv_download);
			holder.sing.setOnClickListener(this);
			convertView.setOnClickListener(this);
			convertView.setTag(R.id.iv_download, holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag(R.id.iv_download);
		}
		holder.songName.setText(info.m_media_name);
		holder.singerName.setText(info.m_singer_name);
		// The sing button carries the song, the row its Integer position; onClick tells them
		// apart by the tag's type.
		holder.sing.setTag(info);
		convertView.setTag(Integer.valueOf(position));
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		if (tag instanceof Integer)
		{
			SongMediaInfo info = (SongMediaInfo) getItem((Integer) tag);
			if (info != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("key_song_code", info.m_media_code);
				Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_OhterSingAct.class, bundle);
			}
		} else if (tag instanceof SongMediaInfo)
		{
			SongMediaInfo info = (SongMediaInfo) tag;
			// The reported rank is 1-based.
			((ACKApplication) mContext.getApplication()).startAction("mp3_sing", mSongList.indexOf(info) + 1,
					info.m_media_code, info.m_media_name + "<>" + info.m_singer_name);
			entrySing(info);
		}
	}

	/**
	 * Opens the recorder, which needs mounted external storage for the download.
	 */
	private void entrySing(SongMediaInfo song)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Home.showTost("SD卡异常,请检查SD卡");
			return;
		}
		Intent intent = new Intent(mContext, WorksRecordActivity.class);
		intent.putExtra("media_code", song.m_media_code);
		mContext.startActivity(intent);
	}

	static class ViewHolder
	{
		TextView songName;
		TextView singerName;
		ImageView sing;
	}
}
