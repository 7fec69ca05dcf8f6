package com.torrono.imusic.kalaok.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;

/**
 * Notice about mobile data use (e.g. a 300 MB data offer) whose body is the HTML the server sends
 * with the version reply; one button closes it. It may be made from a service.
 */
public class ThreeHundredMBDialog extends Dialog {
	private TextView mContent;

	public ThreeHundredMBDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_dialog);
		((TextView) findViewById(R.id.tv_title)).setText("流量提醒");
		mContent = new TextView(context);
		mContent.setMovementMethod(LinkMovementMethod.getInstance());
		((LinearLayout) findViewById(R.id.layout_content)).addView(mContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		findViewById(R.id.tv_cancel).setVisibility(View.GONE);
		TextView close = (TextView) findViewById(R.id.tv_update);
		close.setText("知道了");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setPopHTML(String html) {
		mContent.setText(html == null ? "" : Html.fromHtml(html));
	}
}
