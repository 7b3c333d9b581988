/*
 * Binds each Score to a row layout inflated from the resource id given to the constructor. It
 * fills the team names, scores and status, then starts logo downloads into the row's two image
 * views.
 */
package com.dralalia.scb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralalia.scb.R;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.enums.EventState;
import com.dralalia.scb.score.Score;
import com.dralalia.scb.utils.Utility;

import java.util.ArrayList;

/**
 * One row per game: each team with its logo and score, then the game status. Scores of games not
 * yet started are left blank.
 */
public class ScoreArrayAdapter extends ArrayAdapter<Score> {
	/**
	 * Kept for getView, which inflates the layout itself instead of relying on ArrayAdapter's own
	 * views.
	 */
	private final int resourceId;

	public ScoreArrayAdapter(Context context, int textViewResourceId, ArrayList<Score> items) {
		super(context, textViewResourceId, items);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the list adds the returned row itself; a non-null
			// convertView is reused as is.
			v = vi.inflate(resourceId, parent, false);
		}
		Score score = getItem(position);
		// A null state counts as not started, like Pending; both score fields then get an empty
		// string instead of a number.
		boolean started = score.getGameState() != null && score.getGameState() != EventState.Pending;

		((TextView) v.findViewById(R.id.score_visitingteam)).setText(score.getVisitingTeamCity() + " " + score.getVisitingTeamName());
		((TextView) v.findViewById(R.id.score_hometeam)).setText(score.getHomeTeamCity() + " " + score.getHomeTeamName());
		((TextView) v.findViewById(R.id.score_visitingscore)).setText(started ? String.valueOf(score.getVisitingTeamScore()) : "");
		((TextView) v.findViewById(R.id.score_homescore)).setText(started ? String.valueOf(score.getHomeTeamScore()) : "");
		((TextView) v.findViewById(R.id.score_gamestatus)).setText(score.getGameStatus());
		// Runs on every bind, recycled rows included, so each reused image view is given the new
		// row's logo URL.
		ImageDownloader.download(Utility.getTeamLogoImageURL(score.getVisitingTeamImageFilename()), (ImageView) v.findViewById(R.id.score_visitingteamimage));
		ImageDownloader.download(Utility.getTeamLogoImageURL(score.getHomeTeamImageFilename()), (ImageView) v.findViewById(R.id.score_hometeamimage));
		return v;
	}
}
