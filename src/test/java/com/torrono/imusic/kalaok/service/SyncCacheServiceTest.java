/*
 * Fetches the song, topic and singer databases through SyncCacheService.get_data into the app's
 * cache directory. It then opens each file with the app's own database class and runs one of the
 * app's queries on it. The downloads must come first, because each database class is built only
 * after its file is in place, and SongDatabase must report isReady before it is read.
 */
package com.torrono.imusic.kalaok.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.SingerDatabase;
import com.torrono.imusic.kalaok.util.SongDatabase;
import com.torrono.imusic.kalaok.util.TopicSongDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The song, singer and topic databases the server serves as .db.gz, fetched by the app's own
 * SyncCacheService into its cache and read with the app's queries.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncCacheServiceTest {

	@Before
	public void startBackend() throws Exception {
		TestBackend.start();
	}

	@Test
	public void servedDatabasesOpenWithTheAppsQueries() {
		Application app = RuntimeEnvironment.getApplication();
		// Creates the cache directory up front so the downloads have a place to go; mkdirs leaves
		// an existing directory as it is.
		new File(HomeConstant.getCacheDir()).mkdirs();
		assertTrue(SyncCacheService.get_data(KalaOKProtocol.URI_SY_SONG, SongDatabase.getCacheFilename()));
		assertTrue(SyncCacheService.get_data(KalaOKProtocol.URI_SY_TOPIC, TopicSongDatabase.getCacheFilename()));
		// The singer file's path is joined from HomeConstant's cache dir and DB_CACHE_FILE, while
		// the song and topic databases supply a full name through getCacheFilename.
		assertTrue(SyncCacheService.get_data(KalaOKProtocol.URI_SY_SINGER,
				HomeConstant.getCacheDir() + "/" + SingerDatabase.DB_CACHE_FILE));

		SongDatabase songs = new SongDatabase(app);
		assertTrue(songs.isReady());
		ArrayList<MusicSpellBriefInfo> found = songs.read_music_song("QCDF");
		assertEquals(1, found.size());
		assertEquals("清晨的风", found.get(0).m_name);

		ArrayList<MusicSpellBriefInfo> topic = new TopicSongDatabase(app).read_topic_song("T0101");
		assertEquals(2, topic.size());
		assertEquals("000100000301", topic.get(0).m_id);

		ArrayList<MusicSpellBriefInfo> singers = new SingerDatabase(app).read_music_singer("female");
		assertEquals(2, singers.size());
	}
}
