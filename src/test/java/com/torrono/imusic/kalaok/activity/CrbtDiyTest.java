package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.CrbtDiayUnit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Ringtone DIY from the side menu: a logged-in user binds a phone when the entry asks, cuts a
 * 48-second ringtone out of one of her works, subscribes to ringback tones and DIY with the SMS
 * code, and uploads the cut.
 */
public class CrbtDiyTest extends AppTest {
	private static final String PHONE = "18912345678";

	@Test
	public void aCutOfAWorkIsUploadedAsTheBoundPhonesRingtone() throws Exception {
		Backend backend = TestBackend.start().getBackend();
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "xiaoyudian", "123456");

		// 彩铃DIY: no phone bound yet, so the entry offers to bind one
		AppDriver.tapRow(main.getWindow().getDecorView(), "彩铃DIY");
		AppDriver.dialog("温馨提示").findViewById(R.id.tv_sure).performClick();
		Activity page = AppDriver.bindPhone(PHONE);

		// back on the ringtone page, the user's recordings: 清晨的风 is cut
		View[] cut = new View[1];
		TestBackend.waitFor(() -> (cut[0] = AppDriver.find(page.getWindow().getDecorView(), v -> v.getId() == R.id.iv_right_1
				&& "清晨的风".equals(((CrbtDiayUnit) v.getTag()).getmSongname()))) != null);
		cut[0].performClick();
		Activity cutter = AppDriver.next();
		assertEquals(CrbtCutActivity.class, cutter.getClass());
		TextView end = cutter.findViewById(R.id.tv_end);
		TestBackend.waitFor(() -> "00:48s".equals(end.getText().toString())); // the song is downloaded and measured
		cutter.findViewById(R.id.iv_save).performClick();
		AppDriver.runStartedServices(); // the conversion

		// the phone takes neither ringback tones nor DIY yet: subscribed with the SMS code
		Dialog open = AppDriver.dialog("开通彩铃业务");
		open.findViewById(R.id.tv_get_verify).performClick();
		TestBackend.waitFor(() -> backend.subscribeCode(PHONE) != null);
		((EditText) open.findViewById(R.id.edt_verify)).setText(backend.subscribeCode(PHONE));
		open.findViewById(R.id.tv_sure).performClick();

		List<String> said = new ArrayList<String>();
		AppDriver.texts(AppDriver.dialog("彩铃帮助").getWindow().getDecorView(), said);
		assertTrue(said.contains("彩铃提交成功,审核结果将在24小时内以短信告知。"));
		List<JSONObject> uploads = backend.received("diy/diy_upload");
		assertEquals(1, uploads.size());
		JSONObject upload = uploads.get(0);
		assertEquals(PHONE, upload.getString("phone"));
		assertEquals("清晨的风", upload.getString("ring_name"));
		byte[] local = Files.readAllBytes(new File((String) ReflectionHelpers.getField(cutter, "mLastCrbtPath")).toPath());
		try (InputStream served = new URL(upload.getString("file")).openStream()) {
			assertArrayEquals(local, served.readAllBytes());
		}
		// a WAV of the first 48 seconds: data bytes over rate x channels x 2 bytes a sample
		ByteBuffer wav = ByteBuffer.wrap(local).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(48000, wav.getInt(40) * 1000L / (wav.getInt(24) * wav.getShort(22) * 2), 50);
	}
}
