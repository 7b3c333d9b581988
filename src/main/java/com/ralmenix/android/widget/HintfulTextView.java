/*
 * Combines a hint label and a body text view from an inflated layout into one compound view, with
 * the hint text and the body's input type taken from XML attributes. The body's focus listener
 * switches the whole group's background between the activated and default drawables. The other
 * public methods pass through to the hint or the body, and the text setters ignore null values.
 */
package com.ralmenix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.android.R;

public class HintfulTextView extends RelativeLayout {

    private LayoutInflater mInflater;
    private TextView mHint;
    private TextView mBody;
    private RelativeLayout mGroupView;

    public HintfulTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mGroupView = (RelativeLayout)mInflater.inflate(R.layout.hintfultextview, null);

        // The inflated tree has to be attached first, because the findViewById calls below search
        // only this view's children.
        addView(mGroupView);

        mHint = (TextView)findViewById(R.id.hint);
        mBody = (TextView)findViewById(R.id.body);
        mBody.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The background is set on the group, not the body, so the hint and the body
                    // are framed together.
                    mGroupView.setBackgroundResource(R.drawable.tt_textfield_activated);
                } else {
                    mGroupView.setBackgroundResource(R.drawable.tt_textfield_default);
                }

            }
        });

        // The input type falls back to TYPE_NULL.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HintfulTextView);

        CharSequence tmpHint = a.getString(R.styleable.HintfulTextView_hint);

        // Without a hint attribute, the hint view keeps whatever text it was inflated with.
        if (tmpHint != null)
            mHint.setText(tmpHint.toString());

        mBody.setInputType(a.getInt(R.styleable.HintfulTextView_inputType, InputType.TYPE_NULL));

        a.recycle();

        // The layout editor preview shows the focused background.
        if (mGroupView.isInEditMode()) {
            mGroupView.setBackgroundResource(R.drawable.tt_textfield_activated);
        }
    }

    public void setHint(String hintValue) {
        // A null hint leaves the current one in place.
        if (hintValue != null)
            mHint.setText(hintValue);
    }

    public CharSequence getHint() {
        return mHint.getText();
    }

    /**
     * This sets the body text, not the hint. Null is ignored.
     */
    public void setText(String textValue) {
        if (textValue != null)
            mBody.setText(textValue);
    }

    public CharSequence getText() {
        return mBody.getText();
    }

    public void setInputType(int type) {
        mBody.setInputType(type);
    }

    public void setEditable(boolean enabled) {
        // Only the body is disabled; the hint view stays enabled.
        mBody.setEnabled(enabled);
    }

    public void setHintTypeface(Typeface textTypeface) {
        mHint.setTypeface(textTypeface);
    }

    public void setHintTypeface(Typeface textTypeface, int style) {
        mHint.setTypeface(textTypeface, style);
    }

    public void setTypeface(Typeface textTypeface) {
        mBody.setTypeface(textTypeface);
    }

    public void setTypeface(Typeface textTypeface, int style) {
        mBody.setTypeface(textTypeface, style);
    }
}
