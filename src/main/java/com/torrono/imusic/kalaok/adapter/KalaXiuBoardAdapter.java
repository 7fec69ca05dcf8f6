/*
 * Feeds a ranking-category list of at most seven rows, each with a fixed Chinese title chosen by
 * the entry's type string and a square logo. Logos come from AsyncLoadImage: getView asks load for
 * a bitmap, uses it at once if one is returned, and otherwise leaves the image transparent,
 * passing the constructor's callback along with each request. The logo side length is computed
 * once in the constructor and applied to every row.
 */
package com.torrono.imusic.kalaok.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.BoardLogo;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

/**
 * 类型：KalaXiuBoardAdapter
 * 功能描述：智能机KalaXiu排行大类显示的适配器，主要用于逻辑存储与显示
 */

public class KalaXiuBoardAdapter extends BaseAdapter {
	/**
	 * Kept by reference as given, or an empty list when null is passed; entries past MAX_COUNT are
	 * never shown.
	 */
	ArrayList<BoardLogo> m_boardList;
	LayoutInflater m_inflater;
	AsyncLoadImage m_load;
	AsyncLoadImage.CallBack m_callback;
	
	private static final int MAX_COUNT = 7;
	/**
	 * Side length in pixels of each square logo, set once by the constructor.
	 */
	int m_width;
	
	/**
	 * 名称：KalaXiuBoardAdapter 
	 * 功能描述：KalaXiuBoardAdapter的构造函数
	 * 构造参数： 
	 * @param context  通道
	 * @param appWidth 初始宽度
	 * @param boardList 图标的数组列表
	 * @param callback  接口回调，当图片下载完成自动调用
	 */
	public KalaXiuBoardAdapter(Context context,int appWidth,ArrayList<BoardLogo> boardList,AsyncLoadImage.CallBack callback){
		m_inflater = LayoutInflater.from(context);
		setBoardList(boardList);
		m_callback = callback;
		m_load = AsyncLoadImage.getAysncLoadImageInstance(context);
		// The logo size starts from the width of the zone_opus_photo drawable as decoded for the
		// screen density, less appWidth*2*4/480 pixels, where the multiplication runs before the
		// integer division: for appWidth 480 that subtracts 8, for 720 it subtracts 12.
		Bitmap bitmap =BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_opus_photo);
        m_width = ((bitmap.getWidth() - appWidth*2*4/480));
	}
	
	/**
	 * 名称：setBoardList 
	 * 功能描述：设置大类图片对象
	 * 参数： 
	 * @param boardList ArrayList<BoardLogo>类型，存储大类的图片
	 */
	private void setBoardList(ArrayList<BoardLogo> boardList){
		// Null becomes an empty list, so the field read by getCount, getItem and getView is never
		// null.
		if(boardList == null){
			m_boardList = new ArrayList<BoardLogo>();
		}else{
			m_boardList = boardList;
		}
	}
	
	/**
	 * 名称：getCount 
	 * 功能描述：设置获取的最大条目数，大于MAX_COUNT值时，返回MAX_COUNT值，否则，返回实际的值
	 * 返回值：int 整型 显示的条目数
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(m_boardList == null){
			count = 0;
		}else{
			// Caps the rows at MAX_COUNT: a list of 10 logos shows positions 0 to 6 only, so
			// entries past index 6 are never bound.
			if(m_boardList.size() <= MAX_COUNT){
				count =  m_boardList.size();
			}else{
				count =  MAX_COUNT;
			}
		}
		return count;
	}
	
	/**
	 * 名称：getItem 
	 * @param position 表示项在数据中的位置
	 * 功能描述：获取当前点击功能项的数据
	 * 返回值：Object 对象 当前点击功能项的数据
	 */
	@Override
	public Object getItem(int position) {
		return m_boardList.get(position);
	}
	
	/**
	 * 名称：getItemId 
	 * @param position 表示项在数据中的位置
	 * 功能描述：获取活动项的行ID
	 * 返回值：long 长整型 活动项的行ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 名称：getView 
	 * @param position 列表项的位置
	 * @param convertView 显示的视图
	 * @param parent 视图的父类
	 * 功能描述：设置榜单名称，调用异步任务加载图片，并设置图片的宽度，并存储其对象
	 * 返回值：View 显示的视图
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		BoardLogo item = m_boardList.get(position);
		if(item!=null){		
			// A recycled view is reused as it is; only a missing convertView is inflated.
			if(convertView == null){
				convertView = m_inflater.inflate(R.layout.activity_kalaxiu_options_item, null);
			}
			
			/*榜单名称*/
			if("talent".equals(item.m_type)){
				CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_item, "K歌达人榜");		
			}else if("new_people".equals(item.m_type)){
				CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_item, "最佳新人榜");		
			}else if("hot_works".equals(item.m_type)){
				CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_item, "最热作品榜");		
			}else if("random_look".equals(item.m_type)){
				CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_item, "随便看看");		
			}else if("individual".equals(item.m_type)){
				CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_item, "个性榜");		
			}else if("star_day".equals(item.m_type)){
				CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_item, "每日一星");		
			}else if("popularity_people".equals(item.m_type)){
				CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_item, "最佳人气榜");		
			}
			
			ImageView m_imageView;
			m_imageView = (ImageView) convertView.findViewById(R.id.iv_kalaxiu_personal_mine_head);
			
			// The cast requires the image view to sit in a RelativeLayout; width and height both
			// get m_width, so the logo is square.
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) m_imageView.getLayoutParams();
			layout.height = m_width;
			layout.width = m_width;
			m_imageView.setLayoutParams(layout);
			
			// The item is both the view's tag and the key object handed to load.
			m_imageView.setTag(item);			
			Bitmap bitmap = null;
			
			// No request is made when the entry has no logo URL, which leads to the transparent
			// background below.
			if(item.m_logo != null){
			    bitmap = m_load.load(item.m_logo , item, 0, 0, m_callback);
			}
			
			// A null result means no bitmap is available yet; a fully transparent background then
			// clears any logo still shown by a recycled view.
			if(bitmap != null){
				m_imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}else{
				m_imageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			
			view = convertView;			
		}
		return view;
	}
}
