/*
 * Utility collects the app's server endpoint paths, shared message and JSON key constants, date
 * conversions, and HTTP helpers. Dates travel to and from the server as "yyyy-MM-ddTHH:mm:ss"
 * strings with no zone suffix. Public request methods are thin wrappers over private workers. JSON
 * and GET requests go through HttpURLConnection, and multipart uploads go through Apache
 * HttpClient. Most workers return a JsonObject holding the status code, reason message and body
 * under the Data.RESPONSE_* keys, while SendRequestPOSTAsApplicationJSON returns an SCBResponse.
 * isNumeric keeps its parser state in the static formatter and pos fields at the bottom of the
 * class, and every worker turns streams into text through convertStreamToString.
 */
package com.dralalia.scb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.crittercism.app.Crittercism;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dralalia.scb.enums.HTTPRequestMethod;
import com.dralalia.scb.request.SCBResponse;
import com.ralmenix.android.utils.Utility.MediaUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utility {

	/**
	 * getTeamLogoImageURL joins BaseURL with TeamLogoURL, while AWSUsersAvatarURL is a complete
	 * prefix that getUserAvatarImageURL uses on its own. LeaderboardURL already carries a query
	 * string, so any further parameter must be added with "&".
	 */
	public static class URLs {
		public static final String BaseURL = "https://api.sportsfeed.example";
		public static final String LinkBaseURL = "https://www.sportsfeed.example";
		public static final String AWSUsersAvatarURL = "https://s3.amazonaws.com/sportsfeed-media/avatars/";
		public static final String AppDataURL = "/api/appdata/v3";
		public static final String AppDataPostURL = "/api/posts/";
		public static final String NotificationsForUserCreatedAfterURL = "/Notifications/NotificationsForUserCreatedAfter";
		public static final String PostLikeURL = "/Posts/Like";
		public static final String UsersInformationURL = "/Users/Information";
		public static final String UsersEnteredApp = "/Users/EnteredApp";
		public static final String UsersExitedApp = "/Users/ExitedApp";
		public static final String UsersSignInURL = "/Users/Signin";
		public static final String UsersProfileURL = "/Users/Profile";
		public static final String UsersUpdatedAvatarsURL = "/Users/WhoseAvatarsHaveChangedSince";
		public static final String UsersUploadAvatarURL = "/Users/UploadAvatar";
		public static final String UsersRegisterURL = "/Users/Register";
		public static final String TeamLogoURL = "/TeamLogos/";
		public static final String PostUploadImageURL = "/Posts/UploadImage";
		public static final String PostsPostsForAndRepliesToUserMadeAfterURL = "/Posts/PostsForAndRepliesToUserMadeAfter";
		public static final String PostsRepliesToPostsForUserMadeAfterURL = "/Posts/RepliesToPostsForUserMadeAfter";
		public static final String EventsActiveURL = "/Events/Active";
		public static final String NewPostURL = "/Posts/Post";
		public static final String PostDeleteURL = "/Posts/Delete";
		public static final String ScoresCurrentURL = "/Scores/Current";
		public static final String FeedbackProvideURL = "/Feedback/Provide";
		public static final String UsersUpdateProfileURL = "/Users/UpdateProfile";
		public static final String InterviewsActiveURL = "/Interviews/Active";
		public static final String UsersFollowURL = "/Users/Follow";
		public static final String UsersUnfollowURL = "/Users/Unfollow";
		public static final String UsersBlockURL = "/Users/Block";
		public static final String UsersUnblockURL = "/Users/Unblock";
		public static final String BuzzRewardsURL = "/buzz-rewards-mobile";
		public static final String LeaderboardURL = "/BuzzRewards/LeaderBoard?count=10";
		public static final String UsersInTheBoothURL = "/Users/IntheBooth";
		public static final String UsersRegisterForPushNotifications = "/Users/RegisterForPushNotifications";
		public static final String UsersFindUsersBySocialMedia = "/Users/FindUsersBySocialMedia";
		public static final String UsersFindUsersByScreenNameContains = "/Users/FindUsersByScreenNameContains";
		public static final String UsersResetPassword = "/Users/SendResetPasswordEmail";
		public static final String UserDisableAccount = "/api/users/disable";
		public static final String UsersResendVerificationEmail = "/api/users/resendverificationemail";

	}

	/**
	 * RESPONSE_CODE, RESPONSE_MESSAGE and RESPONSE_BODY are the keys under which the
	 * JsonObject-returning request helpers store the status, reason and body. The remaining ints
	 * are plain codes compared by value.
	 */
	public static class Data {
		public static final String HOME_TEAM_CITY = "PITTSBURGH";
		public static final int VIEW_IMAGE = 63;
		public static final int UPLOAD_IMAGE = 64;
		// Constants
		public static final String RESPONSE_CODE = "ResponseCode";
		public static final String RESPONSE_ERROR_CODE = "ErrorCode";
		public static final String RESPONSE_MESSAGE = "ResponseMessage";
		public static final String RESPONSE_BODY = "ResponseBody";
		public static final String UNDERSCORE = "_";
		public static final String REQUEST_SCREENNAME = "ScreenName";
		public static final String REQUEST_PASSWORD = "Password";
		public static final String REQUEST_USERID = "UserId";
		public static final String SOCIALMEDIUM_FACEBOOK = "1";
		public static final String SOCIALMEDIUM_TWITTER = "2";
		public static final int NEW_POST = 41;
		public static final int UPDATE_REPLIES = 40;
		public static final int UPDATE_SCORES = 39;
		public static final int UPDATE_BOOTH = 38;
		public static final int UNBIND_ALL = 37;
		public static final int EXPAND_POST = 42;
		public static final int COLLAPSE_POST = 43;
		public static final int PROFILE_SWITCH = 44;
		public static final int UPDATE_PROFILE_NAME = 55;
		public static final int TWITTER_INTEGRATION = 32;
		public static final int MAIN_ACTIVITY_STARTED_SUCCESS = 29;
		public static final int UPDATE_POSTS = 28;
		public static final int MSG_UNREGISTER_CLIENT = 27;
		public static final int MSG_REGISTER_CLIENT = 26;
		public static final int SERVICE_UNBIND = 911;
		public static final int PROFILE_VIEW = 45;
		public static final int GET_FACEBOOKFRIENDS = 46;
		public static final int GET_TWITTERFRIENDS = 47;
		public static final int FIND_SOCIALFRIENDS = 48;
		public static final int FIND_SCBFRIENDS = 49;
		public static final int VIEW_FEEDS = 50;
		public static final int VIEW_SCORES = 51;
		public static final int VIEW_MORE = 52;
		public static final int SWITCH_FEEDS = 53;
		public static final int VIEW_BOOTH = 54;
		public static final int SHOW_AVATAR_ACTIONBAR = 56;
		public static final int SHOW_POST_ACTIONBAR = 57;
		public static final int PROFILE_LOADED = 58;
		public static final int FORGOT_PASSWORD = 59;
		public static final int DELETE_POST = 60;
		public static final int UPDATE_INTERVIEW = 61;
		public static final int VIEW_NEWS = 62;

	}

	// integer division; the quotient is widened to double afterwards
	public static double getQuantumValue(int value, int offset, int increment) {
		// The sign flip happens before the offset is added. For example, (-25, 5, 10) becomes 25,
		// then (25 + 5) / 10 = 3, returned as 3.0. An increment of 0 throws ArithmeticException,
		// because this is int division.
		value *= -1;
		return (value + offset) / increment;
	}

	/**
	 * Returns true only when the default-locale NumberFormat consumes every character of a
	 * non-empty string. "12abc" stops at index 2 and gives false, and "" fails the length test. A
	 * null string ends in NullPointerException.
	 */
	public static boolean isNumeric(String str) {
		boolean result = false;
		// formatter is already set where it is declared; this check only rebuilds it if it has
		// been cleared.
		if (Utility.formatter == null) {
			Utility.formatter = NumberFormat.getInstance();
		}
		// A fresh ParsePosition starts every call at index 0, so the end index left by an earlier
		// parse is never mistaken for this one.
		Utility.pos = new ParsePosition(0);
		Utility.formatter.parse(str, Utility.pos);
		// parse advances the index only over characters it accepted and leaves it at 0 on failure,
		// so index equal to length means the whole string is a number.
		if ((str.length() == Utility.pos.getIndex())
				&& (str.length() > 0)) {
			result = true;
		}
		return result;
	}

	/**
	 * Formats in the device's default time zone, with no zone suffix and no milliseconds. The date
	 * and time parts come from two patterns and are joined with "T" into the same shape that
	 * ConvertServerPostDateToGregorianCalendar reads.
	 */
	public static String formatDateForRequest(Date unformattedDate) {
		SimpleDateFormat SCBDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		SimpleDateFormat SCBTimeFormat = new SimpleDateFormat("HH:mm:ss",
				Locale.getDefault());

		String date = SCBDateFormat.format(unformattedDate);
		String time = SCBTimeFormat.format(unformattedDate);

		return (new StringBuilder(date).append("T").append(time).toString());
	}

	/**
	 * Lines are appended without their terminators, so "a\nb" comes back as "ab". An IOException
	 * is printed and the text read so far is returned. The stream is closed in every case. Being
	 * static and synchronized, all calls lock Utility.class and run one at a time across threads.
	 */
	public static synchronized String convertStreamToString(InputStream is) {
		String line = "";

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * userId is inserted as given, with no URL encoding.
	 */
	public static String getUserAvatarImageURL(String userId) {
		return (URLs.AWSUsersAvatarURL + userId + ".png");
	}

	/**
	 * The result is inDate's instant plus the default zone's offset at that instant, and that
	 * offset includes daylight saving. For example, at a UTC+2 instant a 10:00 reading becomes
	 * 12:00.
	 */
	public static Date getLocaleDateFromDate(Date inDate) {
		Calendar gmtDT = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

		gmtDT.set(Calendar.YEAR, inDate.getYear());
		gmtDT.set(Calendar.MONTH, inDate.getMonth());
		gmtDT.set(Calendar.DAY_OF_MONTH, inDate.getDate());
		gmtDT.set(Calendar.HOUR, inDate.getHours());
		gmtDT.set(Calendar.MINUTE, inDate.getMinutes());
		gmtDT.set(Calendar.SECOND, inDate.getSeconds());

		long offsetInMillis = TimeZone.getDefault().getOffset(
				inDate.getTime());

		long newLocaleDateInMillis = inDate.getTime() + offsetInMillis;

		// localDT uses the default zone, and the deprecated Date constructor reads its fields in
		// that same zone, so the returned Date carries the shifted instant.
		Calendar localDT = new GregorianCalendar();
		localDT.setTimeInMillis(newLocaleDateInMillis);

		// Date counts years from 1900 and takes the hour of the day (0 to 23).
		Date localDate = new Date(localDT.get(Calendar.YEAR) - 1900,
				localDT.get(Calendar.MONTH), localDT.get(Calendar.DAY_OF_MONTH),
				localDT.get(Calendar.HOUR_OF_DAY), localDT.get(Calendar.MINUTE),
				localDT.get(Calendar.SECOND));

		return localDate;
	}

	/**
	 * Reads the fields in the calendar's own time zone and zero-pads each to two digits.
	 * Calendar.MONTH is 0-based, so 0 becomes "01". An hour of 7, minute 3 and second 9 give
	 * "07:03:09". The year is not padded.
	 */
	public static String ConvertGregorianCalendartoServerPostDate(
			GregorianCalendar date) {
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DAY_OF_MONTH);

		int hours = date.get(Calendar.HOUR_OF_DAY);
		int minutes = date.get(Calendar.MINUTE);
		int seconds = date.get(Calendar.SECOND);

		String YEAR = String.valueOf(year);
		String MONTH = (month < 10) ? "0" + String.valueOf(month) : String
				.valueOf(month);
		String DAY = (day < 10) ? "0" + String.valueOf(day) : String
				.valueOf(day);

		String HOURS = (hours < 10) ? "0" + String.valueOf(hours) : String
				.valueOf(hours);
		String MINUTES = (minutes < 10) ? "0" + String.valueOf(minutes) : String
				.valueOf(minutes);
		String SECONDS = (seconds < 10) ? "0" + String.valueOf(seconds) : String
				.valueOf(seconds);

		return String.format("%s-%s-%sT%s:%s:%s", YEAR, MONTH, DAY, HOURS,
				MINUTES, SECONDS);
	}

	/**
	 * Parses the server's "date T time" string as GMT. If the input does not split into exactly
	 * two parts on "T", the calendar keeps its creation time. A seconds field such as "09.5" or
	 * "09Z" throws NumberFormatException, and a part with too few fields throws
	 * ArrayIndexOutOfBoundsException. MILLISECOND is never set, so it keeps the value it had at
	 * creation.
	 */
	public static GregorianCalendar ConvertServerPostDateToGregorianCalendar(
			String serverDate) {
		String[] dateSplits = serverDate.split("T");
		String[] datePortion = null;
		String[] timePortion = null;
		if (dateSplits.length == 2) {
			datePortion = dateSplits[0].split("-");
			timePortion = dateSplits[1].split(":");
		}

		GregorianCalendar gmtDT = new GregorianCalendar(
				TimeZone.getTimeZone("GMT"));

		if ((datePortion != null) && (timePortion != null)) {
			gmtDT.set(Calendar.YEAR, Integer
					.valueOf(datePortion[0]).intValue());
			// The server month is 1-based and Calendar.MONTH is 0-based, so "03" becomes 2.
			gmtDT
					.set(Calendar.MONTH,
							Integer.valueOf(datePortion[1]).intValue() - 1);
			gmtDT.set(Calendar.DAY_OF_MONTH, Integer
					.valueOf(datePortion[2]).intValue());

			gmtDT.set(Calendar.HOUR_OF_DAY, Integer
					.valueOf(timePortion[0]).intValue());
			gmtDT.set(Calendar.MINUTE, Integer
					.valueOf(timePortion[1]).intValue());
			gmtDT.set(Calendar.SECOND, Integer
					.valueOf(timePortion[2]).intValue());
		}

		return gmtDT;
	}

	public static String getTeamLogoImageURL(String teamLogoFilename) {
		return (URLs.BaseURL + URLs.TeamLogoURL + teamLogoFilename);
	}

	/**
	 * The result holds the Data.RESPONSE_* keys, or is empty when the request throws before they
	 * are added.
	 */
	public static JsonObject WebRequestApplicationGET(String myURL) {
		return WebRequestApplication(myURL, HTTPRequestMethod.GET);
	}

	/**
	 * Same request as SendRequestPOSTAsApplicationJSON, but the result is a JsonObject instead of
	 * an SCBResponse.
	 */
	@Deprecated
	public static JsonObject WebRequestApplicationPOSTJSON(String myURL,
			JsonObject contentBody) {
		return WebRequestApplicationJSON(myURL, contentBody,
				HTTPRequestMethod.POST);
	}

	/**
	 * Returns null when anything throws before the SCBResponse is built, so callers must check for
	 * null.
	 */
	public static SCBResponse SendRequestPOSTAsApplicationJSON(String myURL, JsonObject contentBody) {
		return SendRequestAsApplicationJSON(myURL, contentBody, HTTPRequestMethod.POST);
	}

	/**
	 * Shares the JSON worker with the POST variant; only the HTTP verb differs.
	 */
	public static JsonObject WebRequestApplicationPUTJSON(String myURL,
			JsonObject contentBody) {
		return WebRequestApplicationJSON(myURL, contentBody,
				HTTPRequestMethod.PUT);
	}

	/**
	 * Uploads the image at pathToFile as "<userId>.jpg" in a "File" part, with a "UserId" text
	 * part added beside it.
	 */
	@Deprecated
	public static JsonObject WebRequestApplicationPOSTFILE(String userId,
			String myURL, String pathToFile) {
		return WebRequestMultipartFormData(userId, myURL, pathToFile,
				HTTPRequestMethod.POST);
	}

	/**
	 * The image at pathToFile is decoded and re-encoded as JPEG at quality 75 before it is added
	 * to reqEntity as the "File" part under filename.
	 */
	public static JsonObject WebRequestApplicationPOSTFILE(
			MultipartEntity reqEntity, String myURL, String filename,
			String pathToFile, Uri uri) {
		return WebRequestMultipartFormData(reqEntity, myURL, filename,
				pathToFile, HTTPRequestMethod.POST, uri);
	}

	/**
	 * The URI scheme picks the converter. A "content" URI is read through the Context's resolver,
	 * and a "file" URI is labelled "image/jpg". Both use the last path segment as the part's file
	 * name.
	 */
	public static JsonObject WebRequestApplicationPOSTFILE(
			MultipartEntity reqEntity, String myURL, Context context, Uri uri) {
		if (uri == null)
			throw new IllegalArgumentException("Uri cannot be null");

		ByteArrayBody bab = null;
		// make the appropriate ByteArrayBody depending on the Uri scheme
		if (uri.getScheme().equals("content")) {
			bab = MediaUtils.ConvertContentUriToByteArrayBody(context, uri,
					uri.getLastPathSegment());
		} else if (uri.getScheme().equals("file")) {
			bab = MediaUtils.ConvertFileUriToByteArrayBody(uri, "image/jpg",
					uri.getLastPathSegment());
		}

		return WebRequestMultipartFormData(reqEntity, myURL,
				HTTPRequestMethod.POST, bab);
	}

	/**
	 * The body is sent through getBytes(), which uses the platform default charset. On Android
	 * that charset is UTF-8, which matches the declared header.
	 */
	@Deprecated
	private static JsonObject WebRequestApplicationJSON(String myURL,
			JsonObject contentBody, HTTPRequestMethod requestMethod) {
		String responseBody = "";

		JsonObject responseJSON = new JsonObject();

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(myURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod(requestMethod.name());
			urlConnection.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");

			OutputStream output = null;
			try {
				output = urlConnection.getOutputStream();
				output.write(contentBody.toString().getBytes());
			} finally {
				if (output != null)
					output.close();
			}

			try {
				int responseCode = urlConnection.getResponseCode();
				// Only 200 and 400 responses have their body read, from the input stream and the
				// error stream respectively. Any other status leaves the body as "".
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					responseBody = convertStreamToString(urlConnection
							.getInputStream());
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					responseBody = convertStreamToString(urlConnection
							.getErrorStream());
					break;
				default:
					break;
				}
			} catch (IOException e) {

			}
			// getResponseCode returns the status already read. If reading it failed above, it
			// throws again here, and the outer catch returns the JsonObject without any keys.
			responseJSON.addProperty(Data.RESPONSE_CODE,
					Integer.valueOf(urlConnection.getResponseCode()));
			responseJSON.addProperty(Data.RESPONSE_MESSAGE,
					urlConnection.getResponseMessage());
			responseJSON.addProperty(Data.RESPONSE_BODY, responseBody);

			urlConnection.disconnect();
		} catch (Exception e) {

		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return (responseJSON);
	}

	/**
	 * Differs from WebRequestApplicationJSON in two ways: it returns an SCBResponse, and for a 400
	 * response the body stays "". responseCode stays 0 if reading the status throws an
	 * IOException.
	 */
	private static SCBResponse SendRequestAsApplicationJSON(String myURL, JsonObject contentBody, HTTPRequestMethod requestMethod) {
		int responseCode = 0;
		String responseBody = "";

		HttpURLConnection urlConnection = null;

		SCBResponse response = null;

		try {
			URL url = new URL(myURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod(requestMethod.name());
			urlConnection.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");

			OutputStream output = null;
			try {
				output = urlConnection.getOutputStream();
				output.write(contentBody.toString().getBytes());
			} finally {
				if (output != null)
					output.close();
			}

			try {
				responseCode = urlConnection.getResponseCode();
				switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						responseBody = convertStreamToString(urlConnection
								.getInputStream());
						break;
					// Only a 200 response fills responseBody; in this branch it remains "".
					case HttpURLConnection.HTTP_BAD_REQUEST:
						urlConnection.getErrorStream();
						break;

					default:
						break;
				}
			} catch (IOException e) {

			}

			response = new SCBResponse(responseCode, urlConnection.getResponseMessage(), responseBody);

			urlConnection.disconnect();
		} catch (Exception e) {

		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return (response);
	}

	private static JsonObject WebRequestApplication(String myURL,
			HTTPRequestMethod requestMethod) {
		String responseBody = "";

		JsonObject responseJSON = new JsonObject();

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(myURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			// A GET sends no body: an output stream would turn it into a POST.
			urlConnection.setDoOutput(requestMethod != HTTPRequestMethod.GET);
			// setChunkedStreamingMode(0) picks the default chunk size, so the empty body needs no
			// Content-Length.
			if (urlConnection.getDoOutput())
				urlConnection.setChunkedStreamingMode(0);
			urlConnection.setRequestMethod(requestMethod.name());

			// Other methods open and close the output stream without writing, so the request
			// carries an empty body.
			OutputStream output = null;
			try {
				if (urlConnection.getDoOutput())
					output = urlConnection.getOutputStream();
			} finally {
				if (output != null)
					output.close();
			}

			try {
				int responseCode = urlConnection.getResponseCode();
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					responseBody = convertStreamToString(urlConnection
							.getInputStream());
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					responseBody = convertStreamToString(urlConnection
							.getErrorStream());
					break;
				default:
					break;
				}
			} catch (IOException e) {

			}

			// Same three keys as the JSON worker, so callers read both kinds of result the same
			// way.
			responseJSON.addProperty(Data.RESPONSE_CODE,
					Integer.valueOf(urlConnection.getResponseCode()));
			responseJSON.addProperty(Data.RESPONSE_MESSAGE,
					urlConnection.getResponseMessage());
			responseJSON.addProperty(Data.RESPONSE_BODY, responseBody);

			urlConnection.disconnect();
		} catch (Exception e) {

		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return (responseJSON);
	}

	/**
	 * BitmapFactory.decodeFile returns null for a path it cannot decode. The compress call then
	 * throws, the exception is logged through Crittercism, and an empty JsonObject is returned.
	 */
	private static JsonObject WebRequestMultipartFormData(String userId,
			String myURL, String pathToOurFile,
			HTTPRequestMethod requestMethod) {
		JsonObject responseJSON = new JsonObject();

		try {
			String responseBody = "";
			Bitmap bm = BitmapFactory.decodeFile(pathToOurFile);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 75, bos);

			byte[] data = bos.toByteArray();

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(myURL);

			// The part's file name is derived from the user id, so "42" is sent as "42.jpg".
			String filename = String.format("%s.jpg", userId);
			ByteArrayBody bab = new ByteArrayBody(data, filename);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("File", bab);
			reqEntity.addPart("UserId", new StringBody(userId));
			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);

			int responseCode = response.getStatusLine().getStatusCode();
			// For this upload the body field holds the status line's reason phrase, not the
			// response entity.
			responseBody = response.getStatusLine().getReasonPhrase();

			responseJSON
					.addProperty(Data.RESPONSE_CODE, Integer.valueOf(responseCode));
			responseJSON.addProperty(Data.RESPONSE_MESSAGE, "");
			responseJSON.addProperty(Data.RESPONSE_BODY, responseBody);
		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}

		return (responseJSON);
	}

	/**
	 * reqEntity belongs to the caller and is changed here: a "File" part is added on every call.
	 * Passing the same entity twice therefore sends two file parts.
	 */
	private static JsonObject WebRequestMultipartFormData(
			MultipartEntity reqEntity, String myURL, String filename,
			String pathToOurFile, HTTPRequestMethod requestMethod, Uri uri) {
		JsonObject responseJSON = new JsonObject();

		try {
			String responseBody = "";

			Bitmap bm = BitmapFactory.decodeFile(pathToOurFile);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 75, bos);

			byte[] data = bos.toByteArray();

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(myURL);

			ByteArrayBody bab = new ByteArrayBody(data, filename);

			reqEntity.addPart("File", bab);
			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);

			int responseCode = response.getStatusLine().getStatusCode();

			// The response entity is read as text only on 200. Other statuses keep an empty body
			// but still report their code.
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				responseBody = convertStreamToString(response.getEntity()
						.getContent());
				break;
			default:
				break;
			}

			responseJSON
					.addProperty(Data.RESPONSE_CODE, Integer.valueOf(responseCode));
			responseJSON.addProperty(Data.RESPONSE_MESSAGE, "");
			responseJSON.addProperty(Data.RESPONSE_BODY, responseBody);
		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}

		return (responseJSON);
	}

	/**
	 * The ByteArrayBody arrives already built, so no decoding happens here. As in the other
	 * overload, the caller's reqEntity gains a "File" part.
	 */
	private static JsonObject WebRequestMultipartFormData(
			MultipartEntity reqEntity, String myURL,
			HTTPRequestMethod requestMethod, ByteArrayBody bab) {
		JsonObject responseJSON = new JsonObject();

		try {
			String responseBody = "";

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(myURL);

			reqEntity.addPart("File", bab);
			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);

			int responseCode = response.getStatusLine().getStatusCode();

			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				responseBody = convertStreamToString(response.getEntity()
						.getContent());
				break;
			default:
				break;
			}
			responseJSON
					.addProperty(Data.RESPONSE_CODE, Integer.valueOf(responseCode));
			responseJSON.addProperty(Data.RESPONSE_MESSAGE, "");
			responseJSON.addProperty(Data.RESPONSE_BODY, responseBody);
		} catch (Exception e) {
			Crittercism.logHandledException(e);
		}

		return (responseJSON);
	}

	/**
	 * Reads a file from the app's private storage through openFileInput; a FileNotFoundException
	 * from that call goes to the caller. The bytes are decoded with the default charset, and the
	 * method returns null when the content cannot be parsed or is not a top-level JSON array.
	 */
	public static JsonArray getJsonFromLocalFile(Context c,
			String filename) throws FileNotFoundException {

		JsonArray entries = null;

		FileInputStream fIn = c.openFileInput(filename);

		// prepare a byte[] buffer that matches the available size
		try {
			byte[] buffer = new byte[fIn.available()];

			// read the content into the byte[] buffer (an empty buffer reads 0, never -1)
			while (fIn.read(buffer) > 0) {
			}

			// convert the byte[] buffer into string
			String jsonData = new String(buffer);

			try {
				// If the top-level value is not an array, getAsJsonArray throws
				// IllegalStateException. That exception is caught here, so the method then returns
				// null, just as it does for malformed JSON.
				entries = new JsonParser().parse(jsonData).getAsJsonArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return entries;
	}

	/**
	 * Built once with the default locale and reused by isNumeric, so its grouping and decimal
	 * symbols follow the device locale.
	 */
	static NumberFormat formatter = NumberFormat.getInstance();
	/**
	 * Replaced at the start of every isNumeric call and read back afterwards for the index where
	 * parsing stopped.
	 */
	static ParsePosition pos = new ParsePosition(0);
}
