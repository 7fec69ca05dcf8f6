/*
 * Shows song search results as rows with the song name and its memo text, plus a download button.
 * The row view is tagged with the song id and the button with its position, so the download
 * listener can read the position back and look the entry up with getItem. The listener is attached
 * on every bind, so it should be set before rows are drawn.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class SongSearchAdapter extends BaseAdapter {

	View.OnClickListener m_onDownClickListener = null;
	LayoutInflater m_layout_inflater;
	ArrayList<MusicSpellBriefInfo> m_lst;
	
	public SongSearchAdapter(Context context, ArrayList<MusicSpellBriefInfo> lst) {
		m_layout_inflater = LayoutInflater.from(context);
		m_lst = lst;
	}

	public void setOnDownloadClickListener(View.OnClickListener l) {
		m_onDownClickListener = l;
	}

	@Override
	public int getCount() {
		return m_lst == null ? 0 : m_lst.size();
	}

	@Override
	public MusicSpellBriefInfo getItem(int position) {
		return m_lst == null ? null : m_lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicSpellBriefInfo brief = getItem(position);
		if (convertView == null) {
			convertView = m_layout_inflater.inflate(R.layout.activity_sing_home_song_list_item, null);
			
			convertView.findViewById(R.id.tv_song_name).setSelected(true);
		}

		if (brief == null) {
			convertView = null;
		} else {
			// Tags are reset on each bind because rows are recycled between positions.
			convertView.setTag(brief.m_id);
			CommonUI.setViewTag(convertView, R.id.btn_download, position); 
			TextView songname = (TextView)convertView.findViewById(R.id.tv_song_name);
			songname.setSelected(true);
			songname.setText(brief.m_name);
			CommonUI.setTextViewString(convertView, R.id.tv_singer_name, brief.m_memo);
			
			// Uses whatever listener is set at bind time, and rows bound before
			// setOnDownloadClickListener keep the old one.
			CommonUI.setupViewOnClick(convertView, R.id.btn_download, m_onDownClickListener);
		}
		return convertView;
	}


}
