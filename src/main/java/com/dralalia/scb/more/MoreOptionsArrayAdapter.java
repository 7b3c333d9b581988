package com.dralalia.scb.more;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralalia.scb.R;

/**
 * Row adapter for the options list that colours the "SCB Swag Shop" entry gold.
 */
public class MoreOptionsArrayAdapter extends ArrayAdapter<String>{

	final static String SCB_SWAG_SHOP = "SCB Swag Shop";
	Context mContext;
	int mLayoutResId;
	String[] mItems;
	// The row layout's own text colours, for rows that are not the swag shop
	ColorStateList mTextColors;
	
	public MoreOptionsArrayAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		
		mContext = context;
		mLayoutResId = textViewResourceId;
		mItems = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		//validate position
		if(position < mItems.length) {
			
			String title = mItems[position];
			if(title == null) {
				return rowView;
			}
			
			//if this is being called for the first time being created, inflate the view
			rowView = 	convertView;
			// Reuses the recycled row and inflates only when none is given. Passing false leaves
			// attaching the row to the list.
			if(rowView == null) {
			
			    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	            rowView = inflater.inflate(mLayoutResId, parent, false);
	            mTextColors = ((TextView) rowView.findViewById(android.R.id.text1)).getTextColors();
			}
            
            if(rowView != null) {
            	
            	//if this row is currently selected, highlight it.
            	if(rowView.isSelected()) {
            		rowView.setBackgroundResource(R.drawable.feed_item_background_proto);
            	}
            	
	            if(title != null) {
	
		            // The row layout must contain android.R.id.text1, as simple_list_item_1 does.
		            TextView titleView = (TextView) rowView.findViewById(android.R.id.text1);
		            titleView.setText(title);
		            
		            // Exact, case-sensitive match against the constant.
		            if(title.equals(SCB_SWAG_SHOP)) {
		            	//highlight this guy as a special menu item
		            	titleView.setTextColor(mContext.getResources().getColor(R.color.scb_gold));
		            } else {
		            	// a recycled swag shop row gets the layout's colours back
		            	titleView.setTextColor(mTextColors);
		            }
	            }
	            
            }
			
		}

		return rowView;
	}
}
