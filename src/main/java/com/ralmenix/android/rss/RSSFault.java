package com.ralmenix.android.rss;

/**
 * Unchecked failure while reading or parsing a feed (I/O error, malformed XML).
 */
public class RSSFault extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RSSFault(Throwable cause) {
		super(cause);
	}
}
