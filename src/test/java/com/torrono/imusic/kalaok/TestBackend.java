package com.torrono.imusic.kalaok;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.concurrent.Callable;

/**
 * Starts the backend replacement once on free loopback ports and points the app's host settings
 * at it, before the app's protocol class reads them.
 */
public final class TestBackend {
	private static BackendServer server;

	public static synchronized BackendServer start() throws Exception {
		if (server == null) {
			server = new BackendServer(0, 0, 0);
			server.start();
			int[] p = server.getPorts();
			System.setProperty("kalaok.server.host", "127.0.0.1:" + p[0]);
			System.setProperty("kalaok.file.host", "127.0.0.1:" + p[1]);
			System.setProperty("kalaok.vote.host", "127.0.0.1:" + p[2]);
			System.setProperty("kalaok.ack.host", "127.0.0.1:" + p[2]);
			System.setProperty("kalaok.yx.share.host", "127.0.0.1:" + p[0]);
			System.setProperty("kalaok.share.host", "127.0.0.1:" + p[0] + "/us");
			System.setProperty("kalaok.fallback.ip", "127.0.0.1");
			System.setProperty("kalaok.xmpp.host", "127.0.0.1");
			// As on Android, URLConnection.getContent() of any type is the response's stream (set
			// once a JVM; a second sandbox finds it in place).
			try {
				URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
					@Override
					public Object getContent(URLConnection c) throws IOException {
						return c.getInputStream();
					}
				});
			} catch (Error alreadySet) {
			}
		}
		return server;
	}

	/** Runs the main looper until done says so, as the app's callbacks arrive through it. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
