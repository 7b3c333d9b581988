package com.dralalia.scb;

import android.content.Intent;
import android.os.Bundle;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.user.UserManager;

import roboguice.util.RoboAsyncTask;

/**
 * The launcher. A signed-in user (or the last one kept in the preferences) goes to the feed,
 * anyone else to sign-in. It closes when the screen it opened returns, except after a sign-in,
 * which goes on to the feed.
 */
public class WelcomeActivity extends RoboSherlockActivity
{
	private static final int REQUEST_SIGNIN = 1;
	private static final int REQUEST_FEED = 2;
	// Result of SignInActivity after a successful sign-in.
	private static final int RESULT_CLOSE = 29;
	@Inject UserManager userManager;
	@Inject SCBPreferenceManager preferenceManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated instance is still waiting for the screen it opened.
		if( savedInstanceState != null )
			return;

		if( userManager.getActiveUser() != null )
			showFeed();
		else if( preferenceManager.LastActiveUserId().length() > 0 )
			new RestoreLastUser().execute();
		else
			showSignin();
	}

	private void showFeed()
	{
		startActivityForResult( new Intent( this, Feed_MainActivity.class ), REQUEST_FEED );
	}

	private void showSignin()
	{
		startActivityForResult( new Intent( this, SignInActivity.class ), REQUEST_SIGNIN );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( requestCode == REQUEST_SIGNIN && resultCode == RESULT_CLOSE && userManager.getActiveUser() != null )
			showFeed();
		else
			finish();
	}

	/**
	 * Signs the last user back in by loading the profile, as a sign-in does; on failure the
	 * sign-in screen opens.
	 */
	private class RestoreLastUser extends RoboAsyncTask<Void>
	{
		RestoreLastUser() { super( WelcomeActivity.this ); }

		@Override
		public Void call() throws Exception
		{
			userManager.SetActiveUserAndLoadProfile( preferenceManager.LastActiveUserId(), preferenceManager.LastActiveUserPassword() );
			if( userManager.getActiveUser() != null )
				userManager.getActiveUser().setWantsRealTimeUpdates( preferenceManager.getBooleanPreference( "RealTimeUpdates", false ) );
			return null;
		}

		@Override
		protected void onFinally()
		{
			if( userManager.getActiveUser() != null )
				showFeed();
			else
				showSignin();
		}
	}
}
