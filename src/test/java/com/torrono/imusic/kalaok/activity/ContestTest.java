/*
 * Runs the contests of the activities page end to end through the app's screens, against
 * TestBackend. openZones and shown are shared helpers, and other test classes also call shown:
 * openZones opens the 夏日歌会 zone list as a user, and shown gathers every text under a screen. Tests
 * move between screens by clicking and taking the started activity with AppDriver.next, and hand
 * results back with AppDriver.returnResult. They poll with TestBackend.waitFor until the backend's
 * replies appear, and several then check the backend's own record through Backend.command or
 * Backend.received.
 */
package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.adapter.PopularizeVoterAdapter;
import com.torrono.imusic.kalaok.adapter.PopularizeWorksAdapter;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.tools.MD5Utils;
import com.torrono.imusic.kalaok.util.HomeConstant;

import backend.Backend;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The contests of the activities page: zones, sign-up, entries, votes, postcards, stars. */
public class ContestTest extends AppTest {
	/** Logged in as the user, the contest's zone list. */
	static Activity openZones(String user) throws Exception {
		MainActivity main = ActivityHomeTest.openActivities(user);
		// The activity row named 夏日歌会 starts the zone list, which next then takes.
		ActivityHomeTest.tapActivity(main, "夏日歌会");
		Activity zones = AppDriver.next();
		assertEquals(PopularizeZoonAct.class, zones.getClass());
		return zones;
	}

	/**
	 * Each call builds a fresh list from AppDriver.texts over the decor view, so a caller polling
	 * inside waitFor sees the screen as it is now.
	 */
	static List<String> shown(Activity activity) {
		List<String> texts = new ArrayList<String>();
		AppDriver.texts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	@Test
	public void aZoneOfTheContestListsItsWorks() throws Exception {
		Activity zones = openZones("xiaoyudian");
		AppDriver.tapRow(zones.getWindow().getDecorView(), "大众组");
		// The zone list is still read here, before AppDriver.next takes the zone screen that the
		// tap started.
		assertTrue(shown(zones).containsAll(Arrays.asList("新声组", "歌会现场"))); // the contest's other zones
		Activity zone = AppDriver.next();
		assertEquals(PopularizeHomeAct.class, zone.getClass());
		// the catalogue's work entered in the zone, by its author
		TestBackend.waitFor(() -> shown(zone).contains("晴天的约定") && shown(zone).contains("晴天娃娃"));
		// The zone's own name also appears on its screen.
		assertTrue(shown(zone).contains("大众组"));
	}

	@Test
	public void aWebZoneOpensItsPage() throws Exception {
		Activity zones = openZones("xiaoyudian");
		AppDriver.tapRow(zones.getWindow().getDecorView(), "歌会现场");
		Activity web = AppDriver.next();
		assertEquals(WebAct.class, web.getClass());
		// The page is the first WebView in the window; Robolectric's shadow records the last URL
		// loaded rather than rendering it.
		WebView page = (WebView) AppDriver.find(web.getWindow().getDecorView(), v -> v instanceof WebView);
		String url = shadowOf(page).getLastLoadedUrl();
		// The URL carries the logged-in user's id, the activity code and the zone code.
		assertTrue(url, url.contains("?user_id=10001&activity_code=A001") && url.contains("&zone_code=Z003"));
		// The URL is fetched from the test backend to check that it serves the event page.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("夏日歌会现场"));
		}
	}

	/** Fills the sign-up screen that the zone opened (name, phone, 广东 深圳), sends it and hands its result to the zone. */
	private static void signUp(Activity zone, String name, String phone) throws Exception {
		Activity join = AppDriver.next();
		assertEquals(PopularizeUserJoinAct.class, join.getClass());
		((EditText) join.findViewById(R.id.popularize_user_name)).setText(name);
		((EditText) join.findViewById(R.id.popularize_user_phone)).setText(phone);
		// the zone's sign-up is open to the provinces its catalogue record names
		TestBackend.waitFor(() -> {
			// The click is repeated until it queues a started activity, because an early click may
			// start nothing.
			join.findViewById(R.id.popularize_user_address).performClick();
			return shadowOf(AppDriver.app()).peekNextStartedActivity() != null;
		});
		Activity address = AppDriver.next();
		AppDriver.tapRow(address.getWindow().getDecorView(), "广东");
		AppDriver.tapRow(address.getWindow().getDecorView(), "深圳");
		// The chosen province and city go back to the sign-up screen as the chooser's result.
		AppDriver.returnResult(join, address);
		join.findViewById(R.id.popularize_bottom_submit).performClick();
		// The sign-up screen finishing shows that the submit went through; only then is its result
		// handed to the zone.
		TestBackend.waitFor(join::isFinishing);
		AppDriver.returnResult(zone, join);
	}

	@Test
	public void aUserSignsUpForAZoneAndIsOfferedItsSongs() throws Exception {
		Activity zones = openZones("qingtianwawa");
		AppDriver.tapRow(zones.getWindow().getDecorView(), "新声组");
		Activity zone = AppDriver.next();
		TextView button = zone.findViewById(R.id.popularize_title_btn_right);
		// The right title button is visible with 参加活动 only once the zone has loaded the user's
		// state, so the click waits for both.
		TestBackend.waitFor(() -> button.getVisibility() == View.VISIBLE && "参加活动".equals(button.getText().toString()));
		button.performClick();
		signUp(zone, "王晴", "13900000001");

		// After the sign-up the same button reads 上传作品 and opens the songs the zone offers.
		TestBackend.waitFor(() -> "上传作品".equals(button.getText().toString()));
		button.performClick();
		Activity songs = AppDriver.next();
		assertEquals(PopularizeChooseMusicAct.class, songs.getClass());
		TestBackend.waitFor(() -> shown(songs).contains("清晨的风") && shown(songs).contains("晴天的约定"));
	}

	@Test
	public void theZoneShowsEachWorkOnceAfterTheSignUp() throws Exception {
		// Both users are registered straight on the backend, with the MD5 of 123456 as the stored
		// password, which is the password the UI login types later.
		Backend backend = TestBackend.start().getBackend();
		String singer = backend.command("user/register_ack_user", new JSONObject().put("user_name", "xinshengsinger")
				.put("user_pwd", MD5Utils.md5("123456")), null).getString("user_id");
		String me = backend.command("user/register_ack_user", new JSONObject().put("user_name", "xinshengjoiner")
				.put("user_pwd", MD5Utils.md5("123456")), null).getString("user_id");
		// The head picture is fetched from the backend's resources and uploaded for the joiner.
		try (InputStream in = new URL(TestBackend.start().getBaseUrl() + "/resources/pic/user_xinsheng.png").openStream()) {
			backend.upload("user/upload_picture", new JSONObject().put("user_id", me).put("type", "head"), "head.png", in.readAllBytes(), me);
		} // the sign-up takes users with a head picture
		// a work entered in the sign-up zone 新声组
		backend.upload("works/upload", new JSONObject().put("user_id", singer).put("mv_id", "000100000101").put("works_name", "新声初唱")
				.put("works_path", "2024-06-01/" + singer + "/zone.mp3").put("if_finish", 1).put("upload_activity_list",
						new JSONArray().put(new JSONObject().put("activity_code", "A001").put("zone_code", "Z002").put("activity_make", "1"))),
				"take.mp3", new byte[0], singer);

		Activity zones = openZones("xinshengjoiner");
		AppDriver.tapRow(zones.getWindow().getDecorView(), "新声组");
		Activity zone = AppDriver.next();
		assertEquals(PopularizeHomeAct.class, zone.getClass());
		TextView button = zone.findViewById(R.id.popularize_title_btn_right);
		// Waiting for the singer's work means the list is loaded before the sign-up, so a reload
		// after it could add a second copy, which the test counts.
		TestBackend.waitFor(() -> "参加活动".equals(button.getText().toString()) && shown(zone).contains("新声初唱"));
		button.performClick();
		signUp(zone, "新声", "13900000025");
		AppDriver.closeFinished(); // the zone comes to the front again: resumed after its result
		AppDriver.settle();

		assertEquals("上传作品", button.getText().toString());
		// The adapter is read by reflection from the zone's mAdapter field, so every loaded item
		// counts, not only the rows on screen.
		PopularizeWorksAdapter list = ReflectionHelpers.getField(zone, "mAdapter");
		List<String> works = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			works.add(((PopularizeWorksInfo) list.getItem(i)).works_name);
		}
		// The work must be listed exactly once.
		assertEquals(works.toString(), 1, Collections.frequency(works, "新声初唱"));
	}

	/** Taps the choice of N_ChooseZoonAct that shows the text. */
	static void choose(Activity chooser, String text) throws Exception {
		// Polls for a view tagged with an int array whose item text matches, then clicks it; the
		// same helper picks first the activity, then its zone.
		View[] choice = new View[1];
		TestBackend.waitFor(() -> (choice[0] = AppDriver.find(chooser.getWindow().getDecorView(), v -> v.getTag() instanceof int[]
				&& text.equals(((TextView) v.findViewById(R.id.n_cz_item_text)).getText().toString()))) != null);
		choice[0].performClick();
	}

	@Test
	public void aRecordedWorkIsEnteredInAContestZone() throws Exception {
		Activity complete = RecordScreenTest.recordAndFinish("qingtianwawa", 62);
		Thread.sleep(1000); // the screen takes taps a second after it opens
		complete.findViewById(R.id.iv_upload).performClick();
		// The popup's confirm button leads to the upload screen.
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_pop_ack).performClick();
		Activity upload = AppDriver.next();
		upload.findViewById(R.id.tv_upload_classify).performClick();
		Activity types = AppDriver.next();
		AppDriver.tapRow(types.getWindow().getDecorView(), "流行");
		// The chosen category goes back to the upload screen as the chooser's result.
		AppDriver.returnResult(upload, types);

		// the contests whose zones take the song (command 129)
		TestBackend.waitFor(() -> {
			// The click is repeated until the zone chooser is queued to start.
			upload.findViewById(R.id.popularize_upload_text).performClick();
			return shadowOf(AppDriver.app()).peekNextStartedActivity() != null;
		});
		Activity chooser = AppDriver.next();
		assertEquals(N_ChooseZoonAct.class, chooser.getClass());
		choose(chooser, "夏日歌会");
		choose(chooser, "大众组");
		chooser.findViewById(R.id.n_cz_ok).performClick();
		AppDriver.returnResult(upload, chooser);
		upload.findViewById(R.id.iv_works_upload_upload).performClick();
		// The upload screen's m_workID field stays null until the upload has a work id, so the
		// wait polls it by reflection.
		TestBackend.waitFor(() -> ReflectionHelpers.getField(upload, "m_workID") != null);

		// The backend is asked directly for zone Z001's works, and the new work must be its first
		// entry.
		JSONObject zone = TestBackend.start().getBackend().command("activity_module/query_activity_zone_works",
				new JSONObject().put("activity_code", "A001").put("zone_code", "Z001").put("order_type", 3), null);
		// m_workID holds a String, so it is parsed to compare with the int works_id.
		assertEquals(Integer.parseInt(ReflectionHelpers.getField(upload, "m_workID")),
				zone.getJSONArray("activity_zone_works_list").getJSONObject(0).getInt("works_id"));
	}

	@Test
	public void aPlayerIsVotedForOnTheVoteHostOnceADay() throws Exception {
		MainActivity main = ActivityHomeTest.openActivities("xiaoyudian");
		ActivityHomeTest.tapActivity(main, "人气歌手投票");
		Activity voters = AppDriver.next();
		View[] row = new View[1];
		// The button's tag is also a ViewHolder, so it is left out by id and the row itself is
		// matched, by the player's name.
		TestBackend.waitFor(() -> (row[0] = AppDriver.find(voters.getWindow().getDecorView(), v -> v.getTag() instanceof PopularizeVoterAdapter.ViewHolder
				&& v.getId() != R.id.btn_vote && "王芳".equals(((TextView) v.findViewById(R.id.tv_item_name)).getText().toString()))) != null);
		TextView votes = row[0].findViewById(R.id.tv_votes);
		assertEquals("0票", votes.getText().toString());
		assertEquals("四川成都", ((TextView) row[0].findViewById(R.id.tv_zone)).getText().toString());

		row[0].findViewById(R.id.btn_vote).performClick();
		TestBackend.waitFor(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1票", votes.getText().toString());
		// A second vote on the same day is refused with a toast.
		row[0].findViewById(R.id.btn_vote).performClick();
		TestBackend.waitFor(() -> "天已对该选手投票".equals(ShadowToast.getTextOfLatestToast()));
		// the vote host ranks her first now
		JSONObject first = TestBackend.start().getBackend().command("vote-system/player/info", new JSONObject(), null)
				.getJSONArray("player_info").getJSONObject(0);
		assertEquals("王芳", first.getString("playerName"));
		assertEquals(1, first.getInt("voteNum"));
	}

	@Test
	public void aPostcardIsSentWithTheUsersOwnWork() throws Exception {
		MainActivity main = ActivityHomeTest.openActivities("xiaoyudian");
		ActivityHomeTest.tapActivity(main, "新年贺卡");
		Activity card = AppDriver.next();
		TextView song = card.findViewById(R.id.postcard_works_name);
		TextView words = card.findViewById(R.id.postcard_words);
		TextView picture = card.findViewById(R.id.postcard_num);
		// the card's words and pictures (its catalogue elements), with the most listened work
		TestBackend.waitFor(() -> "晴天的约定".equals(song.getText().toString()) && picture.getText().length() > 0);
		assertEquals("新年快乐，万事如意！", words.getText().toString());

		card.findViewById(R.id.postcard_choose).performClick();
		Activity songs = AppDriver.next();
		AppDriver.tapRow(songs.getWindow().getDecorView(), "月光小夜曲"); // one of her own works
		AppDriver.returnResult(card, songs);
		// The chooser's result sets the card's song.
		assertEquals("月光小夜曲", song.getText().toString());
		card.findViewById(R.id.postcard_post).performClick();
		// The share popup's message option sends the card.
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_pop_message).performClick();

		// The work id is taken from the chooser's result intent, the id the card was sent with.
		String work = shadowOf(songs).getResultIntent().getStringExtra("worksID");
		JSONObject[] share = new JSONObject[1];
		// Every share the backend has received is scanned, and the last one with this work id is
		// kept.
		TestBackend.waitFor(() -> {
			for (JSONObject sent : TestBackend.start().getBackend().received("activity_module/insert_activity_share")) {
				share[0] = work.equals(sent.getString("works_id")) ? sent : share[0];
			}
			return share[0] != null;
		});
		assertEquals("新年快乐，万事如意！", share[0].getString("share_content"));
		assertTrue(share[0].getInt("background_image_id") == 3 || share[0].getInt("background_image_id") == 4);
	}

	@Test
	public void aMessageToAStarIsRecordedAndEnteredForTheStar() throws Exception {
		MainActivity main = ActivityHomeTest.openActivities("shanliren");
		ActivityHomeTest.tapActivity(main, "对明星说");
		Activity stars = AppDriver.next();
		RadioGroup group = stars.findViewById(R.id.choose_star_group);
		// The stars fill the group from the backend, so the click waits for both of them.
		TestBackend.waitFor(() -> group.getChildCount() == 2); // the activity's stars
		group.getChildAt(1).performClick();
		((EditText) stars.findViewById(R.id.choose_star_user_name)).setText("山里人");
		((EditText) stars.findViewById(R.id.choose_star_user_address)).setText("四川 成都");
		AppDriver.find(stars.getWindow().getDecorView(), v -> v instanceof Button && v.getId() == 17).performClick(); // 下一步
		Activity record = AppDriver.next();
		assertEquals(SuperstarUploadActivity.class, record.getClass());

		record.findViewById(R.id.ib_record).performClick();
		long until = System.currentTimeMillis() + 5500; // a message lasts five seconds at least
		// Polls until the deadline passes, so the recording runs past five seconds before play and
		// upload.
		TestBackend.waitFor(() -> System.currentTimeMillis() > until);
		record.findViewById(R.id.ib_play).performClick();
		record.findViewById(R.id.ib_upload).performClick();
		// The services the upload started are run here for the work to be sent.
		AppDriver.runStartedServices();
		// The record screen's m_workID is set once the upload has a work id.
		TestBackend.waitFor(() -> ReflectionHelpers.getField(record, "m_workID") != null);
		// The recorded temp file is read from the path HomeConstant gives.
		byte[] wav = Files.readAllBytes(Paths.get(HomeConstant.getRecordTmpfilename()));
		assertEquals(1, wav[22]); // mono
		assertEquals(2, wav[32]); // 16-bit mono: 2 bytes a frame

		// The backend is asked for activity A009, zone Z901, group ST2, and the first entry must
		// be this upload.
		JSONObject entered = TestBackend.start().getBackend().command("activity_module/query_activity_zone_works",
				new JSONObject().put("activity_code", "A009").put("zone_code", "Z901").put("group_code", "ST2"), null);
		JSONObject work = entered.getJSONArray("activity_zone_works_list").getJSONObject(0);
		assertEquals(ReflectionHelpers.getField(record, "m_workID"), work.getString("works_id"));
		assertEquals("晴天乐队,我想对你说", work.getString("works_name"));
	}
}
