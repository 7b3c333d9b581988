package com.dralalia.scb.social;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralalia.scb.AppTestBase;
import com.dralalia.scb.R;

/** Finds avatars, popups and drawables the way a user would see them. */
abstract class SocialTestBase extends AppTestBase {
	/** Taps the user's avatar in the list and answers the popup it opens. */
	protected PopupWindow tapAvatar(ViewGroup list, String screenName) {
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		row(list, screenName).findViewById(R.id.avatarImage).performClick();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != before);
		return shadowOf(app).getLatestPopupWindow();
	}

	protected static int drawable(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
