// Stand-in for the legacy AdMob SDK's AdView (com.google.ads.AdView): a plain gray bar with the text
// "Ad"; loadAd reaches no network.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setGravity(Gravity.CENTER);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
