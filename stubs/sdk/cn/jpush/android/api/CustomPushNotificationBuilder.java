// Stand-in for the push SDK's custom-layout notification style: lets the app's code run; it only
// holds the values the app gives it.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Notification style drawn from the app's own layout, with the ids of its icon, title and text
 * views.
 */
public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
	public int layoutIconDrawable;
	public String developerArg0;

	private final int mLayoutId;
	private final int mIconId;
	private final int mTitleId;
	private final int mTextId;

	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
		super(context);
		mLayoutId = layoutId;
		mIconId = iconId;
		mTitleId = titleId;
		mTextId = textId;
	}
}
