/*
 * Holds one leaderboard entry, with setters that return this so they can be chained. Equality and
 * hash use only userId, while ordering uses only points, highest first.
 */
package com.dralalia.scb.buzzrewards;

public class PointsLeader implements Comparable<PointsLeader> {

	private String userId;
	private String screenName;
	private String userLevel;
	private int points;

	public PointsLeader(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getScreenName() {
		return screenName;
	}

	public PointsLeader setScreenName(String screenName) {
		this.screenName = screenName;

		return this;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public PointsLeader setUserLevel(String userLevel) {
		this.userLevel = userLevel;

		return this;
	}

	public int getPoints() {
		return points;
	}

	public PointsLeader setPoints(int points) {
		this.points = points;

		return this;
	}

	@Override
	public boolean equals(Object obj) {
		boolean retVal = false;

		if (this == obj) {
			retVal = true;
		}
		else if (obj == null || !(obj instanceof PointsLeader)) {
			retVal = false;
		}
		else {
			PointsLeader compareLeader = (PointsLeader) obj;
			// Both userIds must be non-null; the activity builds leaders only with non-empty IDs.
			retVal = compareLeader.getUserId().equals(this.userId);
		}

		return retVal;
	}

	@Override
	public int hashCode() {
		return userId.hashCode();
	}

	@Override
	public int compareTo(PointsLeader another) throws ClassCastException {
		int retVal;

		// instanceof is false only for null, so a null argument raises ClassCastException.
		if (!(another instanceof PointsLeader)) {
			throw new ClassCastException("A Post object expected.");
		}

		if (another.getPoints() == this.points) {
			retVal = 0;
		}
		else if (another.getPoints() > this.points) {
			// Returning 1 when the other has more points puts it first, so 120 sorts before 80.
			// Equal points compare as 0.
			retVal = 1;
		}
		else {
			retVal = -1;
		}

		return retVal;
	}

}
