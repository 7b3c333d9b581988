/*
 * Feed kinds, each with a fixed integer code that getFeedTypeVerbose returns.
 */
package com.dralalia.scb.post;

public enum FeedTypeVerbose {
	Everyone(0),
	Friends(1),
	Celebrity(2),
	Alerts(3);

	private int code;
	
	private FeedTypeVerbose(int c) {
		code=c;
	}
	
	public int getFeedTypeVerbose() {
		return code;
	}
	
}
