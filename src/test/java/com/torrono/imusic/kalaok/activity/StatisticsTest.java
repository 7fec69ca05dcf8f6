/*
 * Checks that the pages seen and places tapped while the user browses reach the backend as one
 * report of each kind when the app exits. A shadow of sendBroadcast sends every broadcast intent
 * through a Parcel, so extras that cannot be parcelled fail here as they would across processes.
 * The test counts each report first, opens a special and comes back, exits through the side menu
 * and confirm dialog, traps System.exit with a SecurityManager, then waits for one more report of
 * each kind and reads codes from it.
 */
package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leaving the app from its home page: the pages the user saw and the places tapped reach the server before the exit. */
@Config(shadows = StatisticsTest.LeavingBroadcast.class)
public class StatisticsTest extends AppTest {

	/**
	 * As on a phone, a broadcast leaves the sender's process when it is sent: the receivers get the
	 * intent as it was then, its extras written out and read back.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class LeavingBroadcast extends ShadowContextImpl {
		@Implementation
		@Override
		protected void sendBroadcast(Intent intent) {
			// Writing and rereading through a Parcel gives the receivers an Intent rebuilt from
			// its parcelled form, not the sender's object.
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			// The read position must go back to the start before createFromParcel, or reading
			// would begin after the written data.
			parcel.setDataPosition(0);
			super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
			parcel.recycle();
		}
	}

	@Test
	public void statisticsReachTheServerAtExit() throws Exception {
		Backend backend = TestBackend.start().getBackend();
		// The counts come first so that later checks look only at the reports this test causes,
		// whatever earlier tests sent to the shared backend.
		int pages = backend.received("report/page_access_info").size(), clicks = backend.received("report/site_click_info").size();
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		View root = main.getWindow().getDecorView();
		AppDriver.tapRow(root, main.getString(R.string.menu_2));
		View[] picture = new View[1];
		TestBackend.waitFor(() -> (picture[0] = AppDriver.find(root, v -> v.getTag() instanceof HomeSubjectInfo
				&& "民谣翻唱".equals(((HomeSubjectInfo) v.getTag()).m_special_name))) != null);
		picture[0].performClick();
		assertEquals(SubjectAct.class, AppDriver.next().getClass());
		AppDriver.back();
		AppDriver.tapRow(root, main.getString(R.string.menu_1));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the side menu comes out
		AppDriver.show(main, 600);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the exit question
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确认
		// the app ends its process: stopped there
		SecurityManager system = System.getSecurityManager();
		// checkExit throws, so the app's exit turns into an exception in the test instead of
		// stopping the JVM; the empty checkPermission overrides let every other permission through
		// while this manager is installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}
		});
		try {
			// Idling runs the queued exit; reaching fail means the app never called exit.
			shadowOf(Looper.getMainLooper()).idle();
			fail("the app goes on after its exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// The earlier manager is put back in finally, so later tests run without the exit
			// trap.
			System.setSecurityManager(system);
		}

		// Each report is expected exactly once more than at the start; the entry at index pages or
		// clicks is the one this exit sent.
		TestBackend.waitFor(() -> backend.received("report/site_click_info").size() == clicks + 1
				&& backend.received("report/page_access_info").size() == pages + 1);
		List<String> seen = new ArrayList<String>();
		JSONArray list = backend.received("report/page_access_info").get(pages).getJSONArray("page_access_list");
		for (int i = 0; i < list.length(); i++) {
			seen.add(list.getJSONObject(i).getString("page_code"));
		}
		list = backend.received("report/site_click_info").get(clicks).getJSONArray("site_click_list");
		for (int i = 0; i < list.length(); i++) {
			// Click entries join module code and site info, so the tap on the special is checked
			// together with its name.
			seen.add(list.getJSONObject(i).getString("module_code") + " " + list.getJSONObject(i).getString("site_info"));
		}
		assertTrue(seen.toString(), seen.contains("hot_special") && seen.contains("home") && seen.contains("special 民谣翻唱"));
	}
}
