/*
 * Binds a list of CommentInfo rows to a list view. Each row gets an avatar, nickname, comment
 * text, reply count, formatted time and sex icon. The caller supplies the row layout, a width used
 * to size avatars, the AsyncLoadImage instance and its callback. Avatars are requested only while
 * m_isLoadImage is true; setLoadImage can turn that off, and every notifyDataSetChanged turns it
 * back on. Tapping an avatar opens either the viewer's own space or the commenter's space.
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
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

// 评论数据适配器
public class CommentHomeAdapter extends BaseAdapter {
	
	/**
	 * Layout resource inflated for each row that arrives without a recycled view; it must contain
	 * the ids looked up in getView, with the avatar placed inside a RelativeLayout.
	 */
	int m_res;
	AsyncLoadImage m_load;
	LayoutInflater m_inflater;
	ArrayList<CommentInfo> m_commentList;
	Context m_context;
	int m_width;
	AsyncLoadImage.CallBack m_callback;
	/**
	 * Gates avatar requests in getView; while false, rows are bound with the avatar left
	 * invisible.
	 */
	boolean m_isLoadImage = true;

	// 构造
	public CommentHomeAdapter(Context context,int res,int width,ArrayList<CommentInfo> commentList,AsyncLoadImage load,AsyncLoadImage.CallBack callback) {
		m_context = context;
		m_res = res;
		m_width = width;
		m_callback = callback;
		m_inflater = LayoutInflater.from(context);
		m_load = load;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zone_opus_photo);
		// Avatar side in pixels is the placeholder drawable's decoded width minus width*8/480,
		// multiplied before the truncating division. For example, a 100 px drawable with width 720
		// gives 100 - 5760/480 = 88, and width 500 gives 100 - 4000/480 = 92. getView uses this
		// one value for both width and height.
		m_width = bitmap.getWidth() - m_width*8/480;
		setCommentList(commentList);
	}

	// 更新评论列表数据
	public void setCommentList(ArrayList<CommentInfo> commentList){
		if(commentList!=null){
			// Keeps the caller's list itself rather than a copy, so later addCommentList calls
			// also grow that list. Replacing the list here sends no notification, so the caller
			// must call notifyDataSetChanged to redraw.
			m_commentList = commentList;
		}else{
			m_commentList = new ArrayList<CommentInfo>();
		}
	}
	
	// 添加评论列表数据
	public void addCommentList(ArrayList<CommentInfo> commentList){
		// Null or empty input is ignored and triggers no refresh.
		if(commentList!=null && commentList.size()!=0){
			m_commentList.addAll(commentList);
			// 更新界面
			this.notifyDataSetChanged();
		}
	}
	
	// 加载log
	public void setLoadImage(boolean isLoagImage){
		// The value set here lasts only until the next notifyDataSetChanged.
		this.m_isLoadImage = isLoagImage;
	}
	
	// 刷新界面
    @Override  
    public void notifyDataSetChanged() {  
    	super.notifyDataSetChanged();  
		// Every refresh re-enables avatar loading, so an earlier setLoadImage(false) does not
		// survive a data change, including the one addCommentList makes.
		m_isLoadImage = true;
    }  

    // 获取列表数量
	@Override
	public int getCount() {
		return m_commentList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null instead of reaching ArrayList.get.
		return position>=m_commentList.size() ? null : m_commentList.get(position);
	}

	// 获取索引
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 加载View
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取当前评论
		final CommentInfo comment = m_commentList.get(position);
		// A null entry in the list produces no row view.
		if(comment == null){
			return null;
		}

		// 如果当前View 为空,则获取布局
		if(convertView==null){
			// Inflated without a parent, so the root layout params of m_res are not applied.
			// Recycled views skip this step and still hold the previous row's content, which is
			// why every field below is rewritten.
			convertView = m_inflater.inflate(m_res,null);
		}

		// 绑定头像数据
		ImageView headImage = (ImageView)convertView.findViewById(R.id.iv_comment_lv_item_head);
		// Forces the avatar to the square side computed in the constructor; the cast requires the
		// avatar's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
		parmas.width = m_width;
		parmas.height = m_width;
		headImage.setLayoutParams(parmas);
		// The same CommentInfo is set as the tag and passed to the image loader as its key object,
		// tying the view to this row's item.
		headImage.setTag(comment);
		headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read at click time from the captured comment; without a user ID the tap does
				// nothing.
				String userID = comment.m_comment_user_id;
				if(userID == null){
					return;
				}
				// 获取用户ID
				String myUserID = Home.getInstance(m_context).getHomeModel().getUserId();
				// The viewer's own avatar opens SpaceHomeActivity with no extras and leaves
				// playback running. m_context must be an Activity, or these casts fail on tap.
				if(myUserID != null && myUserID.equals(userID)){
					Home.getInstance(m_context).getHomeView().appShowWindow((Activity)m_context,SpaceHomeActivity.class);
				}else{
					// Another user's avatar pauses music first, then opens SpaceUserHomeActivity
					// with that user's ID under key_user_id.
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
			// The avatar was hidden just before this so a recycled row never shows the previous
			// user's image. It becomes visible only when load returns a bitmap right away;
			// otherwise it stays hidden here.
			Bitmap bitmap = m_load.load(AppTools.getTagImageUrl(comment.m_comment_user_logo, 2), comment, 0, 0, m_callback);
			if(bitmap!=null){
				headImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
				headImage.setVisibility(View.VISIBLE);
			}
		}			
		
		// 用户昵称
		CommonUI.setTextViewString(convertView, R.id.tv_comment_lv_item_nickname, comment.m_comment_user_nick_name);
		// 评论内容
		CommonUI.setTextViewString(convertView, R.id.tv_comment_lv_item_content, comment.m_comment_text);
		// 回复数量
		CommonUI.setTextViewString(convertView, R.id.tv_comment_lv_item_reply, ""+comment.m_reply_count);
		// 回复时间
		CommonUI.setTextViewString(convertView, R.id.tv_comment_lv_item_stamp, CommonTools.dateFormat(comment.m_time_stamp));
		// 性别
		String sex = comment.m_comment_user_sex;
		// Only "m" or "male" selects the male icon; every other value, null included, gets the
		// female icon.
		if("m".equals(sex) || "male".equals(sex)){
			CommonUI.setViewBackground(convertView, R.id.iv_comment_lv_item_sex, R.drawable.zone_message_male);
		}else{
			CommonUI.setViewBackground(convertView, R.id.iv_comment_lv_item_sex, R.drawable.zone_message_femal);
		}

		return convertView;
	}

}
