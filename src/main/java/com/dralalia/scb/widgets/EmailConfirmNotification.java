/*
 * Inline notification whose layout may offer a close control and a resend control. Close removes
 * the notification through the inherited onDismiss, and resend starts a verification-email request
 * through the injected UserManager.
 */
package com.dralalia.scb.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.user.UserManager;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/**
 * <br><br>
 * 
 * 
 * EmailConfirmNotification is the inline notification shown
 *  when a user hasn't confirmed their email.<br>
 *  
 *  @see InlineNotification
 *  
 *  <br><br><br>
 * 
 **/
public class EmailConfirmNotification extends BaseInlineNotification
{
	@Inject 
	UserManager userManager;
    @Inject
    public EmailConfirmNotification(Context context, int layoutResId) 
    {
        super(context, layoutResId);
        RoboInjector injector = RoboGuice.getInjector(context);
        // Members are injected after the superclass has inflated the layout, so userManager is
        // already set before either click listener can run.
        injector.injectMembersWithoutViews(this);
        
        mClose = (TextView)getTopLevelParent().findViewById(R.id.in_close);
        // Either control may be absent from the given layout; an absent one simply gets no
        // listener.
        if (mClose != null) {
            mClose.setOnClickListener(new View.OnClickListener() 
            {
				@Override
				public void onClick(View arg0) {
					onDismiss();
				}
            	
            });
        }
        mResend = (TextView)getTopLevelParent().findViewById(R.id.in_resend);
        if (mResend != null) {
            mResend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    (userManager.new Request()).new ResendVerificationEmail().execute(null);
                }
            });
        }
    }

    TextView mClose, mResend;
}
