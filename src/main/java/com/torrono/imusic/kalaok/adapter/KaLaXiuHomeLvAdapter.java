/*
 * Fills a list of UserBoardInfo rows with avatar, sex icon, grade name and nickname, then fills or
 * hides the remaining fields according to a page flag fixed in the constructor. Three flag values
 * are handled. The hot page shows experience and rank. The new page shows a fan count and hides
 * the experience and rank views. The flowers page puts the flower count and a flower label in the
 * experience slot, plus the rank. Avatar loading follows m_isLoadImage, which notifyDataSetChanged
 * resets to true.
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
import com.torrono.imusic.kalaok.model.UserBoardInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

// 卡拉秀首页 用户列表ListAdapter
public class KaLaXiuHomeLvAdapter extends BaseAdapter {
	
	// 数据布局
	int m_res;
	// 位图加载
	AsyncLoadImage m_load;
	// 布局
	LayoutInflater m_inflater;
	//用户列表
	ArrayList<UserBoardInfo> m_userList;
	//图片长度
	int m_width;
	// 是否加载图片
	boolean m_isLoadImage = true;
	// 卡拉秀首页 当前页面
	String m_currentPageFlag;
	// 图片加载回调接口
	AsyncLoadImage.CallBack m_callback;

	//作用：再次封装并且存储数据
	public KaLaXiuHomeLvAdapter(Context context,int res,int width,ArrayList<UserBoardInfo> userList,String flag,AsyncLoadImage load,AsyncLoadImage.CallBack callback) {
		m_inflater = LayoutInflater.from(context);
		m_res = res;
		m_width = width;
		m_callback = callback;
		// Set only here, so every row of one adapter takes the same branch in getView.
		m_currentPageFlag = flag;
		m_load = load;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_opus_photo);
		// Side is placeholder width minus width*8/480 with truncating division; for example, width
		// 600 takes 4800/480 = 10 px off.
		m_width = bitmap.getWidth() - m_width*8/480;
		setUserList(userList);
	}

	//设置用户列表
	private void setUserList(ArrayList<UserBoardInfo> userList){
		// Null becomes an empty list; otherwise the caller's list is shared, not copied.
		if(userList==null){
			m_userList = new ArrayList<UserBoardInfo>();
		}else{
			m_userList = userList;
		}
	}
	
	//添加用户列表
	public void addUserList(ArrayList<UserBoardInfo> userList){
		// Null is ignored, but an empty list still notifies observers.
		if(userList==null){
			return;
		}
		m_userList.addAll(userList);
		this.notifyDataSetChanged();
	}
	// 用于刷新页面,/重写
    @Override  
    public void notifyDataSetChanged() {  
		super.notifyDataSetChanged();  
		// Any refresh turns avatar loading back on, undoing setLoadImage(false).
		m_isLoadImage = true;
    } 

	//设置图片加载
	public void setLoadImage(boolean loadImage){
		m_isLoadImage = loadImage;
	}
	
	//返回用户列表大小
	@Override
	public int getCount() {
		return m_userList.size();
	}

	//返回用户信息
	@Override
	public Object getItem(int position) {
		// Delegates straight to ArrayList.get, which throws for a position outside the list.
		return m_userList.get(position);

	}

	//返回索引
	@Override
	public long getItemId(int position) {
		return position;
	}

	//根据layout，设置控件
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserBoardInfo userInfo = m_userList.get(position);
		// A null entry returns no view.
		if(userInfo == null)
			return null;

		if(convertView==null){
			convertView = m_inflater.inflate(m_res,null);
		}
		//用户头像
		ImageView headImage = (ImageView)convertView.findViewById(R.id.iv_kalaxiu_personal_mine_head);
		// Makes the avatar a square of the constructor's side; the parent must be a RelativeLayout
		// for this cast.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
		params.height = m_width;
		params.width = m_width;
		headImage.setLayoutParams(params);
		headImage.setTag(userInfo);
		//是否加载这图片
		headImage.setVisibility(View.INVISIBLE);
		// The avatar was just hidden so a recycled row shows nothing stale. It becomes visible
		// only when load hands back a bitmap immediately.
		if(m_isLoadImage){
			Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(userInfo.userLogo, 2),userInfo,0,0,m_callback);
			if(bitmap != null){
				headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				headImage.setVisibility(View.VISIBLE);
			}
		}

		//性别
		String sex = userInfo.userSex;
		// Only "m" or "male" yields the male icon; null and other values get the female one.
		if("m".equals(sex) || "male".equals(sex)){
			CommonUI.setViewBackground(convertView, R.id.iv_kalaxiu_personal_mine_sex, R.drawable.zone_message_male);
		}else{
			CommonUI.setViewBackground(convertView, R.id.iv_kalaxiu_personal_mine_sex, R.drawable.zone_message_femal);
		}
		//等级名称
		CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_personal_mine_grade, userInfo.gradeName);
		//用户昵称
		CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_personal_mine_nickname, userInfo.nickName);
		// A flag matching none of the three leaves the experience, rank and fan views as the
		// layout or the previous bind left them.
		if("key_kalaxiu_person_hot".equals(m_currentPageFlag)){
			// 经验值
			CommonUI.setTextViewString(convertView, R.id.iv_kalaxiu_personal_mine_exp, userInfo.userExp);
			// 排名
			CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_personal_mine_rank, ""+userInfo.rankNO);
		}else if("key_kalaxiu_person_new".equals(m_currentPageFlag)){
			// The fan view is shown and filled, while the experience and rank views and their
			// companion _1 views are hidden. The flag never changes after construction, so
			// recycled views of this adapter never need these views made visible again.
			CommonUI.setViewVisable(convertView, R.id.iv_kalaxiu_personal_mine_fans, true);
			CommonUI.setTextViewString(convertView, R.id.iv_kalaxiu_personal_mine_fans, ""+userInfo.userFans+" 人已关注");
			CommonUI.setViewVisable(convertView, R.id.iv_kalaxiu_personal_mine_exp_1, false);
			CommonUI.setViewVisable(convertView, R.id.iv_kalaxiu_personal_mine_exp, false);
			CommonUI.setViewVisable(convertView, R.id.tv_kalaxiu_personal_mine_rank_1, false);
			CommonUI.setViewVisable(convertView, R.id.tv_kalaxiu_personal_mine_rank, false);
		}else if("key_kalaxiug_person_flowers".equals(m_currentPageFlag)){
			// Reuses the experience slot for the flower count, sets the rank, and relabels the
			// companion _1 view with a flower caption.
			CommonUI.setTextViewString(convertView, R.id.iv_kalaxiu_personal_mine_exp, ""+userInfo.flower_count);
			CommonUI.setTextViewString(convertView, R.id.tv_kalaxiu_personal_mine_rank, ""+userInfo.rankNO);
			CommonUI.setTextViewString(convertView, R.id.iv_kalaxiu_personal_mine_exp_1, "鲜花：");
		}

		return convertView;
	}

}
