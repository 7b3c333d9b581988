/*
 * Binds each PointsLeader to a leaderboard row and keeps a sorted index of user IDs for section
 * lookups. The constructor maps every user ID to its row and sorts the distinct IDs into sections,
 * and getPositionForSection reads both. getView fills a recycled or newly inflated row with the
 * name, avatar, level and points, plus a rank derived from the row position.
 */
package com.dralalia.scb.buzzrewards;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dralalia.scb.R;
import com.dralalia.scb.avatar.ImageDownloader;
import com.dralalia.scb.enums.UserActionType;
import com.dralalia.scb.user.UserManager;
import com.dralalia.scb.user.UserType;
import com.dralalia.scb.widgets.BuzzPointsBlock;
import com.dralalia.scb.widgets.UserAvatar;
import com.dralalia.scb.widgets.UserLevelTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class LeaderboardArrayAdapter extends ArrayAdapter<PointsLeader> {
	HashMap<String, Integer> alphaIndexer;
	String[] sections;

	@Inject
	ImageDownloader imageDownloader;

	@Inject
	UserManager userManager;

	Context mContext;
	Handler handler = null;

	private final int resourceId;
	private ArrayList<PointsLeader> items;
	UserActionType currentView = null;

	public LeaderboardArrayAdapter(Context context, int textViewResourceId,
			ArrayList<PointsLeader> items) {
		super(context, textViewResourceId, items);

		this.items = items;
		this.mContext = context;
		resourceId = textViewResourceId;
		alphaIndexer = new HashMap<String, Integer>();
		int size = items.size() - 1;

		// Walking backwards means the lowest index is written last, so an ID that appears at rows
		// 5 and 2 maps to 2.
		for (int i = size; i >= 0; i--) {
			PointsLeader element = items.get(i);

			alphaIndexer.put(element.getUserId(), i);

		}

		Set<String> keys = alphaIndexer.keySet(); 

		Iterator<String> it = keys.iterator();
		ArrayList<String> keyList = new ArrayList<String>();
		String key;

		while (it.hasNext()) {
			key = it.next();
			keyList.add(key.toString());
		}


		// Built only here, so sections reflect the list as it was when the adapter was created.
		Collections.sort(keyList);

		sections = new String[keyList.size()];
		keyList.toArray(sections);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		PointsLeader item = items.get(position);
		if (item == null) {
			return null;
		} else {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			if (v == null) {
				// attachToRoot is false because the ListView attaches the returned row itself.
				v = vi.inflate(resourceId, parent, false);
			}

			if (item != null) {
				TextView screenName = (TextView) v.findViewById(R.id.leaderboard_screenname);               
				if (screenName != null) {
					screenName.setText(item.getScreenName());
				}


				UserAvatar posterAvatar = (UserAvatar) v.findViewById(R.id.posterAvatar);
				posterAvatar.setTag(item);
				posterAvatar.setUserId(item.getUserId()).setUserType(UserType.Standard);

				UserLevelTextView userLevel = (UserLevelTextView) v.findViewById(R.id.userLevel);
				userLevel.setUserLevelText(UserType.Standard, item.getUserLevel());

				BuzzPointsBlock pointsBlock = (BuzzPointsBlock) v.findViewById(R.id.pointsBlock);
				pointsBlock.setPoints(item.getPoints());


				TextView rankingNumber = (TextView) v.findViewById(R.id.ranking_number);
				// Rank is position plus one, so row 0 shows 1, and leaders with equal points still
				// get consecutive ranks.
				rankingNumber.setText(String.valueOf(position + 1));
			}
		}
		return v;
	}

	public int getPositionForSection(int section) {
		String letter = sections[section];

		// Looks up the first row of the ID at that sorted index. An index outside sections throws.
		return alphaIndexer.get(letter);
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return sections;
	}
}
