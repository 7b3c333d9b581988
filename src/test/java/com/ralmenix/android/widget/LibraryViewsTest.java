/*
 * Builds the library's compound views with Robolectric attribute sets and places them in a
 * LinearLayout in a live Activity, so focus can move between them. The tests check how each view
 * reads its XML attributes. They also check the inner TextView with id body and the background
 * color a focused view shows. Last, they cover the date-time text of HintfulDatePicker and how
 * PhoneNumberEditText validates and formats numbers in each ValidationMode.
 */
package com.ralmenix.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's compound views, built from XML attributes and placed on a screen as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {
	Activity activity;
	LinearLayout root;

	@Before
	public void screen() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new LinearLayout(activity);
		activity.setContentView(root);
	}

	<T extends View> T place(T view) {
		root.addView(view);
		return view;
	}

	/**
	 * Expects the view's background to be a GradientDrawable and reads its default color.
	 */
	static int colorOf(View v) {
		return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
	}

	/**
	 * The background colors the tests expect with focus (ACTIVATED) and without it (DEFAULT).
	 */
	static final int ACTIVATED = 0xFFE3F2FD, DEFAULT = 0xFFFFFFFF;

	@Test
	public void hintfulTextViewReadsHintAndInputTypeAndLightsUpOnFocus() {
		// The library's hint and inputType attributes; "phone" must turn into TYPE_CLASS_PHONE on
		// the body.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.hint, "Phone")
				.addAttribute(R.attr.inputType, "phone").build();
		HintfulTextView view = place(new HintfulTextView(activity, attrs));
		TextView body = (TextView) view.findViewById(R.id.body);
		assertEquals("Phone", view.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_PHONE, body.getInputType());
		view.setText("412 555 0123");
		assertEquals("412 555 0123", view.getText().toString());
		// Focus goes to the body, but the color change shows on the view's first child.
		assertTrue(body.requestFocus());
		assertEquals(ACTIVATED, colorOf(view.getChildAt(0)));
		// Moving focus to another field returns the first child to the default color.
		place(new EditText(activity)).requestFocus();
		assertEquals(DEFAULT, colorOf(view.getChildAt(0)));
	}

	@Test
	public void hintfulDatePickerShowsHintAndTellsItsListenerWhenTapped() {
		HintfulDatePicker picker = place(new HintfulDatePicker(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.hint, "When").build()));
		final List<Boolean> told = new ArrayList<Boolean>();
		// The listener is an inner class built against the picker; the picker calls its
		// OnFocusChange method.
		picker.setOnHintfulFocusChangeListener(picker.new HintfulFocusChangeListener() {
			public void OnFocusChange(View view, boolean hasFocus) {
				told.add(hasFocus);
			}
		});
		TextView body = (TextView) picker.findViewById(R.id.body);
		assertEquals("When", picker.getHint().toString());
		// TYPE_NULL means the body takes no typed input, so the date is set by tapping.
		assertEquals(InputType.TYPE_NULL, body.getInputType());
		body.requestFocus();
		body.performClick();
		// The focus request and the click each reach the listener once, giving two calls.
		assertEquals(2, told.size());
		assertEquals(ACTIVATED, colorOf(picker.getChildAt(0)));
	}

	@Test
	public void dateTimeTextLeavesOutOnlyTheCurrentYear() {
		HintfulDatePicker picker = place(new HintfulDatePicker(activity, Robolectric.buildAttributeSet().build()));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// In the current year the year is left out, and 21:05 shows as 9:05 PM.
		picker.setDateTime(year, Calendar.MARCH, 4, 21, 5);
		assertEquals("Mar 4, 9:05 PM", picker.getText().toString());
		// Hour 0 shows as 12:30 AM, and hour 12 (below) shows as 12:00 PM; both dates are in 2012,
		// so the year is shown.
		picker.setDateTime(2012, Calendar.FEBRUARY, 5, 0, 30);
		assertEquals("Feb 5, 2012 12:30 AM", picker.getText().toString());
		picker.setDateTime(2012, Calendar.DECEMBER, 31, 12, 0);
		assertEquals("Dec 31, 2012 12:00 PM", picker.getText().toString());
		// The calendar behind the text holds the date set last.
		assertEquals(2012, picker.getScheduleSendDate().get(Calendar.YEAR));
	}

	@Test
	public void actionTextViewReadsInputTypeAndRunsItsAction() {
		// "textEmailAddress" must become TYPE_CLASS_TEXT combined with
		// TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
		ActionTextView view = place(new ActionTextView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.actiontextview_inputType, "textEmailAddress").build()));
		final int[] clicks = {0};
		view.setActionOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		// A hint set on the view must be passed on to its body.
		view.setHint("Search");
		TextView body = (TextView) view.findViewById(R.id.body);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, body.getInputType());
		assertEquals("Search", body.getHint().toString());
		// Clicking the child with id image runs the listener set through setActionOnClickListener.
		view.findViewById(R.id.image).performClick();
		assertEquals(1, clicks[0]);
		body.requestFocus();
		// Here the focus color shows on the body itself, not on a first child as in the hintful
		// views.
		assertEquals(ACTIVATED, colorOf(body));
	}

	@Test
	public void quantumSeekBarReadsMaxAndSuffix() {
		// android:max sets the maximum, and android:text, leading space included, becomes the
		// suffix.
		QuantumSeekBar bar = place(new QuantumSeekBar(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.max, "2").addAttribute(android.R.attr.text, " per min").build()));
		assertEquals(2, bar.getMax());
		assertEquals(" per min", bar.getSuffix().toString());
	}

	@Test
	public void quantumSeekBarListeningToItselfTakesAMove() {
		QuantumSeekBar bar = place(new QuantumSeekBar(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.max, "2").addAttribute(android.R.attr.text, " per min").build()));
		// The bar listens to its own changes, and a progress of 1 must still take effect.
		bar.setOnSeekBarChangeListener(bar);
		bar.setProgress(1);
		assertEquals(1, bar.getProgress());
	}

	/**
	 * Builds a field that is not placed on the screen, sets its mode before the text, and returns
	 * it for isValid checks.
	 */
	PhoneNumberEditText phone(PhoneNumberEditText.ValidationMode mode, String text) {
		PhoneNumberEditText field = new PhoneNumberEditText(activity);
		field.setValidationMode(mode);
		field.setText(text);
		return field;
	}

	@Test
	public void phoneNumberIsFormattedNationallyOnDoneAndOnLeavingTheField() {
		PhoneNumberEditText field = place(new PhoneNumberEditText(activity, Robolectric.buildAttributeSet().build()));
		TextView next = place(new EditText(activity));
		field.setText("4125550123");
		// Pressing Done formats ten digits in national form.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("(412) 555-0123", field.getText().toString());
		field.requestFocus();
		// Leaving the field also formats the number; the +1 country code is dropped in national
		// form.
		field.setText("+1 724.555.0199");
		next.requestFocus();
		assertEquals("(724) 555-0199", field.getText().toString());
		assertNull(field.getError());
	}

	@Test
	public void phoneValidationInEachMode() {
		String error = activity.getString(R.string.PHONE_PARSE_ERROR);
		// Strict: parses as a US number and wants ten national digits
		assertTrue(phone(PhoneNumberEditText.ValidationMode.Strict, "+1 (412) 555-0123").isValid());
		PhoneNumberEditText shortOne = phone(PhoneNumberEditText.ValidationMode.Strict, "555-0123");
		// Seven digits are too few for Strict, so the field shows the PHONE_PARSE_ERROR text.
		assertFalse(shortOne.isValid());
		assertEquals(error, shortOne.getError().toString());
		PhoneNumberEditText words = phone(PhoneNumberEditText.ValidationMode.Strict, "call me");
		assertFalse(words.isValid());
		assertEquals(error, words.getError().toString());
		// Relaxed: any number possible in the US, a local seven-digit one too
		assertTrue(phone(PhoneNumberEditText.ValidationMode.Relaxed, "555-0123").isValid());
		// Two digits are not a possible number, even in Relaxed mode.
		assertFalse(phone(PhoneNumberEditText.ValidationMode.Relaxed, "12").isValid());
		// LengthOnly: exactly ten digits, whatever else is typed
		assertTrue(phone(PhoneNumberEditText.ValidationMode.LengthOnly, "412.555.0123").isValid());
		assertFalse(phone(PhoneNumberEditText.ValidationMode.LengthOnly, "+1 (412) 555-0123").isValid());
		assertFalse(phone(PhoneNumberEditText.ValidationMode.LengthOnly, "555-0123").isValid());
		PhoneNumberEditText relaxed = phone(PhoneNumberEditText.ValidationMode.Relaxed, "555-0123");
		// Pressing Done leaves a valid seven-digit Relaxed number as typed.
		relaxed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("555-0123", relaxed.getText().toString());
	}
}
