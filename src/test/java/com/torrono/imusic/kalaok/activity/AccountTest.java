/*
 * Exercises account flows end to end against the test backend through the app's own screens. Each
 * test starts the main window with AppDriver and walks the screens the app opens. It reads verify
 * codes and bindings straight from the backend so it can check what the server stored. The helpers
 * share a fixed order: registration ends on the profile screen, from which logOut returns a fresh
 * main window logged out. The teardown clears the sign-in property so one test's account does not
 * leak into the next.
 */
package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonTools;

import backend.Backend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts: a phone registers with its verify code and logs in again by it; a third-party account
 * registers through its sign-in and logs in again with it; a phone is bound to a user's account
 * from the account screen, one bound to somebody else is refused, and the binding is undone.
 */
public class AccountTest extends AppTest {
	@After
	@Override
	public void leave() throws Exception {
		// The shared teardown runs first, then the property set by the third-party test is
		// removed, whether or not that test ran.
		super.leave();
		System.clearProperty("kalaok.tencent.openid");
	}

	private static Backend backend() throws Exception {
		// Every helper reaches the server through this call rather than holding a backend of its
		// own.
		return TestBackend.start().getBackend();
	}

	/** The bindings the server holds for the user: account type to id. */
	private static JSONObject binds(String userId) throws Exception {
		// Asks the server directly, bypassing the app, so the assertions check what was stored
		// rather than what the screens show.
		JSONArray list = backend().command("user/query_bound_list", new JSONObject().put("user_id", userId), null)
				.getJSONArray("bound_list");
		JSONObject binds = new JSONObject();
		for (int i = 0; i < list.length(); i++) {
			// A partner listed twice keeps its last uid, since JSONObject.put replaces an existing
			// key.
			binds.put(list.getJSONObject(i).getString("partner"), list.getJSONObject(i).getString("uid"));
		}
		return binds;
	}

	/** On the phone screen: the number, its verify code as the SMS brings it, then the button. */
	private static void verify(Activity screen, String phone) throws Exception {
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		screen.findViewById(R.id.tv_get).performClick();
		// The code reaches the backend only after the app's request does, so the test waits
		// instead of reading it at once.
		TestBackend.waitFor(() -> backend().verifyCode(phone) != null);
		((EditText) screen.findViewById(R.id.et_check)).setText(backend().verifyCode(phone));
		screen.findViewById(R.id.tv_login).performClick();
	}

	private static void waitForToast(String text) throws Exception {
		TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** From a registration's profile screen back to the main window, then out through the More page. */
	private static MainActivity logOut(Activity edit) throws Exception {
		assertEquals(SpaceEditInfoActivity.class, edit.getClass());
		edit.findViewById(R.id.iv_space_account_back).performClick();
		// Leaving the profile screen finishes it; closeFinished drops it and resumes the main
		// window beneath, which the cast expects.
		MainActivity main = (MainActivity) AppDriver.closeFinished();
		AppDriver.tapRow(main.getWindow().getDecorView(), main.getString(R.string.menu_10));
		// The More page fills its views asynchronously, so the logout button may not exist right
		// after the tap.
		TestBackend.waitFor(() -> main.findViewById(R.id.tv_logout) != null);
		main.findViewById(R.id.tv_logout).performClick();
		MainActivity again = (MainActivity) AppDriver.next();
		// Logging out starts a new main window, and the check runs on that window's model.
		assertFalse(Home.getInstance(again).getHomeModel().isLogin());
		return again;
	}

	@Test
	public void aPhoneRegistersWithItsVerifyCodeAfterAWrongOneAndLogsInAgain() throws Exception {
		String phone = "13900150001";
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		main.findViewById(R.id.n_menu_user_icon).performClick();
		Activity types = AppDriver.next();
		types.findViewById(R.id.tv_options_right).performClick(); // 注册
		types.findViewById(R.id.iv_login_type_phone).performClick();
		Activity register = AppDriver.next();
		assertEquals(LoginPhoneActivity.class, register.getClass());

		((EditText) register.findViewById(R.id.et_phone)).setText(phone);
		register.findViewById(R.id.tv_get).performClick();
		TestBackend.waitFor(() -> backend().verifyCode(phone) != null);
		String code = backend().verifyCode(phone);
		((EditText) register.findViewById(R.id.et_check)).setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		register.findViewById(R.id.tv_login).performClick();
		// After the refusal the same screen stays open, so the correct code is typed into it.
		waitForToast("亲，想啥呢，验证码输错咯~~");
		((EditText) register.findViewById(R.id.et_check)).setText(code);
		register.findViewById(R.id.tv_login).performClick();
		Activity edit = AppDriver.next();
		String userId = Home.getInstance(edit).getHomeModel().getUserId();
		// The server must have recorded the phone as the new user's binding, not just the app's
		// local state.
		assertEquals(phone, binds(userId).getString("phone_number"));

		// my downloads ask to log in first, then open once
		MainActivity again = logOut(edit);
		AppDriver.tapRow(again.getWindow().getDecorView(), again.getString(R.string.menu_9));
		AppDriver.next().findViewById(R.id.iv_login_type_phone).performClick();
		// The login type screen opens the phone screen, and verify logs in from it.
		verify(AppDriver.next(), phone);
		Activity downloads = AppDriver.next();
		assertEquals(MainActivity.class, downloads.getClass());
		// Nothing further was queued, so the downloads page opened exactly once after the login.
		assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());
		assertTrue(Home.getInstance(downloads).getHomeModel().isLogin());
		// Logging in again must land on the same account that registration created.
		assertEquals(userId, Home.getInstance(downloads).getHomeModel().getUserId());
	}

	@Test
	public void aThirdPartyAccountRegistersThroughItsSignInAndLogsInAgain() throws Exception {
		String openId = "0123456789abcdef0123456789ab0151";
		System.setProperty("kalaok.tencent.openid", openId); // the account the sign-in screen grants
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		main.findViewById(R.id.n_menu_user_icon).performClick();
		Activity types = AppDriver.next();
		types.findViewById(R.id.tv_options_right).performClick(); // 注册
		types.findViewById(R.id.iv_login_type_tencent).performClick();
		// The sign-in screen has finished, and its result is handed back to the screen that opened
		// it for that result.
		AppDriver.returnResult(types, AppDriver.next());
		// Closes the finished screens so the screen the registration opens comes next.
		AppDriver.closeFinished();
		Activity edit = AppDriver.next();
		String userId = Home.getInstance(edit).getHomeModel().getUserId();
		assertEquals(openId, binds(userId).getString("qq_weibo"));
		// The app also keeps the granted id in its own preferences file.
		assertEquals(openId, CommonTools.readPreference("qq_weibo_uid", "", edit, "weibo_info.dat"));

		MainActivity again = logOut(edit);
		again.findViewById(R.id.n_menu_user_icon).performClick();
		Activity login = AppDriver.next();
		login.findViewById(R.id.iv_login_type_tencent).performClick();
		AppDriver.returnResult(login, AppDriver.next());
		AppDriver.closeFinished();
		// The login reply comes asynchronously, so the test waits before checking the user id.
		TestBackend.waitFor(() -> Home.getInstance(again).getHomeModel().isLogin());
		assertEquals(userId, Home.getInstance(again).getHomeModel().getUserId());
	}

	@Test
	public void aNameNobodyRegisteredIsRefusedAsAWrongPasswordIs() throws Exception {
		AppDriver.tryLogin(AppDriver.startMain(new ArrayList<String>()), "unregistered", "123456");
		waitForToast("亲，登录名或者密码不正确哦~");
	}

	@Test
	public void aPhoneIsBoundToTheAccountOneOfSomebodyElseIsRefusedAndTheBindingIsUndone() throws Exception {
		String mine = "13900150002", theirs = "13900150003";
		// somebody else registered with that phone on another device
		JSONObject other = backend().command("user/register_weibo", new JSONObject().put("account_type", "phone_number")
				.put("uu_id", theirs).put("term_type", "android_mobile").put("dev_id", "another-phone"), null);
		assertEquals(0, other.getInt("result"));
		MainActivity main = AppDriver.startMain(new ArrayList<String>());
		AppDriver.login(main, "shanliren", "123456");
		Activity space = AppDriver.open(new Intent(AppDriver.app(), SpaceHomeActivity.class));
		space.findViewById(R.id.iv_space_account).performClick();
		Activity account = AppDriver.next();
		account.findViewById(R.id.layout_space_account_telephone).performClick();
		Activity bind = AppDriver.next();
		assertEquals(LoginPhoneActivity.class, bind.getClass());

		// The other person's number is tried first; it is refused, the binding screen stays open,
		// and the user's own number then goes through.
		verify(bind, theirs);
		waitForToast("该号码已经被绑定");
		verify(bind, mine);
		Activity bound = AppDriver.next();
		TextView telephone = bound.findViewById(R.id.tv_account_telephone);
		TestBackend.waitFor(() -> mine.equals(telephone.getText().toString()));
		assertEquals(mine, binds("10002").getString("phone_number"));
		// The refusal left the other account's binding untouched.
		assertEquals(theirs, binds(other.getString("user_id")).getString("phone_number"));

		bound.findViewById(R.id.layout_space_account_telephone).performClick();
		// Unbinding asks for confirmation in a dialog, and the latest one shown is the one
		// confirmed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_sure).performClick();
		waitForToast("解绑电话号码成功");
		assertEquals(bound.getString(R.string.n_not_bounding), telephone.getText().toString());
		// The server no longer holds a phone binding for the account.
		assertFalse(binds("10002").has("phone_number"));
	}
}
