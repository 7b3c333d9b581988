package com.dralalia.scb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dralalia.scb.host.Host;
import com.dralalia.scb.request.SCBRequestService;
import com.dralalia.scb.request.TickManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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

	/** Opens the launcher Activity from the manifest and answers the screen it leads to. */
	protected Activity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		return Host.next(app);
	}

	protected Activity welcome;

	/** Signs in through the sign-in screen and answers the feed screen, which has bound and started the request service. */
	protected Activity signIn(String screenName, String password) throws Exception {
		requestService = Host.bindableService(app, SCBRequestService.class);
		final Activity signin = launch();
		((EditText) signin.findViewById(R.id.signinScreenName)).setText(screenName);
		((EditText) signin.findViewById(R.id.signinPassword)).setText(password);
		signin.findViewById(R.id.signinButton).performClick();
		if (!Host.waitFor(() -> signin.isFinishing(), 15000))
			throw new AssertionError("sign-in did not finish");
		Host.returnResult(signin, welcome);
		return Host.nextWithService(app, requestService);
	}
}
