/*
 * Popup list dialog built from a layout with a title, a list and a negative button. The
 * constructor calls setRootViewId, which binds these views and sets the content; the other setters
 * then change the bound views. A list pick reports its position and the negative button reports
 * -2, both through the optional listener, and then the popup is dismissed.
 */
package com.dralalia.scb.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.ralmenix.android.widget.TFPopupWindow;

public class SCBAlertListDialog extends TFPopupWindow 
{

	  public interface OnMyDialogResult 
	  {
		    /**
		     * Receives a list position of 0 or more, or the negative button code, which is below
		     * zero and so never collides with a position.
		     */
		    void finish(int result);
	  }
	  
	  private OnMyDialogResult mDialogResult;
	  private Context mContext = null;
	  @Inject
	  SharedPreferences mSettings;
	  private LayoutInflater inflater = null;
	  private TextView title = null;
	  private ListView listView = null;
	  private Button negative = null;

	  /**
	   * A Handler created without a Looper uses the constructing thread's Looper, so the dialog
	   * must be built on a thread that has one.
	   */
	  final Messenger profileMessenger = new Messenger(new IncomingHandler());
	  
	  public SCBAlertListDialog(Context context)
	  { 
	    super(context);
	    mContext = context;
	    inflater = LayoutInflater.from(context);
	    // Must stay in the constructor: title, listView and negative are null until setRootViewId
	    // binds them.
	    setRootViewId(R.layout.wp_alertlistdialog);
	  }
	  
	  public void setTitle(final String value) 
	  {
		  title.setText(value);
	  }
	  
	  /**
	   * The new list takes the old one's place in the popup, with its item-click listener, and
	   * setAdapter targets it afterwards.
	   */
	  public void setView(ListView view)
	  {
	    // When no list was bound yet, the new view is only stored: it is not added to the popup
	    // and keeps its own click listener.
	    if (listView != null)
	    {
	      ViewGroup parent = (ViewGroup) listView.getParent();
	      int index = parent.indexOfChild(listView);
	      parent.removeView(listView);
	      // Reusing the old list's index and layout params puts the replacement in the same place
	      // in the layout.
	      parent.addView(view, index, listView.getLayoutParams());
	      view.setOnItemClickListener(listView.getOnItemClickListener());
	    }
	    listView = view;
	  }
	  
	  public void setAdapter(ListAdapter adapter)
	  {
	    listView.setAdapter(adapter);
	  }
	  
	  public void setNegativeText(final String value) 
	  {
		  negative.setText(value);
	  }
	  
	  public void setRootViewId(int id) 
	  {
	    mRootView = (ViewGroup) inflater.inflate(id, null);

	    title = (TextView) mRootView.findViewById(R.id.title);
	    
	    listView = (ListView)mRootView.findViewById(android.R.id.list);
	    // A layout without android.R.id.list leaves listView null, and setAdapter would then fail
	    // until setView supplies a list.
	    if (listView != null)
	    {
	      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	      {
	        @Override
	        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	        {
	        	// The listener is optional; the popup is dismissed whether or not one is set.
	        	if(mDialogResult != null)
	        		mDialogResult.finish(position);
	        	
	        	dismiss();
	        }

	      });      
	    }	    
	    negative = (Button) mRootView.findViewById(R.id.button_negative);
	    negative.setText("No");
	    // -2 identifies the negative button, both as view id and as result
	    negative.setId(DialogInterface.BUTTON2);
	    negative.setOnClickListener(new View.OnClickListener() 
	    {
	      @Override
	      public void onClick(View v) 
	      {
	    	if(mDialogResult != null)
	    		mDialogResult.finish(DialogInterface.BUTTON2);
	    		
	        dismiss();
	      }
	    });
	    
	    
	    mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    setContentView(mRootView);
	  }
	  
	  public void setDialogResult(OnMyDialogResult dialogResult)
	  {
	    this.mDialogResult = dialogResult;
	  }
	  
	  public void show(View anchor) 
	  {
	    preShow();

	    // preShow runs first, and then the popup is centred in the anchor's window with no offset.
	    mWindow.showAtLocation(anchor, Gravity.CENTER, 0 , 0);
	  }

	  @Override
	  public void cancel() {
	  }
	  
	  public void setTitleTypeface(Typeface typeface) {
		  title.setTypeface(typeface);
	  }
	  
	  public void setButtonTypeface(Typeface typeface) {
		   negative.setTypeface(typeface);
	  }
	  

  	    
  	    /**
  	     * Handler behind profileMessenger; it does not act on any message.
  	     */
		private class IncomingHandler extends Handler {
  	    	
  	    	@Override
  	    	public void handleMessage(Message msg)
  	    	{
  	    		super.handleMessage(msg);
  	    		
  	    		
  	    	}
  	    	
  	    }
	  	
}
