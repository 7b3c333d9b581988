/*
 * Shows a point count beside a singular or plural label. The constructor inflates its own layout
 * and binds both text views, and setPoints updates them together.
 */
package com.dralalia.scb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralalia.scb.R;

import roboguice.RoboGuice;

public class BuzzPointsBlock extends LinearLayout {

    TextView pointsValue;
    TextView pointsText;
	Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout mGroupView;

	
	public BuzzPointsBlock(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// Injection is skipped in the layout editor, so mContext stays null there while the layout
		// is still inflated.
		if(!isInEditMode()) {
			mContext = context;
			RoboGuice.getInjector(mContext).injectMembers(this);
		}
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mGroupView = (LinearLayout)mInflater.inflate(R.layout.points_block, null);
		addView(mGroupView);
		
		// Bind to UI Layout Elements
        pointsValue = (TextView)findViewById(R.id.pointsValue);
        pointsText  = (TextView)findViewById(R.id.pointsText);
	}
	
	public void setPoints(int points)
	{
		pointsValue.setText(String.valueOf(points));
		// Only exactly 1 takes the singular; 0, negative counts and 2 or more all read POINTS.
		if (points == 1) {pointsText.setText("POINT");}
		else {pointsText.setText("POINTS");}
	}
}
