/*
 * Lists local files and folders for an upload picker, pairing each title in m_items with a
 * filesystem path at the same index in m_path. Titles decide the row count and whether a row is
 * built. getView reads the path to pick the icon: folders get the directory icon with the m_kk
 * marker shown, and anything else gets the audio-file icon. Both kinds of row display the file
 * name taken from the path, not the title.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地上传适配器
 * 
 */
public class WorkLocalUploadAdapter extends BaseAdapter {

	// 要显示的items项
	ArrayList<String> m_items;
	// 要显示的items路径
	ArrayList<String> m_path;
	// 数据加载
	LayoutInflater m_inflater;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param items
	 *            设置items标题
	 * @param path
	 *            设置items路径
	 */
	public WorkLocalUploadAdapter(Context context, ArrayList<String> items, ArrayList<String> path) {
		m_inflater = LayoutInflater.from(context);
		// Null lists become empty ones, so getCount and getView never dereference null.
		setItems(items);
		setPaths(path);
	}

	/**
	 * 设置显示items
	 * 
	 * @param items
	 *            items标题
	 */
	public void setItems(ArrayList<String> items) {
		if (items == null) {
			m_items = new ArrayList<String>();
		} else {
			m_items = items;
		}
	}

	/**
	 * 设置items路径，用于文件和文件夹显示
	 * 
	 * @param paths
	 *            items路径
	 */
	public void setPaths(ArrayList<String> paths) {
		if (paths == null) {
			m_path = new ArrayList<String>();
		} else {
			m_path = paths;
		}
	}

	/**
	 * 添加item视图
	 * 
	 * @param items
	 *            item子项
	 */
	public void addItems(ArrayList<String> items) {
		if (items != null) {
			// Only titles grow here, so paths must be extended separately, or getView will read
			// past the end of m_path.
			m_items.addAll(items);
			notifyDataSetChanged();// 通知UI更新数据
		}
	}

	/**
	 * 清除items
	 */
	public void clearItems() {
		// Replaces the list instead of clearing it, so a list handed to setItems is left
		// untouched; m_path is kept as it is.
		m_items = new ArrayList<String>();
		notifyDataSetChanged();// 通知UI更新数据
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null title makes the row return no view.
		String text = m_items.get(position);
		if (text != null) {
			ViewHolder holder;
			// The holder caches the three child views on the row's tag so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.n_local_mp3_item, null);
				holder = new ViewHolder();

				holder.m_item = (TextView) convertView.findViewById(R.id.tv_file_name);
				holder.m_tag = (ImageView) convertView.findViewById(R.id.iv_file_tag);
				holder.m_kk = (ImageView) convertView.findViewById(R.id.iv_file_kk);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position must also be valid in m_path, so both lists must stay the same length.
			// File.getName gives the last path segment; for example, /sdcard/music/a.mp3 shows
			// a.mp3.
			File file = new File(m_path.get(position).toString());
			if (file.isDirectory()) {
				holder.m_tag.setBackgroundResource(R.drawable.local_file_dir);
				holder.m_kk.setVisibility(View.VISIBLE);
				holder.m_item.setText(file.getName());
			} else {
				holder.m_tag.setBackgroundResource(R.drawable.local_file_mp3);
				holder.m_kk.setVisibility(View.GONE);
				holder.m_item.setText(file.getName());
			}
			view = convertView;
		}
		return view;
	}

	/**
	 * 当前视图持有者
	 * 
	 */
	private class ViewHolder {
		// 文件类型图片
		ImageView m_tag;
		// 文件夹标识图片
		ImageView m_kk;
		// 显示内容
		TextView m_item;
	}
}
