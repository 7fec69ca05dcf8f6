package com.torrono.imusic.kalaok.activity;


import android.app.Activity;
import android.widget.EditText;

import com.torrono.imusic.kalaok.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The works search of the home page: it offers recommended keys, and the keys searched most come first. */
public class SearchTest extends AppTest {
	private static List<String> keys(Activity search) {
		List<String> keys = new ArrayList<String>();
		AppDriver.texts(search.findViewById(R.id.layout_key), keys);
		return keys;
	}

	@Test
	public void aSearchIsLoggedAndItsKeyRecommended() throws Exception {
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		main.findViewById(R.id.iv_search).performClick();
		Activity search = AppDriver.next();
		// the keys searched most, then the most listened works' names (stubs/backend/catalogue.txt)
		TestBackend.waitFor(() -> keys(search).contains("晴天的约定"));

		((EditText) search.findViewById(R.id.edt_search)).setText("月光");
		search.findViewById(R.id.btn_search).performClick();
		TestBackend.waitFor(() -> ContestTest.shown(search).contains("月光小夜曲"));
		// the search is logged (command 241)
		TestBackend.waitFor(() -> TestBackend.start().getBackend().received("search/add_search_log").toString().contains("\"relation_value\":\"月光\""));
		AppDriver.back();
		main.findViewById(R.id.iv_search).performClick();
		Activity again = AppDriver.next();
		TestBackend.waitFor(() -> keys(again).contains("月光")); // among the keys searched most, ahead of the works
	}
}
