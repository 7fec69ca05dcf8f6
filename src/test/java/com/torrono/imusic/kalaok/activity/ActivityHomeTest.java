package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.adapter.ActivityHomeAdapter;
import com.torrono.imusic.kalaok.model.PopularizeInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The activities page of the side menu: each kind of activity opens its own screen. */
public class ActivityHomeTest extends AppTest {
	/** From the start, logged in as the user, to the activities page of the side menu. */
	static MainActivity openActivities(String user) throws Exception {
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, user, "123456");
		AppDriver.tapRow(main.getWindow().getDecorView(), main.getString(R.string.menu_5));
		return main;
	}

	/** Scrolls the activities page to the activity's banner and taps it. */
	static void tapActivity(MainActivity main, String name) throws Exception {
		ListView[] list = new ListView[1];
		TestBackend.waitFor(() -> (list[0] = main.findViewById(R.id.lv_activity_list)) != null && list[0].getAdapter() != null);
		for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
			if (name.equals(((PopularizeInfo) list[0].getAdapter().getItem(i)).act_name)) {
				list[0].setSelection(i);
			}
		}
		View[] row = new View[1];
		TestBackend.waitFor(() -> (row[0] = AppDriver.find(main.getWindow().getDecorView(), v -> v.getTag() instanceof ActivityHomeAdapter.ViewHolder
				&& name.equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString()))) != null);
		row[0].performClick();
	}

	@Test
	public void eachKindOfActivityOpensItsScreen() throws Exception {
		MainActivity main = openActivities("shanliren");
		// the catalogue's activities, one of each module type (stubs/backend/catalogue.txt)
		Object[][] kinds = {{"夏日歌会", PopularizeZoonAct.class}, {"寻找好声音", FindSoundStartAct.class},
				{"每日一星", DailyStarAct.class}, {"对明星说", PopularizeChooseStarsAct.class}, {"少儿才艺秀", PopularizeChildrenAct.class},
				{"新年贺卡", PopularizePostcardAct.class}, {"人气歌手投票", PopularizeVoterAct.class}};
		for (Object[] kind : kinds) {
			tapActivity(main, (String) kind[0]);
			assertEquals((String) kind[0], kind[1], AppDriver.next().getClass());
			AppDriver.back();
		}

		// a locked activity opens once the user gives its activation code
		tapActivity(main, "会员专场");
		Dialog[] shown = new Dialog[1];
		TestBackend.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
				&& shown[0].findViewById(R.id.tv_value) != null);
		Dialog verify = shown[0];
		assertEquals("邀请码: ", ((TextView) verify.findViewById(R.id.tv_value)).getText().toString());
		((EditText) verify.findViewById(R.id.edt_key)).setText("13900000000");
		((EditText) verify.findViewById(R.id.edt_value)).setText("K2024");
		verify.findViewById(R.id.tv_sure).performClick();
		assertEquals(PopularizeHomeAct.class, AppDriver.next().getClass());
	}
}
