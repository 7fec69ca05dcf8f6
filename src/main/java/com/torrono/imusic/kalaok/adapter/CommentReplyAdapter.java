/*
 * Binds ReplyCommentInfo rows to a list view. Each row gets an avatar, nickname, reply text,
 * formatted time and sex icon, but no reply count. Avatar loading starts disabled, because
 * m_isLoadImage has no initializer. It turns on only through setLoadImage(true) or a
 * notifyDataSetChanged, such as the one addReplyList triggers. The constructor sizes avatars from
 * a placeholder drawable and the given width, and a tapped avatar opens either the viewer's own
 * space or the replier's space.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.SpaceHomeActivity;
import com.torrono.imusic.kalaok.activity.SpaceUserHomeActivity;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

//回复数据适配
public class CommentReplyAdapter extends BaseAdapter {
	
	int m_res;
	Context m_context;
	AsyncLoadImage m_load;
	LayoutInflater m_inflater;
	int m_width;
	/**
	 * Defaults to false, so getView binds rows with hidden avatars until loading is switched on.
	 */
	boolean m_isLoadImage;
	AsyncLoadImage.CallBack m_callback;
	ArrayList<ReplyCommentInfo> m_replyList;

	// 构造函数
	public CommentReplyAdapter(Context context,int res,int width,ArrayList<ReplyCommentInfo> replyList,AsyncLoadImage load,AsyncLoadImage.CallBack callback) {
		m_context = context;
		m_res = res;
		m_width = width;
		m_inflater = LayoutInflater.from(context);
		m_load = load;
		m_callback = callback;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_opus_photo);
		// Side = placeholder width - width*8/480. For example, width 480 subtracts exactly 8 px,
		// and width 1080 subtracts 8640/480 = 18 px.
		m_width = bitmap.getWidth() - m_width*8/480;
		setReplyList(replyList);
	}

	// 设置回复列表
	public void setReplyList(ArrayList<ReplyCommentInfo> replyList){
		if(replyList!= null){
			// Shares the caller's list and triggers no refresh, so the caller must notify after
			// replacing it.
			m_replyList = replyList;
		}else{
			m_replyList = new ArrayList<ReplyCommentInfo>();
		}
	}
	
	// 添加回复列表
	public void addReplyList(ArrayList<ReplyCommentInfo> replyList){
		// Null or empty additions return before touching the list or notifying observers.
		if(replyList == null || replyList.size()==0){
			return;
		}
		m_replyList.addAll(replyList);
		this.notifyDataSetChanged();
	}
	
	// 加载log
	public void setLoadImage(boolean isLoadImage){
		this.m_isLoadImage = isLoadImage;
	}
	
	// 重写刷新界面重写
    @Override  
    public void notifyDataSetChanged() {  
		super.notifyDataSetChanged();  
		// Re-enables avatar requests after every data change, overriding an earlier
		// setLoadImage(false).
		m_isLoadImage = true;
    }  

	@Override
	public int getCount() {
		return m_replyList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end instead of calling get.
		return position>=m_replyList.size() ? null : m_replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 当前回复信息
		final ReplyCommentInfo replyInfo = m_replyList.get(position);
		
		// A null reply yields no view for this position.
		if(replyInfo == null){
			return null;
		}
		
		if(convertView==null){
			convertView = m_inflater.inflate(m_res,null);
		}

		// 用户头像
		ImageView headImage = (ImageView)convertView.findViewById(R.id.iv_comment_lv_item_head);
		// Width and height are written into the existing params object in place, both set to the
		// constructor's computed side.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
		params.height = m_width;
		params.width = m_width;
		// The reply object is both the view tag and the key object passed to the loader below.
		headImage.setTag(replyInfo);
		headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without a replying user ID the tap is ignored.
				String userID = replyInfo.m_reply_user_id;
				if(userID == null){
					return;
				}
				// 获取用户ID
				String myUserID = Home.getInstance(m_context).getHomeModel().getUserId();
				// The viewer's own ID opens their own space without pausing playback; a different
				// ID pauses music and passes the ID under key_user_id. The casts need m_context to
				// be an Activity.
				if(myUserID != null && myUserID.equals(userID)){
					Home.getInstance(m_context).getHomeView().appShowWindow((Activity)m_context,SpaceHomeActivity.class);
				}else{
					Home.getInstance(m_context).pauseMusicPlay();
					Bundle bundle = new Bundle();
					bundle.putString("key_user_id", userID);
					Home.getInstance(m_context).getHomeView().appShowWindow((Activity)m_context,SpaceUserHomeActivity.class,bundle);
				}
			}
		});

		// 设置默认
		headImage.setVisibility(View.INVISIBLE);
		// 设置头像
		if(m_isLoadImage){
			// Requests the raw m_reply_user_logo URL with sizes 74 and 74 and hands over
			// m_callback. Only a bitmap returned immediately is shown; otherwise the avatar stays
			// hidden from the reset above, so recycled rows never show a stale face.
			Bitmap bitmap = m_load.load(replyInfo.m_reply_user_logo, replyInfo, 74, 74, m_callback);
			if(bitmap!=null){
				headImage.setVisibility(View.VISIBLE);
				headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}	
		
		// 用户昵称
		CommonUI.setTextViewString(convertView, R.id.tv_comment_lv_item_nickname, replyInfo.m_reply_user_nick_name);
		// 评论内容
		CommonUI.setTextViewString(convertView, R.id.tv_comment_lv_item_content, replyInfo.m_reply_text);
		// 时间戳
		CommonUI.setTextViewString(convertView, R.id.tv_comment_lv_item_stamp, CommonTools.dateFormat(replyInfo.m_time_stamp));
		// 性别
		String sex = replyInfo.m_reply_user_sex;
		// Only "m" and "male" pick the male icon; anything else, null included, falls to the
		// female one.
		if("m".equals(sex) || "male".equals(sex)){
			CommonUI.setViewBackground(convertView, R.id.iv_comment_lv_item_sex, R.drawable.zone_message_male);
		}else{
			CommonUI.setViewBackground(convertView, R.id.iv_comment_lv_item_sex, R.drawable.zone_message_femal);
		}
		
		return convertView;
	}
}
