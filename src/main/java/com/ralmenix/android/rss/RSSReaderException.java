package com.ralmenix.android.rss;

/**
 * The feed's server answered with an HTTP status other than 200.
 */
public class RSSReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public RSSReaderException(int status, String message) {
		super("HTTP " + status + " " + message);
	}
}
