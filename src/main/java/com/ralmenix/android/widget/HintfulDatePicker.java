/*
 * Shows a date and time as formatted text under a hint label, inside an inflated layout whose
 * background changes with focus. The year, month and day are kept in separate fields, seeded from
 * today's date at construction. setDateTime checks the values, writes them into one shared
 * calendar and renders it through formatDate, whose helpers build a label such as "Mar 9, 3:07
 * PM". The body takes no keyboard input, and taps and focus gains are passed on to an optional
 * OnHintfulFocusChangeListener. onCreateDialog builds a date picker dialog whose callback stores
 * the chosen year, month and day in the same fields.
 */
package com.ralmenix.android.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.android.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HintfulDatePicker extends RelativeLayout {
    
    /**
     * Because this class is abstract, callers must subclass it, and
     * setOnHintfulFocusChangeListener accepts only this type rather than any
     * OnHintfulFocusChangeListener.
     */
    abstract class HintfulFocusChangeListener implements OnHintfulFocusChangeListener {}

    private LayoutInflater mInflater;
    private TextView mHint;
    private TextView mBody;
    private RelativeLayout mGroupView;
    /**
     * mMonth holds a Calendar month, 0 for January to 11 for December. mHourOfDay and mMinute
     * start at 0 because they are not seeded from the clock.
     */
    private int mYear;
    private int mMonth;
    private int mDate;
    private int mHourOfDay;
    private int mMinute;
    static final int DATE_DIALOG_ID = 0;
    /**
     * One calendar is reused for every update, and getScheduleSendDate returns this same object,
     * so later updates also change what a caller already holds.
     */
    GregorianCalendar realDateTime;
    HintfulFocusChangeListener hintfulListener = null;

    public HintfulDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mGroupView = (RelativeLayout)mInflater.inflate(R.layout.hintfuldatepicker, null);

        addView(mGroupView);

        mHint = (TextView)findViewById(R.id.hint);
        mBody = (TextView)findViewById(R.id.body);
        mBody.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mGroupView.setBackgroundResource(R.drawable.tt_textfield_activated);

                    // Only a focus gain is reported to the listener; a focus loss just resets the
                    // background.
                    if (hintfulListener != null) {
                        hintfulListener.OnFocusChange(v, hasFocus);
                    }
                } else {
                    mGroupView.setBackgroundResource(R.drawable.tt_textfield_default);
                }

            }
        });
        mBody.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to normal handling, so the click listener below
                // still runs.
                return false;
            }

        });
        mBody.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on a field that already has focus produces no new focus event, so it is
                // reported here as a focus gain. hasFocus() is the compound view's own check and
                // is true when it or a child holds focus.
                if (hasFocus() && hintfulListener != null) {
                    hintfulListener.OnFocusChange(v, true);
                }

            }

        });

        // This reads the hint text from the HintfulTextView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HintfulTextView);

        CharSequence tmpHint = a.getString(R.styleable.HintfulTextView_hint);

        if (tmpHint != null)
            mHint.setText(tmpHint.toString());

        // TYPE_NULL marks the body as not editable from the keyboard, so its text comes only from
        // code.
        mBody.setInputType(InputType.TYPE_NULL);

        a.recycle();

        realDateTime = (GregorianCalendar)Calendar.getInstance(TimeZone.getDefault());

        mYear = realDateTime.get(Calendar.YEAR);
        mMonth = realDateTime.get(Calendar.MONTH);
        mDate = realDateTime.get(Calendar.DATE);

        // Sample text for the layout editor preview only.
        if (mGroupView.isInEditMode()) {
            mHint.setHint("When");
            mBody.setText("Feb 5, 2012");
            mGroupView.setBackgroundResource(R.drawable.tt_textfield_activated);
        }

    }

    public void setOnHintfulFocusChangeListener(HintfulFocusChangeListener l) {
        hintfulListener = l;
    }

    public void setHint(String hintValue) {
        if (hintValue != null)
            mHint.setText(hintValue);
    }

    public CharSequence getHint() {
        return mHint.getText();
    }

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
        mBody.setEnabled(enabled);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDate = dayOfMonth;
        }
    };

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Any id other than DATE_DIALOG_ID yields a null dialog.
            case DATE_DIALOG_ID :
                // The dialog opens on the stored year, month and day, and mDateSetListener writes
                // the pick back into those fields.
                dialog = new DatePickerDialog(getContext(), mDateSetListener, mYear, mMonth, mDate);
                break;
        }

        return dialog;
    }

    /**
     * Only the stored day changes here; the value is not checked, and the text is not redrawn
     * until setDateTime runs.
     */
    public void setDate(int date) {
        mDate = date;
    }

    public void setDateTime(int year, int month, int date, int hour, int minutes) {
        // The parts are checked in order, and the first one out of range throws, leaving the
        // earlier parts already stored. The day is not checked: the calendar is lenient, so month
        // 1 with day 30 in a non-leap year rolls forward and shows as "Mar 2".
        if (year >= 0)
            mYear = year;
        else
            throw new IllegalArgumentException("Not a valid year");

        if (month >= 0 && month <= 11)
            mMonth = month;
        else
            throw new IllegalArgumentException("Not a valid month");

        mDate = date;

        if (hour >= 0 && hour <= 23)
            mHourOfDay = hour;
        else
            throw new IllegalArgumentException("Not a valid hour");

        if (minutes >= 0 && minutes <= 59)
            mMinute = minutes;
        else
            throw new IllegalArgumentException("Not a valid minute");

        updateDisplay();
    }

    private void updateDisplay() {

        // This set call changes only the five given fields; seconds and milliseconds keep their
        // previous values.
        realDateTime.set(mYear, mMonth, mDate, mHourOfDay, mMinute);

        mBody.setText(formatDate(realDateTime));

    }

    public GregorianCalendar getScheduleSendDate() {

        return realDateTime;
    }

    private String formatDate(Calendar date) {

        String dateStr = null;
        String year = String.valueOf(date.get(Calendar.YEAR));
        String month = getMonthAbbreviationForInt(date.get(Calendar.MONTH));
        String day = String.valueOf(date.get(Calendar.DATE));
        // Calendar.HOUR is the 12-hour field, 0 to 11, which getHours turns into 1 to 12; AM_PM
        // supplies the suffix.
        String hour = getHours(date.get(Calendar.HOUR));
        String minutes = getTwoDigitMinutes(date.get(Calendar.MINUTE));
        String ampm = null;
        if (date.get(Calendar.AM_PM) == Calendar.AM) {
            ampm = "AM";
        } else {
            ampm = "PM";
        }

        // if year is current year do not include in formatted string
        if (date.get(Calendar.YEAR) == Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR)) {
            // Within the current year the year is left out, so month 2, day 9, hour 15, minute 7
            // give "Mar 9, 3:07 PM". Otherwise the year is inserted after the day and a comma.
            dateStr = String.format("%s %s, %s:%s %s", month, day, hour, minutes, ampm);
        } else {
            dateStr = String.format("%s %s, %s %s:%s %s", month, day, year, hour, minutes, ampm);
        }

        return dateStr;
    }

    /**
     * Maps Calendar month constants, 0 for January to 11 for December, to fixed English
     * abbreviations whatever the locale; any other value throws.
     */
    private String getMonthAbbreviationForInt(int month) {
        String monthAbbrev = null;
        switch (month) {
            case Calendar.JANUARY :
                monthAbbrev = "Jan";
                break;
            case Calendar.FEBRUARY :
                monthAbbrev = "Feb";
                break;
            case Calendar.MARCH :
                monthAbbrev = "Mar";
                break;
            case Calendar.APRIL :
                monthAbbrev = "Apr";
                break;
            case Calendar.MAY :
                monthAbbrev = "May";
                break;
            case Calendar.JUNE :
                monthAbbrev = "Jun";
                break;
            case Calendar.JULY :
                monthAbbrev = "Jul";
                break;
            case Calendar.AUGUST :
                monthAbbrev = "Aug";
                break;
            case Calendar.SEPTEMBER :
                monthAbbrev = "Sep";
                break;
            case Calendar.OCTOBER :
                monthAbbrev = "Oct";
                break;
            case Calendar.NOVEMBER :
                monthAbbrev = "Nov";
                break;
            case Calendar.DECEMBER :
                monthAbbrev = "Dec";
                break;
            default :
                throw new IllegalArgumentException("Valid months are 0-11.");
        }

        return monthAbbrev;
    }

    private String getHours(int hour) {
        // Hour 0 of the 12-hour field means twelve, so midnight reads 12 AM and noon reads 12 PM.
        if (hour == 0) {
            hour = 12;
        }
        return String.valueOf(hour);
    }

    private String getTwoDigitMinutes(int minutes) {
        String minuteStr = null;
        // Minutes below 10 get a leading zero, so 7 becomes "07" and the time reads 3:07 rather
        // than 3:7.
        if (minutes < 10) {
            minuteStr = String.format("0%s", String.valueOf(minutes));
        } else {
            minuteStr = String.valueOf(minutes);
        }
        return minuteStr;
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
