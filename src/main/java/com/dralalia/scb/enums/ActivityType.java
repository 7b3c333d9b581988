/*
 * Lists three screens, Feed_MainActivty, SignIn and SignUp, as plain constants.
 */
package com.dralalia.scb.enums;

public enum ActivityType {
	Feed_MainActivty,
	SignIn,
	SignUp
}
