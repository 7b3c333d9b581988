package com.dralalia.scb.feed;

import android.widget.ListView;
import android.widget.Spinner;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.post.Post;
import com.dralalia.scb.request.IRequestService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Reads the feed screen openFeed opened: its rows, posts and list of feeds. */
public abstract class FeedTestBase extends AppTestBase {
	/** Has the service poll now (reset() restarts its timer with no delay) and waits for the screen's update. */
	protected void poll(BooleanSupplier until) throws Exception {
		IRequestService.Stub.asInterface(requestService.get().onBind(null)).reset();
		waitFor(until);
	}

	protected ListView list() {
		return feed.findViewById(android.R.id.list);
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
		return (Spinner) find(feed.getWindow().getDecorView(), v -> v instanceof Spinner);
	}

	protected List<String> feedNames() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < spinner().getCount(); i++)
			names.add(spinner().getItemAtPosition(i).toString());
		return names;
	}
}
