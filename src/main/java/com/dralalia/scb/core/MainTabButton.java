/*
 * Tab identifiers with fixed integer codes 0 to 5, matching declaration order.
 */
package com.dralalia.scb.core;

public enum MainTabButton {
	FEED (0),
	SCORES (1),
	NEWS (2),
	MORE (3),
	BOOTH (4),
	NONE (5);

	private int code;
	private MainTabButton(int code) {
		this.code = code;
	}

	public int getMainTabButton() {
		return this.code;
	}
}
