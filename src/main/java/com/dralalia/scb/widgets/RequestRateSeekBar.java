/*
 * Seek bar whose maximum and suffix come from custom XML attributes, and which snaps user-driven
 * progress to a quantum step.
 */
package com.dralalia.scb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dralalia.scb.utils.Utility;
import com.ralmenix.android.widget.QuantumSeekBar;

public class RequestRateSeekBar extends QuantumSeekBar
{
	private final String scbns = "http://com.dralalia.scb/apk/res";
	
	public RequestRateSeekBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Both attributes are read from the app's own namespace. A missing max defaults to 100,
		// and a missing text gives a null suffix.
		setMax(attrs.getAttributeIntValue(scbns, "max", 100));
		setSuffix(attrs.getAttributeValue(scbns, "text"));
		
		this.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) 
			{
				 if (fromUser) 
				 {
		                // Snap the user's value to the nearest quantum step
		                double powerValue = Utility.getQuantumValue(progress, getOffset(), getIncrement());
		                // Only user changes are snapped, and a programmatic setProgress reports
		                // fromUser as false, so this call does not snap again.
		                setProgress((int)powerValue);
		         }
			}
		});
	}

	
}
