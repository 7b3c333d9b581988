package com.dralalia.scb.score;

import com.google.gson.JsonArray;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dralalia.scb.sport.SportType;

import java.util.Collections;
import java.util.HashMap;

/**
 * One shared instance per injector, so every injected user sees the same score lists.
 */
@Singleton
public class ScoresManager {

	private HashMap<SportType, Scores> scoresCollection;
	
	@Inject
	public ScoresManager() {
		initialize();
	}
	
	/** Create a score collection for each supported sport. */
	private void initialize() {
		// Only NFL, NHL and MLB get collections; for any other type getScoresForType returns null.
		scoresCollection = new HashMap<SportType, Scores>();
		// Set up default scores sources.
		createScoreCollection(SportType.NFL);
		createScoreCollection(SportType.NHL);
		createScoreCollection(SportType.MLB);
	}
	
	private void createScoreCollection(SportType sportType) {
		if (!scoresCollection.containsKey(sportType)) {
			scoresCollection.put(sportType, new Scores(sportType));
		}
	}
	
	/**
	 * Add Scores to its correct Sport Type.
	 * @param responseBodyJSON The response from the feed server.
	 * @param sportType The type of sport which we want to add to the list.
	 */
	public synchronized void addPendingScores(JsonArray responseBodyJSON, SportType sportType) {
		// Scores go only to the collection named by sportType; any other type adds nothing.
		if (!responseBodyJSON.isJsonNull()) {
			if (sportType.equals(SportType.NFL)) {
				addScoresFromJsonBySportType(SportType.NFL, responseBodyJSON);
			}
			if (sportType.equals(SportType.NHL)) {
				addScoresFromJsonBySportType(SportType.NHL, responseBodyJSON);
			}
			if (sportType.equals(SportType.MLB)) {
				addScoresFromJsonBySportType(SportType.MLB, responseBodyJSON);
			}
		}
		// Sort 'em!
		Collections.sort(this.getScoresForType(SportType.NFL).getCurrentScores());
		Collections.sort(this.getScoresForType(SportType.NHL).getCurrentScores());
		Collections.sort(this.getScoresForType(SportType.MLB).getCurrentScores());
	}
	
	/**
	 * Add Scores to list by Sport Type.
	 * @param sportType The type of sport which we want to add to the list.
	 * @param responseBodyJSON The response from the feed server.
	 */
	private void addScoresFromJsonBySportType(SportType sportType, JsonArray responseBodyJSON) {
		if (!responseBodyJSON.isJsonNull()) {
			for (int index = 0; index < responseBodyJSON.size(); index++) {
				// Each array element must be a JSON object; otherwise getAsJsonObject throws and
				// the rest are not added.
				Score newScore = new Score(responseBodyJSON.get(index).getAsJsonObject());
				addScore(sportType, newScore);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Scores land in the pending list and stay invisible until merge.
	 */
	public synchronized void addScore(SportType sportType, Score score) {
		this.getScoresForType(sportType).addPendingScore(score);
	}
	
	public synchronized void merge() {
		// Types without a collection are skipped rather than failing.
		for (SportType sport : SportType.values()) {
			if (this.getScoresForType(sport) != null) {
				this.getScoresForType(sport).mergeNewScores();
			}
		}
	}
	
	public Scores getScoresForType(SportType sportType) {
		if (scoresCollection.containsKey(sportType)) {
			return scoresCollection.get(sportType);
		}
		return null;
	}
}
