package com.dralalia.scb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dralalia.scb.host.Host;
import com.dralalia.scb.request.SCBRequestService;

import java.nio.file.Paths;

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
		server = StubServer.start(Paths.get("stubs/seed.json"));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		if (requestService != null)
			requestService.destroy();
		server.stop();
	}

	/** Opens the launcher Activity from the manifest and answers the screen it leads to. */
	protected Activity launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		return Host.next(app);
	}

	protected Activity welcome;

	/** Signs in through the sign-in screen, with the request service running, and answers the feed screen. */
	protected Activity signIn(String screenName, String password) throws Exception {
		requestService = Host.startService(app, SCBRequestService.class);
		final Activity signin = launch();
		((EditText) signin.findViewById(R.id.signinScreenName)).setText(screenName);
		((EditText) signin.findViewById(R.id.signinPassword)).setText(password);
		signin.findViewById(R.id.signinButton).performClick();
		if (!Host.waitFor(() -> signin.isFinishing(), 15000))
			throw new AssertionError("sign-in did not finish");
		Host.returnResult(signin, welcome);
		return Host.next(app);
	}
}
