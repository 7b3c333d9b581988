/*
 * Shows a list of options loaded from the ProfileOptions string array and, when a row is tapped,
 * opens an app screen, an asset page in the in-app browser, or an external URL. showDetails maps
 * each row to its destination by position, so reordering the array changes what each row opens.
 * Account settings is started with REQUEST_EXIT, and a RESULT_OK coming back from it makes
 * onActivityResult finish this screen as well. The action bar adds Up navigation and a logout
 * item.
 */
package com.dralalia.scb.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockListActivity;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBContainer;
import com.dralalia.scb.SCBIntentBrowserActivity;
import com.dralalia.scb.buzzrewards.LeaderboardActivity;
import com.dralalia.scb.user.UserManager;

/**
 * Displays a list of profile options
 * and a logout action.
 * 
 */
public class MoreOptionsActivity extends RoboSherlockListActivity { 

	/**
	 * Kept so that showDialog can skip building a second dialog while one is still on screen.
	 */
	public AlertDialog myAlertDialog;
	
	//flow link request codes
	static final int REQUEST_EXIT = 101;
	
    boolean mDualPane;
    /**
     * Starts at -1, which no row index equals, so every tapped row passes the check in
     * showDetails; it is saved under "curChoice".
     */
    int mCurCheckPosition = -1;
    @Inject UserManager userManager;
	
    @Override    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.options_layout);
    }//end onCreate()
    
    
    @Override    
    protected void onStart() 
    {
        super.onStart();
        initActionBar();
        // The adapter is rebuilt each time the screen starts, using the platform's single-text row
        // layout.
        setListAdapter( new MoreOptionsArrayAdapter(this, 
        		android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.ProfileOptions)) );

    }
    
    private void initActionBar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }

	@Override    
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
        showDetails(position);
    }

    
    void showDetails(int index) 
    {
        Intent moreInfoIntent = null;
        // Stays 0 for every row except account settings, and onActivityResult ignores that code.
        int requestCode = 0;

        Bundle extras = new Bundle();
        
    	if (index != mCurCheckPosition) 
        {
            switch(index) { 
	            // Row 0, account settings, is the only case that sets REQUEST_EXIT.
	            case 0:
	            	requestCode = REQUEST_EXIT;
	            	moreInfoIntent = new Intent(this, AccountSettingsActivity.class);
	            	break; 
	            case 1:
	            	moreInfoIntent = new Intent(this,ProfileActivity.class);
	            	break; 
	            case 2: 
	            	moreInfoIntent = new Intent(this,AboutActivity.class);
	            	break; 
	            case 3: 
	            	
	            	moreInfoIntent = new Intent(this,ShareTheAppActivity.class);
	            	break; 
	            case 4: 
	            	// The page is loaded from the app's bundled assets and passed to the in-app
	            	// browser under the "url" extra.
	            	String codeOfConduct = "file:///android_asset/" + "codeofconduct.html";
	            	moreInfoIntent = new Intent(this, SCBIntentBrowserActivity.class);
	            	if(extras != null)
	            		extras.putString("url", codeOfConduct);
	            	moreInfoIntent.putExtras(extras);
	            	break; 
	            case 5: 
	                String url = "http://api.app-backend.example/rewards-mobile";
	        		// With ACTION_VIEW, this URL is handed to whichever installed app handles web
	        		// links rather than to the in-app browser.
	        		moreInfoIntent = new Intent(Intent.ACTION_VIEW);
	        		moreInfoIntent.setData(Uri.parse(url));
	            	break; 
	            case 6: 
	    			String swagURL = "http://merch-store.example";
	    			moreInfoIntent = new Intent(Intent.ACTION_VIEW);
	    			moreInfoIntent.setData(Uri.parse(swagURL));
	            	break; 
	            case 7: 
	            	moreInfoIntent = new Intent(this,LeaderboardActivity.class);
	            	break; 
	    		case 8: 
    				moreInfoIntent = new Intent(this,ContactUsActivity.class);
    				break;
    			default:
    			
            }//end switch
            
        }//end if
        
        // For example, tapping row 7 opens the leaderboard with request code 0, so its result does
        // nothing here.
        startActivityForResult(moreInfoIntent, requestCode);
    }//end showDetails()
    
    
    /**
     * Builds and shows a new dialog only when none exists or the last one has closed; its ok
     * button or a cancel dismisses it.
     */
    public void showDialog(Context context) 
    {

    	//avoid null exception
        if (myAlertDialog == null || !myAlertDialog.isShowing()) {
        
        
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	builder.setTitle("Integrate Social Media");
        	builder.setMessage("Integrate Social Media for your Account Settings to enable this feature.");
        	
        	builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int arg1) {
        			dialog.dismiss();            
        		}});
        	
        	builder.setCancelable(true);
        	
        	myAlertDialog = builder.create();
        	myAlertDialog.show();
        }//end if
    }//end showDialog

    /*******************Options Menu Callbacks *******************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuInflater menuInflater = getSupportMenuInflater();
    	menuInflater.inflate(R.menu.logout, menu);
        return true;
    }//end onCreateOptionsMenu
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {
        
    	// Starts as true because the Up and logout branches are always handled; only other items
    	// defer to the superclass.
    	boolean isHandled = true;
    	
        // check if home button is clicked
        if (item.getItemId() == android.R.id.home)  {
            NavUtils.navigateUpFromSameTask(this);        
        } else if (item.getItemId() == R.id.logout) {
            performLogout();
        } else { // let super handle the rest
        	
    		isHandled = super.onOptionsItemSelected(item);
        }
        
        return isHandled;
	}//end onOptionsItemSelected
    
    //callback for the logout menu item
    private void performLogout(){
    	// With no global activity (no feed open) logout closes this screen itself.
    	userManager.logout(SCBContainer.getGlobalActivity() != null ? SCBContainer.getGlobalActivity() : this);
    	// When a global activity exists, that activity is the one passed to logout, so this screen
    	// closes itself here.
    	if(SCBContainer.getGlobalActivity() != null){
	    	finish();
    	}
    }//end performLogout
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only REQUEST_EXIT results are acted on; all other request codes fall through with no
        // action.
        switch(requestCode)
        {
            case REQUEST_EXIT:
                if(resultCode == Activity.RESULT_OK)
                    finish();
                break;
        }//end switch

    }//end onActivityResult();    
}//end class
