package com.dralalia.scb.widgets;

import android.content.Context;
import android.os.Messenger;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A row of equally wide image buttons at the foot of a screen, one per Action. A subclass builds its
 * actions in initActions and places them in addActions; the actions usually report a tap by sending
 * a message to the screen through getMessenger.
 */
public abstract class ActionFooterBar extends LinearLayout
{
	private Messenger mMessenger = null;

	public ActionFooterBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected abstract void initActions();

	protected abstract void addActions();

	public void setMessenger(Messenger messenger)
	{
		mMessenger = messenger;
	}

	public Messenger getMessenger()
	{
		return mMessenger;
	}

	/**
	 * Places a button for the action at index, 0 being the leftmost.
	 */
	public void addAction(final Action action, int index)
	{
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(action.getDrawable());
		button.setTag(action);
		button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				action.performAction(view);
			}
		});
		addView(button, index, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	public void removeAllActions()
	{
		removeAllViews();
	}

	public interface Action
	{
		int getDrawable();

		void performAction(View view);
	}

	/**
	 * An action shown as a footer tab with the given drawable.
	 */
	public static abstract class TabAction implements Action
	{
		private final int mDrawable;

		public TabAction(int drawable)
		{
			mDrawable = drawable;
		}

		public int getDrawable()
		{
			return mDrawable;
		}
	}
}
