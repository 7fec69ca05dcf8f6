/*
 * Checks that ReportInformation queues its reports as rows of the report content provider. After
 * an entry report and an exit report, a query on ReportBaseColumns.CONTENT_URI must return exactly
 * those two rows, each holding its target url and its JSON body.
 */
package com.torrono.imusic.kalaok.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A report queued by ReportInformation is a row that the report provider hands back to
 * ReportService.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportInformationTest {

	@Test
	public void queuedReportIsReadBackFromTheProvider() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReportHeader header = new ReportHeader("dev1", "7", "imusic", "mobile", "1000", "s1");

		assertTrue(new ReportInformation().entry_report(app, "http://h/report/entry", header));
		new ReportInformation().exit_report(app, "http://h/report/exit", "s1");

		// No sort order is passed, so the entry-then-exit order checked below is the provider's
		// default order.
		Cursor c = app.getContentResolver().query(ReportBaseColumns.CONTENT_URI, null, null, null, null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("http://h/report/entry", c.getString(c.getColumnIndex("url")));
		JSONObject body = new JSONObject(c.getString(c.getColumnIndex("body")));
		assertEquals("dev1", body.getString("dev_id"));
		assertEquals("7", body.getString("user_id"));
		c.moveToNext();
		assertEquals("{\"session_id\":\"s1\"}", c.getString(c.getColumnIndex("body")));
		c.close();
	}
}
