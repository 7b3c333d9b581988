/*
 * Shows a ranked list of points leaders fetched from a web API. onCreate turns on the progress
 * spinner and starts GetLeaderboard, whose background work parses the JSON reply into
 * pendingLeaders sorted by points, highest first. LeaderboardCallback then copies pendingLeaders
 * into leaders on success and calls updateAdapter, which refreshes or creates the list adapter and
 * hides the spinner. leaders is the list the adapter wraps, so it is refilled in place rather than
 * replaced.
 */
package com.dralalia.scb.buzzrewards;

import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.NavUtils;
import android.view.Window;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dralalia.scb.R;
import com.dralalia.scb.SCBBaseListActivity;
import com.dralalia.scb.utils.Utility;
import com.ralmenix.android.http.HttpUtils;
import com.ralmenix.android.os.AsyncTaskCompleteListenerImpl;
import com.ralmenix.android.os.TFAsyncTaskWithCallback;

import java.util.ArrayList;
import java.util.Collections;

import roboguice.inject.InjectView;

public class LeaderboardActivity extends SCBBaseListActivity {

	static final String LOG_TAG = "LeaderboardActivity";

	ArrayList<PointsLeader> leaders = new ArrayList<PointsLeader>();
	/**
	 * Staging list filled by buildLeaderCollection. leaders only changes in the callback after a
	 * successful fetch, so a failed fetch leaves the shown rows as they were.
	 */
	ArrayList<PointsLeader> pendingLeaders = new ArrayList<PointsLeader>();

	private LeaderboardArrayAdapter leaderAdapter;

	@InjectView(R.id.RootView) RelativeLayout rootView;
	Messenger boundService = null;


	private LeaderboardCallback leaderboardCallback = new LeaderboardCallback();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.options_leaderboard);
		setSupportProgressBarIndeterminateVisibility(true);

		loadData();
	}

	@Override
	public void onStart() {
		super.onStart();
		initActionBar();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Leaderboard");
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes to the parent activity declared for this one, since initActionBar enables the
			// home button as Up.
			NavUtils.navigateUpFromSameTask(this);
			retVal = true;
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	private void loadData() {
		new GetLeaderboard(leaderboardCallback).execute();
	}

	private void updateAdapter() {

		// An adapter already wrapping leaders only needs a refresh. When there is none, or it is
		// empty, a new one is built so that its section index is recomputed from the current rows.
		if (null != leaderAdapter && !leaderAdapter.isEmpty()) {
			leaderAdapter.notifyDataSetChanged();
		} else {
			leaderAdapter = new LeaderboardArrayAdapter(getApplicationContext(),
					R.layout.options_leaderboardrow,
					leaders);

			getListView().setFastScrollEnabled(true);

			setListAdapter(leaderAdapter);
		}

		// Reached whether or not the fetch succeeded, so the spinner started in onCreate is hidden
		// either way.
		setSupportProgressBarIndeterminateVisibility(false);
	}


	private void buildLeaderCollection (String jsonResponse) {

		// Null text, empty text or a non-array root returns early and leaves pendingLeaders as it
		// was.
		if (jsonResponse == null || jsonResponse.length() <= 0) {
			return;
		}

		JsonParser parser = new JsonParser();
		JsonElement root = parser.parse(jsonResponse);

		if (root.isJsonNull() || !root.isJsonArray()) {
			return;
		}

		JsonArray results = root.getAsJsonArray();

		pendingLeaders.clear();

		for (int i = 0; i < results.size(); i++) {

			// An element that is not an object throws here, and in the background task that
			// exception makes the fetch report failure.
			JsonObject currentObj = results.get(i).getAsJsonObject();

			String userId = null;
			String screenName = null;
			String userLevel = null;
			int points = 0;

			if (currentObj.has("Id")) {
				userId = currentObj.get("Id").getAsString();
			}
			if (currentObj.has("ScreenName")) {
				screenName = currentObj.get("ScreenName").getAsString();
			}

			if (currentObj.has("Level")) {
				userLevel = currentObj.get("Level").getAsString();
			}

			if (currentObj.has("Points")) {
				points = currentObj.get("Points").getAsInt();
			}

			// Entries with no Id or an empty Id are dropped. A missing ScreenName or Level stays
			// null, and missing Points stays 0.
			if (userId != null && userId.length() > 0)  {
				PointsLeader leader = new PointsLeader(userId);
				leader.setScreenName(screenName).setUserLevel(userLevel).setPoints(points);
				pendingLeaders.add(leader);
			}
		}

		// Uses PointsLeader.compareTo, so points 50, 120, 80 become 120, 80, 50. The sort is
		// stable, so entries with equal points keep the reply's order.
		Collections.sort(pendingLeaders);

	}

	/**
	 * Handles payload fetching from web API asynchronously.
	 */
	public class GetLeaderboard extends TFAsyncTaskWithCallback<String, Object, Boolean> {

		public GetLeaderboard(AsyncTaskCompleteListenerImpl cb) {
			callback = cb;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {

				String address = "http://api.rewards.example/BuzzRewards/LeaderBoard?count=10";

				JsonObject response = Utility.WebRequestApplicationGET(address);
				responseMessage = HttpUtils.getResponseMessageAsString(response);

				boolean httpSucceeded = HttpUtils.isResponseHttpOK(response);

				if (httpSucceeded) {
					// A missing ResponseBody makes get return null and this call throw, which the
					// catch turns into false.
					String payload = response.get("ResponseBody").getAsString();

					buildLeaderCollection(payload);

				}

				// The result reflects the HTTP status check alone, even when the body yielded no
				// leaders.
				return httpSucceeded;
			} catch (Exception e) {
				return false;
			}
		}

	}

	/**
	 * Callback run when the leaderboard fetch completes.
	 */
	private class LeaderboardCallback extends AsyncTaskCompleteListenerImpl {

		@Override
		public void onProcessResult() {

			boolean success = taskSucceeded();

			if (success) {
				leaders.clear();
				leaders.addAll(pendingLeaders);
			}

			updateAdapter();
		}
	}



}
