/*
 * Maps subscription states to integer codes: Invalid 0, Unpaid 1, Paid 2.
 */
package com.dralalia.scb.enums;

public enum SubscriptionStatus {
	Invalid(0),
	Unpaid(1),
	Paid(2);
	
    private int code;

    SubscriptionStatus(int c) {
        code = c;
    }

    public int getSubscriptionStatus() {
        return code;
    }
}
