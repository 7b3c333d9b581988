/*
 * Pull-to-refresh list that holds the state an RSS reader needs: a feed URL, the last loaded feed
 * and a reader callback. It does no loading itself; its getters and setters only store the values
 * for users of the RssUpdateable interface.
 */
package com.dralalia.scb.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dralalia.scb.news.NewsActivity;
import com.ralmenix.android.rss.RSSFeed;
import com.ralmenix.android.widget.PullToRefreshListView;

public class RssListView extends PullToRefreshListView implements RssUpdateable {
	
	/**
	 * Local Constants & Variables
	 */
	String mUrl;
	/**
	 * Null until setFeed is called, so callers of getFeed must handle a missing feed.
	 */
	RSSFeed mFeed = null;
	/**
	 * Stays null unless setCallback is called; the view itself never invokes it.
	 */
	NewsActivity.RssFeedReaderCallback mCallback;

	
	/**
	 * Constructor Methods
	 */
	public RssListView(Context context) 
	{
		super(context);
	}

	public RssListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public RssListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	/* (non-Javadoc)
	 * @see com.dralalia.scb.widgets.RssUpdateable#setUrl(java.lang.String)
	 */
	@Override
	public void setUrl(String url) {
		
		// Stored without any check, so a null URL is kept as given.
		mUrl = url;
	}

	/* (non-Javadoc)
	 * @see com.dralalia.scb.widgets.RssUpdateable#getUrl()
	 */
	@Override
	public String getUrl() {
		return mUrl;
	}

	/* (non-Javadoc)
	 * @see com.dralalia.scb.widgets.RssUpdateable#setFeed(com.ralmenix.android.rss.RSSFeed)
	 */
	@Override
	public void setFeed(RSSFeed feed) {
		mFeed = feed;
		
	}
	

	

	 /* (non-Javadoc)
	 * @see com.dralalia.scb.widgets.RssUpdateable#getFeed()
	 */
	@Override
	public RSSFeed getFeed()
	{
		return mFeed;
	}

	@Override
	public NewsActivity.RssFeedReaderCallback getCallback() {
		
		return mCallback;
	}

	@Override
	public void setCallback(NewsActivity.RssFeedReaderCallback callback) {
		
		mCallback = callback;
	}

}
