package com.torrono.imusic.kalaok;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import backend.BackendServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the backend replacement once on free loopback ports and points the app's host settings
 * at it, before the app's protocol class reads them. Called before each test, it also sets up the
 * phone as it runs: the SD card mounted, each played source as long as its decoder reads it, and a
 * microphone that hears a sung tone as the clock goes.
 */
public final class TestBackend {
	private static BackendServer server;
	private static final int CHAT_PORT = 15222; // stubs/chat/prosody.cfg.lua
	/** What each recording has heard: its start time and the samples delivered. */
	private static final Map<AudioRecord, long[]> MICROPHONES = Collections.synchronizedMap(new WeakHashMap<AudioRecord, long[]>());

	public static synchronized BackendServer start() throws Exception {
		// the app's files go under Robolectric's temporary folders, new for each test
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 4 GB, half free
		ShadowMediaPlayer.setMediaInfoProvider(TestBackend::mediaInfo);
		ShadowAudioRecord.setSourceProvider(TestBackend::microphone);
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
			// the friends of the microblog accounts that sign in, unless the run names others
			System.setProperty("kalaok.sina.friends", System.getProperty("kalaok.sina.friends", "林小雨:f,王大山:m,陈晓东:m,"
					+ "李思思:f,张海峰:m,赵雅琪:f,刘星辰:m,周婷婷:f,吴天明:m,孙悦:f,郑凯:m,黄小燕:f"));
			System.setProperty("kalaok.tencent.friends", System.getProperty("kalaok.tencent.friends", "林小雨:f,王大山:m,李思思:f"));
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
	 * left from an earlier run, unless a chat server already listens. One started from another
	 * checkout without this one's module (it announces no receipts) is left to its run's end first.
	 */
	private static void startChat() throws Exception {
		for (int i = 0; i < 6000 && listening() && !announcesReceipts(); i++) {
			if (i == 0) {
				System.err.println("waiting for the chat server of another checkout to end");
			}
			Thread.sleep(100);
		}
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

	/** Waits until each running recording has heard up to the clock, as a phone's microphone has. */
	public static void hearUpToNow() throws Exception {
		for (Map.Entry<AudioRecord, long[]> m : new ArrayList<Map.Entry<AudioRecord, long[]>>(MICROPHONES.entrySet())) {
			long due = (SystemClock.uptimeMillis() - m.getValue()[0]) * m.getKey().getSampleRate() / 1000;
			while (m.getKey().getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && m.getValue()[0] >= 0
					&& m.getValue()[1] + m.getValue()[2] < due) {
				Thread.sleep(2);
			}
		}
	}

	/**
	 * A microphone hearing a 330 Hz tone: a read waits until the (Robolectric) clock has gone on
	 * far enough for its samples, as a phone's does, and ends when the recording stops.
	 */
	private static ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
		// start time, samples delivered, samples a read asks for
		long[] state = MICROPHONES.computeIfAbsent(record, r -> new long[] {-1, 0, 0});
		return new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				if (state[0] < 0) {
					state[0] = SystemClock.uptimeMillis();
				}
				int rate = record.getSampleRate(), samples = size / 2;
				state[2] = samples;
				while ((SystemClock.uptimeMillis() - state[0]) * rate / 1000 < state[1] + samples) {
					if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
						return AudioRecord.ERROR_INVALID_OPERATION;
					}
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						return AudioRecord.ERROR_INVALID_OPERATION;
					}
				}
				for (int i = 0; i < samples; i++, state[1]++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 330 * state[1] / rate));
					data[offset + 2 * i] = (byte) v;
					data[offset + 2 * i + 1] = (byte) (v >> 8);
				}
				return samples * 2;
			}
		};
	}

	/** A played file or URL: its length from its MPEG audio frames, as a phone's decoder reads it. */
	private static MediaInfo mediaInfo(DataSource source) {
		String name = ReflectionHelpers.getField(source, "dataSource");
		byte[] b;
		try (InputStream in = name.startsWith("http") ? new URL(name).openStream() : new FileInputStream(name)) {
			b = in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
		int[] kbps1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
		int[] kbps2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
		int i = b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3'
				? 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | b[9] & 0x7f) : 0;
		long micros = 0;
		while (i + 4 <= b.length) {
			int version = b[i + 1] >> 3 & 3, bitrate = b[i + 2] >> 4 & 15, rate = b[i + 2] >> 2 & 3;
			if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe6) != 0xe2 || version == 1 || bitrate == 0
					|| bitrate == 15 || rate == 3) {
				i++; // no Layer III frame header here
				continue;
			}
			int hz = new int[] {44100, 48000, 32000}[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int samples = version == 3 ? 1152 : 576;
			micros += samples * 1000000L / hz;
			i += samples / 8 * (version == 3 ? kbps1 : kbps2)[bitrate] * 1000 / hz + (b[i + 2] >> 1 & 1);
		}
		return micros == 0 ? null : new MediaInfo((int) (micros / 1000), 0);
	}

	/**
	 * Runs the main looper until done says so, as the app's callbacks arrive through it; its clock
	 * moves on with the real one, so delayed messages come due too.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Whether the listening chat server announces the receipts of stubs/chat/mod_kalaok_chat.lua in its stream features. */
	private static boolean announcesReceipts() {
		try (Socket s = new Socket("127.0.0.1", CHAT_PORT)) {
			s.setSoTimeout(3000);
			s.getOutputStream().write(("<?xml version='1.0'?><stream:stream to='vendor.example' xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>").getBytes(StandardCharsets.UTF_8));
			StringBuilder features = new StringBuilder();
			byte[] b = new byte[4096];
			for (int n; features.indexOf("</stream:features>") < 0 && (n = s.getInputStream().read(b)) > 0;) {
				features.append(new String(b, 0, n, StandardCharsets.UTF_8));
			}
			return features.indexOf("urn:x-kalaok:chat") >= 0;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Another user's phone beside the app, as a plain XMPP client: the user logs in at the backend
	 * replacement (which opens the chat account), then on the chat server, online.
	 */
	public static XMPPConnection chatClient(String name, String password) throws Exception {
		StringBuilder md5 = new StringBuilder(); // the password as the app sends it
		for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02x", b));
		}
		JSONObject user = start().getBackend().command("user/login_on", new JSONObject().put("login_type", "user_name")
				.put("user_name", name).put("user_pwd", md5.toString()), "").getJSONObject("user_info");
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", CHAT_PORT, "vendor.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection chat = new XMPPConnection(config);
		chat.connect();
		chat.login(user.getString("user_id"), user.getString("user_pwd"), "phone");
		return chat;
	}
}
