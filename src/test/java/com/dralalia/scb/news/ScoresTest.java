/*
 * Checks the scores screen and the score parsing behind it. The screen test selects a sport
 * through the action bar's navigation. It then reads row texts (visiting team, visiting score,
 * home team, home score, status), changes the server's scores and waits for the poll to show them.
 * The parsing test feeds JSON games straight to ScoresManager, where nothing shows until merge.
 * The month test derives the expected default sport from the current month, then checks that a
 * user's pick survives a full teardown and rebuild of the activity.
 */
package com.dralalia.scb.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.R;
import com.dralalia.scb.enums.EventState;
import com.dralalia.scb.host.Host;
import com.dralalia.scb.request.SCBRequestService;
import com.dralalia.scb.score.Score;
import com.dralalia.scb.score.ScoresActivity;
import com.dralalia.scb.score.ScoresManager;
import com.dralalia.scb.sport.SportType;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScoresTest extends AppTestBase {
	@Test
	public void scoresTabListsEachSportPittsburghFirstAndFollowsThePoll() throws Exception {
		// Poll every 3 s (the account's request rate setting)
		preferences().writeIntPreference(app.getString(R.string.account_rateofrequest), 2);
		signIn("steelfan", "steel123");
		ScoresActivity scores = (ScoresActivity) tab(R.drawable.action_scores_dark);
		ListView list = scores.getListView();
		// Each sport's getSportType() is its index in the action bar's navigation list.
		scores.getSupportActionBar().setSelectedNavigationItem(SportType.NFL.getSportType());
		assertTrue(Host.waitFor(() -> list.getCount() == 2, 10000));
		// The Pittsburgh game comes first even in a finished state, ahead of the game still in
		// progress.
		assertEquals(Arrays.asList("Baltimore Ravens", "17", "Pittsburgh Steelers", "24", "Final"), Host.texts(list.getChildAt(0)));
		assertEquals(Arrays.asList("Cincinnati Bengals", "13", "Cleveland Browns", "10", "Q3 05:12"), Host.texts(list.getChildAt(1)));
		ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.score_hometeamimage);
		assertTrue(Host.waitFor(() -> logo.getDrawable() != null, 10000));
		// Three navigation entries, one per sport.
		assertEquals(3, scores.getSupportActionBar().getNavigationItemCount());

		scores.getSupportActionBar().setSelectedNavigationItem(SportType.NHL.getSportType());
		List<String> penguins = Arrays.asList("Philadelphia Flyers", "Pittsburgh Penguins", "7:00 PM ET");
		// The wait's result is ignored so that the assertEquals below fails with both lists shown.
		Host.waitFor(() -> Host.texts(firstRow(list)).equals(penguins), 10000);
		assertEquals(penguins, Host.texts(firstRow(list)));

		// Replaces the served NHL scores; the next poll brings the live score, so the wait is
		// longer than one poll interval.
		server.state().setScores("NhlScores", JsonParser.parseString("[{GameState:1, GameStatus:'2nd 11:40', HomeTeamCity:'Pittsburgh', HomeTeamName:'Penguins',"
				+ " HomeTeamScore:2, VisitingTeamCity:'Philadelphia', VisitingTeamName:'Flyers', VisitingTeamScore:1}]").getAsJsonArray());
		assertTrue(Host.waitFor(() -> Host.texts(firstRow(list)).contains("2nd 11:40"), 15000));
		assertEquals(Arrays.asList("Philadelphia Flyers", "1", "Pittsburgh Penguins", "2", "2nd 11:40"), Host.texts(firstRow(list)));
	}

	@Test
	public void scoresParseByFieldNameAndGamesOfPittsburghComeFirst() {
		ScoresManager manager = new ScoresManager();
		JsonArray games = JsonParser.parseString("[{GameState:2, HomeTeamCity:'New York', HomeTeamName:'Rangers', HomeTeamScore:'n/a', VisitingTeamCity:'Boston', VisitingTeamName:'Bruins', VisitingTeamScore:4},"
				+ "{GameState:0, HomeTeamCity:'Detroit', HomeTeamName:'Red Wings', VisitingTeamCity:'Chicago', VisitingTeamName:'Blackhawks'},"
				+ "{GameState:7, HomeTeamCity:'Toronto', HomeTeamName:'Maple Leafs', VisitingTeamCity:'PITTSBURGH', VisitingTeamName:'Penguins', VisitingTeamScore:3}]").getAsJsonArray();
		manager.addPendingScores(games, SportType.NHL);
		// addPendingScores only stages the games; the current scores stay empty until merge().
		assertTrue(manager.getScoresForType(SportType.NHL).getCurrentScores().isEmpty());
		manager.merge();
		List<Score> shown = manager.getScoresForType(SportType.NHL).getCurrentScores();
		// The last game in the input comes first because its visiting city "PITTSBURGH" matches
		// regardless of case.
		assertEquals("Penguins", shown.get(0).getVisitingTeamName());
		// GameState 7 maps to Other and GameState 2 maps to Final.
		assertEquals(EventState.Other, shown.get(0).getGameState());
		assertEquals(3, shown.get(0).getVisitingTeamScore());
		Score rangers = shown.get(1);
		assertEquals(EventState.Final, rangers.getGameState());
		// The home score "n/a" is not a number and parses as 0.
		assertEquals(0, rangers.getHomeTeamScore());
		assertEquals(4, rangers.getVisitingTeamScore());
		// The image file name is city and team name joined by a space, with the space encoded:
		// "New York" plus "Rangers" gives "New%20York%20Rangers.png".
		assertEquals("New%20York%20Rangers.png", rangers.getHomeTeamImageFilename());
		// Staging NHL games leaves the other sports untouched.
		assertTrue(manager.getScoresForType(SportType.NFL).getCurrentScores().isEmpty());
	}

	/** The months' sports as the screen shows them, for the month the test runs in (any month: the expectation is read from the same date). */
	@Test
	public void sportIsChosenByMonthUntilOneIsPicked() {
		requestService = Host.startService(app, SCBRequestService.class);
		// Indexed by Calendar.MONTH (0 to 11): the first six months map to NHL, the next three to
		// MLB and the last three to NFL.
		SportType[] byMonth = { SportType.NHL, SportType.NHL, SportType.NHL, SportType.NHL, SportType.NHL, SportType.NHL,
				SportType.MLB, SportType.MLB, SportType.MLB, SportType.NFL, SportType.NFL, SportType.NFL };
		SportType now = byMonth[Calendar.getInstance().get(Calendar.MONTH)];
		ActivityController<ScoresActivity> controller = Robolectric.buildActivity(ScoresActivity.class).setup();
		assertEquals(now.getSportType(), controller.get().getSupportActionBar().getSelectedNavigationIndex());
		// (ordinal + 1) % 3 always picks a sport other than now among the first three values,
		// wrapping from the last back to the first.
		SportType picked = SportType.values()[(now.ordinal() + 1) % 3];
		controller.get().getSupportActionBar().setSelectedNavigationItem(picked.getSportType());
		// The activity is torn down completely, so the new one can only show the pick if it was
		// kept outside the activity.
		controller.pause().stop().destroy();
		ScoresActivity again = Robolectric.buildActivity(ScoresActivity.class).setup().get();
		assertEquals(picked.getSportType(), again.getSupportActionBar().getSelectedNavigationIndex());
	}

	private static android.view.View firstRow(ListView list) {
		shadowOf(Looper.getMainLooper()).idle(); // the list lays out its new rows
		return list.getChildAt(0);
	}
}
