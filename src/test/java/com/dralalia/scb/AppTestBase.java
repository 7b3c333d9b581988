package com.dralalia.scb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dralalia.scb.host.Host;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.request.SCBRequestService;
import com.dralalia.scb.request.TickManager;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.widgets.ActionFooterBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import roboguice.RoboGuice;
import stubs.server.StubServer;

/** Each test gets a fresh stand-in server from the sample seed and the app as Android would start it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Application app;
	protected ServiceController<SCBRequestService> requestService;

	@Before
	public void startServer() throws Exception {
		// TickManager keeps its ticks in static maps: a new app process starts without them
		for (String name : new String[] { "tickCollection", "pendingTicks" }) {
			Field ticks = TickManager.class.getDeclaredField(name);
			ticks.setAccessible(true);
			((Map<?, ?>) ticks.get(null)).clear();
		}
		server = StubServer.start(Paths.get("stubs/seed.json"));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		if (requestService != null)
			requestService.destroy();
		server.stop();
	}

	/** Waits (running the main looper) until the condition holds; fails after 15 s. */
	protected static void waitFor(BooleanSupplier condition) {
		if (!Host.waitFor(condition, 15000))
			throw new AssertionError("timed out");
	}

	/** Runs the main looper for a second: long enough for a request the app must not send to reach the stand-in. */
	protected static void settle() {
		Host.waitFor(() -> false, 1000);
	}

	/** Opens the launcher Activity from the manifest and answers the screen it leads to. */
	protected Activity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		return Host.next(app);
	}

	protected Activity welcome;
	/** The feed screen signIn opened. */
	protected Activity feed;

	/** Signs in through the sign-in screen and answers the feed screen, which has bound and started the request service. */
	protected Activity signIn(String screenName, String password) throws Exception {
		requestService = Host.bindableService(app, SCBRequestService.class);
		final Activity signin = launch();
		((EditText) signin.findViewById(R.id.signinScreenName)).setText(screenName);
		((EditText) signin.findViewById(R.id.signinPassword)).setText(password);
		signin.findViewById(R.id.signinButton).performClick();
		waitFor(() -> signin.isFinishing());
		Host.returnResult(signin, welcome);
		return feed = Host.nextWithService(app, requestService);
	}

	/** Signs in and waits until the feed lists the first poll's posts. */
	protected Activity openFeed(String screenName, String password) throws Exception {
		ListView list = signIn(screenName, password).findViewById(android.R.id.list);
		waitFor(() -> list.getCount() > 0);
		return feed;
	}

	/** Taps the feed's footer tab that shows the drawable and answers the screen it opens. */
	protected Activity tab(int drawable) {
		ViewGroup bar = feed.findViewById(R.id.footeractionbar);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (((ActionFooterBar.Action) bar.getChildAt(i).getTag()).getDrawable() == drawable)
				bar.getChildAt(i).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return Host.next(app);
	}

	/** The row of a list on screen that shows the text (a feed row shows a screen name as "name:"). */
	protected static View row(ViewGroup list, String text) {
		shadowOf(Looper.getMainLooper()).idle(); // the window lays the list out
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = Host.texts(list.getChildAt(i));
			if (texts.contains(text) || texts.contains(text + ":"))
				return list.getChildAt(i);
		}
		throw new AssertionError(text + " not in " + Host.texts(list));
	}

	/** The first view under root (root included) that passes the test, or null. */
	protected static View find(View root, Predicate<View> test) {
		if (test.test(root))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), test);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A PNG in the app's cache folder, as the gallery or another app hands one over. */
	protected Uri png(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Picks Gallery in the image source list the screen has opened and answers the gallery's chooser with the image. */
	protected void pickFromGallery(Activity screen, Uri image) {
		ListView sources = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
		sources.performItemClick(null, 0, 0); // Gallery
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
	}

	/** How many calls the stand-in server has had whose path ends with path. */
	protected int calls(String path) {
		synchronized (server.state()) {
			return (int) server.state().requests.stream().filter(r -> r.endsWith(path)).count();
		}
	}

	protected UserManager userManager() {
		return RoboGuice.getInjector(app).getInstance(UserManager.class);
	}

	protected SCBPreferenceManager preferences() {
		return RoboGuice.getInjector(app).getInstance(SCBPreferenceManager.class);
	}
}
