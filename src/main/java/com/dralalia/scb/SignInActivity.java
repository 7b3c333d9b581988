/*
 * Sign-in screen that checks that a screen name and password were entered, hides the form behind a
 * progress view and runs a UserManager Signin task. The task reports back by Message to this
 * activity's Messenger, and IncomingHandler turns the code into UI. HTTP 200 saves the active user
 * to preferences, tags crash reports and closes with RESULT_CLOSE; 400 shows an error; any other
 * code shows a support dialog. The forgot-password dialog posts its address to the same Messenger,
 * and the handler either starts a ResetPassword task or reopens the dialog. Sign-up also closes
 * this screen when it answers RESULT_CLOSE.
 */
package com.dralalia.scb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.pref.SCBPreferenceManager;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class SignInActivity extends RoboSherlockActivity
{
	private static final String EMAIL_EXPRESSION = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
	@Inject UserManager userManager;
	@Inject SCBPreferenceManager preferenceManager;
	@InjectView(R.id.signinForgotPassword)TextView forgotPassword;
	@InjectView(R.id.signinButton) Button buttonSignin;
	@InjectView(R.id.signinMessage) TextView signinMessage;
	@InjectView(R.id.signinPassword) EditText signinPassword;
	@InjectView(R.id.signinScreenName) EditText signinScreenName;
	@InjectView(R.id.signin_useredit) LinearLayout editView;
	@InjectView(R.id.signin_progress_ref) LinearLayout progressView;
	@InjectView(R.id.RootView) LinearLayout rootView;
	/**
	 * Result code set after a successful sign-in; onActivityResult also treats it as the signal to
	 * close this screen.
	 */
	private static final int RESULT_CLOSE = 29;
	/**
	 * Handler built with no Looper argument binds to the thread that constructs the activity, the
	 * main thread, so handleMessage may touch views directly.
	 */
	private Messenger messenger = new Messenger( new IncomingHandler() );
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
	    
	    rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.signin_background));
		getSupportActionBar().hide();
		
	    initWidgets();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.i( "SignInActivity", "********** Entering onDestroy() **********");
		
		// When this screen is hosted inside a parent activity, the host is closed too.
		if(getParent() != null)
		{
			getParent().finish();			
		}
		unbindDrawables( rootView );
		System.gc();
	}
	
	/**
	* Release drawables from background from bitmaps
	*
	* @param view
	*            View for whose drawables are to be released
	*/
	private void unbindDrawables(View view) {
		// Recursive: clears the drawable callbacks of this view, including an ImageView's image,
		// then walks every child before emptying each ViewGroup.
		if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	
	    if (view instanceof ImageView) {
	        if (  ((ImageView) view).getDrawable() != null) {
	             ((ImageView) view).getDrawable().setCallback(null);
	        }
	    }
	
	    if (view instanceof ViewGroup) {
	        // Children are visited before removeAllViews; removing them first would make
	        // getChildCount zero and skip their drawables.
	        for ( int count = 0; count < ((ViewGroup) view).getChildCount(); count++) {
	             unbindDrawables( ( (ViewGroup) view ).getChildAt(count)  );
	        }
	        ( (ViewGroup) view ).removeAllViews();
	        return;
	    }
	}
	
	private void initWidgets()
	{
		signinMessage.setText( "" );
		signinScreenName.setHintTextColor( Color.LTGRAY );
		signinScreenName.addTextChangedListener( new TextWatcher() {
	         public void afterTextChanged( Editable s ){}
	         
	         public void beforeTextChanged( CharSequence string, int start, int count, int after){}
	
	         // The hint is cleared on the first change and never restored, even if the field is
	         // emptied again.
	         public void onTextChanged( CharSequence string, int start, int before, int count ){ signinScreenName.setHint( "" ); }
		});

		signinPassword.setHintTextColor( Color.LTGRAY );
		signinPassword.addTextChangedListener( new TextWatcher() {
	         public void afterTextChanged( Editable s ){}
	         
	         public void beforeTextChanged( CharSequence string, int start, int count, int after){}
		
	         public void onTextChanged( CharSequence string, int start, int before, int count ){ signinPassword.setHint( "" ); }
		}); 
		
	    buttonSignin.setOnClickListener( new View.OnClickListener() 
	    {
	            public void onClick(View v) 
	            {
	            	// The two checks are independent, so both errors can show at once;
	            	// whitespace-only input counts as filled.
	            	if( signinScreenName.getText().toString().length() == 0 )
	            	{
	            		signinScreenName.setError( "Screen Name Required" );
	            	}
	
	            	if( signinPassword.getText().toString().length() == 0 )
	            	{
	            		signinPassword.setError( "Password Required" );
	            	}
	            	
	            	if( signinScreenName.getText().toString().length() > 0 && signinPassword.getText().toString().length() > 0 )
	            	{
	            		// The form stays hidden until IncomingHandler receives a result and
	            		// restores it.
	            		editView.setVisibility( LinearLayout.GONE );
	            		progressView.setVisibility( LinearLayout.VISIBLE );
                    	// Signin is an inner class of an inner class, so it needs a fresh Request
                    	// bound to userManager. The subscriber is added before execute so the
                    	// result message reaches this activity.
                    	UserManager.Request.Signin task = userManager.new Request().new Signin();
                    	task.addSubscriber( messenger );
                    	task.execute(signinScreenName.getText().toString(), signinPassword.getText().toString());
	            	}
	        }
	    });
	    
	    forgotPassword.setOnClickListener( new View.OnClickListener() 
	    {
	            public void onClick(View v) 
	            {
	            	// A null address opens the dialog with an empty field.
	            	handleForgotPassword( null );
	            }
	    });

	    // The sign-up screen answers RESULT_CLOSE once the account exists (see onActivityResult).
	    findViewById( R.id.signinSignup ).setOnClickListener( new View.OnClickListener()
	    {
	            public void onClick(View v)
	            {
	            	startActivityForResult( new Intent( SignInActivity.this, SignUpActivity.class ), 0 );
	            }
	    });
	  
	}
	
	private void handleForgotPassword(String emailAddress)
	{
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

	    alert.setTitle("Forgot Password");
	    alert.setMessage("Please enter the email address of your account.");

	    // Set an EditText view to get user input 
	    final EditText input = new EditText(this);
	    
	    // A non-empty address is pre-filled when the dialog is reopened after failed validation.
	    if( (emailAddress != null) && (emailAddress.length() > 0) )
	    {
	    	input.setText( emailAddress );
	    }
	    alert.setView(input); 
		
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	{
	    		// The address is not checked here: it is posted to this activity's own Messenger,
	    		// and the FORGOT_PASSWORD case in IncomingHandler validates it on the main thread.
	    		String value = input.getEditableText().toString();
				Bundle msgBundle = new Bundle();
				msgBundle.putString( "email", value );
				
				try { messenger.send( Message.obtain( null, Utility.Data.FORGOT_PASSWORD, msgBundle ) ); }
				catch( RemoteException e )
				{
					dialog.cancel();
		    		
		    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( SignInActivity.this );
		    		dialogBuilder.setMessage(e.getMessage());
		    		AlertDialog dialog1 = dialogBuilder.create();
					dialog1.show();
				}
	    	}
	    });
		
		// When negative button is clicked, close this activity
	    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	{
	    		finish();
	    	}
	    });
		
		//Show dialog
	    alert.show();
	}
	
	private class IncomingHandler extends Handler 
	{
		@Override 
		public void handleMessage(Message msg) 
		{
			if( msg != null )
			{
				// Code 0 resets the form and clears the message, FORGOT_PASSWORD carries the
				// dialog's address, and the rest are HTTP status codes from the sign-in task.
				switch( msg.what )
				{			
					case 0:
						if( progressView != null )
						{
							editView.setVisibility( LinearLayout.VISIBLE );
							progressView.setVisibility( LinearLayout.GONE );
						}
						signinMessage.setText( "" );
						break;
						
					case Utility.Data.FORGOT_PASSWORD:
						if( progressView != null )
						{
							editView.setVisibility( LinearLayout.VISIBLE );
							progressView.setVisibility( LinearLayout.GONE );
						}
						
						// Exact class comparison: a Bundle subclass, a missing address or an empty
						// address is dropped without a message.
						if( ( msg.obj != null ) && (msg.obj.getClass() == Bundle.class) )
						{
							String emailAddress = ( ( Bundle )msg.obj ).getString( "email" );
							if( ( emailAddress != null ) && ( emailAddress.length() > 0 ) )
							{
								handleRequestPassword( emailAddress );
							}
						}
						
						break;
						
					case HttpURLConnection.HTTP_OK:
						// User details are saved only when an active user exists, but the screen
						// closes with RESULT_CLOSE either way.
						if( userManager.getActiveUser() != null )
						{
			       		 	Crittercism.setUsername( userManager.getActiveUser().getScreenName() );
					        try {
				        	 	JSONObject metadata = new JSONObject();
				        	 	metadata.put("userId", userManager.getActiveUser().getUserId() );
				        	 	metadata.put("email", userManager.getActiveUser().getEmailAddress() );
				        	 	Crittercism.setMetadata(metadata);
				        	 	} catch( JSONException je ){ je.printStackTrace(); }
							
		            		// Saves the user id, screen name and password as the last active user;
		            		// the real-time update flag is read from the "RealTimeUpdates"
		            		// preference and defaults to false.
		            		preferenceManager.UpdatePreference( getString( R.string.sp_LastActiveUserId ), userManager.getActiveUserId() );
		            		preferenceManager.UpdatePreference( getString( R.string.sp_LastActiveUserScreenName ), userManager.getActiveUser().getScreenName() );
		            		preferenceManager.UpdatePreference( getString( R.string.sp_LastActiveUserPassword ), userManager.getActiveUser().getPassword() );
		            	     userManager.getActiveUser().setWantsRealTimeUpdates( preferenceManager.getBooleanPreference("RealTimeUpdates", false) );
						}
						
						if( progressView != null )
						{
							progressView.setVisibility( LinearLayout.GONE );
						}
						
					    // The result is set before finish so that the caller receives
					    // RESULT_CLOSE.
					    setResult( RESULT_CLOSE );
					    finish();
		                break;
		                
					case HttpURLConnection.HTTP_BAD_REQUEST:
						if( progressView != null )
						{
							editView.setVisibility( LinearLayout.VISIBLE );
							progressView.setVisibility( LinearLayout.GONE );
						}
						signinMessage.setText( R.string.signin_Error400 );
						break;	
						
					default: // Any other result: ask the user to contact support
						if( progressView != null )
						{
							editView.setVisibility( LinearLayout.VISIBLE );
							progressView.setVisibility( LinearLayout.GONE );
						}
						
		                AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
		                builder.setMessage( "There was an issue accessing the Steel City Buzz servers.  Please contact support for assistance" );
			    		builder.setPositiveButton( R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
		                    public void onClick( DialogInterface dialog, int which ){}
		                });
		
		                AlertDialog loginErrorDialog = builder.create();
		                loginErrorDialog.show();
	                	break;
				}
			}
			
			super.handleMessage(msg);
			
			// Forces the message view to redraw after any case that changed its text.
			signinMessage.invalidate();
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) 
	{
	    // Any request code counts; only RESULT_CLOSE closes this screen, and other results leave
	    // it open.
	    if (resultCode == RESULT_CLOSE) 
	    {
	      finish();
	    }
	}
	
	private void handleRequestPassword( String emailAddress )
	{
		// A failing address reopens the dialog pre-filled, so the user loops until the address is
		// valid or they cancel. For example "bob@site" fails and reopens with "bob@site" in the
		// field.
		if( emailPassesValidation( emailAddress ) )
		{
		   	UserManager.Request.ResetPassword task = userManager.new Request().new ResetPassword();
        	task.execute( emailAddress );
		}
		else
		{
			handleForgotPassword( emailAddress );
		}
	}
	
	private boolean emailPassesValidation( String email )
	{
		boolean result = true;
		// The pattern is compiled on every call; matches() requires the whole string to fit, not
		// just a part of it.
		Pattern pattern = Pattern.compile(EMAIL_EXPRESSION, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher( email );
		
		if( matcher.matches() == false )
		{
			result = false;
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so the back key logs the user out instead of running the default
		// back handling.
		userManager.logout(this);
	}
}
