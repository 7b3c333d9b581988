/*
 * Gives each event type a fixed integer code: Invalid 0 and FootballGame 1.
 */
package com.dralalia.scb.enums;

public enum EventType {
	Invalid(0),
	FootballGame(1);
	
    private int code;

    EventType(int c) {
        code = c;
    }

    public int getEventType() {
        return code;
    }
}
