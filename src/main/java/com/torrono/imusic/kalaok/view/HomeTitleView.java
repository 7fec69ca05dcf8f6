package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;

/**
 * The home title bar: tabs for the hot (0) and new (1) works, the show (2) and the search (3),
 * which opens a search box. A title bar reports a tab (or its search button) and an order choice
 * through OnItemClickListener.
 */
public class HomeTitleView extends LinearLayout implements View.OnClickListener
{
	private static final String[] TABS = { "最热", "最新", "卡拉秀", "搜索" };

	/** Told of a tapped tab or search button, and of a tapped order item. */
	public interface OnItemClickListener
	{
		void onItemSelected(boolean order, View child, int position);

		void onItemOrder(boolean order, View child, int position);
	}

	private OnItemClickListener mListener;
	private LinearLayout mSearchLayout;
	private EditText mSearchEdit;

	public HomeTitleView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
	}

	public void createDefaultView()
	{
		removeAllViews();
		LinearLayout tabs = new LinearLayout(getContext());
		for (int i = 0; i < TABS.length; i++)
		{
			TextView tab = new TextView(getContext());
			tab.setText(TABS[i]);
			tab.setTextColor(Color.WHITE);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 12, 0, 12);
			tab.setTag(i);
			tab.setOnClickListener(this);
			tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(tabs);
		mSearchLayout = new LinearLayout(getContext());
		mSearchEdit = new EditText(getContext());
		mSearchLayout.addView(mSearchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button search = new Button(getContext());
		search.setId(R.id.btn_search);
		search.setText("搜索");
		search.setOnClickListener(this);
		mSearchLayout.addView(search);
		mSearchLayout.setVisibility(View.GONE);
		addView(mSearchLayout);
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mListener = listener;
	}

	/** The typed search key, trimmed; "" when there is none. */
	public String getSearchKey()
	{
		return mSearchEdit == null ? "" : mSearchEdit.getText().toString().trim();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_search)
		{
			if (mListener != null)
				mListener.onItemSelected(false, v, R.id.btn_search);
			return;
		}
		int index = (Integer) v.getTag();
		mSearchLayout.setVisibility(index == TABS.length - 1 ? View.VISIBLE : View.GONE);
		if (mListener != null)
			mListener.onItemSelected(false, v, index);
	}
}
