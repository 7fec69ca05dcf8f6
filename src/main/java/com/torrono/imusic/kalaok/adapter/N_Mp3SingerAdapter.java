package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.N_Mp3ListAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singer list for accompaniment search, grouped under the first letter of each singer's spelling.
 * A tap opens the singer's song list.
 */
public class N_Mp3SingerAdapter extends BaseAdapter implements View.OnClickListener
{
	protected Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<SingerInfo> mSingerList;
	private AsyncLoadImage mLoad;
	/**
	 * Receives pictures that were not cached; null when the activity is not a callback.
	 */
	private AsyncLoadImage.CallBack mCallBack;
	/** Whether a row starts loading its picture. */
	protected boolean mLoadImage = true;
	/**
	 * Upper-case initial to the position of the first singer under it.
	 */
	private HashMap<String, Integer> mLetterIndex = new HashMap<String, Integer>();

	public N_Mp3SingerAdapter(Activity context, ArrayList<SingerInfo> list)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoad = AsyncLoadImage.getAysncLoadImageInstance(context);
		if (context instanceof AsyncLoadImage.CallBack)
		{
			mCallBack = (AsyncLoadImage.CallBack) context;
		}
		mSingerList = list == null ? new ArrayList<SingerInfo>() : list;
		for (int i = 0; i < mSingerList.size(); i++)
		{
			String key = getLetter(mSingerList.get(i));
			if (!mLetterIndex.containsKey(key))
			{
				mLetterIndex.put(key, i);
			}
		}
	}

	/**
	 * The position of the first singer under letter (any case), or -1 when there is none.
	 */
	public int indexOf(String letter)
	{
		Integer index = letter == null ? null : mLetterIndex.get(letter.toUpperCase());
		return index == null ? -1 : index;
	}

	/**
	 * The upper-case first letter of the spelling; "#" for a missing or non-letter spelling.
	 */
	private String getLetter(SingerInfo info)
	{
		if (info == null || info.m_singer_spell == null || info.m_singer_spell.length() == 0
				|| !Character.isLetter(info.m_singer_spell.charAt(0)))
		{
			return "#";
		}
		return info.m_singer_spell.substring(0, 1).toUpperCase();
	}

	@Override
	public int getCount()
	{
		return mSingerList.size();
	}

	@Override
	public SingerInfo getItem(int position)
	{
		return position >= mSingerList.size() ? null : mSingerList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SingerInfo info = mSingerList.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.activity_mv_singer_item, null);
			holder = new ViewHolder();
			holder.letterLayout = (LinearLayout) convertView.findViewById(R.id.layout_spell_key);
			holder.letter = (TextView) convertView.findViewById(R.id.tv_spell_key);
			holder.picture = (ImageView) convertView.findViewById(R.id.iv_singer);
			holder.name = (TextView) convertView.findViewById(R.id.tv_spell_name);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;

		// The letter bar shows above the first singer of each letter only.
		String letter = getLetter(info);
		if (position == 0 || !letter.equals(getLetter(mSingerList.get(position - 1))))
		{
			holder.letter.setText(letter);
			holder.letterLayout.setVisibility(View.VISIBLE);
		} else
		{
			holder.letterLayout.setVisibility(View.GONE);
		}
		holder.name.setText(info.m_singer_name);

		// The picture stays hidden until its bitmap is there; the activity finds it by this tag.
		holder.picture.setTag(info);
		holder.picture.setVisibility(View.INVISIBLE);
		Bitmap bitmap = mLoadImage ? mLoad.load(AppTools.getTagImageUrl(info.m_singer_picture, 2), info, 0, 0, mCallBack) : null;
		if (bitmap != null)
		{
			holder.picture.setBackgroundDrawable(new BitmapDrawable(bitmap));
			holder.picture.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		SingerInfo info = getItem(((ViewHolder) v.getTag()).position);
		if (info != null)
		{
			openSinger(info);
		}
	}

	/**
	 * Opens the singer's song list.
	 */
	protected void openSinger(SingerInfo info)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(N_Mp3ListAct.KEY_PAGE_TYPE, N_Mp3ListAct.PAGE_SINGER);
		bundle.putString(N_Mp3ListAct.KEY_TITLE, info.m_singer_name);
		bundle.putString(N_Mp3ListAct.KEY_CODE, info.m_singer_id);
		Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_Mp3ListAct.class, bundle);
	}

	static class ViewHolder
	{
		int position;
		LinearLayout letterLayout;
		TextView letter;
		ImageView picture;
		TextView name;
	}
}
