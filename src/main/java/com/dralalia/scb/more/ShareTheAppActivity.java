/*
 * Lets the user edit a preset share message and send it as plain text through the system app
 * chooser. onCreate sets the layout; onStart, which runs each time the screen becomes visible,
 * resets the text to the default message and wires the submit button, so edits are replaced on
 * every return. Any exception during that setup is discarded.
 */
package com.dralalia.scb.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.user.UserManager;

import roboguice.inject.InjectView;

public class ShareTheAppActivity extends RoboSherlockActivity
{
	@InjectView(R.id.moreShareSubmitButton)
	Button shareSubmit;
	
	@InjectView(R.id.share)
	MultiAutoCompleteTextView shareText;
	
	@Inject
	UserManager userManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_sharetheapp);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// An exception here is swallowed, leaving the action bar, text or button possibly unset
		// without any notice.
		try {
			InitializeFields();
		} catch (Exception ex) {}
	}
	
	private void InitializeFields() {

		initActionBar();
		
		shareText.setText(getResources().getString(R.string.more_ShareMessage));
		shareSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTheApp();
			}
		});
	}
	
	private void shareTheApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText.getText().toString());
        // A chooser titled with the share_to string is shown on every send rather than using a
        // remembered default app.
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));
	}
	
	private void initActionBar() {
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Share The App");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true with nothing inflated gives an empty options menu; only the home button
		// is handled below.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		if (item.getItemId() == android.R.id.home) {  
			// Goes up to the parent activity declared for this screen.
			NavUtils.navigateUpFromSameTask(this);
			result = true;
		} else {
	        
			result = super.onOptionsItemSelected(item);
		}

        return result;
	}
}
