package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.torrono.imusic.kalaok.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The notification page of the side menu lists the user's notices; clearing the list deletes them on the server. */
public class NotifyTest extends AppTest {
	@Test
	public void clearingAllNoticesClearsThemOnTheServer() throws Exception {
		// 山里人 (10002) follows 小雨点 (10001) from his phone: she gets a notice of it, beside the welcome
		TestBackend.start().getBackend().command("user/follow_user",
				new JSONObject().put("user_id", "10002").put("follow_user_id", "10001").put("operate_type", 1), "10002");
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "xiaoyudian", "123456");
		AppDriver.closeFinished();
		View root = main.getWindow().getDecorView();
		AppDriver.tapRow(root, main.getString(R.string.menu_8));
		List<String> shown = new ArrayList<String>();
		TestBackend.waitFor(() -> {
			shown.clear();
			AppDriver.texts(root, shown);
			return shown.contains("山里人 关注了你") && shown.contains("欢迎来到K歌，快去唱一首吧！");
		});

		main.findViewById(R.id.tv_item_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		TestBackend.waitFor(() -> TestBackend.start().getBackend().command("user/query_system_info",
				new JSONObject().put("user_id", "10001"), "10001").getJSONArray("system_info_list").length() == 0);
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_list)).getAdapter().getCount()); // the head row alone
	}
}
