/*
 * Lists downloaded songs one per row and, when not in browse mode, shows a delete flag on each
 * row. The flag toggles a position in a set of rows marked for deletion. A single click listener
 * set from outside serves both row buttons, and each button is tagged with its row position so the
 * listener can tell rows apart. Removing a song renumbers the marked positions so they stay
 * aligned with the list.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SingHomeMyDownloadAdapter extends BaseAdapter {
    LayoutInflater m_layout_inflater;
    ArrayList<SongMediaInfo> m_lst;
    /**
     * false shows the delete flags and makes isComfirDelete consult the marked set; true hides the
     * flags.
     */
    boolean m_is_browse_status = false;
    /**
     * Stores list positions, not songs, so it has to be renumbered whenever a row is removed.
     */
    Set<Integer> m_set_delete;

    View.OnClickListener m_onClickListener = null;

    public SingHomeMyDownloadAdapter(Context context, ArrayList<SongMediaInfo> lst) {
        m_layout_inflater = LayoutInflater.from(context);
        m_lst = lst;
        m_set_delete = new HashSet<Integer>();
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
    
    // 选中，记录在案,待删除
    public boolean isComfirDelete(int position) {
        // While in browse mode every position reports unmarked, whatever the set holds.
        if (m_is_browse_status == false && m_set_delete != null)
            return m_set_delete.contains(position);
        return false;
    }

    // 选中，记录在案,待删除
    public void setComfirDelete(int position, boolean flag) {
        // Adding a position twice or removing an absent one leaves the set unchanged.
        if (m_set_delete != null) {
            if (flag)
                m_set_delete.add(position);
            else
                m_set_delete.remove(position);
        }
    }
    
    //从列表中移除，需要将下标一起移除
    public void remove(SongMediaInfo song) {
	// Marks before the removed row keep their index, marks after it shift down by one, and a mark
	// on the removed row itself is dropped; for example, marks {1,3,5} with position 3 removed
	// become {1,4}.
	if(m_lst != null) {
	    int position = m_lst.indexOf(song);
	    if(position >= 0) {	
		Set<Integer> set_delete = new HashSet<Integer>();
		for (Integer index : m_set_delete) {
		    if(index < position) set_delete.add(index);
		    else if(index > position) set_delete.add(index - 1);
		}
		m_set_delete = set_delete;
		// Removes from the caller's list object but does not refresh the view; the caller must
		// call notifyDataSetChanged.
		m_lst.remove(position);
	    }
	}
    }

    @Override
    public int getCount() {
        return m_lst == null ? 0 : m_lst.size();
    }

    @Override
    public SongMediaInfo getItem(int position) {
        return m_lst != null && position < m_lst.size() ? m_lst.get(position) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = m_layout_inflater.inflate(R.layout.activity_sing_home_rec_down_list_item, null);
        }

        SongMediaInfo song = getItem(position);
        if (null != song) {
            convertView.setTag(null);
            TextView tv_song_name = (TextView) convertView.findViewById(R.id.tv_song_name);
            tv_song_name.setSelected(true);
            tv_song_name.setText(song.m_media_name);
            CommonUI.setTextViewString(convertView, R.id.tv_down_time, song.m_singer_name);
            CommonUI.setViewOnClick(convertView, R.id.btn_delete_flag, m_onClickListener);
            CommonUI.setViewOnClick(convertView, R.id.btn_download, m_onClickListener);
            // The flag button is visible only outside browse mode, and its image shows whether
            // this position is marked.
            CommonUI.setViewVisable(convertView, R.id.btn_delete_flag, m_is_browse_status == false);
            if (m_is_browse_status == false) {
                CommonUI.setViewBackground(convertView, R.id.btn_delete_flag, R.drawable.record_option_delete_2, R.drawable.record_option_delete_1, m_set_delete.contains(position));
                CommonUI.setTextViewString(convertView, R.id.btn_download, "");
            }
            // The row view is tagged with the song's media code, so callers can find the row by
            // that value.
            convertView.setTag(song.m_media_code);
            // Both buttons carry the row position, which the shared click listener can pass to
            // setComfirDelete or getItem.
            CommonUI.setViewTag(convertView, R.id.btn_download, position);
            CommonUI.setViewTag(convertView, R.id.btn_delete_flag, position);
        }
        return convertView;
    }

}
