/*
 * Contract for controls that report whether their current value is valid, and that provide a scrub
 * hook.
 */
package com.ralmenix.android.widget;

public interface ValidatableControl {

    boolean isValid();

    void scrub();
}
