package com.torrono.imusic.kalaok.report;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Authority, URI, table and columns of the queue of reports waiting to be sent.
 */
public final class ReportBaseColumns implements BaseColumns
{
	public static final String AUTHORITY = "com.torrono.imusic.kalaok.report";

	public static final String TABLE_NAME = "report";

	/**
	 * The queue; append a row id to address one report.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	public static final String URL = "url";

	public static final String BODY = "body";
}
