/*
 * Reads the fields of a JSON object that wraps an HTTP response under fixed keys for status code,
 * message and body. Each accessor tolerates a null object or a missing key, returning false or
 * null instead of throwing.
 */
package com.ralmenix.android.http;

import com.google.gson.JsonObject;

import org.apache.http.HttpStatus;

public class HttpUtils {

	static final String HTTP_RESPONSE_CODE_NAME = "ResponseCode";
	static final String HTTP_RESPONSE_MESSAGE_NAME = "ResponseMessage";
	static final String HTTP_RESPONSE_BODY_NAME = "ResponseBody";
	

	/**
	 * True only when the code field is present and its integer value equals 200.
	 */
	public static boolean isResponseHttpOK (JsonObject response) {
		return ((response != null) &&
				(response.has(HTTP_RESPONSE_CODE_NAME)) &&
				(response.has(HTTP_RESPONSE_CODE_NAME)) &&
				(response.get(HTTP_RESPONSE_CODE_NAME).getAsInt() == HttpStatus.SC_OK));
	}

	/**
	 * Returns null for a null response or a missing message key, so callers must check before use.
	 */
	public static String getResponseMessageAsString (JsonObject response) {
		String rawResponseValue = null;
		if ((response != null) &&
			(response.has(HTTP_RESPONSE_MESSAGE_NAME))) {
			
			rawResponseValue = response.get(HTTP_RESPONSE_MESSAGE_NAME).getAsString();
		}

		return rawResponseValue;
	}
	
	public static String getResponseBodyAsString (JsonObject response) {
		String rawResponseValue = null;
		if ((response != null) &&
			(response.has(HTTP_RESPONSE_BODY_NAME))) {
			
			rawResponseValue = response.get(HTTP_RESPONSE_BODY_NAME).getAsString();
		}

		return rawResponseValue;
	}
}
