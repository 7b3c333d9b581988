package com.ralmenix.android.data;

/**
 * AbstractDirtyObject.set calls scrub first, then compares and validates only the scrubbed result.
 */
public interface Validatable<T> {
	/**
	 * A method used to scrub the value to make sure it is in an
	 * appropriate format. e.g. trim out trailing and leading white spaces
	 * 
	 * @param possibleValue - the value to be scrubbed
	 * @return - the scrubbed value
	 */
	public T scrub (T possibleValue);
	
	/**
	 * A method used to verify that a value is an appropriate representation
	 * for the object. e.g. a credit card number is made up of numbers only
	 * 
	 * @param possibleValue - the potential valid value
	 * @return - a flag indicating the validity of the object (true - value is valid)
	 */
	public boolean passesValidation (T possibleValue);
}
