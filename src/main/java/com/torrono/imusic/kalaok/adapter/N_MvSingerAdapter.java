package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.os.Bundle;

import com.torrono.imusic.kalaok.activity.N_MvListActivity;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.tools.Home;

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

	@Override
	protected void openSinger(SingerInfo info)
	{
		Bundle bundle = new Bundle();
		bundle.putString(N_MvListActivity.KEY_MV_SINGER, info.m_singer_name);
		bundle.putString(N_MvListActivity.KEY_SINGER_ID, info.m_singer_id);
		Home.getInstance(mContext).getHomeView().appShowWindow(mContext, N_MvListActivity.class, bundle);
	}
}
