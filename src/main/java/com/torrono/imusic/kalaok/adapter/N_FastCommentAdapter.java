package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;

import java.util.ArrayList;

/**
 * Ready-made comment texts, one per row; the screen copies the chosen one into its input box.
 */
public class N_FastCommentAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<String> mTexts;

	public N_FastCommentAdapter(Context context, ArrayList<String> texts)
	{
		mInflater = LayoutInflater.from(context);
		mTexts = texts == null ? new ArrayList<String>() : texts;
	}

	@Override
	public int getCount()
	{
		return mTexts.size();
	}

	/**
	 * The text at position, or null past the end.
	 */
	@Override
	public String getItem(int position)
	{
		return position >= mTexts.size() ? null : mTexts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView text;
		if (convertView == null)
		{
			text = (TextView) mInflater.inflate(R.layout.n_textview, null);
		} else
		{
			text = (TextView) convertView;
		}
		text.setText(mTexts.get(position));
		return text;
	}
}
