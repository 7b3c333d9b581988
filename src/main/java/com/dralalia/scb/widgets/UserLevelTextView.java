/*
 * Shows a fan level label for Standard users only, and colours it by matching the shown text
 * against five level names. setUserLevelText sets the text, hides the view for any other user
 * type, and then derives the colour from the text it just set.
 */
package com.dralalia.scb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.dralalia.scb.user.UserType;

public class UserLevelTextView extends TextView {

	final String PROSPECT = "Prospect";
	final String ROOKIE = "Rookie";
	final String STARTER = "Starter";
	final String ALLPRO = "All Pro";
	final String HOF = "H.O.F.";
	
	public UserLevelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUserLevelText(UserType userType, String userLevel) {
		super.setText(getLevelTextForUserTypeAndLevel(userType, userLevel));
		// GONE rather than INVISIBLE, so a hidden label takes no layout space.
		setVisibility(userType.equals(UserType.Standard) ? View.VISIBLE : View.GONE);
		setUserLevelTextColor();
	}
	
	private void setUserLevelTextColor() {
		
		// The colour follows the displayed text, and the matching is case sensitive. For example,
		// "All Pro" gets the allpro colour, while "all pro" or an empty string falls through to
		// the prospect colour.
		String level = getText().toString();
		int textColor = this.getResources().getColor(R.color.fan_level_prospect);

		if(level.contentEquals(PROSPECT))
			textColor =  getResources().getColor(R.color.fan_level_prospect);
		else if(level.contentEquals(ROOKIE))
			textColor =  getResources().getColor(R.color.fan_level_rookie);
		else if(level.contentEquals(STARTER))
			textColor =  getResources().getColor(R.color.fan_level_starter);
		else if(level.contentEquals(ALLPRO))
			textColor =  getResources().getColor(R.color.fan_level_allpro);
		else if(level.contentEquals(HOF))
			textColor =  getResources().getColor(R.color.fan_level_hof);		
		else
			textColor =  this.getResources().getColor(R.color.fan_level_prospect);
		
		super.setTextColor(textColor);	
	}
	private String getLevelTextForUserTypeAndLevel(UserType postedByUserType, String postedByLevel) {
		try {
			// Non-Standard types get empty text, which also leads to the prospect colour.
			if(postedByUserType.equals(UserType.Standard)) {
				return postedByLevel;
			} else {
				return "";
			}
		} catch(Exception ex) {
			return "";
		}
	}
	
}
