/*
 * Plays a work from the main window, then moves the shadowed telephony state through ringing,
 * off-hook and idle, checking the app's MediaPlayer and the play-time label after each step. The
 * player is read by reflection from the controller singleton, so the checks see the same instance
 * the app plays on. The main looper is idled after each state change so that whatever the app
 * queued in reaction runs before the assertions.
 */
package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.service.MusicControllerServices;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** A phone call while a work plays: the work pauses while the phone rings and plays on when the call ends. */
public class PhoneCallTest extends AppTest {
	@Test
	public void aCallPausesThePlayingWorkAndItPlaysOnAfter() throws Exception {
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.tapRow(main.getWindow().getDecorView(), "晴天的约定");
		TextView time = AppDriver.next().findViewById(R.id.n_music_play_time);
		// Waiting for one second of play makes sure playback has really started before the call
		// comes, so a later pause means something.
		TestBackend.waitFor(() -> time.getText().toString().startsWith("00:01/"));
		MediaPlayer player = ReflectionHelpers.getField(MusicControllerServices.getInstance(), "mPlayer"); // the work's sound

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000"); // the call is taken
		// Three seconds pass during the call; a label still at 00:01/ shows that the position did
		// not move, not only that isPlaying was false at one instant.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(player.isPlaying());
		assertTrue(time.getText().toString().startsWith("00:01/"));

		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null); // the call ends
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		// Reaching 00:02/ shows that playback goes on from where it stopped, beyond isPlaying
		// being set again.
		TestBackend.waitFor(() -> time.getText().toString().startsWith("00:02/"));
	}
}
