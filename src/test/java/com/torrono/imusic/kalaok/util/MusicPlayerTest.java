package com.torrono.imusic.kalaok.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.activity.AppTest;

import java.time.Duration;

import org.junit.Test;

/** The app's player: a stop while the source is still preparing keeps it from starting once ready. */
public class MusicPlayerTest extends AppTest {
	@Test
	public void aStopWhilePreparingHoldsTheSource() throws Exception {
		MusicPlayer player = new MusicPlayer();
		player.play(TestBackend.start().getBaseUrl() + "/resources/song/000100000101.mp3");
		player.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(player.isPrepared());
		assertFalse(player.isPlaying());
		player.release();
	}
}
