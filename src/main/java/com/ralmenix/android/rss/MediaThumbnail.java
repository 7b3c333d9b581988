package com.ralmenix.android.rss;

import android.net.Uri;

/**
 * A media:thumbnail of an item (Media RSS, http://search.yahoo.com/mrss/).
 */
public class MediaThumbnail {

	private final Uri url;

	public MediaThumbnail(Uri url) {
		this.url = url;
	}

	public Uri getUrl() {
		return url;
	}
}
