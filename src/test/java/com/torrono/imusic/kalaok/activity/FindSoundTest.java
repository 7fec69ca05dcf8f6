package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The find-sound activity: its start screen leads to its zones and, once that stage has started, to its teachers. */
public class FindSoundTest extends AppTest {
	@Test
	public void theStartScreenLeadsToTheZonesWorksAndTeachers() throws Exception {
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
	}

	private static void tapTeacher(Activity teachers, String name) {
		View item = AppDriver.find(teachers.getWindow().getDecorView(), v -> v.getTag() instanceof FindSoundTeacherInfo
				&& name.equals(((FindSoundTeacherInfo) v.getTag()).teacher_name));
		item.performClick();
	}
}
