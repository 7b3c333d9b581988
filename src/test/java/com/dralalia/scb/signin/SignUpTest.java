/*
 * Covers account creation. signUp() launches sign-in, follows its sign-up link, fills every form
 * field from two parallel arrays, unchecks subscribe and submits. The main test follows the new
 * account through the avatar screen and its image picker to the feed. The other tests check three
 * things: a taken e-mail or screen name is reported and makes no account; Register's subscribers
 * get only code 0 when the profile load fails; and a gallery answer that reaches a freshly built
 * avatar screen is ignored.
 */
package com.dralalia.scb.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.Feed_MainActivity;
import com.dralalia.scb.R;
import com.dralalia.scb.SignUpActivity;
import com.dralalia.scb.WelcomeActivity;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.more.UploadAvatarActivity;
import com.dralalia.scb.request.SCBRequestService;
import com.dralalia.scb.user.Registration;
import com.dralalia.scb.user.UserManager;
import com.ralmenix.android.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.State;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest extends AppTestBase {
	/**
	 * Set by signUp(); later steps hand the sign-up result back to it.
	 */
	private Activity signin;

	/** From the sign-in screen's link: fills the sign-up form and sends it. */
	private Activity signUp(String screenName, String email) throws Exception {
		signin = launch();
		signin.findViewById(R.id.signinSignup).performClick();
		Activity signup = Host.next(app);
		assertTrue(signup instanceof SignUpActivity);
		// ids and values are paired by index, so both arrays must keep the same order and length;
		// the last value becomes the referred-by field.
		int[] ids = { R.id.signupFullName, R.id.signupScreenName, R.id.signupEmail, R.id.signupPassword, R.id.signupCity,
				R.id.signupState, R.id.signupCountry, R.id.signupZipCode, R.id.signupReferredBy };
		String[] values = { "Nia Fan", screenName, email, "nia12345", "Erie", "PA", "US", "16501", "steelfan" };
		for (int i = 0; i < ids.length; i++)
			((EditText) signup.findViewById(ids[i])).setText(values[i]);
		((CheckBox) signup.findViewById(R.id.signupSubscribe)).setChecked(false);
		signup.findViewById(R.id.signupButton).performClick();
		return signup;
	}

	@Test
	public void signUpThenUploadAvatarThenStartBuzzingOpensFeed() throws Exception {
		// Only this test starts the request service; the other tests in this class run without it.
		requestService = Host.startService(app, SCBRequestService.class);
		Activity signup = signUp("newfan", "nia@example.com");
		assertTrue(Host.waitFor(() -> signup.isFinishing(), 15000));
		State.User u = server.state().userByScreenName("newfan");
		// The eight stored fields are joined with | and compared as one string, so a failure shows
		// every value at once.
		assertEquals("nia@example.com|nia12345|Nia Fan|Erie|PA|US|16501|steelfan", String.join("|", u.email, u.password,
				u.fullName, u.city, u.state, u.country, u.zip, u.referredBy));
		assertTrue(u.showHometown);
		// newsletters is false because the subscribe box was unchecked; showHometown is true
		// without any field on the form setting it.
		assertFalse(u.newsletters);
		// Back through sign-in to the launcher: both close, the avatar screen stays
		Host.returnResult(signup, signin);
		assertTrue(signin.isFinishing());
		Host.returnResult(signin, welcome);
		assertTrue(welcome.isFinishing());
		Activity avatar = Host.next(app);
		assertTrue(avatar instanceof UploadAvatarActivity);

		// Pick a PNG from the gallery: the picker's dialog, then the gallery's answer
		avatar.findViewById(R.id.account_avatar).performClick();
		pickFromGallery(avatar, png("picked.png", Color.rgb(255, 194, 14)));
		assertTrue(Host.waitFor(() -> server.state().user(u.id).avatar != null, 15000));
		byte[] uploaded = server.state().user(u.id).avatar;
		// A PNG was picked, but the stored bytes must start with the JPEG marker, so what is
		// uploaded is the picker's re-encoded image, not the file itself.
		assertTrue((uploaded[0] & 0xff) == 0xff && (uploaded[1] & 0xff) == 0xd8); // the picker's JPEG

		avatar.findViewById(R.id.startBuzzing).performClick();
		// Start Buzzing finishes the avatar screen, and the next two screens started are welcome,
		// then the feed, in that order.
		assertTrue(avatar.isFinishing());
		Activity next = Host.next(app);
		assertTrue(next instanceof WelcomeActivity);
		assertTrue(Host.next(app) instanceof Feed_MainActivity);
	}

	@Test
	public void takenEmailOrScreenNameIsShownAndMakesNoAccount() throws Exception {
		// The upper-case address collides with an existing account, so the e-mail check ignores
		// case; the later SteelFan shows the same for screen names.
		Activity signup = signUp("newfan", "SAM@example.com");
		TextView message = (TextView) signup.findViewById(R.id.signupMessage);
		assertTrue(Host.waitFor(() -> message.getText().length() > 0, 15000));
		assertEquals("An account with this e-mail address already exists.", message.getText().toString());
		signup = signUp("SteelFan", "nia@example.com");
		TextView message2 = (TextView) signup.findViewById(R.id.signupMessage);
		assertTrue(Host.waitFor(() -> message2.getText().length() > 0, 15000));
		assertEquals("This screen name is taken. Please choose another.", message2.getText().toString());
		assertFalse(signup.isFinishing());
		assertNull(server.state().userByScreenName("newfan"));
		// The server still holds only its three seeded users.
		assertEquals(3, server.state().users.size());
	}

	/** The account is made but the stand-in fails every profile (500): Register's subscribers hear no 200. */
	@Test
	public void registerWhoseProfileLoadFailsReportsNoSuccess() throws Exception {
		server.state().user("u3").following = null;
		List<Integer> codes = new ArrayList<Integer>();
		// Register is an inner class of Request, which is itself inner to UserManager, so both
		// outer instances are built first.
		UserManager.Request.Register task = userManager().new Request().new Register();
		task.addSubscriber(new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) { codes.add(msg.what); }
		}));
		task.execute(new Registration("Nia Fan", "newfan", "nia@example.com", "nia12345", "Erie", "PA", "US", "16501", "", true, false));
		waitFor(() -> !codes.isEmpty());
		assertTrue(server.state().userByScreenName("newfan") != null);
		// A single 0 and no 200: the account exists on the server, yet the task reports failure
		// and sets no active user.
		assertEquals(List.of(0), codes);
		assertNull(userManager().getActiveUser());
	}

	/** The gallery answers an avatar screen made anew while it was open (no picker yet): nothing breaks. */
	@Test
	public void pickerAnswerToARecreatedAvatarScreenIsDropped() throws Exception {
		// Built directly, with no click on the avatar, so the screen has no picker when the result
		// arrives.
		UploadAvatarActivity avatar = Robolectric.buildActivity(UploadAvatarActivity.class).setup().get();
		// Calls onActivityResult by hand, with the picker's request code and a successful result,
		// as the gallery would.
		avatar.onActivityResult(ImagePicker.ACTIVITY_SELECT_IMAGE, Activity.RESULT_OK, new Intent().setData(png("late.png", Color.RED)));
		assertFalse(avatar.isFinishing());
	}
}
