package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.service.MusicControllerServices;

import backend.Catalogue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as its user sees it: the launcher named in the manifest, then the main window
 * with its menu and the home page filled from the backend replacement. Run alone, it is README's
 * start command: it prints the texts on screen and writes target/start.png.
 */
public class StartTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensMainWindowWithMenuAndHomePage() throws Exception {
		assertTrue(app instanceof ACKApplication);
		List<String> shown = new ArrayList<String>();
		MainActivity activity = AppDriver.startMain(shown);
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen texts: " + shown);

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
		net.clearAllNetworks();
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		AppDriver.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void aWorkOnTheHomePagePlaysWithItsSongsLength() throws Exception {
		ListView list = AppDriver.startMain(new ArrayList<String>()).findViewById(R.id.home_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> item = new ArrayList<String>();
			AppDriver.texts(list.getChildAt(i), item);
			if (item.contains("晴天的约定")) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
			}
		}
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WorksPlayActivity.class.getName(), intent.getComponent().getClassName());
		TextView time = AppDriver.open(intent).findViewById(R.id.n_music_play_time);
		TestBackend.waitFor(() -> time.getText().toString().startsWith("00:01/"));
		// the length its MP3 frames give, within a frame of the catalogue's
		String[] length = time.getText().toString().substring(6).split(":");
		int ms = Catalogue.load().durationMs(Catalogue.load().songs.get("000100000301"));
		assertEquals(ms / 1000.0, Integer.parseInt(length[0]) * 60 + Integer.parseInt(length[1]), 1);
		assertEquals(1, MusicControllerServices.getInstance().getCurPlayStatus());
	}
}
