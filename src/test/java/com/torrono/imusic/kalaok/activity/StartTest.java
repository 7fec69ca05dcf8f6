/*
 * Boots the app under Robolectric and checks its start-up paths: the launcher reaching the main
 * window, the no-network prompt, a version update downloaded or failing for lack of space, and a
 * home-page work playing with the right length. The update tests give the newer version through
 * the kalaok.version.code and kalaok.version.url system properties and clear them in finally, so
 * later tests in the same JVM see no pending update. The first test also prints the collected
 * screen texts and saves a PNG of the drawn window.
 */
package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.service.MusicControllerServices;

import backend.Catalogue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as its user sees it: the launcher named in the manifest, then the main window
 * with its menu and the home page filled from the backend replacement. Run alone, it is README's
 * start command: it prints the texts on screen and writes target/start.png.
 */
public class StartTest extends AppTest {
	/**
	 * The application built from the manifest; the first test checks it is the app's own subclass,
	 * and the other tests read its shadow for started activities and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensMainWindowWithMenuAndHomePage() throws Exception {
		assertTrue(app instanceof ACKApplication);
		List<String> shown = new ArrayList<String>();
		MainActivity activity = AppDriver.startMain(shown);
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen texts: " + shown);

		// The bitmap takes the decor view's laid-out size, so startMain must already have laid out
		// the window; createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen picture: " + png.getAbsolutePath());
	}

	@Test
	public void withoutNetworkTheStartAsksToOpenIt() throws Exception {
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Clearing every network and then setting a disconnected mobile network as active gives
		// the app a network that exists but is not connected.
		net.clearAllNetworks();
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		AppDriver.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// No activity was started, so the app stays on the prompt instead of going on to the main
		// window.
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// Any file the test server serves will do here, since the test only compares its bytes
		// with the downloaded copy.
		URL update = new URL("http://" + System.getProperty("kalaok.server.host") + "/resources/song/000100000101.mp3");
		System.setProperty("kalaok.version.code", "9.0");
		System.setProperty("kalaok.version.url", update.toString());
		try {
			AppDriver.startMain(new ArrayList<String>());
			AppDriver.dialog("升级提示").findViewById(R.id.tv_update).performClick();
			Intent[] install = new Intent[1];
			// Started activities are taken one by one until one is an ACTION_VIEW, the install
			// request; other starts are skipped.
			TestBackend.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
					&& Intent.ACTION_VIEW.equals(install[0].getAction()));
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			try (InputStream in = update.openStream()) {
				// Comparing with the served bytes proves the whole file was written, not only that
				// an install was offered.
				assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
			}
		} finally {
			System.clearProperty("kalaok.version.code");
			System.clearProperty("kalaok.version.url");
		}
	}

	@Test
	public void anUpdateWithoutRoomForItClosesItsProgress() throws Exception {
		System.setProperty("kalaok.version.code", "9.0");
		System.setProperty("kalaok.version.url", "http://" + System.getProperty("kalaok.server.host") + "/resources/song/000100000101.mp3");
		try {
			AppDriver.startMain(new ArrayList<String>());
			// The low free space is registered only after startMain, so the start itself is
			// unaffected and only the download meets it.
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 10, 1 << 10); // 4 MB free
			AppDriver.dialog("升级提示").findViewById(R.id.tv_update).performClick();
			// get() throws when no ProgressDialog is shown, which fails the test if the download
			// never shows its progress.
			Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
			TestBackend.waitFor(() -> !progress.isShowing());
		} finally {
			System.clearProperty("kalaok.version.code");
			System.clearProperty("kalaok.version.url");
		}
	}

	@Test
	public void aWorkOnTheHomePagePlaysWithItsSongsLength() throws Exception {
		// a work in no activity: its player asks for the work's activity and gets an empty one
		AppDriver.tapWork(AppDriver.startMain(new ArrayList<String>()).findViewById(R.id.home_listview), "清晨的风");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WorksPlayActivity.class.getName(), intent.getComponent().getClassName());
		TextView time = AppDriver.open(intent).findViewById(R.id.n_music_play_time);
		TestBackend.waitFor(() -> time.getText().toString().startsWith("00:01/"));
		// the length its MP3 frames give, within a frame of the catalogue's
		String[] length = time.getText().toString().substring(6).split(":");
		int ms = Catalogue.load().durationMs(Catalogue.load().songs.get("000100000101"));
		assertEquals(ms / 1000.0, Integer.parseInt(length[0]) * 60 + Integer.parseInt(length[1]), 1);
		assertEquals(1, MusicControllerServices.getInstance().getCurPlayStatus());
		// No toast means that the empty activity reply for the work produced no error message.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
