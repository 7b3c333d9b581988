package com.ralmenix.android.rss;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One item of a feed. Items sort newest first; items without a date come last.
 */
public class RSSItem implements Comparable<RSSItem> {

	private String title;
	private Uri link;
	private String description;
	private Date pubDate;
	private final List<MediaThumbnail> thumbnails = new ArrayList<MediaThumbnail>();

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public Uri getLink() {
		return link;
	}

	void setLink(Uri link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Null when the item has no pubDate or it is not an RFC 822 date.
	 */
	public Date getPubDate() {
		return pubDate;
	}

	void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public List<MediaThumbnail> getThumbnails() {
		return thumbnails;
	}

	void addThumbnail(MediaThumbnail thumbnail) {
		thumbnails.add(thumbnail);
	}

	@Override
	public int compareTo(RSSItem another) {
		if (pubDate == null || another.pubDate == null) {
			return pubDate == another.pubDate ? 0 : (pubDate == null ? 1 : -1);
		}
		return another.pubDate.compareTo(pubDate);
	}
}
