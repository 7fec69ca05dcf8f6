package com.torrono.imusic.kalaok.activity;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.WorkLocalUploadAdapter;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Local upload: browses the storage card for folders and mp3 files. A folder opens, Back goes up
 * one level, and an mp3 goes to WorksUploadActivity as a local work (no song or singer name).
 */
public class WorkLocalUploadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String m_rootPath;
	private String m_curPath;
	private ArrayList<String> m_items;
	private ArrayList<String> m_paths;
	private WorkLocalUploadAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_local_mp3);
		CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.title_works_local));
		CommonUI.setTextViewString(this, R.id.tv_local_1, "注：1、请选择SD卡中的mp3文件上传");
		CommonUI.setTextViewString(this, R.id.tv_local_2, "        2、上传作品涉及版权问题,与本产品无关.");
		CommonUI.setViewOnClick(this, R.id.iv_menu, this);
		ListView list = (ListView) findViewById(R.id.lv_file_list);
		m_adapter = new WorkLocalUploadAdapter(this, null, null);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(this);

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Home.showTost("SD卡异常,请检查SD卡");
			return;
		}
		m_rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		showDir(m_rootPath);
	}

	/**
	 * Lists the folders, then the mp3 files, of one directory, each sorted by name. Hidden entries
	 * are left out.
	 */
	private void showDir(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		m_items = new ArrayList<String>();
		m_paths = new ArrayList<String>();
		for (int pass = 0; pass < 2; pass++) {
			for (File file : files) {
				if (file.getName().startsWith(".")) {
					continue;
				}
				boolean isDir = file.isDirectory();
				if ((pass == 0 && isDir) || (pass == 1 && !isDir && file.getName().toLowerCase().endsWith(".mp3"))) {
					m_items.add(file.getName());
					m_paths.add(file.getAbsolutePath());
				}
			}
		}
		m_curPath = path;
		m_adapter.setItems(m_items);
		m_adapter.setPaths(m_paths);
		m_adapter.notifyDataSetChanged();
		if (m_items.size() == 0) {
			Home.showTost("该目录下没有mp3文件");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = new File(m_paths.get(position));
		if (file.isDirectory()) {
			showDir(file.getAbsolutePath());
		} else {
			gotoUpload(file);
		}
	}

	/**
	 * The upload screen needs a logged-in user; without one the login screen comes first and the
	 * bundle is carried on.
	 */
	private void gotoUpload(File file) {
		Bundle bundle = new Bundle();
		bundle.putString(WorksUploadActivity.KEY_WORKS_LOCAL_URL, file.getAbsolutePath());
		bundle.putInt("key_works_duration", getDuration(file));
		bundle.putBoolean(WorksUploadActivity.KEY_WORKS_NEED_TRANSFORM, false);
		Home.getInstance(this).getHomeView().appShowWindowOnLogin(this, WorksUploadActivity.class, bundle);
	}

	/**
	 * The length of the mp3 in ms, 0 when it cannot be read.
	 */
	private int getDuration(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Integer.parseInt(duration);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_menu) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (m_curPath != null && m_rootPath != null && !m_curPath.equals(m_rootPath)) {
			showDir(new File(m_curPath).getParent());
		} else {
			super.onBackPressed();
		}
	}
}
