/*
 * Keeps two game lists for one sport: pending collects incoming games until mergeNewScores
 * replaces the current list with them and sorts it. List methods synchronize on the instance, and
 * getters return shallow clones, so changing a returned list leaves the stored one alone.
 */
package com.dralalia.scb.score;

import com.dralalia.scb.sport.SportType;

import java.util.ArrayList;
import java.util.Collections;

public class Scores {

	private volatile ArrayList<Score> mCurrentScores;
	private volatile ArrayList<Score> mPendingScores;
	
	private SportType sportType;
	
	public Scores(SportType scoreType) {
		mCurrentScores = new ArrayList<Score>();
		mPendingScores = new ArrayList<Score>();
		this.sportType = scoreType;
	}
	
	public SportType getType() {
		return this.sportType;
	}
	
	/** 
	 * Retrieve a copy of the current score list.
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<Score> getCurrentScores() {
		return (ArrayList<Score>) mCurrentScores.clone();
	}
	
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<Score> getPendingScores() {
		return (ArrayList<Score>) mPendingScores.clone();
	}
	
	public synchronized boolean has(Score post) {
		return mCurrentScores.contains(post);
	}
		
	public synchronized void addPendingScore(Score newScore) {
		// Duplicates are judged by Score.equals, i.e. by teams, so a second record of the same
		// matchup in one batch is dropped and the first kept.
		if (!mPendingScores.contains(newScore)) {
			mPendingScores.add(newScore);
		}
	}
	
	/**
	 * Replace the current list with any pending items.
	 */
	public synchronized void mergeNewScores() {
		if (mCurrentScores == null) {
			mCurrentScores = new ArrayList<Score>();
		}
		// An empty pending list leaves the current list untouched, so the previous games stay
		// shown.
		if (!mPendingScores.isEmpty()) {
			mCurrentScores.clear();
			if (mCurrentScores.addAll(mPendingScores)) {
				// Sort the updated list.
				Collections.sort(mCurrentScores);
				mPendingScores.clear();
			}
		}
	}
}
