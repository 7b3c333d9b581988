/*
 * Lets the user type a message and send it as feedback through the user manager, with a progress
 * dialog shown while the request runs. onCreate builds a Messenger around a static
 * IncomingHandler, and onStart sets up the action bar and the submit button. submitFeedback
 * subscribes that messenger to the feedback task. The handler then dismisses the dialog and thanks
 * the user when the reply's what code is HTTP 200. The progressDialog field is shared between the
 * submit path and the handler.
 */
package com.dralalia.scb.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.user.UserManager;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import roboguice.inject.InjectView;

public class ContactUsActivity extends RoboSherlockActivity {
	ProgressDialog progressDialog = null;
	@InjectView(R.id.contactUsMessageBody)
	MultiAutoCompleteTextView messageBody;
	@InjectView(R.id.contactUsSubmitButton)
	Button submitButton;
    @Inject UserManager userManager;
    
	/**
	 * Created once in onCreate and passed to each feedback task as a subscriber, so task replies
	 * arrive in IncomingHandler on the thread that created it.
	 */
	Messenger messenger;
	
    @Override    public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.options_contactus);
        // The handler keeps only a weak reference to this activity, so a reply that arrives later
        // does not hold a finished screen in memory.
        messenger = new Messenger(new IncomingHandler(this));
	}
    
	/**
	 * Runs from onStart, so it repeats each time the screen becomes visible; the views must
	 * already be injected by setContentView in onCreate.
	 */
	private void InitializeFields() {
        initActionBar();

        submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submitFeedback();
			}	
        });

    }
                    
    @Override    
    protected void onStart() 
    {
        super.onStart();
        
        // Any failure while setting up the action bar or button is printed and swallowed, so the
        // screen still starts.
        try{        	
            InitializeFields();

        }catch (Exception ex){ex.printStackTrace();}
    }
    
    
    private void submitFeedback(){
    	// An empty message sends nothing and shows no dialog; text made only of spaces still
    	// counts as non-empty and is sent.
    	if(messageBody.getText().toString().length() > 0){
    		
            progressDialog = ProgressDialog.show(this, "", "Sending Message...", true);
	    	
            // The task is an inner class of a Request, which is itself an inner class of the
            // injected userManager.
            UserManager.Request.ProvideFeedback task = userManager.new Request().new ProvideFeedback();
            task.addSubscriber(messenger);
            // The task arguments are the active user id first, then the message text.
            task.execute(userManager.getActiveUserId(), messageBody.getText().toString());
    	}
    }
    
    // Private member functions -------------------------
    private void initActionBar(){
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setTitle("Contact Us");
    }
    
    /*******************Options Menu Callbacks *******************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	//no actionbar items
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean isHandled = false;
    	
        // check if home button is clicked
        if (item.getItemId() == android.R.id.home) 
        {
            NavUtils.navigateUpFromSameTask(this);
            isHandled = true;
        }//end if
        else if(super.onOptionsItemSelected(item)) { //handle rest normally
        	isHandled = true;
        }
            
        return isHandled;
    }//end onOptionsItemSelected
    
    /*--------------------------------------
     * 	Private classes
     *--------------------------------------*/
    
    // Receives the feedback request result and shows it to the user
    private static class IncomingHandler extends Handler {
    	
    	WeakReference<ContactUsActivity> mParentActivity;
  	  
    	public IncomingHandler(ContactUsActivity activity) {
    		if(activity == null) {
    			throw new IllegalArgumentException("Parent activity cannot be null");
    		}
    		this.mParentActivity = new WeakReference<ContactUsActivity>(activity);
    	}
    	  
    	@Override
    	public void handleMessage(Message msg) {
    		// The dialog is dismissed on every reply, whatever its status, so a failed send also
    		// clears it.
    		if(mParentActivity != null) {

    			ContactUsActivity theActivity = mParentActivity.get();
    			if(theActivity != null) {
    				
    				if(theActivity.progressDialog != null && theActivity.progressDialog.isShowing())
    			        theActivity.progressDialog.dismiss();
    				
    				switch(msg.what)
    				{                    	
    					// Only HTTP 200 shows the thank-you toast; any other code ends with the
    					// dialog closed and no message shown.
    					case HttpURLConnection.HTTP_OK:
    						
    						try{
    				            Toast.makeText(theActivity, theActivity.getResources().getString(R.string.more_thanksFortheFeedback), Toast.LENGTH_LONG).show();

    						}catch(Exception ex){ ex.printStackTrace(); }
    						break;
    						
    					default:
    				}   				
    			}
    		}
    	}//end handleMessage
    }//end private class IncomingHandler
}
