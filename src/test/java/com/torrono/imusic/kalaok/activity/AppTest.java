package com.torrono.imusic.kalaok.activity;

import com.torrono.imusic.kalaok.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test through the app: the backend replacement runs, and the user leaves the app after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startBackend() throws Exception {
		TestBackend.start();
	}

	@After
	public void leave() throws Exception {
		AppDriver.leave();
	}
}
