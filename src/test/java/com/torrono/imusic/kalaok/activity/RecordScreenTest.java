package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The song room, reached by the floating player bar's record button: a song's sing button opens
 * the record screen, which downloads the accompaniment and lyrics and shows the lyrics.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

	@Before
	public void startBackend() throws Exception {
		TestBackend.start();
	}

	@Test
	public void aSongsSingButtonOpensTheRecordScreenWithItsLyrics() throws Exception {
		AppDriver.startMain(new ArrayList<String>());
		View bar = ReflectionHelpers.getField(MusicControllerServices.getInstance(), "mControllerView");
		bar.findViewById(R.id.n_music_record).performClick();
		MainActivity room = (MainActivity) AppDriver.next();

		View[] sing = new View[1];
		TestBackend.waitFor(() -> (sing[0] = AppDriver.find(room.getWindow().getDecorView(), v -> v.getId() == R.id.iv_download
				&& "晴天的约定".equals(((SongMediaInfo) v.getTag()).m_media_name))) != null);
		sing[0].performClick();
		Activity record = AppDriver.next();
		assertEquals(WorksRecordActivity.class, record.getClass());

		TextView info = record.findViewById(R.id.tv_works_record_song_info);
		TestBackend.waitFor(() -> info.getText().toString().equals("晴天的约定-晴天乐队"));
		WorksRecordActivity screen = (WorksRecordActivity) record;
		assertTrue(new File(screen.m_singleFilename).length() > 0);
		assertTrue(new File(screen.m_kscFilename).length() > 0);
		View lyrics = record.findViewById(R.id.lyrics_one);
		Bitmap drawn = Bitmap.createBitmap(lyrics.getWidth(), lyrics.getHeight(), Bitmap.Config.ARGB_8888);
		lyrics.draw(new Canvas(drawn));
		boolean inked = false;
		for (int x = 0; x < drawn.getWidth() && !inked; x++) {
			for (int y = 0; y < drawn.getHeight() && !inked; y++) {
				inked = Color.alpha(drawn.getPixel(x, y)) > 0;
			}
		}
		assertTrue("the first lyric line is drawn", inked);
	}
}
