/*
 * Tests the account settings form against the stub server. It covers loading steelfan's profile,
 * saving edits and reloading the result, refusing blank required fields, keeping the poll rate and
 * real-time switch in preferences, switching push through the push library, uploading a picked
 * avatar and disabling the account. Each test opens the form through MoreTestBase, which signs
 * steelfan in first, and most wait for the bound request service before acting. Saves are driven
 * by the menu_save item, and results are checked on the form and in server.state() or the stored
 * preferences. Native graphics mode lets the uploaded and reloaded avatar bitmaps hold real pixels
 * that isRed can sample.
 */
package com.dralalia.scb.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralalia.scb.R;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.request.SCBRequestService;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.State;

/** Account settings, change avatar, disable account. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingsTest extends MoreTestBase {
	/**
	 * Opens the form and waits up to 5 s for its request service to be bound, failing the test if
	 * it never is.
	 */
	private AccountSettingsActivity settings() throws Exception {
		AccountSettingsActivity a = open(AccountSettingsActivity.class);
		assertTrue(Host.waitFor(() -> a.requestService != null, 5000));
		return a;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void save(AccountSettingsActivity a) {
		select(a, R.id.menu_save);
	}

	@Test
	public void formShowsUserAndSaveSendsEditsThenShowsReloadedProfile() throws Exception {
		AccountSettingsActivity a = settings();
		// steelfan's profile as the form fills it in.
		assertEquals("Sam Steel steelfan sam@example.com Pittsburgh PA 15212", text(a, R.id.accountFullName) + " " + text(a, R.id.accountScreenName)
				+ " " + text(a, R.id.accountEmailAddress) + " " + text(a, R.id.accountCity) + " " + text(a, R.id.accountState) + " " + text(a, R.id.accountZipCode));
		assertTrue(((ToggleButton) a.findViewById(R.id.accountShowEmail)).isChecked());
		((EditText) a.findViewById(R.id.accountCity)).setText("  Erie ");
		((EditText) a.findViewById(R.id.accountFullName)).setText("Samuel Steel");
		((ToggleButton) a.findViewById(R.id.accountShowEmail)).setChecked(false);
		save(a);
		// The city was typed as "  Erie " and must come back trimmed once the saved profile is
		// loaded back into the form.
		assertTrue(Host.waitFor(() -> text(a, R.id.accountCity).equals("Erie"), 10000));
		State.User u = server.state().user("u1");
		// The server stored the trimmed city, the new name and the show-email switch turned off.
		assertEquals("Erie Samuel Steel false", u.city + " " + u.fullName + " " + u.displayEmail);
		assertEquals("Samuel Steel", text(a, R.id.accountFullName));
		assertFalse(((ToggleButton) a.findViewById(R.id.accountShowEmail)).isChecked());
	}

	@Test
	public void saveWithABlankRequiredFieldSendsNothing() throws Exception {
		AccountSettingsActivity a = settings();
		// Each required field in turn is set to spaces, saved and restored, so every save has
		// exactly one blank field, and whitespace must count as blank.
		for (int id : new int[] { R.id.accountFullName, R.id.accountScreenName, R.id.accountEmailAddress, R.id.accountPassword }) {
			EditText field = (EditText) a.findViewById(id);
			String was = field.getText().toString();
			field.setText("  ");
			save(a);
			field.setText(was);
		}
		settle();
		// After settle, no profile update may have reached the server, and the city is unchanged.
		assertEquals(0, calls("/Users/UpdateProfile"));
		assertEquals("Pittsburgh", server.state().user("u1").city);
	}

	@Test
	public void rateAndRealTimeAreKeptAndPollingRestartsAtTheNewRate() throws Exception {
		AccountSettingsActivity a = settings();
		SeekBar bar = (SeekBar) a.findViewById(R.id.account_requestrateseekbar);
		// The stored rate 0 shows as In Stadium; progress 2 shows RealTime at once, before saving.
		assertEquals("In Stadium", text(a, R.id.account_requestrate));
		bar.setProgress(2);
		assertEquals("RealTime", text(a, R.id.account_requestrate));
		((ToggleButton) a.findViewById(R.id.accountRealTimeUpdate)).setChecked(true);
		// Poll count before saving, the base for the wait below.
		int polls = calls("/api/appdata/v3");
		save(a);
		assertEquals(2, preferences().getIntPreference("RateOfRequest"));
		assertTrue(preferences().getBooleanPreference("RealTimeUpdates", false));
		// rate 0 polled every 30 s; the restarted poll runs at once and then every 3 s
		waitFor(() -> calls("/api/appdata/v3") >= polls + 2);
		// A freshly opened form reads both values back from the preferences.
		AccountSettingsActivity again = open(AccountSettingsActivity.class);
		assertEquals(2, ((SeekBar) again.findViewById(R.id.account_requestrateseekbar)).getProgress());
		assertTrue(((ToggleButton) again.findViewById(R.id.accountRealTimeUpdate)).isChecked());
	}

	@Test
	public void storedRateOutsideZeroToTwoFallsBackToLimited() throws Exception {
		// 5 lies above and -1 below the valid range; both show progress 1, Limited.
		for (int stored : new int[] { 5, -1 }) {
			preferences().writeIntPreference("RateOfRequest", stored);
			AccountSettingsActivity a = open(AccountSettingsActivity.class);
			assertEquals(1, ((SeekBar) a.findViewById(R.id.account_requestrateseekbar)).getProgress());
			assertEquals("Limited", text(a, R.id.account_requestrate));
		}
	}

	@Test
	public void pushSwitchTurnsPushOnAndOffKeepingItsId() throws Exception {
		// Push starts disabled so the switch starts off; its id is kept to check it survives both
		// switches.
		PushManager.disablePush();
		SharedPreferences push = app.getSharedPreferences("com.urbanairship.push", 0);
		String id = PushManager.shared().getPreferences().getPushId();
		AccountSettingsActivity a = settings();
		ToggleButton toggle = (ToggleButton) a.findViewById(R.id.accountUsePushNotification);
		assertFalse(toggle.isChecked());
		toggle.setChecked(true);
		save(a);
		// Saving with push on enables it in the push library's own preferences and stores the same
		// id as the app's registration id.
		assertTrue(push.getBoolean("enabled", false));
		assertEquals(id, preferences().SCBGCMRegistrationId());
		// The save also sends one profile update, and the reloaded form keeps the switch on.
		assertTrue(Host.waitFor(() -> calls("/Users/UpdateProfile") == 1 && toggle.isChecked(), 10000));
		toggle.setChecked(false);
		save(a);
		// Turning it off disables push in both places while the push library keeps its id.
		assertFalse(push.getBoolean("enabled", true));
		assertFalse(preferences().isGCMEnabled());
		assertEquals(id, PushManager.shared().getPreferences().getPushId());
	}

	@Test
	public void changeAvatarUploadsThePickedImageAndShowsIt() throws Exception {
		AccountSettingsActivity a = settings();
		// Tapping the avatar starts the picker, which is answered with a red PNG.
		a.findViewById(R.id.account_avatar).performClick();
		pickFromGallery(a, png("red.png", Color.RED));
		// Wait until the upload reaches the server, then decode the stored bytes and check their
		// colour.
		assertTrue(Host.waitFor(() -> server.state().user("u1").avatar != null, 10000));
		byte[] stored = server.state().user("u1").avatar;
		assertTrue(isRed(BitmapFactory.decodeByteArray(stored, 0, stored.length)));
		// the form reloads the avatar from its URL, which now serves the upload
		assertTrue(Host.waitFor(() -> !a.progressDialog.isShowing() && a.accountAvatar.getDrawable() instanceof BitmapDrawable, 10000));
		// The avatar shown must be the red upload.
		assertTrue(isRed(((BitmapDrawable) a.accountAvatar.getDrawable()).getBitmap()));
	}

	/**
	 * Samples the centre pixel only; red above 200 with green and blue below 60 counts, so pure
	 * red (255, 0, 0) passes and white (255, 255, 255) fails.
	 */
	private static boolean isRed(Bitmap b) {
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	@Test
	public void disableAccountAsksSendsNoticeAndLogsOut() throws Exception {
		AccountSettingsActivity a = settings();
		// menu_disable asks first; the positive button confirms.
		select(a, R.id.menu_disable);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to disable your account?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm box is replaced by the notice once the server has disabled the account.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm, 10000));
		assertTrue(server.state().user("u1").disabled);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("An email is being sent"));
		// Dismissing the notice logs out: no active user, both the form and the feed finishing,
		// and RESULT_OK set on the form.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> userManager().getActiveUser() == null, 5000));
		assertTrue(a.isFinishing() && feed.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** Back from the image picker (the screen stops and starts again): unsaved edits and the rate stay. */
	@Test
	public void startingAgainKeepsUnsavedEdits() throws Exception {
		signIn("steelfan", "steel123");
		// Built with a controller so the screen can be stopped and started again without
		// finishing.
		ActivityController<AccountSettingsActivity> screen = Robolectric.buildActivity(AccountSettingsActivity.class).setup();
		AccountSettingsActivity a = screen.get();
		((EditText) a.findViewById(R.id.accountCity)).setText("Erie");
		((SeekBar) a.findViewById(R.id.account_requestrateseekbar)).setProgress(2);
		// The full pause, stop, restart, start, resume cycle; the typed city and the seek bar keep
		// their values, and the rate label still matches progress 2.
		screen.pause().stop().restart().start().resume();
		assertEquals("Erie", text(a, R.id.accountCity));
		assertEquals(2, ((SeekBar) a.findViewById(R.id.account_requestrateseekbar)).getProgress());
		assertEquals("RealTime", text(a, R.id.account_requestrate));
	}

	/** Save while the request service is disconnected: the profile is saved all the same. */
	@Test
	public void saveWhileTheRequestServiceIsDisconnected() throws Exception {
		AccountSettingsActivity a = settings();
		// The form's own ServiceConnection is the one whose enclosing class is
		// AccountSettingsActivity; telling it the service went away clears requestService.
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections())
			if (c.getClass().getEnclosingClass() == AccountSettingsActivity.class)
				c.onServiceDisconnected(new ComponentName(app, SCBRequestService.class));
		assertNull(a.requestService);
		((EditText) a.findViewById(R.id.accountCity)).setText("Erie");
		// Save must still reach the server with no bound service.
		save(a);
		assertTrue(Host.waitFor(() -> "Erie".equals(server.state().user("u1").city), 10000));
	}
}
