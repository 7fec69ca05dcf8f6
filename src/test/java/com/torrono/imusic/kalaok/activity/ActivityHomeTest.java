package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.adapter.ActivityHomeAdapter;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.view.AutoScrollView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The activities page of the side menu and the home banner: each kind of activity opens its own screen. */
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

	/** Brings the home banner's picture into view and taps it; returns how many pictures the banner holds. */
	private static int tapBanner(MainActivity main, int index) throws Exception {
		AutoScrollView[] pictures = new AutoScrollView[1];
		TestBackend.waitFor(() -> (pictures[0] = (AutoScrollView) AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof AutoScrollView)) != null
				&& pictures[0].getDataSize() > index);
		ViewPager pager = (ViewPager) AppDriver.find(pictures[0], v -> v instanceof ViewPager);
		pager.setCurrentItem(pager.getCurrentItem() - pictures[0].getCurrentPosition() + index);
		View[] picture = new View[1];
		TestBackend.waitFor(() -> (picture[0] = AppDriver.find(pictures[0], v -> v.getId() == 8212 && Integer.valueOf(index).equals(v.getTag()))) != null);
		picture[0].performClick();
		return pictures[0].getDataSize();
	}

	@Test
	public void eachHomeBannerOpensItsPage() throws Exception {
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "qingtianwawa", "123456");
		boolean asked = false;
		for (int i = 0, pictures = 1; i < pictures; i++) {
			pictures = tapBanner(main, i);
			AppDriver.settle();
			Intent started = shadowOf(AppDriver.app()).peekNextStartedActivity();
			Dialog shown = ShadowDialog.getLatestDialog();
			if (shown != null && shown.isShowing() && shown.findViewById(R.id.edt_value) != null) {
				// the members-only activity asks for its activation code, then opens
				((EditText) shown.findViewById(R.id.edt_key)).setText("13900000002");
				((EditText) shown.findViewById(R.id.edt_value)).setText("K2024");
				shown.findViewById(R.id.tv_sure).performClick();
				asked = true;
				assertEquals(PopularizeHomeAct.class, AppDriver.next().getClass());
				AppDriver.back();
			} else if (started != null && started.getComponent() != null) {
				AppDriver.next();
				AppDriver.back();
			} else if (started != null) {
				// the ad's page, in the phone's browser
				assertEquals(Intent.ACTION_VIEW, shadowOf(AppDriver.app()).getNextStartedActivity().getAction());
			} else {
				// the MV list: the main window turns to its MV page; back to the home page
				assertEquals(null, AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof AutoScrollView));
				AppDriver.tapRow(main.getWindow().getDecorView(), main.getString(R.string.menu_1));
			}
		}
		assertTrue(asked);
	}
}
