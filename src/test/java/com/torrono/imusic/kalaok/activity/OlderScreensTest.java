package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.tools.SongListManagers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The older version's screens, which no route of the current screens reaches: each opens when the
 * host starts it for a logged-in user, with the extras its old callers pass, and shows its layout;
 * the older player plays works through the app's player service, moves between them, and shows its list;
 * after a restart, the player opened on a work deleted since plays on from the stored list;
 * the older singer list shows the same singers again on a second visit, from its cache; the older
 * MV page shows each tab's own list, also on going back to one; a user reported from his space is
 * the one the report names.
 */
public class OlderScreensTest extends AppTest {
	private static Bundle extras(Object... pairs) {
		Bundle b = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			String key = (String) pairs[i];
			Object value = pairs[i + 1];
			if (value instanceof Integer) {
				b.putInt(key, (Integer) value);
			} else if (value instanceof String) {
				b.putString(key, (String) value);
			} else {
				b.putSerializable(key, (java.io.Serializable) value);
			}
		}
		return b;
	}

	/** Opens the screen as the host does and checks that the view that marks its layout shows. */
	private Activity opens(Class<? extends Activity> cls, int view, Bundle extras) throws Exception {
		Intent intent = new Intent(AppDriver.app(), cls).putExtras(extras);
		Activity screen = AppDriver.open(intent);
		View shown = screen.findViewById(view);
		assertTrue(cls.getSimpleName(), shown != null && shown.isShown());
		return screen;
	}

	@Test
	public void eachOlderScreenOpensWithItsLayout() throws Exception {
		AppDriver.login(AppDriver.startMain(new ArrayList<String>()), "xiaoyudian", "123456");

		// the eight pages of the old tab-based MainActivity
		opens(HomeActivity.class, R.id.home_listview, extras());
		View activities = opens(ActivityHomeActivity.class, R.id.lv_activity_list, extras()).getWindow().getDecorView();
		TestBackend.waitFor(() -> AppDriver.find(activities, v -> v instanceof TextView // its list, from the server
				&& "夏日歌会".equals(((TextView) v).getText().toString())) != null);
		opens(CrbtHomeNewActivity.class, R.id.lv_crbt_mine_list, extras());
		opens(KaLaXiuHomeActivity.class, R.id.iv_day_star, extras());
		// the hot MVs, then the new ones, then the hot ones again: each tab shows its own order
		Activity mvHome = opens(MvHomeActivity.class, R.id.gv_mv, extras());
		GridView mvs = mvHome.findViewById(R.id.gv_mv);
		int[] tabs = {0, R.id.layout_right, R.id.layout_left};
		String[] firsts = {"晴天的约定MV", "清晨的风MV", "晴天的约定MV"};
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != 0) {
				mvHome.findViewById(tabs[i]).performClick();
			}
			String first = firsts[i];
			TestBackend.waitFor(() -> mvs.getAdapter() != null
					&& first.equals(((SongMediaInfo) mvs.getAdapter().getItem(0)).m_media_name));
		}
		opens(NotifyCenterAct.class, R.id.popularize_title_name, extras());
		opens(SingHomeNewActivity.class, R.id.layout_sing_classify, extras("init_type", 0));
		opens(SpaceHomeActivity.class, R.id.iv_space_addfriend, extras());
		// the screens they open
		opens(CommentCreateActivity.class, R.id.et_comment_create_content, extras("key_works_id", "1"));
		opens(CommentHomeActivity.class, R.id.lv_comment_home_list, extras("key_works_id", "1"));
		opens(CommentReplyActivity.class, R.id.lv_comment_reply_list, extras("key_comment_id", "1"));
		opens(KalaXiuListActivity.class, R.id.lv_kalaxiu_home, extras("key_kalaxiu_flag", "key_kalaxiu_work_hot"));
		opens(MvListActivity.class, R.id.lv_list, extras("mv_singer", "林小雨", "singer_id", "S0001"));
		opens(MvPatternActivity.class, R.id.iv_all, extras());
		opens(MvPlayActivity.class, R.id.iv_mv_stop, extras("mv_name", "清晨的风", "mv_url",
				TestBackend.start().getBaseUrl() + "/resources/mv/000100000101.mp3"));
		opens(MvSearchActivity.class, R.id.edt_search, extras());
		opens(MvSingerActivity.class, R.id.lv_letter, extras("type", "female"));
		opens(NotifyHomeActivity.class, R.id.iv_notify_back, extras());
		opens(ShareEditActivity.class, R.id.iv_share_edit_confirm, extras("key_share_text_content", "来听我唱歌"));
		opens(SingClassifyActivity.class, R.id.iv_singer_all, extras("classify_type", 2));
		List<String> singers = new ArrayList<String>();
		View list = opens(SingerSearchActivity.class, R.id.btn_back, extras("key_singer_type", "female", "key_singer_title", "女歌手")).findViewById(R.id.lv_show);
		TestBackend.waitFor(() -> {
			singers.clear();
			AppDriver.texts(list, singers);
			return singers.contains("林小雨");
		});
		// a second visit reads them from the cache the first one filled
		TestBackend.waitFor(() -> Home.getInstance(AppDriver.app()).getHomeModel().isNewestCommand(4));
		View again = opens(SingerSearchActivity.class, R.id.btn_back, extras("key_singer_type", "female", "key_singer_title", "女歌手")).findViewById(R.id.lv_show);
		TestBackend.waitFor(() -> {
			List<String> shown = new ArrayList<String>();
			AppDriver.texts(again, shown);
			return shown.equals(singers);
		});
		opens(SongSearchActivity.class, R.id.edt_search, extras("page_type", 1, "title", "林小雨", "code", "林小雨"));
		opens(SpaceAddPicActivity.class, R.id.svPreview, extras("open_type", 1, "pickture_type", "head"));
		opens(SpaceAddfriendsActivity.class, R.id.lv_space_friends_list, extras());
		opens(SpaceAttentionActivity.class, R.id.lv_space_attention_list, extras("key_user_id", "10001"));
		opens(SpaceFansActivity.class, R.id.lv_space_fans_list, extras("key_user_id", "10001"));
		opens(SpaceTrendsActivity.class, R.id.lv_space_trends_list, extras());
		ImageView follow = opens(SpaceUserHomeActivity.class, R.id.iv_inform, extras("key_user_id", "10002"))
				.findViewById(R.id.iv_space_addAttention);
		follow.performClick(); // follows 山里人: the button shows it, and goes on showing it
		TestBackend.waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.xxxzone_message_delete_1
				&& TestBackend.start().getBackend().command("user/check_if_follow", new JSONObject()
						.put("user_id", "10001").put("follow_user_id", "10002"), "").getInt("if_follow") == 1);
		AppDriver.show((Activity) follow.getContext(), 1000);
		assertEquals(R.drawable.xxxzone_message_delete_1, shadowOf(follow.getDrawable()).getCreatedFromResId());
		Backend backend = TestBackend.start().getBackend();
		int reports = backend.received("tip/tip_user_works").size();
		((Activity) follow.getContext()).findViewById(R.id.iv_inform).performClick(); // reports 山里人: the report names him
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_type_1).performClick();
		TestBackend.waitFor(() -> backend.received("tip/tip_user_works").size() == reports + 1);
		assertEquals("10002", backend.received("tip/tip_user_works").get(reports).getString("user_id"));
		opens(SpaceUserHomePhotoActivity.class, R.id.gallery_space_user_photo, extras("key_user_id", "10002"));
		opens(TempActivity.class, android.R.id.content, extras("key_share_text_content", "来听我唱歌"));
		opens(WorksRecordCompleteActivity.class, R.id.tv_works_complete_song_score, extras("key_works_score", 80,
				"media_code", "000100000101", "song_name", "清晨的风", "singer_name", "林小雨"));
	}

	@Test
	public void theOlderPlayerPlaysAWorkThatItsListShowsAndRemoves() throws Exception {
		AppDriver.startMain(new ArrayList<String>());
		AppDriver.open(new Intent(AppDriver.app(), N_WorksPlayActivity.class).putExtra("key_works_id", "2"));
		MusicControllerServices service = MusicControllerServices.getInstance();
		TestBackend.waitFor(() -> service.isPlaying() && "山路十八弯弯".equals(service.getSimpleSong().m_works_name));
		Activity player = AppDriver.open(new Intent(AppDriver.app(), N_WorksPlayActivity.class).putExtra("key_works_id", "1"));
		TestBackend.waitFor(() -> service.isPlaying() && "清晨的风".equals(service.getSimpleSong().m_works_name));
		// next and previous move between the two works of its list, also with the list opened at once
		player.findViewById(R.id.n_music_play_next).performClick();
		TestBackend.waitFor(() -> service.isPlaying() && "山路十八弯弯".equals(service.getSimpleSong().m_works_name));
		player.findViewById(R.id.n_music_play_pre).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		player.findViewById(R.id.n_music_play_viewpager_menu).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Activity list = AppDriver.next();
		TestBackend.waitFor(() -> service.isPlaying() && "清晨的风".equals(service.getSimpleSong().m_works_name));
		assertTrue(list instanceof N_SongListAct);
		List<String> shown = new ArrayList<String>();
		AppDriver.texts(list.getWindow().getDecorView(), shown);
		assertTrue(shown.toString(), shown.contains("清晨的风") && shown.contains("山路十八弯弯"));
		list.findViewById(R.id.n_sideview_del).performClick();
		AppDriver.show(list, 100);
		list.findViewById(R.id.n_sideview_del).performClick();
		assertEquals(0, service.getMusicPlaylist().getSongListSize());
		assertFalse(service.isPlaying());
	}

	@Test
	public void aPlayListStoredBeforeARestartPlaysOnFromAWorkDeletedSince() throws Exception {
		AppDriver.startMain(new ArrayList<String>());
		AppDriver.open(new Intent(AppDriver.app(), N_WorksPlayActivity.class).putExtra("key_works_id", "2"));
		TestBackend.waitFor(() -> MusicControllerServices.getInstance().isPlaying());
		AppDriver.leave();
		SongListManagers.getInstance().close(); // the process ends; the play list stays in its file
		AppDriver.startMain(new ArrayList<String>());
		AppDriver.open(new Intent(AppDriver.app(), WorksPlayActivity.class).putExtra("key_works_id", "999"));
		MusicControllerServices service = MusicControllerServices.getInstance();
		TestBackend.waitFor(() -> service.isPlaying() && "山路十八弯弯".equals(service.getSimpleSong().m_works_name));
	}
}
