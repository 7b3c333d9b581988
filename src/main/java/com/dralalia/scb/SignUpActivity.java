/*
 * Sends the form as one Registration through a UserManager Register task, and waits for the answer
 * on a Messenger whose handler runs on the thread that built this activity. The button stays
 * disabled from the tap until that answer arrives. The handler picks the next step from msg.what,
 * and checks for an active user only on a 200.
 */
package com.dralalia.scb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.more.UploadAvatarActivity;
import com.dralalia.scb.user.Registration;
import com.dralalia.scb.user.UserManager;

import java.net.HttpURLConnection;

import roboguice.inject.InjectView;

/**
 * Opened from the sign-in screen: fills a Registration and runs UserManager.Request.Register. A new
 * account is signed in by Register; this screen then opens UploadAvatarActivity and returns
 * RESULT_CLOSE, which closes the sign-in screen.
 */
public class SignUpActivity extends RoboSherlockActivity
{
	/**
	 * Same value as RESULT_CLOSE in WelcomeActivity.
	 */
	private static final int RESULT_CLOSE = 29;
	@Inject UserManager userManager;
	@InjectView(R.id.signupFullName) EditText fullName;
	@InjectView(R.id.signupScreenName) EditText screenName;
	@InjectView(R.id.signupEmail) EditText emailAddress;
	@InjectView(R.id.signupPassword) EditText password;
	@InjectView(R.id.signupCity) EditText city;
	@InjectView(R.id.signupState) EditText state;
	@InjectView(R.id.signupCountry) EditText country;
	@InjectView(R.id.signupZipCode) EditText zipCode;
	@InjectView(R.id.signupReferredBy) EditText referredBy;
	@InjectView(R.id.signupShowHometown) CheckBox showHometown;
	@InjectView(R.id.signupSubscribe) CheckBox subscribe;
	@InjectView(R.id.signupMessage) TextView message;
	@InjectView(R.id.signupButton) Button signupButton;
	/**
	 * Created with the field, so IncomingHandler is tied to the looper of the thread constructing
	 * the activity, and its view updates run there.
	 */
	private Messenger messenger = new Messenger( new IncomingHandler() );

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		getSupportActionBar().setTitle("Sign Up");

		signupButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Disabled first so a second tap cannot start another Register while one is
				// pending; every answer re-enables it.
				signupButton.setEnabled( false );
				message.setText( "" );
				// Register is an inner class of Request, which is itself inner to UserManager, so
				// the task works on this injected userManager.
				UserManager.Request.Register task = userManager.new Request().new Register();
				task.addSubscriber( messenger );
				// Each text field goes through text(), so an empty or all-blank field is sent as
				// an empty string.
				task.execute( new Registration( text( fullName ), text( screenName ), text( emailAddress ), text( password ), text( city ),
						text( state ), text( country ), text( zipCode ), text( referredBy ), showHometown.isChecked(), subscribe.isChecked() ) );
			}
		});
	}

	/**
	 * Trims both ends, so " NY " becomes "NY".
	 */
	private static String text(EditText field)
	{
		return field.getText().toString().trim();
	}

	private class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			signupButton.setEnabled( true );
			// Register answers 200, the body's ErrorCode of a 400 (e-mail in use, screen name taken),
			// or another status with the reason phrase of a 400 as msg.obj.
			if( msg.what == HttpURLConnection.HTTP_OK && userManager.getActiveUser() != null )
			{
				startActivity( new Intent( SignUpActivity.this, UploadAvatarActivity.class ) );
				// Set before finish so the starting screen receives it; a 200 without an active
				// user falls through to the error branches below.
				setResult( RESULT_CLOSE );
				finish();
			}
			else if( msg.what == SCBHttpURLConnectionErrorCode.EMAIL_EXISTS )
				message.setText( "An account with this e-mail address already exists." );
			else if( msg.what == SCBHttpURLConnectionErrorCode.SCREENNAME_EXISTS )
				message.setText( "This screen name is taken. Please choose another." );
			else
				message.setText( "Sign up failed. Please check your details." + ( msg.obj != null ? " (" + msg.obj + ")" : "" ) );
		}
	}
}
