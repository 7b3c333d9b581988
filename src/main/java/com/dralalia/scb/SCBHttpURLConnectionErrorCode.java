/*
 * Integer result codes for success, an email that already exists and a screen name that already
 * exists.
 */
package com.dralalia.scb;

public class SCBHttpURLConnectionErrorCode {

	public static final int OK = 0;
	public static final int EMAIL_EXISTS = 1;
	public static final int SCREENNAME_EXISTS = 2;
}
