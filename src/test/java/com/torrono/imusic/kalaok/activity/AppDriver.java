package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.comm.LightHttp;
import com.torrono.imusic.kalaok.comm.LightHttp2;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.tools.Home;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as its user does: from the launcher, through the screens it opens. */
final class AppDriver {
	/** The screens opened, the last in front: the system pauses and stops it when another opens over it. */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Activity launch() throws Exception {
		// the native graphics runtime looks up its java.nio classes on first use: on this thread,
		// before the app's image loaders use it on theirs
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		opened.clear();
		services.clear();
		return open(intent);
	}

	/** Starts the activity the intent names, as the system would. */
	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!opened.isEmpty() && !opened.get(opened.size() - 1).get().isFinishing()) {
			opened.get(opened.size() - 1).pause().stop();
		}
		opened.add(Robolectric.buildActivity(cls, intent).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** Opens the screen the app started last, once it has started one. */
	static Activity next() throws Exception {
		TestBackend.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return open(shadowOf(app()).getNextStartedActivity());
	}

	/** The user goes back: the front screen closes and the one under it comes to the front again. */
	static void back() {
		ActivityController<? extends Activity> front = opened.remove(opened.size() - 1);
		front.get().onBackPressed();
		front.pause().stop().destroy();
		if (opened.get(opened.size() - 1).get().isFinishing()) {
			closeFinished();
		} else {
			opened.get(opened.size() - 1).restart().resume();
		}
	}

	/** The screen the caller opened for a result has finished: its result comes back to the caller. */
	static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The user leaves the app: its screens close, the front one first, and its process ends with its services. */
	static void leave() throws Exception {
		settle(); // the replies on their way, which would otherwise reach the next test's app
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		services.clear();
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (i == opened.size() - 1) {
				opened.get(i).pause().stop();
			}
			opened.get(i).destroy();
		}
		opened.clear();
	}

	/** Starts the services the app asked for, as the system would: each once, later starts as commands to it. */
	static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
			ServiceController<? extends Service> running = null;
			for (ServiceController<? extends Service> service : services) {
				running = service.get().getClass().getName().equals(name) ? service : running;
			}
			if (running == null) { // a service runs once: a later start is another command to it
				services.add(Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1));
			} else {
				running.withIntent(intent).startCommand(0, 2);
			}
		}
	}

	/** From the launcher to the main window, with the home page listing the server's works. */
	static MainActivity startMain(List<String> shown) throws Exception {
		launch();
		TestBackend.waitFor(() -> {
			Intent next = shadowOf(app()).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
		MainActivity activity = (MainActivity) next();
		runStartedServices();
		View root = activity.getWindow().getDecorView();
		TestBackend.waitFor(() -> {
			shown.clear();
			texts(root, shown);
			return shown.contains("晴天的约定"); // a work the server holds (stubs/backend/catalogue.txt)
		});
		return activity;
	}

	/** Logs in from the main window's user icon, through the app's own login screens. */
	static void login(MainActivity main, String user, String password) throws Exception {
		Activity login = tryLogin(main, user, password);
		TestBackend.waitFor(() -> Home.getInstance(login).getHomeModel().isLogin());
	}

	/** Sends the name and password from the app's login screen, which it returns. */
	static Activity tryLogin(MainActivity main, String user, String password) throws Exception {
		main.findViewById(R.id.n_menu_user_icon).performClick();
		next().findViewById(R.id.iv_login_type_ack).performClick();
		Activity login = next();
		((EditText) login.findViewById(R.id.edit_account)).setText(user);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		return login;
	}

	/** The first shown view under root that matches, or null. */
	static View find(View root, Predicate<View> match) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (match.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until a row of a list under root shows the text, then taps the row. */
	static void tapRow(View root, String text) throws Exception {
		View[] row = new View[1];
		TestBackend.waitFor(() -> (row[0] = find(root, v -> v.getParent() instanceof AdapterView
				&& find(v, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString())) != null)) != null);
		AdapterView<?> list = (AdapterView<?>) row[0].getParent();
		int position = list.getPositionForView(row[0]);
		list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
	}

	/** Waits until the home page shows the work, then taps it (a row of that list holds several works). */
	static void tapWork(View root, String name) throws Exception {
		View[] work = new View[1];
		TestBackend.waitFor(() -> (work[0] = find(root, v -> v.getTag() instanceof MainBoardInfo
				&& find(v, t -> t instanceof TextView && name.equals(((TextView) t).getText().toString())) != null)) != null);
		work[0].performClick();
	}

	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Waits until the replies the app asked for have all come and been handled: no request of its HTTP clients is left. */
	static void settle() throws Exception {
		Callable<Boolean> none = () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == LightHttp.class
				|| t.getClass().getEnclosingClass() == LightHttp2.class);
		TestBackend.waitFor(() -> {
			boolean before = none.call();
			shadowOf(Looper.getMainLooper()).idle(); // the replies they posted, which may ask for more
			return before && none.call();
		});
	}

	/** The app's dialog with that title, once it shows. */
	static Dialog dialog(String title) throws Exception {
		Dialog[] shown = new Dialog[1];
		TestBackend.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView t = d.findViewById(R.id.tv_title);
				shown[0] = d.isShowing() && t != null && title.equals(t.getText().toString()) ? d : shown[0];
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	/**
	 * In the phone binding screen the app has opened, binds the phone with the code the server
	 * texts it; returns the screen the app goes on to.
	 */
	static Activity bindPhone(String phone) throws Exception {
		Activity bind = next();
		assertEquals(LoginPhoneActivity.class, bind.getClass());
		((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
		bind.findViewById(R.id.tv_get).performClick();
		TestBackend.waitFor(() -> TestBackend.start().getBackend().verifyCode(phone) != null);
		((EditText) bind.findViewById(R.id.et_check)).setText(TestBackend.start().getBackend().verifyCode(phone));
		bind.findViewById(R.id.tv_login).performClick();
		return next();
	}

	/**
	 * The screens in front that the app has finished close, and the one under them comes to the
	 * front again; returns that one.
	 */
	static Activity closeFinished() {
		int last = opened.size() - 1;
		if (opened.get(last).get().isFinishing()) {
			while (last > 0 && opened.get(last).get().isFinishing()) {
				opened.remove(last--).pause().stop().destroy();
			}
			opened.get(last).restart().resume();
		}
		return opened.get(last).get();
	}

	/** The screen shows for that long: the clock goes on and the window is drawn frame by frame, as a phone's display draws it. */
	static void show(Activity activity, int millis) {
		View root = activity.getWindow().getDecorView();
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(screen);
		}
	}
}
