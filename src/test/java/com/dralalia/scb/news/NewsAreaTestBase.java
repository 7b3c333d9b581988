package com.dralalia.scb.news;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.R;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.widgets.ActionFooterBar;

import java.util.ArrayList;
import java.util.List;

/** Opens the feed's footer tabs and reads list rows, for the news, scores and push tests. */
public abstract class NewsAreaTestBase extends AppTestBase {
	/** Taps the footer tab showing the drawable and answers the screen it opens. */
	protected Activity tab(Activity feed, int drawable) {
		ViewGroup bar = (ViewGroup) feed.findViewById(R.id.footeractionbar);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (((ActionFooterBar.Action) bar.getChildAt(i).getTag()).getDrawable() == drawable)
				bar.getChildAt(i).performClick();
		Host.waitFor(() -> false, 100);
		return Host.next(app);
	}

	/** The row of a list that shows the text. */
	protected static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	/** The texts of the view with the id in each row of a list, top down. */
	protected static List<String> column(ViewGroup list, int id) {
		Host.waitFor(() -> false, 50);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null)
				out.add(((TextView) v).getText().toString());
		}
		return out;
	}
}
