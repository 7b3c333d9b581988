/*
 * Holds one shared RSS feed, starting as null, and guards each read and write with the instance
 * lock.
 */
package com.dralalia.scb.news;

import com.google.inject.Singleton;
import com.ralmenix.android.rss.RSSFeed;

@Singleton
public class RssManager {

	private RSSFeed rssFeed = null;

	public RssManager() {

	}
	
	public synchronized RSSFeed getRssFeed() {
		return rssFeed;
	}

	public synchronized void setRssFeed(RSSFeed feed) {
		this.rssFeed = feed;
	}

}
