package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.AutoTransformService;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.util.LameCoder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The song room, reached by the floating player bar's record button: a song's sing button opens
 * the record screen, which downloads the accompaniment and lyrics, plays the one and scrolls the
 * other while the voice is recorded; a take ends with the song or by the user; a finished take is
 * mixed with the accompaniment, encoded and uploaded, or saved among my recordings, which play
 * back, upload, set as ringtone and delete it.
 */
public class RecordScreenTest extends AppTest {
	/** From the start (logged in as the user, when given) to the record screen of 晴天的约定, its files downloaded. */
	static WorksRecordActivity openRecordScreen(String user) throws Exception {
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		if (user != null) {
			AppDriver.login(main, user, "123456");
		}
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
		return (WorksRecordActivity) record;
	}

	/** Lets the clock run on while the take goes, as the song plays. */
	static void sing(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TestBackend.hearUpToNow();
		}
	}

	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void aSongIsRecordedWithItsAccompanimentAndScrollingLyrics() throws Exception {
		WorksRecordActivity record = openRecordScreen(null);
		assertTrue(new File(record.m_singleFilename).length() > 0);
		assertTrue(new File(record.m_kscFilename).length() > 0);
		View lyrics = record.findViewById(R.id.lyrics_one);
		Bitmap first = drawn(lyrics);
		assertFalse("the first lyric line is drawn", first.sameAs(Bitmap.createBitmap(first.getWidth(), first.getHeight(),
				Bitmap.Config.ARGB_8888)));

		sing(55); // past the second line: the upper row moves on to the third
		assertFalse("the lyrics scroll", first.sameAs(drawn(lyrics)));
		File voice = new File(HomeConstant.getRecordDir() + "/tmp_raw.raw");
		TestBackend.waitFor(() -> voice.length() >= 50 * 22050 * 2); // the microphone's 16-bit mono samples
	}

	@Test
	public void aTakeSungToTheEndOfTheSongFinishesByItself() throws Exception {
		openRecordScreen(null);
		sing(205); // the accompaniment lasts 203 s
		assertEquals(N_RecordCompleteAct.class, AppDriver.next().getClass());
		AppDriver.runStartedServices();
		TestBackend.waitFor(() -> AutoTransformService.percent == 100); // its MP3 is made, as for a take the user ends
	}

	/** Records a take of that many seconds, with a headset on, and finishes it: the complete screen once its MP3 is made. */
	static Activity recordAndFinish(String user, int seconds) throws Exception {
		((AudioManager) AppDriver.app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		WorksRecordActivity record = openRecordScreen(user);
		sing(seconds);
		record.findViewById(R.id.iv_works_record_complete).performClick();
		Activity complete = AppDriver.next();
		assertEquals(N_RecordCompleteAct.class, complete.getClass());
		AppDriver.runStartedServices();
		TestBackend.waitFor(() -> AutoTransformService.percent == 100);
		return complete;
	}

	/** In the upload screen, the work's type is chosen (流行) and it is uploaded: the works id the server gives it. */
	static String upload(Activity upload) throws Exception {
		upload.findViewById(R.id.tv_upload_classify).performClick();
		Activity types = AppDriver.next();
		AppDriver.tapRow(types.getWindow().getDecorView(), "流行");
		AppDriver.returnResult(upload, types);
		upload.findViewById(R.id.iv_works_upload_upload).performClick();
		TestBackend.waitFor(() -> ReflectionHelpers.getField(upload, "m_workID") != null);
		return ReflectionHelpers.getField(upload, "m_workID");
	}

	@Test
	public void aFinishedTakeIsMixedWithTheAccompanimentIntoAnMp3AsLongAsTheTake() throws Exception {
		recordAndFinish(null, 62);

		File mp3 = new File(HomeConstant.getRecordMp3filename());
		File wav = new File(mp3.getParent(), "decoded.wav");
		assertEquals(0, new LameCoder().Mp3ToWavBasedOnTime(mp3.getPath(), wav.getPath(), 0, Integer.MAX_VALUE));
		long takeMs = (wav.length() - 44) * 1000 / (22050 * 2);
		assertEquals(62000, takeMs, 1500);
	}

	@Test
	public void aTakeIsUploadedAndTheServerServesItBack() throws Exception {
		Activity complete = recordAndFinish("xiaoyudian", 62);
		Thread.sleep(1000); // the screen takes taps a second after it opens
		complete.findViewById(R.id.iv_upload).performClick();
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_pop_ack).performClick();
		Activity upload = AppDriver.next();
		assertEquals(WorksUploadActivity.class, upload.getClass());

		String id = upload(upload);
		// the work as the server describes it to any client (command 22)
		JSONObject work = TestBackend.start().getBackend().command("works/query_info",
				new JSONObject().put("works_id", id), null).getJSONObject("works_info");
		byte[] local = Files.readAllBytes(new File(upload.getIntent().getStringExtra("key_works_local_url")).toPath());
		try (InputStream served = new URL(work.getString("works_media_url")).openStream()) {
			assertArrayEquals(local, served.readAllBytes());
		}
	}

	@Test
	public void aSavedTakeInMyRecordingsPlaysBackUploadsIsSetAsRingtoneAndIsDeleted() throws Exception {
		Activity complete = recordAndFinish("qingtianwawa", 62);
		Thread.sleep(1000); // the screen takes taps a second after it opens
		complete.findViewById(R.id.iv_save).performClick();
		View bar = ReflectionHelpers.getField(MusicControllerServices.getInstance(), "mControllerView");
		bar.findViewById(R.id.n_music_record).performClick();
		MainActivity room = (MainActivity) AppDriver.next();
		room.findViewById(R.id.tv_options_right).performClick(); // 我的作品
		View[] row = new View[1];
		TestBackend.waitFor(() -> (row[0] = AppDriver.find(room.getWindow().getDecorView(),
				v -> v.getTag() instanceof RecordListStorageUnit)) != null);
		RecordListStorageUnit take = (RecordListStorageUnit) row[0].getTag();
		assertEquals("晴天的约定", take.m_song_name);

		row[0].performClick();
		Activity playback = AppDriver.next();
		assertEquals(N_WorksPLaybackAct.class, playback.getClass());
		TextView timer = playback.findViewById(R.id.tv_timer);
		TestBackend.waitFor(() -> timer.getText().toString().startsWith("00:01/"));

		AppDriver.back(); // to the room
		row[0].findViewById(R.id.iv_upload).performClick();
		Activity upload = AppDriver.next();
		assertEquals(take.m_file_name, upload.getIntent().getStringExtra("key_works_local_url"));
		String id = upload(upload);

		MainActivity roomAgain = (MainActivity) AppDriver.next(); // the upload returns to the song room
		roomAgain.findViewById(R.id.tv_options_right).performClick();
		TestBackend.waitFor(() -> (row[0] = AppDriver.find(roomAgain.getWindow().getDecorView(),
				v -> v.getTag() instanceof RecordListStorageUnit)) != null);
		assertEquals(id, ((RecordListStorageUnit) row[0].getTag()).m_works_id);
		// set as ringtone: no phone is bound, so the room offers to bind one, then cuts the take
		row[0].findViewById(R.id.iv_ring).performClick();
		AppDriver.dialog("温馨提示").findViewById(R.id.tv_sure).performClick();
		Activity cutter = AppDriver.bindPhone("18912340003");
		assertEquals(CrbtCutActivity.class, cutter.getClass());
		assertEquals(take.m_file_name, cutter.getIntent().getStringExtra("local_path"));

		AppDriver.back(); // to the room
		row[0].findViewById(R.id.iv_delete).performClick();
		assertTrue(new RecordListStorage().getData().isEmpty());
		TestBackend.waitFor(() -> AppDriver.find(roomAgain.getWindow().getDecorView(), v -> v.getTag() instanceof RecordListStorageUnit) == null);
	}
}
