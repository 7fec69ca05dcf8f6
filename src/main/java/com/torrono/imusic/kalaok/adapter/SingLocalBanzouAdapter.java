/*
 * Feeds a list view from two parallel lists: names label the rows, and paths drive both getItem
 * and each row's icon. getCount follows the names list while getItem checks bounds against the
 * paths list. So with 3 names and 2 paths, row 2 gets a null path and shows as an mp3. Each row
 * view is inflated once and then reused through a ViewHolder kept in its tag.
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
 * Local accompaniment files: names and paths by position, a folder or mp3 icon per row.
 */
public class SingLocalBanzouAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mNames;
	private ArrayList<String> mPaths;

	public SingLocalBanzouAdapter(Context context, ArrayList<String> names, ArrayList<String> paths) {
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		mNames = (names == null) ? new ArrayList<String>() : names;
		mPaths = (paths == null) ? new ArrayList<String>() : paths;
	}

	@Override
	public int getCount() {
		return mNames.size();
	}

	/**
	 * The file's path.
	 */
	@Override
	public String getItem(int position) {
		return (position < 0 || position >= mPaths.size()) ? null : mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the lists change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.n_local_mp3_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tag = (ImageView) convertView.findViewById(R.id.iv_file_tag);
			holder.kk = (ImageView) convertView.findViewById(R.id.iv_file_kk);
			convertView.setTag(holder);
		} else {
			// A reused view already carries the holder set when it was inflated, which saves
			// repeated findViewById calls.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mNames.get(position));
		String path = getItem(position);
		// Folders get the folder icon and the arrow; anything else is shown as an mp3.
		if (path != null && new File(path).isDirectory()) {
			holder.tag.setBackgroundResource(R.drawable.local_file_dir);
			// Both branches set the icon and the arrow's visibility, because a reused row keeps
			// whatever the previous item left.
			holder.kk.setVisibility(View.VISIBLE);
		} else {
			// A null path or one that no longer exists also lands here, since isDirectory is then
			// false.
			holder.tag.setBackgroundResource(R.drawable.local_file_mp3);
			holder.kk.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView tag;
		ImageView kk;
	}
}
