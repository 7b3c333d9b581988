/*
 * Lists request kinds: four HTTP verbs plus a FILE constant.
 */
package com.dralalia.scb.enums;

public enum HTTPRequestMethod {
	PUT,
	POST,
	DELETE,
	GET,
	FILE
}
