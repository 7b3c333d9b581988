/*
 * Builds one game record from a JSON object by walking its own declared fields through reflection
 * and copying each member of the same name, converted by the field's type. Identity rests on the
 * teams alone: equals and hashCode both use getID. compareTo orders only by whether either city is
 * the fixed home city.
 */
package com.dralalia.scb.score;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dralalia.scb.enums.EventState;
import com.dralalia.scb.utils.Utility;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Represents a SCORE as described by the score feed.
 * Fields are filled by name from the matching JSON members.
 */
public class Score implements Serializable, Comparable<Score> {

	private static final long serialVersionUID = 5572431625242433192L;
	
	private final String UNDERSCORE = "_";
	private final String HOME_TEAM_CITY = "PITTSBURGH";
	
	/**
	 * These names must equal the JSON member names exactly, since the constructor matches on
	 * getName.
	 */
	private EventState GameState;
	private String GameStatus;
	private String HomeTeamCity;
	private String HomeTeamName;
	private int HomeTeamScore;
	private String VisitingTeamCity;
	private String VisitingTeamName;
	private int VisitingTeamScore;
	
	/**
	 * The try surrounds the whole loop, so any conversion exception stops it; later fields keep
	 * their defaults (null, 0), the stack trace is printed and the object is still built.
	 */
	public Score(JsonObject obj) {
		try {
			Field[] allFields = this.getClass().getDeclaredFields();
			for (int index = 0; index < allFields.length; index++) {
				String fieldName = allFields[index].getName();
				String jsonFieldName;
				// A field with a leading underscore is looked up without it, e.g. _Foo reads
				// member Foo.
				if (fieldName.startsWith(UNDERSCORE)) {
					jsonFieldName = fieldName.replaceFirst(UNDERSCORE, "");
				} else {
					jsonFieldName = fieldName;
				}
				if (obj.has(jsonFieldName)) {
					JsonElement element = obj.get(jsonFieldName);
					if (!element.isJsonNull()) {
						if (allFields[index].getType() == String.class) {
							allFields[index].set(this, element.getAsString());
						} else if (allFields[index].getType() == double.class) {
							allFields[index].set(this, element.getAsDouble());
						} else if (allFields[index].getType() == long.class) {
							allFields[index].set(this, element.getAsLong());
						} else if (allFields[index].getType() == int.class) {
							// An int is set only when Utility.isNumeric accepts the member's text,
							// otherwise it stays 0; a non-primitive member throws and ends the
							// loop.
							if (Utility.isNumeric(element.getAsJsonPrimitive().getAsString())) {
								allFields[index].set(this, element.getAsInt());
							}
						} else if (allFields[index].getType() == boolean.class) {
							allFields[index].set(this, element.getAsBoolean());
						} else if (allFields[index].getType() == EventState.class) {
							// The state is read as an int: 0 Pending, 1 Active, 2 Final, anything
							// else such as 3 or -1 Other.
							switch (element.getAsInt()) {
								case 0:
									allFields[index].set(this, EventState.Pending);
									break;
								case 1:
									allFields[index].set(this, EventState.Active);
									break;
								case 2:
									allFields[index].set(this, EventState.Final);
									break;
								default:
									allFields[index].set(this, EventState.Other);
									break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public EventState getGameState() {
		return GameState;
	}
	public void setGameState(EventState gameState) {
		GameState = gameState;
	}
	public String getGameStatus() {
		return GameStatus;
	}
	public void setGameStatus(String gameStatus) {
		GameStatus = gameStatus;
	}
	public String getHomeTeamCity() {
		return HomeTeamCity;
	}
	public void setHomeTeamCity(String homeTeamCity) {
		HomeTeamCity = homeTeamCity;
	}
	public String getHomeTeamName() {
		return HomeTeamName;
	}
	public void setHomeTeamName(String homeTeamName) {
		HomeTeamName = homeTeamName;
	}
	public int getHomeTeamScore() {
		return HomeTeamScore;
	}
	public void setHomeTeamScore(int homeTeamScore) {
		HomeTeamScore = homeTeamScore;
	}
	public String getVisitingTeamCity() {
		return VisitingTeamCity;
	}
	public void setVisitingTeamCity(String visitingTeamCity) {
		VisitingTeamCity = visitingTeamCity;
	}
	public String getVisitingTeamName() {
		return VisitingTeamName;
	}
	public void setVisitingTeamName(String visitingTeamName) {
		VisitingTeamName = visitingTeamName;
	}
	public int getVisitingTeamScore() {
		return VisitingTeamScore;
	}
	public void setVisitingTeamScore(int visitingTeamScore) {
		VisitingTeamScore = visitingTeamScore;
	}
	
	public String getID() {
		// Null parts join as the text null; visiting A B at home C D gives ABCD. Scores are left
		// out, so an update of the same game equals the old one.
		return VisitingTeamCity + VisitingTeamName + HomeTeamCity + HomeTeamName;
	}
	
	public String getHomeTeamImageFilename() {
		// Inner spaces are encoded too: New York and Team give New%20York%20Team.png.
		return (HomeTeamCity + "%20" + HomeTeamName + ".png").replace(" ", "%20");
	}
	
	public String getVisitingTeamImageFilename() {
		return (VisitingTeamCity + "%20" + VisitingTeamName + ".png").replace(" ", "%20");
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		
		// Same instance.
		if (this == obj) {
			isEqual = true;
		}
		else if (obj != null && obj instanceof Score) {
			Score compareScore = (Score) obj;
			
			// Check for a match.
			isEqual = this.getID().equals(compareScore.getID());

		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Uses the same ID as equals, so equal scores share a hash code.
		return this.getID().hashCode();
	}
	
	@Override
	public int compareTo(Score anotherScore) {
		int compareResult = 0;
		// A null argument also fails instanceof, so it throws ClassCastException.
		if (!(anotherScore instanceof Score)) {
	        throw new ClassCastException("A Score object expected.");
	    }
		
		// Games involving the home city are moved to the front; two such games, or two others,
		// compare equal.
		if (involvesHomeCity() != anotherScore.involvesHomeCity()) {
	    	compareResult = involvesHomeCity() ? -1 : 1; 
	    }
		
		// Under a stable sort, games keep their arrival order within each group.
		return compareResult;
	}

	private boolean involvesHomeCity() {
		// Locale.ENGLISH keeps the case-insensitive match independent of the device locale; a null
		// city throws NullPointerException.
		return this.HomeTeamCity.toUpperCase(Locale.ENGLISH).equals(HOME_TEAM_CITY) || this.VisitingTeamCity.toUpperCase(Locale.ENGLISH).equals(HOME_TEAM_CITY);
	}
}
