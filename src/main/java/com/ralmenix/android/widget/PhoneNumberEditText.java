/*
 * Text field that checks a phone number when the keyboard's done or next action fires and when the
 * field loses focus, then rewrites the text in national format. Validation parses the text as a US
 * number in one of three modes chosen by setValidationMode. The result goes into a static
 * PhoneNumber that format then reads, and that number is shared by every instance. Input that
 * fails validation sets an error message on the field.
 */
package com.ralmenix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralmenix.android.R;
import com.ralmenix.android.utils.Utility;

public class PhoneNumberEditText extends EditText implements ValidatableControl {

    public static enum ValidationMode {
        Strict, Relaxed, LengthOnly
    };

    /**
     * PhoneNumberUtil.getInstance returns a single shared utility, so one static reference serves
     * every instance.
     */
    protected static PhoneNumberUtil mPhoneNumberUtils = PhoneNumberUtil.getInstance();

    private ValidationMode mValidationMode = ValidationMode.Strict;

    /**
     * format prints whatever this holds, so validate must run before it; until then it is an empty
     * number.
     */
    protected static Phonenumber.PhoneNumber mPhoneNumber = new Phonenumber.PhoneNumber();

    public PhoneNumberEditText(Context context) {
        super(context);

        setup();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    public void format() {
        setText(mPhoneNumberUtils.format(mPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
    }

    private void setup() {
        setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean result = false;

                // Returning true consumes the action, so the cursor stays on an invalid entry.
                // Valid input is reformatted, and the action goes on as normal.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    String text = v.getEditableText().toString();

                    if (validate(text)) {
                        format();
                    } else {
                        result = true;
                    }
                }

                return result;
            }
        });

        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = getEditableText().toString();

                    if (!validate(text)) {
                        // On invalid input the shared number is reset to an empty one, so a later
                        // format does not print an old number.
                        mPhoneNumber = new Phonenumber.PhoneNumber();
                    } else {
                        format();
                    }
                }
            }
        });
    }

    public boolean isValid() {
        return validate(getText().toString());
    }

    public void scrub() {}

    public String scrub(String value) {
        return Utility.StringUtils.removeNonNumericChars(value);
    }

    protected boolean validate(Object item) {
        boolean result = false;

        // A null or non-string item fails without setting an error.
        if ((item != null) && (item instanceof String)) {
            // Strict parses with US as the default region and also requires a ten-digit national
            // number. Relaxed only requires the parsed number to be possible for its length.
            if (mValidationMode == ValidationMode.Strict) {
                try {
                    mPhoneNumber = mPhoneNumberUtils.parse(item.toString(), "US");
                } catch (NumberParseException e) {
                    setError(getResources().getString(R.string.PHONE_PARSE_ERROR));
                    return result;
                }

                if (!isValidNumber(mPhoneNumber)) {
                    setError(getResources().getString(R.string.PHONE_PARSE_ERROR));
                    return result;
                }
            } else if (mValidationMode == ValidationMode.Relaxed) {
                try {
                    mPhoneNumber = mPhoneNumberUtils.parse(item.toString(), "US");
                } catch (NumberParseException e) {
                    setError(getResources().getString(R.string.PHONE_PARSE_ERROR));
                    return result;
                }

                if (!mPhoneNumberUtils.isPossibleNumber(mPhoneNumber)) {
                    setError(getResources().getString(R.string.PHONE_PARSE_ERROR));
                    return result;
                }
            } else {
                // LengthOnly requires exactly ten characters to remain after scrub. It then fills
                // the shared number directly, with country code 1.
                if (scrub(item.toString()).length() != 10) {
                    setError(getResources().getString(R.string.PHONE_PARSE_ERROR));
                    return result;
                }

                mPhoneNumber.setCountryCode(1);
                mPhoneNumber.setNationalNumber(Long.valueOf(scrub(item.toString())));
            }

            result = true;
        }

        return result;
    }

    public void setValidationMode(ValidationMode mode) {
        mValidationMode = mode;
    }

    /**
     * A null number counts as valid. Otherwise the national number must print as ten digits, so
     * 5551234567 passes and 911 fails.
     */
    private boolean isValidNumber(Phonenumber.PhoneNumber number) {
        boolean result = true;

        if (number != null) {
            long natl = number.getNationalNumber();

            if (String.valueOf(natl).length() != 10) {
                result = false;
            }
        }

        return result;
    }
}
