/*
 * A string dirty object that accepts every value as given, because scrub returns its input and
 * validation always passes.
 */
package com.ralmenix.android.data;

public class BaseObject extends AbstractDirtyObject<String> {

	public BaseObject(String name, String initialValue) {
		super(name, initialValue);
	}

	@Override
	public String get() {
		return super.get();
	}

	@Override
	public boolean set(String value) {
		return super.set(value);
	}

	@Override
	public boolean passesValidation(String value) {
		return true;
	}

	@Override
	public String scrub(String value) {
		return value;
	}
}
