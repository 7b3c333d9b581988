/*
 * Wraps an inflated layout holding an editable text field and an image into one compound view. The
 * constructor inflates the layout, attaches it as its only child and finds the two children by id.
 * It then gives the field a focus listener that swaps its background, and reads the input type
 * from XML attributes. The public setters and getters pass through to the field, while
 * setActionOnClickListener sends taps on the image to a listener the caller supplies.
 */
package com.ralmenix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmenix.android.R;

public class ActionTextView extends RelativeLayout {

    private LayoutInflater mInflater;
    private ImageView mImage;
    private EditText mBody;
    private RelativeLayout mGroupView;
    private View.OnClickListener imageListener;

    public ActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mGroupView = (RelativeLayout)mInflater.inflate(R.layout.actiontextview, null);

        // The inflated tree has to be attached before the findViewById calls below, because they
        // search only this view's children.
        addView(mGroupView);

        mBody = (EditText)findViewById(R.id.body);
        mImage = (ImageView)findViewById(R.id.image);
        // At construction imageListener is still null, so the image has no click handler until
        // setActionOnClickListener is called.
        mImage.setOnClickListener(imageListener);
        mBody.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mBody.setBackgroundResource(R.drawable.tt_textfield_activated);
                } else {
                    mBody.setBackgroundResource(R.drawable.tt_textfield_default);
                }

            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionTextView);

        // Without an input type attribute the body gets TYPE_NULL.
        mBody.setInputType(a.getInt(R.styleable.ActionTextView_actiontextview_inputType, InputType.TYPE_NULL));

        a.recycle();

        // In the layout editor preview the field is drawn with the activated background, so the
        // focused look can be seen there.
        if (mGroupView.isInEditMode()) {
            mBody.setBackgroundResource(R.drawable.tt_textfield_activated);
        }
    }

    public void setHint(String hintValue) {
        // A null hint is ignored, and the current hint stays in place.
        if (hintValue != null)
            mBody.setHint(hintValue);
    }

    public CharSequence getHint() {
        return mBody.getHint();
    }

    public void setText(String value) {
        if (value != null)
            mBody.setText(value);
    }

    public CharSequence getText() {
        return mBody.getText();
    }

    public void setInputType(int type) {
        mBody.setInputType(type);
    }

    public void setEditable(boolean enabled) {
        mBody.setEnabled(enabled);
    }

    public void setActionOnClickListener(View.OnClickListener l) {
        imageListener = l;
        mImage.setOnClickListener(imageListener);
    }

    public void setTypeface(Typeface face) {
        mBody.setTypeface(face);
    }

    public void setTypeface(Typeface face, int style) {
        mBody.setTypeface(face, style);
    }
}
