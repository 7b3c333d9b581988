/*
 * Seek bar that reads its suffix, starting progress and maximum from android-namespace XML
 * attributes. It turns progress values into text with the suffix appended. The change callbacks
 * are those of SeekBar.OnSeekBarChangeListener, and the increment and offset values are only
 * stored and returned here.
 */
package com.ralmenix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

public class QuantumSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Attributes are read from the platform's android namespace, so a layout sets them as
     * android:text, android:defaultValue and android:max.
     */
    private static final String androidns = "http://schemas.android.com/apk/res/android";
    private TextView mSplashText;
    private TextView mValueText;
    private Context mContext;

    private CharSequence mSuffix;
    private int mDefault = 0;
    private int mValue = 0;
    private int mIncrement = 1;
    private int mOffset = 0;

    public void setMessageText(String text) {
        mValueText.setText(text);
    }

    protected CharSequence getSuffix() {
        return mSuffix;
    }

    protected void setSuffix(String suffix) {
        this.mSuffix = suffix;
    }

    protected void setSuffix(CharSequence suffix) {
        this.mSuffix = suffix;
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
    }

    public QuantumSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mValueText = new TextView(context);

        // The editor preview skips the attribute lookups and uses fixed values: a maximum of 3 and
        // the suffix "text".
        if (!isInEditMode()) {
            mSuffix = attrs.getAttributeValue(androidns, "text");
            mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 0);
            setMax(attrs.getAttributeIntValue(androidns, "max", 100));
        } else {
            mSuffix = "text";
            mDefault = 0;
            setMax(3);
        }
        // Progress is set after the maximum, so the default is clamped against the maximum that
        // was just set.
        setProgress(mDefault);
    }

    public void setIncrement(int val) {
        mIncrement = val;
    }

    public int getIncrement() {
        return mIncrement;
    }

    public void setOffset(int val) {
        mOffset = val;
    }

    public int getOffset() {
        return mOffset;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {

        // A value of 40 with suffix "%" shows "40%"; with no suffix it shows just "40".
        String t = String.valueOf(value);
        mValueText.setText(mSuffix == null ? t : t.concat(mSuffix.toString()));

    }
}
