/*
 * Maps each event state to a fixed integer code, from Pending 0 to Other 3.
 */
package com.dralalia.scb.enums;

public enum EventState {
	Pending(0),
	Active(1),
	Final(2),
	Other(3);
	
    private int code;

    EventState(int c) {
        code = c;
    }

    public int getEventState() {
        return code;
    }
}
