package com.torrono.imusic.kalaok.view;

import android.view.View;

/**
 * The home title bar's click contract: a title bar reports a tab (or its search button) and an
 * order choice through OnItemClickListener.
 */
public class HomeTitleView
{
	/** Told of a tapped tab or search button, and of a tapped order item. */
	public interface OnItemClickListener
	{
		void onItemSelected(boolean order, View child, int position);

		void onItemOrder(boolean order, View child, int position);
	}
}
