/*
 * A PopupWindow whose content is a dark-grey ListView, built from the given Context when the
 * window is constructed. Call attachAdapter before setItems, because setItems throws while no
 * adapter exists. setItems then stores the list in the items field and tells the adapter, which is
 * built with a reference to this window, to refresh. setItemClickListener passes click handling
 * through to the same ListView.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 泡泡窗口，内容为默认的ListView
 */
public class ListPopupWindow extends PopupWindow {
	ArrayList items;
	Context context;

	/**
	 * If context is null, no ListView is made and the content view is set to null, after which
	 * attachAdapter throws.
	 */
	private void ensureContentView() {
		if (contentView == null) {
			createListView();
			contentView = listView;
			setContentView(contentView);
		}
	}

	private View contentView;
	private ListView listView;
	private PopupAdapter adapter;

	private ListPopupWindow() {

	}

	public ListPopupWindow(Context context) {
		super(context);
		this.context = context;
		ensureContentView();
	}

	public ListPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		ensureContentView();
	}

	public ListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		ensureContentView();
	}

	public ListPopupWindow(Context context, boolean focusable) {
		this(context);
		this.setFocusable(focusable);
	}

	private void createListView() {
		// The null check keeps a repeat call from replacing a list that already has an adapter or
		// listener.
		if (listView == null && context != null) {
			listView = new ListView(context);
			ListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params);
			listView.setBackgroundColor(Color.DKGRAY);
			listView.setDividerHeight(2);
		}
	}

	private void createAdapter() {
		adapter = new PopupAdapter(this);

	}

	public void attachAdapter() {
		if (listView != null) {
			if (adapter == null)
				createAdapter();
			// A second call reuses the adapter made by the first rather than building a new one.
			listView.setAdapter(adapter);
		} else
			throw new RuntimeException("this popup has a contentView");
	}

	/**
	 * A null listener also throws, so a listener cannot be cleared through this method.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listView != null && listener != null)
			listView.setOnItemClickListener(listener);
		else
			throw new RuntimeException("this popup has not defual listView");
	}

	public void setItems(ArrayList items) {
		if (adapter != null) {
			// The list is kept by reference, so later changes the caller makes to it show up on
			// the next refresh.
			this.items = items;
			adapter.notifyDataSetChanged();
		} else
			throw new RuntimeException("this popup has not adapter");
	}

	/**
	 * Returns null until attachAdapter has run.
	 */
	public BaseAdapter getAdapter() {
		return adapter;
	}

}
