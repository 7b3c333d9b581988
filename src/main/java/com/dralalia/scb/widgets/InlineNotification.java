package com.dralalia.scb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralalia.scb.R;

/**
 * 
 * InlineNotification is the container class for any inline notification.<br>
 * ALL inline notifications use this class as a shell and pass in an object
 * which subclasses BaseInlineNotification to fill the view.
 * 
 * @see BaseInlineNotification
 **/
public class InlineNotification extends LinearLayout 
        implements InlineNotificationCallback 
{

    //Sub-Views & variables
    Context                    mContext;
    /**
     * The notification view currently tracked; null once it has been dismissed.
     */
    View                       mChild;
    LinearLayout               mParent;
    private LayoutInflater     mInflater;
    LinearLayout.LayoutParams  childLayoutParms;
    
    /**
     * InlineNotification(Context context, AttributeSet attrs)
     * 
     * Constructor for InlineNotification object.  It inflates the 
     * R.layout.inline_notification layout & sets it up as the root view.
     * 
     * @param context
     * @param attrs
     */
    public InlineNotification(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

        // Inflated with no parent and then added to this view as the shell. The layout root must
        // be a LinearLayout.
        mParent = (LinearLayout)mInflater.inflate(R.layout.inline_notification, null);
        mParent.setOrientation(LinearLayout.VERTICAL);
        childLayoutParms = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);

        // The shell keeps this params object. childLayoutParms is reassigned just below, so
        // children never share the shell's instance.
        mParent.setLayoutParams(childLayoutParms);
        addView(mParent);
        
        // init the local layout params. to manage the children when adding.
        childLayoutParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
    }

    /**
     * onDismiss() is a callback handler from BaseInlineNotification's
     * OnNotificationDismissListener, or an inline notification's dismiss call.
     * 
     * It is responsible for detaching the inline notification from the 
     * inline notification root view...and the view hierarchy.
     */
    @Override
    public void onDismiss()
    {
        // Does nothing when nothing is tracked. Only the most recently shown child is removed.
        if (mChild != null)
        {
            mParent.removeView(mChild);
            mChild = null;
            // Recomputing the attributes and invalidating forces the shell to redraw after the
            // removal.
            mParent.recomputeViewAttributes(mParent);
            mParent.invalidate();
        }
    }

    /**
     * showNotification(int layoutId) is the entry point for simple layouts
     * which do not have any functionality beyond there layout.<br>
     * 
     * By far the most common use case will be to pass in a layout id, this
     * method will inflate the views and attach them...and that is it!
     * 
     * @param layoutId
     */
    public void showNotification(int layoutId) 
    {
        // The view inflated here has no parent, so it is always added. A previously shown child
        // stays attached but is no longer tracked, so onDismiss will not remove it.
        mChild = inflate(mContext, layoutId, null);
        if (mChild.getParent() == null) 
        {
            mChild.setLayoutParams(childLayoutParms);
            mParent.addView(mChild);
        }
        // Force a parent group redraw through changes on its views
        mParent.recomputeViewAttributes(mParent);
        mParent.invalidate();
    }

    /**
     * showNotification(BaseInlineNotifcation object) is the entry point for more
     * complex layouts.  This call expects a BaseInlineNotification object which
     * expects to contain a View thats a sublcass of View writen to satisfy the
     * basic inline notification requirements.<br>
     * 
     * This object is responsible for taking the view & adding it to the window.
     * 
     * @param layout
     */
    public void showNotification(BaseInlineNotification layout) 
    {
        // A null object, or one with no root view, is ignored and the current child is left
        // unchanged.
        if (layout != null && layout.getTopLevelParent() != null) 
        {
            mChild = layout.getTopLevelParent();
            // A view that is already attached elsewhere is not re-added, yet it still becomes the
            // tracked child. No dismiss callback is registered here.
            if (mChild.getParent() == null) 
            {
                mChild.setLayoutParams(childLayoutParms);
                mParent.addView(mChild);
            }
            // Force a parent group redraw through changes on its views
            mParent.recomputeViewAttributes(mParent);
            mParent.invalidate();
        }
    }
    

    /**
     * isShowing() returns true if a notification is attached and showing,
     * false otherwise.
     * 
     * @return
     */
    public boolean isShowing() 
    {
        // Both conditions are needed: a child that removed itself from its parent reports false
        // even though it is still tracked.
        return (mChild != null && mChild.getParent() != null);
    }

}
