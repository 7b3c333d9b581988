/*
 * Contract for a view that carries an RSS feed URL, its loaded feed and a reader callback, each
 * with its own getter and setter.
 */
package com.dralalia.scb.widgets;

import com.dralalia.scb.news.NewsActivity;
import com.ralmenix.android.rss.RSSFeed;

public interface RssUpdateable {

	public abstract void setUrl(String url);

	public abstract String getUrl();

	public abstract void setFeed(RSSFeed feed);
	public abstract RSSFeed getFeed();

	public abstract NewsActivity.RssFeedReaderCallback getCallback();

	public abstract void setCallback(NewsActivity.RssFeedReaderCallback callback);

}
