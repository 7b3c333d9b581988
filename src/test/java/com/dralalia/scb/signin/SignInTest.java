/*
 * Exercises the sign-in screen. fill() launches it, types a screen name and password and presses
 * the button; each test then checks the screen, the UserManager and the saved preferences. Empty
 * fields and a wrong password keep the screen open with errors. The right password loads the
 * profile, saves the last user and opens the feed. Back logs out and closes both sign-in and the
 * welcome screen, and a profile load that fails after a good password leaves no active user.
 */
package com.dralalia.scb.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.Feed_MainActivity;
import com.dralalia.scb.R;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.user.UserManager;

import org.junit.Test;

public class SignInTest extends AppTestBase {
	private Activity fill(String screenName, String password) throws Exception {
		Activity signin = launch();
		((EditText) signin.findViewById(R.id.signinScreenName)).setText(screenName);
		((EditText) signin.findViewById(R.id.signinPassword)).setText(password);
		signin.findViewById(R.id.signinButton).performClick();
		return signin;
	}

	@Test
	public void rightPasswordLoadsProfileSavesLastUserAndOpensFeed() throws Exception {
		Activity feed = signIn("steelfan", "steel123");
		assertTrue(feed instanceof Feed_MainActivity);
		UserManager users = userManager();
		assertEquals("u1", users.getActiveUserId());
		assertEquals(1250, users.getActiveUser().getPoints());
		assertEquals("Sam Steel", users.getActiveUser().getFullName());
		SCBPreferenceManager prefs = preferences();
		assertEquals("u1", prefs.LastActiveUserId());
		assertEquals("steelfan", prefs.LastActiveUserScreenName());
		assertEquals("steel123", prefs.LastActiveUserPassword());
	}

	@Test
	public void emptyFieldsShowFieldErrorsAndSendNothing() throws Exception {
		// Both fields empty gives both errors. The second fill() launches a fresh screen with only
		// the password empty, and there the screen-name field carries no error.
		Activity signin = fill("", "");
		assertEquals("Screen Name Required", ((EditText) signin.findViewById(R.id.signinScreenName)).getError().toString());
		assertEquals("Password Required", ((EditText) signin.findViewById(R.id.signinPassword)).getError().toString());
		signin = fill("steelfan", "");
		assertNull(((EditText) signin.findViewById(R.id.signinScreenName)).getError());
		assertEquals("Password Required", ((EditText) signin.findViewById(R.id.signinPassword)).getError().toString());
		// Lets any queued work finish, so a sign-in request, had one been sent, would show up in
		// the count.
		settle();
		assertEquals(0, calls("/Users/Signin"));
		assertFalse(signin.isFinishing());
	}

	@Test
	public void wrongPasswordShows400MessageAndStays() throws Exception {
		Activity signin = fill("steelfan", "wrong");
		TextView message = (TextView) signin.findViewById(R.id.signinMessage);
		// The message is set only after the server answers, so the test polls for non-empty text
		// for up to 15 seconds.
		assertTrue(Host.waitFor(() -> message.getText().length() > 0, 15000));
		assertEquals(signin.getString(R.string.signin_Error400), message.getText().toString());
		// The form is visible again and the progress view is gone, so the screen is back in its
		// editable state.
		assertEquals(View.VISIBLE, signin.findViewById(R.id.signin_useredit).getVisibility());
		assertEquals(View.GONE, signin.findViewById(R.id.signin_progress_ref).getVisibility());
		assertFalse(signin.isFinishing());
		assertNull(userManager().getActiveUser());
		// With nothing stored, the saved last user id reads as the empty string, not null.
		assertEquals("", preferences().LastActiveUserId());
	}

	@Test
	public void backOnSignInLogsOutAndClosesTheApp() throws Exception {
		Activity signin = launch();
		UserManager users = userManager();
		// Seeds a signed-in user and saved credentials by hand, so Back has something to clear.
		users.SetActiveUserAndLoadProfile("u1", "steel123");
		SCBPreferenceManager prefs = preferences();
		prefs.UpdatePreference("LastActiveUserId", "u1");
		prefs.UpdatePreference("LastActiveUserPassword", "steel123");
		signin.onBackPressed();
		// the logout task clears the password last
		assertTrue(Host.waitFor(() -> prefs.LastActiveUserPassword().isEmpty(), 10000));
		assertNull(users.getActiveUser());
		assertEquals("", prefs.LastActiveUserId());
		assertTrue(signin.isFinishing());
		// Handing the sign-in screen's result back to the welcome screen is what makes the welcome
		// screen finish too.
		Host.returnResult(signin, welcome);
		assertTrue(welcome.isFinishing());
	}

	/** The right password, but the stand-in fails every profile (500): the sign-in screen stays, with no user. */
	@Test
	public void failedProfileLoadAfterRightPasswordKeepsSignInOpen() throws Exception {
		// Only the server's data changes; the sign-in request is untouched, so the password check
		// still passes.
		server.state().user("u3").following = null;
		Activity signin = fill("steelfan", "steel123");
		waitFor(() -> signin.findViewById(R.id.signin_useredit).getVisibility() == View.VISIBLE);
		// Exactly one profile request is made: the screen returns to the form without retrying.
		assertEquals(1, calls("/Users/Profile"));
		assertFalse(signin.isFinishing());
		assertNull(userManager().getActiveUser());
	}
}
