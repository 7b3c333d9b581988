/*
 * Names three user relation lists, Following, Followers and Blocking, with no codes.
 */
package com.dralalia.scb.enums;

public enum UserActionType {
	Following,
	Followers,
	Blocking
}
