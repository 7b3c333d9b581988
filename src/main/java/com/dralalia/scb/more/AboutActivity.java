/*
 * Screen that shows an about page. The layout is set in onCreate, and on each start the action bar
 * gets an up button and the injected WebView loads, with JavaScript enabled, the URL held in a
 * string resource. Selecting up returns to the parent activity.
 */
package com.dralalia.scb.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crittercism.app.Crittercism;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.dralalia.scb.R;

import roboguice.inject.InjectView;

public class AboutActivity extends RoboSherlockActivity{

	@InjectView(R.id.accountabout) WebView accountAbout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_about);
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Any setup failure is reported to Crittercism as a handled exception and the screen stays
		// open.
		try{
			initActionBar();
			InitializeFields();
		}
		catch(Exception ex)
		{
			Crittercism.logHandledException(ex);
		}
	}
	
	private void initActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void InitializeFields()
	{
		accountAbout.getSettings().setJavaScriptEnabled(true);
	    accountAbout.loadUrl(getResources().getString(R.string.url_about));	
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this screen contributes no menu entries.
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home)
        {
        	NavUtils.navigateUpFromSameTask(this);
	
        }
        else
        	result = super.onOptionsItemSelected(item);
        
        return result;
    }

}
