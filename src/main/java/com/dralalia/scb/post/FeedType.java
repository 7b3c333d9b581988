/*
 * Four feed kinds, by name only, with no codes.
 */
package com.dralalia.scb.post;

public enum FeedType {
	Everyone,
	Celebrities,
	Friends,
	Alerts
}
