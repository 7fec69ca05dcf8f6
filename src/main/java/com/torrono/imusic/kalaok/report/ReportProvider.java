/*
 * Keeps reports waiting to be sent in one SQLite table of auto-numbered url/body rows and serves
 * them through a content provider. URI_MATCHER sorts each URI into the whole table or one row by
 * id. For the one-row case, query and delete share whereId and argsWithId to put the id first in
 * both the WHERE clause and its arguments. The helper is built in onCreate and opens the database
 * file on first read or write. Insert and delete notify observers so cursors from query can
 * refresh, and update always throws.
 */
package com.torrono.imusic.kalaok.report;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider that keeps the reports waiting to be sent, one url/body row each, in SQLite.
 */
public class ReportProvider extends ContentProvider
{
	private static final String DATABASE_NAME = "report.db";

	private static final int DATABASE_VERSION = 1;

	private static final int MATCH_REPORTS = 1;

	private static final int MATCH_REPORT_ID = 2;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		URI_MATCHER.addURI(ReportBaseColumns.AUTHORITY, ReportBaseColumns.TABLE_NAME, MATCH_REPORTS);
		// The # wildcard matches only digits, so report/12 maps to MATCH_REPORT_ID, while
		// report/abc matches nothing and query and delete reject it with IllegalArgumentException.
		URI_MATCHER.addURI(ReportBaseColumns.AUTHORITY, ReportBaseColumns.TABLE_NAME + "/#", MATCH_REPORT_ID);
	}

	private ReportDatabaseHelper helper;

	/**
	 * Creates the one table of the queue.
	 */
	private static class ReportDatabaseHelper extends SQLiteOpenHelper
	{
		ReportDatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("create table if not exists " + ReportBaseColumns.TABLE_NAME + "("
					+ ReportBaseColumns._ID + " integer primary key autoincrement, "
					+ ReportBaseColumns.URL + " text, "
					+ ReportBaseColumns.BODY + " text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Any version change drops the table with every queued report in it, then recreates it
			// empty.
			db.execSQL("drop table if exists " + ReportBaseColumns.TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate()
	{
		helper = new ReportDatabaseHelper(getContext());
		return true;
	}

	/**
	 * The queue, or one row of it, oldest first unless sortOrder says otherwise.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String where = selection;
		String[] whereArgs = selectionArgs;
		switch (URI_MATCHER.match(uri))
		{
			case MATCH_REPORTS:
				break;
			case MATCH_REPORT_ID:
				where = whereId(selection);
				whereArgs = argsWithId(uri, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// With no sort order, rows come back by ascending _ID, and autoincrement ids only grow, so
		// the oldest queued report comes first.
		String order = TextUtils.isEmpty(sortOrder) ? ReportBaseColumns._ID + " asc" : sortOrder;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(ReportBaseColumns.TABLE_NAME, projection, where, whereArgs, null, null, order);
		// Registers the cursor for change notices on this URI, so notifyChange from insert or
		// delete can reach it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (URI_MATCHER.match(uri))
		{
			case MATCH_REPORTS:
				return "vnd.android.cursor.dir/vnd." + ReportBaseColumns.AUTHORITY;
			case MATCH_REPORT_ID:
				return "vnd.android.cursor.item/vnd." + ReportBaseColumns.AUTHORITY;
			default:
				return null;
		}
	}

	/**
	 * Appends a row to the queue and returns its URI, or null when the row was not stored.
	 * Observers of CONTENT_URI are told about the new row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		if (URI_MATCHER.match(uri) != MATCH_REPORTS)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, which the check below turns into a null
		// result.
		long rowId = db.insert(ReportBaseColumns.TABLE_NAME, null, (values != null) ? values : new ContentValues());
		if (rowId < 0)
		{
			return null;
		}
		// The returned URI is built from CONTENT_URI rather than the caller's URI; row 7 gives the
		// table URI with /7 appended.
		Uri rowUri = ContentUris.withAppendedId(ReportBaseColumns.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	/**
	 * Deletes the addressed row, or the rows of the queue that match the selection, and returns
	 * how many went.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String where = selection;
		String[] whereArgs = selectionArgs;
		switch (URI_MATCHER.match(uri))
		{
			case MATCH_REPORTS:
				break;
			case MATCH_REPORT_ID:
				where = whereId(selection);
				whereArgs = argsWithId(uri, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.delete(ReportBaseColumns.TABLE_NAME, where, whereArgs);
		if (count > 0)
		{
			// Notifies only when rows went, and with the URI as given, so a delete by id signals
			// that row's URI.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * Queued reports are only added and removed, never changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("Reports are not updated: " + uri);
	}

	/**
	 * The caller's selection is wrapped in parentheses so an OR inside it cannot bypass the id
	 * test; selection "url = ?" gives "_id = ? and (url = ?)".
	 */
	private static String whereId(String selection)
	{
		String where = ReportBaseColumns._ID + " = ?";
		if (!TextUtils.isEmpty(selection))
		{
			where = where + " and (" + selection + ")";
		}
		return where;
	}

	private static String[] argsWithId(Uri uri, String[] selectionArgs)
	{
		// The id goes first because whereId puts its placeholder first; report/5 with args {a}
		// yields {5, a}, and null args yield just {5}.
		int extra = (selectionArgs != null) ? selectionArgs.length : 0;
		String[] args = new String[extra + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (extra > 0)
		{
			System.arraycopy(selectionArgs, 0, args, 1, extra);
		}
		return args;
	}
}
