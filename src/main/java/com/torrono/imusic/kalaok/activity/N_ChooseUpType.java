/*
 * Shows the works types passed in by the caller as a tappable list and hands the tapped index back
 * to the caller. onCreate reads the list, wires the back button and the list view, and TypeAdapter
 * reads the same m_worksType field for the row count, the items and each row's text.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.util.WorksType;

import java.util.ArrayList;

/**
 * Lets the user pick the type of the work being uploaded. The types come in the "WorksType"
 * extra; the chosen position goes back to WorksUploadActivity as "SELECTED" with RESULT_OK.
 */
public class N_ChooseUpType extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<WorksType> m_worksType;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_choose_up_type);
		// A missing extra becomes an empty list, so the adapter's size() and get() calls never
		// meet null and the screen just shows no rows.
		m_worksType = (ArrayList<WorksType>) getIntent().getSerializableExtra("WorksType");
		if (m_worksType == null) {
			m_worksType = new ArrayList<WorksType>();
		}
		findViewById(R.id.n_cu_back).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.n_cu_list);
		list.setAdapter(new TypeAdapter());
		list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.n_cu_back) {
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The result is only the index into the list the caller sent, so the caller must look the
		// type up in its own copy of that same list; the first row gives 0.
		data.putExtra("SELECTED", position);
		setResult(RESULT_OK, data);
		finish();
	}

	private class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_worksType.size();
		}

		@Override
		public Object getItem(int position) {
			return m_worksType.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout, and only its text is replaced below.
			if (convertView == null) {
				convertView = LayoutInflater.from(N_ChooseUpType.this).inflate(R.layout.n_cz_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.n_cz_item_text);
			text.setText(m_worksType.get(position).m_typeName);
			return convertView;
		}
	}
}
