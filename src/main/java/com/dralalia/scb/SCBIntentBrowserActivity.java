/*
 * Activity that shows a page in a WebView with JavaScript enabled. The address comes from the
 * "url" string extra of the launching intent, and the bundled terms-of-use asset is used when that
 * extra is absent. onCreate sets the layout first, because Initialize looks up the WebView in it
 * and Load needs that WebView. The back key steps back through the page history before it leaves
 * the screen.
 */
package com.dralalia.scb;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import roboguice.activity.RoboActivity;

public class SCBIntentBrowserActivity extends RoboActivity
{
	private String url = null;
	WebView webview = null;
	private final String defaultURL = "file:///android_asset/SCBTermsofUse.htm";
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitterwebview);
    	url = getURLFromIntentBundle(getIntent().getExtras(), defaultURL);
    	
   		 Initialize();
   		 Load(url); 
    }

	private String getURLFromIntentBundle(Bundle bundle, String defaultValue)
	{
		return getStringFromBundle(bundle, "url", defaultValue);
	}

	/**
	 * Returns the default when the bundle is null, the key is empty or the key is absent; a key
	 * that is present but maps to a null string yields null, not the default.
	 */
	private String getStringFromBundle(Bundle bundle, String key,String defaultValue)
	{
		String returnValue = defaultValue;
		
		if(bundle != null && key != null && key.length() > 0)
		{
			if( bundle.containsKey(key) )
			{
				returnValue = bundle.getString(key);
			}
		}
		
		return returnValue;
	}
    
    private void Load(String url)
    {
   	 webview.loadUrl(url);
    }
    
    /**
     * Must run after setContentView, or findViewById finds no WebView and Load then fails on a
     * null field.
     */
    private void Initialize()
    {
   	 webview = (WebView) findViewById(R.id.twitterwebviewclient);
   	 WebSettings settings = webview.getSettings();
   	 settings.setJavaScriptEnabled(true);
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        
        // Returning true consumes the back key, so the activity only closes once the WebView has
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            retValue = true;
        } else
        {
        	retValue = super.onKeyDown(keyCode, event);
        }
        
        return (retValue);
    }
}
