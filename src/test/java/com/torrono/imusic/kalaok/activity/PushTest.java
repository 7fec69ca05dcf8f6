package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import com.torrono.imusic.kalaok.TestBackend;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A notification of the push service, opened by the user, goes through the start screen to its
 * target: a work, a user, a special, an MV or an activity (the server's, as its recommends and
 * activity list give them).
 */
public class PushTest extends AppTest {
	/** The push service shows a notification of that type, with the object under the key; the user opens it. */
	private static Activity open(String type, String key, JSONObject target, Class<? extends Activity> shows, String text)
			throws Exception {
		JSONObject content = new JSONObject().put("push_msgContent", "快来看看").put(key, target);
		JPushInterface.openNotification(AppDriver.app(), new JSONObject().put("push_type", type).put("push_title", "K歌")
				.put("push_content", content.toString()).toString());
		assertEquals(StartActivity.class, AppDriver.next().getClass());
		Activity opened = AppDriver.next();
		assertEquals(shows, opened.getClass());
		List<String> shown = new ArrayList<String>();
		TestBackend.waitFor(() -> {
			shown.clear();
			AppDriver.texts(opened.getWindow().getDecorView(), shown);
			return shown.contains(text);
		});
		return opened;
	}

	/** The first recommend of the type on the server's home page. */
	private static JSONObject recommended(Backend backend, int type) throws Exception {
		JSONArray list = backend.command("home/query_home_recommend", new JSONObject().put("user_id", "10001"), "10001")
				.getJSONArray("home_recommend_list");
		for (int i = 0;; i++) {
			if (list.getJSONObject(i).getInt("recommend_type") == type) {
				return list.getJSONObject(i).getJSONObject("recommend_obj");
			}
		}
	}

	@Test
	public void aPushOpensItsTargetScreen() throws Exception {
		Backend backend = TestBackend.start().getBackend();
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "xiaoyudian", "123456"); // an activity opens for users logged in
		AppDriver.closeFinished();

		JSONObject work = recommended(backend, 6);
		String name = backend.command("works/query_info", new JSONObject().put("works_id", work.getString("works_id")), "")
				.getJSONObject("works_info").getString("works_name");
		open("works_recommend", "push_works_info", work, WorksPlayActivity.class, name);
		open("user", "user_recommend_obj", new JSONObject().put("user_id", "10002"), N_UZoneAct.class, "山里人");
		open("special", "works_special", new JSONObject().put("special_id", 1).put("special_name", "民谣翻唱")
				.put("special_type", "folk"), SubjectAct.class, "清晨的风");
		JSONObject mv = recommended(backend, 7);
		open("mv", "mv_recommend_obj", mv, N_MvPlayActivity.class, mv.getString("media_name"));
		JSONObject activity = backend.command("activity_module/query_activity_list", new JSONObject().put("user_id", "10001"),
				"10001").getJSONArray("activity_module_list").getJSONObject(0);
		open("activity_online", "activity_module", activity, PopularizeZoonAct.class, "夏日歌会");

		// the members-only activity, whose code the user gave before on another phone, opens at once
		JSONArray activities = backend.command("activity_module/query_activity_list", new JSONObject().put("user_id", "10001"),
				"10001").getJSONArray("activity_module_list");
		JSONObject locked = null;
		for (int i = 0; locked == null; i++) {
			locked = "A002".equals(activities.getJSONObject(i).getString("activity_code")) ? activities.getJSONObject(i) : null;
		}
		backend.command("activity_module/activate_user", new JSONObject().put("user_id", "10001").put("activity_code", "A002")
				.put("phone", "13900000001").put("code", "K2024"), "10001");
		open("activity_online", "activity_module", locked, PopularizeHomeAct.class, "会员专场");
	}
}
