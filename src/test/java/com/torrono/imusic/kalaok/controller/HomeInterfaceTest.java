/*
 * Drives the app's HomeInterface against a backend started before each test and checks the parsed
 * replies. Visitor registration feeds its returned id, name and password into a logon, and then a
 * wrong password is tried. Uploads write random bytes to a cache file, send it through upLoadFile
 * and fetch it back from the backend's files/ path. Every request gets a fresh Reply and waits in
 * its await before the reply is parsed.
 */
package com.torrono.imusic.kalaok.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.RegisteVisitorPackageResponse;
import com.torrono.imusic.kalaok.comm.UploadFilePackage;
import com.torrono.imusic.kalaok.comm.UserNameLogonResponsePackage;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

/**
 * The app's own HomeInterface against the backend replacement: a visitor registers, logs in and is
 * refused with a wrong password; a work's file goes up in chunks and comes back byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeInterfaceTest {

	@Before
	public void startBackend() throws Exception {
		TestBackend.start();
	}

	/** Collects the one reply a request gets. */
	static class Reply implements OnHttpResponseListener, OnHttpPostListener {
		String content;
		Exception error;

		@Override
		public void onHttpRespondContent(int cmd, int code, String content, Header[] headers, Object obj) {
			this.content = content;
		}

		@Override
		public void onException(int cmd, Exception e, Object obj) {
			error = e;
		}

		@Override
		public void onHttpRespondContent(int cmd, int code, String content) {
			this.content = content;
		}

		@Override
		public void onException(int cmd, Exception e) {
			error = e;
		}

		/**
		 * Gives TestBackend.waitFor the condition that either callback has fired. An error then
		 * wins over any content and is rethrown, so a failed request fails the test with its own
		 * exception rather than passing a null to the parser.
		 */
		String await() throws Exception {
			TestBackend.waitFor(() -> content != null || error != null);
			if (error != null) {
				throw error;
			}
			return content;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final HomeInterface home = new HomeInterface(app);

	private UserNameLogonResponsePackage logon(String userId, String name, String pwd) throws Exception {
		Reply reply = new Reply();
		home.userNameLogon(app, "user_name", userId, name, pwd, "1.0", "广东", reply);
		UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
		JSONParser.parse(reply.await(), rsp);
		return rsp;
	}

	@Test
	public void visitorRegistersThenLogsIn() throws Exception {
		Reply reply = new Reply();
		home.registeVisitor(app, "android_mobile", "1000", "1.0", "dev-visitor", reply);
		RegisteVisitorPackageResponse visitor = new RegisteVisitorPackageResponse();
		assertEquals(JSONParser.ERR_SUCCESS, JSONParser.parse(reply.await(), visitor));

		UserNameLogonResponsePackage ok = logon(visitor.m_userID, visitor.m_userName, visitor.m_userPassword);
		assertEquals(0, ok.result);
		assertEquals(visitor.m_userID, ok.m_userInfo.m_user_id);
		assertEquals(1, ok.m_userInfo.m_isVisitor);

		assertEquals(2, logon(visitor.m_userID, visitor.m_userName, "wrong").result);
	}

	@Test
	public void workUploadedInChunksIsServedBackWhole() throws Exception {
		// a last chunk shorter than 204800 bytes, and an exact multiple closed by an empty chunk
		int[] sizes = { 204800 * 2 + 1234, 204800 * 2 };
		for (int i = 0; i < sizes.length; i++) {
			byte[] data = new byte[sizes[i]];
			// Seeding with the loop index makes each pass's content differ, yet repeat from run to
			// run.
			new Random(i).nextBytes(data);
			File file = new File(app.getCacheDir(), "work.mp4");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}

			Reply reply = new Reply();
			home.upLoadFile(app, "7", file.getPath(), "2026-12-16/7/" + i + ".mp4", reply, null);
			UploadFilePackage rsp = new UploadFilePackage();
			assertEquals(JSONParser.ERR_SUCCESS, JSONParser.parse(reply.await(), rsp));
			// mFileLength must count the whole stored file, not the last chunk sent, so it is
			// compared with data.length.
			assertEquals(data.length, rsp.mFileLength);

			try (InputStream in = new URL(TestBackend.start().getBaseUrl() + "/files/" + rsp.mFilePath).openStream()) {
				ByteArrayOutputStream got = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					got.write(buf, 0, n);
				}
				assertArrayEquals(data, got.toByteArray());
			}
		}
	}
}
