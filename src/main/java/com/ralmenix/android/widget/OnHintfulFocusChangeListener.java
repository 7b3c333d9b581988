/*
 * Callback that compound views use to report a child's focus change.
 */
package com.ralmenix.android.widget;

import android.view.View;

public interface OnHintfulFocusChangeListener {
    public abstract void OnFocusChange(View view, boolean hasFocus);
}
