/*
 * Static helpers that find a view by id in an activity or a parent view and then set its text,
 * hint, listener, background, image, adapter, tag or enabled state. Other helpers show alert
 * dialogs and toasts, start a package install and load bitmaps from assets. Most setters return
 * silently when the activity or parent is null, the id is 0, no view is found or the view's type
 * does not match, so a wrong id does nothing instead of throwing. The type checks differ: some
 * require the exact class (TextView, EditText, ListView, Spinner) and skip subclasses, while
 * others use instanceof. The int getters pass through getEditTextString and then parseEditTextInt.
 */
package com.torrono.imusic.kalaok.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.tools.Home;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUI
{
	/**
	 * Builds and shows a dialog only when msg is non-null, so a null msg shows nothing even if a
	 * title is given. A null title or null btn leaves that part off, and with no btn the dialog
	 * has no button.
	 */
	public static void showMessage(Context context, String title, String msg,
			String btn, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		if (title != null)
			mBuilder.setTitle(title);
		if (msg != null)
		{
			mBuilder.setMessage(msg);
			if (btn != null)
			{
				mBuilder.setPositiveButton(btn, listener);
			}
			mBuilder.create().show();
		}
	}

	/**
	 * Passes an empty title and the fixed 确定 (OK) label, so the listener decides what the single
	 * button does.
	 */
	public static void showMessage(Context context, String msg,
			DialogInterface.OnClickListener listener)
	{
		showMessage(context, "", msg, "确定", listener);
	}

	public static void showMessage(Context context, String title, String msg,
			DialogInterface.OnClickListener listener)
	{
		showMessage(context, title, msg, "确定", listener);
	}

	/**
	 * Here the only button just dismisses the dialog.
	 */
	public static void showMessage(Context context, String msg)
	{
		showMessage(context, "", msg, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
	}

	public static void showMessage(Context context, String title, String msg)
	{
		showMessage(context, title, msg, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * Two-button confirm dialog with fixed 确定 and 取消 (OK and Cancel) labels. setCancelable(false)
	 * stops the back key from closing it, so the user must press a button. Unlike the overloads
	 * above, it is shown even when msg is null.
	 */
	public static void showMessage(Context context, String title, String msg,
			DialogInterface.OnClickListener btnOkListener,
			DialogInterface.OnClickListener btnCancelListener)
	{
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		mBuilder.setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", btnOkListener)
				.setNegativeButton("取消", btnCancelListener);
		AlertDialog dialog = mBuilder.create();
		dialog.show();

	}

	public static void showHintShort(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showHintLong(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** The short hint from a worker thread: it shows on the activity's UI thread. */
	public static void showThreadHintShort(final Activity activity, final String msg)
	{
		// A Toast is created on the UI thread, so the call is posted through runOnUiThread; when
		// already on the UI thread it runs at once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				showHintShort(activity, msg);
			}
		});
	}

	public static void showProgressView(Activity activity)
	{
		Home.showProgressView(activity);
	}

	public static void hideProgressView()
	{
		Home.hideProgressView();
	}

	/**
	 * Hidden means GONE, not INVISIBLE, so the view also gives up its layout space.
	 */
	public static void setViewVisable(Activity activity, int resId,
			boolean visable)
	{
		View view = activity.findViewById(resId);
		if (view != null)
		{
			view.setVisibility(visable ? View.VISIBLE : View.GONE);
		}
	}

	public static void setViewVisable(View parentView, int resId,
			boolean visable)
	{
		View view = parentView.findViewById(resId);
		if (view != null)
		{
			view.setVisibility(visable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * This is an exact-class check, so a Button or EditText with this id is skipped, unlike the
	 * String and Spanned overloads, which use instanceof.
	 */
	public static void setTextViewString(Activity activity, int resId,
			SpannableStringBuilder ssb)
	{
		View view = activity.findViewById(resId);
		if (view != null && view.getClass() == TextView.class)
		{
			((TextView) view).setText(ssb);
		}
	}

	/**
	 * Resolves stringResId through the activity's resources, with the same exact TextView match.
	 */
	public static void setTextViewString(Activity activity, int resId,
			int stringResId)
	{
		View view = activity.findViewById(resId);
		if (view != null && view.getClass() == TextView.class)
		{
			((TextView) view).setText(activity.getResources().getString(stringResId));
		}
	}

	public static void setTextViewString(View parentView, int resId,
			SpannableStringBuilder ssb)
	{
		View view = parentView.findViewById(resId);
		if (view != null && view.getClass() == TextView.class)
		{
			((TextView) view).setText(ssb);
		}
	}

	public static void setupViewOnClick(Activity activity, int resId,
			View.OnClickListener listener)
	{
		View view = activity.findViewById(resId);
		if (view != null)
		{
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Unlike the Activity overload above, this one also tolerates a null parent.
	 */
	public static void setupViewOnClick(View parentView, int resId,
			View.OnClickListener listener)
	{
		if (parentView != null)
		{
			View view = parentView.findViewById(resId);
			if (view != null)
			{
				view.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Same as setupViewOnClick, but it also ignores an id of 0; passing a null listener clears the
	 * view's click handler.
	 */
	public static void setViewOnClick(Activity aty, int viewId,
			View.OnClickListener onClickListener)
	{
		if (aty != null && viewId != 0)
		{
			View v = aty.findViewById(viewId);
			if (v != null)
			{
				v.setOnClickListener(onClickListener);
			}
		}
	}

	public static void setViewOnClick(View parentView, int viewId,
			View.OnClickListener onClickListener)
	{
		if (parentView != null && viewId != 0)
		{
			View v = parentView.findViewById(viewId);
			if (v != null)
			{
				v.setOnClickListener(onClickListener);
			}
		}
	}

	/**
	 * The view is cast without a type check, so the id must belong to an AdapterView, otherwise a
	 * ClassCastException is thrown.
	 */
	public static void setupAdapterViewOnItemClickListener(Activity activity,
			int resId, AdapterView.OnItemClickListener listener)
	{
		if (activity != null)
		{
			View view = activity.findViewById(resId);
			if (view != null)
			{
				((AdapterView<?>) view).setOnItemClickListener(listener);
			}
		}
	}

	/**
	 * Uses instanceof, so subclasses such as EditText and Button also receive the text.
	 */
	public static void setTextViewString(Activity aty, int viewId,
			String message)
	{
		if (aty != null && viewId != 0)
		{
			View v = aty.findViewById(viewId);
			if (v != null && v instanceof TextView)
			{
				((TextView) v).setText(message);
			}
		}
	}

	/**
	 * Adds a black shadow with radius 3, offset 3 pixels right and 3 pixels down.
	 */
	public static void setTextViewShadow(Activity aty, int viewId)
	{
		if (aty != null && viewId != 0)
		{
			View v = aty.findViewById(viewId);
			if (v != null && v instanceof TextView)
			{
				((TextView) v).setShadowLayer(3, 3, 3, Color.BLACK);
			}
		}
	}

	public static void setTextViewString(Activity aty, int viewId,
			Spanned message)
	{
		if (aty != null && viewId != 0)
		{
			View v = aty.findViewById(viewId);
			if (v != null && v instanceof TextView)
			{
				((TextView) v).setText(message);
			}
		}
	}

	public static void setTextViewString(View parentView, int viewId,
			String message)
	{
		if (parentView != null && viewId != 0)
		{
			View view = parentView.findViewById(viewId);
			if (view != null && view instanceof TextView)
			{
				((TextView) view).setText(message);
			}
		}
	}

	/**
	 * Returns null, not an empty string, when the activity is null, the id is 0 or the view is not
	 * exactly an EditText, so callers must check for null.
	 */
	public static String getEditTextString(Activity activity, int resId)
	{
		String result = null;
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && view.getClass() == EditText.class)
			{
				result = ((EditText) view).getEditableText().toString();
			}
		}
		return result;
	}

	/**
	 * Requires the exact TextView class, so an EditText id returns null here; getEditTextString
	 * covers those.
	 */
	public static String getTextViewString(Activity activity, int resId)
	{
		String result = null;
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && view.getClass() == TextView.class)
			{
				result = ((TextView) view).getText().toString();
			}
		}
		return result;
	}

	public static String getEditTextString(View parentView, int resId)
	{
		String result = null;
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null && view.getClass() == EditText.class)
			{
				result = ((EditText) view).getEditableText().toString();
			}
		}
		return result;
	}

	/**
	 * A missing view and text with no leading number both give 0, so the result cannot tell an
	 * empty field from a typed zero.
	 */
	public static int getEditTextInt(Activity activity, int resId)
	{
		return parseEditTextInt(getEditTextString(activity, resId));
	}

	public static int getEditTextInt(View parentView, int resId)
	{
		return parseEditTextInt(getEditTextString(parentView, resId));
	}

	/**
	 * The leading integer of an edit text's value, or 0 when it has none or it does not fit in an int.
	 */
	private static int parseEditTextInt(String inputValue)
	{
		if (inputValue == null)
			return 0;
		// The ^ anchor lets find() match only at the start: "42abc" gives 42 and "-7" gives -7,
		// but "abc42" and " 42" give 0.
		String digital = "^-?\\d+";
		Pattern pattern = Pattern.compile(digital);
		Matcher matcher = pattern.matcher(inputValue);
		if (!matcher.find())
			return 0;
		try
		{
			// Digits that overflow an int, such as "9999999999", pass the regex but fail here and
			// give 0.
			return Integer.parseInt(matcher.group());
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Requires the exact EditText class; passing a null string empties the field.
	 */
	public static void setEditTextString(Activity activity, int resId,
			String string)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && EditText.class == view.getClass())
			{
				((EditText) view).setText(string);
			}
		}
	}

	public static void setEditTextString(View parentView, int resId,
			String string)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null && EditText.class == view.getClass())
			{
				((EditText) view).setText(string);
			}
		}
	}

	public static void setTextViewHintString(Activity activity, int resId,
			String string)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && view instanceof TextView)
			{
				((TextView) view).setHint(string);
			}
		}
	}

	public static void setTextViewHintString(View parentView, int resId,
			String string)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null && view instanceof TextView)
			{
				((TextView) view).setHint(string);
			}
		}
	}

	/**
	 * addTextChangedListener adds and does not replace, so calling this twice for the same id
	 * leaves two watchers firing on every change.
	 */
	public static void setEditTextChangeListener(Activity activity, int resId,
			TextWatcher watcher)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && EditText.class == view.getClass())
			{
				((EditText) view).addTextChangedListener(watcher);
			}
		}
	}

	public static void setEditTextChangeListener(View parentView, int resId,
			TextWatcher watcher)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null && EditText.class == view.getClass())
			{
				((EditText) view).addTextChangedListener(watcher);
			}
		}
	}

	public static void setViewBackground(View parentView, int resId, int resValue)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null)
			{
				view.setBackgroundResource(resValue);
			}
		}
	}

	/**
	 * The bitmap becomes the view's whole background drawable and is stretched to the view's
	 * bounds.
	 */
	public static void setViewBackground(View parentView, int resId,
			Bitmap bitmap)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null)
			{
				Drawable drawable = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	public static void setViewBackground(Activity aty, int resId, Bitmap bitmap)
	{
		if (aty != null && resId != 0)
		{
			View view = aty.findViewById(resId);
			if (view != null)
			{
				Drawable drawable = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	public static void setViewBackground(Activity activity, int resId,
			int resValue)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null)
			{
				view.setBackgroundResource(resValue);
			}
		}
	}

	/**
	 * Here resValue is passed to setBackgroundColor as a color value, not as a resource id.
	 */
	public static void setViewBackground(Activity activity, int resId,
			int resValue, int l)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null)
			{
				view.setBackgroundColor(resValue);
			}
		}
	}

	/**
	 * Uses resValueTrue when show is true and resValueFalse otherwise; both must be drawable or
	 * color resource ids.
	 */
	public static void setViewBackground(View parentView, int resId,
			int resValueTrue, int resValueFalse, boolean show)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null)
			{
				view.setBackgroundResource(show ? resValueTrue : resValueFalse);
			}
		}
	}

	public static void setViewBackground(Activity activity, int resId,
			int resValueTrue, int resValueFalse, boolean show)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null)
			{
				view.setBackgroundResource(show ? resValueTrue : resValueFalse);
			}
		}
	}

	public static void setImageViewSource(Activity activity, int resId,
			int resValue)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && view instanceof ImageView)
			{
				((ImageView) view).setImageResource(resValue);
			}
		}
	}

	public static void setImageViewSource(View parentView, int resId,
			int resValue)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null && view instanceof ImageView)
			{
				((ImageView) view).setImageResource(resValue);
			}
		}
	}

	public static void setImageViewSource(Activity activity, int resId,
			Bitmap bitmap)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && view instanceof ImageView)
			{
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
	}

	public static void setImageViewSource(View parentView, int resId,
			Bitmap bitmap)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null && view instanceof ImageView)
			{
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Switches the ImageView's image between two resource ids according to show.
	 */
	public static void changeImageViewSource(Activity activity, int resId,
			int resValueTrue, int resValueFalse, boolean show)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && view instanceof ImageView)
			{
				((ImageView) view)
						.setImageResource(show ? resValueTrue : resValueFalse);
			}
		}
	}

	/** listView **/
	public static void setListViewAdapter(Activity activity, int resId,
			ListAdapter adapter)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && view.getClass() == ListView.class)
			{
				((ListView) view).setAdapter(adapter);
			}
		}
	}

	/**
	 * The cast is unchecked, so the id must name an AdapterView. setListViewAdapter, by contrast,
	 * requires exactly a ListView.
	 */
	public static void setAdapterViewAdapter(Activity activity, int resId,
			ListAdapter adapter)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null)
			{
				((AdapterView) view).setAdapter(adapter);
			}
		}
	}

	/**
	 * instanceof accepts any AbsListView, so both ListView and GridView qualify.
	 */
	public static void setAbsListViewOnScrollListener(Activity activity,
			int resId, AbsListView.OnScrollListener listener)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null && view instanceof AbsListView)
			{
				((AbsListView) view).setOnScrollListener(listener);
			}
		}
	}

	public static void setListViewItemClickListener(Activity activity,
			int resId, AdapterView.OnItemClickListener listener)
	{
		if (activity != null)
		{
			View view = activity.findViewById(resId);
			if (view != null && view.getClass() == ListView.class)
			{
				((ListView) view).setOnItemClickListener(listener);
			}
		}
	}

	public static void setAdapterViewItemClickListener(Activity activity,
			int resId, AdapterView.OnItemClickListener listener)
	{
		if (activity != null)
		{
			View view = activity.findViewById(resId);
			if (view != null)
			{
				((AdapterView<?>) view).setOnItemClickListener(listener);
			}
		}
	}

	public static void setViewFocus(Activity activity, int resId)
	{
		if (activity != null && resId != 0)
		{
			activity.findViewById(resId).requestFocus();
		}
	}

	public static void setViewTag(Activity activity, int resId, Object tag)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null)
			{
				view.setTag(tag);
			}
		}
	}

	/**
	 * Stores tag under keyId. Android requires keyId to be an application resource id, otherwise
	 * setTag throws IllegalArgumentException.
	 */
	public static void setViewTag(Activity activity, int resId, int keyId,
			Object tag)
	{
		if (activity != null && resId != 0)
		{
			View view = activity.findViewById(resId);
			if (view != null)
			{
				view.setTag(keyId, tag);
			}
		}
	}

	public static void setViewTag(View parentView, int resId, Object tag)
	{
		if (parentView != null && resId != 0)
		{
			View view = parentView.findViewById(resId);
			if (view != null)
			{
				view.setTag(tag);
			}
		}
	}

	/**
	 * Has the same effect as setViewBackground with resValueTrue, resValueFalse and show, but
	 * takes the flag first.
	 */
	public static void changeViewBackground(Activity activity, boolean visable,
			int resId, int resValueTrue, int resValueFalse)
	{
		View view = activity.findViewById(resId);
		if (view != null)
		{
			if (visable)
				view.setBackgroundResource(resValueTrue);
			else
				view.setBackgroundResource(resValueFalse);
		}
	}

	/**
	 * Reads the adapter item at the selected position through toString(); it works only on the
	 * exact Spinner class and returns null otherwise.
	 */
	public static String getSpinnerSelectedText(Activity activity, int resId)
	{
		String result = null;
		if (activity != null)
		{
			View view = activity.findViewById(resId);
			if (view != null && view.getClass() == Spinner.class)
			{
				Spinner spinner = (Spinner) view;
				result = spinner.getAdapter()
						.getItem(spinner.getSelectedItemPosition()).toString();
			}
		}
		return result;
	}

	public static void setSpinnerSelectedListener(Activity activity, int resId,
			AdapterView.OnItemSelectedListener onItemSelectedListener)
	{
		if (activity != null)
		{
			View view = activity.findViewById(resId);
			if (view != null && view.getClass() == Spinner.class)
			{
				((Spinner) view).setOnItemSelectedListener(onItemSelectedListener);
			}
		}
	}

	/**
	 * Besides disabling clicks, it replaces the background with flat gray and loses any drawable
	 * or state selector the view had. Enabling the view again does not restore that background.
	 */
	public static void setViewDisable(Activity aty, int viewId)
	{
		if (aty != null && viewId != 0)
		{
			View v = aty.findViewById(viewId);
			if (v != null)
			{
				v.setEnabled(false);
				v.setBackgroundColor(Color.GRAY);
			}
		}
	}

	public static void setViewDisable(View pView, int viewId)
	{
		if (pView != null && viewId != 0)
		{
			View v = pView.findViewById(viewId);
			if (v != null)
			{
				v.setEnabled(false);
				v.setBackgroundColor(Color.GRAY);
			}
		}
	}

	/**
	 * Only toggles the enabled state and leaves the background alone, unlike setViewDisable.
	 */
	public static void setEditable(Activity aty, int viewId, boolean isEnable)
	{
		if (aty != null && viewId != 0)
		{
			View v = aty.findViewById(viewId);
			if (v != null && v instanceof EditText)
			{
				((EditText) v).setEnabled(isEnable);
			}
		}
	}

	/**
	 * Opens the package installer with a file Uri built from the path in fileName and the APK MIME
	 * type; a null activity or null file name does nothing.
	 */
	public static void startInstall(Activity aty, String fileName)
	{
		if (aty != null && fileName != null)
		{
			Uri uri = Uri.fromFile(new File(fileName));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			aty.startActivity(intent);
		}
	}

	/**
	 * Returns null when the context is null, the asset cannot be opened or decoded, or decoding
	 * runs out of memory; the error is printed, not thrown.
	 */
	public static Bitmap loadAssertBitmap(Context context, String assetFileName)
	{
		Bitmap bitmap = null;
		if (context != null)
		{
			InputStream is = null;
			try
			{
				is = context.getAssets().open(assetFileName);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (OutOfMemoryError error)
			{
				error.printStackTrace();
			} finally
			{
				// Runs on every path, including when open() failed and is is still null.
				AppTools.closeInStream(is);
			}
		}
		return bitmap;
	}
}
