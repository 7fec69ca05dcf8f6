package com.torrono.imusic.kalaok;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.concurrent.Callable;

/**
 * Starts the backend replacement once on free loopback ports and points the app's host settings
 * at it, before the app's protocol class reads them.
 */
public final class TestBackend {
	private static BackendServer server;
	private static final int CHAT_PORT = 15222; // stubs/chat/prosody.cfg.lua

	public static synchronized BackendServer start() throws Exception {
		if (server == null) {
			startChat();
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
			System.setProperty("kalaok.xmpp.port", String.valueOf(CHAT_PORT));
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

	/**
	 * Starts Debian's prosody on loopback with the project's settings (stubs/chat), with no accounts
	 * left from an earlier run, unless a chat server already listens.
	 */
	private static void startChat() throws Exception {
		if (listening()) {
			return;
		}
		File data = new File("/tmp/kalaok-prosody");
		new ProcessBuilder("rm", "-rf", data.getPath()).start().waitFor();
		data.mkdirs();
		Process chat = new ProcessBuilder("prosody", "--config", "stubs/chat/prosody.cfg.lua")
				.redirectErrorStream(true).redirectOutput(new File(data, "console.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(chat::destroy));
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", CHAT_PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs the main looper until done says so, as the app's callbacks arrive through it; its clock
	 * moves on with the real one, so delayed messages come due too.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
