/*
 * Drives the app from its main screen to two ranked boards, the daily star and the hot works
 * board, and checks that each lists the catalogue's works in listen order. Each test starts
 * MainActivity and clicks its way to a board, taking the started screen with AppDriver.next.
 * Before checking, it polls with TestBackend.waitFor until the backend's replies are on screen.
 * Both tests compare what is shown against BY_LISTENS through assertRanked, and the daily star is
 * also opened from its tile on the boards page.
 */
package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.view.AutoScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The boards: the daily star, from the home banner and the board tile, and the hot works board. */
public class BoardsTest extends AppTest {
	/** The catalogue's works by listens (stubs/backend/catalogue.txt), as the hot and star boards rank them. */
	private static final String[] BY_LISTENS = {"晴天的约定", "清晨的风", "山路十八弯弯"};

	/**
	 * Each adjacent pair in BY_LISTENS must be shown, with the earlier one first: with texts [x,
	 * 晴天的约定, 清晨的风, 山路十八弯弯] the indexes 1 < 2 < 3 pass. A missing later work gives indexOf -1 and
	 * fails too. indexOf takes the first occurrence, and other texts in between are allowed.
	 */
	private static void assertRanked(List<String> texts) {
		for (int i = 1; i < BY_LISTENS.length; i++) {
			assertTrue(texts.toString(), texts.indexOf(BY_LISTENS[i - 1]) >= 0 && texts.indexOf(BY_LISTENS[i - 1]) < texts.indexOf(BY_LISTENS[i]));
		}
	}

	@Test
	public void theDailyStarListsTheDaysStarWorks() throws Exception {
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		// the home banner's last picture is the daily star: one swipe back from the first
		ViewPager banner = (ViewPager) AppDriver.find(main.getWindow().getDecorView(), v -> v.getParent() instanceof AutoScrollView);
		// The pager's parent is the AutoScrollView, whose getDataSize gives the picture count used
		// to find the last picture.
		AutoScrollView pictures = (AutoScrollView) banner.getParent();
		banner.setCurrentItem(banner.getCurrentItem() - 1);
		// A one-slot array carries the found view out of the lambda, since a lambda can only
		// capture effectively final locals.
		View[] last = new View[1];
		// The picture is matched by its id and by a tag equal to the last data index: with three
		// pictures, a tag of 2.
		TestBackend.waitFor(() -> (last[0] = AppDriver.find(pictures, v -> v.getId() == 8212
				&& Integer.valueOf(pictures.getDataSize() - 1).equals(v.getTag()))) != null);
		last[0].performClick();
		Activity star = AppDriver.next();
		assertEquals(DailyStarAct.class, star.getClass());
		// Waiting for the last work in BY_LISTENS means the whole board is on screen before the
		// ranking is checked.
		TestBackend.waitFor(() -> ContestTest.shown(star).contains("山路十八弯弯"));
		assertRanked(ContestTest.shown(star));
		// each work once, when every reply the screen asked for has come
		AppDriver.settle();
		// Only MainBoardInfo items of the first ListView count as works; any other items in the
		// adapter are skipped.
		ListView rows = (ListView) AppDriver.find(star.getWindow().getDecorView(), v -> v instanceof ListView);
		List<String> works = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof MainBoardInfo) {
				works.add(((MainBoardInfo) rows.getAdapter().getItem(i)).m_workId);
			}
		}
		// A set smaller than the list means some work id was shown twice.
		assertEquals(works.toString(), new HashSet<String>(works).size(), works.size());
		AppDriver.back();

		// The row labelled with menu_4 opens the page that holds the board tiles.
		AppDriver.tapRow(main.getWindow().getDecorView(), main.getString(R.string.menu_4));
		View[] tile = new View[1];
		// The tile exists only once that page's views are built, hence the poll before clicking.
		TestBackend.waitFor(() -> (tile[0] = main.findViewById(R.id.iv_day_star)) != null);
		tile[0].performClick();
		assertEquals(DailyStarAct.class, AppDriver.next().getClass());
	}

	@Test
	public void theHotWorksBoardRanksByListens() throws Exception {
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.tapRow(main.getWindow().getDecorView(), main.getString(R.string.menu_4));
		View[] tile = new View[1];
		TestBackend.waitFor(() -> (tile[0] = main.findViewById(R.id.iv_hot_work)) != null);
		tile[0].performClick();
		Activity board = AppDriver.next();
		// The board's title text tells that the hot works board opened, not another one.
		assertTrue(ContestTest.shown(board).contains(board.getString(R.string.title_hot_work)));
		ListView works = board.findViewById(R.id.lv_kalaxiu_home);
		List<String> shown = new ArrayList<String>();
		// Each poll clears the list before refilling it, so shown holds only the latest pass and
		// no copies from earlier polls.
		TestBackend.waitFor(() -> {
			shown.clear();
			AppDriver.texts(works, shown);
			return shown.contains("山路十八弯弯");
		});
		assertRanked(shown);
	}
}
