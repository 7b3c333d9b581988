/*
 * Drives the forgot-password dialog on the sign-in screen. submit() clicks the link, checks the
 * dialog's title, types into the dialog's only view, presses Ok and drains the main looper, so the
 * screen has handled Ok before any assertion runs. A valid address must end up in the server's
 * list of reset e-mails. An invalid one must bring up a new dialog that still holds the typed
 * text, and no reset call may be made.
 */
package com.dralalia.scb.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.R;
import com.dralalia.scb.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForgotPasswordTest extends AppTestBase {
	/** Opens the dialog from the sign-in screen, enters the address and presses Ok. */
	private AlertDialog submit(Activity signin, String email) {
		signin.findViewById(R.id.signinForgotPassword).performClick();
		// The dialog is fetched as the latest one Robolectric recorded, so the click above has to
		// open it before this line runs.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Forgot Password", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the screen handles Ok on its looper
		return dialog;
	}

	@Test
	public void validEmailReachesResetPasswordEmail() throws Exception {
		Activity signin = launch();
		submit(signin, "sam@example.com");
		assertTrue(Host.waitFor(() -> !server.state().resetEmails.isEmpty(), 10000));
		assertEquals(Arrays.asList("sam@example.com"), server.state().resetEmails);
	}

	@Test
	public void invalidEmailOpensTheDialogAgainWithTheText() throws Exception {
		Activity signin = launch();
		// The value has no dot after the at sign, and the screen rejects it.
		AlertDialog first = submit(signin, "sam@example");
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// submit() returns the first dialog, so the latest dialog after idling must be a different
		// instance that is showing and that is pre-filled with the rejected text.
		assertNotSame(first, again);
		assertTrue(again.isShowing());
		assertEquals("sam@example", ((EditText) shadowOf(again).getView()).getText().toString());
		// settle() runs pending work first, so a reset request, had one been queued, would already
		// be counted.
		settle();
		assertEquals(0, calls("/Users/SendResetPasswordEmail"));
	}
}
