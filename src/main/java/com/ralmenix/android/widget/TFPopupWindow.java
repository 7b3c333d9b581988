package com.ralmenix.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the library's popups: wraps a PopupWindow around a root view. A subclass sets the
 * content with setContentView, calls preShow and then shows mWindow where it wants it.
 */
public class TFPopupWindow {

	protected PopupWindow mWindow;
	protected View mRootView;

	public TFPopupWindow(Context context) {
		mWindow = new PopupWindow(context);
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	/**
	 * Readies the window before it is shown: sized to its content, focusable, and closed by a
	 * touch outside it (which needs a background).
	 */
	protected void preShow() {
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	/**
	 * Closes the popup; subclasses may make it do nothing.
	 */
	public void cancel() {
		dismiss();
	}
}
