package com.ralmenix.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A field edited and then set back to its committed value is clean and holds that value. */
public class DirtyObjectTest {

	@Test
	public void settingTheCommittedValueBackUndoesTheEdit() {
		BaseObject name = new BaseObject("ScreenName", "steelfan");
		assertTrue(name.set("rookie88"));
		assertTrue(name.isDirty());
		assertTrue(name.set("steelfan"));
		assertFalse(name.isDirty());
		assertEquals("steelfan", name.get());
		name.commit();
		assertEquals("steelfan", name.get());
	}
}
