/*
 * A RelativeLayout with no behaviour of its own; both constructors only pass their arguments to
 * the superclass.
 */
package com.dralalia.scb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SocialShareGroup extends RelativeLayout {

	public SocialShareGroup(Context context) 
	{
		super(context);
		
	}
	
	
	public SocialShareGroup(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
	}
	
}
