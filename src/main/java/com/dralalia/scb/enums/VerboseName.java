/*
 * Contract for types that give a human-readable label; RefreshRate implements it.
 */
package com.dralalia.scb.enums;

public interface VerboseName {
	public String getVerboseName();
}
