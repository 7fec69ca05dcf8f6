package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.os.Bundle;

import com.torrono.imusic.kalaok.activity.N_MvListActivity;
import com.torrono.imusic.kalaok.model.MvLineInfo;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

/**
 * MV singer list: the accompaniment search's singer list, where a tap opens the singer's MV list.
 */
public class N_MvSingerAdapter extends N_Mp3SingerAdapter
{
	public N_MvSingerAdapter(Activity context, ArrayList<SingerInfo> list)
	{
		super(context, list);
	}

	/**
	 * The older MV singer screen's form: one singer a row whatever the width, pictures coming to
	 * the activity as its callback.
	 */
	public N_MvSingerAdapter(Activity context, int displayWidth, ArrayList<SingerInfo> list, AsyncLoadImage.CallBack callBack)
	{
		super(context, list);
	}

	/** While false, rows start no picture loads (the activity loads the visible ones when the list rests). */
	public void setLoadImage(boolean loadImage)
	{
		mLoadImage = loadImage;
	}

	/** The singers of a row: from m_startPos up to m_endPos; null past the list. */
	public MvLineInfo getMvLineInfo(int row)
	{
		return row >= 0 && row < getCount() ? new MvLineInfo(row, row + 1) : null;
	}

	public SingerInfo getSingerInfo(int position)
	{
		return getItem(position);
	}

	@Override
	protected void openSinger(SingerInfo info)
	{
		Bundle bundle = new Bundle();
		bundle.putString(N_MvListActivity.KEY_MV_SINGER, info.m_singer_name);
		bundle.putString(N_MvListActivity.KEY_SINGER_ID, info.m_singer_id);
		Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_MvListActivity.class, bundle);
	}
}
