package com.dralalia.scb.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 
 * BaseInlineNotification is the base class for an inline notification.<br>
 * It contains the basic elements & functionality shared by all inline
 * notifications.
 * 
 * @see InlineNotification
 **/
public class BaseInlineNotification implements
        OnNotificationDismissListener
{

    /**
     * Package-visible so subclasses can read the context and the inflated root.
     */
    Context                       mContext;
    LinearLayout                  mRootView;
    private LayoutInflater        mInflater;
    LinearLayout.LayoutParams     mLayoutParms;
    InlineNotificationCallback    mContainerCallback;

    /**
     * Constructor with required context @param context...<br>
     * 
     * ...& content layout resource id @param layoutResId.
     * 
     * @param context
     * @param layoutResId
     */
    public BaseInlineNotification(final Context context, final int layoutResId)
    {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Full width, height wraps the content, and zero weight, so the notification takes no
        // extra space in a vertical parent.
        mLayoutParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);

        // Must run after mLayoutParms is built, because setContentView applies those params to the
        // inflated root.
        setContentView(layoutResId);
    }

    /**
     * setContentView(int layoutResId) is responsible for inflating the content
     * layout.
     * 
     * @param layoutResId
     */
    private void setContentView(final int layoutResId)
    {
        // Inflated with no parent, so the root stays detached until a container adds it. The
        // layout's root element must be a LinearLayout or this cast throws.
        mRootView = (LinearLayout) mInflater.inflate(layoutResId, null);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setLayoutParams(mLayoutParms);
    }

    /**
     * getTopLevelParent() returns the views top level parent.
     * @return
     */
    public View getTopLevelParent()
    {
        return mRootView;
    }

    @Override
    public void onDismiss()
    {
        // The callback is optional; without one the view still removes itself below.
        if (mContainerCallback != null)
        {
            mContainerCallback.onDismiss();
        }

        // Detaches from whichever parent holds the root. This is a no-op when the root is not
        // attached, so a second dismiss does nothing.
        if (mRootView.getParent() != null)
        {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            parent.removeView(mRootView);
            parent.invalidate();
        }
    }

    /**
     * setInlineNotificationCallback is allows a container (parent) to register
     * a callback with the notification object allowing the parent to be
     * notified when the notification is dismissed.
     * 
     * @param cb
     */
    public void setInlineNotificationCallback(InlineNotificationCallback cb)
    {
        // A null argument is ignored, so a registered callback cannot be cleared through this
        // method.
        if (cb != null)
        {
            mContainerCallback = cb;
        }
    }

}
