/*
 * Lists the request kinds: the four HTTP verbs plus a FILE entry.
 */
package com.ralmenix.android.http;

public enum HTTPRequestMethod {
	PUT, POST, DELETE, GET, FILE
}
