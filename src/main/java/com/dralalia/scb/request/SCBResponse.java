/*
 * Holds one HTTP reply's status code, message and body, all set once in the constructor.
 */
package com.dralalia.scb.request;

import java.net.HttpURLConnection;

public class SCBResponse {
	private int mResponseCode;
	private String mResponseBody;
	private String mResponseMessage;
	
	public SCBResponse(int responseCode, String responseMessage, String responseBody) {
		mResponseCode = responseCode;
		mResponseMessage = responseMessage;
		mResponseBody = responseBody;
	}
	
	
	public int getResponseCode() {
		return mResponseCode;
	}
	public String getResponseMessage() {
		return mResponseMessage;
	}
	public String getResponseBody() {
		return mResponseBody;
	}
	
	/**
	 * True only for status 200, and sendAndProcessRequest parses the body only then.
	 */
	public boolean isHTTPOk() {
		return (mResponseCode == HttpURLConnection.HTTP_OK);
	}
	
	
	
}
