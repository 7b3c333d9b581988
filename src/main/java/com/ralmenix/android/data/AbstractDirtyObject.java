/*
 * Holds a named value as a committed copy plus a pending edit. set passes input through the
 * Validatable hooks, scrub first and then passesValidation, and marks the object dirty only for an
 * accepted value that differs from the committed one. commit keeps the pending value and revert
 * drops it, and both clear the flag.
 */
package com.ralmenix.android.data;

import java.util.Observable;

public abstract class AbstractDirtyObject <T>
	 extends Observable
	 implements Validatable<T> {

	private String name;
	private boolean hasBeenEdited = false; 
	
	protected T oldValue;
	protected T newValue;
	
	public AbstractDirtyObject (String nameValue, T initialValue) {
		if (nameValue == null || nameValue.length() == 0) {
			throw new IllegalArgumentException("Object Name required");
		}
		this.name = nameValue;
		this.oldValue = initialValue;
		this.newValue = initialValue;
	}
	
	public String getName() {
		return this.name;
	}
	
	public boolean isDirty() {
		return this.hasBeenEdited;
	}
	
	public boolean set (T value) {
		boolean accepted = true;
		
		T scrubbed = scrub(value);
		// Setting the value back to the committed one counts as undoing the edit, so the flag is
		// cleared. A value that fails validation returns false and leaves both newValue and the
		// flag as they were.
		if (this.oldValue.equals(scrubbed)) {
			this.hasBeenEdited = false;
			this.newValue = this.oldValue;
		} else if (passesValidation(scrubbed)) {
			this.hasBeenEdited = true;
			this.newValue = scrubbed;
		} else {
			accepted = false;
		}
		
		return accepted;
	}
	
	public T get () {
		return newValue;
	}

	public boolean commit () {
		this.oldValue = this.newValue;
		this.hasBeenEdited = false;
		return true;
	}

	public boolean revert () {
		this.newValue = this.oldValue;
		this.hasBeenEdited = false;
		return true;
	}
}
