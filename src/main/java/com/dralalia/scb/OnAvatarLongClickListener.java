/*
 * Single-method callback given the long-pressed avatar view, returning a boolean.
 */
package com.dralalia.scb;

import android.view.View;

public interface OnAvatarLongClickListener {
    boolean onAvatarLongClick(View view);
}
