/*
 * Runs the app once under Robolectric against a StubServer and reports the first screen it
 * reaches. The request service is created and registered for binding before the launcher Activity
 * starts, so the screen the launcher opens can bind to it; the interview service is created and
 * started by hand. When the launcher leads to the sign-in screen and the signin property holds a
 * colon, the form is filled in and submitted, and the result goes back to the launcher. The
 * screen's visible texts are printed and the screen is drawn to a PNG.
 */
package com.dralalia.scb.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dralalia.scb.R;
import com.dralalia.scb.SignInActivity;
import com.dralalia.scb.interview.InterviewService;
import com.dralalia.scb.request.SCBRequestService;

import java.io.File;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * The start: brings up the stand-in server with a seed file (-Dseed, default stubs/seed.json),
 * launches the app's launcher Activity as Android would, optionally signs in (-Dsignin=NAME:PASSWORD),
 * prints the texts the screen shows and writes it to target/screen.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Paths.get(System.getProperty("seed", "stubs/seed.json")));
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Not started here: nextWithService starts it only after the next screen's bind has
			// connected.
			ServiceController<SCBRequestService> requests = Host.bindableService(app, SCBRequestService.class);
			// SCBContainer.onCreate started the interview poll; Android would create it
			Robolectric.buildService(InterviewService.class).create().startCommand(0, 1);
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity launcher = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// Null when the launcher started no Activity; the launcher itself is then reported.
			Activity screen = Host.next(app);
			String signin = System.getProperty("signin", "");
			// Split at the first colon, so "ann:pw:x" gives the name "ann" and the password
			// "pw:x".
			if (screen instanceof SignInActivity && signin.contains(":")) {
				((EditText) screen.findViewById(R.id.signinScreenName)).setText(signin.substring(0, signin.indexOf(':')));
				((EditText) screen.findViewById(R.id.signinPassword)).setText(signin.substring(signin.indexOf(':') + 1));
				screen.findViewById(R.id.signinButton).performClick();
				final Activity signinScreen = screen;
				Host.waitFor(() -> signinScreen.isFinishing(), 15000);
				// If sign-in has not finished after 15 s, the sign-in screen itself is reported.
				if (signinScreen.isFinishing()) {
					Host.returnResult(signinScreen, launcher);
					screen = Host.nextWithService(app, requests);
					// Runs the main looper for 3 s so the new screen can take in its first
					// responses before it is read.
					Host.waitFor(() -> false, 3000);
				}
			}
			if (screen == null)
				screen = launcher;
			System.out.println("== Screen: " + screen.getClass().getName());
			for (String text : Host.texts(screen.getWindow().getDecorView()))
				System.out.println(text);
			File png = new File(System.getProperty("screen", "target/screen.png"));
			Host.savePng(screen, png);
			System.out.println("== Saved " + png);
		} finally {
			// Stops the server even when a step above throws.
			server.stop();
		}
	}
}
