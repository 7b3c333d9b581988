/*
 * Holds a game's state, status, teams and scores behind getters only; with no constructor or
 * setter in the class, its fields keep Java defaults, null for references and 0 for scores.
 */
package com.dralalia.scb.score;

import com.dralalia.scb.enums.EventState;

/**
 * Lightweight score object for ListView adapters.
 */
public class ScoreListItem {
	
	/**
	 * Unlike Score, these fields start lower-case.
	 */
	private EventState gameState;
	private String gameStatus;
	private String homeTeamCity;
	private String homeTeamName;
	private int homeTeamScore;
	private String visitingTeamCity;
	private String visitingTeamName;
	private int visitingTeamScore;

	public String getHomeTeamCity() {
		return homeTeamCity;
	}
	
	public String getHomeTeamName() {
		return homeTeamName;
	}
	
	public int getHomeTeamScore() {
		return homeTeamScore;
	}
	
	public String getVisitingTeamCity() {
		return visitingTeamCity;
	}
	
	public String getVisitingTeamName() {
		return visitingTeamName;
	}
	
	public int getVisitingTeamScore() {
		return visitingTeamScore;
	}
	
	public String getGameStatus() {
		return gameStatus;
	}
	
	public EventState getGameState() {
		return gameState;
	}
}
