package com.dralalia.scb.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.viewpagerindicator.TitlePageIndicator;
import com.dralalia.scb.viewpagerindicator.TitleProvider;
import com.dralalia.scb.widgets.RssListView;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;
import com.ralmenix.android.os.TFAsyncTaskWithCallback;
import com.ralmenix.android.rss.RSSFault;
import com.ralmenix.android.rss.RSSFeed;
import com.ralmenix.android.rss.RSSItem;
import com.ralmenix.android.rss.RSSReader;
import com.ralmenix.android.rss.RSSReaderException;
import com.ralmenix.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;

import roboguice.inject.InjectView;

/**
 * Shows two RSS feeds as pages of a ViewPager. Each page loads its feed in the background, and the
 * result is applied to its list on the main thread.
 */
public class NewsActivity extends RoboSherlockActivity {

	// URL for Steelers Depot rss feed
	private static final String STEELER_DEPOT_URL = "http://www.steelersdepot.com/feed/";
	// URL for Steel City Buzz rss feed
	private static final String STEEL_CITY_BUZZ_URL = "http://blog.dralalia.com/feed/";
	
	// Handler reference used to post delayed runnable
	private Handler mHandler;
	
	// RSSListView reference to Steelers Depot list
	private RssListView steelerDepotListView;
	// RSS items from Steelers Depot Feed
	private ArrayList<RSSItem> steelerDepotItems;
	
	// RSSListView reference to Steel City Buzz list
	private RssListView dralaLiaListView;
	// RSS items from Steel City Buzz Feed
	private ArrayList<RSSItem> dralaLiaItems;
	
	// Number of views for ViewPager
	private final int NUM_VIEWS = 2;
	
	// RSS Feed items list adapter
	private RssItemAdapter rssAdapter;
	// ViewPager to hold RSS feeds
	@InjectView(R.id.news_viewpager)
	ViewPager newsPager;
	// ViewPager Titles (Steeler Depot and Steel City Buzz)
	@InjectView(R.id.titles)
	TitlePageIndicator mTitleIndicator;
	// ViewPager adapter
	private NewsPagerAdapter pagerAdapter = null;
	
	// Singleton holding an RSS feed
	@Inject
	RssManager rssManager;
	
	// Callback for processing Steelers Depot RSS Feed data
	private RssFeedReaderCallback steelerDepotCallback;
	// Callback for processing Steel City Buzz RSS Feed data
	private RssFeedReaderCallback dralaLiaCallback;
	
	public NewsActivity() {
		// The handler binds to the thread that constructs the activity, so runnables posted from
		// feed callbacks run there.
		mHandler = new Handler();
		
		steelerDepotListView = null;
		steelerDepotItems = new ArrayList<RSSItem>();
		dralaLiaListView = null;
		dralaLiaItems = new ArrayList<RSSItem>();

		// Each callback stores the same constant instance it is later compared against with ==.
		steelerDepotCallback = new RssFeedReaderCallback(STEELER_DEPOT_URL);
		dralaLiaCallback = new RssFeedReaderCallback(STEEL_CITY_BUZZ_URL);

	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
    }
	
	@Override
	protected void onStart() {

		super.onStart();
		
		initActionBar();

		// Runs on every onStart, so each restart builds a new pager adapter, reinflates the pages
		// and reloads both feeds.
		initWidgets();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private class NewsPagerAdapter extends PagerAdapter implements
			TitleProvider {

		View page0Layout = null;
		View page1Layout = null;

		public int getCount() {
			return NUM_VIEWS;
		}

		@Override
		@Deprecated
		public Object instantiateItem(View collection, int position) {
			LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = null;

			switch (position) {
			// Steel City Buzz Tab
			case 0:
				// Page 0 is Steel City Buzz and page 1 is Steelers Depot. getTitle must keep the
				// same order.
				page0Layout = mInflater.inflate(R.layout.rss_reader, null);

				dralaLiaListView = (RssListView) page0Layout
						.findViewById(android.R.id.list);

				dralaLiaListView.setUrl(STEEL_CITY_BUZZ_URL);
				dralaLiaListView.setCallback(dralaLiaCallback);
				
				// The list field must be assigned before this call, because loadPage1 and
				// loadPage2 read the fields and not their arguments.
				loadPage2(dralaLiaCallback, STEEL_CITY_BUZZ_URL);
				
				layout = page0Layout;
				break;
			// Steelers Depot Tab
			case 1:
				page1Layout = mInflater.inflate(R.layout.rss_reader, null);

				steelerDepotListView = (RssListView) page1Layout
						.findViewById(android.R.id.list);

				steelerDepotListView.setUrl(STEELER_DEPOT_URL);
				steelerDepotListView.setCallback(steelerDepotCallback);
				
				loadPage1(steelerDepotCallback, STEELER_DEPOT_URL);
				
				layout = page1Layout;
				break;
			}

			// Add page layout to ViewPager.
			(((ViewPager) collection)).addView(layout, 0);

			return layout;
		}

		@Override
		@Deprecated
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key.
			return view == ((View) object);
		}

		@Override
		@Deprecated
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is kept, so pages are inflated again and their feeds refetched.
			return null;
		}

		@Override
		@Deprecated
		public void startUpdate(View container) {
		}

		@Override
		public String getTitle(int position) {
			String s = null;
			switch (position) {
			case 0:
				s = "Buzz Blog";
				break;
			case 1:
				s = "Steelers Depot";
				break;
			}
			return s;
		}
	}
	
	private void initActionBar() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle("News");

	}
	
	private void initWidgets() {

		// Initialize the working objects (in this
		// case, the list adapters and the ViewPager)

		initViewPager();

		initListAdapters();

	}
	
	private void initListAdapters() {

		// Set the rssAdapter to the steelerDepotItems. It is replaced in UpdateNewsList.
		rssAdapter = new RssItemAdapter(getBaseContext(), R.layout.rssitem,
				steelerDepotItems);

	}

	private void initViewPager() {

		pagerAdapter = new NewsPagerAdapter();

		newsPager.setAdapter(pagerAdapter);

		mTitleIndicator.setViewPager(newsPager);

	}
	
	private void updateFeedsItems(RssListView listView) {
		// Read the feed of the given list in the background
		ReadRssFeed task = new ReadRssFeed(listView);
		// The task reads the URL and the completion callback from the list view itself.
		task.execute();
	}
	
	// *----------------------------------------*
	// | Methods to handle ListView interaction |
	// *----------------------------------------*
	private void loadPage1(RssFeedReaderCallback callback, String url) {

		// call updateFeedsItems to read Feeds and populate list
		updateFeedsItems(steelerDepotListView);

		
		steelerDepotListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// call updateFeedsItems to read Feeds and populate list
				updateFeedsItems(steelerDepotListView);

			}
		});
		
		
		steelerDepotListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
                 @Override
                 public void onItemClick(AdapterView av, View view, int position, long id)
                 {
                	// Get the url for the clicked item contained in the view's tag
                	Uri uri = null;
                 	// RssItemAdapter.getView sets each row's tag from the item's link. Rows
                 	// without a tag do nothing on click.
                 	if(view.getTag() != null) {
                 		uri = (Uri) view.getTag();
                 	}
                 	
                 	// Build and start intent to browse to the url.
                	if(uri != null) {
                 		Intent i = new Intent(Intent.ACTION_VIEW);
                 		i.setData(uri);
                 		startActivity(i);
                 	}
                
                 };
        });
	}
	
	private void loadPage2(RssFeedReaderCallback callback, String url) {

		// call updateFeedsItems to read Feeds and populate list
		updateFeedsItems(dralaLiaListView);		
		

		dralaLiaListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// call updateFeedsItems to read Feeds and populate list
				updateFeedsItems(dralaLiaListView);

			}
		});
		
		
		dralaLiaListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
                 @Override
                 public void onItemClick(AdapterView av, View view, int position, long id)
                 {
                	// Get the url for the clicked item contained in the view's tag
                	Uri uri = null;
                 	if(view.getTag() != null) {
                 		uri = (Uri) view.getTag();
                 	}
                 	
                 	// Build and start intent to browse to the url.
                	if(uri != null) {
                 		Intent i = new Intent(Intent.ACTION_VIEW);
                 		i.setData(uri);
                 		startActivity(i);
                 	}
                
                 };
        });
	}
	
	// *------------------------------------------*
	// | Methods to sort and refresh RSS data.    |
	// *------------------------------------------*
	
    // Method to sort and update RSS Feed list data
    private synchronized void updateRssItemList(ArrayList<RSSItem> items, RSSFeed feed) {
    	
    	// The list is cleared and refilled in place, so it stays the same object that
    	// UpdateNewsList passes to the adapter.
    	if(items == null) {
    		items = new ArrayList<RSSItem>();
    	} else {
    		items.clear();
    	}
    	
    	// copies parsed RSS Feed items to parameter items list
		if (feed != null) {
			for (RSSItem item : feed.getItems()) {
				items.add(item);
			}
		}

		// sorts items list
		Collections.sort(items);
    }
	
    
	// AsyncTask that loads the feed at the list's url and
	// stores it on the list
	public class ReadRssFeed extends
			TFAsyncTaskWithCallback<String, Object, Boolean> {

		RssListView mListView;
		
		public ReadRssFeed(RssListView listView) {
			super();
			mListView = listView;
			// Uses the callback held by the list view, so completion refreshes the matching list.
			callback = mListView.getCallback();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean success = true;

			RSSReader reader = new RSSReader();

			try {

				// A null result leaves the list's previous feed in place.
				RSSFeed feed = reader.load(mListView.getUrl());

				if(feed != null) {
					mListView.setFeed(feed);
				}

				reader.close();

			} catch (RSSReaderException e) {
				reader.close();
				success = false;
				e.printStackTrace();

			} catch (RSSFault e) {
				reader.close();
				success = false;
				e.printStackTrace();
			}

			// Returns false only for the two caught reader errors.
			return success;
		}

	}
	
	// Callback that refreshes the matching list once its feed has loaded.
	public class RssFeedReaderCallback extends AsyncTaskCompleteListenerImpl {
	
		private String mUrl;

		public RssFeedReaderCallback(String url) {

			mUrl = url;
		}

		// update UI in ListView here
		public void onProcessResult() {
			// update local RSSItem list because newly arrived items are in the
			// Feed list

			try {
				// This is a reference comparison. Only the exact STEELER_DEPOT_URL constant
				// selects Steelers Depot; any other string refreshes Steel City Buzz.
				if(mUrl == STEELER_DEPOT_URL) {
					// Posting moves the update onto the handler's thread, after any work already
					// queued there.
					mHandler.postDelayed(new UpdateNewsList(steelerDepotListView, steelerDepotItems), 0);
				} else {
					mHandler.postDelayed(new UpdateNewsList(dralaLiaListView, dralaLiaItems), 0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class UpdateNewsList implements Runnable {

		RssListView listView;
		ArrayList<RSSItem> items;
		
		public UpdateNewsList(RssListView listview, ArrayList<RSSItem> itemarray) {
			listView = listview;
			items = itemarray;
			
		}

		@Override
		public void run() {

				// update our local ArrayList of RSSItems which is the adapter
				// for the ListView
				updateRssItemList(items, listView.getFeed());
		
				// create new RssItemAdapter for ListView
				rssAdapter = new RssItemAdapter(getBaseContext(),
						R.layout.rssitem, items);

				rssAdapter.notifyDataSetChanged();
				
				// set the listView Adapter to the new rssAdapter
				listView.setAdapter(rssAdapter);
				
				listView.setFastScrollEnabled(true);

				// Ends the pull-to-refresh indicator, whether the load was started by a pull or by
				// page creation.
				listView.onRefreshComplete();
		}

	}

}
