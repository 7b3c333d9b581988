package com.dralalia.scb.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.Feed_MainActivity;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.post.Post;
import com.dralalia.scb.request.IRequestService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public abstract class FeedTestBase extends AppTestBase {
	protected Feed_MainActivity feed;

	/** Signs in and waits until the feed lists the first poll's posts. */
	protected Feed_MainActivity openFeed(String screenName, String password) throws Exception {
		feed = (Feed_MainActivity) signIn(screenName, password);
		waitFor(() -> list().getCount() > 0);
		return feed;
	}

	/** Has the service poll now (reset() restarts its timer with no delay) and waits for the screen's update. */
	protected void poll(BooleanSupplier until) throws Exception {
		IRequestService.Stub.asInterface(requestService.get().onBind(null)).reset();
		waitFor(until);
	}

	protected ListView list() {
		return feed.getListView();
	}

	/** The texts of each row as the feed's adapter draws it. */
	protected List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < list().getCount(); i++)
			rows.add(Host.texts(list().getAdapter().getView(i, null, list())));
		return rows;
	}

	protected List<String> postTexts() {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list().getCount(); i++)
			texts.add(((Post) list().getItemAtPosition(i)).getText());
		return texts;
	}

	/** The action bar's list of feeds. */
	protected Spinner spinner() {
		return find(feed.getWindow().getDecorView());
	}

	protected List<String> feedNames() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < spinner().getCount(); i++)
			names.add(spinner().getItemAtPosition(i).toString());
		return names;
	}

	private static Spinner find(View view) {
		if (view instanceof Spinner)
			return (Spinner) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Spinner found = find(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
