/*
 * Pairs each refresh rate with an integer code from 0 to 2, read through getRequestRate, and with
 * a display label that each of the three constants supplies through its own getVerboseName.
 */
package com.dralalia.scb.enums;

public enum RefreshRate implements VerboseName {
	IN_STADIUM(0) {
		@Override
		public String getVerboseName() {
			return "In Stadium";
		}
	},
	LIMITED(1) {
		@Override
		public String getVerboseName() {
			return "Limited";
		}
	},
	REALTIME(2) {
		@Override
		public String getVerboseName() {
			return "RealTime";
		}
		
	};
	
    private int code;

    RefreshRate(int c) {
        code = c;
    }

    public int getRequestRate() {
        return code;
    }
    
    // Each constant overrides this with its own name.
    @Override
    public String getVerboseName() {
	    return null;
    }
}
