/*
 * Declares an empty class with no fields or methods.
 */
package com.ralmenix.android.imagepicker;

public class ImagePickerParams {
}
