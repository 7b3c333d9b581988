/*
 * With nobody signed in, launching the app must land on the sign-in screen, and that screen's view
 * tree must show the text "Sign In".
 */
package com.dralalia.scb;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralalia.scb.host.Host;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void launcherShowsSignInWhenNobodyIsSignedIn() throws Exception {
		Activity screen = launch();
		assertTrue(screen instanceof SignInActivity);
		assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Sign In"));
	}
}
