/*
 * Feeds MainBoardInfo entries to a list or grid, showing for each item an avatar, song name,
 * singer nickname, listen count and flower count. Data comes in through the constructor, grows
 * with addBoardList and is dropped with clearBoardList. Each change goes through
 * notifyDataSetChanged, which also turns avatar loading back on after setLoadImage(false). Avatars
 * are squares whose side the constructor derives from a placeholder drawable and the given width.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

// 卡拉秀首页 光棒列表 ListAdapter,Grid
public class KaLaXiuHomeAdapter extends BaseAdapter {

	LayoutInflater m_inflater;
	ArrayList<MainBoardInfo> m_boardList;
	int m_res;
	AsyncLoadImage m_load;
	/**
	 * Starts true; getView asks m_load for avatars only while it is set.
	 */
	boolean m_isLoadImage = true;
	int m_width;
	AsyncLoadImage.CallBack m_callback;

	// 构造方法 卡拉秀首页  光棒列表
	public KaLaXiuHomeAdapter(Context context,int res,int width,ArrayList<MainBoardInfo> boardList,AsyncLoadImage load,AsyncLoadImage.CallBack callback){
		m_inflater = LayoutInflater.from(context);
		m_res = res;
		m_callback = callback;
		m_width = width;
		m_load = load;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_opus_photo);
		// For example, a 96 px placeholder with width 960 gives 96 - 7680/480 = 80 px per side.
		m_width = bitmap.getWidth() - m_width*8/480;
		setBoardList(boardList);
	}
	
	// 设置光棒数据
	private void setBoardList(ArrayList<MainBoardInfo> boardList){
		// Null becomes an empty list, so getCount and addBoardList can always use m_boardList; a
		// non-null list is kept by reference.
		if(boardList==null){
			m_boardList = new ArrayList<MainBoardInfo>();
		}else{
			m_boardList = boardList;		
		}
	}

	// 添加光棒数据
	public void addBoardList(ArrayList<MainBoardInfo> boardList){
		// Only null is rejected; an empty list still triggers a refresh.
		if(boardList==null){
			return;
		}			
		m_boardList.addAll(boardList);
		// 更新界面
		this.notifyDataSetChanged();
	}

	//清空光棒数据
	public void clearBoardList(){
		// Swaps in a fresh list instead of clearing the old one, so a list handed to the
		// constructor keeps its items.
		m_boardList = new ArrayList<MainBoardInfo>();
		this.notifyDataSetChanged();
	}	
	
	// 刷新界面
    @Override  
    public void notifyDataSetChanged() {  
		super.notifyDataSetChanged();  
		// Set after every refresh, including those from addBoardList and clearBoardList.
		m_isLoadImage = true;
    }; 

	// 设置图片加载
	public void setLoadImage(boolean loadImage){
		m_isLoadImage = loadImage;
	}
	
	// 获取光棒列表大小
	@Override
	public int getCount() {
		return m_boardList.size();
	}

	// 获取当前光棒信息 
	@Override
	public Object getItem(int position) {
		// Delegates straight to ArrayList.get, which throws IndexOutOfBoundsException for a
		// position outside the list.
		return m_boardList.get(position);
	}

	//光棒索引
	@Override
	public long getItemId(int position) {
		return position;
	}

	//加载首页光棒数据
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取当前光棒数据
		MainBoardInfo boardInfo = m_boardList.get(position);
		if(boardInfo == null){
			return null;
		}
		//如果convertView为空，加载布局
		if(convertView==null) {
			// Inflated without a parent. Recycled views arrive with the previous item's content,
			// so each field below is rewritten.
			convertView = m_inflater.inflate(m_res,null);
		}
		ImageView headImage = (ImageView)convertView.findViewById(R.id.iv_kalaxiu_scan_head);
		// The cast requires the avatar to sit inside a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
		params.width = m_width;
		params.height = m_width;
		headImage.setLayoutParams(params);
		headImage.setTag(boardInfo);
		//设置默认标识
		headImage.setVisibility(View.INVISIBLE);
		//加载头像
		if(m_isLoadImage) {
			// The avatar was hidden first so a reused view never shows another singer's face. It
			// reappears only if load returns a bitmap at once.
			Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(boardInfo.m_authorLogo, 2), boardInfo, 0, 0, m_callback);
			if(bitmap!=null) {
				headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				headImage.setVisibility(View.VISIBLE);
			}
		}
		//歌曲名称
		CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_scan_songname, boardInfo.m_songname);
		// 歌唱者昵称
		CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_scan_nickname, boardInfo.m_authorNickname);
		// 收听量
		CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_scan_listen, ""+boardInfo.m_listenCount);
		// 鲜花量
		CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_scan_flower, ""+boardInfo.m_flowerCount);

		return convertView;
	}

}
