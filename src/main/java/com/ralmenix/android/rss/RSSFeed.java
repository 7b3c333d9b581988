package com.ralmenix.android.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed's channel, holding its items in document order.
 */
public class RSSFeed {

	private final List<RSSItem> items = new ArrayList<RSSItem>();

	void addItem(RSSItem item) {
		items.add(item);
	}

	public List<RSSItem> getItems() {
		return items;
	}
}
