package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.tools.MD5Utils;
import com.torrono.imusic.kalaok.util.CommonTools;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * My room and the works around it: my room lists my works, the private ones too; the friends'
 * trends show the works and comments of the users followed; a flower given to a work is one of the
 * giver's, and the work's count comes from the server; a work is shared through the microblog's
 * stand-in after its sign-in, mentioning friends picked from its paged and searched list; a picture
 * uploaded from the older space screen shows in the picture editor, which deletes another and sets
 * it as the space's background.
 */
public class MyRoomTest extends AppTest {
	private static Backend backend() throws Exception {
		return TestBackend.start().getBackend();
	}

	/** A user who registered in the app with the name and the password 123456 (225); returns the id. */
	static String register(String name) throws Exception {
		return backend().command("user/register_ack_user", new JSONObject().put("user_name", name)
				.put("user_pwd", MD5Utils.md5("123456")).put("term_type", "android_mobile"), null).getString("user_id");
	}

	/** A work the user uploaded (21): a take of the song, open or private; returns its id. */
	private static int upload(String userId, String mediaCode, String name, int open) throws Exception {
		byte[] mp3;
		try (InputStream in = new URL(TestBackend.start().getBaseUrl() + "/resources/song/" + mediaCode + ".mp3").openStream()) {
			mp3 = in.readAllBytes();
		}
		String path = "2024-06-01/" + userId + "/" + System.nanoTime() + ".mp3";
		return Integer.parseInt(backend().upload("works/upload", new JSONObject().put("user_id", userId).put("mv_id", mediaCode)
				.put("works_name", name).put("is_open", open).put("works_path", path).put("works_type_code", "04")
				.put("if_finish", 1), "take.mp3", mp3, userId).getString("works_id"));
	}

	private static JSONObject command(String path, Object... kv) throws Exception {
		JSONObject q = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			q.put((String) kv[i], kv[i + 1]);
		}
		return backend().command(path, q, null);
	}

	/** A picture in the phone's album: a square of one colour. */
	private static File picture(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(AppDriver.app().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static List<String> texts(View root) {
		List<String> shown = new ArrayList<String>();
		AppDriver.texts(root, shown);
		return shown;
	}

	@Test
	public void myRoomListsMyWorksThePrivateOneToo() throws Exception {
		String me = register("roomowner");
		upload(me, "000100000101", "晨光小调", 1);
		upload(me, "000100000201", "夜半私语", 0);
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "roomowner", "123456");
		AppDriver.closeFinished(); // back in the main window

		main.findViewById(R.id.n_menu_user_icon).performClick();
		View root = main.getWindow().getDecorView();
		TestBackend.waitFor(() -> texts(root).containsAll(List.of("共2个作品", "晨光小调", "夜半私语")));
	}

	@Test
	public void aProfileEditedTwiceKeepsBothEditsAndTheMenuShowsThem() throws Exception {
		String me = register("profileeditor");
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "profileeditor", "123456");
		AppDriver.closeFinished(); // back in the main window
		main.findViewById(R.id.n_menu_user_icon).performClick();
		TestBackend.waitFor(() -> main.findViewById(R.id.n_zone_edit) != null);
		main.findViewById(R.id.n_zone_edit).performClick();
		Activity edit = AppDriver.next();
		((EditText) edit.findViewById(R.id.tv_space_account_center_nickname)).setText("唱歌的人");
		((EditText) edit.findViewById(R.id.tv_space_account_bottom_signal)).setText("天天唱歌");
		edit.findViewById(R.id.iv_space_acccount_center_female).performClick();
		edit.findViewById(R.id.layout_user_address).performClick();
		Activity address = AppDriver.next();
		AppDriver.tapRow(address.getWindow().getDecorView(), "广东");
		AppDriver.tapRow(address.getWindow().getDecorView(), "珠海");
		AppDriver.returnResult(edit, address);
		AppDriver.closeFinished();
		edit.findViewById(R.id.iv_space_account_save).performClick();
		TestBackend.waitFor(() -> edit.isFinishing());
		AppDriver.closeFinished();
		TestBackend.waitFor(() -> texts(main.getWindow().getDecorView()).contains("唱歌的人"));

		// the second edit starts from the first: only the sex changes
		main.findViewById(R.id.n_zone_edit).performClick();
		Activity again = AppDriver.next();
		assertEquals("唱歌的人", ((TextView) again.findViewById(R.id.tv_space_account_center_nickname)).getText().toString());
		again.findViewById(R.id.iv_space_account_center_male).performClick();
		again.findViewById(R.id.iv_space_account_save).performClick();
		TestBackend.waitFor(() -> again.isFinishing());
		AppDriver.closeFinished();
		JSONObject user = command("user/query", "user_id", me).getJSONObject("user_info");
		assertEquals(List.of("唱歌的人", "m", "天天唱歌", "广东 珠海"),
				List.of(user.getString("nick_name"), user.getString("sex"), user.getString("sign_text"), user.getString("local_city")));
		assertEquals("唱歌的人", ((TextView) main.findViewById(R.id.n_menu_user_name)).getText().toString());
	}

	@Test
	public void theFriendsTrendsShowTheWorksAndCommentsOfTheUsersFollowed() throws Exception {
		String me = register("trendsreader"), friend = register("trendsfriend"), other = register("trendsother");
		int friendsWork = upload(friend, "000100000201", "林间小路", 1);
		int othersWork = upload(other, "000100000301", "雨后彩虹", 1);
		command("user/follow_user", "user_id", me, "follow_user_id", friend, "operate_type", 1);
		command("works/comment", "user_id", friend, "works_id", othersWork, "comment_text", "唱得真好", "nick_name", "trendsfriend");
		command("works/comment", "user_id", other, "works_id", friendsWork, "comment_text", "路在脚下", "nick_name", "trendsother");
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "trendsreader", "123456");
		AppDriver.closeFinished(); // back in the main window

		AppDriver.tapRow(main.getWindow().getDecorView(), "好友动态");
		ListView[] shown = new ListView[1];
		TestBackend.waitFor(() -> (shown[0] = main.findViewById(R.id.lv_space_trends_list)) != null && texts(shown[0]).contains("林间小路"));
		ListView list = shown[0];
		assertFalse(texts(list).contains("雨后彩虹"));

		main.findViewById(R.id.layout_options_right).performClick(); // 交互动态
		TestBackend.waitFor(() -> texts(list).contains("唱得真好"));
		assertTrue(texts(list).toString(), texts(list).contains("评论了Ta的作品 ： 雨后彩虹"));
		assertFalse(texts(list).contains("路在脚下"));
	}

	@Test
	public void aFlowerIsOneOfTheGiversAndTheWorksCountComesFromTheServer() throws Exception {
		String author = register("flowerauthor");
		String giver = register("flowergiver");
		upload(author, "000100000401", "花开有声", 1);
		upload(author, "000100000201", "花落有时", 1);
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "flowergiver", "123456");
		AppDriver.closeFinished(); // back in the main window

		main.findViewById(R.id.tv_options_right).performClick(); // 最新
		AppDriver.tapWork(main.getWindow().getDecorView(), "花开有声");
		Activity player = AppDriver.next();
		TextView flowers = player.findViewById(R.id.n_music_play_flower);
		TextView name = player.findViewById(R.id.n_music_play_viewpager_name);
		TestBackend.waitFor(() -> "花开有声".equals(name.getText().toString()));
		// no flowers yet: the server says so, and the app offers to exchange K money for some
		flowers.performClick();
		Dialog[] exchange = new Dialog[1];
		TestBackend.waitFor(() -> (exchange[0] = ShadowDialog.getLatestDialog()) != null && exchange[0].isShowing()
				&& exchange[0].findViewById(R.id.et_input) != null);
		((EditText) exchange[0].findViewById(R.id.et_input)).setText("1");
		exchange[0].findViewById(R.id.tv_sure).performClick();
		TestBackend.waitFor(() -> !exchange[0].isShowing());
		assertEquals(1, command("user/query_player_info", "user_id", giver).getJSONObject("player_info").getInt("m_flower_count"));
		flowers.performClick();
		TestBackend.waitFor(() -> "1".equals(flowers.getText().toString()));
		assertEquals(0, command("user/query_player_info", "user_id", giver).getJSONObject("player_info").getInt("m_flower_count"));

		// played again, the work shows the flowers the server counts, in the player and in the song's list of works
		AppDriver.back();
		AppDriver.tapWork(main.getWindow().getDecorView(), "花开有声");
		Activity again = AppDriver.next();
		TextView count = again.findViewById(R.id.n_music_play_flower);
		TestBackend.waitFor(() -> "1".equals(count.getText().toString()));
		ListView works = again.findViewById(R.id.n_music_play_listview);
		View[] row = new View[1];
		TestBackend.waitFor(() -> {
			works.setSelection(works.getCount() - 1); // down to the song's works
			return (row[0] = AppDriver.find(works, v -> v.getParent() == works && v.findViewById(R.id.n_musicp_item_flower_01) != null
					&& texts(v).contains("flowerauthor"))) != null;
		});
		assertEquals("1", ((TextView) row[0].findViewById(R.id.n_musicp_item_flower_01)).getText().toString());

		// none left for another work: the exchange is offered again, with the K money the server holds
		AppDriver.back();
		AppDriver.tapWork(main.getWindow().getDecorView(), "花落有时");
		Activity other = AppDriver.next();
		TextView otherName = other.findViewById(R.id.n_music_play_viewpager_name);
		TestBackend.waitFor(() -> "花落有时".equals(otherName.getText().toString()));
		other.findViewById(R.id.n_music_play_flower).performClick();
		TestBackend.waitFor(() -> (exchange[0] = ShadowDialog.getLatestDialog()).isShowing());
		assertEquals(String.valueOf(command("user/query_player_info", "user_id", giver).getJSONObject("player_info").getInt("k_money")),
				((TextView) exchange[0].findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void aWorkIsSharedThroughTheMicroblogAfterItsSignInMentioningFriendsPickedFromItsList() throws Exception {
		String me = register("worksharer");
		upload(me, "000100000301", "分享的歌", 1);
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "worksharer", "123456");
		AppDriver.closeFinished(); // back in the main window
		main.findViewById(R.id.n_menu_user_icon).performClick(); // my room
		View[] work = new View[1];
		TestBackend.waitFor(() -> (work[0] = AppDriver.find(main.getWindow().getDecorView(), v -> v.getId() == R.id.n_sideview_item
				&& texts(v).contains("分享的歌"))) != null);
		work[0].performClick();
		Activity player = AppDriver.next();
		TextView name = player.findViewById(R.id.n_music_play_viewpager_name);
		TestBackend.waitFor(() -> "分享的歌".equals(name.getText().toString()));

		player.findViewById(R.id.n_music_play_share).performClick();
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_pop_sina).performClick();
		Activity share = AppDriver.next();
		assertEquals(N_ShareAct.class, share.getClass());
		// the microblog's sign-in answers; its friends to mention are listed once it has
		TestBackend.waitFor(() -> !CommonTools.readPreference("sina_weibo_access_token", "", share, "weibo_info.dat").isEmpty());
		share.findViewById(R.id.layout_art).performClick();
		Activity mention = AppDriver.next();
		assertEquals(ShareEditFriendsActivity.class, mention.getClass());
		mention.findViewById(R.id.layout_friends_sina).performClick();
		Activity friends = AppDriver.next();
		assertEquals(ShareFriendsListActivity.class, friends.getClass());
		// its friends (TestBackend), the next page as the list goes down to its end
		ListView list = friends.findViewById(R.id.lv_friends);
		TestBackend.waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getCount() == 12;
		});
		AppDriver.tapRow(list, "黄小燕");
		EditText search = friends.findViewById(R.id.edt_search);
		search.setText("海");
		friends.findViewById(R.id.btn_search).performClick();
		TestBackend.waitFor(() -> list.getChildCount() == 1);
		AppDriver.tapRow(list, "张海峰");
		search.setText("不在");
		friends.findViewById(R.id.btn_search).performClick();
		TestBackend.waitFor(() -> texts(friends.getWindow().getDecorView()).contains("暂无好友"));
		friends.findViewById(R.id.tv_complete).performClick();
		AppDriver.returnResult(mention, friends);
		AppDriver.closeFinished();
		assertEquals("（已@2位）", ((TextView) mention.findViewById(R.id.tv_friends_sina)).getText().toString());
		AppDriver.back();
		AppDriver.returnResult(share, mention);

		share.findViewById(R.id.tv_share).performClick();
		TestBackend.waitFor(() -> "耶!新浪微博分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(share.isFinishing());
		List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("Weibo");
		assertTrue(posts.get(posts.size() - 1).msg.endsWith(" , //@黄小燕 //@张海峰"));
	}

	@Test
	public void aPictureIsUploadedFromMySpaceAnotherIsDeletedAndItIsSetAsBackground() throws Exception {
		String me = register("photouploader");
		byte[] earlier = Files.readAllBytes(picture("earlier.png", Color.BLUE).toPath()); // a head picture uploaded before
		backend().upload("user/upload_picture", new JSONObject().put("user_id", me).put("type", "head"), "earlier.png", earlier, me);
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "photouploader", "123456");
		AppDriver.closeFinished(); // back in the main window
		Activity space = AppDriver.open(new Intent(AppDriver.app(), SpaceHomeActivity.class));

		// the head picture's menu: one from the album, cut to a square and uploaded
		space.findViewById(R.id.layout_space_head).performClick();
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPersonDomainAddPicPhoto).performClick();
		Activity get = AppDriver.next();
		assertEquals(SpaceGetPicActivity.class, get.getClass());
		Intent album = shadowOf(get).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(get).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("new.png", Color.RED))));
		ImageView preview = get.findViewById(R.id.image_view);
		TestBackend.waitFor(() -> preview.getDrawable() != null);
		get.findViewById(R.id.tv_sure).performClick();
		TestBackend.waitFor(() -> get.isFinishing());
		JSONArray pictures = command("user/query_picture_list", "user_id", me, "type", "head").getJSONArray("picture_list");
		assertEquals(2, pictures.length());
		String uploaded = pictures.getJSONObject(0).getString("picture_url");
		try (InputStream in = new URL(uploaded).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in); // the red square, as a JPEG
			int middle = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
			assertTrue(Color.red(middle) > 240 && Color.blue(middle) < 16);
		}

		// both show in the picture editor, the new one first: the earlier one is deleted, the new one set as background
		AppDriver.closeFinished();
		space.findViewById(R.id.layout_space_head).performClick();
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPersonDomainAddPicEdit).performClick();
		Activity edit = AppDriver.next();
		assertEquals(SpaceEditPicActivity.class, edit.getClass());
		TextView total = edit.findViewById(R.id.n_pic_edit_title_03);
		TestBackend.waitFor(() -> "2".equals(total.getText().toString()));
		((ViewPager) AppDriver.find(edit.findViewById(R.id.ivp_pictures), v -> v instanceof ViewPager)).setCurrentItem(1); // swiped on
		edit.findViewById(R.id.iv_space_edit_pic_delete).performClick();
		TestBackend.waitFor(() -> "1".equals(total.getText().toString()));
		edit.findViewById(R.id.iv_space_edit_pic_modif_bg).performClick();
		TestBackend.waitFor(() -> edit.isFinishing());

		pictures = command("user/query_picture_list", "user_id", me, "type", "head").getJSONArray("picture_list");
		assertEquals(1, pictures.length());
		assertEquals(uploaded, pictures.getJSONObject(0).getString("picture_url"));
		JSONObject user = command("user/query", "user_id", me).getJSONObject("user_info");
		assertEquals(uploaded, user.getString("logo"));
		assertEquals(uploaded, user.getString("space_background"));
	}

	@Test
	public void afterAPictureIsDeletedInTheEditorTheOneSwipedToIsTheNextDeleted() throws Exception {
		String me = register("photodeleter");
		List<String> urls = new ArrayList<String>(); // the editor shows the newest first: A, B, C
		for (int color : new int[] { Color.BLUE, Color.GREEN, Color.RED }) {
			byte[] png = Files.readAllBytes(picture("gallery.png", color).toPath());
			urls.add(0, backend().upload("user/upload_picture", new JSONObject().put("user_id", me).put("type", "head"), "gallery.png", png, me)
					.getString("picture_url"));
		}
		command("user/modify", "user_id", me, "new_logo", ""); // none of them is the head image: each can be deleted
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "photodeleter", "123456");
		AppDriver.closeFinished(); // back in the main window
		Activity space = AppDriver.open(new Intent(AppDriver.app(), SpaceHomeActivity.class));
		space.findViewById(R.id.layout_space_head).performClick();
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPersonDomainAddPicEdit).performClick();
		Activity edit = AppDriver.next();
		TextView total = edit.findViewById(R.id.n_pic_edit_title_03);
		TestBackend.waitFor(() -> "3".equals(total.getText().toString()));

		// A is deleted on the first page; swiped on to C, the second page, C is deleted
		edit.findViewById(R.id.iv_space_edit_pic_delete).performClick();
		TestBackend.waitFor(() -> "2".equals(total.getText().toString()));
		((ViewPager) AppDriver.find(edit.findViewById(R.id.ivp_pictures), v -> v instanceof ViewPager)).setCurrentItem(1);
		edit.findViewById(R.id.iv_space_edit_pic_delete).performClick();
		TestBackend.waitFor(() -> "1".equals(total.getText().toString()));

		JSONArray pictures = command("user/query_picture_list", "user_id", me, "type", "head").getJSONArray("picture_list");
		assertEquals(1, pictures.length());
		assertEquals(urls.get(1), pictures.getJSONObject(0).getString("picture_url")); // B is kept
	}
}
