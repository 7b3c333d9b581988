package com.dralalia.scb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for pictures that come from a Uri (setImageURI, a picked image) or from a URL, loaded
 * into it by ImageDownloader.download.
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
