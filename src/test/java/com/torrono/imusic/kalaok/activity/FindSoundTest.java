package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The find-sound activity: its start screen leads to its zones, once that stage has started to its teachers, and to its winners. */
public class FindSoundTest extends AppTest {
	@Test
	public void theStartScreenLeadsToTheZonesWorksTeachersAndWinners() throws Exception {
		MainActivity main = ActivityHomeTest.openActivities("xiaoyudian");
		ActivityHomeTest.tapActivity(main, "寻找好声音");
		Activity start = AppDriver.next();
		// the teacher interview has a zone (command 206), the room has none
		TextView teacher = start.findViewById(R.id.find_sound_start_teacher);
		int started = start.getResources().getColor(R.color.n_pink);
		TestBackend.waitFor(() -> teacher.getCurrentTextColor() == started);
		assertEquals(start.getResources().getColor(R.color.light_gray),
				((TextView) start.findViewById(R.id.find_sound_start_room)).getCurrentTextColor());

		start.findViewById(R.id.find_sound_start_zoon).performClick();
		Activity zones = AppDriver.next();
		assertEquals(FindSoundZoonAct.class, zones.getClass());
		AppDriver.tapRow(zones.getWindow().getDecorView(), "海选赛区");
		Activity zone = AppDriver.next();
		assertEquals(FindSoundHomeAct.class, zone.getClass());
		// the catalogue's work entered in the zone
		TestBackend.waitFor(() -> ContestTest.shown(zone).contains("山路十八弯弯"));
		AppDriver.settle(); // once, when every reply the screen asked for has come
		assertEquals(1, Collections.frequency(ContestTest.shown(zone), "山路十八弯弯"));
		AppDriver.back();
		AppDriver.back();

		teacher.performClick();
		Activity teachers = AppDriver.next();
		assertEquals(FindSoundTeacherAct.class, teachers.getClass());
		TestBackend.waitFor(() -> ContestTest.shown(teachers).contains("林老师") && ContestTest.shown(teachers).contains("山路十八弯弯"));
		// another teacher's students have entered nothing
		tapTeacher(teachers, "周老师");
		TestBackend.waitFor(() -> "暂无作品...".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ContestTest.shown(teachers).contains("教老歌与低音。"));
		assertFalse(ContestTest.shown(teachers).contains("山路十八弯弯"));
		AppDriver.back();

		// the winners: the activity's works, most voted first
		start.findViewById(R.id.find_sound_start_winner).performClick();
		Activity winners = AppDriver.next();
		assertEquals(PopularizeDetailsAct.class, winners.getClass());
		String url = shadowOf((WebView) AppDriver.find(winners.getWindow().getDecorView(), v -> v instanceof WebView)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<li>山路十八弯弯 - 山里人, "));
		}
	}

	private static void tapTeacher(Activity teachers, String name) {
		View item = AppDriver.find(teachers.getWindow().getDecorView(), v -> v.getTag() instanceof FindSoundTeacherInfo
				&& name.equals(((FindSoundTeacherInfo) v.getTag()).teacher_name));
		item.performClick();
	}
}
