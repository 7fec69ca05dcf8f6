/*
 * Lists entries with an index letter taken from the first character of each entry's spell string.
 * A header is shown on the first row of each run of the same letter. The constructor builds a
 * letter-to-position map so indexOf can jump straight to a letter's first row. Rows are expected
 * to arrive grouped by that letter.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;
import java.util.HashMap;

public class SingerSearchAdapter extends BaseAdapter {

	LayoutInflater m_layout_inflater;
	ArrayList<MusicSpellBriefInfo> m_lst;
	/**
	 * Maps each run's first letter to the index where the run starts. Example: spells "an", "bo",
	 * "Ba", "cu" give {"a"=0, "b"=1, "c"=3}. Runs are compared ignoring case, but the key is
	 * stored as found. A letter that returns after another run is overwritten with the later
	 * index.
	 */
	HashMap<String, Integer> m_hashIndex;
	
	public SingerSearchAdapter(Context context, ArrayList<MusicSpellBriefInfo> lst) {
		m_layout_inflater = LayoutInflater.from(context);
		m_lst = lst;
		m_hashIndex = new HashMap<String,Integer>();
		if (lst != null) {
			String last_alpha = "";
			for (int index = 0; index < lst.size(); index++) {
				MusicSpellBriefInfo brief = lst.get(index);
				// Entries with no spell get the empty key, so they form their own run.
				String alpha = (brief == null || brief.m_spell == null || brief.m_spell.length() == 0) ? "" : brief.m_spell.substring(0, 1); 
				if (index == 0) {
					last_alpha = alpha;
					m_hashIndex.put(alpha, 0);
				} else if (!last_alpha.equalsIgnoreCase(alpha)) {
					last_alpha = alpha;
					m_hashIndex.put(last_alpha, index);
				}
			}
		}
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
		String cur_key = getNoteKey(brief);
		String last_key = position > 0 ? getNoteKey(getItem(position - 1)) : null;
		if (convertView == null) {
			convertView = m_layout_inflater.inflate(R.layout.activity_sing_spell_text_item, null);
		}

		if (brief == null) {
			convertView = null;
		} else {
			LinearLayout layout_spell_key = (LinearLayout)convertView.findViewById(R.id.layout_spell_key);
			ViewGroup.LayoutParams params = layout_spell_key.getLayoutParams();
			// The header shows when this row's letter differs, ignoring case, from the previous
			// row's letter, and always on row 0 because last_key is null there.
			if (cur_key != null && (last_key == null || !last_key.equalsIgnoreCase(cur_key))) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				CommonUI.setTextViewString(convertView, R.id.tv_spell_key, cur_key.toUpperCase());
			} else {
				// A zero height collapses the header on rows inside a run, and the next bind
				// restores WRAP_CONTENT.
				params.height = 0;
			}
			layout_spell_key.setLayoutParams(params);
			CommonUI.setTextViewString(convertView, R.id.tv_spell_name, brief.m_name);
			convertView.setTag(brief);
		}
		return convertView;
	}


	/**
	 * Exact, case-sensitive lookup, returning -1 for a letter that starts no run.
	 */
	public int indexOf(String key) {
		return (m_hashIndex == null || !m_hashIndex.containsKey(key)) ? -1 : m_hashIndex.get(key);
	}

	String getNoteKey(MusicSpellBriefInfo brief) {
		return (brief == null || brief.m_spell == null || brief.m_spell.length() == 0) ? "" : brief.m_spell.substring(0, 1);
	}
}
