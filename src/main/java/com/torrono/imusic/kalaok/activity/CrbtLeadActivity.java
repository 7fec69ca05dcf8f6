/*
 * Lists the user's local recordings with m_duration over 50000 and hands the tapped one back to
 * the caller. On the first onResume it loads the records from RecordListStorage, filters them and
 * fills in blank names. It then sorts them by m_local_works_id in descending order and shows them
 * through CrbtLeadAdapter, or shows a hint if none remain. Tapping a row packs that record's
 * fields under the KEY_RECORD_* keys and finishes with result code 3. The tv_lyp view opens
 * MainActivity on its recording menu instead.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.CrbtLeadAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

public class CrbtLeadActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_CRBT_LEAD_LISTENER = "crbt_lead_listener";
	/**
	 * These keys name the bundle built in m_crbtItemClickListener; the caller reads them from the
	 * result intent.
	 */
	public static final String KEY_RECORD_LOCAL_WORKS_ID = "record_local_works_id";
	public static final String KEY_RECORD_MEDIA_CODE = "record_media_code";
	public static final String KEY_RECORD_SONG_NAME = "record_song_name";
	public static final String KEY_RECORD_SINGER_NAME = "record_singer_name";
	public static final String KEY_RECORD_FILE_NAME = "record_file_name";
	public static final String KEY_RECORD_MEDIA_DURATION = "record_media_duration";

	/**
	 * Set in onCreate and cleared on the first onResume, so the list loads once per instance.
	 */
	private boolean m_isFirstCreate = false;

	private ListView m_listView;
	private CrbtLeadAdapter m_crbtAdapter;
	private RecordListStorage m_record_storage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_crbt_lead);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
			loadAllRecordList();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initData() {
	}

	protected void initView() {
		m_listView = (ListView) findViewById(R.id.lv_crbt_lead);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		CommonUI.setViewOnClick(this, R.id.tv_lyp, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;
		case R.id.tv_lyp:// 录音棚
			Bundle bundle = new Bundle();
			bundle.putInt("MENU_KEY", MainActivity.RECORD_ID);
			((ACKApplication) getApplication()).setMenuBundle(bundle);
			Home.getInstance(this).getHomeView().appShowWindow(this, MainActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	// 从所有的录音列表中筛选出用于彩铃引流的录音
	private ArrayList<RecordListStorageUnit> partCrbtRecordList(ArrayList<RecordListStorageUnit> all_records) {
		// Returns null for null input, otherwise a new list that may be empty. The kept entries
		// are the same unit objects, so the name edits below also change the units in the source
		// list.
		ArrayList<RecordListStorageUnit> records = null;
		if (all_records == null) {
			records = null;
		} else {
			records = new ArrayList<RecordListStorageUnit>();
			int count = all_records.size();
			for (int i = 0; i < count; i++) {
				RecordListStorageUnit record = all_records.get(i);
				if (record != null) {
					boolean isSatisfied = false;
					// The comparison is strict, so a record whose m_duration is exactly 50000 is
					// left out.
					if (record.m_duration > 50000) {// 只显示时长大于50000的录音
						isSatisfied = true;
					}
					if (isSatisfied) {
						// 预处理录音
						String recordName = record.m_song_name;
						String singerName = record.m_singer_name;
						// The nickname fallback only applies when user info exists; otherwise a
						// blank or "NULL" singer name is kept.
						UserInfo user = Home.getInstance(this).getHomeModel().getUserInfo();
						if (user != null) {
							// A literal "NULL" in any letter case counts as blank.
							if (AppTools.isNull(singerName) || "NULL".equalsIgnoreCase(singerName)) {
								singerName = user.m_nick_name;
							}
						}
						if (AppTools.isNull(recordName) || "NULL".equalsIgnoreCase(recordName)) {
							recordName = "未命名歌曲";
						}
						record.m_song_name = recordName;
						record.m_singer_name = singerName;
						records.add(record);
					}
				}
			}
		}
		return records;
	}

	protected void loadAllRecordList() {
		if (m_record_storage == null) {
			m_record_storage = new RecordListStorage();
		}
		ArrayList<RecordListStorageUnit> all_records = m_record_storage.getData();
		// The filtered list is emptied by the sort below, which moves its items into records.
		all_records = partCrbtRecordList(all_records);

		// 按本地作品ID降序排序
		ArrayList<RecordListStorageUnit> records = new ArrayList<RecordListStorageUnit>();
		// Selection sort: each pass finds the largest id, removes it and appends it, with ties
		// keeping the earlier item. Example: ids 3, 7, 5 give 7 (index 1), then 5, then 3, so the
		// list becomes [7, 5, 3]. Lists of zero or one item are used as they are.
		if (all_records != null && all_records.size() > 1) {
			while (all_records.size() > 0) {
				RecordListStorageUnit max_record = all_records.get(0);
				int index = 0;
				for (int i = 0; i < all_records.size(); i++) {
					RecordListStorageUnit checked_record = all_records.get(i);
					if (checked_record != null && max_record.m_local_works_id < checked_record.m_local_works_id) {
						max_record = checked_record;
						index = i;
					}
				}
				all_records.remove(index);
				records.add(max_record);
			}
		} else {
			records = all_records;
		}

		// On an empty result only the hint is shown; no adapter or click listener is set, so
		// m_crbtAdapter stays null.
		if (records == null || records.size() == 0) {
			CommonUI.setViewVisable(this, R.id.tv_hint, true);
		} else {
			m_crbtAdapter = new CrbtLeadAdapter(this, R.layout.n_crbt_lead_item, records);
			m_listView.setAdapter(m_crbtAdapter);
			m_listView.setOnItemClickListener(m_crbtItemClickListener);
		}
	}

	private AdapterView.OnItemClickListener m_crbtItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RecordListStorageUnit record = m_crbtAdapter.getItem(position);
			if (record != null) {
				Bundle bundle = new Bundle();
				// Applies the same name fallback as partCrbtRecordList again, so the returned
				// names are never blank or "NULL" when user info exists.
				String recordName = record.m_song_name;
				String singerName = record.m_singer_name;
				UserInfo user = Home.getInstance(CrbtLeadActivity.this).getHomeModel().getUserInfo();
				if (user != null) {
					if (AppTools.isNull(singerName) || "NULL".equalsIgnoreCase(singerName)) {
						singerName = user.m_nick_name;
					}
				}
				if (AppTools.isNull(recordName) || "NULL".equalsIgnoreCase(recordName)) {
					recordName = "未命名歌曲";
				}
				bundle.putLong(KEY_RECORD_LOCAL_WORKS_ID, record.m_local_works_id);
				bundle.putString(KEY_RECORD_MEDIA_CODE, record.m_media_code);
				bundle.putString(KEY_RECORD_SONG_NAME, recordName);
				bundle.putString(KEY_RECORD_SINGER_NAME, singerName);
				bundle.putString(KEY_RECORD_FILE_NAME, record.m_file_name);
				bundle.putInt(KEY_RECORD_MEDIA_DURATION, record.m_duration);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// Result code 3 is a custom value rather than RESULT_OK, and the caller must check
				// for it.
				setResult(3, intent);
				finish();
			}
		}

	};
}
