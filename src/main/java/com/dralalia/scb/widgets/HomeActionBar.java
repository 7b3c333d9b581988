/*
 * Footer bar with three tab actions, for scores, news and more, each sending its own view code
 * through the messenger from getMessenger when tapped. The constructor first injects members, then
 * builds the actions and adds them. That order keeps the action fields set before addActions reads
 * them.
 */
package com.dralalia.scb.widgets;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.utils.Utility;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class HomeActionBar extends ActionFooterBar
{
	@Inject
	UserManager userManager;

	private Action scoresAction = null;
	private Action newsAction   = null;
	private Action moreAction   = null;
	
	
	public HomeActionBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		RoboInjector injector = RoboGuice.getInjector(context);
		injector.injectMembersWithoutViews(this);
		
		initActions();
		// addActions reads the three action fields, which stay null until initActions has run.
		addActions();
	}

	@Override
	protected void initActions() 
	{
		initActionScores();
		initActionNews();
		initActionMore();
	}

	@Override
	protected void addActions() 
	{
		removeAllActions();
		// News and more go to slots 0 and 1, then scores is placed before them.
		addAction(newsAction, 0);
		addAction(moreAction, 1);
		addAction(scoresAction, 0);
		
	}
	
	
	private void initActionScores()
	{
		scoresAction = new TabAction(R.drawable.action_scores_dark)
		{

			@Override
			public void performAction(View view) 
			{
				// A RemoteException from send is printed and otherwise ignored; the news and more
				// actions below follow the same pattern.
				try {
					// With a null target handler the message carries only its what code, and the
					// receiver behind the messenger decides which view to show.
					getMessenger().send(Message.obtain(null, Utility.Data.VIEW_SCORES));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			} // End performAction
			
		}; // End scoresAction
	}
	
	
	private void initActionNews()
	{
		newsAction = new TabAction(R.drawable.action_news_dark)
		{

			@Override
			public void performAction(View view) 
			{
				try {
					getMessenger().send(Message.obtain(null, Utility.Data.VIEW_NEWS));
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				
			} // End performAction
			
		}; // End newsAction
	}
	
	
	private void initActionMore()
	{
		moreAction = new TabAction(R.drawable.action_more_light)
		{

			@Override
			public void performAction(View view) 
			{
				try {
					getMessenger().send(Message.obtain(null, Utility.Data.VIEW_MORE));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			} // End performAction
			
		}; // End moreAction
	}

}
