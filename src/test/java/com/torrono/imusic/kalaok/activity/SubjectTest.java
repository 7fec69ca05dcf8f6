package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;

import java.util.ArrayList;

import org.junit.Test;

/** A hot special from the side menu lists the special's works; one of them opens the player. */
public class SubjectTest extends AppTest {
	@Test
	public void aHotSpecialListsItsWorksAndOneOpensThePlayer() throws Exception {
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.tapRow(main.getWindow().getDecorView(), main.getString(R.string.menu_2));
		View[] picture = new View[1];
		TestBackend.waitFor(() -> (picture[0] = AppDriver.find(main.getWindow().getDecorView(), v -> v.getTag() instanceof HomeSubjectInfo
				&& "民谣翻唱".equals(((HomeSubjectInfo) v.getTag()).m_special_name))) != null);
		picture[0].performClick();

		Activity special = AppDriver.next();
		assertEquals(SubjectAct.class, special.getClass());
		// the special gathers the open works of its songs (stubs/backend/catalogue.txt)
		AppDriver.tapRow(special.getWindow().getDecorView(), "清晨的风");
		assertEquals(WorksPlayActivity.class, AppDriver.next().getClass());
	}
}
