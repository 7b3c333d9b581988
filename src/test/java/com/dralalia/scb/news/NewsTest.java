/*
 * Drives the news tab against the stub server and checks the feed reader on its own. The tab test
 * finds each site's list inside the view pager by its feed URL. It then switches pages through the
 * title indicator, pulls a list down to reload it after adding an item on the server, and taps a
 * row to open its link. The reader test parses one feed directly and checks thumbnails, fields and
 * sort order. The private helpers read row texts after running the main looper, look up pages,
 * read the current page title and build touch events.
 */
package com.dralalia.scb.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.R;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.viewpagerindicator.TitlePageIndicator;
import com.dralalia.scb.viewpagerindicator.TitleProvider;
import com.dralalia.scb.widgets.RssListView;
import com.ralmenix.android.rss.RSSFeed;
import com.ralmenix.android.rss.RSSItem;
import com.ralmenix.android.rss.RSSReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import stubs.server.State;

public class NewsTest extends AppTestBase {
	/**
	 * Feed URLs of the two sites; list() matches them against each page list's getUrl() to tell
	 * the pages apart.
	 */
	static final String BUZZ = "http://blog.dralalia.com/feed/", DEPOT = "http://www.steelersdepot.com/feed/";

	@Test
	public void newsTabShowsBothSitesPullReloadsAndTapOpensTheArticle() throws Exception {
		signIn("steelfan", "steel123");
		NewsActivity news = (NewsActivity) tab(R.drawable.action_news_dark);
		ViewPager pager = (ViewPager) news.findViewById(R.id.news_viewpager);
		TitlePageIndicator titles = (TitlePageIndicator) news.findViewById(R.id.titles);
		// Both pages must exist before their counts are read, so the null checks come first and
		// short-circuit. column() keeps only rows that hold a title view, so its lists below can
		// be shorter than these counts.
		assertTrue(Host.waitFor(() -> list(pager, BUZZ) != null && list(pager, DEPOT) != null
				&& list(pager, BUZZ).getCount() > 3 && list(pager, DEPOT).getCount() > 2, 10000));
		RssListView buzz = list(pager, BUZZ), depot = list(pager, DEPOT);
		assertEquals(Arrays.asList("Five questions for Sunday", "Injury report: week 6", "Defense carries the day"), column(buzz, R.id.rss_title));
		// The thumbnail loads in the background, so only the view is taken here and its drawable
		// is polled next.
		ImageView thumb = (ImageView) row(buzz, "Five questions for Sunday").findViewById(R.id.rss_image);
		assertTrue(Host.waitFor(() -> thumb.getDrawable() != null, 10000));
		// An item without a thumbnail hides its image view rather than leaving it empty.
		assertEquals(View.GONE, row(buzz, "Injury report: week 6").findViewById(R.id.rss_image).getVisibility());
		assertEquals(Arrays.asList("Practice notes", "Film room: the goal-line stand"), column(depot, R.id.rss_title));
		assertEquals("Buzz Blog", title(pager));

		// A tap released near the indicator's right edge (width minus 5) moves to the next page;
		// the tap at x 5 further down moves back.
		titles.dispatchTouchEvent(event(MotionEvent.ACTION_UP, titles.getWidth() - 5, 5));
		assertEquals("Steelers Depot", title(pager));

		// A pull from the top, released past the header, reloads the site's items
		State.RssItem item = new State.RssItem();
		item.title = "Depth chart update";
		item.link = "http://www.steelersdepot.com/2024/10/depth-chart/";
		item.pubDate = "Thu, 10 Oct 2024 08:00:00 +0000";
		// The edit is made under the state object's lock, the same lock post() in ComposePostTest
		// takes while scanning the posts.
		synchronized (server.state()) {
			server.state().rss.get("www.steelersdepot.com").add(item);
		}
		// The drag starts at y 5 and ends 400 pixels lower, which is enough to release past the
		// list's header and trigger a reload.
		depot.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 5));
		depot.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 405));
		depot.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 20, 405));
		assertTrue(Host.waitFor(() -> column(depot, R.id.rss_title).contains("Depth chart update"), 10000));
		// The new item is newest, so it must head the reloaded list.
		assertEquals("Depth chart update", column(depot, R.id.rss_title).get(0));

		View row = row(depot, item.title);
		// The position comes from getPositionForView, so the click matches the row found by title;
		// the app then starts a view intent for the item's link.
		depot.performItemClick(row, depot.getPositionForView(row), 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(item.link, open.getDataString());

		titles.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 5));
		assertEquals("Buzz Blog", title(pager));
	}

	@Test
	public void readerParsesItemsWithAndWithoutThumbnailsAndSortsNewestFirstUndatedLast() throws Exception {
		State.RssItem undated = new State.RssItem();
		undated.title = "Undated";
		undated.link = "http://blog.dralalia.com/undated/";
		synchronized (server.state()) {
			// Inserting at index 0 puts the undated item first in the served feed, so the parsed
			// list starts with it: hence the leading "-" in thumbs.
			server.state().rss.get("blog.dralalia.com").add(0, undated);
		}
		RSSFeed feed = new RSSReader().load(BUZZ);
		List<String> thumbs = new ArrayList<String>();
		for (RSSItem i : feed.getItems())
			thumbs.add(i.getThumbnails().isEmpty() ? "-" : i.getThumbnails().get(0).getUrl().toString());
		assertEquals(Arrays.asList("-", "http://blog.dralalia.com/wp-content/uploads/defense.png", "-",
				"http://blog.dralalia.com/wp-content/uploads/questions.png"), thumbs);
		// Index 1, because the undated item added above now sits at index 0.
		RSSItem first = feed.getItems().get(1);
		assertEquals("Defense carries the day", first.getTitle());
		assertEquals("Three sacks and two picks seal the win.", first.getDescription());
		assertEquals("http://blog.dralalia.com/2024/10/defense-carries-the-day/", first.getLink().toString());
		assertEquals(1728291600000L, first.getPubDate().getTime());

		List<RSSItem> sorted = new ArrayList<RSSItem>(feed.getItems());
		// Sorts by RSSItem's natural order: dated items newest first, with the undated one at the
		// end.
		Collections.sort(sorted);
		List<String> order = new ArrayList<String>();
		for (RSSItem i : sorted)
			order.add(i.getTitle());
		assertEquals(Arrays.asList("Five questions for Sunday", "Injury report: week 6", "Defense carries the day", "Undated"), order);
	}

	/** The texts of the view with the id in each row of a list, top down. */
	private static List<String> column(ViewGroup list, int id) {
		// Runs pending main-thread work so the list has laid out its current rows before they are
		// read; only rows that are attached children are seen.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null)
				out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	/**
	 * Searches only the pages the pager has created so far, returning null until the page for url
	 * exists.
	 */
	private static RssListView list(ViewPager pager, String url) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			RssListView l = (RssListView) pager.getChildAt(i).findViewById(android.R.id.list);
			if (l != null && url.equals(l.getUrl()))
				return l;
		}
		return null;
	}

	private static String title(ViewPager pager) {
		// The pager's adapter supplies page titles through TitleProvider; the title of the page
		// now shown is returned.
		return ((TitleProvider) pager.getAdapter()).getTitle(pager.getCurrentItem());
	}

	private static MotionEvent event(int action, float x, float y) {
		// Down time and event time are both now, with no meta state, so each event stands alone as
		// a single touch.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}
}
