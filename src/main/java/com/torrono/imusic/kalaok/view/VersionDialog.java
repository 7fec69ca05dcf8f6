package com.torrono.imusic.kalaok.view;

import java.util.ArrayList;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.tools.Home;

/**
 * Dialog that tells of a new version: a title, the lines of what changed, and the cancel and
 * update buttons (tv_cancel, tv_update), whose taps go to the listener given.
 */
public class VersionDialog extends Dialog {
	private TextView mTitle;
	private LinearLayout mContentLayout;
	private View.OnClickListener mViewClickListener;
	private boolean mIsShowControl = true;

	public VersionDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_dialog);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
		findViewById(R.id.tv_cancel).setOnClickListener(mButtonClick);
		findViewById(R.id.tv_update).setOnClickListener(mButtonClick);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * One line of text per entry.
	 */
	public void setVersionContent(ArrayList<String> content) {
		mContentLayout.removeAllViews();
		if (content == null) {
			return;
		}
		for (String line : content) {
			TextView tv = new TextView(getContext());
			tv.setText(line);
			mContentLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * False hides the global music control while the dialog is up; it comes back when the dialog
	 * closes.
	 */
	public void setIsShowControl(boolean isShow) {
		mIsShowControl = isShow;
	}

	public void setViewClickListener(View.OnClickListener listener) {
		mViewClickListener = listener;
	}

	private View.OnClickListener mButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mViewClickListener != null) {
				mViewClickListener.onClick(v);
			} else {
				dismiss();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The dialog takes 5/6 of the screen width.
		int width = getContext().getResources().getDisplayMetrics().widthPixels * 5 / 6;
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (!mIsShowControl) {
			Home.hideGlobalControl();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!mIsShowControl) {
			Home.showGlobalControl();
		}
	}
}
