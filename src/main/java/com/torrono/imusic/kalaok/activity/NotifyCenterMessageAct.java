/*
 * Shows one notification's title and full text, taken from the "title" and "message" extras set by
 * NotifyCenterAct's row click. The title goes to the inherited title bar and the text into a
 * padded scroll view, while the top and bottom sections stay empty.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.util.AsyncLoadImage;

public class NotifyCenterMessageAct extends PopularizeMainAct{

	private String mTitleName;
	private String mMessage;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		mTitleName = intent.getStringExtra("title");
		mMessage = intent.getStringExtra("message");
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName(mTitleName,-1);
	}

	@Override
	protected void addTop() {
	}

	@Override
	protected void addCentre() {
		// The scroll view lets a long message scroll inside the centre container.
		ScrollView mScroll = new ScrollView(mSelf);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mScroll.setLayoutParams(params);
		mScroll.setPadding(15, 15, 15, 15);
		
		TextView message = new TextView(mSelf);
		message.setText(mMessage);
		message.setTextSize(18);
		message.setTextColor(android.graphics.Color.BLACK);
		FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		message.setLayoutParams(messageParams);
		
		mScroll.addView(message);
		mCentreContainer.addView(mScroll);
	}

	@Override
	protected void addBottom() {
	}
	@Override
	protected void onDestroy() {
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
}
