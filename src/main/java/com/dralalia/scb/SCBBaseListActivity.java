package com.dralalia.scb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockListActivity;

/**
 * Base of the app's list screens.
 */
public class SCBBaseListActivity extends RoboSherlockListActivity
{
	/**
	* Release drawables from background from bitmaps
	*
	* @param view
	*            View for whose drawables are to be released
	*/
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			((ImageView) view).getDrawable().setCallback(null);
		}

		// An AdapterView (the list) does not support removeAllViews, so it is left as it is.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int count = 0; count < ((ViewGroup) view).getChildCount(); count++) {
				unbindDrawables(((ViewGroup) view).getChildAt(count));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
