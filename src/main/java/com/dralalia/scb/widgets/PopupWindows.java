package com.dralalia.scb.widgets;

import android.content.Context;
import android.view.WindowManager;

import com.ralmenix.android.widget.TFPopupWindow;

/**
 * Base of the app's popups: the library's popup base (mWindow, mRootView, setContentView, preShow)
 * plus the window manager, which subclasses use to size their content to the screen.
 */
public class PopupWindows extends TFPopupWindow {
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		super(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
