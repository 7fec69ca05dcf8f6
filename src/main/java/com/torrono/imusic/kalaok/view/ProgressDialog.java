package com.torrono.imusic.kalaok.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.tools.Home;

/**
 * Dialog showing a title, a progress bar and its percentage. The back key cancels it; callers
 * listen for that to stop the work.
 */
public class ProgressDialog extends Dialog {
	private TextView mTitle;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private boolean mIsShowControl = true;

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_main);
		mProgressText = (TextView) findViewById(R.id.tv_progress);
		setProgress(0, 100);
	}

	public void setTitleString(String title) {
		mTitle.setText(title);
	}

	/**
	 * False hides the global music control while the dialog is up; it comes back when the dialog
	 * closes.
	 */
	public void setIsShowControl(boolean isShow) {
		mIsShowControl = isShow;
	}

	public void setProgress(int position, int max) {
		if (max <= 0) {
			max = 100;
		}
		position = Math.max(0, Math.min(position, max));
		mProgressBar.setMax(max);
		mProgressBar.setProgress(position);
		mProgressText.setText((int) (position * 100L / max) + " %");
	}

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
